/*
 * Lists the app settings from SettingsManager under a "General" section and opens a single-choice
 * dialog for the player-mode and volume-mode entries. onCreateView binds the RecyclerView, may
 * rescale the layout with ASSL, and builds the list. The adapter calls back into onSettingClicked,
 * which picks the dialog by the setting's tertiaryText key. A choice is written through
 * SettingsManager, while the preselected item is read from the default SharedPreferences under the
 * same key.
 */
package com.briririx.betterguide.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.SettingsAdapter;
import com.briririx.betterguide.controls.SimpleSectionedRecyclerViewAdapter;
import com.briririx.betterguide.interfaces.SettingsRecyclerItemListener;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.models.SettingModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class SettingsFragment extends Fragment implements SettingsRecyclerItemListener {

    private RecyclerView recyclerView;
    private SettingsAdapter settingsAdapter;
    /**
     * Shared with the adapter and refilled from SettingsManager on each setupList; it is cleared
     * first so that building the view again does not duplicate rows.
     */
    private final ArrayList<SettingModel> settings = new ArrayList<>();

    public SettingsFragment() {
        // Default constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must run before setupList, which uses recyclerView.
        bindViews(view);

        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        // Same width rule as the other screens: below 1536 px, ASSL rescales the root container.
        if (width < 1536) {
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.container);
            final ASSL assl = new ASSL(getActivity(), mainLayout, 1134, 720, false);
        }

        setupList();

        return view;
    }

    private void bindViews(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    }

    private void setupList() {

        settings.clear();
        settings.addAll(SettingsManager.getInstance().getSettings());
        // The adapter gets this fragment as its listener, which is how row taps reach
        // onSettingClicked.
        settingsAdapter = new SettingsAdapter(getActivity(), settings, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<>();

        //Sections
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(0, "General"));

        //Add your adapter to the sectionAdapter
        final SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        final SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.section_layout, R.id.section_text, settingsAdapter);
        // toArray fills the array sized to the list, and the sectioned wrapper, not
        // settingsAdapter, is the adapter set on the RecyclerView.
        mSectionedAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(mSectionedAdapter);
    }

    @Override
    public void onSettingChanged(final SettingModel setting) {

    }

    @Override
    public void onSettingClicked(final Context context, final SettingModel setting) {

        // Prefs are only read to preselect the current choice; writes go through SettingsManager.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A String switch on a null tertiaryText throws NullPointerException; unknown keys fall to
        // default and open nothing.
        switch (setting.tertiaryText) {

            case "prefPlayerMode":

                final List<String> players = Arrays.asList(getResources().getStringArray(R.array.playerModes));

                new MaterialDialog.Builder(context).theme(Theme.LIGHT)
                        .titleColorRes(R.color.redPrimary)
                        .title("Select Player Mode")
                        .items(players)
                        .itemsCallbackSingleChoice(prefs.getInt("prefPlayerMode", 0), (dialog, itemView, which, text) -> {
                            // The chosen text is matched case-insensitively against the
                            // playerModes array. The first entry gives mode 0, the second gives 1
                            // and any other text gives 2, so picking the third label stores 2.
                            // Empty text leaves the mode unchanged.
                            if (text.toString()
                                    .isEmpty() == false) {
                                if (text.toString()
                                        .equalsIgnoreCase(getResources().getStringArray(R.array.playerModes)[0])) {
                                    SettingsManager.getInstance().setPlayerMode(0);
                                } else if (text.toString()
                                        .equalsIgnoreCase(getResources().getStringArray(R.array.playerModes)[1])) {
                                    SettingsManager.getInstance().setPlayerMode(1);
                                } else {
                                    SettingsManager.getInstance().setPlayerMode(2);
                                }

                            }
                            // Returning true lets the dialog accept the selection.
                            return true;
                        })
                        .positiveText("Choose")
                        .show();

                break;

            case "prefVolumeMode":

                final List<String> volumeModes = Arrays.asList(getResources().getStringArray(R.array.volumeModes));

                new MaterialDialog.Builder(context).theme(Theme.LIGHT)
                        .titleColorRes(R.color.redPrimary)
                        .title("Select Volume Mode")
                        .items(volumeModes)
                        .itemsCallbackSingleChoice(prefs.getInt("prefVolumeMode", 0), (dialog, itemView, which, text) -> {
                            // Only the first two volumeModes entries map to a mode (0 and 1); any
                            // other text, and empty text, stores nothing.
                            if (text.toString()
                                    .isEmpty() == false) {
                                if (text.toString()
                                        .equalsIgnoreCase(getResources().getStringArray(R.array.volumeModes)[0])) {
                                    SettingsManager.getInstance().setVolumeMode(0);
                                } else if (text.toString()
                                        .equalsIgnoreCase(getResources().getStringArray(R.array.volumeModes)[1])) {
                                    SettingsManager.getInstance().setVolumeMode(1);
                                }
                            }
                            return true;
                        })
                        .positiveText("Choose")
                        .show();
                break;
            default:
                break;
        }
    }
}
