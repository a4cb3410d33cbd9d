/*
 * Shows a list of setting models in one row type, filling each row's title and subtitle from its
 * model and showing the switch only for models whose number is 1. Each holder keeps the model last
 * bound to it. Row taps and switch changes hand that model to the listener, and with a null
 * listener both do nothing.
 */
package com.briririx.betterguide.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.controls.SettingsSwitch;
import com.briririx.betterguide.interfaces.SettingsRecyclerItemListener;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.models.SettingModel;

import java.util.ArrayList;

public class SettingsAdapter extends SelectableAdapter<SettingsAdapter.AdapterQueueHolder> {

    private final Context context;

    private final ArrayList<SettingModel> settings;

    private final SettingsRecyclerItemListener listener;

    private SharedPreferences preferences;

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up after a notify
     * call.
     */
    public SettingsAdapter(final Context context,
                           final ArrayList<SettingModel> settings, final SettingsRecyclerItemListener listener) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
        preferences = SettingsManager.getInstance().getPreferences();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, so one view type serves all positions.
        return 0;
    }

    @Override
    public AdapterQueueHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.model_settings, parent, false);
        return new AdapterQueueHolder(context, view, listener);
    }

    @Override
    public void onBindViewHolder(final AdapterQueueHolder holder, final int position) {
        // A position outside the list yields null, and the row is then left as it was, keeping
        // whatever a recycled holder showed before.
        final SettingModel model = getItem(position);
        if (model != null) {
            // Reset on every bind because holders are reused across positions.
            holder.divider.setVisibility(View.GONE);
            holder.container.setClickable(true);
            // Stored so the holder's click handlers report the model now on screen rather than one
            // from an earlier position.
            holder.model = model;
            holder.titleText.setText(model.primaryText);
            holder.subtitleText.setText(model.secondaryText);

            // Only a model number of exactly 1 gets a switch; 0, 2 or any other value hides it.
            if (model.number != 1)
                holder.toggle.setVisibility(View.GONE);
            else holder.toggle.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    private SettingModel getItem(final int position) {
        // Bounds-checked so callers get null instead of an exception for a bad position.
        return (position >= 0 && position < settings.size()) ? settings.get(position) : null;
    }

    public static class AdapterQueueHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private final Context context;

        final FrameLayout container;
        final TextView titleText, subtitleText;
        final SettingsSwitch toggle;
        final View divider;
        final SettingsRecyclerItemListener listener;
        /**
         * Null until the first bind, so a click before then passes null to the listener.
         */
        SettingModel model;

        public AdapterQueueHolder(final Context context, final View view, final SettingsRecyclerItemListener listener) {
            super(view);
            this.context = context;
            this.listener = listener;

            this.container = (FrameLayout) view.findViewById(R.id.container);
            this.titleText = (TextView) view.findViewById(R.id.primaryText);
            this.subtitleText = (TextView) view.findViewById(R.id.secondaryText);
            this.toggle = (SettingsSwitch) view.findViewById(R.id.toggle);
            this.divider = view.findViewById(R.id.divider);

            this.toggle.setOnCheckedChangeListener(this);
            this.container.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (listener != null)
                listener.onSettingClicked(context, model);
        }

        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
            if (listener != null)
                listener.onSettingChanged(model);
        }
    }

}
