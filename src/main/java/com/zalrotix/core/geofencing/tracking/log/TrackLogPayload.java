/*
 * Builds the JSON body for log uploads: a device object with hardware name, language and OS
 * details, and a library object with client id, SDK version and, when stored, external parameters,
 * a DPC member id and an advertising id read from shared preferences. Any JSONException stops the
 * build at that point.
 */
package com.zalrotix.core.geofencing.tracking.log;

import android.content.Context;
import android.os.Build;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.__.device.LocaleUtils;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackLogPayload {

    public static final String PREFS_NAME = "com.zalrotix.continuousdetection.preferences";
    public static final String UID_PREFS_NAME = "com.zalrotix.continuousdetection.uid.preferences";

    /**
     * Key under which external parameters are stored as a JSON array string.
     */
    public static final String EX_PARAMS_KEY = "ex_params";
    public static final String EX_USER_IDS_KEY = "ex_user_ids";

    /**
     * ペイロードを構築します.
     */
    public static JSONObject buildPayload(Context context) {

        JSONObject payload = new JSONObject();
        JSONObject deviceObj = new JSONObject();
        JSONObject libraryObj = new JSONObject();
        try {
            deviceObj.put("name", android.os.Build.DEVICE);
            deviceObj.put("lang", LocaleUtils.getLanguage(context));
            deviceObj.put("os_version", Build.VERSION.RELEASE);
            deviceObj.put("os_type", "Android");
            libraryObj.put("zalrotix_client_id", GeofencingSdk.getInstance().getClientId());
            libraryObj.put("version", GeofencingSdk.getInstance().getVersion());


            // external_parameters
            SharedPreferencesHelper savedDataHandler = new SharedPreferencesHelper(context, PREFS_NAME);
            String externalParamsJson = savedDataHandler.getString(EX_PARAMS_KEY);
            // A stored string that is not a valid JSON array throws here, which also skips the DPC
            // and advertising ids.
            if (externalParamsJson != null) {
                libraryObj.put("external_parameters", new JSONArray(externalParamsJson));
            }

            // dpc_member_id
            SharedPreferencesHelper dpcHandler = new SharedPreferencesHelper(context, "com.zalrotix.ex.id.preferences");
            String dpcId = dpcHandler.getString("key_dpc_id");
            if (dpcId != null) {
                libraryObj.put("dpc_member_id", dpcId);
            }

            // advertising_id
            SharedPreferencesHelper adHandler = new SharedPreferencesHelper(context, "com.zalrotix.ad.id.preferences");
            String adId = adHandler.getString("key_advertising_id");
            if (adId != null) {
                libraryObj.put("advertising_id", adId);
            }

            // Both objects are attached only at the end, so any earlier exception leaves the
            // returned payload empty rather than partial.
            payload.put("device", deviceObj);
            payload.put("library", libraryObj);

        } catch (JSONException ignored) {
        }

        return payload;
    }
}
