/*
 * Immutable sign for the fake drag, multiplied into every drag delta. The private constructor
 * allows only the two values -1 and +1.
 */
package com.melvovio.kaigaidpoint.ui.common;

/**
 * 自動でカルーセルのようにスライドさせるための方向を定義する
 */
public class SmoothPagingAnimationDirection {
    private final int direction;

    private SmoothPagingAnimationDirection(int direction) {
        this.direction = direction;
    }

    public static SmoothPagingAnimationDirection forward() {
        // A negative drag offset moves a horizontal left-to-right ViewPager2 toward the next page.
        return new SmoothPagingAnimationDirection(-1);
    }

    public static SmoothPagingAnimationDirection backward() {
        return new SmoothPagingAnimationDirection(1);
    }

    public int getDirection() {
        return direction;
    }


}
