/*
 * Host stand-in for the Facebook SDK login (com.facebook), a sign-in service that needs an app id
 * and the network; written from the app's calls. Sign-in never succeeds by itself: a failed login
 * reaches the callback as this.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
