/*
 * Keeps an activity's main content view as tall as the visible part of its window. The constructor
 * takes the first child of the window's content frame and registers a global layout listener. On
 * each layout pass the listener reads the bottom of the visible display frame and, when it has
 * changed, writes a new height into the view's FrameLayout params and requests layout. The
 * observer holds the listener and the listener holds the instance, so the object made by attach()
 * stays in use after attach returns.
 */
package widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftKeyboardResizer {
   public static final Logger log = LoggerFactory.getLogger(SoftKeyboardResizer.class);
   public View contentView;
   public FrameLayout.LayoutParams layoutParams;
   public int previousHeight;

   public SoftKeyboardResizer(Activity activity) {
      this.contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0);
      this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            SoftKeyboardResizer.this.adjustLayoutHeight();
         }
      });
      // The cast needs FrameLayout params, as given to a direct child of the content frame.
      this.layoutParams = (FrameLayout.LayoutParams)this.contentView.getLayoutParams();
   }

   public static void attach(Activity activity) {
      new SoftKeyboardResizer(activity);
   }

   public final int getVisibleBottom() {
      Rect r = new Rect();
      this.contentView.getWindowVisibleDisplayFrame(r);
      // Only the bottom edge is used, so a visible area that shrinks from the top does not change
      // the result.
      return r.bottom;
   }

   // Shrinks the content to the visible area while the soft keyboard covers more than a quarter of the screen
   public final void adjustLayoutHeight() {
      int height = this.getVisibleBottom();
      // requestLayout triggers another layout pass and another call here, and this check keeps
      // that from repeating. previousHeight starts at 0, so the first pass always sets a height.
      if(height != this.previousHeight) {
         // With a root height of 2000 and a visible bottom of 1200, diff is 800, which is over
         // 2000 / 4 = 500, so the height becomes 2000 - 800 = 1200. With a bottom of 1900, diff is
         // 100, the else branch runs, and the height is 1900.
         int diff = this.contentView.getRootView().getHeight() - height;
         if(diff > this.contentView.getRootView().getHeight() / 4) {
            this.layoutParams.height = this.contentView.getRootView().getHeight() - diff;
         } else {
            this.layoutParams.height = height;
         }

         this.contentView.requestLayout();
         this.previousHeight = height;
      }

   }
}
