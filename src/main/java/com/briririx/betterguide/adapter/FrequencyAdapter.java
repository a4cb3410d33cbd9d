/*
 * Lists ItemModal frequency steps in a RecyclerView. Each row shows a 1-based index, a single
 * frequency or a low-high range, and a minutes:seconds duration, with a drag handle and a delete
 * button. Rows are reordered through swapItems. onItemRemoved only notifies, so the item must
 * already be gone from the shared list. Positions in selectedPositions swap a row to its selected
 * layout. Separately, the inherited isSelected(position) picks the highlighted colours of the
 * normal layout. Touching a drag handle passes the holder to the listener.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.interfaces.CustomJourneyRecyclerItemListener;
import com.briririx.betterguide.models.ItemModal;
import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;

import rmn.androidscreenlibrary.ASSL;

public class FrequencyAdapter extends SelectableAdapter{
	
	private final Activity activity;
	private final CustomJourneyRecyclerItemListener listener;
	private ArrayList<ItemModal> modals;
	private final ArrayList<Integer> selectedPositions = new ArrayList<>();
	
	public int editPosition = 0;
	private boolean selected = false;
	public boolean editing = false;
	private WeakHandler handler = new WeakHandler();
	
	
	public FrequencyAdapter(Activity activity, ArrayList<ItemModal> modals, CustomJourneyRecyclerItemListener listener) {
		this.activity = activity;
		this.modals = modals;
		this.listener = listener;
		
	}
	
	public void resetSelection(){
		clearSelections();
	}
	
	/**
	 * An out-of-range position makes Collections.swap throw. That is caught, logged to Crashlytics
	 * and returned as false with no notify. An empty list also returns false.
	 */
	public boolean swapItems(int fromPosition, int toPosition){
		boolean swapped = false;
		try {
			if(!modals.isEmpty()) {
				Collections.swap(modals, fromPosition, toPosition);
				notifyItemMoved(fromPosition, toPosition);
				swapped = true;
			}
		}catch (Exception e){
			Crashlytics.logException(e);
		}
		return swapped;
	}
	
	public void onItemRemoved(int position) {
		notifyItemRemoved(position);
		// The full refresh 500 ms later rebinds every row, so rows after the removed one get their
		// new 1-based numbers and even/odd backgrounds. notifyItemRemoved alone does not rebind
		// them.
		handler.postDelayed(() -> notifyDataSetChanged(), 500);
		
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCustomJourneyViewHolder(parent, viewType);
	}
	
	public CustomJourneyViewHolder createCustomJourneyViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frequency_item, parent, false);
		return new CustomJourneyViewHolder(activity, view, listener);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCustomJourneyViewHolder((CustomJourneyViewHolder)holder, position);
		
	}
	
	public void bindCustomJourneyViewHolder(CustomJourneyViewHolder holder, int position) {
		// selected is an adapter field reset on every bind, so it only holds the result for the
		// row being bound.
		selected = false;
		ItemModal modal = getModal(position);
		
		if(modal != null){
			
			// A linear scan. Each Integer is unboxed to compare with position.
			for (int x = 0; x < selectedPositions.size(); x++) {
				if(selectedPositions.get(x) == position){
					selected = true;
				}
			}
			if(selected) {
				holder.selectedLayout.setVisibility(View.VISIBLE);
				holder.normalLayout.setVisibility(View.GONE);
			}
			else {
				holder.selectedLayout.setVisibility(View.GONE);
				holder.normalLayout.setVisibility(View.VISIBLE);
				if(!modal.isRange()){
					// Position 0 with frequency "432" shows "1  Hz- 432".
					holder.frequencyText.setText((position+1) + "  Hz- " + modals.get(position).getFrquency());
				}
				else {
					// A range item holds "low,high"; a value with no comma makes range[1] throw.
					String[] range = modals.get(position).getFrquency().split(",");
					// "100,200" at position 2 shows "3  Hz- 100 - 200".
					holder.frequencyText.setText((position+1) + "  Hz- " + range[0] + " - " + range[1] );
				}
				
				// Seconds are zero-padded to two digits and minutes are not: 3 minutes 5 seconds
				// shows "3:05".
				holder.timeText.setText(modals.get(position).getMinutes() + ":" +  String.format("%02d", modals.get(position).getSeconds()));
				
				// Change background color
				if (isSelected(position)) {
					holder.container.setBackgroundResource(R.drawable.item_selector);
					holder.frequencyText.setTextColor(Color.parseColor("#ffffff"));
					holder.timeText.setTextColor(Color.parseColor("#ffffff"));
					holder.dragHandle.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
				}
				else {
					// Unselected rows alternate backgrounds by position parity, so a moved row's
					// colour updates only when it is rebound.
					if(position%2==0) {
						holder.container.setBackgroundResource(R.drawable.item_bg_even);
					}
					else
						holder.container.setBackgroundResource(R.drawable.item_bg_odd);
					
					holder.frequencyText.setTextColor(Color.parseColor("#000000"));
					holder.timeText.setTextColor(Color.parseColor("#000000"));
					holder.dragHandle.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public boolean isPositionSelected(int position) {
		
		return isSelected(position);
	}
	
	/**
	 * Stores positions, not items. After a swap or removal, a stored entry refers to whatever item
	 * now sits at that position.
	 */
	public void setPositionSelected(boolean selected, int position) {
		
		if(selected){
			selectedPositions.add(position);
		}
		else {
			for (int x = 0; x < selectedPositions.size(); x++) {
				if(selectedPositions.get(x) == position){
					selectedPositions.remove(x);
				}
			}
		}
	}
	
	public ItemModal getModal(int position) {
		// An out-of-range position gives null, and the bind then leaves the row untouched.
		return (((position >= 0) && (position < modals.size())) ? modals.get(position) : null);
	}
	
	@Override
	public int getItemCount() {
		return modals.size();
	}
	
	public class CustomJourneyViewHolder extends RecyclerView.ViewHolder implements  View.OnTouchListener{
		final RelativeLayout normalLayout;
		final LinearLayout selectedLayout;
		
		public final TextView frequencyText;
		private final Context context;
		private final CustomJourneyRecyclerItemListener listener;
		private final FrameLayout container;
		public final TextView timeText;
		
		public final ImageView dragHandle;
		
		public final ImageButton deleteButton;
		
		public CustomJourneyViewHolder(Context context, View view, CustomJourneyRecyclerItemListener listener) {
			super(view);
			this.context = context;
			this.listener = listener;
			timeText=  view.findViewById(R.id.timeText);
			normalLayout = view.findViewById(R.id.normalLayout);
			selectedLayout = view.findViewById(R.id.selectedLayout);
			frequencyText = view.findViewById(R.id.frequencyText);
			container =  view.findViewById(R.id.container);
			dragHandle =  view.findViewById(R.id.dragHandle);
			deleteButton =  view.findViewById(R.id.deleteButton);
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			if (width <= 1535) {
				// On screens 1535 px wide or less, the container gets a fixed height of 70 px
				// before ASSL.a is applied.
				container.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				                                                         70));
				ASSL.a(container);
			}
			dragHandle.setOnTouchListener(this);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(listener != null){
					listener.onViewHolderClicked(this);
				}
			}
			// Returning false leaves the touch unconsumed, so the handle's own touch handling
			// still runs.
			return false;
		}
	}
	public int getFirstSelectedPosition(){
		// Casts the first entry of getSelectedItemPositions() to int, so at least one position
		// must be selected.
		return (int) getSelectedItemPositions().get(0);
	}
}
