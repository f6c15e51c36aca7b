/*
 * Draws one tab per filter group and a menu below them that starts hidden; tapping a tab opens
 * that group's blocks, and tapping the same tab again closes the menu. bindSearchFilter and
 * selectArea keep a clone of the searched condition in lastSearchCondition. buildMenu clones that
 * into searchCondition and hands it, with a FilterBlockHandler, to a new block view. Opening a tab
 * passes searchCondition to a handler over the shared MenuRootViewHolder, whose static accessors
 * reach the count text, pending conditions and tasks. Apply clones searchCondition back into
 * lastSearchCondition, closes the menu and gives the host another clone plus a text map, and the
 * tab colours are recomputed after each step.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemTotalCountData;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterMenuFuncBlock.FilterMenuFunc;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter bar of the map search: a tab for each filter group (city and area, price, house
 * type, more), the menu that opens under a tab with that group's blocks, the live count of the
 * listings the edited condition finds, and the buttons that reset the group or apply the
 * condition. The condition being edited is a copy of the one bound; applying hands a copy to the
 * host, which searches with it.
 */
public class MapSearchFilterView extends LinearLayout {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapSearchFilterView.class);

    /**
     * Tab text colours: updateTabs uses the first for a group that is open or holds a choice, and
     * the second otherwise.
     */
    public static final int COLOR_SELECTED = Color.parseColor("#E8892B");
    public static final int COLOR_NORMAL = Color.parseColor("#333333");

    /** Condition key of the map's own filter, carried over to the lists of a marker. */
    public static final String KEY_FILTER = "filter";

    /**
     * A filter function: its condition key is its name, the search option of the same key name
     * gives its choices.
     */
    public enum FilterFunc {
        /**
         * The flags are, in order, multiple, hasNoneOption, hasCustomInput and hasClearButton; for
         * example price allows one choice but has a none option, a min/max input and a clear
         * button. Renaming a constant breaks the option match in buildMenu and the condition keys
         * read by selectArea, apply and hasChoiceIn.
         */
        city("縣市", false, false, false, false),
        zipcode("區域", true, false, false, true),
        price("價格", false, true, true, true),
        typecode("型態", true, true, false, true),
        room("格局", true, true, false, true),
        size("坪數", false, true, true, true),
        age("屋齡", false, true, true, true),
        floor("樓層", true, true, false, true),
        agetype("屋況", true, true, false, true),
        parking("車位", true, true, false, true),
        direction("朝向", true, true, false, true),
        provider("刊登者", true, true, false, true),
        feature("特色", true, true, false, true),
        /**
         * Has a null title and all flags false; menu() never puts it in a block, so it only
         * matters if an option is keyed "none".
         */
        none(null, false, false, false, false);

        public final String funcTitle;
        public final boolean multiple;
        public final boolean hasNoneOption;
        public final boolean hasCustomInput;
        public final boolean hasClearButton;

        FilterFunc(String funcTitle, boolean multiple, boolean hasNoneOption, boolean hasCustomInput, boolean hasClearButton) {
            this.funcTitle = funcTitle;
            this.multiple = multiple;
            this.hasNoneOption = hasNoneOption;
            this.hasCustomInput = hasCustomInput;
            this.hasClearButton = hasClearButton;
        }
    }

    /** The groups, one tab each. */
    public enum FilterFuncGroup {
        /**
         * The declaration order is the tab order, because the constructor walks values() into a
         * LinkedHashMap.
         */
        cityArea("區域"), price("價格"), houseType("型態"), more("更多");

        public final String title;

        FilterFuncGroup(String title) {
            this.title = title;
        }
    }

    /** The blocks of the menu; each holds one function, or two that belong together. */
    public enum FilterFuncBlock {
        /**
         * menu() reaches the blocks floor to feature through FilterFuncBlock.valueOf(func.name()),
         * so these constants must keep the FilterFunc names, or valueOf throws
         * IllegalArgumentException.
         */
        cityArea, price, houseType, size, age, floor, agetype, parking, direction, provider, feature
    }

    /**
     * buildMenu builds a filtered copy of each group that holds only the blocks with options, and
     * passes that copy to populate.
     */
    public static class FilterMenuGroup {
        public final FilterFuncGroup group;
        public final List<FilterMenuFuncBlock> blocks;

        public FilterMenuGroup(FilterFuncGroup group, List<FilterMenuFuncBlock> blocks) {
            this.group = group;
            this.blocks = blocks;
        }
    }

    /**
     * subFunc may be null; buildMenu swaps in a block without subFunc when the second function has
     * no options.
     */
    public static class FilterMenuFuncBlock {
        public final FilterFuncBlock block;
        public final FilterMenuFunc mainFunc;
        public final FilterMenuFunc subFunc;

        public FilterMenuFuncBlock(FilterFuncBlock block, FilterMenuFunc mainFunc, FilterMenuFunc subFunc) {
            this.block = block;
            this.mainFunc = mainFunc;
            this.subFunc = subFunc;
        }

        public static class FilterMenuFunc {
            public final FilterFunc func;
            /** The unit and hints of the min/max inputs; null when the function has none. */
            public final FilterMenuFuncLabels labels;

            public FilterMenuFunc(FilterFunc func, FilterMenuFuncLabels labels) {
                this.func = func;
                this.labels = labels;
            }

            public static class FilterMenuFuncLabels {
                public final String label;
                public final String minHint;
                public final String maxHint;

                public FilterMenuFuncLabels(String label, String minHint, String maxHint) {
                    this.label = label;
                    this.minHint = minHint;
                    this.maxHint = maxHint;
                }
            }
        }
    }

    public interface FilterCallback {
        Activity getActivity();

        void onLinkClick();

        void onTrackClick(String action, String label, String value);

        /** The condition applied, and its values as text by key for tracking. */
        void onConditionChanged(ItemSearchCondition condition, Map<String, String> oriConditionMap);

        void onSheetExpand();
    }

    /**
     * The menu under the tabs: the block view of all groups (one shown at a time), the live count
     * and the requests for it.
     */
    public static class MenuRootViewHolder {
        public final MapSearchFilterView outer;
        public final View rootView;
        public final ViewGroup blockContainer;
        public final TextView countText;
        public MapSearchFilterBlockView blockView;
        /**
         * Both lists are wrapped by Collections.synchronizedList, so single calls are locked, but
         * code that iterates them must still lock on the list.
         */
        public final List<ItemSearchCondition> pendingConditions = Collections.synchronizedList(new ArrayList<ItemSearchCondition>());
        public final List<RequestTask> countTasks = Collections.synchronizedList(new ArrayList<RequestTask>());

        public MenuRootViewHolder(MapSearchFilterView outer, View rootView) {
            this.outer = outer;
            this.rootView = rootView;
            this.blockContainer = rootView.findViewById(R.id.filterBlockContainer);
            this.countText = rootView.findViewById(R.id.filterCountText);
        }

        /**
         * Returns the block view's price view, or null before the first buildMenu has made a block
         * view.
         */
        public static MapSearchFilterFuncView getFuncView(MenuRootViewHolder holder) {
            return holder.blockView == null ? null : holder.blockView.getPriceView();
        }

        public static List<ItemSearchCondition> getPendingConditions(MenuRootViewHolder holder) {
            return holder.pendingConditions;
        }

        public static List<RequestTask> getCountTasks(MenuRootViewHolder holder) {
            return holder.countTasks;
        }

        /**
         * A null data object or a null total shows 0; for example, a total of 128 shows "共 128
         * 筆物件".
         */
        public static void onTotalCountLoaded(MenuRootViewHolder holder, ItemTotalCountData data) {
            Integer total = data == null ? null : data.getTotal();
            holder.countText.setText(String.format("共 %s 筆物件", total == null ? 0 : total));
        }

        /** The tabs show which groups hold a choice. */
        public static void updateSelection(MenuRootViewHolder holder) {
            holder.outer.updateTabs();
        }

        /**
         * Only asks for a new layout pass; it does not rebuild any blocks.
         */
        public static void refresh(MenuRootViewHolder holder) {
            holder.rootView.requestLayout();
        }
    }

    /**
     * Filled once by the constructor; buildMenu hides the tabs whose group ended up with no
     * blocks.
     */
    private final Map<FilterFuncGroup, TextView> tabs = new LinkedHashMap<>();
    private MenuRootViewHolder menuRoot;
    private FilterCallback host;
    /**
     * Only picks the value sent with the tab-click tracking event.
     */
    private boolean fromHome;
    /**
     * Stays false until the first buildMenu; selectArea rebuilds the menu only once this is true.
     */
    private boolean ready;
    /**
     * Null while the menu is closed; bindSearchFilter and selectArea skip rebuilding while it is
     * set, so edits in progress are not replaced.
     */
    private FilterFuncGroup openGroup;
    /** The condition being edited in the menu. */
    private ItemSearchCondition searchCondition;
    /** The condition last bound or applied. */
    private ItemSearchCondition lastSearchCondition;

    public MapSearchFilterView(Context context) {
        this(context, null);
    }

    public MapSearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_map_search_filter, this);
        ViewGroup tabBar = findViewById(R.id.filterTabs);
        for (final FilterFuncGroup group : FilterFuncGroup.values()) {
            TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.view_map_search_filter_tab, tabBar, false);
            tab.setText(group.title);
            tab.setOnClickListener(v -> toggleMenu(group));
            tabBar.addView(tab);
            tabs.put(group, tab);
        }
        findViewById(R.id.filterLink).setOnClickListener(v -> {
            if (host != null) {
                host.onLinkClick();
            }
        });
        // Assigned before any click can arrive, and the reset and apply listeners read this field
        // when they run.
        menuRoot = new MenuRootViewHolder(this, findViewById(R.id.filterMenu));
        // Resets only the views of the open group; with the menu closed, or no block view built
        // yet, the tap does nothing.
        findViewById(R.id.filterReset).setOnClickListener(v -> {
            if (openGroup != null && menuRoot.blockView != null) {
                menuRoot.blockView.refreshGroupViews(openGroup);
            }
        });
        findViewById(R.id.filterApply).setOnClickListener(v -> apply());
        menuRoot.rootView.setVisibility(GONE);
    }

    public static FilterCallback getHost(MapSearchFilterView view) {
        return view.host;
    }

    public static MenuRootViewHolder getMenuRootViewHolder(MapSearchFilterView view) {
        return view.menuRoot;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static ItemSearchCondition getSearchCondition(MapSearchFilterView view) {
        return view.searchCondition;
    }

    public static Context getViewContext(MapSearchFilterView view) {
        return view.getContext();
    }

    /**
     * The condition a live count is asked with: a copy without the choices that choose nothing
     * (no value, or only "0"), kept out of the search history. Null for null.
     */
    public static ItemSearchCondition toCountCondition(ItemSearchCondition condition) {
        // A null condition returns null, and no clone is made.
        if (condition == null) {
            return null;
        }
        ItemSearchCondition count = (ItemSearchCondition) condition.clone();
        Map<String, Object> map = count.getCondition();
        // Loops over a copy of the keys, so removing entries inside the loop does not throw
        // ConcurrentModificationException; for example, {price:["0"], city:["1"]} keeps only city.
        // Values that are not collections are kept as they are.
        for (String key : new ArrayList<>(map.keySet())) {
            Object value = map.get(key);
            if (value instanceof Collection && !hasChoice((Collection<?>) value)) {
                map.remove(key);
            }
        }
        count.setHistoryDisable(true);
        return count;
    }

    /**
     * Returns true at the first element that is non-null, not empty as text and not "0". For
     * example, [null, "", "0"] gives false, ["0", "3"] gives true, and an empty collection gives
     * false.
     */
    private static boolean hasChoice(Collection<?> values) {
        for (Object value : values) {
            if (value != null && StringUtils.isNotEmpty(value.toString()) && !"0".equals(value.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the condition the map searched with and the host to report to. The menu is built
     * again from it unless it is open, where the user is editing.
     */
    public void bindSearchFilter(ItemSearchCondition condition, FilterCallback callback, boolean isFromHome) {
        // The callback and flag are stored even when the condition is null; a null condition keeps
        // the previous lastSearchCondition.
        this.host = callback;
        this.fromHome = isFromHome;
        if (condition != null) {
            lastSearchCondition = (ItemSearchCondition) condition.clone();
        }
        // Rebuilding while a group is open would clone searchCondition again from
        // lastSearchCondition and drop the user's unapplied edits.
        if (openGroup == null) {
            buildMenu();
        }
    }

    /**
     * Returns a clone, so callers cannot alter the stored condition object; null until a bind with
     * a condition, an apply or a selectArea.
     */
    public ItemSearchCondition getLastSearchCondition() {
        return lastSearchCondition == null ? null : (ItemSearchCondition) lastSearchCondition.clone();
    }

    public boolean isReady() {
        return ready;
    }

    /** Builds the menu again, as after a login. */
    public void refresh() {
        // Does nothing before a host is bound. Closing first clears openGroup and hides the menu;
        // the rebuild then discards unapplied edits.
        if (host != null) {
            closeMenu();
            buildMenu();
        }
    }

    /**
     * Chooses a city and area, as the map moved there. True when that changed the choice; "0"
     * chooses no city.
     */
    public boolean selectArea(String city, String zipcode) {
        // Creates an empty condition, so an area can be chosen before any bind.
        if (lastSearchCondition == null) {
            lastSearchCondition = new ItemSearchCondition();
        }
        Map<String, Object> map = lastSearchCondition.getCondition();
        List<String> cities = Collections.singletonList(city);
        // A null zipcode stores an empty zipcode set; for example, selectArea("1", null) stores
        // city {"1"} and zipcode {}.
        List<String> zipcodes = zipcode == null ? Collections.<String>emptyList() : Collections.singletonList(zipcode);
        // Compares as sets of strings, ignoring order; a stored value that is not a Collection
        // counts as changed.
        boolean changed = !sameValues(map.get(FilterFunc.city.name()), cities)
                || !sameValues(map.get(FilterFunc.zipcode.name()), zipcodes);
        if (!changed) {
            return false;
        }
        // Both keys are replaced with new mutable HashSets instead of the immutable singleton
        // lists.
        map.put(FilterFunc.city.name(), new java.util.HashSet<>(cities));
        map.put(FilterFunc.zipcode.name(), new java.util.HashSet<>(zipcodes));
        // Before the first build, or while the menu is open, searchCondition keeps the old area
        // until the next buildMenu.
        if (ready && openGroup == null) {
            buildMenu();
        }
        return true;
    }

    /**
     * Requires equal size and containsAll; for example, a stored ["1", "1"] against ["1"] counts
     * as different because the sizes are 2 and 1.
     */
    private static boolean sameValues(Object values, List<String> expected) {
        return values instanceof Collection && ((Collection<?>) values).size() == expected.size()
                && ((Collection<?>) values).containsAll(expected);
    }

    /**
     * Falls back to "S" when there is no host, no activity, or the intent extra is blank. The
     * result selects both the options loaded and the price unit.
     */
    private String objind() {
        Activity activity = host == null ? null : host.getActivity();
        String objind = activity == null ? null : activity.getIntent().getStringExtra("objind");
        return StringUtils.isBlank(objind) ? "S" : objind;
    }

    /**
     * The menu of an object code. The blocks of a group are built in this order; the price
     * block comes before the city and area, whose choice of city narrows the price choices.
     */
    static List<FilterMenuGroup> menu(String objind) {
        // Code "S" gets the 萬 unit, and every other code gets 元.
        FilterMenuFunc.FilterMenuFuncLabels priceLabels = "S".equals(objind)
                ? new FilterMenuFunc.FilterMenuFuncLabels("萬", "最低", "最高")
                : new FilterMenuFunc.FilterMenuFuncLabels("元", "最低", "最高");
        List<FilterMenuFuncBlock> more = new ArrayList<>();
        more.add(new FilterMenuFuncBlock(FilterFuncBlock.size, new FilterMenuFunc(FilterFunc.size, new FilterMenuFunc.FilterMenuFuncLabels("坪", "最小", "最大")), null));
        more.add(new FilterMenuFuncBlock(FilterFuncBlock.age, new FilterMenuFunc(FilterFunc.age, new FilterMenuFunc.FilterMenuFuncLabels("年", "最少", "最多")), null));
        for (FilterFunc func : Arrays.asList(FilterFunc.floor, FilterFunc.agetype, FilterFunc.parking,
                FilterFunc.direction, FilterFunc.provider, FilterFunc.feature)) {
            more.add(new FilterMenuFuncBlock(FilterFuncBlock.valueOf(func.name()), new FilterMenuFunc(func, null), null));
        }
        // This list order is only the order in which populate is called; the tab order comes from
        // FilterFuncGroup.
        return Arrays.asList(
                new FilterMenuGroup(FilterFuncGroup.more, more),
                new FilterMenuGroup(FilterFuncGroup.houseType, Collections.singletonList(new FilterMenuFuncBlock(FilterFuncBlock.houseType,
                        new FilterMenuFunc(FilterFunc.typecode, null), new FilterMenuFunc(FilterFunc.room, null)))),
                new FilterMenuGroup(FilterFuncGroup.price, Collections.singletonList(new FilterMenuFuncBlock(FilterFuncBlock.price,
                        new FilterMenuFunc(FilterFunc.price, priceLabels), null))),
                new FilterMenuGroup(FilterFuncGroup.cityArea, Collections.singletonList(new FilterMenuFuncBlock(FilterFuncBlock.cityArea,
                        new FilterMenuFunc(FilterFunc.city, null), new FilterMenuFunc(FilterFunc.zipcode, null)))));
    }

    /**
     * Builds the block view of every group whose options the app holds: a block goes in when its
     * main function has options, and its second function only when that one has too.
     */
    private void buildMenu() {
        // Every build starts again from lastSearchCondition, so edits that were never applied are
        // lost here.
        searchCondition = lastSearchCondition == null ? new ItemSearchCondition() : (ItemSearchCondition) lastSearchCondition.clone();
        Map<FilterFunc, ItemSearchOption2> options = new LinkedHashMap<>();
        // When several options share a key name, the first one wins; options whose key names match
        // no FilterFunc are ignored.
        for (ItemSearchOption2 option : new SrchMgr(getContext()).getOptions(objind())) {
            for (FilterFunc func : FilterFunc.values()) {
                if (func.name().equals(option.getKeyName()) && !options.containsKey(func)) {
                    options.put(func, option);
                }
            }
        }
        // A new block view replaces the old one in the container, and the holder is pointed at it,
        // so reset and getFuncView use the new one.
        MapSearchFilterBlockView blockView = new MapSearchFilterBlockView(getContext());
        menuRoot.blockContainer.removeAllViews();
        menuRoot.blockContainer.addView(blockView);
        menuRoot.blockView = blockView;
        // One handler is shared by the blocks of all groups.
        FilterBlockHandler handler = new FilterBlockHandler(menuRoot);
        for (FilterMenuGroup menuGroup : menu(objind())) {
            Map<FilterFuncBlock, Map<FilterFunc, ItemSearchOption2>> optionMap = new LinkedHashMap<>();
            List<FilterMenuFuncBlock> blocks = new ArrayList<>();
            for (FilterMenuFuncBlock block : menuGroup.blocks) {
                // A block whose main function has no options is dropped entirely.
                if (!options.containsKey(block.mainFunc.func)) {
                    continue;
                }
                FilterMenuFunc sub = block.subFunc != null && options.containsKey(block.subFunc.func) ? block.subFunc : null;
                Map<FilterFunc, ItemSearchOption2> funcOptions = new LinkedHashMap<>();
                funcOptions.put(block.mainFunc.func, options.get(block.mainFunc.func));
                if (sub != null) {
                    funcOptions.put(sub.func, options.get(sub.func));
                }
                optionMap.put(block.block, funcOptions);
                // The identity test also holds when subFunc was null from the start. For example,
                // a houseType block with typecode options but no room options becomes a block with
                // only typecode.
                blocks.add(sub == block.subFunc ? block : new FilterMenuFuncBlock(block.block, block.mainFunc, null));
            }
            // A group with no blocks has its tab hidden and is never populated.
            tabs.get(menuGroup.group).setVisibility(blocks.isEmpty() ? GONE : VISIBLE);
            if (!blocks.isEmpty()) {
                blockView.populate(new FilterMenuGroup(menuGroup.group, blocks), optionMap, searchCondition, handler);
            }
        }
        // Set only after every group is populated; updateTabs then colours the tabs from the new
        // searchCondition.
        ready = true;
        updateTabs();
    }

    /**
     * Tapping the open tab closes the menu; tapping another tab switches to it without closing,
     * and the tracking and sheet-expand calls run on each open or switch.
     */
    private void toggleMenu(FilterFuncGroup group) {
        if (group == openGroup) {
            closeMenu();
            return;
        }
        if (host != null) {
            host.onTrackClick("點擊篩選", group.title, fromHome ? "首頁" : "列表");
            host.onSheetExpand();
        }
        openGroup = group;
        menuRoot.rootView.setVisibility(VISIBLE);
        if (menuRoot.blockView != null) {
            menuRoot.blockView.showGroup(group);
        }
        // A new handler over the same holder works on the pending-condition and task lists stored
        // in the holder.
        new FilterBlockHandler(menuRoot).enqueueCondition(searchCondition);
        updateTabs();
    }

    /**
     * Does not touch searchCondition, so edits remain until the next buildMenu.
     */
    private void closeMenu() {
        openGroup = null;
        menuRoot.rootView.setVisibility(GONE);
        updateTabs();
    }

    /** Applies the edited condition: the host searches with a copy of it. */
    private void apply() {
        // lastSearchCondition becomes this clone, and closeMenu then clears openGroup, so later
        // binds may rebuild again.
        ItemSearchCondition applied = (ItemSearchCondition) searchCondition.clone();
        lastSearchCondition = applied;
        closeMenu();
        if (host != null) {
            Map<String, String> values = new LinkedHashMap<>();
            Map<String, Object> map = applied.getCondition();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                // Only collections holding a real choice are reported, joined with commas; for
                // example, typecode ["1","3"] becomes "1,3", and price ["0"] is left out.
                if (e.getValue() instanceof Collection && hasChoice((Collection<?>) e.getValue())) {
                    values.put(e.getKey(), StringUtils.join((Collection<?>) e.getValue(), ","));
                }
            }
            // The host gets its own clone, so its changes do not reach lastSearchCondition.
            host.onConditionChanged((ItemSearchCondition) applied.clone(), values);
        }
    }

    /** A tab shows in the chosen colour while its menu is open or its group holds a choice. */
    void updateTabs() {
        // For example, with the menu closed and price set to ["0"], the price tab keeps the normal
        // colour.
        for (Map.Entry<FilterFuncGroup, TextView> e : tabs.entrySet()) {
            boolean chosen = e.getKey() == openGroup || hasChoiceIn(e.getKey());
            e.getValue().setTextColor(chosen ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Checks the main and sub functions of the full menu() blocks, including blocks buildMenu left
     * out; a null searchCondition gives false.
     */
    private boolean hasChoiceIn(FilterFuncGroup group) {
        if (searchCondition == null) {
            return false;
        }
        Map<String, Object> map = searchCondition.getCondition();
        for (FilterMenuGroup menuGroup : menu(objind())) {
            if (menuGroup.group != group) {
                continue;
            }
            for (FilterMenuFuncBlock block : menuGroup.blocks) {
                for (FilterMenuFunc func : Arrays.asList(block.mainFunc, block.subFunc)) {
                    Object values = func == null ? null : map.get(func.func.name());
                    if (values instanceof Collection && hasChoice((Collection<?>) values)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
