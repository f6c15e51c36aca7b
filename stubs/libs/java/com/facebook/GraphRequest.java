/*
 * Host stand-in for the Facebook SDK login (com.facebook), a sign-in service that needs an app id
 * and the network; written from the app's calls. Sign-in never succeeds by itself: the "me" request
 * answers from the token's profile, with the user id and each asked field the profile has; with
 * no token it answers null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        final JSONObject json = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(json, new GraphResponse(json));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || accessToken.getToken() == null) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("id", accessToken.getUserId());
            String fields = parameters.getString("fields", "");
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (!name.isEmpty() && accessToken.profile.getString(name) != null) {
                    json.put(name, accessToken.profile.getString(name));
                }
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
