/*
 * Clears the field's text when a touch is released over the right-hand compound drawable. The
 * override of setCompoundDrawables records the right drawable, and onTouchEvent uses that
 * drawable's bounds to decide whether the release landed on it.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

@Deprecated
public class CustomEditText extends EditText {

	/**
	 * Set only by setCompoundDrawables, and only when the right drawable passed in is non-null, so
	 * a later null leaves the earlier drawable recorded.
	 */
	public Drawable rightDrawable;
	public Rect drawableBounds;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void finalize() throws Throwable {
		rightDrawable = null;
		drawableBounds = null;
		super.finalize();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (rightDrawable != null) {
				drawableBounds = rightDrawable.getBounds();
				int xa = (int) event.getX();
				int ya = (int) event.getY();

				// tapping the right drawable clears the text
				if (xa >= getWidth() - drawableBounds.width() && xa <= getWidth()
						- getPaddingRight() && ya >= getPaddingTop() && ya <= getHeight()
						- getPaddingBottom()) {
					this.setText("");
					// The event is turned into a cancel before the superclass sees it, so the
					// release is treated as an aborted gesture rather than a completed tap.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if (right != null) {
			rightDrawable = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}
}
