/*
 * Builds the vertical panel of filter controls for one filter group of a map search: populate
 * picks a builder by group, each builder creates MapSearchFilterFuncView option views for one
 * submenu block, and the block is added as a child and recorded in groupViews. Later calls use
 * groupViews to show, hide, reset, measure or relabel those blocks. populate must run before
 * anything else, because the builders, the callback adapters and addBlockToGroup all read the
 * search condition, the option map and the BlockCallback it stores. Each option view gets its
 * selected set from getSelectedSet, which keeps one set per function in the search condition's
 * map, and reports changes back through BlockCallback. The city–area group puts its city and area
 * views on a two-page pager under a header whose label shows the first selected city.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.ForeignCollection;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterFunc;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterFuncBlock;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterFuncGroup;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterMenuFuncBlock;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterMenuFuncBlock.FilterMenuFunc;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterMenuGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.zennotia.mobile.ui.MapSearchFilterView.FilterFunc.size;
import static com.zennotia.mobile.ui.MapSearchFilterView.FilterFuncGroup.cityArea;

/**
 * Children are stacked vertically, one block per submenu of the populated group, plus the
 * bookkeeping needed to find each block's option views again.
 */
public class MapSearchFilterBlockView extends LinearLayout {

    public Logger logger = LoggerFactory.getLogger(MapSearchFilterBlockView.class);
    /**
     * Holds this view so the anonymous callback adapters and lambdas below can reach the block
     * view, where a bare this would mean the adapter.
     */
    public MapSearchFilterBlockView self;
    public Context context;

    /**
     * Set by populate and null before it; every adapter, addBlockToGroup and
     * WrapContentViewPager.onMeasure dereference it.
     */
    public BlockCallback callback;

    /**
     * The group passed to the last populate call; matchesKeyword and updateCityAreaLabel act only
     * when it is cityArea.
     */
    public FilterFuncGroup currentGroup;
    /**
     * Reassigned by both createPriceBlock and createSingleBlock, so it holds whichever of those
     * views was built last.
     */
    public MapSearchFilterFuncView priceView;

    public final int selectedTextColor = MapSearchFilterView.COLOR_SELECTED;
    public final int unselectedTextColor = MapSearchFilterView.COLOR_NORMAL;

    public ItemSearchCondition searchCondition;
    /**
     * Per-block option lookup stored by populate; each builder is handed the inner map for its own
     * block.
     */
    public Map<FilterFuncBlock, Map<FilterFunc, ItemSearchOption2>> filterOptionMap;

    // for later fetch
    public Map<FilterFuncGroup, List<Map<View, List<MapSearchFilterFuncView>>>> groupViews = new HashMap<>();

    public MapSearchFilterBlockView(Context context) {
        this(context, null);
    }

    public MapSearchFilterBlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapSearchFilterBlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors pass a null AttributeSet and zero style values down to here;
     * vertical orientation is what stacks the blocks.
     */
    public MapSearchFilterBlockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        self = this;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Hooks supplied by the owner: getActivity feeds the touch listener and every adapter,
     * requestRelayout is called from the pager's measure pass, and getPriceBlock answers the city
     * view's getFilterView.
     */
    public interface BlockCallback {

        void onFilterChanged();

        void onGroupSelected(FilterFuncGroup group);

        Activity getActivity();

        void requestRelayout();

        MapSearchFilterFuncView getPriceBlock();
    }

    /**
     * A pager whose height follows only its current page, so switching between the city and area
     * pages resizes the block instead of keeping the taller page's height.
     */
    public class WrapContentViewPager extends PagingViewPager {

