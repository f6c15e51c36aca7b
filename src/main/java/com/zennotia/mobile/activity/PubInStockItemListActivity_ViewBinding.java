/*
 * Binds mInStockAdBlockView from R.id.instock_ad_block after the parent binding has handled the
 * inherited fields; Utils.findRequiredView throws if the layout lacks that view.
 */
package com.zennotia.mobile.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.zennotia.mobile.R;

public class PubInStockItemListActivity_ViewBinding extends PubItemListActivity_ViewBinding {
  public PubInStockItemListActivity target;

  public PubInStockItemListActivity_ViewBinding(PubInStockItemListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mInStockAdBlockView = Utils.findRequiredView(source, R.id.instock_ad_block, "field 'mInStockAdBlockView'");
  }
}
