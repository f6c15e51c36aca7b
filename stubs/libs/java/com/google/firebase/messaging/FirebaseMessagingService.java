/*
 * Host stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the served library
 * needs an initialized FirebaseApp (an app id the project has none of) and the network for its
 * token, so under Robolectric it cannot work; written from the app's calls. The app's receiving service: the
 * host delivers a message by calling onMessageReceived, and a new token by onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Intents sent to this service reach neither callback; the real service turns incoming
        // intents into onMessageReceived calls.
        return null;
    }
}
