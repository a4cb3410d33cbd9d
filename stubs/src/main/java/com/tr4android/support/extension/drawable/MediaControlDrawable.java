// Stands in for com.tr4android.support.extension.drawable.MediaControlDrawable (appcompat-extension,
// not served): a media control icon in one colour: a play triangle, two pause bars or a stop square.
package com.tr4android.support.extension.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MediaControlDrawable extends Drawable {
    public enum State {
        PLAY, PAUSE, STOP
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private State state;

    private MediaControlDrawable(int color, float padding, State state) {
        paint.setColor(color);
        this.padding = padding;
        this.state = state;
    }

    /**
     * The new state shows at once on the next draw, with no transition, while the library's
     * drawable animates the change from one shape to the other.
     */
    public void setMediaControlState(State state) {
        this.state = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height()) - 2 * padding;
        float left = bounds.exactCenterX() - size / 2;
        float top = bounds.exactCenterY() - size / 2;
        if (state == State.PLAY) {
            Path triangle = new Path();
            triangle.moveTo(left + size * 0.2f, top);
            triangle.lineTo(left + size, top + size / 2);
            triangle.lineTo(left + size * 0.2f, top + size);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else if (state == State.PAUSE) {
            canvas.drawRect(left + size * 0.15f, top, left + size * 0.4f, top + size, paint);
            canvas.drawRect(left + size * 0.6f, top, left + size * 0.85f, top + size, paint);
        } else {
            canvas.drawRect(left + size * 0.1f, top + size * 0.1f, left + size * 0.9f, top + size * 0.9f, paint);
        }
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

    public static class Builder {
        private int color;
        private float padding;
        private State initialState;

        public Builder(Context context) {
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder setInitialState(State initialState) {
            this.initialState = initialState;
            return this;
        }

        public MediaControlDrawable build() {
            return new MediaControlDrawable(color, padding, initialState);
        }
    }
}
