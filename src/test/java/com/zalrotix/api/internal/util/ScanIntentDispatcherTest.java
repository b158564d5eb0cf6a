package com.zalrotix.api.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.melvovio.kaigaidpoint.aplfence.EventReceiver;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.client.GpsMeshGeofencingException;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.log.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A feature's error as its handler receiver hands it on: it reaches the app's PendingIntent, where
 * GeofencingResult throws it as the feature's exception with its code and message. (A feature's
 * enter is covered by its own test, e.g. GpsMeshGeofencingTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScanIntentDispatcherTest {

    @Test
    public void anErrorReachesTheAppAsTheFeaturesException() {
        Application context = RuntimeEnvironment.getApplication();
        ScanIntentDispatcher.dispatchError(PendingIntent.getBroadcast(context, 96, handlerCallback(context), 0),
                context, 96, 1, ErrorCode.PERMISSION_DENIED, "no permission", GpsMeshGeofencingException.class);
        Intent callback = sentToApp(context);
        ScanIntentDispatcher.dispatch(context, callback, 96, new LogEntry());
        try {
            GeofencingResult.extractResult(sentToApp(context));
            fail("no exception");
        } catch (GeofencingException e) {
            assertTrue(e instanceof GpsMeshGeofencingException);
            assertEquals(ErrorCode.PERMISSION_DENIED.getCode(), e.getCode());
            assertEquals("no permission", e.getMessage());
        }
    }

    /**
     * The "callback" broadcast of a handler receiver: its "callback" extra is the app's
     * PendingIntent (EventReceiver).
     */
    private static Intent handlerCallback(Application context) {
        PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(context, EventReceiver.class), 0);
        return new Intent("callback").putExtra("callback", app);
    }

    private static Intent sentToApp(Application context) {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
