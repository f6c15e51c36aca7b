/*
 * Builds a sectioned RecyclerView list of rental rows grouped under title headers, with every
 * header and row view built in code. Callers create rows through addItem, which gives all rows
 * with the same header string one shared HeaderItem through headerCache, then pass the rows to the
 * constructor or to appendItems. Each RentalItem builds its view tree in createViewHolder and
 * fills in its text in bindViewHolder. On each bind it also asks the adapter whether the row ends
 * its group or the list, so that DividerLayout can draw the right bottom line and show the
 * trailing spacer. A tap on the transparent area at the right of a row sends that row's data
 * string to the OnItemSelectListener.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.zennotia.mobile.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only RentalItem rows are held as items. Headers reach the list through each row's section
 * header.
 */
public class RentalListAdapter extends FlexibleAdapter<RentalListAdapter.RentalItem> {
    public final static Logger LOG = LoggerFactory.getLogger(RentalListAdapter.class);

    /**
     * May be null, in which case the row click handler returns without doing anything.
     */
    public OnItemSelectListener itemClickListener;
    /**
     * Keyed by the header title. Only addItem writes to it, so rows created there with equal
     * titles share one HeaderItem instance and fall into one section.
     */
    public Map<String, HeaderItem> headerCache = new HashMap<>();

    public RentalListAdapter(List<RentalItem> rentals, OnItemSelectListener itemClickListener) {
        // No listeners are passed to the base class. Row clicks are wired separately through
        // ItemViewHolder.bindClickTarget.
        super(rentals, null, true);
        // Without this, the sections' header rows would not be shown when the list is first
        // displayed.
        setDisplayHeadersAtStartUp(true);
        this.itemClickListener = itemClickListener;
    }

    public void appendItems(List<RentalListAdapter.RentalItem> rentals) {
        // getItemCount includes displayed header rows, so the new rows go after every current
        // entry. For example, with 2 headers and 5 rows shown, they are inserted at position 7.
        addItems(getItemCount(), rentals);
    }

    public interface OnItemSelectListener {
        void onItemSelected(String data);
    }

    /**
     * A linear scan over everything currently shown. Header entries are skipped by the instanceof
     * test, so only row ids are matched.
     */
    public boolean containsId(String id) {
        for (Object item : getCurrentItems())
            if (item instanceof RentalItem && ((RentalItem) item).id.equals(id))
                return true;
        return false;
    }

    public int indexOfHeader(String title) {
        int index = 0;
        // The index counts every entry from getCurrentItems(), including rows, so it can be used directly as an
        // adapter position; -1 means no header has that title.
        for (Object header : getCurrentItems()) {
            if (header instanceof HeaderItem && ((HeaderItem) header).title.equals(title))
                return index;
            index++;
        }
        return -1;
    }

    /**
     * Creates the row but does not insert it into the adapter. The caller still has to pass it to
     * the constructor or to appendItems. A header title seen for the first time creates and caches
     * a new HeaderItem.
     */
    public RentalItem addItem(String id, String city, String area, String misc, String header, String time, String data) {
        HeaderItem headerItem = headerCache.get(header);
        if (headerItem == null) {
            headerItem = new HeaderItem(header);
            headerCache.put(header, headerItem);
        }
        return new RentalItem(headerItem, id, city, area, misc, header, time, data);
    }

