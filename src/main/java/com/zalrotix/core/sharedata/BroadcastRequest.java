/*
 * Base for a request that sends one ordered broadcast to each resolved receiver and gathers their
 * answers. send() tags each copy of the Intent with the caller's package name and a hash of its
 * signature plus package name. Each reply comes back through a ShareResultReceiver, which checks
 * the request id and the responder's signature hash before it hands the extras to onResult.
 * onComplete runs once per send: either when every receiver has replied or after a 20 second
 * timeout on the main looper, whichever comes first, with lock and the completed flag guarding it.
 */
package com.zalrotix.core.sharedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrotix.api.internal.crypto.HashUtil;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

abstract class BroadcastRequest {

    private final Context context;
    private final Intent intent;
    private final List<ResolveInfo> receivers;
    /**
     * Number of receivers resolved at construction; once receivedCount reaches it, the request
     * ends early. With zero receivers, only the timeout completes it.
     */
    private final int expectedCount;
    /**
     * Random per-instance id, passed as the initial result data of each ordered broadcast; replies
     * that carry any other value are ignored.
     */
    private final String requestId;

    /**
     * Incremented for each reply that carries the matching request id, whether or not its hash
     * check passes.
     */
    private int receivedCount;
    private final Object lock = new Object();
    /**
     * Set under lock by whichever path finishes first, so that onComplete runs only once per send.
     */
    private boolean completed;

    BroadcastRequest(Context context, Intent intent, List<ResolveInfo> receivers) {
        this.context = context;
        this.intent = intent;
        this.receivers = receivers;
        expectedCount = receivers.size();
        requestId = UUID.randomUUID().toString();
    }

    BroadcastRequest(Context context, String action) {
        this.context = context;
        intent = new Intent(action);
        // Receivers are resolved once here through queryBroadcastReceivers with no flags, so this
        // instance does not include apps installed later.
        receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        expectedCount = receivers.size();
        requestId = UUID.randomUUID().toString();
    }

    BroadcastRequest(Context context, String action, Bundle extras) {
        this.context = context;
        intent = new Intent(action);
        intent.putExtras(extras);
        receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        expectedCount = receivers.size();
        requestId = UUID.randomUUID().toString();
    }

    abstract void onResult(Bundle extras);

    abstract void onComplete();

    /**
     * Returns the SHA-1 digest over all of the package's signatures as uppercase hex pairs
     * separated by colons; for example, bytes 0x0A and 0xFF give "0A:FF". Any failure, such as an
     * unknown package name, yields null.
     */
    static String getSignatureHash(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            Signature[] signatureArray = packageInfo.signatures;
            for (Signature s : signatureArray) {
                messageDigest.update(s.toByteArray());
            }
            byte[] signatureHashBytes = messageDigest.digest();

            StringBuilder builder = new StringBuilder();
            for (byte b : signatureHashBytes) {
                // The shift takes the high nibble, and the mask drops the sign bits that a
                // negative byte keeps when shifted, so 0xFF yields f rather than a negative value.
                builder.append(Character.forDigit(b >> 4 & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
                builder.append(":");
            }
            // Removes the trailing colon left after the last byte.
            builder.delete(builder.length() - 1, builder.length());

            return builder.toString().toUpperCase(Locale.ENGLISH);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resets the counters, then sends one ordered broadcast per receiver. The same Intent object
     * is retargeted for each one, and its p and h extras are rewritten each time with the same
     * values.
     */
    void send() {
        receivedCount = 0;
        completed = false;
        for (ResolveInfo resolveInfo : receivers) {
            intent.setClassName(
                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            String h = getSignatureHash(context, context.getPackageName());
            intent.putExtra("p", context.getPackageName());
            // h combines the caller's signature hash with its package name through HashUtil.hash,
            // the same form ShareResultReceiver expects from responders.
            h = HashUtil.hash(h + context.getPackageName());
            intent.putExtra("h", h);
            // requestId is the initial result data, and a new ShareResultReceiver bound to the
            // target package receives the final result of each broadcast.
            context.sendOrderedBroadcast(
                    intent, null, new ShareResultReceiver(resolveInfo.activityInfo.packageName),
                    null, 0, requestId, null);
        }
        // completes after the timeout even if not every receiver has answered
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!completed) {
                        completed = true;
                        onComplete();
                    }
                }
            }
        }, 20000);
    }

    /**
     * Final receiver for one ordered broadcast; it remembers which package the broadcast was sent
     * to, so the reply can be checked against that package's signature.
     */
    private class ShareResultReceiver extends BroadcastReceiver {
        private final String responderPackage;

        ShareResultReceiver(String responderPackage) {
            this.responderPackage = responderPackage;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops results whose data no longer equals this request's id before they are counted.
            if (!requestId.equals(getResultData())) {
                return;
            }

            ++receivedCount;

            String action = intent == null ? null : intent.getAction();
            if (action == null) {
                return;
            }

            // getResultExtras(false) returns null when no receiver set extras. The
            // NullPointerException that follows is caught below, which leaves actualHash null, so
            // the reply is rejected.
            Bundle resultExtras = getResultExtras(false);

            // the answer is accepted only if it names the queried package and its hash matches
            // that package's signature
            String expectedHash = null;
            String actualHash = null;
            try {
                String packageName = resultExtras.getString("p");
                actualHash = resultExtras.getString("h");
                if (responderPackage.equals(packageName)) {
                    // Recomputes the hash locally from the installed package's signature, so a
                    // reply is accepted only if its h was produced the same way for that package.
                    expectedHash = HashUtil.hash(getSignatureHash(context, packageName) + packageName);
                }
            } catch (Exception e) {
                // nop
            }

            if (actualHash != null && actualHash.equals(expectedHash)) {
                try {
                    // Exceptions from the subclass handler are swallowed, so the completion check
                    // below still runs.
                    onResult(resultExtras);
                } catch (Exception e) {
                    // nop
                }
            }

            // Rejected replies still count toward completion here; a reply with no action returns
            // earlier and never reaches this check.
            if (receivedCount >= expectedCount) {
                synchronized (lock) {
                    if (!completed) {
                        completed = true;
                        onComplete();
                    }
                }
            }
        }
    }

    /**
     * Callback for the answering side: given the incoming broadcast, it writes its reply into the
     * ordered broadcast's result extras.
     */
    public interface ResultHandler {

        /**
         * @param intent       broadcasted intent, not result intent
         * @param resultExtras result extras
         */
        void handleResult(Intent intent, Bundle resultExtras);
    }
}
