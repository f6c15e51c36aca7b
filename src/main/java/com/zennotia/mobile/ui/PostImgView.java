/*
 * Shows post images in a two-column grid, where each cell layers the picture with upload-status
 * decorations, a delete button and a retry tap area. When expanded, onMeasure lets the grid take
 * its full content height. On the first such pass it derives the cell size from the measured width
 * and tells the ImageActionListener through onSizeReady. ImageGridAdapter reads cellWidth and
 * cellHeight when it builds each cell, so sizes should be ready before it renders. PostImageItem
 * tracks each image's uri and upload flags; getView maps these to an ImageUploadStatus, and
 * bindStatus turns that into view visibility. Taps on delete and on a failed image go back through
 * the listener with the item's id.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.Post2Activity2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class PostImgView extends GridView {

    public static final Logger LOG = LoggerFactory.getLogger(PostImgView.class);

    /**
     * Shared by all views: each new PostImageItem takes the current value as its id and increments
     * it, so ids rise from 0 in creation order.
     */
    public static int instanceCount = 0;

    public Context context;
    public ListAdapter adapter;
    public AddButtonLayout addButtonLayout;

    /**
     * Only when true does onMeasure size the grid to its full content height and derive the cell
     * sizes.
     */
    public boolean expanded = false;

    public ImageActionListener listener;

    public int imageWidth = 600;
    public int imageHeight = 480;

    /**
     * Cell size in pixels used by getView; these defaults hold until the first expanded measure
     * replaces them.
     */
    public int cellWidth = 119;
    public int cellHeight = 89;
    public final int numColumns = 2;
    public final int spacingDp = 6; // gap vertical

    /**
     * Converts dp to pixels with the display density, adding 0.5 before truncating to round: at
     * density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
     */
    public int dpToPx(float i) {
        return (int) (i * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public PostImgView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    /**
     * Sets up two columns with dp-based vertical spacing; the add-button layout gets an 8 dp right
     * margin.
     */
    public void init(Context ctx) {
        context = ctx;

        addButtonLayout = new AddButtonLayout(context);

        LinearLayout.LayoutParams addBtnLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {{
            setMargins(0, 0, dpToPx(8), 0);
        }};
        addButtonLayout.setLayoutParams(addBtnLayoutParam);

        setNumColumns(numColumns);
        setVerticalSpacing(dpToPx(spacingDp));
        setClipToPadding(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void refresh() {
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Zero until the first expanded measure; once set, the cell sizes and onSizeReady are not
     * recomputed, even if the width later changes.
     */
    public int measuredWidth = 0;

    @Override
    public void onMeasure(int w, int h) {
        if (isExpanded()) {
            // An AT_MOST spec with the largest size lets the grid report the height of all its
            // rows instead of scrolling; that height is then copied into the layout params.
            super.onMeasure(w, View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST));

            getLayoutParams().height = getMeasuredHeight();

            if (measuredWidth == 0) {
                measuredWidth = getMeasuredWidth();

                // two columns, cells keep a 165:115 ratio
                int columnWidth = (measuredWidth - dpToPx(spacingDp)) / 2;
                cellWidth = columnWidth;
                // Scaling by 1000 keeps precision in integer math. Example: width 1000 px at
                // density 2 gives spacing 12 px and column (1000 - 12) / 2 = 494. Then 494000 /
                // 165 = 2993, times 115 = 344195, and / 1000 = 344 px high.
                int i = columnWidth * 1000;
                i /= 165;
                i *= 115;
                cellHeight = i / 1000;

                // The listener is called without a null check, so setHan must run before the first
                // expanded measure.
                listener.onSizeReady();
            }
        } else {
            super.onMeasure(w, h);
        }
    }

    /**
     * Keeps the adapter in the field as well as passing it to the grid.
     */
    public void setAda(final ListAdapter adapter) {
        setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHan(ImageActionListener listener) {
        this.listener = listener;
    }

    public class AddButtonLayout extends LinearLayout {
        public AddButtonLayout(Context context) {
            super(context);
        }
    }

    /**
     * Callbacks for cell taps and for the moment cell sizes are ready; the ids passed are
     * PostImageItem itemIds.
     */
    public interface ImageActionListener {

        void onRemoveClicked(View imgLayout, Integer id);

        void onRetryClicked(int id);

        void onSizeReady();

    }

    /**
     * One image in the grid: its uri, bitmap and upload state. The setters below keep uploading,
     * failed and uploaded url consistent with each other.
     */
    public class PostImageItem {

        public Integer itemId = instanceCount++;
        public Bitmap bitmap;
        public Uri uri;

        public boolean uploadFailed = false;

        public boolean uploading = false;

        public String uploadedUrl;

        public Integer getItemId2() {
            return itemId;
        }

        public String getUploadedUrl() {
            return uploadedUrl;
        }

        /**
         * True only for a local image not yet uploaded: the uri is not remote, no remote uploaded
         * url is recorded, and the last upload did not fail.
         */
        public boolean isPendingUpload() {
            final Uri uri = getUri();
            final String uploadedUrl = getUploadedUrl();
            return !(uri != null && Post2Activity2.isRemoteUri(uri)) && !(!StringUtils.isEmpty(uploadedUrl) && Post2Activity2.isRemoteUrl(uploadedUrl)) && !isUploadFailed();
        }

        public boolean isUploading() {
            return uploading;
        }

        public boolean isUploadFailed() {
            return uploadFailed;
        }

        /**
         * Starting an upload clears the failed flag.
         */
        public void setUploading(boolean uploading) {
            if (uploading)
                setUploadFailed(false);
            this.uploading = uploading;
        }

        /**
         * Marking a failure ends uploading and clears the uploaded url. The nested
         * setUploadedUrl(null) resets failed to false, but the assignment afterwards sets the
         * final value. So passing true ends with failed true, uploading false and url null.
         */
        public void setUploadFailed(boolean uploadFailed) {
            setUploading(false);
            if (uploadFailed)
                setUploadedUrl(null);
            this.uploadFailed = uploadFailed;
        }

        /**
         * Recording a url clears both failed and uploading through setUploadFailed(false).
         */
        public void setUploadedUrl(String uploadedUrl) {
            setUploadFailed(false);
            this.uploadedUrl = uploadedUrl;
        }

        /**
         * A remote uri also becomes the uploaded url, so remote images count as already uploaded.
         */
        public void setUri(Uri uri) {
            if (Post2Activity2.isRemoteUri(uri))
                setUploadedUrl(uri.toString());
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public String toString() {
            return "Dat{" +
                    "mId=" + itemId +
                    ", mBit=" + bitmap +
                    ", mUrl='" + uri + '\'' +
                    ", mUploadedUrl='" + uploadedUrl + '\'' +
                    ", mIsUploadImageFailed=" + uploadFailed +
                    ", mIsImageUploading=" + uploading +
                    '}';
        }
    }

    /**
     * Hook called after each cell is built; isEvenItem is true for positions 0, 2, 4, which are
     * the left column with two columns.
     */
    public void onItemBound(View cellView, boolean isEvenItem, int itemPosition) {
        // intentionally left blank
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Upload status of a cell; iconResId is the icon that bindStatus sets, with 0 for loading and
     * none so that no image is shown.
     */
    public enum ImageUploadStatus {
        fail(R.drawable.bg_image_loading_fail),
        suc(R.drawable.icon_select),
        loading(0),
        none(0);

        int iconResId;

        private ImageUploadStatus(int i) {
            this.iconResId = i;
        }

        /**
         * Returns a new array in declaration order on each call.
         */
        public static ImageUploadStatus[] getAll() {
            return new ImageUploadStatus[]{
                    fail,
                    suc,
                    loading,
                    none
            };
        }
    }

    /**
     * Loads the image by the item's uri string through the shared ImageLoader, so the uri must be
     * non-null.
     */
    public void loadImage(PostImageItem item, ImageView image) {
        ImageLoader.getInstance().displayImage(item.uri.toString(), image);
    }

    public class ImageGridAdapter extends BaseAdapter {
        public Context context;
        /**
         * Must be set with setItems before the grid asks for the count.
         */
        public List<PostImageItem> items;

        public ImageGridAdapter(Context context) {
            this.context = context;
        }

        /**
         * The branch sets the images and loading state, but the visibility lines after it decide
         * the final state. A fail status shows the tint and hides the overlay, any status but none
         * shows the icon, and only loading shows the spinner view. In the loading case the icon
         * ends up visible with no image resource.
         */
        public final void bindStatus(ImageUploadStatus status, ShadowImageView statusIcon, ShadowImageView overlay, TintedBackgroundView tint, ShadowImageView hover, LoadingImageView loadingImageView) {
            final boolean isMask = status == ImageUploadStatus.fail; // 失败显示蒙层
            final boolean isLoading = status == ImageUploadStatus.loading; // 加载中显示Loading

            if (isLoading) {
                statusIcon.setImageResource(0);
                statusIcon.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
                tint.setVisibility(View.GONE);
                loadingImageView.setLoadingStatus(true);
            } else {
                loadingImageView.setLoadingStatus(false);
                statusIcon.setImageResource(status.iconResId);
                statusIcon.requestLayout();
                overlay.requestLayout();
                tint.requestLayout();
            }
            statusIcon.setVisibility(status == ImageUploadStatus.none ? View.GONE : View.VISIBLE);

            tint.setVisibility(isMask ? View.VISIBLE : View.GONE);
            overlay.setVisibility(isMask ? View.GONE : View.VISIBLE);
            loadingImageView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        public List<PostImageItem> getItems() {
            return items;
        }

        /**
         * Collects, in item order, the uris of items whose uri is not remote.
         */
        public ArrayList<Uri> getLocalUris() {
            ArrayList<Uri> newUris = new ArrayList<>();
            //noinspection ForLoopReplaceableByForEach
            for (Iterator<PostImageItem> it = getItems().iterator(); it.hasNext(); ) {
                final PostImageItem item = it.next();
                final Uri uri = item.getUri();
                if (!Post2Activity2.isRemoteUri(uri))
                    newUris.add(uri);
            }
            return newUris;
        }

        public void setItems(List<PostImageItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it is not stable when items are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view tree is built for every position; convertView is not reused.
            final RelativeLayout root = new RelativeLayout(context);
            final RelativeLayout cell = new RelativeLayout(context);
            final ImageView white = new ImageView(context);
            final ImageView topView = new ImageView(context);
            final ImageView imageView = new ImageView(context);
            final ImageView deleteView = new ImageView(context);
            final ShadowImageView statusView = new ShadowImageView(context);
            final TintedBackgroundView tint = new TintedBackgroundView(context);
            final ShadowImageView hover = new ShadowImageView(context);
            final ShadowImageView statusOverlay = new ShadowImageView(context);
            final LoadingImageView loadingImageView = new LoadingImageView(context);

            LOG.debug("position: " + position);

            final PostImageItem item = (PostImageItem) getItem(position);

            root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            cell.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
            root.addView(cell);

            // A grey frame 2 dp larger than the image, aligned bottom-left with the same 10 dp top
            // and right margins, shows around the image as a 1 dp border.
            RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(cellWidth + dpToPx(2), cellHeight + dpToPx(2)) {{
                addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rightMargin = dpToPx(10);
                topMargin = dpToPx(10);
            }};
            topView.setLayoutParams(topLayoutParams);
            topView.setBackgroundColor(Color.parseColor("#999999"));
            cell.addView(topView);

            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight) {{
                addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setMargins(dpToPx(1), dpToPx(10), dpToPx(10), dpToPx(1));
            }};

            // The status icon is a 32 dp square centred in the cell.
            RelativeLayout.LayoutParams layoutParamsHover = new RelativeLayout.LayoutParams(dpToPx(32), dpToPx(32)) {{
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                setMargins(dpToPx(1), 0, 0, dpToPx(1));
            }};

            white.setBackgroundColor(Color.WHITE);
            white.setLayoutParams(imageLayoutParams);
            cell.addView(white);

            imageView.setLayoutParams(imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(item, imageView);
            cell.addView(imageView);

            RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {{
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }};
            deleteView.setLayoutParams(deleteLayoutParams);
            deleteView.setImageResource(R.drawable.btn_delete_normal);
            deleteView.setAdjustViewBounds(true);
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.debug("onClick callback");
                    final ImageActionListener han = listener;
                    if (han == null) return;
                    // The caller receives the whole cell root together with the item id.
                    han.onRemoveClicked(root, item.itemId);
                }
            });

            // status view according to current uri ==========

            hover.setLayoutParams(imageLayoutParams);
            statusView.setLayoutParams(layoutParamsHover);
            statusOverlay.setLayoutParams(imageLayoutParams);
            tint.setLayoutParams(imageLayoutParams);
            loadingImageView.setLayoutParams(imageLayoutParams);

            // status UI
            final Uri currentUri = item.getUri();
            {
                // Uploading takes precedence over failed, a remote uri shows no status, and
                // anything else shows the success icon. For example, a local image that is neither
                // uploading nor failed shows suc.
                ImageUploadStatus status = item.isUploading()
                        ? ImageUploadStatus.loading
                        : item.uploadFailed
                        ? ImageUploadStatus.fail
                        : currentUri != null && Post2Activity2.isRemoteUri(currentUri)
                        ? ImageUploadStatus.none
                        : ImageUploadStatus.suc;
                bindStatus(status, statusView, statusOverlay, tint, hover, loadingImageView);
                // 点击失败的图片时重试上传
                hover.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap retries only when this cell was bound with fail, because status
                        // is fixed when the view is built.
                        if (status == ImageUploadStatus.fail)
                            listener.onRetryClicked(item.getItemId2());
                    }
                });
            }

            // Later views draw on top, in this order: tint, overlay, icon, the tap area, the
            // spinner, and the delete button last, above everything.
            cell.addView(tint);
            cell.addView(statusOverlay);
            cell.addView(statusView);
            cell.addView(hover);
            cell.addView(loadingImageView);

            cell.addView(deleteView);

            final boolean even = position % 2 == 0;
            onItemBound(cell, even, position);

            return root;
        }
    }

}
