/*
 * Binds and unbinds the fourteen fields of a list row's ViewHolder from a row view, following the
 * ids in the ViewHolder annotations. The adapter builds one holder per newly inflated row, so this
 * binding runs once per row view and not when a row is recycled. unbind clears every field and may
 * be called only once.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zennotia.mobile.R;

public class SellItemItemEffectView$SellItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    public SellItemItemEffectView.SellItemAdapter.ViewHolder target;

    public SellItemItemEffectView$SellItemAdapter$ViewHolder_ViewBinding(SellItemItemEffectView.SellItemAdapter.ViewHolder target, View source) {
        this.target = target;

        // Every id is required: a row layout that lacks one throws while the holder is built, with
        // the field name in the message.
        target.txtItemPrice = Utils.findRequiredViewAsType(source, R.id.txtItemPrice, "field 'txtItemPrice'", TextView.class);
        target.txtItemBedroom = Utils.findRequiredViewAsType(source, R.id.txtItemBedroom, "field 'txtItemBedroom'", TextView.class);
        target.txtItemHname = Utils.findRequiredViewAsType(source, R.id.txtItemHname, "field 'txtItemHname'", TextView.class);
        target.txtItemAddress = Utils.findRequiredViewAsType(source, R.id.txtItemAddress, "field 'txtItemAddress'", TextView.class);
        target.txtItemUsecode = Utils.findRequiredViewAsType(source, R.id.txtItemUsecode, "field 'txtItemUsecode'", TextView.class);
        target.txtItemTotalsize = Utils.findRequiredViewAsType(source, R.id.txtItemTotalsize, "field 'txtItemTotalsize'", TextView.class);
        target.txtUpdateDate = Utils.findRequiredViewAsType(source, R.id.txtUpdateDate, "field 'txtUpdateDate'", TextView.class);
        target.txtUpdateTimes = Utils.findRequiredViewAsType(source, R.id.txtUpdateTimes, "field 'txtUpdateTimes'", TextView.class);
        target.imgItemPhoto = Utils.findRequiredViewAsType(source, R.id.imgItemPhoto, "field 'imgItemPhoto'", ImageView.class);
        // btnDetail is the only field bound as a plain View, so its class is not checked.
        target.btnDetail = Utils.findRequiredView(source, R.id.btnDetail, "field 'btnDetail'");
        target.popularIcon = Utils.findRequiredViewAsType(source, R.id.popularIcon, "field 'popularIcon'", TextView.class);
        target.edmIcon = Utils.findRequiredViewAsType(source, R.id.edmIcon, "field 'edmIcon'", TextView.class);
        // Underscored layout ids map to camel-case field names here and on the next line.
        target.textViewBrowseNum = Utils.findRequiredViewAsType(source, R.id.text_view_browse_num, "field 'textViewBrowseNum'", TextView.class);
        target.textViewContactNum = Utils.findRequiredViewAsType(source, R.id.text_view_contact_num, "field 'textViewContactNum'", TextView.class);
    }

    @Override
    public void unbind() {
        SellItemItemEffectView.SellItemAdapter.ViewHolder target = this.target;
        // Guards against a second unbind; the target reference is gone after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Releases all fourteen row views; the holder itself stays attached as the row view's tag.
        target.txtItemPrice = null;
        target.txtItemBedroom = null;
        target.txtItemHname = null;
        target.txtItemAddress = null;
        target.txtItemUsecode = null;
        target.txtItemTotalsize = null;
        target.txtUpdateDate = null;
        target.txtUpdateTimes = null;
        target.imgItemPhoto = null;
        target.btnDetail = null;
        target.popularIcon = null;
        target.edmIcon = null;
        target.textViewBrowseNum = null;
        target.textViewContactNum = null;
    }
}
