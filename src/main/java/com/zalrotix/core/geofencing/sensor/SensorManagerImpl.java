/*
 * Implements the public API by first reaching a remote service through RemoteSensorClient and
 * then, in its started callback, broadcasting a "start" or "stop" intent to
 * SensorHandler_Receiver. Each call bridges callbacks to a TaskCompletionSource: errors become
 * exceptions and onCompleted resolves with null. isRunning combines the remote answer with the
 * local started flag of the sensor intents.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.internal.common.ResultHolder;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.intent.SensorIntentBase;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

class SensorManagerImpl implements SensorManager2 {

    private final Context context;
    private final RemoteSensorClient remoteClient;
    /**
     * Fixed target of the internal broadcasts; the caller's class travels separately as the
     * "callback_class" extra.
     */
    private final Class<? extends BroadcastReceiver> receiverClass = SensorHandler_Receiver.class;

    SensorManagerImpl(Context context) {
        // Storing the application context keeps this manager from referencing a shorter-lived
        // Activity or Service context.
        this.context = context.getApplicationContext();
        remoteClient = new RemoteSensorClient(this.context);
    }

    @Override
    public Task<Boolean> isRunning() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();

        remoteClient.isRunning(
                new ResultHolder.Listener<Boolean>() {
                    @Override
                    public void onResult(Boolean remoteResult) {
                        // Unboxing throws if the remote result is null.
                        boolean result = remoteResult;
                        SensorIntentBase localTask =
                                new SensorFactory()
                                        .createSensorTask(context, null);

                        // True only when both the remote service and the local PendingIntents
                        // report running.
                        result = result && localTask.isStarted();

                        source.setResult(result);
                    }

                    @Override
                    public void onError(GeofencingException e) {
                        source.setException(e);
                    }
                }
        );
        return source.getTask();
    }

    @Override
    public Task<Void> register(final SensorRequest sensorRequest, final SensorType type, final Class<? extends BroadcastReceiver> receiverClass) {
        // Arguments are checked synchronously and throw, before any remote call or Task exists.
        if (sensorRequest == null) {
            throw new IllegalArgumentException("settings must not be null.");
        }
        if (receiverClass == null) {
            throw new IllegalArgumentException("receiverClass must not be null.");
        }

        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

        remoteClient.start(
                new ServiceConnector.Callback2() {
                    @Override
                    public void onStarted() {
                        Intent intent = new Intent(context, SensorManagerImpl.this.receiverClass);
                        intent.setAction("start");
                        intent.putExtra("callback_class", receiverClass);
                        intent.putExtra("type", type.getValue());
                        // "type" and "settings" are the extras SensorActionHandler.start reads.
                        intent.putExtra("settings", sensorRequest);
                        context.sendBroadcast(intent);
                    }
                    @Override
                    public void onError(GeofencingException e) {
                        source.setException(e);
                    }
                    @Override
                    public void onCompleted() {
                        // The Task resolves from the remote callback, independent of whether the
                        // "start" broadcast has been handled yet.
                        source.setResult(null);
                    }
                });

        return source.getTask();
    }

    @Override
    public Task<Void> unregister(final Class<? extends BroadcastReceiver> receiverClass) {
        if (receiverClass == null) {
            throw new IllegalArgumentException("receiverClass must not be null.");
        }

        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

        // Mirrors register with a "stop" broadcast that carries only the callback class.
        remoteClient.stop(
                new ServiceConnector.Callback2() {
                    @Override
                    public void onStarted() {
                        Intent intent = new Intent(context, SensorManagerImpl.this.receiverClass);
                        intent.setAction("stop");
                        intent.putExtra("callback_class", receiverClass);
                        context.sendBroadcast(intent);
                    }
                    @Override
                    public void onError(GeofencingException e) {
                        source.setException(e);
                    }
                    @Override
                    public void onCompleted() {
                        source.setResult(null);
                    }
                }
        );

        return source.getTask();
    }

}
