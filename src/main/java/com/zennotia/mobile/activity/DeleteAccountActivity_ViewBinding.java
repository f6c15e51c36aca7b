/*
 * Fills DeleteAccountActivity's three view fields from the given root view by id, and
 * findRequiredViewAsType also checks that the checkbox is a CheckBox.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;
import butterknife.Unbinder;

import com.zennotia.mobile.R;

public class DeleteAccountActivity_ViewBinding implements Unbinder {
  public DeleteAccountActivity target;

  public DeleteAccountActivity_ViewBinding(DeleteAccountActivity target, View source) {
    this.target = target;

    target.deleteAccountBtn =
        Utils.findRequiredView(source, R.id.delete_account_btn, "field 'deleteAccountBtn'");
    target.infoBlock = Utils.findRequiredView(source, R.id.info_block, "field 'infoBlock'");
    target.checkboxBtn = Utils.findRequiredViewAsType(source, R.id.delete_checkbox, "field 'checkboxBtn'", CheckBox.class);
  }

  // Clears the bound views.
  @Override
  public void unbind() {
    // A second unbind call returns early because target was already cleared.
    if (target == null) {
      return;
    }
    target.deleteAccountBtn = null;
    target.infoBlock = null;
    target.checkboxBtn = null;
    target = null;
  }
}
