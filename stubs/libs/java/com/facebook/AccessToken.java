/*
 * Host stand-in for the Facebook SDK login (com.facebook), a sign-in service that needs an app id
 * and the network; written from the app's calls. Sign-in never succeeds by itself: a token exists only
 * when the login screen's result carried one.
 */
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    final Bundle profile;

    /** The stand-in's own: the profile holds what the Graph API would answer about the user. */
    public AccessToken(String token, String userId, Bundle profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile == null ? new Bundle() : profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
