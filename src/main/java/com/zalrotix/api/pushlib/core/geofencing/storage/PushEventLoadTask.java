/*
 * Gives a TaskRunner with no primary resource. openPrimary returns null and closePrimary does
 * nothing, so only the push-event database is opened, under a fixed file name, and closed after
 * use. The context is stored exactly as passed.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage;

import android.content.Context;

import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.pushlib.core.geofencing.storage.blacklist.PushEventDatabase;
import com.zalrotix.api.pushlib.core.geofencing.storage.blacklist.PushEventDatabaseBuilder;

public class PushEventLoadTask extends TaskRunner<Void, PushEventDatabase> {
    private Context context;

    public PushEventLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public void closePrimary(Void unused) {
    }

    @Override
    protected Void openPrimary() {
        return null;
    }

    @Override
    public void closeSecondary(PushEventDatabase database) {
        database.close();
    }

    @Override
    protected PushEventDatabase openSecondary() {
        return (new PushEventDatabaseBuilder(this.context, "com.aplfence.service.PushEventDatabaseProvider.db")).create();
    }
}
