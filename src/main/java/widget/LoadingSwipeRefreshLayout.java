/*
 * Swaps the refresh spinner of a SwipeRefreshLayout for a custom drawable that paints a figure
 * from paths and animates it. Three infinite ValueAnimators drive the drawable: one sets the
 * canvas rotation and two set the angles of the two arms. Each writes into shared fields and
 * invalidates the drawable, and draw() reads those fields back. The layout starts the animators
 * when refreshing turns on, and stops them when refreshing turns off, when it or an ancestor is
 * hidden, or when it leaves the window; the drawable itself restarts them on draw and stops them
 * when hidden. Stopping detaches the update listeners, so every start reattaches them from a
 * stored map.
 */
package widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadingSwipeRefreshLayout extends SwipeRefreshLayout {
   public final Logger log = LoggerFactory.getLogger(LoadingSwipeRefreshLayout.class);
   /**
    * Created with the layout and placed into the inner circle view by init(); all animator control
    * goes through it.
    */
   public LoaderDrawable loader = new LoaderDrawable();

   public LoadingSwipeRefreshLayout(Context context) {
      super(context);
      this.init();
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
   }

   @Override
   public void onDetachedFromWindow() {
      this.loader.stopAnimators();
      super.onDetachedFromWindow();
   }

   @Override
   public void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      // changedView may be this view or one of its ancestors; either way the animators stop while
      // the layout is hidden.
      if(visibility == View.GONE || visibility == View.INVISIBLE) {
         this.loader.stopAnimators();
      }

   }

   @Override
   public void setRefreshing(boolean refreshing) {
      // isRefreshing() is read before super.setRefreshing changes it, so the animators start only
      // on a false-to-true change and stop only on a true-to-false change; repeating the same
      // value does nothing here.
      if(refreshing && !(this.isRefreshing() == refreshing)) {
         this.loader.startAnimators();
      }

      if(!refreshing && !(this.isRefreshing() == refreshing)) {
         this.loader.stopAnimators();
      }

      super.setRefreshing(refreshing);
   }

   @Override
   public void setVisibility(int visibility) {
      // Returning early on an unchanged value skips both the super call and a redundant stop.
      if(this.getVisibility() == visibility) {
         return;
      }

      super.setVisibility(visibility);
      if(visibility == View.GONE || visibility == View.INVISIBLE) {
         this.loader.stopAnimators();
      }

   }

   public void init() {
      // The animators are built before the drawable is installed, so isAnimating() and
      // startAnimators() have a list to read from the first draw on.
      this.loader.ensureAnimators();

      try {
         // Replace the progress circle's drawable with the custom loader
         Field field = this.getClass().getSuperclass().getDeclaredField("mCircleView");
         // The field is not reachable from a subclass, so reflection opens it before its drawable
         // is replaced.
         field.setAccessible(true);
         ((ImageView)field.get(this)).setImageDrawable(this.loader);
         // The same orange as fillPaint.
         this.setProgressBackgroundColorSchemeColor(Color.parseColor("#ff7600"));
         this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      } catch (Exception e) {
         // On any failure the default spinner stays, and the steps after the failing one
         // (background colour, layer type) are not applied; only the message is logged.
         this.log.error(e.getMessage());
      }

   }

   public class LoaderDrawable extends Drawable {
      /**
       * Current angles in degrees for arm 0 and arm 1, written by their animators and read by
       * drawFirstArm and drawSecondArm. The array's length sets how many arm animators
       * createAnimators builds.
       */
      public float[] angles = new float[2];
      /**
       * Canvas rotation in degrees, written by the rotation animator and applied by applyRotation.
       */
      public float rotation = 0.0F;
      /**
       * Lets the first draw() try to start the animators without consulting isAnimating().
       */
      public boolean firstDraw = true;
      public Camera camera = new Camera();
      public Matrix matrix = new Matrix();
      /**
       * Guards ensureAnimators so the animator list is built only once.
       */
      public boolean initialized;
      public Paint strokePaint;
      public Paint fillPaint;
      public List<ValueAnimator> animators;
      /**
       * Keeps each animator's update listener apart from the animator, because stopAnimators
       * strips the listeners from the animators themselves.
       */
      public Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();

      public LoaderDrawable() {
         this.strokePaint = new Paint();
         this.strokePaint.setStrokeWidth(3.0F);
         this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
         this.strokePaint.setColor(Color.WHITE);
         this.strokePaint.setAntiAlias(true);
         this.fillPaint = new Paint();
         this.fillPaint.setStyle(Paint.Style.FILL);
         this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
         this.fillPaint.setColor(Color.parseColor("#ff7600"));
         this.fillPaint.setAntiAlias(true);
         // SRC_IN keeps the source only where pixels were already drawn, so the orange face shows
         // only over the parts of the figure painted before it.
         this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      }

      public void putListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
         this.listeners.put(animator, listener);
      }

      public void drawIcon(Canvas canvas, Paint paint) {
         canvas.save();
         Path path = new Path();
         // Coordinates are fractions of the bounds; width / 6 and width * 5 / 6 are integer
         // divisions done before the float cast.
         path.moveTo((float)(this.getBoundsWidth() / 6), 4.3F * (float)this.getBoundsHeight() / 9.0F);
         path.lineTo((float)(this.getBoundsWidth() * 5 / 6), 4.3F * (float)this.getBoundsHeight() / 9.0F);
         path.lineTo((float)(this.getBoundsWidth() / 2), 2.1F * (float)this.getBoundsHeight() / 9.0F);
         // (getBoundsHeight() / 9) is integer division, so for a height of 40 the box bottom is 4
         // * 6.3 = 25.2 rather than 28; both arms start from this same value. Every corner radius
         // is a fixed 4 px.
         path.addRoundRect(new RectF(1.5F * (float)this.getBoundsWidth() / 6.0F, 4.3F * (float)this.getBoundsHeight() / 9.0F, 4.5F * (float)this.getBoundsWidth() / 6.0F, (float)(this.getBoundsHeight() / 9) * 6.3F), new float[]{4.0F, 4.0F, 4.0F, 4.0F, 4.0F, 4.0F, 4.0F, 4.0F}, Path.Direction.CCW);
         Path face = new Path();
         // The radius works out to 0.03 of the width, for example 3 px when the width is 100.
         face.addCircle(1.8F * (float)this.getBoundsWidth() / 5.0F, 4.2F * (float)this.getBoundsHeight() / 9.0F, (2.3F * (float)this.getBoundsWidth() / 5.0F - 2.0F * (float)this.getBoundsWidth() / 5.0F) / 2.0F, Path.Direction.CCW);
         face.addCircle(2.8F * (float)this.getBoundsWidth() / 5.0F, 4.2F * (float)this.getBoundsHeight() / 9.0F, (2.3F * (float)this.getBoundsWidth() / 5.0F - 2.0F * (float)this.getBoundsWidth() / 5.0F) / 2.0F, Path.Direction.CCW);
         face.moveTo(1.9F * (float)this.getBoundsWidth() / 5.0F, 4.7F * (float)this.getBoundsHeight() / 9.0F);
         face.quadTo(2.35F * (float)this.getBoundsWidth() / 5.0F, 5.2F * (float)this.getBoundsHeight() / 9.0F, 2.7F * (float)this.getBoundsWidth() / 5.0F, 4.7F * (float)this.getBoundsHeight() / 9.0F);
         // The figure is drawn before the face so the SRC_IN face paint has pixels to land on.
         canvas.drawPath(path, paint);
         canvas.drawPath(face, this.fillPaint);
         canvas.restore();
      }

      public void drawFirstArm(Canvas canvas, Paint paint) {
         canvas.save();
         float currentA = this.angles[0];
         // The animated angle is offset by 70 degrees. With the animator at 0, the first segment
         // points at 70 degrees, which on a y-down canvas leans down and slightly right.
         float angle = currentA + 25.0F + 45.0F;
         float x = 2.0F * (float)this.getBoundsWidth() / 5.0F;
         float y = (float)(this.getBoundsHeight() / 9) * 6.3F;
         Path path = new Path();
         path.moveTo(x, y);
         // 0.017453292 converts degrees to radians. The segment lengths are fixed pixels, 13 and
         // then 7, so the arm does not scale with the bounds.
         double radians = angle * 0.017453292F;
         x = x + (float)(13.0D * Math.cos(radians));
         y = y + (float)(13.0D * Math.sin(radians));
         path.lineTo(x, y);
         // The second segment runs perpendicular to the first and steps back along angle - 90.
         radians = (angle - 90.0F) * 0.017453292F;
         x = x - (float)(7.0D * Math.cos(radians));
         y = y - (float)(7.0D * Math.sin(radians));
         path.lineTo(x, y);
         canvas.drawPath(path, paint);
         canvas.restore();
      }

      public void drawSecondArm(Canvas canvas, Paint paint) {
         canvas.save();
         float currentA = this.angles[1];
         // The offset here is 65 degrees, against 70 for the first arm.
         float angle = currentA + 20.0F + 45.0F;
         Path path = new Path();
         float x = 3.0F * (float)this.getBoundsWidth() / 5.0F;
         float y = (float)(this.getBoundsHeight() / 9) * 6.3F;
         path.moveTo(x, y);
         double radians = angle * 0.017453292F;
         x = x + (float)(11.0D * Math.cos(radians));
         y = y + (float)(11.0D * Math.sin(radians));
         path.lineTo(x, y);
         radians = (angle - 90.0F) * 0.017453292F;
         // Unlike the first arm, this step adds the perpendicular vector, so it turns the other
         // way; the last segment then runs a further 5 px along the original angle, making a
         // three-segment hook.
         x = x + (float)(7.0D * Math.cos(radians));
         y = y + (float)(7.0D * Math.sin(radians));
         path.lineTo(x, y);
         radians = angle * 0.017453292F;
         x = x + (float)(5.0D * Math.cos(radians));
         y = y + (float)(5.0D * Math.sin(radians));
         path.lineTo(x, y);
         canvas.drawPath(path, paint);
         canvas.restore();
      }

      @Override
      public void draw(Canvas canvas) {
         // On the first frame, firstDraw short-circuits the isAnimating() check. Later frames
         // restart the animators whenever the first one has stopped, for example after hiding
         // ended them.
         if(this.firstDraw || !this.isAnimating()) {
            this.startAnimationsOnce();
            this.firstDraw = false;
         }

         // The rotation is concatenated onto the canvas before any part is drawn, so the figure
         // and both arms turn together; the helpers' own save/restore pairs do not undo it.
         this.applyRotation(canvas);
         Paint p = this.strokePaint;
         this.drawIcon(canvas, p);
         this.drawFirstArm(canvas, p);
         this.drawSecondArm(canvas, p);
      }

      /** The circle view hides this drawable when a refresh ends; draw() starts it again. */
      @Override
      public boolean setVisible(boolean visible, boolean restart) {
         if(!visible) {
            this.stopAnimators();
         }
         return super.setVisible(visible, restart);
      }

      /**
       * Called from both init() and startAnimationsOnce(); only the first call builds the list.
       */
      public void ensureAnimators() {
         if(!this.initialized) {
            this.animators = this.createAnimators();
            this.initialized = true;
         }

      }

      public int getBoundsHeight() {
         return this.getBounds().height();
      }

      public int getBoundsWidth() {
         return this.getBounds().width();
      }

      @Override
      public int getOpacity() {
         return PixelFormat.TRANSLUCENT;
      }

      // Only the first animator is checked
      public boolean isAnimating() {
         // The first entry is the rotation animator, which has no start delay, and startAnimators
         // starts every entry together, so this entry stands for the whole set. The list must
         // already exist, so ensureAnimators has to run first.
         Iterator<ValueAnimator> iterator = this.animators.iterator();
         if(iterator.hasNext()) {
            ValueAnimator a = iterator.next();
            return a.isStarted();
         } else {
            return false;
         }
      }

      @Override
      public boolean onLevelChange(int level) {
         // A level change only forces a redraw; the level value itself is not used.
         this.invalidateSelf();
         return true;
      }

      /**
       * Left empty, so alpha and colour filters passed in by the host view do not reach the
       * paints.
       */
      @Override
      public void setAlpha(int alpha) {
      }

      @Override
      public void setColorFilter(ColorFilter colorFilter) {
      }

      /**
       * The rotation swings 360 to 180 to 5 degrees every 2300 ms. Each arm cycles 45 to 0 to 42
       * every 900 ms, with arm i delayed (i + 1) * 100 ms.
       */
      public List<ValueAnimator> createAnimators() {
         List<ValueAnimator> animList = new ArrayList<>();
         ValueAnimator rotation = ValueAnimator.ofFloat(360.0F, 180.0F, 5.0F);
         // The listener is only recorded here; startAnimators attaches it on every start.
         this.putListener(rotation, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
               LoaderDrawable.this.rotation = ((Float)animation.getAnimatedValue()).floatValue();
               LoaderDrawable.this.invalidateSelf();
            }
         });
         rotation.setInterpolator(new AccelerateDecelerateInterpolator());
         // With infinite repeats, the animator runs until stopAnimators ends it.
         rotation.setRepeatCount(ValueAnimator.INFINITE);
         rotation.setDuration(2300L);
         animList.add(rotation);

         for(int index = 0; index < this.angles.length; ++index) {
            ValueAnimator hold = ValueAnimator.ofFloat(45.0F, 27.0F, 0.0F, 27.0F, 42.0F);
            hold.setDuration(900L);
            hold.setRepeatCount(ValueAnimator.INFINITE);
            hold.setStartDelay((long)((index + 1) * 100));
            // A final copy of the loop index lets each listener write its own slot of angles.
            final int arm = index;
            this.putListener(hold, new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  LoaderDrawable.this.angles[arm] = ((Float)animation.getAnimatedValue()).floatValue();
                  LoaderDrawable.this.invalidateSelf();
               }
            });
            animList.add(hold);
         }

         return animList;
      }

      public void applyRotation(Canvas canvas) {
         // reset and the camera save/restore start every frame from the identity, so the rotation
         // is set fresh each time, not added to the last frame's.
         this.matrix.reset();
         this.camera.save();
         this.camera.rotateZ(this.rotation);
         this.camera.getMatrix(this.matrix);
         this.camera.restore();
         // Camera rotations turn about the origin. Moving the centre to the origin first and back
         // afterwards makes the figure turn about the bounds centre; for bounds 0..100, the point
         // (50, 50) stays fixed.
         this.matrix.preTranslate((float)(-this.getBounds().centerX()), (float)(-this.getBounds().centerY()));
         this.matrix.postTranslate((float)this.getBounds().centerX(), (float)this.getBounds().centerY());
         canvas.concat(this.matrix);
      }

      public void startAnimationsOnce() {
         this.ensureAnimators();
         if(this.animators == null) {
            return;
         }

         // Starting only when the animators are not running avoids a restart on every frame;
         // invalidateSelf schedules the next draw.
         if(!this.isAnimating()) {
            this.startAnimators();
            this.invalidateSelf();
         }

      }

      public void startAnimators() {
         for(int index = 0; index < this.animators.size(); ++index) {
            ValueAnimator a = this.animators.get(index);
            // stopAnimators removes all update listeners, so each start reattaches the stored one;
            // without this, a restarted animator would change values the drawable never receives.
            ValueAnimator.AnimatorUpdateListener l = this.listeners.get(a);
            if(l != null) {
               a.addUpdateListener(l);
            }

            a.start();
         }

      }

      public void stopAnimators() {
         if(this.animators == null) {
            return;
         }
         for (ValueAnimator a : this.animators) {
            // The listeners are removed before end() so the jump to the final value that end()
            // applies never reaches rotation or angles, and the figure keeps its last drawn pose.
            // isStarted is also true during a start delay, so a delayed arm animator is stopped
            // too.
            if (a != null && a.isStarted()) {
               a.removeAllUpdateListeners();
               a.end();
            }
         }
      }
   }
}
