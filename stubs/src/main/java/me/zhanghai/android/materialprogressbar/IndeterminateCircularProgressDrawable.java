// Stands in for me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
// (materialprogressbar, not served; material-dialogs draws its circular spinner with it): a
// three-quarter ring in the tint colour that turns as the level runs.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Only follows the level here; the library's drawable runs its own animation.
 */
public class IndeterminateCircularProgressDrawable extends TintedProgressDrawable {

    public IndeterminateCircularProgressDrawable(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(48 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(48 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF ring = new RectF(getBounds());
        float inset = paint.getStrokeWidth();
        ring.inset(inset, inset);
        canvas.drawArc(ring, 360f * getLevel() / 10000f, 270f, false, paint);
    }
}
