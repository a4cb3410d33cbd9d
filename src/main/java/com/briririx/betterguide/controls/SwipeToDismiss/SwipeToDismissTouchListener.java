/*
 * Per-gesture state, namely downView, downPosition, downX and downY, the velocity tracker and
 * swiping, lives from ACTION_DOWN until resetGesture runs on up or cancel. pendingPosition and the
 * posted dismissRunnable outlive the gesture and are shared by performDismiss,
 * processPendingDismisses and undoPendingDismiss. Moves and ups without a tracker fall through
 * untouched. onTouch returns true only for moves while a swipe is under way, so every other event
 * also reaches the list.
 */
package com.briririx.betterguide.controls.SwipeToDismiss;

import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe a row sideways to dismiss it, in two steps. A row swiped past half the list's width (or
 * flung) slides out and comes back as pending (onPendingDismiss), where it can be undone
 * (undoPendingDismiss) or deleted at once (processPendingDismisses); left alone it is deleted
 * (onDismiss) after the dismiss delay. One row is pending at a time: a new swipe deletes the one
 * pending. Swipes are ignored while the list scrolls (makeScrollListener).
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends RecyclerViewAdapter> implements View.OnTouchListener {
    private final SomeCollectionView recyclerView;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private final Handler handler = new Handler();
    /**
     * One Runnable instance is kept so that removeCallbacks cancels exactly the delete that was
     * posted.
     */
    private final Runnable dismissRunnable = this::processPendingDismisses;

    /**
     * Milliseconds; stays at 3000 unless setDismissDelay changes it.
     */
    private long dismissDelay = 3000;
    /**
     * Starts below 2, so the list's width is read on the next touch. A list not yet laid out
     * reports 0, which keeps the value below 2, so the width is read again on the touch after.
     */
    private int viewWidth = 1;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Holds plus or minus the slop, matching the swipe direction. It is subtracted from the
     * translation so the row moves from where the swipe was recognised instead of jumping by the
     * slop.
     */
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    private boolean paused;
    /**
     * NO_POSITION whenever no row is waiting for undo or deletion.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        this.slop = configuration.getScaledTouchSlop();
        // Set to 16 times the system minimum, so only a clearly fast fling dismisses a row dragged
        // less than half the width.
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * Milliseconds a pending row waits before it is deleted.
     */
    public void setDismissDelay(int dismissDelay) {
        this.dismissDelay = dismissDelay;
    }

    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Only dragging pauses swipes; settling after a fling does not. Both down and move
                // check this flag.
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                Rect rect = new Rect();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // Takes the first on-screen row whose hit rect contains the touch point.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }
                if (downView != null) {
                    downPosition = recyclerView.getChildPosition(downView);
                    // The pending row itself is not swiped again: it shows its undo and delete.
                    if (downPosition != RecyclerView.NO_POSITION && downPosition != pendingPosition && callbacks.canDismiss()) {
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        // The tracker is only obtained for a row that may be swiped. Its presence
                        // is what marks the gesture as tracked for move, up and cancel.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        downView = null;
                    }
                }
                // Returns false so the list still gets the down and can scroll or click if no
                // swipe follows.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe starts once horizontal travel passes the slop and vertical travel is
                // under half of it. With slop 8 and dx 20, a dy of 9 starts a swipe and a dy of 10
                // does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Keeps the list and its parents from taking over the rest of this gesture.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                    // The list must not also scroll or click for this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Alpha falls linearly to 0 at half the width. With width 1000, dx 250 gives
                    // 0.5 and dx 500 gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // viewWidth / 2 is integer division. Dragging past half the width dismisses in the
                // direction of travel, whatever the velocity.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // When dismiss is true, the velocity's sign equals the drag's sign, so this
                    // matches the drag direction.
                    dismissRight = velocityX > 0;
                }
                if (dismiss && downPosition != RecyclerView.NO_POSITION) {
                    // Copied to finals because resetGesture clears the fields right away, long
                    // before the animation ends.
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    dismissView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationTime)
                            .withEndAction(() -> performDismiss(dismissView, dismissPosition));
                } else if (downView != null) {
                    // The row slides back to rest. When no swipe took place, this only animates to
                    // values the row already has.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                // Runs while any animation is still going, so the next gesture starts from clean
                // state.
                resetGesture();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                resetGesture();
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void resetGesture() {
        // Both callers check that velocityTracker is not null before calling this.
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    private void performDismiss(View dismissView, int dismissPosition) {
        // A row that is already pending is deleted first, so at most one row is pending. Its
        // onDismiss comes before the new row's onPendingDismiss.
        processPendingDismisses();
        // The row comes back in place to show its pending (undo or delete) state.
        dismissView.setTranslationX(0);
        dismissView.setAlpha(1);
        pendingPosition = dismissPosition;
        callbacks.onPendingDismiss(dismissPosition);
        // Unless undoPendingDismiss or processPendingDismisses cancels it first, dismissRunnable
        // deletes the row after dismissDelay.
        handler.postDelayed(dismissRunnable, dismissDelay);
    }

    /**
     * Deletes the pending row now, if there is one.
     */
    public void processPendingDismisses() {
        // Cancels the timer, so a row deleted early is not deleted a second time when the delay
        // runs out.
        handler.removeCallbacks(dismissRunnable);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            int position = pendingPosition;
            // Cleared before onDismiss runs, so a callback that calls back into this listener
            // finds nothing pending.
            pendingPosition = RecyclerView.NO_POSITION;
            callbacks.onDismiss(position);
        }
    }

    /**
     * Keeps the pending row: it is no longer pending and will not be deleted.
     */
    public void undoPendingDismiss() {
        handler.removeCallbacks(dismissRunnable);
        // The row's view was already put back in place by performDismiss, so only the state and
        // the timer are cleared here.
        pendingPosition = RecyclerView.NO_POSITION;
    }

    public interface DismissCallbacks<SomeCollectionView> {
        /**
         * Asked on every down; returning false means no row starts a swipe.
         */
        boolean canDismiss();

        void onPendingDismiss(int position);

        void onDismiss(int position);
    }
}
