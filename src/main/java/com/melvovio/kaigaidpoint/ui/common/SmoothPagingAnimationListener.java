/*
 * Wraps one slide animation in a ViewPager2 fake drag. On start it locks the tabs and begins the
 * drag; on end it unlocks them and ends the drag. Cancelling only ends the drag.
 */
package com.melvovio.kaigaidpoint.ui.common;

import android.animation.Animator;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * 自動でカルーセルのようにスライドさせるためのリスナー
 */
class SmoothPagingAnimationListener implements Animator.AnimatorListener {
    private final ViewPager2 viewPager;
    private final List<View> tabs;

    public SmoothPagingAnimationListener(ViewPager2 viewPager, List<View> tabs) {
        this.viewPager = viewPager;
        this.tabs = tabs;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Tabs are locked so a tab tap cannot change the page while the pager is being dragged by
        // code.
        setTabClickAbility(false);
        // fakeDragBy in the update listener needs an active fake drag, so the drag begins when the
        // animation starts.
        viewPager.beginFakeDrag();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        setTabClickAbility(true);
        viewPager.endFakeDrag();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Ends the fake drag so the pager can settle; tab clickability is not changed here.
        viewPager.endFakeDrag();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void setTabClickAbility(boolean enable) {
        for (View tab : this.tabs) {
            tab.setClickable(enable);
        }
    }
}
