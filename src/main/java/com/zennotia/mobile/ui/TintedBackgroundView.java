/*
 * Supplies ShadowImageView with a background bitmap of the view's size, filled with translucent
 * black. It is built on the first call and reused afterwards.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class TintedBackgroundView extends ShadowImageView {

    public TintedBackgroundView(Context context) {
        super(context);
    }

    @Override
    public Bitmap getBitmapBg() {
        if (backgroundBitmap == null) {
            // The view must be laid out first, because Bitmap.createBitmap rejects a zero width or
            // height.
            backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawColor(0x60000000);
        }
        return backgroundBitmap;
    }
}
