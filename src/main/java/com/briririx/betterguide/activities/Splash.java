package com.briririx.betterguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.dialogs.UpdateGooglePlayServicesDialog;
import com.briririx.betterguide.helpers.IntercomHelper;
import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs1;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.models.DataLogin;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The splash activity
 * Shows the app version
 */

public class Splash extends Activity implements View.OnClickListener {

	private static final String TAG = Splash.class.getName();

	private MarshMallowPermission permissions;
	// Storage is asked for once per screen: after "don't ask again" the system denies a request at
	// once, and asking again on that answer, or on the resume after it, would never end.
	private boolean storageAsked;
	private DataLogin dataLogin;
	private TextView versionText;
	private WeakHandler handler = new WeakHandler();
	
	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		this.versionText = (TextView) findViewById(R.id.text_version);
		this.versionText.setText("Version: 4.1.0.1");
		this.versionText.setOnClickListener(this);
		
		this.permissions = new MarshMallowPermission(this);
	}
	
	// Play services is required to run the app
	
	private boolean checkPlayServices () {
		boolean available = true;
		final int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
               
		// 0 means Play services is available; any other status blocks navigation. An update is
		// started only once storage permission is held; it is asked for once, and the permission
		// result re-runs this check.
		if (playServicesStatus != 0) {
			Log.e (TAG, GoogleApiAvailability.getInstance().getErrorString(playServicesStatus));
			
			if (this.permissions.hasStoragePermission()) {
				this.updatePlayServices();
			} else if (!this.storageAsked) {
				this.storageAsked = true;
				this.permissions.requestStoragePermission();
			}
			
			available = false;
		} else {
			Log.i (TAG, GoogleApiAvailability.getInstance().getErrorString(playServicesStatus));
		}

		return available;
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		
		if (this.checkPlayServices()) {
			// If an update was started, this polls until Play services is ready instead of waiting
			// the normal delay.
			if (PrefsManager.getInstance().isUpdatingPlayServices()) {
				this.handler.post(this.playServicesCheck);				
			} else {
				// The splash shows for 5 s, then navigateNext adds another 1 s before leaving.
				// These posts are not cancelled, so each onResume that passes the check queues one
				// more.
				this.handler.postDelayed(() -> this.navigateNext(), 5000);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				if (checkPlayServices()) {     
					this.handler.postDelayed(() -> this.navigateNext(), 5000);
				}
				break;
			}
		}
	}
	
	// Reloads app once google play services are up to date
	
	private final Runnable playServicesCheck = new Runnable () {
		
		@Override
		public void run () {               
			
			// Once Play services is available, the flag is cleared and the app restarted. Polling
			// repeats every 1000 ms in any case.
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Splash.this) == 0) {
				  PrefsManager.getInstance().setUpdatingPlayServices(false);
				  Utils.restartApplication(Splash.this);
			}
			
			handler.postDelayed(this, 1000);
		}
	};

	private void updatePlayServices() {
		PrefsManager.getInstance().setUpdatingPlayServices(true);
		new UpdateGooglePlayServicesDialog().show(this, "Update Required", "Google Play services must be updated to use BetterGuide");
	}
	
	private void navigateNext () {
		Prefs.getInstance(Splash.this).getString("isActivated", "");
		this.dataLogin = Prefs.getInstance(Splash.this).getObject("dataLogin", DataLogin.class);

		this.handler.postDelayed(() -> {
			// Goes to the profile screen only with a stored login and autoLogin enabled; autoLogin
			// counts as true when unset.
			if (this.dataLogin != null && Prefs1.getInstance(this).getBoolean("autoLogin", true)) {
				Prefs.getInstance(Splash.this).putString("isProfleChoose", "no");
				startActivity(new Intent(Splash.this, ProfileActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				IntercomHelper.identifyMainUser(Splash.this, dataLogin);
				
			} else {
				startActivity(new Intent(Splash.this, SignIn.class));
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}, 1000);
	}

	@Override
	public void onClick (View v) {}
	
}
