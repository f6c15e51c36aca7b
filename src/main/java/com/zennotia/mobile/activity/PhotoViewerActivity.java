/*
 * Shows a photo viewer for a list of image URLs passed in the launching intent, with a swipeable
 * pager, a horizontal thumbnail strip and prev/next arrows. onCreate must run initArguments before
 * initViews, because the views read photoUrls, mode and title. currentIndex is the shared
 * position: arrows, thumbnail taps and pager swipes all reach updateNavButtons, which sets it.
 * showPage and syncPagerToIndex then push it to the pager, the thumbnail highlight and the page
 * labels. An orientation listener, enabled between onResume and onPause, locks the screen to the
 * nearest of four orientations and switches the layout.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoViewerActivity extends BaseActivity {

    public final Logger log = LoggerFactory.getLogger(PhotoViewerActivity.class);
    
    public ToolbarHelper titleBar;
    
    public ViewPager viewPager;
    public RecyclerView thumbnailList;
    public List<String> photoUrls;
    public LayoutInflater inflater;

    public TextView titleText;
    public TextView pageText;
    public View nextButton;
    public View prevButton;

    /**
     * Written by updateNavButtons; read by moveByStep, thumbnail binding and syncPagerToIndex.
     */
    public int currentIndex = 0;
    /**
     * Zoom limit applied to each PhotoView page; the intent extra "maximumScale" overrides the
     * default of 10.
     */
    public float maxScale = 10f;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public OrientationEventListener orientationListener;

    /**
     * Stays full unless the intent's "mode" extra exactly matches another constant name.
     */
    public Mode mode = Mode.full;
    public String title = null;

    public static enum Mode {
        simple, full;
    }

    private void initArguments() {
        inflater = LayoutInflater.from(getContext());

        // Created here but only enabled in onResume, so it stays idle until the activity is
        // resumed.
        orientationListener = new OrientationEventListener(PhotoViewerActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Splits sensor degrees into four 90-degree sectors centred on 0, 90, 180 and 270.
                // For example, 30 or 330 gives portrait, 100 reverse landscape, 200 reverse
                // portrait and 250 landscape. ORIENTATION_UNKNOWN (-1) matches no branch, so the
                // current orientation is kept.
                if ((orientation >= 0 && orientation < 45) || (orientation >= 315 && orientation < 360)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    applyLandscapeLayout(false);
                } else if (orientation >= 45 && orientation < 135) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    applyLandscapeLayout(true);
                } else if (orientation >= 135 && orientation < 225) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    applyLandscapeLayout(false);
                } else if (orientation >= 225 && orientation < 315) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    applyLandscapeLayout(true);
                }
            }
        };
        
        Intent intent = getIntent();
        // The "photos" extra is required; without it creation throws. It must hold a serializable
        // List of URL strings, because the cast below is unchecked.
        if(!intent.hasExtra("photos")) {
            throw new RuntimeException("使用錯誤，請確認必須帶參數");
        }

        photoUrls = (List<String>) intent.getSerializableExtra("photos");

        if (intent.hasExtra("mode")) {
            String modeName = intent.getStringExtra("mode");
            // Case-sensitive name match; an unknown or absent name keeps the default of full.
            for (Mode mode : Mode.values()) {
                if (mode.name().equals(modeName)) {
                    this.mode = mode;
                    break;
                }
            }
        }

        // Simple mode locks portrait as soon as the arguments are read.
        if (mode == Mode.simple) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }

        maxScale = intent.getFloatExtra("maximumScale", maxScale);
    }


    private void initViews() {
        setContentView(R.layout.activity_photo_viewer);

        // A null or empty title becomes an empty toolbar title.
        titleBar = new ToolbarHelper(this).setTitle(StringUtils.isEmpty(title) ? "" : title);

        viewPager = (ViewPager) findViewById(R.id.photo_viewer_pager);
        thumbnailList = (RecyclerView) findViewById(R.id.photo_viewer_thumbnail_list);
        titleText = (TextView) findViewById(R.id.photo_viewer_title);	
        pageText = (TextView) findViewById(R.id.photo_viewer_page);
        nextButton = findViewById(R.id.photo_viewer_next);
        prevButton = findViewById(R.id.photo_viewer_prev);

        // With one photo the arrows are hidden and never wired; updateNavButtons also skips them
        // in that case.
        if (isSinglePhoto()) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveByStep(true);
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveByStep(false);
                }
            });
        }

        // The page listener below captures this adapter; syncPagerToIndex gets it back through
        // getAdapter with a cast.
        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter();
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailList.setAdapter(thumbnailAdapter);
        

        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Swipe path: moves the thumbnail highlight and updates the labels, and updatePageLabel
        // also sets currentIndex through updateNavButtons.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                thumbnailAdapter.selectItem(position);
                updatePageLabel(position);
            }
        });

        // 延遲後顯示第一張圖片
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                currentIndex = 0;
                showPage(currentIndex);
            }
        }, 300);

        // Starts in the portrait layout; the orientation listener switches it afterwards.
        applyLandscapeLayout(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArguments();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPhotoCountValue();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's root view as its key object, so identity is
            // enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh, starts an asynchronous image load and is added to the
            // container; destroyItem removes the same root view.
            View root = inflater.inflate(R.layout.item_photo_viewer_page, container, false);
            PhotoView imageView = (PhotoView) root.findViewById(R.id.item_photo_viewer);

            imageLoader.displayImage(photoUrls.get(position), imageView);
            imageView.setMaximumScale(maxScale);

            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

        public List<View> thumbViews;
        public int itemWidth;
        public int itemHeight;

        public ThumbnailAdapter() {
            thumbViews = new ArrayList<View>();
            Collections.synchronizedList(thumbViews);
            // Sizes thumbnails so about 3.3 fit across: screen width minus four 10 dp gaps,
            // divided by 3.3. If the width is 1080 px and dpToPx(10) is 30, then (1080 - 120) /
            // 3.3 truncates to 290.
            itemWidth = (int) ((AndroidUtils.getScreenWidth(getActivity()) - (dpToPx(10) * 4))/3.3);
            // Keeps a 98:76 aspect with integer division; a width of 290 gives a height of 224.
            itemHeight = itemWidth*76/98;
        }
        @Override
        public void onBindViewHolder(final ThumbnailViewHolder holder, final int position) {
            // Tapping a thumbnail only moves the pager, and the pager's page listener then updates
            // the highlight and labels.
            String url = photoUrls.get(position);
            imageLoader.displayImage(url, holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            
            // thumbViews maps each position to its bound view. A recycled view may still sit under
            // its old position, so that slot is cleared. For example, a view moved from position 0
            // to 7 leaves slot 0 null, the list is padded to size 8, and slot 7 gets the view.
            int stale = thumbViews.indexOf(holder.itemView);
            if (stale >= 0) {
                thumbViews.set(stale, null);
            }
            while (thumbViews.size() <= position) {
                thumbViews.add(null);
            }
            thumbViews.set(position, holder.itemView);
            // The overlay is hidden only on the current thumbnail; every other one shows it.
            holder.itemView.findViewById(R.id.item_photo_viewer_thumbnail_selected)
                    .setVisibility(position == currentIndex ? View.GONE : View.VISIBLE);
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_photo_viewer_thumbnail, parent, false);
            // Every thumbnail gets the size computed in the constructor, with 5 dp side margins
            // and 25 dp top and bottom margins.
            RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            int marginSize = dpToPx(5);
            int marginHeight = dpToPx(25);
            p.setMargins(marginSize, marginHeight, marginSize, marginHeight);
            v.setLayoutParams(p);
            return new ThumbnailViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return getPhotoCountValue();
        }

        public void selectItem(int position) {

            thumbnailList.smoothScrollToPosition(position);

            updateThumbBorders(position);
        }

        /**
         * Positions not yet bound are padded with empty slots, which are skipped.
         */
        public final void updateThumbBorders(int position) {
            // Before any bind there is nothing to mark; each later bind sets its own overlay from
            // currentIndex.
            if (thumbViews == null || thumbViews.isEmpty()) {
                return;
            }

            // Padding keeps get(position) in range when the position has not been bound yet.
            while (thumbViews.size() <= position) {
                thumbViews.add(null);
            }
            View target = thumbViews.get(position);

            // Null slots belong to positions with no current view, so they are skipped.
            for (int i = 0; i < thumbViews.size(); i++) {
                View selectedView = thumbViews.get(i);
                if (selectedView == null) {
                    continue;
                }
                View imageView = selectedView.findViewById(R.id.item_photo_viewer_thumbnail_selected);
                imageView.setVisibility(i == position ? View.GONE : View.VISIBLE);
            }
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;


            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.item_photo_viewer);
            }
        }

    }

    public final void updatePageLabel(int position) {
        updateNavButtons(position);
        // position is 0-based and the label 1-based: position 2 of 5 photos gives 3/5 with the 3
        // in orange. The title line adds a prefix to the same text.
        String fmt = "<font color='#FF8A00'>%s</font>/%s";
        String targetText = String.format(fmt,position + 1, getPhotoCountValue());
        titleText.setText(Html.fromHtml(String.format("查看圖片 %s", targetText)));
        pageText.setText(Html.fromHtml(targetText));
    }

    public final void applyLandscapeLayout(boolean landscape) {
        // Landscape hides the top controls and shows the bottom label; portrait does the
        // reverse. Simple mode hides everything, including the arrows.
        int topVisibility = landscape ? View.GONE : View.VISIBLE;
        int bottomVisibility = landscape ? View.VISIBLE : View.GONE;
        if (mode == Mode.simple) {
            topVisibility = View.GONE;
            bottomVisibility = View.GONE;

            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }
        
        thumbnailList.setVisibility(topVisibility);
        titleText.setVisibility(topVisibility);
        pageText.setVisibility(bottomVisibility);

        // Only full mode changes the toolbar's left element; in simple mode it is left as it is.
        if (mode == Mode.full) {
            titleBar.setLeftVisibility(topVisibility);
        }

    }

    public final int getPhotoCountValue() {
        // A null or empty list counts as 0, so both adapters show nothing.
        return photoUrls == null || photoUrls.isEmpty() ? 0 : photoUrls.size();
    }

    public final boolean isSinglePhoto() {
        return getPhotoCountValue() == 1;
    }

    /**
     * Steps stop at the ends without wrapping: next at the last index and prev at 0 return without
     * any change.
     */
    public final void moveByStep(boolean isNext) {
        if (isNext) {
            if (currentIndex >= getPhotoCountValue() - 1) return;
            currentIndex = currentIndex + 1;
        } else {
            if (currentIndex <= 0) return;
            currentIndex = currentIndex - 1;
        }
        showPage(currentIndex);
    }

    /**
     * Order matters: updateNavButtons stores position in currentIndex, which syncPagerToIndex then
     * reads.
     */
    public final void showPage(int position) {
        updateNavButtons(position);
        syncPagerToIndex();
    }

    public final void syncPagerToIndex() {
        // When the item changes, ViewPager dispatches onPageSelected, which repeats the highlight
        // and label updates with the same index.
        viewPager.setCurrentItem(currentIndex);
        ((ThumbnailAdapter) thumbnailList.getAdapter()).selectItem(currentIndex);
        updatePageLabel(currentIndex);
    }

    /**
     * currentIndex is set before the early returns, so simple mode and single-photo viewers still
     * track the position.
     */
    public final void updateNavButtons(int position) {
        currentIndex = position;

        if (mode == Mode.simple) return;
        if (getPhotoCountValue() == 1) return;
        // Dims an arrow to 0.3 at its end and 0.8 otherwise; with 5 photos at index 4, prev is 0.8
        // and next is 0.3.
        prevButton.setAlpha(currentIndex == 0 ? 0.3f : 0.8f);
        nextButton.setAlpha(currentIndex >= getPhotoCountValue() - 1 ? 0.3f : 0.8f);
    }
}
