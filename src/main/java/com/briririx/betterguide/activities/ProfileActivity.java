/*
 * Shows the logged-in account's profiles as a grid that ends with an "Add Profile" tile, and
 * switches the active profile when one is tapped. onResume rebuilds the adapter from
 * AppController's login data, appends the tile and sizes the RecyclerView to its row count. A tap
 * on the tile opens AddProfile. Any other tap chooses MainActivity or VoiceAnalysis from saved
 * statuses and permissions, then writes the chosen profile into the "dataLogin" preference and
 * re-registers Firebase and Intercom. A long press on a real profile opens a delete dialog, which
 * reports back through onDelete.
 */
package com.briririx.betterguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.ProfileAdapter;
import com.briririx.betterguide.dialogs.ProfileDeleteDialog;
import com.briririx.betterguide.helpers.IntercomHelper;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.interfaces.ProfileAdapterListener;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class ProfileActivity extends Activity implements ProfileDeleteDialog.ProfileDeleteListener,ProfileAdapterListener {

    private RecyclerView profileRecyclerView;
    /**
     * Refreshed in onResume from AppController; onProfileSelected reads a separate copy from Prefs
     * instead.
     */
    private DataLogin dataLogin;
    private ProfileAdapter profileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getWidthAndHeight();
        initViews();
    }

    /**
     * Below 1536 pixels wide an ASSL is built over the container with the values 1134 and 720; the
     * same 1536 cut-off picks the grid's column count in initViews and the height formula in
     * onResume.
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
            ASSL assl = new ASSL(ProfileActivity.this, container, 1134, 720, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        dataLogin = AppController.getInstance().getDataLogin();
        if (dataLogin != null){
            ArrayList<Profile> profileList = dataLogin.getProfiles();
            // The placeholder tile must be last: onProfileSelected and onProfileLongPressed treat
            // position size()-1 as "Add Profile".
            Profile profile = new Profile();
            profile.setProfile_id("Add Profile");
            profileList.add(profile);
            profileAdapter = new ProfileAdapter(ProfileActivity.this, profileList,ProfileActivity.this);
            profileRecyclerView.setAdapter(profileAdapter);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            if (width < 1536) {
                // Row count is the item count divided by the column count, rounded up. For
                // example, 7 items on a narrow screen give 7/3 = 2 plus 1 = 3 rows of ASSL.a() *
                // 250; on a wide screen they give 2 rows of 350, which is 700 pixels. The divisors
                // 3 and 5 must match the spans set in initViews.
                int mod = profileAdapter.getItemCount() % 3 == 0 ? 0 : 1;
                profileRecyclerView.getLayoutParams().height = (int) (((profileAdapter.getItemCount() / 3) + mod) * ASSL.a() * 250);
            } else {
                int mod = profileAdapter.getItemCount() % 5 == 0 ? 0 : 1;
                profileRecyclerView.getLayoutParams().height = ((profileAdapter.getItemCount() / 5) + mod) * 350;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void initViews(){
        // The same font asset is applied to the title, the view found by a numeric id and
        // profileText.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(typeFace);

        TextView profileText = (TextView) findViewById(R.id.profileText);;
        ((TextView) findViewById(2131755186)).setTypeface(typeFace);
        profileText.setTypeface(typeFace);

        profileRecyclerView = (RecyclerView) findViewById(R.id.profileRecyclerView);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        GridLayoutManager mLayoutManager;
        // Three columns below 1536 pixels wide and five otherwise; onResume's height formula
        // assumes these spans.
        if (width < 1536) {
            mLayoutManager = new GridLayoutManager(this, 3);
        } else {
            mLayoutManager = new GridLayoutManager(this, 5);
        }
        profileRecyclerView.setLayoutManager(mLayoutManager);
    }


    @Override
    public void onProfileSelected(ArrayList<Profile> profiles, int position) {
        // The last position is the "Add Profile" tile appended in onResume, so it leads to
        // AddProfile and never to profile switching.
        if (position == profiles.size()-1){
            Intent intent = new Intent(ProfileActivity.this, AddProfile.class);
            startActivity(intent);
            overridePendingTransition(R.anim.ride_in_up, R.anim.ride_out_up);
            finish();
        } else {
            BetterGuidePlayer.getInstance().getVoiceScanPhases().clear();
            DataLogin dataLogin = Prefs.getInstance(ProfileActivity.this).getObject("dataLogin", DataLogin.class);
            // Items are cleared only when a different profile is picked; when there is no stored
            // profile id, nothing is cleared.
            if (dataLogin.getProfileId() != null && !dataLogin.getProfileId().equalsIgnoreCase("")) {
                if (!dataLogin.getProfileId().equalsIgnoreCase(profiles.get(position).getProfile_id())) {
                    dataLogin.getItemModals().clear();
                } else {
                    dataLogin.setItemModals(dataLogin.getItemModals());
                }
            }
            String isProfileChoose = Prefs.getInstance(ProfileActivity.this).getString("isProfleChoose", "");
            LogHelper.debug("status",""+dataLogin.getSaveStatuses());
            // When isProfleChoose is "yes", navigation clears the task; otherwise the next screen
            // goes on top of this one without finishing it.
            if (isProfileChoose != null && isProfileChoose.equalsIgnoreCase("yes")) {
                if (dataLogin.getProfileId() != null) {
                    Intent intent;
                    // MainActivity is chosen when any save status exists or all four permissions
                    // are granted; otherwise VoiceAnalysis is opened.
                    if (dataLogin.getSaveStatuses().size() > 0 || hasAllPermissions()) {
                        intent = new Intent(ProfileActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(ProfileActivity.this, VoiceAnalysis.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.ride_in_up, R.anim.ride_out_up);
                    finish();
                } else {
                    // With no stored profile id, the screen moves on only when isBackPressed is
                    // "yes"; otherwise it just closes.
                    String isBackPressed = Prefs.getInstance(ProfileActivity.this).getString("isBackPressed", "");
                    if (isBackPressed != null && isBackPressed.equalsIgnoreCase("yes") && !isBackPressed.equalsIgnoreCase("")) {
                        Intent intent;
                        if (dataLogin.getSaveStatuses().size() > 0 || hasAllPermissions()) {
                            intent = new Intent(ProfileActivity.this, MainActivity.class);
                        } else {
                            intent = new Intent(ProfileActivity.this, VoiceAnalysis.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.ride_in_up, R.anim.ride_out_up);
                        finish();
                    } else {
                        finish();
                    }
                }
            } else {
                Intent intent;
                if (dataLogin.getSaveStatuses().size() > 0 || hasAllPermissions()) {
                    intent = new Intent(ProfileActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(ProfileActivity.this, VoiceAnalysis.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.ride_in_up, R.anim.ride_out_up);
            }
            // finish() and startActivity() do not stop this method, so the chosen profile is still
            // written into dataLogin and saved on every non-tile path.
            dataLogin.setImage(profiles.get(position).getImage());
            dataLogin.setName(profiles.get(position).getName());
            dataLogin.setProfileId(profiles.get(position).getProfile_id());
            dataLogin.setUniqueId(profiles.get(position).getUser_unique_id());
            Prefs.getInstance(ProfileActivity.this).putObject("dataLogin", dataLogin);
            // isBackPressed is reset so the next selection does not reuse the earlier "yes".
            Prefs.getInstance(ProfileActivity.this).putString("isBackPressed", "");
            // Listeners are removed before starting again, so the Firebase listening follows the
            // newly chosen profile.
            FirebaseManager.getInstance().removeListeners();
            FirebaseManager.getInstance().startListening();
            IntercomHelper.identifyAllProfiles(ProfileActivity.this, dataLogin);
            Intercom.client().handlePushMessage();
        }
    }

    @Override
    public void onProfileLongPressed(ArrayList<Profile> profiles, int position) {
        // -1 is RecyclerView's no-position value; both it and the trailing "Add Profile" tile are
        // excluded from deletion.
        if (position != -1){
            if (position != profiles.size()-1){
                new ProfileDeleteDialog().show(ProfileActivity.this, position, "Delete Profile", "Are you sure?", ProfileActivity.this);
            }
        }
    }

    /**
     * True only when audio recording, camera and both external-storage permissions are all
     * granted.
     */
    private boolean hasAllPermissions() {
        return ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDelete(int position) {
        profileAdapter.deleteProfile(position);
    }
}
