/*
 * Stand-in for TedImagePicker (gun0912.tedimagepicker), whose served build brings its own picker
 * screen, data binding and permission libraries; written from the app's calls. Told when the user leaves the picker without picking.
 */
package gun0912.tedimagepicker.builder.listener;

public interface ImageSelectCancelListener {
    void onImageSelectCancel();
}
