/*
 * Builds a white vertical panel of recent searches, stacked in construction order: a header row
 * with a title and a clear button, a horizontal RecyclerView of history items, and a divider
 * strip. Everything comes from the HistoryListener passed in. Its data() list is handed to
 * HistoryAdapter, the clear button calls onClearRequested, and tapping an item scrolls to it and
 * calls onItemSelected. reloadHistory refills that same history list from data() and notifies the
 * adapter. If the listener is null, setupList returns early, and history, list and adapter stay
 * unset.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchHist;

import java.util.List;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class SearchHistoryView2 extends LinearLayout {

    public final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Read at click time, so a null listener silently drops clear and item events.
     */
    public HistoryListener listener;
    public List<ItemSearchHist> history;
    public ConstraintLayout header;
    public RecyclerView list;
    public HistoryAdapter adapter;

    public SearchHistoryView2(Context context, HistoryListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        this.listener = listener;

        // Order matters: children are appended to this LinearLayout, so header, list and divider
        // appear top to bottom.
        setupHeader(this);
        setupList(this);
        setupDiv(this);
    }

    /**
     * Null-safe, so it can be called even when setupList returned early and no adapter exists.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel for non-negative input; e.g. 54 dp at
     * density 2.625 gives 141.75 + 0.5, truncated to 142.
     */
    public int dp(float value) {
        float px = value * getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    public TextView createClearButton(Context ctx) {
        final int paddingDp = 4;
        int padding = dp(paddingDp);
        TextView tv_sc_clear = new TextView(ctx);
        tv_sc_clear.setId(newViewId());
        // Not focusable, so a tap triggers the click listener without first moving focus to the
        // button.
        tv_sc_clear.setFocusable(false);
        tv_sc_clear.setTextSize(12);
        tv_sc_clear.setText("\u6e05\u9664\u689d\u4ef6");
        tv_sc_clear.setTextColor(Color.parseColor("#666666"));
        // The delete icon is placed at the right end of the text, 8 dp from it.
        tv_sc_clear.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rrk_mobile_ic_delete, 0);
        tv_sc_clear.setCompoundDrawablePadding(dp(8));
        tv_sc_clear.setPadding(padding, padding, padding, padding);

        // Clearing the drawable first, then setting a flat colour, leaves a plain fill behind the
        // label.
        tv_sc_clear.setBackgroundDrawable(null);
        tv_sc_clear.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return tv_sc_clear;
    }

    /**
     * Appends a full-width strip 6 dp tall below the list.
     */
    public void setupDiv(ViewGroup vgl) {
        final int div_dp = 6;
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, dp(div_dp));

        View vw_div = createDivider(getContext());
        vw_div.setLayoutParams(param);
        vgl.addView(vw_div);
    }

    /**
     * Stacks a light fill under a 1 dp stroked rectangle; layer order means the line is drawn over
     * the fill.
     */
    public View createDivider(Context ctx) {
        final int strokeWidth = dp(1);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(Color.parseColor("#F2F2F2"));

        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        Paint p_frame = shape.getPaint();
        p_frame.setColor(Color.parseColor("#D8D8D8"));
        p_frame.setStyle(Paint.Style.STROKE);
        p_frame.setStrokeWidth(strokeWidth);

        // negative insets push the left, right and bottom edges out, so only the top line shows
        Drawable drw_inset_frame = new InsetDrawable(shape, -strokeWidth, 0, -strokeWidth, -strokeWidth);
        Drawable[] layers = new Drawable[]{bg, drw_inset_frame};

        LayerDrawable ld = new LayerDrawable(layers);

        View vw_div = new View(ctx);
        AndroidUtils.setViewBackground(vw_div, ld);
        return vw_div;
    }

    /**
     * Builds a 54 dp header with 16 dp side padding, adds it to the parent, then positions its two
     * children with a ConstraintSet.
     */
    public void setupHeader(ViewGroup vgl) {
        final int padding_dp = 16;
        final int padding = dp(padding_dp);

        Context ctx = getContext();
        LayoutParams param_lt = new LayoutParams(LayoutParams.MATCH_PARENT, dp(54));
        header = new ConstraintLayout(getContext());
        // Ids are required because the ConstraintSet addresses the header and its children only by
        // id.
        header.setId(newViewId());
        header.setLayoutParams(param_lt);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(padding, 0, padding, 0);

        final int title_sz = 14;

        ConstraintLayout.LayoutParams param_title = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tv_title = new TextView(ctx);
        tv_title.setId(newViewId());
        tv_title.setLayoutParams(param_title);
        tv_title.setTextSize(title_sz);
        tv_title.setTextColor(Color.parseColor("#333333"));
        tv_title.setText("\u6700\u8fd1\u641c\u5c0b");
        // Single line with an end ellipsis, so a long title is truncated rather than growing the
        // 54 dp row.
        tv_title.setSingleLine();
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(tv_title);

        ConstraintLayout.LayoutParams param_rk = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        View vw_clear = createClearButton(getContext());
        vw_clear.setLayoutParams(param_rk);
        vw_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SearchHistoryView2.this.listener == null) {
                    return;
                }
                listener.onClearRequested();
            }
        });
        header.addView(vw_clear);

        vgl.addView(header);

        ConstraintSet cset = new ConstraintSet();
        // clone copies the current children's layout params; it must run after both children are
        // added or they have no entries to constrain.
        cset.clone(header);
        // The clear button is pinned to the right edge and centred vertically; the title gets only
        // vertical constraints, with nothing horizontal.
        cset.connect(vw_clear.getId(), ConstraintSet.RIGHT, header.getId(), ConstraintSet.RIGHT);
        cset.centerVertically(vw_clear.getId(), header.getId());
        cset.connect(vw_clear.getId(), ConstraintSet.TOP, header.getId(), ConstraintSet.TOP);
        cset.connect(vw_clear.getId(), ConstraintSet.BOTTOM, header.getId(), ConstraintSet.BOTTOM);

        cset.centerVertically(tv_title.getId(), header.getId());
        cset.connect(tv_title.getId(), ConstraintSet.TOP, header.getId(), ConstraintSet.TOP);
        cset.connect(tv_title.getId(), ConstraintSet.BOTTOM, header.getId(), ConstraintSet.BOTTOM);

        cset.applyTo(header);
    }

    /**
     * Creates a horizontal list whose smooth scrolls are slowed down and snap the target to the
     * left edge.
     */
    public RecyclerView createRecyclerView(Context ctx) {
        RecyclerView recyclerView = new RecyclerView(ctx);
        RecyclerView.ItemAnimator anim = recyclerView.getItemAnimator();
        // Turning off change animations stops a changed item from being cross-faded when it is
        // rebound.
        if (anim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx) {

            {
                setOrientation(LinearLayout.HORIZONTAL);
            }

            // Replaces the default smooth scroll; list.smoothScrollToPosition calls in
            // reloadHistory and on item clicks go through here.
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearLayoutManager manager = this;
                // slower smooth scroll that brings the target item to the start
                LinearSmoothScroller sm = new LinearSmoothScroller(SearchHistoryView2.this.getContext()) {

                    {
                        // The target must be set before startSmoothScroll, which runs the scroller
                        // towards it.
                        setTargetPosition(position);
                    }

                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, versus the library's default of 25f /
                        // densityDpi; at 480 dpi that is 0.4 ms per pixel, so 1000 px takes about
                        // 400 ms.
                        return 192f / displayMetrics.densityDpi;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegating to the layout manager gives the scroller a direction even
                        // when the target view is not laid out yet.
                        return manager.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    public int getHorizontalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                startSmoothScroll(sm);
            }
        });
        return recyclerView;
    }

    public int newViewId() {
        return AndroidUtils.generateUniqueViewId();
    }

    public void notifyHistorySelected(ItemSearchHist srchHist) {
        if (listener == null) {
            return;
        }
        listener.onItemSelected(srchHist);
    }

    /**
     * Clicks the first attached child, which is the first visible item and not necessarily
     * position 0 if the list is scrolled. It returns false when the adapter is empty and requires
     * setupList to have created the adapter.
     */
    public boolean clickFirstItem() {
        if (0 < adapter.getItemCount()) {
            View vw_first = list.getChildAt(0);
            // performClick returns true only if the item view has a click listener that handled
            // it.
            return vw_first.performClick();
        }
        return false;
    }

    /**
     * Refills the existing history list in place rather than replacing it, so the adapter that was
     * given this list sees the new content. It then scrolls back to the first item.
     */
    public void reloadHistory() {
        if (listener == null) {
            return;
        }
        history.clear();
        history.addAll(listener.data());
        adapter.notifyDataSetChanged();
        list.smoothScrollToPosition(0);
    }

    /**
     * Wires history, the RecyclerView and the adapter together and appends the list to the parent.
     * Nothing is created when the listener is null.
     */
    public void setupList(ViewGroup vgl_pt) {
        if (listener == null) {
            return;
        }
        history = listener.data();
        list = createRecyclerView(getContext());
        // Full width with 16 dp margins on the left, right and bottom but none on top, so the list
        // sits directly under the header.
        LayoutParams param_rcv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int margin = dp(16);
        param_rcv.rightMargin = margin;
        param_rcv.bottomMargin = margin;
        param_rcv.leftMargin = margin;
        list.setLayoutParams(param_rcv);
        // Disables the edge glow when scrolling past either end.
        list.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        HistoryAdapter.OnHistoryClickListener onclick_history = new HistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onHistoryClick(View view, final int position, ItemSearchHist srchHist) {
                // The scroll is posted to run 10 ms later, after the click returns, while the
                // selection is reported synchronously below.
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.smoothScrollToPosition(position);
                    }
                }, 10);
                SearchHistoryView2.this.notifyHistorySelected(srchHist);
            }
        };
        adapter = new HistoryAdapter(history, onclick_history);
        list.setAdapter(adapter);
        // The cast requires the view's Context to be an Activity, otherwise construction throws
        // ClassCastException.
        list.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));
        vgl_pt.addView(list);

    }

    /**
     * Callbacks that supply the history (data) and receive the clear request and item selection.
     */
    public interface HistoryListener {
        void onClearRequested();

        void onItemSelected(ItemSearchHist srchHist);

        /**
         * Called once in setupList and again on every reloadHistory.
         */
        List<ItemSearchHist> data();
    }
}
