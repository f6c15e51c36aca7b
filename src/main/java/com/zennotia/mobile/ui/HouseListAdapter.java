/*
 * Builds each house listing card in code and binds Item data to it inside a RecyclerView.
 * onCreateViewHolder creates an ItemCardView, whose constructor builds the cover area, the detail
 * rows, the book button and a hidden booked overlay, and keeps those views in fields.
 * ItemViewHolder attaches click handlers that look up the item by adapter position at click time.
 * onBindViewHolder then sets the card width, resets padding by position, and fills the title, the
 * details (whose row visibility depends on the compact flag and on whether the item is a factory
 * or land) and the cover image. The compact flag is fixed in the constructor and is read both
 * while views are built and while they are bound. parentView, stored on creation, supplies the
 * width that every card scales from.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.zennotia.mobile.data.Item;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.util.List;

/**
 * Stable ids are switched on in the constructor, and getItemId returns each item's hid, so hids
 * must be unique within the list.
 */
public class HouseListAdapter extends RecyclerView.Adapter<HouseListAdapter.ItemViewHolder> {

    public static final Logger LOG = LoggerFactory.getLogger(HouseListAdapter.class);

    /**
     * Receives card events. The two holder click handlers and bindDetails check it for null before
     * calling it.
     */
    public OnItemActionListener listener;
    /**
     * Read by position in getItemCount, getItemId, onBindViewHolder and the click handlers.
     * setItems only swaps the reference, so the caller must issue any notify call itself.
     */
    public List<Item> items;

    /**
     * onItemBound is called at the end of every bindDetails, with the button and the overlay, so
     * the listener can set booked state after the adapter's own styling. The other three methods
     * come from taps on the book button, the cover and the bordered card area.
     */
    public interface OnItemActionListener {
        void onItemBound(Item item, Button bookButton, View bookedOverlay);
        void onBookedClick(Item item, View bookedOverlay, int pos);
        void onCoverClick(Item item, int pos);
        void onItemClick(Item item);
    }

    /**
     * Set in onCreateViewHolder to the RecyclerView passed in, and read by applyCardWidth for its
     * measured width. It stays null until the first view holder has been created.
     */
    public ViewGroup parentView;

    /**
     * The card's view tree is: this vertical LinearLayout, then wholeItem, then innerLayout, then
     * clickArea, then detailLayout, which holds the cover area and then the detail rows.
     * bookedOverlay is a later child of innerLayout and is stretched over it.
     */
    public class ItemCardView extends LinearLayout {

        /**
         * Holds the per-position horizontal padding that applyItemPadding rewrites on each bind.
         */
        public ConstraintLayout innerLayout;
        public ImageView coverImage;
        public TextView nameText;
        public ImageView tagImage;
        /**
         * Starts GONE. While it is VISIBLE, both holder click handlers return without calling the
         * listener.
         */
        public View bookedOverlay;

        /**
         * The bordered container. In non-compact mode its gray fill shows around detailLayout's
         * 1dp padding as a thin border.
         */
        public LinearLayout clickArea;
        public LinearLayout detailLayout;
        public LinearLayout priceRow;
        public TextView priceTotal;
        public TextView priceUnit;
        public TextView discountPrice;
        public LinearLayout addressBlock;
        public TextView districtText;
        public TextView addressText;
        /**
         * Sits beside the address text, carries the same distance text as distanceLabel, and is
         * never made visible in this file.
         */
        public TextView hiddenDistanceLabel;
        public TextView distanceLabel;
        public LinearLayout specBlock;
        public TextView sizeText;
        public TextView unitPriceText;
        public TextView ageText;
        public TextView floorText;
        public TextView parkingText;
        public Button bookButton;

        public TextView placeholderView;
        /**
         * The full horizontal padding in pixels from buildLayout. It is stored because
         * applyItemPadding zeroes sides of innerLayout and needs the original value to restore
         * them on a recycled card.
         */
        public int sideMargin;

        /**
         * The outer adapter's compact flag steers the sizes chosen in buildLayout and its helpers,
         * so a card keeps the mode that was in force when it was built.
         */
        public ItemCardView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            // This TextView is GONE, so it takes no space. It is the first child, and the card
            // that buildLayout adds follows it.
            placeholderView = new TextView(context);
            placeholderView.setText("test");
            placeholderView.setVisibility(View.GONE);
            addView(placeholderView);

            buildLayout(this);
        }

