/*
 * Listener with three callbacks: positive tap, negative tap and close.
 */
package com.melvovio.kaigaidpoint.extension;

import java.util.EventListener;

public interface DialogListener extends EventListener {
	void clickPositiveButton();
	void clickNegativeButton();
	void closeCallBack();
}
