/*
 * A clickable item that shows a white title and, to its right, a red count badge, and wobbles
 * while the badge is shown. setBadnum drives it: a nonzero count shows the badge and starts
 * animateRotation. That method rotates the whole item between two small angles and calls itself
 * again from each animation end, so the swing runs until its guard stops it. The animating and
 * stopped flags are shared between setBadnum, stopAnimating and that loop; stopAnimating only
 * raises the flag, and the loop ends at its next leg.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.util.AndroidUtils;

import java.util.Random;

public class BadgeItemView extends ConstraintLayout {

  public static final Logger log = LoggerFactory.getLogger(NavigationMenu.class);

  public Context context;
  public TextView titleView;
  public View badgeView;
  /**
   * May be null; clicks then still show the pressed background but do nothing else.
   */
  public ItemClickListener clickListener;
  /**
   * True while a rotation loop is running, so setBadnum does not start a second one.
   */
  public boolean animating;
  /**
   * Checked at the start of each leg of the rotation loop; once true, the next leg clears the
   * animation instead of running.
   */
  public boolean stopped;

  public BadgeItemView(Context context, ItemClickListener listener) {
    super(context);
    this.context = context;
    this.clickListener = listener;
    buildViews();
  }

  public int dp(int size) {
    return AndroidUtils.dpToPxSize(getContext(), size);
  }

  /**
   * StateListDrawable uses the first state set that matches, and the empty set matches every
   * state, so the pressed layer must be added before it or the dark grey would never show.
   */
  public Drawable createBackgroundSelector() {
    GradientDrawable item = new GradientDrawable();
    item.setShape(GradientDrawable.RECTANGLE);
    item.setColor(Color.parseColor("#00000000"));

    GradientDrawable item2 = new GradientDrawable();
    item2.setShape(GradientDrawable.RECTANGLE);
    item2.setColor(Color.parseColor("#424749"));

    StateListDrawable selector = new StateListDrawable();
    selector.addState(new int[]{android.R.attr.state_pressed}, item2);
    selector.addState(new int[]{}, item);
    return selector;
  }

  public void buildViews() {
    int itemPadding = dp(10);
    setBackground(createBackgroundSelector());
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener == null)
          return;
        clickListener.onClick(v);
      }
    });

    LinearLayout layout = new LinearLayout(context);
    // Generated ids let the ConstraintSet below refer to the row and the badge.
    layout.setId(AndroidUtils.generateUniqueViewId());
    layout.setPadding(itemPadding, 0, itemPadding, 0);

    int iconSize = dp(22);
    // The icon is a fully transparent 22 dp square, so it only reserves space: the title text
    // starts 22 + 8 = 30 dp after the row's 10 dp left padding. Bounds must be set by hand because
    // setCompoundDrawables draws at the bounds it is given.
    ShapeDrawable iconDrawable = new ShapeDrawable();
    iconDrawable.setBounds(0, 0, iconSize, iconSize);
    iconDrawable.setAlpha(0x00);

    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    int iconPadding = dp(8);
    titleView = new TextView(context);
    titleView.setId(AndroidUtils.generateUniqueViewId());
    titleView.setLayoutParams(titleLp);
    titleView.setTextSize(22);
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    titleView.setCompoundDrawablePadding(iconPadding);
    titleView.setCompoundDrawables(iconDrawable, null, null, null);
    // The variable is reused for a 4 dp padding; the left side stays 0 because the icon gap
    // already spaces the text.
    iconPadding = dp(4);
    titleView.setPadding(0, iconPadding, iconPadding, iconPadding);
    titleView.setTextColor(Color.WHITE);
    layout.addView(titleView);
    addView(layout);

    badgeView = new MaterialBadgeTextView(getContext(), 8);
    badgeView.setId(AndroidUtils.generateUniqueViewId());
    badgeView.setLayoutParams(titleLp);
    ((TextView) badgeView).setGravity(Gravity.CENTER_VERTICAL);
    ((TextView) badgeView).setTextColor(Color.WHITE);
    ((TextView) badgeView).setBackgroundColor(Color.parseColor("#F42833"));
    ((TextView) badgeView).setText("1");
    // Hidden until setBadnum gets a nonzero count.
    badgeView.setVisibility(GONE);
    addView(badgeView);

    ConstraintSet cs = new ConstraintSet();
    // clone copies the constraints of the children already added, so this must run after both
    // addView calls; only a right-to-right link is set, placing the badge at the row's right edge.
    cs.clone(this);
    cs.connect(badgeView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT);
    cs.applyTo(this);
  }

  public void stopAnimating() {

    // The leg in progress is not cancelled; it runs to its end and the next call of
    // animateRotation sees the flag.
    stopped = true;
    animating = false;
  }

  public void animateRotation(final View view, final boolean clockwise, final Integer degrees) {
    // The loop ends when the view is detached, not visible or stopped; clearAnimation drops the
    // kept end angle so the view returns upright.
    if (view == null || view.getParent() == null || view.getVisibility() != VISIBLE || stopped) {
      animating = false;
      view.clearAnimation();
      return;
    }

    // Swings between -degrees and +degrees about the view's centre. For example,
    // with 1 it goes -1° to 1°, then 1° to -1°, each leg taking 233 ms.
    float neg = -degrees;
    float pos = degrees;
    float startDeg, endDeg;
    // A counterclockwise leg goes from +degrees to -degrees, the reverse of a clockwise one.
    if (!clockwise) {
      startDeg = pos;
      endDeg = neg;
    } else {
      startDeg = neg;
      endDeg = pos;
    }

    // Pivots of 0.5 relative to self put the turning point at the view's centre.
    Animation animation = new RotateAnimation(startDeg, endDeg, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    // Keeping the end angle means the next leg starts where this one stopped, with no snap back to
    // 0.
    animation.setFillAfter(true);
    animation.setDuration(233);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Each end starts the opposite leg, so the swing repeats; the guard at the top is its only
        // exit.
        animateRotation(view, !clockwise, degrees);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    animating = true;
    view.startAnimation(animation);
  }

  /**
   * Any count but 0, negative ones included, shows the badge. For example setBadnum(3) on an idle
   * item clears stopped and starts a ±1° wobble; a later setBadnum(5) only updates the number
   * since animating is true; setBadnum(0) hides the badge and stops the loop.
   */
  public void setBadnum(int num) {
    int visibility = num == 0 ? GONE : VISIBLE;
    badgeView.setVisibility(visibility);
    ((MaterialBadgeTextView) badgeView).setBadgeCount(num);

    if (visibility == VISIBLE) {
      stopped = false;
      if (!animating) {
        // The whole item rotates, not just the badge, starting in a random direction.
        animateRotation(this, new Random().nextBoolean(), 1);
      }
    } else {
      stopAnimating();
    }
  }

  public void setText(String title) {
    titleView.setText(title);
  }

  /**
   * Keeps any styling spans in the title.
   */
  public void setText(Spanned title) {
    titleView.setText(title);
  }

  public interface ItemClickListener {
    void onClick(View v);
  }
}
