/*
 * Host stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that
 * needs Play services; written from the app's calls. Sign-in never succeeds by itself: the signed-in
 * account is the one the Google sign-in screen would have stored, in the shared preferences
 * "com.google.android.gms.signin" (keys id, idToken, email, displayName, familyName,
 * serverAuthCode, photoUrl), and nothing in the app writes it. Reads the stored account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public final class GoogleSignIn {

    static final String PREFS = "com.google.android.gms.signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The stored account, or null when none has signed in (or it signed out). */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) return null;
        String photo = prefs.getString("photoUrl", null);
        return new GoogleSignInAccount(id, prefs.getString("idToken", null), prefs.getString("email", null),
                prefs.getString("displayName", null), prefs.getString("familyName", null),
                prefs.getString("serverAuthCode", null), photo == null ? null : Uri.parse(photo));
    }
}
