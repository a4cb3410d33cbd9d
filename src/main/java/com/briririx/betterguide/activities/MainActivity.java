/*
 * Runs the app's main screen. It swaps fragments in one container for voice analysis, Discover,
 * journey lists and details, custom journeys and settings, and drives a bottom player panel that
 * mirrors the BetterGuidePlayer singleton. Player state arrives as EventBus events between onStart
 * and onStop. These events update the play icons, progress bars and time labels, and move the
 * panel between hidden, mini and expanded (panelState 0, 1, 2). Back-stack changes then pick the
 * panel state for the screen now on top, and stop playback on the top-level screens. A shared
 * WeakHandler runs a one-second ticker that raises an idle overlay after about twenty seconds of
 * playback without input. The side drawer, the search box and the profile picture each start their
 * own flow: drawer items open screens, search queries the server and imports a picked journey, and
 * the picture goes through permissions, a picker, cropping, compression and two server calls.
 */
package com.briririx.betterguide.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briririx.betterguide.R;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.dialogs.UpdateDialog;
import com.briririx.betterguide.dialogs.VolumeSelectDialog;
import com.briririx.betterguide.events.CustomJourneyChangeEvent;
import com.briririx.betterguide.events.JourneyCompleteEvent;
import com.briririx.betterguide.events.NoNetworkEvent;
import com.briririx.betterguide.events.ProgressEvent;
import com.briririx.betterguide.events.QueueStateEvent;
import com.briririx.betterguide.events.UpdaterEvent;
import com.briririx.betterguide.fragments.AudioGeneratorFragment;
import com.briririx.betterguide.fragments.BioFeedBackFragment;
import com.briririx.betterguide.fragments.CustomJourneyFragment;
import com.briririx.betterguide.fragments.DiscoverFragment;
import com.briririx.betterguide.fragments.HistoryCleanseFragment;
import com.briririx.betterguide.fragments.JourneyAlbumFragment;
import com.briririx.betterguide.fragments.JourneyGenericDetailFragment;
import com.briririx.betterguide.fragments.JourneyGenericFragment;
import com.briririx.betterguide.fragments.JourneyStepsDetailFragment;
import com.briririx.betterguide.fragments.JourneyStepsFragment;
import com.briririx.betterguide.fragments.ListenRecording;
import com.briririx.betterguide.fragments.SettingsFragment;
import com.briririx.betterguide.fragments.SharedJourneysFragment;
import com.briririx.betterguide.fragments.Step1Fragment;
import com.briririx.betterguide.fragments.VAResultsFragment;
import com.briririx.betterguide.helpers.ImageHelper;
import com.briririx.betterguide.helpers.IntercomHelper;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.AudioTrackManager;
import com.briririx.betterguide.manager.BetterConstants.QUEUE_STATE;
import com.briririx.betterguide.manager.BetterConstants.journeys;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.GsonManager;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.mediaplayer.PlayEndJourneyTone;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.NavMenuItem;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.models.SavedResultsForData;
import com.briririx.betterguide.models.SearchItem;
import com.briririx.betterguide.models.VoiceData;
import com.briririx.betterguide.retrofit.RestClient;
import com.briririx.betterguide.voiceAnalysis.Signal.VoiceFreq;
import com.arasthel.asyncjob.AsyncJob;
import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thebrownarrow.customfont.CustomFontTextView;
import com.tr4android.support.extension.drawable.MediaControlDrawable;

import id.zelory.compressor.Compressor;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import lal.adhish.gifprogressbar.GifView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rmn.androidscreenlibrary.ASSL;

public class MainActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {
    private static final String logTag = MainActivity.class.getSimpleName();
    /**
     * Play/pause icon of the mini player. updatePlayPauseIcons switches it together with
     * playDrawable, so the two buttons always show the same state.
     */
    private MediaControlDrawable miniPlayDrawable;
    private FrameLayout playButtonLayout;
    /**
     * Screen density read in setupViews, used to turn the 1 dp icon padding into pixels.
     */
    private float density;
    private LinearLayout journeyHeaderLayout;
    private TextView versionText;
    private Button updateButton;
    private RippleBackground updateRipple;
    private ImageView iconImage;
    private ImageView profileImage;
    private ImageView headerProfileImage;
    private TextView navNameText;
    private TextView headerNameText;
    /**
     * Milliseconds of playback counted by elapsedTicker. Starting or stopping the timer, any user
     * interaction while it runs, and a tap on the overlay all reset it to 0.
     */
    private int elapsedMillis;
    private ImageView searchButton;
    /**
     * Parallel to searchTitles: index i of both lists describes the same search result, which is
     * how importJourney maps the chosen title back to its item id. Both lists are rebuilt on every
     * search that returns items.
     */
    private ArrayList<String> searchItemIds;
    private ArrayList<String> searchTitles;
    private AutoCompleteTextView searchInput;
    private FrameLayout fragmentContainer;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private DataLogin loginData;
    private View drawerHeaderView;
    private DrawerAdapter drawerAdapter;
    private RelativeLayout logoutLayout;
    /**
     * Latest compressed profile picture. It is written from background jobs after a gallery pick
     * or a large camera photo, and on the main thread after cropping.
     */
    private File imageFile;
    /**
     * Journey of the screen in use, set from outside through setCurrentJourney. It can differ from
     * the journey the player holds, because a playing or paused journey is not replaced when the
     * screen changes.
     */
    private Journey currentJourney;
    /**
     * Id of the screen in use. Besides journey ids it can hold screen names such as DISCOVER,
     * CUSTOM_JOURNEY or Generator, so it is not always the id of currentJourney.
     */
    private String currentJourneyId;
    private JourneyStep currentStep;
    private MarshMallowPermission permissionHelper;
    private BottomSheetLayout bottomSheet;
    private RelativeLayout idleOverlay;
    private GifView loadingGif;
    private CustomFontTextView timeRemainingText;
    private FrameLayout playerContainer;
    /**
     * Set the first time the timer starts, so the overlay GIF resource is assigned only once.
     */
    private boolean gifShown;
    private TextView bottomTitleText;
    /**
     * Time of the last back press that was acted on. Presses within 500 ms after it are ignored.
     */
    private long lastBackPressMillis;
    private VolumeSelectDialog volumeDialog;
    /**
     * Time the volume dialog was last opened from a volume key; it limits openings to one per
     * second.
     */
    private long lastVolumeKeyMillis;
    private ImageView tabIconOne;
    private ImageView tabIconTwo;
    private ImageView tabIconThree;
    private FragmentManager fragmentManager;
    private RelativeLayout miniPlayer;
    private RelativeLayout sectionLayout;
    private LinearLayout menuLayout;
    private LinearLayout tabsLayout;
    private TextView titleText;
    private ProgressBar progressBar;
    private LinearLayout controlsLayout;
    private LinearLayout infoLayout;
    private TextView journeyNameText;
    private TextView phaseNameText;
    private LinearLayout miniPlayLayout;
    private LinearLayout expandLayout;
    private RelativeLayout detailLayout;
    private TextView phaseTitleText;
    private TextView elapsedTimeText;
    private TextView remainingTimeText;
    private ProgressBar miniProgressBar;
    private ImageView playImage;
    private ImageView miniPlayImage;
    private MediaControlDrawable playDrawable;
    /**
     * Shared by the idle ticker, the completion dialog steps and the back-stack retry.
     * removeCallbacksAndMessages(null) in the timer methods clears everything posted on it at
     * once.
     */
    private final WeakHandler handler = new WeakHandler();
    /**
     * Set only by checkPermissions when camera and storage are both granted, and never cleared
     * again.
     */
    private boolean hasPermissions = false;
    // Shows the idle overlay once playback has run for 20 seconds without user interaction
    private final Runnable elapsedTicker = new Runnable() {
        @Override
        public void run() {
            // The first run is posted without delay, so the count is 1000 at once and reaches
            // 20000 on the twentieth run, about 19 seconds after the start. The overlay is raised
            // only while the queue is PLAYING and the overlay is not already visible.
            elapsedMillis += 1000;
            if (elapsedMillis >= 20000 && idleOverlay.getVisibility() != View.VISIBLE && BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING) {
                idleOverlay.setVisibility(View.VISIBLE);
            }
            // Re-posts itself every second until a timer method empties the handler.
            handler.postDelayed(this, 1000L);
        }
    };
    /**
     * Bottom panel mode: 0 hidden, 1 mini player, 2 expanded player with details. Only
     * resetPanelState, showMiniPlayer, showExpandedPlayer and onQueueStateEvent change it.
     */
    private int panelState = 0;
    /**
     * Guards the ticker so that only one copy is scheduled. startElapsedTimer is reached on every
     * PLAYING event and on every switch of the icons to pause.
     */
    private boolean timerRunning = false;

    public String getCurrentJourneyId() {
        return this.currentJourneyId;
    }

    /**
     * Private, so screens change the id only through selectJourneyById, which also updates the
     * title and panel.
     */
    private void setCurrentJourneyId(String id) {
        this.currentJourneyId = id;
    }


