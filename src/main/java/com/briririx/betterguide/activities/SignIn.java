/*
 * Runs the sign-in screen: it checks the email and password on the device, then posts them with
 * the Retrofit call from APIHelper.loginCall. onCreate sets up views and typefaces through
 * initViews and sends every registered click to onClick. onClick branches on the view id to hide
 * the keyboard, open other screens, toggle a hidden development/production mode, or start login. A
 * successful login stores the parsed DataLogin in Prefs. Depending on the remember checkbox, it
 * saves or clears the credentials in Prefs1, and onResume reads them back to prefill the form.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.briririx.betterguide.R;
import com.briririx.betterguide.common.Frequencies;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.IntercomHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs1;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.NetworkManager;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.server.APIHelper;
import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rmn.androidscreenlibrary.ASSL;

public class SignIn extends Activity implements View.OnClickListener {
    private TextView subtitleView, modeToggleView, labelView, modeLabel;
    private LinearLayout loginLayout, changePasswordLayout;
    private RelativeLayout rootLayout;
    private Typeface lightTypeface, regularTypeface, semiboldTypeface;
    private Button signUpButton;
    private EditText emailInput, passwordInput;
    private CheckBox rememberCheckBox;
    /**
     * Counts taps on the mode toggle view. It goes back to zero when taps are more than 4000 ms
     * apart, and after the switch dialog opens.
     */
    private int clickCount;
    /**
     * Time in milliseconds of the latest toggle tap, used to decide whether clickCount starts
     * over.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Appsee.start("YOUR_APPSEE_API_KEY");
        // Runs on every creation of this screen, before any login has been tried.
        Prefs.getInstance(this).putInt("isAlreadyLoggedIn", 4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        rootLayout = (RelativeLayout) findViewById(R.id.container);
        // ASSL is only built when the display width is below 1536 pixels. At 1536 or wider the
        // inflated layout is used as is.
        if (width < 1536) {
            new ASSL(this, rootLayout, 1134, 720, false);
        }

        // Must run before the mode label, listeners and typefaces below are touched, because those
        // fields stay null until initViews assigns them.
        initViews();

        // Sets the label from the stored mode at startup. After that, the dialog in onClick
        // updates it whenever the mode changes.
        if (PrefsManager.getInstance().isDevMode()) {
            modeLabel.setVisibility(View.VISIBLE);
        } else {
            modeLabel.setVisibility(View.GONE);
        }

        // A listener on the root container lets taps on empty space reach onClick, where they hide
        // the soft keyboard.
        rootLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        modeToggleView.setOnClickListener(this);
        signUpButton.setTypeface(semiboldTypeface);
        subtitleView.setTypeface(lightTypeface);
        modeToggleView.setTypeface(regularTypeface);
        labelView.setTypeface(regularTypeface);
        emailInput.setTypeface(regularTypeface);
        passwordInput.setTypeface(regularTypeface);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Prefills only when a saved email is not empty. Login writes empty strings when remember
        // is off, so in that case the fields and checkbox are left as they are. This runs in
        // onResume, so it also applies when the user returns from another screen.
        if (!(Prefs1.getInstance(this).getString("prefSavedEmail", "").isEmpty())) {
            emailInput.setText(Prefs1.getInstance(this).getString("prefSavedEmail", ""));
            passwordInput.setText(Prefs1.getInstance(this).getString("prefSavedPassword", ""));
            rememberCheckBox.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back press does not finish the activity here. It only opens the confirmation dialog.
        new BasicDialog().showDialog(this, "Are You Sure?", "Do you want to exit Better Health Navigation?", true, true, 0);
    }

    /**
     * Looks up every view the other methods use and loads the three fonts from assets.
     * Typeface.createFromAsset throws a RuntimeException if a named font file is not in the
     * assets.
     */
    private void initViews() {
        modeLabel = (TextView) findViewById(R.id.mode);
        loginLayout = (LinearLayout) findViewById(R.id.login);
        signUpButton = (Button) findViewById(R.id.create_account);
        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
        emailInput = (EditText) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);

        rememberCheckBox = (CheckBox) findViewById(R.id.rememberMe);

        modeToggleView = (TextView) findViewById(R.id.dev);
        labelView = (TextView) findViewById(R.id.label_head);
        semiboldTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Semibold.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
    }

    /**
     * Checks every field instead of stopping at the first failure, so errors can show on email and
     * password at once. Old errors are cleared first so a corrected field does not keep a stale
     * message.
     */
    private boolean validateInputs() {
        boolean valid = true;
        emailInput.setError(null);
        passwordInput.setError(null);
        if (emailInput.getText().toString().isEmpty()) {
            emailInput.setError("Please enter email address");
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            emailInput.setError("Please enter a valid email address");
            valid = false;
        }

        if (!isValidEmail(emailInput.getText().toString().trim())) {
            emailInput.setError("Please enter a valid email address");
            valid = false;
        }

        // A password of only spaces counts as empty. The length check below uses the untrimmed
        // text: "abc" fails with the 6-character message, while "abcdef" passes.
        if (passwordInput.getText().toString().trim().isEmpty()
                ) {
            passwordInput.setError("Please enter password");
            valid = false;
        } else if (passwordInput.getText().toString().length() < 6) {
            passwordInput.setError("Please enter at least 6 characters");
            valid = false;
        }

        return valid;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the five views registered in onCreate send clicks here. The branch is picked by
        // view id.
        switch (v.getId()) {
            case R.id.container:
                // Dismiss Keyboard
                hideKeyboard(v);
                break;
            case R.id.change_password:
                startActivity(new Intent(this, ChangePassword.class));
                overridePendingTransition(R.anim.act_active_anim, R.anim.act_inward_anim);
                break;
            case R.id.create_account:
                startActivity(new Intent(this, SignUp.class));
                overridePendingTransition(R.anim.act_active_anim, R.anim.act_inward_anim);
                break;
            case R.id.dev:
                // Eight taps must come less than 4 seconds apart. Trace from zero: taps 1 to 4
                // raise the count to 4. Tap 5 shows the hint and makes it 5. Taps 6 and 7 make it
                // 7. Tap 8 shows "One more click" and makes it 8. Tap 9 opens the switch dialog
                // and resets the count to 0.
                if (lastClickTime + 4000 < System.currentTimeMillis()) {
                    clickCount = 0;
                }

                if (clickCount >= 8) {
                    clickCount = 0;
                    new MaterialDialog.Builder(this)
                            .theme(Theme.LIGHT)
                            .content(PrefsManager.getInstance().isDevMode() ? "Switch to Production Mode" : "Switch to Development Mode")
                            .negativeText("Cancel")
                            .positiveText("OK")
                            .onPositive((dialog, which) -> {
                                // Flips the stored mode and keeps the on-screen label in step with
                                // it. Pressing Cancel changes nothing.
                                if (PrefsManager.getInstance().isDevMode()) {
                                    PrefsManager.getInstance().setDevMode(false);
                                    modeLabel.setVisibility(View.GONE);
                                } else {
                                    PrefsManager.getInstance().setDevMode(true);
                                    modeLabel.setVisibility(View.VISIBLE);
                                }

                                // init is called after setDevMode, so it runs with the new mode
                                // flag.
                                NetworkManager.getInstance().init(this);
                            })
                            .show();
                } else if (clickCount == 7) {
                    clickCount++;
                    Toast.makeText(this, "One more click", Toast.LENGTH_SHORT).show();
                } else if (clickCount == 4) {
                    clickCount++;
                    Toast.makeText(this, "Click 8 times to switch mode", Toast.LENGTH_SHORT).show();
                } else {
                    clickCount++;
                }

                // Set on every tap, including the one that opens the dialog, so the 4-second
                // window is measured from the latest tap.
                lastClickTime = System.currentTimeMillis();

                break;
            case R.id.login:
                if (validateInputs()) {
                    if (Utils.isNetworkConnected(this)) {
                        // The shared frequency list is replaced with a new empty list just before
                        // each login request goes out.
                        Frequencies.frequencyItems = new ArrayList<>();
                        login();
                    } else {
                        new BasicDialog().showDialog(this, "No Internet Connection!",
                                getString(R.string.no_internet_error), false, false, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the progress dialog before the async request is queued. Each callback path below
     * dismisses it before showing a result dialog. Email and password are trimmed before they are
     * sent.
     */
    private void login() {
        ProgressBarDialog.show(this, "");
        HashMap<String, String> customerDetails = new HashMap<String, String>();
        customerDetails.put("email", emailInput.getText().toString().trim());
        customerDetails.put("password", passwordInput.getText().toString().trim());
        // enqueue returns at once. On Android, Retrofit delivers both callbacks on the main
        // thread, which is why they can update views and show dialogs directly.
        APIHelper.loginCall(customerDetails).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ProgressBarDialog.dismiss(SignIn.this);
                    if (response.isSuccessful()) {
                        // string() consumes the response body, so it can be read only once. Read
                        // errors raise IOException, which the catch below handles.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString throws JSONException when "message" is missing. In that case
                        // control goes to the catch, which shows the server error dialog.
                        String result = jsonObject.getString("message");
                        if (result.equalsIgnoreCase("success")) {
                            Prefs.getInstance(SignIn.this).putString("email", emailInput.getText().toString());
                            Gson gson = new Gson();
                            // Gson parses the whole object into DataLogin first. Its profile list
                            // is then replaced by one parsed separately through a TypeToken, which
                            // carries the List<Profile> element type that Gson cannot get from a
                            // raw class.
                            DataLogin dataLogin = gson.fromJson(jsonObject.toString(), DataLogin.class);
                            JSONArray jsonArray = jsonObject.getJSONArray("profile");
                            ArrayList<Profile> profiles = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<List<Profile>>() {
                                    }.getType());
                            dataLogin.getProfiles().clear();
                            dataLogin.setProfiles(profiles);
                            Prefs.getInstance(SignIn.this).putObject("dataLogin", dataLogin);
                            Prefs.getInstance(SignIn.this).putString("Email", emailInput.getText().toString());
                            // The "status" field must be present, or a JSONException sends control
                            // to the error dialog.
                            String status = jsonObject.getString("status");
                            // Whether the response has a "key" field decides the stored
                            // isActivated value and the last argument passed to the success
                            // dialog: 6 when the field is present, 999 when it is absent.
                            if (jsonObject.has("key")) {
                                Prefs.getInstance(SignIn.this).putString("isActivated", "activated");
                                new BasicDialog().showDialog(SignIn.this, "Success!", "Congratulations! You have been successfully logged in.", false, false, 6);
                            } else {
                                Prefs.getInstance(SignIn.this).putString("isActivated", "");
                                new BasicDialog().showDialog(SignIn.this, "Success!", "Congratulations! You have been successfully logged in.", false, false, 999);
                            }
                            IntercomHelper.identifyMainUser(SignIn.this, dataLogin);
                            // Each successful login deletes the stored custom journeys through
                            // JourneyRealmHelper.
                            JourneyRealmHelper.deleteCustomJourneys();

                            // The checkbox decides whether credentials and autoLogin are stored in
                            // Prefs1. When it is unchecked, the empty strings written here make
                            // onResume skip the prefill.
                            if (rememberCheckBox.isChecked()) {
                                Prefs1.getInstance(SignIn.this).putString("prefSavedEmail", emailInput.getText().toString());
                                Prefs1.getInstance(SignIn.this).putString("prefSavedPassword", passwordInput.getText().toString());
                                Prefs1.getInstance(SignIn.this).putBoolean("autoLogin", true);
                            } else {
                                Prefs1.getInstance(SignIn.this).putString("prefSavedEmail", "");
                                Prefs1.getInstance(SignIn.this).putString("prefSavedPassword", "");
                                Prefs1.getInstance(SignIn.this).putBoolean("autoLogin", false);
                            }
                        } else if (result.equalsIgnoreCase("failed")) {
                            // A "failed" response must have a validation_errors object with both
                            // email and password strings. If any of them is missing, a
                            // JSONException sends control to the catch.
                            JSONObject errorsJSONObject = jsonObject.getJSONObject("validation_errors");
                            String emailError = errorsJSONObject.getString("email");
                            String passwordError = errorsJSONObject.getString("password");
                            if (emailError == null && passwordError == null) {
                                new BasicDialog().showDialog(SignIn.this, "Oops!", result, false, false, 0);
                            } else {
                                new BasicDialog().showDialog(SignIn.this, "Oops!", "Please check your email or password and try again", false, false, 0);
                            }

                            // Saved credentials are cleared after a rejected login, so the next
                            // onResume does not prefill them.
                            Prefs1.getInstance(SignIn.this).putString("prefSavedEmail", "");
                            Prefs1.getInstance(SignIn.this).putString("prefSavedPassword", "");
                            Prefs1.getInstance(SignIn.this).putBoolean("autoLogin", false);
                        } else if (result.equalsIgnoreCase("Incorrect Email ID or Password")) {
                            new BasicDialog().showDialog(SignIn.this, "Oops!", "Please check your email or password and try again", false, false, 0);
                            Prefs1.getInstance(SignIn.this).putString("prefSavedEmail", "");
                            Prefs1.getInstance(SignIn.this).putString("prefSavedPassword", "");
                            Prefs1.getInstance(SignIn.this).putBoolean("autoLogin", false);
                        } else {
                            // Any other message from the server is shown to the user word for
                            // word.
                            new BasicDialog().showDialog(SignIn.this, "Oops!", result, false, false, 0);
                        }
                    } else {
                        // Reached for a non-2xx HTTP status. The body is not read in this case.
                        new BasicDialog().showDialog(SignIn.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
                    }
                } catch (JSONException e) {
                    // Parse failures are logged to Crashlytics and then shown with the same
                    // message as a server outage.
                    Crashlytics.logException(e);
                    ProgressBarDialog.dismiss(SignIn.this);
                    new BasicDialog().showDialog(SignIn.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
                } catch (IOException e) {
                    // A failure to read the body is handled the same way as a parse failure.
                    Crashlytics.logException(e);
                    ProgressBarDialog.dismiss(SignIn.this);
                    new BasicDialog().showDialog(SignIn.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when no HTTP response arrived at all, for example a connection or timeout
                // error. It uses the same dismiss-and-report steps as the catch blocks.
                Crashlytics.logException(t);
                ProgressBarDialog.dismiss(SignIn.this);
                new BasicDialog().showDialog(SignIn.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }
        });
    }

    /**
     * Uses the clicked view's window token, so whichever view was tapped can close the keyboard. A
     * flags value of 0 hides it without extra conditions.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