    public static int dpToPx(final Context ctx, final float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 6dp at density
        // 2.75 gives 16.5 + 0.5 = 17px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Root view of each rental row. It paints its own white card and border lines, whose shape
     * depends on the edge flags set at bind time.
     */
    public static class DividerLayout extends LinearLayout {
        public Paint strokePaint, fillPaint;
        public Space bottomSpacer;

        public boolean isLastInGroup, isLast;

        public DividerLayout(Context ctx) {
            super(ctx);
            strokePaint = new Paint();
            strokePaint.setColor(Color.parseColor("#D8D8D8"));
            strokePaint.setStrokeWidth(dpToPx(ctx, 1));
            strokePaint.setStyle(Paint.Style.STROKE);
            fillPaint = new Paint();
            fillPaint.setColor(Color.WHITE);
            fillPaint.setStyle(Paint.Style.FILL);
            // LinearLayout skips onDraw by default. Without this call the card and lines would
            // never be painted.
            setWillNotDraw(false);
            setOrientation(LinearLayout.VERTICAL);
        }

        public void setEdgeState(boolean lastInGroup, boolean last) {
            // Rebinding with unchanged flags returns early, so there is no redundant redraw.
            if (isLastInGroup == lastInGroup && isLast == last)
                return;
            isLastInGroup = lastInGroup;
            isLast = last;
            invalidate();
            // The spacer exists only after addBottomSpacer has run. createViewHolder calls it as
            // its last step.
            if (bottomSpacer == null)
                return;
            bottomSpacer.setVisibility(last ? View.VISIBLE : View.GONE);
        }

        /**
         * Must be called after the row content is added, so that the spacer sits below it. It
         * stays hidden until setEdgeState marks the row as the last one.
         */
        public void addBottomSpacer() {
            Context ctx = getContext();
            bottomSpacer = new Space(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, dpToPx(ctx, 18));
            bottomSpacer.setLayoutParams(params);
            bottomSpacer.setVisibility(View.GONE);
            addView(bottomSpacer);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();
            // For the last row the spacer height is subtracted, so the card and lines stop above
            // the 18dp gap and the gap stays unpainted.
            height -= isLast ? bottomSpacer.getHeight() : 0;

            Rect whiteRect = new Rect(0, 0, width, height);
            // The fill is drawn before the path, so the border strokes stay visible on top of it.
            canvas.drawRect(whiteRect, fillPaint);

            // The 30 inset is in raw pixels and is not passed through dpToPx. A row that ends its
            // group gets a full-width bottom line.
            float startX = isLastInGroup ? 0f : 30f, endX = width;
            Path path = new Path();

            path.moveTo(startX, height);
            // The line is inset at both ends. For example, with a width of 300 and isLastInGroup
            // false, it runs from x=30 to x=270.
            path.lineTo(endX - startX, height);

            // left
            path.moveTo(0f, 0f);
            path.lineTo(0f, height);

            // right
            path.moveTo(endX, 0f);
            path.lineTo(endX, height);
            // The bottom line and both side lines are gathered into one path and stroked in a
            // single call with the 1dp stroke paint.
            canvas.drawPath(path, strokePaint);
        }
    }

    // true when the next row is a header or there is no next row
    public static boolean isLastInGroup(RentalListAdapter adapter, int position) {
        // The Object cast is needed because getItem returns a RentalItem, which is unrelated to
        // HeaderItem, and instanceof between those types would not compile.
        return position + 1 >= adapter.getItemCount() || (Object) adapter.getItem(position + 1) instanceof HeaderItem;
    }

    /**
     * The position is an adapter position that counts header rows. For example, with 5 entries
     * only position 4 returns true.
     */
    public static boolean isLastItem(RentalListAdapter adapter, int position) {
        return position + 1 >= adapter.getItemCount();
    }

    public static int generateViewId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * Builds a new two-layer drawable on each call, with a solid fill below and a 1dp rectangular
     * stroke above, so every header gets its own instance.
     */
    public static Drawable createItemBackground(Context ctx) {
        int strokeWidth = dpToPx(ctx, 1);

        // background
        GradientDrawable defaultBar = new GradientDrawable();
        defaultBar.setShape(GradientDrawable.RECTANGLE);
        defaultBar.setColor(Color.parseColor("#FFF6EB"));

        // border
        ShapeDrawable borderDrawable = new ShapeDrawable(new RectShape());
        Paint paintBorder = borderDrawable.getPaint();
        paintBorder.setColor(Color.parseColor("#D8D8D8"));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(strokeWidth);

        Drawable[] layers = new Drawable[]{ defaultBar, borderDrawable };
        return new LayerDrawable(layers);
    }

    /**
     * Two headers are equal when their title hashes match, so different instances built from the
     * same title compare equal.
     */
    public class HeaderItem extends AbstractHeaderItem<HeaderViewHolder> {
        public int keyHash;
        public HeaderItem(String title) {
            // The hash is taken from the constructor parameter, so it does not depend on the title
            // field being assigned first.
            keyHash = new HashCodeBuilder()
                    .append(title)
                    .build();
            this.title = title;
        }

        public String title;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof HeaderItem))
                return false;
            return ((HeaderItem) o).keyHash == keyHash;
        }

        @Override
        public int hashCode() {
            return keyHash;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_rental_list_view_header;
        }

        @Override
        public HeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            Context ctx = view.getContext();

            // Used as both the left and right margin so that headers line up with the 6dp side
            // margins of the rows.
            int screenPadding = dpToPx(ctx, 6);

            // root
            RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, dpToPx(ctx, 48));
            LinearLayout groupBar = new LinearLayout(ctx);
            groupBar.setOrientation(LinearLayout.VERTICAL);
            groupBar.setLayoutParams(rootParams);

            // top spacer
            LinearLayout.LayoutParams whiteSpaceParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(ctx, 18));
            whiteSpaceParams.rightMargin = screenPadding;
            whiteSpaceParams.leftMargin = screenPadding;
            Space whiteSpace = new Space(ctx);
            whiteSpace.setLayoutParams(whiteSpaceParams);
            groupBar.addView(whiteSpace);

            // bordered header background
            LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            backgroundParams.rightMargin = screenPadding;
            backgroundParams.leftMargin = screenPadding;
            LinearLayout background = new LinearLayout(ctx);
            background.setOrientation(LinearLayout.VERTICAL);
            background.setLayoutParams(backgroundParams);
            AndroidUtils.setViewBackground(background, createItemBackground(ctx));
            background.setGravity(Gravity.CENTER);
            groupBar.addView(background);

            // header title
            LinearLayout.LayoutParams groupTitleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView groupTitle = new TextView(ctx);
            groupTitle.setLayoutParams(groupTitleParams);
            groupTitle.setTextColor(Color.parseColor("#333333"));
            groupTitle.setTextSize(14);
            background.addView(groupTitle);

            // Keeping the title view on the holder lets bindViewHolder set the text without
            // searching the view tree.
            HeaderViewHolder holder = new HeaderViewHolder(groupBar, adapter);
            holder.titleView = groupTitle;
            return holder;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderViewHolder holder, int position, List<Object> payloads) {
            holder.titleView.setText(title);
        }
    }

    public class HeaderViewHolder extends FlexibleViewHolder {
        public TextView titleView;
        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true argument is FlexibleViewHolder's sticky-header flag. Row holders pass
            // false.
            super(view, adapter, true);
        }
    }

    /**
     * Row identity is the id string. equals compares ids and hashCode is built from the id alone,
     * so equal ids always give equal hashes.
     */
    public class RentalItem extends AbstractSectionableItem<ItemViewHolder, HeaderItem> {
        public String id;
        public String city;
        public String area;
        public String misc;
        public String groupTitle;
        public String data;
        public String time;
        public int keyHash;

        public RentalItem(HeaderItem header, String id, String city, String area, String misc, String groupTitle, String time, String data) {
            super(header);
            this.city = city;
            this.area = area;
            this.misc = misc;
            // Holds the same string used to look up the header in addItem.
            this.groupTitle = groupTitle;
            this.time = time;
            this.id = id;
            this.data = data;
            keyHash = new HashCodeBuilder()
                    .append(this.id)
                    .build();

        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RentalItem))
                return false;
            return ((RentalItem) o).id.equals(this.id);
        }

        @Override
        public int hashCode() {
            return keyHash;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_rental_list_view_row;
        }

        /**
         * Adds the city and area line plus the misc line beneath it into parent, and stores the
         * three TextViews on the holder. This must run before any bind, because bindViewHolder
         * writes straight into those fields.
         */
        public void addInfoRows(ViewGroup parent, RentalListAdapter.ItemViewHolder holder) {
            Context ctx = parent.getContext();

            int horizontalSpacing = dpToPx(ctx, 6);

            LinearLayout.LayoutParams row_1_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout row_1 = new LinearLayout(ctx);
            row_1.setOrientation(LinearLayout.HORIZONTAL);
            row_1.setLayoutParams(row_1_params);
            parent.addView(row_1);

            // city
            LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView title = new TextView(ctx);
            title.setLayoutParams(title_params);
            title.setTextSize(13);
            title.setSingleLine();
            // The text is kept to one line and truncated at the end with an ellipsis, so long text
            // never wraps the fixed 60dp row.
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(Color.parseColor("#333333"));
            row_1.addView(title);

            // area
            LinearLayout.LayoutParams area_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            area_params.leftMargin = horizontalSpacing;
            TextView area = new TextView(ctx);
            area.setLayoutParams(area_params);
            area.setTextSize(13);
            area.setSingleLine();
            area.setEllipsize(TextUtils.TruncateAt.END);
            area.setTextColor(Color.parseColor("#2a2a2a"));
            // This initial text is overwritten by bindViewHolder.
            area.setText("大安區 信義區 松山區 南港區 中山區 中山區中山區 中山區");
            row_1.addView(area);

            // misc
            LinearLayout.LayoutParams row2_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row2_params.topMargin = dpToPx(ctx, 4);
            TextView misc = new TextView(ctx);
            misc.setLayoutParams(row2_params);
            misc.setTextSize(12);
            misc.setSingleLine();
            misc.setEllipsize(TextUtils.TruncateAt.END);
            misc.setTextColor(Color.parseColor("#999999"));
            // Replaced with the row's misc value on bind.
            misc.setText("採光佳 1500~2000萬 20~30坪 住宅/電...");
            parent.addView(misc);

            // initialize view holder
            holder.titleView = title;
            holder.areaView = area;
            holder.miscView = misc;
        }

        @Override
        public ItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            Context ctx = view.getContext();

            int horizontalMargin = dpToPx(ctx, 6);

            // layout params add margin
            ViewGroup.LayoutParams rootParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The cast works because RecyclerView.LayoutParams extends MarginLayoutParams. This
            // sets the 6dp side margins on the root.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rootParams;
            p.rightMargin = p.leftMargin = horizontalMargin;

            // container
            DividerLayout containerLayout = new DividerLayout(ctx);
            containerLayout.setLayoutParams(rootParams);

            // holder
            ItemViewHolder holder = new ItemViewHolder(containerLayout, adapter);

            // row 1
            LinearLayout.LayoutParams row1_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(ctx, 60));
            ConstraintLayout row_1 = new ConstraintLayout(ctx);
            row_1.setPadding(horizontalMargin, 0, horizontalMargin, 0);
            // Each child needs a generated id, because ConstraintSet refers to views only by id.
            row_1.setId(generateViewId());
            row_1.setLayoutParams(row1_params);
            containerLayout.addView(row_1);

            // info with city, area and misc
            ConstraintLayout.LayoutParams h1_params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout infoBar = new LinearLayout(ctx);
            infoBar.setLayoutParams(h1_params);
            infoBar.setId(generateViewId());
            infoBar.setOrientation(LinearLayout.VERTICAL);
            infoBar.setGravity(Gravity.CENTER_VERTICAL);
            row_1.addView(infoBar);
            addInfoRows(infoBar, holder);

            // detail button
            Button detailBtn = new Button(ctx);
            int detailBtnWidth = dpToPx(ctx, 36);
            int detailBtnHeight = dpToPx(ctx, 23);
            detailBtn.setId(generateViewId());
            detailBtn.setText("詳情");
            detailBtn.setTextSize(12);
            detailBtn.setTextColor(Color.WHITE);
            detailBtn.setPadding(0, 0, 0, 0);
            detailBtn.setLayoutParams(new ConstraintLayout.LayoutParams(detailBtnWidth, detailBtnHeight));
            // Not focusable, so that the button does not take focus away from the row.
            detailBtn.setFocusable(false);
            GradientDrawable detailBtnBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ Color.parseColor("#FF6100"), Color.parseColor("#FF9F00") });
            AndroidUtils.setViewBackground(detailBtn, detailBtnBackground);
            row_1.addView(detailBtn);
            holder.detailButton = detailBtn;

            // click area button
            Button clickArea = new Button(ctx);
            int clickAreaWidth = dpToPx(ctx, 40);
            int clickAreaHeight = dpToPx(ctx, 50);
            clickArea.setId(generateViewId());
            clickArea.setBackgroundColor(Color.TRANSPARENT);
            clickArea.setLayoutParams(new ConstraintLayout.LayoutParams(
                    clickAreaWidth,
                    clickAreaHeight));
            clickArea.setFocusable(false);
            row_1.addView(clickArea);

            // Only this overlay is given a click listener. The detail button itself has none.
            holder.bindClickTarget(clickArea);

            // time
            TextView time = new TextView(ctx);
            time.setId(generateViewId());
            time.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            // Replaced by the row's time value on bind.
            time.setText("17:38");
            time.setTextColor(Color.parseColor("#999999"));
            row_1.addView(time);
            holder.timeView = time;

            // constraint
            ConstraintSet set = new ConstraintSet();
            // clone copies the current children and their params. The constraints below are then
            // layered on top and applied with applyTo.
            set.clone(row_1);
                set.connect(detailBtn.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                set.centerVertically(detailBtn.getId(), ConstraintSet.PARENT_ID);
                set.connect(clickArea.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                set.centerVertically(clickArea.getId(), ConstraintSet.PARENT_ID);
                // The time sits 6dp to the left of the detail button, so its position follows the
                // button's 36dp width.
                set.connect(time.getId(), ConstraintSet.RIGHT, detailBtn.getId(), ConstraintSet.LEFT, dpToPx(ctx, 6));
                set.centerVertically(time.getId(), ConstraintSet.PARENT_ID);
                set.connect(infoBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                // With MATCH_CONSTRAINT width, the info block stretches from the left edge to 6dp
                // before the time. Long city or area text is then ellipsized instead of
                // overlapping the time.
                set.connect(infoBar.getId(), ConstraintSet.RIGHT, time.getId(), ConstraintSet.LEFT, dpToPx(ctx, 6));
                set.centerVertically(infoBar.getId(), ConstraintSet.PARENT_ID);
            set.applyTo(row_1);

            // Added last so that the spacer lies below row_1 in the vertical DividerLayout.
            containerLayout.addBottomSpacer();

            return holder;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ItemViewHolder holder, int position, List<Object> payloads) {
            holder.titleView.setText(city);
            holder.areaView.setText(area);
            holder.timeView.setText(time);
            holder.miscView.setText(misc);
            // The (Object) casts are needed because FlexibleAdapter<IFlexible> cannot be cast
            // directly to this adapter's type.
            holder.containerLayout.setEdgeState(isLastInGroup((RentalListAdapter) (Object) adapter, position), isLastItem((RentalListAdapter) (Object) adapter, position));
        }
    }

    public class ItemViewHolder extends FlexibleViewHolder {
        public TextView titleView;
        public TextView areaView;
        public TextView miscView;
        public TextView timeView;

        public View clickTarget;
        public Button detailButton;
        public DividerLayout containerLayout;

        /**
         * The row is looked up when the click happens, through getAdapterPosition, so the listener
         * stays correct after rows move without being rebound.
         */
        public void bindClickTarget(View clickTarget) {
            this.clickTarget = clickTarget;
            clickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outerAdapter().itemClickListener == null)
                        return;
                    RentalItem item = outerAdapter().getItem(getAdapterPosition());
                    // getItem may return null for a position it cannot resolve. The click is then
                    // dropped.
                    if (item == null)
                        return;

                    LOG.debug("item.id: " + item.id);
                    LOG.debug("item.city: " + item.city);
                    LOG.debug("item.area: " + item.area);
                    LOG.debug("item.misc: " + item.misc);
                    LOG.debug("item.time: " + item.time);
                    LOG.debug("item.data: " + item.data);

                    // Only the row's data string reaches the listener. The other fields are just
                    // logged.
                    outerAdapter().itemClickListener.onItemSelected(item.data);
                }
            });
        }

        /**
         * Returns the enclosing adapter instance that created this holder. That is not necessarily
         * the adapter argument passed to the constructor.
         */
        final RentalListAdapter outerAdapter() {
            return RentalListAdapter.this;
        }

        public ItemViewHolder(View view, FlexibleAdapter adapter) {
            // False here means rows are not sticky headers.
            super(view, adapter, false);
            // Keeps a typed reference to the root so that bindViewHolder can update the edge
            // flags.
            containerLayout = (DividerLayout) view;
        }
    }
}
