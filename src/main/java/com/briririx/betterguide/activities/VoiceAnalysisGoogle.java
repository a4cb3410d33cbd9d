/*
 * Final screen of the walkthrough, shown only while the search app's package holds the
 * record-audio permission according to Utils. Next opens that package's system settings page, and
 * onResume checks the permission again each time the screen becomes visible. Once the permission
 * is gone, or the user picks Later, the current profile id is added to the save statuses in
 * DataLogin, the object is stored in Prefs, and MainActivity opens. Back returns to
 * ProfileActivity without touching the statuses.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import com.briririx.betterguide.R;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.DataLogin;

import rmn.androidscreenlibrary.ASSL;

public class VoiceAnalysisGoogle extends Activity implements View.OnClickListener {
    private TextView descriptionView;
    private TextView headingView;
    private DataLogin loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968880);
        // Read from Prefs as written by VoiceAnalysisStorage. The save-status list in it is what
        // this screen changes before leaving.
        this.loginData = Prefs.getInstance(this).getObject("dataLogin", DataLogin.class);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width < 1536) {
            new ASSL(this, (RelativeLayout) findViewById(R.id.container), 1134, 720, false);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Utils.isPermissionGrantedToSearchApp(this, "android.permission.RECORD_AUDIO")) {
            // Each exit to MainActivity records the profile id in the statuses and saves it before
            // starting the activity, so MainActivity sees the updated object.
            this.loginData.getSaveStatuses().add(this.loginData.getProfileId());
            Prefs.getInstance(this).putObject("dataLogin", this.loginData);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(2131034148, 2131034150);
        }
    }

    /**
     * Back goes to the profile without recording the profile id, unlike Later, which counts as
     * finishing the walkthrough.
     */
    @Override
    public void onBackPressed() {
        Prefs.getInstance(this).putString("isBackPressed", "yes");
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
        overridePendingTransition(2131034147, 2131034151);
    }

    private void initViews() {
        this.descriptionView = (TextView) findViewById(R.id.KYPermissionsDescription);
        Button nextButton = (Button) findViewById(R.id.KYNextButton);
        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        nextButton.setTypeface(buttonTypeface);
        TextView chooseOption = (TextView) findViewById(R.id.KYChooseOption);
        TextView youMayLater = (TextView) findViewById(R.id.KYYouMayLater);
        chooseOption.setTypeface(buttonTypeface);
        youMayLater.setTypeface(buttonTypeface);
        this.headingView = (TextView) findViewById(R.id.KYPermissionsHeading);
        Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        this.headingView.setTypeface(buttonTypeface);
        ((LinearLayout) findViewById(R.id.containerNext)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.containerLater)).setOnClickListener(this);
        // The heading and description are replaced in code after the listeners are set, overriding
        // the layout's text.
        this.headingView.setText("We recommend that you disable Google Voice to use Briririx, Click the button below");
        this.descriptionView.setText("We recommend that you disable Google Voice to use Briririx...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.containerNext:
                // If the permission is still held, the user is sent to change it and this screen
                // stays open. The outcome is handled in onResume when they return.
                if (Utils.isPermissionGrantedToSearchApp(this, "android.permission.RECORD_AUDIO")) {
                    Intent intent = new Intent();
                    // This settings action plus a "package" URI opens the system's app-details
                    // page for that one package, where its permissions can be changed.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", "com.google.android.googlequicksearchbox", null));
                    startActivity(intent);
                    return;
                }
                // Reached when the permission was already revoked at tap time. The same exit runs
                // as in onResume.
                this.loginData.getSaveStatuses().add(this.loginData.getProfileId());
                Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(2131034148, 2131034150);
                return;
            case R.id.containerLater:
                // Later skips the settings step but still records the profile id, so both exits
                // leave DataLogin in the same state.
                this.loginData.getSaveStatuses().add(this.loginData.getProfileId());
                Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(2131034148, 2131034150);
                return;
            default:
                return;
        }
    }
}
