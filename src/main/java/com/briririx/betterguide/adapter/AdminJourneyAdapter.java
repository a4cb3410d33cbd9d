/*
 * Shows a list of Journey objects in a RecyclerView, one row per journey with only its name, and
 * passes row taps to a listener as an adapter position. The adapter keeps a reference to the
 * caller's list, not a copy, so the caller must change that list and then notify the adapter.
 * getJourney lets the listener turn a reported position back into its item.
 */
package com.briririx.betterguide.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.interfaces.AdminJourneyRecyclerItemListener;
import com.briririx.betterguide.models.Journey;

import java.util.ArrayList;

public class AdminJourneyAdapter extends RecyclerView.Adapter{
	private final Context context;
	private ArrayList<Journey> journeys = new ArrayList<>();
	private final AdminJourneyRecyclerItemListener listener;
	
	public AdminJourneyAdapter(Context context, ArrayList<Journey> journeys, AdminJourneyRecyclerItemListener listener) {
		this.context = context;
		this.journeys = journeys;
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is one view type, so viewType is passed along but never chooses a layout.
		return createPhaseViewHolder(parent, viewType);
	}
	
	public AdminJourneyAdapter.PhaseViewHolder createPhaseViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_admin_journey_item, parent, false);
		return new PhaseViewHolder(view, listener);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPhaseViewHolder((AdminJourneyAdapter.PhaseViewHolder)holder, position);
		
	}
	
	/**
	 * A null entry skips setText, so a recycled row keeps the name it showed before.
	 */
	public void bindPhaseViewHolder(AdminJourneyAdapter.PhaseViewHolder holder, int position) {
		Journey journey = journeys.get(position);
		if(journey != null){
			holder.nameText.setText(journey.getJourneyName());
		}
	}
	
	@Override
	public int getItemCount() {
		return journeys.size();
	}
	
	public Journey getJourney(int position){
		return journeys.get(position);
	}
	
	public class PhaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public final TextView nameText;
		private final AdminJourneyRecyclerItemListener listener;
		private final RelativeLayout container;
		
		public PhaseViewHolder( View view, AdminJourneyRecyclerItemListener listener) {
			super(view);
			this.listener = listener;
			nameText =  view.findViewById(R.id.name_text);
			container = view.findViewById(R.id.container);
			// Only the container is clickable. getAdapterPosition() can be
			// RecyclerView.NO_POSITION (-1) while a layout update is pending.
			container.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			if(listener != null){
				listener.onJourneyItemClicked(getAdapterPosition());
			}
		}
	}
}
