/*
 * Wraps the legacy point-info JSON answer. The constructor takes the "dPointInfo" object, and
 * DPointInfo reads the club number from it.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import org.json.JSONObject;

/**
 * The legacy point-info answer: "dPointInfo" with the member's club number.
 */
public class PointInfoUnitLegacy {
    private final DPointInfo dPointInfo;

    public PointInfoUnitLegacy(JSONObject json) {
        dPointInfo = new DPointInfo(json.optJSONObject("dPointInfo"));
    }

    public DPointInfo getDPointInfo() {
        return dPointInfo;
    }

    /** "dPointInfo" */
    public static class DPointInfo {
        private final String dPointClubNo;

        DPointInfo(JSONObject json) {
            // The club number stays null when the object or the field is missing.
            dPointClubNo = json != null ? json.optString("dPointClubNo", null) : null;
        }

        public String getDPointClubNo() {
            return dPointClubNo;
        }
    }
}
