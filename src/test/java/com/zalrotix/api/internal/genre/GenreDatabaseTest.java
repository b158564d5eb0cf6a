/*
 * Checks GenreDatabase's prepare under Robolectric, with the geofencing SDK initialized before the
 * database is built. prepare reports through callbacks, so the helper blocks on a latch that
 * either callback releases and then hands back the error code. This lets the test run two prepares
 * strictly one after the other and inspect the stored pages between them.
 */
package com.zalrotix.api.internal.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.group.Genre;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.model.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A later prepare keeps only the pages of the genres it names.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreDatabaseTest {

    @Test
    public void aLaterPrepareDropsThePagesOfGenresItDoesNotName() throws Exception {
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        GeofencingSdk.initialize(RuntimeEnvironment.getApplication(), new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build());
        GenreDatabase db = new GenreDatabase(RuntimeEnvironment.getApplication(), "genre-test.db");

        // The first prepare names genres 1 and 2 and stores one page for each, two in all.
        assertNull(prepare(db, Arrays.asList(new Genre(1), new Genre(2))));
        assertEquals(2, db.countPages());
        // Naming only genre 2 removes genre 1's page and keeps the page of genre 2, whose id is
        // the string "2".
        assertNull(prepare(db, Collections.singletonList(new Genre(2))));
        List<PageInfo> pages = db.getPages();
        assertEquals(1, pages.size());
        assertEquals("2", pages.get(0).getId());
        db.close();
    }

    /**
     * @return the failure's error code, null when the prepare succeeded
     */
    private static ErrorCode prepare(GenreDatabase db, List<Genre> genres) throws InterruptedException {
        // Both callbacks count down, so await returns as soon as either of them has run.
        final CountDownLatch done = new CountDownLatch(1);
        // The AtomicReference carries the code from the callback's thread to the test thread, and
        // it stays null on success.
        final AtomicReference<ErrorCode> error = new AtomicReference<>();
        db.prepare(genres, new PrepareCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure(ErrorCode code) {
                error.set(code);
                done.countDown();
            }
        });
        // Fails the test when neither callback runs within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return error.get();
    }
}
