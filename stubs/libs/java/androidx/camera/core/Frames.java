/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. The camera device: the picture it sees, a plain
 * frame (grey from the back camera, blue-grey from the front), 640 by 480 or upright 480 by 640.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;

final class Frames {

    private Frames() {
    }

    static Bitmap take(CameraSelector camera, int rotation) {
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        Bitmap frame = Bitmap.createBitmap(upright ? 480 : 640, upright ? 640 : 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(camera != null && camera.lensFacing == 0 ? Color.rgb(70, 80, 100) : Color.rgb(90, 90, 90));
        return frame;
    }
}
