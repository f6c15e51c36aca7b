/*
 * An ImageView that decodes its image resource itself and draws a cached full-size overlay bitmap
 * on top of the image. Both bitmaps are recycled on detach, and the remembered resource id lets
 * onAttachedToWindow decode the image again.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {

  public Bitmap backgroundBitmap;
  public Bitmap imageBitmap;
  /**
   * Kept so the image can be decoded again after detach; 0 means no image.
   */
  private int imageResId;

  public ShadowImageView(Context context) {
    super(context);
  }

  private Bitmap getShadowBitmapBg() {
    if (backgroundBitmap == null) {
      backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); //創建一個相同大小的透明的畫布
      Canvas canvas = new Canvas(backgroundBitmap);
      canvas.drawColor(0x60000000); //背景顏色
    }
    return backgroundBitmap;
  }

  /**
   * Created once at the size the view has on first draw and cleared to transparent; later size
   * changes reuse it, and createBitmap rejects a zero width or height.
   */
  public Bitmap getBitmapBg() {
    if (backgroundBitmap == null) {
      backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); //創建一個相同大小的透明的畫布
      Canvas canvas = new Canvas(backgroundBitmap);
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
    return backgroundBitmap;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Recycling frees the pixels; nulling the fields makes the getter and onAttachedToWindow build
    // them again.
    if (backgroundBitmap != null) {
      backgroundBitmap.recycle();
      backgroundBitmap = null;
    }
    if (imageBitmap != null) {
      imageBitmap.recycle();
      imageBitmap = null;
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (imageBitmap == null && imageResId != 0) {
      imageBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
      setImageBitmap(imageBitmap);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawBitmap(getBitmapBg(), 0, 0, null); // 繪製背景圖
  }

  @Override
  public void setImageResource(int resId) {
    imageResId = resId;
    invalidate();
    // A resource id of 0 clears the image.
    if (resId == 0) {
      setImageBitmap(null);
    }else{
      this.imageBitmap = BitmapFactory.decodeResource(getResources(), resId);
      setImageBitmap(this.imageBitmap);
    }
  }


}
