/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a plain Service; no messages arrive by
 * themselves here, the host calls onMessageReceived (and onNewToken) on the service it created. */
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
