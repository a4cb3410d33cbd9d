// Stands in for com.flipboard.bottomsheet.BottomSheetLayout (bottomsheet-core, not served): a
// layout that shows a sheet view at its bottom over a dimmed backdrop; a tap on the backdrop
// dismisses the sheet.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View backdrop;
    private View sheetView;
    private boolean peekOnDismiss;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a dismissed sheet should first fall back to its peek height; kept as an option. */
    public void setPeekOnDismiss(boolean peekOnDismiss) {
        this.peekOnDismiss = peekOnDismiss;
    }

    /**
     * The sheet appears at once at full height, with no slide-in and no peek state, unlike the
     * library, which animates it up.
     */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        backdrop = new View(getContext());
        backdrop.setBackgroundColor(0x99000000);
        backdrop.setOnClickListener(v -> dismissSheet());
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(backdrop);
            sheetView = null;
            backdrop = null;
        }
    }
}
