// Stand-in for firebase-messaging's FirebaseMessagingService: the base of the app's push service.
// Without the Google Play services app no message or token reaches it by itself; whoever delivers one
// (a test, or a host that has one) calls onMessageReceived / onNewToken on the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
