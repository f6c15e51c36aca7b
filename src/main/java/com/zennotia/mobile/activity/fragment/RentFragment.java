/*
 * Shows favorited rental listings by giving the shared favorites list fragment a RentBinder. The
 * binder builds a RentHolder for each row and fills it from the item, showing an advance marker, a
 * down mark and, when isItemDown is true and a recommendation exists, a recommendation panel. A
 * row tap opens the rental detail screen for that row's item; a tap on a visible recommendation
 * opens the recommended item instead.
 */
package com.zennotia.mobile.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.data.FavItemBase;
import com.zennotia.mobile.data.FavRentItem;
import com.zennotia.mobile.data.FavSellItem;
import com.zennotia.mobile.data.Item;

import org.apache.commons.lang3.StringUtils;

public class RentFragment extends FavoriteListFragment {
    @Override
    public FavoriteListFragment.FavItemAdapter<RentHolder> createAdapter() {
        return new RentBinder();
    }

    public class RentBinder extends FavoriteListFragment.FavItemAdapter<RentHolder> {
        /**
         * Static route into openRentDetail, used by the recommendation listener with the binder it
         * captured.
         */
        public static void openRentDetailFor(RentBinder binder, FavRentItem item) {
            binder.openRentDetail(item);
        }

        public RentBinder() {
            super();
        }

        /**
         * Builds the detail intent with the fixed code "R", the item id and the item's from type
         * and from id, then starts it through the fragment's self reference. SellFragment opens
         * the same detail activity with a different code.
         */
        public final void openRentDetail(FavRentItem rentItem) {
            String itemId = rentItem.itemId();
            Intent intent = SellItemDetailActivity3.intentBuilder(RentFragment.this.getContext(), "R").setItemId(itemId).setFrom(rentItem.getFromType(), rentItem.getFromId()).build();
            RentFragment.this.self.startActivity(intent);
        }

        @Override
        public RentHolder createItemHolder(View itemView) {
            return new RentHolder(itemView);
        }

