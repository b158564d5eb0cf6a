package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import org.json.JSONObject;

/**
 * The point-info answer's "pointInfoUnit": the member's club info, absent when the ID has none.
 */
public class PointInfoUnit {
    private final DPointClubInfo dPointClubInfo;

    public PointInfoUnit(JSONObject json) {
        JSONObject info = json != null ? json.optJSONObject("dPointClubInfo") : null;
        dPointClubInfo = info != null ? new DPointClubInfo(info) : null;
    }

    public DPointClubInfo getDPointClubInfo() {
        return dPointClubInfo;
    }

    /** "dPointClubInfo": the club number and the design of the member's card. */
    public static class DPointClubInfo {
        private final String dPointClubNo;
        private final String cardDesignId;

        DPointClubInfo(JSONObject json) {
            dPointClubNo = json.optString("dPointClubNo", null);
            cardDesignId = json.optString("cardDesignId", null);
        }

        public String getDPointClubNo() {
            return dPointClubNo;
        }

        public String getCardDesignId() {
            return cardDesignId;
        }
    }
}
