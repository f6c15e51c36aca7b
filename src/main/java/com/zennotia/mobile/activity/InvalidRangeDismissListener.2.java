package com.zennotia.mobile.activity;

import android.content.DialogInterface;

/**
 * 動作：輸入範圍不正確時，取消無效的輸入範圍的動作
 */
public class InvalidRangeDismissListener implements DialogInterface.OnClickListener {

    public final RangeConfirmClickListener confirmListener;

    public InvalidRangeDismissListener(RangeConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Dismisses just this message; the range dialog stays open with the entered values kept.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
