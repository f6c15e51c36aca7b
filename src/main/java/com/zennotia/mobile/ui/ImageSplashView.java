/*
 * A full-screen black splash page that shows one drawable fitted to the screen, with an invisible
 * tappable skip area on top. That area sits 16 dp inside the top-left corner of where the image
 * actually appears. Its position is computed from the bitmap's size and the screen size. It is
 * applied through a ConstraintSet at construction, on configuration changes and when the page is
 * shown again. A tap forwards to the OnSkipListener, and the context must be an Activity because
 * it is cast to one for screen measurements.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageSplashView extends ConstraintLayout {
	public static final Logger LOG = LoggerFactory.getLogger(ImageSplashView.class);

	public ImageView imageView;
	public View skipView;
	public Integer imageResId;

	public OnSkipListener listener;

	/**
	 * imageResId and listener must be assigned before initViews, which reads both.
	 */
	public ImageSplashView(Context context, int imageResId, OnSkipListener skipListener) {
		super(context);
		this.imageResId = imageResId;
		this.listener = skipListener;

		initViews();
		setId(generateId());
	}

	public int dpToPx(float dp) {
		return AndroidUtils.dpToPxSize(getContext(), dp);
	}

	public int generateId() {
		return AndroidUtils.generateUniqueViewId();
	}

	public void initViews() {
		final Context context = getContext();
		setBackgroundColor(Color.BLACK);

		ConstraintLayout.LayoutParams imageLayoutParams = new ConstraintLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		);

		// === 建立 ImageView ===
		ImageView imageView = new ImageView(context);
		this.imageView = imageView;
		imageView.setLayoutParams(imageLayoutParams);
		// Every child gets a generated id before it is added, because ConstraintSet addresses
		// views by id.
		imageView.setId(generateId());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (imageResId != null) imageView.setImageResource(imageResId);
		addView(imageView);

		// The skip area is 20% of the screen width wide and 48 dp tall. It has no background or
		// content, so it is invisible but still clickable.
		float skipViewWidth = AndroidUtils.getScreenWidth((Activity) getContext()) * 0.2f;
		ConstraintLayout.LayoutParams skipParams = new ConstraintLayout.LayoutParams(
			(int) skipViewWidth,
			dpToPx(48f)
		);

		View skipView = new View(context);
		this.skipView = skipView;
		skipView.setLayoutParams(skipParams);
		skipView.setId(generateId());
		skipView.setContentDescription("skip");
		addView(skipView);
		skipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) return;
				listener.onSkipClick(v);
			}
		});

		layoutImage();
	}

	/**
	 * Repositions the skip area whenever the page at this position is shown, because the screen
	 * size may differ by then.
	 */
	public void onVisibilityUpdated(int position) {
		layoutImage();
	}

	/**
	 * Computes the letterbox offset of a FIT_CENTER image. The scale is the smaller of the
	 * screen-to-bitmap ratios on the two axes, and the free space on each axis is halved. For
	 * example, a 1080×1920 screen and a 1080×1080 bitmap give ratios 1.0 and about 1.78, so the
	 * scale is 1.0. That yields a left offset of 0 and a top offset of (1920−1080)>>1 = 420, each
	 * plus 16 dp.
	 */
	public void layoutImage() {
		if (imageResId == null) return;
		Activity activity = (Activity) getContext();
		final int screenWidth = AndroidUtils.getScreenWidth(activity);
		final int screenHeight = AndroidUtils.getScreenHeight(activity);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding only the bounds allocates no pixel memory and still fills in outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getContext().getResources(), imageResId, options);
		int bWidth = options.outWidth;
		int bHeight = options.outHeight;

		float maxFitWidth = (float) screenWidth / bWidth;
		float maxFitHeight = (float) screenHeight / bHeight;
		float maxFitRate = Math.min(maxFitWidth, maxFitHeight);

		int padding = dpToPx(16f);

		// 將 skip 區塊放在圖片實際顯示範圍的左上角
		int skipViewId = skipView.getId();
		ConstraintSet constraintSet = new ConstraintSet();
		// Cloning copies the current constraints of all children, so applying the set keeps the
		// image's layout while moving the skip area.
		constraintSet.clone(this);
		constraintSet.connect(
			skipViewId,
			ConstraintSet.LEFT,
			ConstraintSet.PARENT_ID,
			ConstraintSet.LEFT,
			(((int) (screenWidth - (maxFitRate * bWidth))) >> 1) + padding
		);
		constraintSet.connect(
			skipViewId,
			ConstraintSet.TOP,
			ConstraintSet.PARENT_ID,
			ConstraintSet.TOP,
			(((int) (screenHeight - (maxFitRate * bHeight))) >> 1) + padding
		);
		constraintSet.applyTo(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutImage();
	}

	/**
	 * Changes only the displayed drawable; imageResId, which layoutImage measures, keeps its value
	 * from construction.
	 */
	public void setImageResource(int imageResId) {
		imageView.setImageResource(imageResId);
	}

	public interface OnSkipListener {
		void onSkipClick(View v);
	}
}
