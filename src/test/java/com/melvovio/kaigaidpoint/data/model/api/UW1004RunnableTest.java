package com.melvovio.kaigaidpoint.data.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The point balance as LoadDataUtil fetches it: UW1004Runnable on a worker thread, with the login
 * cookie the sign-in page left, against the point service's stand-in (stubs/server-data/members.json).
 */
@RunWith(RobolectricTestRunner.class)
public class UW1004RunnableTest {
    /** A screen of the app: UW1004Runnable runs for one. */
    public static class Screen extends BaseAppCompatActivity {
    }

    private static String fetch(BaseAppCompatActivity activity) throws InterruptedException {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Thread worker = new Thread(new UW1004Runnable(activity, source));
        worker.start();
        worker.join(30000);
        return source.getTask().getResult();
    }

    @Test
    public void savesTheBalanceOfTheSignedInMember() throws Exception {
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        PreferencesUtil.setAuthCookie(activity, "spsp=3f9a61c2d7e04b58:g_smt_spsp2=b2c47e90a1d36f25");

        assertEquals("UW1004 completed", fetch(activity));
        assertEquals("1280", PreferencesUtil.getDPoint(activity));
        assertTrue(PreferencesUtil.getUw1004IsSuccessful(activity));
    }

    @Test
    public void cookieOfNoMemberCancels() throws Exception {
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        PreferencesUtil.setAuthCookie(activity, "spsp=0000:g_smt_spsp2=0000");

        assertEquals("UW1004 cancelled", fetch(activity));
        assertFalse(PreferencesUtil.getUw1004IsSuccessful(activity));
    }
}