        public WrapContentViewPager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Stays 0 when no child index equals the current item, which makes the pager measure
            // to zero height.
            int maxHeight = 0;
            int currentItem = getCurrentItem();
            for (int i = 0; i < getChildCount(); i++) {
                // 只量測目前選中的頁面, 以其原始高度作為 ViewPager 的高度
                if (i == currentItem) {
                    View descendantView = getChildAt(i);                                                // 探測指定的檢視
                    descendantView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); // 不限制高度, 取得原始高度
                    int h = descendantView.getMeasuredHeight();
                    if (h > maxHeight) {
                        maxHeight = h;
                    }
                    // Asks the owner to lay out again on every measure of the current page, so the
                    // surrounding panel can follow the new height.
                    callback.requestRelayout();
                }
            }
            // EXACTLY pins the pager to the current page's unconstrained height; for example, a
            // page that measures 420 px tall makes the pager 420 px tall.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    maxHeight,
                    MeasureSpec.EXACTLY
            );
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Bound to the reset label; the clicked view is ignored and the pager always returns to page
     * 0.
     */
    public static void selectFirstPage(WrapContentViewPager viewPager, View v) {
        viewPager.setCurrentItem(0);
    }

    /**
     * Flips between the two pages: from page 0 it goes to 1, and from any other page it goes to 0.
     */
    public static void togglePage(WrapContentViewPager viewPager, View v) {
        int index = (viewPager.getCurrentItem() == 0) ? 1 : 0;
        viewPager.setCurrentItem(index);
    }


    /**
     * Only the first registered city–area block is consulted; both the city view (index 0) and the
     * area view (index 1) are asked to select the location, and if either accepts, the header
     * label is refreshed and true is returned.
     */
    public boolean matchesKeyword(String city, String area) {
        if (currentGroup != cityArea) {
            return false;
        }

        List<Map<View, List<MapSearchFilterFuncView>>> views = getGroupViews(currentGroup);
        if (views != null && !views.isEmpty()) {
            Map<View, List<MapSearchFilterFuncView>> viewFuncMap = views.get(0);
            Iterator<Map.Entry<View, List<MapSearchFilterFuncView>>> iter = viewFuncMap.entrySet().iterator();
            Map.Entry<View, List<MapSearchFilterFuncView>> viewEntry = iter.next();
            LinearLayout doubleRoot = (LinearLayout) viewEntry.getKey();    // 從根層級開始
            List<MapSearchFilterFuncView> funcList = viewEntry.getValue();
            MapSearchFilterFuncView cityFuncView = funcList.get(0);
            MapSearchFilterFuncView areaFuncView = funcList.get(1);

            boolean f1 = cityFuncView.selectLocation(city, area);
            boolean f2 = areaFuncView.selectLocation(city, area);
            if (f1 || f2) {
                updateCityAreaLabel();
                return true;
            }
        }
        return false;
    }

    /**
     * Makes every block of the requested group visible and hides the blocks of all other groups; a
     * group with no registered blocks only hides the rest.
     */
    public void showGroup(FilterFuncGroup group) {
        onViewsChanged();
        if (this.groupViews == null) {
            return; // not initialized
        }
        if (this.groupViews.containsKey(group)) {
            List<Map<View, List<MapSearchFilterFuncView>>> viewListMap = this.groupViews.get(group);
            for (Map<View, List<MapSearchFilterFuncView>> viewFuncListMap : viewListMap) {
                for (View view : viewFuncListMap.keySet()) {
                    view.setVisibility(VISIBLE);

                    // For the city–area group the pager page is chosen after a 50 ms delay from
                    // the zipcode selection; the lambda captures this block's root, which
                    // syncZipcodePage casts back to its container.
                    if (group == cityArea) {
                        // 延遲切換到對應的縣市或郵遞區號頁面
                        this.postDelayed(() -> self.syncZipcodePage(view), 50);

                    }

                    // Each option view of a newly shown block is told its layout changed, after
                    // its root has been made visible.
                    List<MapSearchFilterFuncView> funcViews = viewFuncListMap.get(view);
                    for (MapSearchFilterFuncView funcView : funcViews) {
                        funcView.onLayoutChanged();
                    }
                }
            }
        }
        // Roots of the other groups are gathered into a set first, so a view appearing in several
        // maps is hidden once.
        for (FilterFuncGroup theGroup : this.groupViews.keySet()) {
            if (theGroup == group) {
                continue;
            }
            List<Map<View, List<MapSearchFilterFuncView>>> viewListMap = this.groupViews.get(theGroup);
            Set<View> disableView = new HashSet<>();
            for (Map<View, List<MapSearchFilterFuncView>> viewFuncMap : viewListMap) {
                for (View view : viewFuncMap.keySet()) {
                    disableView.add(view);
                }
            }
            for (View view : disableView) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * 以目前選取的縣市更新標題, 並通知群組已切換
     *
     * @param group
     */
    public final void onGroupChanged(FilterFuncGroup group) {
        // Same label update as updateCityAreaLabel, but guarded so an empty or null city selection
        // keeps the current text; onGroupChanged is what every adapter's onSelectionUpdated calls.
        if (group == cityArea) { // 縣市 - 區域 - 郵遞區號
            List<Map<View, List<MapSearchFilterFuncView>>> views = getGroupViews(group);
            if (views != null && !views.isEmpty()) {
                Map<View, List<MapSearchFilterFuncView>> viewFuncMap = views.get(0);
                Iterator<Map.Entry<View, List<MapSearchFilterFuncView>>> iter = viewFuncMap.entrySet().iterator();
                Map.Entry<View, List<MapSearchFilterFuncView>> viewEntry = iter.next();
                LinearLayout doubleRoot = (LinearLayout) viewEntry.getKey();
                List<MapSearchFilterFuncView> funcList = viewEntry.getValue();
                MapSearchFilterFuncView cityFuncView = funcList.get(0);
                MapSearchFilterFuncView areaFuncView = funcList.get(1);

                List<ItemSearchOptionDetail2> detailList = cityFuncView.getCurrentOptionSelected();
                if (detailList != null && !detailList.isEmpty()) {
                    RelativeLayout doubleHeader = (RelativeLayout) doubleRoot.getChildAt(0);
                    TextView cityLabel = (TextView) doubleHeader.getChildAt(0);
                    cityLabel.setText(detailList.iterator().next().getName());
                }
            }
        }

        // The owner is notified for every group, not only cityArea.
        callback.onGroupSelected(group);
    }

    /**
     * Resets the selections of every block registered for the group; a group with no blocks is
     * left untouched.
     */
    public void refreshGroupViews(FilterFuncGroup group) {

        List<Map<View, List<MapSearchFilterFuncView>>> refreshViews = getGroupViews(group);
        if (refreshViews == null || refreshViews.isEmpty()) {
            return;
        }
        for (Map<View, List<MapSearchFilterFuncView>> theView : refreshViews) {
            Iterator<Map.Entry<View, List<MapSearchFilterFuncView>>> iter = theView.entrySet().iterator();
            Map.Entry<View, List<MapSearchFilterFuncView>> viewEntry = iter.next();

            MapSearchFilterFuncView func1;
            MapSearchFilterFuncView func2;
            switch (group) {

                case cityArea: // 縣市 - 區域 - 郵遞區號
                    LinearLayout doubleRoot = (LinearLayout) viewEntry.getKey();
                    List<MapSearchFilterFuncView> funcList = viewEntry.getValue();
                    MapSearchFilterFuncView cityFuncView = funcList.get(0);
                    MapSearchFilterFuncView areaFuncView = funcList.get(1);

                    // The pager is child 1 of the container built in createCityAreaBlock, after
                    // the header at child 0.
                    WrapContentViewPager viewPager = (WrapContentViewPager) doubleRoot.getChildAt(1);
                    int pageIndex = viewPager.getCurrentItem();
                    // In either branch the area view is reset before the city view.
                    if (pageIndex == 1) { // 選中郵遞區號時
                        areaFuncView.onResetClick();
                    } else { // 選中區域時
                        areaFuncView.onResetClick();
                        cityFuncView.onResetClick();
                    }
                    break;
                case houseType:
                case price:
                case more:
                    // Each map holds exactly one root, so its first key gives that block's option
                    // views, with the main view first and an optional sub view second.
                    List<MapSearchFilterFuncView> funcViews = theView.get(theView.keySet().iterator().next());
                    func1 = null;
                    func2 = null;
                    int sz = funcViews.size();
                    if (sz > 0) {
                        func1 = funcViews.get(0);
                    }
                    if (sz > 1) {
                        func2 = funcViews.get(1);
                    }
                    // The sub view, if present, is reset before the main view, matching the
                    // city–area order.
                    if (func2 != null) {
                        func2.onResetClick();
                    }
                    if (func1 != null) {
                        func1.onResetClick();
                    }
                    break;
            }

        }
    }

    public MapSearchFilterFuncView getPriceView() {
        return priceView;
    }

    /**
     * Returns null for a group that was never registered, which every caller checks for.
     */
    public List<Map<View, List<MapSearchFilterFuncView>>> getGroupViews(FilterFuncGroup group) {
        if (this.groupViews != null && this.groupViews.containsKey(group)) {
            return this.groupViews.get(group);
        }
        return null;
    }

    public final LinearLayout.LayoutParams createMatchParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Lazily creates an empty set under the function's enum name, so repeated calls for one
     * function return the same set; for example, FilterFunc.zipcode is stored under the key
     * "zipcode", which syncZipcodePage reads back.
     */
    public final Set<String> getSelectedSet(FilterFunc func) {
        Map<String, Set<String>> groupSelectionMap = searchCondition.getCondition();
        String name = func.name();
        if (!groupSelectionMap.containsKey(name)) {
            groupSelectionMap.put(name, new HashSet<>());
        }
        return groupSelectionMap.get(name);
    }

    /**
     * Sums the laid-out heights of every registered root of the group; for example, blocks of 120
     * px and 80 px give 200. It returns 0 for an unregistered group or for views that have not
     * been laid out yet.
     */
    public int getGroupHeight(FilterFuncGroup group) {
        List<Map<View, List<MapSearchFilterFuncView>>> views = getGroupViews(group);
        List<View> viewList = new ArrayList<>();

        if (views == null) {
            return 0;
        }

        for (Map<View, List<MapSearchFilterFuncView>> viewMap : views) {
            Set<View> viewSet = viewMap.keySet();
            for (View view : viewSet) {
                viewList.add(view);
            }
        }
        int height = 0;
        for (View v : viewList) {
            height += v.getHeight();
        }
        return height;
    }

    /*
     * in a block region, three types of functions may present on its view:
     * 1. single as the block itself - size, price
     * 2. double as the separate label - house type
     * 3. switchable as switch by viewPager in different group - cityArea
     */

    public final View createHouseTypeBlock(final FilterFuncGroup group,
                                      FilterMenuFuncBlock submenu,
                                      Map<FilterFunc, ItemSearchOption2> optionMap
    ) {

        // Builds a main option view with an optional sub view stacked beneath it; when the submenu
        // has no subFunc, only the main view is created and registered.
        FilterMenuFunc theFunc = submenu.mainFunc;
        FilterMenuFunc secondFunc = submenu.subFunc;

        final MapSearchFilterFuncView funcView = new MapSearchFilterFuncView(context);
        final MapSearchFilterFuncView secondFuncView = secondFunc == null ? null : new MapSearchFilterFuncView(context);

        if (secondFuncView != null) {
            // Requires optionMap to hold an option for the sub function. The sub view is filled in
            // before the main view because it is passed to the main view's injectOptions as its
            // linked sub view.
            List<ItemSearchOptionDetail2> secondFuncOptionList = toDetailList(optionMap.get(secondFunc.func).getDetails());
            secondFuncView.injectOptions(
                    secondFunc,
                    secondFuncOptionList,
                    getSelectedSet(secondFunc.func),
                    null,
                    new MapSearchFilterFuncView.FilterCallbackAdapter() {

                        @Override
                        public Activity getActivity() {
                            return callback.getActivity();
                        }

                        @Override
                        public void onDetailChanged() {
                            self.requestLayout();
                            callback.onFilterChanged();
                        }

                        @Override
                        public void onSelectionUpdated() {
                            self.onGroupChanged(group);
                        }
                    }
            );
        }

        // Requires optionMap to hold an option for the main function.
        List<ItemSearchOptionDetail2> funcOptionList = toDetailList(optionMap.get(theFunc.func).getDetails());

        Set<String> selectedSet = getSelectedSet(theFunc.func);

        funcView.injectOptions(
                theFunc,
                funcOptionList,
                selectedSet,
                secondFuncView,
                new MapSearchFilterFuncView.FilterCallbackAdapter() {
                    @Override
                    public Activity getActivity() {
                        return callback.getActivity();
                    }

                    @Override
                    public void onDetailChanged() {
                        self.requestLayout();
                        callback.onFilterChanged();
                    }

                    @Override
                    public void onSelectionUpdated() {
                        self.onGroupChanged(group);
                    }
                }
        );

        // A vertical container holding the main view first and the sub view second, the order
        // registerBlockViews also records.
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);

        parent.setLayoutParams(createMatchParams());
        parent.addView(funcView);
        if (secondFuncView != null) {
            parent.addView(secondFuncView);
        }
        registerBlockViews(group, parent, funcView, secondFuncView);
        return parent;
    }

    public final View createSingleBlock(final FilterFuncGroup group,
                                   FilterMenuFuncBlock submenu,
                                   Map<FilterFunc, ItemSearchOption2> optionMap) {

        // Generic builder for the more group; the view is created and stored in priceView before
        // the option lookup.
        FilterMenuFunc theFunc = submenu.mainFunc;

        /*
         section 1: set combination view and callback interaction
         */
        final MapSearchFilterFuncView funcView = priceView = new MapSearchFilterFuncView(context);
        // With no option for this function there is nothing to show, so null is returned and
        // populate adds no block.
        ItemSearchOption2 theOption = optionMap.get(theFunc.func);
        if (theOption == null) {
            return null;
        }
        List<ItemSearchOptionDetail2> funcOptionList = toDetailList(theOption.getDetails());

        // A single adapter instance is shared by both injection branches below.
        MapSearchFilterFuncView.FilterCallbackAdapter callback1 = new MapSearchFilterFuncView.FilterCallbackAdapter() {
            @Override
            public Activity getActivity() {
                return callback.getActivity();
            }

            @Override
            public void onDetailChanged() {
                self.requestLayout();
                callback.onFilterChanged();
            }

            @Override
            public void onSelectionUpdated() {
                self.onGroupChanged(group);
            }
        };
        if (theFunc.func == size) {
            // section 2 - special: size data is filled in with the whole search condition
            funcView.injectSizeData(theFunc, funcOptionList, searchCondition, null, callback1);
        } else {
            // section 2 - general: for filling in any other data
            Set<String> selectedSet = getSelectedSet(theFunc.func);
            funcView.injectOptions(theFunc, funcOptionList, selectedSet, null, callback1);
        }

        /*
         section 3: register the view for later lookup by group
          */
        registerBlock(group, funcView, funcView);
        // The option view is its own root, so registerBlock stores it as both key and sole option
        // view.
        return funcView;
    }

    public final View createPriceBlock(final FilterFuncGroup group,
                                  FilterMenuFuncBlock submenu,
                                  Map<FilterFunc, ItemSearchOption2> optionMap) {

        // Like createSingleBlock but with no size branch and no null check, so optionMap must hold
        // an option for the price function.
        FilterMenuFunc theFunc = submenu.mainFunc;

        /*
         section 1: set combination view and callback interaction
         */
        final MapSearchFilterFuncView funcView = priceView = new MapSearchFilterFuncView(context);
        /*
         section 2: fill in the price options with the selected set
         */
        List<ItemSearchOptionDetail2> funcOptionList = toDetailList(optionMap.get(theFunc.func).getDetails());
        Set<String> selectedSet = getSelectedSet(theFunc.func);
        funcView.injectOptions(theFunc, funcOptionList, selectedSet, null, new MapSearchFilterFuncView.FilterCallbackAdapter() {

            @Override
            public Activity getActivity() {
                return callback.getActivity();
            }

            @Override
            public void onDetailChanged() {
                self.requestLayout();
                callback.onFilterChanged();
            }

            @Override
            public void onSelectionUpdated() {
                self.onGroupChanged(group);
            }
        });

        /*
         section 3: register the view for later lookup by group
          */
        registerBlock(group, funcView, funcView);
        return funcView;
    }

    public final View createCityAreaBlock(final FilterFuncGroup group,
                                     FilterMenuFuncBlock submenu,
                                     Map<FilterFunc, ItemSearchOption2> optionMap) {

        // The main function fills the city page (0) and the sub function fills the area page (1);
        // both must be present in optionMap.
        FilterMenuFunc cityAreaFunc = submenu.mainFunc;
        FilterMenuFunc areaFunc = submenu.subFunc;

        /*
         section 1: set combination view and callback interaction
         */
        final MapSearchFilterFuncView cityAreaView = new MapSearchFilterFuncView(context);
        final MapSearchFilterFuncView areaSubView = new MapSearchFilterFuncView(context);

        // Created before the city callback so the callback's onFilterChanged can move it to page
        // 1.
        final WrapContentViewPager viewPager = new WrapContentViewPager(context);
        /*
         section 2 - mutual: for filling in data with search condition selected map
         */
        List<ItemSearchOptionDetail2> areaOptionList = toDetailList(optionMap.get(areaFunc.func).getDetails());
        Set<String> selectedSet = getSelectedSet(areaFunc.func);
        // The area view is injected first so it already has its options when it is passed as the
        // city view's sub view.
        areaSubView.injectOptions(areaFunc, areaOptionList, selectedSet, null, new MapSearchFilterFuncView.FilterCallbackAdapter() {
            @Override
            public Activity getActivity() {
                return callback.getActivity();
            }

            @Override
            public void onDetailChanged() {
                self.requestLayout();
                callback.onFilterChanged();
            }

            @Override
            public void onSelectionUpdated() {
                self.onGroupChanged(group);
            }
        });
        List<ItemSearchOptionDetail2> cityOptionList = toDetailList(optionMap.get(cityAreaFunc.func).getDetails());
        // Uses the full FilterCallback rather than the adapter, adding getFilterView, which
        // returns the owner's price block, and onFilterChanged, which moves the pager to the area
        // page.
        cityAreaView.injectOptions(cityAreaFunc, cityOptionList, getSelectedSet(cityAreaFunc.func), areaSubView, new MapSearchFilterFuncView.FilterCallback() {

            @Override
            public Activity getActivity() {
                return callback.getActivity();
            }

            @Override
            public MapSearchFilterFuncView getFilterView() {
                return callback.getPriceBlock();
            }

            @Override
            public void onDetailChanged() {
                self.requestLayout();
                callback.onFilterChanged();
            }

            @Override
            public void onSelectionUpdated() {
                self.onGroupChanged(group);
            }

            @Override
            public void onFilterChanged() {
                viewPager.setCurrentItem(1);
            }
        });

        /*
         section 3: build the header and the pager, then register the views
          */
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        container.setLayoutParams(createMatchParams());


        // Child order matters: the city label must be child 0, because updateCityAreaLabel and
        // onGroupChanged read child 0 of the header as the label.
        RelativeLayout doubleHeader = new RelativeLayout(context);
        doubleHeader.setLayoutParams(createMatchParams());

        TextView cityLabel = new TextView(context);
        TextView resetLabel = new TextView(context);

        RelativeLayout.LayoutParams resetLabelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resetLabelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        resetLabelParam.addRule(RelativeLayout.CENTER_VERTICAL);

        resetLabel.setText("修改縣市");
        resetLabel.setTextColor(selectedTextColor);
        resetLabel.setLayoutParams(resetLabelParam);
        // Hidden at first because the pager starts on page 0; the page listener shows it on page
        // 1.
        resetLabel.setVisibility(GONE);
        // The reset label always returns to the city page, while tapping the city label toggles
        // between the pages.
        resetLabel.setOnClickListener(v -> selectFirstPage(viewPager, v));

        cityLabel.setOnClickListener(v -> togglePage(viewPager, v));
        cityLabel.setTextColor(selectedTextColor);


        doubleHeader.addView(cityLabel);
        doubleHeader.addView(resetLabel);
        container.addView(doubleHeader);


        // Starts with the collapsed arrow to match the initial page 0.
        applyArrowIcon(cityLabel, true);

        viewPager.setLayoutParams(createMatchParams());
        // Exactly two fixed pages. instantiateItem attaches the prebuilt city or area view rather
        // than creating one, and destroyItem only detaches it, so the same two instances are
        // reused.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return o == view;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = (position == 0) ? cityAreaView : areaSubView;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // On every page change the pager measures again, because its height follows the current
        // page, and the arrow and reset label are switched; for example, position 1 gives the
        // expanded arrow and a visible reset label.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewPager.requestLayout();
                applyArrowIcon(cityLabel, (position == 0));

                int visibility = (position == 0) ? GONE : VISIBLE;
                resetLabel.setVisibility(visibility);

            }
        });

        // The pager becomes child 1 of the container; refreshGroupViews and syncZipcodePage rely
        // on that index.
        container.addView(viewPager);

        // Registered with the city view first and the area view second, the order matchesKeyword,
        // onGroupChanged, refreshGroupViews and updateCityAreaLabel index into.
        registerBlockViews(group, container, cityAreaView, areaSubView);
        return container;
    }

    /**
     * The group, condition, option map and callback are stored before any block is built, because
     * the builders and addBlockToGroup read them from the fields.
     */
    public void populate(FilterMenuGroup theGroup,
                         Map<FilterFuncBlock, Map<FilterFunc, ItemSearchOption2>> filterOptionMap,
                         ItemSearchCondition searchCondition,
                         BlockCallback callback) {
        FilterFuncGroup group = theGroup.group;
        List<FilterMenuFuncBlock> funcBlocks = theGroup.blocks;
        this.currentGroup = group;
        this.searchCondition = searchCondition;
        this.filterOptionMap = filterOptionMap;
        this.callback = callback;

        List<MapSearchFilterFuncView> mapSearchFilterFuncViews = new ArrayList<>();
        for (FilterMenuFuncBlock submenu : funcBlocks) {
            // Each submenu looks up its own option map by its block key; the builders then index
            // into it by function.
            Map<FilterFunc, ItemSearchOption2> optionMap = filterOptionMap.get(submenu.block);
            View subBlock = null;
            // A group not named in the cases leaves subBlock null, so nothing is added for it.
            switch (group) {
                // 縣市 - 區域 - 郵遞區號
                case cityArea:
                    subBlock = createCityAreaBlock(group, submenu, optionMap);
                    break;

                // only one
                case price:
                    subBlock = createPriceBlock(group, submenu, optionMap);
                    break;
                // 型態 - 格局
                case houseType:
                    subBlock = createHouseTypeBlock(group, submenu, optionMap);
                    break;

                case more:
                    subBlock = createSingleBlock(group, submenu, optionMap);
                    break;
            }
            if (subBlock != null) {
                addView(subBlock);

                // Runs after each block is added; it returns at once unless the current group is
                // cityArea.
                updateCityAreaLabel();
            }
        }
    }


    /**
     * Chooses the pager page from the zipcode selection: page 1 when the set is non-empty and its
     * first element is not "0", otherwise page 0. For example, {"0"}, an empty set, a missing key
     * or a null condition all give page 0, while a set whose first element is any other id gives
     * page 1.
     */
    public final void syncZipcodePage(View view) {
        LinearLayout doubleRoot = (LinearLayout) view;
        WrapContentViewPager viewPager = (WrapContentViewPager) doubleRoot.getChildAt(1);
        String selectedFilterKey = FilterFunc.zipcode.name();

        // 已選取特定郵遞區號時切換到第二頁
        ItemSearchCondition condition = this.searchCondition;
        int index = 0;
        if (condition != null) {
            Map<String, Set<String>> selectionMap = condition.getCondition();

            if (selectionMap.containsKey(selectedFilterKey)) {
                Set<String> zipcodeIdList = selectionMap.get(selectedFilterKey);
                // Only the first element the set's iterator yields is compared, so in a
                // multi-element set the other ids do not affect the choice.
                if (zipcodeIdList != null && !zipcodeIdList.isEmpty() && !zipcodeIdList.iterator().next().equals("0")) {
                    index = 1;
                }
            }
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * The collapsed state uses the white-variant drawable and 3 dp padding, and the expanded state
     * uses the other drawable and 5 dp.
     */
    public final void applyArrowIcon(TextView label, boolean collapsed) {

        // 請求取圖
        int resId = collapsed ? R.drawable.grey_arrow_ic_24px_white : R.drawable.grey_arrow_ic_24px;
        // A missing drawable leaves icon null, so the call below clears the label's end drawable
        // instead of failing.
        Drawable icon = ContextCompat.getDrawable(this.context, resId);
        if (icon != null) {
            // 染色 start
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, selectedTextColor);   // set label's text color
            // SRC_IN keeps only the icon's shape and fills it with the selected text color, so
            // both drawables show in the label's color.
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            // 染色 end
        }
        // The icon goes in the right-hand slot, after the text, at its intrinsic size.
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

        // 邊緣留白
        label.setCompoundDrawablePadding(AndroidUtils.dpToPxSize(context, collapsed ? 3 : 5));
    }

    /**
     * Shows the name of the first selected city in the header label of the first city–area block;
     * with no selection the previous text stays.
     */
    public final void updateCityAreaLabel() {
        if (currentGroup != cityArea) {
            return;
        }
        List<Map<View, List<MapSearchFilterFuncView>>> views = getGroupViews(currentGroup);
        if (views == null || views.isEmpty()) {
            return;
        }
        Map<View, List<MapSearchFilterFuncView>> viewFuncMap = views.get(0);
        Iterator<Map.Entry<View, List<MapSearchFilterFuncView>>> iter = viewFuncMap.entrySet().iterator();
        Map.Entry<View, List<MapSearchFilterFuncView>> viewEntry = iter.next();
        LinearLayout doubleRoot = (LinearLayout) viewEntry.getKey();
        List<MapSearchFilterFuncView> funcList = viewEntry.getValue();
        MapSearchFilterFuncView cityFuncView = funcList.get(0);
        MapSearchFilterFuncView areaFuncView = funcList.get(1);

        RelativeLayout doubleHeader = (RelativeLayout) doubleRoot.getChildAt(0);
        TextView cityLabel = (TextView) doubleHeader.getChildAt(0);

        List<ItemSearchOptionDetail2> detailList = cityFuncView.getCurrentOptionSelected();
        if (detailList.isEmpty()) {
            return;
        }

        cityLabel.setText(detailList.iterator().next().getName());
    }

    public final void onViewsChanged() {
    }


    /**
     * Registers a block with no sub view, so its option list holds one entry.
     */
    public final void registerBlock(FilterFuncGroup group, View rootView, MapSearchFilterFuncView funcView) {
        registerBlockViews(group, rootView, funcView, null);
    }

    /**
     * The list always starts with the main view, followed by the sub view only when one is given,
     * so index 1 exists only for two-view blocks.
     */
    public final void registerBlockViews(FilterFuncGroup group, View rootView, final MapSearchFilterFuncView mainFuncView, final MapSearchFilterFuncView subFuncView) {
        addBlockToGroup(group, rootView, new ArrayList<MapSearchFilterFuncView>() {{
            add(mainFuncView);
            if (subFuncView != null) {
                add(subFuncView);
            }
        }});
    }

    /**
     * Appends one single-entry map (root to option views) to the group's list in groupViews,
     * creating the list on the group's first block. The touch listener is built from
     * callback.getActivity(), so the callback must be set by populate first.
     */
    public final void addBlockToGroup(FilterFuncGroup group, View blockView, List<MapSearchFilterFuncView> funcViews) {
        if (this.groupViews == null) { // not initialized yet
            return;
        }

        blockView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(callback.getActivity()));

        final HashMap<View, List<MapSearchFilterFuncView>> viewFuncList = new HashMap<View, List<MapSearchFilterFuncView>>() {{
            put(blockView, funcViews);
        }};

        if (this.groupViews.containsKey(group)) {
            this.groupViews.get(group).add(viewFuncList);
        } else {
            this.groupViews.put(group, new ArrayList<Map<View, List<MapSearchFilterFuncView>>>() {{
                add(viewFuncList);
            }});
        }

        onViewsChanged();
    }

    /**
     * Copies the foreign collection into an ArrayList in its iteration order, so option views
     * receive an indexable list.
     */
    public final List<ItemSearchOptionDetail2> toDetailList(ForeignCollection<ItemSearchOptionDetail2> detailCollection) {
        List<ItemSearchOptionDetail2> detailList = new ArrayList<>();
        detailList.addAll(detailCollection);
        return detailList;
    }
}
