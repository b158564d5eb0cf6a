/*
 * Runs on the IntentService worker thread, fetches the member's point info with the stored session
 * and updates the stored club number and card from it. Without a store or a session, no request is
 * made and the result is reported as ERR_NOT_LOGGED_IN. A server answer of not logged in clears
 * the club number, which through PointDataStore also drops the session and the card. Every run
 * ends by broadcasting the result code's name locally, so the card screen hears about failures as
 * well as successes.
 */
package com.ixvano.android.dpointsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvano.android.dpointsdk.clubnumber.UnitClubNumberChange;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.net.ApiClient;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

import java.util.Collections;

/**
 * Brings the member's card up to date from the SDK server's point info: keeps the card (club
 * number and design), follows a changed club number (none: the member is logged out), and
 * broadcasts the result ({@link #ACTION_DOWNLOADED}) to the card screen.
 */
public class PointInfoDownloadService extends IntentService {
    private static final String TAG = PointInfoDownloadService.class.getSimpleName();
    public static final String ACTION_DOWNLOADED = PointInfoDownloadService.class.getName() + ".DOWNLOADED";
    /** the ApiResultCode's name */
    public static final String EXTRA_RESULT = TAG + "_E_01";
    /** point-info request: the SDK session in, the member's card out */
    static final String PATH_POINT_INFO = "/v1/point/info";

    public PointInfoDownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PointDataStore store = AppContext.getInstance().getPointDataStore();
        ApiResultCode code = ApiResultCode.ERR_NOT_LOGGED_IN;
        String sessionId = store != null ? store.getSessionId() : null;
        if (sessionId != null) {
            ApiClient.Result result = ApiClient.post(PATH_POINT_INFO, Collections.singletonMap("sessionId", sessionId), null);
            code = result.getCode();
            // Both OK codes come with a body holding pointInfoUnit, so the card is saved even when
            // the design is not contracted.
            if (code == ApiResultCode.API_RESULT_OK || code == ApiResultCode.API_RESULT_OK_CARD_DESIGN_NOT_CONTRACTED) {
                save(store, new PointInfoUnit(result.getBody().optJSONObject("pointInfoUnit")));
            } else if (code == ApiResultCode.ERR_NOT_LOGGED_IN) {
                store.saveClubNumber(null);
            }
        }
        Logger.info(TAG, "point info: " + code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(ACTION_DOWNLOADED).putExtra(EXTRA_RESULT, code.name()));
    }

    private void save(PointDataStore store, PointInfoUnit info) {
        UnitClubNumberChange change = new UnitClubNumberChange(info);
        Logger.debug(TAG, "club number: " + change);
        PointInfoUnit.DPointClubInfo club = info.getDPointClubInfo();
        String clubNumber = club != null ? club.getDPointClubNo() : null;
        // The club number is rewritten only when UnitClubNumberChange reports a change; a null or
        // empty number here logs the member out.
        if (change.needsUpdate()) {
            store.saveClubNumber(clubNumber);
        }
        // The emptiness check also guarantees that club is non-null before getCardDesignId is
        // read.
        if (!TextUtils.isEmpty(clubNumber)) {
            store.saveCardData(clubNumber, club.getCardDesignId());
        }
    }
}
