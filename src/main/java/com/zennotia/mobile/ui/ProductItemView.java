/*
 * Builds a 200dp-wide product card in code. bind stores the four strings and then constructs the
 * views, so nothing shows until it is called. The card is a RelativeLayout holding a 150dp image
 * loaded through the shared ImageLoader and a gradient overlay of the same size. Below them, the
 * title sits left of the price, and the subtitle sits under the price. View ids come from the
 * static nextId counter shared by all instances, and setupLabel relies on setupImage having set
 * imageView first.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.AndroidUtils;
import org.apache.commons.lang3.StringUtils;

public class ProductItemView extends LinearLayout
{
    // Shared counter for generated view ids
    public static int nextId = 1;
    /**
     * buildLayout reads these once, so changing them later does not update views that already
     * exist.
     */
    public String imageUrl, title, price, subtitle;
    public ImageView imageView;

    public ProductItemView(Context context)
    {
        super(context);
    }

    /**
     * Each call appends another card, because buildLayout adds a new wrap without removing earlier
     * children.
     */
    public void bind(String imageUrl, String title, String price, String subtitle)
    {
        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.price = price;
        buildLayout();
    }

    public void buildLayout()
    {
        RelativeLayout wrap = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT);
        wrap.setLayoutParams(lp);
        addView(wrap);
        setupImage(wrap);
        setupLabel(wrap);
    }

    public void setupImage(final ViewGroup container)
    {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(nextId++);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(150));
        imageView.setLayoutParams(lp);
        ImageLoader il = ImageLoader.getInstance();
        // A null or empty URL falls back to placeholderImageUrl.
        String uri = StringUtils.isEmpty(this.imageUrl) ? placeholderImageUrl() : this.imageUrl;
        il.displayImage(uri, imageView);
        container.addView(imageView);
        this.imageView = imageView;

        // Added after the image so it draws on top of it; the same 150dp height lines it up with
        // the image.
        View shadowView = new View(getContext());
        RelativeLayout.LayoutParams shadowLayoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(150));
        shadowView.setLayoutParams(shadowLayoutParms);
        AndroidUtils.setViewBackground(shadowView, createShadowDrawable());
        container.addView(shadowView);

    }

    /**
     * Returns a fixed drawable-scheme URI that ImageLoader resolves as an app resource id.
     */
    public String placeholderImageUrl()
    {
        return "drawable://2131231041";
    }

    /**
     * Rounds to the nearest pixel: 150dp at density 2.75 gives 412.5 + 0.5 = 413.0, which casts to
     * 413.
     */
    public int dpToPx(float dp)
    {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Darkens both the top and bottom edges. On the 150dp overlay, layer 0 spans 0 to 120dp and
     * fades from dark to transparent by 60dp. Layer 1 spans 30 to 150dp, stays transparent until
     * 90dp, and then darkens toward the bottom edge.
     */
    public Drawable createShadowDrawable()
    {
        int colorTop = Color.parseColor("#64000000");
        int colorBottom = Color.parseColor("#00ACACAC");
        int colors[] = new int[] { colorTop, colorBottom, colorBottom };
        int colorsInverse[] = new int[] { colorBottom, colorBottom, colorTop };
        GradientDrawable topBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        topBg.setShape(GradientDrawable.RECTANGLE);
        topBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topBg.setDither(true);
        GradientDrawable bottomBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsInverse);
        bottomBg.setShape(GradientDrawable.RECTANGLE);
        bottomBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomBg.setDither(true);
        int height = dpToPx(30);
        Drawable[] layers = new Drawable[] { topBg, bottomBg };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 0, height);
        layerDrawable.setLayerInset(1, 0, height, 0, 0);
        return layerDrawable;
    }

    public void setupLabel(ViewGroup container)
    {
        // Reserve the price view's id first so the title can sit left of it
        int priceId = nextId;
        nextId++;
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The title fills the space between the left edge and the price, so a long title is
        // ellipsized instead of overlapping the price.
        titleLayout.addRule(RelativeLayout.BELOW, this.imageView.getId());
        titleLayout.addRule(RelativeLayout.LEFT_OF, priceId);
        TextView titleView = new TextView(getContext());
        titleView.setId(nextId++);
        titleView.setLayoutParams(titleLayout);
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setSingleLine(Boolean.TRUE);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(titleView);

        // Right-aligned under the image and sized to its text; the title's LEFT_OF rule refers to
        // it through the reserved id.
        RelativeLayout.LayoutParams priceLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceLayout.addRule(RelativeLayout.BELOW, this.imageView.getId());
        TextView priceView = new TextView(getContext());
        priceView.setId(priceId);
        priceView.setLayoutParams(priceLayout);
        priceView.setText(price);
        priceView.setTextSize(15);
        priceView.setTextColor(Color.parseColor("#F62E4F"));
        container.addView(priceView);

        RelativeLayout.LayoutParams subTitleLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full card width, placed below the price view rather than below the title.
        subTitleLayout.addRule(RelativeLayout.BELOW, priceView.getId());
        TextView subTitleView = new TextView(getContext());
        subTitleView.setId(nextId++);
        subTitleView.setLayoutParams(subTitleLayout);
        subTitleView.setText(subtitle);
        subTitleView.setTextSize(14);
        subTitleView.setTextColor(Color.parseColor("#666666"));
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setSingleLine(Boolean.TRUE);
        container.addView(subTitleView);
    }

}
