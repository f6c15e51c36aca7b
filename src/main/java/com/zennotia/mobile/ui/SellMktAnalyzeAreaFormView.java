/*
 * Builds a two-step picker for a city and then an area in that city, and reports the choice
 * through AreaFormCallback. The constructor stores the city list and initial values, then init
 * parses the starting cityId and zipcode and builds the views: a header whose back link calls
 * cancel, and below it a grey scroll view holding a city card and an area card. Choosing a city
 * updates selectedCityId and rebuilds the area card in place. Choosing an area updates
 * selectedZipcode and at once passes collectResult's map to done.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AndroidUtils;
import ui.checkgroup.RadioGroupTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.builder.ToStringBuilder;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.ConstraintSet;

public class SellMktAnalyzeAreaFormView extends RelativeLayout {

    public static final Logger LOG = LoggerFactory.getLogger(SellMktAnalyzeAreaFormView.class);

    public Context context;
    public AreaFormCallback callback;
    /**
     * Source for the city buttons, the area buttons and the name lookup in collectResult; it is
     * read on every rebuild, never changed here.
     */
    public List<SellMktAreaCity> cities;
    /**
     * Must hold "cityId" and "zipcode" as decimal integer strings, because init parses both during
     * construction.
     */
    public Map<String, String> initialValues;
    /**
     * Current selections, set first from initialValues and then by the two radio listeners;
     * selectedZipcode is not reset when the city changes.
     */
    public int selectedCityId;
    public int selectedZipcode;
    public ConstraintLayout header;
    /**
     * Created on the first setupArea call and reused afterwards, so a city change replaces the
     * area card's contents instead of adding a second card.
     */
    public LinearLayout areaContainer;

    public SellMktAnalyzeAreaFormView(Context context
            , List<SellMktAreaCity> cities
            , Map<String, String> initialValues
            , AreaFormCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.cities = cities;
        this.initialValues = initialValues;
        this.init();
    }

    public void init() {
        // Integer.parseInt throws NumberFormatException for a missing key (null) or a non-numeric
        // value, so the constructor fails on such input.
        this.selectedCityId = Integer.parseInt(this.initialValues.get("cityId"));
        this.selectedZipcode = Integer.parseInt(this.initialValues.get("zipcode"));
        // The header goes first because setupLayout places the scroll view BELOW the header's id,
        // and it needs this.header to be set.
        this.setupHeader(this);
        this.setupLayout(this);
    }

    public int dp(float v) {
        return AndroidUtils.dpToPxSize(this.getContext(), v);
    }

    /**
     * A StateListDrawable uses the first state set that matches, so the checked entry must come
     * before the empty set, which matches every state and gives unchecked buttons no background.
     */
    public StateListDrawable createSelectorBackground() {
        StateListDrawable sd = new StateListDrawable();

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#fff6eb"));
        gd.setStroke(dp(1), Color.parseColor("#ff8a00"));
        // The corner radius is given in raw pixels, while the stroke width goes through dp.
        gd.setCornerRadius(5);

        sd.addState(new int[]{android.R.attr.state_checked}, gd);
        sd.addState(new int[0], null);

        sd.setExitFadeDuration(130);
        sd.setEnterFadeDuration(130);

        return sd;
    }

    public ColorStateList createTextColorStates() {
        // Colors pair with states by index: checked gets orange, unchecked grey, and the empty set
        // is the grey fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.parseColor("#FF6b00"),
                Color.parseColor("#666666"),
                Color.parseColor("#666666"),
        };
        return new ColorStateList(states, colors);
    }

    public int generateId() {
        return View.generateViewId();
    }

    /**
     * The key is stored as the view tag and later cast back to int by both listeners, so callers
     * pass int ids that autobox to Integer.
     */
    public RadioButton createAreaButton(Object key, String text) {
        int dp5 = this.dp(5);
        // A left shift by one doubles dp5; for example 10 px becomes 20 px of horizontal padding.
        int dp10 = dp5 << 1;

        Context context = SellMktAnalyzeAreaFormView.this.context;
        // Every button has a fixed 79 dp width, so longer names are cut to one line with an
        // ellipsis.
        TableRow.LayoutParams params = new TableRow.LayoutParams(this.dp(79), ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioButton b = new RadioButton(context);
        b.setTag(key);
        b.setLayoutParams(params);
        b.setId(this.generateId());
        b.setSingleLine();
        b.setEllipsize(TextUtils.TruncateAt.END);
        b.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Passing 0 removes the radio circle, so only the text and the selector background show
        // the checked state.
        b.setButtonDrawable(0);
        b.setTextSize(13);
        b.setTextColor(this.createTextColorStates());
        b.setPadding(dp10, dp5, dp10, dp5);
        b.setText(text);
        b.setBackground(this.createSelectorBackground());
        return b;
    }

    public LinearLayout.LayoutParams createAreaParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds a white card holding a titled table of city buttons, three per row, in the given
     * parent. The same parent is captured for the listener, so setupArea reuses the shared
     * areaContainer inside it.
     */
    public void setupCity(final ViewGroup vg) {
        Context context = this.context;
        int dp16 = this.dp(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp16;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        container.setLayoutParams(params);
        container.setPadding(dp16, dp16, dp16, dp16);
        vg.addView(container);

        {
            SpannableString ss = new SpannableString("經營縣市 (必填)");
            // The span starts at index 4, so everything after the four-character label turns
            // lighter grey while the label stays dark.
            ss.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#999999")),
                    4, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv = new TextView(this.context);
            tv.setText(ss);
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#333333"));
            container.addView(tv);
        }

        LinearLayout.LayoutParams btnParams = this.createAreaParams();
        btnParams.topMargin = dp16;

        List<RadioButton> btns = new ArrayList<>();
        // One button per city, in list order, keyed by cityId.
        for (final SellMktAreaCity city : this.cities) {
            btns.add(this.createAreaButton(city.cityId, city.city));
        }

        RadioGroupTable rg = new RadioGroupTable(context);
        rg.setLayoutParams(btnParams);
        rg.setStretchAllColumns(false);
        rg.setMaxInRow(3);
        rg.addButtons(btns.toArray(new RadioButton[]{}));
        container.addView(rg);
        // The listener is attached only after this initial check, so the preselected city cannot
        // trigger a rebuild through it.
        rg.check(this.selectedCityId);
        rg.setOnCheckedChangeListener(new RadioGroupTable.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ViewGroup group, RadioButton rb) {
                Object key = rb.getTag();
                // Unboxes the Integer tag set in createAreaButton; setupArea then reads this new
                // value when it rebuilds the area buttons.
                SellMktAnalyzeAreaFormView.this.selectedCityId = (int) key;
                // rebuild the area choices for the newly selected city
                SellMktAnalyzeAreaFormView.this.setupArea(vg);
            }
        });
    }

    /**
     * Fills the area card with one button per area of the selected city. It is called once when
     * the layout is built and again on every city change.
     */
    public void setupArea(final ViewGroup vg) {
        int dp16 = this.dp(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp16;
        // On the first call the card is created and added to vg; on later calls only its children
        // are cleared, so it keeps its place below the city card.
        if (null == this.areaContainer) {
            this.areaContainer = new LinearLayout(this.context);
            this.areaContainer.setOrientation(LinearLayout.VERTICAL);
            this.areaContainer.setBackgroundColor(Color.WHITE);
            this.areaContainer.setLayoutParams(params);
            this.areaContainer.setPadding(dp16, dp16, dp16, dp16);
            vg.addView(this.areaContainer);
        } else {
            this.areaContainer.removeAllViews();
        }

        {
            SpannableString ss = new SpannableString("經營區域 (必填)");
            ss.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#999999")),
                    4, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv = new TextView(this.context);
            tv.setText(ss);
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#333333"));
            this.areaContainer.addView(tv);
        }

        LinearLayout.LayoutParams btnParams = this.createAreaParams();
        btnParams.topMargin = dp16;

        List<RadioButton> buttons = new ArrayList<>();
        // Areas come only from cities whose cityId equals selectedCityId; if none match, the table
        // is empty, and duplicate ids would add both cities' areas.
        for (SellMktAreaCity city : this.cities) {
            if (city.cityId != this.selectedCityId) {
                continue;
            }
            for (final SellMktArea area : city.area) {
                buttons.add(this.createAreaButton(area.zipcode, area.name));
            }
        }

        RadioGroupTable rg = new RadioGroupTable(this.context);
        rg.setLayoutParams(btnParams);
        rg.setStretchAllColumns(false);
        // Area buttons wrap at four per row, against three for cities.
        rg.setMaxInRow(4);
        rg.addButtons(buttons.toArray(new RadioButton[]{}));
        this.areaContainer.addView(rg);
        // After a city change, selectedZipcode still holds the previous city's value when this
        // check runs.
        rg.check(this.selectedZipcode);
        rg.setOnCheckedChangeListener(new RadioGroupTable.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ViewGroup vg, RadioButton rb) {
                Object key = rb.getTag();
                SellMktAnalyzeAreaFormView.this.selectedZipcode = (int) key;
                // There is no separate confirm step: each area choice reports the full result
                // straight away.
                SellMktAnalyzeAreaFormView.this.notifyDone();
            }
        });
    }

    /**
     * Builds the scrolling body below the header, with a title, then the city card, then the area
     * card, in that order.
     */
    public void setupLayout(ViewGroup vg) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.BELOW, this.header.getId());

        ScrollView scrollView = new ScrollView(this.getContext());
        scrollView.setLayoutParams(params);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(Color.parseColor("#d8d8d8"));
        // Index 1 puts the scroll view between the header and the divider added by setupHeader.
        // The divider is then drawn last and shades the top of the scroll view.
        vg.addView(scrollView, 1);

        int dp16 = this.dp(16);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fp.rightMargin = dp16;
        fp.leftMargin = dp16;
        LinearLayout container = new LinearLayout(this.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, dp16, 0, dp16);
        container.setLayoutParams(fp);
        scrollView.addView(container);

        TextView tv = new TextView(this.context);
        tv.setText("請選擇經營區域");
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        container.addView(tv);

        this.setupCity(container);
        // The area card must come after the city card so it is stacked below it in the vertical
        // container.
        this.setupArea(container);
    }

    // vertical gradient strip used as a shadow below the header
    public View createDivider(boolean reverse) {
        View v = new View(this.getContext());
        int[] colors = new int[]{
                Color.parseColor("#00000000"),
                Color.parseColor("#32ACACAC"),
        };
        // Reversed, the strip runs from grey at the top to transparent at the bottom; setupHeader
        // uses this so the shade fades away from the header.
        if (reverse) {
            colors = new int[]{
                    Color.parseColor("#32ACACAC"),
                    Color.parseColor("#00000000")
            };
        }
        GradientDrawable bg =  new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        bg.setShape(GradientDrawable.RECTANGLE);
        v.setBackground(bg);
        return v;
    }

    public void setupHeader(ViewGroup vg) {
        int dp20 = this.dp(20);
        RelativeLayout.LayoutParams
                sp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.dp(50)
        );
        ConstraintLayout container = new ConstraintLayout(this.getContext());
        this.header = container;
        // A generated id is needed because the divider and the scroll view both use a BELOW rule
        // that points at the header.
        container.setId(this.generateId());
        container.setLayoutParams(sp);
        container.setPadding(dp20, 0, dp20, 0);
        vg.addView(container);

        Constraints.LayoutParams cp = new Constraints.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        TextView backLink = new TextView(this.getContext());
        backLink.setId(this.generateId());
        backLink.setLayoutParams(cp);
        backLink.setTextColor(Color.parseColor("#409eff"));
        backLink.setTextSize(15);
        backLink.setGravity(Gravity.CENTER_VERTICAL);
        backLink.setText("返回");
        backLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AreaFormCallback cb = SellMktAnalyzeAreaFormView.this.callback;
                // With no callback the back link does nothing.
                if (null == cb) {
                    return;
                }
                cb.cancel();
            }
        });
        container.addView(backLink);

        ConstraintSet cs = new ConstraintSet();
        // The clone runs after backLink is added, so the constraint set knows the link and can
        // center it vertically in the header.
        cs.clone(container);
        cs.centerVertically(backLink.getId(), ConstraintSet.PARENT_ID);
        cs.applyTo(container);

        RelativeLayout.LayoutParams
                dp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.dp(4)
        );
        // The divider is 4 dp tall and sits at the same top edge as the scroll view, overlapping
        // it.
        dp.addRule(RelativeLayout.BELOW, container.getId());
        View v = this.createDivider(true);
        v.setId(this.generateId());
        v.setLayoutParams(dp);
        vg.addView(v);
    }

    /**
     * Sends the current selection to done; a null callback makes this a no-op.
     */
    public void notifyDone() {
        AreaFormCallback cb = this.callback;
        if (null == cb) {
            return;
        }
        cb.done(this.collectResult());
    }

    /**
     * Looks up the names of the selected city and zipcode. If no city matches, both names stay
     * empty; if the city matches but the zipcode does not, only the area is empty. For example,
     * with selectedCityId 3 and zipcode 100, the ids come back as "3" and "100" with their names.
     * The city loop does not stop at a match, so a later duplicate cityId would overwrite the
     * name.
     */
    public Map<String, String> collectResult() {
        String city = "";
        String area = "";
        for (SellMktAreaCity cityItem : this.cities) {
            if (cityItem.cityId != this.selectedCityId) {
                continue;
            }
            city = cityItem.city;
            for (SellMktArea areaItem : cityItem.area) {
                if (areaItem.zipcode != this.selectedZipcode) {
                    continue;
                }
                area = areaItem.name;
                break;
            }
        }
        return SellMktAnalyzeAreaFormView.buildResult(
                String.valueOf(this.selectedCityId)
                , city
                , String.valueOf(this.selectedZipcode)
                , area
        );
    }

    /**
     * The "cityId" and "zipcode" keys match the ones init parses, so a result map can be passed
     * back as initialValues to reopen with the same selection.
     */
    public static HashMap<String, String> buildResult(
            String cityId
            , String city
            , String zipcode
            , String area) {

        HashMap<String, String> result = new HashMap<>();
        result.put("cityId", cityId);
        result.put("zipcode", zipcode);
        result.put("city", city);
        result.put("area", area);

        return result;
    }

    public static class SellMktAreaCity implements Serializable {
        int cityId;
        String city;
        List<SellMktArea> area = new ArrayList<>();

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

    public static class SellMktArea implements Serializable {
        String name;
        int zipcode;
        int cnt;

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

    /**
     * cancel comes from the back link; done is called on every area selection, with cityId,
     * zipcode, city and area as string values.
     */
    public interface AreaFormCallback {
        void cancel();
        void done(Map<String, String> values);
    }
}
