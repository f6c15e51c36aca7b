/*
 * Receives system media-storage broadcasts and passes each one to a process-wide set of registered
 * listeners. Callers register and unregister through the static add and remove methods, which
 * change one shared HashSet used by every receiver instance. On each broadcast, onReceive copies
 * the set to an array and matches the intent action against the media actions in order. It then
 * calls the matching callback on each snapshot entry that implements MediaEventListener, passing
 * over entries that are only MediaListener. An action matching none of the branches produces no
 * calls.
 */
package com.github.syvilia.android.apps.explorer.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.fileexplorer.android.apps.explorer.listener.MediaListener;
import com.github.fileexplorer.android.apps.explorer.listener.MediaEventListener;

import java.util.HashSet;

public class SystemBroadCastReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance and every registration share one set. HashSet keeps one
     * copy of listeners that are equal, and its iteration order, which is also the notification
     * order, is not defined. No locking is applied here, so callers using several threads must
     * coordinate add, remove and onReceive themselves.
     */
    public static HashSet<MediaListener> listeners = new HashSet<MediaListener>();

    /**
     * Registering the same listener twice leaves one entry, so a single removeListener call fully
     * unregisters it.
     */
    public static void addListener(MediaListener listener) {
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never added leaves the set unchanged. A listener removed during
     * a dispatch still receives that broadcast, because the dispatch works from the copied array.
     */
    public static void removeListener(MediaListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns before the snapshot is taken, so no listener is notified.
        if (intent == null) {
            return;
        }

        // Work on a snapshot so listeners may register or unregister while being notified
        Object[] listenersReadOnly = listeners.toArray();
        // The length is fixed from the snapshot, so a listener added during this dispatch is first
        // called on the next broadcast.
        final int length = listenersReadOnly.length;

        String action = intent.getAction();
        // Branches are tested top to bottom and the first match wins, so each broadcast triggers
        // at most one kind of callback, delivered once per eligible listener.
        if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                // instanceof is false for null, so this test filters out both empty slots and
                // listeners that do not implement MediaEventListener.
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaBadRemoval();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaButton();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaButton();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaButton();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaButton();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaButton();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaButton();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_CHECKING)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaChecking();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaEject();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaMounted();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaNofs();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaRemoved();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaScannerFinished();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
            // The callback takes no arguments, so listeners learn that a scan-file broadcast
            // arrived but not which file; the intent's data is not forwarded.
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaScannerScanFile();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaScannerStarted();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaShared();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaUnmountable();
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            // This is the last branch; an action matching none of the tests above drops out of the
            // chain without notifying anyone.
            for (int i = 0; i < length; i++) {
                Object itemReadOnly = listenersReadOnly[i];
                if (itemReadOnly != null && itemReadOnly instanceof MediaEventListener) {
                    ((MediaEventListener) itemReadOnly).onMediaUnmounted();
                }
            }
        }
    }
}
