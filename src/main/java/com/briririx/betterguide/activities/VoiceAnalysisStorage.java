/*
 * Third step of the walkthrough: it waits for storage access through MarshMallowPermission and
 * then picks one of two destinations. If Utils reports that the search app's package holds the
 * record-audio permission, VoiceAnalysisGoogle opens next. Otherwise the current profile id is
 * added to the DataLogin save statuses and MainActivity opens, ending the walkthrough. The same
 * choice is made from the Next button when access is already held and from the permission callback
 * after a grant. Later and Back go to ProfileActivity.
 */
package com.briririx.betterguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import com.briririx.betterguide.R;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.DataLogin;

import rmn.androidscreenlibrary.ASSL;

public class VoiceAnalysisStorage extends Activity implements View.OnClickListener {
    private TextView descriptionView;
    private TextView headingView;
    private DataLogin loginData;
    private MarshMallowPermission permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968882);
        // Read from Prefs under "dataLogin", as written by VoiceAnalysisCamera. It is written back
        // on every forward exit.
        this.loginData = Prefs.getInstance(this).getObject("dataLogin", DataLogin.class);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Narrow-screen adjustment shared with the other steps. Displays 1536 pixels wide or wider
        // skip the ASSL call.
        if (width < 1536) {
            new ASSL(this, (RelativeLayout) findViewById(R.id.container), 1134, 720, false);
        }
        this.permissionHelper = new MarshMallowPermission(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Leaves for the profile without recording anything in the save statuses.
        Prefs.getInstance(this).putString("isBackPressed", "yes");
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
        overridePendingTransition(2131034147, 2131034151);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 is the storage request; while still denied, Next asks again.
            case 2:
                if (!this.permissionHelper.hasStoragePermission()) {
                    return;
                } else if (Utils.isPermissionGrantedToSearchApp(this, "android.permission.RECORD_AUDIO")) {
                    Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                    startActivity(new Intent(this, VoiceAnalysisGoogle.class));
                    finish();
                    overridePendingTransition(2131034148, 2131034150);
                    return;
                } else {
                    // Recording the profile id here marks the walkthrough as complete without the
                    // extra screen, in the same way VoiceAnalysisGoogle does when it exits.
                    this.loginData.getSaveStatuses().add(this.loginData.getProfileId());
                    Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    overridePendingTransition(2131034148, 2131034150);
                    return;
                }
            default:
                return;
        }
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
        // Replaces the layout's heading and description text for this step.
        this.headingView.setText("Grant us access to your storage to write data, Click the button below");
        this.descriptionView.setText("Storage will be used to store and fetch recorded voice...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.containerNext:
                // Only proceeds when storage is already held. Otherwise a request starts and the
                // callback above takes over after the user answers.
                if (ensureStoragePermission()) {
                    // Example: if the search app was granted microphone access, this is true and
                    // the user sees the VoiceAnalysisGoogle screen. If not, the else path below
                    // goes straight to MainActivity.
                    if (Utils.isPermissionGrantedToSearchApp(this, "android.permission.RECORD_AUDIO")) {
                        Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                        startActivity(new Intent(this, VoiceAnalysisGoogle.class));
                        finish();
                        overridePendingTransition(2131034148, 2131034150);
                        return;
                    }
                    // This is the same exit as in the callback: the profile id is recorded, the
                    // object is saved, and MainActivity opens.
                    this.loginData.getSaveStatuses().add(this.loginData.getProfileId());
                    Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    overridePendingTransition(2131034148, 2131034150);
                    return;
                }
                return;
            case R.id.containerLater:
                // Later behaves like the Back key and keeps the walkthrough unfinished.
                Prefs.getInstance(this).putString("isBackPressed", "yes");
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                overridePendingTransition(2131034147, 2131034151);
                return;
            default:
                return;
        }
    }

    /**
     * Returns true only when storage access is already held. A false result means a request is now
     * pending.
     */
    private boolean ensureStoragePermission() {
        if (this.permissionHelper.hasStoragePermission()) {
            return true;
        }
        this.permissionHelper.requestStoragePermission();
        return false;
    }
}