        /**
         * Builds the nested containers and then delegates. setupImg and setupDetail fill
         * detailLayout in that order, so the cover appears above the text rows. buildBookedOverlay
         * runs last on innerLayout, so the overlay is its last child and is drawn over the card.
         */
        public void buildLayout(ViewGroup parent) {
            Context context = parent.getContext();

            // UI SETTINGS
            float MARGIN_VAL = 18;
            // Compact cards have no outer margin here; their spacing comes from borderLayout's
            // right margin and background padding.
            if (compact) {
                MARGIN_VAL = 0;
            }
            // For example, at density 2 the 18dp margin is 18*2+0.5 = 36.5, which truncates to
            // 36px.
            int MARGIN = dpToPx(context, MARGIN_VAL);
            // A right shift by one halves the margin and rounds down, so 36 gives 18 and 37 also
            // gives 18. The vertical padding is half the horizontal padding.
            int MARGIN_HALF = MARGIN >> 1;

            LinearLayout.LayoutParams wholeLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ConstraintLayout wholeItem = new ConstraintLayout(context);
            wholeItem.setId(generateViewId());
            wholeItem.setLayoutParams(wholeLayout);
            parent.addView(wholeItem);

            // BOUND SETTINGS - Whole
            ConstraintLayout innerLayout = new ConstraintLayout(context);
            innerLayout.setId(generateViewId());
            ConstraintLayout.LayoutParams innerLp = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            innerLayout.setLayoutParams(innerLp);
            // applyItemPadding later starts again from these margins and zeroes the left or right
            // side depending on position.
            innerLayout.setPadding(MARGIN, MARGIN_HALF, MARGIN, MARGIN_HALF);
            this.sideMargin = MARGIN;
            this.innerLayout = innerLayout;
            wholeItem.addView(innerLayout);

            // BOUND SETTINGS - Whole
            LinearLayout borderLayout = new LinearLayout(context);
            borderLayout.setId(generateViewId());
            ConstraintLayout.LayoutParams borderLp = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Compact cards get an 8dp gap on the right, which separates neighbouring cards in a
            // horizontal list.
            if (compact) {
                borderLp.rightMargin = dpToPx(context, 8);
            }
            borderLayout.setLayoutParams(borderLp);

            // Compact mode uses a drawable resource as the background, plus 10dp padding inside
            // it. Non-compact mode uses a flat gray fill that detailLayout's 1dp padding turns
            // into a border.
            if (compact) {
                AndroidUtils.setViewBackground(borderLayout,
                        getResources().getDrawable(2131231623));
                int padding = dpToPx(context, 10);
                borderLayout.setPadding(padding, padding, padding, padding);
            }
            else {
                borderLayout.setBackgroundColor(Color.parseColor("#CBCBCB"));
            }
            this.clickArea = borderLayout;
            innerLayout.addView(borderLayout);

            // BOUND SETTINGS - Whole
            int containerMargin = dpToPx(context, compact ? 10 : 1);
            LinearLayout detailLayout = new LinearLayout(context);
            detailLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams dtailBorderLp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            detailLayout.setLayoutParams(dtailBorderLp);
            if (!compact) {
                detailLayout.setPadding(containerMargin, containerMargin, containerMargin, containerMargin);
            }
            this.detailLayout = detailLayout;
            borderLayout.addView(detailLayout);

            // SETUP IMAGE RELATED =================================
            setupImg(detailLayout);

            // SETUP DETAIL RELATED ================================
            setupDetail(detailLayout);

            // innerLayout is a ConstraintLayout, which buildBookedOverlay needs because it casts
            // its parent to one.
            buildBookedOverlay(innerLayout);
        }

