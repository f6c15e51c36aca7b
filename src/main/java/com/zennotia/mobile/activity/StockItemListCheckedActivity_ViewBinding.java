/*
 * Binds sortBar and mSrchBar from the layout onto the activity, and unbind sets both fields back
 * to null.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.SrchBar;

import butterknife.internal.Utils;

public class StockItemListCheckedActivity_ViewBinding implements Unbinder {
  public StockItemListCheckedActivity target;

  public StockItemListCheckedActivity_ViewBinding(StockItemListCheckedActivity target,
      View source) {
    this.target = target;

    target.sortBar = Utils.findRequiredViewAsType(source, R.id.sort_bar_1, "field 'sortBar'", LinearLayout.class);
    target.mSrchBar = Utils.findRequiredViewAsType(source, R.id.action_bar_search, "field 'mSrchBar'", SrchBar.class);
  }

  @Override
  public void unbind() {
    StockItemListCheckedActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sortBar = null;
    target.mSrchBar = null;
  }
}
