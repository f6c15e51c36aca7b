/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. A capture that failed.
 */
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
