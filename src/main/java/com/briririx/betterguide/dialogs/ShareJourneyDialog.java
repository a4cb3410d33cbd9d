/*
 * Collects an email address and shares a journey with it through FirebaseManager. show builds the
 * dialog and keeps the activity and journey in fields. On share, onClick validates the address and
 * checks AppController's network state, then either posts a NoNetworkEvent or marks the journey
 * shared and sends it. A share tap with a valid address closes the dialog whether or not it was
 * sent; an invalid address leaves it open with an error on the field.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.events.NoNetworkEvent;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.models.Journey;

import org.greenrobot.eventbus.EventBus;

public class ShareJourneyDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button shareButton, cancelButton;
    private EditText emailField;
    private Activity activity;
    /**
     * The caller's journey object; sharing sets its shared flag, sharer and date directly on it.
     */
    private Journey journey;

    public void show(final Activity activity, Journey journey) {
        this.activity = activity;
        this.journey = journey;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = 2131493325;
        dialog.setContentView(2130968661);


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.60f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) dialog.findViewById(2131755428);
        emailField = (EditText) dialog.findViewById(2131755465);


        shareButton = (Button) dialog.findViewById(2131755431);
        cancelButton = (Button) dialog.findViewById(2131755432);
        cancelButton.setVisibility(View.VISIBLE);

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        cancelButton.setTypeface(font);
        shareButton.setTypeface(font);
        titleText.setTypeface(font);
        emailField.setTypeface(font);
        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        dialog.show();
    }

    private boolean validateEmail() {
        boolean valid = true;
        // Clears any earlier error so only the checks below decide what is shown.
        emailField.setError(null);

        if (emailField.getText().toString().isEmpty()) {
            emailField.setError("Please enter email address");
            valid = false;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailField.setError("Please enter a valid email address");
            valid = false;
        }
        // The trimmed text must also match the pattern, and all checks must pass for true. The
        // last error set is the one left on the field, so an empty field ends up showing the
        // valid-address message.
        String address = emailField.getText().toString().trim();
        if (!isValidEmail(address)) {
            emailField.setError("Please enter a valid email address");
            valid = false;
        }
        return valid;
    }

    private boolean isValidEmail(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    @Override
    public void onClick(View view) {
        if (view == shareButton) {
            if (validateEmail()) {
                // Any state other than CONNECTED, including connecting, is treated as offline.
                if (AppController.getInstance().getNetworkState() != NetworkInfo.State.CONNECTED) {
                    // The event is posted only when something subscribes to it, so with no
                    // subscriber the tap closes the dialog without any message.
                    if (EventBus.getDefault().hasSubscriberForEvent(NoNetworkEvent.class)) {
                        NoNetworkEvent event = new NoNetworkEvent("No Internet Connection!", "You need an internet connection to share a journey. Please connect to the internet and try again");
                        EventBus.getDefault().post(event);
                    }
                } else {
                    //user has internet
                    journey.setShared(true);
                    // Uses the first profile's email, or the stored "Email" preference when that
                    // email is empty; this needs at least one profile in the login data.
                    String sharedBy = AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail().isEmpty() ? Prefs.getInstance(MyApplication.getInstance()).getString("Email", "") : AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail();
                    journey.setSharedBy(sharedBy);
                    // The share time is the current wall-clock time in milliseconds.
                    journey.setDateAdded(System.currentTimeMillis());
                    FirebaseManager.getInstance().shareJourney(activity, emailField.getText().toString(), journey);
                }
                // Reached after any valid address, online or not, so a valid share tap always
                // closes the dialog.
                dialog.dismiss();
            }
        } else if (view == cancelButton) {
            dialog.dismiss();
        }
    }
}
