/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. Makes marker pictures.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Keeps a copy, so the caller may recycle or change its bitmap afterwards. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Works before any map exists; the real factory throws until the Maps SDK has been
        // initialized.
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}
