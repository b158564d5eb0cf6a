/*
 * Callbacks for theme updates, navigation taps, card display, point refresh and a network check.
 * Every method except updateTheme and checkNetwork is marked @UiThread, so callers must invoke
 * those on the main thread; checkNetwork takes an optional dialog consumer and returns a boxed
 * Boolean.
 */
package com.melvovio.kaigaidpoint.extension;

import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.melvovio.kaigaidpoint.data.constant.Constants;

import java.util.function.Consumer;

public interface TopEventListener {
    void updateTheme();
    @UiThread
    void showDPointCard();
    @UiThread
    void clickNavigationGame();
    @UiThread
    void clickNavigationContents();
    @UiThread
    void clickNavigationWifi();
    @UiThread
    void clickNavigationPoint();
    @UiThread
    void refreshDPoint(Constants.VIEW_NAME viewName);
    Boolean checkNetwork(@Nullable Consumer<DialogInterface> positive);
}
