/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. Takes a picture: the device's frame, turned to the
 * target rotation, saved as a JPEG where the output options say.
 */
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    private static final int ERROR_FILE_IO = 1;
    private static final int ERROR_INVALID_CAMERA = 4;

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    private final int targetRotation;

    ImageCapture(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    public void takePicture(OutputFileOptions options, Executor executor, final OnImageSavedCallback callback) {
        if (!isBound()) {
            fail(executor, callback, new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null));
            return;
        }
        try {
            // Unlike CameraX, which captures and saves asynchronously, this stub writes the JPEG
            // on the caller's thread and only posts the callback to the executor.
            final Uri saved = options.resolver.insert(options.collection, options.values);
            if (saved == null) throw new IOException("Failed to insert URI.");
            try (OutputStream out = options.resolver.openOutputStream(saved)) {
                if (out == null) throw new IOException("Failed to open " + saved);
                Frames.take(camera(), targetRotation).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onImageSaved(new OutputFileResults(saved));
                }
            });
        } catch (IOException | RuntimeException e) {
            fail(executor, callback, new ImageCaptureException(ERROR_FILE_IO, "Failed to write the picture", e));
        }
    }

    private static void fail(Executor executor, final OnImageSavedCallback callback, final ImageCaptureException e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    public static final class Builder {
        /**
         * Left unset, this stub uses ROTATION_0; CameraX defaults to the default display's
         * rotation at the time the use case is built.
         */
        private int targetRotation;

        /** A Surface.ROTATION_* value: how the picture is turned. */
        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetRotation);
        }
    }

    public static final class OutputFileOptions {
        final ContentResolver resolver;
        final Uri collection;
        final ContentValues values;

        OutputFileOptions(ContentResolver resolver, Uri collection, ContentValues values) {
            this.resolver = resolver;
            this.collection = collection;
            this.values = values;
        }

        public static final class Builder {
            private final OutputFileOptions options;

            /** Saves into a new row of the collection, with these values. */
            public Builder(ContentResolver resolver, Uri collection, ContentValues values) {
                options = new OutputFileOptions(resolver, collection, values);
            }

            public OutputFileOptions build() {
                return options;
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }
}
