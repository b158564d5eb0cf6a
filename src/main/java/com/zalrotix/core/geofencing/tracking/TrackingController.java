/*
 * Runs start, stop and status checks through a ServiceConnector, each only after runWhenConnected
 * runs its callback. Start and stop wait for the TrackingStatusStore service to reach running or
 * stopped. When that wait reports onStarted, the matching action is broadcast to
 * TrackHandler_Receiver. onError and onCompleted then complete the caller's TaskCompletionSource.
 * If runWhenConnected returns false, the task fails at once with code 8.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.internal.state.PreferenceStoreBase;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;
import com.zalrotix.api.client.ContinuousDetectionSettings;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

class TrackingController {
	static final String MPTS_ACTION_START = "start";
	static final String MPTS_ACTION_STOP = "stop";

	/**
	 * Service-state class that waitForState and isRunning are asked about.
	 */
	private final Class<? extends PreferenceStoreBase> serviceClass;

	TrackingController() {
		serviceClass = TrackingStatusStore.class;
	}

	void stopTracking(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Void> result) {
		final Runnable connected = new Runnable() {
			@Override
			public void run() {
				// false asks the connector to wait for the stopped state.
				connector.waitForState(false, serviceClass, new ServiceConnector.Callback2() {
					@Override
					public void onStarted() {
						final Intent intent = new Intent(context, TrackHandler_Receiver.class);
						intent.setAction(MPTS_ACTION_STOP);
						// An explicit component is used, so the stop action reaches
						// TrackHandler_Receiver directly.
						context.sendBroadcast(intent);
					}

					@Override
					public void onError(GeofencingException e) {
						result.setException(e);
					}

					@Override
					public void onCompleted() {
						result.setResult(null);
					}
				});
			}
		};

		boolean connecting = connector.runWhenConnected(connected);
		if (!connecting) {
			// Reached when the connector cannot connect at all; none of the callbacks will run.
			result.setException(new GeofencingException("サービスと接続できませんでした", 8));
		}
	}

	void startTracking(final Context context, final ServiceConnector<RemoteStatusService> connector,
	                   final ContinuousDetectionSettings settings, final TaskCompletionSource<Void> result) {
		final Runnable connected = new Runnable() {
			@Override
			public void run() {
				connector.waitForState(true, serviceClass, new ServiceConnector.Callback2() {
					@Override
					public void onStarted() {
						// The public settings are wrapped in TrackingSettings before being put in
						// the "settings" extra of the start intent.
						final TrackingSettings settingsHolder = new TrackingSettings(settings);
						final Intent intent = new Intent(context, TrackHandler_Receiver.class);
						intent.setAction(MPTS_ACTION_START);
						intent.putExtra("settings", settingsHolder);
						context.sendBroadcast(intent);
					}

					@Override
					public void onError(GeofencingException e) {
						result.setException(e);
					}

					@Override
					public void onCompleted() {
						result.setResult(null);
					}
				});
			}
		};

		boolean connecting = connector.runWhenConnected(connected);
		if (!connecting) {
			result.setException(new GeofencingException("サービスと接続できませんでした", 8));
		}
	}

	void checkRunning(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Boolean> result) {
		final Runnable connected = new Runnable() {
			@Override
			public void run() {
				final AlarmReceiverBase request = new TrackingComponentFactory().createRequest(context, null);
				// Running requires both the connector's service state and an active request alarm.
				result.setResult(connector.isRunning(serviceClass) && request.isActive());
				// Unbinds right after answering, since this check has no later callbacks.
				connector.unbind();
			}
		};
		if (!connector.runWhenConnected(connected)) {
			result.setException(new GeofencingException("サービスと接続できませんでした", 8));
		}
	}

}
