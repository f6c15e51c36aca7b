/*
 * Stand-in for TedImagePicker (gun0912.tedimagepicker), whose served build brings its own picker
 * screen, data binding and permission libraries; written from the app's calls. Gets the picked images.
 */
package gun0912.tedimagepicker.builder.listener;

import android.net.Uri;

import java.util.List;

public interface OnMultiSelectedListener {
    void onSelected(List<? extends Uri> uriList);
}
