package com.zennotia.mobile.activity;

import android.content.DialogInterface;

/**
 * 動作：輸入範圍選項都沒輸入，監聽取消無效的輸入範圍的動作
 * Closes only the warning, leaving the range dialog open so both fields can be filled.
 */
public class EmptyRangeDismissListener implements DialogInterface.OnClickListener{
    private RangeConfirmListener confirm;
    public final RangeConfirmClickListener confirmListener;

    public EmptyRangeDismissListener(RangeConfirmListener confirm) {
        this.confirm = confirm;
        this.confirmListener = null;
    }

    public EmptyRangeDismissListener(RangeConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
