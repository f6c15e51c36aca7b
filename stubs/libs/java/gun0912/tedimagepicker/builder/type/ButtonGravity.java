/*
 * Stand-in for TedImagePicker (gun0912.tedimagepicker), whose served build brings its own picker
 * screen, data binding and permission libraries; written from the app's calls. Where the picker screen puts its done button; the system
 * picker the stand-in opens draws its own screen.
 */
package gun0912.tedimagepicker.builder.type;

public enum ButtonGravity {
    TOP,
    BOTTOM
}
