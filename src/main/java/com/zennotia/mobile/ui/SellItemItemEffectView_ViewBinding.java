package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;

import com.zennotia.mobile.R;

public class SellItemItemEffectView_ViewBinding implements Unbinder {
    public SellItemItemEffectView target;

    public SellItemItemEffectView_ViewBinding(SellItemItemEffectView target, View source) {
        this.target = target;

        // Requested as PullToRefreshNestedScrollView, the type the field holds.
        target.mListViewParent = ViewFinder.findRequiredViewAsType(source, R.id.listViewParent, "field 'mListViewParent'", PullToRefreshNestedScrollView.class);
        target.mListView = ViewFinder.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
        target.totalCounts = ViewFinder.findRequiredViewAsType(source, R.id.totalCounts, "field 'totalCounts'", TextView.class);
        target.sortUpdate = ViewFinder.findRequiredView(source, R.id.sortUpdate, "field 'sortUpdate'");
        target.sortBrowse = ViewFinder.findRequiredView(source, R.id.sortBrowse, "field 'sortBrowse'");
        target.totalCountsBlock = ViewFinder.findRequiredView(source, R.id.totalCountsBlock, "field 'totalCountsBlock'");
        target.notFoundBlock = ViewFinder.findRequiredView(source, R.id.notFoundBlock, "field 'notFoundBlock'");
        target.notFoundAct = ViewFinder.findRequiredView(source, R.id.notFoundAct, "field 'notFoundAct'");
    }

    @Override
    public void unbind() {
        SellItemItemEffectView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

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
