/*
 * Host stand-in for the Facebook SDK login (com.facebook), a sign-in service that needs an app id
 * and the network; written from the app's calls. Sign-in never succeeds by itself: routes the login
 * screen's activity result to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns whether a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
