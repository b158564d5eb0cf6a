/*
 * Decides whether the device is still by sampling the accelerometer for about 1.2 s on a private
 * HandlerThread. The calling thread sleeps for that period. The listener and the caller share the
 * sample list under its monitor. A flag set under that monitor stops additions before the caller
 * reads the samples. Gravity is then removed with a low-pass estimate, and the mean squared
 * residual is compared with a threshold.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class StillnessChecker {

	private static final int SAMPLE_PERIOD_MS = 1200;

	/**
	 * Weight kept from the previous gravity estimate; each sample contributes the remaining 0.20.
	 */
	private static final float SMOOTHING_FACTOR = 0.80f;

	/**
	 * Samples the accelerometer for a short period and reports whether the mean squared
	 * acceleration, with gravity filtered out, stays below a small threshold.
	 */
	static boolean isDeviceStill(Context context) {

		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return false;
		}

		// The raw accelerometer is used, so gravity is removed in software below.
		Sensor linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (linearAccelerationSensor == null) {
			return false;
		}

		HandlerThread handlerThread = new HandlerThread("sensor_thread");
		handlerThread.start();

		final List<float[]> sensorValues = new ArrayList<>();
		// The flag is set while holding the list's monitor, so no late callback can add samples
		// while the list is processed.
		final AtomicBoolean changing = new AtomicBoolean(false);
		SensorEventListener listener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				synchronized (sensorValues) {
					if (!changing.get() && event.values.length >= 3) {
						sensorValues.add(new float[] {event.values[0], event.values[1], event.values[2]});
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int i) {
				return;
			}
		};

		sensorManager.registerListener(listener, linearAccelerationSensor, SensorManager.SENSOR_DELAY_GAME,
				new Handler(handlerThread.getLooper()));
		try {
			Thread.sleep(SAMPLE_PERIOD_MS);
		}
		catch (InterruptedException ignored) {
			// On interruption the answer is false; the finally block still unregisters the
			// listener and stops the thread.
			return false;
		}
		finally {
			synchronized (sensorValues) {
				changing.set(true);
			}
			sensorManager.unregisterListener(listener);
			handlerThread.quit();
		}

		if (sensorValues.isEmpty()) {
			return false;
		}

		float[] gravity = {0f, 0f, 0f};
		for (float[] sensorValue : sensorValues) {
			for (int i = 0; i < sensorValue.length; i++) {
				// The filter starts from zero, so early residuals are large. For a first z reading
				// of 9.8, gravity becomes 0.2 × 9.8 = 1.96 and the residual is 7.84.
				gravity[i] = SMOOTHING_FACTOR * gravity[i] + (1.0f - SMOOTHING_FACTOR) * sensorValue[i];
				sensorValue[i] -= gravity[i];
			}
		}
		// The first ten filtered samples are discarded while the gravity estimate settles; with
		// ten or fewer samples, none are dropped.
		if (sensorValues.size() > 10) {
			// drop the first 10 samples
			for (int i = 0; i < 10; i++) {
				sensorValues.remove(0);
			}
		}

		float squareSum = 0;
		for (float[] sensorValue : sensorValues) {
			squareSum += sensorValue[0] * sensorValue[0] + sensorValue[1] * sensorValue[1] + sensorValue[2] * sensorValue[2];
		}
		int size = sensorValues.size();
		if (size == 0) {
			return false;
		}

		float average = squareSum / size;
		// A mean squared residual below 0.25 (m/s²)² corresponds to an RMS residual under 0.5
		// m/s².
		return average < 0.25;

	}

}
