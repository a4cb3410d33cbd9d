// Stands in for me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable
// (materialprogressbar, not served; material-dialogs draws its indeterminate bar with it): a faint
// track with a segment in the tint colour that moves across it as the level runs.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Only follows the level here; the library's drawable runs its own animation.
 */
public class IndeterminateHorizontalProgressDrawable extends TintedProgressDrawable {

    public IndeterminateHorizontalProgressDrawable(Context context) {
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
        float segment = bounds.width() / 3f;
        float start = bounds.left - segment + (bounds.width() + segment) * getLevel() / 10000f;
        canvas.drawRect(Math.max(bounds.left, start), bounds.top, Math.min(bounds.right, start + segment), bounds.bottom, paint);
    }
}
