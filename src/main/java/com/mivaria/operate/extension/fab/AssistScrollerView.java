/*
 * Adds an idle timer to the assist ball. Each restart, whether from attaching or from a
 * touch-down, shows the ball fully and schedules tuck three seconds later, which dims it and
 * animates it into its edge.
 */
package com.mivaria.operate.extension.fab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The ball that, after sitting idle, fades a little and tucks half into its edge; a touch brings it back.
 */
class AssistScrollerView extends AssistBallView {

    static final long IDLE_MILLIS = 3000;
    static final int TUCKED_ALPHA = 178;
    static final int TUCKED_ROTATION = -90;

    /**
     * Kept in a field so that removeCallbacks can remove this same Runnable.
     */
    private final Runnable tuck = this::tuck;
    private ValueAnimator animator;

    AssistScrollerView(Context context, Conf conf) {
        super(context, conf);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending tuck and any running animation stops them from changing the view
        // after it leaves the window.
        removeCallbacks(tuck);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void restart() {
        super.restart();
        removeCallbacks(tuck);
        if (animator != null) {
            animator.cancel();
        }
        // Any pending tuck and running animation were cancelled just above, so nothing overwrites
        // this reset to full opacity.
        setProgress(360, 0);
        setAlpha(255);
        postDelayed(tuck, IDLE_MILLIS);
    }

    void tuck() {
        setAlpha(TUCKED_ALPHA);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.addUpdateListener(a -> {
            // Over 300 ms the fraction runs from 0 to 1, so the first argument goes from 0 to -90.
            // At the halfway point the call is setProgress(-45, 0.5).
            float fraction = (float) a.getAnimatedValue();
            setProgress((int) (TUCKED_ROTATION * fraction), fraction);
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            restart();
        }
        return super.onTouchEvent(event);
    }
}