        @Override
        public void onItemClick(FavItemBase item, RentHolder holder) {
            // A visible recommend container takes the tap through its own listener, so the row
            // tap is skipped.
            if (holder.rentRecommendContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            FavRentItem rentItem = (FavRentItem) item.getItem();
            openRentDetail(rentItem);
        }

        @Override
        public void bindItemHolder(RentHolder holder, FavItemBase base, View.OnClickListener listener) {
            holder.rentTitle.setText("租-" + base.itemId());
            holder.rentTitle.setOnClickListener(listener);
            Item rentItem = (FavSellItem) base.getItem();
            holder.rentAction.setOnClickListener(listener);
            holder.titleView.setText(rentItem.getHname());
            holder.rentPrice.setText(rentItem.getPrice());
            holder.rentSize.setText(rentItem.getTotalSize());
            holder.rentAddress.setText(rentItem.getAddress());
            String usecodeName = rentItem.getUsecodeName();
            // Every space in the use-code name becomes a slash, not only the first, so "A B C"
            // shows as "A/B/C".
            holder.rentUsage.setText(usecodeName.replaceAll(" ", "/"));
            holder.rentLayout.setText(rentItem.getLayout());
            // The age text comes from getHouseAge; the sale list uses getFindate for its main row
            // instead.
            holder.rentAge.setText(rentItem.getHouseAge());
            String coverUrl = rentItem.getCover();
            if (StringUtils.isEmpty(coverUrl)) {
                holder.rentCover.setImageResource(R.drawable.item_coverimg_default);
            } else {
                RentFragment.this.imageLoader.displayImage(coverUrl, holder.rentCover);
            }
            // INVISIBLE rather than GONE keeps the view's space in the layout. A null advance
            // flag is treated the same as false.
            holder.rentAdvanceView.setVisibility((base.getAdvance() == null || !base.getAdvance().booleanValue()) ? View.INVISIBLE : View.VISIBLE);
            boolean isDown = RentFragment.this.self.isItemDown(base.itemId());
            // GONE here, unlike the advance view, so the mark takes no room when isItemDown is
            // false.
            holder.rentDownMark.setVisibility(isDown ? View.VISIBLE : View.GONE);
            // The recommendation needs both isItemDown true and a non-null recommend item.
            // Otherwise the container is GONE.
            boolean showRecommend = true;
            if (!isDown || base.getRecommendItem() == null) {
                showRecommend = false;
            }
            // Visibility is set on every bind, so a recycled row that showed a recommendation is
            // hidden again when this item has none.
            holder.rentRecommendContainer.setVisibility(showRecommend ? View.VISIBLE : View.GONE);
            if (showRecommend) {
                // The recommend item is cast to FavRentItem, so a recommend item of another type
                // throws ClassCastException during binding.
                final FavRentItem recommend = (FavRentItem) base.getRecommendItem();
                holder.recommendAddress.setText(recommend.getAddress());
                // Same space-to-slash rewrite as the main row's usage text.
                holder.recommendUsage.setText(recommend.getUsecodeName().replaceAll(" ", "/"));
                holder.recommendSize.setText(recommend.getTotalSize());
                holder.recommendLayout.setText(recommend.getLayout());
                holder.recommendPrice.setText(recommend.getPrice());
                holder.recommendAge.setText(recommend.getHouseAge());
                String recommendCoverUrl = recommend.getCover();
                if (StringUtils.isEmpty(recommendCoverUrl)) {
                    holder.recommendCover.setImageResource(R.drawable.item_coverimg_default);
                } else {
                    RentFragment.this.imageLoader.displayImage(recommendCoverUrl, holder.recommendCover);
                }
                // A fresh listener for each bind that shows a recommendation captures that bind's
                // recommend item, so a recycled holder cannot open a stale recommendation. A
                // hidden container keeps its old listener, but GONE views get no taps.
                holder.rentRecommendContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RentBinder.openRentDetailFor(RentBinder.this, recommend);
                    }
                });
            }
        }
    }

    public class RentHolder extends FavItemHolder {
        public TextView rentAddress;
        public TextView rentAge;
        public View rentAction;
        public View rentAdvanceView;
        public ImageView rentCover;
        public View rentDivider;
        public View rentDownMark;
        public TextView rentLayout;
        public TextView rentPrice;
        public TextView rentSize;
        public TextView rentTitle;
        public TextView rentUsage;
        public View rentRecommendContainer;
        public TextView recommendAddress;
        public TextView recommendAge;
        public ImageView recommendCover;
        public TextView recommendLayout;
        public TextView recommendPrice;
        public TextView recommendSize;
        public TextView recommendUsage;

        public RentHolder(View itemView) {
            super(itemView);
            // Runs after the base constructor has found the shared views; ids the layout lacks
            // leave their fields null.
            this.rentTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.rentAction = itemView.findViewById(R.id.itemAction);
            this.rentDivider = itemView.findViewById(R.id.itemDivider);
            this.rentPrice = (TextView) itemView.findViewById(R.id.itemPrice);
            this.rentSize = (TextView) itemView.findViewById(R.id.itemSize);
            this.rentAddress = (TextView) itemView.findViewById(R.id.addressText);
            this.rentUsage = (TextView) itemView.findViewById(R.id.itemUsage);
            this.rentLayout = (TextView) itemView.findViewById(R.id.itemLayout);
            this.rentAge = (TextView) itemView.findViewById(R.id.itemAge);
            this.rentCover = (ImageView) itemView.findViewById(R.id.coverImage);
            this.rentAdvanceView = itemView.findViewById(R.id.advanceView);
            this.rentDownMark = itemView.findViewById(R.id.favoriteMark);
            this.rentRecommendContainer = itemView.findViewById(R.id.recommendContainer);
            this.recommendPrice = (TextView) itemView.findViewById(R.id.recommendPrice);
            this.recommendSize = (TextView) itemView.findViewById(R.id.recommendSize);
            this.recommendAddress = (TextView) itemView.findViewById(R.id.recommendAddress);
            this.recommendUsage = (TextView) itemView.findViewById(R.id.recommendUsage);
            this.recommendLayout = (TextView) itemView.findViewById(R.id.recommendLayout);
            this.recommendAge = (TextView) itemView.findViewById(R.id.recommendAge);
            this.recommendCover = (ImageView) itemView.findViewById(R.id.recommendCover);
        }
    }

    @Override
    public void onDataChanged() {
    }
}
