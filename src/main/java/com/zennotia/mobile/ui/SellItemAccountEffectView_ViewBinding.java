/*
 * Binds the twelve view fields of a SellItemAccountEffectView from a source view by id and clears
 * them again in unbind. The constructor does every lookup at once, and each required lookup throws
 * if its id is absent, naming the field in the message. unbind can run only once, after which the
 * binding no longer holds the target.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zennotia.mobile.R;

public class SellItemAccountEffectView_ViewBinding implements Unbinder {
    public SellItemAccountEffectView target;

    public SellItemAccountEffectView_ViewBinding(SellItemAccountEffectView target, View source) {
        this.target = target;

        // Fields declared as plain View use findRequiredView; TextView fields use
        // findRequiredViewAsType, which also checks the view's class.
        target.mBtnGotoInstockActivity = Utils.findRequiredView(source, R.id.btnGotoInstockActivity, "field 'mBtnGotoInstockActivity'");
        target.sellItemBrowse = Utils.findRequiredViewAsType(source, R.id.sellItemBrowse, "field 'sellItemBrowse'", TextView.class);
        target.sellItemAdvance = Utils.findRequiredViewAsType(source, R.id.sellItemAdvance, "field 'sellItemAdvance'", TextView.class);
        target.sellItemPhoneCallBack = Utils.findRequiredViewAsType(source, R.id.sellItemPhoneCallBack, "field 'sellItemPhoneCallBack'", TextView.class);
        target.sellItemAdvancePhonecall = Utils.findRequiredViewAsType(source, R.id.sellItemAdvancePhonecall, "field 'sellItemAdvancePhonecall'", TextView.class);
        target.itemCount = Utils.findRequiredViewAsType(source, R.id.itemCount, "field 'itemCount'", TextView.class);
        target.itemCountBlock = Utils.findRequiredView(source, R.id.itemCountBlock, "field 'itemCountBlock'");
        target.itemCountBlockBottomDivider = Utils.findRequiredView(source, R.id.itemCountBlockBottomDivider, "field 'itemCountBlockBottomDivider'");
        target.browseCountTotal = Utils.findRequiredViewAsType(source, R.id.browseCountTotal, "field 'browseCountTotal'", TextView.class);
        target.contactTotal = Utils.findRequiredViewAsType(source, R.id.contactTotal, "field 'contactTotal'", TextView.class);
        target.btnCloseQueryRuleComment = Utils.findRequiredView(source, R.id.btnCloseQueryRuleComment, "field 'btnCloseQueryRuleComment'");
        target.btnCloseQueryRuleCommentBlock = Utils.findRequiredView(source, R.id.btnCloseQueryRuleCommentBlock, "field 'btnCloseQueryRuleCommentBlock'");
    }

    @Override
    public void unbind() {
        SellItemAccountEffectView target = this.target;
        // A second unbind throws instead of doing nothing, because target was nulled on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The local copy keeps the target reachable while its fields are nulled below; from here
        // on the binding holds no reference to the view.
        this.target = null;

        // Nulls exactly the fields set in the constructor. After this, a bindReport call or a
        // click handler on this target would read null fields.
        target.mBtnGotoInstockActivity = null;
        target.sellItemBrowse = null;
        target.sellItemAdvance = null;
        target.sellItemPhoneCallBack = null;
        target.sellItemAdvancePhonecall = null;
        target.itemCount = null;
        target.itemCountBlock = null;
        target.itemCountBlockBottomDivider = null;
        target.browseCountTotal = null;
        target.contactTotal = null;
        target.btnCloseQueryRuleComment = null;
        target.btnCloseQueryRuleCommentBlock = null;
    }
}
