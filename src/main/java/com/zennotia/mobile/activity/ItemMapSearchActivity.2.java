package com.zennotia.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.ui.QuickLoginDialog;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.core.EventNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.android.gms.maps.model.Marker;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider {

    public ToolbarHelper headerBar;

    public BottomSheetPanel sortHolder;

    public final Logger log = LoggerFactory.getLogger(ItemMapSearchActivity.class);

    public String logTag = EventNames.sellMapListTab;

    public final int requestCode;

    public final String searchTag;

    public String lastSearchKey;

    public String pageTitle;

    /**
     * Manages the bottom sheet that lists the items behind a tapped map marker, along with its
     * sort state. It is also a login callback: after a quick login, the current list is fetched
     * again in sorted order.
     */
    public class DetailViewHolder implements LocalMessageHub.LoginedHandler.LoginCallback {

        public Dialog dialog;
        public LinearLayout sheetLayout;
        public View headerView;
        public View contentView;
        public TextView countText;
        public View sheetContainer;
        public ListView itemList;
        public BottomSheetBehavior sheetBehavior;
        public BottomSheetBehavior<LinearLayout> linearSheetBehavior;
        public Toast toast;
        public CustomArrayAdapter itemAdapter;
        /**
         * Starts empty, so the first rent-price tap always sorts ascending.
         */
        public String sortKey = "";
        public final boolean animate;
        public final View.OnTouchListener listTouchListener;
        /**
         * Holds at most one action, because queueOpenAction only adds when the list is empty.
         */
        public List<Runnable> pendingActions;
        /**
         * Used both as the wait before laying out a newly filled sheet and as the window during
         * which further open requests are dropped.
         */
        public long animationDuration;
        public boolean loaded;
        public final int initialPosition;
        /**
         * Peek height recorded by updateList and reapplied by restoreSheetState. isExpanded only
         * holds while the peek height equals this value.
         */
        public int savedSheetTop;
        public Comparator<Item> rentPriceAscComparator;
        public Comparator<Item> rentPriceDescComparator;
        public Comparator<Item> totalPriceAscComparator;
        public Comparator<Item> totalPriceDescComparator;
        public Comparator<Item> unitPriceAscComparator;
        public Comparator<Item> unitPriceDescComparator;
        public Comparator<Item> sizeAscComparator;
        public Comparator<Item> sizeDescComparator;
        public Comparator<Item> updateAscComparator;
        public Comparator<Item> updateDescComparator;
        public Comparator<Item> scoreAscComparator;
        public Comparator<Item> scoreDescComparator;
        /**
         * Maps an item hid to the epoch milliseconds at which its detail page was last opened from
         * this list.
         */
        public final Map<String, Long> favoriteCache;
        public LocalMessageHub messageHub;
        public QuickLoginDialog loginDialog;

        /**
         * Depth-first search. A matching group's matching descendants are added before the group
         * itself. Untagged views never match.
         */
        private ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
            ArrayList<View> viewList = new ArrayList<>();
            final int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = root.getChildAt(i);
                if (child instanceof ViewGroup) {
                    viewList.addAll(findViewsByTag((ViewGroup) child, tag));
                }
                final Object tagObj = child.getTag();
                if (tagObj != null && tagObj.equals(tag)) {
                    viewList.add(child);
                }
            }
            return viewList;
        }

        private void showLoadingMessage(String message) {
            ItemMapSearchActivity.reloadWithKeywordOf(ItemMapSearchActivity.this, message);
        }

        public static long getDelayMs(DetailViewHolder holder) {
            return holder.animationDuration;
        }

        public static boolean isLoaded(DetailViewHolder holder) {
            return holder.loaded;
        }

        public static boolean setLoaded(DetailViewHolder holder, boolean value) {
            holder.loaded = value;
            return value;
        }

        public static LinearLayout getSheetLayout(DetailViewHolder holder) {
            return holder.sheetLayout;
        }

        public static void showDownloadingStatus(DetailViewHolder holder) {
            holder.showDownloadingMessage();
        }

        public static LocalMessageHub getMessageHub(DetailViewHolder holder) {
            return holder.messageHub;
        }

        /**
         * Returns the behaviour of the in-layout sheet (linearSheetBehavior), not the dialog's
         * sheetBehavior.
         */
        public static BottomSheetBehavior getSheetBehavior(DetailViewHolder holder) {
            return holder.linearSheetBehavior;
        }

        /**
         * Returns the value it stored, so it can be used inline.
         */
        public static int setSavedSheetTop(DetailViewHolder holder, int height) {
            holder.savedSheetTop = height;
            return height;
        }

        public static View getSheetContainer(DetailViewHolder holder) {
            return holder.sheetContainer;
        }

        public static ListView getItemList(DetailViewHolder holder) {
            return holder.itemList;
        }

        public static Map getFavoriteCache(DetailViewHolder holder) {
            return holder.favoriteCache;
        }

        public static QuickLoginDialog getLoginDialog(DetailViewHolder holder) {
            return holder.loginDialog;
        }

        // Height of the first (up to) three list rows plus their dividers.
        public int measureListHeight() {
            int count = itemAdapter.getCount();
            int dividerCount = 3;
            // With 5 items, rows is 3 and dividerCount stays 3. With 2 items, rows is 2 and
            // dividerCount is 1.
            int rows = Math.min(count, 3);
            if (count <= 3) {
                dividerCount = rows - 1;
            }
            int height = 0;
            for (int i = 0; i < rows; i++) {
                View view = itemAdapter.getView(i, null, itemList);
                // The row width is fixed to the list's current width and its height is left
                // unspecified, so each row reports its natural height. The list must already be
                // laid out for its width to be non-zero.
                view.measure(View.MeasureSpec.makeMeasureSpec(itemList.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += view.getMeasuredHeight();
            }
            return height + dividerCount * itemList.getDividerHeight();
        }

        public int percentOfScreenHeight(final int numerator, final int denominator) {
            // Multiplies before dividing to keep integer precision. On a 2000 px screen, 6/10
            // gives 1200.
            return ItemMapSearchActivity.this.getResources().getDisplayMetrics().heightPixels * numerator / denominator;
        }

        public void initSheet() {
            // The dialog is created first because every later dialog.findViewById needs its
            // content view set.
            dialog = new BottomSheetDialog(getAppContext(ItemMapSearchActivity.this), R.style.BottomSheetDialog);
            sheetLayout = (LinearLayout) ItemMapSearchActivity.this.findViewById(R.id.id_sheet);
            sheetContainer = (View) sheetLayout.getParent();
            final View sheetView;
            if (getObjectCode(ItemMapSearchActivity.this) != null &&
                    getObjectCode(ItemMapSearchActivity.this).equals("S")) {
                sheetView = getLayoutInflater().inflate(R.layout.header1, null);

                headerView = sheetLayout.findViewById(R.id.id_sheet_header);
                contentView = headerView.findViewById(R.id.id_sheet_header_activity);

                contentView.setOnClickListener(this::onRefreshClick);

                countText = (TextView) headerView.findViewById(R.id.id_boothsales_map_page_count);

                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Once the items have loaded, header taps are ignored.
                        if (isLoaded(DetailViewHolder.this)) {
                            return;
                        }
                        // Keeps the sheet's parent from taking over the touch sequence that
                        // started on the header.
                        getSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(true);
                        if (isExpanded()) {
                            expandSheet();
                        }
                        else if (isHalfExpanded()) {
                            queueOpenAction();
                        }
                    }
                });

                dialog.setContentView(sheetView);
                dialog.findViewById(R.id.id_boothsales_map_page_sort_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        DetailViewHolder.this.sortByTotalPrice(view);
                    }
                });
            }

            else {
                sheetView = getLayoutInflater().inflate(R.layout.rental_header, null);
                // The rental header is inflated twice: one copy becomes the dialog content, the
                // other is attached inside the in-layout sheet.
                getLayoutInflater().inflate(R.layout.rental_header, sheetLayout);

                dialog.setContentView(sheetView);

                dialog.findViewById(R.id.id_boothsales_map_page_sort_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        onSortByRentPriceClick(view);
                    }
                });
            }


            // Touches on the dialog's filter area are forwarded to the map.
            final View touchView = dialog.findViewById(R.id.id_touch_filter);
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    getMapHolder(ItemMapSearchActivity.this).mapContainer.getMapView().dispatchTouchEvent(motionEvent);
                    // Returning true consumes the event, so the dialog itself never reacts to
                    // touches on this area.
                    return true;
                }
            });


            sheetLayout.setVisibility(View.VISIBLE);
            // The dialog content only has a parent after setContentView, so this must stay after
            // both branches above.
            sheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());


            linearSheetBehavior = BottomSheetBehavior.from(sheetLayout);
            // Must be hideable for hideSheet to hide it. updateList turns this off once items are
            // shown.
            linearSheetBehavior.setHideable(true);
            linearSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(final View view, final float v) {
                }

                @Override
                public void onStateChanged(final View view, final int i) {
                    // Hiding the sheet, like cancelling the dialog, refreshes the selected marker
                    // on the map.
                    if (i == BottomSheetBehavior.STATE_HIDDEN) {
                        getMapHolder(ItemMapSearchActivity.this).refreshSelectedMarker();
                    }
                }
            });

            hideSheet();

            applyDefaultSortIcon();

            dialog.findViewById(R.id.id_boothsales_map_page_comprehensive_sort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DetailViewHolder.this.sortByScore(view);
                }
            });

            final ListView itemPreview = (ListView) dialog.findViewById(R.id.id_boothsales_map_item_preview_listView);
            itemList = (ListView) sheetLayout.findViewById(R.id.id_boothsales_map_item_listView);

            dialog.findViewById(R.id.id_boothsales_map_page_size_sort).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DetailViewHolder.this.sortBySize(view);
                }
            });

            dialog.findViewById(R.id.id_boothsales_map_page_update_time_sort_indicator).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DetailViewHolder.this.sortByUpdate(view);
                }
            });

            final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                        final long l) {
                    final Item item = (Item) ((ListView) adapterView).getItemAtPosition(position);
                    final String hid = String.valueOf(item.getHid());
                    // Sell items open the sell detail page for a result with request code 1. Every
                    // other kind opens the rent detail page, with its keys passed as extras.
                    if (item.getObjind().equals("S")) {
                        sendItemBundleEvent(item, getSearchType(ItemMapSearchActivity.this), position, -1);

                        // remember when the item was opened so its visited time can be shown
                        getFavoriteCache(DetailViewHolder.this).put(hid, new Date().getTime());

                        final Intent intent =
                                SellItemDetailActivity3.newIntentBuilder(getActivityRef(ItemMapSearchActivity.this), "S")
                                        .hid(hid).from(item.getFromType(), item.getFromId()).build();
                        startActivityResultWithInfo(intent, 1, getActivityRef(ItemMapSearchActivity.this));
                    }
                    else {
                        final Bundle bundle = new Bundle();
                        bundle.putString("hid", hid);
                        bundle.putString("objind", item.getObjind());
                        bundle.putString("fromType", item.getFromType());
                        bundle.putString("fromId", item.getFromId());
                        ItemMapSearchActivity.this.startActivity(new Intent(getAppContext(ItemMapSearchActivity.this),
                                RentItemDetailActivity3.class).putExtras(bundle));

                    }
                }
            };
            itemAdapter = new CustomArrayAdapter(getAppContext(ItemMapSearchActivity.this), R.layout.search_item_list_item);
            contentView.setOnTouchListener(CustomArrayAdapter.getTouchListener(itemAdapter));

            itemList.setAdapter(itemAdapter);

            restoreSheetState();

            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(di -> onDialogCancel(di));
        }

        public boolean isCollapsed() {
            // True only when the sheet is hidden.
            return linearSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
        }

        public boolean isExpanded() {
            // The state alone is not enough: the peek height must also match the one recorded by
            // updateList.
            return !isCollapsed() && linearSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED &&
                    linearSheetBehavior.getPeekHeight() == savedSheetTop;
        }

        public boolean isAtRestingState() {
            return isExpanded() || isHalfExpanded();
        }

        public boolean isHalfExpanded() {
            // Collapsed state counts only at the standard peek height from getPeekHeightPx.
            return !isCollapsed() && linearSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED &&
                    linearSheetBehavior.getPeekHeight() == getPeekHeightPx();
        }

        public final void onRefreshClick(View view) {
            hideSheet();
        }

        public final void onDialogCancel(DialogInterface dialog) {
            getMapHolder(ItemMapSearchActivity.this).refreshSelectedMarker();
        }

        public final void clearPendingActions() {
            pendingActions.clear();
        }

        public final void runPendingAction() {
            // Runs the queued action, then empties the queue after animationDuration. Open
            // requests arriving before then are dropped by queueOpenAction.
            pendingActions.get(0).run();
            new Handler().postDelayed(() -> clearPendingActions(), animationDuration);
        }

        public void fetchItemsByIds(final List<String> hidList, final Marker itemMarker) {

            // Object code "R" queries rent items; any other code queries sell items.
            final String method = getObjectCode(ItemMapSearchActivity.this).equals("R") ?
                    "rentItem.search.map.groupList" : "sellItem.search.map.groupList";

            try {
                final ItemSearchCondition cond = new ItemSearchCondition();
                cond.getCondition().put("hid", hidList);
                copyFilterCondition(cond);
                // The loading message is cleared in the success callback's finally block, whatever
                // the status code.
                showDownloadingMessage();
                new RequestTask(new RequestTask.RequestCallback() {

                    @Override
                    public Context getContext() {
                        return getAppContext(ItemMapSearchActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(final ApiResult result) {
                        try {
                            if (result.getStatusCode() == 0) {
                                onItemsReceived(result.getJsonData(), itemMarker);
                            }
                            else {
                                Toast.makeText(getAppContext(ItemMapSearchActivity.this),
                                        ItemMapSearchActivity.this.getResources().getString(R.string.map_item_loading_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        finally {
                            ItemMapSearchActivity.this.clearDialogs();
                        }
                    }

                    @Override
                    public void onRequestFailed(final ApiResult result) {
                        getActivityRef(ItemMapSearchActivity.this).onRequestFailed(result);
                    }
                }, method, cond).execute();
            }
            catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
        }

        public void queueOpenAction() {
            // Acts only when no open action is already pending, so repeated header taps trigger
            // one load.
            if (dialog != null && pendingActions.isEmpty()) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoaded(DetailViewHolder.this)) {
                            return;
                        }
                        setLoaded(DetailViewHolder.this, true);
                        refreshView();
                        ItemMapSearchActivity.MapState.notifySheetOpened(getMapHolder(ItemMapSearchActivity.this));
                    }
                });
                new Handler().postDelayed(() -> runPendingAction(), 100L);
            }
        }

        public void releaseMessageHub() {
            LocalMessageHub hub = messageHub;
            if (hub == null) {
                return;
            }
            hub.release();
        }

        public void onItemsReceived(final String data, final Marker itemMarker) {
            final List<Item> items = new Gson().fromJson(data, ItemSearchResult.class).getItems();

            loadAddressFor(items);

            // Set before the list is filled, so header taps and queued open actions are ignored
            // from here on.
            loaded = true;

            updateList(items);

            getMapHolder(ItemMapSearchActivity.this).focusOnItem(itemMarker);

            ItemMapSearchActivity.this.showItems(items);

        }

        public void updateFavorite(final long hid, final boolean favorite) {
            final Iterator<Item> iterator = itemAdapter.getDisplayedItems().iterator();
            Item item = null;
            while (iterator.hasNext()) {
                final Item itm = iterator.next();
                if (itm.getHid().longValue() == hid) {
                    item = itm;
                    break;
                }
            }
            // Changes the item and redraws only when its favourite flag differs from the requested
            // one.
            if (item != null && (item.isFavorite() ^ favorite)) {
                item.setFavorite(favorite);
                itemAdapter.notifyDataSetChanged();
            }

        }

        public void applyVisitTimes() {
            // Nothing to apply until at least one item has been opened from this list.
            if (!favoriteCache.isEmpty()) {
                boolean refresh = false;
                for (final Item item : itemAdapter.getDisplayedItems()) {
                    final String visitTimeText = getVisitTimeText(item.getHid());
                    // A blank text means the item has no recorded visit, and it is left unchanged.
                    if (!StringUtils.isBlank(visitTimeText)) {
                        item.setIsVisitedAt(visitTimeText);
                        refresh = true;
                    }
                }
                if (refresh) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }

        public synchronized void refreshView() {
            // Passing null re-lays out the sheet without replacing its items and with no delay.
            updateList(null);
        }

        public synchronized void updateList(final List<Item> items) {
            final boolean hasItems = items != null && !items.isEmpty();
            // The count text is only set when items arrive, so a blank count marks the first
            // non-empty load.
            final boolean firstLoad = StringUtils.isBlank(countText.getText().toString());
            if (hasItems) {
                countText.setText(String.format("共 %s 筆", items.size()));
            }
            linearSheetBehavior.setHideable(false);
            if (hasItems) {
                itemAdapter.setItems(items);
                itemList.setSelection(0);
                if (firstLoad) {
                    // On the first load the sheet stays invisible until the runnable below has
                    // sized it, then it is shown.
                    sheetLayout.setVisibility(View.INVISIBLE);
                }
                expandSheet();
            }

            // Without items the delay is 0, and the waits of delay - 100 and delay - 200 below
            // become negative, which Handler treats as already due.
            final long delay = hasItems ? animationDuration : 0L;
            final boolean reset = hasItems;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getSheetBehavior(DetailViewHolder.this).setHideable(false);

                    final int headerHeight = ItemMapSearchActivity.this.dpToPx(55.0F);
                    // Example on a 2000 px screen at density 3: the header is 165 px and the
                    // maximum is 1200 - 165 = 1035. A 600 px list gives 765 and a top margin of
                    // 1235. A 1200 px list is capped at 1035, with a top margin of 965.
                    final int sheetHeight = measureListHeight() + headerHeight;
                    final int maxHeight = percentOfScreenHeight(6, 10) - headerHeight;
                    final int height = sheetHeight > maxHeight ? maxHeight : sheetHeight;

                    DetailViewHolder holder = DetailViewHolder.this;
                    // Records the current standard peek height so that isExpanded can match it
                    // later.
                    setSavedSheetTop(holder, holder.getPeekHeightPx());
                    if (reset) {
                        restoreSheetState();
                    }

                    int top;
                    top = ItemMapSearchActivity.this.getResources().getDisplayMetrics().heightPixels - height;
                    CoordinatorLayout.LayoutParams params =
                            (CoordinatorLayout.LayoutParams) getSheetContainer(DetailViewHolder.this).getLayoutParams();
                    params.setMargins(0, top, 0, 0);

                    getSheetBehavior(DetailViewHolder.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                    if (reset) {
                        getItemList(DetailViewHolder.this).setSelection(0);
                    }
                    getSheetLayout(DetailViewHolder.this).setVisibility(View.VISIBLE);
                    getSheetBehavior(DetailViewHolder.this).setHideable(false);
                    ItemMapSearchActivity.this.clearDialogs();
                }
            };

            // Wait for the sheet to settle in its half-expanded state before laying it out.
            final Runnable calibrateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (DetailViewHolder.this.isHalfExpanded()) {
                        runnable.run();
                    }
                    else {
                        showDownloadingStatus(DetailViewHolder.this);
                        new Handler().postDelayed(runnable, delay - 200L);
                    }
                }
            };

            // Checks up to twice whether the sheet has reached its half-expanded state. The second
            // wait is followed by a layout whether or not it has.
            final Runnable calibrateRunnable2 = new Runnable() {
                @Override
                public void run() {
                    if (DetailViewHolder.this.isHalfExpanded()) {
                        runnable.run();
                    }
                    else {
                        showDownloadingStatus(DetailViewHolder.this);
                        new Handler().postDelayed(calibrateRunnable, delay - 100L);
                    }
                }
            };

            // The settle check is only used when there are no items or on the first load. Later
            // loads lay out right after the animation delay.
            new Handler().postDelayed(!hasItems || firstLoad ? calibrateRunnable2 : runnable, delay);
        }

        public void reloadSortedItems() {
            // Only reloads while the sheet is expanded.
            if (!isExpanded()) {
                return;
            }

            final List<Item> items = itemAdapter.items;
            final List<String> hidList = new ArrayList<>();
            for (final Item item : items) {
                hidList.add(String.valueOf(item.getHid()));
            }

            // Here object code "S" queries sell items and any other code queries rent items. Only
            // sell results are pushed back to the map.
            final boolean isSell = getObjectCode(ItemMapSearchActivity.this).equals("S");
            final String method = !isSell ? "rentItem.search.map.groupList" :
                    "sellItem.search.map.groupList";

            try {
                final ItemSearchCondition cond = new ItemSearchCondition();
                cond.getCondition().put("hid", hidList);
                // Requests the same hids again with sorting switched on.
                cond.getCondition().put("sortList", 1);
                copyFilterCondition(cond);
                showDownloadingMessage();
                new RequestTask(new RequestTask.RequestCallback() {
                    @Override
                    public Context getContext() {
                        return getAppContext(ItemMapSearchActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(final ApiResult result) {
                        try {
                            if (result.getStatusCode() == 0) {
                                final List<Item> tmpItems =
                                        new Gson().fromJson(result.getJsonData(), ItemSearchResult.class).getItems();
                                DetailViewHolder.this.itemAdapter.setItems(tmpItems);
                                if (isSell) {
                                    ItemMapSearchActivity.this.showItems(tmpItems);
                                }
                            }
                            else {
                                Toast.makeText(getAppContext(ItemMapSearchActivity.this),
                                        ItemMapSearchActivity.this.getResources().getString(R.string.map_item_loading_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        finally {
                            ItemMapSearchActivity.this.clearDialogs();
                        }
                    }

                    @Override
                    public void onRequestFailed(final ApiResult result) {
                        getActivityRef(ItemMapSearchActivity.this).onRequestFailed(result);
                    }
                }, method, cond).execute();
            }
            catch (Exception e) {
                getLog(ItemMapSearchActivity.this).error(e.getMessage());
            }
        }

        public void restoreSheetState() {
            setPeekHeight(savedSheetTop);
        }

        public void applyDefaultSortIcon() {
            // Clears every sort indicator before setting the default one, so only one icon shows.
            clearTextDrawables();
            setSortIcon(dialog.findViewById(2131363310), 2131231356);
        }

        public void setSortIcon(final View view, final Integer drawable) {
            // The view must be a TextView. Other indicators are cleared first so only this one
            // keeps an icon.
            clearTextDrawables();
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ItemMapSearchActivity.this.getResources().getDrawable(drawable.intValue()), null);
        }

        public void expandSheet() {
            // Acts only when the sheet is neither hidden nor collapsed, and does nothing while the
            // adapter is empty.
            if (dialog != null && linearSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN
                    && linearSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                if (itemAdapter.getCount() == 0) {
                    return;
                }
                // Settles the sheet in the collapsed state at the standard peek height and makes
                // it non-hideable.
                linearSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                setPeekHeight(getPeekHeightPx());
                linearSheetBehavior.setHideable(false);
            }
        }

        public final void showDownloadingMessage() {
            showLoadingMessage("\u4e0b\u8f09\u7269\u4ef6\u8cc7\u6599\u4e2d");
        }

        // Toggles the rent price sort between ascending and descending.
        public void onSortByRentPriceClick(View view) {
            // Cancels the previous toast so that rapid taps don't queue up messages.
            Toast lastToast = toast;
            if (lastToast != null) {
                lastToast.cancel();
            }
            // Any key other than ascending rent price, including the initial empty key, switches
            // to ascending.
            if (sortKey.equals("sortByRentPriceAsc")) {
                sortKey = "sortByRentPriceDesc";
                setSortIcon(view.findViewWithTag("textView"), 2131231356);
                (toast = Toast.makeText(ItemMapSearchActivity.this.getActivityContext(),
                        "\u79df\u91d1\u7531\u9ad8\u5230\u4f4e\u6392\u5e8f", Toast.LENGTH_LONG)).show();
                ArrayAdapter adapter = itemAdapter;
                if (adapter != null) {
                    adapter.sort(rentPriceDescComparator);
                }
            }
            else {
                sortKey = "sortByRentPriceAsc";
                setSortIcon(view.findViewWithTag("textView"), 2131231357);
                (toast = Toast.makeText(ItemMapSearchActivity.this.getActivityContext(),
                        "\u79df\u91d1\u7531\u4f4e\u5230\u9ad8\u6392\u5e8f", Toast.LENGTH_LONG)).show();
                ArrayAdapter adapter = itemAdapter;
                if (adapter != null) {
                    adapter.sort(rentPriceAscComparator);
                }
            }
        }

        @Override
        public void onLogined() {
            reloadSortedItems();
        }
    }
}
