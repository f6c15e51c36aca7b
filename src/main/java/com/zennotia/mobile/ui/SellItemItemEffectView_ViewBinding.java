/*
 * Fills the eight view fields of SellItemItemEffectView by id from the inflated layout and nulls
 * them in unbind. ButterKnife.bind in setupViews picks this class by the target's class name.
 * Every lookup is required, so a missing id throws with the field name, and mListViewParent,
 * mListView and totalCounts are also checked against their classes.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zennotia.mobile.R;

public class SellItemItemEffectView_ViewBinding implements Unbinder {
    public SellItemItemEffectView target;

    public SellItemItemEffectView_ViewBinding(SellItemItemEffectView target, View source) {
        this.target = target;

        target.mListViewParent = Utils.findRequiredViewAsType(source, R.id.listViewParent, "field 'mListViewParent'", PullToRefreshNestedScrollView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
        target.totalCounts = Utils.findRequiredViewAsType(source, R.id.totalCounts, "field 'totalCounts'", TextView.class);
        target.sortUpdate = Utils.findRequiredView(source, R.id.sortUpdate, "field 'sortUpdate'");
        target.sortBrowse = Utils.findRequiredView(source, R.id.sortBrowse, "field 'sortBrowse'");
        target.totalCountsBlock = Utils.findRequiredView(source, R.id.totalCountsBlock, "field 'totalCountsBlock'");
        target.notFoundBlock = Utils.findRequiredView(source, R.id.notFoundBlock, "field 'notFoundBlock'");
        target.notFoundAct = Utils.findRequiredView(source, R.id.notFoundAct, "field 'notFoundAct'");
    }

    @Override
    public void unbind() {
        SellItemItemEffectView target = this.target;
        // unbind works once; a repeat call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulls exactly the fields set in the constructor; the adapter and the listeners attached
        // in setupViews are left untouched.
        target.mListViewParent = null;
        target.mListView = null;
        target.totalCounts = null;
        target.sortUpdate = null;
        target.sortBrowse = null;
        target.totalCountsBlock = null;
        target.notFoundBlock = null;
        target.notFoundAct = null;
    }
}
