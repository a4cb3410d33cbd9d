/*
 * Shows parallel lists of labels and numeric values as rows, each with a label, a signed
 * one-decimal value and a progress bar. Rows are counted from the label list, so the value list
 * must hold at least as many entries.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briririx.betterguide.R;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.ViewHolder> {

    private final Activity activity;
    private List<String> labels = new ArrayList<>();
    private List<Double> values = new ArrayList<>();

    public VoiceAdapter(final Activity activity, final List<String> labels,
                        final List<Double> values) {
        this.activity = activity;
        this.labels = labels;
        this.values = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.model_voice_analysis, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.labelText.setText(labels.get(position));

        String val = "" + String.valueOf(values.get(position));
        // Cutting two characters past the point keeps one digit after it, truncating instead of
        // rounding: 3.14159 gives 3.1 and -2.57 gives -2.5.
        int point = val.indexOf(".");
        // Only values above zero get a plus sign, so 0.0 shows as 0.0 and negatives keep their own
        // minus.
        if (values.get(position) > 0)
            holder.valueText.setText("+" + val.substring(0, point + 2));
        else holder.valueText.setText(val.substring(0, point + 2));

        holder.progressBar.setProgress(toProgress(values.get(position)));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    private int toProgress(final double value) {
        // The cast drops the fraction toward zero, so 42.9 gives progress 42 and -3.7 gives -3.
        return ((int) value);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelText;
        public final TextView valueText;

        public final ProgressBar progressBar;
        private final LinearLayout container;

        public ViewHolder(final View root) {
            super(root);
            this.labelText = (TextView) root.findViewById(R.id.labelText);
            this.container = (LinearLayout) root.findViewById(R.id.container);
            this.valueText = (TextView) root.findViewById(R.id.valueText);
            this.progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
            // The bar stays full until the first bind replaces it with the row's value.
            progressBar.setProgress(100);

            final Display display = activity.getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            // On screens narrower than 1536 pixels, the container first gets match-parent width
            // and wrap-content height params and is then handed to ASSL.a.
            if (screenWidth < 1536) {
                container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ASSL.a(container);
            }
        }
    }

}
