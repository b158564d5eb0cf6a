/*
 * Starts an endless automatic carousel. It builds one SmoothPagingAnimationTask holding the tab
 * views and schedules it on a new java.util.Timer: first after startDelay, then every frequency
 * milliseconds. The returned Timer is the only handle for stopping it, so the caller must cancel
 * it.
 */
package com.melvovio.kaigaidpoint.ui.common;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.Timer;

/**
 * 自動でカルーセルのようにスライドさせるためのクラス
 */
public class SmoothPagingAnimation {

    /**
     * 無限にスワイプさせるAnimationを実行する
     *
     * @param durationInMillis スワイプにかける時間(ミリ秒)
     * @param startDelay       Animation開始までの待ち時間(ミリ秒)
     * @param frequency        Animationの呼び出し間隔(ミリ秒)
     * @param direction        スワイプ方向
     * @param viewPager        対象のviewpager
     * @param tabLayout        タブレイアウト
     */
    public static Timer applyInfinitely(
            long durationInMillis,
            long startDelay,
            long frequency,
            SmoothPagingAnimationDirection direction,
            ViewPager2 viewPager,
            TabLayout tabLayout) {

        // getTouchables is read once here, so tabs added to the layout later are never locked
        // during a slide.
        SmoothPagingAnimationTask animationTask = new SmoothPagingAnimationTask(
                durationInMillis,
                direction,
                viewPager,
                tabLayout.getTouchables()
        );

        Timer timer = new Timer();
        // The Timer runs the task on its own background thread. Each tick starts a new animator
        // whether or not the previous one has finished.
        timer.schedule(animationTask, startDelay, frequency);

        return timer;
    }
}
