/*
 * Renders a list of SimpleItem listings into rows, using one of two layouts chosen at
 * construction. getView inflates or reuses a row, keeps its views in a ViewHolder stored as the
 * row's tag, and fills price, layout, name, address, type and size. It then writes a date line
 * chosen by the subclass's getDateMode and applies selection state from selectedPositions and
 * isSelectable. Popular-analysis rows add a buyer-interest block, and taps on its detail area and
 * on the extend button go to the ItemActionListener set via setListener, or are dropped while none
 * is set. The context must be an Activity, because getView casts it to one.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennotia.mobile.activity.PublishItemSelectActivity;
import com.zennotia.mobile.activity.UpdateItemListActivity;
import com.zennotia.mobile.data.SimpleItem;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply getDateMode, which picks the date line, and isSelectable, which turns on
 * checkboxes and selection highlighting.
 */
public abstract class PubItemAdapter extends ArrayAdapter<SimpleItem> {

    //region Data member
    public static final Logger logger = LoggerFactory.getLogger(PubItemAdapter.class);

    /**
     * Never changes after construction, so every recycled row carries a holder of the type this
     * adapter creates.
     */
    public final AdapterViewType viewType;
    /**
     * Holds list positions, not items; getView only reads it, so a change shows up only when the
     * affected rows are drawn again.
     */
    public HashSet<Integer> selectedPositions;
    public boolean selectable;
    public LayoutInflater inflater;
    public ItemActionListener listener;
    /**
     * A Boolean, so it may be null; getView treats null the same as false.
     */
    public Boolean extendEnabled = false;
    //endregion

    //region Instantiation

    public PubItemAdapter(Context context, int resource) {
        super(context, resource);

        // Only the analysis layout's resource id selects itemActiveAnalysis; any other value falls
        // back to itemActive, whose layout getView inflates instead of the resource passed here.
        viewType = resource == AdapterViewType.itemActiveAnalysis.layoutResorce ?
                AdapterViewType.itemActiveAnalysis : AdapterViewType.itemActive;
        selectedPositions = new HashSet<>();
        // The abstract isSelectable runs during construction, so its result is fixed for the
        // adapter's lifetime, and a subclass override runs before that subclass's own field
        // initializers.
        selectable = isSelectable();

        inflater = LayoutInflater.from(context);
    }

    /**
     * 取得被點選或選取的物件 index set
     */
    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Mode 1 shows the stock date; 2 the listing date, the manual update count and the extend
     * button; 3 the close date; 4 the deal date. Any other value leaves the date views as they
     * were.
     */
    abstract public Integer getDateMode();

    abstract public boolean isSelectable();

