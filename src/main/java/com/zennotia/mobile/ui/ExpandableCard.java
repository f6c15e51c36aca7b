/*
 * Builds a collapsible card once, from a CardDataProvider, and wires the click and animation
 * behaviour. initViews calls addHeader, which reads getHeaderInfo and sets headerLayout and
 * arrowView. It then calls addItemsTable, which reads getItems, and puts both into one vertical
 * container. wrapInCollapsePanel wraps that container in an ExpandablePanel, adds the panel to the
 * card on a later posted pass and makes the header toggle it. Each toggle spins the arrow with
 * animateArrow, which at its end uses rotateArrow to fix the arrow's static angle to the panel's
 * real state; each expansion is reported back through the provider.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AndroidUtils;
import androidx.core.content.ContextCompat;
import widget.ExpandablePanel;
import widget.PanelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card whose header row (bar chart with percent text, subject, arrow) sits above a two-column item
 * table. Clicking the header toggles an ExpandablePanel that holds both. All views are built
 * once, in the constructor, from whatever the provider returns then.
 */
public class ExpandableCard extends ConstraintLayout {
    public final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * getHeaderInfo must supply the keys percent, tail and subject; getItems must give maps with a
     * String under text and a Boolean under isMatch.
     */
    public interface CardDataProvider {
        public Map<String, String> getHeaderInfo();
        public List<Map<String, ?>> getItems();
        public void onExpandChanged(View cardContainer, boolean isExpand);
    }

    public Context context;
    /**
     * Stays null until the runnable posted in wrapInCollapsePanel runs; that runnable assigns it
     * and adds the panel to the card at once.
     */
    public ExpandablePanel collapsePanel;
    /**
     * Set by addHeader and used by wrapInCollapsePanel for the click listener, so addHeader has to
     * run first.
     */
    public LinearLayout headerLayout;
    /**
     * Set by addHeader; the panel's onToggle callback passes it to animateArrow.
     */
    public View arrowView;
    public CardDataProvider dataProvider;

    public ExpandableCard(Context context, CardDataProvider dataProvider) {
        super(context);
        this.context = context;
        this.dataProvider = dataProvider;
        initViews();
    }

    public int toPx(float dp) {
        return AndroidUtils.dpToPxSize(context, dp);
    }

    /**
     * Builds one table cell: an icon then a label. isMatch picks one of two drawables and dark or
     * grey text. The pair is inset 25dp from both outer edges, with 5dp between icon and label and
     * the icon shifted 3dp down.
     */
    public View createItemView(String itemName, boolean isMatch) {
        final int horizontalPadding = toPx(25);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivLayoutParams.leftMargin = horizontalPadding;
        ivLayoutParams.topMargin = toPx(3);

        ImageView iv = new ImageView(context);
        iv.setLayoutParams(ivLayoutParams);
        AndroidUtils.setViewBackground(iv, ContextCompat.getDrawable(context,
                isMatch ? 2131230982 : 2131230983));
        container.addView(iv);

        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.rightMargin = horizontalPadding;
        tvLayoutParams.leftMargin = toPx(5);

        TextView tv = new TextView(context);
        tv.setLayoutParams(tvLayoutParams);
        tv.setTextSize(15.0f);
        tv.setTextColor(Color.parseColor(isMatch ? "#333333" : "#999999"));
        tv.setText(itemName);
        container.addView(tv);

        return container;
    }

    public int generateId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * Sets the arrow's resting angle with an image matrix: 0 degrees when expanded, 180 when
     * collapsed. measure(0, 0) uses UNSPECIFIED specs to get a size before layout; the pivot is
     * half of it, so a 24px icon turns about 12,12. The tag records the state applied.
     */
    public void rotateArrow(ImageView ivArrow, boolean isExpand) {
        Matrix matrix = new Matrix();
        ivArrow.measure(0, 0);
        matrix.postRotate(isExpand ? 0 : 180,
                ivArrow.getMeasuredWidth() >> 1,
                ivArrow.getMeasuredHeight() >> 1);
        ivArrow.setScaleType(ImageView.ScaleType.MATRIX);
        ivArrow.setImageMatrix(matrix);
        ivArrow.setTag(isExpand);
    }

    public void initViews() {
        // The card and its panel, table and divider all take ids from
        // AndroidUtils.generateUniqueViewId.
        setId(generateId());
        LinearLayout innerContainer = new LinearLayout(getContext());
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        innerContainer.setDividerPadding(0);

        // Header first and table second, so the header sits on top inside the vertical container.
        addHeader(innerContainer);
        addItemsTable(innerContainer);

        wrapInCollapsePanel(innerContainer);
    }

    /**
     * 2dp grey stroke on a light grey fill, with all eight radii (an x and y pair for each corner)
     * set to 1dp, returned in a one-layer LayerDrawable.
     */
    public Drawable createNormalBackground() {
        final int borderWidth = toPx(2);
        final float cornerRadius = toPx(1);
        GradientDrawable gd = new GradientDrawable();
        float[] rads = new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        gd.setCornerRadii(rads);
        gd.setStroke(borderWidth, Color.parseColor("#dcdcdc"));
        gd.setColor(Color.parseColor("#f7f7f7"));
        gd.setShape(GradientDrawable.RECTANGLE);
        Drawable[] drawables = {gd};
        return new LayerDrawable(drawables);
    }

