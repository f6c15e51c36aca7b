/*
 * Host stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that
 * needs Play services; written from the app's calls. Sign-in never succeeds by itself: the signed-in
 * account is the one the Google sign-in screen would have stored, in the shared preferences
 * "com.google.android.gms.signin" (keys id, idToken, email, displayName, familyName,
 * serverAuthCode, photoUrl), and nothing in the app writes it. A signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String familyName;
    private final String serverAuthCode;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, String familyName,
                        String serverAuthCode, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.familyName = familyName;
        this.serverAuthCode = serverAuthCode;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
