// Stands in for com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPickerListener
// (scrollablennumberpicker, not served): told each value the picker steps to.
package com.michaelmuenzer.android.scrollablennumberpicker;

public interface ScrollableNumberPickerListener {
    void onNumberPicked(int value);
}
