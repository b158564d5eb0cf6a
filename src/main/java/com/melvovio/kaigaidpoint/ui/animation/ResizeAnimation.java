/*
 * Animates a view's height from startHeight to startHeight + addHeight by writing its layout
 * params on every frame and requesting a new layout.
 */
package com.melvovio.kaigaidpoint.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 縦サイズの伸縮アニメーション
 */
public class ResizeAnimation extends Animation {
    /**
     * リサイズ対象のビュー
     */
    private View view;
    /**
     * 開始サイズ
     */
    private int startHeight;
    /**
     * 追加のサイズ
     */
    private final int addHeight;

    public ResizeAnimation(View view, int addHeight, int startHeight) {
        this.view = view;
        this.addHeight = addHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, startHeight 100, addHeight 50 and interpolatedTime 0.5 give 125. A negative
        // addHeight shrinks the view, and the cast truncates toward zero.
        int newHeight = (int) (startHeight + addHeight * interpolatedTime);
        // Only changing the params does not re-measure the view; requestLayout makes the new
        // height take effect.
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change, so the parent lays it out
        // again.
        return true;
    }
}
