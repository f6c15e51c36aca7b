/*
 * Builds a centered icon-over-label tile in code and can add a red count badge that makes the
 * whole tile rock while the count is positive. initLayout wraps everything in one RelativeLayout.
 * setupCon fills it with a vertical icon and text column, and addBadge layers a ConstraintLayout
 * holding the badge on top. setBadnum drives the animation: it updates the stopped flag and starts
 * rotateView, which reschedules itself from each pass's end callback until stopped, detachment or
 * invisibility ends it. addBadge has to run before setBadnum, or counts are ignored.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AndroidUtils;
import com.bumptech.glide.Glide;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.Random;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.ConstraintSet;

public class BadgeIconView extends LinearLayout {

    public final Logger log = LoggerFactory.getLogger(getClass());

    public RelativeLayout layout;
    public MaterialBadgeTextView badge;
    public ImageView icon;
    public TextView text;
    public Context context;

    /**
     * Set at construction; when true, setupCon fixes the icon and label width at 80dp instead of
     * wrapping their content.
     */
    public boolean large;
    /**
     * stopped is read by rotateView at the start of each pass, while animating keeps setBadnum
     * from starting a second loop while one is already running.
     */
    public boolean stopped;
    public boolean animating;

    public int toPx(float value) {

        Context context = getContext();
        return AndroidUtils.dpToPxSize(context, value);
    }

    public int generateId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * Builds the small variant through init.
     */
    public BadgeIconView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        initLayout(context, false);
    }

    /**
     * Skips init and passes large straight to initLayout, so the attribute set only reaches the
     * superclass.
     */
    public BadgeIconView(Context context, AttributeSet attrs, boolean large) {
        super(context, attrs);
        initLayout(context, large);
    }

    public void initLayout(Context context, boolean large) {
        // context and large are stored before setupCon runs, because setupCon builds its views
        // from the context field and sizes them from large.
        this.context = context;
        this.large = large;
        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.layout = layout;
        setGravity(Gravity.CENTER);
        addView(this.layout);
        setupCon(layout);
    }

    public void loadIcon(String url, int defaultImage) {

        // StringUtils.isEmpty treats both null and "" as empty, so no request is made and the
        // current image stays.
        if (icon == null || StringUtils.isEmpty(url)) {
            return;
        }

        try {
            Glide.with(context)
                    .load(url)
                    .into(icon);
        } catch (Exception ex) {
            setIco(defaultImage);
        }
    }

    public void addBadge() {

        int id = generateId();

        // Each call adds a new overlay layer and replaces the badge field, so a second call leaves
        // the older badge on screen but no longer updated.
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        constraintLayout.setId(id);

        constraintLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        );
        layout.addView(constraintLayout);

        ViewGroup.MarginLayoutParams params = new Constraints.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The 70dp left margin offsets the badge from the horizontally centered position that the
        // ConstraintSet below gives it.
        params.leftMargin = toPx(70);

        MaterialBadgeTextView badge = new MaterialBadgeTextView(getContext());
        this.badge = badge;

        badge.setId(generateId());
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.parseColor("#F42833"));
        badge.setTextSize(16);
        badge.setLayoutParams(params);
        constraintLayout.addView(badge);

        ConstraintSet constraintSet = new ConstraintSet();
        // The set is cloned after the badge is added so it knows the badge's id; applyTo then
        // writes the centering constraint back into the layout.
        constraintSet.clone(constraintLayout);
        constraintSet.centerHorizontally(badge.getId(), ConstraintSet.PARENT_ID);
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * The running pass finishes first; rotateView then sees stopped and ends the loop.
     */
    public void stopAnimation() {
        this.stopped = true;
        this.animating = false;
    }

    /**
     * Rocks the view between -degrees and +degrees and reverses at each 233 ms end, so degrees 1
     * gives ±1°. degrees must be non-null. The loop stops once the view is detached, not VISIBLE,
     * or stopped.
     */
    public void rotateView(View view, boolean clockwise, Integer degrees) {

        // clearAnimation drops the angle held by fill-after so the view returns upright, and
        // clearing animating lets the next positive setBadnum start a fresh loop.
        if (view == null || view.getParent() == null || view.getVisibility() != View.VISIBLE || stopped) {
            animating = false;
            if (view != null) {
                view.clearAnimation();
            }
            return;
        }

        float from = -degrees;
        float to = degrees;

        // Example with degrees 1: clockwise runs from -1 to +1, counter-clockwise from +1 to -1.
        if (!clockwise) {
            float swap = from;
            from = to;
            to = swap;
        }

        RotateAnimation animation = new RotateAnimation(
                from,
                to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        // Holding the end angle means the next pass, which starts from that same angle, does not
        // jump.
        animation.setFillAfter(true);
        animation.setDuration(233);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The direction flips every time, so the view swings back the way it came; each
                // new pass re-checks the guard first.
                rotateView(view, !clockwise, degrees);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animating = true;
        view.startAnimation(animation);
    }

    public void setBadnum(int count) {

        if (badge == null) {
            return;
        }

        // Example: 1500 shows "999"; zero and negative counts still set their text but hide the
        // badge.
        if (count > 999)
            count = 999;
        int visible = count > 0 ? View.VISIBLE : View.INVISIBLE;
        badge.setText(String.valueOf(count));
        badge.setVisibility(visible);
        // A hidden badge sets stopped so the running loop ends after its current pass, and a
        // positive count clears it again so rocking can resume.
        stopped = (!(visible == View.VISIBLE));
        // If a loop is still running, it simply carries on with stopped now false instead of a
        // second loop being started.
        if (visible == View.VISIBLE && !animating) {
            // Rocks the whole RelativeLayout, so icon, label and badge move together by 1 degree
            // each way, starting in a random direction.
            rotateView(layout, new Random().nextBoolean(), 1);
        }
    }

    public void setIco(int res) {

        if (this.icon == null) {
            return;
        }
        this.icon.setImageResource(res);
    }

    public void setTex(String txt) {

        if (this.text == null) {
            return;
        }
        this.text.setText(txt);
    }

    public void setupCon(ViewGroup layout) {
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {{
            addRule(RelativeLayout.CENTER_IN_PARENT);
            addRule(RelativeLayout.CENTER_VERTICAL);
        }});
        container.setOrientation(LinearLayout.VERTICAL);
        layout.addView(container);
        LinearLayout.LayoutParams layoutParams;
        // One params object is shared by the icon and the label, so both get the same width and
        // centering.
        layoutParams = new LinearLayout.LayoutParams(
                large ? toPx(80) : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        ImageView ic = new ImageView(context);
        ic.setBackgroundColor(Color.TRANSPARENT);
        ic.setLayoutParams(layoutParams);
        container.addView(ic);
        icon = ic;

        final TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#333333"));
        container.addView(textView);
        text = textView;
    }
}
