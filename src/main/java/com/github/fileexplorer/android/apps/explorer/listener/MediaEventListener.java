/*
 * An implementer must supply all thirteen methods, since none has a default; they cover mount and
 * removal states, media scanner progress and the media button.
 */
package com.github.fileexplorer.android.apps.explorer.listener;

/**
 * Told of each platform media-state broadcast.
 */
public interface MediaEventListener extends MediaListener {
    void onMediaBadRemoval();

    void onMediaButton();

    void onMediaChecking();

    void onMediaEject();

    void onMediaMounted();

    void onMediaNofs();

    void onMediaRemoved();

    void onMediaScannerFinished();

    void onMediaScannerScanFile();

    void onMediaScannerStarted();

    void onMediaShared();

    void onMediaUnmountable();

    void onMediaUnmounted();
}
