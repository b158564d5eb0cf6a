/*
 * Keeps one process-wide LibraryContext in a static field so that the static entry points in
 * PushManager and UserProfileManager can reach it once PushLibraryInitializer.attach has stored
 * it.
 */
package com.zalrotix.api.pushlib;

import com.zalrotix.api.internal.core.LibraryContext;

class ContextHolder {

    private static LibraryContext context;

    private ContextHolder() {
        // Do Nothing
    }

    static LibraryContext getContext() {
        return ContextHolder.context;
    }

    /**
     * Set by PushLibraryInitializer.attach. getContext returns null until then.
     */
    static void setContext(LibraryContext context) {
        synchronized (ContextHolder.class) {
            ContextHolder.context = context;
        }
    }

}
