/*
 * Grid that measures its height against the largest size mask in AT_MOST mode, so it reports the
 * height of all its rows rather than one bounded by the parent's spec.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class TagGridView extends GridView {

	public TagGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST));
	}
}
