/*
 * Runs on each Timer tick and posts its work to a Handler, so the animator and the pager are used
 * on the Handler's thread, not the Timer thread. Each post builds a fresh ValueAnimator from 0 to
 * the pager width with FastOutSlowIn easing. The listener wraps it in a fake drag, and the update
 * listener turns its values into drag steps. A full width of drag moves the carousel one page.
 */
package com.melvovio.kaigaidpoint.ui.common;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;
import java.util.TimerTask;

/**
 * 自動でカルーセルのようにスライドさせるためのタスク
 */
class SmoothPagingAnimationTask extends TimerTask {

    /**
     * new Handler() takes the looper of the constructing thread and throws if that thread has
     * none. applyInfinitely therefore has to be called from a looper thread such as the main
     * thread.
     */
    private final Handler handler = new Handler();
    private final long durationInMillis;
    private final SmoothPagingAnimationDirection direction;
    private final ViewPager2 viewPager;
    private final List<View> tabs;

    public SmoothPagingAnimationTask(long durationInMillis, SmoothPagingAnimationDirection direction, ViewPager2 viewPager, List<View> tabs) {
        this.durationInMillis = durationInMillis;
        this.direction = direction;
        this.viewPager = viewPager;
        this.tabs = tabs;
    }

    @Override
    public void run() {
        handler.post(() -> {
            // Width is read at each tick, so a resized pager drags its new width. A width of 0
            // before layout yields no movement.
            ValueAnimator animator = ValueAnimator.ofInt(0, viewPager.getWidth());
            animator.setDuration(durationInMillis);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            // New listener objects are made for every run, so each animation's delta tracking
            // starts from 0.
            animator.addListener(new SmoothPagingAnimationListener(viewPager, tabs));
            animator.addUpdateListener(new SmoothPagingAnimationUpdateListener(direction, viewPager));
            animator.start();
        });
    }
}
