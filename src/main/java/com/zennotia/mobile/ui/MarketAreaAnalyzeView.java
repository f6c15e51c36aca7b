/*
 * Builds a scrollable market-area analysis screen in code: an area bar with the picked city,
 * district and buyer count, a help link, four tabs over a pager of rank tables, and a
 * sell-in-stock panel that stays hidden until data arrives. The constructor stores the callback
 * and then builds the whole tree through init and setLayout, which keep the changing text views
 * and the tab pages in fields. updateData later pulls a map from the callback, fills those texts
 * and refreshes each page; the pages get their sections through a lookup over areaRanks.
 * showAreaDialog opens an area picker sized to the screen and sends its result to the callback's
 * onPicked.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.viewpager.widget.PagerAdapter;

import app.util.AndroidUtils;

import com.zennotia.acmn.widget.TabLayoutFixed;
import com.zennotia.mobile.R;

import com.google.android.material.tabs.TabLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.builder.ToStringBuilder;

import widget.MeasuringViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Needs an Activity context, because init and the dialog sizing cast getContext() to Activity.
 */
public class MarketAreaAnalyzeView extends ConstraintLayout {
    public static final Logger logger = LoggerFactory.getLogger(MarketAreaAnalyzeView.class);

    /**
     * Host hooks: data() supplies the map that updateData reads under the keys buyerNum,
     * areaRanksData, workAreaData and picked, and the rest receive clicks, tab switches and picks.
     * Every method except gotoSellInStockActivity is reached only after a null check on the
     * callback field.
     */
    public interface AnalyzeCallback {
        Map<String, Object> data();

        void onPicked(Map<String, String> area);

        void onTab(String type);

        void onNav(View view);

        void onWorkArea(View view);

        void onMore(String key, String title, boolean open);

        void gotoSellInStockActivity();
    }

    /**
     * Leaf of the rank tree: a DataSection holds ContentGroups, each holding RankGroups, each
     * holding these items.
     */
    public static class RankItem {
        int no;
        String text;
        String type;

        @Override
        public String toString() {
            // ToStringBuilder with nothing appended prints only the class name and identity hash,
            // not the field values.
            return new ToStringBuilder(this).toString();
        }
    }

    public static class RankGroup {
        String key;
        String title;
        List<RankItem> rank;

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

    public static class ContentGroup {
        String type;
        String title;
        List<RankGroup> ranks;

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

    /**
     * One tab's data; the lookup in setupTabs picks a section by comparing its key with the
     * requested type.
     */
    public static class DataSection {
        int order;
        String key;
        String name;
        List<ContentGroup> content;
        String emptyMsg;

        /**
         * A section made here starts with an empty, non-null content list.
         */
        public DataSection() {
            content = new ArrayList<>();
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

    /**
     * Replaced on each updateData; areaRanks feeds the pages' lookup, while workAreas and picked
     * seed the area dialog.
     */
    public List<DataSection> areaRanks;
    public List<SellMktAnalyzeAreaFormView.SellMktAreaCity> workAreas;
    /**
     * Read with the keys city and area.
     */
    public Map<String, String> picked;

    public AnalyzeCallback callback;

    public TextView buyerNumText;
    public TextView cityText;
    public TextView areaText;

    public Context context;

    public TabLayoutFixed tabLayout;

    /**
     * One page per tab, in tab order; the pager adapter serves these same instances and never
     * builds new ones.
     */
    public List<RankTableView> tabPages = new ArrayList<>();
    public PagerAdapter pagerAdapter;
    /**
     * Latest area dialog; it stays referenced after dismissal, which is why dismissDialog also
     * checks isShowing.
     */
    public AlertDialog dialog;
    public View edmView;

    /**
     * The callback is stored before init, and the listeners built there read the field only when
     * they fire.
     */
    public MarketAreaAnalyzeView(Context context1, AnalyzeCallback callback) {
        super(context1);

        context = context1;
        this.callback = callback;

        init();
    }

    private void setupStockEdmView(ViewGroup p) {

        edmView = inflate(getContext(), R.layout.sell_in_stock, null);

        ImageView img = edmView.findViewById(R.id.image);

        img.setColorFilter(Color.WHITE);

        edmView.findViewById(R.id.sell_in_stock_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other hooks, this click does not check callback for null.
                callback.gotoSellInStockActivity();
            }
        });

