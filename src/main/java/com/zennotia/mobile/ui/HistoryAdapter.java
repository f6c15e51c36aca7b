/*
 * Shows past searches as single-line, rounded labels and tracks one selected row, which is drawn
 * with an orange tint. A click on a row stores its position as the selection, redraws every row so
 * that only this row reads as selected, then passes the item to the click listener. The selection
 * is kept only as an index, so it refers to a position and not to an item. Callers move it with
 * setSelectedIndex and drop it with clearSelection.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;
import com.zennotia.mobile.data.ItemSearchHist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    public final Logger log = LoggerFactory.getLogger(getClass());
    public List<ItemSearchHist> history;
    public OnHistoryClickListener listener;

    /**
     * This start value matches a position only in a list with more than 268,435,455 items, so rows
     * normally start unselected. It also differs from -1, so the first clearSelection call still
     * resets it and redraws.
     */
    public int selectedIndex = 0xfffffff;

    public interface OnHistoryClickListener {
        void onHistoryClick(View view, int idx, ItemSearchHist hist);
    }

    public void clearSelection() {
        // Returning early when the value is already -1 avoids a full redraw that would change
        // nothing.
        if (selectedIndex == -1) {
            return;
        }
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public HistoryAdapter(List<ItemSearchHist> history, OnHistoryClickListener listener) {
        this.history = history;
        this.listener = listener;
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px, where
     * plain truncation would give 4.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public StateListDrawable createBackground() {
        final GradientDrawable selectedShape = new GradientDrawable();
        selectedShape.setShape(GradientDrawable.RECTANGLE);
        selectedShape.setColor(Color.parseColor("#FFF6EB"));
        // GradientDrawable takes the corner radius in pixels, not dp, so the corners look smaller
        // on denser screens.
        selectedShape.setCornerRadius(5);

        final GradientDrawable defaultShape = new GradientDrawable();
        defaultShape.setShape(GradientDrawable.RECTANGLE);
        defaultShape.setColor(Color.parseColor("#F5F5F5"));
        defaultShape.setCornerRadius(5);

        StateListDrawable states = new StateListDrawable();
        // States are matched in the order they were added and the first match wins, so the empty
        // set must stay last as the fallback. Pressed and selected rows share the tinted shape.
        states.addState(new int[]{android.R.attr.state_pressed}, selectedShape);
        states.addState(new int[]{android.R.attr.state_selected}, selectedShape);
        states.addState(new int[]{}, defaultShape);
        // Fades of 130 ms in both directions soften the switch between the two shapes.
        states.setExitFadeDuration(130);
        states.setEnterFadeDuration(130);
        return states;
    }

    public ColorStateList createTextColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // 按下
                new int[]{android.R.attr.state_selected}, // 選中
                new int[]{} // 默認
        };

        // Each colour pairs with the state at the same index above, so reordering one array
        // without the other swaps the colours.
        int[] colors = new int[]{
                Color.parseColor("#FF7D0A"), // 按下顏色
                Color.parseColor("#FF7D0A"), // 選中
                Color.parseColor("#666666")  // 默認顏色
        };

        return new ColorStateList(states, colors);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        int margin = dpToPx(context, 3);
        LinearLayout out = new LinearLayout(context);
        out.setOrientation(LinearLayout.VERTICAL);
        out.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        // The holder attaches its click handler here, before the label exists; the label is stored
        // into it further down.
        HistoryViewHolder holder = new HistoryViewHolder(out);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setLayoutParams(lp);
        inner.setPadding(margin, 0, margin, 0);
        inner.setBackgroundColor(Color.WHITE);
        inner.setGravity(Gravity.CENTER_VERTICAL);
        out.addView(inner);

        int lrPadding = dpToPx(context, 12);
        int btbPadding = dpToPx(context, 4);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView lb = new TextView(context);
        holder.label = lb;
        lb.setMinHeight(dpToPx(context, 26));
        // Long descriptions stop at this width and, because the label is single-line, end in an
        // ellipsis.
        lb.setMaxWidth(dpToPx(context, 282));
        lb.setPadding(lrPadding, btbPadding, lrPadding, btbPadding);
        lb.setLayoutParams(lp);
        lb.setTextSize(13);
        lb.setTextColor(createTextColors());
        lb.setSingleLine();
        lb.setEllipsize(TextUtils.TruncateAt.END);
        // The background and the text colours both follow the label's pressed and selected states,
        // so setSelected in onBindViewHolder drives the highlight.
        AndroidUtils.setViewBackground(lb, createBackground());
        inner.addView(lb);
        return holder;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        ItemSearchHist item = history.get(position);
        holder.label.setText(item.getDesc());
        // Each bind recomputes the selection from the index, so a recycled view never keeps an old
        // highlight.
        holder.label.setSelected(isSelectedPosition(position));
    }

    public boolean isSelectedPosition(int pos) {
        log.debug("pos == mSelectedIdx: " + pos + " == " + selectedIndex);
        return pos == selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds all rows, so the previously selected row loses its highlight and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return history == null ? 0 : history.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public HistoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, a click does nothing at all, and the selection stays as it
                    // was.
                    if (listener == null) {
                        return;
                    }
                    int pos = getAdapterPosition();
                    // The selection is updated before the callback runs, so the highlight stays
                    // even if the callback throws.
                    setSelectedIndex(pos);
                    // Exceptions from the lookup or the listener are logged by message only and
                    // are not rethrown.
                    try {
                        listener.onHistoryClick(v, pos, history.get(pos));
                    } catch (Exception e) {
                        log.error(e.getMessage());
                    }
                }
            });
        }
    }
}
