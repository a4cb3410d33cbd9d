// Stands in for com.polyak.iconswitch.IconSwitch (icon-switch, not served): a two-sided switch,
// drawn as a track with its thumb on the checked side; a tap moves it to the other side.
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's switch, which draws an icon on each side, this one draws only a light grey
 * track with a dark grey circle on the checked side.
 */
public class IconSwitch extends View {
    public enum Checked {
        LEFT, RIGHT
    }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public Checked getChecked() {
        return checked;
    }

    public void setChecked(Checked checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            if (listener != null) {
                listener.onCheckChanged(checked);
            }
        }
    }

    public void toggle() {
        setChecked(checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(checked == Checked.LEFT ? radius : getWidth() - radius, radius, radius, paint);
    }
}
