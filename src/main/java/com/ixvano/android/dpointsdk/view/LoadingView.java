/*
 * A ProgressBar that serves as the SDK's LoadingController, mapping setVisible onto show and hide.
 */
package com.ixvano.android.dpointsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixvano.android.dpointsdk.loading.LoadingController;

/**
 * The loading indicator of the SDK's screens.
 */
public class LoadingView extends ProgressBar implements LoadingController {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Uses GONE rather than INVISIBLE, so the hidden indicator takes no space in the layout.
        setVisibility(GONE);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }
}
