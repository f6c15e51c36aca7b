/*
 * Shows paged search results in a vertical list inside a swipe-refresh container, with an
 * empty-state panel layered over the list in the same frame. Loading is driven from outside:
 * loadPage and the list's reach-bottom callback ask the listener for page nextPage. The caller
 * feeds results back through appendResults, advances the page with incrementPage and calls
 * finishRefresh to stop the spinner. reload resets to page 1 and clears the adapter first. The
 * type chosen at construction picks the adapter mode and is passed back with every item click.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AndroidUtils;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import widget.LoadingSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.ConstraintSet;

public class ItemListView extends LinearLayout {

    public static final Logger LOG = LoggerFactory.getLogger(ItemListView.class);

    /**
     * These are the three list modes. initViews reads the type once: TYPE_GRID and TYPE_SINGLE
     * each switch on one adapter mode, and TYPE_MULTI switches on neither.
     */
    public static int TYPE_SINGLE = 1;
    public static int TYPE_MULTI = 2;
    public static int TYPE_GRID = 3;

    public int type;
    public ItemListListener listener;
    /**
     * The next page to request, starting at 1. Only incrementPage advances it, so a caller that
     * requests again without incrementing gets the same page number.
     */
    public AtomicInteger nextPage = new AtomicInteger(1);

    public PullToRefreshRecyclerView recyclerView;
    public SearchResultAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public EmptyStateView emptyView;

    /**
     * Callbacks to the host. The listener may be null, in which case page requests, empty-action
     * clicks and item clicks are dropped.
     */
    public interface ItemListListener {
        void onLoadPage(ItemListView view, int page);
        void onEmptyActionClick();
        void onItemClick(int type, Item item);
    }

    public ItemListView(Context context, int type, ItemListListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
        initViews();
    }

    /**
     * Adds results and shows the empty view only while the adapter holds nothing. The first-page
     * check must run before the add, since adding changes the item count. Example: adapter empty,
     * 20 results in, so the first header is expanded; adapter already at 20, so it is left alone.
     */
    public int appendResults(List<ItemSearchResult> results) {
        boolean setCurrentPage = adapter.getItemCount() == 0 && !results.isEmpty();
        int count = adapter.addSearchResults(results);
        if (setCurrentPage) {
            adapter.expand(0);
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        return count;
    }

    public int dpToPx(float dp) {
        return AndroidUtils.dpToPxSize(getContext(), dp);
    }

    /**
     * Call after a page has loaded so the next loadPage or reach-bottom request asks for the
     * following page. For example, after page 1 loads, nextPage becomes 2.
     */
    public void incrementPage() {
        nextPage.incrementAndGet();
    }

    public void initViews() {

        Context ctx = getContext();

        setOrientation(LinearLayout.VERTICAL);

        LoadingSwipeRefreshLayout refreshLayout = new LoadingSwipeRefreshLayout(ctx);

        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        refreshLayout.setLayoutParams(refreshLayoutParams);
        // Disabled so a user swipe never starts a refresh. The spinner is only shown and hidden
        // through setRefreshing in loadPage and finishRefresh.
        refreshLayout.setEnabled(false);

        this.refreshLayout = refreshLayout;
        addView(refreshLayout);

        refreshLayout.setDuplicateParentStateEnabled(true);

        FrameLayout frameLayout = new FrameLayout(ctx);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(frameLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);

        PullToRefreshRecyclerView recyclerView = new PullToRefreshRecyclerView(ctx);

        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(ctx, layoutManager.getOrientation()));
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(true);

        // Must run after recyclerView is assigned, because setupRefresh installs the reach-bottom
        // listener on it.
        setupRefresh();

        SearchResultAdapter adapter = new SearchResultAdapter(new ArrayList<>(), new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                try {
                    // Only section-header clicks scroll. The header moves to sit its own height
                    // below the list's top edge. The holder is null when that position is not laid
                    // out, and then nothing moves.
                    if (view instanceof SearchResultAdapter.SectionHeaderView) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null && holder.itemView != null) {
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            manager.scrollToPositionWithOffset(position, holder.itemView.getHeight());
                        }
                    }
                } catch (Exception e) {
                    LOG.warn(e.getMessage());
                }
                return false;
            }
        }, new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Item item) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(type, item);
            }
        });

        this.adapter = adapter;

        // The mode is fixed here, so changing type afterwards does not reconfigure the adapter.
        if (type == TYPE_GRID) {
            adapter.enableMaxPrice();
        }
        else if (type == TYPE_SINGLE) {
            adapter.enableRecommendMode();
        }

        recyclerView.setAdapter(adapter);

        frameLayout.addView(recyclerView);

        // Added after the recycler in the same frame, so it draws on top of the list. It starts
        // hidden, and appendResults toggles it.
        EmptyStateView emptyView = new EmptyStateView(ctx);
        this.emptyView = emptyView;
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(GONE);
        frameLayout.addView(emptyView);
    }

    /**
     * This is an inner class, so its button reaches the outer listener and it uses the outer
     * dpToPx.
     */
    public class EmptyStateView extends ConstraintLayout {

        public EmptyStateView(Context context) {
            super(context);
            buildContent();
        }

        public void buildContent() {

            int spacing = 16;
            Context ctx = getContext();
            int spacingPx = dpToPx(spacing);

            setId(AndroidUtils.generateUniqueViewId());

            int labelColor = Color.parseColor("#666666");

            Constraints.LayoutParams subtitleParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView subtitleLabel = new TextView(ctx);
            int subtitleLabelId = AndroidUtils.generateUniqueViewId();
            subtitleLabel.setId(subtitleLabelId);
            subtitleLabel.setLayoutParams(subtitleParams);
            subtitleLabel.setGravity(Gravity.CENTER);
            subtitleLabel.setText("現在就開始搜尋\n立即體驗好屋來找你的樂趣");
            subtitleLabel.setTextSize(14);
            subtitleLabel.setTextColor(labelColor);
            addView(subtitleLabel);

            Constraints.LayoutParams titleParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView titleLabel = new TextView(ctx);
            int titleLabelId = AndroidUtils.generateUniqueViewId();
            titleLabel.setId(titleLabelId);
            titleLabel.setLayoutParams(titleParams);
            titleLabel.setText("目前尚無物件");
            titleLabel.setTextSize(22);
            titleLabel.setTextColor(labelColor);
            addView(titleLabel);

            // The button spans the width less a 24dp margin on each side (spacing 16 plus 8) and
            // is 40dp tall.
            ViewGroup.MarginLayoutParams buttonParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40));
            buttonParams.leftMargin = buttonParams.rightMargin = dpToPx(spacing + 8);

            Button findButton = new Button(ctx);
            int findButtonId = AndroidUtils.generateUniqueViewId();
            findButton.setId(findButtonId);
            findButton.setGravity(Gravity.CENTER);
            findButton.setLayoutParams(buttonParams);
            findButton.setText("買屋搜尋");
            findButton.setPadding(0, 0, 0, 0);
            findButton.setTextSize(19);
            findButton.setTextColor(Color.WHITE);
            AndroidUtils.setViewBackground(findButton, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                    Color.parseColor("#FF6100"),
                    Color.parseColor("#FF9F00")
            }));
            findButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    listener.onEmptyActionClick();
                }
            });
            addView(findButton);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);

            // The subtitle is anchored with a vertical bias of 0.45, slightly above center. The
            // title sits 16dp above it and the button 16dp below it, all centered horizontally.
            constraintSet.centerVertically(subtitleLabelId, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0, .45f);
            constraintSet.centerHorizontally(subtitleLabelId, ConstraintSet.PARENT_ID);
            constraintSet.centerHorizontally(titleLabelId, ConstraintSet.PARENT_ID);
            constraintSet.connect(titleLabelId, ConstraintSet.BOTTOM, subtitleLabelId, ConstraintSet.TOP, spacingPx);
            constraintSet.centerHorizontally(findButtonId, ConstraintSet.PARENT_ID);
            constraintSet.connect(findButtonId, ConstraintSet.TOP, subtitleLabelId, ConstraintSet.BOTTOM, spacingPx);

            constraintSet.applyTo(this);
        }
    }

    public void loadPage() {
        // Setting the spinner is posted to run later on the refresh layout's thread rather than
        // inline. The page request below does not wait for it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        if (listener == null) {
            return;
        }
        listener.onLoadPage(this, nextPage.get());
    }

    public void finishRefresh() {
        // Call once each request has been handled. It resets the recycler's loading state and then
        // posts the spinner off.
        recyclerView.resetLoading();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Order matters here: the page is reset and the adapter emptied before the request. That way
     * appendResults sees an empty adapter and expands the first header of the new results.
     */
    public void reload() {
        nextPage.set(1);
        adapter.clear();
        loadPage();
    }

    public int getType() {
        return type;
    }

    public void setupRefresh() {
        // Resets paging to page 1 while installing the listener. Reach-bottom requests use
        // nextPage as it stands and rely on the caller to call incrementPage.
        nextPage.set(1);
        recyclerView.setOnRefreshListener(new PullToRefreshRecyclerView.RecyclerRefreshListener() {
            @Override
            public void onReachBottom(PullToRefreshRecyclerView view) {
                if (listener == null) {
                    return;
                }
                listener.onLoadPage(ItemListView.this, nextPage.get());
            }
        });
    }

    public void applyUpdate(long itemId, String status) {
        adapter.markVisited(itemId, status);
    }

    public void removeRefreshListener() {
        // Stops reach-bottom page requests. setupRefresh reinstalls the listener and also resets
        // nextPage to 1.
        recyclerView.setOnRefreshListener(null);
    }
}