    /**
     * Same shape as the normal background, but with a different stroke colour and a transparent
     * fill, so the header's own views show through.
     */
    public Drawable createHighlightBackground() {
        final int borderWidth = toPx(2);
        final float cornerRadius = toPx(1);
        GradientDrawable gd = new GradientDrawable();
        float[] rads = new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        gd.setCornerRadii(rads);
        gd.setStroke(borderWidth, Color.parseColor("#d96c00"));
        gd.setColor(Color.TRANSPARENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        Drawable[] drawables = {gd};
        return new LayerDrawable(drawables);
    }

    public void animateArrow(View targetView, boolean isExpand) {
        // The rotation always starts at 360. Expanding animates 360 to 540 (+180); collapsing
        // animates 360 to 180 (-180).
        final int toDegree = isExpand ? 360 + 180 : 180;
        Animation animation = new RotateAnimation(
                360, toDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(333);
        animation.setFillAfter(true);
        // The end callback clears the animation and sets the static matrix from
        // collapsePanel.isExpanded(), so the resting angle matches the panel even if the passed
        // flag was stale.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                targetView.clearAnimation();
                rotateArrow((ImageView) targetView, collapsePanel.isExpanded());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // First sets the matrix to the opposite state. Expanding starts from a 180 base and adds
        // 0..180, ending at 360, which equals the expanded 0; collapsing starts from 0 and
        // subtracts 180.
        rotateArrow((ImageView) targetView, !isExpand);
        targetView.startAnimation(animation);
    }

    public void addItemsTable(ViewGroup container) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A RelativeLayout holds both the table and a centred vertical line, so the line can
        // overlay the table between its columns.
        RelativeLayout borderP = new RelativeLayout(getContext());
        borderP.setLayoutParams(params);
        borderP.setBackground(createNormalBackground());
        container.addView(borderP);

        TableLayout table = new TableLayout(context);
        table.setId(generateId());
        // Stretching all columns with zero-width cells splits each row into two equal halves.
        table.setStretchAllColumns(true);
        table.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        borderP.addView(table);

        List<View> subViewList = new ArrayList<>();
        List<Map<String, ?>> items = dataProvider.getItems();
        logger.debug(">>> items:  " + items);
        // An empty list gives a table with no rows and only the divider line; a map without
        // isMatch throws NullPointerException when the Boolean is unboxed.
        for(Map<String, ?> m : items){
            subViewList.add(createItemView(
                    (String) m.get("text"),
                    ((Boolean) m.get("isMatch")).booleanValue()));
        }

        TableRow currRow = null;
        for (int i = 0; i < subViewList.size(); i++) {
            TableRow.LayoutParams trowParams = new TableRow.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Items fill the rows left then right: even indexes open a new row in column 0, odd
            // indexes go to column 1.
            trowParams.column = i % 2;

            if (trowParams.column == 0) {
                currRow = new TableRow(context);

                TableLayout.LayoutParams currTrp =
                        new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first row gets 10dp on top and the last row 10dp at the bottom; other edges
                // get 3dp. With 5 items, (5 - 1) >> 1 = 2, so the row of index 4 is last. A single
                // item gets 10dp on both edges.
                currTrp.setMargins(0,
                        (i == 0 ? toPx(10) : toPx(3)),
                        0,
                        ((i >> 1) == ((subViewList.size() - 1) >> 1)
                                ? toPx(10) : toPx(3)));
                currRow.setLayoutParams(currTrp);
                currRow.setWeightSum(2);
                table.addView(currRow);
            }

            View subView = subViewList.get(i);
            subView.setLayoutParams(trowParams);
            currRow.addView(subView);
            currRow.measure(0, 0);
        }

        // The 1dp line spans the table height less 10dp at each end; it is added after the table,
        // so it draws on top.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(toPx(1),
                ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lineParams.setMargins(0, toPx(10), 0, toPx(10));

        View borderLine = new View(context);
        borderLine.setId(generateId());
        borderLine.setLayoutParams(lineParams);
        borderLine.setBackgroundColor(Color.parseColor("#dcdcdc"));
        borderP.addView(borderLine);
    }

    public void addHeader(ViewGroup container) {
        final int verticalMargin = toPx(8);
        LinearLayout.LayoutParams headerLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.topMargin = verticalMargin;
        headerLayout = new LinearLayout(getContext());
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) container).addView(headerLayout);
        headerLayout.setBackground(createHighlightBackground());

        Map<String, String> hInfo = dataProvider.getHeaderInfo();
        // Joins the percent and tail values with two spaces; a missing key is formatted as the
        // text null.
        String percent = String.format("%s  %s", hInfo.get("percent"), hInfo.get("tail"));
        SpannableString ss = new SpannableString(percent);
        // The lazy group runs from the string start through the digits before the first %. For 85%
        // it matches 85 and enlarges those 2 characters 1.4 times. A lone digit such as 5% has no
        // character before it, so nothing matches and nothing is enlarged.
        Pattern percentPattern = Pattern.compile("(.+?\\d+)%");
        Matcher matcher = percentPattern.matcher(percent);
        if (matcher.find()) {
            final int end = matcher.group(1).length();
            ss.setSpan(new RelativeSizeSpan(1.4f), 0, end, 0); // set size
        }

