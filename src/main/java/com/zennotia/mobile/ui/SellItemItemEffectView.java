/*
 * Paged, sortable list of a seller's items with per-item browse and contact counts. Requests go
 * out through OnLoadListener.requestPage(sort, page), and results come back through showResults,
 * which appends the page to SellItemAdapter, advances page and sets endReached. refreshFromTop
 * clears the list and asks again from page 1, while reaching the bottom of the scroll view asks
 * for the next page. The two sort buttons toggle or switch the Sort, but they are redrawn only by
 * applySort when results arrive. Tapping a row opens the detail Activity through the static
 * activity field.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.ItemEffectActivity;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.data.SellItemItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SellItemItemEffectView extends LinearLayout {

    /**
     * Static, so each new instance replaces it for all instances, including in the row-click
     * handler.
     */
    public static Activity activity;
    public static final Sort defaultSort = Sort.upDateDESC;
    @BindView(R.id.listViewParent)
    PullToRefreshNestedScrollView mListViewParent;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.totalCounts)
    TextView totalCounts;
    @BindView(R.id.sortUpdate)
    View sortUpdate;
    @BindView(R.id.sortBrowse)
    View sortBrowse;
    @BindView(R.id.totalCountsBlock)
    View totalCountsBlock;
    @BindView(R.id.notFoundBlock)
    View notFoundBlock;
    @BindView(R.id.notFoundAct)
    View notFoundAct;
    public SellItemAdapter adapter;
    public Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Set once a page proves the list complete. requestPage does nothing while it is true, until
     * reset or refreshFromTop clears it.
     */
    public boolean endReached;
    /**
     * 1-based number of the next page to request, not of the last page received.
     */
    public int page = 1;

    public Sort sort;

    public final OnLoadListener listener;

    public enum Sort {
        upDateASC("upDate", 0, R.drawable.ico_arrow_up),
        upDateDESC("upDate", 1, R.drawable.ico_arrow_down),
        viewASC("view", 0, R.drawable.ico_arrow_up),
        viewDESC("view", 1, R.drawable.ico_arrow_down);

        /**
         * Field key and direction flag carried by each constant: sort is 0 for the ASC constants
         * and 1 for DESC. imgResource is the arrow shown on the active sort button.
         */
        public String type;
        public int sort;
        public int imgResource;

        Sort(String type, int i, int drawable) {
            this.type = type;
            this.sort = i;
            this.imgResource = drawable;
        }

        public static Sort[] allSorts() {
            return new Sort[]{upDateASC, upDateDESC, viewASC, viewDESC};
        }
    }

    public SellItemItemEffectView(Activity activity, OnLoadListener listener) {
        super(activity);
        SellItemItemEffectView.activity = activity;

        this.listener = listener;

        // Inflation must come before setupViews binds to the layout, and initDefaults runs first
        // because setupViews calls applySort with the current sort.
        inflate(activity, R.layout.fragment_sell_item_effect, this);

        initDefaults();
        setupViews();
    }

    /**
     * Clears rows and paging state like refreshFromTop but sends no request, so nothing loads
     * until a later request.
     */
    public void reset() {
        page = 1;
        endReached = false;
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    public void showResults(List<SellItemItem> dataList, int total, Sort sort, int requestedPage) {
        // The sort passed back by the caller becomes current, so the buttons show what the results
        // were loaded with, not just what was tapped.
        applySort(sort);

        // A null list or a total of 0 counts as no results; an empty list with a nonzero total
        // still takes the found branch.
        boolean foundResults = dataList != null && total != 0;

        if (foundResults) {
            mListViewParent.setVisibility(VISIBLE);
            notFoundBlock.setVisibility(GONE);
            totalCountsBlock.setVisibility(VISIBLE);

            // The next page is one past the page just received, e.g. results for page 2 set page
            // to 3.
            page = requestedPage + 1;

            adapter.addAll(dataList);
            adapter.notifyDataSetChanged();

            // The list is complete once the adapter holds at least total rows or an empty page
            // arrives. For example, with pages of 10 and a total of 25, it ends after the third
            // page, when the count reaches 25.
            endReached = (adapter.getCount() >= total) || dataList.size() == 0;

            totalCounts.setText(String.format("共 %s 筆", total));

            mListViewParent.resetTriggers();
        } else {
            // Only an empty first page shows the not-found block; an empty later page leaves the
            // list, page and endReached unchanged.
            if (requestedPage == 1) {
                totalCountsBlock.setVisibility(GONE);
                mListViewParent.setVisibility(GONE);
                notFoundBlock.setVisibility(VISIBLE);
            }
        }
    }

    public final void updateSortButton(Sort sort, boolean isCurrent) {
        // Both view sorts map to the browse button, and every other sort maps to the update
        // button.
        final View view = sort == Sort.viewASC || sort == Sort.viewDESC ? sortBrowse : sortUpdate;

        view.setBackgroundDrawable(getResources().getDrawable(isCurrent ? R.drawable.btn_borderorange_b02_extw_smh : R.drawable.btn_border_b01_w_smh));

        ViewGroup buttonContent = (ViewGroup) view;

        // The button holds its label first and its arrow icon second
        TextView label = (TextView) buttonContent.getChildAt(0);
        label.setTextColor(Color.parseColor(isCurrent ? "#FF7D0A" : "#606166"));

        ImageView img = (ImageView) buttonContent.getChildAt(1);
        // The arrow comes from this.sort, not from the sort argument, which is why applySort
        // assigns the field before redrawing. The inactive button hides its arrow anyway.
        img.setImageDrawable(getResources().getDrawable(this.sort.imgResource));
        img.setVisibility(isCurrent ? VISIBLE : GONE);
    }

    public final void applySort(Sort sort) {
        this.sort = sort;
        updateSortButton(sort, true);

        // Any constant of the other family selects the other button; its direction does not matter
        // because that button is drawn inactive.
        Sort oppositeSort = sort == Sort.viewASC || sort == Sort.viewDESC ? Sort.upDateASC : Sort.viewASC;

        updateSortButton(oppositeSort, false);
    }

    public final void initDefaults() {
        this.page = 1;
        this.sort = defaultSort;
    }

    public final void setupViews() {
        ButterKnife.bind(this);

        applySort(sort);

        sortUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Sort> updateSort = new ArrayList<>();
                updateSort.add(Sort.upDateASC);
                updateSort.add(Sort.upDateDESC);

                // Tapping the active family flips its direction; tapping the other family starts
                // at DESC. The buttons' look changes only when showResults calls applySort.
                if (updateSort.contains(SellItemItemEffectView.this.sort))
                    SellItemItemEffectView.this.sort = SellItemItemEffectView.this.sort == Sort.upDateASC ? Sort.upDateDESC : Sort.upDateASC;
                else
                    SellItemItemEffectView.this.sort = Sort.upDateDESC;

                refreshFromTop();
            }
        });

        sortBrowse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Sort> viewSort = new ArrayList<>();
                viewSort.add(Sort.viewASC);
                viewSort.add(Sort.viewDESC);

                if (viewSort.contains(SellItemItemEffectView.this.sort))
                    SellItemItemEffectView.this.sort = SellItemItemEffectView.this.sort == Sort.viewASC ? Sort.viewDESC : Sort.viewASC;
                else
                    SellItemItemEffectView.this.sort = Sort.viewDESC;

                refreshFromTop();
            }
        });

        // Reaching the bottom is the only paging trigger, and loadMore is stopped by the
        // endReached check in requestPage.
        mListViewParent.setOnRefreshListener(new PullToRefreshNestedScrollView.NestedScrollRefreshListener() {
            @Override
            public void onReachBottom(PullToRefreshNestedScrollView nestedScrollView) {
                super.onReachBottom(nestedScrollView);

                loadMore();
            }
        });

        // Created here, after binding; reset and refreshFromTop both rely on adapter being set.
        adapter = new SellItemAdapter(getContext(), R.layout.fragment_sell_item_item2);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 進入售屋商品詳情頁
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped item with its hid, a publ flag and objind
                // S. Request code 5 lets the Activity's onActivityResult tell this result apart.
                Intent intent = new Intent(activity, SellItemDetailActivity3.class)
                        .putExtra("hid", Long.valueOf(adapter.getItem(position).getHid()))
                        .putExtra("publ", true)
                        .putExtra("objind", "S");

                activity.startActivityForResult(intent, 5);
            }
        });

        notFoundAct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNotFoundAction();
            }
        });

        mListView.setFooterDividersEnabled(true);
        // An empty selectable footer lets the list draw a divider below the last item, since
        // footer dividers are enabled above.
        mListView.addFooterView(new View(getContext()), null, true);
    }

    /**
     * Starts over with the current sort: clears rows and paging state, then requests page 1
     * through the listener.
     */
    public final void refreshFromTop() {
        page = 1;
        endReached = false;
        adapter.clear();
        adapter.notifyDataSetChanged();

        requestPage();
    }

    public final void loadMore() {
        requestPage();
    }

    public final void requestPage() {
        // Once the end is reached, further bottom-reach events send no request.
        if(endReached) return;

        listener.requestPage(sort, page);
    }

    public interface OnLoadListener {
        void requestPage(Sort sort, int page);

        void onNotFoundAction();
    }

    public static class SellItemAdapter extends ArrayAdapter<SellItemItem> {
        public final LayoutInflater inflater;
        public Logger logger = LoggerFactory.getLogger(getClass());

        public SellItemAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // A new row is inflated only when there is nothing to recycle, and its ViewHolder is
            // kept as the tag so recycled rows skip the view lookups.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.fragment_sell_item_item2, parent, false);

                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }

            SellItemItem sellItem = getItem(position);

            holder.txtItemPrice.setText(sellItem.getPrice());
            // The bedroom and update-times labels are hidden for every row in this list.
            holder.txtItemBedroom.setVisibility(GONE);
            holder.txtItemHname.setText(sellItem.getHname());
            holder.txtItemAddress.setText(sellItem.getAddress());
            holder.txtItemUsecode.setText(sellItem.getType());
            holder.txtItemTotalsize.setText(sellItem.getTotalSize());
            // Each badge is shown only when its flag equals exactly 1.
            holder.popularIcon.setVisibility(sellItem.getIsBuyerFavorUp() == 1 ? View.VISIBLE : View.GONE);
            holder.edmIcon.setVisibility(sellItem.getIsPayAd() == 1 ? View.VISIBLE : View.GONE);
            holder.txtUpdateDate.setText(sellItem.getUpDate());

            // For a null or empty cover the photo is cleared. Any exception from the loader is
            // swallowed so the row still renders.
            if (sellItem.getCoverImage() != null && !"".equals(sellItem.getCoverImage())) {
                // skipMemoryCache bypasses Glide's memory cache, so a recycled row fetches its
                // cover again instead of reusing a decoded copy.
                try {
                    SpinnerGlideLoader.createSpinnerRequest(getContext())
                            .load(sellItem.getCoverImage())
                            .skipMemoryCache(true)
                            .into(holder.imgItemPhoto);
                } catch (Exception e) {
                }
            } else {
                // Clearing the Glide request stops a load started for the row's previous item from
                // landing in this recycled row.
                Glide.with(getContext()).clear(holder.imgItemPhoto);
                holder.imgItemPhoto.setImageDrawable(null);
            }

            holder.txtUpdateTimes.setVisibility(GONE);

            // The contact figure is the sum of advance, advanceCall and phoneCall, e.g. 1 + 0 + 4
            // passes 5 to formatWithPattern with a null pattern.
            holder.textViewBrowseNum.setText(ItemEffectActivity.formatWithPattern(sellItem.getView(), null));
            holder.textViewContactNum.setText(
                    ItemEffectActivity.formatWithPattern(
                            sellItem.getAdvance() + sellItem.getAdvanceCall() + sellItem.getPhoneCall(), null));

            return itemView;
        }

        public static class ViewHolder {
            @BindView(R.id.txtItemPrice)
            TextView txtItemPrice;
            @BindView(R.id.txtItemBedroom)
            TextView txtItemBedroom;
            @BindView(R.id.txtItemHname)
            TextView txtItemHname;
            @BindView(R.id.txtItemAddress)
            TextView txtItemAddress;
            @BindView(R.id.txtItemUsecode)
            TextView txtItemUsecode;
            @BindView(R.id.txtItemTotalsize)
            TextView txtItemTotalsize;
            @BindView(R.id.txtUpdateDate)
            TextView txtUpdateDate;
            @BindView(R.id.txtUpdateTimes)
            TextView txtUpdateTimes;
            @BindView(R.id.imgItemPhoto)
            ImageView imgItemPhoto;
            @BindView(R.id.btnDetail)
            View btnDetail;
            @BindView(R.id.popularIcon)
            TextView popularIcon;
            @BindView(R.id.edmIcon)
            TextView edmIcon;
            @BindView(R.id.text_view_browse_num)
            TextView textViewBrowseNum;
            @BindView(R.id.text_view_contact_num)
            TextView textViewContactNum;

            public ViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
