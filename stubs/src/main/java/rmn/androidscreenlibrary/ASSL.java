// Stands in for rmn.androidscreenlibrary.ASSL (a loose jar, not served): scales a view tree laid
// out for a design screen (height x width in px, e.g. 1134 x 720) to the activity's screen.
package rmn.androidscreenlibrary;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ASSL {
    private static float xScale = 1f;
    private static float yScale = 1f;

    /**
     * Computes the factors from the screen size over the design size and scales rootView's tree.
     * keepRatio (passed true for dialogs) scales both axes by the smaller factor.
     */
    public ASSL(Activity activity, ViewGroup rootView, int designHeight, int designWidth, boolean keepRatio) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        xScale = (float) size.x / designWidth;
        yScale = (float) size.y / designHeight;
        if (keepRatio) {
            xScale = yScale = Math.min(xScale, yScale);
        }
        a(rootView);
    }

    /** The vertical scale last computed (1 before any). */
    public static float a() {
        return yScale;
    }

    /** Scales the sizes, margins, paddings and text sizes of view's tree by the last factors. */
    public static void a(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) params.width = scale(params.width, xScale);
            if (params.height > 0) params.height = scale(params.height, yScale);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * xScale), Math.round(margins.topMargin * yScale),
                        Math.round(margins.rightMargin * xScale), Math.round(margins.bottomMargin * yScale));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * xScale), Math.round(view.getPaddingTop() * yScale),
                Math.round(view.getPaddingRight() * xScale), Math.round(view.getPaddingBottom() * yScale));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * Math.min(xScale, yScale));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                a(group.getChildAt(i));
            }
        }
    }

    /** Same as a(View): scales one row's tree by the last factors. */
    public static void Init(View view) {
        a(view);
    }

    private static int scale(int value, float factor) {
        return Math.max(1, Math.round(value * factor));
    }
}
