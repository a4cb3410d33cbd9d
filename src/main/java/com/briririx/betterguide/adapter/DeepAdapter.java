/*
 * Shows VoiceScanPhase items as checkbox rows and keeps each phase's checked flag matched to its
 * checkbox. After each toggle it reports the whole list and the checked count to a listener.
 * Binding sets each checkbox from the model, and the holder's change callback writes the new state
 * back at the holder's adapter position. The list can be re-sorted in place by vaIndex or by a
 * string-as-number comparator, and numericSort records which order was applied last.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.briririx.betterguide.R;
import com.briririx.betterguide.helpers.StringAsNumberComparator;
import com.briririx.betterguide.interfaces.DeepAdapterListener;
import com.briririx.betterguide.models.VoiceScanPhase;

import java.util.ArrayList;
import java.util.Collections;

import rmn.androidscreenlibrary.ASSL;

public class DeepAdapter extends SelectableAdapter{
	
	private final Activity activity;
	private final ArrayList<VoiceScanPhase> phases;
	private final DeepAdapterListener listener;
	
	private boolean numericSort = false;
	
	public DeepAdapter(Activity activity, ArrayList<VoiceScanPhase> phases, DeepAdapterListener listener) {
		this.activity = activity;
		this.phases = phases;
		this.listener = listener;
	}
	
	public boolean isNumericSort() {
		return numericSort;
	}
	
	/**
	 * Counts with a full pass over the list, so each call costs O(n). onCheckedChanged calls it
	 * once or twice per toggle.
	 */
	public int countChecked(){
		
		int counter = 0;
		for (VoiceScanPhase phase: phases) {
			counter = phase.isChecked() ? counter + 1 : counter;
		}
		return counter;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAdapterQueueHolder(parent, viewType);
	}
	
	public AdapterQueueHolder createAdapterQueueHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.row_deep_item, parent, false);
		return new AdapterQueueHolder(activity, view, listener);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindAdapterQueueHolder((AdapterQueueHolder)holder, position);
		
	}
	
	public void bindAdapterQueueHolder(DeepAdapter.AdapterQueueHolder holder, int position) {
		VoiceScanPhase phase = getPhase(position);
		if(phase != null){
			holder.checkBox.setText(phase.getPhaseName());
			// setChecked fires onCheckedChanged when the recycled box held the other state, so the
			// listener can be called during binding.
			if(phase.isChecked()) {
				holder.checkBox.setChecked(true);
			}
			else {
				holder.checkBox.setChecked(false);
			}
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public int getItemCount() {
		return phases.size();
	}
	
	public void sortByVaIndex(){
		
		// The subtraction comparator sorts ascending by vaIndex: 3 against 7 gives -4, so 3 comes
		// first. The sort reorders the list shared with the caller.
		Collections.sort(phases, (o1, o2) -> (o1.getVaIndex() - o2.getVaIndex()));
		notifyDataSetChanged();
		numericSort = false;
	}
	
	public void sortByNumber(){
		
		StringAsNumberComparator comparator = new StringAsNumberComparator();
		Collections.sort(phases, comparator);
		notifyDataSetChanged();
		numericSort = true;
	}
	
	public ArrayList<VoiceScanPhase> getPhases() {
		return phases;
	}
	
	private VoiceScanPhase getPhase(int position) {
		// An out-of-range position gives null, and bindAdapterQueueHolder then leaves the row as
		// it is.
		return (((position >= 0) && (position < phases.size())) ? phases.get(position) : null);
	}
	
	public class AdapterQueueHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{
		final DeepAdapterListener listener;
		final CheckBox checkBox;
		private final Context context;
		private final FrameLayout container;
		
		public AdapterQueueHolder(Context context, View view, DeepAdapterListener listener) {
			super(view);
			this.context = context;
			this.listener = listener;
			
			container= view.findViewById(R.id.container);
			checkBox = view.findViewById(R.id.checkbox);
			
			// Reads the display size in pixels. Only the width is used: the container goes through
			// ASSL.a only when the width is 1535 px or less.
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			if (width <= 1535) {
				ASSL.a(container);
			}
			checkBox.setOnCheckedChangeListener(this);
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// countChecked() still excludes this row, because the model is updated only in the
			// else branch. With five already checked, a sixth is stored (5 is not > 5). A seventh
			// is not stored (6 > 5), but the listener still receives the list and count.
			if(isChecked && countChecked() > 5){

				if(listener != null){
					listener.onPhaseSelected(phases, countChecked());
				}
			}
			else {
				// Only the element at getAdapterPosition() changes. If that is NO_POSITION (-1),
				// no phase is updated.
				for (int x = 0; x <= phases.size() - 1; x++) {
					if(x == getAdapterPosition()){
						phases.get(x).setChecked(isChecked);
					}
				}
				listener.onPhaseSelected(phases, countChecked());
			}
		}
	}
}
