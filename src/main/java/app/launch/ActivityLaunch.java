/*
 * Pairs an Intent with the LaunchCallback that should be told about that launch.
 */
package app.launch;

import android.content.Intent;

import launcher.LaunchCallback;

public class ActivityLaunch {

    public Intent data;
    public LaunchCallback callback;

    public ActivityLaunch(Intent data, LaunchCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    public Intent getData() {
        return data;
    }

    public LaunchCallback getCallback() {
        return callback;
    }
}
