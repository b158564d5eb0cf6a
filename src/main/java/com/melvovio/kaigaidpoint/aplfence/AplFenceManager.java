/*
 * Wraps a geofencing SDK and its push library behind one process-wide singleton. initialize starts
 * the SDK and, once it succeeds, attaches the app lifecycle, scan intervals and push cache
 * settings. prepareGeofencing registers the Firebase token, the user id and the profile answers in
 * sequence, and startServices then launches the GPS, Wi-Fi, iBeacon, continuous-detection and
 * log-sending jobs. Each job keeps a started flag, so repeating a start or a stop does nothing.
 * Foreground and background notices that arrive before initialization are tallied and replayed
 * once the lifecycle exists.
 */
package com.melvovio.kaigaidpoint.aplfence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melvovio.kaigaidpoint.BuildConfig;
import com.melvovio.kaigaidpoint.data.model.pushnotification.location.PushNotificationLocation;
import com.melvovio.kaigaidpoint.location.LocationManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.UserIdProviderUtil;
import com.zalrotix.api.ApplicationLifecycle;
import com.zalrotix.api.ContinuousDetectionServices;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.GeofencingServices;
import com.zalrotix.api.client.ContinuousDetectionClient;
import com.zalrotix.api.client.ContinuousDetectionSettings;
import com.zalrotix.api.client.GpsMeshGeofencingClient;
import com.zalrotix.api.client.GpsMeshGeofencingSettings;
import com.zalrotix.api.client.IBeaconMeshGeofencingClient;
import com.zalrotix.api.client.IBeaconMeshGeofencingSettings;
import com.zalrotix.api.client.ScanManagerSettings;
import com.zalrotix.api.client.WifiNearbyGeofencingClient;
import com.zalrotix.api.client.WifiNearbyGeofencingSettings;
import com.zalrotix.api.pushlib.PushLibrarySettings;
import com.zalrotix.api.pushlib.PushManager;
import com.zalrotix.api.pushlib.PushNotification;
import com.zalrotix.api.pushlib.UserProfileManager;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.api.request.SSIDListRequest;
import com.zalrotix.api.util.ScheduledLogSender;
import com.zalrotix.api.util.ScheduledLogSenderSettings;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.function.Consumer;

public class AplFenceManager {
    /**
     * Request code for the event PendingIntent; getBroadcast matches an existing PendingIntent by
     * this code, so changing it yields a separate one.
     */
    private static final Integer REQUEST_CODE = 1;

    /**
     * Job ids handed to each SDK job; each job here gets its own value.
     */
    private static final Integer GPS_MESH_JOB_ID = 1001;
    private static final Integer WIFI_NEARBY_JOB_ID = 1002;
    private static final Integer I_BEACON_MESH_JOB_ID = 1003;
    private static final Integer CONTINUOUS_DETECTION_JOB_ID = 4;
    private static final Integer SCHEDULED_LOG_SENDER_JOB_ID = 1004;

    /**
     * Eagerly created singleton; the static methods act on this instance, so its started flags,
     * clients and lifecycle are shared by every caller in the process.
     */
    private static final AplFenceManager instance = new AplFenceManager();

    public static AplFenceManager getInstance() {
        return instance;
    }

    /**
     * Completes only after the SDK has initialized and the lifecycle, scan and push settings have
     * been applied; an SDK failure passes its exception through and skips that setup.
     */
    public static com.google.android.gms.tasks.Task<Void> initialize(Context context) {
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        com.zalrotix.api.task.Task<Void> task = GeofencingSdk.initialize(
            context,
            new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY")
                .setMaxLogCount(0L)
                .build()
        );

        task
            .addOnFailureListener(taskSource::setException)
            .addOnSuccessListener(result -> {
                // setLifecycle runs first so any buffered foreground or background tally is
                // replayed into the new lifecycle before the other settings are applied.
                instance.setLifecycle(context, GeofencingSdk.getInstance().getApplicationLifecycle());
                instance.setScanSettings(context);
                instance.setPushSettings();

                taskSource.setResult(result);
            });
    
        return taskSource.getTask();
    }

