/*
 * Implements the monitoring client. Start, stop and status each delegate to TrackingController
 * with a fresh ServiceConnector to RemoteStatusService and a TaskCompletionSource. Its Task is
 * returned at once and completed later by the controller's callbacks. The class also stores
 * external parameters and a user-id map as JSON strings in SharedPreferences. Writes are
 * serialised under a static lock shared by all instances.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrotix.api.client.ContinuousDetectionClient;
import com.zalrotix.api.client.ContinuousDetectionSettings;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContinuousDetectionClientImpl implements ContinuousDetectionClient {
	private final static int MAX_PARAM_COUNT = 2;
	private final static int MAX_PARAM_LENGTH = 128;
	private final static int MIN_USER_ID_COUNT = 1;
	private final static int MAX_USER_ID_COUNT = 1;
	private final static int MAX_KEY_LENGTH = 120;
	private final static int MAX_VALUE_LENGTH = 110;
	/**
	 * Static, so preference writes from any instance of this class are serialised.
	 */
	private final static Object lock = new Object();

	private Context context;
	private TrackingController controller;

	public ContinuousDetectionClientImpl(Context context) {
		// The application context is kept, so a passed-in Activity is not retained.
		this.context = context.getApplicationContext();
		controller = new TrackingController();
	}

	@Override
	public Task<Void> startMonitoring(ContinuousDetectionSettings settings) {
		if (settings == null) {
			// A null argument fails synchronously instead of through the returned Task.
			throw new IllegalArgumentException("settings must not be null.");
		}

		TaskCompletionSource<Void> result = new TaskCompletionSource<>();
		controller.startTracking(context,
				new ServiceConnector<RemoteStatusService>(context, RemoteStatusService.class),
				settings,
				result);
		return result.getTask();
	}

	@Override
	public Task<Void> stopMonitoring() {
		final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
		controller.stopTracking(context,
				new ServiceConnector<RemoteStatusService>(context, RemoteStatusService.class),
				result);
		return result.getTask();
	}

	@Override
	public Task<Boolean> isRunning() {
		final TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
		controller.checkRunning(context,
				new ServiceConnector<>(context, RemoteStatusService.class),
				result);
		return result.getTask();
	}

	/**
	 * 外部パラメータを保存する。
	 * 保存されるのは先頭から最大2つの文字列で、それ以降は無視される。
	 */
	@Override
	public void setExternalParameters(String[] params) {
		synchronized(lock) {
			// Null params store null under "ex_params", clearing any earlier value.
			String value = null;
			if (params != null) {
				JSONArray array = new JSONArray();
				int count = 0;
				// Only the first two entries are kept and length-checked. For example, {"a", null,
				// "c"} stores ["a",null], and an overlong third entry is ignored.
				while (count < MAX_PARAM_COUNT && count < params.length) {
					String param = params[count];
					Object item;
					if (param == null) {
						item = JSONObject.NULL;
					} else {
						if (param.length() > MAX_PARAM_LENGTH) {
							// Throwing here happens before the write below, so the stored value
							// stays unchanged.
							throw new IllegalArgumentException("param must not be more than " + MAX_PARAM_LENGTH + " characters.");
						}
						item = param;
					}

					array.put(item);
					count++;
				}
				value = array.toString();
			}

			SharedPreferencesHelper itemPrefs = new SharedPreferencesHelper(context, "com.zalrotix.continuousdetection.preferences");
			itemPrefs.edit()
					.putString("ex_params", value)
					.apply();
		}
	}

	public void setUserIds(Map<String, String> userIds) {
		synchronized(lock) {
			SharedPreferencesHelper prefs;
			// A null map clears the stored user ids.
			if (userIds == null) {
				prefs = new SharedPreferencesHelper(context, "com.zalrotix.continuousdetection.uid.preferences");
				prefs.edit()
						.putString("ex_user_ids", null)
						.apply();
				return;
			}

			// Exactly one entry is accepted, so an empty map is rejected too.
			if (userIds.size() < MIN_USER_ID_COUNT || userIds.size() > MAX_USER_ID_COUNT) {
				throw new IllegalArgumentException("userId can contain only one entity. userId size is " + userIds.size());
			}

			JSONObject jsonObject = new JSONObject();
			try {
				for (Map.Entry<String, String> entry : userIds.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// Keys must be 1 to 120 characters and values 1 to 110; null or empty strings
					// are rejected.
					validateLength(key, MAX_KEY_LENGTH, "key");
					validateLength(value, MAX_VALUE_LENGTH, "value");
					jsonObject.put(key, value);
				}

				// Written only after every entry has passed validation; a JSONException skips the
				// write entirely.
				prefs = new SharedPreferencesHelper(context, "com.zalrotix.continuousdetection.uid.preferences");
				prefs.edit()
						.putString("ex_user_ids", jsonObject.toString())
						.apply();

			}
			catch (JSONException ignored) {
			}
		}
	}

	private void validateLength(String value, int targetLength, String paramName) {
		String message = null;
		if (TextUtils.isEmpty(value)) {
			message = paramName + " must not be null or empty.";
		} else if (value.length() > targetLength) {
			message = "length of " + paramName + " must be shorter than or equal to " + targetLength;
		}
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
	}

	private interface EditorAction {
		void apply(SharedPreferences.Editor editor);
	}
}
