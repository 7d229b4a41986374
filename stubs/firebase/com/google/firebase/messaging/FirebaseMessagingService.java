// Stand-in for Firebase Cloud Messaging's service (an outside service that can't be had here).
// It holds only what the app calls; the host (tests, the start) hands in a token with
// onNewToken and a message with onMessageReceived, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
