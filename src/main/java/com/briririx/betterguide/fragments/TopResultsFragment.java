/*
 * Shows one of three name-and-sum lists from a saved VoiceData object in a RecyclerView, with a
 * matching caption. onCreateView scales the layout on narrower screens, loads VoiceData from
 * Prefs5, copies its six lists into the fields and then calls setupResults. setupResults picks
 * which pair to show from the "ComingFrom" string in Prefs. If no VoiceData comes back, a dialog
 * is shown instead.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.VoiceAdapter;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.models.VoiceData;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class TopResultsFragment extends Fragment {
    /**
     * Each name list goes to the adapter together with the sum list of the same group; all six
     * start empty until onCreateView replaces them.
     */
    private List<String> cleanseNames = new ArrayList<>();
    private List<String> nutritionNames = new ArrayList<>();
    private List<String> organNames = new ArrayList<>();
    private List<Double> cleanseSums = new ArrayList<>();
    private List<Double> nutritionSums = new ArrayList<>();
    private List<Double> organSums = new ArrayList<>();

    private VoiceData voiceData;

    private RecyclerView recyclerView;

    private TextView infoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.fragment_top_results, container, false);

        RelativeLayout content = (RelativeLayout) layout.findViewById(R.id.container);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Lock the scaling of screen
        if (width < 1536) {
            // Only screens narrower than 1536 pixels get ASSL scaling of the container; wider
            // screens keep the layout as inflated.
            new ASSL(getActivity(), content, 1134, 720, false);
        }

        voiceData = Prefs5.getInstance(getActivity()).getObject("VoiceData", VoiceData.class);

        if (voiceData != null) {

            cleanseNames = voiceData.getNameCleanse();
            nutritionNames = voiceData.getNameNutrition();
            organNames = voiceData.getNameOrgans();
            cleanseSums = voiceData.getSumCleanse();
            nutritionSums = voiceData.getSumNutrition();
            organSums = voiceData.getSumOrgans();

            // setupResults must run after the fields are filled, or the adapter would receive the
            // empty defaults.
            setupResults(layout);

        } else {
            // setupResults is skipped here, so the layout is returned with no adapter and its
            // inflated caption.
            new BasicDialog().showDialog(getActivity(), "Oops!", "No Data found.", false, false, 0);
        }


        return layout;
    }

    private void setupResults(View v) {
        infoText = (TextView) v.findViewById(R.id.info_text);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The comparison ignores case, so "Organ" also matches; when "ComingFrom" is absent the
        // default "organ" matches, so the later defaults never apply; "organ" shows the cleanse
        // lists.
        if (Prefs.getInstance(getActivity()).getString("ComingFrom", "organ")
                .equalsIgnoreCase("organ")) {

            VoiceAdapter voiceAdapter = new VoiceAdapter(getActivity(), cleanseNames, cleanseSums);
            recyclerView.setAdapter(voiceAdapter);
            infoText.setText("Cleanse Album Indicates the cleanseAlbum stressors of most concern");

        } else if (Prefs.getInstance(getActivity()).getString("ComingFrom", "path")
                .equalsIgnoreCase("path")) {

            // The value "path" shows the nutrition lists.
            VoiceAdapter voiceAdapter = new VoiceAdapter(getActivity(), nutritionNames, nutritionSums);
            recyclerView.setAdapter(voiceAdapter);
            infoText.setText("Nutrition Album Indicates the nutrition stressors of most concern");
        } else if (Prefs.getInstance(getActivity()).getString("ComingFrom", "stressed")
                .equalsIgnoreCase("stressed")) {

            // The value "stressed" shows the organ lists; any other value matches no branch,
            // leaving the list without an adapter and infoText unchanged.
            VoiceAdapter voiceAdapter = new VoiceAdapter(getActivity(), organNames, organSums);
            recyclerView.setAdapter(voiceAdapter);
            infoText.setText("Organ Album Indicates the organs of most concern");
        }
    }

}
