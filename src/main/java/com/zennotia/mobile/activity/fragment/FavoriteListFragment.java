/*
 * Shows one favorites sheet as a paged, pull-to-refresh list with tag filtering, multi-select
 * delete or share, and per-row swipe actions. The inner data manager fetches one list of up and
 * down hids per reset through "favorite.list.all", slices it into pages of pageSize, and fetches
 * item details through a batch request: one request for all up hids of the page and one per down
 * hid. Parsed items are merged into the shared favItems list that the adapter renders, together
 * with placeholder rows: a null item when there is no up data and a blank separator before down
 * items. Placeholder rows are excluded from selection and from swipe actions. Subclasses supply
 * the adapter and the onDataChanged hook, and callbacks passed to reloadWithSort run once a load
 * has been merged.
 */
package com.zennotia.mobile.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity2;
import com.zennotia.mobile.activity.IActivityInfoProvider;
import com.zennotia.mobile.activity.RentSearchActivity2;
import com.zennotia.mobile.activity.SellSearchActivity3;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.FavItemBase;
import com.zennotia.mobile.data.FavItemCompareBase;
import com.zennotia.mobile.data.FavNcItem;
import com.zennotia.mobile.data.FavRentItem;
import com.zennotia.mobile.data.FavSellItem;
import com.zennotia.mobile.data.FavTabSheetBasicInfo;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.NcItem;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.ui.FavSheetItemTagsEditBottomSheetDialogView;
import com.zennotia.mobile.ui.PullToRefreshRecyclerView;
import com.zaldaro.nestrefresh.RefreshHeaderView;
import com.zerobranch.layout.SwipeLayout;

import app.core.EventNames;
import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import refresh.OnRefreshListener;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete subclasses must map to a sheet through FavSheet.getByChildPageFragmentClass, because
 * the constructor resolves sheet from getClass() and most request parameters, layouts and labels
 * are read from it.
 */
