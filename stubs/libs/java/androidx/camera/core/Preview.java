/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. Shows the camera's picture on a surface provider.
 */
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {

    /** Where the preview shows; the stand-in camera hands it frames as bitmaps. */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        onBound();
    }

    @Override
    void onBound() {
        if (surfaceProvider != null && isBound()) surfaceProvider.onFrame(Frames.take(camera(), 0));
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
