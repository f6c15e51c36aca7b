/*
 * Shows one line of text centered in a constraint layout, scrolling it as a marquee when it does
 * not fit and coloring it by press and selection state. The constructor stores the text and builds
 * the label immediately, so changing the text field afterwards does not update the label.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.util.AndroidUtils;

public class MarqueeLabelView extends ConstraintLayout {

    public String text;
    public TextView label;

    public MarqueeLabelView(Context context, String text) {
        super(context);
        this.text = text;
        this.setup();
    }

    public void setup() {
        this.setId(AndroidUtils.generateUniqueViewId());
        label = new TextView(this.getContext());
        // ConstraintSet addresses views by id, so the label needs an id before constraints can be
        // attached to it.
        final int viewId = AndroidUtils.generateUniqueViewId();
        label.setId(viewId);
        label.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        label.setText(text);
        label.setGravity(Gravity.CENTER_VERTICAL);

        label.setSingleLine(true);
        // Android scrolls a marquee only while the TextView is selected or focused, so selecting
        // the label also switches it to the highlight color.
        label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // ColorStateList uses the first row whose states match, so the empty default row must stay
        // last; placed earlier, it would shadow the pressed and selected rows.
        label.setTextColor(new ColorStateList(
                new int[][] {
                        new int[] {android.R.attr.state_pressed},
                        new int[] {android.R.attr.state_selected},
                        new int[] {},
                },
                new int[] {
                        Color.parseColor("#409eff"),
                        Color.parseColor("#409eff"),
                        Color.parseColor("#909399"),
                }));

        this.addView(label);

        // layout
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning after addView captures the label, so both centering constraints apply to it when
        // applyTo runs.
        constraintSet.clone(this);
        constraintSet.centerVertically(
                viewId,
                ConstraintSet.PARENT_ID);
        constraintSet.centerHorizontally(
                viewId,
                ConstraintSet.PARENT_ID);
        constraintSet.applyTo(this);
    }
}
