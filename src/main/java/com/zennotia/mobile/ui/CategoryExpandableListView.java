package com.zennotia.mobile.ui;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

public class CategoryExpandableListView extends nc.a_2 {
    public static final eh.c_2 LOG = eh.e_2.k(CategoryExpandableListView.class);

    public CategoryExpandableListView(Context context) {
        super(context);

        this.setGroupIndicator(null);
        this.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupIndex, long id) {
                if (CategoryExpandableListView.this.isGroupExpanded(groupIndex)) {
                    b(groupIndex);
                } else {
                    c(groupIndex);
                }
                return true;
            }
        });

    }

    public void resetState() {
        return;
    }
}
