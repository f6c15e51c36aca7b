/*
 * Builds a fixed-width tag tile entirely in code: a bordered vertical box with a title, a white
 * separator line and a subtitle, with a badge pinned to the top-right of the same RelativeLayout.
 * The tile's width is a third of the screen width after fixed paddings, capped at 114dp, and the
 * outer view centers it. init must run in order: it creates innerLayout, setupCon fills it with
 * the text column, and addBadge then adds the badge on top. Callers set the texts with setTexts,
 * store an opaque payload with setDat/getDat, and register a BadgeClickListener with setHand,
 * which receives badge taps. Measuring the screen casts the context to Activity, so the view can
 * only be built from an Activity context.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotia.mobile.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CategoryTagView extends LinearLayout {

    public static final Logger logger = LoggerFactory.getLogger(CategoryTagView.class);
    public Context context;
    public TextView titleView;
    public TextView subtitleView;
    public View separator;
    public TextView badgeView;
    public LinearLayout container;
    public RelativeLayout innerLayout;
    public BadgeClickListener listener;
    /**
     * Opaque payload stored by setDat and returned by getDat; the view itself never reads it.
     */
    public Object data;
    public interface BadgeClickListener {
        public void onBadgeClick(CategoryTagView tagView);
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }
    public CategoryTagView(Context context) {
        super(context);
        init(context);

    }

    /**
     * Runs once from the constructor; the fields titleView, subtitleView, separator and badgeView
     * are only non-null after it finishes.
     */
    public void init(Context context) {
        this.context = context;


        LinearLayout container = new LinearLayout(context);
        // The width is measured before the view is attached, from the Activity's display metrics,
        // so it follows the screen and not the parent's width.
        int mdWidth = getWitdh();
        logger.debug("mWidth: " + mdWidth);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                mdWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.container = container;
        RelativeLayout rel = new RelativeLayout(this.context);
        rel.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        container.addView(rel);
        this.innerLayout = rel;
        // Centers the fixed-width container when this view is wider than it.
        setGravity(Gravity.CENTER);
        addView(container);
        // The column goes into the RelativeLayout before the badge, so the badge, added later,
        // draws on top of it.
        setupCon(rel);
        addBadge();
    }
    public void setTexts(String text1, String text2) {
        titleView.setText(text1);
        subtitleView.setText(text2);
    }
    /**
     * Reads innerLayout, so it must run after init has assigned it.
     */
    public void addBadge() {
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView badge = new TextView(context);
        badge.setLayoutParams(layoutParams2);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        RelativeLayout rel = innerLayout;
        Drawable dw = getResources().getDrawable(R.drawable.icon_outter_badge);
        badge.setBackground(dw);

        rel.addView(badge);
        badgeView = badge;
        badge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set with setHand after
                // construction; taps before that are ignored.
                if (listener == null) return;
                listener.onBadgeClick(CategoryTagView.this);
            }
        });
    }
    /**
     * Only the title and separator are toggled; the subtitle and badge stay visible, and GONE
     * removes both from layout so the subtitle moves up.
     */
    public void setVisible(boolean visible) {
        int flag = visible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(flag);
        separator.setVisibility(flag);
    }
    public Object getDat() {
        return data;
    }

    /**
     * Example at density 3 on a 1080px-wide screen: paddingRight = 30 * 2 = 60, padding = 4 * 24 =
     * 96, width = (1080 - 60 - 96) / 3 = 308, below the 342px cap, so 308 is returned.
     */
    public int getWitdh() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Throws ClassCastException if the view was created with a context that is not an
        // Activity.
        Activity activity = (Activity) getContext();
        activity.getWindowManager()
                .getDefaultDisplay().getMetrics(displayMetrics);

        int mdWidth = displayMetrics.widthPixels;
        int paddingRight = dpToPx(10) * 2;
        int padding = 4 * dpToPx(8);
        int width = (mdWidth - paddingRight - padding) / 3;

        int max = dpToPx(114);

        width = width > max ? max : width;
        return width;
    }
    public void setDat(Object object) {
        this.data = object;
    }

    public void setHand(BadgeClickListener BadgeClick) {
        this.listener = BadgeClick;
    }

    /**
     * The wrapper insets the bordered box 6dp from the top and right, the same corner where
     * addBadge pins the badge.
     */
    public void setupCon(ViewGroup installDest) {
        int padding1 = dpToPx(6);
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(R.drawable.secked_checked);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The same LayoutParams instance is later set on the wrapper too, so changing it affects
        // both views.
        container.setLayoutParams(layoutParams1);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setPadding(0, padding1, padding1, 0);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(layoutParams1);
        installDest.addView(wrapper);

        wrapper.addView(container);

        int padding = dpToPx(4);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // textView1
        TextView textView1 = new TextView(context);
        textView1.setPadding(padding, padding, padding, padding);
        textView1.setLayoutParams(layoutParams2);
        textView1.setGravity(Gravity.CENTER);
        textView1.setTextColor(Color.WHITE);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        container.addView(textView1);
        titleView = textView1;
        // Called between the two text views so the line sits between title and subtitle in the
        // vertical order.
        setupSep(container);
        // textview2
        TextView textView2 = new TextView(context);
        textView2.setPadding(padding, padding, padding, padding);
        textView2.setLayoutParams(layoutParams2);
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextColor(Color.WHITE);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        container.addView(textView2);
        subtitleView = textView2;
    }

    /**
     * Draws a 2dp white line with 2dp margins on every side and keeps it in separator so
     * setVisible can hide it.
     */
    public void setupSep(ViewGroup installDest) {
        int height = dpToPx(2);
        int margin = dpToPx(2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(2)
        );
        layoutParams.setMargins(margin, margin, margin, margin);
        View sep = new View(context);
        sep.setBackgroundColor(Color.WHITE);
        sep.setLayoutParams(layoutParams);
        sep.setMinimumHeight(height);
        installDest.addView(sep);

        this.separator = sep;
    }
}
