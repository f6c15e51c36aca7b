/*
 * Draws a vertical stack of full-width 40dp headers, one per title, each with a centered title, an
 * arrow to the title's right and a 1dp bottom line, and highlights the one that is the active
 * sort. Child views are found through the tags "title", "arrow" and "border", and each header's
 * own tag holds its index. A click goes to onHeaderClicked, which asks the SortListener for the
 * current index and direction, works out the new pair, redraws through applySort and then reports
 * the pair with onSortChanged. setHandle installs the listener and shows its current state.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AndroidUtils;
import com.zennotia.mobile.R;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortHeaderView extends LinearLayout {
    public static final Logger LOG = LoggerFactory.getLogger(SortHeaderView.class);
    public Context context;
    public int activeColor = Color.parseColor("#FF8A00");
    public int inactiveColor = Color.parseColor("#666666");
    public int borderColor = Color.parseColor("#E0E0E0");
    /**
     * Read only by buildHeaders in the constructor, so changing it later does not rebuild the
     * headers.
     */
    public List<String> titles;
    /**
     * Holds the current sort state and receives changes. Clicks do nothing while it is null.
     */
    public SortListener listener;

    /**
     * Makes every title inactive and hides every arrow, but leaves the bottom lines untouched.
     * Each child is cast to RelativeLayout, so only headers from buildHeaders may be children.
     */
    public void resetIndicators() {
        for (int i = 0; i < this.getChildCount(); i++) {
            ViewGroup header = (RelativeLayout) this.getChildAt(i);
            final TextView title = (TextView) header.findViewWithTag("title");
            final ImageView icon = (ImageView) header.findViewWithTag("arrow");
            title.setTextColor(this.inactiveColor);
            icon.setVisibility(GONE);
        }
    }

    public int dpToPx(final float dp) {
        return AndroidUtils.dpToPxSize(this.context, dp);
    }

    /**
     * Appends one header per title after any existing children.
     */
    public void buildHeaders() {
        final List<String> titles = this.titles;
        final LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(40.0f));

        int vid = 1;
        for (int i = 0; i < titles.size(); ++i) {

            final RelativeLayout container = new RelativeLayout(context);
            container.setTag(i);
            container.setLayoutParams(plp);
            this.addView(container);

            // Text
            final RelativeLayout.LayoutParams plp2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            plp2.addRule(RelativeLayout.CENTER_IN_PARENT);

            final TextView text = new TextView(context);

            // Text ids count up from 1 so that the arrow's RIGHT_OF rule can refer to the title in
            // the same header.
            text.setId(vid++);
            text.setTag("title");
            text.setLayoutParams(plp2);
            text.setTextColor(this.activeColor);
            text.setTextSize(14.0f);
            text.setText(this.titles.get(i));
            text.setCompoundDrawablePadding(this.dpToPx(6.0f));
            container.addView(text);

            // Arrow
            final RelativeLayout.LayoutParams plp3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            plp3.addRule(RelativeLayout.CENTER_VERTICAL);
            plp3.addRule(RelativeLayout.RIGHT_OF, text.getId());
            plp3.leftMargin = this.dpToPx(6.0f);

            final ImageView icon = new ImageView(context);
            icon.setTag("arrow");
            icon.setImageResource(R.mipmap.arrow_down_orange);
            icon.setLayoutParams(plp3);
            icon.setVisibility(View.GONE);
            container.addView(icon);

            // Underline
            final RelativeLayout.LayoutParams plp4 = new RelativeLayout.LayoutParams(MATCH_PARENT, this.dpToPx(1.0f));
            plp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            final View line = new View(context);
            line.setTag("border");
            line.setLayoutParams(plp4);
            line.setBackgroundColor(this.borderColor);
            container.addView(line);

            // Default
            if (i == 0) {
                text.setTextColor(this.activeColor);
                icon.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(this.inactiveColor);
                icon.setVisibility(View.GONE);
            }

            // Listener
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SortHeaderView.this.listener == null) {
                        return;
                    }
                    SortHeaderView.this.onHeaderClicked((ViewGroup) view);
                }
            });

        }
    }


    public SortHeaderView(final Context context, final List<String> titles) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);

        this.titles = titles;
        this.buildHeaders();
    }

    /**
     * Handles a click on a header: toggles the order when the same header is clicked again.
     */
    public void onHeaderClicked(ViewGroup header) {
        // The tag set in buildHeaders gives the index. Clicking the active header flips its
        // direction, and any other header starts with asc false. For example, with index 2
        // ascending, a click on header 2 gives asc false, and a click on header 0 gives index 0
        // with asc false.
        int idx = (Integer)header.getTag();
        if (this.listener == null) {
            return;
        }
        boolean asc = false;
        if (idx == this.listener.getSortIndex()) {
            asc = this.listener.isAscending();
            asc = !asc;
        }
        LOG.debug("idx: " + idx + ", asc: " + asc);
        // The view is redrawn before the listener is told, so onSortChanged runs with the new
        // highlight already in place.
        this.applySort(idx, asc, true);
        this.listener.onSortChanged(header, idx, asc);
    }

    /**
     * Redraws a sort state without notifying the listener. setHandle uses it to show the
     * listener's state.
     */
    public void showSort(int idx, boolean asc) {
        this.applySort(idx, asc, false);
    }

    /**
     * An idx below 0 clears every header and highlights none. Otherwise idx must be below the
     * header count, or getChildAt returns null. The title color, border visibility and the arrow's
     * visibility and direction are set here.
     */
    public void applySort(int idx, boolean asc, boolean needResetIcons) {

        // Reset every header before highlighting the selected one
        this.resetIndicators();

        if (idx < 0) {
            return;
        }

        final ViewGroup header = (ViewGroup) this.getChildAt(idx);
        final TextView title = (TextView) header.findViewWithTag("title");
        final ImageView icon = (ImageView) header.findViewWithTag("arrow");
        final View border = header.findViewWithTag("border");

        title.setTextColor(this.activeColor);
        border.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setRotation(asc ? 180.0f : 0.0f);
    }

    /**
     * handle must not be null, because its getSortIndex and isAscending are called at once to draw
     * the initial state. An index below 0 leaves every header unhighlighted.
     */
    public void setHandle(SortListener handle) {
        this.listener = handle;

        // Show the listener's current sort state
        this.showSort(this.listener.getSortIndex(), this.listener.isAscending());
    }

    /**
     * getSortIndex and isAscending are read on every click and by setHandle, so the listener holds
     * the sort state. onSortChanged receives the clicked header view with the new index and
     * direction.
     */
    public interface SortListener {
        boolean isAscending();
        int getSortIndex();
        void onSortChanged(final View clicked, int idx, boolean asc);
    }


}
