package app.util;

import android.content.Context;
import android.net.Uri;

import gun0912.tedimagepicker.builder.type.ButtonGravity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every picker opened here gets the same title, album name, count format, confirm text and a
 * bottom button.
 */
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

    public void pickImages(xe.c_2 listener, int max, int min, List<? extends Uri> selectedUriList, xe.a_2 errorListener) {
        // A null selection is replaced by an empty list before it reaches the builder.
        if (selectedUriList == null)
            selectedUriList = new ArrayList<>();
        gun0912.tedimagepicker.builder.a_2.a_3 builder = gun0912.tedimagepicker.builder.a_2
                .a(context)
                .g0().y0(titleText)
                .h0(countFormat)
                .n0(selectedUriList)
                .m0(albumName)
                .i(confirmText)
                .h(ButtonGravity.BOTTOM);
        if (errorListener != null)
            builder.z0(errorListener);
        // 0 and 0 mean no count limits. Any non-positive bound is also left unset below, so this
        // early return gives the same result as falling through.
        if (min == 0 && max == 0) {
            builder.B0(listener);
            return;
        }
        if (max > 0)
            builder.i0(max, "超過上限");
        // The message includes the count, e.g. min 2 gives the text for "select at least 2".
        if (min > 0)
            builder.k0(min, String.format("請至少選擇%s張", min));
        builder.B0(listener);
    }
    /**
     * Sets an upper bound only; the minimum stays unset.
     */
    public void pickImagesUpTo(xe.c_2 listener, int maxCount, List<? extends Uri> selectedUriList, xe.a_2 errorListener) {
        pickImages(listener, maxCount, 0, selectedUriList, errorListener);
    }

    /**
     * Same configuration as pickImages but with no count limits and a different listener type.
     */
    public void pickImagesWithCallback(xe.d_2 listener, List<? extends Uri> selectedUriList, xe.a_2 errorListener) {
        if (selectedUriList == null)
            selectedUriList = new ArrayList<>();
        gun0912.tedimagepicker.builder.a_2.a_3 builder = gun0912.tedimagepicker.builder.a_2
                .a(context)
                .g0().y0(titleText)
                .h0(countFormat)
                .n0(selectedUriList)
                .m0(albumName)
                .i(confirmText)
                .h(ButtonGravity.BOTTOM);
        if (errorListener != null)
            builder.z0(errorListener);
        builder.A0(listener);
    }
}
