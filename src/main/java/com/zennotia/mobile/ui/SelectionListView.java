/*
 * Shows a padded vertical list of strings as blue, single-line rows and reports the tapped string
 * to one listener. Each row shows its string with every "#" replaced by " 轉 ", while the listener
 * receives the raw string from the list. The inner adapter and its holders reach back into the
 * enclosing view for sizes, context and the listener, so they exist only inside a
 * SelectionListView.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;

import java.util.List;

public class SelectionListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public OnItemClickListener listener;
    public List<String> items;

    public SelectionListView(Context context, List<String> items, OnItemClickListener mListener) {
        super(context);
        this.items = items;
        listener = mListener;
        // The fields are set first because initLayout builds the adapter from items.
        initLayout();
    }

    public int dp(int size) {
        return AndroidUtils.dpToPxSize(getContext(), size);
    }

    public void initLayout() {
        int padding = dp(16);
        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        setupForm(this);
    }

    public void setupForm(ViewGroup parent) {
        Context context = getContext();
        RecyclerView lstItem = new RecyclerView(context);
        lstItem.setLayoutManager(new LinearLayoutManager(context));
        lstItem.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip a full
        // relayout when items change.
        lstItem.setHasFixedSize(true);
        lstItem.setAdapter(new ItemAdapter(items));
        lstItem.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        parent.addView(lstItem);
    }

    /**
     * The adapter is an inner class, not a static one, so dp and getContext resolve against the
     * enclosing view rather than the RecyclerView parent.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        public List<String> items;

        public ItemAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = getContext();
            LinearLayout out = new LinearLayout(context);
            out.setOrientation(VERTICAL);
            out.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            ItemViewHolder holder = new ItemViewHolder(out);

            int horizon = dp(12);
            int vertical = dp(8);
            // applyMargins replaces these 8 dp top and bottom margins on every bind; only the 12
            // dp side margins stay as set here.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            mLayoutParams.topMargin = vertical;
            mLayoutParams.bottomMargin = vertical;
            mLayoutParams.rightMargin = horizon;
            mLayoutParams.leftMargin = horizon;

            TextView lb = new TextView(context);
            lb.setEllipsize(TextUtils.TruncateAt.END);
            lb.setSingleLine();
            lb.setLayoutParams(mLayoutParams);
            lb.setTextSize(20);
            lb.setTextColor(Color.parseColor("#ff33b5e5"));
            holder.label = lb;
            out.addView(lb);
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // "A#B#C" is shown as "A 轉 B 轉 C"; only the displayed text changes, and the stored
            // item does not.
            holder.label.setText(items.get(position).replace("#", " 轉 "));
            // This must run on every bind, because a recycled holder still carries the margins of
            // the position it showed before.
            applyMargins(holder, position);
        }

        public void applyMargins(ItemViewHolder holder, int position) {
            // The cast resolves to LinearLayout.LayoutParams, the type set on the label in
            // onCreateViewHolder.
            LinearLayout.LayoutParams lp = (LayoutParams) holder.label.getLayoutParams();
            int margin = dp(8);
            int top, bottom;
            // The first row is checked before the last, so a single-item list gets top 0 and
            // bottom 8 dp. With three items, position 1 gets 8 dp on both sides.
            if (position == 0) {
                top = 0;
                bottom = margin;
            } else if (position == getItemCount() - 1) {
                top = margin;
                bottom = 0; // 最後一個項目，下方無邊距
            } else {
                top = bottom = margin;
            }
            lp.topMargin = top;
            lp.bottomMargin = bottom;
            holder.label.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public ItemViewHolder(View view) {
                super(view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemAdapter adapter = outerAdapter();
                        OnItemClickListener l = outerView().listener;
                        if (l == null) return;
                        ItemViewHolder holder = ItemViewHolder.this;
                        // The position is read at click time, so it reflects inserts or removals
                        // made since binding. NO_POSITION means the row has no current position in
                        // the adapter, and the click is dropped.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        // Looks up the string in the adapter's list, the one handed to it in
                        // setupForm, and passes it on without the display formatting.
                        l.onItemClick(adapter.items.get(pos));
                    }
                });
            }

            private ItemAdapter outerAdapter() {
                return ItemAdapter.this;
            }
        }

        private SelectionListView outerView() {
            return SelectionListView.this;
        }
    }
}
