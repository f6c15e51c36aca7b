/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. Frame analysis; the app sets no analyser, so a bound
 * analysis only holds its place.
 */
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {

    ImageAnalysis() {
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
