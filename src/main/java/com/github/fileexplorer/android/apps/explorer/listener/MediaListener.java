package com.github.fileexplorer.android.apps.explorer.listener;

/**
 * A listener registered with the system media broadcast receiver.
 */
public interface MediaListener {
}
