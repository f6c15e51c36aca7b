/*
 * Makes a ViewPager take the height of its current page. Each measure pass looks for the child
 * whose layout position matches the current item, measures it with unbounded height, and forces
 * the pager to exactly that height. A page-change listener requests a new layout on every
 * selection, so the height follows the page. When no child matches or the lookup fails, the pager
 * measures with the incoming spec.
 */
package widget;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasuringViewPager extends ViewPager {
   public final Logger log = LoggerFactory.getLogger(MeasuringViewPager.class);

   public MeasuringViewPager(Context context) {
      super(context);
      this.init();
   }

   /**
    * Returns the non-decor child whose layout position equals the current item, or null when none
    * matches or any step throws, such as a missing field or a child whose params are not
    * ViewPager.LayoutParams.
    */
   public View findCurrentChild(ViewPager pager) {
      try {
         View found = null;
         int current = pager.getCurrentItem();

         for(int index = 0; index < pager.getChildCount(); ++index) {
            View v = pager.getChildAt(index);
            ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams)v.getLayoutParams();
            // The page position is not public, so it is read by reflection
            Field field = layoutParams.getClass().getDeclaredField("position");
            field.setAccessible(true);
            int position = ((Integer)field.get(layoutParams)).intValue();
            // Decor views sit among the pager's children but are not pages, so they are skipped
            // even when their position matches.
            if(!layoutParams.isDecor && current == position) {
               found = v;
               break;
            }
         }

         return found;
      } catch (Exception e) {
         this.log.error(e.getMessage());
         return null;
      }
   }

   public final void init() {
      this.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrollStateChanged(int state) {
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            // Selecting another page needs a new measure pass so the height follows the new page.
            MeasuringViewPager.this.requestLayout();
         }
      });
   }

   // Sizes the pager to the height of the current page
   @Override
   public void onMeasure(int widthSpec, int heightSpec) {
      View currentChild = this.findCurrentChild(this);
      // With no match, for example before any page has been added, the incoming height spec is
      // passed on unchanged.
      boolean shouldBeVisible = !(currentChild == null);
      if(shouldBeVisible) {
         // Unspecified, so the page reports its full natural height.
         currentChild.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
         // EXACTLY pins the pager to the page's natural height, and super then measures every
         // child within it.
         heightSpec = MeasureSpec.makeMeasureSpec(currentChild.getMeasuredHeight(), MeasureSpec.EXACTLY);
      }

      super.onMeasure(widthSpec, heightSpec);
   }
}
