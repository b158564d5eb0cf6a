/*
 * Listener for moving to a page by number, reaching the end, skipping, showing the policy and
 * leaving.
 */
package com.melvovio.kaigaidpoint.extension;

import java.util.EventListener;

public interface ViewPagerListener extends EventListener {
    void nextPage(int number);
    void pageEnd();
    void skip();
    void showPrivacyPolicy();
    void transitionActivity();
}
