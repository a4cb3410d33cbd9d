/*
 * Turns a failed Retrofit 1 call into a readable message, logs it, and closes the progress dialog
 * of the activity that made the call. The message is picked from the error kind, and for network
 * errors from the type of the underlying exception. The dialog is dismissed through runOnUiThread,
 * so it is closed on the UI thread. The original RetrofitError is returned unchanged, so the
 * caller's Callback.failure receives it rather than the message.
 */
package com.briririx.betterguide.retrofit;

import android.app.Activity;

import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

class ApiErrorHandler implements ErrorHandler
{
    public ApiErrorHandler(Activity activity)
    {
        this.activity = activity;
    }
    @Override
    public Throwable handleError(RetrofitError cause)
    {
        // Stays empty if the error kind matches none of the cases below.
        String errorMessage = "";

        switch (cause.getKind())
        {
            case HTTP:
                errorMessage = cause.getMessage();
                LogHelper.error("Error Response API:", "HTTP");
                break;
            case NETWORK:
                // A network error is classified by its underlying cause; for example, a
                // SocketTimeoutException yields "REMOTE SERVER FAILED TO RESPOND".
                errorMessage = errorMessageFor(cause.getCause());
                LogHelper.error("Error Response API:", "NETWORK   ### " + cause.getMessage());
                break;
            case UNEXPECTED:
                errorMessage = unexpectedErrorMessage;
                LogHelper.error("Error Response API:", "UNEXPECTED");
                break;
            case CONVERSION:
                errorMessage = parseErrorMessage;
                LogHelper.error("Error Response API:", "CONVERSION");
                break;

        }

        final String finalErrorMessage = errorMessage;

        // The progress dialog belongs to the activity's views, so it is dismissed on the UI thread
        // from inside this Runnable.
        activity.runOnUiThread(() -> {
            ProgressBarDialog.dismiss(activity);
            LogHelper.error("Error Response API:", finalErrorMessage);
        });

        return cause;

    }

    private String errorMessageFor(Throwable error)
    {
        if (error instanceof UnknownHostException)
            return networkErrorMessage;
        if (error instanceof SocketTimeoutException)
            return serverUnresponsiveMessage;
        if (error instanceof NoHttpResponseException)
            return noResponseMessage;
        if (error instanceof ConnectTimeoutException)
            return connectTimeoutMessage;
        // Any other cause, including null, falls back to the same message as a socket timeout.
        return serverUnresponsiveMessage;
    }

    private final String networkErrorMessage = "PLEASE CHECK INTERNET CONNECTIVITY STATUS";
    private final String serverUnresponsiveMessage = "REMOTE SERVER FAILED TO RESPOND";
    private final String connectTimeoutMessage = "CONNECTION TIMED OUT";
    private final String noResponseMessage = "REMOTE SERVER COULD NOT RESPOND";
    private final String parseErrorMessage = "AN ERROR WAS PROCURED WHILE PARSING";
    private final String unexpectedErrorMessage = "AN UNEXPECTED ERROR OCCURRED";
    private Activity activity;
}
