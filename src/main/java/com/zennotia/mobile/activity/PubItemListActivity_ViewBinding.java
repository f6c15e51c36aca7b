/*
 * Wires PubItemListActivity's view fields to views in a root view and clears them again. The
 * constructor looks each id up in root and assigns it to the matching field; ButterKnife's
 * required lookups throw if a view is missing or has the wrong type. unbind drops the activity
 * reference so a second call fails.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennotia.mobile.ui.PullToRefreshNestedScrollView;
import com.zennotia.mobile.ui.SrchBar;

import com.zennotia.mobile.R;

public class PubItemListActivity_ViewBinding implements Unbinder
{
    public PubItemListActivity activity;

    public PubItemListActivity_ViewBinding(PubItemListActivity activity, View root)
    {
        this.activity = activity;
        activity.message = Utils.findRequiredViewAsType(root, R.id.message, "field 'message'", TextView.class);
        activity.listView = Utils.findRequiredViewAsType(root, 2131362591, "field 'listView'", ListView.class);
        activity.sortBar = Utils.findRequiredViewAsType(root, 2131363166, "field 'sortBar'", LinearLayout.class);
        activity.mSrchBar = Utils.findRequiredViewAsType(root, 2131362274, "field 'mSrchBar'", SrchBar.class);
        activity.textNotFound = Utils.findRequiredViewAsType(root, 2131363299, "field 'textNotFound'", TextView.class);
        activity.mScrView = Utils.findRequiredViewAsType(root, 2131362601, "field 'mScrView'", PullToRefreshNestedScrollView.class);
        // Bound as a plain View because only findViewById lookups and visibility changes are made
        // on it.
        activity.mNotFoundSecondSellPostView = Utils.findRequiredView(root, 2131362796, "field 'mNotFoundSecondSellPostView'");
    }

    @Override
    public void unbind()
    {
        // Only message, listView and sortBar are set to null here, along with the activity
        // reference.
        PubItemListActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity.message = null;
        activity.listView = null;
        activity.sortBar = null;
    }
}