        // Stays hidden until updateData posts it visible 1500 ms later.
        edmView.setVisibility(View.GONE);

        p.addView(edmView);
    }

    public LayoutParams newConstraintParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * dismiss() does not fire the cancel listener set in showAreaDialog, so closing the dialog
     * from here reports nothing to onAreaPicked.
     */
    public void dismissDialog() {
        // Null until the first showAreaDialog; the isShowing check makes repeated calls do
        // nothing.
        if (dialog == null) return;

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels for this context; every size in the layout goes through here.
     */
    public int dp(float dp) {
        return AndroidUtils.dpToPxSize(context, dp);
    }

    public Drawable createDefaultBackground() {

        return createBackground(false);
    }

    /**
     * grayFill picks the light gray fill and false picks white. Both get the same 1dp gray border
     * and 3dp corners.
     */
    public Drawable createBackground(boolean grayFill) {

        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        gradientDrawable.setColor(grayFill ? Color.parseColor("#f5f7fa") : Color.WHITE);
        gradientDrawable.setStroke(dp(1),Color.parseColor("#d8dce6"));
        gradientDrawable.setCornerRadius(dp(3));

        return gradientDrawable;
    }

    /**
     * Light-gray box with a border on top, left and right but none at the bottom. bg and border
     * stop strokeWidth above the bottom edge, while fillCover is inset by strokeWidth on three
     * sides yet reaches the bottom, so, drawn last, it paints over the border's bottom line and
     * fills the final strip. Used behind the area bar.
     */
    public Drawable createLayeredBackground() {

        int strokeWidth = dp(1);

        ShapeDrawable bg = new ShapeDrawable();
        bg.getPaint().setColor(Color.parseColor("#f5f7fa"));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(Color.parseColor("#d8dce6"));
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setStrokeWidth(strokeWidth);

        ShapeDrawable fillCover = new ShapeDrawable();
        fillCover.getPaint().setColor(bg.getPaint().getColor());
        fillCover.getPaint().setStrokeWidth(strokeWidth);

        Drawable[] layers = {bg, border, fillCover};
        LayerDrawable layerBG = new LayerDrawable(layers);

        layerBG.setLayerInset(0, 0, 0, 0, strokeWidth); // bg
        layerBG.setLayerInset(1, 0, 0, 0, strokeWidth); // border
        layerBG.setLayerInset(2, strokeWidth, strokeWidth, strokeWidth, 0); // fill covering the bottom border

        return layerBG;
    }

    /**
     * White pager background bordered on left, right and bottom only. The border's top inset is
     * -strokeWidth, which pushes its top line outside the bounds so the pager meets the selected
     * tab with no line between them; the border is the last layer, so no fill hides it.
     */
    public Drawable createTabBackground() {

        int strokeWidth = dp(1);

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(Color.parseColor("#d8dce6"));
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setStrokeWidth(strokeWidth);

        ShapeDrawable bg = new ShapeDrawable();
        bg.getPaint().setColor(Color.WHITE);

        ShapeDrawable fillCover = new ShapeDrawable();
        fillCover.getPaint().setColor(Color.WHITE);
        fillCover.getPaint().setStrokeWidth(strokeWidth);

        Drawable[] layers = {bg, fillCover, border};
        LayerDrawable layerBG = new LayerDrawable(layers);

        layerBG.setLayerInset(0, 0, 0, 0, 0); // bg
        layerBG.setLayerInset(1, 0, 0, 0, -strokeWidth);
        layerBG.setLayerInset(2, 0, -strokeWidth, 0, 0); // border without the top line

        return layerBG;
    }

    /**
     * A selected tab is white with an open bottom, as in createLayeredBackground, so it merges
     * into the white pager below. An unselected tab is gray and keeps its full border, closed at
     * the bottom, with a strokeWidth transparent strip beneath. The tab listener in setupTabs
     * swaps the two as the selection changes.
     */
    public Drawable createTabIndicatorBackground(boolean tabSelected) {

        int strokeWidth = dp(1);

        ShapeDrawable bg = new ShapeDrawable();
        bg.getPaint().setColor(tabSelected ? Color.WHITE : Color.parseColor("#f5f7fa"));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(Color.parseColor("#d8dce6"));
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setStrokeWidth(strokeWidth);

        ShapeDrawable fillCover = new ShapeDrawable();
        fillCover.getPaint().setColor(bg.getPaint().getColor());
        fillCover.getPaint().setStrokeWidth(strokeWidth);

        Drawable[] layers = tabSelected ? new Drawable[] { bg, border, fillCover } : new Drawable[] { bg, border };
        LayerDrawable layerBG = new LayerDrawable(layers);

        layerBG.setLayerInset(0, 0, 0, 0, strokeWidth); // bg
        layerBG.setLayerInset(1, 0, 0, 0, strokeWidth); // border

        // Index 2 exists only in the three-layer selected drawable, so the cover inset is set only
        // then.
        if (tabSelected)
            layerBG.setLayerInset(2, strokeWidth, strokeWidth, strokeWidth,0); // fill covering the bottom border

        return layerBG;

    }

    public int newViewId() {
        return AndroidUtils.generateUniqueViewId();
    }

    public void init() {
        setId(newViewId());

        // A ScrollView fills this view and holds everything setLayout builds; fillViewport
        // stretches the content to at least the visible height.
        ScrollView scroll = new ScrollView(context);

        scroll.setId(newViewId());

        scroll.setFillViewport(true);

        scroll.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        // Touching the scroll area hides the soft keyboard, and this listener takes the Activity
        // cast from the context.
        scroll.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));

