/*
 * Host stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the served library
 * needs an initialized FirebaseApp (an app id the project has none of) and the network for its
 * token, so under Robolectric it cannot work; written from the app's calls. The registration: one token for
 * this process, made on first request and dropped by deleteToken, after which a new one is made.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Completes at once with this process's token, in FCM's shape: an id, a colon, a key. */
    public synchronized Task<String> getToken() {
        // A new token is made silently: nothing calls onNewToken, unlike the real library. It also
        // lasts only for this process, while a real token survives restarts.
        if (token == null) token = randomString(22) + ":APA91b" + randomString(134);
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        return sb.toString();
    }
}
