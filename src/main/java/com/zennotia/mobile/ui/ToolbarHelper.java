/*
 * Drives a shared toolbar and footer layout by looking up fixed view ids either in an Activity or
 * under a root View, whichever the constructor received. Each constructor sets only one of the
 * two, so most methods branch on which is non-null. clearContext nulls both, after which the
 * if/else branching methods do nothing and findViewSafe returns null. Most setters return this so
 * calls can be chained. The arrow keeps its resting angle in its image matrix and uses a
 * RotateAnimation only for the turn between angles.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotia.mobile.R;

import app.util.AndroidUtils;

@SuppressWarnings("unused")
public class ToolbarHelper {

    public Activity activity = null;
    public View rootView = null;
    /**
     * Looked up once at construction from whichever source the constructor got.
     */
    public View footerView = null;

    public StateListDrawable createButtonBackground(Context context) {

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#FFE7CA"));
        shape.setShape(GradientDrawable.RECTANGLE);
        // Corners of 16dp, converted to pixels for the given context.
        shape.setCornerRadius(AndroidUtils.dpToPxSize(context, 16));

        StateListDrawable selector = new StateListDrawable();
        // Both states use the same shape, so pressing does not change the look; the empty state
        // set matches every state and therefore has to be added last.
        selector.addState(new int[]{android.R.attr.state_pressed}, shape);
        selector.addState(new int[]{}, shape);

        return selector;
    }

    public ToolbarHelper(Activity activity) {
        this.activity = activity;
        footerView = activity.findViewById(R.id.main_footer);

        // An existing click listener is kept; only a close button without one gets the default
        // finish behaviour.
        if (!activity.findViewById(R.id.btn_close).hasOnClickListeners()) {
            activity.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolbarHelper.this.activity.finish();
                    // overridePendingTransition is called right after finish so the slide
                    // animations apply to this exit.
                    exitAnimation();
                }
            });
        }
    }

    public ToolbarHelper(View rootView) {
        this.rootView = rootView;
        footerView = rootView.findViewById(R.id.main_footer);

        if (!rootView.findViewById(R.id.btn_close).hasOnClickListeners()) {
            rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a context that is not an Activity the click does nothing.
                    if (!(v.getContext() instanceof Activity)) {
                        return;
                    }
                    Activity activity = (Activity) v.getContext();
                    activity.finish();
                }
            });
        }
    }

    public void applyButtonTheme() {
        // Uses the stored activity as the context for the background's dp conversion.
        applyButtonTheme(this.activity);
    }

    public void applyButtonTheme(Context context) {
        Button btnConfirm = (Button) findViewSafe(R.id.btn_confirm);

        // A ColorStateList uses the first matching row: the negated state_enabled row matches
        // disabled buttons (grey), and the empty row catches every other state (orange), so it
        // must stay last.
        int[][] colorArray = {
                {-android.R.attr.state_enabled},//disabled
                {}//default
        };

        int textColors[] = {
                Color.parseColor("#999999"),
                Color.parseColor("#FF772d")
        };

        btnConfirm.setTextColor(new ColorStateList(colorArray, textColors));

        AndroidUtils.setViewBackground(btnConfirm, createButtonBackground(context));
    }

    public ToolbarHelper toggleFooter() {
        // Only GONE counts as hidden, so a VISIBLE or INVISIBLE footer becomes GONE.
        if (footerView.getVisibility() == View.GONE) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        return this;
    }

    public ToolbarHelper setFooterText(String text) {
        ((TextView) footerView.findViewById(R.id.txt_footer)).setText(text);
        return this;
    }

    public ToolbarHelper setFooterIcon(int res) {
        ((ImageView) footerView.findViewById(R.id.btn_footer_icon)).setImageResource(res);
        return this;
    }

    public void showLogo() {
        // Looks under rootView when set, otherwise in the activity, and does nothing when the logo
        // is missing.
        View logo = this.rootView != null
                ? rootView.findViewById(R.id.imglogo)
                : activity.findViewById(R.id.imglogo);

        if (logo == null) {
            return;
        }
        logo.setVisibility(View.VISIBLE);
    }

    public void exitAnimation() {
        // Applies the left-in and right-out slide to the current activity's pending transition.
        this.activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void clearContext() {
        activity = null;
        rootView = null;
    }

    public View findViewSafe(int id) {
        // The activity is checked first; both constructors set only one source, so the order only
        // matters if both were set.
        if (this.activity != null) {
            return activity.findViewById(id);
        } else if (this.rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    public ImageView getArrow() {
        return (ImageView) (rootView != null
                ? rootView.findViewById(R.id.arrow)
                : activity.findViewById(R.id.arrow));
    }

    public void rotateArrow(ImageView arrow, boolean down) {
        Matrix m = new Matrix();
        // Measuring with spec 0 (unspecified) gives a size even before layout, which the pivot
        // needs; for example a 48 by 48 arrow turns about (24, 24) after the shift by one.
        arrow.measure(0, 0);
        // Down rests at 0 degrees and up at 180. The MATRIX scale type is what makes the image
        // matrix take effect, and the tag records the direction.
        float degrees = (down) ? 0 : 180f;
        m.postRotate(degrees, (arrow.getMeasuredWidth() >> 1), (arrow.getMeasuredHeight() >> 1));
        arrow.setScaleType(ImageView.ScaleType.MATRIX);
        arrow.setImageMatrix(m);
        arrow.setTag(down);
    }

    public ToolbarHelper setArrowPressed(Boolean isPressed) {
        ImageView arrow = getArrow();
        // A null argument leaves the pressed state unchanged.
        if (isPressed != null) {
            arrow.setPressed(isPressed);
        }
        return this;
    }

    public ToolbarHelper setProgressVisibility(int visibility) {
        if (this.activity != null) {
            activity.findViewById(R.id.progress).setVisibility(visibility);
        } else if (rootView != null) {
            rootView.findViewById(R.id.progress).setVisibility(visibility);
        }
        return this;
    }

    public ToolbarHelper setNavIcon(int res) {
        if (this.activity != null) {
            ((ImageView) activity.findViewById(R.id.nav_ico)).setImageResource(res);
        } else if (rootView != null) {
            ((ImageView) rootView.findViewById(R.id.nav_ico)).setImageResource(res);
        }
        return this;
    }

    public ToolbarHelper resetIconMargin() {
        RelativeLayout iconWrapper;
        // The icon's parent must be a RelativeLayout placed in a LinearLayout, as the casts
        // require; setting the params back makes the margin take effect. This matches
        // setIconMargin(0).
        ImageView icon = this.activity != null
                ? activity.findViewById(R.id.nav_ico1)
                : rootView != null
                ? rootView.findViewById(R.id.nav_ico1)
                : null;

        if (icon == null) {
            return this;
        }
        iconWrapper = (RelativeLayout) icon.getParent();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconWrapper.getLayoutParams();
        lp.rightMargin = 0;
        iconWrapper.setLayoutParams(lp);
        return this;
    }

    public ToolbarHelper setIconMargin(int margin) {
        RelativeLayout iconWrapper;
        ImageView icon = this.activity != null
                ? activity.findViewById(R.id.nav_ico1)
                : rootView != null
                ? rootView.findViewById(R.id.nav_ico1)
                : null;

        if (icon == null) {
            return this;
        }
        // Same cast requirements as resetIconMargin; the margin is in pixels as given.
        iconWrapper = (RelativeLayout) icon.getParent();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconWrapper.getLayoutParams();
        lp.rightMargin = margin;
        iconWrapper.setLayoutParams(lp);
        return this;
    }

    public ToolbarHelper setArrowIcon(int res) {
        if (this.activity != null) {
            ((ImageView) activity.findViewById(R.id.nav_ico1)).setImageResource(res);
        } else if (rootView != null) {
            ((ImageView) rootView.findViewById(R.id.nav_ico1)).setImageResource(res);
        }
        return this;
    }

    public ToolbarHelper setArrowDirection(boolean down) {
        ImageView arrow = rootView != null
                ? rootView.findViewById(R.id.nav_ico1)
                : activity.findViewById(R.id.nav_ico1);
        rotateArrow(arrow, down);
        return this;
    }

    public ToolbarHelper animateArrow(boolean down) {
        RotateAnimation rotate;
        // Uses nav_ico1, while getArrow, setArrowPressed and showArrow use R.id.arrow.
        final ImageView arrow = rootView != null
                ? rootView.findViewById(R.id.nav_ico1)
                : activity.findViewById(R.id.nav_ico1);

        // Traced for down: the matrix is first set to the opposite angle, 180, and the animation
        // adds 360 to 540, so the view shows 540 to 720, that is 180 to 0, a half turn. For up, 0
        // plus 360 to 180 gives 0 to 180 the other way.
        int deg = down ? 540 : 180;
        rotate = new RotateAnimation(360, deg, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(333);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The held animation is cleared and the final angle moved into the matrix, so the
                // view rests through the matrix alone.
                arrow.clearAnimation();
                rotateArrow(arrow, down);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Sets the starting angle before the turn begins.
        rotateArrow(arrow, !down);
        arrow.startAnimation(rotate);
        return this;
    }

    public ToolbarHelper showArrow(int res, Boolean isPressed) {
        ImageView arrow = getArrow();
        // The arrow lives inside the btn_arrow container, which is made visible here; a null
        // isPressed leaves the pressed state alone.
        arrow.setImageResource(res);
        RelativeLayout arrowLayout = rootView != null
                ? rootView.findViewById(R.id.btn_arrow)
                : activity.findViewById(R.id.btn_arrow);
        arrowLayout.setVisibility(View.VISIBLE);

        if (isPressed != null) {
            arrow.setPressed(isPressed);
        }
        return this;
    }

    public ToolbarHelper setCloseVisibility(int visibility) {
        if (this.activity != null) {
            activity.findViewById(R.id.btn_close).setVisibility(visibility);
        } else if (rootView != null) {
            rootView.findViewById(R.id.btn_close).setVisibility(visibility);
        }
        return this;
    }

    /**
     * Replacing the listener drops the default close behaviour installed by the constructor.
     */
    public ToolbarHelper setCloseListener(View.OnClickListener listener) {
        if (this.activity != null) {
            activity.findViewById(R.id.btn_close).setOnClickListener(listener);
        } else if (rootView != null) {
            rootView.findViewById(R.id.btn_close).setOnClickListener(listener);
        }
        return this;
    }

    public ToolbarHelper setConfirmListener(View.OnClickListener listener) {
        findViewSafe(R.id.btn_confirm).setOnClickListener(listener);
        return this;
    }

    public ToolbarHelper setSecondaryListener(View.OnClickListener listener) {
        if (this.activity != null) {
            activity.findViewById(R.id.btn_arrow).setOnClickListener(listener);
        } else if (rootView != null) {
            rootView.findViewById(R.id.btn_arrow).setOnClickListener(listener);
        }
        return this;
    }

    public void setLeftVisibility(int visibility) {
        View viewLeft = rootView != null
                ? rootView.findViewById(R.id.btn_nav)
                : activity.findViewById(R.id.btn_nav);

        if (viewLeft == null) {
            return;
        }
        viewLeft.setVisibility(visibility);
    }

    public ToolbarHelper setMenuListener(View.OnClickListener listener) {
        if (this.activity != null) {
            activity.findViewById(R.id.btn_menu).setOnClickListener(listener);
        } else if (rootView != null) {
            rootView.findViewById(R.id.btn_menu).setOnClickListener(listener);
        }
        return this;
    }

    public void setHeaderAlpha(int alpha) {
        // Acts only when built from an Activity, and the int is cast to float and passed to
        // setAlpha as is. It stops at the first missing view, so a missing header leaves logo and
        // title untouched, and a missing logo leaves the title untouched.
        if (this.activity != null) {
            final View header = activity.findViewById(R.id.header);
            if (header == null) {
                return;
            }
            float alpha01 = (float) alpha;
            header.setAlpha(alpha01);

            final View imglogo = activity.findViewById(R.id.imglogo);
            if (imglogo == null) {
                return;
            }
            imglogo.setAlpha(alpha01);

            final View viewTitle = activity.findViewById(R.id.txt_view_title);
            if (viewTitle == null) {
                return;
            }
            viewTitle.setAlpha(alpha01);
        }
    }

    public void showHeader() {
        setHeaderAlpha(100);
    }

    public void hideHeader() {
        setHeaderAlpha(0);
    }

    public ToolbarHelper setButtonText(String text) {
        Button conf = (Button) findViewSafe(R.id.btn_confirm);
        conf.setText(text);
        conf.setVisibility(View.VISIBLE);

        // The button's parent is handed to AndroidUtils.enableLayoutTransition after the button is
        // shown.
        ViewGroup btnHolder = (ViewGroup) conf.getParent();
        AndroidUtils.enableLayoutTransition(btnHolder);

        return this;
    }

    public ToolbarHelper setButtonEnabled(boolean enabled) {
        View vConfirm = findViewSafe(R.id.btn_confirm);
        // Enabling or disabling also forces the confirm button visible.
        vConfirm.setEnabled(enabled);
        vConfirm.setVisibility(View.VISIBLE);
        return this;
    }

    public ToolbarHelper setTitle(String title) {
        if (activity != null) {
            ((TextView) activity.findViewById(R.id.txt_view_title)).setText(title);
        } else if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.txt_view_title)).setText(title);
        }
        return this;
    }
}
