// Stands in for org.aviran.cookiebar2.CookieBar (cookiebar2, not served): a bar with an icon, a
// title, a message and an action, laid over the activity's window at its top or bottom for a
// while.
package org.aviran.cookiebar2;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieBar {
    private static final String TAG = "cookiebar";

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    /** Removes the bar shown on the activity, if any. */
    public static void dismiss(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View cookie = decor.findViewWithTag(TAG);
        if (cookie != null) {
            decor.removeView(cookie);
        }
    }

    public interface OnActionClickListener {
        void onClick();
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private int iconResId;
        private int iconAnimationResId;
        private int titleColor;
        private int messageColor;
        private int actionColor;
        private int backgroundColor;
        private int cookiePosition;
        private long duration;
        private String action;
        private OnActionClickListener onActionClickListener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /** An animator resource played on the icon. */
        public Builder setIconAnimation(int iconAnimationResId) {
            this.iconAnimationResId = iconAnimationResId;
            return this;
        }

        public Builder setTitleColor(int titleColorResId) {
            this.titleColor = titleColorResId;
            return this;
        }

        public Builder setMessageColor(int messageColorResId) {
            this.messageColor = messageColorResId;
            return this;
        }

        public Builder setActionColor(int actionColorResId) {
            this.actionColor = actionColorResId;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColorResId) {
            this.backgroundColor = backgroundColorResId;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM of the window. */
        public Builder setCookiePosition(int cookiePosition) {
            this.cookiePosition = cookiePosition;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAction(String action, OnActionClickListener onActionClickListener) {
            this.action = action;
            this.onActionClickListener = onActionClickListener;
            return this;
        }

        /** Replaces any bar already shown on the activity and removes this one after the duration. */
        public void show() {
            dismiss(activity);

            LinearLayout cookie = new LinearLayout(activity);
            cookie.setTag(TAG);
            cookie.setGravity(Gravity.CENTER_VERTICAL);
            cookie.setPadding(24, 24, 24, 24);
            if (backgroundColor != 0) cookie.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));

            if (iconResId != 0) {
                ImageView icon = new ImageView(activity);
                icon.setImageResource(iconResId);
                cookie.addView(icon);
                if (iconAnimationResId != 0) {
                    Animator animator = AnimatorInflater.loadAnimator(activity, iconAnimationResId);
                    animator.setTarget(icon);
                    animator.start();
                }
            }

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(24, 0, 24, 0);
            texts.addView(text(title, titleColor));
            texts.addView(text(message, messageColor));
            cookie.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            if (action != null) {
                TextView actionView = text(action, actionColor);
                actionView.setOnClickListener(v -> onActionClickListener.onClick());
                cookie.addView(actionView);
            }

            // The bar is added to the decor view at once and removed at once when the delay ends,
            // whereas CookieBar slides it in and out with animations.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(cookie, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, cookiePosition));
            // With no duration set the delay is 0, so the bar is removed almost as soon as it is
            // shown, whereas CookieBar shows it for 2000 ms by default.
            cookie.postDelayed(() -> decor.removeView(cookie), duration);
        }

        private TextView text(String value, int colorResId) {
            TextView view = new TextView(activity);
            view.setText(value);
            if (colorResId != 0) view.setTextColor(ContextCompat.getColor(activity, colorResId));
            return view;
        }
    }
}