    public void setExtendEnabled(Boolean extendEnabled) {
        this.extendEnabled = extendEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        ViewHolder viewHolder;
        final boolean isPupular = viewType == AdapterViewType.itemActiveAnalysis;

        // A new row gets a holder that matches viewType and stores it as the tag, which the reuse
        // branch reads back.
        if (convertView == null) {
            v = inflater.inflate(viewType.getLayoutResource(), parent, false);
            viewHolder = isPupular ? new PopularAnalysisViewHolder(v) : new ViewHolder(v);
            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        // Lookup view for data population
        // Populate the data into the template view using the data object
        SimpleItem item = getItem(position);

        // Shows the sale price when present, otherwise the rent.
        viewHolder.txtItemPrice.setText(
            item.getPrice() != null ? item.getPrice() : item.getRental()
        );
        viewHolder.txtItemBedroom.setText(item.getLayout());
        viewHolder.txtItemHname.setText(item.getHname());
        viewHolder.txtItemAddress.setText(item.getAddress());
        viewHolder.txtItemUsecode.setText(item.getTypecode());
        viewHolder.txtItemTotalsize.setText(item.getTotalsize());
        // The icon shows only when isBuyerFavorUp is exactly 1.
        viewHolder.popularIcon.setVisibility(item.getIsBuyerFavorUp() == 1 ? View.VISIBLE : View.GONE);

        // asPopular returns null for plain holders, so this block runs only for itemActiveAnalysis
        // rows.
        PopularAnalysisViewHolder popularViewHolder = viewHolder.asPopular();
        if (popularViewHolder != null) {
            popularViewHolder.popularDetail.setColorFilter(Color.parseColor("#ff7d0a"));
            // The item travels in the view's tag, and the click handler reads it at tap time, so
            // it always gets the item the row currently shows.
            popularViewHolder.popularDetailBlock.setTag(item);
            popularViewHolder.popularDetailBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleItem item = (SimpleItem) v.getTag();
                    if (listener == null) return;
                    listener.onDetailClick(v, item);
                }
            });
            popularViewHolder.popularPeople.setText(String.format("有%s位潛在買家喜歡", item.getPopular()));
            popularViewHolder.popularBlock.setVisibility(View.VISIBLE);
        }

        // getDateMode returns an Integer that is unboxed here, so a null mode throws.
        switch (getDateMode()) {
            case 1:
                viewHolder.txtUpdateDate.setText(String.format("庫存日: %s", item.getModTimeFmt()));
                break;
            case 2:
                viewHolder.txtUpdateDate.setText(String.format("上架日: %s", item.getSortTimeFmt()));
                // The remaining count must be non-null, because toString is called on it.
                viewHolder.txtUpdateTimes.setText(String.format("可手動更新: %s次", item.getRemainManualSortableNumber().toString()));

                try {
                    // Accepts "1" or any casing of "true". Any exception in this block is printed
                    // and swallowed, and btnExtend is then hidden and cleared.
                    if (item.getIsExtend().equals("1") || Boolean.parseBoolean(item.getIsExtend())) {
                        // For an extendable item, the button shows only when extendEnabled is
                        // true; otherwise it is hidden with its tag and listener cleared, as for
                        // items that cannot be extended.
                        if (extendEnabled != null && extendEnabled) {
                            viewHolder.btnExtend.setVisibility(View.VISIBLE);
                            viewHolder.btnExtend.setTag(item);
                            viewHolder.btnExtend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SimpleItem item = (SimpleItem) v.getTag();
                                    if (listener == null) return;
                                    listener.onExtendClick(v, item);
                                }
                            });
                        } else {
                            viewHolder.btnExtend.setTag(null);
                            viewHolder.btnExtend.setVisibility(View.GONE);
                            viewHolder.btnExtend.setOnClickListener(null);
                        }
                    } else {
                        viewHolder.btnExtend.setTag(null);
                        viewHolder.btnExtend.setVisibility(View.GONE);
                        viewHolder.btnExtend.setOnClickListener(null);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                    viewHolder.btnExtend.setTag(null);
                    viewHolder.btnExtend.setVisibility(View.GONE);
                    viewHolder.btnExtend.setOnClickListener(null);
                }
                break;
            case 3:
                viewHolder.txtUpdateDate.setText("關閉日: " + item.getEndTime());
                viewHolder.txtUpdateDate.setVisibility(View.VISIBLE);
                break;
            case 4:
                viewHolder.txtUpdateDate.setText("成交日: " + item.getClosedate());
                viewHolder.txtUpdateDate.setVisibility(View.VISIBLE);
                break;
        }

        // load item cover photo
        if (!item.getImage().equals("") && !((Activity) getContext()).isFinishing()) {
            // Starts a spinner-backed load unless the image is empty or the activity is finishing;
            // a non-empty image on a finishing activity leaves the view as it was. getImage must
            // not be null, since equals is called on it.
            SpinnerGlideLoader.createSpinnerRequest(getContext())
                    .load(item.getImage()).into(viewHolder.imgItemPhoto);
        } else if (item.getImage().equals("")) {
            // For an empty image, cancels any earlier load into this reused view and removes its
            // drawable, so the previous row's photo does not stay visible.
            Glide.with(getContext()).clear(viewHolder.imgItemPhoto);
            viewHolder.imgItemPhoto.setImageDrawable(null);
        }

        viewHolder.btnDetail.setVisibility(View.VISIBLE);

        viewHolder.itemView.setBackgroundColor(getContext().getResources().getColor(2131100756));

        // 是否暫時不可以選取
        if (!(getContext() instanceof UpdateItemListActivity)) {
            viewHolder.checkBox.setVisibility((selectable) ? View.VISIBLE : View.INVISIBLE); // show or hide checkbox
        } else {
            // In the update-list screen, the checkbox also needs a non-zero remaining manual
            // update count, so it is hidden for listings with no updates left.
            viewHolder.checkBox.setVisibility(
                    (selectable && getItem(position).getRemainManualSortableNumber() != 0 )
                            ? View.VISIBLE : View.INVISIBLE);
        }

        // The publish selection screen hides both date lines whatever the date mode set above.
        if (getContext() instanceof PublishItemSelectActivity) {
            viewHolder.txtUpdateDate.setVisibility(View.GONE);
            viewHolder.txtUpdateTimes.setVisibility(View.GONE);
        }

        // 設定被選取的物件
        viewHolder.checkBox.setChecked(selectedPositions.contains(position));

        // Overrides the earlier setVisibility(VISIBLE): the detail button shows only while
        // selection is off.
        if (selectable) {
            viewHolder.btnDetail.setVisibility(View.GONE);
        } else {
            viewHolder.btnDetail.setVisibility(View.VISIBLE);
        }

        // Selected rows get the highlight colour only while selection is enabled; every other row
        // gets the default colour, which also replaces the colour a recycled row still had.
        if ((selectable && selectedPositions.contains(position))) {
            viewHolder.itemView.setBackgroundColor(getContext().getResources().getColor(2131100700));
        } else {
            viewHolder.itemView.setBackgroundColor(getContext().getResources().getColor(2131100756));
        }

        // Return the completed view to render on screen
        return v;
    }

    //endregion

    //region Subclass

    public static class ViewHolder {
        public View itemView;
        @BindView(2131363422) TextView txtItemPrice;
        @BindView(2131363378) TextView txtItemBedroom;
        @BindView(2131363404) TextView txtItemHname;
        @BindView(2131363372) TextView txtItemAddress;
        @BindView(2131363438) TextView txtItemUsecode;
        @BindView(2131363433) TextView txtItemTotalsize;
        @BindView(2131363291) TextView txtUpdateDate;
        @BindView(2131363292) TextView txtUpdateTimes;
        @BindView(2131362465) ImageView imgItemPhoto;
        @BindView(com.zennotia.mobile.R.id.checkbox) CheckBox checkBox;
        @BindView(2131361963) View btnDetail;
        @BindView(2131361957) Button btnExtend;
        @BindView(2131362887) TextView popularIcon;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Lets getView reach the popular-only views without an instanceof check; the base holder
         * has none, so it returns null.
         */
        public PopularAnalysisViewHolder asPopular() {
            return null;
        }
    }

    public static class PopularAnalysisViewHolder extends ViewHolder {
        @BindView(2131363286) TextView popular;
        @BindView(2131362888) View popularBlock;
        @BindView(2131363287) TextView popularPeople;
        @BindView(2131361969) ImageView popularDetail;
        @BindView(2131361801) View popularDetailBlock;

        public PopularAnalysisViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public PopularAnalysisViewHolder asPopular() {
            return this;
        }
    }

    /**
     * Each constant pairs a row type with the layout resource that getView inflates for it.
     */
    public enum AdapterViewType {
        itemActive(2131558524),
        itemActiveAnalysis(2131558525);

        private final int layoutResorce;

        AdapterViewType(int layoutResorce) {
            this.layoutResorce = layoutResorce;
        }

        public int getLayoutResource() {
            return this.layoutResorce;
        }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static AdapterViewType[] getAll() {
            return new AdapterViewType[] { itemActive, itemActiveAnalysis };
        }
    }

    /**
     * Each callback receives the tapped view and the item read from its tag; getView calls them
     * only when a listener is set.
     */
    public interface ItemActionListener {
        void onDetailClick(View v, SimpleItem item);
        void onExtendClick(View v, SimpleItem item);
    }

    //endregion

}
