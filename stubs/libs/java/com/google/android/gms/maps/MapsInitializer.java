/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. The stand-in map needs no set-up, so initializing
 * always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, Play services' SUCCESS. */
    public static int initialize(Context context) {
        // The context is ignored; the real SDK's call can return an error code instead of success.
        return 0;
    }
}
