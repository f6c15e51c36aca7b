/*
 * A menu item view built in code: a centered LinearLayout wraps a RelativeLayout that centers a
 * vertical column. The column holds a 20×17 dp icon above a 14 sp dark-grey title. The setters
 * update these views and return silently when their target view is null.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MenuBadgeView extends LinearLayout {
	public Context context;
	public ImageView iconView;
	public TextView titleView;
	public TextView badgeShadowView;
	public TextView badgeView;
	public RelativeLayout contentLayout;

	public MenuBadgeView(Context context) {
		super(context);
		// init must set this.context before setupCon runs, because setupCon creates its children
		// with that field.
		init(context);
	}

	/**
	 * Adds 0.5 before truncating to round; for example, 20 dp at density 3 gives 60.5, which
	 * becomes 60 px.
	 */
	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + .5f);
	}

	public void init(Context context) {
		this.context = context;
		contentLayout = new RelativeLayout(this.context);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(param);
		this.setGravity(Gravity.CENTER);

		this.addView(contentLayout);

		//加入容器
		setupCon(contentLayout);
	}

	public void setTitleColor(String title, int color) {
		if (titleView == null) return;
		titleView.setText(title);
		titleView.setTextColor(color);
	}

	/**
	 * Writes the same count to the badge and to its shadow copy, and shows both only when n is
	 * greater than 0. INVISIBLE rather than GONE keeps their space, so the layout does not shift
	 * when the count drops to 0.
	 */
	public void setBadnum(int n) {
		if (badgeView == null || badgeShadowView == null) return;
		badgeView.setText(String.valueOf(n));
		badgeShadowView.setText(String.valueOf(n));
		int visibility = n > 0 ? TextView.VISIBLE : TextView.INVISIBLE;
		badgeView.setVisibility(visibility);
		badgeShadowView.setVisibility(visibility);
	}

	public void setIco(int res) {
		if (iconView == null) return;
		iconView.setImageResource(res);
	}

	public void setTex(String tex) {
		if (titleView == null) return;
		titleView.setText(tex);
	}

	public void setupCon(ViewGroup vg) {
		LinearLayout subContentLayout = null;
		ImageView iconImageView = null;
		// Double-brace initialization: an anonymous LayoutParams subclass whose initializer adds
		// the centering rules.
		ViewGroup.LayoutParams subContentLayoutLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {{
			addRule(RelativeLayout.CENTER_IN_PARENT);
			addRule(RelativeLayout.CENTER_VERTICAL);
		}};
		subContentLayout = new LinearLayout(context);
		subContentLayout.setLayoutParams(subContentLayoutLayoutParam);
		subContentLayout.setOrientation(LinearLayout.VERTICAL);
		vg.addView(subContentLayout);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams iconLayoutParams = new LayoutParams(dpToPx(20), dpToPx(17));
		iconLayoutParams.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;

		iconImageView = new ImageView(context);
		// CENTER_CROP fills the fixed 20×17 dp box and crops icons whose aspect ratio differs.
		iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconImageView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		iconImageView.setLayoutParams(iconLayoutParams);
		subContentLayout.addView(iconImageView);
		this.iconView = iconImageView;

		//標題TextView
		TextView titleTextView = null;

		titleTextView = new TextView(context);
		titleTextView.setLayoutParams(params);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextSize(14);
		titleTextView.setTextColor(Color.parseColor("#333333"));
		subContentLayout.addView(titleTextView);
		this.titleView = titleTextView;
	}
}
