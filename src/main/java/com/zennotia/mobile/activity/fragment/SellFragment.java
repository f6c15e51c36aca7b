/*
 * Shows favorited sale listings by giving the shared favorites list fragment a SellBinder. Each
 * row is filled from a FavSellItem with a price suffix, a shortened usage label, an advance
 * marker, a down mark and, when isItemDown is true and a recommendation exists, a recommendation
 * panel. A row tap records the item with trackHostItem and then opens the sale detail screen; a
 * recommendation tap opens the recommended item's detail directly.
 */
package com.zennotia.mobile.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.data.FavItemBase;
import com.zennotia.mobile.data.FavSellItem;
import com.zennotia.mobile.data.Item;

import app.core.EventNames;
import org.apache.commons.lang3.StringUtils;

public class SellFragment extends FavoriteListFragment {
    @Override
    public FavoriteListFragment.FavItemAdapter<SellHolder> createAdapter() {
        return new SellBinder();
    }

    public class SellBinder extends FavoriteListFragment.FavItemAdapter<SellHolder> {
        /**
         * Static route into openSellDetail, called from the recommendation listener with the
         * binder it captured.
         */
        public static void openSellDetailFor(SellBinder binder, FavSellItem item) {
            binder.openSellDetail(item);
        }

        public SellBinder() {
            super();
        }

        /**
         * Builds the detail intent with the code "S", the item id and the item's from type and
         * from id, and starts it through the fragment's self reference; RentFragment uses the same
         * activity with "R".
         */
        public final void openSellDetail(FavSellItem sellItem) {
            String itemId = sellItem.itemId();
            Intent intent = SellItemDetailActivity3.intentBuilder(SellFragment.this.getContext(), "S").setItemId(itemId).setFrom(sellItem.getFromType(), sellItem.getFromId()).build();
            SellFragment.this.self.startActivity(intent);
        }

        @Override
        public SellHolder createItemHolder(View itemView) {
            return new SellHolder(itemView);
        }

