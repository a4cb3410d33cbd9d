/*
 * Renders Journey cards in a RecyclerView and sends button taps to a listener. Each card varies
 * with whether the journey is custom, protected or synced, and whether
 * BetterGuideService.currentJourney is this journey. Download controls appear only in playback
 * mode 2 for journeys that are not synced. Progress arrives through updateProgress as a partial
 * change carrying the percentage as payload, and the payload bind updates only the matching row's
 * progress view instead of rebinding the whole card. Stable ids come from each journey's hashCode,
 * so RecyclerView can match rows across data-set changes.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.controls.FreshDownloadView;
import com.briririx.betterguide.controls.WrapContentDraweeView;
import com.briririx.betterguide.interfaces.DiscoverRecyclerItemListener;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.services.BetterGuideService;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class DiscoverAdapter extends RecyclerView.Adapter{
	private final Activity activity;
	private ArrayList<Journey> journeys = new ArrayList<>();
	private final DiscoverRecyclerItemListener listener;
	
	public DiscoverAdapter(Activity activity, ArrayList<Journey> journeys, DiscoverRecyclerItemListener listener) {
		this.activity = activity;
		this.journeys = journeys;
		this.listener = listener;
		// This call has to come before an observer is registered, because RecyclerView rejects
		// changing stable ids once the adapter is observed.
		setHasStableIds(true);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createJourneyViewHolder(parent, viewType);
	}
	
	public JourneyViewHolder createJourneyViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_journey_item, parent, false);
		return new JourneyViewHolder(view, listener);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindJourneyViewHolder((JourneyViewHolder)holder, position);
		
	}
	
	public void updateProgress(int position, int percentage){
		
		// The Integer reaches bindJourneyViewHolderPayload as payloads.get(0). For example,
		// updateProgress(3, 40) rebinds only row 3 and sets its progress to 40.
		notifyItemChanged(position, new Integer(percentage));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		bindJourneyViewHolderPayload((JourneyViewHolder)holder, position, payloads);
	}
	
	public void bindJourneyViewHolderPayload(JourneyViewHolder holder, int position,
	                                         List<Object> payloads) {
		
		// An empty payload list means a full rebind. The superclass's three-argument bind forwards
		// to the two-argument one, which runs bindJourneyViewHolder.
		if(!payloads.isEmpty()){
			Journey journey = journeys.get(position);
			
			// Progress is drawn only when a current journey exists, playback mode is 2, this
			// journey is not synced, and its id matches the current one ignoring case. Otherwise
			// the payload is dropped and the row is left untouched.
			if((BetterGuideService.currentJourney != null) && (SettingsManager.getInstance().getPlaybackMode() == 2)){
				if(!journey.isSync()){
					if(journey.getJourneyId().equalsIgnoreCase(BetterGuideService.currentJourney.getJourneyId())) {
						holder.progressView.setVisibility(View.VISIBLE);
						holder.statusText.setText("Downloading");
						holder.progressView.setProgress((int) payloads.get(0));
					}
				}
			}
		}
		else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}
	
	@Override
	public long getItemId(int position) {
		return journeys.get(position).hashCode();
	}
	
	public void bindJourneyViewHolder(JourneyViewHolder holder, int position) {
		Journey journey = journeys.get(position);
		if(journey != null){


			// For a non-custom journey in mode 2 that is not synced, the download container shows.
			// Only the journey the service is working on gets "Downloading" and the progress view;
			// other unsynced journeys read "Download". Synced journeys, or any mode other than 2,
			// read "Begin Journey" with no download controls.
			if(!journey.isCustom()){
				if((SettingsManager.getInstance().getPlaybackMode() == 2)){
					if(!journey.isSync()){
						holder.downloadContainer.setVisibility(View.VISIBLE);
						if(BetterGuideService.currentJourney != null) {
							if(journey.getJourneyId().equalsIgnoreCase(BetterGuideService.currentJourney.getJourneyId())) {
								holder.progressView.setVisibility(View.VISIBLE);
								holder.statusText.setText("Downloading");
							}
							else {
								holder.progressView.setVisibility(View.GONE);
								holder.statusText.setText("Download");
							}
						}
						else {
							holder.progressView.setVisibility(View.GONE);
							holder.statusText.setText("Download");
						}
					}
					else {
						holder.downloadContainer.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.GONE);
						holder.statusText.setText("Begin Journey");
					}
				}
				else {
					holder.downloadContainer.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
					holder.statusText.setText("Begin Journey");
				}
			}
			
			// Custom journeys skipped the block above, so their status and download views are set
			// here, along with the edit and delete buttons and the default cover.
			if(journey.isCustom()){
				holder.lockIcon.setVisibility(View.GONE);
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.image.setBackgroundResource(R.drawable.cover_default);
				holder.image.setImageURI(null, activity);
				
				holder.downloadContainer.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				holder.statusText.setText("Begin Journey");
					

			}else {
				// Protected journeys show a lock and the default cover; others load a stored cover
				// if one exists. A null Uri cancels any load into the image and clears it, leaving
				// the default cover behind it.
				if(journey.isProtected()){
					holder.lockIcon.setVisibility(View.VISIBLE);
					// INVISIBLE, unlike GONE, keeps the space the buttons take, so the card's
					// layout does not shift between custom and non-custom rows.
					holder.editButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					holder.image.setBackgroundResource(R.drawable.cover_default);
					holder.image.setImageURI(null, activity);
				}
				else {
					holder.lockIcon.setVisibility(View.GONE);
					holder.editButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					String cover = JourneyManager.getInstance().getJourneyImageUrl(journey.getJourneyId());
					// With no stored cover the image is cleared, so a recycled row keeps no earlier
					// cover.
					if(cover != null){
						Uri coverUri = Uri.parse(cover);
						holder.image.setImageURI(coverUri, activity);
					}
					else holder.image.setImageURI(null, activity);
				}
			}
			// Both the title and the name text show the journey name.
			holder.titleText.setText(journey.getJourneyName());
			holder.nameText.setText(journey.getJourneyName());
			holder.descriptionText.setText(journey.getDescription());
		}
	}
	
	@Override
	public int getItemCount() {
		return journeys.size();
	}
	
	public Journey getJourney(int position){
		return journeys.get(position);
	}
	
	public class JourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private final TextView titleText;
		private final TextView nameText;
		private final TextView descriptionText;
		private final ImageView lockIcon;
		private final TextView editButton;
		private final TextView statusText;
		private final DiscoverRecyclerItemListener listener;
		private final WrapContentDraweeView image;
		private final TextView deleteButton;
		private final RelativeLayout container;
		private final View downloadContainer;
		private final FreshDownloadView progressView;
		
		public JourneyViewHolder(View view, DiscoverRecyclerItemListener listener) {
			super(view);
			this.listener = listener;
			container =  view.findViewById(R.id.container);
			image =  view.findViewById(R.id.journeyImage);
			titleText= view.findViewById(R.id.title_text);
			nameText= view.findViewById(R.id.name_text);
			descriptionText= view.findViewById(R.id.description_text);
			statusText =  view.findViewById(R.id.status_text);
			editButton = view.findViewById(R.id.edit_button);
			deleteButton =  view.findViewById(R.id.delete_button);
			lockIcon = view.findViewById(R.id.lock_icon);
			downloadContainer =  view.findViewById(R.id.download_container);
			progressView =  view.findViewById(R.id.progressView);
			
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
			
			image.setOnClickListener(this);
			statusText.setOnClickListener(this);
			editButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			// Edit goes to onDiscoverItemLongClicked and delete goes to onDiscoverItemClicked. The
			// image and the status text both go to onDiscoverItemAction.
			if(listener != null){
				if(v == editButton){
					listener.onDiscoverItemLongClicked(getAdapterPosition());
				}else{
					if(v == deleteButton){
						listener.onDiscoverItemClicked(getAdapterPosition());
					}else {
						listener.onDiscoverItemAction(getAdapterPosition());
					}
				}
			}
		}
	}
}
