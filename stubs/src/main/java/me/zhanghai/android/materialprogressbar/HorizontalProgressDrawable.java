// Stands in for me.zhanghai.android.materialprogressbar.HorizontalProgressDrawable
// (materialprogressbar, not served; material-dialogs draws its determinate bar with it): a faint
// track and, over it, the part done in the tint colour.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * No secondary-progress layer here, unlike the library's drawable.
 */
public class HorizontalProgressDrawable extends TintedProgressDrawable {

    public HorizontalProgressDrawable(Context context) {
        super(context);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(4 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int alpha = paint.getAlpha();
        paint.setAlpha(alpha / 4);
        canvas.drawRect(bounds, paint);
        paint.setAlpha(alpha);
        canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width() * getLevel() / 10000f, bounds.bottom, paint);
    }
}