        setLayout(scroll);

        addView(scroll);
    }

    /**
     * Width 1 plus a weight: LinearLayout hands out the leftover width by weight ratio, so
     * siblings weighted 2 and 3 split a row about 40% and 60%.
     */
    public LinearLayout.LayoutParams newWeightedParams(float weight) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(1,LayoutParams.WRAP_CONTENT);
        param.weight = weight;
        return param;
    }

    public LinearLayout.LayoutParams newLinearMatchWrapParams() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        return  param;
    }

    public LinearLayout.LayoutParams newLinearWrapParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * Makes a tab, not yet added, with the background for its starting state; setupTabs passes
     * true only for the first tab, which TabLayout selects when it is added to an empty bar.
     */
    public TabLayout.Tab styleTab(TabLayout tabLayout, boolean selected) {

        TabLayout.Tab tab = tabLayout.newTab();
        AndroidUtils.setViewBackground(tab.view, createTabIndicatorBackground(selected));

        return tab;
    }

    @SuppressWarnings("unchecked")
    public void updateData()
    {
        if (callback == null) return;

        Map<String, Object> data = callback.data();

        // Unboxed to int, so a missing or non-integer buyerNum throws; picked must be non-null
        // too. A negative count shows a dash: -1 shows "-", 12 shows "12". The list and map casts
        // are unchecked, so wrong element types appear only when the pages read them.
        int buyerNum = (int)data.get("buyerNum");

        areaRanks = (List)data.get("areaRanksData");

        workAreas = (List)data.get("workAreaData");

        picked = (Map)data.get("picked");

        buyerNumText.setText(buyerNum < 0 ? "-" : String.valueOf(buyerNum));

        cityText.setText(picked.get("city"));

        areaText.setText(picked.get("area"));

        // Pages refresh after areaRanks and the texts are set, and all four instances exist
        // whether or not the pager has attached them.
        for (RankTableView tab : tabPages) {
            tab.refresh();
        }

        // Each call posts another delayed show; the panel appears 1500 ms after the first call and
        // later calls only set it visible again.
        edmView.postDelayed(new Runnable() {
            @Override
            public void run() {
                edmView.setVisibility(View.VISIBLE);
            }
        }, 1500);

    }

    /**
     * Dismisses before reporting, so the dialog is closed when the host handles the pick; with a
     * null callback it returns early and the dialog stays open.
     */
    public void onAreaPicked(Map<String, String> area) {
        if (callback == null) return;
        dismissDialog();

        callback.onPicked(area);
    }

    public void showAreaDialog() {
        Context activity = getContext();

        // Opens nothing while the Activity is finishing, so no window is shown for an Activity
        // that is going away.
        if (activity instanceof Activity && ((Activity)activity).isFinishing()) return;

        // Closes any earlier picker so only one is open at a time.
        dismissDialog();

        // The form's cancel() only dismisses and reports nothing; done() reports the chosen area.
        final SellMktAnalyzeAreaFormView pickView = new SellMktAnalyzeAreaFormView(getContext(), workAreas, picked, new SellMktAnalyzeAreaFormView.AreaFormCallback() {
            @Override
            public void cancel() {
                dismissDialog();
            }

            @Override
            public void done(Map<String, String> area) {
                onAreaPicked(area);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(pickView)
                .setCancelable(true)
                .create();

        this.dialog = dialog;

        // A back press or other cancel does report: whatever the form holds at that moment goes to
        // onAreaPicked, the same path as done().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                onAreaPicked(pickView.collectResult());
            }
        });
        dialog.show();

        // get current layout param
        WindowManager.LayoutParams dlg_params = new WindowManager.LayoutParams();

        // Sized after show(), because the dialog sets up its window during its first show.
        dlg_params.copyFrom(dialog.getWindow().getAttributes());

        dlg_params.width = (int) (AndroidUtils.getScreenWidth((Activity) activity) * 0.9f);

        int height = AndroidUtils.getScreenHeight((Activity) getContext());

        // The 0.8 or 0.5 factor compares screen height with the dialog width, which is 90% of
        // screen width. On a 1080x2340 portrait screen the width is 972, 2340 is not smaller, so
        // the height is 1170; turned to 2340x1080 the width is 2106, 1080 is smaller, so the
        // height is 864.
        dlg_params.height = (int) (height * (height < dlg_params.width ? 0.8f: 0.5f));

        dialog.getWindow().setAttributes(dlg_params);
    }

    /**
     * Applies the showAreaDialog sizing rule to an open dialog, whose size was fixed from the old
     * screen size. This runs only when the Activity handles the change itself rather than being
     * recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // resize the area dialog after rotation
        if (dialog != null && dialog.isShowing()) {
            WindowManager.LayoutParams dlg_params = new WindowManager.LayoutParams();
            dlg_params.copyFrom(dialog.getWindow().getAttributes());

            dlg_params.width = (int) (AndroidUtils.getScreenWidth((Activity) getContext()) * 0.9f);
            int height = AndroidUtils.getScreenHeight((Activity) getContext());
            dlg_params.height = (int) (height * (height < dlg_params.width ? 0.8f: 0.5f));

            dialog.getWindow().setAttributes(dlg_params);
        }
    }

    /**
     * The vertical column stacks its children in the order added: area bar, help link, tabs with
     * pager, then the sell-in-stock panel.
     */
    public void setLayout(ViewGroup p) {
        Context context = getContext();

        final int PADDING = dp(16);

        LinearLayout base = new LinearLayout(context);
        base.setId(newViewId());
        base.setOrientation(LinearLayout.VERTICAL);
        base.setPadding(0,PADDING,0,0);
        base.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setupAreaBar(base);

        setupIntro(base);

        setupTabs(base);

        setupStockEdmView(base);

        p.addView(base);
    }

    /**
     * areaBar sits in a ConstraintLayout beside two 1dp gray lines whose bottoms share its 8dp
     * bottom margin, so they run along its bottom edge, which the layered background leaves open.
     * The lines hang off areaDesc's left and right edges, and areaDesc is GONE, so
     * ConstraintLayout gives it no size. The title row is added before the inner bar, so it sits
     * above it.
     */
    public void setupAreaBar(ViewGroup p) {

        final int PADDING = dp(16);

        Context context = getContext();

        ConstraintLayout baseWrap = new ConstraintLayout(context);
        baseWrap.setLayoutParams(newLinearMatchWrapParams());
        baseWrap.setPadding(PADDING, 0, PADDING, 0);
        p.addView(baseWrap);

        // area bar
        LinearLayout areaBar = new LinearLayout(context);
        areaBar.setOrientation(LinearLayout.VERTICAL);
        areaBar.setLayoutParams(newConstraintParams());
        areaBar.setId(newViewId());
        areaBar.setPadding(PADDING,PADDING,PADDING,PADDING);
        areaBar.setBackground(createLayeredBackground());
        baseWrap.addView(areaBar);

        TextView areaDesc = new TextView(context);
        areaDesc.setId(newViewId());
        areaDesc.setText("戰情分析導覽說明");
        areaDesc.setTextSize(12);
        areaDesc.setLayoutParams(newLinearWrapParams());
        areaDesc.setGravity(Gravity.CENTER);
        areaDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.args_help_btn,0,0,0);
        areaDesc.setCompoundDrawablePadding(dp(4));
        areaDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) return;

                callback.onNav(v);
            }
        });
        // Hidden here; setupIntro adds the visible copy of this help link.
        areaDesc.setVisibility(View.GONE);

        baseWrap.addView(areaDesc);

        View leftLine = new View(context);
        leftLine.setId(newViewId());
        leftLine.setBackgroundColor(Color.parseColor("#d8dce6"));
        leftLine.setLayoutParams(new Constraints.LayoutParams(0, dp(1)));
        baseWrap.addView(leftLine);

        View rightLine = new View(context);
        rightLine.setId(newViewId());
        rightLine.setBackgroundColor(Color.parseColor("#d8dce6"));
        rightLine.setLayoutParams(new Constraints.LayoutParams(0, dp(1)));
        baseWrap.addView(rightLine);

        // clone reads the children's current params, which is why each child gets an id first;
        // connect adds constraints and applyTo writes them back.
        ConstraintSet cs = new ConstraintSet();

        cs.clone(baseWrap);

        // Halves by shift: at density 2, 16dp is 32px and becomes 16px.
        final int PADDING_HALF = PADDING >> 1;

        cs.connect(areaBar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, PADDING_HALF);

        cs.connect(areaDesc.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        cs.connect(areaDesc.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, PADDING);

        cs.connect(leftLine.getId(), ConstraintSet.RIGHT, areaDesc.getId(), ConstraintSet.LEFT);

        cs.connect(leftLine.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

        cs.connect(leftLine.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, PADDING_HALF);

        cs.connect(rightLine.getId(), ConstraintSet.LEFT, areaDesc.getId(), ConstraintSet.RIGHT);

        cs.connect(rightLine.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        cs.connect(rightLine.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, PADDING_HALF);

        cs.applyTo(baseWrap);

        // sell mkt analyze area bar title
        setupAreaBarTitle(areaBar);

        // sell mkt analyze area bar inner view
        setupAreaBarInner(areaBar);
    }

    /**
     * A 32dp white bordered row: a weighted text area that reports onWorkArea when tapped, then a
     * dropdown arrow. The arrow is a sibling of that area and not clickable, so taps on it reach
     * no listener.
     */
    public void setupAreaBarInner(ViewGroup p) {

        final int BTN_SIZE = dp(32);

        Context context = getContext();

//      analyze area bar - inner container
        LinearLayout analyzeBar = new LinearLayout(context);
        analyzeBar.setOrientation(LinearLayout.HORIZONTAL);
        analyzeBar.setId(newViewId());
        analyzeBar.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams analyze_bar_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BTN_SIZE);
        analyze_bar_params.rightMargin = analyze_bar_params.leftMargin =  dp(15);
        analyzeBar.setLayoutParams(analyze_bar_params);
        analyzeBar.setBackground(createDefaultBackground());
        p.addView(analyzeBar);

        // This params object is shared by analyzeFuncBtn and its text, so editing it changes both;
        // the text fills its parent as the only weighted child.
        LinearLayout.LayoutParams LP_BAR_RIGHT = new LinearLayout.LayoutParams(1,LayoutParams.WRAP_CONTENT);
        LP_BAR_RIGHT.weight = 1.0f;
        LP_BAR_RIGHT.leftMargin = dp(6);

        LinearLayout analyzeFuncBtn = new LinearLayout(context);
        analyzeFuncBtn.setLayoutParams(LP_BAR_RIGHT);
        analyzeBar.addView(analyzeFuncBtn);

        TextView analyzeFuncText = new TextView(context);
        analyzeFuncText.setLayoutParams(LP_BAR_RIGHT);
        analyzeFuncText.setText("更改經營區域");
        analyzeFuncText.setTextSize(14);
        analyzeFuncText.setTextColor(Color.parseColor("#e06c00"));
        analyzeFuncBtn.addView(analyzeFuncText);


        LinearLayout.LayoutParams analyze_btn_params = new LinearLayout.LayoutParams(BTN_SIZE,BTN_SIZE);

        ImageView analyzeFuncDownBtn = new ImageView(context);
        analyzeFuncDownBtn.setLayoutParams(analyze_btn_params);
        // Half scale draws the arrow smaller inside its box while layout still reserves the full
        // 32dp.
        analyzeFuncDownBtn.setScaleX(0.5f);
        analyzeFuncDownBtn.setScaleY(0.5f);
        analyzeFuncDownBtn.setClickable(false);

        analyzeFuncDownBtn.setImageResource(R.drawable.args_dropdown_btn);

        analyzeFuncBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callback == null) return;

                callback.onWorkArea(v);
            }
        });

        analyzeBar.addView(analyzeFuncDownBtn);

    }

    /**
     * One 35dp row split 2:3 between city with district and the buyer count; in the buyer part the
     * label, number and unit take weights 8:4:1. The texts that change are kept in cityText,
     * areaText and buyerNumText, and the literals set here show only until updateData replaces
     * them.
     */
    public void setupAreaBarTitle(ViewGroup p) {

        final int BTN_SIZE = dp(35);

        Context context = getContext();

//      analyze area bar - title
        LinearLayout analyzeTitle = new LinearLayout(context);
        analyzeTitle.setOrientation(LinearLayout.HORIZONTAL);
        analyzeTitle.setId(newViewId());
        analyzeTitle.setGravity(Gravity.CENTER_VERTICAL);
        analyzeTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BTN_SIZE));
        p.addView(analyzeTitle);

        LinearLayout.LayoutParams BAR_WEIGHT_2 = newWeightedParams(2.0f);

        LinearLayout analyzeCityDistrict = new LinearLayout(context);
        analyzeCityDistrict.setLayoutParams(BAR_WEIGHT_2);
        analyzeTitle.addView(analyzeCityDistrict);

        LinearLayout.LayoutParams BAR_WEIGHT_3 = newWeightedParams(3f);

        LinearLayout analyzeBuyer = new LinearLayout(context);
        analyzeBuyer.setGravity(Gravity.CENTER_VERTICAL);
        analyzeBuyer.setLayoutParams(BAR_WEIGHT_3);
        analyzeTitle.addView(analyzeBuyer);

        LinearLayout.LayoutParams TXT_WEIGHT_8 = newWeightedParams(8.0f);

        TextView analyzeBuyerText = new TextView(context);
        analyzeBuyerText.setLayoutParams(TXT_WEIGHT_8);
        analyzeBuyerText.setText("經營區域潛在買方");
        analyzeBuyerText.setTextSize(13);
        analyzeBuyerText.setTextColor(Color.parseColor("#272727"));
        analyzeBuyer.addView(analyzeBuyerText);

        LinearLayout.LayoutParams TXT_WEIGHT_4 = newWeightedParams(4.0f);

        LinearLayout.LayoutParams TXT_WEIGHT_1 = newWeightedParams(1.0f);

        TextView analyzeCity = new TextView(context);
        analyzeCity.setLayoutParams(newLinearWrapParams());
        analyzeCity.setText("新北市");
        analyzeCity.setTextSize(15);
        analyzeCity.setTextColor(Color.parseColor("#FC680E"));
        analyzeCityDistrict.addView(analyzeCity);
        cityText = analyzeCity;

        LinearLayout.LayoutParams analyze_district_params = newLinearWrapParams();
        analyze_district_params.leftMargin = dp(5);

        TextView analyzeDistrict = new TextView(context);
        analyzeDistrict.setLayoutParams(analyze_district_params);
        analyzeDistrict.setText("三重區");
        analyzeDistrict.setTextSize(15);
        analyzeDistrict.setTextColor(Color.parseColor("#FC680E"));
        analyzeCityDistrict.addView(analyzeDistrict);
        areaText = analyzeDistrict;


        TextView analyzeBuyerPerson1 = new TextView(context);

        analyzeBuyerPerson1.setLayoutParams(TXT_WEIGHT_4);
        analyzeBuyerPerson1.setGravity(Gravity.CENTER);
        analyzeBuyerPerson1.setText("1");
        analyzeBuyerPerson1.setTextSize(15);
        analyzeBuyerPerson1.setTextColor(Color.parseColor("#2568E8"));
        analyzeBuyer.addView(analyzeBuyerPerson1);
        buyerNumText = analyzeBuyerPerson1;

        TextView analyzeBuyerPerson2 = new TextView(context);

        analyzeBuyerPerson2.setLayoutParams(TXT_WEIGHT_1);

        analyzeBuyerPerson2.setText("人");
        analyzeBuyerPerson2.setTextSize(15);
        analyzeBuyerPerson2.setTextColor(Color.parseColor("#272727"));
        analyzeBuyer.addView(analyzeBuyerPerson2);
    }

    /**
     * Right-aligned help link that reports onNav with the tapped view.
     */
    public void setupIntro(ViewGroup p) {

        LinearLayout.LayoutParams BAR_PARAMS = newLinearMatchWrapParams();

        final int PADDING = dp(16);

        LinearLayout introWrap = new LinearLayout(context);
        introWrap.setOrientation(LinearLayout.VERTICAL);
        introWrap.setLayoutParams(BAR_PARAMS);
        introWrap.setGravity(Gravity.RIGHT);
        introWrap.setPadding(PADDING,0,PADDING,0);
        p.addView(introWrap);

        TextView introDesc = new TextView(context);
        introDesc.setId(newViewId());
        introDesc.setText("戰情分析導覽說明");
        introDesc.setTextSize(12);
        introDesc.setLayoutParams(newLinearWrapParams());
        introDesc.setGravity(Gravity.CENTER);
        introDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.args_help_btn,0,0,0);
        introDesc.setCompoundDrawablePadding(dp(4));
        introDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) return;

                callback.onNav(v);
            }
        });

        introWrap.addView(introDesc);
    }

    /**
     * Tabs and pages match by index: the four tabs here line up with the four RankTableView pages,
     * and getCount follows the tab count, so a tab without a page would make instantiateItem go
     * out of range. All pages share one lookup callback.
     */
    public void setupTabs(ViewGroup p) {

        LinearLayout.LayoutParams BAR_PARAMS = newLinearMatchWrapParams();
        final int PADDING = dp(16);
        BAR_PARAMS.topMargin = dp(10);

        LinearLayout tabsWrap = new LinearLayout(context);
        tabsWrap.setOrientation(LinearLayout.VERTICAL);
        tabsWrap.setLayoutParams(BAR_PARAMS);
        tabsWrap.setPadding(PADDING,0,PADDING,PADDING);
        p.addView(tabsWrap);

        LinearLayout.LayoutParams BAR_PARAM = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(40));

        TabLayoutFixed tabBar = new TabLayoutFixed(context);
        tabBar.setId(newViewId());
        tabBar.setHorizontalScrollBarEnabled(true);
        tabBar.setSelectedTabIndicatorColor(Color.parseColor("#FF8A00"));
        tabBar.setLayoutParams(BAR_PARAM);

        tabBar.addTab(styleTab(tabBar, true).setCustomView(new MarqueeLabelView(context, "區域")));
        tabBar.addTab(styleTab(tabBar, false).setCustomView(new MarqueeLabelView(context, "預算")));
        tabBar.addTab(styleTab(tabBar, false).setCustomView(new MarqueeLabelView(context, "類型")));
        tabBar.addTab(styleTab(tabBar, false).setCustomView(new MarqueeLabelView(context, "特色")));

        // Zero indicator height hides the underline; only the tab backgrounds show the selection.
        tabBar.setSelectedTabIndicatorHeight(0);

        tabLayout = tabBar;

        tabsWrap.addView(tabBar);

        RankTableView.RankCallback callback1 = new RankTableView.RankCallback() {
            @Override
            public DataSection data(String type) {

                // Returns the first section whose key equals type, or null when no data has
                // arrived or none matches; a section with a null key throws here.
                if (areaRanks == null) return null;

                for (DataSection section : areaRanks) {
                    if (section.key.equals(type)) return section;
                }

                return null;
            }

            @Override
            public void onMore(String key, String name, boolean more) {
                if (callback == null) return;

                callback.onMore(key, name, more);
            }
        };

        tabPages.add(new RankTableView(context, "area", callback1));
        tabPages.add(new RankTableView(context, "budget", callback1));
        tabPages.add(new RankTableView(context, "type", callback1));
        tabPages.add(new RankTableView(context, "trait", callback1));

        logger.debug("pos2:" + tabBar.getTabCount());

        LinearLayout.LayoutParams PAGER_PARAM = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        MeasuringViewPager pager = new MeasuringViewPager(context);
        AndroidUtils.setViewBackground(pager, createTabBackground());
        pager.setId(newViewId());
        pager.setLayoutParams(PAGER_PARAM);

        pager.setAdapter(pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return tabBar.getTabCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return o == view;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Adds the prebuilt page and returns that same view as the item key, which
                // isViewFromObject compares by identity; destroyItem only detaches it, so the same
                // instance comes back later with its state.
                container.addView(tabPages.get(position));

                return tabPages.get(position);

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }
        });

        tabsWrap.addView(pager);

        // Two-way sync: this listener moves the pager when a tab is picked, and the page-change
        // listener added below selects the tab when the user swipes.
        tabBar.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                AndroidUtils.setViewBackground(tab.view,createTabIndicatorBackground(true));

                if (callback == null) return;

                try {
                    // Reports the key of the page at the same index; any exception from the host
                    // is logged by message only, after the pager and background have already
                    // changed.
                    callback.onTab(tabPages.get(tab.getPosition()).key);
                }
                catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                AndroidUtils.setViewBackground(tab.view,createTabIndicatorBackground(false));
            }
        });

        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabBar));
    }
}
