/*
 * Shows the logged-in profile's saved voice-analysis results and uploads the headline result of
 * each group to the server once. onCreateView reads the SavedResultsForData record from Prefs5,
 * takes the VoiceData stored under the current profile id, and copies its name and sum lists into
 * fields. bindViews then builds three lists and three summary cards from those fields, so the
 * fields must be filled before it runs. onResume calls saveResults while the "DataSaved"
 * preference is empty and the network is up. A "success" reply sets that flag, so later resumes
 * skip the upload. Clicks on the cards and buttons store a "ComingFrom" value, open discover, or
 * swap in the history screen.
 */
package com.briririx.betterguide.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.VoiceAdapter;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.SavedResultsForData;
import com.briririx.betterguide.models.VoiceData;
import com.briririx.betterguide.retrofit.RestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * onClick serves as the listener for the home layout, the three card layouts and the history
 * button, and dispatches on the view id.
 */
public class BioFeedBackFragment extends Fragment implements View.OnClickListener {

    /**
     * One list per result group; bindViews gives each its own VoiceAdapter.
     */
    private RecyclerView cleanseList, nutritionList, organList;
    /**
     * Names and sums are parallel lists per group: entry i of a names list labels entry i of the
     * matching sums list.
     */
    private List<String> cleanseNames = new ArrayList<>();
    private List<String> nutritionNames = new ArrayList<>();
    /**
     * bindViews and saveResults read index 0 of each sums list without a size check, so each group
     * must hold at least one value.
     */
    private List<Double> cleanseSums = new ArrayList<>();
    private List<Double> nutritionSums = new ArrayList<>();
    private List<Double> organSums = new ArrayList<>();
    private List<String> organNames = new ArrayList<>();
    private Button historyButton;
    private LinearLayout homeLayout;
    private RelativeLayout organLayout, pathLayout, stressedLayout;
    private TextView organName, pathName, organValue, pathValue, stressedName, stressedValue, pathDate, organDate, organTime, pathTime, stressedDate, stressedTime, titleText;
    private ProgressBar organsProgress, cleanseProgress, nutritionProgress;
    /**
     * Filled only in saveResults, from the "dataLogin" preference, not from AppController.
     */
    private DataLogin dataLogin;
    /**
     * Counts taps on the results label and is reset to zero when the export dialog opens.
     */
    private int clickCount;
    /**
     * Stays null when no saved record exists for the current profile, and the lists then keep
     * their empty initial values.
     */
    private VoiceData voiceData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_results, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height, width;
        width = point.x;
        height = point.y;
        // Only displays narrower than 1536 pixels pass the container to ASSL, with the fixed 1134
        // and 720 arguments; wider ones keep the inflated layout.
        if (width < 1536) {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.container);
            new ASSL(getActivity(), relativeLayout, 1134, 720, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.text_results);
        // The file is looked up once per view creation; if it is null, taps keep counting but the
        // dialog never opens.
        File file = Utils.getTextFile("vaResults");
        // Tapping the results label repeatedly offers to export the saved results file
        textView.setOnClickListener((v) -> {
            // Taps one to five only raise the count to 5, so the dialog appears on the sixth tap.
            if (clickCount >= 5 && file != null) {
                clickCount = 0;
                new MaterialDialog.Builder(getActivity())
                        .title("Voice Analysis Summary")
                        .content("Export the file for viewing")
                        .positiveText("Export")
                        .negativeText("Cancel")
                        .onPositive((dialog, which) -> {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                            startActivity(Intent.createChooser(shareIntent, "Share VA results with"));
                        })
                        .show();
            } else {
                clickCount++;
            }
        });