    /**
     * The step stored here is what the GENERALDETOX branch of the play button opens its volume
     * dialog for; that branch reads its order and name.
     */
    public void setCurrentStep(JourneyStep s) {
        this.currentStep = s;
    }

    /**
     * Records which screen is current and sets the title for it. For DISCOVER, the panel shows the
     * mini player when a journey is playing or paused and is force-hidden otherwise. For Generator
     * and the two cleanse ids only the title changes. Any other id is treated as a journey screen
     * backed by currentJourney. The now-playing labels are refreshed in every case.
     */
    public void selectJourneyById(String id) {
        // Stored first, so the branches below and later play-button clicks see the new id.
        setCurrentJourneyId(id);
        if (id.equalsIgnoreCase(journeys.DISCOVER.name())) {
            titleText.setText("Discover");
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING || BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED) {
                showMiniPlayer();
            } else {
                resetPanelState(true);
            }
        } else if (id.equalsIgnoreCase("Generator")) {
            titleText.setText(id);
        } else if (id.equalsIgnoreCase(journeys.CLEANSE_SMART.name())) {
            titleText.setText("Cleanse Smart Journey");
        } else if (id.equalsIgnoreCase(journeys.CLEANSE_ALBUM.name())) {
            titleText.setText("Cleanse Album");
        } else {
            // A playing or paused journey stays the player's own; only a stopped player takes the
            // journey of the screen shown.
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.STOPPED) {
                // Hands currentJourney to the player, which may be null if no journey was set yet.
                BetterGuidePlayer.getInstance().setJourney(this.currentJourney);
            }
            // With no current journey the title keeps its old text.
            if (this.currentJourney != null) {
                titleText.setText(this.currentJourney.getJourneyName());
            }
        }
        updateNowPlayingInfo();
    }

    /**
     * Raises the app-wide journey-changed flag only when a current journey exists, the new one is
     * non-null, their ids differ ignoring case, and the current one is CLEANSE, ORGANS or
     * NUTRITION. Example: ORGANS replaced by NUTRITION sets the flag, and NUTRITION replaced by a
     * custom journey sets it too. A custom journey replaced by ORGANS does not. The new journey is
     * stored in every case, null included.
     */
    public void setCurrentJourney(Journey j) {
        if (!(this.currentJourney == null || j == null || j.getJourneyId().equalsIgnoreCase(this.currentJourney.getJourneyId()) || !(this.currentJourney.getJourneyId().equalsIgnoreCase(journeys.CLEANSE.name()) || this.currentJourney.getJourneyId().equalsIgnoreCase(journeys.ORGANS.name()) || this.currentJourney.getJourneyId().equalsIgnoreCase(journeys.NUTRITION.name())))) {
            AppController.getInstance().setJourneyChanged(true);
        }
        this.currentJourney = j;
    }

    /**
     * Clears the saved history item, then on the main thread stops the idle timer and schedules
     * two steps: the congratulations dialog after 500 ms and, after 1000 ms, the end tone with
     * both remaining-time labels set to 0:00.
     */
    private void showJourneyCompleted() {
        JourneyManager.getInstance().setHistoryItem(null);
        AsyncJob.doOnMainThread(() -> {
            // Must come before the two posts: stopping the timer empties the shared handler, and
            // it would drop them if it ran after.
            stopElapsedTimer();
            handler.postDelayed(() -> new BasicDialog().showDialog(MainActivity.this, "Completed", "Congratulations! Your Journey Is Now Complete", false, false, 0), 500L);
            handler.postDelayed(() -> {
                PlayEndJourneyTone.getInstance().play();
                remainingTimeText.setText("0:00");
                timeRemainingText.setText("0:00");
            }, 1000L);
        });
    }

    /**
     * Sets the player container height to 280 when expanded and 120 otherwise. LayoutParams
     * heights are in pixels.
     */
    private void setPlayerExpanded(boolean expanded) {
        ViewGroup.LayoutParams layoutParams = this.playerContainer.getLayoutParams();
        if (expanded) {
            layoutParams.height = 280;
        } else {
            layoutParams.height = 120;
        }
        // Setting the params again makes the container lay itself out with the new height.
        this.playerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Starts the one-second idle ticker from zero unless it already runs, so repeated PLAYING
     * events do not stack copies. Emptying the shared handler first removes any other post still
     * pending on it.
     */
    private void startElapsedTimer() {
        if (!gifShown) {
            gifShown = true;
            loadingGif.setImageResource(R.drawable.cpu_final);
        }
        if (!timerRunning) {
            timerRunning = true;
            elapsedMillis = 0;
            // Clears the handler before posting, so no earlier ticker copy can keep running next
            // to the new one.
            handler.removeCallbacksAndMessages(null);
            handler.post(this.elapsedTicker);
        }
    }

    /**
     * Does nothing unless the ticker runs. Otherwise it resets the count, empties the shared
     * handler and hides the idle overlay through a main-thread post, so callers on other threads
     * can use it.
     */
    private void stopElapsedTimer() {
        if (timerRunning) {
            timerRunning = false;
            elapsedMillis = 0;
            handler.removeCallbacksAndMessages(null);
            AsyncJob.doOnMainThread(() -> idleOverlay.setVisibility(View.GONE));
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (timerRunning) {
            elapsedMillis = 0;
        }
    }

    /**
     * Asks for one permission at a time, camera first. hasPermissions is set only when both are
     * already granted. Otherwise a request starts, and onRequestPermissionsResult opens the picker
     * once the second grant arrives.
     */
    private void checkPermissions() {
        if (!this.permissionHelper.hasCameraPermission()) {
            this.permissionHelper.requestCameraPermission();
        } else if (this.permissionHelper.hasStoragePermission()) {
            this.hasPermissions = true;
        } else {
            this.permissionHelper.requestStoragePermission();
        }
    }

    private void uploadProfileImage(final File file) {
        ProgressBarDialog.show(MainActivity.this, "");
        if (file != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image", file.toString());
            RestClient.getApi(this).uploadImage(new TypedFile("image/*", file), new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                    ProgressBarDialog.dismiss(MainActivity.this);
                    new BasicDialog().showDialog(MainActivity.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
                }

                @Override
                public void success(String s, Response response) {
                    // Success only forwards to the helper below, which parses the body.
                    onUploadResponse(s, response);
                }

                public void onUploadResponse(String s, Response response) {
                    Log.e("IMAGE UPLOAD RESPONSE==", ",," + s);
                    // Connectivity is checked after the response has arrived. Without a network a
                    // dialog with the network-error string is shown and no update call is made.
                    if (Utils.isNetworkConnected(MainActivity.this)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only a message of "success", ignoring case, goes on to the profile
                            // update. getString throws JSONException when a key is missing, and
                            // the catch below then dismisses the progress dialog.
                            if (jsonObject.getString("message").equalsIgnoreCase("success")) {
                                MainActivity.this.updateProfileImage(jsonObject.getString("filename"), file);
                            } else {
                                new BasicDialog().showDialog(MainActivity.this, "Oops!", "Server Error Occurred", false, false, 0);
                                ProgressBarDialog.dismiss(MainActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ProgressBarDialog.dismiss(MainActivity.this);
                        }
                    } else {
                        new BasicDialog().showDialog(MainActivity.this, "No Internet Connection!", MainActivity.this.getString(R.string.str_network_error), false, false, 0);
                    }
                }
            });
        }
    }

    /**
     * Second call: tells the server which uploaded filename is the picture of the profile in
     * loginData. On success, the matching profile in the stored login data gets the image URL the
     * server returns, and the login data is saved back to Prefs under dataLogin. Both the drawer
     * picture and the header picture then reload from that URL.
     */
    private void updateProfileImage(String fileName, final File file) {
        HashMap<String, String> map = new HashMap<>();
        map.put("profile_id", this.loginData.getProfileId());
        map.put("unique_id", this.loginData.getUniqueId());
        map.put("image", fileName);
        RestClient.getApi(this).edit_profile(map, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ProgressBarDialog.dismiss(MainActivity.this);
                new BasicDialog().showDialog(MainActivity.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }

            @Override
            public void success(String s, Response response) {
                onUpdateResponse(s, response);
            }

            public void onUpdateResponse(String s, Response response) {
                // The progress dialog is dismissed before parsing, so every outcome of this call
                // closes it, including unreadable JSON.
                LogHelper.error("SignUpResponse==", ",," + s);
                ProgressBarDialog.dismiss(MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.getString("message");
                    if (msg.equalsIgnoreCase("success")) {
                        new BasicDialog().showDialog(MainActivity.this, "Success!", "Congratulations! You have Updated Your Profile.", false, false, 0);
                        ArrayList<Profile> profiles = MainActivity.this.loginData.getProfiles();
                        // Matched by profile id ignoring case. Every matching entry is updated,
                        // and a list with no match is saved unchanged.
                        for (int i = 0; i < profiles.size(); i++) {
                            if (profiles.get(i).getProfile_id().equalsIgnoreCase(MainActivity.this.loginData.getProfileId())) {
                                profiles.get(i).setImage(jsonObject.getString("image"));
                            }
                        }
                        // The list from getProfiles is modified in place and set back, so the
                        // object saved next holds the new image.
                        MainActivity.this.loginData.setProfiles(profiles);
                        Prefs.getInstance(MainActivity.this).putObject("dataLogin", MainActivity.this.loginData);
                        // Both policies are NO_CACHE, so Picasso skips the memory and disk cache
                        // lookups and fetches the picture again even when the URL is unchanged.
                        Picasso.with(MainActivity.this).load(jsonObject.getString("image")).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.profile_img).error(R.drawable.profile_img).into(MainActivity.this.profileImage);
                        Picasso.with(MainActivity.this).load(jsonObject.getString("image")).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.profile_img).error(R.drawable.profile_img).into(MainActivity.this.headerProfileImage);
                    } else {
                        try {
                            // Validation text from the server comes wrapped in <p> tags, which are
                            // stripped before display. A response without validation_errors throws
                            // here, and the plain message is shown instead after the exception is
                            // logged.
                            String data = jsonObject.getString("validation_errors").replace("<p>", "").replace("</p>", "");
                            new BasicDialog().showDialog(MainActivity.this, "Oops!", data, false, false, 0);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            new BasicDialog().showDialog(MainActivity.this, "Oops!", msg, false, false, 0);
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Handles four kinds of result in one place: EasyImage gallery picks, the crop screen, the
     * in-app camera (request 9001, the code the picker uses to start CameraActivity) and the
     * storage tree pick (request 890). The picture paths all end in startImageCrop, whose result
     * is compressed and uploaded.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to EasyImage first. The request-code checks below run after it in
        // all cases.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // A picker error is only printed; no dialog is shown and nothing is cropped.
                e.printStackTrace();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                if (source == EasyImage.ImageSource.CAMERA) {
                    // A cancelled camera capture can leave a photo file behind, so it is deleted
                    // here.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MainActivity.this);
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Each picked file starts its own background job writing the shared imageFile
                // field. With several files the last job to finish decides what gets cropped, and
                // each job that compressed its file starts a crop.
                for (final File file : imageFiles) {
                    AsyncJob.doInBackground(() -> {
                        try {
                            // Decoded with sampling through ImageHelper, using 500 as its size
                            // argument, then saved to a file and compressed before cropping.
                            Bitmap bitmap = ImageHelper.decodeSampledBitmap(MainActivity.this.getContentResolver(), Uri.fromFile(file), 500);
                            MainActivity.this.imageFile = new Compressor(MainActivity.this).compressToFile(ImageHelper.saveToFile(bitmap));
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            // No crop then: imageFile is not this picture (it may be null).
                            return;
                        }
                        // Cropping starts on the main thread because it launches an activity.
                        AsyncJob.doOnMainThread(() -> MainActivity.this.startImageCrop(Uri.fromFile(MainActivity.this.imageFile)));
                    });
                }
            }
        });
        CropImage.ActivityResult result;
        // A cropped picture is compressed again on the main thread before upload. If compression
        // fails, the error is logged and nothing is uploaded.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                String path = result.getUri().getPath();
                try {
                    imageFile = new Compressor(this).compressToFile(new File(path));
                    uploadProfileImage(imageFile);
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is logged only; the user sees no message.
                Crashlytics.logException(result.getError());
            }
        } else if (requestCode == 9001) {
            if (resultCode == RESULT_OK) {
                // CameraActivity returns the saved photo's path under its filePathExtra key.
                String capturedImageFilePath = data.getStringExtra(CameraActivity.filePathExtra);
                final File capturedImageFile = new File(capturedImageFilePath);
                // Photos larger than 4096 KB are compressed before cropping
                if (capturedImageFile.length() / 1024L > 4096L) {
                    // Example: a 5,000,000-byte photo gives 5,000,000 / 1024 = 4882 KB, above
                    // 4096, so it is compressed in the background first. A 3,000,000-byte photo
                    // gives 2929 KB and goes straight to cropping. Integer division means a file
                    // of 4096 KB plus up to 1023 bytes still counts as 4096 and is not compressed.
                    AsyncJob.doInBackground(() -> {
                        try {
                            MainActivity.this.imageFile = new Compressor(MainActivity.this).compressToFile(capturedImageFile);
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            // On a compression failure no crop starts.
                            return;
                        }
                        AsyncJob.doOnMainThread(() -> MainActivity.this.startImageCrop(Uri.fromFile(MainActivity.this.imageFile)));
                    });
                } else {
                    startImageCrop(Uri.fromFile(capturedImageFile));
                }
            }
        } else if (requestCode == 890 && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            // Saved as the URI's string form, and only after RESULT_OK.
            PrefsManager.getInstance().setStorageUri(String.valueOf(treeUri));
            // Both the read and write URI grants are taken. Taking a persistable permission keeps
            // access to the chosen tree after a restart, and its URI string is stored in
            // PrefsManager.
            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Acts on at most one press per 500 ms. On the first voice-analysis step it leaves for the
     * profile chooser instead of popping, and marks that choice in Prefs. Otherwise it pops one
     * back-stack entry, retrying after two seconds if the pop throws. With an empty stack it asks
     * whether to exit to profile selection through BasicDialog id 8.
     */
    @Override
    public void onBackPressed() {
        // Example: after a press at 1000 ms, a press at 1300 ms fails 1000 + 500 <= 1300 and is
        // ignored. A press at 1500 ms passes and becomes the new reference time.
        if (this.lastBackPressMillis + 500 <= System.currentTimeMillis()) {
            this.lastBackPressMillis = System.currentTimeMillis();
            int count = this.fragmentManager.getBackStackEntryCount();
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Step1 is checked before the stack count, so it leaves for the profile chooser even
            // though showVoiceAnalysis put Step1 on the back stack.
            if (currentFragment != null && (currentFragment instanceof Step1Fragment)) {
                Prefs.getInstance(this).putString("isProfleChoose", "yes");
                startActivity(new Intent(this, ProfileActivity.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            } else if (count > 0) {
                try {
                    this.fragmentManager.popBackStack();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    // The retry goes through the shared handler, so a timer start or stop within
                    // those two seconds removes it.
                    handler.postDelayed(() -> fragmentManager.popBackStack(), 2000L);
                }
            } else {
                new BasicDialog().showDialog(MainActivity.this, "Log out Profile", "Do you want to exit to the profile selection screen?", true, false, 8);
            }
        }
    }

    /**
     * Sets up the layout, back-stack listener, scaling, permission helper and views, registers the
     * voice-frequency listener, and re-identifies the profiles with Intercom after a fresh login.
     * It then opens the voice-analysis screen as the first fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        this.fragmentManager = getSupportFragmentManager();
        // From here on, every push or pop runs onBackStackChanged, which adjusts the panel and
        // player.
        this.fragmentManager.addOnBackStackChangedListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // On displays narrower than 1536 pixels the root container goes through ASSL with the
        // given values; wider displays keep the layout as inflated.
        if (width < 1536) {
            new ASSL(this, (RelativeLayout) findViewById(R.id.container), 1134, 720, false);
        }
        this.permissionHelper = new MarshMallowPermission(this);
        // bindViews must come before setupViews, which uses the bound views and loads loginData.
        bindViews();
        setupViews();
        VoiceFreq.registerListener();
        // A stored isAlreadyLoggedIn of 0, which is also the default when the key is unset, logs
        // out any previous Intercom user and identifies every profile of the login data.
        if (Prefs.getInstance(this).getInt("isAlreadyLoggedIn", 0) == 0) {
            Intercom.client().logout();
            IntercomHelper.identifyAllProfiles(this, this.loginData);
        }
        showVoiceAnalysis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the pause time in milliseconds since the epoch in PrefsManager.
        PrefsManager.getInstance().setLastPauseTime(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSearch();
        if (this.loginData != null) {
            // loginData is replaced only when it was already non-null, so a missing login never
            // reaches the name setters here.
            this.loginData = AppController.getInstance().getDataLogin();
            this.navNameText.setText(this.loginData.getName());
            this.headerNameText.setText(this.loginData.getName());
            if (!this.loginData.getImage().isEmpty()) {
                Picasso.with(this).load(this.loginData.getImage()).placeholder(R.drawable.profile_img).error(R.drawable.profile_img).into(this.profileImage);
                Picasso.with(this).load(this.loginData.getImage()).placeholder(R.drawable.profile_img).error(R.drawable.profile_img).into(this.headerProfileImage);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribers receive events only from here until onStop. Each subscriber method uses
        // ThreadMode.MAIN, so the view updates inside them run on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Requests permissions one after another until both storage and camera are granted, then
        // opens the picker. Case 2 checks storage first and case 3 checks camera first. A refused
        // permission ends the chain; tapping the picture asks again.
        switch (requestCode) {
            case 2:
                // A refused permission returns without a new request; tapping the picture starts
                // the chain again through checkPermissions.
                if (!this.permissionHelper.hasStoragePermission()) {
                    return;
                } else if (this.permissionHelper.hasCameraPermission()) {
                    showProfileImagePicker();
                    return;
                } else {
                    this.permissionHelper.requestCameraPermission();
                    return;
                }
            case 3:
                if (!this.permissionHelper.hasCameraPermission()) {
                    return;
                } else if (this.permissionHelper.hasStoragePermission()) {
                    showProfileImagePicker();
                    return;
                } else {
                    this.permissionHelper.requestStoragePermission();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Highlights the first tab, hides the section bar and puts Step1Fragment on the back stack
     * under the STEP1 tag, which onBackPressed checks for. The panel views are hidden only when
     * panelState is already 0.
     */
    private void showVoiceAnalysis() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.VISIBLE);
        this.tabIconOne.setVisibility(View.VISIBLE);
        this.tabIconTwo.setVisibility(View.VISIBLE);
        this.tabIconThree.setVisibility(View.VISIBLE);
        this.tabIconOne.setImageResource(R.drawable.tab_voice_on);
        this.tabIconTwo.setImageResource(R.drawable.tab_discover_off);
        this.tabIconThree.setImageResource(R.drawable.tab_discover_off);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Voice analysis");
        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, new Step1Fragment(), journeys.STEP1.name()).addToBackStack(null).commit();
    }

    /**
     * Full-screen recording screen with tabs and section bar hidden, tagged LISTEN_RECORDING and
     * added without a custom animation. An unforced reset leaves a visible mini or expanded player
     * as it is.
     */
    public void openListenRecording() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Voice Analysis");
        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, new ListenRecording(), journeys.LISTEN_RECORDING.name()).addToBackStack(null).commit();
    }

    /**
     * Forces the panel hidden in any state. Once this screen is on top, onBackStackChanged also
     * stops a playing or paused journey.
     */
    public void openBioFeedback() {
        resetPanelState(true);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Voice Analysis");
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, new BioFeedBackFragment()).addToBackStack(null).commit();
    }

    /**
     * Opens an empty custom-journey editor: the comingFrom argument is Pager and no id is passed,
     * unlike openCustomJourneyFor. The panel is force-hidden, and onBackStackChanged stops
     * playback once the editor is shown.
     */
    private void openCustomJourney() {
        resetPanelState(true);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Custom Journey");
        Fragment fragment = new CustomJourneyFragment();
        Bundle args = new Bundle();
        args.putString("comingFrom", "Pager");
        fragment.setArguments(args);
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, fragment, journeys.CUSTOM_JOURNEY.name()).addToBackStack(null).commit();
    }

    /**
     * Opens the same editor with the given journey's id as its argument, tagged CUSTOM_JOURNEY
     * like the empty editor. The panel is force-hidden.
     */
    public void openCustomJourneyFor(Journey journey) {
        resetPanelState(true);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Custom Journey");
        Fragment fragment = new CustomJourneyFragment();
        Bundle args = new Bundle();
        args.putString("id", journey.getJourneyId());
        fragment.setArguments(args);
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, fragment, journeys.CUSTOM_JOURNEY.name()).addToBackStack(null).commit();
    }

    /**
     * Once this screen is on top, onBackStackChanged stops any playing or paused journey.
     */
    private void openCleanseHistory() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Cleanse History");
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, new HistoryCleanseFragment()).addToBackStack(null).commit();
    }

    /**
     * Uses the same header handling as the other drawer screens and shows SettingsFragment with an
     * enter-from-right animation.
     */
    private void openSettings() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("History");
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, new SettingsFragment()).addToBackStack(null).commit();
    }

    /**
     * Same header handling; AudioGeneratorFragment is added to the back stack like the other
     * drawer screens.
     */
    private void openAudioGenerator() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("History");
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, new AudioGeneratorFragment()).addToBackStack(null).commit();
    }

    /**
     * Same header handling; the results fragment enters from the right and can be left with back.
     */
    private void openVoiceResults() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Voice Analysis Results");
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, new VAResultsFragment()).addToBackStack(null).commit();
    }

    /**
     * Makes Discover the only screen. After the stack is emptied, it reuses a DiscoverFragment
     * still found under the DISCOVER tag or creates one. It commits without adding to the back
     * stack, so back on Discover reaches the exit dialog.
     */
    public void openDiscover() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Discover");
        // Popping inclusively with no name clears the entire back stack, so Discover becomes the
        // root with no back entry.
        this.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment discoverFragment = getSupportFragmentManager().findFragmentByTag(journeys.DISCOVER.name());
        if (discoverFragment == null) {
            // Tagged DISCOVER so a later call can find and reuse this instance.
            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, new DiscoverFragment(), journeys.DISCOVER.name()).commit();
        } else {
            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, discoverFragment, journeys.DISCOVER.name()).commit();
        }
    }

    public void openSharedJourneys() {
        resetPanelState(false);
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText("Shared Journeys");
        // The back-stack entry is named DISCOVER, so back returns to the screen this one replaced.
        this.fragmentManager.beginTransaction().replace(R.id.fragment_container, new SharedJourneysFragment(), journeys.SHAREDJOURNEYS.name()).addToBackStack(journeys.DISCOVER.name()).commit();
    }

    /**
     * The back-stack entry is named with the journey id. The panel is not touched here; once this
     * fragment is on top, onBackStackChanged shows the mini player or hides the panel.
     */
    public void openJourneyGeneric(Journey journey) {
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText(journey.getJourneyName());
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, JourneyGenericFragment.newInstance(journey.getJourneyId(), journey.getJourneyId())).addToBackStack(journey.getJourneyId()).commit();
    }

    /**
     * Expands the player before the album slides up. from tells the album which journey kind it
     * shows, as chosen by the mini-player click.
     */
    public void openJourneyAlbum(Journey journey, String from) {
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText(journey.getJourneyName());
        showExpandedPlayer();
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down).replace(R.id.fragment_container, JourneyAlbumFragment.newInstance(journey.getJourneyId(), from)).addToBackStack(null).commit();
    }

    /**
     * Works like openJourneyGeneric but shows the steps list; the entry is again named with the
     * journey id.
     */
    public void openJourneySteps(Journey journey) {
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText(journey.getJourneyName());
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, JourneyStepsFragment.newInstance(journey.getJourneyId(), journey.getJourneyId())).addToBackStack(journey.getJourneyId()).commit();
    }

    /**
     * Hands the step to the fragment as a JSON string made by the shared Gson. animType picks the
     * entry animation: 0 slides up, 1 fades, 2 enters from the right. Any other value changes the
     * title and expands the player but commits no fragment.
     */
    public void openJourneyStepDetail(Journey journey, String from, JourneyStep step, int animType) {
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText(step.getStepName());
        showExpandedPlayer();
        // Serialized once and reused by whichever branch runs below.
        String stepJson = GsonManager.getInstance().getGson().toJson(step);
        switch (animType) {
            case 0:
                this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down).replace(R.id.fragment_container, JourneyStepsDetailFragment.newInstance(journey.getJourneyId(), from, stepJson)).addToBackStack(null).commit();
                return;
            case 1:
                this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.fragment_container, JourneyStepsDetailFragment.newInstance(journey.getJourneyId(), from, stepJson)).addToBackStack(null).commit();
                return;
            case 2:
                this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.fragment_container, JourneyStepsDetailFragment.newInstance(journey.getJourneyId(), from, stepJson)).addToBackStack(null).commit();
                return;
            default:
                return;
        }
    }

    /**
     * Needs currentJourney to be set. Its id and currentJourneyId both go to the fragment, and the
     * back-stack entry is named after currentJourneyId.
     */
    private void openJourneyGenericDetail() {
        this.tabsLayout.setVisibility(View.GONE);
        this.tabIconOne.setVisibility(View.GONE);
        this.tabIconTwo.setVisibility(View.GONE);
        this.tabIconThree.setVisibility(View.GONE);
        this.sectionLayout.setVisibility(View.GONE);
        this.titleText.setText(this.currentJourney.getJourneyName());
        showExpandedPlayer();
        this.fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down).replace(R.id.fragment_container, JourneyGenericDetailFragment.newInstance(this.currentJourney.getJourneyId(), this.currentJourneyId)).addToBackStack(this.currentJourneyId).commit();
    }

    /**
     * Hides both panel parts. Without force it acts only when the panel is already in state 0, so
     * a visible mini or expanded player survives screen changes. With force it hides them in any
     * state and sets state 0.
     */
    private void resetPanelState(boolean forced) {
        if (this.panelState == 0 || forced) {
            this.panelState = 0;
            this.miniPlayer.setVisibility(View.GONE);
            this.detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the panel to the mini state from hidden or expanded; in state 1 it does nothing. The
     * play control inside is shown only while the queue is playing or paused.
     */
    private void showMiniPlayer() {
        if (this.panelState == 2) {
            this.panelState = 1;
            // Leaving the expanded state pops the detail screen through the same 500 ms throttled
            // back handler the key uses.
            onBackPressed();
            setPlayerExpanded(false);
            this.miniPlayer.setVisibility(View.VISIBLE);
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING || BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED) {
                this.miniPlayLayout.setVisibility(View.VISIBLE);
            } else {
                this.miniPlayLayout.setVisibility(View.GONE);
            }
            this.expandLayout.setVisibility(View.GONE);
            this.detailLayout.setVisibility(View.GONE);
        } else if (this.panelState == 0) {
            this.panelState = 1;
            setPlayerExpanded(false);
            this.miniPlayer.setVisibility(View.VISIBLE);
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING || BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED) {
                this.miniPlayLayout.setVisibility(View.VISIBLE);
            } else {
                this.miniPlayLayout.setVisibility(View.GONE);
            }
            this.expandLayout.setVisibility(View.GONE);
            this.detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to state 2: the container gets the taller height, the mini player and its play
     * control are hidden, and expandLayout (whose click returns to the mini player) and the detail
     * view are shown. Calls made while already in state 2 do nothing.
     */
    private void showExpandedPlayer() {
        if (this.panelState != 2) {
            this.panelState = 2;
            setPlayerExpanded(true);
            this.miniPlayer.setVisibility(View.GONE);
            this.expandLayout.setVisibility(View.VISIBLE);
            this.miniPlayLayout.setVisibility(View.GONE);
            this.detailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdaterEvent(UpdaterEvent event) {
        if (event.updateChecker.isUpdateAvailable()) {
            this.updateRipple.setVisibility(View.VISIBLE);
            if (this.updateRipple != null && !this.updateRipple.isRippleAnimationRunning()) {
                this.updateRipple.startRippleAnimation();
                return;
            }
            return;
        }
        this.updateRipple.setVisibility(View.GONE);
        if (this.updateRipple != null && this.updateRipple.isRippleAnimationRunning()) {
            this.updateRipple.stopRippleAnimation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoNetworkEvent(NoNetworkEvent event) {
        // Shows the event's title and message in a plain dialog.
        new BasicDialog().showDialog(this, event.getTitle(), event.getMessage(), false, false, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyCompleteEvent(JourneyCompleteEvent event) {
        showJourneyCompleted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomJourneyChangeEvent(CustomJourneyChangeEvent event) {
        // A changed custom journey sends the user to Discover, which clears the back stack;
        // onBackStackChanged then stops any playback.
        openDiscover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
        this.progressBar.setMax(event.getDuration());
        this.progressBar.setProgress(event.getProgress());
        this.miniProgressBar.setMax(event.getDuration());
        this.miniProgressBar.setProgress(event.getProgress());
        this.elapsedTimeText.setText(Utils.formatDuration(event.getProgress()));
        this.remainingTimeText.setText(Utils.formatDuration(event.getDuration() - event.getProgress()));
        this.timeRemainingText.setText(Utils.formatDuration(event.getDuration() - event.getProgress()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueStateEvent(QueueStateEvent event) {
        if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING) {
            updatePlayPauseIcons(true);
            if (this.panelState == 0) {
                showMiniPlayer();
            }
            startElapsedTimer();
            updateNowPlayingInfo();
        } else if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED) {
            updatePlayPauseIcons(false);
            if (this.panelState == 0) {
                showMiniPlayer();
            }
            updateNowPlayingInfo();
        } else {
            updatePlayPauseIcons(false);
            // Any other state hides the panel only for a non-smart journey whose player has no
            // step, so smart and step journeys keep their panel after stopping.
            if (!isSmartJourney() && BetterGuidePlayer.getInstance().getStep() == null) {
                // panelState is cleared first so that the unforced reset below does hide the
                // views.
                this.panelState = 0;
                resetPanelState(false);
            }
        }
    }

    /**
     * The labels come from the player's journey and phase, not from currentJourney. A null journey
     * or phase leaves the old text.
     */
    private void updateNowPlayingInfo() {
        if (BetterGuidePlayer.getInstance().getJourney() != null) {
            this.journeyNameText.setText(BetterGuidePlayer.getInstance().getJourney().getJourneyName());
        }
        if (BetterGuidePlayer.getInstance().getPhase() != null) {
            this.phaseNameText.setText(BetterGuidePlayer.getInstance().getPhase().getPhaseName());
            this.phaseTitleText.setText(BetterGuidePlayer.getInstance().getPhase().getPhaseName());
        }
    }

    /**
     * Lets a fragment set the expanded player's phase title. The next updateNowPlayingInfo with a
     * phase overwrites it.
     */
    public void setPhaseTitle(String title) {
        this.phaseTitleText.setText(title);
    }

    /**
     * True for ORGANS_SMART, NUTRITION_SMART, CLEANSE_SMART and CLEANSE_ALBUM, compared
     * case-sensitively; a null id gives false.
     */
    private boolean isSmartJourney() {
        return this.currentJourneyId != null && (this.currentJourneyId.equals(journeys.ORGANS_SMART.name()) || this.currentJourneyId.equals(journeys.NUTRITION_SMART.name()) || this.currentJourneyId.equals(journeys.CLEANSE_SMART.name()) || this.currentJourneyId.equals(journeys.CLEANSE_ALBUM.name()));
    }

    /**
     * Opens the crop screen with guidelines, a fixed 1:1 ratio, rotation, auto zoom and
     * multi-touch. Its result returns to onActivityResult under CropImage's request code.
     */
    private void startImageCrop(Uri imageURI) {
        CropImage.activity(imageURI).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).setFixAspectRatio(true).setAllowRotation(true).setAutoZoomEnabled(true).setMultiTouchEnabled(true).setActivityTitle("Crop").start(this);
    }

    /**
     * Closes the drawer and shows a bottom sheet of up to 60 images plus camera and gallery tiles.
     * Camera starts CameraActivity for request 9001, gallery goes through EasyImage, a listed
     * image goes straight to cropping, and any other tile shows the generic toast.
     */
    private void showProfileImagePicker() {
        if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.drawerLayout.closeDrawer(Gravity.END);
        }
        ImagePickerSheetView.Builder pickerBuilder = new ImagePickerSheetView.Builder(this).setMaxItems(60);
        // The camera tile shows whenever getCameraIntent returns non-null, which it does on every
        // call. The gallery tile shows only when some app handles the pick intent. Thumbnails are
        // loaded by Picasso at 500 by 500, center-cropped.
        ImagePickerSheetView sheetView = pickerBuilder.setShowCameraOption(getCameraIntent() != null).setShowPickerOption(getGalleryIntent() != null).setImageProvider((tileView, uri, size) -> Picasso.with(this).load(uri).resize(500, 500).centerCrop().into(tileView)).setOnTileSelectedListener(tile -> {
            // The sheet is dismissed before any tile action, so the picked activity opens over a
            // closed sheet.
            MainActivity.this.bottomSheet.dismissSheet();
            if (tile.isCameraTile()) {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                MainActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                MainActivity.this.startActivityForResult(intent, 9001);
            } else if (tile.isPickerTile()) {
                EasyImage.openGallery(MainActivity.this, 0);
            } else if (tile.isImageTile()) {
                MainActivity.this.startImageCrop(tile.getImageUri());
            } else {
                MainActivity.this.showGenericError();
            }
        }).setTitle("Choose a profile image...").create();
        this.bottomSheet.showWithSheetView(sheetView);
    }

    /**
     * Returns null when no installed activity resolves the image pick, which hides the gallery
     * tile.
     */
    private Intent getGalleryIntent() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    private Intent getCameraIntent() {
        return new Intent("android.media.action.IMAGE_CAPTURE");
    }

    private void showGenericError() {
        showToast(null);
    }

    private void showToast(String text) {
        // A null text falls back to a generic message.
        Toast.makeText(this, text != null ? text : "Something went wrong.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up views from activity_main only. The drawer header views are found in setupViews,
     * because that layout is inflated there. expandLayout starts hidden.
     */
    private void bindViews() {
        this.tabIconOne = (ImageView) findViewById(R.id.iv_tab_icon1);
        this.tabIconTwo = (ImageView) findViewById(R.id.iv_tab_icon2);
        this.tabIconThree = (ImageView) findViewById(R.id.iv_tab_icon3);
        this.playImage = (ImageView) findViewById(R.id.iv_play);
        this.miniPlayImage = (ImageView) findViewById(R.id.iv_play_mini);
        this.playButtonLayout = (FrameLayout) findViewById(R.id.fl_play_button);
        this.expandLayout = (LinearLayout) findViewById(R.id.ll_expand);
        this.expandLayout.setVisibility(View.GONE);
        this.phaseTitleText = (TextView) findViewById(R.id.tv_phase_title);
        this.elapsedTimeText = (TextView) findViewById(R.id.tv_elapsed_time);
        this.remainingTimeText = (TextView) findViewById(R.id.tv_remaining_time);
        this.detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
        this.controlsLayout = (LinearLayout) findViewById(R.id.ll_controls);
        this.infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        this.miniProgressBar = (ProgressBar) findViewById(R.id.pb_progress_mini);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        this.journeyNameText = (TextView) findViewById(R.id.tv_journey_name);
        this.phaseNameText = (TextView) findViewById(R.id.tv_phase_name);
        this.miniPlayer = (RelativeLayout) findViewById(R.id.rl_mini_player);
        this.miniPlayLayout = (LinearLayout) findViewById(R.id.ll_play_mini);
        this.bottomSheet = (BottomSheetLayout) findViewById(R.id.bottom_sheet);
        this.idleOverlay = (RelativeLayout) findViewById(R.id.rl_idle);
        this.playerContainer = (FrameLayout) findViewById(R.id.fl_player);
        this.loadingGif = (GifView) findViewById(R.id.gv_gif);
        this.timeRemainingText = (CustomFontTextView) findViewById(R.id.tv_time_remaining);
        this.journeyHeaderLayout = (LinearLayout) findViewById(R.id.ll_journey);
        this.versionText = (TextView) findViewById(R.id.tv_version);
        this.updateRipple = (RippleBackground) findViewById(R.id.rb_update);
        this.updateButton = (Button) findViewById(R.id.bt_update);
        this.searchButton = (ImageView) findViewById(R.id.iv_search);
        this.sectionLayout = (RelativeLayout) findViewById(R.id.rl_section);
        this.searchInput = (AutoCompleteTextView) findViewById(R.id.et_search);
        this.logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        this.navNameText = (TextView) findViewById(R.id.tv_name);
        this.profileImage = (ImageView) findViewById(R.id.iv_profile_image);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) findViewById(R.id.drawer);
        this.tabsLayout = (LinearLayout) findViewById(R.id.ll_tabs);
        this.iconImage = (ImageView) findViewById(R.id.iv_icon);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.bottomTitleText = (TextView) findViewById(R.id.tv_bottom_text);
        this.menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
    }

    /**
     * Builds the play icons, hooks the click listeners, hides the panel, loads login data from
     * Prefs, applies fonts, builds the drawer header, resets progress, shows the version and
     * update ripple, and finally fills the drawer. Login data must be stored under dataLogin,
     * since its name is read at once.
     */
    private void setupViews() {
        this.density = getResources().getDisplayMetrics().density;
        // One drawable per button, created in the PLAY state; updatePlayPauseIcons switches both
        // together.
        this.playDrawable = new MediaControlDrawable.Builder(this).setColor(Color.WHITE).setPadding(1.0f * this.density).setInitialState(MediaControlDrawable.State.PLAY).build();
        this.miniPlayDrawable = new MediaControlDrawable.Builder(this).setColor(Color.WHITE).setPadding(1.0f * this.density).setInitialState(MediaControlDrawable.State.PLAY).build();
        this.playImage.setImageDrawable(this.playDrawable);
        this.playImage.setOnClickListener(this);
        this.miniPlayImage.setImageDrawable(this.miniPlayDrawable);
        this.playButtonLayout.setOnClickListener(this);
        this.updateButton.setOnClickListener(this);
        this.bottomSheet.setPeekOnDismiss(true);
        this.expandLayout.setOnClickListener(this);
        this.miniPlayLayout.setOnClickListener(this);
        this.menuLayout.setOnClickListener(this);
        // Force-hides the panel and sets the small height before any player event can arrive.
        resetPanelState(true);
        setPlayerExpanded(false);
        this.loginData = Prefs.getInstance(this).getObject("dataLogin", DataLogin.class);
        Typeface font = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        this.navNameText.setText(Prefs.toTitleCase(this.loginData.getName()));
        this.navNameText.setTypeface(font);
        this.bottomTitleText.setTypeface(font);
        this.titleText.setTypeface(font);
        this.miniPlayer.setVisibility(View.GONE);
        SpannableString journeyLink = new SpannableString("Learn more about Day1");
        journeyLink.setSpan(new UnderlineSpan(), 0, journeyLink.length(), 0);
        this.drawerHeaderView = getLayoutInflater().inflate(R.layout.drawer_header, null);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The header gets the same narrow-display ASSL pass as the root container, with full-width
        // list params set first.
        if (width < 1536) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.drawerHeaderView.setLayoutParams(layoutParams);
            ASSL.a(this.drawerHeaderView);
        }
        this.headerNameText = (TextView) this.drawerHeaderView.findViewById(R.id.tv_header_name);
        this.headerProfileImage = (ImageView) this.drawerHeaderView.findViewById(R.id.iv_header_profile_image);
        this.headerNameText.setText(Prefs.toTitleCase(this.loginData.getName()));
        // The header picture is the entry point of the profile-picture flow in onClick.
        this.headerProfileImage.setOnClickListener(this);
        this.idleOverlay.setOnClickListener(this);
        // The header is added before setupDrawer sets the adapter; before Android 4.4,
        // addHeaderView throws if called after setAdapter. The header takes position 0 and shifts
        // every menu item by one.
        this.drawerList.addHeaderView(this.drawerHeaderView);
        this.logoutLayout.setOnClickListener(this);
        resetProgress();
        this.versionText.setText("4.1.0.1");
        // Applies the update checker's current answer at start; later changes arrive through
        // onUpdaterEvent.
        if (AppController.getInstance().getUpdateChecker().isUpdateAvailable()) {
            this.updateRipple.setVisibility(View.VISIBLE);
            if (this.updateRipple != null && !this.updateRipple.isRippleAnimationRunning()) {
                this.updateRipple.startRippleAnimation();
            }
        } else {
            this.updateRipple.setVisibility(View.GONE);
            if (this.updateRipple != null && this.updateRipple.isRippleAnimationRunning()) {
                this.updateRipple.stopRippleAnimation();
            }
        }
        setupDrawer();
    }

    /**
     * Sets both bars to 0 of 0 and all three time labels to formatDuration(0).
     */
    private void resetProgress() {
        this.progressBar.setMax(0);
        this.progressBar.setProgress(0);
        this.miniProgressBar.setMax(0);
        this.miniProgressBar.setProgress(0);
        this.elapsedTimeText.setText(Utils.formatDuration(0L));
        this.remainingTimeText.setText(Utils.formatDuration(0L));
        this.timeRemainingText.setText(Utils.formatDuration(0L));
    }

    /**
     * Clicks are matched by item name, not by position. A name not listed in the switch does
     * nothing.
     */
    private void setupDrawer() {
        this.drawerAdapter = new DrawerAdapter(NavMenuItem.getNavMenuItems());
        this.drawerList.setAdapter(this.drawerAdapter);
        this.drawerList.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header and is ignored; position p maps to menu item p - 1, so
            // position 1 is the first item. getNavMenuItems is called again here, so it must
            // return the items in the same order as the list given to the adapter.
            if (position > 0) {
                switch (NavMenuItem.getNavMenuItems().get(position - 1).getItemName()) {
                    case "Profiles":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        Prefs.getInstance(MainActivity.this).putString("isProfleChoose", "yes");
                        MainActivity.this.startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                        MainActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                        return;
                    case "Voice Analysis":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.showVoiceAnalysis();
                        return;
                    case "Results":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        // Results opens bio-feedback only when saved voice results exist and hold
                        // an entry for the current profile id from Prefs. Both kinds of gap show
                        // the same dialog.
                        SavedResultsForData model = Prefs5.getInstance(MainActivity.this).getObject("SavedResultsForData", SavedResultsForData.class);
                        if (model == null) {
                            new BasicDialog().showDialog(MainActivity.this, "Oops!", "You haven't done the voice analysis till yet Please do the voice analysis", false, false, 0);
                            return;
                        }
                        // Copied into a fresh map, so a null map in the saved model becomes an
                        // empty one and the lookup below finds nothing.
                        HashMap<String, VoiceData> map = new HashMap<>();
                        if (model.getVoiceDataHashMap() != null) {
                            map.putAll(model.getVoiceDataHashMap());
                        }
                        VoiceData voiceData = map.get(Prefs.getInstance(MainActivity.this).getObject("dataLogin", DataLogin.class).getProfileId());
                        if (voiceData == null) {
                            new BasicDialog().showDialog(MainActivity.this, "Oops!", "You haven't done the voice analysis till yet Please do the voice analysis", false, false, 0);
                            return;
                        } else {
                            MainActivity.this.openBioFeedback();
                            return;
                        }
                    case "Discover":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openDiscover();
                        return;
                    case "Cleanse History":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openCleanseHistory();
                        return;
                    case "Create":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openCustomJourney();
                        return;
                    case "Shared Journeys":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openSharedJourneys();
                        return;
                    case "Settings":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openSettings();
                        return;
                    case "Talk with us":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        // Opens Intercom's conversation list after the drawer is closed.
                        Intercom.client().displayConversationsList();
                        return;
                    case "Admin Mode":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.startActivity(new Intent(MainActivity.this, AdminActivity.class));
                        MainActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                        return;
                    case "Generator":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openAudioGenerator();
                        return;
                    case "VA Results":
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                            MainActivity.this.drawerLayout.closeDrawer(Gravity.END);
                        }
                        MainActivity.this.openVoiceResults();
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * The search button and the keyboard action run the same checks: the trimmed text must be
     * non-empty and at least 3 characters long before searchJourney runs. Picking a suggestion
     * asks for confirmation through BasicDialog id 112.
     */
    private void setupSearch() {
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.searchButton.setOnClickListener(view -> {
            if (MainActivity.this.searchInput.getText().toString().trim().equalsIgnoreCase("")) {
                new BasicDialog().showDialog(MainActivity.this, "Oops", "Please enter text to Import Journey.", false, false, 0);
            } else if (MainActivity.this.searchInput.getText().toString().trim().length() < 3) {
                new BasicDialog().showDialog(MainActivity.this, "Oops", "Please enter at least 3 characters  to Import Journey.", false, false, 0);
            } else {
                MainActivity.this.searchJourney(MainActivity.this.searchInput.getText().toString().trim());
            }
        });
        this.searchInput.setOnEditorActionListener((view, actionId, event) -> {
            // Accepts the search and done IME actions, or an Enter key-down.
            // Anything else is passed on.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            if (MainActivity.this.searchInput.getText().toString().trim().equalsIgnoreCase("")) {
                new BasicDialog().showDialog(MainActivity.this, "Oops", "Please enter text to Import Journey.", false, false, 0);
            } else if (MainActivity.this.searchInput.getText().toString().trim().length() < 3) {
                new BasicDialog().showDialog(MainActivity.this, "Oops", "Please enter at least 3 characters  to Import Journey.", false, false, 0);
            } else {
                MainActivity.this.searchJourney(MainActivity.this.searchInput.getText().toString().trim());
            }
            // Returning true marks the action as handled, so it is not passed on to the default
            // editor handling.
            return true;
        });
        this.searchInput.setOnItemClickListener((parent, view, position, id) -> new BasicDialog().showDialog(MainActivity.this, "Are you Sure!", "Do you really want to import this journey?", true, false, 112));
        this.searchInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sends the profile id and keyword, and fills the search box's dropdown with the titles found.
     * The old adapter is removed first, so stale suggestions cannot be picked while the request
     * runs.
     */
    private void searchJourney(String searchKeyword) {
        ProgressBarDialog.show(this, "");
        HashMap<String, String> map = new HashMap<>();
        map.put("profile_id", this.loginData.getProfileId());
        map.put("search", searchKeyword);
        this.searchInput.setAdapter(null);
        RestClient.getApi(this).searchJourney(map, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                // A failed request only closes the progress dialog; no message is shown.
                ProgressBarDialog.dismiss(MainActivity.this);
            }

            @Override
            public void success(String s, Response response) {
                onSearchResponse(s, response);
            }

            public void onSearchResponse(String s, Response response) {
                LogHelper.error("SearchResponse==", ",," + s);
                ProgressBarDialog.dismiss(MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-success message is dropped without a dialog. A success with items
                    // shows the dropdown, and an empty item list shows No result Found.
                    if (jsonObject.getString("message").equalsIgnoreCase("success")) {
                        JSONArray itemsDataArray = jsonObject.getJSONArray("items");
                        if (itemsDataArray.length() > 0) {
                            // Results are parsed by Gson into SearchItem objects, and their titles
                            // and ids are copied into the parallel lists at matching indices.
                            List<SearchItem> items = new Gson().fromJson(itemsDataArray.toString(), new TypeToken<List<SearchItem>>() {
                            }.getType());
                            MainActivity.this.searchItemIds = new ArrayList<>();
                            MainActivity.this.searchTitles = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                MainActivity.this.searchTitles.add(items.get(i).getTitle());
                                MainActivity.this.searchItemIds.add(items.get(i).getItem_id());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, MainActivity.this.searchTitles);
                            MainActivity.this.searchInput.setAdapter(adapter);
                            // The new adapter is filtered with the current text before
                            // showDropDown, so the list matches what was typed.
                            adapter.getFilter().filter(MainActivity.this.searchInput.getText(), null);
                            adapter.setNotifyOnChange(true);
                            adapter.notifyDataSetChanged();
                            MainActivity.this.searchInput.showDropDown();
                        } else {
                            new BasicDialog().showDialog(MainActivity.this, "Oops!", "No result Found.", false, false, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The yes action of the search dialog (BasicDialog 112): imports the picked result, whose
     * title the dropdown has put in the search box. The server copies the item to this profile and
     * answers with it as a journey, which is then stored as a new custom journey the way
     * CustomJourneyFragment stores one (Realm, Firebase, generated tracks), so Discover lists it.
     */
    public void importJourney() {
        ProgressBarDialog.show(this, "");
        HashMap<String, String> map = new HashMap<>();
        map.put("profile_id", this.loginData.getProfileId());
        // The title now in the box is looked up in searchTitles, and the id at the same index is
        // sent. Example: titles ["Sleep", "Focus"] and ids ["11", "27"] with Focus in the box send
        // 27. With duplicate titles, indexOf gives the first, so its id is sent.
        map.put("item_id", this.searchItemIds.get(this.searchTitles.indexOf(this.searchInput.getText().toString())));
        RestClient.getApi(this).importJourney(map, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ProgressBarDialog.dismiss(MainActivity.this);
                new BasicDialog().showDialog(MainActivity.this, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }

            @Override
            public void success(String s, Response response) {
                ProgressBarDialog.dismiss(MainActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("message").equalsIgnoreCase("success")) {
                        Journey journey = GsonManager.getInstance().getGson().fromJson(jsonObject.getJSONObject("journey").toString(), Journey.class);
                        // The journey gets a new random UUID as its id, the current time as date
                        // added and the custom flag before it is stored in Realm and Firebase.
                        journey.setJourneyId(UUID.randomUUID().toString());
                        journey.setDateAdded(System.currentTimeMillis());
                        journey.setCustom(true);
                        JourneyRealmHelper.saveJourney(journey);
                        FirebaseManager.getInstance().saveCustomJourney(MainActivity.this, journey);
                        // One generatePhase call per phase, all issued before Discover opens.
                        for (JourneyPhase phase : journey.getPhases()) {
                            JourneyManager.getInstance().generatePhase(journey, phase);
                        }
                        openDiscover();
                    } else {
                        // The server's message itself is shown as the error text.
                        new BasicDialog().showDialog(MainActivity.this, "Oops!", jsonObject.getString("message"), false, false, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The footer of the steps screen opens the step the player holds, as the mini player does for
     * a steps journey.
     */
    public void onFooterButtonClick() {
        if (BetterGuidePlayer.getInstance().getStep() != null) {
            // Nothing happens while the player holds no step.
            openJourneyStepDetail(this.currentJourney, BetterGuidePlayer.getInstance().getJourneyName(), BetterGuidePlayer.getInstance().getStep(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.updateButton) {
            new UpdateDialog().show(this, "Update Available", AppController.getInstance().getUpdateChecker().getReleaseNotes());
        } else if (v == this.headerProfileImage) {
            // When a permission is missing, checkPermissions starts a request, and the picker
            // opens from onRequestPermissionsResult instead.
            checkPermissions();
            if (this.hasPermissions) {
                showProfileImagePicker();
            }
        } else if (v == this.idleOverlay) {
            // Tapping the overlay hides it and restarts the 20-second count.
            this.idleOverlay.setVisibility(View.GONE);
            this.elapsedMillis = 0;
        } else if (v == this.expandLayout) {
            showMiniPlayer();
        } else if (v == this.miniPlayLayout) {
            // Opens the detail screen for what the player holds. Album screens are chosen by the
            // player's journey name for the smart and album journeys, with CLEANSE also opening
            // the CLEANSE_SMART album. GENERALDETOX opens the detail of the player's step, and
            // otherwise the generic detail opens unless currentJourneyId is a smart id. These
            // screens read currentJourney, so it must be set.
            showExpandedPlayer();
            if (BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(journeys.ORGANS_SMART.name())) {
                openJourneyAlbum(this.currentJourney, journeys.ORGANS_SMART.name());
            } else if (BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(journeys.NUTRITION_SMART.name())) {
                openJourneyAlbum(this.currentJourney, journeys.NUTRITION_SMART.name());
            } else if (BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(journeys.CLEANSE_SMART.name()) || BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(journeys.CLEANSE.name())) {
                openJourneyAlbum(this.currentJourney, journeys.CLEANSE_SMART.name());
            } else if (BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(journeys.CLEANSE_ALBUM.name())) {
                openJourneyAlbum(this.currentJourney, journeys.CLEANSE_ALBUM.name());
                if (BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(journeys.ORGANS_SMART.name())) {
                    openJourneyAlbum(this.currentJourney, journeys.ORGANS_SMART.name());
                }
            } else if (this.currentJourney.getJourneyId().equalsIgnoreCase(journeys.GENERALDETOX.name())) {
                openJourneyStepDetail(this.currentJourney, BetterGuidePlayer.getInstance().getJourneyName(), BetterGuidePlayer.getInstance().getStep(), 0);
            } else if (!isSmartJourney()) {
                openJourneyGenericDetail();
            }
        } else if (v == this.logoutLayout) {
            if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
                this.drawerLayout.closeDrawer(Gravity.END);
            }
            // BasicDialog id 7 asks for logout confirmation.
            new BasicDialog().showDialog(MainActivity.this, "Log out Application!", "Do you really want to Log out from application?", true, false, 7);
        } else if (v == this.playImage || v == this.playButtonLayout) {
            // Pauses while playing. It resumes only when paused and the player's journey name
            // equals currentJourneyId exactly, so a journey paused on another screen is not
            // resumed here but replaced by the new selection below.
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING) {
                BetterGuidePlayer.getInstance().pause();
                updatePlayPauseIcons(false);
            } else if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED && BetterGuidePlayer.getInstance().getJourneyName().equals(this.currentJourneyId)) {
                BetterGuidePlayer.getInstance().resume();
                updatePlayPauseIcons(true);
            } else {
                // Builds the phases to play from currentJourneyId. ORGANS and NUTRITION take their
                // first phase and NUTRITION_TUNEUP its second. ORGANS_SMART, NUTRITION_SMART and
                // CLEANSE_ALBUM take the album selection, or show a dialog when it is empty.
                // CLEANSE_SMART takes JourneyManager's cleanse phases, and any other journey takes
                // all its phases in order.
                ArrayList<JourneyPhase> phases = new ArrayList<>();
                if (this.currentJourneyId.equals(journeys.ORGANS.name())) {
                    phases.add(this.currentJourney.getPhases().get(0));
                } else if (this.currentJourneyId.equals(journeys.ORGANS_SMART.name())) {
                    if (BetterGuidePlayer.getInstance().getAlbumPhases().size() == 0) {
                        new BasicDialog().showDialog(MainActivity.this, "Error!", "Please select item to play custom Organ journey", false, false, 0);
                    } else {
                        phases.addAll(BetterGuidePlayer.getInstance().getAlbumPhases());
                    }
                } else if (this.currentJourneyId.equals(journeys.NUTRITION.name())) {
                    phases.add(this.currentJourney.getPhases().get(0));
                } else if (this.currentJourneyId.equals(journeys.NUTRITION_TUNEUP.name())) {
                    phases.add(this.currentJourney.getPhases().get(1));
                } else if (this.currentJourneyId.equals(journeys.NUTRITION_SMART.name())) {
                    if (BetterGuidePlayer.getInstance().getAlbumPhases().size() == 0) {
                        new BasicDialog().showDialog(MainActivity.this, "Error!", "Please select item to play custom Nutrition journey", false, false, 0);
                    } else {
                        phases.addAll(BetterGuidePlayer.getInstance().getAlbumPhases());
                    }
                } else if (this.currentJourneyId.equals(journeys.CLEANSE_SMART.name())) {
                    phases.addAll(JourneyManager.getInstance().getCleansePhases());
                } else if (this.currentJourneyId.equals(journeys.CLEANSE_ALBUM.name())) {
                    if (BetterGuidePlayer.getInstance().getAlbumPhases().size() == 0) {
                        new BasicDialog().showDialog(MainActivity.this, "Error!", "Please select item to play custom Cleanse journey", false, false, 0);
                    } else {
                        phases.addAll(BetterGuidePlayer.getInstance().getAlbumPhases());
                    }
                } else if (this.currentJourney.getJourneyId().equalsIgnoreCase(journeys.GENERALDETOX.name())) {
                    // The title joins the step order and name with a space, so order 3 and name
                    // Liver give "3 Liver". currentStep must have been set through setCurrentStep.
                    // This branch leaves the phase list empty.
                    this.volumeDialog = new VolumeSelectDialog(this, String.valueOf(this.currentStep.getOrder()) + " " + this.currentStep.getStepName(), this.currentJourney, this.currentStep, 0);
                    this.volumeDialog.start();
                } else {
                    for (int i = 0; i < this.currentJourney.getPhases().size(); i++) {
                        phases.add(this.currentJourney.getPhases().get(i));
                    }
                }
                // An empty list, from an empty album selection or the GENERALDETOX branch, opens
                // no phase dialog.
                if (phases.size() > 0) {
                    this.volumeDialog = new VolumeSelectDialog(this, this.currentJourneyId, this.currentJourney, phases, 0);
                    this.volumeDialog.start();
                }
            }
        } else if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.drawerLayout.closeDrawer(Gravity.END);
        } else {
            this.drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Shows pause on both buttons while playing and play otherwise. Playing also starts the idle
     * timer, which does nothing if it already runs.
     */
    private void updatePlayPauseIcons(boolean isPlaying) {
        if (isPlaying) {
            this.playDrawable.setMediaControlState(MediaControlDrawable.State.PAUSE);
            this.miniPlayDrawable.setMediaControlState(MediaControlDrawable.State.PAUSE);
            startElapsedTimer();
            return;
        }
        this.playDrawable.setMediaControlState(MediaControlDrawable.State.PLAY);
        this.miniPlayDrawable.setMediaControlState(MediaControlDrawable.State.PLAY);
    }

    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // An empty container, as during a full stack clear, changes nothing.
        if (fragment == null) {
            return;
        }
        if (fragment instanceof DiscoverFragment) {
            // selectJourneyById runs before the stop, so it may show the mini player that the
            // forced reset below hides again.
            selectJourneyById(journeys.DISCOVER.name());
            if (BetterGuidePlayer.getInstance().getQueueState() != QUEUE_STATE.STOPPED) {
                BetterGuidePlayer.getInstance().stop();
                resetPanelState(true);
                resetProgress();
            }
        } else if (fragment instanceof CustomJourneyFragment) {
            selectJourneyById(journeys.CUSTOM_JOURNEY.name());
            if (BetterGuidePlayer.getInstance().getQueueState() != QUEUE_STATE.STOPPED) {
                BetterGuidePlayer.getInstance().stop();
                resetPanelState(true);
                resetProgress();
            }
        } else if (fragment instanceof BioFeedBackFragment) {
            if (BetterGuidePlayer.getInstance().getQueueState() != QUEUE_STATE.STOPPED) {
                BetterGuidePlayer.getInstance().stop();
                resetPanelState(true);
                resetProgress();
            }
        } else if (fragment instanceof HistoryCleanseFragment) {
            if (BetterGuidePlayer.getInstance().getQueueState() != QUEUE_STATE.STOPPED) {
                BetterGuidePlayer.getInstance().stop();
                resetPanelState(true);
                resetProgress();
            }
        } else if ((fragment instanceof JourneyGenericDetailFragment) || (fragment instanceof JourneyAlbumFragment) || (fragment instanceof JourneyStepsDetailFragment)) {
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING || BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED) {
                runOnUiThread(() -> showExpandedPlayer());
            }
        } else if ((fragment instanceof JourneyGenericFragment) || (fragment instanceof JourneyStepsFragment)) {
            if (BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PLAYING || BetterGuidePlayer.getInstance().getQueueState() == QUEUE_STATE.PAUSED) {
                runOnUiThread(() -> showMiniPlayer());
            } else {
                runOnUiThread(() -> resetPanelState(true));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (event.getKeyCode()) {
            // In volume-key mode 0, with a journey loaded, the volume keys are consumed here
            // instead of changing the system volume.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Any action other than key down or key up on these keys is consumed without
                // effect.
                if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
                    // With no journey in the player, or a volume-key mode other than 0, the event
                    // goes on to the default handling.
                    if (BetterGuidePlayer.getInstance().getJourney() != null) {
                        if (SettingsManager.getInstance().getVolumeKeyMode() == 0) {
                            // With no current journey the key is still consumed, with no effect.
                            if (this.currentJourney != null) {
                                // Protected or beta journeys let AudioTrackManager handle the key,
                                // once for the down event and once for the up event of a press.
                                if (this.currentJourney.isProtected() || this.currentJourney.isBeta()) {
                                    AudioTrackManager.getInstance().handleVolumeKey();
                                } else if (this.lastVolumeKeyMillis + 1000 < System.currentTimeMillis()) {
                                    this.lastVolumeKeyMillis = System.currentTimeMillis();
                                    this.volumeDialog = new VolumeSelectDialog(this, true);
                                    this.volumeDialog.start();
                                }
                            }
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                    return super.dispatchKeyEvent(event);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Lists the nav items by name in OpenSans; an item's id is its position.
     */
    private class DrawerAdapter extends BaseAdapter {
        final ArrayList<NavMenuItem> navItems;

        public DrawerAdapter(ArrayList<NavMenuItem> navItems) {
            this.navItems = navItems;
        }

        @Override
        public int getCount() {
            return this.navItems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.navItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            // A recycled row is reused as it is. Only a newly inflated row gets full-width params
            // and, on displays under 1536 pixels, the ASSL pass, so that pass runs once per row
            // view.
            View vi = v;
            if (v == null) {
                vi = ((LayoutInflater) MainActivity.this.getSystemService("layout_inflater")).inflate(R.layout.drawer_item, null);
                Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                if (width < 1536) {
                    vi.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ASSL.a(vi);
                }
            }
            TextView text = (TextView) vi.findViewById(R.id.tv_text);
            text.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "OpenSans-Regular.ttf"));
            text.setText(this.navItems.get(position).getItemName());
            return vi;
        }
    }

}
