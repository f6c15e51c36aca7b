package com.zennotia.mobile.activity;

import android.content.DialogInterface;

/**
 * 動作：輸入範圍不正確時，取消無效的輸入範圍的動作
 * Closes only the warning, leaving the range dialog open with the entered values kept.
 */
public class InvalidRangeDismissListener implements DialogInterface.OnClickListener {
    private RangeConfirmListener confirm;
    public final RangeConfirmClickListener confirmListener;

    public InvalidRangeDismissListener(RangeConfirmListener confirm) {
        this.confirm = confirm;
        this.confirmListener = null;
    }

    public InvalidRangeDismissListener(RangeConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
