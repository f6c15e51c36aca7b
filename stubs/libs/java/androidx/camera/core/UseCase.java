/*
 * Host stand-in for CameraX (androidx.camera), standing in for a camera device that Robolectric
 * lacks; written from the app's calls. What a camera is bound to do; it works only while bound
 * to a live lifecycle.
 */
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class UseCase {

    private LifecycleOwner owner;
    private CameraSelector camera;

    UseCase() {
    }

    /** Called by ProcessCameraProvider.bindToLifecycle; a null owner unbinds. */
    public void bind(LifecycleOwner owner, CameraSelector camera) {
        this.owner = owner;
        this.camera = camera;
        onBound();
    }

    void onBound() {
    }

    boolean isBound() {
        return owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    CameraSelector camera() {
        return camera;
    }
}
