/*
 * Opens the sensor database under a fixed file name and, for a given sensor type, turns the stored
 * module records into receiver classes passed to a callback. It produces no result of its own:
 * emptyResult is null and acceptResult does nothing.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.List;

import com.zalrotix.api.internal.db.AsyncDbLoader;
import com.zalrotix.api.internal.db.TaskRunner.DbTransaction;

public class SensorReceiverLoader extends AsyncDbLoader<Void, SensorDatabase> {
  private final Context context;

  public SensorReceiverLoader(Context context) {
    this.context = context;
  }

  @Override
  protected SensorDatabase openDatabase() {
    return new SensorDatabaseFactory(context, "com.appfence.sensor.db").create();
  }

  public void notifyReceivers(int sensorType, final ReceiverCallback callback) {

    // The query runs through the loader's database handling, and the database is opened via
    // openDatabase.
    final List<ModuleRecord> records = releaseDatabase(new DbTransaction<List<ModuleRecord>, SensorDatabase>() {
      @Override
      public List<ModuleRecord> execute(SensorDatabase database) {
        return database.moduleDao().getByType(sensorType);
      }
    });

    for (ModuleRecord record : records) {
      // The record's name column is treated as a fully qualified class name and loaded with
      // Class.forName.
      String receiverClassName = record.name;

      try {
        Class receiverClass = Class.forName(receiverClassName);
        if (receiverClass != null) {
          // Classes are delivered in query order; a name that fails to load does not stop the
          // remaining records.
          callback.onReceiverClass(receiverClass);
        }
      } catch (Exception e) {
        // entries whose class cannot be loaded are skipped
      }
    }
  }

  @Override
  public void releaseDatabase(SensorDatabase database) {
    database.close();
  }

  @Override
  protected Void emptyResult() {
    return null;
  }

  @Override
  public void acceptResult(Void aBoolean) {

  }

  public interface ReceiverCallback {
    void onReceiverClass(Class<? extends BroadcastReceiver> receiverClass);
  }
}
