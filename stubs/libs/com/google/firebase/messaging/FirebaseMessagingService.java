// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry serves here;
// a plain Service that nothing binds to. Push messages reach a subclass only when a test calls
// onMessageReceived with a RemoteMessage it built.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
