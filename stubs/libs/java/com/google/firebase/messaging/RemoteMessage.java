/*
 * Host stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the served library
 * needs an initialized FirebaseApp (an app id the project has none of) and the network for its
 * token, so under Robolectric it cannot work; written from the app's calls. A pushed message: its data is
 * the bundle's string values.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every string entry is kept; the real getData leaves out reserved keys such as "from"
            // and those starting with "google.".
            if (value instanceof String) data.put(key, (String) value);
        }
        return data;
    }
}
