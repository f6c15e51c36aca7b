/*
 * Runs a tabbed favorites screen. The first time it becomes visible it asks the server for counts
 * per favorite type, then builds one tab per returned entry, each hosting a page fragment in a
 * pager whose swiping is turned off. FavToolbar owns the floating map and sort buttons and one
 * sort menu per FavSheet. Its ActionBar switches the top bar between a normal state (showRunnable)
 * and a share or delete selection state (hideRunnable). The current page reports back through
 * FavFragmentCallback, and the map and sort counts it reports decide which buttons show.
 * openSheetByObjind and openSheetByWvAct jump to a matching tab through openSheet and
 * TabSwitchTask, using the pending key lists to drop repeated requests.
 */
package com.zennotia.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.acmn.widget.ViewPagerFixed;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity2;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.data.FavItemBase;
import com.zennotia.mobile.data.FavTabSheetBasicInfo;
import com.zennotia.mobile.data.FavTabSheetBasicInfo.FavSheet;
import com.zennotia.mobile.ui.PagedTabHost;
import com.zennotia.mobile.ui.SortHeaderView;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavFragmentView extends ActivityBridgeFragment
        implements PagedTabHost.TabChangeListener, FavFragmentCallback {

    public static final Logger LOG = LoggerFactory.getLogger(FavFragmentView.class);

    /**
     * Lets inner classes and anonymous listeners hand this fragment on as the FavFragmentCallback,
     * as in new ActionBar(self, rootView) and fragment.setCallback(self).
     */
    public final FavFragmentView self = this;

    /**
     * Assigned in onCreateView before createView runs, because createView, initMoreMenu and the
     * tab building in onRequestSuccess all read these fields.
     */
    public Context context;
    public BaseActivity2 activity;
    public FragmentManager fragmentManager;
    public LayoutInflater inflater;
    /**
     * Built by initMoreMenu over the more-menu layout that is inflated into the root container.
     */
    public ToolbarHelper moreMenu;

    /**
     * Created at the end of createView and null until then. getCurrentFragment returns null and
     * onTabChanged does nothing while it is unset.
     */
    public PagedTabHost tabManager;
    /**
     * Also serves as the view cache: createView returns toolbar.rootView when it is already set,
     * so a second onCreateView reuses the same view tree and tabs.
     */
    public FavToolbar toolbar;

    /**
     * dataRequested stops a second count request on later visible transitions. It goes back to
     * false on a failed request or when a reply leaves countData null, so the next visible
     * transition asks again. viewCreated is set in onViewCreated.
     */
    public boolean dataRequested, viewCreated;

    /**
     * Filled by Gson from the reply's "count" array, one element per tab.
     */
    public List<CountData> countData;
    /**
     * Filled in reply order in onRequestSuccess, and tabs are added in the same loop, so index i
     * here matches tab index i in tabManager. selectCurrentTab and updateFloatingButtons index
     * this list by the current tab index, so they need the tabs to be built first.
     */
    public List<FavTabSheetBasicInfo> tabSheets = new ArrayList<FavTabSheetBasicInfo>();

    /**
     * Re-read from tabSheets at the current tab index by selectCurrentTab and
     * updateFloatingButtons. While it is null, taps on the sort button do nothing.
     */
    public FavTabSheetBasicInfo currentSheet;
    /**
     * Both counts come from the current page through onSheetSelected. hasMapItems tests
     * mapItemCount > 0 and hasSortItems tests the sum. For example, map 0 and sort 1 give
     * hasSortItems true and hasMapItems false.
     */
    public int mapItemCount = 0;
    public int sortItemCount = 0;

    /**
     * Held by openSheet while it starts the first step of a tab open.
     */
    public final Object editLock = new Object();
    /**
     * Keys of tab opens still in progress. openSheet adds a key, and TabSwitchStep.onCheckComplete
     * or TabSwitchTask.removeFromPending removes it, possibly from other posted callbacks, hence
     * the synchronized wrappers.
     */
    public final List<String> pendingWvActs =
            Collections.synchronizedList(new ArrayList<String>());
    public final List<String> pendingObjinds =
            Collections.synchronizedList(new ArrayList<String>());

    /**
     * Implemented by page fragments that want the chosen sort key. getCurrentSortListener returns
     * the current page only when it implements this.
     */
    public interface SortSelectListener {
        void onSortSelected(String fieldName);
    }

    /**
     * Wraps the root view built in createView and holds the floating map and sort buttons, one
     * sort menu listener per FavSheet, and the ActionBar bound to the same root.
     */
    public class FavToolbar {
        public View rootView;
        public ActionBar actionBar;
        public View mapButton, sortButton;

        public Map<FavSheet, SortMenuClickListener> sortMenus;
        public BottomSheetDialog sortSheetDialog;

        public FavToolbar(View rootView) {
            this.rootView = rootView;
            this.mapButton = rootView.findViewById(R.id.btMap);
            this.sortButton = rootView.findViewById(R.id.btSort);
            this.sortMenus = new HashMap<>();

            // Each sheet's sortMenuDatas keys become the sort keys passed to onSortSelected, and
            // its values become the labels shown in the menu.
            for (FavSheet value : FavSheet.values())
                sortMenus.put(value, new SortMenuClickListener(value.sortMenuDatas));

            bindClickListeners();

            // The ActionBar constructor ends in showRunnable. At that moment the outer toolbar
            // field is still null, because createView assigns it only after this constructor
            // returns, and tabManager is null too. The floating-button update and the page calls
            // inside showRunnable are therefore skipped.
            this.actionBar = new ActionBar(self, rootView);
        }

        /**
         * Called from onSheetSelected after the counts change. It sets the floating buttons at
         * once from the new total. Then, 500 ms later and against whatever page is current at that
         * time, it sets them again and resets the action bar. In delete mode it clears select-all
         * and returns to the normal state only if the page is no longer editing. In any other mode
         * it returns to the normal state directly.
         */
        public void updateEditMode() {
            final boolean hasItems = (mapItemCount + sortItemCount) > 0;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FavFragmentController pageFragment = getCurrentPageFragment();
                    if (pageFragment == null) return;

                    toolbar.updateFloatingButtons(hasItems);

                    boolean isDeleting =
                            toolbar.actionBar.pendingAction == MoreActionType.delete;

                    if (isDeleting) {
                        final boolean notEditing = !pageFragment.isEditing();
                        // performClick toggles the box off and fires selectAllBox's click
                        // listener, which sees the box differ from checkedState and tells the page
                        // to deselect through setMoreActionEnabled(delete, false).
                        if (toolbar.actionBar.selectAllBox.isChecked())
                            toolbar.actionBar.selectAllBox.performClick();
                        if (notEditing)
                            toolbar.actionBar.showRunnable.run();
                    } else {
                        toolbar.actionBar.showRunnable.run();
                    }

                    if (!isDeleting) updateActionBar();
                }
            }, 500);

            toolbar.updateFloatingButtons(hasItems);
        }

        /**
         * Marks only the sheet at the current tab index as selected and then applies the count
         * rules to the floating buttons. An index with no entry in tabSheets makes get throw.
         */
        public void selectCurrentTab() {
            for (FavTabSheetBasicInfo ts : tabSheets) ts.setSelected(false);

            int selectedPosition = tabManager.getCurrentTabIndex();
            currentSheet = tabSheets.get(selectedPosition);
            currentSheet.setSelected(true);

            updateFloatingButtons(true);
        }

        /**
         * Nulling the field makes a second call do nothing.
         */
        public void dismissSortMenu() {
            if (sortSheetDialog == null) return;
            sortSheetDialog.dismiss();
            sortSheetDialog = null;
        }

        public void bindClickListeners() {
            mapButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.openFavoriteMap();
                        }
                    });

            sortButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentSheet != null)
                                sortMenus.get(currentSheet.getFavSheet()).onClick(v);
                        }
                    });
        }

        /**
         * Swaps in a fresh listener for the current sheet, so its remembered selectedIndex and
         * sortChecked go back to 0 and false. It needs currentSheet to be set.
         */
        public void refreshSortMenu() {
            FavSheet sheet = currentSheet.getFavSheet();
            sortMenus.put(sheet, new SortMenuClickListener(sheet.sortMenuDatas));
        }

        /**
         * False hides both buttons. Otherwise the map button needs the sheet's map flag and
         * mapItemCount > 0. The sort button needs the sheet's sort flag, a total above zero and
         * either count above 1. Example: map 1 and sort 1 give a total of 2, but neither count is
         * above 1, so sort stays hidden. Map 2 shows it.
         */
        public void updateFloatingButtons(boolean hasSortItems) {
            if (!hasSortItems) {
                mapButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                return;
            }

            int selectedPosition = tabManager.getCurrentTabIndex();
            currentSheet = tabSheets.get(selectedPosition);

            boolean showMap =
                    currentSheet.getFavSheet().hasMapFloatingBtn && hasMapItems();
            mapButton.setVisibility(showMap ? View.VISIBLE : View.GONE);

            boolean showSort =
                    currentSheet.getFavSheet().hasSortFloatingBtn
                            && hasSortItems()
                            && (mapItemCount > 1 || sortItemCount > 1);
            sortButton.setVisibility(showSort ? View.VISIBLE : View.GONE);
        }

        /**
         * Keys and labels are copied in the LinkedHashMap's iteration order, so menu position i
         * maps to keys.get(i). selectedIndex and sortChecked persist across taps, and the header
         * reads them back through getSortIndex and isAscending.
         */
        public class SortMenuClickListener implements View.OnClickListener {
            public List<String> labels = new ArrayList<>();
            public List<String> keys;
            public int selectedIndex;
            public boolean sortChecked;

            public SortMenuClickListener(LinkedHashMap<String, String> options) {
                this.keys = new ArrayList<>();
                keys.addAll(options.keySet());
                labels.addAll(options.values());
            }

            @Override
            public void onClick(View v) {
                // A new header view is built on every tap from the same labels.
                SortHeaderView sortHeaderView =
                        new SortHeaderView(getContext(), labels);

                sortHeaderView.setHandle(
                        new SortHeaderView.SortListener() {
                            @Override
                            public void onSortChanged(View v, int position, boolean sortChecked) {
                                selectedIndex = position;

                                View parent = (View) v.getParent();
                                parent.setEnabled(false);
                                dismissSortMenu();
                                parent.setEnabled(true);

                                // If the current page does not implement SortSelectListener, the
                                // choice is only remembered in selectedIndex.
                                SortSelectListener listener = getCurrentSortListener();
                                if (listener != null)
                                    listener.onSortSelected(keys.get(selectedIndex));
                            }

                            @Override
                            public int getSortIndex() {
                                return selectedIndex;
                            }

                            @Override
                            public boolean isAscending() {
                                return sortChecked;
                            }
                        });

                // Closes any earlier sheet first, so sortSheetDialog always tracks the single open
                // sort dialog.
                dismissSortMenu();

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                sortSheetDialog = bottomSheetDialog;
                bottomSheetDialog.setContentView(sortHeaderView);
                bottomSheetDialog.show();
            }
        }
    }

    /**
     * Top bar with two states. The normal state shows delete and share, the fixed title and no
     * bottom bar. The selection state entered by delete or share shows cancel, the action's
     * confirmTitle as a tappable title, and the bottom bar with the select-all box. Tapping the
     * title confirms, and cancel returns to normal.
     */
    public class ActionBar {
        public FavFragmentCallback owner;

        public View deleteButton, shareButton;
        public Button cancelButton;
        public TextView titleView;
        public CheckBox selectAllBox;
        public View bottomBar;

        /**
         * Last value written through setCheckedValue. The select-all click listener compares it
         * with the box to tell a real user toggle from a programmatic one.
         */
        public boolean checkedState = false;
        /**
         * Set by the delete and share buttons and cleared by cancel. hideRunnable reads
         * confirmTitle from it, so it must be non-null whenever hideRunnable runs.
         */
        public MoreActionType pendingAction;

        public ActionBar(FavFragmentCallback owner, View rootView) {
            this.owner = owner;

            deleteButton = rootView.findViewById(R.id.deleteBtn);
            shareButton = rootView.findViewById(R.id.btShare);
            cancelButton = (Button) rootView.findViewById(R.id.cancelBtn);
            cancelButton.setTextColor(Color.WHITE);

            bottomBar = rootView.findViewById(R.id.bottom_bar);

            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            selectAllBox = (CheckBox) rootView.findViewById(R.id.cbSelectAll);

            bindListeners();
        }

        /**
         * Enters selection mode for pendingAction. It hides the floating buttons, resets
         * select-all, shows the bottom bar and asks the current page to start the action.
         */
        public final Runnable hideRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        if (toolbar != null) toolbar.updateFloatingButtons(false);
                        deleteButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.bringToFront();

                        titleView.setText(pendingAction.confirmTitle);
                        setCheckedValue(false);
                        bottomBar.setVisibility(View.VISIBLE);

                        FavFragmentController fragment = getCurrentPageFragment();
                        if (fragment != null) fragment.performMoreAction(pendingAction);
                    }
                };

        /**
         * Sets the box and checkedState together, so the XOR test in the click listener sees no
         * change after a programmatic update. setChecked does not fire an OnClickListener.
         */
        public final void setCheckedValue(boolean flag) {
            selectAllBox.setChecked(flag);
            checkedState = flag;
        }

        public final void updateTitleState() {
            FavFragmentController fragment = getCurrentPageFragment();
            // Precondition: the page's getSelectedItems() is not null. The title, which confirms
            // the action, is enabled only when the page has selected items.
            boolean isValid =
                    fragment != null && !fragment.getSelectedItems().isEmpty();
            titleView.setEnabled(isValid);
            titleView.setTextColor(Color.parseColor(isValid ? "#333333" : "#999999"));
        }

        /**
         * Returns to the normal state. Delete first follows the total count and share follows
         * mapItemCount. When a page exists, the closing updateActionBar then resets both from the
         * page's swipe and all-selected flags, so the page decides the final visibility. The page
         * is also refreshed.
         */
        public final Runnable showRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        if (toolbar != null) toolbar.updateFloatingButtons(true);
                        deleteButton.setVisibility(
                                !hasSortItems() ? View.GONE : View.VISIBLE);
                        deleteButton.bringToFront();

                        shareButton.setVisibility(
                                hasMapItems() ? View.VISIBLE : View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        titleView.setText("追蹤清單");
                        titleView.setEnabled(true);
                        titleView.setTextColor(Color.parseColor("#333333"));

                        if (selectAllBox.isChecked()) setCheckedValue(false);
                        bottomBar.setVisibility(View.GONE);

                        FavFragmentController fragment = getCurrentPageFragment();
                        if (fragment != null) fragment.refresh();

                        updateActionBar();
                    }
                };

        /**
         * Copies the page's checked state for pendingAction into the box only when the two differ.
         * Example: box checked and page false leads to setCheckedValue(false).
         */
        public final void updateCheckBox() {
            FavFragmentController fragment = getCurrentPageFragment();
            if (fragment == null) return;
            boolean isChecked = fragment.isMoreActionChecked(pendingAction);
            if (selectAllBox.isChecked() ^ isChecked) setCheckedValue(isChecked);
        }

        /**
         * Each button's listener ignores taps while that button is hidden. The closing
         * showRunnable starts the bar in the normal state.
         */
        public final void bindListeners() {
            deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteButton.getVisibility() != View.VISIBLE) return;
                            pendingAction = MoreActionType.delete;
                            hideRunnable.run();
                        }
                    });

            shareButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (shareButton.getVisibility() != View.VISIBLE) return;
                            pendingAction = MoreActionType.share;
                            hideRunnable.run();
                        }
                    });

            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelButton.getVisibility() != View.VISIBLE) return;
                            pendingAction = null;
                            showRunnable.run();
                        }
                    });

            selectAllBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A CheckBox toggles before its OnClickListener runs, so isChecked is
                            // already the new state. A difference from checkedState means the user
                            // changed it, and the page is told. The title is then re-evaluated 100
                            // ms later against the page's selection at that time.
                            if (checkedState ^ selectAllBox.isChecked()) {
                                setCheckedValue(selectAllBox.isChecked());
                                FavFragmentController fragment = getCurrentPageFragment();
                                if (fragment != null) {
                                    fragment.setMoreActionEnabled(pendingAction, checkedState);

                                    new Handler()
                                            .postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateTitleState();
                                                        }
                                                    },
                                                    100);
                                }
                            }
                        }
                    });

            titleView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getCurrentPageFragment() == null) return;
                            // Confirms the pending share or delete. confirmMoreAction() does
                            // nothing when the page has no selected items.
                            if (pendingAction == MoreActionType.share
                                    || pendingAction == MoreActionType.delete) {
                                confirmMoreAction();
                            }
                        }
                    });

            showRunnable.run();
        }

        public void setDeleteVisible(boolean visible) {
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setShareVisible(boolean visible) {
            shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            shareButton.bringToFront();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void trackHostScreen() {}

    /**
     * Returns the cached root after the first build. Otherwise it stacks the more-menu, then
     * whatever initViewBinder adds, then the favorites content in a vertical layout. FavToolbar is
     * built after all of them so its lookups find cancelBtn and the other buttons. PagedTabHost
     * comes last, over a pager with paging disabled, so tabs change only through the tab row or
     * setCurrentTab.
     */
    public final View createView() {
        if (toolbar != null && toolbar.rootView != null) return toolbar.rootView;

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);

        initMoreMenu(linearLayout);
        initViewBinder(linearLayout);

        // Inflated without a parent, so the layout params are set on the view explicitly before it
        // is added.
        View content = inflater.inflate(R.layout.layout_fragment_fav, null);
        content.setLayoutParams(params);
        linearLayout.addView(content);

        toolbar = new FavToolbar(linearLayout);

        ViewPagerFixed viewPager = (ViewPagerFixed) content.findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);

        tabManager =
                new PagedTabHost(
                        context,
                        activity.getSupportFragmentManager(),
                        viewPager,
                        content,
                        this);

        return toolbar.rootView;
    }

    public boolean hasMapItems() {
        return mapItemCount > 0;
    }

    public boolean hasSortItems() {
        return (mapItemCount + sortItemCount) > 0;
    }

    public final void updateActionBar() {
        FavFragmentController fragment = getCurrentPageFragment();
        if (fragment == null) return;
        // Share follows whether the page's sheet has the swipe action, and delete follows the
        // page's all-selected state.
        toolbar.actionBar.setShareVisible(fragment.isSwipeEnabled());
        toolbar.actionBar.setDeleteVisible(fragment.isAllSelected());
    }

    public void confirmMoreAction() {
        FavFragmentController fragment = getCurrentPageFragment();
        if (fragment == null) return;
        List<FavItemBase> items = fragment.getSelectedItems();
        if (items == null || items.size() == 0) return;
        fragment.confirmMoreAction();
    }

    /**
     * A page reports a change in its items. The box is resynced with the page and the confirm
     * title is enabled only while something is selected.
     */
    @Override
    public void onItemUpdated(String firstSelectedId, boolean hasItemsAfterDelete) {
        toolbar.actionBar.updateCheckBox();
        toolbar.actionBar.updateTitleState();
    }

    /**
     * Puts the bar back in its normal state after the page's list reloads.
     */
    @Override
    public void onListRefreshed() {
        toolbar.actionBar.showRunnable.run();
    }

    /**
     * Runs after 100 ms. The superclass registration is called here because this class overrides
     * trackHostScreen with an empty body. The count request is sent only while no tabs exist,
     * so tabs are not added twice.
     */
    public final void scheduleCountRequest() {
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                FavFragmentView.super.trackHostScreen();
                                if (tabSheets == null || tabSheets.isEmpty()) {
                                    activity.showLoadingProgress();
                                    new RequestTask(FavFragmentView.this, "favorite.list.count", null)
                                            .start();
                                }
                            }
                        },
                        100);
    }

    @Override
    public boolean onTabChanged(String currentTabId) {
        // selectCurrentTab re-reads currentSheet, so later sort taps open the new tab's menu. The
        // method returns true in every case.
        if (tabManager != null) {
            // The new page gets this fragment as its callback and reports its counts.
            toolbar.selectCurrentTab();
            FavFragmentController fragment = getCurrentPageFragment();
            if (fragment != null) {
                fragment.setCallback(self);
                fragment.reportCounts();
            }
        }
        return true;
    }

    /**
     * Stores both counts. The tab title is renewed with mapCount alone, so counts of 3 and 5 show
     * 3 in that tab. updateEditMode then redraws the buttons and bar.
     */
    @Override
    public void onSheetSelected(FavSheet sheet, int mapCount, int sortCount) {
        mapItemCount = mapCount;
        sortItemCount = sortCount;
        renewTabTitle(sheet, mapItemCount);
        toolbar.updateEditMode();
    }

    @Override
    public void onListEmpty() {
        if (toolbar != null) toolbar.refreshSortMenu();
    }

    /**
     * Inflates the more-menu into parent so it sits above the content. The delete icon becomes the
     * arrow icon and the share icon is passed with false. Inside MainPageActivity the close
     * control is set INVISIBLE, so it still keeps its space.
     */
    public void initMoreMenu(ViewGroup parent) {
        inflater.inflate(R.layout.layout_more_menu, parent);
        moreMenu = new ToolbarHelper(parent).setTitle("追蹤清單").setProgressVisibility(View.GONE);
        moreMenu.setArrowIcon(MoreActionType.delete.iconResId);
        moreMenu.showArrow(MoreActionType.share.iconResId, false);
        moreMenu.setButtonText("取消");
        ((Button) parent.findViewById(R.id.cancelBtn)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (getActivity() instanceof MainPageActivity) moreMenu.setCloseVisibility(View.INVISIBLE);
    }

    /**
     * Updates the first tab whose sheet matches. When no tab matches, nothing happens.
     */
    public void renewTabTitle(FavSheet sheet, int count) {
        FavTabSheetBasicInfo selectedSheet = null;

        for (FavTabSheetBasicInfo tabSheet : tabSheets) {
            if (tabSheet.getFavSheet() == sheet) {
                selectedSheet = tabSheet;
                break;
            }
        }

        if (selectedSheet != null) selectedSheet.renewTitleView(sheet, count);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a transition to visible with dataRequested still false schedules the request, which
        // covers the first time the tab is shown.
        if (isVisibleToUser) {
            // Requests again on a visible transition after a failed count request.
            if (!dataRequested) {
                dataRequested = true;
                scheduleCountRequest();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        context = getContext();
        this.inflater = inflater;
        fragmentManager = getFragmentManager();
        activity = (BaseActivity2) getActivity();

        return createView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Null before createView has created tabManager.
     */
    public final Fragment getCurrentFragment() {
        if (tabManager == null) return null;
        return tabManager.getFragment(tabManager.getCurrentTabIndex());
    }

    /**
     * Null when there is no page or the page is not a FavFragmentController, which lets every
     * caller skip its work with a single null check.
     */
    public final FavFragmentController getCurrentPageFragment() {
        Fragment fragment = getCurrentFragment();
        return (fragment instanceof FavFragmentController) ? (FavFragmentController) fragment : null;
    }

    public final SortSelectListener getCurrentSortListener() {
        Fragment fragment = getCurrentFragment();
        return (fragment instanceof SortSelectListener) ? (SortSelectListener) fragment : null;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void onLoadStart() {}

    /**
     * Expects a JSON object whose "count" array holds {type, total} entries. Each entry becomes a
     * FavTabSheetBasicInfo keyed by the tabKey of the sheet matching its type, and a null total
     * counts as 0. A false status goes through onRequestFailed, and the tab-building part below
     * still runs over whatever is in tabSheets.
     */
    @Override
    public void onRequestSuccess(ApiResult apiResult) {
        try {
            if (apiResult.getStatus()) {
                JsonObject parsed = JsonParser.parseString(apiResult.getJsonData()).getAsJsonObject();
                countData =
                        new Gson()
                                .fromJson(
                                        parsed.get("count"), new TypeToken<List<CountData>>() {}.getType());

                for (CountData item : countData) {
                    String favType = FavSheet.getByApiDataType(item.type).tabKey;
                    int count = item.total == null ? 0 : item.total.intValue();

                    FavTabSheetBasicInfo info = new FavTabSheetBasicInfo(favType, count);
                    tabSheets.add(info);
                }
            } else {
                onRequestFailed(null);
            }
        } finally {
            // A reply that failed to parse leaves countData null, so the next visit asks again.
            if (countData == null) dataRequested = false;
            activity.hideProgress();
        }

        List<FavTabSheetBasicInfo> emptyTabs = new ArrayList<FavTabSheetBasicInfo>();

        // Each sheet gets its own tab-row view, which is stored in the sheet info so renewTabTitle
        // can update it later. The tab is registered with the sheet's tabKey and page fragment
        // class, keeping tab indexes aligned with tabSheets.
        for (int i = 0; i < tabSheets.size(); i++) {
            FavTabSheetBasicInfo tabInfo = tabSheets.get(i);
            int count = tabInfo.getCount();
            FavSheet sheet = tabInfo.getFavSheet();

            View child = inflater.inflate(R.layout.layout_tab_subview, null);
            tabInfo.setTitleView(child);
            tabManager.addTabWithIndicator(
                    sheet.tabKey, child, sheet.childPageFragmentClass);
        }

        // Bound after every tab exists, because it walks the tab widget's children.
        bindTabTouchListeners();
        showHostLoading();

        if (tabSheets.size() > 0) {
            tabSheets.removeAll(emptyTabs);
        }
    }

    @Override
    public void onRequestFailed(ApiResult result) {
        // Clearing the flag lets the next visible transition send the count request again.
        dataRequested = false;
        super.onRequestFailed(result);
    }

    /**
     * On a press, the event is swallowed when the activity does not allow touches. In selection
     * mode (cancel visible), a tab tap cancels the selection first, switches to that tab 50 ms
     * later and consumes the event. Otherwise it returns false and the tab widget handles the tap
     * normally.
     */
    private void bindTabTouchListeners() {
        TabWidget tabRow = tabManager.getTabWidget();
        for (int i = 0; i < tabRow.getTabCount(); i++) {
            final int index = i;
            View tabView = tabRow.getChildAt(i);
            tabView.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN
                                    && !activity.isTouchAllowed(true)) {
                                return true;
                            }
                            if (toolbar == null || toolbar.actionBar == null) return false;
                            View cancelBtn = toolbar.actionBar.cancelButton;
                            if (cancelBtn.getVisibility() != View.VISIBLE) return false;
                            cancelBtn.performClick();
                            new Handler()
                                    .postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    tabManager.setCurrentTab(index);
                                                }
                                            },
                                            50);
                            return true;
                        }
                    });
        }
    }

    /**
     * An empty objind returns false. Anything else returns true, even when no tab matches or an
     * exception is thrown. A matching tab is opened with returnToOriginTab true, so the tab that
     * was current before the open is selected again afterwards.
     */
    public boolean openSheetByObjind(String objind, Long rgn, Boolean isSale,
                                     Runnable onDelayCheck) {
        try {
            boolean isEmpty = StringUtils.isEmpty(objind);
            if (isEmpty) return false;
            FavSheet sheetByObjind = FavSheet.getByObjind(objind);

            int matchedIndex = -1;

            for (int i = 0; i < tabSheets.size(); i++) {
                if (sheetByObjind == tabSheets.get(i).getFavSheet()) {
                    matchedIndex = i;
                    break;
                }
            }

            if (matchedIndex >= 0)
                openSheet(matchedIndex, true, objind, null, rgn, isSale, onDelayCheck);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Unlike the objind version, this keeps trying until the tabs contain the sheet for wvAct,
     * because a miss schedules another attempt. An empty wvAct returns false, and anything else
     * returns true at once.
     */
    public boolean openSheetByWvAct(String wvAct, boolean returnToOriginTab, Runnable onDelayCheck) {
        if (StringUtils.isEmpty(wvAct)) return false;

        final String keyCopy = wvAct;
        final boolean returnToOriginTabCopy = returnToOriginTab;
        final Runnable runnableCopy = onDelayCheck;

        // Single-element list so the anonymous runnable can reach itself from inside the lambda
        // and reschedule a new attempt.
        final List<Runnable> tasks = new ArrayList<>();

        tasks.add(
                new Runnable() {
                    // retries every 200 ms until the matching tab exists
                    private void tryOpen(final String key, final boolean returnToOriginTab,
                                          final Runnable runnable, final List<Runnable> tasks) {
                        try {
                            FavSheet targetSheet = FavSheet.getByWvAct(key);
                            int matchedIndex = -1;

                            for (int i = 0; i < tabSheets.size(); i++) {
                                if (targetSheet == tabSheets.get(i).getFavSheet()) {
                                    matchedIndex = i;
                                    break;
                                }
                            }

                            if (matchedIndex >= 0) openSheet(matchedIndex, returnToOriginTab, null, key, null, null, runnable);
                            else tasks.get(0).run();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void run() {
                        // Each run posts exactly one attempt 200 ms later, and a miss inside
                        // tryOpen calls run again.
                        new Handler()
                                .postDelayed(() -> tryOpen(keyCopy, returnToOriginTabCopy, runnableCopy, tasks), 200);
                    }
                });

        tasks.get(0).run();
        return true;
    }

    /**
     * Does nothing for a negative index or when both keys are empty, and objind wins when both are
     * given. An objind is dropped when it is already pending, when it maps to no sheet, or when
     * its sheet's wvAct is already pending. A wvAct is dropped when it is already pending.
     * Otherwise the key is marked pending until TabSwitchStep or TabSwitchTask removes it.
     */
    public final void openSheet(final int newIndex, final boolean returnToOriginTab,
                                final String targetObjind, final String targetWvAct,
                                final Long rgn, final Boolean isSale, final Runnable onDelayCheck) {
        if (newIndex < 0 || (StringUtils.isEmpty(targetObjind) && StringUtils.isEmpty(targetWvAct)))
            return;

        final boolean isTargetObjind = !StringUtils.isEmpty(targetObjind);

        // skip targets that are already being opened
        if (isTargetObjind) {
            if (pendingObjinds.contains(targetObjind)) return;
            FavSheet sheetByObjind = FavSheet.getByObjind(targetObjind);
            if (sheetByObjind == null) return;
            if (pendingWvActs.contains(sheetByObjind.wvAct)) return;
            pendingObjinds.add(targetObjind);
        } else {
            if (pendingWvActs.contains(targetWvAct)) return;
            pendingWvActs.add(targetWvAct);
        }

        // The page at newIndex must be a FavoriteListFragment, or the cast throws.
        FavoriteListFragment targetFragment =
                (FavoriteListFragment) tabManager.getFragment(newIndex);

        // Passed to TabSwitchTask as its pending list. TabSwitchStep adds "OK" to it when the open
        // completes.
        final List<String> checkRef = new ArrayList<>();
        final List<Runnable> tasks = new ArrayList<>();

        // Community pages get 250 ms and the others 200 ms. TabSwitchTask uses the value as
        // delayMs, and the same value delays the first step below.
        final int switchInterval = targetFragment instanceof FavCommunityListFragment ? 250 : 200;

        final Handler handler = new Handler();
        // The tab that is current now, which is selected again at the end when returnToOriginTab
        // is true.
        int originalIndex = tabManager.getCurrentTabIndex();

        tasks.add(
                new TabSwitchTask(
                        this,
                        switchInterval,
                        originalIndex,
                        newIndex,
                        handler,
                        targetFragment,
                        onDelayCheck,
                        targetObjind,
                        targetWvAct,
                        checkRef,
                        isTargetObjind,
                        returnToOriginTab));

        // Watcher that starts the TabSwitchTask after switchInterval, but only while checkRef is
        // still empty, that is, while no step has reported completion.
        tasks.add(
                new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(
                                () -> {
                                    if (checkRef.isEmpty()) {
                                        tasks.get(0).run();
                                    }
                                },
                                switchInterval);
                    }
                });

        // The lock covers only the posting. The posted work runs later on the handler, outside the
        // lock.
        synchronized (editLock) {
            tasks.get(1).run();
        }
    }

    /**
     * Gson target for one element of the "count" array, with fields matching the JSON keys. total
     * may be null and is then read as 0.
     */
    public class CountData {
        Integer total;
        String type;

        @Override
        public String toString() {
            return "CountData{" +
                    "type='" + type + '\'' +
                    ", total=" + total +
                    '}';
        }
    }

    /**
     * Each action carries the icon used by the more-menu and the confirmTitle shown as the action
     * bar title in selection mode.
     */
    public enum MoreActionType {
        share(R.drawable.icn_tools_share, "分享"),
        delete(R.drawable.icn_tools_delete, "刪除");

        int iconResId;
        String confirmTitle;

        MoreActionType(int iconResId, String confirmTitle) {
            this.iconResId = iconResId;
            this.confirmTitle = confirmTitle;
        }

        /**
         * Builds a new array on each call, in share-then-delete order.
         */
        public static MoreActionType[] getAllActions() {
            return new MoreActionType[]{share, delete};
        }
    }
}
