/*
 * Animated expandable list in which tapping a group header toggles it with the library's expand or
 * collapse animation instead of the instant default, with the stock group indicator removed;
 * resetState returns at once.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.idunnololz.widgets.AnimatedExpandableListView;

public class CategoryExpandableListView extends AnimatedExpandableListView {
    public static final Logger LOG = LoggerFactory.getLogger(CategoryExpandableListView.class);

    public CategoryExpandableListView(Context context) {
        super(context);

        this.setGroupIndicator(null);
        this.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupIndex, long id) {
                if (CategoryExpandableListView.this.isGroupExpanded(groupIndex)) {
                    collapseGroupWithAnimation(groupIndex);
                } else {
                    expandGroupWithAnimation(groupIndex);
                }
                // Returning true consumes the click, so the list does not also run its own
                // non-animated toggle.
                return true;
            }
        });

    }

    public void resetState() {
        return;
    }
}
