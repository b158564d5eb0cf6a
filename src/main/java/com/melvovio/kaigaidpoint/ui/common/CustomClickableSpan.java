/*
 * Styles clickable text in one fixed colour and forwards taps to an optional listener that takes
 * no arguments.
 */
package com.melvovio.kaigaidpoint.ui.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * スパンを作る
 */
public class CustomClickableSpan extends ClickableSpan {

    /**
     * クリックリスナー
     */
    private OnClickListener onClickListener;

    @ColorInt
    private final int color;

    public CustomClickableSpan(@ColorInt int color) {
        super();
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View view) {
        // With no listener set, a tap is ignored.
        if (onClickListener != null) {
            onClickListener.onClick();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super is not called, so ClickableSpan's default link colour and underline are not
        // applied; only this colour is.
        ds.setColor(color);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick();
    }
}