    /**
     * Runs three registrations strictly one after another: the Firebase token, then the user id,
     * then the profile answers for language and env. The first failure fails the returned task and
     * the later steps never run.
     */
    public static com.google.android.gms.tasks.Task<Void> prepareGeofencing(Context context) {
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        registerFcmToken()
            .addOnSuccessListener(result -> {
                registerProfileUserId(UserIdProviderUtil.getId(context))
                    .addOnSuccessListener(r -> {
                        // The consumer edits the fetched profile's answers before
                        // registerUserProfile sends the profile back.
                        registerUserProfile(userProfile -> {
                            userProfile.registerLanguage();
                            userProfile.registerEnv();
                        })
                        .addOnSuccessListener(taskSource::setResult)
                        .addOnFailureListener(taskSource::setException);
                    })
                    .addOnFailureListener(taskSource::setException);  
            })
            .addOnFailureListener(taskSource::setException);

        return taskSource.getTask();
    }

    /**
     * Returns at once when tracking is opted out or permission is missing; if preparation fails,
     * services are simply not started and the failure is not reported to the caller.
     */
    public static void prepareAndStartGeofencing(Context context) {
        if (!isGeofencingAvailable(context))
            return;

        prepareGeofencing(context).addOnSuccessListener(result -> {
            instance.startServices(context);
        });
    }

    /**
     * Fetches the current Firebase token and forwards it to the overload below; a failure in
     * either step fails the returned task.
     */
    public static com.google.android.gms.tasks.Task<Void> registerFcmToken() {
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(token -> {
                registerFcmToken(token)
                    .addOnSuccessListener(taskSource::setResult)
                    .addOnFailureListener(taskSource::setException);
            })
            .addOnFailureListener(taskSource::setException);
        
        return taskSource.getTask();
    }

    /**
     * Mirrors the outcome of the push library's token registration into a Play services Task so it
     * can be chained with the other steps.
     */
    public static com.google.android.gms.tasks.Task<Void> registerFcmToken(String token) {
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();
    
        PushManager.registerDeviceToken(token)
            .addOnFailureListener(taskSource::setException)
            .addOnSuccessListener(taskSource::setResult);

        return taskSource.getTask();
    }

    public static com.google.android.gms.tasks.Task<Void> registerProfileUserId(String userId) {
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        UserProfileManager.registerProfileUserId(userId)
            .addOnSuccessListener(taskSource::setResult)
            .addOnFailureListener(taskSource::setException);
        
        return taskSource.getTask();
    }

    /**
     * Fetches the profile, lets the consumer mark answers on it through UserProfileInteractor,
     * then registers that same modified object; a failure in either the fetch or the registration
     * fails the returned task.
     */
    public static com.google.android.gms.tasks.Task<Void> registerUserProfile(Consumer<UserProfileInteractor> consumer) {
        TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        UserProfileManager.fetchUserProfile()
            .addOnSuccessListener(userProfile -> {
                consumer.accept(new UserProfileInteractor(userProfile));

                UserProfileManager.registerUserProfile(userProfile)
                    .addOnSuccessListener(taskSource::setResult)
                    .addOnFailureListener(taskSource::setException);
            })
            .addOnFailureListener(taskSource::setException);

        return taskSource.getTask();
    }

