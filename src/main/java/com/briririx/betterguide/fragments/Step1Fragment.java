/*
 * Runs the voice-recording step. A tap on the record area starts a three-second countdown, and
 * VoiceFreq then records while timers step the on-screen prompt through five vowels and a
 * free-speech prompt. When the record timer ends, or the user taps again, stopSound stops the
 * recording off the UI thread and chains voiceResult. voiceResult scores three journey sample sets
 * from the captured frequencies, ranks them, and stores the results per profile in Prefs and
 * Prefs5; a successful run also sends a VoiceAnalysisItem to FirebaseManager. The timers,
 * tapCount, phaseIndex and countdownSeconds are shared between timer threads and UI-thread
 * callbacks, and the stop paths cancel the timers and restore the idle record UI.
 */
package com.briririx.betterguide.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.GsonManager;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.SoundMeter;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.models.SavedResultsForData;
import com.briririx.betterguide.models.TopModal;
import com.briririx.betterguide.models.TopModalMain;
import com.briririx.betterguide.models.VoiceAnalysisItem;
import com.briririx.betterguide.models.VoiceData;
import com.briririx.betterguide.retrofit.RestClient;
import com.briririx.betterguide.voiceAnalysis.RifeSampleFreqs;
import com.briririx.betterguide.voiceAnalysis.Signal.MusicFreq;
import com.briririx.betterguide.voiceAnalysis.Signal.Signal;
import com.briririx.betterguide.voiceAnalysis.Signal.VisualizerView;
import com.briririx.betterguide.voiceAnalysis.Signal.VoiceFreq;
import com.briririx.betterguide.voiceAnalysis.Signal.WaveformView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Fragment representing step 1 of the analysis process (voice recording analysis)
 */
