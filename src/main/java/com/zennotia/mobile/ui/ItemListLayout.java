/*
 * Builds a scrolling item list screen in code: a vertical container holds a filter header that
 * shows the search description, and a list whose first row is a count header. A floating button
 * opens a bottom sheet for choosing the sort. The layout keeps no list data of its own. Each user
 * action goes to one ItemListListener set through setHandle, which also supplies the search text,
 * count text and search options that reload reads. The chosen sort is kept in sortIndex and
 * sortAscending, and each new sort sheet reads it back.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennotia.mobile.data.CommunityRankType;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchResult;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemListLayout extends RelativeLayout {
    public static final Logger logger = LoggerFactory.getLogger(ItemListLayout.class);

    public LoadMoreListView listView;
    public ItemListAdapter adapter;
    public CountHeaderView countHeader;
    public FilterHeaderView header;
    public ImageView fabButton;
    public SortHeaderView sortMenu;
    public LinearLayout container;

    public ItemListListener listener;
    public Context context;
    public List<String> sortItems;
    /**
     * Index into sortItems of the current sort; resetSortIndex sets it to -1, which matches no
     * entry.
     */
    public int sortIndex = 0;
    public boolean sortAscending = false;

    /**
     * Created with the instance, before the constructor body runs, so setupListView can attach it.
     * enableRefresh and disableRefresh attach it again or detach it later. When the list reports a
     * pull at the top, it passes the shared adapter to the listener.
     */
    public LoadMoreListView.LoadMoreListener refreshListener = new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadTop(LoadMoreListView listView) {
            logger.debug("onPullUpRefresh callback");
            if (listener != null) {
                listener.onPullRefresh(adapter);
            }
        }
    };
    /**
     * Holds the sort sheet that is open, or null; dismissSheet clears it so that only one sheet is
     * ever referenced.
     */
    public BottomSheetDialog sheet;

    public ItemListLayout(Context context) {
        super(context);
        sortItems = new ArrayList<>();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;

        // The local name shadows the field until it is assigned below; setupListView relies on the
        // field, so the assignment must come first.
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundColor(Color.parseColor("#EAEAEA"));
        container.setLayoutParams(params);
        container.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        this.container = container;

        header = new FilterHeaderView(context);
        header.getTitleView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onHeaderClick(v);
            }
        });
        this.container.addView(header);

        // The count header must exist before setupListView, which adds it as the list's header
        // row. The float button is added last, after the container, so it is drawn above the list
        // in this RelativeLayout.
        countHeader = new CountHeaderView(context);
        setupListView();
        setupFloatButton();
    }

    public void dismissSheet() {
        if (sheet == null) {
            return;
        }
        sheet.dismiss();
        // Clearing the reference makes repeated calls no-ops instead of dismissing a dialog twice.
        sheet = null;
    }

    public int dpToPx(float dp) {
        return AndroidUtils.dpToPxSize(getContext(), dp);
    }

    /**
     * Calls the listener without a null check; reload only calls it after confirming a listener is
     * set.
     */
    public String buildQuery(String str) {
        return SrchView.buildDescription(getContext(), listener.getSearchOptions(), str);
    }

    public void setFabHidden(boolean hidden) {
        fabButton.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void stopRefresh() {
        if (listView == null) {
            return;
        }
        listView.resetLoadingState();
    }

    /**
     * Pulls the current texts from the listener. An empty or null search text or count text leaves
     * the title or count that is already shown unchanged.
     */
    public void reload() {
        logger.debug(">>>> reload cond: " + listener);
        if (listener == null) {
            return;
        }
        String searchText = listener.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            String query = buildQuery(searchText);
            header.setTitle(query);
        }
        String countText = listener.getCountText();
        if (!StringUtils.isEmpty(countText)) {
            countHeader.updateCount(countText);
        }
    }

    public interface ItemListListener {
        void onSortChanged(int sortIndex, boolean sortReverse);

        void onListItemClick(Item o, int index);

        void onSortSheetShown();

        void onItemFavoriteClick(View target, Item item);

        List<ItemSearchOption2> getSearchOptions();

        boolean isFavorite(Item item);

        void onHeaderClick(View target);

        void onPullRefresh(ItemListAdapter adapter);

        void onRealpriceLinkClick(String keyword);

        void onCommunityInfoClick(String field, String oldValue, String newValue);

        boolean isRecommendMode();

        void onCallExpertClick(String field, int min, int max);

        void onCommunityTrackClick(View target, ItemSearchResult.Community item);

        void onCommunityFavoriteToggle(View target, ItemSearchResult.Community item);

        boolean isSingleCommunitySearch();

        String getSearchText();

        String getCountText();

        void onCommunityRankClick(CommunityRankType type, Map<String, String> selectedItems);
    }

    /**
     * Places a 90dp square button 10dp from the right edge and 85dp above the bottom of this
     * layout.
     */
    public void setupFloatButton() {
        logger.debug("setupFloatBtn callback");
        int margin = dpToPx(10);
        int size = dpToPx(90);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.bottomMargin = dpToPx(85);
        params.rightMargin = margin;

        ImageView btn = new ImageView(context);
        fabButton = btn;
        btn.setLayoutParams(params);
        btn.setImageResource(2131231349);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each click builds a fresh SortHeaderView from the current sortItems, so a list passed to
        // setSortItems shows up on the next click.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug(">>> fabtn click callback");
                ItemListLayout.this.sortMenu = new SortHeaderView(context, sortItems);
                ItemListLayout.this.sortMenu.setHandle(new SortHeaderView.SortListener() {
                    @Override
                    public void onSortChanged(View v, int sortIndex, boolean sortAsc) {
                        // The parent row is disabled while the sheet is dismissed and enabled
                        // again straight after.
                        View parent = (View) v.getParent();
                        parent.setEnabled(false);
                        ItemListLayout.this.dismissSheet();
                        parent.setEnabled(true);
                        // Without a listener the sheet still closes, but the new choice is not
                        // stored.
                        if (listener == null) {
                            return;
                        }
                        ItemListLayout.this.sortIndex = sortIndex;
                        ItemListLayout.this.sortAscending = sortAsc;
                        listener.onSortChanged(sortIndex, sortAsc);
                    }

                    @Override
                    public int getSortIndex() {
                        return sortIndex;
                    }

                    @Override
                    public boolean isAscending() {
                        return ItemListLayout.this.sortAscending;
                    }
                });
                // Any sheet already open is closed before the new one replaces the reference.
                dismissSheet();
                ItemListLayout.this.sheet = new BottomSheetDialog(context);
                sheet.setContentView(ItemListLayout.this.sortMenu);
                sheet.show();
                if (listener != null) {
                    listener.onSortSheetShown();
                }
            }
        });
        addView(btn);
    }

    public ItemListAdapter getAdapter() {
        return adapter;
    }

    public void setupListView() {
        LoadMoreListView listView = new LoadMoreListView(context);
        listView.setId(AndroidUtils.generateUniqueViewId());
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        listView.setOnRefreshListener(refreshListener);

        listView.addHeaderView(countHeader);
        listView.setVisibleUpThreshold(8);

        this.listView = listView;

        // The synchronized wrapper guards single calls on the list; iterating over it still needs
        // a lock on the list itself.
        adapter = new ItemListAdapter(context, Collections.synchronizedList(new ArrayList<>()));
        adapter.setActionListener(new ItemListAdapter.ItemActionListener() {

            @Override
            public void onFavoriteClick(View target, Item item) {
                if (listener == null) {
                    return;
                }
                listener.onItemFavoriteClick(target, item);
            }

            @Override
            public void onRankClick(CommunityRankType type, Map<String, String> urlParams) {
                listener.onCommunityRankClick(type, urlParams);
            }

            @Override
            public void onCommunityFavoriteClick(View target, ItemSearchResult.Community item) {
                if (listener == null) {
                    return;
                }
                listener.onCommunityFavoriteToggle(target, item);
            }

            // Passes url, zipcode and community, in that order, as the listener's field, oldValue
            // and newValue.
            @Override
            public void onDetailClick(String url, String zipcode, String community) {
                listener.onCommunityInfoClick(url, zipcode, community);
            }

            @Override
            public boolean isRecommendMode() {
                return listener.isRecommendMode();
            }

            // Passes phone, communityId and expertId, in that order, as the listener's field, min
            // and max.
            @Override
            public void onCallExpert(String phone, int communityId, int expertId) {
                listener.onCallExpertClick(phone, communityId, expertId);
            }

            // Reports false, not favorite, while no listener is set.
            @Override
            public boolean isFavorite(Item item) {
                if (listener == null) {
                    return false;
                }
                return listener.isFavorite(item);
            }

            // The adapter's new-search question is answered by the listener's single-community
            // check.
            @Override
            public boolean isNewSearch() {
                return listener.isSingleCommunitySearch();
            }

            @Override
            public void onPriceLinkClick(String url) {
                if (listener == null) {
                    return;
                }
                listener.onRealpriceLinkClick(url);
            }

            @Override
            public void onCommunityClick(View target, ItemSearchResult.Community item) {
                if (listener == null) {
                    return;
                }

                listener.onCommunityTrackClick(target, item);
            }

        });
        listView.setAdapter(adapter);
        container.addView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item obj = (Item) parent.getItemAtPosition(position);
                // The filter header is created in the constructor, so after construction this
                // offset is 1 and position 0 is always treated as a header tap.
                int headerOffset = header == null ? 0 : 1;
                // position 0 is the count header added to the list
                if (headerOffset == 1 && position == 0) {
                    logger.debug("on header click, return");
                    return;
                }
                if (listener == null) {
                    return;
                }
                // The position is the raw list position, so it counts the header row; the first
                // item arrives as 1.
                listener.onListItemClick(obj, position);
            }
        });
    }

    public void enableRefresh() {
        listView.setOnRefreshListener(refreshListener);
    }

    public void setHeaderVisible(boolean visible) {
        header.setVisibility(visible ? VISIBLE : GONE);
    }

    public void disableRefresh() {
        listView.setOnRefreshListener(null);
    }

    public void resetSortIndex() {
        // -1 lies outside 0..sortItems.size()-1; the next sort sheet reads it through
        // getSortIndex.
        sortIndex = -1;
    }

    /**
     * Setting a non-null listener refreshes the header and count at once; passing null only
     * detaches it.
     */
    public void setHandle(ItemListListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            return;
        }
        reload();
    }

    public void setSelection(int position) {
        // The position counts the count header as row 0, like every ListView header.
        listView.smoothScrollToPosition(position);
    }

    public void setSortItems(List<String> items) {
        // Replaces the reference without copying; later changes to the passed list appear in
        // sheets opened afterwards.
        sortItems = items;
    }

    public class FilterHeaderView extends LinearLayout {

        public TextView titleView;

        public FilterHeaderView(Context context) {
            super(context);
            init();
        }

        public TextView getTitleView() {
            return this.titleView;
        }

        public void init() {
            setOrientation(LinearLayout.VERTICAL);
            buildViews();
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        /**
         * The title is a 34dp, single-line, white pill button with 8dp margins, inside a container
         * that carries the light fill and the border.
         */
        public void buildViews() {
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(VERTICAL);
            container.setLayoutParams(layoutParams);
            AndroidUtils.setViewBackground(container, createBackground());
            addView(container);

            int margin = dpToPx(8);
            int padding = dpToPx(12);

            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(34));
            layoutParams.setMargins(margin, margin, margin, margin);
            this.titleView = new TextView(getContext());

            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(padding, 0, padding, 0);
            titleView.setLayoutParams(layoutParams);
            titleView.setSingleLine();
            titleView.setTextSize(13);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(Color.WHITE);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231320, 0);
            AndroidUtils.setViewBackground(titleView, createButtonBackground());
            container.addView(titleView);

        }

        /**
         * Stacks a flat fill under a 1dp rectangle border. The border is inset by minus the stroke
         * width on the left, top and right, which pushes those three edges outside the bounds, so
         * only the bottom edge of the border shows inside the view.
         */
        public Drawable createBackground() {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor("#FFF6EB"));
            int strokeSize = dpToPx(1);

            int strokeOffset = -strokeSize;

            ShapeDrawable border = new ShapeDrawable(new RectShape());
            Paint paint = border.getPaint();
            paint.setColor(Color.parseColor("#D8D8D8"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            InsetDrawable inset = new InsetDrawable(border, strokeOffset, strokeOffset, strokeOffset, 0);
            return new LayerDrawable(new Drawable[]{background, inset});
        }

        public Drawable createButtonBackground() {
            // A raw pixel value, not converted from dp. Whenever half the title's height is below
            // 115 px, the ends are fully rounded into a pill.
            float cornerRadius = 115;
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor("#FF7D0A"));
            background.setCornerRadius(cornerRadius);

            return background;
        }

    }

    public class CountHeaderView extends LinearLayout {

        public TextView countView;

        public CountHeaderView(Context context) {
            super(context);
            init();
        }

        public void init() {
            setOrientation(LinearLayout.VERTICAL);
            buildView();
        }

        /**
         * Builds a three-word line with the count in the middle. The regex takes the shortest run
         * of non-space characters as the first group, then the space-wrapped middle as the second.
         * For "196" the groups are the one-character prefix and " 196 ", so spanBound is 1 + 5 =
         * 6: characters 0-1 are grey, 1-6 orange, and the rest grey.
         */
        public void updateCount(String count) {
            if (this.countView == null) {
                return;
            }
            String displayName = String.format("共 %s 筆物件", count);

            Pattern pattern = Pattern.compile("(\\S+?)(\\s.+?\\s)\\S+");
            Matcher matcher = pattern.matcher(displayName);
            // If the count itself contains a space, the middle group stops at its first space, so
            // only part of the count turns orange. An empty count finds no match, and the text
            // stays as it was.
            if (matcher.find()) {
                String firstColumn = matcher.group(1);
                String secondColumn = matcher.group(2);
                int spanBound = firstColumn.length() + secondColumn.length();
                SpannableString span = new SpannableString(displayName);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, firstColumn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")), firstColumn.length(), spanBound, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), spanBound, displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countView.setText(span);
                countView.setGravity(Gravity.CENTER_VERTICAL);
                // The cast holds because buildView gave countView LinearLayout.LayoutParams.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) countView.getLayoutParams();
                int verticalPadding = 15;
                countView.setPadding(0, dpToPx(verticalPadding), 0, dpToPx(verticalPadding));
                // The 16dp top margin set in buildView is dropped here and replaced by 15dp
                // vertical padding, while the side margins stay.
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = 0;
            } else {
                logger.debug("total num is not match pattern");
            }

        }

        public void buildView() {
            int topMargin = 16;
            int sideMargin = 20;
            topMargin = dpToPx(topMargin);
            sideMargin = dpToPx(sideMargin);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(sideMargin, topMargin, sideMargin, 0);
            this.countView = new TextView(getContext());
            countView.setLayoutParams(layoutParams);
            countView.setTextColor(Color.parseColor("#999999"));
            // Runs the same formatting once so the view has styled text and final spacing before
            // any reload.
            updateCount("196");
            addView(countView);
        }

    }

}
