/*
 * Attaches the views of an ItemEffectActivity layout to the activity's fields. The constructor
 * looks up each view by resource id in source and stores it on target, so every id must exist in
 * that layout. unbind only drops the reference to target and leaves the activity's fields set; a
 * second call throws.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.zennotia.acmn.widget.TabLayoutFixed;
import com.zennotia.mobile.R;

import butterknife.internal.Utils;

public class ItemEffectActivity_ViewBinding implements Unbinder {
    public ItemEffectActivity target;

    /**
     * Each description string names the field it fills, so a lookup that fails on a missing view
     * or the wrong view type points at that field.
     */
    public ItemEffectActivity_ViewBinding(ItemEffectActivity target, View source) {
        this.target = target;

        target.mSellViewPagerContent = Utils.findRequiredViewAsType(source, R.id.view_pager_aimr_sell_content, "field 'mSellViewPagerContent'", ViewPager.class);
        target.mStartDate = Utils.findRequiredViewAsType(source, R.id.query_start_date, "field 'mStartDate'", TextView.class);
        target.mEndDate = Utils.findRequiredViewAsType(source, R.id.query_end_date, "field 'mEndDate'", TextView.class);
        target.btnQueryDateRangeSubmit = Utils.findRequiredView(source, R.id.btn_query_aimr_date_range_submit, "field 'btnQueryDateRangeSubmit'");
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tab_layout_aimr, "field 'mTabs'", TabLayoutFixed.class);
        target.sellTypeSellBlock = Utils.findRequiredView(source, R.id.block_sell_section_sale, "field 'sellTypeSellBlock'");
        target.sellTypeRentBlock = Utils.findRequiredView(source, R.id.block_sell_section_rent, "field 'sellTypeRentBlock'");
        target.sellDateRange = Utils.findRequiredView(source, R.id.block_sell_date_range, "field 'sellDateRange'");
        target.btnGotoMktAnalysis = Utils.findRequiredViewAsType(source, R.id.btn_goto_market_analysis, "field 'btnGotoMktAnalysis'", ImageView.class);

        target.rentTimeRange = Utils.findRequiredViewAsType(source, R.id.tv_rent_time_range, "field 'rentTimeRange'", TextView.class);
        target.rentItemBrowse = Utils.findRequiredViewAsType(source, R.id.text_rent_item_browse, "field 'rentItemBrowse'", TextView.class);
        target.rentItemAdvance = Utils.findRequiredViewAsType(source, R.id.text_rent_item_advance, "field 'rentItemAdvance'", TextView.class);
        target.rentItemPhoneCallBack = Utils.findRequiredViewAsType(source, R.id.text_rent_item_phone_call_back, "field 'rentItemPhoneCallBack'", TextView.class);
        target.rentItemAdvancePhonecall = Utils.findRequiredViewAsType(source, R.id.text_rent_item_phonecall, "field 'rentItemAdvancePhonecall'", TextView.class);
    }

    /**
     * Clearing target is the only effect; the bound views stay on the activity's fields.
     */
    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
    }
}
