/*
 * Host stand-in for the Facebook SDK login (com.facebook), a sign-in service that needs an app id
 * and the network; written from the app's calls. Sign-in never succeeds by itself: logging in starts
 * the login screen (action com.facebook.login.LOGIN) for a result, and only a result that carries
 * an access_token extra logs in (user_id, and the profile fields such as name and email, come
 * with it); a cancel calls onCancel, an error extra onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** The request code of the login screen, as the SDK's 0xface offset. */
    static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onError(new FacebookException("Log in attempt failed: no login screen"));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, null);
        callback = null;
    }

    private void handleResult(int resultCode, Intent data) {
        if (callback == null) return;
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null && extras.getString("error") != null) {
            callback.onError(new FacebookException(extras.getString("error")));
        } else if (resultCode == Activity.RESULT_OK && extras != null && extras.getString("access_token") != null) {
            AccessToken token = new AccessToken(extras.getString("access_token"), extras.getString("user_id"), extras);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
    }
}
