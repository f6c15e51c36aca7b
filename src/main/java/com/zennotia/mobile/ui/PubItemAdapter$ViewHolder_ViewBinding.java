/*
 * Looks up each row view of PubItemAdapter.ViewHolder in an inflated row and stores it in the
 * matching holder field, then clears those fields again on unbind. All lookups happen at once in
 * the constructor and each is required, so a row layout without any one of these views makes
 * construction throw. A binding can be unbound only once.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zennotia.mobile.R;

import butterknife.internal.Utils;

public class PubItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PubItemAdapter.ViewHolder target;

  /**
   * Runs once per inflated row; source is the row root and target is the holder whose fields
   * receive the found views.
   */
  public PubItemAdapter$ViewHolder_ViewBinding(PubItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txtItemPrice = Utils.findRequiredViewAsType(source, 2131363422, "field 'txtItemPrice'", TextView.class);
    target.txtItemBedroom = Utils.findRequiredViewAsType(source, 2131363378, "field 'txtItemBedroom'", TextView.class);
    target.txtItemHname = Utils.findRequiredViewAsType(source, 2131363404, "field 'txtItemHname'", TextView.class);
    target.txtItemAddress = Utils.findRequiredViewAsType(source, 2131363372, "field 'txtItemAddress'", TextView.class);
    target.txtItemUsecode = Utils.findRequiredViewAsType(source, 2131363438, "field 'txtItemUsecode'", TextView.class);
    target.txtItemTotalsize = Utils.findRequiredViewAsType(source, 2131363433, "field 'txtItemTotalsize'", TextView.class);
    target.txtUpdateDate = Utils.findRequiredViewAsType(source, 2131363291, "field 'txtUpdateDate'", TextView.class);
    target.txtUpdateTimes = Utils.findRequiredViewAsType(source, 2131363292, "field 'txtUpdateTimes'", TextView.class);
    target.imgItemPhoto = Utils.findRequiredViewAsType(source, 2131362465, "field 'imgItemPhoto'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.btnDetail = Utils.findRequiredView(source, 2131361963, "field 'btnDetail'");
    target.btnExtend = Utils.findRequiredViewAsType(source, 2131361957, "field 'btnExtend'", Button.class);
    target.popularIcon = Utils.findRequiredViewAsType(source, 2131362887, "field 'popularIcon'", TextView.class);
  }

  @Override
  public void unbind() {
    PubItemAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws here, so each binding may be unbound at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer refers to the holder once unbind
    // returns.
    this.target = null;

    target.txtItemPrice = null;
    target.txtItemBedroom = null;
    target.txtItemHname = null;
    target.txtItemAddress = null;
    target.txtItemUsecode = null;
    target.txtItemTotalsize = null;
    target.txtUpdateDate = null;
    target.txtUpdateTimes = null;
    target.imgItemPhoto = null;
    target.checkBox = null;
    target.btnDetail = null;
    target.btnExtend = null;
    target.popularIcon = null;
  }
}
