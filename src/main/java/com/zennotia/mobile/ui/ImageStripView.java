/*
 * Shows a horizontally scrolling row of images, loaded from the given URIs by the shared image
 * loader, each with a caption of the form "n/total". The constructor calls init, which builds the
 * inner LinearLayout that holds one RelativeLayout per image, and setImg then fills it. The image
 * views and their captions are created in setImg.
 */
package com.zennotia.mobile.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scrolls horizontally over a single child, the LinearLayout built in init, because a
 * HorizontalScrollView takes only one direct child.
 */
public class ImageStripView extends HorizontalScrollView {

    public static final Logger LOG = LoggerFactory
            .getLogger(ImageStripView.class);

    public Context context;

    /**
     * Images are cached in memory and on disk, scaled exactly to the view size with EXIF
     * orientation applied, and decoded as RGB_565, which uses half the memory of ARGB_8888 and has
     * no alpha.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(
                    true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public LinearLayout container;

    public int imageWidth = 640;
    public int imageHeight = 480;

    public int dpToPx(int dp) {
        return ViewFactory.dpToPx(context, dp);
    }

    public ImageStripView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Must run before setImg, because setImg dereferences both context and container.
     */
    public void init(Context ct) {

        context = ct;

        container = new LinearLayout(context);

        LayoutTransition transition = new LayoutTransition();
        // Gives each tile added to the container an animated appearance.
        container.setLayoutTransition(transition);

        setHorizontalScrollBarEnabled(false);

        addView(container);

    }

    /**
     * Adds one tile per entry of photo to the container; an empty array leaves the strip as it is,
     * and a null array throws on photo.length.
     */
    public void setImg(String[] photo) {

        // Bottom gravity lines tiles of different heights up along their lower edge.
        container.setGravity(Gravity.BOTTOM);
        int count = photo.length;
        if (count == 0)
            return;

        ImageLoader imageLoader = ViewFactory.getImageLoader(context);

        int bgColor = Color.parseColor("#333333");
        int fontColor = Color.parseColor("#FFFFFFFF");
        // The same 10 is turned into dp for the gap between tiles, but is used as raw pixels for
        // the caption padding.
        int padding = 10;

        int horizontalMargin = dpToPx(padding);

        int width = dpToPx(208);
        int height = dpToPx(156);

        for (int i = 0; i < count; i++) {
            LOG.debug(">>>> load image: " + i);
            ImageView imgView = new ImageView(context);
            // The URI is stored as the tag so the view can later be matched to its image.
            imgView.setTag(String.valueOf(photo[i]));
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageLoader.displayImage(photo[i], imgView,
                    displayOptions);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width,
                    height);
            // Pins the fixed 208x156 dp image to the bottom of its tile, where the caption sits on
            // top of it.
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgView.setLayoutParams(rlParams);

            ViewGroup.MarginLayoutParams llParams = ViewFactory.createWrapWidthMatchHeightParams();
            // Only the last tile gets no right margin; with three photos the margins are 10dp,
            // 10dp and 0.
            llParams.setMargins(0, 0, i == count - 1 ? 0 : horizontalMargin,
                    0);

            RelativeLayout rl = new RelativeLayout(context);
            rl.setLayoutParams(llParams);
            rl.addView(imgView);

            RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            TextView txt = new TextView(context);
            txt.setLayoutParams(txtParams);
            // Positions count from one, so the second of three photos shows "2/3".
            txt.setText(String.format("%s/%s", i + 1, count));
            txt.setBackgroundColor(bgColor);
            txt.setTextColor(fontColor);
            txt.setPadding(padding,
                    padding, padding, padding);

            // The caption is added after the image, so it is drawn over the image's bottom-left
            // corner.
            rl.addView(txt);

            container.addView(rl);
        }

    }

}
