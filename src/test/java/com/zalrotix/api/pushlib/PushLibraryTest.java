package com.zalrotix.api.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvovio.kaigaidpoint.aplfence.UserProfileInteractor;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The SDK start and the push calls as AplFenceManager makes them (initialize, then the device
 * token, the profile user id and answers; a notification's article and its open log), against
 * the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {

    private Context context;

    @Before
    public void initialize() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        await(GeofencingSdk.initialize(context, new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY")
                .setMaxLogCount(0L)
                .build()));
    }

    @Test
    public void startRegistersTheDeviceTokenAndTheProfile() throws Exception {
        GeofencingSdk sdk = GeofencingSdk.getInstance();
        assertNotNull(sdk.getCommonId());

        String token = "fcm-" + UUID.randomUUID();
        await(PushManager.registerDeviceToken(token));
        JSONObject registered = last("device_token");
        assertEquals(token, registered.getJSONObject("params").getString("device_token"));
        assertEquals(sdk.getClientId(), registered.getString("client_id"));

        String userId = "user-" + UUID.randomUUID();
        await(UserProfileManager.registerProfileUserId(userId));
        assertEquals(userId, last("push_user_profile").getJSONObject("params").getString("profile_user_id"));

        UserProfile profile = await(UserProfileManager.fetchUserProfile());
        new UserProfileInteractor(profile).registerEnv();
        await(UserProfileManager.registerUserProfile(profile));
        JSONObject answer = last("profile_answer").getJSONObject("params").getJSONObject("answer");
        assertEquals("production", answer.getJSONArray("2").getString(0));
    }

    @Test
    public void articleComesFromTheCdnAndTheOpenIsLogged() throws Exception {
        Intent message = new Intent()
                .putExtra("message_id", "5001")
                .putExtra("popup_title", "Free Wi-Fi nearby")
                .putExtra("send_time", "2024-05-01 10:00:00")
                .putExtra("content_url", "https://push-cdn.sampleservice.example/articles/5001.json");
        PushNotification notification = PushNotification.createNotification(message);

        assertEquals("Free Wi-Fi at the station", await(PushManager.fetchArticle(notification)).getTitle());

        int before = StandInServer.received("open_message").length();
        PushManager.openNotificationEvent(notification);
        long end = System.currentTimeMillis() + 20000;
        while (StandInServer.received("open_message").length() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        JSONObject open = last("open_message").getJSONObject("params");
        assertEquals(5001, open.getLong("message_id"));
        assertEquals(1, open.getInt("type"));
    }

    private static JSONObject last(String kind) throws Exception {
        JSONArray received = StandInServer.received(kind);
        return received.getJSONObject(received.length() - 1);
    }

    /**
     * Runs the main looper until the task reports; returns its result or throws its exception.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Task<T> task) throws Exception {
        final Object[] outcome = new Object[2];
        task.addOnSuccessListener(result -> outcome[0] = new Object[] {result})
                .addOnFailureListener(e -> outcome[1] = e);
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (outcome[1] != null) {
            throw (Exception) outcome[1];
        }
        assertTrue("the task did not complete", outcome[0] != null);
        return (T) ((Object[]) outcome[0])[0];
    }
}
