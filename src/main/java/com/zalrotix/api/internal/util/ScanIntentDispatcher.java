package com.zalrotix.api.internal.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.event.ExceptionPayload;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;

/**
 * Hands geofencing results and errors on to the app. A feature sends them to its handler
 * receiver's "callback" broadcast, whose "callback" extra is the app's PendingIntent; the receiver
 * then calls {@link #dispatch} to forward the extras to that PendingIntent.
 */
public final class ScanIntentDispatcher {

    private ScanIntentDispatcher() {
    }

    /**
     * Forwards the received "callback" broadcast's extras (the result or exception) to the app's
     * PendingIntent, with requestCode as the send code, and logs the outcome.
     */
    public static void dispatch(Context context, Intent intent, int requestCode, LogEntry log) {
        log.setTag("callback");
        log.setTitle("コールバック");
        PendingIntent callback = intent.getParcelableExtra("callback");
        if (callback == null) {
            log.setMessage("pendingIntentが見つかりません。");
        } else {
            Bundle extras = new Bundle(intent.getExtras());
            extras.remove("callback");
            try {
                callback.send(context, requestCode, new Intent().putExtras(extras));
                log.setMessage("結果を送信しました");
            } catch (PendingIntent.CanceledException e) {
                log.setMessage("pendingIntent送信時のエラー：" + e);
            }
        }
        EventLogger.log(context, log);
    }

    /**
     * Sends an error to the PendingIntent (the handler's callback broadcast) as the exception
     * extra; the app gets it from GeofencingResult.extractResult as an instance of exceptionClass
     * with the error's code. Nothing is sent without a PendingIntent.
     *
     * @param level the component id the error is logged under
     */
    public static void dispatchError(PendingIntent pendingIntent, Context context, int requestCode, int level,
                                     ErrorCode errorCode, String message,
                                     Class<? extends GeofencingException> exceptionClass) {
        LogEntry log = new LogEntry();
        log.setTitle("エラー");
        log.setTag("sendError");
        log.setLevel(level);
        log.setMessage(errorCode + " " + message);
        if (pendingIntent != null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(new ExceptionPayload(exceptionClass, errorCode.getCode(), message), 0);
            Intent intent = new Intent().putExtra("com.zalrotix.api.EXTRA_GEOFENCING_EXCEPTION", parcel.marshall());
            parcel.recycle();
            try {
                pendingIntent.send(context, requestCode, intent);
            } catch (PendingIntent.CanceledException e) {
                log.addLine("pendingIntent送信時のエラー：" + e);
            }
        }
        EventLogger.log(context, log);
    }
}