    /**
     * Turns an incoming FCM message into a PushNotificationLocation by fetching the article for
     * its notification. A message that createNotification cannot parse fails at once with
     * IllegalArgumentException, and no fetch is made.
     */
    public static com.google.android.gms.tasks.Task<PushNotificationLocation> parseRemoteMessage(RemoteMessage remoteMessage) {
        TaskCompletionSource<PushNotificationLocation> taskSource = new TaskCompletionSource<>();

        PushNotification notification = PushNotification.createNotification(remoteMessage.toIntent());

        if (notification == null) {
            taskSource.setException(new IllegalArgumentException());
            return taskSource.getTask();
        }

        PushManager.fetchArticle(notification)
            .addOnSuccessListener(article -> {
                // The article fields are stored together with the original notification object.
                PushNotificationLocation pushLocation = new PushNotificationLocation(
                    article.getTitle(),
                    article.getContent(),
                    article.getContentType(),
                    article.getUrl(),
                    article.getSendTime(),
                    notification
                );

                taskSource.setResult(pushLocation);
            })
            .addOnFailureListener(taskSource::setException);

        return taskSource.getTask();
    }

    public static void sendOpenPushNotificationEvent(PushNotification notification) {
        PushManager.openNotificationEvent(notification);
    }

    /**
     * The third-party tracking opt-out wins over location permission: when it is set, false is
     * returned without checking permission. Every start method calls this again, so direct calls
     * also respect it.
     */
    public static Boolean isGeofencingAvailable(Context context) {
        if (PreferencesUtil.getThirPartyTrackingDisabled(context))
            return false;

        return LocationManager.checkPermission(context);
    }

    /**
     * Per-job started flags. Each start method sets its flag before its SDK call and each stop
     * method clears it, so a second start while a job runs, or a stop when it is not running,
     * returns early.
     */
    private Boolean hasStartedGpsMeshGeofencing = false;
    private Boolean hasStartedWifiGeofencing = false;
    private Boolean hasStartedIBeaconMeshGeofencing = false;
    private Boolean hasStartedContinuousDetection = false;
    private Boolean hasStartedScheduledLogging = false;

    /**
     * Clients are created lazily on first start and kept after a stop, so a restart reuses the
     * same client.
     */
    private GpsMeshGeofencingClient gpsMeshGeofencingClient;
    private WifiNearbyGeofencingClient wifiNearbyGeofencingClient;
    private IBeaconMeshGeofencingClient iBeaconMeshGeofencingClient;
    private ContinuousDetectionClient continuousDetectionClient;

    /**
     * Null until initialize succeeds; while it is null, focus changes go to appFocusCounter
     * instead.
     */
    private ApplicationLifecycle lifecycle;
    private final AppFocusCounter appFocusCounter = new AppFocusCounter();

    private AplFenceManager() {

    }

    public void notifyInForeground(Context context) {
        if (lifecycle == null) {
            // Before the SDK is ready, foreground and background notices only adjust a net count
            // that setLifecycle replays later.
            appFocusCounter.countForeground();
        } else {
            lifecycle.notifyInForeground(context);
        }
    }

    public void notifyInBackground(Context context) {
        if (lifecycle == null) {
            appFocusCounter.countBackground();
        } else {
            lifecycle.notifyInBackground(context);
        }
    }

    /**
     * Each part checks availability and its own flag again, so calling this repeatedly starts each
     * job at most once until it is stopped.
     */
    public void startServices(Context context) {
        if (!isGeofencingAvailable(context))
            return;

        startGeofencing(context);
        startContinuousDetection(context);
        startScheduledLogging(context);
    }

