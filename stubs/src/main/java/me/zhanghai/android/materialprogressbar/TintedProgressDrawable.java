// Stands in for the shared part of me.zhanghai.android.materialprogressbar's drawables
// (materialprogressbar, not served): one paint in the tint colour; the ProgressBar drives the level
// (0..10000), as progress for a determinate bar and as the animation phase for an indeterminate one.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

abstract class TintedProgressDrawable extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    TintedProgressDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * A tint set through setTintList never reaches the paint here, unlike the library.
     */
    @Override
    public void setTint(int tintColor) {
        paint.setColor(tintColor);
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
