/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. Which camera to use: 0 the front, 1 the back.
 */
package androidx.camera.core;

public final class CameraSelector {

    final int lensFacing;

    CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {
        /**
         * Left unset, this stub picks the back lens; CameraX then filters by no lens.
         */
        private int lensFacing = 1;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
