/*
 * Feeds a RecyclerView from a caller-supplied list of ItemSearchHist, building every row in code.
 * When the list's first element has id -1 it acts as a header: getItemViewType reports type 2 for
 * position 0, onCreateViewHolder builds a ClearHolder with a title and a clear button, and
 * onBindViewHolder leaves that row as created. Every other row shows a clock icon and the name
 * from the item's landmark, followed by a 1dp divider. Row taps go to
 * HistoryActionListener.onItemClick with the tapped item, and the header's clear button goes to
 * onClearAll. addHistory and clearItems change the shared list in place without notifying the
 * RecyclerView, so the owner must trigger a refresh afterwards.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchHist;

import java.util.List;
import androidx.constraintlayout.widget.ConstraintSet;

public class SearchHistAdapter extends RecyclerView.Adapter<SearchHistAdapter.HistoryHolder> {
        /**
         * The list instance passed to the constructor is held directly; adapter position i is
         * items.get(i), with the header, when present, at index 0.
         */
        public List<ItemSearchHist> items;
        public HistoryActionListener listener;
        /**
         * The row click listener is installed in this constructor, so ClearHolder inherits it;
         * that is why the handler filters out ClearHolder.
         */
        public class HistoryHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView iconView;
            /**
             * Lets the click handler read the adapter's current listener at tap time rather than a
             * value captured at creation.
             */
            private SearchHistAdapter outerAdapter() {
                return SearchHistAdapter.this;
            }
            public HistoryHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(outerAdapter().listener == null) return;
                        // The header row is not a history item; its clear button handles its own taps.
                        if(HistoryHolder.this instanceof ClearHolder) return;
                        // getAdapterPosition returns NO_POSITION when the holder is no longer
                        // bound to a known position, and the tap is dropped.
                        int index = getAdapterPosition();
                        if(index == RecyclerView.NO_POSITION) return;
                        ItemSearchHist item = items.get(index);
                        listener.onItemClick(v, item);
                    }
                });
            }
        }
        /**
         * Type marker for the header row; only createClearHeader creates it, and it adds a
         * reference to the clear button.
         */
        public class ClearHolder extends HistoryHolder {
            public TextView clearButton;
            public ClearHolder(View itemView) {
                super(itemView);
            }
        }
        /**
         * Appends after any existing entries, so a header already at index 0 stays first.
         */
        public void addHistory(List<ItemSearchHist> items) {
            this.items.addAll(items);
        }
        /**
         * Works on the list passed in, not on items; it returns on an empty list or one already
         * starting with id -1, so [A, B] becomes [-1, A, B] and a second call leaves it unchanged.
         * The list must support add at index 0, otherwise it throws UnsupportedOperationException.
         */
        public void insertClearItem(List<ItemSearchHist> hist) {
            if(hist.isEmpty()) return;
            Long id = hist.get(0).getId();
            // The null check prevents a NullPointerException when unboxing the Long for the
            // comparison with -1.
            if(id != null && id == -1) {
                return;
            }
            hist.add(0, new ItemSearchHist(-1L));
        }
        /**
         * Also removes the header item, since it lives in the same list.
         */
        public void clearItems() {
            items.clear();
        }

        public interface HistoryActionListener {
            void onItemClick(View v, ItemSearchHist item);
            void onClearAll();
        }
        public SearchHistAdapter(List<ItemSearchHist> items, HistoryActionListener listener) {
            this.items = items;
            this.listener = listener;
        }
        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating; it takes a context because
         * the adapter has no resources of its own.
         */
        public int dpToPx(Context context, float dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int)(dp * density + 0.5f);
        }
        /**
         * Gets a generated id so the ConstraintSet in createClearHeader can position it; the clear
         * icon is drawn to the right of the text.
         */
        public TextView createClearButton(Context context) {
            int padding = dpToPx(context, 4);
            TextView clearTextView = new TextView(context);
            clearTextView.setId(generateViewId());
            clearTextView.setTextSize(12.0f);
            clearTextView.setText("清除條件");
            clearTextView.setTextColor(Color.parseColor("#666666"));
            clearTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_search_clear_textview, 0);
            clearTextView.setCompoundDrawablePadding(dpToPx(context, 8));
            clearTextView.setPadding(padding, padding, padding, padding);
            clearTextView.setBackgroundDrawable(null);
            clearTextView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            return clearTextView;
        }
        /**
         * Only a flat-colored rectangle; the caller sets the divider's size through its layout
         * params.
         */
        public View createDivider(Context context) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor("#F2F2F2"));
            Drawable[] drawables = { drawable };
            LayerDrawable dwl = new LayerDrawable(drawables);
            View dividerView = new View(context);
            AndroidUtils.setViewBackground(dividerView, dwl);

            return dividerView;
        }
        /**
         * ConstraintSet.connect works by view id, so every view it positions needs one from here.
         */
        public int generateViewId() {
            return AndroidUtils.generateUniqueViewId();
        }
        /**
         * The clear header is the first item, marked with id -1.
         */
        public boolean hasClearItem() {
            // An empty list has no header; this also keeps items.get(0) from being called on it.
            if(items.isEmpty()) return false;
            Long id = items.get(0).getId();
            return id != null && id == -1;
        }
        @Override
        public int getItemViewType(int position) {
            // Type 2 marks the header; every other row gets the base adapter's default type 0.
            if (hasClearItem() && position == 0) {
                return 2;
            }
            return super.getItemViewType(position);
        }
        /**
         * The header's texts are set once in createClearHeader, so nothing is rebound per
         * position.
         */
        public void bindClearHeader(HistoryHolder holder, int position) {
        }
        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            // The header is routed away before the landmark lookup below.
            if(holder instanceof ClearHolder) {
                bindClearHeader(holder, position);
                return;
            }
            final ItemSearchHist item = items.get(position);
            // getLdmk() and getName() are dereferenced directly, so a null landmark throws
            // NullPointerException here.
            holder.titleView.setText(item.getLdmk().getName());
        }
        /**
         * Reached from the header's clear button; does nothing when no listener was given.
         */
        public void notifyClearAll() {
            if(listener == null) return;
            listener.onClearAll();
        }
        /**
         * Builds a 36dp-high white row with 16dp side padding, holding the title and the clear
         * button.
         */
        public HistoryHolder createClearHeader(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int paddingPx = dpToPx(context, 16);

            ConstraintLayout container = new ConstraintLayout(context);
            container.setId(generateViewId());
            container.setLayoutParams(new LinearLayout.LayoutParams (
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 36)
            ));
            container.setBackgroundColor(Color.WHITE);
            container.setPadding(paddingPx, 0, paddingPx, 0);

            // The holder is created on the bare container; its inherited row click listener
            // ignores taps because this is a ClearHolder.
            ClearHolder holder = new ClearHolder(container);

            // 標題 TextView
            ConstraintLayout.LayoutParams params1 =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
            TextView titleTextView = new TextView(context);
            titleTextView.setId(generateViewId());
            titleTextView.setLayoutParams(params1);
            titleTextView.setTextSize(14f);
            titleTextView.setTextColor(Color.parseColor("#333333"));
            titleTextView.setText("搜尋紀錄");
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(titleTextView);
            // Filling titleView keeps the holder shaped like a normal row.
            holder.titleView = titleTextView;

            // 清除 button
            ConstraintLayout.LayoutParams params2 =
                    new ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
            TextView clearTextView = createClearButton(context);
            clearTextView.setLayoutParams(params2);
            clearTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClearAll();
                }
            });
            container.addView(clearTextView);
            holder.clearButton = clearTextView;

            // 使用 ConstraintSet 設定位置
            ConstraintSet constraintSet = new ConstraintSet();
            // clone captures the children already added, so it must come after both addView calls;
            // applyTo then writes the constraints back.
            constraintSet.clone(container);
            constraintSet.connect(clearTextView.getId(), ConstraintSet.BOTTOM, container.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(clearTextView.getId(), ConstraintSet.RIGHT, container.getId(), ConstraintSet.RIGHT);
            // The title gets only a bottom constraint, so it sits at the bottom-left, while the
            // clear button sits at the bottom-right.
            constraintSet.connect(titleTextView.getId(), ConstraintSet.BOTTOM, container.getId(), ConstraintSet.BOTTOM);

            constraintSet.applyTo(container);

            return holder;
        }
        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 2 builds a normal history row.
            if(viewType == 2) {
                return createClearHeader(parent, viewType);
            }
            Context context = parent.getContext();
            int paddingPx = dpToPx(context, 16);
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);

            // The row root gets RecyclerView.LayoutParams, full width and as tall as its content.
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
            HistoryHolder holder = new HistoryHolder(container);

            // 上半部 layout
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 52)
            );
            LinearLayout innerSection = new LinearLayout(context);
            innerSection.setOrientation(LinearLayout.HORIZONTAL);
            innerSection.setLayoutParams(params1);
            innerSection.setPadding(paddingPx, 0, paddingPx, 0);
            innerSection.setBackgroundColor(Color.WHITE);
            innerSection.setGravity(Gravity.CENTER_VERTICAL);
            container.addView(innerSection);

            // icon
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            ImageView iconImageView = new ImageView(context);
            holder.iconView = iconImageView;
            iconImageView.setLayoutParams(params2);
            iconImageView.setImageResource(R.drawable.icon_search_clock);
            innerSection.addView(iconImageView);

            // title
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params3.leftMargin = dpToPx(context, 8);
            TextView titleTextView = new TextView(context);
            holder.titleView = titleTextView;
            titleTextView.setLayoutParams(params3);
            titleTextView.setTextSize(14f);
            titleTextView.setTextColor(Color.parseColor("#999999"));
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            innerSection.addView(titleTextView);

            // divider
            View divideView = createDivider(context);
            divideView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 1)
            ));
            container.addView(divideView);

            return holder;
        }
        @Override
        public int getItemCount() {
            // A null list reports no rows, while the other methods here assume a non-null list.
            return items == null ? 0 : items.size();
        }
    }
