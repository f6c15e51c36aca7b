package com.zennotia.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemCommunity;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.ui.MapSearchFilterView;
import com.zennotia.mobile.ui.SpinnerGlideLoader;
import app.synovel.SpannedTextFormatter;
import app.synovel.TimestampFormatter;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemMapSearchActivity extends BaseActivity2 implements IActivityInfoProvider {

    public final int requestCode;

    /**
     * The view holder used to access the bottom sheet view which contains the item list
     */
    public class DetailViewHolder implements LocalMessageHub.LoginedHandler.LoginCallback {

        public final Map<String, Long> favoriteCache;

        public class CustomArrayAdapter extends ArrayAdapter {

            public final FavMgr favMgr;
            public int layoutResId;

            public List<Item> items;
            public LayoutInflater inflater;

            public CustomArrayAdapter(Context context, int textViewResourceId) {
                this(context, textViewResourceId, new ArrayList<Item>());
            }

            public CustomArrayAdapter(
                    Context context,
                    int resource,
                    List<Item> objects) {
                super(context, resource, objects);
                this.inflater = LayoutInflater.from(context);
                this.layoutResId = resource;
                this.items = objects;
                favMgr = new FavMgr(getContext());
            }

            public float touchDownX, touchDownY;
            public long touchDownTime;

            /**
             * Returns false for a null or empty list. Otherwise the result is true whenever the
             * list is scrolled away from its top, either past row 0 or with row 0 partly off
             * screen. The touch listener uses this to decide whether the list or the bottom sheet
             * gets a drag.
             */
            public boolean canScrollVertically(AbsListView listView) {
                if (listView == null || listView.getChildCount() == 0) {
                    return false;
                }
                boolean isNotOnTop = listView.getFirstVisiblePosition() != 0 || listView.getChildAt(0).getTop() != 0;
                boolean isAllItemsVisible = isNotOnTop && listView.getLastVisiblePosition() == listView.getChildCount();
                boolean canScroll = isNotOnTop || isAllItemsVisible;
                ItemMapSearchActivity.accessLog(ItemMapSearchActivity.this).debug(String.format(">>> canScrollVertically: >>>isNotOnTop: %s, isAllItemsVisible: %s, canScroll: %s<<<", isNotOnTop, isAllItemsVisible, canScroll));
                return canScroll;
            }

            public View.OnTouchListener touchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event first blocks the bottom sheet parent from intercepting. Without
                    // this the sheet could take the gesture before the move threshold below has
                    // decided who owns it.
                    DetailViewHolder.accessSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(true);
                    float touchPos;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float currentX = event.getX();
                            float currentY = event.getY();
                            float deltaX = Math.abs(currentX - touchDownX);
                            float deltaY = Math.abs(currentY - touchDownY);
                            // Movement up to 10 px on both axes counts as a tap, and the block set
                            // above stays in place. Only a larger move hands the decision to
                            // canScrollVertically.
                            if (deltaX > 10 || deltaY > 10) {
                                // While the list is scrolled down it keeps the drag. At the top
                                // the sheet may intercept, so pulling down drags the sheet instead
                                // of the list.
                                if (canScrollVertically(DetailViewHolder.accessListView(DetailViewHolder.this))) {
                                    DetailViewHolder.accessSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(true);
                                } else {
                                    DetailViewHolder.accessSheetLayout(DetailViewHolder.this).requestDisallowInterceptTouchEvent(false);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            touchPos = event.getX();
                            float touchPosY = event.getY();
                            long clickDuration = System.currentTimeMillis() - touchDownTime;
                            float distanceX = Math.abs(touchPos - touchDownX);
                            float distanceY = Math.abs(touchPosY - touchDownY);
                            if (clickDuration < 200 && distanceX < 200 && distanceY < 200) {
                            }
                    }
                    // The event is never consumed here, so the list's own scrolling and the row
                    // click listener still receive it.
                    return false;
                }
            };

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                final ItemViewHolder vh;
                // The holder is built once per inflated row and kept as its tag. A recycled row
                // still shows the previous item's state, so every field below must be set in both
                // branches.
                if (view == null) {
                    view = inflater.inflate(layoutResId, parent, false);
                    vh = new ItemViewHolder();
                    vh.title = view.findViewById(R.id.itemTitle);
                    vh.favoriteButton = view.findViewById(R.id.itemFavImgBtn);
                    vh.overlay = view.findViewById(R.id.item_list_item_overlay);

                    vh.addressText = view.findViewById(R.id.itemAddressText);
                    vh.iconImage = view.findViewById(R.id.addressIcon);
                    vh.visitedContainer = view.findViewById(R.id.item_cover_icon_container);
                    vh.visitedLabel = view.findViewById(R.id.item_cover_icon_label);
                    vh.priceText = view.findViewById(R.id.itemPriceText);
                    vh.detailText = view.findViewById(R.id.itemDetailText);
                    vh.sizeText = view.findViewById(R.id.itemSizeText);
                    vh.coverImage = view.findViewById(R.id.itemImg);
                    vh.newBadge = view.findViewById(R.id.item_new_icon);
                    vh.divider = view.findViewById(R.id.item_divider);

                    view.setTag(vh);


                } else {
                    vh = (ItemViewHolder) view.getTag();
                }
                // Any exception while binding is only logged. The row is then returned partly
                // bound, for example when the price or usecode name is null.
                try {
                    final Item item = items.get(position);
                    final String hid = String.valueOf(item.getHid());
                    final List<SpannedTextFormatter> detailStrings = new ArrayList<>();
                    boolean hasMember = getMember() != null;
                    final int size = getCount();

                    // deal with divider
                    vh.divider.setVisibility(position == (size - 1) ? View.VISIBLE : View.GONE);

                    // cover image
                    if (!isFinishing()) {
                        SpinnerGlideLoader.createSpinnerRequest(ItemMapSearchActivity.accessAppContext(ItemMapSearchActivity.this))
                                .load(item.getCover())
                                .into(vh.coverImage);
                    }

                    // title
                    vh.title.setText(item.getHname());

                    // fav icon
                    final boolean isFav = item.isFavorite();
                    vh.favoriteButton.setSelected(isFav);
                    LinearLayout.LayoutParams favBtnLayoutParams = (LinearLayout.LayoutParams) vh.favoriteButton.getLayoutParams();
                    // The button is 20dp wide when favorited and 22dp otherwise, because the two
                    // states use different icons.
                    favBtnLayoutParams.width = dpToPx(isFav ? 20 : 22);

                    // fav icon listener
                    final boolean hasMemberCopy = hasMember;
                    View.OnClickListener favClickListener = new View.OnClickListener() {

                        public final void trackClick(Item item) {
                            createClickTracker().trackItem(item);
                        }

                        @Override
                        public void onClick(View v) {
                            // A logged-in member toggles the favorite through FavMgr, which runs
                            // the refresh task and then the click tracking. A guest gets the quick
                            // login dialog with this item passed as the "item" parameter.
                            if (hasMemberCopy) {
                                FavMgr.ToggleFavHandler handler = favMgr.createToggleHandler(
                                        ItemMapSearchActivity.accessActivityRef(ItemMapSearchActivity.this),
                                        item,
                                        DetailViewHolder.accessRefreshTask(DetailViewHolder.this),
                                        FavMgr.ToggleFavHandler.FavSucDlgType.simple,
                                        () -> trackClick(item)
                                );
                                favMgr.toggleFavorite(item, handler);
                            } else {
                                DetailViewHolder.accessQuickLoginDialog(DetailViewHolder.this).setParams(new HashMap<String, Object>() {{
                                    put("item", item);
                                }}).show();
                            }
                        }
                    };
                    // Tapping the overlay is forwarded to the favorite button, so both share one
                    // handler and one login check.
                    vh.overlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            vh.favoriteButton.performClick();
                        }
                    });
                    vh.favoriteButton.setOnClickListener(favClickListener);

                    // visited icon?
                    String textTitle = "";
                    // A row counts as visited when the item carries a visit time or the cache
                    // holds one for its hid. The cover is then dimmed to 65% opacity and labeled.
                    if (StringUtils.isNotBlank(item.getIsVisitedAt()) || StringUtils.isNotBlank(formatVisitTime(hid))) {
                        vh.coverImage.setAlpha(0.65f);
                        textTitle = "已看過";
                        vh.visitedLabel.setText(textTitle);
                        vh.visitedLabel.setVisibility(View.VISIBLE);
                        vh.visitedContainer.setVisibility(View.VISIBLE);
                    } else {
                        // The opaque state is restored explicitly because this view may be a
                        // recycled visited row.
                        vh.coverImage.setAlpha(1f);
                        vh.visitedLabel.setVisibility(View.GONE);
                        vh.visitedContainer.setVisibility(View.GONE);
                    }

                    // address
                    detailStrings.clear();
                    // A community item shows an 11dp community icon with 3dp left padding and a
                    // bold "社區：" label plus the name. Any other item shows a 12dp map pin with 1dp
                    // padding, the zipcode in bold and the road.
                    LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) vh.iconImage.getLayoutParams();
                    ItemCommunity itemCommunity = item.getItemCommunity();
                    if (itemCommunity != null) {
                        iconLayoutParams.width = dpToPx(11);
                        vh.iconImage.setImageResource(R.drawable.icon_community);
                        vh.iconImage.setPadding(dpToPx(3), 0, 0, 0);
                        ItemMapSearchActivity.accessAddPinOf(ItemMapSearchActivity.this, new SpannedTextFormatter("社區：").bold(), detailStrings);
                        ItemMapSearchActivity.accessAddPinOf(ItemMapSearchActivity.this, new SpannedTextFormatter(itemCommunity.getName()), detailStrings);
                    } else {
                        iconLayoutParams.width = dpToPx(12);
                        vh.iconImage.setImageResource(R.drawable.map_pin);
                        vh.iconImage.setPadding(dpToPx(1), 0, 0, 0);
                        ItemMapSearchActivity.accessAddPinOf(ItemMapSearchActivity.this, new SpannedTextFormatter(item.getZipcode()).bold(), detailStrings);
                        ItemMapSearchActivity.accessAddPinWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(item.getRoad()), detailStrings);
                    }
                    vh.addressText.setText(SpannedTextFormatter.flattenToSpanned(detailStrings));
                    // The list is cleared so the address pins are not repeated on the detail line.
                    detailStrings.clear();

                    // city, town and iter type
                    String[] segments = item.getUsecodeName().split(" ");
                    // The usecode name is split on single spaces. The first segment is always
                    // shown and the second only if present. Later segments are dropped.
                    ItemMapSearchActivity.accessAddPinOf(ItemMapSearchActivity.this, new SpannedTextFormatter(segments[0]), detailStrings);
                    if (segments.length > 1) {
                        ItemMapSearchActivity.accessAddPinWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(segments[1]), detailStrings);
                    }

                    // layout
                    String layout = item.getLayout();
                    if (StringUtils.isNotBlank(layout)) {
                        int length = layout.length();
                        // The layout is cut just after the first "房", so "3房2廳2衛" shows as "3房". A
                        // layout without "房" adds nothing.
                        int fIndex = layout.indexOf("房");
                        if (fIndex != -1) {
                            int endIndex = fIndex + 1;
                            if (endIndex > length) {
                                endIndex = length;
                            }
                            layout = layout.substring(0, endIndex);
                            ItemMapSearchActivity.accessAddPinWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(layout), detailStrings);
                        }
                    }

                    // findate
                    String findate = item.getFindate();
                    if (StringUtils.isNotBlank(findate)) {
                        ItemMapSearchActivity.accessAddPinWithSeparatorOf(ItemMapSearchActivity.this, new SpannedTextFormatter(findate), detailStrings);
                    }
                    vh.detailText.setText(SpannedTextFormatter.flattenToSpanned(detailStrings));

                    // size
                    String sizeType = item.getSizeType();
                    // A size type of "主建" shows the main size and any other type shows the total
                    // size. The number is drawn at 13sp in a darker color than the label.
                    vh.sizeText.setText(new SpannedTextFormatter(sizeType)
                            .setTextColor("#666666")
                            .addChild(new SpannedTextFormatter(" " + ("主建".equals(sizeType) ? item.getMainsize() : item.getTotalSize()))
                                    .setTextSize(13)
                                    .setTextColor("#333333"))
                            .toSpanned());

                    // price
                    String priceText = item.getPrice();
                    // Digits are drawn at full size and every other character follows at 14sp. For
                    // example, "1280萬" becomes "1280" followed by a smaller "萬".
                    vh.priceText.setText(new SpannedTextFormatter(priceText.replaceAll("[^0-9]", ""))
                            .addChild(new SpannedTextFormatter(priceText.replaceAll("[0-9]", "")).setTextSize(14))
                            .toSpanned());

                    // new icon
                    vh.newBadge.setVisibility(item.isNewItem() ? View.VISIBLE : View.GONE);

                    // touch
                    view.setOnTouchListener(touchListener);

                    // click listener
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Objind "S" opens the sell detail with request code 1, records the
                            // visit time for this hid and sends the bundle event with this
                            // position. Any other objind opens the rent detail with hid, objind,
                            // fromType and fromId as extras and expects no result.
                            if (item.getObjind().equals("S")) {

                                // The visit time is taken at the moment of the tap, before the
                                // detail screen starts.
                                DetailViewHolder.accessVisitedTimes(DetailViewHolder.this).put(hid, new Date().getTime());

                                final Intent intent = SellItemDetailActivity3.createIntent(
                                                ItemMapSearchActivity.accessActivityRef(ItemMapSearchActivity.this),
                                                "S")
                                        .setHid(hid)
                                        .setFrom(item.getFromType(), item.getFromId())
                                        .build();
                                startActivityResultWithInfo(intent, 1, ItemMapSearchActivity.accessActivityRef(ItemMapSearchActivity.this));

                                sendItemBundleEvent(item, ItemMapSearchActivity.accessSearchType(ItemMapSearchActivity.this), position, -1);
                                createClickTracker().trackNull(null);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("hid", hid);
                                bundle.putString("objind", item.getObjind());
                                bundle.putString("fromType", item.getFromType());
                                bundle.putString("fromId", item.getFromId());
                                Intent rentItemDetailIntent = new Intent(ItemMapSearchActivity.accessAppContext(ItemMapSearchActivity.this), RentItemDetailActivity3.class);
                                rentItemDetailIntent.putExtras(bundle);
                                startActivity(rentItemDetailIntent);
                            }
                        }
                    });
                } catch (Exception e) {
                    ItemMapSearchActivity.accessLog(ItemMapSearchActivity.this).error(e.getMessage());
                }
                return view;
            }

            /**
             * This is the adapter's live backing list, not a copy.
             */
            public List<Item> getItems2() {
                return items;
            }

            /**
             * The same list instance that was handed to ArrayAdapter is refilled in place.
             * Assigning a new list to items would make the adapter's count and contents disagree
             * with what getView reads.
             */
            public void setItems(List<Item> items) {
                this.items.clear();
                this.notifyDataSetChanged();
                this.items.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        public final class ItemViewHolder {

            public TextView title;
            public TextView addressText;
            public TextView detailText;
            public TextView sizeText;
            public TextView priceText;
            public TextView visitedLabel;
            public ImageView coverImage;
            public ImageView iconImage;
            public ImageView newBadge;
            public ImageButton favoriteButton;

            public View visitedContainer;
            public View divider;
            public View overlay;
        }

        public CustomArrayAdapter adapter;

        public View countLayout;
        public View sortLayout;
        public TextView countText;
        public BottomSheetBehavior sheetBehavior;
        public LinearLayout sheetLayout;

        public Comparator<Item> priceDescComparator;
        public Comparator<Item> priceAscComparator;
        public Comparator<Item> scoreDescComparator;
        public Comparator<Item> scoreAscComparator;
        public Comparator<Item> sizeAscComparator;
        public Comparator<Item> sizeDescComparator;
        public Comparator<Item> modTimeAscComparator;
        public Comparator<Item> modTimeDescComparator;

        public boolean loaded;
        public String sortKey = "";

        public Dialog dialog;
        public View headerView;
        public final boolean animate;

        public final View.OnTouchListener listTouchListener;

        public BottomSheetBehavior<LinearLayout> linearSheetBehavior;

        public Toast toast;

        public ListView listView;

        // Carries the filter value of the current search over to the given condition
        public final void copyFilterValue(ItemSearchCondition condition) {
            // Nothing changes when there is no current condition. Only the filter key is copied,
            // other keys in the target are left as they are, and the target's condition map must
            // not be null.
            ItemSearchCondition currentCondition = SearchPanelHolder.accessSearchCondition(ItemMapSearchActivity.accessSearchPanelHolder(ItemMapSearchActivity.this));
            if (currentCondition == null) {
                return;
            }
            Map currentValues = currentCondition.getCondition();
            String filterKey = MapSearchFilterView.KEY_FILTER;
            if (currentValues != null && currentValues.containsKey(filterKey)) {
                condition.getCondition().put(filterKey, currentValues.get(filterKey));
            }
        }

        /**
         * The next result delivery is treated as a fresh load.
         */
        public void resetPending() {
            this.loaded = false;
        }

        public void sortByScore(final View view) {
            // The previous toast is cancelled so quick repeated taps do not queue messages.
            if (toast != null) {
                toast.cancel();
            }
            // The first tap, or a tap after another sort was active, sorts ascending. Each
            // repeated tap on the same sort flips the direction. The sort reorders the adapter
            // list in place.
            if (sortKey.equals("sortByScoreAsc")) {
                sortKey = "sortByScoreDesc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "分數由大到小排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(scoreDescComparator);
                }

            } else {
                sortKey = "sortByScoreAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "分數由小到大排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(scoreAscComparator);
                }
            }

        }

        public void sortBySize(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            if (sortKey.equals("sortBySizeAsc")) {

                sortKey = "sortBySizeDesc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "坪數由大到小排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(sizeDescComparator);
                }

            } else {
                sortKey = "sortBySizeAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "坪數由小到大排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(sizeAscComparator);
                }

            }
        }

        public void sortByTotalPrice(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            if (sortKey.equals("sortByTotalPriceAsc")) {

                sortKey = "sortByTotalPriceDesc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "總價由高到低排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(priceDescComparator);
                }

            } else {
                sortKey = "sortByTotalPriceAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "總價由低到高排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(priceAscComparator);
                }
            }
        }

        public void sortByUpdate(final View view) {
            if (toast != null) {
                toast.cancel();
            }
            // Unlike the other sorts, the update-time sort starts newest first and a repeated tap
            // switches it to oldest first.
            if (sortKey.equals("sortByUpdateDesc")) {

                sortKey = "sortByUpdateAsc";
                setSortIcon(view.findViewWithTag("textView"), R.drawable.up);
                toast = Toast.makeText(getActivity(), "更新時間由舊到新排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(modTimeAscComparator);
                }
            } else {
                sortKey = "sortByUpdateDesc";

                setSortIcon(view.findViewWithTag("textView"), R.drawable.down);
                toast = Toast.makeText(getActivity(), "更新時間由新到舊排序", Toast.LENGTH_LONG);
                toast.show();
                if (adapter == null) {
                } else {
                    adapter.sort(modTimeDescComparator);
                }
            }
        }

        /**
         * Both behaviors get the same peek height, and both must be set before this is called.
         */
        public void setPeekHeight(int peekHeight) {
            this.sheetBehavior.setPeekHeight(peekHeight);
            this.linearSheetBehavior.setPeekHeight(peekHeight);
        }

        public void loadAddressFor(List<Item> items) {
            // The zipcode area is taken from the first item only. A null or empty list leaves the
            // search panel unchanged.
            if (items != null && !items.isEmpty()) {
                Item first = items.get(0);
                ItemMapSearchActivity.accessSearchPanelHolder(ItemMapSearchActivity.this)
                        .applyZipcodeArea(first.getCityId(), first.getZipcodeId(), first.getZipcode());
            }
        }

        public void clearTextDrawables() {
            // The dialog must already exist. Icons are removed from every view tagged "textView"
            // in the sort container.
            ViewGroup container = dialog.findViewById(R.id.sort_icon_container);
            for (View v : findViewsByTag(container, "textView")) {
                TextView textView = (TextView) v;
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }


        public void hideSheet() {
            // An already hidden sheet is left untouched, and its items are not cleared.
            if (linearSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                return;
            }
            if (adapter != null)
                adapter.setItems(new ArrayList<>());
            // BottomSheetBehavior only moves to STATE_HIDDEN when hideable, so the flag has to be
            // set before the state.
            linearSheetBehavior.setHideable(true);
            linearSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        public int getPeekHeightPx() {
            // The peek height is 55dp, converted to pixels for the current density.
            return dpToPx(55);
        }

        public String getVisitTimeText(long hid) {
            return formatVisitTime(String.valueOf(hid));
        }

        public String formatVisitTime(String hid) {
            // Returns null for a null hid or a hid with no cached time.
            if (hid != null && favoriteCache.containsKey(hid)) {
                return TimestampFormatter.formatTimeAgo(favoriteCache.get(hid));
            }
            return null;
        }
    }
}
