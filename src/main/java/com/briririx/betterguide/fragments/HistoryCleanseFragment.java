/*
 * Shows the signed-in user's cleanse history from the local Realm store and refreshes it when a
 * HistoryLoadCompleteEvent arrives while the fragment is started. The list is loaded once when the
 * view is made; later reloads clear and refill it in place and then notify the adapter. A
 * WeakHandler posts a syncing notice after three seconds and is cleared when the view is
 * destroyed, and a ready notice follows each load event. Repeated taps on the voice-recording
 * label open a chooser that stores the voice analysis source in Prefs.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.HistoryCleanseAdapter;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.events.HistoryLoadCompleteEvent;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.HistoryItem;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;

import org.aviran.cookiebar2.CookieBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

public class HistoryCleanseFragment extends Fragment {

	private RecyclerView recyclerView;

	private HistoryCleanseAdapter adapter;
	private ArrayList<HistoryItem> items = new ArrayList<>();
	private WeakHandler handler = new WeakHandler();
	/**
	 * Time in milliseconds of the last reload; it starts at zero, so the first load event always
	 * reloads.
	 */
	private long lastLoadTime;

	/**
	 * Counts taps on the voice-recording label since the chooser last opened.
	 */
	private int tapCount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(2130968690, container, false);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// On displays narrower than 1536 pixels the container layout is handed to ASSL with the
		// values 1134 and 720.
		if (width < 1536) {

			RelativeLayout relative = (RelativeLayout) rootView.findViewById(R.id.container);

			ASSL assl = new ASSL(getActivity(), relative, 1134, 720, false);
		}

		// five taps open the voice analysis source chooser
		TextView voiceRecordingLabel = (TextView) rootView.findViewById(R.id.voice_recording);
		voiceRecordingLabel.setOnClickListener(v -> {

			// The counter is checked before it grows: the first five taps raise it from 0 to 5,
			// and the sixth opens the chooser and resets it to 0.
			if(tapCount >= 5){
				tapCount = 0;
				new MaterialDialog.Builder(getActivity())
						.title("Voice Analysis Source")
						.items(2131689532)
						.itemsCallbackSingleChoice(Prefs.getInstance(getActivity()).getInt("voiceAnalysisSource", 0), (MaterialDialog dialog, View view, int which, CharSequence text) -> {
							Prefs.getInstance(getActivity()).putInt("voiceAnalysisSource", which);
							return true;
						})
						.positiveText("Choose")
						.show();
			}else {
				tapCount++;
			}
		});

		recyclerView = (RecyclerView)rootView.findViewById(R.id.historyList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The list returned by HistoryRealmHelper replaces the empty field list and goes to the
		// adapter; later reloads change this same list in place.
		items = HistoryRealmHelper.loadHistoryItems(Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class));

		adapter = new HistoryCleanseAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);

		TextView goBackTextView = (TextView)rootView.findViewById(R.id.go_back);
		SpannableString content = new SpannableString("Go back");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		goBackTextView.setText(content);

		LinearLayout back = (LinearLayout)rootView.findViewById(R.id.back_btn);
		// The back control returns to Discover through MainActivity.
		back.setOnClickListener(v ->{
			((MainActivity)getActivity()).openDiscover();
		});

		handler.postDelayed(() -> {
			// Three seconds after the view is made, the syncing notice appears only if
			// AppController reports that it is ready.
			if(AppController.getInstance().isReady()) {
				showSyncingDialog();
			}
		}, 3000);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The syncing notice needs this screen; it is posted again when the view is made again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop(){
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHistoryLoadCompleteEvent(HistoryLoadCompleteEvent event){
		// Reloads at most once every three seconds: with the last reload at 10000 ms, an event at
		// 12000 ms is skipped and one at 13001 ms reloads. The login is read again from Prefs for
		// each reload.
		if(lastLoadTime + 3000 < System.currentTimeMillis()) {
			lastLoadTime = System.currentTimeMillis();
			items.clear();
			DataLogin dataLogin = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);
			items.addAll(HistoryRealmHelper.loadHistoryItems(dataLogin));
			adapter.notifyDataSetChanged();

			// An empty result after a reload shows an error dialog; a skipped reload never shows
			// one.
			if (items.size() == 0) {
				BasicDialog dialog = new BasicDialog();
				dialog.showDialog(getActivity(), "Error!", "No Info Available", false, false, 0);
			}
		}
		// The ready notice shows for every event, even when the reload was skipped.
		showSyncReadyDialog();
	}

	/**
	 * Bottom notice that stays up for up to three minutes unless dismissed.
	 */
	private void showSyncingDialog(){
		CookieBar.build(getActivity())
				.setTitle("Syncing Cleanse History")
				.setMessage("You can dismiss this dialog and we will let you know when it's ready")
				.setIcon(2130837745)
				.setIconAnimation(2131099655)
				.setTitleColor(R.color.white)
				.setMessageColor(R.color.white)
				.setActionColor(R.color.white)
				.setBackgroundColor(2131623963)
				.setCookiePosition(Gravity.BOTTOM)
				.setDuration(3 * 60 * 1000)
				.setAction("Dismiss", () -> CookieBar.dismiss(getActivity()))
				.show();
	}

	/**
	 * Five-second bottom notice confirming that the cleanse history is synced.
	 */
	private void showSyncReadyDialog(){
		CookieBar.build(getActivity())
				.setTitle("Ready!")
				.setMessage("Your cleanse history is now synced")
				.setIcon(2130837699)
				.setTitleColor(R.color.white)
				.setMessageColor(R.color.white)
				.setActionColor(R.color.white)
				.setBackgroundColor(2131623963)
				.setCookiePosition(Gravity.BOTTOM)
				.setDuration(5 * 1000)
				.setAction("Dismiss", () -> CookieBar.dismiss(getActivity()))
				.show();
	}
}
