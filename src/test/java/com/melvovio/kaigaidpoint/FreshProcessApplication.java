package com.melvovio.kaigaidpoint;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.zalrotix.api.GeofencingSdk;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The tests' application (src/test/resources/robolectric.properties): the app's own, started as in a
 * new process. Robolectric makes a new application for every test but keeps static fields, so the
 * geofencing SDK's one instance would go on with the first test's application (its preferences and
 * files) while the code of later tests writes through their own; a process starts without one, and
 * with an AplFenceManager that has started nothing and holds no client of an earlier application.
 * As in a new process, the manifest's content providers (the libraries' initialisers, such as the
 * Facebook SDK's) are created before the application's onCreate; Robolectric by itself creates one
 * only when it is first queried.
 */
public class FreshProcessApplication extends KaigaiDPointApplication {

    private static final List<String> LOCATION_GROUP = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

    @Override
    public void onCreate() {
        try {
            Field instance = GeofencingSdk.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // androidx's view-model factory keeps the first application too (the app's view models read its preferences)
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            Constructor<AplFenceManager> constructor = AplFenceManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            AplFenceManager fresh = constructor.newInstance();
            for (Field field : AplFenceManager.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(AplFenceManager.getInstance(), field.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            // A device grants the manifest's install-time (normal) permissions at install; the dangerous
            // ones it asks for (Android's location group) stay the user's answer.
            for (String permission : installed.requestedPermissions) {
                if (!LOCATION_GROUP.contains(permission)) {
                    Shadows.shadowOf(this).grantPermissions(permission);
                }
            }
            for (ProviderInfo provider : installed.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A device's package manager names the main process after the package (the geofencing SDK
        // registers the common id only there); Robolectric leaves the name null.
        getApplicationInfo().processName = getPackageName();
        // A device has Bluetooth LE; its radios and location services (GPS and network) are usually on.
        Shadows.shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        getSystemService(WifiManager.class).setWifiEnabled(true);
        LocationManager location = getSystemService(LocationManager.class);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        super.onCreate();
    }

    /**
     * Robolectric ends every test with onTerminate. The threads of an ended process end with it; here
     * they go on (a shown Top screen's banner timer would post its slides into later tests' main
     * looper), so the screens still shown are paused, as when the user leaves them, and the app's
     * geofencing start (it waits up to 3 s for the common id) ends here, not in a later test's app.
     */
    @Override
    public void onTerminate() {
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
        try {
            Field lifecycle = AplFenceManager.class.getDeclaredField("lifecycle");
            lifecycle.setAccessible(true);
            for (int i = 0; i < 80 && lifecycle.get(AplFenceManager.getInstance()) == null; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
