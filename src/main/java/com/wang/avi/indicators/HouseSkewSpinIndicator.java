/*
 * Draws a filled house with two stroked arms, flips it about the vertical axis with a Camera, and
 * rings it with a rotating, fading 270° arc. The constructor sets up two reused paints: fillPaint
 * for the house and arms, and clearPaint, whose DST_OUT mode erases shapes out of what is already
 * drawn. onCreateAnimators() creates infinite animators whose listeners write cameraAngle,
 * armAngles, arcRotation and arcAlphas and call postInvalidate(). draw() reads those fields on
 * each pass. It applies the camera transform first, so the house, the arms and the arc are all
 * drawn in the turned space.
 */
package com.wang.avi.indicators;

import com.wang.avi.Indicator;

import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * HouseSkewSpinIndicator draws a house with two arms that turns in 3D,
 * surrounded by a rotating arc.
 */


public class HouseSkewSpinIndicator extends Indicator {
    //  paint for the house and the arms
    public Paint fillPaint;
    //  this style paint is `FILL`  and  `DST_OUT` xfermode
    public Paint clearPaint;
    //Using for 3D rotation, change image depth
    public Camera camera;
    //3D transformation matrix, you need to set it after using 3D rotation
    public Matrix matrix;
    //The 3D rotation of image
    public float cameraAngle;
    // the angle of two arms
    public float[] armAngles = new float[2];
    // the rotation of round arc
    public float arcRotation;
    // the alpha of the arc
    public float[] arcAlphas = new float[1];

    /**
     * clearPaint's colour alpha is below full, so DST_OUT removes most, but not all, of the pixels
     * beneath the shapes it draws.
     */
    public HouseSkewSpinIndicator() {
        fillPaint = new Paint();
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setColor(Color.parseColor("#e6404040"));
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        camera = new Camera();
        matrix = new Matrix();
        r();
    }

    /**
     * Draw lower arm
     */
    public void drawLowerArm(Canvas canvas, Paint paint) {
        canvas.save();
        // armAngles[1] runs from 0 to 45, so the arm points between 65° and 110°. The path goes 11
        // px along that angle, 7 px at the angle minus 90°, then 5 px along the angle again. At
        // 65° the first segment moves about 4.6 px right and 10 px down.
        float lowerArmAngle = 20 + armAngles[1] + 45;
        Path lowerPath = new Path();
        // Starts at three fifths of the width and at 6.3/9 of the height, the bottom edge of the
        // house body.
        float startX = getWidth() * 3f / 5f;
        float startY = getHeight() / 9 * 6.3f;
        lowerPath.moveTo(startX, startY);
        // 0.017453292f converts degrees to radians
        float px = startX + (float) (Math.cos(lowerArmAngle * 0.017453292f) * 11);
        float py = startY + (float) (Math.sin(lowerArmAngle * 0.017453292f) * 11);
        lowerPath.lineTo(px, py);
        px += (float) (Math.cos((lowerArmAngle - 90) * 0.017453292f) * 7);
        py += (float) (Math.sin((lowerArmAngle - 90) * 0.017453292f) * 7);
        lowerPath.lineTo(px, py);
        px += (float) (Math.cos(lowerArmAngle * 0.017453292f) * 5);
        py += (float) (Math.sin(lowerArmAngle * 0.017453292f) * 5);
        lowerPath.lineTo(px, py);
        canvas.drawPath(lowerPath, paint);
        canvas.restore();
    }


