/*
 * Builds, entirely in code, one row of a property listing: a keyword strip, a hidden header, then
 * a ConstraintLayout holding a photo with shading and overlays, a date line, a trailing icon or
 * checkbox, and a vertical column of text rows. The constructor calls initViews, which runs the
 * setup helpers in a fixed order. Each helper creates its views and stores them in the public
 * fields that the set methods later write to. Every setter therefore needs construction to have
 * finished, since each one dereferences a field that initViews fills. All sizes are given in dp
 * and converted to pixels through dp().
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zennotia.mobile.R;

import app.util.AndroidUtils;
import org.apache.commons.lang3.StringUtils;

public class ListingItemView extends LinearLayout {
    /**
     * These fields are public so callers can reach the child views directly. Each one is assigned
     * only during initViews, and the setters assume it is already non-null.
     */
    public TextView type;
    public TextView price;
    public TextView squareFeet;
    public TextView maxPrice;
    public TextView squareFeetSub;
    public TextView pattern;
    public TextView cond;
    public TextView addr;
    public TextView houseName;
    public TextView date;
    public ImageView icon;
    public CheckBox checkBox;
    public TextView header;

    /**
     * Scales by the display density and rounds half up by adding 0.5 before the int cast
     * truncates. For example, 15 dp at density 2.75 gives 41.25 + 0.5 = 41.75, which truncates to
     * 41 px. The half-up rounding holds only for non-negative results, because the cast truncates
     * toward zero.
     */
    public static int dp(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public TextView community;
    public ImageView photo;
    public ImageView photoShade;
    public ImageView overlayIcon;
    public RelativeLayout seenLayout;
    public TextView seen;
    public View overlay;

    /**
     * This is the only constructor, and the whole view hierarchy exists once it returns, which
     * every setter relies on.
     */
    public ListingItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Returns a fresh drawable on each call, used as the photoShade background so the photo gets
     * darkened top and bottom edges.
     */
    public Drawable createShadeDrawable() {
        int weakBlack = Color.parseColor("#64000000");
        int week = Color.parseColor("#00ACACAC");
        // A GradientDrawable spreads its three colors evenly. The dark stop sits at the top edge
        // and the colors are transparent from half height down, so shade1 darkens only the upper
        // half of its layer.
        GradientDrawable shade1 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        weakBlack,
                        week,
                        week,
                }
        );
        shade1.setShape(GradientDrawable.RECTANGLE);
        shade1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shade1.setDither(true);
        // This is the mirror of shade1: transparent in the upper half, darkening toward the bottom
        // edge.
        GradientDrawable shade2 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        week,
                        week,
                        weakBlack,
                }
        );
        shade2.setShape(GradientDrawable.RECTANGLE);
        shade2.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shade2.setDither(true);
        final int photoSize = dp(getContext(), 15);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shade1, shade2});
        // Layer 0 is inset 15 dp from the bottom and layer 1 is inset 15 dp from the top, so each
        // gradient spans the full height minus 15 dp. On the 86 dp shade view each one runs 71 dp.
        layerDrawable.setLayerInset(0, 0, 0, 0, photoSize);
        layerDrawable.setLayerInset(1, 0, photoSize, 0, 0);
        return layerDrawable;
    }

    /**
     * The order of addView calls sets both the vertical order in this LinearLayout and the drawing
     * order inside the ConstraintLayout, where later children draw over earlier ones.
     */
    public void initViews() {
        final Context context = getContext();
        setOrientation(VERTICAL);
        // setupCond runs first, so the keyword strip becomes the topmost child, above the header.
        setupCond(this);
        {
            LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 26));
            this.header = new TextView(context);
            this.header.setGravity(Gravity.CENTER_VERTICAL);
            this.header.setLayoutParams(headerLayoutParams);
            this.header.setTextSize(12);
            // The header starts collapsed with GONE, so it takes no space unless a caller shows it
            // through the public field.
            this.header.setVisibility(View.GONE);
            addView(header);
        }
        final int padding16Dp = dp(context, 16);
        final int padding8Dp = dp(context, 8);
        LayoutParams baseLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        baseLayoutParams.rightMargin = padding16Dp;
        baseLayoutParams.leftMargin = padding16Dp;
        baseLayoutParams.bottomMargin = padding8Dp;
        baseLayoutParams.topMargin = padding8Dp;
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        // ConstraintSet addresses views only by id, so the layout and each child it constrains
        // need an id before clone and connect are called.
        constraintLayout.setId(AndroidUtils.generateUniqueViewId());
        constraintLayout.setLayoutParams(baseLayoutParams);
        addView(constraintLayout);
        // The photo, shade and seen overlay all share this size, so they cover the same rectangle.
        final int photoWidth = dp(context, 114), photoHeight = dp(context, 86);
        int constrainedViewIdPhoto;
        {
            // No constraint is ever set for the photo, so ConstraintLayout places it at the
            // top-left corner. The info column and date are anchored to it.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(photoWidth, photoHeight);
            ImageView imageView = new ImageView(context);
            imageView.setId(constrainedViewIdPhoto = AndroidUtils.generateUniqueViewId());
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.photo = imageView;
            constraintLayout.addView(imageView);
        }
        {
            // The shade has no constraints either, so it sits at the same top-left spot. It is
            // added after the photo, so it draws over it.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(photoWidth, photoHeight);
            ImageView imageView = new ImageView(context);
            imageView.setId(AndroidUtils.generateUniqueViewId());
            imageView.setLayoutParams(layoutParams);
            AndroidUtils.setViewBackground(imageView, createShadeDrawable());
            this.photoShade = imageView;
            constraintLayout.addView(imageView);
        }
        {
            // The overlay icon is also unconstrained, so it is stacked on the photo's top-left
            // corner. No image is set here.
            ConstraintLayout.LayoutParams iconLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(context);
            imageView.setId(AndroidUtils.generateUniqueViewId());
            imageView.setLayoutParams(iconLayoutParams);
            this.overlayIcon = imageView;
            constraintLayout.addView(this.overlayIcon);
        }
        {
            int constrainedView = AndroidUtils.generateUniqueViewId();
            ViewGroup.MarginLayoutParams seenLayoutParams = new ConstraintLayout.LayoutParams(photoWidth, photoHeight);
            this.seenLayout = new RelativeLayout(context);
            // The seen overlay stays hidden until setSeen receives a non-empty value.
            this.seenLayout.setVisibility(View.GONE);
            this.seenLayout.setId(constrainedView);
            this.seenLayout.setLayoutParams(seenLayoutParams);
            constraintLayout.addView(this.seenLayout);
            // The width and height are read back from the params, so the overlay's children match
            // the photo size exactly.
            setupSeenOverlay(this.seenLayout, seenLayoutParams.width, seenLayoutParams.height);
        }
        int constrainedViewIdDate;
        {
            // The date spans the full width and is positioned only by its top constraint below the
            // photo. It stays GONE until setDate is given a non-null value.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            textView.setId(constrainedViewIdDate = AndroidUtils.generateUniqueViewId());
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setVisibility(View.GONE);
            this.date = textView;
            constraintLayout.addView(textView);
        }
        {
            ConstraintLayout.LayoutParams iconLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(context);
            imageView.setId(AndroidUtils.generateUniqueViewId());
            imageView.setLayoutParams(iconLayoutParams);
            // The icon is pinned to the right edge and centered vertically by the constraint set
            // below.
            imageView.setImageResource(R.mipmap.ic_db_arrangement);
            this.icon = imageView;
            constraintLayout.addView(icon);
        }
        {
            ConstraintLayout.LayoutParams checkBoxLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            CheckBox checkBox = new CheckBox(context);
            checkBox.setId(AndroidUtils.generateUniqueViewId());
            checkBox.setLayoutParams(checkBoxLayoutParams);
            // The checkbox gets the same right-edge, vertically centered placement as the icon. It
            // starts GONE, so by default only the icon shows there.
            checkBox.setVisibility(GONE);
            this.checkBox = checkBox;
            constraintLayout.addView(this.checkBox);
        }
        int constrainedViewInfo;
        {
            // A width of 0 means match constraints, so the info column stretches between the
            // photo's right edge plus 16 dp and the parent's right edge minus 18 dp. With no
            // vertical constraint, it sits at the top.
            ConstraintLayout.LayoutParams infoLayoutParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout info = new LinearLayout(context);
            info.setId(constrainedViewInfo = AndroidUtils.generateUniqueViewId());
            info.setOrientation(LinearLayout.VERTICAL);
            info.setLayoutParams(infoLayoutParams);
            constraintLayout.addView(info);
            ConstraintSet constraintSet = new ConstraintSet();
            // clone copies the constraints of the children present at this moment, so it must run
            // after every view above has been added. applyTo then writes the combined set back.
            constraintSet.clone(constraintLayout);
            constraintSet.connect(constrainedViewInfo, ConstraintSet.LEFT, constrainedViewIdPhoto, ConstraintSet.RIGHT, dp(context, 16));
            constraintSet.connect(constrainedViewInfo, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dp(context, 18));
            constraintSet.connect(constrainedViewIdDate, ConstraintSet.TOP, constrainedViewIdPhoto, ConstraintSet.BOTTOM, dp(context, 2));
            constraintSet.connect(this.icon.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            // Centering against the parent keeps the icon in the middle of the row's height,
            // whichever of the photo-plus-date stack or the info column is taller.
            constraintSet.centerVertically(this.icon.getId(), ConstraintSet.PARENT_ID);
            constraintSet.connect(this.checkBox.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.centerVertically(this.checkBox.getId(), ConstraintSet.PARENT_ID);
            constraintSet.applyTo(constraintLayout);
            // The call order fixes the rows top to bottom: price line, house name, type line,
            // address, community. The rows are added after applyTo, which is fine because they
            // live inside the LinearLayout, not the ConstraintLayout.
            setupPriceSquareFeetMaxPrice(info);
            setupHname(info);
            setupTypeSquareFeet2Pattern(info);
            setupAddr(info);
            setupCommunity(info);
        }
    }

    /**
     * Fills the seen container with two stacked children: a translucent white wash over the photo,
     * then a caption bar pinned to its bottom.
     */
    public void setupSeenOverlay(RelativeLayout parent, int width, int height) {
        final Context context = getContext();
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            View overlay = new View(context);
            this.overlay = overlay;
            overlay.setLayoutParams(layoutParams);
            // An alpha of 0.3 turns the white view into a light wash, so the photo stays visible
            // beneath it.
            overlay.setAlpha(0.3f);
            overlay.setBackgroundColor(Color.WHITE);
            parent.addView(overlay);
        }
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            // Aligning to the parent bottom puts the caption bar along the lower edge of the photo
            // area, drawn above the wash because it is added later.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            final int leftRight = dp(context, 4), topBottom = dp(context, 3);
            final TextView textView = new TextView(context);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(leftRight, topBottom, leftRight, topBottom);
            // This initial caption is replaced by setSeen whenever that method receives a
            // non-empty string.
            textView.setText("5分鐘前看過");
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(12);
            this.seen = textView;
            parent.addView(textView);
        }
    }

    public void setAddr(String addr) {
        this.addr.setText(addr);
    }

    public void setCommunity(String community) {
        // For null or empty input, the old text is left in place but the view collapses with GONE.
        // Otherwise the value is wrapped in the label format and shown.
        boolean hasCommunity = StringUtils.isNotEmpty(community);
        if (hasCommunity) {
            this.community.setText(String.format("社區：%s", community));
        }
        this.community.setVisibility(hasCommunity ? VISIBLE : GONE);
    }

    /**
     * Unlike setCommunity, the text is written even when empty. Null or empty input collapses the
     * strip with GONE so it takes no height.
     */
    public void setCond(String cond) {
        this.cond.setText(cond);
        this.cond.setVisibility(StringUtils.isEmpty(cond) ? GONE : VISIBLE);
    }

    /**
     * Only null hides the date. An empty string keeps it VISIBLE, leaving a blank line under the
     * photo.
     */
    public void setDate(String text) {
        this.date.setText(text);
        this.date.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setHanme(String name) {
        this.houseName.setText(name);
    }

    /**
     * Switches the listing into the discounted layout: the struck-through old price appears, the
     * square-feet badge in the price row is hidden, and its copy in the type row is shown. No
     * method here reverses these visibility changes.
     */
    public void setMaxPrice(String maxPrice) {
        this.maxPrice.setText(maxPrice);
        this.maxPrice.setVisibility(VISIBLE);
        this.squareFeet.setVisibility(GONE);
        this.squareFeetSub.setVisibility(VISIBLE);
    }

    public void setPattern(String pattern) {
        this.pattern.setText(pattern);
    }

    /**
     * The unit suffix is appended through the format string. A null argument yields the text
     * "null" followed by the suffix, because String.format prints null that way.
     */
    public void setPrice(String price) {
        this.price.setText(String.format("%s萬", price));
    }

    public void setSeen(String seen) {
        // Follows the same rule as setCommunity: an empty value hides the whole overlay and keeps
        // the previous caption text.
        final boolean hasSeen = StringUtils.isNotEmpty(seen);
        if (hasSeen) {
            this.seen.setText(seen);
        }
        this.seenLayout.setVisibility(hasSeen ? VISIBLE : GONE);
    }

    public void setSquareFeet(String squareFeet) {
        // Both views get the same value, so whichever one setMaxPrice has left visible shows the
        // current area.
        this.squareFeet.setText(squareFeet);
        this.squareFeetSub.setText(squareFeet);
    }

    public void setType(String type) {
        this.type.setText(type);
    }

    /**
     * Each row helper wraps one TextView in a horizontal LinearLayout with a 2 dp top margin and
     * appends it to the info column. The order of the helper calls in initViews decides the row
     * order.
     */
    public void setupAddr(ViewGroup parent) {
        final Context context = getContext();
        {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ll.topMargin = dp(context, 2);
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setLayoutParams(ll);
            parent.addView(ll2);
        {
            LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView tw = new TextView(context);
            tw.setLayoutParams(tl);
            tw.setTextSize(12);
            tw.setSingleLine(true);
            // Single line with end ellipsis keeps long addresses from wrapping inside the
            // fixed-width column.
            tw.setEllipsize(TextUtils.TruncateAt.END);
            tw.setTextColor(Color.parseColor("#666666"));
            this.addr = tw;
            ll2.addView(tw);
        }
        }
    }

    public void setupCommunity(ViewGroup parent) {
        final Context context = getContext();
        {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ll.topMargin = dp(context, 2);
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setLayoutParams(ll);
            parent.addView(ll2);
        {
            LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView tw = new TextView(context);
            tw.setLayoutParams(tl);
            tw.setTextSize(12);
            tw.setSingleLine(true);
            tw.setEllipsize(TextUtils.TruncateAt.END);
            tw.setTextColor(Color.parseColor("#666666"));
            // The community row starts hidden and only appears after setCommunity gets a non-empty
            // value. The compound drawable places the link icon to the left of the text.
            tw.setVisibility(GONE);
            tw.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_link, 0, 0, 0);
            tw.setCompoundDrawablePadding(dp(context, 5));
            this.community = tw;
            ll2.addView(tw);
        }
        }
    }


    /**
     * The strip is added straight to this view rather than into a nested row, so calling it first
     * in initViews makes it the first child.
     */
    public void setupCond(ViewGroup parent) {
        final Context context = getContext();
        {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 26));
            TextView tw = new TextView(context);
            int spacingLeft = dp(context, 32);
            // The 32 dp left padding indents the keyword text inside its grey full-width band.
            tw.setPadding(spacingLeft, 0, 0, 0);
            tw.setGravity(Gravity.CENTER_VERTICAL);
            tw.setLayoutParams(ll);
            tw.setBackgroundColor(Color.parseColor("#F5F5F5"));
            tw.setTextColor(Color.parseColor("#333333"));
            // This default text remains until setCond is called, and setCond hides the strip
            // entirely for null or empty input.
            tw.setText("search keyword");
            tw.setEllipsize(TextUtils.TruncateAt.END);
            tw.setSingleLine(true);
            tw.setTextSize(12);
            this.cond = tw;
            addView(tw);
        }
    }

    public void setupHname(ViewGroup parent) {
        final Context context = getContext();
        {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ll.topMargin = dp(context, 2);
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setLayoutParams(ll);
            parent.addView(ll2);
        {
            LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView tw = new TextView(context);
            tw.setLayoutParams(tl);
            tw.setTextColor(Color.parseColor("#333333"));
            tw.setTextSize(15);
            tw.setEllipsize(TextUtils.TruncateAt.END);
            tw.setSingleLine(true);
            this.houseName = tw;
            ll2.addView(tw);
        }
        }
    }

    /**
     * Builds the price line of the info column: the price, a square-feet badge, and a hidden
     * struck-through old price, in that left-to-right order.
     */
    public void setupPriceSquareFeetMaxPrice(ViewGroup parent) {
        final Context context = getContext();
        {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ll.topMargin = dp(context, 2);
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setLayoutParams(ll);
            parent.addView(ll2);
            {
                LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TextView tw = new TextView(context);
                tw.setLayoutParams(tl);
                // The price uses the largest text size in the column so it stands out from the
                // smaller badges beside it.
                tw.setTextSize(16);
                tw.setTextColor(Color.parseColor("#F62E4F"));
                this.price = tw;
                ll2.addView(tw);
            }
            {
                LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tl.leftMargin = dp(context, 8);
                TextView tw = new TextView(context);
                tw.setLayoutParams(tl);
                tw.setTextSize(12);
                int space = dp(context, 3);
                int topBottom = dp(context, 1);
                tw.setPadding(space, topBottom, space, topBottom);
                tw.setTextColor(Color.parseColor("#333333"));
                tw.setBackgroundColor(Color.parseColor("#f5f5f5"));
                this.squareFeet = tw;
                ll2.addView(tw);
            }
            {
                LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tl.leftMargin = dp(context, 8);
                TextView tw = new TextView(context);
                tw.setLayoutParams(tl);
                // This initial text is overwritten by setMaxPrice, which is also the only method
                // that makes this view visible.
                tw.setText("1025萬");
                // The strike-through flag is ORed into the existing paint flags, so the flags the
                // TextView already had are kept.
                tw.setPaintFlags(tw.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tw.setTextSize(12);
                int space = dp(context, 3);
                int topBottom = dp(context, 1);
                tw.setPadding(space, topBottom, space, topBottom);
                tw.setTextColor(Color.parseColor("#999999"));
                tw.setVisibility(GONE);
                this.maxPrice = tw;
                ll2.addView(tw);
            }
        }
    }

    /**
     * Builds the type line: type, a hidden square-feet copy, and the layout pattern. The copy
     * takes over from the price-row badge once setMaxPrice runs.
     */
    public void setupTypeSquareFeet2Pattern(ViewGroup parent) {
        final Context context = getContext();
        {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ll.topMargin = dp(context, 2);
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setLayoutParams(ll);
            parent.addView(ll2);
            {
                LayoutParams tl2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TextView tw2 = new TextView(context);
                tw2.setLayoutParams(tl2);
                tw2.setTextSize(13);
                tw2.setTextColor(Color.parseColor("#333333"));
                this.type = tw2;
                ll2.addView(tw2);
            }
            {
                LayoutParams tl2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tl2.leftMargin = dp(context, 8);
                TextView tw2 = new TextView(context);
                tw2.setLayoutParams(tl2);
                tw2.setTextColor(Color.parseColor("#333333"));
                tw2.setTextSize(13);
                // The copy starts GONE and only setMaxPrice makes it visible, while setSquareFeet
                // keeps its text in step with the badge.
                tw2.setVisibility(View.GONE);
                this.squareFeetSub = tw2;
                ll2.addView(tw2);
            }
            {
                LayoutParams tl2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tl2.leftMargin = dp(context, 8);
                TextView tw2 = new TextView(context);
                tw2.setLayoutParams(tl2);
                tw2.setTextSize(13);
                tw2.setTextColor(Color.parseColor("#333333"));
                // Only the pattern is ellipsized, because as the last item in the row it absorbs
                // any overflow when type and area use the space.
                tw2.setSingleLine(true);
                tw2.setEllipsize(TextUtils.TruncateAt.END);
                this.pattern = tw2;
                ll2.addView(tw2);
            }
        }
    }
}
