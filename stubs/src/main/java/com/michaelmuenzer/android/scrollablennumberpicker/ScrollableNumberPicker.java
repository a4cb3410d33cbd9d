// Stands in for com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker
// (scrollablennumberpicker, not served): a value between a minus and a plus button; each tap
// steps it by one (not below zero) and reports it to the listener.
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrollableNumberPicker extends LinearLayout {
    private final TextView valueText;
    private int value;
    private ScrollableNumberPickerListener listener;

    /**
     * Unlike the library, the XML attributes for the start value, limits and step are ignored:
     * this picker starts at zero and has no upper limit.
     */
    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> step(-1));
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setText(String.valueOf(value));
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> step(1));
        addView(minus);
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plus);
    }

    public void setListener(ScrollableNumberPickerListener listener) {
        this.listener = listener;
    }

    private void step(int by) {
        value = Math.max(0, value + by);
        valueText.setText(String.valueOf(value));
        if (listener != null) {
            listener.onNumberPicked(value);
        }
    }
}
