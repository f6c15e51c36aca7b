package com.zennotia.mobile.activity;

import android.view.View;

import butterknife.Unbinder;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ExpandableHeightGridView;
import butterknife.internal.Utils;

/**
 * Binds the required grid view into RentSearchActivity2. Binding throws when source lacks that id
 * or the view is of another type.
 */
public class RentSearchActivity2_ViewBinding implements Unbinder {

    public RentSearchActivity2 target;

    public RentSearchActivity2_ViewBinding(RentSearchActivity2 target, View source) {
        this.target = target;
        target.mExpandableHeightGridView = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'mExpandableHeightGridView'", ExpandableHeightGridView.class);
    }

    @Override
    public void unbind() {
        target.mExpandableHeightGridView = null;
        target = null;
    }
}
