// Test-side: starts the local stand-in server (StandInServer) once per test JVM, before the first test,
// from surefire's class loader rather than a Robolectric sandbox. Registered in pom.xml as surefire's
// "listener" property.
package com.melvovio.kaigaidpoint.standin;

import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
    public StandInListener() throws Exception {
        StandInServer.ensureStarted();
    }
}
