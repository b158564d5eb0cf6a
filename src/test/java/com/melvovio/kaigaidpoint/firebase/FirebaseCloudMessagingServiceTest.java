/*
 * Drives FirebaseCloudMessagingService directly with hand-built RemoteMessage bundles, then checks
 * the notifications it posts, the screens a tap opens through AppHost and the entries
 * StandInServer records. The push and geofencePush helpers build the two bundle shapes:
 * notification keys with a transition that picks the target, or data-only keys pointing at an
 * article. The tap helper follows a notification through the splash and top screens to its target.
 * The message-list tests call PushManager directly and poll its task with await; one swaps
 * DeviceInfo's static source out and restores it in a finally block.
 */
package com.melvovio.kaigaidpoint.firebase;

import static org.junit.Assert.assertEquals;
import static com.melvovio.kaigaidpoint.TestRuns.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.ui.ServiceIntroductionActivity;
import com.melvovio.kaigaidpoint.ui.SplashActivity;
import com.melvovio.kaigaidpoint.ui.TopActivity;
import com.melvovio.kaigaidpoint.ui.WebViewActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.pushlib.FetchMessageListResult;
import com.zalrotix.api.pushlib.PushManager;
import com.zalrotix.api.task.Task;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Pushes as the messaging host hands them to the app. A service push is posted on the service
 * channel; tapping it opens the splash screen and then the page or detail it names, the latest
 * push's when two came in a row. With location allowed, a new token is registered with the push
 * server stand-in, and a geofence (data-only) push shows the article the SDK fetches from the push
 * CDN (none when the CDN lacks it); its tap logs the open. The SDK's message list pages through the
 * push server's messages, and fails (rather than never answering) while the SDK has no device info.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseCloudMessagingServiceTest {

    /**
     * The Robolectric application shared by every test and by the setup and teardown helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every case starts from the state TestRuns.returningUser sets on
     * the application.
     */
    @Before
    public void returningUser() {
        TestRuns.returningUser(app);
    }

    /**
     * Runs after each test, pass or fail, so what a test leaves behind goes through TestRuns.end
     * before the next one starts.
     */
    @After
    public void end() {
        TestRuns.end();
    }

    @Test
    public void servicePushesOpenTheirOwnPageOrDetail() throws Exception {
        // setupService takes the service through its creation, so onMessageReceived runs on a live
        // service as it would on a device.
        FirebaseCloudMessagingService service = Robolectric.setupService(FirebaseCloudMessagingService.class);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // Two pushes in a row, a webview push and then a service_detail push; only the
        // notification at index 0 is tapped, and it must lead to the later push's detail with id
        // service1.
        service.onMessageReceived(push("Spring sale", "webview", null, "https://wow-j.com/en/", null));
        service.onMessageReceived(push("Tax-free shopping", "service_detail", "services", null, "service1"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.service_notification_channel_id), shown.getChannelId());
        // tap passes through the splash and top screens and returns the screen the push names.
        Activity detail = tap(shown);
        assertEquals(ServiceIntroductionActivity.class, detail.getClass());
        assertEquals("service1", detail.getIntent().getStringExtra("dataId"));

        // A single webview push afterwards checks the other transition: the push's url arrives at
        // WebViewActivity as its requestUrl extra.
        service.onMessageReceived(push("Spring sale", "webview", null, "https://wow-j.com/en/", null));
        Activity page = tap(shadowOf(manager).getAllNotifications().get(0));
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("https://wow-j.com/en/", page.getIntent().getStringExtra("requestUrl"));
    }

    @Test
    public void withLocationTheTokenIsRegisteredAndAGeofencePushShowsItsArticle() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesUtil.setLocationApproval(app, true);
        // Idling the main looper lets the work queued on the main thread by the granted location
        // run before the service is created.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseCloudMessagingService service = Robolectric.setupService(FirebaseCloudMessagingService.class);

        // A random token makes the check below match only this registration, not an entry that
        // earlier tests left in StandInServer's log.
        String token = "fcm-" + UUID.randomUUID();
        service.onNewToken(token);
        await(() -> StandInServer.received("device_token").toString().contains(token));

        // an article the push CDN doesn't have: nothing is shown
        service.onMessageReceived(geofencePush("5999"));
        // A missing notification can't be awaited, so the host runs for a fixed time to give the
        // article fetch its chance before the count is checked for zero.
        AppHost.run(3000);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // Unlike 5999, this article exists, and the notification's title comes from the fetched
        // article ("Cherry blossoms in Ueno"), not from the push's popup_title ("Cherry blossoms
        // nearby").
        service.onMessageReceived(geofencePush("5002"));
        await(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Geofence pushes go to the default channel, while service pushes use the service channel
        // checked in the first test.
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals("Cherry blossoms in Ueno", shadowOf(shown).getContentTitle());

        // The open_message count before the tap lets the await below see that a new entry arrived,
        // whatever earlier tests logged.
        int opened = StandInServer.received("open_message").length();
        shown.contentIntent.send();
        assertEquals(SplashActivity.class, AppHost.next(1000).getClass());
        await(() -> StandInServer.received("open_message").length() > opened);
        JSONArray opens = StandInServer.received("open_message");
        // The push carried the id as the string "5002"; the open is logged with it as a number.
        assertEquals(5002, opens.getJSONObject(opens.length() - 1).getJSONObject("params").getLong("message_id"));
    }

    @Test
    public void theMessageListPagesThroughTheMessages() throws Exception {
        // Idling the main looper lets the SDK start before the list is fetched.
        shadowOf(Looper.getMainLooper()).idle(); // the SDK's start
        // With (0, 1) the one article returned is the first of two; (1, 1) below returns the
        // second, so the first argument steps through the list one article at a time.
        Task<FetchMessageListResult> first = PushManager.fetchMessageList(0, 1);
        await(() -> first.getResult() != null);
        assertEquals(2, first.getResult().getTotalResults());
        assertEquals("Cherry blossoms in Ueno", first.getResult().getArticles().get(0).getTitle());
        Task<FetchMessageListResult> next = PushManager.fetchMessageList(1, 1);
        await(() -> next.getResult() != null);
        assertEquals("Free Wi-Fi at the station", next.getResult().getArticles().get(0).getTitle());
    }

    @Test
    public void theMessageListFailsWhileTheSdkHasNoDeviceInfo() throws Exception {
        // The private static source is read by reflection only so that it can be put back once the
        // test is done.
        Field source = DeviceInfo.class.getDeclaredField("source");
        source.setAccessible(true);
        DeviceInfo.Source started = (DeviceInfo.Source) source.get(null);
        DeviceInfo.setSource(null);
        try {
            AtomicReference<Exception> failure = new AtomicReference<>();
            // The await passes only when the failure listener receives an exception, so a task
            // that never finishes leaves the await running out instead of passing.
            PushManager.fetchMessageList(0, 1).addOnFailureListener(failure::set);
            await(() -> failure.get() != null);
        } finally {
            // Restoring the source in finally keeps later tests in the same JVM from running
            // without device info.
            DeviceInfo.setSource(started);
        }
    }

    /** A geofence push as the SDK's push server sends it: data only, its article on the push CDN. */
    private static RemoteMessage geofencePush(String messageId) {
        // Only data keys are set and no gcm.notification keys, which makes this a data-only push.
        Bundle data = new Bundle();
        data.putString("message_id", messageId);
        data.putString("popup_title", "Cherry blossoms nearby");
        data.putString("send_time", "2024-05-01 10:00:00");
        // The article address is built from the message id, so an id with no article on the CDN
        // fetches nothing.
        data.putString("content_url", "https://push-cdn.sampleservice.example/articles/" + messageId + ".json");
        return new RemoteMessage(data);
    }

    /**
     * Each step waits as long as the value given to AppHost.next allows, with the longest wait
     * before the top screen.
     */
    private static Activity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Activity splash = AppHost.next(1000);
        assertEquals(SplashActivity.class, splash.getClass());
        Activity top = AppHost.next(15000);
        assertEquals(TopActivity.class, top.getClass());
        return AppHost.next(5000);
    }

    /**
     * The gcm.notification title and body keys make this a notification push; classification, url
     * and id are added only when non-null, so a null argument leaves the key out entirely.
     */
    private static RemoteMessage push(String title, String transition, String classification, String url, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", "Open to see more");
        bundle.putString("transition", transition);
        if (classification != null) bundle.putString("classification", classification);
        if (url != null) bundle.putString("url", url);
        if (id != null) bundle.putString("id", id);
        return new RemoteMessage(bundle);
    }
}
