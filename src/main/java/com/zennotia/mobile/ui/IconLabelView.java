/*
 * Builds a constraint layout holding one centered, single-line label with a leading icon that
 * marks read or unread state. The constructor stores the text and both icon resources before
 * buildLayout runs, because buildLayout reads them. setRead later swaps the icon and flips the
 * unread flag that isRead reports.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import app.util.AndroidUtils;
import androidx.constraintlayout.widget.ConstraintSet;

public class IconLabelView extends ConstraintLayout {

    public TextView label;
    /**
     * Starts false, so a new view reports read, which matches the read icon that buildLayout draws
     * first.
     */
    public boolean unread;

    public String text;
    public int readIcon, unreadIcon;

    public IconLabelView(Context context, String text, int readIc, int unreadIc) {
        super(context);
        this.text = text;
        this.readIcon = readIc;
        this.unreadIcon = unreadIc;
        buildLayout();
    }

    public int dpToPx(float dp) {
        return AndroidUtils.dpToPxSize(getContext(), dp);
    }

    public void buildLayout() {

        final Context context = getContext();

        setId(AndroidUtils.generateUniqueViewId());

        label = new TextView(context);
        int labelId = AndroidUtils.generateUniqueViewId();
        label.setId(labelId);
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label.setText(text);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setCompoundDrawablesWithIntrinsicBounds(readIcon, 0, 0, 0);
        label.setCompoundDrawablePadding(dpToPx(6));

        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // ColorStateList uses the first state set that matches, so the empty set must stay last as
        // the fallback. Pressed or selected labels take the first color and all others take the
        // last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] textColors = new int[]{
                Color.parseColor("#FF8A00"),
                Color.parseColor("#FF8A00"),
                Color.parseColor("#999999")
        };
        ColorStateList colorList = new ColorStateList(states, textColors);
        label.setTextColor(colorList);

        addView(label);

        // Clone only after addView, because the set copies the constraints of the children present
        // at that moment. Both ids must also be set first, since constraints are keyed by id.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.centerVertically(labelId, ConstraintSet.PARENT_ID);
        constraintSet.centerHorizontally(labelId, ConstraintSet.PARENT_ID);

        constraintSet.applyTo(this);
    }

    public boolean isRead() {
        return !unread;
    }

    public void setRead(boolean read) {
        this.unread = !read;
        label.setCompoundDrawablesWithIntrinsicBounds(read ? readIcon : unreadIcon, 0, 0, 0);
    }
}
