/*
 * Shows favorited new-case listings by giving the shared favorites list fragment its own adapter.
 * NewCaseBinder creates a NewCaseHolder for each row, fills it from the item's data and decides
 * for each row whether a recommendation panel is shown. A tap on the row hands the item id to the
 * fragment's recordHostEvent, while a tap on a visible recommendation hands over the recommended
 * item's id instead, so each tap acts on one id.
 */
package com.zennotia.mobile.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.FavItemBase;
import com.zennotia.mobile.data.FavNcItem;
import com.zennotia.mobile.data.NcItem;

import org.apache.commons.lang3.StringUtils;

public class NewCaseFragment extends FavoriteListFragment {
    @Override
    public FavoriteListFragment.FavItemAdapter createAdapter() {
        return new NewCaseBinder();
    }

    public class NewCaseBinder extends FavoriteListFragment.FavItemAdapter<NewCaseHolder> {
        /**
         * Static route into openItem, used by the recommendation click listener so the tap goes
         * through the binder instance passed in.
         */
        public static void openItemFor(NewCaseBinder binder, String itemId) {
            binder.openItem(itemId);
        }

        public NewCaseBinder() {
            super();
        }

        /**
         * The only action for an opened id is passing it to the enclosing fragment's
         * recordHostEvent; both row taps and recommendation taps end here.
         */
        public final void openItem(String itemId) {
            NewCaseFragment.this.recordHostEvent(itemId);
        }

        @Override
        public NewCaseHolder createItemHolder(View itemView) {
            return new NewCaseHolder(itemView);
        }

        @Override
        public void onItemClick(FavItemBase item, NewCaseHolder holder) {
            // A visible recommend container takes the tap through its own listener, so the row
            // click is ignored and only one item opens.
            if (holder.recommendContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            openItem(item.itemId());
        }

        @Override
        public void bindItemHolder(NewCaseHolder holder, FavItemBase base, View.OnClickListener listener) {
            holder.newCaseTitle.setText("新建案-" + base.itemId());
            holder.newCaseTitle.setOnClickListener(listener);
            NcItem item = (FavNcItem) base.getItem();
            holder.newCaseAction.setOnClickListener(listener);
            holder.titleView.setText(item.getHname());
            holder.priceText.setText(item.getUnitPrice());
            holder.roomsText.setText(item.getRooms());
            holder.areaText.setText(item.getCityArea());
            holder.unitsText.setText(item.getTotalUnits());
            holder.sizeText.setText(item.getTotalSize());
            String coverUrl = item.getImage();
            if (StringUtils.isEmpty(coverUrl)) {
                holder.coverImage.setImageResource(R.drawable.item_coverimg_default);
            } else {
                NewCaseFragment.this.imageLoader.displayImage(coverUrl, holder.coverImage);
            }
            boolean isDown = NewCaseFragment.this.self.isItemDown(base.itemId());
            // The down mark uses GONE, so it takes no space when isItemDown is false.
            holder.downMark.setVisibility(isDown ? View.VISIBLE : View.GONE);
            // The recommendation is shown only when isItemDown is true for this id and a recommend
            // item exists. In every other case the container is hidden with GONE.
            boolean showRecommend = true;
            if (!isDown || base.getRecommendItem() == null) {
                showRecommend = false;
            }
            holder.recommendContainer.setVisibility(showRecommend ? View.VISIBLE : View.GONE);
            if (showRecommend) {
                // Cast the same way as the main item, so a recommend item of another type throws
                // ClassCastException.
                final FavNcItem recommendItem = (FavNcItem) base.getRecommendItem();
                holder.recommendPrice.setText(recommendItem.getUnitPrice());
                holder.recommendRooms.setText(recommendItem.getRooms());
                holder.recommendArea.setText(recommendItem.getCityArea());
                holder.recommendUnits.setText(recommendItem.getTotalUnits());
                holder.recommendSize.setText(recommendItem.getTotalSize());
                String recommendCoverUrl = recommendItem.getImage();
                if (StringUtils.isEmpty(recommendCoverUrl)) {
                    holder.recommendCover.setImageResource(R.drawable.item_coverimg_default);
                } else {
                    NewCaseFragment.this.imageLoader.displayImage(recommendCoverUrl, holder.recommendCover);
                }
                // A new listener is attached on every bind that shows a recommendation and
                // captures that bind's recommend item, so a recycled row never opens an earlier
                // row's recommendation. When a later bind hides the container, the old listener
                // stays attached, but a GONE view receives no taps.
                holder.recommendContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewCaseBinder.openItemFor(NewCaseBinder.this, recommendItem.itemId());
                    }
                });
            }
        }
    }

    public class NewCaseHolder extends FavItemHolder {
        public ImageView coverImage;
        public TextView areaText;
        public View downMark;
        public View newCaseAction;
        public View newCaseDivider;
        public TextView newCaseTitle;
        public TextView priceText;
        public View recommendContainer;
        public ImageView recommendCover;
        public TextView recommendArea;
        public TextView recommendPrice;
        public TextView recommendRooms;
        public TextView recommendSize;
        public TextView recommendUnits;
        public TextView roomsText;
        public TextView sizeText;
        public TextView unitsText;

        public NewCaseHolder(View itemView) {
            super(itemView);
            // These lookups run after the base constructor, so the shared views are already set;
            // ids missing from the layout leave their fields null.
            this.newCaseTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.newCaseAction = itemView.findViewById(R.id.itemAction);
            this.newCaseDivider = itemView.findViewById(R.id.newCaseDivider);
            this.priceText = (TextView) itemView.findViewById(R.id.priceText);
            this.roomsText = (TextView) itemView.findViewById(R.id.roomsText);
            this.areaText = (TextView) itemView.findViewById(R.id.addressText);
            this.unitsText = (TextView) itemView.findViewById(R.id.unitsText);
            this.sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            this.coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            this.downMark = itemView.findViewById(R.id.favoriteMark);
            this.recommendContainer = itemView.findViewById(R.id.recommendContainer);
            this.recommendPrice = (TextView) itemView.findViewById(R.id.recommendUnitPrice);
            this.recommendRooms = (TextView) itemView.findViewById(R.id.recommendRooms);
            this.recommendArea = (TextView) itemView.findViewById(R.id.recommendAddress);
            this.recommendUnits = (TextView) itemView.findViewById(R.id.recommendUnits);
            this.recommendSize = (TextView) itemView.findViewById(R.id.recommendTotalSize);
            this.recommendCover = (ImageView) itemView.findViewById(R.id.recommendCover);
        }
    }

    @Override
    public void onDataChanged() {
    }
}
