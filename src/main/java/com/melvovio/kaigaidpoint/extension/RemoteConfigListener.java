/*
 * Listener with a single callback, fetchEnd, signalled when a fetch ends.
 */
package com.melvovio.kaigaidpoint.extension;

import java.util.EventListener;

public interface RemoteConfigListener extends EventListener {
    void fetchEnd();
}
