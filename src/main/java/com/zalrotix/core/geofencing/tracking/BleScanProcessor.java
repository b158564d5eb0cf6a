/*
 * Turns a BLE scan broadcast into the beacons not already recorded within the last hour, and
 * reports them as JSON. processScanResults unmarshals the scan extra and passes it to
 * filterNewResults. filterNewResults keys each beacon with describeBeacon and compares it against
 * records read through the task's database session. It then deletes records older than an hour and
 * stores the new keys, using one shared timestamp for both steps. BleScanResults.toJson reports
 * the new beacons with their type, iBeacon identifiers and median RSSI. runScanOrFallback starts a
 * scan, or sends the PendingIntent directly if starting the scan throws.
 */
package com.zalrotix.core.geofencing.tracking;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.ScannedBeaconRecord;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.tracking.ble.BleScannerFactory;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanner;

class BleScanProcessor {
	private final static String IBEACON_TYPE = "iBeacon";
	private final static String OTHERS_TYPE = "Others";

	static BleScanResults processScanResults(Context context, Intent intent, TrackingTask task) {
		ArrayList<BleGenreSettings> bleGenresSettingsList = ParcelUtil.unmarshall(
				intent.getByteArrayExtra("com.zalrotix.core.geofencing.ble.scanner.BleScanService.extra.SCAN_RESULT"), BleGenreSettings.class.getClassLoader());
		// If the unmarshalled list is null, filterNewResults passes null through and toJson later
		// returns null.
		List<BleGenreSettings> bleGenreSettings = filterNewResults(context, bleGenresSettingsList, task);
		return new BleScanResults(bleGenreSettings);
	}

	private static String describeBeacon(BeaconEvent beaconEvent) {
		StringBuilder stringBuilder = new StringBuilder();
		// Region events get the key "[i uuid,major,minor]" and all other events share "[o]", so
		// once any non-region beacon is recorded, every other one is filtered out for the
		// following hour.
		stringBuilder.append(beaconEvent instanceof BeaconRegionEvent ? "[i " + ((BeaconRegionEvent) beaconEvent).getUuid() + ","
				+ ((BeaconRegionEvent) beaconEvent).getMajor() + "," + ((BeaconRegionEvent) beaconEvent).getMinor() + "]" : "[o]");
		return stringBuilder.toString();
	}

	/**
	 * 直近1時間以内に検出済みのビーコンは除外する
	 * @return 新たに検出されたビーコン
	 */
	private static List<BleGenreSettings> filterNewResults(final Context context, List<BleGenreSettings> bleGenreSettings, final TrackingTask task) {
		if (bleGenreSettings == null) {
			return null;
		}

		// One timestamp serves as the query cutoff, the stored detectedAt and the deletion cutoff,
		// so the three always agree.
		final long now = new Date().getTime();
		List<ScannedBeaconRecord> beaconKeys = task.withSession(new TaskRunner.DbTransaction<List<ScannedBeaconRecord>, DbSession>() {
			@Override
			public List<ScannedBeaconRecord> execute(DbSession session) {
				// The cutoff is now minus 3,600,000 ms, so only records detected within the last
				// hour count as already seen.
				return session.scannedBeacons().findSince(now - TimeUnit.HOURS.toMillis(1));
			}
		});

		final List<BleGenreSettings> newBleGenreSettings = new ArrayList<>();
		final List<ScannedBeaconRecord> scanResults = new ArrayList<>();
		// A beacon is checked only against stored records, not against earlier entries of the same
		// batch, so two "[o]" events in one scan both pass and both get stored.
		for (BleGenreSettings scanned : bleGenreSettings) {
			String beaconKey = describeBeacon(scanned.getSettings());
			boolean contains = false;
			for (ScannedBeaconRecord record : beaconKeys) {
				if (matchesRecord(beaconKey, record)) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				newBleGenreSettings.add(scanned);
				ScannedBeaconRecord scanResult = new ScannedBeaconRecord();
				scanResult.beaconKey = beaconKey;
				scanResult.detectedAt = now;
				scanResults.add(scanResult);
			}
		}

		// Stale records are pruned and new keys inserted in one transaction;
		// setTransactionSuccessful is reached only if both steps finish, and endTransaction runs
		// in finally either way.
		task.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
			@Override
			public Void execute(DbSession session) {
				session.beginTransaction();
				try {
					session.scannedBeacons().deleteOlderThan(now - TimeUnit.HOURS.toMillis(1));
					session.scannedBeacons().insert(scanResults);
					session.setTransactionSuccessful();
				} finally {
					session.endTransaction();
				}
				return null;
			}
		});
		return newBleGenreSettings;
	}

	/**
	 * BLEスキャンを開始する。開始に失敗した場合は PendingIntent を直接送信する。
	 */
	static void runScanOrFallback(final Context context, final PendingIntent pendingIntent) {
		BleScanner bleScanner = BleScannerFactory.createScanner(context);
		try {
			// If starting the scan throws, the PendingIntent is sent directly so its receiver
			// still runs without scan results.
			bleScanner.startScan(context, pendingIntent);
		}
		catch (Exception e) {
			try {
				// A cancelled PendingIntent is ignored, leaving nothing sent.
				pendingIntent.send();
			}
			catch (PendingIntent.CanceledException ignored) {
			}
		}
	}

	private static boolean matchesRecord(String beacon, ScannedBeaconRecord record) {
		// A null key never matches, so such a beacon would always count as new.
		return beacon != null && beacon.equals(record.beaconKey);
	}

	public static class BleScanResults {
		final List<BleGenreSettings> results;

		private BleScanResults(List<BleGenreSettings> results) {
			this.results = results;
		}

		String toJson() {
			// A null or empty result gives null rather than "[]".
			if (results == null || results.isEmpty()) {
				return null;
			}

			JSONArray array = new JSONArray();
			for (BleGenreSettings result : results) {
				List<Integer> rssiValues = new ArrayList<>();
				// The ints from getIds are copied into a fresh list because median sorts the list
				// it is given in place.
				for (int rssi : result.getIds()) {
					rssiValues.add(rssi);
				}
				float median = median(rssiValues);
				JSONObject jsonObject = new JSONObject();
				BeaconEvent settings = result.getSettings();
				try {
					if (settings instanceof BeaconRegionEvent) {
						BeaconRegionEvent regionEvent = (BeaconRegionEvent) settings;
						jsonObject.put("type", IBEACON_TYPE);
						jsonObject.put("uuid", regionEvent.getUuid());
						jsonObject.put("major", regionEvent.getMajor());
						jsonObject.put("minor", regionEvent.getMinor());
					} else {
						jsonObject.put("type", OTHERS_TYPE);
					}
					jsonObject.put("rssi", median);

					// An object is added only if every put succeeded; a JSONException drops that
					// beacon from the array.
					array.put(jsonObject);

				} catch (JSONException ignored) {
				}
			}
			return array.toString();
		}
	}

	/**
	 * Sorts the list in place and takes the middle value, or the mean of the two middle values for
	 * an even count. For example, [-70,-60,-80,-65] sorts to [-80,-70,-65,-60], middle=2, giving
	 * (-70 + -65)/2 = -67.5; [-70,-60,-80] gives -70.
	 */
	private static float median(List<Integer> scores) {
		if (scores == null) {
			return 0;
		}
		Collections.sort(scores);

		int middle = scores.size() / 2;
		if (scores.size() % 2 == 0) {
			int medianA = scores.get(middle - 1);
			int medianB = scores.get(middle);
			return (medianA + medianB) / 2.0f;
		} else {
			return scores.get(middle);
		}
	}
}
