/*
 * Opens the TedImagePicker image chooser with a shared set of title, counter format, album
 * directory and confirm-button settings taken from the instance fields. pickImages and
 * pickImagesUpTo start multi-select with optional count limits, while pickImagesWithCallback
 * starts a single-result pick with no limits. Each call builds a fresh picker from the stored
 * context and an optional preselected list.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.ImageSelectCancelListener;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;
import gun0912.tedimagepicker.builder.type.ButtonGravity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePickerHelper {
    public final String titleText = "選擇照片";
    public final String albumName = "SampleApp";
    public final String countFormat = "%s";
    public final String confirmText = "挑好了";
    public Context context;
    public final Logger log = LoggerFactory.getLogger(ImagePickerHelper.class);

    public ImagePickerHelper(Context context) {
        this.context = context;
    }

    public void pickImages(OnMultiSelectedListener listener, int max, int min, List<? extends Uri> selectedUriList, ImageSelectCancelListener cancelListener) {
        // A null preselection is replaced by an empty list, so the picker opens with nothing
        // selected.
        if (selectedUriList == null)
            selectedUriList = new ArrayList<>();
        TedImagePicker.Builder builder = TedImagePicker
                .with(context)
                .image().title(titleText)
                .imageCountTextFormat(countFormat)
                .selectedUri(selectedUriList)
                .savedDirectoryName(albumName)
                .buttonText(confirmText)
                .buttonGravity(ButtonGravity.BOTTOM);
        if (cancelListener != null)
            builder.cancelListener(cancelListener);
        // Both limits at zero means no limits at all. Otherwise only positive values are applied,
        // so a negative value acts like zero; for example, max 5 with min 2 sets both limits, and
        // the minimum message reads "請至少選擇2張".
        if (min == 0 && max == 0) {
            builder.startMultiImage(listener);
            return;
        }
        if (max > 0)
            builder.max(max, "超過上限");
        if (min > 0)
            builder.min(min, String.format("請至少選擇%s張", min));
        builder.startMultiImage(listener);
    }
    public void pickImagesUpTo(OnMultiSelectedListener listener, int maxCount, List<? extends Uri> selectedUriList, ImageSelectCancelListener cancelListener) {
        // Passes min 0, so a maxCount of 0 or less opens the picker with no limit.
        pickImages(listener, maxCount, 0, selectedUriList, cancelListener);
    }

    public void pickImagesWithCallback(OnSelectedListener listener, List<? extends Uri> selectedUriList, ImageSelectCancelListener cancelListener) {
        if (selectedUriList == null)
            selectedUriList = new ArrayList<>();
        TedImagePicker.Builder builder = TedImagePicker
                .with(context)
                .image().title(titleText)
                .imageCountTextFormat(countFormat)
                .selectedUri(selectedUriList)
                .savedDirectoryName(albumName)
                .buttonText(confirmText)
                .buttonGravity(ButtonGravity.BOTTOM);
        if (cancelListener != null)
            builder.cancelListener(cancelListener);
        // Unlike pickImages, this path sets no max or min and reports through an
        // OnSelectedListener.
        builder.start(listener);
    }
}
