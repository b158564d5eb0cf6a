package com.melvovio.kaigaidpoint;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.zalrotix.api.GeofencingSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The tests' application (src/test/resources/robolectric.properties): the app's own, started as in a
 * new process. Robolectric makes a new application for every test but keeps static fields, so the
 * geofencing SDK's one instance would go on with the first test's application (its preferences and
 * files) while the code of later tests writes through their own; a process starts without one, and
 * with an AplFenceManager that has started nothing and holds no client of an earlier application.
 */
public class FreshProcessApplication extends KaigaiDPointApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = GeofencingSdk.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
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
        super.onCreate();
    }
}
