/*
 * Listener for two button taps, key presses and dismissal; setOnKeyDown returns a boolean result,
 * and onDismiss receives the DialogInterface that closed.
 */
package com.melvovio.kaigaidpoint.extension;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.EventListener;

public interface SystemDialogListener extends EventListener {
    void clickPositiveButton();
    void clickNegativeButton();
    boolean setOnKeyDown(int keyCode, KeyEvent event);
    void onDismiss(DialogInterface dialog);
}