    /**
     * Camera save() and restore() keep the rotation from accumulating across frames. The pre- and
     * post-translate move the pivot to (centerX(), centerY()); without them the turn would happen around the
     * canvas origin.
     */
    public void applyCameraTransform(Canvas canvas) {
        matrix.reset();
        camera.save();
        camera.rotateY(cameraAngle);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX(), -centerY());
        matrix.postTranslate(centerX(), centerY());
        // No canvas save is made here, so the rotation stays in effect for everything draw()
        // paints after this call.
        canvas.concat(matrix);
    }

    /**
     * draw indicator
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The order matters: the transform has to come first so that the later shapes are flipped
        // with it, and the arc is drawn last.
        applyCameraTransform(canvas);
        drawShapes(canvas);
        drawOuterArc(canvas);
    }


    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        //camera rotate animation
        ValueAnimator cameraAnim = ValueAnimator.ofFloat(0, 0, 180, 180, 0);
        addUpdateListener(cameraAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cameraAngle = (float) valueAnimator.getAnimatedValue();
                HouseSkewSpinIndicator.this.postInvalidate();
            }
        });
        cameraAnim.setInterpolator(new LinearInterpolator());
        cameraAnim.setRepeatCount(ValueAnimator.INFINITE);
        cameraAnim.setDuration(2600);
        animators.add(cameraAnim);

        //two arms animation
        for (int i = 0; i < armAngles.length; i++) {
            final int index = i;
            // Four 225 ms segments. The cycle ends at 42 but restarts at 45, so each repeat opens
            // with a 3° step.
            ValueAnimator animator = ValueAnimator.ofFloat(45, 27, 0, 27, 42);
            animator.setDuration(900);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Arm 0 starts after 100 ms and arm 1 after 200 ms, so arm 1 lags arm 0 by 100 ms.
            animator.setStartDelay((i + 1) * 100);
            addUpdateListener(animator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    armAngles[index] = (float) valueAnimator.getAnimatedValue();
                    HouseSkewSpinIndicator.this.postInvalidate();
                }
            });
            animators.add(animator);
        }

        //outer arc rotate animation
        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(rotateAnimator, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                arcRotation = (float) valueAnimator.getAnimatedValue();
                HouseSkewSpinIndicator.this.postInvalidate();
            }
        });
        animators.add(rotateAnimator);

        //arc fade animation
        for (int j = 0; j < arcAlphas.length; j++) {
            final int index = j;
            ValueAnimator animator = ValueAnimator.ofInt(204, (j + 1) * 60,
                    180);
            animator.setDuration(1600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay((j + 1) * 330);
            addUpdateListener(animator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    arcAlphas[index] = (int) valueAnimator.getAnimatedValue();
                    HouseSkewSpinIndicator.this.postInvalidate();
                }
            });
            animators.add(animator);
        }
        return animators;
    }

    /**
     * draw outer round arc
     */
    public void drawOuterArc(Canvas canvas) {
        // A fresh stroke paint is built on every frame, so the arc's width and alpha are
        // independent of fillPaint.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setAlpha((int) arcAlphas[0]);
        float halfWidth = getWidth() / 2;
        float halfHeight = getHeight() / 2;
        // Translating to the centre before rotating makes the arc spin about the view centre.
        // Neither step is saved and restored, which is why this runs as the last step of draw().
        canvas.translate(halfWidth, halfHeight);
        canvas.rotate(arcRotation);
        float space = 5;
        // The oval is inset 5 px from each edge. The arc starts at -45° and sweeps 270°, leaving a
        // 90° gap, and useCenter is false, so only the curve is stroked.
        canvas.drawArc(new RectF(-halfWidth + space, -halfHeight + space, halfWidth - space,
                halfHeight - space), -45, 270, false, paint);
    }

    /**
     * draw two arms and house
     */
    public void drawShapes(Canvas canvas) {
        // fillPaint is shared, and this method leaves it in STROKE style, so FILL has to be set
        // again on every frame before the house is drawn.
        fillPaint.setStyle(Paint.Style.FILL);
        drawHouse(canvas, fillPaint);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(5);
        drawUpperArm(canvas, fillPaint);
        drawLowerArm(canvas, fillPaint);
    }

    /**
     * Upper arm
     */

    public void drawUpperArm(Canvas canvas, Paint paint) {
        canvas.save();
        // armAngles[0] gives 70° to 115°. The path goes 13 px along that angle, then 7 px back
        // along the angle minus 90°, which bends the arm to the side opposite the lower arm's
        // bend.
        float upperArmAngle = 25 + armAngles[0] + 45;
        float startX = getWidth() * 2f / 5f;
        float startY = getHeight() / 9 * 6.3f;
        Path upperPath = new Path();
        upperPath.moveTo(startX, startY);
        float px = startX + (float) (Math.cos(upperArmAngle * 0.017453292f) * 13);
        float py = startY + (float) (Math.sin(upperArmAngle * 0.017453292f) * 13);
        upperPath.lineTo(px, py);
        px -= (float) (Math.cos((upperArmAngle - 90) * 0.017453292f) * 7);
        py -= (float) (Math.sin((upperArmAngle - 90) * 0.017453292f) * 7);
        upperPath.lineTo(px, py);
        canvas.drawPath(upperPath, paint);
        canvas.restore();
    }

    /**
     * draw house
     */
    public void drawHouse(Canvas canvas, Paint paint) {
        canvas.save();
        Path housePath = new Path();
        // The roof is a triangle across 4.3/9 of the height with its peak at 2.1/9. For a 90×90
        // view the base runs from x 15 to 75 at y 43, with the apex at (45, 21). Filling closes
        // the open contour.
        housePath.moveTo(getWidth() / 6, getHeight() * 4.3f / 9);
        housePath.lineTo(getWidth() * 5 / 6, getHeight() * 4.3f / 9);
        housePath.lineTo(getWidth() / 2, getHeight() * 2.1f / 9);
        // The body runs down to 6.3/9 of getHeight(), the same height at which both arms start.
        RectF houseFrame = new RectF(getWidth() * 1.5f / 6, getHeight() * 4.3f / 9,
                getWidth() * 4.5f / 6, getHeight() / 9 * 6.3f);
        // The body is a rectangle with rounded corners of radius 4. For a 90×90 view it spans x
        // 22.5 to 67.5 and y 43 to 63.
        housePath.addRoundRect(houseFrame, new float[]{4, 4, 4, 4, 4, 4, 4, 4},
                Path.Direction.CCW);

        // Each circle's radius is (2.3w/5 − 2w/5)/2 = 0.03w, which is 2.7 px at a width of 90,
        // centred at x 32.4 and 50.4, y 42. The quad curve stays open, so clearPaint fills the
        // sliver between the curve and its chord.
        Path clipPath = new Path();
        clipPath.addCircle(getWidth() * 1.8f / 5f, getHeight() * 4.2f / 9, (getWidth() * 2.3f / 5f -
                getWidth() * 2f / 5f) / 2f, Path.Direction.CCW);
        clipPath.addCircle(getWidth() * 2.8f / 5f, getHeight() * 4.2f / 9, (getWidth() * 2.3f / 5f -
                getWidth() * 2f / 5f) / 2f, Path.Direction.CCW);
        clipPath.moveTo(getWidth() * 1.9f / 5f, getHeight() * 4.7f / 9f);
        clipPath.quadTo(getWidth() * 2.35f / 5f, getHeight() * 5.2f / 9f, getWidth() * 2.7f / 5f,
                getHeight() * 4.7f / 9f);

        canvas.drawPath(housePath, paint);
        // This is drawn after the house, so DST_OUT cuts the circles and the curve out of the
        // filled house.
        canvas.drawPath(clipPath, clearPaint);
        canvas.restore();
    }


}
