package com.zennotia.mobile.activity;

import android.content.DialogInterface;

/**
 * 動作：輸入範圍選項都沒輸入，監聽取消無效的輸入範圍的動作
 */
public class EmptyRangeDismissListener  implements DialogInterface.OnClickListener {

    public final RangeConfirmClickListener confirmListener;

    public EmptyRangeDismissListener(RangeConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Closes only this message; the range dialog stays open so both fields can be filled.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
