/*
 * Turns the animator's running pixel value into the relative step that ViewPager2.fakeDragBy
 * expects, with the sign taken from the direction.
 */
package com.melvovio.kaigaidpoint.ui.common;

import android.animation.ValueAnimator;

import androidx.viewpager2.widget.ViewPager2;

/**
 * 自動でカルーセルのようにスライドさせるためのリスナー
 */
class SmoothPagingAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SmoothPagingAnimationDirection direction;
    private final ViewPager2 viewPager;
    private int prevPosition = 0;

    SmoothPagingAnimationUpdateListener(SmoothPagingAnimationDirection direction, ViewPager2 viewPager) {
        this.direction = direction;
        this.viewPager = viewPager;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int currentPosition = (int) animator.getAnimatedValue();
        // For example, values 0, 120 and 300 going forward give offsets -120 and then -180. The
        // offsets add up to the full width.
        float offset = (float) (currentPosition - prevPosition) * direction.getDirection();
        viewPager.fakeDragBy(offset);
        // Remembered so the next frame sends only its own increment.
        prevPosition = currentPosition;
    }
}
