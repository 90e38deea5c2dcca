// A plain stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a Google
// service that can't run here: a plain Service base whose onMessageReceived and onNewToken do
// nothing until overridden; a run or test delivers a RemoteMessage by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
