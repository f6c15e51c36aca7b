/*
 * Lays children out left to right and starts a new row when the next one would pass the right
 * edge. Measuring wraps rows at maxWidth, which is computed on the first measure from an explicit
 * layout width, or from the screen width minus the padding and margins of every ancestor. The
 * screen width is read in the constructor, and layout wraps against the view's actual bounds
 * instead.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class TagLayout extends ViewGroup {
	public int maxWidth = -1; // parent control
	public int screenWidth = 0; // current screen

	/**
	 * A positive layout width wins outright. Otherwise every ancestor's horizontal padding and
	 * margins are subtracted from the screen width: a 1080 px screen with two ancestors, each
	 * padded 16 px on both sides, leaves 1080 - 64 = 1016.
	 */
	public final void computeMaxWidth() {
		if ((getLayoutParams() != null) && (getLayoutParams().width > 0)) {
		maxWidth = getLayoutParams().width;
		return;
		}
		maxWidth = screenWidth;
		ViewGroup vg = this;
		while (vg != null) {
			maxWidth -= vg.getPaddingLeft() + vg.getPaddingRight();
			if (vg.getLayoutParams() instanceof MarginLayoutParams) {
				MarginLayoutParams margin = (MarginLayoutParams) vg.getLayoutParams();
				maxWidth -= margin.leftMargin + margin.rightMargin;
			}
			if (vg.getParent() instanceof ViewGroup)
				vg = (ViewGroup) vg.getParent();
			else
				vg = null;
		}
	}

	public final void readScreenWidth(Context context) {
		Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		screenWidth = size.x;
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readScreenWidth(context);	// 先取得螢幕寬度
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int originX = getPaddingLeft();
		int originY = getPaddingTop();
		int maxX = r - l - getPaddingRight();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == GONE)
				continue;
			int width = v.getMeasuredWidth() + v.getPaddingRight() + v.getPaddingLeft();
			int height = v.getMeasuredHeight() + v.getPaddingBottom() + v.getPaddingTop();
			// A child that would overflow moves to a new row, which starts below the old one by
			// that child's height.
			if ((originX + width) > maxX) {
				originX = getPaddingLeft();
				originY += height;
			}
			v.layout(originX, originY, originX + width, originY + height);
			originX += width;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();
		int totalHeight = 0, totalWidth = 0;
		int lineWidth = 0, lineHeight = 0;
		int maxChildWidth = 0;
		if (maxWidth == -1)
			computeMaxWidth();	// 尚未取得上限時，依版面寬度或螢幕寬度推算
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			try {
				// measureChildWithMargins casts the child's params to MarginLayoutParams; any
				// exception falls back to measureChild.
				this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			} catch (Exception e) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
			int width = child.getMeasuredWidth() + child.getPaddingRight() + child.getPaddingLeft();
			int height = child.getMeasuredHeight() + child.getPaddingTop() + child.getPaddingBottom();
			maxChildWidth = Math.max(maxChildWidth, width);
			lineWidth += width;
			// With maxWidth 300 and children 120 wide, 120 and 240 stay on the row, while 360
			// closes it, adding its height to totalHeight and starting the next row at 120.
			if (lineWidth < maxWidth) {
				totalWidth = Math.max(totalWidth, lineWidth);
				lineHeight = Math.max(lineHeight, height);
			}
			else {
				totalHeight += lineHeight;
				lineWidth = width;
				lineHeight = height;
			}
		}
		// 寬度為 wrap_content 時，以最寬的子元件為準
		if ((getLayoutParams().width == LayoutParams.WRAP_CONTENT)) {
			// This also overwrites maxWidth, so later measure passes wrap against the widest
			// child.
			maxWidth = maxChildWidth;
			totalWidth = maxChildWidth;
		}
		// The last row is never closed in the loop, so its height is added here along with the
		// vertical padding.
		totalHeight += (lineHeight + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(totalWidth + getPaddingLeft() + getPaddingRight(), totalHeight);
	}
}
