/*
 * Host stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that
 * needs Play services; written from the app's calls. Sign-in never succeeds by itself: the signed-in
 * account is the one the Google sign-in screen would have stored, in the shared preferences
 * "com.google.android.gms.signin" (keys id, idToken, email, displayName, familyName,
 * serverAuthCode, photoUrl), and nothing in the app writes it. Makes the sign-in screen's intent and signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /** The intent of Google's sign-in screen, asking for the email when the options do. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("requestEmail", options.email);
    }

    /** Forgets the stored account. */
    public Task<Void> signOut() {
        context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        // The task returned here is already complete, whereas the real sign-out finishes
        // asynchronously through Play services.
        return Tasks.forResult(null);
    }
}
