/*
 * Host stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that
 * needs Play services; written from the app's calls. Sign-in never succeeds by itself: the signed-in
 * account is the one the Google sign-in screen would have stored, in the shared preferences
 * "com.google.android.gms.signin" (keys id, idToken, email, displayName, familyName,
 * serverAuthCode, photoUrl), and nothing in the app writes it. What the app asks of a sign-in.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
