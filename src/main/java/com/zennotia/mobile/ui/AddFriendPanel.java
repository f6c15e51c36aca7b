/*
 * Builds a fixed, scrollable prompt card entirely in code, with no layout XML. The constructor
 * stores the callback and runs initLayout once. initLayout puts a RelativeLayout root inside the
 * ScrollView, and setupPanel fills that root with a white vertical card. The card holds a two-icon
 * header, a divider, a gradient button and three text lines, the last with one coloured span.
 * Tapping the button calls whatever OnAddClickListener is in the listener field at that moment.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddFriendPanel extends ScrollView {
    public static final Logger LOG = LoggerFactory.getLogger(AddFriendPanel.class);

    /**
     * Callback for a tap on the gradient button; it takes no arguments, so the receiver learns
     * only that a tap happened.
     */
    public interface OnAddClickListener {
        public void onAddClicked();
    }

    /**
     * Read on each click, not captured at construction, so assigning a new listener later
     * redirects later taps; null makes taps do nothing.
     */
    public OnAddClickListener listener;

    public AddFriendPanel(Context context, OnAddClickListener listener) {
        super(context);
        this.listener = listener;
        // All views are created here, so the panel is complete as soon as the constructor returns.
        initLayout();
    }

    /**
     * Converts density-independent pixels to a pixel size through AndroidUtils with this view's
     * context; every size and margin below goes through it.
     */
    public int toPx(float dp) { return AndroidUtils.dpToPxSize(getContext(), dp); }

    public void initLayout() {
        RelativeLayout rootPanel = new RelativeLayout(getContext());
        // ScrollView extends FrameLayout, hence FrameLayout params; the height wraps the content
        // so the scroll view can scroll once the card is taller than the viewport.
        rootPanel.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootPanel);

        setupPanel(rootPanel);
    }

    public void setupPanel(ViewGroup parentLayout) {
        Context context = getContext();
        int margin = toPx(16);
        int verticalMarginByRoot = toPx(30);
        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the white card 16dp off each side and 30dp off the top and bottom of the root, so
        // the area around it stays uncovered.
        rlp.setMargins(margin, verticalMarginByRoot, margin, verticalMarginByRoot);
        LinearLayout layoutPanel = new LinearLayout(context);
        layoutPanel.setLayoutParams(rlp);
        layoutPanel.setBackgroundColor(Color.WHITE);
        layoutPanel.setOrientation(LinearLayout.VERTICAL);
        layoutPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        parentLayout.addView(layoutPanel);

        // --- header ---
        int headerPadding = toPx(20);
        // Header row is a fixed 70dp tall with 20dp side padding; Gravity.CENTER centres both
        // icons as a group.
        FrameLayout.LayoutParams flp =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        toPx(70));
        LinearLayout layoutHeader = new LinearLayout(context);
        layoutHeader.setLayoutParams(flp);
        layoutHeader.setPadding(headerPadding, 0, headerPadding, 0);
        layoutHeader.setGravity(Gravity.CENTER);
        layoutPanel.addView(layoutHeader);
        ImageView iconBig = new ImageView(context);
        iconBig.setImageResource(2131231426);
        layoutHeader.addView(iconBig);
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts an 8dp gap between the two header icons.
        flp.leftMargin = toPx(8);
        ImageView iconSmall = new ImageView(context);
        iconSmall.setLayoutParams(flp);
        iconSmall.setImageResource(2131231428);
        layoutHeader.addView(iconSmall);
        // --- end - header --

        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toPx(1));
        // A 1dp full-width line separates the header from the rest of the card.
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#d8d8d8"));
        divider.setLayoutParams(flp);
        layoutPanel.addView(divider);

        int btnMarginHorizontal = toPx(16);
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button fills the card width less 16dp on each side and sits 30dp below the divider.
        flp.rightMargin = flp.leftMargin = btnMarginHorizontal;
        flp.topMargin = toPx(30);

        Button btnAdd = new Button(context);
        btnAdd.setLayoutParams(flp);
        btnAdd.setTextColor(Color.WHITE);
        btnAdd.setText("加入範例公司");
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is dropped silently instead of throwing.
                if (listener == null) return;
                listener.onAddClicked();
            }
        });

        // Two-stop vertical gradient, from the first colour at the top to the second at the
        // bottom, set as the button background.
        AndroidUtils.setViewBackground(btnAdd, new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#16a86e"), Color.parseColor("#60b377")}
        ));
        layoutPanel.addView(btnAdd);

        // tips
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.topMargin = toPx(16);
        TextView line1Text = new TextView(context);
        line1Text.setLayoutParams(flp);
        line1Text.setTextColor(Color.parseColor("#333333"));
        line1Text.setText("點擊快速加入LINE好友");
        line1Text.setTextSize(14.0f);
        layoutPanel.addView(line1Text);

        // content splitter: /
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Smaller, lighter separator line, 12dp below the first tip.
        flp.topMargin = toPx(12);
        TextView line2Text = new TextView(context);
        line2Text.setLayoutParams(flp);
        line2Text.setTextColor(Color.parseColor("#999999"));
        line2Text.setText("或");
        line2Text.setTextSize(13.0f);
        layoutPanel.addView(line2Text);

        // tips 2
        String line3text = "輸入範例公司官方 %s  進行搜尋";
        String hlstr = "LINE ID：@example1";
        LOG.debug("hlstr length: " + hlstr.length());
        line3text = String.format(line3text, hlstr);
        SpannableString line3ss = new SpannableString(line3text);
        // The span covers exactly the inserted label: the template prefix before %s is 9
        // characters, so the span starts at 9, and the label's 17 characters end it at 26.
        int colorStartIndex = line3text.indexOf(hlstr);
        line3ss.setSpan(new ForegroundColorSpan(Color.parseColor("#17b004")),
                colorStartIndex,
                colorStartIndex + hlstr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.topMargin = toPx(12);
        // The 30dp bottom margin leaves the same space under the last line as the button has above
        // it.
        flp.bottomMargin = toPx(30);
        TextView line3Text = new TextView(context);
        line3Text.setLayoutParams(flp);
        line3Text.setTextColor(Color.parseColor("#333333"));
        line3Text.setText(line3ss);
        line3Text.setTextSize(14.0f);
        layoutPanel.addView(line3Text);
    }
}