        // The returned object is used without a null check, so a SavedResultsForData record must
        // already be stored.
        SavedResultsForData savedResultsForData = Prefs5.getInstance(getActivity()).getObject("SavedResultsForData", SavedResultsForData.class);
        // Copying into a fresh map lets a missing inner map act as an empty one, so the lookup
        // below returns null instead of throwing.
        HashMap<String, VoiceData> objectHashMap = new HashMap<>();
        if (savedResultsForData.getVoiceDataHashMap() != null) {
            objectHashMap.putAll(savedResultsForData.getVoiceDataHashMap());
        }
        // The key is the profile id from AppController's login, so each profile sees only its own
        // stored analysis.
        voiceData = objectHashMap.get(AppController.getInstance().getDataLogin().getProfileId());
        if (voiceData != null) {
            // The fields now refer to whatever lists the VoiceData getters return, replacing the
            // empty defaults.
            cleanseNames = voiceData.getNameCleanse();
            nutritionNames = voiceData.getNameNutrition();
            organNames = voiceData.getNameOrgans();
            cleanseSums = voiceData.getSumCleanse();
            nutritionSums = voiceData.getSumNutrition();
            organSums = voiceData.getSumOrgans();
        }
        // Must follow the assignments above, because the adapters are built from the list
        // references held at bind time.
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String result = Prefs.getInstance(getActivity()).getString("DataSaved", "");
        // An empty string marks results that have not yet been uploaded.
        if (result != null) {
            if (result.equalsIgnoreCase("")) {
                if (Utils.isNetworkConnected(getActivity())) {
                    // A failed or rejected upload leaves the flag empty, so every later resume
                    // with a network connection tries again.
                    saveResults();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires the three lists, fills the summary cards from the first entry of each group, sets
     * fonts and registers click listeners.
     */
    private void bindViews(final View view) {
        cleanseList = (RecyclerView) view.findViewById(R.id.group1List);
        nutritionList = (RecyclerView) view.findViewById(R.id.group2List);
        organList = (RecyclerView) view.findViewById(R.id.group3List);
        cleanseList.setLayoutManager(new LinearLayoutManager(getActivity()));
        cleanseList.setItemAnimator(new DefaultItemAnimator());
        nutritionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        nutritionList.setItemAnimator(new DefaultItemAnimator());
        organList.setLayoutManager(new LinearLayoutManager(getActivity()));
        organList.setItemAnimator(new DefaultItemAnimator());
        VoiceAdapter voiceAdapter1 = new VoiceAdapter(getActivity(), cleanseNames, cleanseSums);
        cleanseList.setAdapter(voiceAdapter1);
        VoiceAdapter voiceAdapter2 = new VoiceAdapter(getActivity(), nutritionNames, nutritionSums);
        nutritionList.setAdapter(voiceAdapter2);
        VoiceAdapter voiceAdapter3 = new VoiceAdapter(getActivity(), organNames, organSums);
        organList.setAdapter(voiceAdapter3);

        // On ACTION_MOVE the list asks its parent not to intercept, so drags scroll the list and
        // not the enclosing container. Returning false keeps normal touch handling.
        cleanseList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Same drag handling as the cleanse list.
        nutritionList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Same drag handling as the cleanse list.
        organList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        historyButton = (Button) view.findViewById(R.id.historyButton);
        Typeface openSansLightItalic = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-LightItalic.ttf");
        Button continueButton = (Button) view.findViewById(R.id.nextButton);
        Typeface openSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        historyButton.setTypeface(openSansRegular);
        continueButton.setTypeface(openSansRegular);

        TextView resultsLabel = (TextView) view.findViewById(R.id.text_results);
        resultsLabel.setTypeface(openSansRegular);

        organLayout = (RelativeLayout) view.findViewById(R.id.organsLayout);
        pathLayout = (RelativeLayout) view.findViewById(R.id.pathLayout);
        organName = (TextView) view.findViewById(R.id.organsName);
        pathName = (TextView) view.findViewById(R.id.pathName);

        organValue = (TextView) view.findViewById(R.id.organsValue);
        pathValue = (TextView) view.findViewById(R.id.pathValue);

        stressedValue = (TextView) view.findViewById(R.id.stressedValue);
        stressedLayout = (RelativeLayout) view.findViewById(R.id.stressedLayout);
        stressedName = (TextView) view.findViewById(R.id.stressedName);

        pathDate = (TextView) view.findViewById(R.id.pathDate);
        stressedDate = (TextView) view.findViewById(R.id.stressedDate);

        pathTime = (TextView) view.findViewById(R.id.pathTime);
        stressedTime = (TextView) view.findViewById(R.id.stressedTime);

        organDate = (TextView) view.findViewById(R.id.organsDate);
        organTime = (TextView) view.findViewById(R.id.organTime);

        titleText = (TextView) view.findViewById(R.id.titleText);

        organsProgress = (ProgressBar) view.findViewById(R.id.organsBar);

        cleanseProgress = (ProgressBar) view.findViewById(R.id.pathProgress);
        nutritionProgress = (ProgressBar) view.findViewById(R.id.stressedProgress);


        final String[] cleanseValue = new String[1];
        final String[] cleanseFinalValue = new String[1];
        final String[] nutritionValue = new String[1];
        final String[] nutritionFinalValue = new String[1];
        final String[] organsValue = new String[1];
        final String[] organsFinalValue = new String[1];

        // Only the name is guarded for null or empty lists; the sum reads below assume an entry
        // exists.
        if (cleanseNames != null && cleanseNames.size() > 0) {
            organName.setText(cleanseNames.get(0));
        }

        cleanseValue[0] = "" + String.valueOf(cleanseSums.get(0));
        if (cleanseValue[0].length() > 5) {
            cleanseFinalValue[0] = cleanseValue[0].substring(0, 5);
        }
        cleanseValue[0] = "" + String.valueOf(cleanseSums.get(0));
        // The value keeps one digit after the decimal point by truncation. Example: 1.2345 becomes
        // "1.2345", the point is at index 1, substring(0, 3) gives "1.2", and "+1.2" is shown.
        int beforeDecimal = cleanseValue[0].indexOf(".");
        String sign;
        // Only strictly positive sums get a "+". Zero shows as "0.0", and negatives keep their own
        // minus, so -0.56 shows as "-0.5".
        if (cleanseSums.get(0) > 0) {
            sign = "+";
        } else {
            sign = "";
        }
        // The cleanse group's first name and value fill the organ card's name and value views.
        organValue.setText(sign + cleanseValue[0].substring(0, beforeDecimal + 2));

        nutritionValue[0] = "" + String.valueOf(nutritionSums.get(0));
        if (nutritionValue[0].length() > 5) {
            nutritionFinalValue[0] = nutritionValue[0].substring(0, 5);
        }
        // A maximum of 100 matches the range toProgress yields for scores from -3 to 3.
        cleanseProgress.setMax(100);
        nutritionProgress.setMax(100);
        organsProgress.setMax(100);

        // Each bar takes the first sum of its own group: cleanse on the path bar, nutrition on the
        // stressed bar, organ on the organs bar.
        cleanseProgress.setProgress(toProgress(cleanseSums.get(0)));
        nutritionProgress.setProgress(toProgress(nutritionSums.get(0)));
        organsProgress.setProgress(toProgress(organSums.get(0)));

        // The path card shows the nutrition group and the stressed card shows the organ group,
        // matching the values set below.
        pathName.setText(nutritionNames.get(0));

        stressedName.setText(organNames.get(0));

        nutritionValue[0] = "" + String.valueOf(nutritionSums.get(0));
        int nutritionDecimal = nutritionValue[0].indexOf(".");
        String path;
        if (nutritionSums.get(0) > 0) {
            path = "+";
        } else {
            path = "";
        }
        // Same one-decimal truncation and sign rule as the organ card value.
        pathValue.setText(path + nutritionValue[0].substring(0, nutritionDecimal + 2));

        organsValue[0] = "" + String.valueOf(organSums.get(0));
        int organDecimal = organsValue[0].indexOf(".");
        String stressed;
        if (organSums.get(0) > 0) {
            stressed = "+";
        } else {
            stressed = "";
        }
        stressedValue.setText(stressed + organsValue[0].substring(0, organDecimal + 2));

        // All three cards read the same "date" and "time" preferences, so they show one shared
        // timestamp.
        pathDate.setText(Prefs.getInstance(getActivity()).getString("date", ""));
        organDate.setText(Prefs.getInstance(getActivity()).getString("date", ""));
        stressedDate.setText(Prefs.getInstance(getActivity()).getString("date", ""));
        organTime.setText(Prefs.getInstance(getActivity()).getString("time", ""));
        pathTime.setText(Prefs.getInstance(getActivity()).getString("time", ""));
        stressedTime.setText(Prefs.getInstance(getActivity()).getString("time", ""));
        // The title uses the name from AppController's login.
        titleText.setText(AppController.getInstance().getDataLogin().getName() + "'s result based on unique voice analysis");

        homeLayout = (LinearLayout) view.findViewById(R.id.homeLayout);

        // All five views go to onClick, which tells them apart by id.
        homeLayout.setOnClickListener(this);
        organLayout.setOnClickListener(this);
        pathLayout.setOnClickListener(this);
        stressedLayout.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        Typeface arialItalic = Typeface.createFromAsset(getActivity().getAssets(), "Arial Italic.ttf");
        organTime.setTypeface(arialItalic);
        pathTime.setTypeface(arialItalic);
        stressedTime.setTypeface(arialItalic);
        Typeface arial = Typeface.createFromAsset(getActivity().getAssets(), "Arial.ttf");
        organDate.setTypeface(arial);
        pathDate.setTypeface(arial);
        stressedDate.setTypeface(arial);

        titleText.setTypeface(arial);
        organValue.setTypeface(arial);
        pathValue.setTypeface(arial);
        stressedValue.setTypeface(arial);
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        // The animations are set before replace so that they apply to this transaction.
        t.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        // The transaction is not added to the back stack, so Back does not return to this
        // fragment.
        t.replace(R.id.flContent, fragment, tag);
        t.commit();
    }

    // Maps a score centred on zero (-3..3) onto a 0..100 progress value
    private int toProgress(double f) {
        // Shift, scale, then truncate: 1.5 becomes 4.5, then 450, then 75. An input of -0.2 gives
        // 2.8, then 280, then 46.67, cast to 46. -3 maps to 0 and 3 to 100.
        f += 3;
        f *= 100;
        f /= 6;
        return (int) f;
    }

    /**
     * Posts the first result of each group with the profile ids. The progress dialog shown here is
     * dismissed in both the success and failure callbacks.
     */
    private void saveResults() {
        ProgressBarDialog.show(getActivity(), "");
        HashMap<String, Object> params = new HashMap<>();
        // Reads the login from the "dataLogin" preference and uses it without a null check.
        dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
        params.put("profile_id", dataLogin.getProfileId());
        params.put("user_unique_id", dataLogin.getUniqueId());
        HashMap<String, String> cleanseResult = new HashMap<>();
        List<HashMap<String, String>> group = new ArrayList<>();
        // The "Organ" entry carries the cleanse group's first name and value, the same pairing as
        // the organ card.
        cleanseResult.put("type", "Organ");
        cleanseResult.put("name", cleanseNames.get(0));
        final String[] value = {"" + String.valueOf(cleanseSums.get(0))};
        int beforeDecimal = value[0].indexOf(".");
        String sign;
        if (cleanseSums.get(0) > 0) {
            sign = "+";
        } else {
            sign = "";
        }
        // The same truncation and sign rule as bindViews, so the uploaded string matches the one
        // on screen.
        cleanseResult.put("value", sign + value[0].substring(0, beforeDecimal + 2));
        cleanseResult.put("date", Prefs.getInstance(getActivity()).getString("date", ""));
        cleanseResult.put("time", Prefs.getInstance(getActivity()).getString("time", ""));
        group.add(cleanseResult);

        HashMap<String, String> nutritionResult = new HashMap<>();
        // The "Pathagon" entry carries the nutrition group, as the path card does.
        nutritionResult.put("type", "Pathagon");
        nutritionResult.put("name", nutritionNames.get(0));
        String path;
        value[0] = "" + String.valueOf(nutritionSums.get(0));
        beforeDecimal = value[0].indexOf(".");
        if (nutritionSums.get(0) > 0) {
            path = "+";
        } else {
            path = "";
        }
        nutritionResult.put("value", path + value[0].substring(0, beforeDecimal + 2));
        nutritionResult.put("date", Prefs.getInstance(getActivity()).getString("date", ""));
        nutritionResult.put("time", Prefs.getInstance(getActivity()).getString("time", ""));
        group.add(nutritionResult);

        HashMap<String, String> organResult = new HashMap<>();
        // The "Stressed" entry carries the organ group, as the stressed card does.
        organResult.put("type", "Stressed");
        organResult.put("name", organNames.get(0));
        String stressed;
        value[0] = "" + String.valueOf(organSums.get(0));
        beforeDecimal = value[0].indexOf(".");
        if (organSums.get(0) > 0) {
            stressed = "+";
        } else {
            stressed = "";
        }
        organResult.put("value", stressed + value[0].substring(0, beforeDecimal + 2));
        organResult.put("date", Prefs.getInstance(getActivity()).getString("date", ""));
        organResult.put("time", Prefs.getInstance(getActivity()).getString("time", ""));
        group.add(organResult);

        // Each map becomes indexed form keys. For example, entry 1's name becomes
        // "voiceAnalysis[1][name]", with i following insertion order 0, 1, 2. HashMap iteration
        // order does not matter because every key is distinct.
        for (int i = 0; i < group.size(); i++) {
            HashMap<String, String> analysisResult = group.get(i);
            Set<?> set = analysisResult.entrySet();
            Iterator<?> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                params.put("voiceAnalysis[" + i + "][" + entry.getKey() + "]", entry.getValue());
            }
        }
        // The request is asynchronous; the flag is updated only from the success callback.
        RestClient.getApi(getActivity()).UpdateResult(params, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                handleResponse(s, response);
            }

            public void handleResponse(String s, Response response) {
                LogHelper.error("SignUpResponse==", ",," + (s));
                // The spinner is dismissed before parsing, so it closes even when the body is not
                // valid JSON.
                ProgressBarDialog.dismiss(getActivity());
                try {
                    JSONObject jObj = new JSONObject(s);
                    // The match on "message" ignores case; any other value takes the error branch.
                    if (jObj.getString("message").equalsIgnoreCase("success")) {
                        new BasicDialog().showDialog(getActivity(), "Success!", "Congratulations! Your voice analysis results have been saved successfully",
                                false, false, 0);
                        // Writing "saved" makes onResume skip further uploads for as long as the
                        // preference keeps this value.
                        Prefs.getInstance(getActivity()).putString("DataSaved", "saved");
                    } else {
                        // If "validation_errors" is missing, getString throws, the catch below
                        // runs, and no dialog appears.
                        String errorMsg = jObj.getString("validation_errors");
                        // Paragraph tags are stripped so the message reads as plain text in the
                        // dialog.
                        errorMsg = errorMsg.replace("<p>", "");
                        errorMsg = errorMsg.replace("</p>", "");
                        new BasicDialog().showDialog(getActivity(), "Oops!", errorMsg, false, false, 0);
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; the flag stays empty, so the next resume
                    // retries.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request only closes the spinner, shows no message, and leaves the flag
                // empty for a later retry.
                ProgressBarDialog.dismiss(getActivity());

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host activity to be MainActivity; only the home branch uses it.
        MainActivity mActivity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.organsLayout:
                // The three card branches only record which card was tapped; nothing here
                // navigates.
                Prefs.getInstance(getActivity()).putString("ComingFrom", "organ");
                break;
            case R.id.pathLayout:
                Prefs.getInstance(getActivity()).putString("ComingFrom", "path");
                break;
            case R.id.stressedLayout:
                Prefs.getInstance(getActivity()).putString("ComingFrom", "stressed");
                break;
            case R.id.homeLayout:
                // Home clears the marker before opening discover.
                Prefs.getInstance(getActivity()).putString("ComingFrom", "");
                mActivity.openDiscover();
                break;
            case R.id.historyButton:
                // The history screen replaces this fragment in the same container, tagged
                // "history".
                showFragment(new History(), "history");
                break;
        }
    }
}
