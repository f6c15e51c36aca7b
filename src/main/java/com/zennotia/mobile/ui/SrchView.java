/*
 * Search panel that stacks a tap-only SrchBar above a RecyclerView fed by SrchAdapter. It turns
 * stored selections, which are JSON maps from a key to a set of strings, into adapter picks, a
 * landmark and text. The constructor reads options from the SearchListener, then builds the bar,
 * the list and the history rows in that order, because setupList needs adapterItems and
 * refreshList needs srchAdapter. The landmark lives in objSelectedLandmark and feeds the bar, the
 * city and zipcode picks, and the keyword and landmark keys of currentSelection. pendingRequests
 * is shared with the main adapter through HandleImpl.getCounter and tells the group expand and
 * collapse handlers when to stand aside, while the static builders create a throwaway view whose
 * listener only supplies options, so stored JSON can be described or parsed without being shown.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import callback.GroupListener;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.Landmark;

import model.SearchItem;

import app.util.AndroidUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class SrchView extends LinearLayout {
    public static final Logger LOG = LoggerFactory.getLogger(SrchView.class);
    public static String KEY_KEYWORD = "keyword";
    public static String KEY_LANDMARK = "landmark";

    /**
     * Shared with the main adapter via HandleImpl.getCounter; reserveIndexes sets it to the number
     * of marked rows, each group expand uses one up through tryDecrementPending, and it rests at
     * -1 once exhausted.
     */
    public AtomicInteger pendingRequests = new AtomicInteger();

    /**
     * Null when no landmark is chosen; its name goes to the bar and the keyword key, while its
     * search value decides whether hasLandmark is true.
     */
    public Landmark objSelectedLandmark;
    public SrchAdapter srchAdapter;
    public RecyclerView rvList;
    /**
     * Pick keys handed to the adapter: applyLandmark writes the city and zipcode keys, and
     * scrollToSelected looks up the price row.
     */
    public String cityKey = "city";
    public String zipcodeKey = "zipcode";
    public String typecodeKey = "typecode";
    public String usecodeKey = "usecode";
    public String srchPriceKey = "price";
    /**
     * The list the main adapter shows; originalItems is a separate list over the same items, taken
     * in initItems, which the scratch adapters in the describe methods copy from.
     */
    public List<SearchItem> adapterItems = new ArrayList<>();
    public List<SearchItem> originalItems = new ArrayList<>();
    public SrchBar srchBar;

    /**
     * Emptied and refilled from the listener on every refreshList; scheduleTopScroll only scrolls
     * when it holds entries.
     */
    public List<ItemSearchHist> histories = new ArrayList<>();
    public SearchListener listener;

    /**
     * Host callbacks. getOptions is called from the constructor without a null check, so a
     * SrchView always needs a non-null listener.
     */
    public interface SearchListener {
        List<ItemSearchOption2> getOptions();
        List<ItemSearchHist> loadHistories();
        void onSelectionUpdated(Map<String, Set<String>> cond);
        void onLandmarkChanged(String text);
        void onKeywordChanged(String text);
        void onSearchClicked();
        void onHistoryClearRequested();
        void onHistorySelected(ItemSearchHist hist);
    }

    /**
     * The context must be an Activity, since setupList casts getContext() to one for the
     * keyboard-hiding touch listener.
     */
    public SrchView(Context context, SearchListener searchListener) {
        super(context);
        this.setOrientation(VERTICAL);
        this.setBackgroundColor(Color.parseColor("#F2F2F2"));
        listener = searchListener;
        initItems();
        setupSrchBar(this);
        setupList(this);
        refreshHistory();
    }

    /**
     * Builds a full SrchView only to reach describeJson: the stub listener supplies options and an
     * empty history, so refreshHistory removes the header and nothing is reported back.
     */
    public static String buildDescription(Context context, List<ItemSearchOption2> options, String jsonData) {
        SrchView v = new SrchView(context, new SearchListener() {
            @Override
            public void onSelectionUpdated(Map<String, Set<String>> cond) {}

            @Override
            public List<ItemSearchOption2> getOptions() {
                return options;
            }

            @Override
            public void onLandmarkChanged(String text) {

            }

            @Override
            public void onKeywordChanged(String text) {

            }

            @Override
            public List<ItemSearchHist> loadHistories() {
                return new ArrayList<>();
            }

            @Override
            public void onSearchClicked() {

            }

            @Override
            public void onHistoryClearRequested() {

            }

            @Override
            public void onHistorySelected(ItemSearchHist hist) {

            }
        });
        return v.describeJson(jsonData);
    }

    /**
     * Same throwaway view as buildDescription, used to turn a stored JSON selection into ordered
     * key and display pairs through parseOptionMap.
     */
    public static Map<String, String> buildOptionMap(Context context, List<ItemSearchOption2> options, String jsonData) {
        SrchView v = new SrchView(context, new SearchListener() {
            @Override
            public void onSelectionUpdated(Map<String, Set<String>> cond) {}

            @Override
            public List<ItemSearchOption2> getOptions() {
                return options;
            }

            @Override
            public void onLandmarkChanged(String text) {

            }

            @Override
            public void onKeywordChanged(String text) {

            }

            @Override
            public List<ItemSearchHist> loadHistories() {
                return new ArrayList<>();
            }

            @Override
            public void onSearchClicked() {

            }

            @Override
            public void onHistoryClearRequested() {

            }

            @Override
            public void onHistorySelected(ItemSearchHist hist) {

            }
        });
        return v.parseOptionMap(jsonData);
    }

    public static Map<String, Set<String>> buildSelection(Context context, List<ItemSearchOption2> options, String jsonData) {
        return buildSelectionWithLandmark(context, options, jsonData, null);
    }

    /**
     * Replays a stored selection on a throwaway view: applyQuery loads picks and any keyword
     * landmark without pruning, then an explicit landmark replaces it with fromUser false so
     * selectCity is not called, and currentSelection returns the combined map.
     */
    public static Map<String, Set<String>> buildSelectionWithLandmark(Context context, List<ItemSearchOption2> options, String jsonData, Landmark landmark) {
        SrchView view = new SrchView(context, new SearchListener() {
            @Override
            public void onSelectionUpdated(Map<String, Set<String>> cond) {}

            @Override
            public List<ItemSearchOption2> getOptions() {
                return options;
            }

            @Override
            public void onLandmarkChanged(String text) {

            }

            @Override
            public void onKeywordChanged(String text) {

            }

            @Override
            public List<ItemSearchHist> loadHistories() {
                return new ArrayList<>();
            }

            @Override
            public void onSearchClicked() {

            }

            @Override
            public void onHistoryClearRequested() {

            }

            @Override
            public void onHistorySelected(ItemSearchHist hist) {

            }
        });
        view.applyQuery(jsonData,false);
        if (landmark != null)
            view.applyLandmark(landmark, false);
        return view.currentSelection();
    }

    /**
     * Returns a copy and leaves cond unchanged. Because currentSelection puts the landmark name
     * under the keyword key, the keyword is dropped whenever a landmark value is present; for
     * example, {keyword:[A], landmark:[v], city:[c]} gives {landmark:[v], city:[c]}.
     */
    public static Map<String, Set<String>> removeKeywordIfLandmark(Map<String, Set<String>> cond) {
        Map<String, Set<String>> clone = new LinkedHashMap<>(cond);
        if (clone.containsKey(KEY_LANDMARK))
            clone.remove(KEY_KEYWORD);
        return clone;
    }

    /**
     * Throwaway view as in buildDescription, here routed to resolveOptions.
     */
    public static Map<String, String> buildOptionValues(Context context, List<ItemSearchOption2> options, String jsonData) {
        SrchView v = new SrchView(context, new SearchListener() {
            @Override
            public void onSelectionUpdated(Map<String, Set<String>> cond) {}

            @Override
            public List<ItemSearchOption2> getOptions() {
                return options;
            }

            @Override
            public void onLandmarkChanged(String text) {

            }

            @Override
            public void onKeywordChanged(String text) {

            }

            @Override
            public List<ItemSearchHist> loadHistories() {
                return new ArrayList<>();
            }

            @Override
            public void onSearchClicked() {

            }

            @Override
            public void onHistoryClearRequested() {

            }

            @Override
            public void onHistorySelected(ItemSearchHist hist) {

            }
        });
        return v.resolveOptions(jsonData);
    }

    public static List<SearchItem> toItems(List<ItemSearchOption2> options) {
        return SrchAdapter.fromOptions(options);
    }

    /**
     * Does nothing before setupList has created the adapter. restoreFromJson runs after
     * reloadPicked, so the landmark's city and zipcode picks are applied on top of the reloaded
     * ones; doClose then prunes the items.
     */
    public void applyQuery(String jsonData, boolean doClose) {
        if (srchAdapter == null) return;
        srchAdapter.reloadPicked(jsonData,true);
        restoreFromJson(jsonData);
        if (doClose)
            srchAdapter.pruneItems();
    }

    /**
     * Fills in each entry's description in place, reusing one scratch adapter over a copy of
     * originalItems and reloading its picks per entry. The text is the first element the keyword
     * set yields, if any, then the picked summary, joined by a space: keyword [X] with summary S
     * gives "X S", and no keyword gives just "S". Each entry's data must parse to a non-null map.
     */
    public void describeHistories(List<ItemSearchHist> histories) {
        List<SearchItem> list = new ArrayList<>(originalItems);
        SrchAdapter adapter = new SrchAdapter(list, new PlainHandleForHistory(this), null);
        for (ItemSearchHist h : histories) {
            List<String> segs = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Set<String>>>() {}.getType();
            Map<String, Set<String>> obj = gson.fromJson(h.getData(), type);
            Set<String> kws = obj.get(KEY_KEYWORD);
            if (!((kws == null) || kws.isEmpty())) segs.add(kws.iterator().next());
            boolean hasLM = obj.containsKey(KEY_LANDMARK);
            adapter.loadPicked(h.getData());
            segs.add(adapter.getPickedSummary(hasLM));
            h.setDesc(StringUtils.join(segs, " "));
            LOG.debug(">> hist desc: " + h.getDesc());
        }
    }

    /**
     * Same recipe as describeHistories for a single JSON string, with its own scratch adapter; the
     * JSON must parse to a non-null map.
     */
    public String describeJson(String jsonData) {
        List<SearchItem> list = new ArrayList<>(originalItems);
        SrchAdapter adapter = new SrchAdapter(list, new PlainHandleForLandmark(this), null);
        List<String> segs = new ArrayList<>();

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Set<String>>>() {}.getType();
        Map<String, Set<String>> obj = gson.fromJson(jsonData, type);
        Set<String> kws = obj.get(KEY_KEYWORD);
        if (!((kws == null) || kws.isEmpty())) segs.add(kws.iterator().next());
        boolean hasLM = obj.containsKey(KEY_LANDMARK);

        adapter.loadPicked(jsonData);
        segs.add(adapter.getPickedSummary(hasLM));
        return StringUtils.join(segs, " ");
    }

    /**
     * Builds an insertion-ordered map: keyword first, then landmark, then the adapter's picked
     * entries. A landmark key present with a null or empty set makes the lms iterator call fail,
     * so a stored landmark key must carry a value.
     */
    public Map<String, String> parseOptionMap(String jsonData) {
        List<SearchItem> list = new ArrayList<>(originalItems);
        SrchAdapter adapter = new SrchAdapter(list, new PlainHandleForMap(this), null);
        Map<String, String> ret = new LinkedHashMap<>();

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Set<String>>>() {}.getType();
        Map<String, Set<String>> obj = gson.fromJson(jsonData, type);
        Set<String> kws = obj.get(KEY_KEYWORD);
        Set<String> lms = obj.get(KEY_LANDMARK);
        if (!((kws == null) || kws.isEmpty())) ret.put(KEY_KEYWORD, kws.iterator().next());
        boolean hasLM = obj.containsKey(KEY_LANDMARK);
        if (hasLM) {
            ret.put(KEY_LANDMARK, lms.iterator().next());
        }

        adapter.loadPicked(jsonData);
        ret.putAll(adapter.getPickedEntries(hasLM));
        return ret;
    }

    /**
     * Uses the live srchAdapter rather than a scratch one, and returns null whenever toOptionJson
     * gives null.
     */
    public Map<String, String> resolveOptions(String jsonData) {
        String optionJson = srchAdapter.toOptionJson(jsonData);
        if (optionJson == null) return null;
        return srchAdapter.getOptionValues(optionJson);
    }

    public void selectLandmark(Landmark lm) {
        applyLandmark(lm, true);
    }

    /**
     * Clears any previous landmark first, then shows the new name in mode 2 when it has a search
     * value and in mode 1 otherwise; mode 1 stops there and leaves all picks alone. In mode 2 the
     * city pick is set when the city id is non-empty, the zipcode pick is set or cleared to match
     * the landmark, selectCity runs only for user choices, and the list scrolls to the price row.
     * lm must be non-null.
     */
    public void applyLandmark(Landmark lm, boolean fromUser) {
        resetLandmark();
        this.objSelectedLandmark = lm;
        int opt = hasLandmark() ? 2 : 1;
        srchBar.showBar(lm.getName(), opt);
        if (opt == 1) return;
        if (StringUtils.isNotEmpty(lm.getCityId()))
            srchAdapter.setPickedAndRefresh(cityKey, lm.getCityId());
        String zipcode = lm.getZipcode();
        if (zipcode == null) {
            srchAdapter.clearPicked(zipcodeKey);
        } else {
            srchAdapter.setPickedAndRefresh(zipcodeKey, zipcode);
        }
        if (fromUser) srchAdapter.selectCity();
        srchAdapter.collectCityZipPositions();
        scrollToSelected();
    }

    /**
     * Unlike resetLandmark, rebuilds the adapter's picks and empties the bar, and never calls
     * selectCity.
     */
    public void clearLandmark() {
        objSelectedLandmark = null;
        srchAdapter.rebuildPicked();
        srchBar.clear();
    }

    public void clearSelection() {
        clearBar(false);
    }

    /**
     * Clears the bar and the landmark in every case. The adapter's search input is cleared only
     * when clearPicks is true.
     */
    public void clearBar(boolean clearPicks) {
        srchBar.clear();
        resetLandmark();

        LOG.debug("clearBar callback ...");
        if (!clearPicks) return;
        srchAdapter.clearSearchInput();
    }

    /**
     * hasLandmark must be read before the field is nulled; selectCity runs only when the dropped
     * landmark had a search value.
     */
    public void resetLandmark() {
        boolean had = hasLandmark();
        objSelectedLandmark = null;
        if (!had) return;
        srchAdapter.selectCity();
    }

    /**
     * A landmark counts only when its search value passes StringUtils.b. A landmark with only a name is
     * shown in the bar but never drives the city or zipcode picks.
     */
    public boolean hasLandmark() {
        return objSelectedLandmark != null && StringUtils.isNotEmpty(objSelectedLandmark.getSearchValue());
    }

    public void clearAdapter() {
        srchAdapter.clearSearchInput();
    }

    public Set<String> getSelectedZipcode() {
        return getSelectedValues(zipcodeKey);
    }

    /**
     * Needs srchAdapter, so it runs only after setupList. With no histories the header row is
     * removed and nothing else happens; otherwise descriptions are built first, then the header is
     * refreshed if present, or the items are refreshed if not.
     */
    public void refreshList(boolean clearPicks) {
        if (listener == null) return;
        if (clearPicks)
            clearAdapter();
        histories.clear();
        histories.addAll(listener.loadHistories());
        if (histories.isEmpty()) {
            srchAdapter.removeHeaderItem();
            return;
        }
        describeHistories(histories);
        if (srchAdapter.hasHeader()) {
            srchAdapter.ensureHeader();
            return;
        }
        srchAdapter.refreshItems();
    }

    public void refreshHistory() {
        refreshList(false);
    }

    /**
     * Needs listener set beforehand; originalItems is a second list, so later changes to
     * adapterItems don't reach it.
     */
    public void initItems() {
        List<ItemSearchOption2> options = listener.getOptions();
        adapterItems = toItems(options);
        originalItems = new ArrayList<>(adapterItems);
    }

    public void dispatchSelection() {
        notifyListener();
    }

    /**
     * Asks for confirmation in a light-themed dialog; only the positive button reaches
     * onHistoryCleared, and cancel just closes it.
     */
    public void confirmClearHistory() {
        new AlertDialog.Builder(AndroidUtils.createLightThemeWrapper(getContext()))
                .setMessage("是否確定要清除搜尋紀錄？")
                .setPositiveButton("確定", (d, which) -> onHistoryCleared())
                .setNegativeButton("取消", (d, which) -> {})
                .show();
    }

    public void setupList(ViewGroup view) {
        if (listener == null)
            adapterItems = new ArrayList<>();
        List<SearchItem> list = adapterItems;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The main adapter gets a HandleImpl, so it shares pendingRequests and the unit labels.
        srchAdapter = new SrchAdapter(list, new HandleImpl(), null);
        rvList = createRecycler(getContext());
        rvList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvList.setLayoutParams(lp);
        rvList.setAdapter(srchAdapter);
        rvList.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));
        srchAdapter.setOnGroupExpandListener(new GroupListener() {
            @Override
            public void onGroupExpand(SearchItem group, int pos) {
                // While rows reserved by reserveIndexes remain, the expand is counted down and
                // nothing scrolls or is marked expanded.
                if (tryDecrementPending())
                    return;
                // When the row has no laid-out holder, the expand is ignored.
                RecyclerView.ViewHolder holder = rvList.findViewHolderForAdapterPosition(pos);
                if (holder == null || holder.itemView == null)
                    return;
                int offset = holder.itemView.getHeight();
                RecyclerView.LayoutManager manager = rvList.getLayoutManager();
                LinearLayoutManager llManager = (LinearLayoutManager) manager;
                // Puts the group row one row-height below the list's top: a 120 px row at position
                // 7 ends up with its top 120 px down.
                llManager.scrollToPositionWithOffset(pos, offset);
                group.setExpanded(Boolean.TRUE);
            }

            @Override
            public void onGroupCollapse(SearchItem group, int pos) {
                // Collapses are ignored while reserved rows remain, so the group keeps its
                // expanded flag.
                if (hasPending())
                    return;
                group.setExpanded(Boolean.FALSE);
            }
        });
        view.addView(rvList);
    }

    /**
     * Returns null, not an empty set, when the key is missing from currentSelection.
     */
    public final Set<String> getSelectedValues(String key) {
        Map<String, Set<String>> cond = currentSelection();
        if (cond.keySet().contains(key)) {
            return cond.get(key);
        }
        return null;
    }

    /**
     * Returns true while reserved rows remain and the decrement used one: from 2 it goes to 1 and
     * then 0, both true, then to -1, false. Below zero it is pinned to -1, so repeated calls
     * return false without drifting further.
     */
    public boolean tryDecrementPending() {
        if (pendingRequests == null)
            return false;
        if (pendingRequests.decrementAndGet() < 0) {
            pendingRequests.set(-1);
            return false;
        }
        return true;
    }

    /**
     * The bar is not editable: a tap reports the landmark name through onLandmarkChanged, its
     * clear action calls onSearchClicked, and its search action does nothing.
     */
    public void setupSrchBar(ViewGroup view) {
        srchBar = new SrchBar(getContext(), new SrchBar.ActionListener() {
            @Override
            public void onSearch(FormEditText met) {

            }

            @Override
            public void onClear() {
                onSearchOpened();
            }
        }, false);
        srchBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        srchBar.setEditable(false);
        srchBar.setOnClickListener(v -> onSearchBarClick());
        view.addView(srchBar);
    }

    public boolean hasPending() {
        if (pendingRequests == null) return false;
        return pendingRequests.get() > 0;
    }

    /**
     * Marks a run of row indexes on the adapter and makes pendingRequests match their count, so
     * that many group expands skip scrolling. Without a landmark five indexes are marked and with
     * one three, each run ending at 4, or at 5 when there is a header: header and landmark give
     * [3, 4, 5], and neither gives [0, 1, 2, 3, 4].
     */
    public void reserveIndexes() {
        int avail = srchAdapter.hasHeader() ? 1 : 0;
        int used = avail;
        int count = 5 + used;
        boolean has = hasLandmark();
        if (has) used += 2;
        count -= used;
        int[] arr = new int[count];
        int value = used;
        pendingRequests.set(count);
        for (int i = 0; i < count; i++) {
            arr[i] = i + value;
        }
        srchAdapter.markIndexes(arr);
    }

    /**
     * Passes null when no landmark is set.
     */
    public void onSearchBarClick() {
        if (listener == null) return;
        listener.onLandmarkChanged(objSelectedLandmark == null ? null : objSelectedLandmark.getName());
    }

    public void onSearchOpened() {
        if (listener == null) return;
        listener.onSearchClicked();
    }

    public void onHistoryCleared() {
        LOG.debug(">>> onHistClear callback");
        if (listener == null) return;
        listener.onHistoryClearRequested();
    }

    /**
     * Applies the history with pruning before telling the listener.
     */
    public void onHistorySelected(ItemSearchHist hist) {
        applyQuery(hist.getData(), true);
        listener.onHistorySelected(hist);
    }

    /**
     * Sends currentSelection, so a landmark's name and value are included.
     */
    public void notifyListener() {
        if (listener == null) return;
        listener.onSelectionUpdated(currentSelection());
    }

    /**
     * Bridge for the history view the adapter gets via HandleImpl.getHistoryListener; data()
     * reloads the histories and fills their descriptions on each call.
     */
    public class SearchHistoryHandler implements SearchHistoryView2.HistoryListener {
        @Override
        public void onClearRequested() {
            confirmClearHistory();
        }

        @Override
        public void onItemSelected(ItemSearchHist hist) {
            onHistorySelected(hist);
        }

        @Override
        public List<ItemSearchHist> data() {
            List<ItemSearchHist> ret = listener.loadHistories();
            describeHistories(ret);
            return ret;
        }
    }

    /**
     * Callback for the main adapter. setCityValue forwards to onKeywordChanged, getCounter shares
     * pendingRequests, notifyChanged resets maxItems to -1, and isHistoryEnabled follows
     * hasLandmark.
     */
    public class HandleImpl implements SrchAdapter.SearchCallback {
        public int maxItems = -1;
        public SearchHistoryHandler historyListener = new SearchHistoryHandler();
        /**
         * Short labels per option key, returned by getCurrentAlts; this is an anonymous HashMap
         * subclass that holds a reference to the enclosing handle.
         */
        public Map<String, String> labels = new HashMap<String, String>() {{
            put("price", "萬");
            put("floor", "樓");
            put("age", "年");
            put("size", "坪");
            put("room", "房");
        }};

        @Override
        public void setCityValue(String v) {
            listener.onKeywordChanged(v);
        }

        @Override
        public AtomicInteger getCounter() {
            return SrchView.this.pendingRequests;
        }

        @Override
        public int getMaxItems() {
            return maxItems;
        }

        @Override
        public SearchHistoryView2.HistoryListener getHistoryListener() {
            return historyListener;
        }

        @Override
        public void notifyChanged() {
            maxItems = -1;
        }

        @Override
        public Map<String, String> getCurrentAlts() {
            return labels;
        }

        @Override
        public boolean isHistoryEnabled() {
            return SrchView.this.hasLandmark();
        }
    }

    /**
     * Returns a copy of the trimmed picks. A landmark name always overrides the keyword, and the
     * landmark key is added only when its search value passes StringUtils.b.
     */
    public Map<String, Set<String>> currentSelection() {
        Map<String, Set<String>> cond = srchAdapter.getTrimmedPicked();
        // The landmark keys are put into this copy, not into the map the adapter returned.
        Map<String, Set<String>> ret = new LinkedHashMap<>(cond);

        if (objSelectedLandmark != null) {
            ret.put(KEY_KEYWORD, new HashSet<String>(Arrays.asList(objSelectedLandmark.getName())));
            if (StringUtils.isNotEmpty(objSelectedLandmark.getSearchValue()))
                ret.put(KEY_LANDMARK, new HashSet<String>(Arrays.asList(objSelectedLandmark.getSearchValue())));
        }
        return ret;
    }

    public RecyclerView createRecycler(Context context) {
        RecyclerView rv = new RecyclerView(context);
        // Change animations are turned off, so updates to a row redraw it in place instead of
        // cross-fading.
        RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Smooth scrolls snap the target row to the top. At 480 dpi the speed is 192 / 480 = 0.4
        // ms per pixel, so 1000 pixels take about 400 ms.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearLayoutManager manager = this;
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(SrchView.this.getContext()) {
                    {
                        setTargetPosition(position);// 设置要滚动到指定条目的索引
                    }

                    @Override
                    public int getVerticalSnapPreference() {
                        return SNAP_TO_START;// 设置滚动的位置。例如：此处表示条目置顶
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Direction comes from the enclosing layout manager.
                        return manager.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // 滚动速度设置：每英寸滚动 192 毫秒
                        return 192f / displayMetrics.densityDpi;
                    }
                };
                startSmoothScroll(smoothScroller);
            }
        };
        rv.setLayoutManager(layoutManager);
        return rv;
    }

    /**
     * Invalid JSON, a null result, or a missing or empty keyword all end in clearSelection.
     * Otherwise the first keyword becomes a new landmark's name, with the first zipcode and first
     * landmark value attached when present, and it is applied with fromUser false. For example,
     * keyword [X], landmark [v] and zipcode [z] yield a landmark named X that sets the zipcode
     * pick to z.
     */
    public void restoreFromJson(String jsonData) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Set<String>>>() {}.getType();
        Map<String, Set<String>> obj = null;
        try {
            obj = gson.fromJson(jsonData, type);
        } catch (Exception e) {}
        if (obj == null) {
            clearSelection();
            return;
        }
        Set<String> kws = obj.get(KEY_KEYWORD);

        if ((kws == null) || kws.isEmpty()) {
            clearSelection();
            return;
        }

        Landmark lm = new Landmark(kws.iterator().next());
        Set<String> lms = obj.get(KEY_LANDMARK);
        if (obj.containsKey("zipcode")) {
            Set<String> zips = obj.get("zipcode");
            if (!(zips == null || zips.isEmpty()))
                lm.setZipcode(zips.iterator().next());
        }
        if (!((lms == null) || lms.isEmpty())) lm.setSearchValue(lms.iterator().next());
        applyLandmark(lm, false);
    }

    /**
     * Schedules a scroll to the top 500 ms later only when histories exist, and reports whether it
     * did.
     */
    public boolean scheduleTopScroll() {
        if (histories != null && !histories.isEmpty()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    srchAdapter.scrollToTop();
                }
            }, 500);
            return true;
        }
        return false;
    }

    /**
     * After a 200 ms delay, looks up the price row's flat position and smooth scrolls it to the
     * top using createRecycler's scroller.
     */
    public void scrollToSelected() {
        rvList.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = srchAdapter.flatPositionOf(srchPriceKey);
                RecyclerView.ViewHolder holder = rvList.findViewHolderForAdapterPosition(pos);
                // Skipped if findViewHolderForAdapterPosition gives no holder for that row when the delay ends.
                if ((holder == null) || (holder.itemView == null)) return;
                rvList.smoothScrollToPosition(pos);
            }
        }, 200);
    }
}