        /**
         * Adds one vertical stack to detailLayout. From top to bottom it holds the price row, the
         * address block, the size row, the unit price row, the age, floor and parking rows, and
         * then the book button. Each text row sits in its own LinearLayout, so bindDetails can
         * hide a whole row, margins included, through the label's parent. The texts set here are
         * replaced by bindDetails on every bind.
         */
        public void setupDetail(ViewGroup detailLayout) {

            LOG.debug("setupDetail callback");

            Context context = detailLayout.getContext();

            // SETTINGS
            int PRICE_MARGIN = dpToPx(context, 15);
            if (compact) {
                PRICE_MARGIN = 0;
            }

            // SETTINGS
            GradientDrawable dividerDrawable = new GradientDrawable();
            dividerDrawable.setShape(GradientDrawable.RECTANGLE);
            dividerDrawable.setSize(dpToPx(context,1), dpToPx(context,1));
            dividerDrawable.setColor(Color.parseColor("#DFDFDF"));
            Drawable[] divider = new Drawable[] { dividerDrawable };
            LayerDrawable verticalDivider = new LayerDrawable(divider);

            // WHOLE DETAIL LAYOUT, BACKGROUND: #F3F9FD
            LinearLayout detailWholeLayout = new LinearLayout(context);
            if (!compact) {
                detailWholeLayout.setBackgroundColor(Color.parseColor("#F3F9FD"));
            }
            detailWholeLayout.setOrientation(LinearLayout.VERTICAL);
            detailWholeLayout.setDividerDrawable(verticalDivider);
            // The 1dp divider appears only between rows.
            detailWholeLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            detailLayout.addView(detailWholeLayout);

            // The vertical margin above and below each row's content: 6dp in compact mode and 10dp
            // otherwise.
            int ROW_MARGIN = dpToPx(context, compact ? 6 : 10);

            // CHILD LAYOUT: PRICE INFO BLOCK
            LinearLayout.LayoutParams borderLp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout priceRow = new LinearLayout(context);
            priceRow.setLayoutParams(borderLp);
            priceRow.setGravity(Gravity.CENTER_VERTICAL);
            // Kept so bindDetails can tint the whole price row when the item's price tag is set.
            this.priceRow = priceRow;
            detailWholeLayout.addView(priceRow);

                // CHILD LAYOUT OF PRICE INFO BLOCK
                LinearLayout.LayoutParams wrappedLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LinearLayout wrappedPrice = new LinearLayout(context);
                wrappedPrice.setLayoutParams(wrappedLp);
                // Compact mode aligns the price parts to the bottom instead of centering them
                // vertically.
                wrappedPrice.setGravity(compact ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
                wrappedLp.rightMargin = PRICE_MARGIN;
                wrappedLp.leftMargin = PRICE_MARGIN;
                wrappedLp.bottomMargin = ROW_MARGIN;
                wrappedLp.topMargin = ROW_MARGIN;
                priceRow.addView(wrappedPrice);

                    // TOTAL PRICE LABEL
                    TextView priceTotalText = new TextView(context);
                    // bindDetails writes the numeric part of the price here and the remaining unit
                    // into priceUnit.
                    this.priceTotal = priceTotalText;
                    priceTotalText.setTextColor(Color.parseColor("#ff0000"));
                    priceTotalText.setTextSize(23);
                    priceTotalText.setText("1,500萬");
                    wrappedPrice.addView(priceTotalText);

                    // TOTAL PRICE UNIT LABEL
                    LinearLayout.LayoutParams unitLp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    unitLp.leftMargin = dpToPx(context, compact ? 0 : 5);
                    TextView priceTotalUnit = new TextView(context);
                    this.priceUnit = priceTotalUnit;
                    priceTotalUnit.setLayoutParams(unitLp);
                    priceTotalUnit.setTextColor(Color.parseColor("#ff0000"));
                    priceTotalUnit.setTextSize(14);
                    priceTotalUnit.setText("");
                    wrappedPrice.addView(priceTotalUnit);

                    // DISCOUNT PRICE LABEL
                    unitLp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    unitLp.leftMargin = dpToPx(context, 10);
                    TextView discountText = new TextView(context);
                    // bindDetails hides this label when the discount is blank, or when it is "0",
                    // which bindDetails turns into a blank string.
                    this.discountPrice = discountText;
                    discountText.setLayoutParams(unitLp);
                    discountText.setTextColor(Color.parseColor("#4C4C4C"));
                    discountText.setTextSize(14);
                    discountText.setText("1,800萬");
                    wrappedPrice.addView(discountText);

            // ADDRESS LABEL / DISTRICT LABEL
            LinearLayout addressContainer = new LinearLayout(context);
            addressContainer.setOrientation(LinearLayout.VERTICAL);
            // Kept so bindDetails can tint the address area when the distance tag is set.
            this.addressBlock = addressContainer;
            detailWholeLayout.addView(addressContainer);

                borderLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                borderLp.topMargin = ROW_MARGIN;
                borderLp.bottomMargin = ROW_MARGIN;
                borderLp.rightMargin = PRICE_MARGIN;
                borderLp.leftMargin = PRICE_MARGIN;
                // A ConstraintLayout stacks the district label, the address row and the distance
                // label vertically. Each needs an id before the ConstraintSet below can connect
                // it.
                ConstraintLayout addressLabels = new ConstraintLayout(context);
                addressLabels.setId(generateViewId());
                addressLabels.setLayoutParams(borderLp);
                addressContainer.addView(addressLabels);

                // Line
                LinearLayout addressRow = new LinearLayout(context);
                addressRow.setId(generateViewId());
                addressLabels.addView(addressRow);

                    // The district label has no top constraint, so ConstraintLayout places it at
                    // the top. The address row is constrained under it, and when it is GONE the
                    // row moves up.
                    TextView districtLabel = new TextView(context);
                this.districtText = districtLabel;
                    districtLabel.setId(generateViewId());
                    districtLabel.setTextColor(Color.parseColor("#737373"));
                    districtLabel.setTextSize(14);
                    districtLabel.setText("台北市大安區");
                    addressLabels.addView(districtLabel);

                    // ADDRESS LABEL
                    TextView addressLabel = new TextView(context);
                    this.addressText = addressLabel;
                    addressLabel.setTextColor(Color.parseColor("#000000"));
                    addressLabel.setTextSize(14);
                    addressLabel.setText("成功國宅 敦化南路二段");
                    addressRow.addView(addressLabel);

                    // HIDDEN DISTANCE LABEL
                    LinearLayout.LayoutParams distanceLp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    distanceLp.leftMargin = dpToPx(context, 6);
                    TextView hiddenDistanceLabel = new TextView(context);
                    this.hiddenDistanceLabel = hiddenDistanceLabel;
                    hiddenDistanceLabel.setLayoutParams(distanceLp);
                    hiddenDistanceLabel.setTextColor(Color.parseColor("#5489BF"));
                    hiddenDistanceLabel.setTextSize(12);
                    hiddenDistanceLabel.setText("距離預約物件 200公尺");
                    hiddenDistanceLabel.setEllipsize(TextUtils.TruncateAt.END);
                    hiddenDistanceLabel.setSingleLine(true);
                    hiddenDistanceLabel.setVisibility(View.GONE);
                    addressRow.addView(hiddenDistanceLabel);

                    // DISTANCE LABEL
                    TextView distanceLabel = new TextView(context);
                this.distanceLabel = distanceLabel;
                    distanceLabel.setId(generateViewId());
                    distanceLabel.setTextColor(Color.parseColor("#5489BF"));
                    distanceLabel.setTextSize(12);
                    distanceLabel.setText("距離預約物件 200公尺");
                    distanceLabel.setEllipsize(TextUtils.TruncateAt.END);
                    distanceLabel.setSingleLine(true);
                    addressLabels.addView(distanceLabel);

                // Every view referenced here must already be added to addressLabels, because clone
                // copies the constraints of the current children and applyTo writes them back.
                ConstraintSet ad = new ConstraintSet();
                ad.clone(addressLabels);
                ad.connect(addressRow.getId(), ConstraintSet.TOP, districtLabel.getId(), ConstraintSet.BOTTOM);
                ad.connect(distanceLabel.getId(), ConstraintSet.TOP, addressRow.getId(), ConstraintSet.BOTTOM);
                ad.applyTo(addressLabels);

            // SIZE LABEL
            LinearLayout sizeContainer = new LinearLayout(context);
            // Kept so bindDetails can tint the size row when the size tag is set.
            this.specBlock = sizeContainer;
            detailWholeLayout.addView(sizeContainer);

                borderLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                borderLp.topMargin = ROW_MARGIN;
                borderLp.bottomMargin = ROW_MARGIN;
                borderLp.rightMargin = PRICE_MARGIN;
                borderLp.leftMargin = PRICE_MARGIN;
                TextView specLabel = new TextView(context);
                this.sizeText = specLabel;
                specLabel.setLayoutParams(borderLp);
                specLabel.setTextColor(Color.parseColor("#797979"));
                specLabel.setTextSize(15);
                specLabel.setText("26坪 - 2房1廳1衛");
                sizeContainer.addView(specLabel);

            // HIDDEN PRICE / UNIT PRICE LABEL
            LinearLayout unitPriceContainer = new LinearLayout(context);
            detailWholeLayout.addView(unitPriceContainer);

                borderLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                borderLp.topMargin = ROW_MARGIN;
                borderLp.bottomMargin = ROW_MARGIN;
                borderLp.rightMargin = PRICE_MARGIN;
                borderLp.leftMargin = PRICE_MARGIN;
                TextView hiddenUnitPriceText = new TextView(context);
            this.unitPriceText = hiddenUnitPriceText;
                hiddenUnitPriceText.setLayoutParams(borderLp);
                hiddenUnitPriceText.setTextColor(Color.parseColor("#797979"));
                hiddenUnitPriceText.setTextSize(14);
                hiddenUnitPriceText.setText("單價 100.8萬/坪");
                unitPriceContainer.addView(hiddenUnitPriceText);

            // HIDDEN AGE LABEL / FLOOR LABEL / PARKING LABEL
            LinearLayout ageContainer = new LinearLayout(context);
            detailWholeLayout.addView(ageContainer);

                borderLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                borderLp.topMargin = ROW_MARGIN;
                borderLp.bottomMargin = ROW_MARGIN;
                borderLp.rightMargin = PRICE_MARGIN;
                borderLp.leftMargin = PRICE_MARGIN;
            TextView ageLabel = new TextView(context);
            this.ageText = ageLabel;
                ageLabel.setLayoutParams(borderLp);
                ageLabel.setTextColor(Color.parseColor("#797979"));
                ageLabel.setTextSize(14);
                ageLabel.setText("屋齡21年");
                ageContainer.addView(ageLabel);

            LinearLayout floorContainer = new LinearLayout(context);
            detailWholeLayout.addView(floorContainer);

                borderLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                borderLp.topMargin = ROW_MARGIN;
                borderLp.bottomMargin = ROW_MARGIN;
                borderLp.rightMargin = PRICE_MARGIN;
                borderLp.leftMargin = PRICE_MARGIN;
            TextView floorLabel = new TextView(context);
            this.floorText = floorLabel;
                floorLabel.setLayoutParams(borderLp);
                floorLabel.setTextColor(Color.parseColor("#797979"));
                floorLabel.setTextSize(14);
                floorLabel.setText("樓層");
                floorContainer.addView(floorLabel);

            LinearLayout parkingContainer = new LinearLayout(context);
            detailWholeLayout.addView(parkingContainer);

                borderLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                borderLp.topMargin = ROW_MARGIN;
                borderLp.bottomMargin = ROW_MARGIN;
                borderLp.rightMargin = PRICE_MARGIN;
                borderLp.leftMargin = PRICE_MARGIN;
            TextView parkingLabel = new TextView(context);
            this.parkingText = parkingLabel;
                parkingLabel.setLayoutParams(borderLp);
                parkingLabel.setTextColor(Color.parseColor("#797979"));
                parkingLabel.setTextSize(14);
                parkingLabel.setText("車位");
                parkingContainer.addView(parkingLabel);

            // Button
            GradientDrawable buttonDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { Color.parseColor("#c41b39"), Color.parseColor("#f73131") });
            buttonDrawable.setCornerRadius(15.f);
            // The button fills the row width at 42dp tall in compact mode and 46dp otherwise.
            borderLp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(context, compact ? 42 : 46));
            int buttonMargin = dpToPx(context, 8);
            borderLp.bottomMargin = buttonMargin;
            borderLp.topMargin = buttonMargin;
            if (compact) {
                borderLp.rightMargin = 0;
                borderLp.leftMargin = 0;
            }
            else {
                borderLp.rightMargin = buttonMargin;
                borderLp.leftMargin = buttonMargin;
            }
            Button bookButton = new Button(context);
            bookButton.setLayoutParams(borderLp);
            bookButton.setTextSize(16);
            bookButton.setGravity(Gravity.CENTER);
            // styleButton sets the text, colors and background for the mode and enables the
            // button. The listener can change these later in onItemBound.
            styleButton(bookButton, compact, buttonDrawable);
            detailWholeLayout.addView(bookButton);
            this.bookButton = bookButton;
        }

        /**
         * Builds the cover area as a ConstraintLayout, 108dp tall in compact mode and 200dp
         * otherwise. The children are added as the image, the shadow overlay, the name text and
         * the tag icon, and later children draw over earlier ones, so the text and the tag stay
         * readable over the shaded photo.
         */
        public void setupImg(ViewGroup detailLayout) {

            LOG.debug("setupImg callback");

            Context context = detailLayout.getContext();

            // WHOLE IMAGE LAYOUT, BACKGROUND: #FFFFFF
            LinearLayout.LayoutParams imgWholeLp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, dpToPx(context, compact ? 108 : 200));

            ConstraintLayout imgLayout = new ConstraintLayout(context);
            imgLayout.setId(generateViewId());
            imgLayout.setLayoutParams(imgWholeLp);
            imgLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            detailLayout.addView(imgLayout);

            // IMAGE VIEW
            int imgId = generateViewId();
            ImageView imgView = new ImageView(context);
            imgView.setId(imgId);
            // CENTER_CROP fills the fixed-height area and trims whatever overflows.
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ConstraintLayout.LayoutParams imgLp = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imgView.setLayoutParams(imgLp);
            this.coverImage = imgView;
            imgLayout.addView(imgView);

            buildCoverOverlay(imgLayout);

            // IMAGE TEXT
            int textPadding = dpToPx(context, 4);
            int textId = generateViewId();
            TextView textView = new TextView(context);
            textView.setId(textId);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setTextSize(12);
            textView.setPadding(textPadding, textPadding, textPadding, textPadding);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            this.nameText = textView;
            imgLayout.addView(textView);
            // In compact mode the name is hidden, but bindTitle still sets its text.
            if (compact) {
                textView.setVisibility(View.GONE);
            }

            // IMAGE TAG ICON
            int tagId = generateViewId();
            ImageView tagImage = new ImageView(context);
            tagImage.setId(tagId);
            ConstraintLayout.LayoutParams tagLp = new ConstraintLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tagImage.setLayoutParams(tagLp);
            this.tagImage = tagImage;
            imgLayout.addView(tagImage);

            // The name text and the tag are placed against the cover area's edges with 8dp gaps,
            // and every view named here got an id before this point.
            ConstraintSet cs = new ConstraintSet();
            cs.clone(imgLayout);
            cs.connect(textId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(context, 8));
            cs.connect(textId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(context, 8));
            cs.connect(tagId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(context, 8));
            cs.connect(tagId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(context, 8));
            cs.applyTo(imgLayout);
        }

        /**
         * The parent is cast to ConstraintLayout twice, so it has to be one; buildLayout passes
         * innerLayout. The overlay is created GONE and is stretched over the parent through
         * constraints on all four edges, with MATCH_CONSTRAINT size.
         */
        public void buildBookedOverlay(ViewGroup parent) {
            Context context = parent.getContext();

            // BOOKED CIRCLE
            ConstraintLayout.LayoutParams bookedPlaceholderLp = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            ConstraintLayout bookedPlaceholder = new ConstraintLayout(context);
            bookedPlaceholder.setId(generateViewId());
            bookedPlaceholder.setVisibility(View.GONE);
            bookedPlaceholder.setLayoutParams(bookedPlaceholderLp);
            // A half-transparent white layer that washes out the card behind the badge.
            bookedPlaceholder.setBackgroundColor(Color.parseColor("#80ffffff"));
            this.bookedOverlay = bookedPlaceholder;
            parent.addView(bookedPlaceholder);
            ConstraintSet cs = new ConstraintSet();
            cs.clone((ConstraintLayout)parent);
            cs.connect(bookedPlaceholder.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(bookedPlaceholder.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            cs.connect(bookedPlaceholder.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs.connect(bookedPlaceholder.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            cs.applyTo((ConstraintLayout)parent);

            GradientDrawable overlayDrawable = new GradientDrawable();
            overlayDrawable.setShape(GradientDrawable.OVAL);
            overlayDrawable.setColor(Color.parseColor("#bf4a4a4a"));
            // The badge is a square TextView sized 200dp in compact mode and 150dp otherwise. Its
            // oval background makes it look round.
            int circleSize = dpToPx(context, compact ? 200 : 150);

            ConstraintLayout.LayoutParams circleLp = new ConstraintLayout.LayoutParams(circleSize, circleSize);
            TextView circleImage = new TextView(context);
            circleImage.setId(generateViewId());
            circleImage.setText("已預約");
            circleImage.setTextSize(20f);
            circleImage.setGravity(Gravity.CENTER);
            circleImage.setLayoutParams(circleLp);
            circleImage.setTextColor(Color.WHITE);
            AndroidUtils.setViewBackground(circleImage, overlayDrawable);
            bookedPlaceholder.addView(circleImage);

            // Connecting all four edges to the parent centers the badge in the overlay.
            cs = new ConstraintSet();
            cs.clone(bookedPlaceholder);
            cs.connect(circleImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(circleImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            cs.connect(circleImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs.connect(circleImage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            cs.applyTo(bookedPlaceholder);
        }

        /**
         * Adds a view filling the cover area whose background is the two-band shadow from
         * createShadowDrawable. It is added after the image, so it draws over the image.
         */
        public void buildCoverOverlay(ViewGroup parent) {
            Context context = parent.getContext();

            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            View coverMarkView = new View(context);
            coverMarkView.setId(generateViewId());
            coverMarkView.setLayoutParams(lp);
            AndroidUtils.setViewBackground(coverMarkView, createShadowDrawable(context));

            parent.addView(coverMarkView);
        }

    }

    /**
     * The constructor casts itemView to ItemCardView, so only cards built by this adapter can be
     * wrapped.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemCardView itemCard;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemCard = (ItemCardView)itemView;

            // A tap on the card reaches onItemClick only if the booked overlay is hidden, the book
            // button is enabled, a listener exists and the holder still has a position. The
            // enabled check lets the listener's onItemBound turn off card taps by disabling the
            // button.
            itemCard.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemCard.bookedOverlay.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (!itemCard.bookButton.isEnabled()) {
                        return;
                    }

                    if (listener == null) {
                        return;
                    }

                    // The position is read at click time rather than captured at bind time, so the
                    // lookup follows moves, and NO_POSITION covers a holder that is being removed.
                    final int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    Item item = items.get(pos);
                    listener.onItemClick(item);
                }
            });

            // The book button does not check isEnabled itself, because a disabled Button receives
            // no clicks. The overlay view is passed on so the listener can show it after booking.
            itemCard.bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemCard.bookedOverlay.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (listener == null) {
                        return;
                    }

                    final int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    Item item = items.get(pos);
                    listener.onBookedClick(item, itemCard.bookedOverlay, pos);
                }
            });
        }

    }

    /**
     * setHasStableIds must be called before the adapter is attached to a RecyclerView. Mode 1
     * selects compact cards and any other value selects the full layout. compact is assigned here,
     * before any card is created, so every card sees a single value.
     */
    public HouseListAdapter(List<Item> items, OnItemActionListener listener, int mode) {
        setHasStableIds(true);
        this.items = items;
        this.listener = listener;
        layoutMode = mode;
        compact = mode == 1;
    }

    /**
     * These initializers run before the constructor body, which then overwrites both fields from
     * mode.
     */
    public int layoutMode = 0;
    public boolean compact = false;

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel for positive values. For
     * example, 18dp at density 2.625 gives 47.25+0.5 = 47.75, which becomes 47px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Ids are needed only for views that ConstraintSet connects. This delegates to AndroidUtils.
     */
    public static int generateViewId() {
        return AndroidUtils.generateUniqueViewId();
    }

    /**
     * Compact mode shows orange bold text on a drawable resource and ignores the drawable
     * argument. The full mode shows white normal text on the given gradient. Both branches
     * re-enable the button, so calling this resets any disabled state left by the listener.
     */
    public static void styleButton(Button button, boolean compactMode, GradientDrawable drawable) {

        if (compactMode) {
            button.setTextColor(Color.parseColor("#FF8A00"));
            button.setText("立即預約");
            button.setTypeface(null, Typeface.BOLD);
            AndroidUtils.setViewBackground(button, button.getResources().getDrawable(2131231628));
        }
        else {
            button.setTextColor(Color.WHITE);
            button.setText("預約回電");
            button.setTypeface(null, Typeface.NORMAL);
            AndroidUtils.setViewBackground(button, drawable);
        }

        button.setEnabled(true);
    }
    /**
     * Passes null for the drawable, which is fine because the compact branch never reads it.
     */
    public static void styleBookNowButton(Button button) {
        styleButton(button, true, null);
    }

    /**
     * Stacks two gradients, each inset by 50dp from one end. Layer 0 covers from the top to 50dp
     * above the bottom and fades from dark to clear by its midpoint. Layer 1 covers from 50dp
     * below the top to the bottom and darkens only in its lower half. On a 200dp cover, the top
     * shade fades out by 75dp and the bottom shade starts at 125dp, leaving the middle clear.
     */
    public static Drawable createShadowDrawable(Context context) {

        GradientDrawable topDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        Color.parseColor("#64000000"),
                        Color.parseColor("#00acacac"),
                        Color.parseColor("#00acacac") });
        topDrawable.setShape(GradientDrawable.RECTANGLE);
        topDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topDrawable.setDither(true);

        GradientDrawable bottomDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        Color.parseColor("#00acacac"),
                        Color.parseColor("#00acacac"),
                        Color.parseColor("#64000000") });
        bottomDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomDrawable.setDither(true);

        int shadowHeight = dpToPx(context, 50);

        Drawable[] shadowLayers = { topDrawable, bottomDrawable };
        LayerDrawable shadowDrawable = new LayerDrawable(shadowLayers);
        shadowDrawable.setLayerInset(0, 0, 0, 0, shadowHeight);
        shadowDrawable.setLayerInset(1, 0, shadowHeight, 0, 0);

        return shadowDrawable;
    }

    /**
     * Every card starts from the even padding that buildLayout set, as a recycled card may have
     * lost its right side. Single-item lists and the last position keep it. Every other card
     * moves its top padding to the left and loses its right padding. In non-compact mode, 1dp at
     * density 3 is 3px, which gives padding 3, 3, 0, 3.
     */
    public void applyDividerPadding(ItemViewHolder holder, int pos) {

        final View itemLayout = holder.itemCard.detailLayout;
        // The top padding serves as the uniform value because the top side is never zeroed here,
        // so it survives earlier calls on a recycled card.
        final int topPadding = itemLayout.getPaddingTop();
        itemLayout.setPadding(topPadding, topPadding, topPadding, topPadding);

        if (items.size() == 1) {
            return;
        }

        // Any position at or after the last index keeps the even padding from the reset above.
        if (pos >= items.size() - 1) {
            return;
        }

        itemLayout.setPadding(topPadding, topPadding, 0, topPadding);
    }

    /**
     * The first item drops its right padding, middle items drop both sides, and the last item
     * drops its left. A single item takes the first branch. The sides start from the full
     * horizontal margin that buildLayout set, since a recycled card may have lost one, and the
     * half vertical margins are read from innerLayout.
     */
    public void applyItemPadding(ItemViewHolder holder, int pos) {
        // The vertical sides are read back from innerLayout because applyItemPadding never changes
        // them. The horizontal sides come from sideMargin, because earlier binds may have zeroed
        // them.
        final View itemLayout = holder.itemCard.innerLayout;
        final int leftPadding = holder.itemCard.sideMargin;
        final int topPadding = itemLayout.getPaddingTop();
        final int rightPadding = holder.itemCard.sideMargin;
        final int bottomPadding = itemLayout.getPaddingBottom();
        int left = leftPadding;
        int top = topPadding;
        int right = rightPadding;
        int bottom = bottomPadding;

        // For example, with 3 items and sideMargin 36 and half margin 18, the paddings are
        // 36,18,0,18 at position 0, then 0,18,0,18 at position 1, and 0,18,36,18 at position 2.
        // Neighbouring cards therefore meet with no doubled gap.
        if (pos == 0) {
            right = 0;
        }
        else if (pos != items.size() - 1) {
            right = 0;
            left = 0;
        }
        else {
            left = 0;
        }

        itemLayout.setPadding(left, top, right, bottom);
    }

    /**
     * Sets the card to 70% of the RecyclerView's measured width in compact mode and 75% otherwise.
     * For a 1080px parent that is 756px or 810px. It edits the existing RecyclerView.LayoutParams
     * in place, so the card must already have params of that type.
     */
    public void applyCardWidth(ItemCardView holder) {
        RecyclerView.LayoutParams lpv = (RecyclerView.LayoutParams)holder.getLayoutParams();
        float widthScalePercent = compact ? 0.7f : 0.75f;
        lpv.width = (int)(parentView.getMeasuredWidth() * widthScalePercent);
    }

    public void bindCardWidth(HouseListAdapter.ItemViewHolder holder) {
        applyCardWidth(holder.itemCard);
    }

    /**
     * Scans linearly and returns the first index whose hid matches, or -1 when none does. hid is
     * unboxed, so passing null throws NullPointerException.
     */
    public int indexOfHid(Long hid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getHid().longValue() == hid.longValue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In compact mode it renders the title, a space and then the content in bold black, using "-"
     * when the content is blank; title "A" with content "5F" gives "A <b><font
     * color='black'>5F</font></b>". In the full mode the title is ignored and the content alone is
     * parsed as HTML.
     */
    public final Spanned formatHtml(String title, String content) {
        return compact
                ? Html.fromHtml(String.format("%s <b><font color='black'>%s</font></b>", title, StringUtils.isBlank(content) ? "-" : content))
                : Html.fromHtml(content);
    }

    /**
     * The hid arrives as text and is parsed to a long, so non-numeric input throws
     * NumberFormatException. An unknown hid is ignored. Otherwise notifyItemChanged triggers a
     * fresh onBindViewHolder for that position.
     */
    public void refreshItemByHid(String hid) {
        int index = indexOfHid(Long.parseLong(hid));
        if (index == -1) {
            return;
        }
        notifyItemChanged(index);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Remembers the RecyclerView so that applyCardWidth, both here and in later binds, can
        // scale from its measured width.
        parentView = parent;

        HouseListAdapter.ItemCardView imageView = new HouseListAdapter.ItemCardView(context);

        // The params must be set before applyCardWidth, because that method casts getLayoutParams
        // to RecyclerView.LayoutParams and changes its width.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);

        applyCardWidth(imageView);

        return new ItemViewHolder(imageView);
    }

    @Override
    public long getItemId(int position) {
        // Each item's hid becomes its stable id, which lets RecyclerView keep holders and
        // animations tied to items.
        return items.get(position).getHid();
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but the other methods that read items assume it is
        // non-null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int pos) {

        // Holders are recycled, so every bind recomputes the width and both paddings from stored
        // values before filling in the content. Otherwise a card would keep the layout of the
        // position it last showed.
        final Item item = items.get(pos);

        bindCardWidth(holder);

        applyDividerPadding(holder, pos);
        applyItemPadding(holder, pos);

        bindTitle(holder, item);
        bindDetails(holder, pos, item);
        bindCover(holder, pos, item);
    }

    public void bindTitle(ItemViewHolder holder, Item item) {

        TextView tv = holder.itemCard.nameText;
        tv.setText(item.getHname());
    }

    /**
     * Fills every text view on the card and then decides which rows are visible. Those rules
     * differ between compact and full mode, and for factory items, land items and items that are
     * only parking. It resets each row tint and the tag icon before applying the item's tags, and
     * it ends by handing the button and the overlay to the listener.
     */
    public void bindDetails(ItemViewHolder holder, int pos, final Item item) {

        LOG.debug("showDetail callback");

        String otherGroup = "";

        ItemCardView card = holder.itemCard;

        String discountPrice = item.getDisPrice();
        // A discount of "0" is turned into an empty string, so the blank check below hides the
        // label.
        discountPrice = discountPrice.equals("0") ? "" : discountPrice;
        LOG.debug("maxprice: " + discountPrice);

        String tempPrice = item.getPrice();
        // The regex strips a leading number (with optional decimals) and any spaces, leaving the
        // unit. Removing that unit from the full string leaves the number. For example, "1500萬"
        // splits into "1500" and "萬". If the price has no unit, the unit is empty, replacing an
        // empty pattern changes nothing, and the full string goes to priceTotal.
        String tempUnit = tempPrice.replaceAll("^\\d+(?:\\.\\d+)?\\s*", "");
        tempPrice = tempPrice.replaceAll(tempUnit, "");

        card.priceTotal.setText(tempPrice);
        card.priceUnit.setText(tempUnit);

        card.discountPrice.setText(discountPrice);
        card.discountPrice.setVisibility(StringUtils.isBlank(discountPrice) ? View.GONE : View.VISIBLE);

        boolean isFactory = item.isFactory();
        boolean isLand = item.isLand();

        LOG.debug(" --- " + item.getHname() + " " + item.getUsecodeName() + " isFac: " + isFactory + ", isLand: " + isLand);

        String address = item.getRoad();
        // The district text, filled from the zipcode, is shown only for factory or land items. Its
        // visibility later decides the address color.
        if (!isFactory && !isLand) {
            card.districtText.setVisibility(View.GONE);
        } else {
            card.districtText.setText(item.getZipcode());
            card.districtText.setVisibility(View.VISIBLE);
        }
        // Non-compact cards put the community before the road, while compact cards put it after.
        // %2s pads a one-character community to two characters.
        if (!StringUtils.isBlank(item.getCommunity())) {
            address = compact ? String.format("%s %2s", address, item.getCommunity())
                             : String.format("%s %2s", item.getCommunity(), address);
        }

        // otherGroup is empty, so in compact mode the address renders as a leading space followed
        // by bold text. The full mode renders the address alone.
        card.addressText.setText(formatHtml(otherGroup, address));

        // Compact cards set the address size in sp on every bind.
        if (compact) {
            card.addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
        }

        // The address is dark gray when the district is shown and black otherwise.
        int addrColor = card.districtText.getVisibility() == View.VISIBLE
                ? Color.parseColor("#4c4c4c") : Color.parseColor("#000000");
        card.addressText.setTextColor(addrColor);

        // For items that are neither factory nor land, a fixed leading prefix and the spaces after
        // it are stripped from the size.
        String size = (isFactory || isLand)
                ? item.getTotalSize()
                : item.getTotalSize().replaceFirst("^坪數\\s*", "");

        // Compact mode appends the room layout, or nothing for factories. The full mode appends
        // the parking text for factories and the layout otherwise.
        if (compact) {
            size = String.format("%s&nbsp&nbsp %s", size, isFactory ? "" : item.getLayout());
        } else {
            size = String.format("%s %2s", size, isFactory ? item.getParking() : item.getLayout());
        }
        card.sizeText.setText(formatHtml("總坪數", size));
        card.ageText.setText(formatHtml("屋齡", item.getFindate()));

        card.hiddenDistanceLabel.setText(item.getDistance());
        card.distanceLabel.setText(item.getDistance());

        // Factory floors are followed by the lift information.
        card.floorText.setText(formatHtml("樓層",
                isFactory
                        ? String.format("%s %2s", item.getFloors(), item.getLifts())
                        : item.getFloors()));
        card.parkingText.setText(formatHtml("車位", item.getParking()));

        // Compact mode formats the unitPrice field with a title, while the full mode shows the
        // singleprice field as plain text.
        card.unitPriceText.setText(compact ? formatHtml("單價", item.getUnitPrice()) : item.getSingleprice());

        // Compact rules: onlyParking comes from the optional JSON flag and stays false when the
        // flag is missing or null. Age hides for land, parking-only, factory or blank text. Floor
        // hides for land, parking-only or blank. Parking shows only when the item is a factory or
        // has parking text, and is neither parking-only nor land. Unit price shows for land only.
        if (compact) {
            boolean onlyParking = false;
            com.google.gson.JsonObject otherData = item.getOtherData();
            if (otherData != null && otherData.has("isOnlyParking") && !otherData.get("isOnlyParking").isJsonNull()) {
                onlyParking = otherData.get("isOnlyParking").getAsBoolean();
            }
            ((ViewGroup)card.ageText.getParent()).setVisibility(
                isLand || onlyParking || isFactory || StringUtils.isBlank(card.ageText.getText().toString())
                    ? View.GONE : View.VISIBLE);
            ((ViewGroup)card.floorText.getParent()).setVisibility(
                isLand || onlyParking || StringUtils.isBlank(card.floorText.getText().toString())
                    ? View.GONE : View.VISIBLE);
            ((ViewGroup)card.parkingText.getParent()).setVisibility(
                (isFactory || !StringUtils.isBlank(card.parkingText.getText().toString())
            ) && !onlyParking && !isLand
                    ? View.VISIBLE : View.GONE);
            ((ViewGroup)card.unitPriceText.getParent()).setVisibility(isLand ? View.VISIBLE : View.GONE);
            // In compact mode a blank district stays hidden even for factory or land items.
            if (StringUtils.isBlank(card.districtText.getText().toString())) {
                card.districtText.setVisibility(View.GONE);
            }
            // Only compact mode updates distanceLabel's visibility. In the full mode it keeps
            // whatever state it has, which is visible from the build.
            card.distanceLabel.setVisibility(
                StringUtils.isBlank(card.distanceLabel.getText().toString()) ? View.GONE : View.VISIBLE);

            // A true hideParking flag overrides the parking rule above and is applied last so that
            // it wins.
            if (otherData != null && otherData.has("hideParking") && !otherData.get("hideParking").isJsonNull() && otherData.get("hideParking").getAsBoolean()) {
                ((ViewGroup)card.parkingText.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((ViewGroup)card.ageText.getParent()).setVisibility(
                    isFactory || StringUtils.isBlank(card.ageText.getText().toString())
                            ? View.GONE : View.VISIBLE);
            ((ViewGroup)card.floorText.getParent()).setVisibility(
                    isLand || StringUtils.isBlank(card.floorText.getText().toString())
                            ? View.GONE : View.VISIBLE);
            ((ViewGroup)card.parkingText.getParent()).setVisibility(
                    isFactory || isLand || StringUtils.isBlank(card.parkingText.getText().toString())
                            ? View.GONE : View.VISIBLE);
            ((ViewGroup)card.unitPriceText.getParent()).setVisibility(isLand ? View.VISIBLE : View.GONE);
        }

        // SETUP TAG IMAGE
        card.tagImage.setImageDrawable(null);

        LOG.debug("hid: " + item.getHid() + ", priceTag: " + item.getPriceTag() + ", distTag: " + item.getDistanceTag() + ", sizeTag: " + item.getSizeTag() + ", --- " + item.getTitle());

        // The tags are read only when the price tag is present. Each flag tints its own row, and
        // every row without a tag is reset to transparent, which recycling needs. The icon is
        // written in the order price, distance, size, factory/land, so the last true flag wins:
        // with the price and size tags both set, both rows are tinted but the size icon shows.
        if (item.getPriceTag() != null) {
            final boolean priceTag = item.getPriceTag();
            final boolean distTag = item.getDistanceTag();
            final boolean sizeTag = item.getSizeTag();
            final boolean fcLandTag = item.getFclandTag();

            int backgroundColor = Color.TRANSPARENT;
            if (priceTag) {
                backgroundColor = Color.parseColor("#feefef");
            }
            card.priceRow.setBackgroundColor(backgroundColor);
            if (priceTag) {
                card.tagImage.setImageResource(2131231112);
            }

            backgroundColor = Color.TRANSPARENT;
            if (distTag) {
                backgroundColor = Color.parseColor("#ecf6fc");
            }
            card.addressBlock.setBackgroundColor(backgroundColor);
            if (distTag) {
                card.tagImage.setImageResource(2131231111);
            }

            backgroundColor = Color.TRANSPARENT;
            if (sizeTag) {
                backgroundColor = Color.parseColor("#f0e3ff");
            }
            card.specBlock.setBackgroundColor(backgroundColor);
            if (sizeTag) {
                card.tagImage.setImageResource(2131231113);
            }

            if (fcLandTag) {
                card.tagImage.setImageResource(2131231110);
            }

            // The listener gets the button after styleButton and the overlay after all of this
            // card's other settings, so it can disable the button or show the overlay.
            if (listener != null) {
                listener.onItemBound(item, card.bookButton, card.bookedOverlay);
            }
        }
        else {
            // Items with no tag data still clear all three row tints, in case the recycled card
            // was tinted before.
            card.priceRow.setBackgroundColor(Color.TRANSPARENT);
            card.addressBlock.setBackgroundColor(Color.TRANSPARENT);
            card.specBlock.setBackgroundColor(Color.TRANSPARENT);
            if (listener != null) {
                listener.onItemBound(item, card.bookButton, card.bookedOverlay);
            }
        }
    }

    /**
     * Loads the cover URL into the image through SpinnerGlideLoader. Unlike the holder's handlers,
     * the click handler set here captures the item and position from this bind, and each bind
     * replaces it.
     */
    public void bindCover(ItemViewHolder holder, final int pos, final Item item) {

        SpinnerGlideLoader.createSpinnerRequest(holder.itemCard.getContext())
                .load(item.getCover())
                .into(holder.itemCard.coverImage);

        holder.itemCard.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCoverClick(item, pos);
            }
        });
    }
}
