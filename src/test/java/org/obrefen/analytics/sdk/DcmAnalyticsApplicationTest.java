package org.obrefen.analytics.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The site-analytics tracker of the app (its Application is a DcmAnalyticsApplication): built on
 * first use for the tracking URL, with logging switched on, and the same one after.
 */
@RunWith(RobolectricTestRunner.class)
public class DcmAnalyticsApplicationTest {

    @Test
    public void theAppBuildsOneTracker() {
        DcmAnalyticsApplication app = (DcmAnalyticsApplication) RuntimeEnvironment.getApplication();
        DcmTracker tracker = app.getTracker();
        assertNotNull(tracker);
        assertTrue(DcmTracker.dcmTrackLogFlg);
        assertSame(tracker, app.getTracker());
    }
}
