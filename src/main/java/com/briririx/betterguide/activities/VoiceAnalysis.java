/*
 * First step of a walkthrough that asks for permissions one at a time: it checks the record-audio
 * permission through MarshMallowPermission and, once that is held, opens VoiceAnalysisCamera. The
 * DataLogin object is handed between the screens through Prefs under the key "dataLogin": it is
 * read in onCreate and written back just before the next activity starts. Next moves on at once if
 * access is already held; otherwise it starts the request, and onRequestPermissionsResult makes
 * the move later. Later and Back both return to ProfileActivity with "isBackPressed" set to "yes".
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

public class VoiceAnalysis extends Activity implements View.OnClickListener {
    private TextView headingView;
    private DataLogin loginData;
    private MarshMallowPermission permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968879);
        // Loaded once and written back unchanged when moving forward, so whatever earlier screens
        // stored is passed on to the next one.
        loginData = Prefs.getInstance(this).getObject("dataLogin", DataLogin.class);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Only displays narrower than 1536 pixels get the ASSL pass over the container, with the
        // fixed arguments 1134, 720 and false. For example, a 1080-pixel-wide phone takes this
        // branch and a 1600-pixel-wide tablet does not.
        if (width < 1536) {
            new ASSL(this, (RelativeLayout) findViewById(R.id.container), 1134, 720, false);
        }
        permissionHelper = new MarshMallowPermission(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // The Back key and the Later button run this same sequence. The flag is stored,
        // ProfileActivity opens, and this screen finishes so it leaves the back stack.
        Prefs.getInstance(this).putString("isBackPressed", "yes");
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
        // This has to follow startActivity and finish directly to replace the default transition.
        // The return to the profile uses a different animation pair from the forward moves.
        overridePendingTransition(2131034147, 2131034151);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 is the audio request; while it is still denied the user stays
                // here, and Next asks again, until it is granted or they leave.
                if (!permissionHelper.hasRecordAudioPermission()) {
                    return;
                }
                // Saved before startActivity so that the next screen's onCreate loads this same
                // object.
                Prefs.getInstance(this).putObject("dataLogin", loginData);
                startActivity(new Intent(this, VoiceAnalysisCamera.class));
                finish();
                overridePendingTransition(2131034148, 2131034150);
                return;
            default:
                return;
        }
    }

    private void initViews() {
        Button nextButton = (Button) findViewById(R.id.KYNextButton);
        // A single Regular face loaded from assets is shared by the button, both option texts and
        // the heading.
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.containerNext:
                // When access is already held, the move happens here. Otherwise the request is
                // shown and onRequestPermissionsResult makes the same move after a grant, so the
                // two paths must stay in step.
                if (ensureRecordAudioPermission()) {
                    Prefs.getInstance(this).putObject("dataLogin", this.loginData);
                    startActivity(new Intent(this, VoiceAnalysisCamera.class));
                    finish();
                    overridePendingTransition(2131034148, 2131034150);
                    return;
                }
                return;
            case R.id.containerLater:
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
     * Returns true only when the permission is already held. On false, a request has started and
     * its answer arrives later in onRequestPermissionsResult.
     */
    private boolean ensureRecordAudioPermission() {
        if (this.permissionHelper.hasRecordAudioPermission()) {
            return true;
        }
        this.permissionHelper.requestRecordAudioPermission();
        return false;
    }
}
