/*
 * Stand-in for TedImagePicker (gun0912.tedimagepicker), whose served build brings its own picker
 * screen, data binding and permission libraries; written from the app's calls. Gets the one picked image.
 */
package gun0912.tedimagepicker.builder.listener;

import android.net.Uri;

public interface OnSelectedListener {
    void onSelected(Uri uri);
}
