/*
 * Feeds search results into a FlexibleAdapter list where each date becomes a collapsible header
 * and each item becomes a row beneath it. addSearchResults walks every result and skips items
 * whose hid is already in the list or already under the header. It then either attaches new rows
 * to an existing header in place, or gathers new headers and appends them after its loops.
 * headersByDate is the shared index from date to header and must be emptied together with the
 * adapter, which clear() does. Item rows render through ListingItemView with a cover, a condition
 * line and a badge chosen from item flags. Header rows show a count and an arrow that animates on
 * expand or collapse.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchResult;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.ExpandableViewHolder;

public class SearchResultAdapter extends FlexibleAdapter {

    public static final Logger log = LoggerFactory.getLogger(SearchResultAdapter.class);
    /**
     * Shared by every adapter instance and every ItemViewItem; each new row takes the next value
     * as its sequenceId, so no two rows compare equal even when they hold the same hid.
     */
    public static final AtomicInteger itemIdCounter = new AtomicInteger();

    /**
     * Keyed by the date string from ItemSearchResult. Cleared in clear() so that later lookups never
     * return a header from before clear() ran.
     */
    public Map<String, DateHeaderItem> headersByDate = new ConcurrentHashMap<>();

    /**
     * May be null; the row click handler then returns without doing anything.
     */
    public OnItemClickListener itemClickListener;

    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    /**
     * Read during binding: showMaxPrice both shows the max price and gives the max-price badge
     * first priority in getBackgroundResource, while recommendMode switches the header text. The
     * enable methods here only turn them on.
     */
    public boolean showMaxPrice;
    public boolean recommendMode;

    public SearchResultAdapter(List<DateHeaderItem> items, Object listeners, OnItemClickListener onItemClickListener) {
        super(items, listeners, true);
        itemClickListener = onItemClickListener;

        // Runs after the listener is stored and only fills imageLoader and imageOptions.
        initImageLoader();
    }

    /**
     * Returns how many items were added; skipped duplicates are not counted. Headers created in
     * this call are collected and passed to addItems together once the loops finish. Items for a header
     * that already existed are handled one by one through addSubItem. Empty results return 0.
     */
    public int addSearchResults(List<ItemSearchResult> results) {
        // Headers created in this call stay out of the adapter until the end, so
        // getGlobalPositionOf cannot find them while the loops run.
        List<DateHeaderItem> headerList = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < results.size(); i++) {
            ItemSearchResult searchResult = results.get(i);
            List<Item> itemList = searchResult.getItems();
            for (int j = 0; j < itemList.size(); j++) {
                Item item = itemList.get(j);
                Long id = item.getHid();
                String date = searchResult.getDate();
                // Looked up per item, so a header created by an earlier result with the same date
                // is reused. For example, with two results dated the same in one batch, the first
                // creates the header and the second finds it in the map.
                DateHeaderItem dateHeader = headersByDate.get(date);
                if (isItemPresent(dateHeader, id)) {
                    continue;
                }
                // dateHeader may still be null here; DateHeaderItem.addItem fills in the header
                // when the row has none, so the row gets linked in both branches.
                ItemViewItem viewItem = new ItemViewItem(id, item, dateHeader);
                if (dateHeader == null) {
                    dateHeader = new DateHeaderItem(date, searchResult.getCondition());
                    headersByDate.put(date, dateHeader);
                    headerList.add(dateHeader);
                    // The item is added before the header reaches addItems, so the header already holds
                    // it when it is inserted.
                    dateHeader.addItem(viewItem);
                    getGlobalPositionOf(dateHeader);
                } else {
                    dateHeader.addItem(viewItem);
                    // For a header created earlier in this same call the index is expected to be
                    // negative, so the row only joins the header's sub-list and appears when the
                    // header is appended at the end.
                    int index = getGlobalPositionOf(dateHeader);
                    // The item is inserted at once only when getGlobalPositionOf returns a non-negative index.
                    if (index > -1) {
                        addSubItem(index, dateHeader.getSubItemPosition(viewItem), viewItem);
                        // Rebinds the header so its count text picks up the new row.
                        updateItem(dateHeader);
                    }
                }
                count++;
            }
        }
        if (count == 0) {
            log.debug("there is new item, drop");
        } else if (!headerList.isEmpty()) {
            // New headers, each already holding its rows, go after everything currently in the
            // list, in the order their dates were first met.
            addItems(getItemCount(), headerList);
        }
        return count;
    }

    /**
     * Checks what getCurrentItems() returns first, then the header's own list, because the first loop covers
     * only getCurrentItems(). Both are linear scans, so adding n items costs on the order of n squared
     * comparisons.
     */
    public boolean isItemPresent(DateHeaderItem dateHeader, Long hid) {
        // check items currently in the adapter
        for (Object obj : getCurrentItems()) {
            // Matching is by hid, not by ItemViewItem.equals, because equals compares sequenceId
            // and two rows for the same hid never match that way.
            if (obj instanceof ItemViewItem && ((ItemViewItem) obj).item.getHid().equals(hid)) {
                return true;
            }
        }

        if (dateHeader == null) {
            return false;
        }

        // check header items
        for (Object obj : dateHeader.getSubItems()) {
            if (obj instanceof ItemViewItem && ((ItemViewItem) obj).item.getHid().equals(hid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Initializes the image loader and its display options
     */
    public void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // Caches decoded images in memory and on disk and lets the loader scale down by an integer
        // sample size.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Covers are loaded through SpinnerGlideLoader's request built from the target view's context,
     * not through imageLoader.
     */
    public void loadCover(String url, ImageView targetView) {
        SpinnerGlideLoader.createSpinnerRequest(targetView.getContext())
            .load(url)
            .into(targetView);
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    /**
     * Stops at the first item with a matching hid, so notifyDataSetChanged() runs at most once per call.
     */
    public void markVisited(long hid, String visitAt) {
        for (Object obj : getCurrentItems()) {
            if (!(obj instanceof ItemViewItem)) {
                continue;
            }
            Item item = ((ItemViewItem) obj).item;
            // longValue unboxes the stored hid so the test is a numeric comparison rather than
            // reference equality on Long.
            if (item.getHid().longValue() == hid) {
                item.setIsVisitedAt(visitAt);
                // Redraws the whole list rather than one row, since the row's position is not
                // tracked in this loop.
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void enableMaxPrice() {
        showMaxPrice = true;
    }

    public void enableRecommendMode() {
        recommendMode = true;
    }

    @Override
    public void clear() {
        // Clearing only the adapter would leave headersByDate holding headers that are no longer
        // shown, and addSearchResults would then put new rows for those dates only into the stale
        // header's sub-list.
        super.clear();
        headersByDate.clear();
    }

    public static int dpToPx(Context context, float val) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.625 gives
        // 15.75, plus 0.5 is 16.25, which becomes 16.
        return (int) (val * context.getResources().getDisplayMetrics().density + .5f);
    }

    public class ItemViewHolder extends ExpandableViewHolder {

        public TextView subtitleView;
        public TextView titleView;

        public ItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = ItemViewHolder.this;
                    SearchResultAdapter outerAdapter = SearchResultAdapter.this;
                    if (outerAdapter.itemClickListener == null) {
                        return;
                    }
                    try {
                        // The position is read at click time, so a row that moved since binding
                        // still resolves to its current item. Any exception while resolving or
                        // dispatching, such as the cast failing, is logged by message only and the
                        // click is dropped.
                        ItemViewItem viewItem = (ItemViewItem) outerAdapter.getItem(holder.getAdapterPosition());
                        itemClickListener.onItemClick(viewItem.item);
                    } catch (Exception e) {
                        log.error(e.getMessage());
                    }
                }
            });
        }

        @Override
        public float getActivationElevation() {
            return AndroidUtils.dpToPxSize(getContentView().getContext(), 4);
        }
    }

    public class ItemViewItem extends AbstractFlexibleItem<ItemViewHolder> implements ISectionable<ItemViewHolder, DateHeaderItem> {

        public Item item;
        public DateHeaderItem header;
        /**
         * Assigned once from itemIdCounter; equals and hashCode use only this value, so row
         * identity is per instance and independent of the item's data.
         */
        public Integer sequenceId;

        public ItemViewItem(Long hid) {
            sequenceId = itemIdCounter.getAndIncrement();
        }

        public ItemViewItem(Long hid, Item item, DateHeaderItem header) {
            this(hid);
            this.item = item;
            this.header = header;
        }

        @Override
        public int getLayoutRes() {
            return 2131558790;
        }

        @Override
        public void setHeader(DateHeaderItem parent) {
            this.header = parent;
        }

        @Override
        public DateHeaderItem getHeader() {
            return header;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ItemViewItem) {
                ItemViewItem menuItem = (ItemViewItem) obj;
                return sequenceId.equals(menuItem.sequenceId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return sequenceId;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ItemViewHolder holder, int i, List<Object> list) {
            ListingItemView listingView = (ListingItemView) holder.getContentView();
            listingView.setHanme(item.getHname());
            listingView.setSquareFeet(item.getTotalSize());
            listingView.setPattern(item.getLayout());
            listingView.setPrice(item.getPrice());
            listingView.setAddr(item.getAddress());
            listingView.setType(item.getUsecodeName());
            listingView.setCommunity(item.getCommunityRealName());
            listingView.setSeen(item.getIsVisitedAt());
            // Rows built by addSearchResults always have a header at this point, because
            // DateHeaderItem.addItem sets one when it is missing.
            String conditions = getHeader().joinConditions();
            // The condition line appears only when the previous adapter position holds a
            // DateHeaderItem and StringUtils.isEmpty(conditions) is false. In practice only the first row
            // under a header shows it.
            boolean shouldHideCond = !(hasHeaderAbove(adapter, i)
                    && !StringUtils.isEmpty(conditions));
            // Example: conditions ["A", "B"] join to "A B" and fill the %s; when the line is
            // hidden, null is passed instead.
            String cond = shouldHideCond ? null : String.format("根據您最近的搜尋條件 %s", conditions);
            listingView.setCond(cond);
            if (showMaxPrice) {
                listingView.setMaxPrice(item.getMaxprice());
            }

            String imageUrl = item.getCover();
            if (!StringUtils.isEmpty(imageUrl)) {
                loadCover(imageUrl, listingView.photo);
            }

            // Resource 0 clears the background, which is how a row without a badge drops one left
            // behind by a recycled view.
            listingView.overlayIcon.setBackgroundResource(getBackgroundResource());
        }

        public boolean hasHeaderAbove(FlexibleAdapter<IFlexible> adapter, int ind) {
            // Looks one position up in the flat adapter list, so only the row directly after its
            // header gets true.
            return adapter.getItem(ind - 1) instanceof DateHeaderItem;
        }

        /**
         * Badges are exclusive and checked in order: max price (only with showMaxPrice and a
         * non-empty max price), then isNewItem, then getNewRecom. Null Booleans count as false,
         * and an item that is both new and newly recommended gets the new badge.
         */
        public int getBackgroundResource() {
            int resId = 0; // no badge by default

            boolean hasMaxPrice = !StringUtils.isEmpty(item.getMaxprice());
            Boolean isNew = item.isNewItem();
            Boolean newRecom = item.getNewRecom();
            if (showMaxPrice && hasMaxPrice) {
                resId = 2131231327;
            } else if (isNew != null && isNew) { // new item
                resId = 2131231526;
            } else if (newRecom != null && newRecom) { // newly recommended item
                resId = 2131231140;
            }

            return resId;
        }

        @Override
        public ItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> listeners) {
            Context context = view.getContext();

            // A ListingItemView built in code becomes the holder's view, at full width and content
            // height.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ListingItemView listingView = new ListingItemView(context);
            listingView.setLayoutParams(params);

            ItemViewHolder itemHolder = new ItemViewHolder(listingView, listeners);

            // titleView and subtitleView point at the listing view's own fields, so code holding
            // the holder can reach them directly.
            itemHolder.titleView = listingView.houseName;
            itemHolder.subtitleView = listingView.addr;

            // fully transparent white as the normal state
            int color = 0xFFFFFF;
            // Wraps the transparent base in a ripple tinted with the theme's
            // colorControlHighlight, giving touch feedback without a visible resting colour.
            Drawable drawable = DrawableUtils.getRippleDrawable(new ColorDrawable(color), DrawableUtils.getColorControlHighlight(context));
            DrawableUtils.setBackgroundCompat(listingView, drawable);

            return itemHolder;
        }
    }

    public class DateHeaderItem extends AbstractExpandableHeaderItem<SectionHeaderViewHolder, ItemViewItem> {

        public String date;
        public List<String> conditions;
        public Integer headerId;

        public DateHeaderItem(String date, List<String> conditions) {
            // Derived only from date, so headers with the same date string are equal and hash
            // alike; equals and hashCode rely on this value alone.
            headerId = new HashCodeBuilder().append(date).toHashCode();
            this.date = date;
            this.conditions = conditions;
            // Each new header starts collapsed.
            this.setExpanded(false);
        }

        @Override
        public int getLayoutRes() {
            return 2131558789;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DateHeaderItem) {
                DateHeaderItem inItem = (DateHeaderItem) o;
                return headerId.equals(inItem.headerId);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return headerId;
        }

        @Override
        public SectionHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            Context context = view.getContext();
            // Fixed height of 40 dp, converted with dpToPx.
            RecyclerView.LayoutParams params =  new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 40));

            SectionHeaderView headerView = new SectionHeaderView(context);
            headerView.setLayoutParams(params);

            return new SectionHeaderViewHolder(headerView, adapter);
        }

        public String joinConditions() {
            // Joins with single spaces; a null conditions list yields null, which bindViewHolder
            // treats as empty, so no condition line is shown.
            return StringUtils.join(conditions, " ");
        }

        public AbstractExpandableItem addItem(ItemViewItem item) {
            // Only fills a missing header; a row that already names a header keeps it.
            if (item.getHeader() == null) {
                item.setHeader(this);
            }

            return super.addSubItem(item);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SectionHeaderViewHolder holder, int position, List<Object> list) {
            // The first placeholder is the date, the second is the count from getSubItemsCount().
            String format = recommendMode ? "%s 共有%d筆推薦物件" : "%s 新增%d筆";
            holder.headerView.titleView.setText(String.format(format, date, getSubItemsCount()));
            // Sets the resting orientation: an expanded header gives 0 degrees and a collapsed one
            // 180, per rotateArrow.
            holder.rotateArrow(holder.headerView.arrowView, adapter.isExpanded(position));
        }
    }

    public static class SectionHeaderViewHolder extends ExpandableViewHolder {

        public SectionHeaderView headerView;

        public SectionHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);

            headerView = (SectionHeaderView) view;
        }

        /**
         * true leaves the arrow at 0 degrees and false turns it 180 degrees about its centre.
         */
        public void rotateArrow(ImageView arrow, boolean collapse) {
            Matrix matrix = new Matrix();
            // measure(0, 0) requests an unconstrained size, so the measured width and height give
            // the pivot even before layout; for a 24-pixel arrow the pivot is (12, 12).
            arrow.measure(0,0);
            matrix.postRotate(collapse ? 0 : 180, arrow.getMeasuredWidth() >> 1,
                arrow.getMeasuredHeight() >> 1);
            // The image matrix only takes effect with the MATRIX scale type.
            arrow.setScaleType(ImageView.ScaleType.MATRIX);
            arrow.setImageMatrix(matrix);
        }

        @Override
        public void toggleExpansion() {
            // The super call flips the expansion state first, so isExpanded below already reports
            // the new state.
            super.toggleExpansion();
            int pos = getFlexibleAdapterPosition();
            animateArrow(headerView.arrowView, mAdapter.isExpanded(pos));
        }

        /**
         * The flag is inverted first. Both branches turn the arrow 180 degrees, only in opposite
         * directions: true after inversion goes 360 to 540, false goes 360 to 180. setFillAfter
         * holds the last frame until onAnimationEnd clears it and sets a fixed matrix from isExpanded at
         * that moment.
         */
        public void animateArrow(final ImageView arrow, boolean rotateCW) {
            rotateCW = !rotateCW;
            float startAngle = 360;
            float endAngle = rotateCW ? 180 + startAngle : 180;
            RotateAnimation anim = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            anim.setDuration(333);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the held animation first keeps its final rotation from stacking on
                    // top of the matrix set next.
                    arrow.clearAnimation();
                    rotateArrow(arrow, SectionHeaderViewHolder.getFlexibleAdapter(SectionHeaderViewHolder.this)
                            .isExpanded(SectionHeaderViewHolder.this.getAdapterPosition()));
                }
            });
            // The static matrix and the animation add up to the rest position. When the header has
            // just expanded, the matrix is 180 and the animation ends at 180, a net 360 that
            // matches rotateArrow(true). When it has just collapsed, 0 plus an end at 540 nets
            // 180, matching rotateArrow(false), so the switch in onAnimationEnd is not visible.
            rotateArrow(arrow, rotateCW);
            arrow.startAnimation(anim);
        }

        public static FlexibleAdapter getFlexibleAdapter(SectionHeaderViewHolder holder) {
            // Returns the adapter this holder was built with; onAnimationEnd uses it to read the
            // expansion state at the moment the animation ends.
            return holder.mAdapter;
        }
    }

    public static class SectionHeaderView extends LinearLayout {

        /**
         * Cached across all header views, so the first context to call createDotBitmap fixes its
         * pixel size.
         */
        public static Bitmap dotBitmap;

        public TextView titleView;
        public ImageView arrowView;

        public SectionHeaderView(Context context) {
            super(context);
            initViews();
        }

        public static Bitmap createDotBitmap(Context context) {
            if (dotBitmap != null) {
                return dotBitmap;
            }

            // A 6 dp square: at density 2 that is 12 pixels, giving centre (6, 6) and radius 6, so
            // the circle touches each edge.
            int dotLen = dpToPx(context, 6);
            Bitmap bmp = Bitmap.createBitmap(dotLen, dotLen, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffd7a7"));
            paint.setAntiAlias(true);
            canvas.drawCircle(dotLen >> 1, dotLen >> 1, dotLen >> 1, paint);

            dotBitmap = bmp;
            return dotBitmap;
        }

        public void initViews() {
            Context context = this.getContext();
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setPadding(dpToPx(context, 16), 0, dpToPx(context, 16), 0);
            this.setBackgroundColor(Color.parseColor("#919191"));

            // Width 0 with weight 1 lets the title take all the width the arrow leaves, which
            // pushes the arrow to the right edge.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;

            TextView textView = new TextView(context);
            // The shared dot is drawn to the left of the title, with 10 dp between them.
            BitmapDrawable dot = new BitmapDrawable(context.getResources(), createDotBitmap(context));
            textView.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
            textView.setCompoundDrawablePadding(dpToPx(context, 10));
            textView.setLayoutParams(params);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(12);
            titleView = textView;
            this.addView(textView);

            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(arrowParams);
            imageView.setImageResource(2131231366);
            arrowView = imageView;
            this.addView(arrowView);
        }
    }

}
