/*
 * Binds photo_grid into expandableHeightGridView; findRequiredViewAsType fails if the view is
 * missing or is not an ExpandableHeightGridView, and unbind clears the field again.
 */
package com.zennotia.mobile.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ExpandableHeightGridView;

public class PubItemDetailActivity_ViewBinding implements Unbinder {
  public PubItemDetailActivity target;

  public PubItemDetailActivity_ViewBinding(PubItemDetailActivity target, View source) {
    this.target = target;

    target.expandableHeightGridView = Utils.findRequiredViewAsType(source, R.id.photo_grid, "field 'expandableHeightGridView'", ExpandableHeightGridView.class);
  }

  @Override
  public void unbind() {
    PubItemDetailActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableHeightGridView = null;
  }
}
