/*
 * Draws a spinning loading indicator over the image while the loading flag is set. A ValueAnimator
 * feeds the angle into rotation and invalidates on each frame, and onDraw paints a cached
 * background bitmap with the rotated loading bitmap centred on top. Detaching stops the animator
 * and recycles both bitmaps. Attaching decodes the loading bitmap again and restarts spinning if
 * the flag is still set.
 */
package com.zennotia.mobile.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class LoadingImageView extends ImageView {
    public Bitmap bgBitmap;
    // 0 draws the progress HUD drawable, any other value fills with the shadow color
    public Integer bgType = 1;
    public boolean loading = false;
    public Bitmap loadingBitmap;
    public Matrix matrix;
    public int rotation = 0;
    /**
     * ARGB black with alpha 0x60, about 38% opaque.
     */
    public int shadowColor = 0x60000000;
    public ValueAnimator spinAnimator;

    /**
     * Copies each animated angle into rotation and redraws, so onDraw follows the animator frame
     * by frame.
     */
    class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        RotationUpdateListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            LoadingImageView.this.rotation = ((Integer) animation.getAnimatedValue()).intValue();
            LoadingImageView.this.invalidate();
        }
    }

    /**
     * Cancelling redraws once more, so a view whose loading flag is already false drops the
     * spinner immediately.
     */
    class CancelInvalidateListener extends AnimatorListenerAdapter {
        CancelInvalidateListener() {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            LoadingImageView.this.invalidate();
        }
    }

    public LoadingImageView(Context context) {
        super(context);
        initBitmapsAndMatrix();
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmapsAndMatrix();
    }

    private void setBgType(Integer type) {
        if (type == null) {
            type = 1;
        }
        this.bgType = Integer.valueOf((type.intValue() >= 0 || type.intValue() <= 1) ? type.intValue() : 1);
    }

    /**
     * Built lazily at the view's current size and reused until detach, so later changes to size,
     * shadow colour or bgType do not show until it is rebuilt. Bitmap.createBitmap throws if the
     * width or height is still zero.
     */
    private Bitmap getBitmapBg() {
        if (this.bgBitmap == null) {
            this.bgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.bgBitmap);
            if (this.bgType.intValue() != 0) {
                canvas.drawColor(this.shadowColor);
            } else {
                Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.progress_hud_bg);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }
        }
        return this.bgBitmap;
    }

    public final void initBitmapsAndMatrix() {
        this.matrix = new Matrix();
        this.loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_n);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.loading) {
            canvas.drawBitmap(getBitmapBg(), 0.0f, 0.0f, null);
            // Rotates about the bitmap's own centre, then moves it so that centre sits on the
            // view's centre. For example, a 200x100 view with a 40x40 bitmap is translated by (80,
            // 30), with integer division.
            this.matrix.setRotate((float) this.rotation, ((float) this.loadingBitmap.getWidth()) / 2.0f, ((float) this.loadingBitmap.getHeight()) / 2.0f);
            this.matrix.postTranslate((float) ((getWidth() / 2) - (this.loadingBitmap.getWidth() / 2)), (float) ((getHeight() / 2) - (this.loadingBitmap.getHeight() / 2)));
            canvas.drawBitmap(this.loadingBitmap, this.matrix, null);
        }
    }

    public void setLoadingStatus(boolean loadingStatus) {
        // The flag is set before stopping, so the redraw triggered by cancellation already sees
        // loading as false.
        this.loading = loadingStatus;
        if (loadingStatus) {
            startSpinning();
        } else {
            stopSpinning();
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final void startSpinning() {
        // Created once and reused. The running check keeps repeated calls from restarting the turn
        // at zero.
        if (this.spinAnimator == null) {
            // One full turn every 2000 ms at constant speed, repeating until cancelled.
            this.spinAnimator = ValueAnimator.ofInt(0, 360);
            this.spinAnimator.setDuration(2000);
            this.spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.spinAnimator.setInterpolator(new LinearInterpolator());
            this.spinAnimator.addUpdateListener(new RotationUpdateListener());
            this.spinAnimator.addListener(new CancelInvalidateListener());
        }
        if (!this.spinAnimator.isRunning()) {
            this.spinAnimator.start();
        }
    }

    public final void stopSpinning() {
        if (this.spinAnimator != null && this.spinAnimator.isRunning()) {
            // Cancellation reaches CancelInvalidateListener, which requests the redraw that clears
            // the spinner.
            this.spinAnimator.cancel();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching nulls the bitmap after recycling it, so a reattached view decodes it again
        // here.
        if (this.loadingBitmap == null) {
            this.loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_n);
        }
        if (this.loading) {
            startSpinning();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopped before recycling, so no further animation frames are requested for the freed
        // bitmaps.
        stopSpinning();
        if (this.bgBitmap != null) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
        }
        if (this.loadingBitmap != null) {
            this.loadingBitmap.recycle();
            this.loadingBitmap = null;
        }
    }

    /**
     * Selects the drawable background. It applies only when bgBitmap is next created.
     */
    public void resetBgType() {
        setBgType(Integer.valueOf(0));
    }
}