public class Step1Fragment extends Fragment implements
		View.OnClickListener {
	// Permission request codes
	private static final int MY_PERMISSIONS_RECORD_AUDIO = 1;
	/**
	 * Request codes for the three permission prompts; checkPermissions asks for them one at a
	 * time, and onRequestPermissionsResult switches on these values.
	 */
	private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 3;
	private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 4;

	// View references for UI elements
	private VisualizerView visualizer;
	/**
	 * Hidden until recording starts; startSampleCycle then brings it to the top with a transparent
	 * surface.
	 */
	private WaveformView waveformView;
	private ProgressBar progressBar;
	/**
	 * Set in onAttach when the host is a MainActivity, and again in onCreateView by a cast; used
	 * for progress dialogs, error dialogs and opening the discover screen.
	 */
	private MainActivity mainActivity;

	// Text views
	private TextView countdownText;
	private TextView recordButtonText;
	private TextView headerText;
	private TextView promptText;
	private TextView instructionText;
	private TextView sampleText;

	// Layouts
	private RelativeLayout recordLayout;
	private LinearLayout resultLayout;

	// UI elements
	private ImageView recordIcon;
	private CircularProgressBar circularProgressBar;

	// Countdown timer
	private Timer countdownTimer;
	/**
	 * Counts down 3, 2, 1, 0 in MyTimerTask; each reset path sets it back to 3 before the next
	 * countdown.
	 */
	private int countdownSeconds = 3;
	/**
	 * Kept so onPause and stopSound can cancel the task itself as well as its Timer.
	 */
	private MyTimerTask countdownTask;

	// Recording state
	private long recordStartMillis;
	private long recordStartTime;

	private int sampleIndex = 0; // ticks of the record timer
	private Timer recordTimer; // timer in charge of tracking recording progress
	/**
	 * Drives the vowel prompts every 5 s; cancelled by the first record-timer tick, by resets, by
	 * stopSound and in onDestroy.
	 */
	private Timer waveTimer;

	// Analysis section
	private RifeSampleFreqs[] cleanseSamples;
	/**
	 * Loaded in initViews; computeFrequencies reorders each array in place so its order matches
	 * the descending scores.
	 */
	private RifeSampleFreqs[] nutritionSamples;
	private RifeSampleFreqs[] organsSamples;
	/**
	 * Scores per sample, scaled so the top score is 100; null if computeFrequencies stopped on a
	 * null frequency list.
	 */
	private double[] cleanseValues;
	private double[] nutritionValues;
	private double[] organsValues;
	private String[] cleanseNames;
	private String[] nutritionNames;
	private String[] organsNames;

	/**
	 * Recomputed by checkPermissions on every record tap; true only when audio, write-storage and
	 * read-storage permissions are all granted.
	 */
	private boolean hasPermissions = false;
	/**
	 * 0 means idle, so the next tap starts a countdown; any other value means a session is
	 * running, so the next tap stops it and analyzes.
	 */
	private int tapCount = 0;
	/**
	 * Vowel prompt phase for startSampleCycle, from 0 to 5; reset to 0 only when analysis
	 * finishes, so a new recording starts from the first vowel.
	 */
	private int phaseIndex = 0;
	/**
	 * Set to "play" when a countdown starts and to "stop" when a session is stopped.
	 */
	private String recordingState = "";

	/**
	 * Removes any test.pcm at the root of external storage when the view is created; nothing
	 * happens when the file is absent.
	 */
	private static void deleteTestFile() {
		File file = new File(Environment.getExternalStorageDirectory(), "test.pcm");

		if (file.exists())
			file.delete();
	}

	// Utility function
	// Method for sorting the Map(hashmap) by value
	private static Map<String, Double> sortByValue(HashMap<String, Double> unsortedMap, final boolean ascending) {
		// Copies the entries into a list and sorts them by value, high to low when ascending is
		// false. It then rebuilds a LinkedHashMap so iteration keeps that order; for {a=1, b=3}
		// and false, the result iterates b=3 then a=1. Equal values keep the HashMap's iteration
		// order, because Collections.sort is stable.
		List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(unsortedMap.entrySet());

		// Sorting the list based on values
		Collections.sort(list, (o1, o2) -> ascending ? o1.getValue().compareTo(o2.getValue())
				: o2.getValue().compareTo(o1.getValue()));
		Map<String, Double> sortedMap = new LinkedHashMap<>();
		for (Map.Entry<String, Double> entry : list) {
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	// Setups
	private void initViews(View v) {
		// Setup journey samples
		cleanseSamples = JourneyManager.getInstance().getJourneySamples(getActivity(),
				BetterConstants.journeys.CLEANSE.name());
		// Loads the three journey sample sets that analyzeRecording scores; initViews runs only
		// from onCreateView, so they are loaded once per view.
		nutritionSamples = JourneyManager.getInstance().getJourneySamples(getActivity(),
				BetterConstants.journeys.NUTRITION.name());
		organsSamples = JourneyManager.getInstance().getJourneySamples(getActivity(),
				BetterConstants.journeys.ORGANS.name());

		// Clears the top three names so nothing from an earlier run remains until analyzeRecording
		// writes the new cleanse ranking.
		Prefs.getInstance(getActivity()).putString("firstTopOrgan", "");
		Prefs.getInstance(getActivity()).putString("secondTopOrgan", "");
		Prefs.getInstance(getActivity()).putString("thirdTopOrgan", "");

		waveformView = (WaveformView) v.findViewById(R.id.waveformView);
		waveformView.setVisibility(View.GONE);

		headerText = (TextView) v.findViewById(R.id.header_text);

		// Show answer instructions
		promptText = (TextView) v.findViewById(R.id.fullname_text_view);
		DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);

		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Light.ttf");
		promptText.setTypeface(typeface);

		// The prompt uses only the first space-separated word of the login name, e.g. "jane doe"
		// becomes toTitleCase("jane"); dataLogin must already be saved, since it is read without a
		// null check.
		if (dataLogin.getName().contains(" ")) {
			String[] parts = dataLogin.getName().split(" ");
			String firstName = parts[0];
			promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

		} else {
			String firstName = dataLogin.getName();
			promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

		}

		sampleText = (TextView) v.findViewById(R.id.sample_text);

		circularProgressBar = (CircularProgressBar) v.findViewById(R.id.circularprogressbar);

		// visualizer setup
		visualizer = (VisualizerView) v.findViewById(R.id.visualizerView);
		instructionText = (TextView) v.findViewById(R.id.record_top_instruction_text);
		countdownText = (TextView) v.findViewById(R.id.record_countdown_text);
		recordLayout = (RelativeLayout) v.findViewById(R.id.record_layout);

		recordIcon = (ImageView) v.findViewById(R.id.record_icon);
		recordButtonText = (TextView) v.findViewById(R.id.record_bottom_instruction_text);
		recordLayout.setOnClickListener(this);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBarCircle);

		visualizer.setVisibility(View.GONE);
		// Grey placeholder while idle; the vowel phase switches the colour to skyblue and reset
		// paths set grey again.
		sampleText.setText("\"Text will display here\"");
		sampleText.setTextColor(getResources().getColor(R.color.gray));

		Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
		instructionText.setTypeface(tfRegular);
		countdownText.setTypeface(tfRegular);

		TextView recordedText = (TextView) v.findViewById(R.id.textView_recorded);
		recordedText.setTypeface(tfRegular);

		Button showResultButton = (Button) v.findViewById(R.id.button_show_result);
		showResultButton.setTypeface(tfRegular);

		// Starts the report-count request; its callback arrives later and uses resultLayout, which
		// is assigned just below.
		fetchReportCount();

		resultLayout = (LinearLayout) v.findViewById(R.id.result_layout);
		resultLayout.setOnClickListener(this);
	}

	/**
	 * Runs the prompt schedule once recording has started. waveTimer ticks at once and then every
	 * 5 s, showing the vowels at 0, 5, 10, 15 and 20 s, and at 25 s phase 5 starts recordTimer.
	 * recordTimer ticks at once, showing the free-speech prompt and cancelling waveTimer. It ticks
	 * again 25 s later, which ends the session at about 50 s and starts stopSound.
	 */
	private void startSampleCycle() {
		try {
			waveTimer = new Timer();
			waveformView.setVisibility(View.VISIBLE);
			waveformView.setZOrderOnTop(true);
			SurfaceHolder sfhTrackHolder = waveformView.getHolder();
			sfhTrackHolder.setFormat(PixelFormat.TRANSPARENT);

			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {

					try {
						// Runs on the Timer thread, so UI changes are posted with runOnUiThread
						// and skipped when the fragment is detached; phaseIndex advances either
						// way.
						switch (phaseIndex) {
							case 0:
								if (getActivity() != null) {
									getActivity().runOnUiThread(() -> {
										sampleText.setTextColor(getResources().getColor(R.color.skyblue));
										DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
										if (dataLogin.getName().contains(" ")) {
											String[] parts = dataLogin.getName().split(" ");
											String firstName = parts[0];
											promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

										} else {
											String firstName = dataLogin.getName();
											promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

										}
										// report_count comes from fetchReportCount, so the header
										// numbers this test one past the stored count, e.g. 4
										// stored gives "Test 5".
										int report_count = Prefs.getInstance(getActivity()).getInt("report_count", 0);
										headerText.setText("Test " + (report_count + 1) + " - voice with vowels");
										sampleText.setText("\"Aaaaaaaaa\"");
									});

								}
								phaseIndex++;
								break;
							case 1:
								if (getActivity() != null) {
									getActivity().runOnUiThread(() -> sampleText.setText("\"Eeeeeeeee\""));
								}
								phaseIndex++;
								break;
							case 2:
								if (getActivity() != null) {
									getActivity().runOnUiThread(() -> sampleText.setText("\"Iiiiiiiii\""));

								}
								phaseIndex++;
								break;
							case 3:
								if (getActivity() != null) {
									getActivity().runOnUiThread(() -> sampleText.setText("\"Ooooooooo\""));

								}
								phaseIndex++;
								break;
							case 4:
								if (getActivity() != null) {
									getActivity().runOnUiThread(() -> sampleText.setText("\"Uuuuuuuuu\""));

								}
								phaseIndex++;
								break;
							// Phase 5 does not advance phaseIndex, so this branch relies on the
							// first record-timer tick cancelling waveTimer; otherwise each later 5
							// s tick would create another record timer.
							case 5:
								sampleIndex = 0; // reset index

								// Set up recording timer
								recordTimer = new Timer();

								TimerTask recordTimerTask = new TimerTask() {

									@Override
									public void run() {
										sampleIndex++;
										// First tick, at time 0: switches to free speech and
										// disables the record area so a tap cannot cut the 25 s
										// window short.
										if (sampleIndex == 1) {
											if (getActivity() != null) {
												getActivity().runOnUiThread(() -> {
													promptText.setText("Please say each letter of the alphabet and then the numbers 1 through 25 if you have time.");
													sampleText.setText("Speak for at least 25 seconds.");
													recordLayout.setEnabled(false);
													if (waveTimer != null) {
														waveTimer.cancel();
													}
												});
											}
										} else if (sampleIndex != 1) {
											// End of sampling reached
											if (recordTimer != null) {
												// Second tick, 25 s later: stops this timer and
												// resets the screen to idle before handing off to
												// stopSound for analysis.
												recordTimer.cancel();
											}
											if (getActivity() != null) {
												getActivity().runOnUiThread(() -> {

													DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
													Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
															"OpenSans-Light.ttf");
													promptText.setTypeface(typeface);

													if (dataLogin.getName().contains(" ")) {
														String[] parts = dataLogin.getName().split(" ");
														String firstName = parts[0];
														promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

													} else {
														String firstName = dataLogin.getName();
														promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

													}

													headerText.setText("Record your voice");
													if (waveTimer != null) {
														waveTimer.cancel();
													}
													tapCount = 0;
													sampleText.setText("\"Text will display here\"");
													sampleText.setTextColor(getResources().getColor(R.color.gray));

													countdownSeconds = 3;

													countdownText.setVisibility(View.GONE);
													recordIcon.setImageResource(R.drawable.icon_record);
													recordIcon.setVisibility(View.VISIBLE);
													recordButtonText.setText("RECORD");
													instructionText.setText("Tap record button to begin...");
													progressBar.setProgress(0);
													circularProgressBar.setVisibility(View.GONE);

													waveformView.setVisibility(View.GONE);

													visualizer.setVisibility(View.GONE);

													// stopSound cancels the timers, stops VoiceFreq off
													// the UI thread and then runs voiceResult.
													new stopSound().execute(new String[0]);
													recordingState = "stop";
												});
											}
										}
									}
								};

								// Repeat task every 25 seconds
								recordTimer.scheduleAtFixedRate(recordTimerTask, 0, 25000); // start repeating task from time=0, repeat = 25s
								// First run at 0 ms, then every 25 000 ms; only two ticks happen
								// before the timer cancels itself.
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// First tick at once, then every 5 000 ms.
			waveTimer.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Listeners
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record_layout:
				// Hides the results link; it is shown again only when a newly created view fetches
				// the report count.
				resultLayout.setVisibility(View.GONE);
				// checkPermissions asks for at most one missing permission per tap and leaves
				// hasPermissions false while any is missing, so the user must tap again after
				// granting.
				checkPermissions();

				if (hasPermissions) {

					// A first tap runs the same countdown setup as startCountdown; recording
					// begins when MyTimerTask reaches 0, about 3 s later.
					if (this.tapCount == 0) {
						this.tapCount++;
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}

						recordIcon.setVisibility(View.GONE);
						countdownText.setVisibility(View.VISIBLE);
						countdownText.setText("3");
						countdownTimer = new Timer();
						countdownTask = new MyTimerTask();
						recordLayout.setEnabled(false);
						// First tick after 1 s, then every 1 s; three ticks take the counter from
						// 3 to 0.
						countdownTimer.schedule(countdownTask, 1000, 1000);
						instructionText.setText("Please speak close and loud...");
						this.recordingState = "play";
					} else {
						// RESET
						this.tapCount = 0;

						// A tap while a session runs stops it early: the screen returns to idle
						// and stopSound analyzes what was captured so far. Taps get here only
						// while the record area is enabled, which is from the end of the countdown
						// until the free-speech prompt appears.
						DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
						Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
								"OpenSans-Light.ttf");
						promptText.setTypeface(typeface);

						if (dataLogin.getName().contains(" ")) {
							String[] parts = dataLogin.getName().split(" ");
							String firstName = parts[0];
							promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");

						} else {
							String firstName = dataLogin.getName();
							promptText.setText(Prefs.toTitleCase(firstName) + " speak what you see in the box below");
						}
						headerText.setText("Record your voice");
						if (waveTimer != null) {
							waveTimer.cancel();
						}
						tapCount = 0;
						sampleText.setText("\"Text will display here\"");
						sampleText.setTextColor(getResources().getColor(R.color.gray));

						countdownSeconds = 3;

						countdownText.setVisibility(View.GONE);
						recordIcon.setImageResource(R.drawable.icon_record);
						recordIcon.setVisibility(View.VISIBLE);
						recordButtonText.setText("RECORD");
						instructionText.setText("Tap record button to begin...");
						progressBar.setProgress(0);
						circularProgressBar.setVisibility(View.GONE);

						waveformView.setVisibility(View.GONE);

						visualizer.setVisibility(View.GONE);

						new stopSound().execute(new String[0]);
						this.recordingState = "stop";
					}

				}
				break;
			// Opens the discover screen through the host activity and stops VoiceFreq with 0.
			case R.id.result_layout:
				mainActivity.openDiscover();
				VoiceFreq.stop(0);
				break;
			default:
				break;
		}
	}

	/**
	 * Stops VoiceFreq using recordStartTime and hides the visualizer.
	 */
	private void stopVisualizer() {
		VoiceFreq.stopRecording(this.recordStartTime);
		visualizer.setVisibility(View.GONE);
	}

	/**
	 * Called by runAnalysis after analyzeRecording returns, so the date is saved only for an
	 * analysis that did not throw; stored under "date" in Prefs.
	 */
	private void saveDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		// Day, abbreviated English month and four-digit year, for example "05 Mar 2024", as the
		// results history reads it back in any language.
		String dateText = df.format(c.getTime());
		Prefs.getInstance(getActivity()).putString("date", dateText);
	}

	private void saveTime() {
		// A 12-hour clock with AM/PM marker, e.g. 02:05 PM, stored under "time"; saved only when
		// analysis did not throw, like saveDate.
		String dateText = (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());
		Prefs.getInstance(getActivity()).putString("time", dateText);
	}

	// Voice Analysis helpers
	private String[] extractNames(RifeSampleFreqs[] samples) {
		// Copies names in the array's current order; analyzeRecording calls it after
		// computeFrequencies has reordered the array, so name i lines up with score i.
		String[] result = new String[samples.length];

		for (int i = 0; i < samples.length; i++)
			result[i] = samples[i].name;

		return result;
	}


	/**
	 * Scores each sample from its frequency list as returned by VoiceFreq.sortFrequencies, then
	 * sorts the scores high to low. It reorders samples in place to match and scales the scores so
	 * the top one is 100. A null list from sortFrequencies shows an error dialog and makes the
	 * whole result null.
	 */
	private double[] computeFrequencies(RifeSampleFreqs[] samples) {
		double[] result = new double[samples.length];

		for (int i = 0; i < samples.length; i++) {
			// The clone gives sortFrequencies its own copy, so that call cannot change the
			// sample's stored freqs array.
			double[] freqs = samples[i].freqs.clone();

			AppController.getInstance().getAnalysisLog().append(null);
			AppController.getInstance().getAnalysisLog().append("Processing " + samples[i].getName());
			AppController.getInstance().getAnalysisLog().append(null);

			freqs = VoiceFreq.sortFrequencies(freqs);

			// A null list stops the loop at once; the null result is returned, and later samples
			// are not processed.
			if (freqs == null) {
				new BasicDialog().showDialog(getActivity(), "Oops!", "error on voice recording (mic activated?)", false, false, 1);
				result = null;
				break;
			} else {
				result[i] = 0;

				for (double j : freqs)
					result[i] += j;

				double x = freqs.length;
				double k = .47;
				// The divisor is 12 * sigmoid(n/10) - 5.36 for n frequencies. It is 0.64 at n = 0,
				// about 3.41 at n = 10, and close to 6.64 for large n, so a sum of 34.1 over 10
				// frequencies scores about 10.
				double squash = (1 / (1 + Math.exp(-x / 10)) + k) * 12 - 12 + 1;
				result[i] /= squash;
			}
		}

		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append("Frequency Processing Complete");
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append("Sigmoid result: " + Utils.joinDoubles(result));
		AppController.getInstance().getAnalysisLog().append(null);

		if (result != null) {
			// sort results from largest to smallest
			double[] sortedResults = result.clone();
			// An ascending sort followed by mirrored swaps gives descending order, e.g. [3, 1, 2]
			// becomes [1, 2, 3] and then [3, 2, 1].
			Arrays.sort(sortedResults);

			// reverse order
			for (int j = 0; j < sortedResults.length / 2; j++) {
				double temp = sortedResults[j];
				sortedResults[j] = sortedResults[sortedResults.length - j - 1];
				sortedResults[sortedResults.length - j - 1] = temp;
			}

			// sort samples accordingly
			for (int j = 0; j < result.length; j++) {
				// For slot j, this finds the first later score equal to sortedResults[j] and swaps
				// both sample and score into j. With scores [3, 1, 2] for A, B, C, slot 1 swaps
				// with slot 2, giving A, C, B for [3, 2, 1]. Tied scores match whichever equal
				// score comes first.
				for (int k = j; k < result.length; k++) {
					if (result[k] == sortedResults[j]) { // found
						RifeSampleFreqs temp = samples[j];
						samples[j] = samples[k];
						samples[k] = temp;
						result[k] = result[j];
						result[j] = sortedResults[j];
						break;
					}
				}
			}

			// find highest value
			double highestValue = -Double.MAX_VALUE;

			// For an empty array, highestValue stays at -Double.MAX_VALUE and the scaling loop
			// below does nothing.
			for (double d : sortedResults)
				highestValue = Math.max(highestValue, d);

			// Scaling keeps ratios: [3, 2, 1] becomes [100, 66.7, 33.3]. A top score of 0 leaves
			// the values unscaled.
			if (highestValue != 0) {
				// scale so that the highest value becomes 100
				double boostFactor = 100 / highestValue;

				for (int j = 0; j < sortedResults.length; j++)
					sortedResults[j] *= boostFactor;
			}

			// assign
			result = sortedResults;
		}

		return result;
	}

	private void clearStatus() {

	}

	/**
	 * Runs on the voiceResult background thread. Scores the cleanse, organs and nutrition samples,
	 * pairs each score with a name, writes the log to the vaResults file and saves the rankings as
	 * VoiceData. VoiceData goes to Prefs5 under "VoiceData" and to SavedResultsForData in both
	 * Prefs and Prefs5, keyed by profile id. The cleanse order also goes into the TopModal list
	 * and the three top-name keys. Any exception here reaches runAnalysis, which reports failure.
	 */
	private void analyzeRecording() {
		clearStatus();

		// Starts a fresh log so the vaResults dump holds only this run.
		AppController.getInstance().resetAnalysisLog();

		// Print spectrum
		AppController.getInstance().getAnalysisLog().append("Voice Hz: " + Utils.joinDoubles(Signal.computeSpectrum()));
		AppController.getInstance().getAnalysisLog().append(null);

		// These two bounds from MusicFreq.frequencyOf are only written to the log.
		double lHz = MusicFreq.frequencyOf(0, 0);
		double uHz = MusicFreq.frequencyOf(11, 0);

		AppController.getInstance().getAnalysisLog().append("Octave Range: " + lHz + " > " + uHz);
		AppController.getInstance().getAnalysisLog().append(null);

		AppController.getInstance().getAnalysisLog().append("Processing Cleanse Frequencies");
		// If computeFrequencies returns null here, the length reads below throw and runAnalysis
		// reports failure.
		cleanseValues = computeFrequencies(cleanseSamples);
		AppController.getInstance().getAnalysisLog().append(null);

		AppController.getInstance().getAnalysisLog().append("Processing Organs Frequencies");
		organsValues = computeFrequencies(organsSamples);
		AppController.getInstance().getAnalysisLog().append(null);

		AppController.getInstance().getAnalysisLog().append("Processing Nutrition Frequencies");
		nutritionValues = computeFrequencies(nutritionSamples);

		cleanseNames = extractNames(cleanseSamples);
		nutritionNames = extractNames(nutritionSamples);
		organsNames = extractNames(organsSamples);


		VoiceData voiceData = new VoiceData();

		// Source 0 shuffles the name lists
		int src = Prefs.getInstance(getActivity()).getInt("voiceAnalysisSource", 0);

		// With source 0 the names are shuffled after scoring while the score arrays keep their
		// order. The pairing below is then by position only and no longer follows each sample's
		// own score.
		switch (src) {
			case 0:
				Utils.shuffle(cleanseNames);
				Utils.shuffle(nutritionNames);
				Utils.shuffle(organsNames);
				break;

			default:
				break;
		}

		// Keyed by name, so duplicate names within one journey keep only the last score.
		HashMap<String, Double> scoresByName = new HashMap<String, Double>();

		for (int i = 0; i < cleanseValues.length; i++) {
			scoresByName.put(cleanseNames[i], cleanseValues[i]);
		}
		// false sorts high to low, so index 0 of each list below is the top-ranked name.
		Map<String, Double> sortedCleanseMap = sortByValue(scoresByName, false); // true for ascending order

		scoresByName = new HashMap<String, Double>();

		for (int i = 0; i < nutritionValues.length; i++) {
			scoresByName.put(nutritionNames[i], nutritionValues[i]);
		}
		Map<String, Double> sortedNutritionMap = sortByValue(scoresByName, false); // true for ascending order

		scoresByName = new HashMap<String, Double>();

		for (int i = 0; i < organsValues.length; i++) {
			scoresByName.put(organsNames[i], organsValues[i]);
		}
		Map<String, Double> sortedOrgansMap = sortByValue(scoresByName, false); // true for ascending order

		// The LinkedHashMap order is copied into parallel lists, because VoiceData stores names
		// and scores separately by index.
		ArrayList<Double> cleanseSortedList = new ArrayList<>();
		ArrayList<String> cleanseNamesList = new ArrayList<>();
		for (Map.Entry<String, Double> entry : sortedCleanseMap.entrySet()) {
			cleanseSortedList.add(entry.getValue());
			cleanseNamesList.add(entry.getKey());
		}

		ArrayList<Double> nutritionSortedList = new ArrayList<>();
		ArrayList<String> nutritionNamesList = new ArrayList<>();
		for (Map.Entry<String, Double> entry : sortedNutritionMap.entrySet()) {
			nutritionSortedList.add(entry.getValue());
			nutritionNamesList.add(entry.getKey());

		}

		ArrayList<Double> organsSortedList = new ArrayList<>();
		ArrayList<String> organsNamesList = new ArrayList<>();
		for (Map.Entry<String, Double> entry : sortedOrgansMap.entrySet()) {
			organsSortedList.add(entry.getValue());
			organsNamesList.add(entry.getKey());
		}

		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append("FINAL RESULTS");
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append("CLEANSE FINAL RESULT");
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append(GsonManager.getInstance().getGson().toJson(sortedCleanseMap));
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append("ORGANS FINAL RESULT");
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append(GsonManager.getInstance().getGson().toJson(sortedOrgansMap));
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append("NUTRITION FINAL RESULT");
		AppController.getInstance().getAnalysisLog().append(null);
		AppController.getInstance().getAnalysisLog().append(GsonManager.getInstance().getGson().toJson(sortedNutritionMap));

		String analysisLog = AppController.getInstance().getAnalysisLog().toString();

		// Writes the whole log to the vaResults text dump through Utils.
		Utils.dumpTextToFile(analysisLog, "vaResults");

		voiceData.setNameCleanse(cleanseNamesList);
		voiceData.setNameNutrition(nutritionNamesList);
		voiceData.setNameOrgans(organsNamesList);
		voiceData.setSumCleanse(cleanseSortedList);
		voiceData.setSumNutrition(nutritionSortedList);
		voiceData.setSumOrgans(organsSortedList);

		// Prefs5 "VoiceData" holds the latest result; onResume later replaces it with the active
		// profile's saved entry.
		Prefs5.getInstance(getActivity()).putObject("VoiceData", voiceData);

		// Keeps one TopModal per profile id, compared ignoring case, holding the cleanse name
		// order. An existing entry is updated, otherwise one is appended, and a missing
		// TopModalMain is created with this single entry.
		TopModalMain topModalMain = Prefs5.getInstance(getActivity()).getObject("TopModal", TopModalMain.class);
		DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
		if (topModalMain != null) {
			ArrayList<TopModal> topModalList = topModalMain.getTopModals();
			boolean isSavedModal = false;
			for (int i = 0; i < topModalList.size(); i++) {
				if (topModalList.get(i).getUserid().equalsIgnoreCase(dataLogin.getProfileId())) {
					topModalList.get(i).setUserid(dataLogin.getProfileId());
					topModalList.get(i).setOrgans(cleanseNamesList);
					topModalMain.setTopModals(topModalList);
					Prefs5.getInstance(getActivity()).putObject("TopModal", topModalMain);
					isSavedModal = true;
					break;
				}
			}
			if (!isSavedModal) {
				// add new
				TopModal topModal = new TopModal();
				topModal.setUserid(dataLogin.getProfileId());
				topModal.setOrgans(cleanseNamesList);
				topModalList.add(topModal);
				topModalMain.setTopModals(topModalList);
				Prefs5.getInstance(getActivity()).putObject("TopModal", topModalMain);
			}
		} else {
			// Save Top modal
			topModalMain = new TopModalMain();

			ArrayList<TopModal> topModalList = new ArrayList<>();
			TopModal topModal = new TopModal();
			topModal.setUserid(dataLogin.getProfileId());
			topModal.setOrgans(cleanseNamesList);
			topModalList.add(topModal);
			topModalMain.setTopModals(topModalList);
			Prefs5.getInstance(getActivity()).putObject("TopModal", topModalMain);
		}

		// Needs at least three cleanse names; fewer throw IndexOutOfBoundsException, which
		// runAnalysis turns into a failed analysis.
		Prefs.getInstance(getActivity()).putString("firstTopOrgan", cleanseNamesList.get(0));
		Prefs.getInstance(getActivity()).putString("secondTopOrgan", cleanseNamesList.get(1));
		Prefs.getInstance(getActivity()).putString("thirdTopOrgan", cleanseNamesList.get(2));

		// The same profile-keyed map is written to both Prefs and Prefs5, and a newer result
		// replaces that profile's older entry. onResume reads the Prefs copy, while
		// onAnalysisComplete and showResultLayout read the Prefs5 copy.
		SavedResultsForData savedResultsForData = Prefs.getInstance(getActivity()).getObject("SavedResultsForData", SavedResultsForData.class);
		if (savedResultsForData != null) {
			HashMap<String, VoiceData> map = new HashMap<>();
			map.putAll(savedResultsForData.getVoiceDataHashMap());
			map.put(dataLogin.getProfileId(), voiceData);
			savedResultsForData.setVoiceDataHashMap(map);

			Prefs.getInstance(getActivity()).putObject("SavedResultsForData", savedResultsForData);
		} else {
			savedResultsForData = new SavedResultsForData();
			HashMap<String, VoiceData> map = new HashMap<>();
			map.put(dataLogin.getProfileId(), voiceData);
			savedResultsForData.setVoiceDataHashMap(map);
			Prefs.getInstance(getActivity()).putObject("SavedResultsForData", savedResultsForData);
		}
		savedResultsForData = Prefs5.getInstance(getActivity()).getObject("SavedResultsForData", SavedResultsForData.class);
		if (savedResultsForData != null) {
			HashMap<String, VoiceData> map = new HashMap<>();
			map.putAll(savedResultsForData.getVoiceDataHashMap());
			map.put(dataLogin.getProfileId(), voiceData);
			savedResultsForData.setVoiceDataHashMap(map);

			Prefs5.getInstance(getActivity()).putObject("SavedResultsForData", savedResultsForData);
		} else {
			savedResultsForData = new SavedResultsForData();
			HashMap<String, VoiceData> map = new HashMap<>();
			map.put(dataLogin.getProfileId(), voiceData);
			savedResultsForData.setVoiceDataHashMap(map);
			Prefs5.getInstance(getActivity()).putObject("SavedResultsForData", savedResultsForData);
		}
	}

	/**
	 * Checks audio, then write storage, then read storage, and requests only the first one
	 * missing. Granting a prompt does not start recording, because onClick reads hasPermissions
	 * right after this call returns.
	 */
	private void checkPermissions() {
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			hasPermissions = false;
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.RECORD_AUDIO},
					MY_PERMISSIONS_RECORD_AUDIO);
		} else if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			hasPermissions = false;
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
		} else if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			hasPermissions = false;
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
		} else {
			hasPermissions = true;
		}
	}

	/**
	 * Stores the single result for the request code, but onClick recomputes hasPermissions through
	 * checkPermissions on every tap, so this value does not carry over to the next tap.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_RECORD_AUDIO:
				hasPermissions = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
				hasPermissions = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

				break;
			case MY_PERMISSIONS_READ_EXTERNAL_STORAGE:
				hasPermissions = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
		}
	}

	// Lifecycle handlers

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MainActivity)
			mainActivity = (MainActivity) context;
		// SoundMeter stays paused from attach until onDetach, which resumes it.
		SoundMeter.getInstance().pause();
		MyApplication.initialized = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_step1, container, false);


		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenW = size.x;
		int screenH = size.y;

		// On displays narrower than 1536 px, the container is handed to ASSL with these fixed
		// values; wider displays keep the layout as inflated.
		if (screenW < 1536) {
			RelativeLayout containerView = (RelativeLayout) v.findViewById(R.id.container);
			new ASSL(getActivity(), containerView, 1134, 720, false);

		}
		// Cast without a check, so the host must be a MainActivity.
		mainActivity = (MainActivity) getActivity();

		initViews(v);

		// Clears the recorded flag and DataSaved for this visit; onAnalysisComplete sets
		// isVoiceRecord to "recorded" on success.
		Prefs.getInstance(getActivity()).putString("isVoiceRecord", "");
		Prefs.getInstance(getActivity()).putString("DataSaved", "");
		deleteTestFile();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.recordingState != null && this.recordingState.equalsIgnoreCase("")
				&& this.recordingState.equalsIgnoreCase("play")) {
			stopVisualizer();


			countdownSeconds = 3;

			countdownText.setVisibility(View.GONE);
			recordIcon.setImageResource(R.drawable.icon_record);
			recordIcon.setVisibility(View.VISIBLE);
			recordButtonText.setText("RECORD");
			instructionText.setText("Tap record button to begin...");

			circularProgressBar.setVisibility(View.GONE);
			circularProgressBar.setVisibility(View.GONE);
			visualizer.setVisibility(View.GONE);
		}

		// Copies the active profile's stored result from the Prefs SavedResultsForData into Prefs5
		// "VoiceData"; when no result is stored for that profile, the Prefs5 value is left as it
		// is. dataLogin must be saved, as it is read without a null check.
		DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);

		SavedResultsForData savedResultsForData = Prefs.getInstance(getActivity()).getObject("SavedResultsForData", SavedResultsForData.class);

		if (savedResultsForData != null) {
			Map<String, VoiceData> map = new HashMap<>();
			map.putAll(savedResultsForData.getVoiceDataHashMap());
			VoiceData voiceData = map.get(dataLogin.getProfileId());
			if (voiceData != null) {
				Prefs5.getInstance(getActivity()).putObject("VoiceData", voiceData);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops VoiceFreq whenever the screen leaves the foreground; errors are only printed.
			VoiceFreq.stopRecording(this.recordStartTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cancelling the task stops further countdown ticks, even before countdownTimer itself is
		// cancelled.
		if (countdownTask != null) {
			countdownTask.cancel();
		}

		// recordTimer is cancelled on pause; waveTimer and countdownTimer are cancelled at destroy.
		if (recordTimer != null)
			recordTimer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops VoiceFreq with 0, as the results tap does.
		VoiceFreq.stop(0);
		// The vowel phases and the countdown end with the screen; detached, phase 5 would keep
		// making record timers.
		if (waveTimer != null)
			waveTimer.cancel();
		if (countdownTimer != null)
			countdownTimer.cancel();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		SoundMeter.getInstance().resume();
	}

	/**
	 * Same setup as the first-tap branch of onClick, but without the permission check or a
	 * tapCount test; it increments tapCount, so a later tap on the record area stops the session.
	 */
	public void startCountdown() {
		this.tapCount++;
		if (countdownTimer != null) {
			countdownTimer.cancel();

		}

		recordIcon.setVisibility(View.GONE);
		countdownText.setVisibility(View.VISIBLE);
		countdownText.setText("3");

		countdownTimer = new Timer();
		countdownTask = new MyTimerTask();
		recordLayout.setEnabled(false);
		countdownTimer.schedule(countdownTask, 1000, 1000);

		instructionText.setText("Please speak close and loud...");
		recordingState = "play";
	}

	/**
	 * Each tick posts to the UI thread and lowers countdownSeconds. At 0 it cancels
	 * countdownTimer, clears the field, re-enables the record area, and starts VoiceFreq and the
	 * prompt cycle.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			getActivity().runOnUiThread(() -> {
				recordButtonText.setText("GET READY");
				countdownSeconds--;
				// Clamped so the counter never shows below 0.
				if (countdownSeconds < 1) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					countdownSeconds = 0;
				}
				countdownText.setText("" + countdownSeconds);
				sampleText.setText("");

				if (countdownSeconds == 0) {
					recordLayout.setEnabled(true);
					countdownText.setVisibility(View.GONE);
					recordIcon.setImageResource(R.drawable.icon_record_red);
					recordIcon.setVisibility(View.VISIBLE);
					recordButtonText.setText("RECORDING");
					int randLimit = 10;
					Random rand = new Random();
					int action = rand.nextInt(randLimit) + 1;

					visualizer.setVisibility(View.GONE);

					TranslateAnimation moveLefttoRight = new TranslateAnimation(0, 10, 0, 0);
					moveLefttoRight.setDuration(500);
					moveLefttoRight.setRepeatCount(Animation.INFINITE);
					moveLefttoRight.setRepeatMode(Animation.REVERSE);
					moveLefttoRight.setFillAfter(true);
					VoiceFreq.reset();
					VoiceFreq.attachVisualizer(visualizer);
					// Recording start in wall-clock millis. recordStartTime, which is passed to
					// VoiceFreq.stopRecording, is a separate field.
					recordStartMillis = System.currentTimeMillis();

					waveformView.setVisibility(View.VISIBLE);

					// Capture starts here and the prompt cycle is timed from this point, so the
					// session runs about 50 s unless a tap stops it early.
					VoiceFreq.start(getActivity(), getActivity(), progressBar, visualizer, waveformView);

					circularProgressBar.setVisibility(View.VISIBLE);

					startSampleCycle();
				}
			});
		}
	}

	/**
	 * First step of the stop chain. onPreExecute, on the UI thread, resets tapCount, cancels every
	 * timer and task, and shows the progress dialog. The background step stops VoiceFreq, and
	 * completion launches voiceResult, so analysis sees a stopped recording.
	 */
	private class stopSound extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arg) {
			// The raw AsyncTask is executed with an empty String array, so the cast to String[]
			// holds.
			return stopRecording((String[]) arg);
		}

		@Override
		protected void onPostExecute(Object result) {
			onStopComplete((String) result);
		}

		protected String stopRecording(String... message) {
			long totalTimePending = VoiceFreq.stopRecording(recordStartTime);
			// The value returned by VoiceFreq.stopRecording is stored in Prefs under
			// totalTimePending.
			Prefs.getInstance(getActivity()).putLong("totalTimePending", totalTimePending);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Back to 0 so the next tap starts a new countdown rather than another stop.
			tapCount = 0;
			try {
				if (waveTimer != null) {
					waveTimer.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (countdownTask != null) {
					countdownTask.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (recordTimer != null) {
					recordTimer.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stays up through voiceResult and is dismissed in onAnalysisComplete.
			ProgressBarDialog.show(getActivity(), "");

		}

		protected void onStopComplete(String result) {
			super.onPostExecute(result);
			// Analysis starts only after stopRecording has returned in the background step.
			new voiceResult().execute(new String[0]);
		}
	}

	/**
	 * Runs analyzeRecording, saveDate and saveTime off the UI thread and records in success
	 * whether they finished without throwing. It then updates the UI and dialogs and, on success,
	 * sends the result to Firebase.
	 */
	private class voiceResult extends AsyncTask {
		/**
		 * Written on the background thread and read afterwards in onAnalysisComplete on the UI
		 * thread.
		 */
		boolean success = false;

		@Override
		protected Object doInBackground(Object[] arg) {
			return runAnalysis((String[]) arg);
		}

		@Override
		protected void onPostExecute(Object result) {
			onAnalysisComplete((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String runAnalysis(String... message) {
			try {
				analyzeRecording();
				saveDate();
				saveTime();
				success = true;
			} catch (Exception e) {
				success = false;
			}
			return null;
		}

		protected void onAnalysisComplete(String result) {
			super.onPostExecute(result);

			// Closes the progress dialog opened in stopSound.onPreExecute.
			ProgressBarDialog.dismiss(mainActivity);
			phaseIndex = 0;
			if (success) {
				Prefs.getInstance(getActivity()).putString("isVoiceRecord", "recorded");

				// Shows the success dialog when VoiceFreq still reports active; otherwise shows a
				// warning with request code 1234, whose text offers OK to continue or cancel to
				// record again.
				if (VoiceFreq.isActive()) {
					new BasicDialog().showDialog(getActivity(), "Success!", "Your Voice has been successfully recorded", false, false, 1);

				} else {
					new BasicDialog().showDialog(getActivity(), "Warning!", " You have not completed the Voice Analysis. The results may be unreliable. Click OK to continue, cancel to play again", true, false, 1234);

				}

				countdownSeconds = 3;

				countdownText.setVisibility(View.GONE);
				recordIcon.setImageResource(R.drawable.icon_record);
				recordIcon.setVisibility(View.VISIBLE);
				recordButtonText.setText("RECORD");
				instructionText.setText("Tap record button to begin...");
				progressBar.setProgress(0);
				headerText.setText("Record your voice");

				DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
				if (dataLogin != null) {
					// Only the profile whose id matches the active profile id sends data. The item
					// takes a random UUID, the account's unique id, the first profile's name and
					// email, the active profile's id and name, and VoiceFreq's frequencies joined
					// by Utils.
					for (Profile prof : dataLogin.getProfiles()) {
						if (prof.getProfile_id().equals(dataLogin.getProfileId())) {
							// Read without a null check; success is true only after
							// analyzeRecording has written this Prefs5 entry.
							SavedResultsForData savedResultsForData = Prefs5.getInstance(getActivity()).getObject("SavedResultsForData", SavedResultsForData.class);
							Map<String, VoiceData> map = new HashMap<String, VoiceData>();
							if (savedResultsForData.getVoiceDataHashMap() != null) {
								map.putAll(savedResultsForData.getVoiceDataHashMap());
							}
							VoiceData vData = map.get(dataLogin.getProfileId());
							if (vData != null) {
								VoiceAnalysisItem voiceAnalysisItem = new VoiceAnalysisItem(UUID.randomUUID().toString(), dataLogin.getUniqueId(), dataLogin.getProfiles().get(0).getName(), dataLogin.getProfiles().get(0).getEmail(), dataLogin.getProfileId(), prof.getName(), Utils.joinDoubles(VoiceFreq.getFrequencies()));
								FirebaseManager.getInstance().saveVoiceAnalysis(voiceAnalysisItem);
							}
						}
					}
				}
			} else {
				phaseIndex = 0;
				new BasicDialog().showDialog(getActivity(), "Oops!", "Please Record Your Voice again", false, false, 0);

				countdownSeconds = 3;

				headerText.setText("Record your voice");
				countdownText.setVisibility(View.GONE);
				recordIcon.setImageResource(R.drawable.icon_record);
				recordIcon.setVisibility(View.VISIBLE);
				recordButtonText.setText("RECORD");
				instructionText.setText("Tap record button to begin...");
			}

			// Unlike the other prompt updates, the first word is used here without toTitleCase.
			DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
			if (dataLogin.getName().contains(" ")) {
				String[] parts = dataLogin.getName().split(" ");
				String firstName = parts[0];
				promptText.setText(firstName + " speak what you see in the box below");

			} else {
				String firstName = dataLogin.getName();
				promptText.setText(firstName + " speak what you see in the box below");
			}

		}
	}

	/**
	 * Posts the active profile id and account unique id to get_report_count. A "success" message
	 * stores the parsed report_count in Prefs, which phase 0 uses for the header. Both the success
	 * and failure callbacks end by showing the results link.
	 */
	private void fetchReportCount() {

		ProgressBarDialog.show(mainActivity, "");
		DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("profile_id", dataLogin.getProfileId());
		params.put("user_unique_id", dataLogin.getUniqueId());


		RestClient.getApi(getActivity()).get_report_count(params, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				LogHelper.error("SearchResponse#####==", ",," + s);

				try {
					JSONObject mainJsonObject = new JSONObject(s);


					if (mainJsonObject.getString("message").equalsIgnoreCase("success")) {
						// report_count arrives as a string and is parsed to an int; on any other
						// message, the stored count is left as it was.
						int report_count = Integer.parseInt(mainJsonObject.getString("report_count"));
						Prefs.getInstance(getActivity()).putInt("report_count", report_count);

					} else {
						ProgressBarDialog.dismiss(mainActivity);
						// error response
						new BasicDialog().showDialog(mainActivity, "Oops!", "Please try again.", false, false, 0);
					}
					ProgressBarDialog.dismiss(mainActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showResultLayout();
			}

			@Override
			public void failure(RetrofitError error) {
				ProgressBarDialog.dismiss(mainActivity);
				showResultLayout();
			}
		});

	}

	private void showResultLayout() {
		int report_count = Prefs.getInstance(getActivity()).getInt("report_count", 0);

		SavedResultsForData savedResultsForData = Prefs5.getInstance(getActivity()).getObject("SavedResultsForData", SavedResultsForData.class);

		if (savedResultsForData != null) {
			Map<String, VoiceData> map = new HashMap<>();
			if (savedResultsForData.getVoiceDataHashMap() != null) {
				map.putAll(savedResultsForData.getVoiceDataHashMap());
			}
		}
		// Shown after every report-count response, success or failure; the next record tap hides
		// it again.
		resultLayout.setVisibility(View.VISIBLE);

	}
}
