package com.melvovio.kaigaidpoint;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvovio.kaigaidpoint.util.PreferencesUtil;

/**
 * Test helper: the app as a returning user has it, and waits for what the app's workers do.
 */
public final class TestRuns {

    private TestRuns() {
    }

    /**
     * Not the first start, the terms agreed, the location guide seen; Firestore (stand-in) holds the
     * content of stubs/firestore-data. Undone by {@link #end()}.
     */
    public static void returningUser(Context context) {
        System.setProperty("firestore.data", "stubs/firestore-data/content.json");
        PreferencesUtil.setIsFirstBoot(context, false);
        PreferencesUtil.setEulaAgreed(context);
        PreferencesUtil.setIsAlreadyPermissionDialogShown(context, true);
    }

    public static void end() {
        System.clearProperty("firestore.data");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (its clock going on) until the condition holds, for 20 s at most. */
    public static void await(Condition condition) throws Exception {
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            AppHost.run(50);
        }
        assertTrue(condition.holds());
    }
}