        final int marginLeft = toPx(2);
        final int chartLayoutHeight = toPx(38);
        // The bar chart block is a fixed 118dp by 38dp, inset 2dp from the left edge.
        final int chartLayoutWidth = toPx(118);

        LinearLayout.LayoutParams chartBlockParams = new LinearLayout.LayoutParams(
                chartLayoutWidth, chartLayoutHeight);
        chartBlockParams.leftMargin = marginLeft;
        RelativeLayout chartOuterLayout = new RelativeLayout(context);
        chartOuterLayout.setLayoutParams(chartBlockParams);
        headerLayout.addView(chartOuterLayout);

        RelativeLayout.LayoutParams chartViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View chartView = new BarView(context);
        chartView.setLayoutParams(chartViewParams);
        chartOuterLayout.addView(chartView);

        // set rule of percentTv
        final float percentTextSize = 14.0f;
        chartViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the white, single-line percent text over the bar view in the same
        // RelativeLayout.
        chartViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);

        TextView percentTv = new TextView(getContext());
        percentTv.setLayoutParams(chartViewParams);
        percentTv.setTextSize(percentTextSize);
        percentTv.setTextColor(Color.parseColor("#ffffff"));
        percentTv.setEllipsize(TextUtils.TruncateAt.END);
        percentTv.setSingleLine(true);
        percentTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        percentTv.setText(ss);
        chartOuterLayout.addView(percentTv);

        final int subjectMarginLeft = toPx(10);
        LinearLayout.LayoutParams subjectParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the subject column all the width left between the chart and the arrow.
        subjectParams.weight = 1.0f;
        subjectParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout subjectContainer = new LinearLayout(getContext());
        subjectContainer.setOrientation(LinearLayout.VERTICAL);
        subjectContainer.setLayoutParams(subjectParams);
        headerLayout.addView(subjectContainer);

        subjectParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        subjectParams.leftMargin = subjectMarginLeft;
        TextView subjectTv = new TextView(getContext());
        subjectTv.setLayoutParams(subjectParams);
        subjectTv.setTextSize(13.0f);
        subjectTv.setTextColor(Color.parseColor("#333333"));
        subjectTv.setEllipsize(TextUtils.TruncateAt.END);
        subjectTv.setSingleLine(true);
        subjectTv.setGravity(Gravity.LEFT);
        subjectTv.setText(hInfo.get("subject"));
        subjectContainer.addView(subjectTv);

        chartViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        chartViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        ImageView arrowIv = new ImageView(getContext());
        arrowIv.setLayoutParams(chartViewParams);
        arrowIv.setImageResource(2131231098);

        // The arrow box is as wide as the chart is tall (38dp) and matches the header height, with
        // the arrow centred inside it.
        LinearLayout.LayoutParams arowContainerParams =
                new LinearLayout.LayoutParams(chartLayoutHeight,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        arowContainerParams.rightMargin = marginLeft;
        RelativeLayout arrowContainer = new RelativeLayout(getContext());
        arrowContainer.setLayoutParams(arowContainerParams);
        this.arrowView = arrowIv;
        arrowContainer.addView(arrowIv);
        headerLayout.addView(arrowContainer);
    }

    public void wrapInCollapsePanel(ViewGroup container) {
        ConstraintLayout.LayoutParams clp
                = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This local hides the field of the same name; the listeners below capture the local,
        // while animateArrow reads the field.
        ExpandablePanel collapsePanel = new ExpandablePanel(getContext());
        collapsePanel.setId(generateId());
        collapsePanel.setLayoutParams(clp);
        collapsePanel.setOrientation(LinearLayout.VERTICAL);
        collapsePanel.setDuration(533);
        collapsePanel.setClosePosition(toPx(48));
        collapsePanel.addView(container);
        collapsePanel.setListener(new PanelListener() {
            @Override
            public void onToggle() {
                animateArrow(arrowView, collapsePanel.isExpanded());
            }

            @Override
            public void onExpanded() {
                // Within this class, expansion is only ever reported with true, and the card
                // itself is passed as cardContainer.
                if (!(dataProvider == null)) {
                    dataProvider.onExpandChanged(ExpandableCard.this, true);
                }
            }
        });
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Assigns the field and adds the panel in one expression, so the field is non-null
                // exactly when the panel is attached.
                ExpandableCard.this.addView(ExpandableCard.this.collapsePanel
                        = collapsePanel);
            }
        };
        // Posting delays attaching the panel until the view's message queue runs it, after
        // construction has returned.
        post(r);

        // The whole header row is the toggle target; this is set right away, before the posted
        // runnable has added the panel.
        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsePanel.toggle();
            }
        });
    }

}