    /**
     * One PendingIntent is shared by all three clients. FLAG_UPDATE_CURRENT reuses any earlier
     * one with this request code, so clients already holding it keep receiving events.
     */
    public void startGeofencing(Context context) {
        if (!isGeofencingAvailable(context))
            return;

        Intent intent = new Intent(context, EventReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        startGpsMeshGeofencing(context, pendingIntent);
        startWifiNearbyGeofencing(context, pendingIntent);
        startIBeaconMeshGeofencing(context, pendingIntent);
    }

    public void startGpsMeshGeofencing(Context context, PendingIntent pendingIntent) {
        if (!isGeofencingAvailable(context))
            return;
    
        // The flag is set before the client call, so a second start while running returns here.
        if (hasStartedGpsMeshGeofencing)
            return;

        hasStartedGpsMeshGeofencing = true;

        if (gpsMeshGeofencingClient == null) {
            gpsMeshGeofencingClient = GeofencingServices.getGpsMeshGeofencingClient(context);
        }

        GpsMeshGeofencingSettings settings = new GpsMeshGeofencingSettings.Builder()
            .setJobId(GPS_MESH_JOB_ID)
            .setCacheExpirationDuration(BuildConfig.APL_FENCE_GEOPOINT_CACHE_TIME_IN_MILLIS.intValue())
            .build();

        gpsMeshGeofencingClient.startGeofencing(settings, pendingIntent);
    }

    public void startWifiNearbyGeofencing(Context context, PendingIntent pendingIntent) {
        if (!isGeofencingAvailable(context))
            return;

        if (hasStartedWifiGeofencing)
            return;

        hasStartedWifiGeofencing = true;

        // The SSID list arrives through a callback, so the Wi-Fi client is started from there,
        // possibly after this method has returned.
        new SSIDListRequest().execute(new Callback<List<String>>() {
            @Override
            public void onComplete(List<String> ssidList) {
                // An empty list starts nothing but leaves hasStartedWifiGeofencing set, so later
                // starts return early until stopWifiNearbyGeofencing clears it.
                if (ssidList.isEmpty())
                    return;

                if (wifiNearbyGeofencingClient == null)
                    wifiNearbyGeofencingClient = GeofencingServices.getWifiNearbyGeofencingClient(context);

                WifiNearbyGeofencingSettings settings = new WifiNearbyGeofencingSettings.Builder()
                    .addSsidFilters(ssidList)
                    .setJobId(WIFI_NEARBY_JOB_ID)
                    .setCacheExpirationDuration(BuildConfig.APL_FENCE_GEOPOINT_CACHE_TIME_IN_MILLIS.intValue())
                    .build();

                wifiNearbyGeofencingClient.startGeofencing(settings, pendingIntent);
            }
            
            @Override
            public void onError(RequestError requestError) {
                // Clearing the flag on error lets a later call request the list again.
                hasStartedWifiGeofencing = false;
            }
        });
    }

    public void startIBeaconMeshGeofencing(Context context, PendingIntent pendingIntent) {
        if (!isGeofencingAvailable(context))
            return;

        if (hasStartedIBeaconMeshGeofencing)
            return;

        hasStartedIBeaconMeshGeofencing = true;

        if (iBeaconMeshGeofencingClient == null)
            iBeaconMeshGeofencingClient = GeofencingServices.getIBeaconMeshGeofencingClient(context);

        IBeaconMeshGeofencingSettings settings = new IBeaconMeshGeofencingSettings.Builder()
            .setJobId(I_BEACON_MESH_JOB_ID)
            .setCacheExpirationDuration(BuildConfig.APL_FENCE_GEOPOINT_CACHE_TIME_IN_MILLIS.intValue())
            .build();

        iBeaconMeshGeofencingClient.startGeofencing(settings, pendingIntent);
    }

    public void startContinuousDetection(Context context) {
        if (!isGeofencingAvailable(context))
            return;

        if (hasStartedContinuousDetection)
            return;

        hasStartedContinuousDetection = true;

        if (continuousDetectionClient == null)
            continuousDetectionClient = ContinuousDetectionServices.getContinuousDetectionClient(context);

        ContinuousDetectionSettings settings = new ContinuousDetectionSettings.Builder()
            .setJobId(CONTINUOUS_DETECTION_JOB_ID)
            .build();

        continuousDetectionClient.startMonitoring(settings);
    }

    public void startScheduledLogging(Context context) {
        startScheduledLogging(context, 3600000);
    }

    public void startScheduledLogging(Context context, Integer sendInterval) {
        if (!isGeofencingAvailable(context))
            return;

        if (hasStartedScheduledLogging)
            return;

        hasStartedScheduledLogging = true;

        ScheduledLogSenderSettings settings = new ScheduledLogSenderSettings.Builder()
            .setSendInterval(sendInterval)
            .setJobId(SCHEDULED_LOG_SENDER_JOB_ID)
            .build();

        // If ScheduledLogSender.start throws IllegalStateException, it is swallowed and the
        // started flag stays set, so further starts return early until stopScheduledLogging runs.
        try {
            ScheduledLogSender.start(context, settings);
        } catch(IllegalStateException ignored) {
            
        }
    }

    /**
     * Stops every job without checking availability, so services can still be shut down after the
     * user opts out or revokes permission.
     */
    public void stopServices(Context context) {
        stopGpsMeshGeofencing();
        stopWifiNearbyGeofencing();
        stopIBeaconMeshGeofencing();
        stopContinuousDetection();
        stopScheduledLogging(context);
    }

    /**
     * Only the flag decides whether stopGeofencing is called; the client itself is kept for a
     * later start.
     */
    public void stopGpsMeshGeofencing() {
        if (!hasStartedGpsMeshGeofencing)
            return;

        hasStartedGpsMeshGeofencing = false;

        if (gpsMeshGeofencingClient != null) {
            gpsMeshGeofencingClient.stopGeofencing();
        }
    }

    public void stopWifiNearbyGeofencing() {
        if (!hasStartedWifiGeofencing)
            return;

        hasStartedWifiGeofencing = false;

        if (wifiNearbyGeofencingClient != null) {
            wifiNearbyGeofencingClient.stopGeofencing();
        }
    }

    public void stopIBeaconMeshGeofencing() {
        if (!hasStartedIBeaconMeshGeofencing)
            return;

        hasStartedIBeaconMeshGeofencing = false;

        if (iBeaconMeshGeofencingClient != null) {
            iBeaconMeshGeofencingClient.stopGeofencing();
        }
    }

    public void stopContinuousDetection() {
        if (!hasStartedContinuousDetection)
            return;

        hasStartedContinuousDetection = false;

        if (continuousDetectionClient != null) {
            continuousDetectionClient.stopMonitoring();
        }
    }

    /**
     * Unlike the other stops this needs a context, because ScheduledLogSender is stopped through a
     * static call.
     */
    public void stopScheduledLogging(Context context) {
        if (!hasStartedScheduledLogging)
            return;

        hasStartedScheduledLogging = false;

        ScheduledLogSender.stop(context);
    }

    public void setDpcMemberId(String value) {
        GeofencingSdk.getInstance().setDpcMemberId(value);
    }

    public void setAdvertisingId(String value) {
        GeofencingSdk.getInstance().setAdvertisingId(value);
    }

    /**
     * The lifecycle is stored before replaying, so notifyInForeground and notifyInBackground
     * forward to it instead of counting again. Only the net direction is replayed: two foreground
     * notices and one background give +1 and a single notifyInForeground, while equal counts
     * replay nothing. The counter is then cleared.
     */
    private void setLifecycle(Context context, ApplicationLifecycle lifecycle) {
        this.lifecycle = lifecycle;
        
        if (appFocusCounter.isDirty()) {
            if (appFocusCounter.isForeground()) {
                notifyInForeground(context);
            } else {
                notifyInBackground(context);
            }

            appFocusCounter.clear();
        }
    }

    /**
     * Scan intervals and method are applied once, right after initialization, through the scan
     * manager client.
     */
    private void setScanSettings(Context context) {
        ScanManagerSettings scanManagerSettings = new ScanManagerSettings.Builder()
            .setLocationRequestInterval(300000L)
            .setWifiScanInterval(60000L)
            .setBeaconScanInterval(60000L)
            .setWifiScanMethod(3)
            .build();

        GeofencingServices.getScanManagerClient(context).setSettings(scanManagerSettings);
    }

    private void setPushSettings() {
        PushManager.setSettings(new PushLibrarySettings.Builder()
            .setAvailableTime(BuildConfig.APL_FENCE_PUSH_CACHE_TIME_IN_MILLIS.intValue())
            .setMaxCacheCount(0)
            .build());
    }
}
