// Stand-in for Firebase Messaging's FirebaseMessagingService: a Service whose push callbacks
// are no-ops for the app to override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {}

    public void onMessageReceived(RemoteMessage remoteMessage) {}
}
