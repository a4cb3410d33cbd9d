/*
 * Lets a user submit an email and a new password. The three fields are validated on the client,
 * network access is checked, and the email and password are then posted through RestClient's
 * forgotPassword call. The JSON reply's "message" field decides between a success dialog and a
 * dialog showing the server's message. The back button and the back layout both close the screen
 * with the same slide animation.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briririx.betterguide.R;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.retrofit.RestClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class ChangePassword extends Activity implements View.OnClickListener {

    private EditText emailField, passwordField, confirmPasswordField;
    private LinearLayout submitLayout, backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getWidthAndHeight();
        initViews();
    }

    /**
     * Only screens narrower than 1536 pixels build an ASSL over the container, with the values
     * 1134 and 720; wider screens keep the layout as inflated, and the height value is not used.
     */
    private void getWidthAndHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Get Layout as per width
        if (width < 1536) {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
            ASSL assl = new ASSL(ChangePassword.this, container, 1134, 720, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Same exit as the back layout in onClick: finish with the left_right slide animations.
        ChangePassword.this.finish();
        ChangePassword.this.overridePendingTransition(R.anim.left_right, R.anim.left_right_out);
    }

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordField);

        submitLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private boolean isValidEmail(CharSequence target) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean validateInputs(){

        boolean isCorrect = true;
        // Errors from an earlier attempt are cleared first. Every check then runs without
        // returning early, so all faulty fields show their messages at once.
        emailField.setError(null);
        confirmPasswordField.setError(null);
        passwordField.setError(null);

        // Validating email
        if (emailField.getText().toString().isEmpty()) {
            emailField.setError("Please enter email address");
            isCorrect = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailField.setError("Please enter a valid email address");
            isCorrect = false;
        }

        // This runs after the block above on the trimmed text. For an empty field it replaces
        // "Please enter email address" with the valid-address message.
        if(!isValidEmail(emailField.getText().toString().trim())){
            emailField.setError("Please enter a valid email address");
            isCorrect = false;
        }

        // Validating password
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordField.setError("Please enter password");
            isCorrect = false;
        } else if (passwordField.getText().toString().length() < 6) {
            passwordField.setError("Please enter at least 6 characters");
            isCorrect = false;
        }

        // Validating password again
        if (confirmPasswordField.getText().toString().trim().isEmpty()) {
            confirmPasswordField.setError("Please enter password again");
            isCorrect = false;
        } else if (confirmPasswordField.getText().toString().length() < 6) {
            confirmPasswordField.setError("Please enter at least 6 characters");
            isCorrect = false;
        }

        // Both password check
        if (!confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim())) {
            confirmPasswordField.setError("Passwords must be match");
            isCorrect = false;
        }

        return isCorrect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.backLayout:
                ChangePassword.this.finish();
                ChangePassword.this.overridePendingTransition(R.anim.left_right, R.anim.left_right_out);
                break;

            case R.id.submitLayout:
                // Network availability is checked only after validation passes, so an offline user
                // first sees field errors.
                if (validateInputs()) {
                    if (!Utils.isNetworkConnected(ChangePassword.this)){
                        BasicDialog alert = new BasicDialog();
                        alert.showDialog(ChangePassword.this,"No Internet Connection!",getString(R.string.internetNotAvailable),false,false, 0);
                    } else {
                        // Submitting password change
                        submitPasswordChange();
                    }
                }
                break;
        }

    }


    private void submitPasswordChange(){
        // The dialog is dismissed in both callbacks before any result dialog is shown.
        ProgressBarDialog.show(ChangePassword.this, "");
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the email and the first password go to the server; the confirmation is used only in
        // validateInputs.
        map.put("email", emailField.getText().toString().trim());
        map.put("password", passwordField.getText().toString().trim());
        RestClient.getApi(ChangePassword.this).forgotPassword(map, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                LogHelper.error("SignInResponse==", ",," + s);
                ProgressBarDialog.dismiss(ChangePassword.this);
                handleSuccess(s,response);
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressBarDialog.dismiss(ChangePassword.this);
                BasicDialog alert = new BasicDialog();
                alert.showDialog(ChangePassword.this,"Oops!","Our server is not responding. Please check your internet connection and try again.",false,false, 0);
            }
        });
    }

    private void handleSuccess(String body, Response response) {
        try {

            // A reply without a "message" string throws JSONException, which is only printed, so
            // the user sees no dialog.
            JSONObject jsonObject = new JSONObject(body);
            String message = jsonObject.getString("message");
            // Any message other than "success" (ignoring case) is shown to the user as is, as the
            // error text.
            if (message.equalsIgnoreCase("success")) {
                BasicDialog alert = new BasicDialog();
                alert.showDialog(ChangePassword.this,"Congratulations!","You have changed your password.",false,false, 7);
            } else {
                BasicDialog alert = new BasicDialog();
                alert.showDialog(ChangePassword.this,"Oops!",message,false,false, 0);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
