/*
 * Shows the signed-in user's biofeedback history fetched from the server, with buttons to record a
 * voice sample and to return to Discover. The login record read from Prefs in onCreateView
 * supplies the name for the title and the ids for the request, so it must be loaded before
 * setupViews and loadHistory run. Each resume sends a new ViewHistory request under a progress
 * dialog. On success, Gson maps the JSON array into the history model list, which a fresh
 * HistoryAdapter displays; errors become BasicDialog messages.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.HistoryAdapter;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.retrofit.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class History extends Fragment implements View.OnClickListener {

    private TextView title;
    private LinearLayout recordButton, continueButton;
    private RecyclerView recyclerView;

    private MainActivity mainActivity;
    private DataLogin dataLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968689, container, false);
        mainActivity = (MainActivity) getActivity();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // On displays narrower than 1536 pixels the container layout is handed to ASSL with the
        // values 1134 and 720.
        if (width < 1536) {
            RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.container);
            ASSL assl = new ASSL(getActivity(), relative, 1134, 720, false);
        }

        // Must be read before setupViews, which puts the user's name into the title.
        dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is requested again on every resume, so coming back to this screen always
        // refetches it.
        loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews(View view) {
        Button continueDetox = (Button) view.findViewById(R.id.continue_detox);
        // One OpenSans typeface loaded from assets is shared by the button, the voice-recording
        // label and the title.
        Typeface openSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        continueDetox.setTypeface(openSansRegular);

        TextView voiceRecord = (TextView) view.findViewById(R.id.voice_recording);
        voiceRecord.setTypeface(openSansRegular);

        title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(openSansRegular);
        title.setText(dataLogin.getName() + "'s history based on biofeedback");

        recyclerView = (RecyclerView) view.findViewById(R.id.historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recordButton = (LinearLayout) view.findViewById(2131755406);
        continueButton = (LinearLayout) view.findViewById(2131755408);
        recordButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If "isVoiceRecord" is stored as "recorded" (in any letter case), the user goes to
            // biofeedback; anyone else gets Step1Fragment, which replaces the content of
            // frag_holder under the STEP1 tag.
            case 2131755406:
                String isRecorded = Prefs.getInstance(getActivity()).getString("isVoiceRecord", "");
                if (isRecorded != null && isRecorded.equalsIgnoreCase("recorded")) {
                    mainActivity.openBioFeedback();
                } else {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(2131034147, 2131034151);
                    ft.replace(R.id.frag_holder, new Step1Fragment(), BetterConstants.journeys.STEP1.name());
                    ft.commit();
                }
                break;
            case 2131755408:
                // Clears the "ComingFrom" preference to an empty string before returning to
                // Discover.
                Prefs.getInstance(getActivity()).putString("ComingFrom","");
                mainActivity.openDiscover();
                break;
        }
    }

    private void loadHistory() {
        // The progress dialog opened here is dismissed in both callbacks, including after a JSON
        // parse failure.
        ProgressBarDialog.show(getActivity(), "");
        HashMap<String, String> data = new HashMap<>();
        // The server identifies the history by the user's unique id together with the profile id.
        data.put("user_unique_id", dataLogin.getUniqueId());
        data.put("profile_id", dataLogin.getProfileId());

        RestClient.getApi(getActivity()).ViewHistory(data, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                LogHelper.error("History==", ",," + s.replaceAll("\\\\", ""));
                // The Java literal "\\\\" is the regex \\, which matches one backslash, so every
                // backslash is removed before parsing: {\"message\":\"success\"} becomes
                // {"message":"success"}.
                String newResult = s.replaceAll("\\\\", "");
                try {
                    JSONObject jsonObject = new JSONObject(newResult);
                    if (jsonObject.getString("message").equalsIgnoreCase("success")) {
                        String totalRecords = jsonObject.getString("total_records");

                        // total_records is compared as a string, so only exactly "0" counts as
                        // empty, and then the list is left as it was.
                        if (totalRecords.equalsIgnoreCase("0")) {
                            BasicDialog dialog = new BasicDialog();
                            dialog.showDialog(getActivity(), "Oops!", "No Data found!", false, false, 0);
                        } else {

                            JSONArray jsonArray = jsonObject.getJSONArray("history");
                            Gson gson = new Gson();
                            String json = jsonArray.toString();
                            // The anonymous TypeToken subclass keeps the generic list type for
                            // Gson; the model is named with its full package because this fragment
                            // is also called History.
                            Type type = new TypeToken<List<com.briririx.betterguide.models.History>>() {
                            }.getType();
                            ArrayList<com.briririx.betterguide.models.History> result = gson.fromJson(json, type);

                            // A new adapter is built on every successful load rather than
                            // refilling an existing one.
                            HistoryAdapter adapter = new HistoryAdapter(getActivity(), result);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any message other than "success" is treated as a validation failure, and
                        // the <p> tags are stripped from its text before display.
                        String error = jsonObject.getString("validation_errors");
                        BasicDialog dialog = new BasicDialog();
                        dialog.showDialog(getActivity(), "Oops!", error.replace("<p>", "").replace("</p>", ""), false, false, 0);
                    }
                } catch (JSONException e) {
                    // A malformed body only prints the stack trace; no dialog is shown, and the
                    // progress dialog is still dismissed below.
                    e.printStackTrace();
                }
                ProgressBarDialog.dismiss(getActivity());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ProgressBarDialog.dismiss(getActivity());
                BasicDialog dialog = new BasicDialog();
                dialog.showDialog(getActivity(), "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }
        });
    }
}