public abstract class FavoriteListFragment extends ActivityBridgeFragment implements FavFragmentView.SortSelectListener, FavFragmentController,
        FavSheetItemTagsEditBottomSheetDialogView.TagsEditCallback, IActivityInfoProvider {

    public static final Logger LOG = LoggerFactory.getLogger(FavoriteListFragment.class);
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public FavDataManager dataManager;
    /**
     * Every row the adapter binds, placeholder rows included; getItemCount and onBindViewHolder
     * index straight into it. removeBlankItems can replace it with a plain ArrayList.
     */
    public List<FavItemBase> favItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Rows checked in multi-select mode. setItemChecked matches entries by itemId, while
     * onBindViewHolder checks membership with contains.
     */
    public List<FavItemBase> selectedItems = Collections.synchronizedList(new ArrayList<>());
    public FavFragmentCallback listener;
    public boolean visibleToUser;
    /**
     * Set on the first visible hint so the screen tracking and count report in setUserVisibleHint
     * run once per fragment instance.
     */
    public boolean initialLoadScheduled;
    public FavItemAdapter adapter;
    public PullToRefreshRecyclerView recyclerView;
    public BottomSheetDialog tagsSheet;
    public FavSheetItemTagsEditBottomSheetDialogView tagsEditView;
    /**
     * Becomes true in scheduleFinishLoad, that is after the first page or the end of the list has
     * been handled; isReady and reloadWithSort depend on it.
     */
    public boolean dataLoaded;
    /**
     * Stored by reloadWithSort and run once, then cleared, by finishLoad; the failure runnable
     * runs before the success one, and both run when both are set.
     */
    public Runnable pendingSuccess;
    public Runnable pendingFailure;
    /**
     * Delay before finishLoad runs; it stays 0 until reloadWithSort sets it to 100.
     */
    public int delayMs;
    public BaseActivity2 activity;
    public View mRootView;
    public final FavoriteListFragment self;
    public LayoutInflater inflater;
    /**
     * Null means normal browsing; a value means the list is in multi-select mode for that action,
     * which also hides the pull header and disables tag clicks.
     */
    public FavFragmentView.MoreActionType moreActionType;
    public LinearLayout tagsLayout;
    public RefreshHeaderView mHeader;
    public final FavTabSheetBasicInfo.FavSheet sheet;
    /**
     * Monitor for page changes in updatePage, taken in addition to the data manager's own monitor.
     */
    public final Object lock = new Object();
    /**
     * Row whose tags are open in the bottom sheet; saveItemTags sends this row's tags and does
     * nothing while it is null.
     */
    public FavItemBase editingItem;
    public final LinearLayoutManager layoutManager;
    public boolean viewInitialized = false;

    /**
     * self is the outer instance, read from the anonymous callbacks and inner classes below where
     * this would name the inner object.
     */
    public FavoriteListFragment() {
        self = this;
        layoutManager = new LinearLayoutManager(getActivity());
        // The sheet decides the tab key, sort menu, detail APIs, item layout and Gson type used
        // for this fragment's rows.
        sheet = FavTabSheetBasicInfo.FavSheet.getByChildPageFragmentClass(getClass());
    }

    /*============================== LifeCycle ==============================*/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onCreateView returns a cached root on later calls, so this can run more than once for
        // one instance; viewInitialized makes the first call the only one that starts a load.
        super.onViewCreated(view, savedInstanceState);
        try {
            if (!viewInitialized) {
                viewInitialized = true;
                // reset clears the cached list result and selected tags, then requests the list
                // and page 1.
                dataManager.reset();
            }
        } catch (Exception e) {
            // Any exception from the first load is printed and swallowed, so a failure here leaves
            // the list empty instead of crashing the view.
            e.printStackTrace();
        }

    }

    @Override
    public void hideHostLoading() {
        // Stops both the bottom load indicator and the pull header, whether or not this sheet is
        // visible.
        recyclerView.resetLoading();
        mHeader.setRefreshing(false);
        // The host indicator is shared by every sheet, so only the visible sheet hides it;
        // showHostLoading applies the same rule.
        if (visibleToUser) super.hideHostLoading();
    }

    @Override
    public void setCallback(FavFragmentCallback callback) {
        listener = callback;
    }

    @Override
    public IActivityInfoProvider.ActivityPageInfo getPageInfo() {
        return new IActivityInfoProvider.FavoriteActivityPageInfo(1);
    }

    @Override
    public boolean isEditing() {
        // True once the cached list result holds at least one up or down hid; false before the
        // first response and after clearState.
        return dataManager != null && dataManager.result != null && dataManager.result.isHasData();
    }

    @Override
    public boolean isActionEnabled() {
        return true;
    }

    public final void setMoreActionType(FavFragmentView.MoreActionType type) {
        moreActionType = type;
        // The pull header only shows in normal mode, so pull-to-refresh is unavailable while rows
        // are being selected.
        mHeader.setVisibility(type == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismissTagSheet() {
        // tagsSheet stays null until onCreateView has built the view tree.
        if (tagsSheet == null) return;

        if (tagsSheet.isShowing()) {
            // Saves changed tags before closing; dismissing also fires the dismiss listener set in
            // onCreateView, which calls refreshTagSheet as well.
            refreshTagSheet();
            tagsSheet.dismiss();
        }
    }

    public final synchronized void refreshTagSheet() {
        List<String> selectedTags = dataManager.selectedTags;
        // Only the first selected tag is passed, or null when no tag filter is active; the edit
        // view decides whether the row's tags differ.
        boolean tagsChanged = tagsEditView.checkTagsChanged(selectedTags != null && !selectedTags.isEmpty() ? selectedTags.get(0) : null);

        if (tagsChanged) {
            saveItemTags();
        }
    }

    // Walks the view tree and keeps the first pull-to-refresh list it finds
    public final boolean findRecyclerView(View view) {
        // PullToRefreshRecyclerView is a ViewGroup, so the check sits inside the ViewGroup branch;
        // children are searched depth first in child order, and the first match ends the search.
        if (view instanceof ViewGroup) {
            if (view instanceof PullToRefreshRecyclerView) {
                recyclerView = (PullToRefreshRecyclerView) view;
                return true;
            }

            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findRecyclerView(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole tree, adapter and tag sheet are built once per instance; later calls reuse the
        // cached wrapper.
        if (mRootView != null) return mRootView;

        this.activity = (BaseActivity2) getActivity();

        // The returned wrapper is not stored, so favItems itself is unchanged by this call.
        Collections.synchronizedList(favItems);

        LinearLayout wrapper = new LinearLayout(getActivity());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.inflater = inflater;
        // Inflated without a parent, so the layout's root layout params are not applied; the
        // wrapper supplies full-size params instead.
        View content = inflater.inflate(R.layout.seller_card_fromt_frame, null);
        wrapper.addView(content);

        mHeader = (RefreshHeaderView) content.findViewById(R.id.seller_card_front_pull);
        tagsLayout = (LinearLayout) content.findViewById(R.id.tags_layout);

        // Created here, which is why onViewCreated, running after this method, can start the first
        // load through it.
        dataManager = new FavDataManager();

        // Pull-to-refresh waits 300 ms, then reloads with only the first selected tag kept, or
        // with no filter when none is selected, and finally lets the subclass react through
        // onDataChanged.
        mHeader.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<String> selectedTags = dataManager.selectedTags;
                        if (selectedTags != null && !selectedTags.isEmpty()) {
                            // selectTag starts from an empty tag list, so after refresh only this
                            // one tag remains selected.
                            dataManager.selectTag(selectedTags.get(0));
                        } else {
                            dataManager.reset();
                        }
                        onDataChanged();
                    }
                }, 300);
            }
        });

        // Direct children of the header are checked first; findRecyclerView below searches the
        // whole content tree and overwrites the result.
        for (int i = 0; i < mHeader.getChildCount(); i++) {
            View v = mHeader.getChildAt(i);

            if (v instanceof PullToRefreshRecyclerView) {
                recyclerView = (PullToRefreshRecyclerView) v;
                break;
            }
        }

        // With no list in the layout, the bare content is returned and mRootView stays null, so
        // the next call builds everything again.
        if (!findRecyclerView(content)) return content;

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Header shows only while the first row is fully visible and no multi-select
                // action is active, for example hidden after scrolling one row down.
                boolean atTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && moreActionType == null;
                mHeader.setVisibility(atTop ? View.VISIBLE : View.GONE);
                // Scrolling closes any row whose swipe actions are open.
                adapter.refreshVisibleHolders();
            }
        });

        // Supplied by the subclass; the scroll listener above reads adapter, so it must be set
        // before any scroll event arrives.
        adapter = createAdapter();

        tagsSheet = new BottomSheetDialog(activity);
        tagsEditView = new FavSheetItemTagsEditBottomSheetDialogView(activity);
        tagsSheet.setContentView(tagsEditView);
        // The content view's parent is the sheet container that BottomSheetBehavior controls, so
        // it is only available after setContentView.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) tagsEditView.getParent());
        behavior.setPeekHeight(getSheetPeekHeight());
        // The sheet cannot be dragged away; it closes only through dismiss, which still runs the
        // listener below.
        behavior.setHideable(false);
        // Any close of the tag sheet checks for changed tags and saves them.
        tagsSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshTagSheet();
            }
        });

        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        recyclerView.setVisibleUpThreshold(0);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setOnRefreshListener(new PullToRefreshRecyclerView.RecyclerRefreshListener() {
            @Override
            public void onReachTop(PullToRefreshRecyclerView rv) {
                super.onReachTop(rv);
            }

            @Override
            public void onScrollComplete(PullToRefreshRecyclerView rv) {
                super.onScrollComplete(rv);
            }

            @Override
            public void onReachBottom(PullToRefreshRecyclerView rv) {
                super.onReachBottom(rv);
                // Reaching the bottom asks for the next page; loadNextPage reports the end of the
                // list when no more pages exist.
                dataManager.loadNextPage();
            }
        });

        // Set only after full setup, so an early return above never caches a half-built view.
        mRootView = wrapper;
        return wrapper;
    }

    public int getSheetPeekHeight() {
        // Half the screen height, for example 960 px on a 1920 px tall screen.
        return AndroidUtils.getScreenHeight(activity) / 2;
    }

    @Override
    public void onSortSelected(String sort) {
        // A new sort clears the rows and the cached result but keeps the selected tags.
        dataManager.onSortSelected(sort);
    }

    @Override
    public void onItemSelected(FavItemBase item) {
        // May remove the row from the list; refreshItem decides whether it does.
        dataManager.refreshItem(item);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.visibleToUser = visible;
        // Only the first time the sheet becomes visible schedules tracking and the count report.
        if (visible && !initialLoadScheduled) {
            initialLoadScheduled = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The superclass version is called because this class overrides
                    // trackHostScreen with an empty body.
                    FavoriteListFragment.super.trackHostScreen();

                    // A further second later the host gets the up and down counts, provided a list
                    // result has arrived by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && dataManager != null && dataManager.result != null) {
                                listener.onSheetSelected(FavoriteListFragment.this.sheet, dataManager.result.upDataSize(),
                                        dataManager.result.downDataSize());
                            }
                        }
                    }, 1000);
                }
            }, 100);
        }
    }

    @Override
    public void onRequestFailed(ApiResult result) {
        // Shows a short error toast and stops every loading indicator; every request callback in
        // this file that fails ends here.
        showHostShortToast(getString(R.string.alert_light_request_error));
        hideHostLoading();
    }

    /*============================== ViewInteractive ==============================*/
    @Override
    public void performMoreAction(FavFragmentView.MoreActionType type) {
        // Setting a type hides the pull header; the full rebind then shows or hides checkboxes for
        // the new mode.
        setMoreActionType(type);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMoreActionEnabled(FavFragmentView.MoreActionType type, boolean enabled) {
        // Always starts from an empty selection, so disabling the action leaves nothing selected.
        selectedItems.clear();

        if (enabled) {
            for (FavItemBase item : favItems) {
                // Placeholder rows are never selectable; in share mode rows whose hid is down are
                // skipped too, because they cannot be shared.
                if (isExcluded(item)) continue;
                if (type == FavFragmentView.MoreActionType.share && isItemDown(item.itemId())) continue;
                selectedItems.add(item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isMoreActionChecked(FavFragmentView.MoreActionType type) {
        // The type argument is ignored; the result depends on the current moreActionType.
        return isAllSelected();
    }

    public final boolean isAllSelected() {
        // Delete mode counts every real row, down ones included, and needs a non-empty selection;
        // for example rows [null item, A, B, blank, C] with C down give a count of 3 for delete.
        if (moreActionType == FavFragmentView.MoreActionType.delete) {
            if (selectedItems.isEmpty()) return false;

            int count = 0;
            for (FavItemBase item : favItems) {
                if (isExcluded(item)) continue;
                count++;
            }
            return count == selectedItems.size();
        }

        // Other modes count real rows that are not down, 2 in the example above; with no such rows
        // and an empty selection this returns true.
        int count = 0;
        for (FavItemBase item : favItems) {
            if (isExcluded(item) || isItemDown(item.itemId())) continue;
            count++;
        }
        return count == selectedItems.size();
    }

    public final synchronized boolean isExcluded(FavItemBase item) {
        return isPlaceholder(item.getItem());
    }

    /**
     * Null and blank rows are the only placeholders; their content is a NullFavItem or a
     * BlankFavItem.
     */
    public final synchronized boolean isPlaceholder(FavItemCompareBase item) {
        return item instanceof NullFavItem || item instanceof BlankFavItem;
    }

    public boolean hasUpdateData() {
        // True when the cached list result has at least one up hid.
        return dataManager != null && dataManager.result != null && dataManager.result.isHasUpData();
    }

    public synchronized boolean isItemDown(String hid) {
        // False before any list result exists; otherwise true when the hid appears in the result's
        // down list.
        return dataManager != null && dataManager.result != null && dataManager.result.isDown(hid);
    }

    public final synchronized void setItemChecked(FavItemBase item, boolean checked) {
        // The lookup is by itemId, so an equal-id row object from an earlier load also counts as
        // already selected.
        FavItemBase found = null;
        Iterator<FavItemBase> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            FavItemBase next = iterator.next();
            if (next.itemId().equals(item.itemId())) {
                found = next;
                break;
            }
        }

        if (checked) {
            if (found == null) {
                // The passed row is added; on uncheck the matching stored entry is removed, which
                // may be a different object with the same id.
                selectedItems.add(item);
            }
        } else if (found != null) {
            selectedItems.remove(found);
        }

        if (listener != null) {
            // The listener is told on every call, even when the selection did not change.
            listener.onItemUpdated(item.itemId(), checked);
        }
    }

    @Override
    public void confirmMoreAction() {
        if (moreActionType == null) return;

        // Nothing happens without a mode or a selection, so the caller gets no feedback in those
        // cases.
        if (selectedItems == null || selectedItems.isEmpty()) return;

        if (moreActionType == FavFragmentView.MoreActionType.delete) {
            // Delete asks the user first; share starts at once with the selected rows.
            dataManager.confirmDelete(selectedItems);
        } else if (moreActionType == FavFragmentView.MoreActionType.share) {
            dataManager.shareItems(selectedItems);
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Every sheet except community gets swipe actions; onBindViewHolder also requires the row
        // not to be down.
        return sheet != FavTabSheetBasicInfo.FavSheet.community;
    }

    public boolean isTagFuncEnabled() {
        // Reads the flag of the cached list result, so it is false until the first list response
        // has arrived.
        return dataManager.isTagFuncOn();
    }

    public List<String> getTags() {
        return dataManager.getTags();
    }

    public boolean reloadWithSort(Runnable success, Runnable failure) {
        // Callbacks are stored even when this returns false, so they still run after the next load
        // finishes.
        pendingSuccess = success;
        pendingFailure = failure;

        // Refuses until the first load has finished, so a reload cannot overlap the initial one.
        if (!isReady()) return false;

        // From now on finishLoad runs 100 ms after each load.
        delayMs = 100;

        FavTabSheetBasicInfo.FavSheet sheet = this.sheet;

        if (sheet.hasSortFloatingBtn && sheet.sortMenuDatas != null && !sheet.sortMenuDatas.isEmpty()) {
            String firstSortKey = sheet.sortMenuDatas.keySet().iterator().next();
            // clearState inside reset sets the same first sort key again, since both read the
            // first entry of the sheet's sort menu.
            dataManager.sortKey = firstSortKey;

            if (listener != null) {
                // Only sheets with a sort button tell the listener that the list is emptying.
                listener.onListEmpty();
            }
        }

        // Clears cached results, tags and sort, then requests the list and page 1; the stored
        // callbacks run after that page is merged.
        dataManager.reset();
        return true;
    }

    @Override
    public void reportCounts() {
        if (listener != null && dataManager != null && dataManager.result != null) {
            // Same report as after a list response, but sent immediately and only when a result is
            // cached.
            listener.onSheetSelected(sheet, dataManager.result.upDataSize(), dataManager.result.downDataSize());
        }
    }

    @Override
    public List<FavItemBase> getSelectedItems() {
        // The live list is returned, not a copy, so callers see later selection changes.
        return selectedItems;
    }

    @Override
    public void refresh() {
        // Leaving multi-select mode clears the selection and rebinds all rows without checkboxes.
        if (moreActionType != null) {
            setMoreActionType(null);
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        }

        // Always closes open swipe actions on the visible rows.
        if (adapter != null) adapter.refreshVisibleHolders();
    }

    public boolean isReady() {
        // Needs both a data manager and a finished first load.
        return dataManager != null && dataLoaded;
    }

    @Override
    public void showHostLoading() {
        // Hidden sheets never show the shared loading indicator.
        if (visibleToUser) super.showHostLoading();
    }

    @Override
    public void startActivity(Intent intent) {
        // All navigation from this fragment passes through the host together with this fragment as
        // page info provider.
        super.startActivityWithProvider(intent, self);
    }

    public void showTagEditor(FavItemBase item) {
        // Does nothing while the sheet is open, so a second tap cannot rebind it to another row
        // mid-edit.
        if (tagsSheet != null && !tagsSheet.isShowing()) {
            // Binds the tags of the current list result and records the row as editingItem in the
            // same call.
            tagsEditView.bind(getTags(), editingItem = item, self);
            tagsSheet.show();
        }
    }

    public final void saveItemTags() {
        if (editingItem == null) return;

        // Sends the row's own tags for its hid; on completion the tag bar is reloaded, because the
        // set of all tags may have changed.
        new FavMgr(activity).saveTags(editingItem.itemId(), editingItem.getTags(), null,
                null, new FavMgr.FavTagsCallback() {
                    @Override
                    public void onDone(String msg) {
                        dataManager.loadAllTags();
                    }
                });
    }

    @Override
    public void trackHostScreen() {

    }

    /*============================== ViewAdapter ==============================*/
    public abstract FavItemAdapter createAdapter();

    public abstract void onDataChanged();
    /*============================== DataManager ==============================*/

    public class FavDataManager implements FavFragmentView.SortSelectListener {

        /**
         * 1-based index of the last requested page; startPage, 0, means nothing has been loaded
         * since the last reset.
         */
        public int page;
        public List<String> selectedTags;
        /**
         * Cached list response with the up and down hids and tags; null forces requestList to
         * fetch it again.
         */
        public FavListResult result;

        public final int startPage;
        /**
         * Community loads with page size 9999, so in practice one page holds all of its hids;
         * other sheets load 8 rows per page.
         */
        public final int pageSize;
        /**
         * Set when a page slice is empty; canLoadMore then refuses further pages until the page
         * counter is reset.
         */
        public boolean pageEnded;
        /**
         * Tags of the result that clearState last discarded, kept so tagsChanged can compare the
         * old tag bar with the new one.
         */
        public List<String> previousTags;
        public String sortKey;
        public FavItemBase blankItem;
        public FavItemBase nullItem;
        /**
         * Parsed rows waiting to be added to favItems; a batch buffers the up response here until
         * the next response flushes both together.
         */
        public List<FavItemBase> pendingItems;

        public FavDataManager() {
            this.startPage = 0;
            // The outer fragment decides the page size, so the same manager class serves every
            // sheet.
            this.pageSize = self instanceof FavCommunityListFragment ? 9999 : 8;
            this.page = startPage;
            this.selectedTags = new ArrayList<>();
            this.pageEnded = false;
            previousTags = new ArrayList<>();
            pendingItems = Collections.synchronizedList(new ArrayList<>());
            // Fills sortKey with the sheet's default and starts with no result, no tags and page
            // 0.
            clearState();
        }

        public synchronized void loadNextPage() {
            // At page 0 loading is always allowed; otherwise it stops once pageEnded is set,
            // stopping the bottom indicator without a toast.
            if (!canLoadMore()) {
                finishRequest(false);
                return;
            }

            showHostLoading();

            Runnable loadTask = new Runnable() {
                @Override
                public void run() {
                    // The page is advanced before slicing, so the first call after a reset
                    // requests page 1.
                    incrementPage();
                    List<String> hids = getPageHids(page);

                    // A null slice on page 1 means the result has no hids at all, so the null
                    // placeholder row is added; on later pages it only means the end was passed.
                    if (hids == null) {
                        if (page == 1) {
                            favItems.add(getNullItem());
                            adapter.notifyDataSetChanged();
                        }

                        // End of list: pageEnded is set, a toast shows when the sheet is visible
                        // and not in multi-select mode, and pending reload callbacks are
                        // scheduled.
                        finishRequest(true);
                        scheduleFinishLoad();
                    } else {
                        // True marks this as a page advance, so a failed detail request steps the
                        // page back and the same page is retried on the next bottom reach.
                        requestPages(hids, true);
                    }
                }
            };

            // Runs loadTask right away when the list result is cached; otherwise after the list
            // response has been stored.
            requestList(sortKey, selectedTags, loadTask);
        }

        public void reloadCurrent() {
            // onSortSelected clears state again, so this reloads from page 1 with the same sort
            // key and selected tags.
            resetPage();
            onSortSelected(sortKey);
        }

        @Override
        public void onSortSelected(String sortKey) {
            // Tags are copied before clearState empties them, then restored so the filter survives
            // a sort change.
            List<String> tags = copySelectedTags();

            clearState();

            selectedTags = tags;
            this.sortKey = sortKey;
            // Rows are cleared and the adapter notified before the load, so the old page never
            // shows next to the new one.
            favItems.clear();
            adapter.notifyDataSetChanged();
            loadNextPage();
        }

        public boolean removeBlankItems() {
            boolean nullAdded = false;
            // When no up hids remain, the null placeholder is put in front of the rows; favItems
            // is then a plain ArrayList.
            if (!result.isHasUpData() && !favItems.contains(getNullItem())) {
                List<FavItemBase> list = new ArrayList<>();
                list.add(getNullItem());
                list.addAll(favItems);
                favItems = list;
                nullAdded = true;
            }

            // The blank separator only goes away once no item is marked as down
            boolean blankRemoved = false;
            int i = 0;
            // Stops at the first down row; reaching the end means no row is down, so the blank
            // separator has nothing left to precede.
            while (i < favItems.size() && !isItemDown(favItems.get(i).itemId())) {
                i++;
            }
            if (i == favItems.size() && favItems.remove(getBlankItem())) {
                blankRemoved = true;
            }

            // Only notifies when a row was added or removed; callers that return false must notify
            // themselves.
            boolean changed = nullAdded || blankRemoved;
            if (changed) adapter.notifyDataSetChanged();
            return changed;
        }

        public void selectTag(String tag) {
            String savedSortKey = sortKey;
            // Passing false yields an empty list, so the previous selection is dropped and at most
            // the new tag is selected.
            List<String> savedTags = copyTags(false);

            clearState();

            selectedTags = savedTags;
            sortKey = savedSortKey;

            // A null or empty tag, as passed for the all entry, leaves no filter, which loads
            // every favorite.
            if (!StringUtils.isEmpty(tag)) {
                selectedTags.add(tag);
            }

            resetPage();
            // The tag filter is sent with the list request that onSortSelected triggers after
            // clearing the cache.
            onSortSelected(sortKey);
        }

        public List<String> getTags() {
            List<String> list = new ArrayList<>();

            // Empty list before any response, and also when the response had no tags.
            if (result == null) return list;

            List<String> tags = result.tags;

            return tags != null ? tags : list;
        }

        /**
         * Filled by Gson from the list response, with the field names as JSON keys; any field can
         * be null when the key is absent.
         */
        public class FavListResult {
            Integer total;
            List<String> upHidList;
            List<String> downHidList;
            List<String> tags;
            Boolean isTagFuncOn;

            public boolean isHasUpData() {
                return upHidList != null && !upHidList.isEmpty();
            }

            public boolean isHasDownData() {
                return downHidList != null && !downHidList.isEmpty();
            }

            public boolean isHasData() {
                return isHasUpData() || isHasDownData();
            }

            public List<String> allHids() {
                // Up hids come before down hids, so paging shows every up row first; for example
                // up [a, b] and down [c] give [a, b, c].
                if (!isHasData()) return null;

                List<String> list = new ArrayList<>();

                if (isHasUpData()) list.addAll(upHidList);

                if (isHasDownData()) list.addAll(downHidList);

                return list;
            }

            /**
             * Keeps the input order and returns null instead of an empty list; for example hids
             * [a, b, c] with up list [c, a] give [a, c].
             */
            public List<String> filterHids(List<String> hids, boolean up) {
                if (hids == null || hids.isEmpty()) return null;

                List<String> tmp;
                List<String> data = new ArrayList<>();

                if (up && isHasUpData()) {
                    tmp = upHidList;
                } else if (!up && isHasDownData()) {
                    tmp = downHidList;
                } else {
                    tmp = null;
                }

                if (tmp == null || tmp.isEmpty()) return null;

                for (String hid : hids) {
                    if (tmp.contains(hid)) data.add(hid);
                }

                if (data.isEmpty()) return null;

                return data;
            }

            public boolean isDown(String hid) {
                // A one-hid lookup in the down list; false when there is no down data.
                List<String> data = filterHids(Arrays.asList(hid), false);

                return data != null && !data.isEmpty();
            }

            public int upDataSize() {
                // 0 when the list is null or empty.
                return isHasUpData() ? upHidList.size() : 0;
            }

            public int downDataSize() {
                return isHasDownData() ? downHidList.size() : 0;
            }
        }

        /*============================== TagsManager ==============================*/

        public final void loadAllTags() {
            // Only runs when the cached result enables tags, so it also stops when no result has
            // been loaded.
            if (!isTagFuncOn()) return;

            Map<String, Object> params = new HashMap<>();
            // The current selection is sent along with the sheet's tab key.
            params.put("tags", selectedTags);
            params.put("type", sheet.tabKey);

            new RequestTask(new RequestTask.RequestCallback() {
                @Override
                public Context getContext() {
                    return activity;
                }

                @Override
                public void onRequestFailed(ApiResult result) {
                    self.onRequestFailed(result);
                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    // Both the transport status and the JSON "result" flag must be true; either
                    // failure takes the fragment's error path.
                    if (!result.getStatus()) {
                        onRequestFailed(result);
                        return;
                    }

                    JsonObject root = JsonParser.parseString(result.getJsonData()).getAsJsonObject();

                    if (!root.get("result").getAsBoolean()) {
                        onRequestFailed(result);
                        return;
                    }

                    List<String> tags = new Gson().fromJson(root.get("tags"), new TypeToken<List<String>>() {
                    }.getType());

                    // Overwrites the cached tags, so getTags and the editor see the new set.
                    FavDataManager.this.result.tags = tags;

                    applyTagList(tags);
                }
            }, "favorite.list.all.tags", params).start();
        }

        public final void applyTagList(List<String> tags) {
            // Compared with previousTags before null is replaced, so a null list counts as empty.
            boolean tagsChanged = tagsChanged(tags);

            if (tags == null) {
                tags = new ArrayList<>();
            }

            boolean tagFuncOn = isTagFuncOn();

            // The bar is hidden entirely when the tag function is off.
            tagsLayout.setVisibility(tagFuncOn ? View.VISIBLE : View.GONE);

            if (!tagFuncOn) return;

            LinearLayout tagLayout = (LinearLayout) tagsLayout.findViewById(R.id.tags_layout_inner);

            tagLayout.removeAllViews();

            List<String> allTags = new ArrayList<>();

            // Without up data the leading all entry and the bar appear only when the result has
            // tags; with up data they always appear.
            if (!hasUpdateData()) {
                List<String> resultTags = result.tags;
                if (resultTags != null && !resultTags.isEmpty()) {
                    tagsLayout.setVisibility(View.VISIBLE);
                    allTags.add("全部");
                } else {
                    tagsLayout.setVisibility(View.GONE);
                }
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                allTags.add("全部");
            }

            allTags.addAll(tags);

            List<TextView> tagViews = new ArrayList<>();

            // Decides below whether to reselect or scroll; false means the all entry is already
            // shown as selected.
            boolean hasTagSelected = !selectedTags.isEmpty();
            int selectedIndex = 0;

            for (int i = 0; i < allTags.size(); i++) {
                String tag = allTags.get(i);
                TextView tagView = (TextView) inflater.inflate(R.layout.seller_card_front_tag_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // 5 dp on each side, which scrollToTag counts as 10 dp per tag.
                lp.leftMargin = lp.rightMargin = toHostPixels(5);

                tagView.setLayoutParams(lp);

                tagView.setText(tag);

                tagLayout.addView(tagView);

                tagViews.add(tagView);

                boolean isAll = i == 0;

                // The all entry is selected only when no tag is selected; other entries when their
                // text is in selectedTags.
                boolean isSelected = (selectedTags.isEmpty() && isAll) || selectedTags.contains(tag);

                if (hasTagSelected && !isAll && isSelected) {
                    selectedIndex = i;
                }

                tagView.setSelected(isSelected);
                // tagViews is filled as the loop runs, and clicks arrive only after the loop, so
                // each listener sees every tag view.
                tagView.setOnClickListener(view -> onTagClicked(tagViews, isAll, tag, view));
            }

            // With no tag selected the bar is already correct.
            if (!hasTagSelected) return;

            // A selected tag that is missing from the new list leaves selectedIndex at 0; clicking
            // the unselected all entry then drops the filter and reloads.
            if (selectedIndex == 0) {
                tagViews.get(0).performClick();
                ((HorizontalScrollView) tagLayout.getParent()).scrollTo(0, 0);
            } else if (tagsChanged) {
                int index = selectedIndex;
                // scrollToTag reads measured widths, which new views only get after a layout pass,
                // so the scroll is posted 700 ms later.
                new Handler().postDelayed(() -> scrollToTag(index, tagViews, tagLayout), 700);
            }
        }

        public final void onTagClicked(List<TextView> tagViews, boolean isAll, String tag, View view) {
            // Clicks on the selected tag and clicks during multi-select are ignored, so no reload
            // starts.
            if (view.isSelected()) return;

            if (moreActionType != null) {
                return;
            }

            // Clears the first selected view only; at most one is expected to be selected at a
            // time.
            for (TextView v : tagViews) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    break;
                }
            }

            view.setSelected(true);

            // The all entry clears the filter; any other tag becomes the only selected tag.
            dataManager.selectTag(isAll ? null : tag);
        }

        public final void scrollToTag(int index, List<TextView> tagViews, LinearLayout tagLayout) {
            int margin = toHostPixels(10);
            int scrollX = 0;

            for (int i = 0; i < index; i++) {
                // Each preceding tag adds its width plus both 5 dp margins; for example widths 120
                // and 80 px at 2x density give 120+20+80+20 = 240 px for index 2.
                scrollX += tagViews.get(i).getMeasuredWidth() + margin;
            }

            HorizontalScrollView scrollView = (HorizontalScrollView) tagLayout.getParent();
            scrollView.scrollTo(scrollX, 0);
        }

        public void requestList(String sort, List<String> tags, Runnable onSuccess) {
            showHostLoading();

            // A cached result skips the network and runs the page step at once, but the loading
            // indicator is still shown.
            if (result != null) {
                onSuccess.run();
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("type", sheet.tabKey);
            params.put("sort", sort);
            // Tags are only sent when a filter is active.
            if (tags != null && !tags.isEmpty()) {
                params.put("tags", tags);
            }

            new RequestTask(new RequestTask.RequestCallback() {
                @Override
                public Context getContext() {
                    return self.getContext();
                }

                @Override
                public void onRequestFailed(ApiResult result) {
                    self.onRequestFailed(result);
                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    JsonObject root = JsonParser.parseString(result.getJsonData()).getAsJsonObject();
                    if (!root.get("result").getAsBoolean()) {
                        self.onRequestFailed(result);
                        return;
                    }

                    // The whole response is parsed, and its top-level keys fill the hid lists,
                    // tags and tag flag.
                    FavDataManager.this.result = new Gson().fromJson(result.getJsonData(),
                            new TypeToken<FavListResult>() {
                            }.getType());

                    // A null parse becomes an empty result, so later code can dereference result
                    // without checks and sees no data.
                    FavDataManager.this.result = FavDataManager.this.result == null ? new FavListResult() : FavDataManager.this.result;
                    final FavListResult finalResult = FavDataManager.this.result;

                    // The tag bar is rebuilt before any page loads.
                    applyTagList(FavDataManager.this.result.tags);

                    // Counts reach the listener 500 ms later, or 1000 ms on community, while
                    // onSuccess below runs right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (finalResult == null) return;

                            if (listener != null) {
                                listener.onSheetSelected(sheet, finalResult.upDataSize(), finalResult.downDataSize());
                            }
                        }
                    }, self instanceof FavCommunityListFragment ? 1000 : 500);

                    onSuccess.run();
                }
            }, "favorite.list.all", params).start();
        }

        public void shareItem(FavItemBase tmp) {
            Object itemOb = tmp.getItem();

            // Only sell, rent and nc rows can be shared; any other content does nothing.
            boolean isNc = itemOb instanceof FavNcItem;
            boolean isSell = itemOb instanceof FavSellItem;
            boolean isRent = itemOb instanceof FavRentItem;

            if (isSell || isRent || isNc) {
                if (listener != null) {
                    listener.onLoadStart();
                }

                // The share starts 50 ms after onLoadStart has been sent to the listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRent || isSell) {
                            activity.shareItems(Arrays.asList((Item) itemOb), ActivityAdapter.ShareFrom.favList);
                        } else if (isNc) {
                            activity.shareNcItems(Arrays.asList((NcItem) itemOb), ActivityAdapter.ShareFrom.favList);
                        }
                    }
                }, 50);
            }
        }

        public void shareItems(List<FavItemBase> items) {
            List<Item> itemList = new ArrayList<>();
            List<NcItem> ncList = new ArrayList<>();

            for (FavItemBase tmp : items) {
                Object itemOb = tmp.getItem();

                // Sell and rent rows go to one list, nc rows to another; other rows are dropped.
                if (itemOb instanceof FavSellItem || itemOb instanceof FavRentItem) {
                    itemList.add((Item) itemOb);
                } else if (itemOb instanceof FavNcItem) {
                    ncList.add((NcItem) itemOb);
                }
            }

            if (itemList.isEmpty() && ncList.isEmpty()) return;

            // The nc sheet shares only nc rows; every other sheet shares only sell and rent rows.
            if (sheet == FavTabSheetBasicInfo.FavSheet.nc) {
                activity.shareNcItems(ncList, ActivityAdapter.ShareFrom.favList);
            } else {
                activity.shareItems(itemList, ActivityAdapter.ShareFrom.favList);
            }

            // onLoadStart reaches the listener 500 ms after the share was started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadStart();
                    }
                }
            }, 500);
        }

        public List<String> getPageHids(int page) {
            if (result != null && result.isHasData()) {
                List<String> pageHids = new ArrayList<>();

                List<String> allHids = result.allHids();

                int size = allHids.size();

                // Pages are 1-based; with 20 hids and pageSize 8, page 1 is [0, 8), page 2 [8,
                // 16), page 3 [16, 20), and page 4 starts at 24, past the last index 19, so it
                // returns null.
                int from = (page - 1) * pageSize;
                int to = pageSize * page;

                if (size - 1 < from) return null;

                to = to > size ? size : to;

                // subList is a view of the list allHids just built, so each call gets its own
                // backing list.
                pageHids = allHids.subList(from, to);
                return pageHids;
            } else {
                return null;
            }
        }

        public void reset() {
            // reloadCurrent calls clearState again through onSortSelected; the filter is dropped
            // because selectedTags is empty at that point.
            clearState();
            reloadCurrent();
        }

        public void incrementPage() {
            updatePage(true, false);
        }

        public FavItemBase getNullItem() {
            // One null row per manager is reused, so contains and remove checks always compare
            // against the same object.
            if (nullItem != null) return nullItem;

            nullItem = new FavItemBase();
            nullItem.setItem(new NullFavItem());

            return nullItem;
        }

        public void requestPages(List<String> hids, boolean increment) {
            // The page's hids are split by the cached result; hids that are in neither list are
            // dropped.
            List<String> upList = filterResultHids(hids, true);
            List<String> downList = filterResultHids(hids, false);

            // Nothing to fetch; no request starts and no callback runs.
            if (upList == null && downList == null) return;

            final int startValue = page;

            // Only page advances can be undone; refills after a delete pass false and keep the
            // page unchanged.
            Runnable revert = increment ? new Runnable() {
                @Override
                public void run() {
                    // Steps back at most once per batch: with startValue 2, the first failure sets
                    // page 1, and later failures see startValue - 1 and stop.
                    if (page == 0 || page == startValue - 1) return;

                    page--;
                }
            } : null;

            new FavBatchRequest(downList, upList, new FavoriteListFragment.BatchRequestListener() {
                @Override
                public void onFailure(ApiResult result) {
                    if (revert != null) {
                        revert.run();
                    }

                    self.onRequestFailed(result);
                }

                @Override
                public void onSuccess(List<ApiResult> results) {
                    int resultSize = results.size();

                    for (ApiResult result : results) {
                        // One bad JSON flag fails the whole batch before any row is added.
                        if (!checkResponse(result)) {
                            onRequestFailed(result);

                            if (revert != null) {
                                revert.run();
                            }

                            return;
                        }
                    }

                    for (int i = 0; i < resultSize; i++) {
                        ApiResult body = results.get(i);

                        // Index 0 holds the up response when up hids exist; it is buffered unless
                        // it is the only response, so it is flushed together with the first down
                        // response.
                        if (upList != null && i == 0) {
                            processSingle(body, resultSize == 1);
                        } else {
                            // Each down response is flushed on its own and may insert the blank
                            // separator; for example up [a, b] with down [c, d] yields a, b,
                            // blank, c, then d.
                            processResponse(body, true, true);
                        }
                    }
                }
            }).execute();
        }

        public FavItemBase getBlankItem() {
            // Single instance per manager, like the null row, so placeholder checks always find
            // the same object.
            if (blankItem != null) return blankItem;

            blankItem = new FavItemBase();
            blankItem.setItem(new BlankFavItem());

            return blankItem;
        }

        public final boolean checkResponse(ApiResult result) {
            JsonObject root = JsonParser.parseString(result.getJsonData()).getAsJsonObject();
            // Reads the JSON "result" flag; a missing key or invalid JSON throws instead of
            // returning false.
            return root.get("result").getAsBoolean();
        }

        public final boolean processSingle(ApiResult result, boolean isSingleDataType) {
            // The second argument decides whether the rows are flushed now or left in pendingItems
            // for the next response.
            return processResponse(result, isSingleDataType, false);
        }

        public final synchronized boolean processResponse(ApiResult result, boolean clearIfSuccess, boolean includeBlankMarker) {
            JsonObject root = JsonParser.parseString(result.getJsonData()).getAsJsonObject();

            if (!checkResponse(result)) {
                onRequestFailed(result);
                return false;
            }

            // The Gson type comes from the sheet, so each sheet parses its own item class.
            List<FavItemBase> items = new Gson().fromJson(root.get("data"), sheet.reflectType);
            List<FavItemBase> targetList = items;

            if (includeBlankMarker) {
                // A blank separator is needed before this down response unless the last shown row
                // is already down; for example it is added after an up row but not after another
                // down row.
                boolean needsBlank = favItems.isEmpty() || !isItemDown(favItems.get(favItems.size() - 1).itemId());

                if (needsBlank) {
                    FavItemBase blank = getBlankItem();
                    boolean alreadyHasBlank = favItems.contains(blank);

                    // The separator is inserted at most once per list, because the same blank
                    // object is checked.
                    if (!alreadyHasBlank) {
                        List<FavItemBase> merged = new ArrayList<>();
                        merged.add(blank);
                        merged.addAll(items);
                        targetList = merged;
                    }
                }
            }

            // On page 1 without up data, the null row goes first, ahead of any separator, so the
            // empty message sits at the top.
            if (page == 1 && !this.result.isHasUpData()) {
                FavItemBase nullItem = getNullItem();
                boolean alreadyHasNull = favItems.contains(nullItem);

                if (!alreadyHasNull) {
                    List<FavItemBase> merged = new ArrayList<>();
                    merged.add(nullItem);
                    merged.addAll(targetList);
                    targetList = merged;
                }
            }

            pendingItems.addAll(targetList);

            // A buffered response stops here; its rows appear when a later response is flushed.
            if (!clearIfSuccess) return true;

            // Flushes everything buffered, including rows from earlier responses of the same
            // batch.
            favItems.addAll(pendingItems);

            // Only the sell list passes its items to trackHostItemList, and down items are left out.
            if (self instanceof SellFragment) {
                List<Item> sellableItems = new ArrayList<>();

                for (FavItemBase item : pendingItems) {
                    Object itemOb = item.getItem();

                    if (!(itemOb instanceof FavSellItem)) {
                        LOG.debug(String.format("==>itemOb: not FavSellItem >>>%s<<<", itemOb));
                        continue;
                    }

                    FavSellItem sellItem = (FavSellItem) itemOb;

                    if (isItemDown(String.valueOf(sellItem.getHid()))) {
                        LOG.debug(String.format("==>is off Item ignore, favSellItem.getHid(): >>>%s<<<", sellItem.getHid()));
                    } else {
                        sellableItems.add(sellItem);
                    }
                }

                if (!sellableItems.isEmpty()) {
                    trackHostItemList(sellableItems, EventNames.favoriteRegularList);
                }
            }

            adapter.notifyDataSetChanged();

            // A new list replaces the buffer instead of clearing it, so favItems never shares the
            // list just added.
            pendingItems = Collections.synchronizedList(new ArrayList<>());

            hideHostLoading();
            // Marks the data as loaded and schedules finishLoad, so stored reload callbacks run
            // after each flushed response.
            scheduleFinishLoad();

            return true;
        }

        public void resetPage() {
            updatePage(false, true);
        }

        public void finishRequest(boolean showToast) {
            // In multi-select mode the end is not recorded, so a later bottom reach tries again.
            if (moreActionType == null) {
                pageEnded = true;
                if (showToast && visibleToUser) {
                    showHostShortToast("已載入完畢！");
                }
            }

            hideHostLoading();
        }

        public final boolean canLoadMore() {
            // Page 0 always allows a load, so a reset list can load even when pageEnded is still
            // true.
            return startPage == page || !pageEnded;
        }

        public synchronized void updatePage(boolean increment, boolean reset) {
            // Both flags false leaves the page unchanged; increment wins when both are true.
            synchronized (lock) {
                if (increment) {
                    page++;
                } else if (reset) {
                    page = startPage;
                }
            }
        }

        public void clearState() {
            LinkedHashMap<String, String> sortMap = sheet.sortMenuDatas;

            boolean hasSortMap = sortMap != null && !sortMap.isEmpty();

            // The sort menu is a LinkedHashMap, so its first inserted key is the default sort;
            // without a menu the sort is null.
            this.sortKey = hasSortMap ? sortMap.keySet().iterator().next() : null;

            resetPage();

            if (result != null) {
                // The old tags are kept before the result is dropped, so the next tag bar can
                // detect changes.
                previousTags = result.tags;
            }

            // A null result forces requestList to fetch the list again.
            result = null;

            pageEnded = false;
            this.selectedTags = new ArrayList<>();
        }

        public final void scheduleFinishLoad() {
            // dataLoaded is set before the delay, so isReady turns true at once.
            dataLoaded = true;
            new Handler().postDelayed(() -> finishLoad(), delayMs);
        }

        public final void finishLoad() {
            // Closes open swipe actions on the visible rows before the callbacks run.
            adapter.refreshVisibleHolders();

            if (pendingFailure != null) {
                pendingFailure.run();
                pendingFailure = null;
            }
            if (pendingSuccess != null) {
                pendingSuccess.run();
                pendingSuccess = null;
            }
        }

        /*============================== TagHandler ==============================*/
        public final List<String> copySelectedTags() {
            return copyTags(true);
        }

        public final List<String> copyTags(boolean includeTags) {
            List<String> list = new ArrayList<>();
            // false always yields an empty list, which selectTag uses to drop the old selection.
            if (!includeTags) return list;
            if (selectedTags != null && !selectedTags.isEmpty()) {
                list.addAll(selectedTags);
            }
            return list;
        }

        public final boolean tagsChanged(List<String> tags) {
            List<String> prev = previousTags != null ? previousTags : new ArrayList<>();
            List<String> next = tags != null ? tags : new ArrayList<>();
            int old = prev.size();
            int cur = next.size();

            // A different tag count always counts as a change, for example 3 tags before and 4
            // now.
            if (old != cur) return true;

            // With equal counts only the position of the first selected tag matters; for example
            // old [x, y] and new [y, x] with y selected give 1 and 0, so true.
            if (selectedTags != null && !selectedTags.isEmpty()) {
                String selectedTag = selectedTags.get(0);
                return prev.indexOf(selectedTag) != next.indexOf(selectedTag);
            }

            // Equal counts with no selection count as unchanged, even when the tag texts differ.
            return false;
        }

        public boolean isTagFuncOn() {
            if (result == null) return false;
            Boolean on = result.isTagFuncOn;
            // A missing flag counts as off.
            return on != null ? on : false;
        }

        public List<String> filterResultHids(List<String> hids, boolean up) {
            // Null until a list result has arrived, which requestPages treats as nothing to fetch.
            return result != null ? result.filterHids(hids, up) : null;
        }

        public synchronized void refreshItem(FavItemBase item) {
            // Only acts while the tag bar is shown, a tag filter is active and the adapter exists.
            if (tagsLayout.getVisibility() != View.VISIBLE
                    || selectedTags.isEmpty()
                    || adapter == null) return;

            if (!hasUpdateData()) return;

            // The row is only removed from the local list and result, with no delete request to
            // the server.
            removeItem(item);
        }

        public synchronized void removeItem(FavItemBase item) {
            removeItems(Arrays.asList(item));
        }

        public synchronized void removeItems(List<FavItemBase> items) {
            Runnable onRemoved = new FavItemRemover(items).onRemoved;
            // Runs the local removal at once, with no dialog and no server call.
            onRemoved.run();
        }

        public synchronized void confirmDelete(List<FavItemBase> items) {
            if (items == null || items.isEmpty()) return;

            // The remover is built before the dialog, so refill hids are worked out from the rows
            // shown when delete was requested.
            FavItemRemover remover = new FavItemRemover(items);
            final Runnable onRemoved = remover.onRemoved;

            // One row gets a fixed message; more rows get a message with the count.
            final String content = items.size() == 1 ? "確定要刪除這筆追蹤嗎?" :
                    String.format("確定要刪除%s筆追蹤嗎?", items.size());

            AlertDialog.Builder builder = AndroidUtils.createTitledMessageDialog(getContext(), "刪除追蹤",
                    content);

            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", sheet.tabKey);
                    // The server receives every selected hid in one request.
                    params.put("deleteHidList", remover.hidsToRemove);

                    new RequestTask(new RequestTask.RequestCallback() {
                        @Override
                        public Context getContext() {
                            return self.getContext();
                        }

                        @Override
                        public void onRequestFailed(ApiResult result) {
                            self.onRequestFailed(result);
                        }

                        @Override
                        public void onRequestSuccess(ApiResult result) {
                            JsonObject root = JsonParser.parseString(result.getJsonData())
                                    .getAsJsonObject();
                            boolean requestSuccess = root.get("result").getAsBoolean();

                            if (!requestSuccess) {
                                onRequestFailed(result);
                                return;
                            }

                            // Local removal runs only after the server confirms; then the tag bar
                            // is reloaded, since deleted rows may have carried the last use of a
                            // tag.
                            onRemoved.run();
                            loadAllTags();
                        }
                    }, "favorite.list.delete", params).start();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only closes the dialog; the selection is kept.
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();
            AndroidUtils.styleDialogButtons(getContext(), alertDialog, Color.parseColor("#0987DC"), null);

            alertDialog.show();
        }

        public synchronized void confirmDeleteOne(FavItemBase item) {
            confirmDelete(Arrays.asList(item));
        }

        public class FavItemRemover {

            /**
             * Hids of the rows being deleted, in the order given.
             */
            public final List<String> hidsToRemove = new ArrayList<>();
            /**
             * Hids that directly follow the last shown row, at most one per deleted row, fetched
             * after deletion to refill the page.
             */
            public final List<String> remainingHids = new ArrayList<>();
            public final List<FavItemBase> items;

            public Runnable onRemoved;

            public FavItemRemover(List<FavItemBase> items) {
                this.items = items;
                prepareRemoval();
            }

            public final void prepareRemoval() {
                for (FavItemBase item : items) {
                    // Duplicate rows in the input produce duplicate hids here.
                    hidsToRemove.add(item.itemId());
                }

                // Needs a loaded result and at least one shown row, because the last row and the
                // hid list are read directly.
                int listSize = favItems.size();
                int deleteSize = hidsToRemove.size();

                // Collects the hids that follow the last shown item so the list can be refilled after deletion
                FavItemBase anchor = favItems.get(listSize - 1);
                // Stays -1 until the last shown row's hid is found, then counts collected hids;
                // for example with hids a to j, rows a to h shown and 2 deleted, i and j are
                // collected.
                int startIdx = -1;

                for (String hid : result.allHids()) {
                    if (hid.equals(anchor.itemId())) {
                        startIdx++;
                        continue;
                    }

                    if (startIdx < 0 || startIdx >= deleteSize) {
                        continue;
                    }

                    remainingHids.add(hid);

                    startIdx++;
                    if (startIdx == deleteSize) break;
                }

                // Built now and run later, either straight away for local removal or after the
                // server confirms a delete.
                onRemoved = new Runnable() {
                    @Override
                    public void run() {
                        List<String> dropHids = new ArrayList<>();

                        // Deleted hids leave the up and down lists, so paging, isDown and the
                        // counts match the remaining rows.
                        if (result.isHasUpData()) {
                            for (String hid : result.upHidList) {
                                for (String target : hidsToRemove) {
                                    if (!hid.equals(target)) continue;

                                    dropHids.add(hid);
                                }
                            }

                            if (!dropHids.isEmpty()) {
                                result.upHidList.removeAll(dropHids);
                                dropHids.clear();
                            }
                        }

                        if (result.isHasDownData()) {
                            for (String hid : result.downHidList) {
                                for (String target : hidsToRemove) {
                                    if (!hid.equals(target)) continue;

                                    dropHids.add(hid);
                                }
                            }

                            if (!dropHids.isEmpty()) {
                                result.downHidList.removeAll(dropHids);
                                dropHids.clear();
                            }
                        }

                        // Uses equals on the row objects, unlike the id matching used for hids
                        // above.
                        favItems.removeAll(items);

                        if (remainingHids != null && !remainingHids.isEmpty()) {
                            // false keeps the page counter unchanged whatever happens to the
                            // refill request.
                            requestPages(remainingHids, false);
                        }

                        // removeBlankItems notifies only when it changed placeholders, so the
                        // adapter is notified here otherwise.
                        if (!removeBlankItems()) {
                            adapter.notifyDataSetChanged();
                        }

                        if (listener != null) {
                            // The host gets the counts after removal, so tab badges follow
                            // deletes.
                            listener.onSheetSelected(sheet, result.upDataSize(), result.downDataSize());
                        }
                    }
                };
            }
        }
    }

    /**
     * Content of the null placeholder row, which marks a list with no up data.
     */
    public class NullFavItem implements FavItemCompareBase {

        @Override
        public String itemId() {
            return "null";
        }

        @Override
        public String itemObjind() {
            return "null";
        }
    }

    /**
     * Content of the blank separator row placed before down rows.
     */
    public class BlankFavItem implements FavItemCompareBase {

        @Override
        public String itemId() {
            return "";
        }

        @Override
        public String itemObjind() {
            return "";
        }
    }

    /**
     * onSuccess runs once with every response; onFailure runs once for each failed request.
     */
    public interface BatchRequestListener {
        void onSuccess(List<ApiResult> results);

        void onFailure(ApiResult result);
    }

    public class FavBatchRequest {

        /**
         * Each down hid gets its own request, at result slot index plus upCount.
         */
        public List<String> downHids;
        public List<String> upHids;
        public List<RequestTask> requests;
        public List<ApiResult> results;
        public FavoriteListFragment.BatchRequestListener listener;

        /**
         * Number of requests whose responses must all arrive before onSuccess fires.
         */
        public int expectedCount;

        public FavBatchRequest(List<String> downHids, List<String> upHids, FavoriteListFragment.BatchRequestListener listener) {
            this.requests = new ArrayList<>();
            this.results = new ArrayList<>();

            this.downHids = downHids;
            this.upHids = upHids;
            this.listener = listener;

            // All up hids share one request, every down hid gets its own request
            boolean needsUp = upHids != null && !upHids.isEmpty();
            boolean needsDown = downHids != null && !downHids.isEmpty();

            int upCount = needsUp ? 1 : 0;
            int downCount = needsDown ? downHids.size() : 0;

            expectedCount = upCount + downCount;

            // With no hids there are no requests, and execute does nothing.
            if (expectedCount == 0) return;

            // Slots are pre-filled with null so responses can be stored by index in any arrival
            // order.
            results = Collections.synchronizedList(new ArrayList<>(expectedCount));
            for (int i = 0; i < expectedCount; i++) {
                results.add(null);
            }

            if (needsUp) {
                requests.add(buildUpRequest());
            }

            if (needsDown) {
                for (int i = 0; i < downHids.size(); i++) {
                    // Down requests take the slots after the up request; for example up plus 3
                    // down hids use slot 0 for up and 1 to 3 for down.
                    RequestTask tmp = buildDownRequest(downHids.get(i), i + upCount);
                    requests.add(tmp);
                }
            }
        }

        public void execute() {
            // Nothing runs and no callback fires when the batch is empty.
            if (requests == null || requests.isEmpty()) return;

            // Requests are started together and can finish in any order.
            showHostLoading();
            for (RequestTask request : requests) {
                request.start();
            }
        }

        public final RequestTask buildUpRequest() {
            if (upHids == null || upHids.isEmpty()) return null;

            final FavoriteListFragment.BatchRequestListener callback = listener;
            final String apiAction = sheet.detailUpApi;
            // The up request always uses slot 0, the first slot, because it is added first.
            final int requestIndex = 0;

            Map<String, Object> formParameters = new HashMap<>();
            formParameters.put("hidList", upHids);

            return new RequestTask(new RequestTask.RequestCallback() {
                @Override
                public Context getContext() {
                    return self.getContext();
                }

                @Override
                public void onRequestFailed(ApiResult result) {
                    // The slot index comes back as the request's state data; a failed slot stays
                    // null, so checkAllDone cannot reach the count and onSuccess never fires.
                    int index = (int) result.getStateData();
                    results.set(index, null);

                    callback.onFailure(result);

                    checkAllDone("onRequestFailed");
                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    int index = (int) result.getStateData();

                    LOG.debug(String.format("index: >>>%s<<<, mFavSheet.name(): %s", index, sheet.name()));

                    results.set(index, result);

                    // Whichever response fills the last slot triggers onSuccess, with results in
                    // slot order.
                    if (checkAllDone("onRequestSuccess")) {
                        callback.onSuccess(results);
                    }
                }
            }, apiAction, formParameters, new Integer(requestIndex));
        }

        private RequestTask buildDownRequest(String hid, int index) {
            final FavoriteListFragment.BatchRequestListener callback = listener;
            final String apiAction = sheet.detailDownApi;

            // A down request carries a single hid.
            List<String> hidList = Arrays.asList(hid);
            Map<String, Object> formParameters = new HashMap<>();
            formParameters.put("hidList", hidList);

            return new RequestTask(new RequestTask.RequestCallback() {
                @Override
                public Context getContext() {
                    return self.getContext();
                }

                @Override
                public void onRequestFailed(ApiResult result) {
                    int index2 = (int) result.getStateData();
                    results.set(index2, null);

                    callback.onFailure(result);

                    checkAllDone("onRequestFailed");
                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    int index2 = (int) result.getStateData();
                    results.set(index2, result);
                    if (checkAllDone("onRequestSuccess")) {
                        callback.onSuccess(results);
                    }
                }
            }, apiAction, formParameters, new Integer(index));
        }

        public final boolean checkAllDone(String tag) {
            int complete = 0;
            for (ApiResult r : results) {
                // Counts filled slots; done when that equals expectedCount, for example 4 of 4.
                if (r != null) complete++;
            }

            return complete == expectedCount;
        }
    }

    public abstract class FavItemAdapter<VH extends FavItemHolder> extends RecyclerView.Adapter<VH> {

        /**
         * Last holder created; refreshVisibleHolders returns early until one exists.
         */
        public VH holder;

        public abstract VH createItemHolder(View paramView);

        public abstract void bindItemHolder(VH paramVH, FavItemBase paramFavItemBase, View.OnClickListener paramOnClickListener);

        public abstract void onItemClick(FavItemBase item, VH holder2);

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one common frame, and the sheet's own item layout is placed inside
            // its content container.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.seller_card_front_list_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View childView = LayoutInflater.from(getContext()).inflate(sheet.itemMainLayoutResId, null);

            childView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ((RelativeLayout) view.findViewById(R.id.seller_card_front_list_item_content)).addView(childView);

            holder = createItemHolder(view);

            return holder;
        }

        @Override
        public synchronized void onBindViewHolder(VH h, int position) {
            FavItemBase item = favItems.get(position);
            // Down state, placeholder state and mode are read once and used by the listeners
            // created below.
            boolean down = isItemDown(item.itemId());
            boolean hiddenItem = isExcluded(item);
            // Checkboxes start hidden in normal mode or for real rows; in multi-select mode the
            // block further down sets their final visibility.
            boolean hideBtnActions = moreActionType == null | !hiddenItem;
            int visibility = hideBtnActions ? View.GONE : View.VISIBLE;

            CheckBox checkBox = h.checkBox;

            View selectView = h.selectView;

            checkBox.setVisibility(visibility);
            setVisibilityAndFront(selectView, visibility);
            // Swipe stays enabled whenever the checkbox starts hidden, which includes real rows in
            // multi-select mode.
            h.swipeLayout.setEnabledSwipe(hideBtnActions);

            if (hideBtnActions) {
                // The listener only writes debug logs of the swipe state.
                h.swipeLayout.setOnActionsListener(new SwipeLayout.SwipeActionsListener() {

                    @Override
                    public void onClose() {
                        LOG.debug(String.format("==>position %s: >>>%s<<<, visiable=> share: %s, delete: %s",
                                "onClose", position, h.swipeShareView.getVisibility() == View.VISIBLE,
                                h.swipeDeleteView.getVisibility() == View.VISIBLE));
                    }

                    @Override
                    public void onOpen(int i, boolean b) {
                        LOG.debug(String.format("==>position %s: >>>%s<<< visiable=> share: %s, delete: %s",
                                "onOpen", position, h.swipeShareView.getVisibility() == View.VISIBLE,
                                h.swipeDeleteView.getVisibility() == View.VISIBLE));
                    }
                });
            }

            selectView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the select area toggles the checkbox.
                    checkBox.performClick();
                }
            });
            // The listener is replaced before setChecked, so a recycled holder's earlier listener
            // cannot update the wrong row.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setItemChecked(item, isChecked);
                }
            });
            // When the checked state changes, the new listener fires and calls setItemChecked with
            // the value just read, which also notifies the host listener.
            checkBox.setChecked(selectedItems.contains(item));

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Placeholder rows ignore row clicks.
                    if (hiddenItem) return;
                    onItemClick(item, h);
                }
            };

            if (moreActionType != null) {
                if (moreActionType == FavFragmentView.MoreActionType.share) {
                    // In share mode down rows get no checkbox; in delete mode only placeholders
                    // lack one.
                    visibility = down ? View.GONE : View.VISIBLE;
                    checkBox.setVisibility(visibility);
                    selectView.setVisibility(visibility);
                    setVisibilityAndFront(selectView, visibility);
                } else {
                    visibility = hiddenItem ? View.GONE : View.VISIBLE;
                    checkBox.setVisibility(visibility);
                    setVisibilityAndFront(selectView, visibility);
                }
            }

            // Recycled holders may still show open actions from another row, so they are closed.
            if (h.swipeLayout.isRightOpen()) {
                h.swipeLayout.close();
            }

            // The swipe action appears only on sheets where isSwipeEnabled is true and only for
            // rows that are not down. Its click shares the item.
            boolean swipeEnabled = isSwipeEnabled() && !down;
            visibility = swipeEnabled ? View.VISIBLE : View.GONE;
            h.swipeShareView.setVisibility(visibility);

            if (swipeEnabled) {
                h.swipeShareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataManager.shareItem(item);
                    }
                });
            }

            // Delete is offered on every row and asks for confirmation first.
            visibility = View.VISIBLE;
            h.swipeDeleteView.setVisibility(visibility);
            h.swipeDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataManager.confirmDeleteOne(item);
                }
            });

            h.rootLayout.setOnClickListener(clickListener);
            // The null placeholder shows emptyStateView. A click on emptySearchLink opens the search
            // for the sheet type, or a looked-up link on the nc sheet.
            visibility = item.getItem() instanceof NullFavItem ? View.VISIBLE : View.GONE;
            // Only the null row shows the empty message.
            h.emptyStateView.setVisibility(visibility);
            h.emptySearchLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable navigateAction = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            // Rent opens rent search; sell and community open sell search; nc
                            // opens the link looked up by that string key; other sheets do
                            // nothing.
                            switch (sheet) {
                                case rent:
                                    intent = new Intent(getContext(), RentSearchActivity2.class);
                                    break;
                                case sell:
                                case community:
                                    intent = new Intent(getContext(), SellSearchActivity3.class);
                                    break;

                                case nc:
                                    activity.openLink(lookupHostString("nc_item_list"));
                                    return;
                                default:
                                    return;
                            }

                            activity.startActivity(intent);
                        }
                    };

                    // In multi-select mode the listener first refreshes the list, then navigation
                    // follows 100 ms later.
                    if (moreActionType != null) {
                        listener.onListRefreshed();
                        new Handler().postDelayed(navigateAction, 100);
                        return;
                    }
                    navigateAction.run();
                }
            });
            visibility = item.getItem() instanceof BlankFavItem ? View.VISIBLE : View.GONE;
            // Only the blank separator shows the tag container; its label text depends on whether
            // the sheet is nc.
            h.tagContainer.setVisibility(visibility);
            String text = sheet == FavTabSheetBasicInfo.FavSheet.nc ? "已下架或完銷" : "已下架或成交";
            h.tagText.setText(text);
            visibility = hiddenItem ? View.GONE : View.VISIBLE;
            // Placeholder rows hide swipe and more actions, and return before the subclass binds
            // item fields.
            h.swipeLayout.setVisibility(visibility);
            h.moreView.setVisibility(visibility);

            if (hiddenItem) return;

            if (h.extraView != null) {
                // The tag button shows only when tags are enabled and the row is not down; the
                // main content then leaves 60 dp of room on the right.
                if (isTagFuncEnabled() && !down) {
                    ViewGroup.MarginLayoutParams params;
                    h.extraView.setVisibility(View.VISIBLE);
                    params = (ViewGroup.MarginLayoutParams) h.mainLayout.getLayoutParams();
                    params.rightMargin = toHostPixels(60);
                    h.extraView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the tag editor in normal mode when the swipe is closed;
                            // otherwise it acts like a row click.
                            if (moreActionType == null && !h.swipeLayout.isRightOpen()) {
                                showTagEditor(item);
                            } else {
                                clickListener.onClick(v);
                            }
                        }
                    });
                } else {
                    ViewGroup.MarginLayoutParams params;
                    h.extraView.setVisibility(View.GONE);
                    // Without the tag button the right margin is removed, and the header's top
                    // margin is set to 0 as well.
                    params = (ViewGroup.MarginLayoutParams) h.mainLayout.getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) mHeader.getLayoutParams()).topMargin = 0;
                    params.rightMargin = 0;
                }
            }

            // The subclass binds the item's own fields last, with the same click listener as the
            // row.
            bindItemHolder(h, item, clickListener);
        }

        public final void setVisibilityAndFront(View view, int vis) {
            view.setVisibility(vis);

            if (vis == View.VISIBLE) {
                // A visible view is brought to the front so it stays above sibling views in its
                // parent.
                view.bringToFront();
            }
        }

        @Override
        public int getItemCount() {
            return favItems.size();
        }

        public synchronized void refreshVisibleHolders() {
            // Both positions are RecyclerView.NO_POSITION when nothing is shown, and then the loop
            // does not run.
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();

            if (holder == null) return;

            // Walks positions from the first visible one up to the last visible one, stopping
            // before it.
            while (start < end) {
                FavItemHolder ve = (FavItemHolder) recyclerView.findViewHolderForAdapterPosition(start);

                // Positions without a bound holder are skipped.
                if (ve != null) ve.closeSwipeIfOpen();

                start++;
            }
        }
    }
}
