/*
 * Lists the phases of one Journey in a RecyclerView, one row per phase showing its name, and
 * passes taps on a row's container to a listener as an adapter position. The phase list is the one
 * journey.getPhases() returns at construction. Later edits reach the view only through that same
 * list, and only after the adapter is notified.
 */
package com.briririx.betterguide.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.interfaces.AdminPhaseRecyclerItemListener;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;

import java.util.ArrayList;

public class AdminPhaseAdapter extends RecyclerView.Adapter{
	private final Context context;
	private ArrayList<JourneyPhase> phases = new ArrayList<>();
	private final AdminPhaseRecyclerItemListener listener;
	private final Journey journey;
	
	public AdminPhaseAdapter(Context context, Journey journey, AdminPhaseRecyclerItemListener listener) {
		this.context = context;
		this.journey = journey;
		// journey must be non-null, because getPhases() is called on it directly.
		this.phases = journey.getPhases();
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPhaseViewHolder(parent, viewType);
	}
	
	public AdminPhaseAdapter.PhaseViewHolder createPhaseViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_admin_phase_item, parent, false);
		return new PhaseViewHolder(view, listener);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPhaseViewHolder((AdminPhaseAdapter.PhaseViewHolder)holder, position);
		
	}
	
	/**
	 * A null phase skips setText, so a recycled row keeps whatever name it showed before.
	 */
	public void bindPhaseViewHolder(AdminPhaseAdapter.PhaseViewHolder holder, int position) {
		JourneyPhase phase = phases.get(position);
		if(phase != null){
			holder.nameText.setText(phase.getPhaseName());
		}
	}
	
	@Override
	public int getItemCount() {
		return phases.size();
	}
	
	public class PhaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public final TextView nameText;
		private final AdminPhaseRecyclerItemListener listener;
		private final RelativeLayout container;
		private ImageButton actionButton;
		
		public PhaseViewHolder( View view, AdminPhaseRecyclerItemListener listener) {
			super(view);
			this.listener = listener;
			nameText =  view.findViewById(R.id.name_text);
			container =  view.findViewById(R.id.container);
			// actionButton is found but gets no listener here. Only the container reacts to taps.
			actionButton =  view.findViewById(R.id.actionButton);
			container.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			if(listener != null){
				// getAdapterPosition() may be -1 (NO_POSITION) if the tap arrives while the
				// adapter's data is being updated.
				listener.onPhaseItemClicked(getAdapterPosition());
			}
		}
	}
}