        @Override
        public void onItemClick(FavItemBase item, SellHolder holder) {
            // A visible recommend container takes the tap through its own listener, so the row
            // tap is skipped.
            if (holder.sellRecommendContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            // The cast assumes the row's item is a FavSellItem; another type throws
            // ClassCastException before any tracking happens.
            FavSellItem sellItem = (FavSellItem) item.getItem();
            // The sale item is recorded with trackHostItem under favoriteRegularList before the
            // detail opens. A tap on the recommendation goes straight to openSellDetailFor and
            // skips this call.
            SellFragment.this.trackHostItem(sellItem, EventNames.favoriteRegularList);
            openSellDetail(sellItem);
        }

        @Override
        public void bindItemHolder(SellHolder holder, FavItemBase base, View.OnClickListener listener) {
            holder.sellTitle.setText("售-" + base.itemId());
            holder.sellTitle.setOnClickListener(listener);
            Item sellItem = (FavSellItem) base.getItem();
            holder.sellAction.setOnClickListener(listener);
            holder.titleView.setText(sellItem.getHname());
            // The price gets a fixed unit suffix, so a price of 1500 shows as 1500萬; the
            // recommendation price gets the same suffix.
            holder.sellPrice.setText(sellItem.getPrice() + "萬");
            holder.sellSize.setText(sellItem.getTotalSize());
            holder.sellAddress.setText(sellItem.getAddress());
            // When the use-code name has two or more space-separated parts, only the second part
            // is shown; otherwise the whole string is shown. So "A B C" shows "B", "A" shows "A",
            // and an empty name shows an empty label. The recommendation instead shows all the
            // parts joined with slashes.
            String[] usecodeName = sellItem.getUsecodeName().split(" ");
            TextView textView = holder.sellUsage;
            int length = usecodeName.length;
            textView.setText(length > 1 ? usecodeName[1] : usecodeName[0]);
            holder.sellLayout.setText(sellItem.getLayout());
            // The main row's age text comes from getFindate, while the recommendation below uses
            // getHouseAge.
            holder.sellAge.setText(sellItem.getFindate());
            String coverUrl = sellItem.getCover();
            if (StringUtils.isEmpty(coverUrl)) {
                holder.sellCover.setImageResource(R.drawable.item_coverimg_default);
            } else {
                SellFragment.this.imageLoader.displayImage(coverUrl, holder.sellCover);
            }
            // z starts true and holds whether the recommendation panel is shown; it is cleared
            // below when the panel must be hidden.
            boolean z = true;
            // INVISIBLE keeps the view's space in the layout. A null advance flag counts as
            // false.
            holder.sellAdvanceView.setVisibility((base.getAdvance() == null || !base.getAdvance().booleanValue()) ? View.INVISIBLE : View.VISIBLE);
            boolean isDown = SellFragment.this.self.isItemDown(base.itemId());
            // GONE, unlike the advance view, so the mark takes no room when isItemDown is false.
            holder.sellDownMark.setVisibility(isDown ? View.VISIBLE : View.GONE);
            // The recommendation is shown only when isItemDown is true and a recommend item
            // exists. Otherwise the container is GONE.
            boolean hasRecommend = base.getRecommendItem() != null;
            if (!isDown || !hasRecommend) {
                z = false;
            }
            // Set on every bind, so a recycled row that showed a recommendation is hidden again
            // when this item has none.
            holder.sellRecommendContainer.setVisibility(z ? View.VISIBLE : View.GONE);
            if (z) {
                // The recommend item is cast to FavSellItem; a recommend item of another type
                // throws ClassCastException while binding.
                final FavSellItem recommend = (FavSellItem) base.getRecommendItem();
                holder.recommendAddress.setText(recommend.getAddress());
                holder.recommendUsage.setText(recommend.getUsecodeName().replaceAll(" ", "/"));
                holder.recommendSize.setText(recommend.getTotalSize());
                holder.recommendLayout.setText(recommend.getLayout());
                holder.recommendPrice.setText(recommend.getPrice() + "萬");
                holder.recommendAge.setText(recommend.getHouseAge());
                String recommendCoverUrl = recommend.getCover();
                if (StringUtils.isEmpty(recommendCoverUrl)) {
                    holder.recommendCover.setImageResource(R.drawable.item_coverimg_default);
                } else {
                    SellFragment.this.imageLoader.displayImage(recommendCoverUrl, holder.recommendCover);
                }
                // Opens the recommended listing without the trackHostItem call that a normal row tap
                // makes.
                holder.sellRecommendContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures this bind's recommend item, so a recycled holder never opens an
                        // earlier row's recommendation; a hidden container keeps its listener but
                        // receives no taps while it is GONE.
                        SellBinder.openSellDetailFor(SellBinder.this, recommend);
                    }
                });
            }
        }
    }

    public class SellHolder extends FavItemHolder {
        public TextView recommendAddress;
        public TextView recommendAge;
        public ImageView recommendCover;
        public TextView recommendLayout;
        public TextView recommendPrice;
        public TextView recommendSize;
        public TextView recommendUsage;
        public TextView sellAddress;
        public TextView sellAge;
        public View sellAction;
        public View sellAdvanceView;
        public ImageView sellCover;
        public View sellDivider;
        public View sellDownMark;
        public TextView sellLayout;
        public TextView sellPrice;
        public View sellRecommendContainer;
        public TextView sellSize;
        public TextView sellTitle;
        public TextView sellUsage;

        public SellHolder(View itemView) {
            super(itemView);
            // Runs after the base constructor has set the shared views; ids absent from the layout
            // leave their fields null.
            this.sellTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.sellAction = itemView.findViewById(R.id.itemAction);
            this.sellDivider = itemView.findViewById(R.id.itemDivider);
            this.sellPrice = (TextView) itemView.findViewById(R.id.itemPrice);
            this.sellSize = (TextView) itemView.findViewById(R.id.itemSize);
            this.sellAddress = (TextView) itemView.findViewById(R.id.addressText);
            this.sellUsage = (TextView) itemView.findViewById(R.id.itemUsage);
            this.sellLayout = (TextView) itemView.findViewById(R.id.itemLayout);
            this.sellAge = (TextView) itemView.findViewById(R.id.itemAge);
            this.sellCover = (ImageView) itemView.findViewById(R.id.coverImage);
            this.sellAdvanceView = itemView.findViewById(R.id.advanceView);
            this.sellDownMark = itemView.findViewById(R.id.favoriteMark);
            this.sellRecommendContainer = itemView.findViewById(R.id.recommendContainer);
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
