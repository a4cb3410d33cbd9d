/*
 * Second step of the permission walkthrough: it waits for camera access through
 * MarshMallowPermission and then opens VoiceAnalysisStorage, carrying the DataLogin object forward
 * through Prefs. Next either moves on at once or starts the request, and the permission callback
 * completes the move once the helper reports access. Later and Back send the user to
 * ProfileActivity instead. Unlike the audio screen, it shares the same layout ids and fills its
 * heading and description text from code.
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
import com.briririx.betterguide.models.DataLogin;

import rmn.androidscreenlibrary.ASSL;

public class VoiceAnalysisCamera extends Activity implements View.OnClickListener {
    private TextView descriptionView;
    private TextView headingView;
    private DataLogin loginData;
    private MarshMallowPermission permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968881);
        // Read from the same "dataLogin" entry that the previous screen wrote just before starting
        // this one.
        this.loginData = Prefs.getInstance(this).getObject("dataLogin", DataLogin.class);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The same width test and ASSL arguments as the other walkthrough screens, so all steps
        // are laid out the same way on a given device.
        if (width < 1536) {
            new ASSL(this, (RelativeLayout) findViewById(R.id.container), 1134, 720, false);
        }
        this.permissionHelper = new MarshMallowPermission(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Leaving from any step goes back to ProfileActivity rather than to an earlier permission
        // screen, because each step finishes itself when it moves on.
        Prefs.getInstance(this).putString("isBackPressed", "yes");
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
        overridePendingTransition(2131034147, 2131034151);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // While the camera is still denied the user stays here, and Next asks again, so the
                // flow only advances once access is granted.
                if (!this.permissionHelper.hasCameraPermission()) {
                    return;
                }
                // Persisted before the next activity starts, because VoiceAnalysisStorage reads it
                // from Prefs in its own onCreate.
                Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                startActivity(new Intent(this, VoiceAnalysisStorage.class));
                finish();
                overridePendingTransition(2131034148, 2131034150);
                return;
            default:
                return;
        }
    }

    private void initViews() {
        Button nextButton = (Button) findViewById(R.id.KYNextButton);
        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        nextButton.setTypeface(buttonTypeface);
        TextView chooseOption = (TextView) findViewById(R.id.KYChooseOption);
        TextView youMayLater = (TextView) findViewById(R.id.KYYouMayLater);
        chooseOption.setTypeface(buttonTypeface);
        youMayLater.setTypeface(buttonTypeface);
        // The description view is kept in a field because its text is replaced below, together
        // with the heading.
        this.descriptionView = (TextView) findViewById(R.id.KYPermissionsDescription);
        this.headingView = (TextView) findViewById(R.id.KYPermissionsHeading);
        Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        this.headingView.setTypeface(buttonTypeface);
        ((LinearLayout) findViewById(R.id.containerNext)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.containerLater)).setOnClickListener(this);
        // Set after the listeners are attached. This text overrides whatever the inflated layout
        // holds for these two views.
        this.headingView.setText("Grant us access to your camera, Click the button below");
        this.descriptionView.setText("Camera will be used to set profile picture...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.containerNext:
                // An already held permission skips the dialog entirely. A denied one shows the
                // request and leaves the user on this screen until the callback advances.
                if (ensureCameraPermission()) {
                    Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                    startActivity(new Intent(this, VoiceAnalysisStorage.class));
                    finish();
                    overridePendingTransition(2131034148, 2131034150);
                    return;
                }
                return;
            case R.id.containerLater:
                // Mirrors onBackPressed, so the Later option and the system Back key behave the
                // same way.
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
     * Triggers requestCameraPermission only when access is missing and returns false, so the
     * caller must not move on in that case.
     */
    private boolean ensureCameraPermission() {
        if (this.permissionHelper.hasCameraPermission()) {
            return true;
        }
        this.permissionHelper.requestCameraPermission();
        return false;
    }
}
