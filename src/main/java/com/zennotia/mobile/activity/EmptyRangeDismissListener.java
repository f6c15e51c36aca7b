package com.zennotia.mobile.activity;

import android.content.DialogInterface;

/**
 * Closes only the warning, leaving the range dialog open for correction.
 */
public class EmptyRangeDismissListener implements DialogInterface.OnClickListener{
    private RangeConfirmListener confirm;

    public EmptyRangeDismissListener(RangeConfirmListener confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
