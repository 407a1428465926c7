// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging): the host delivers messages and
// new tokens by calling onMessageReceived / onNewToken of the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
