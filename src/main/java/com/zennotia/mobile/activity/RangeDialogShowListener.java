package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * 設定輸入範圍小視窗的監聽器
 * Installs the range check on the positive button once the range dialog shows: RangeConfirmListener
 * for RentSearchActivity2, RangeConfirmClickListener for SellSearchActivity2. A click then
 * validates the input and only dismisses the dialog when the range is accepted.
 */
public class RangeDialogShowListener implements DialogInterface.OnShowListener {
    public final RentSearchActivity2.SingleChoiceListener listener;
    public final AlertDialog dialog;
    public final String key;
    public final int which;
    public final RentSearchActivity2 owner;
    public final int index;
    public final SellSearchActivity2.OptionChoiceListener optionListener;

    public RangeDialogShowListener (RentSearchActivity2.SingleChoiceListener listener, RentSearchActivity2 owner, AlertDialog dialog, String key, int which) {
        this.listener = listener;
        this.owner = owner;
        this.dialog = dialog;
        this.key = key;
        this.which = which;
        this.index = which;
        this.optionListener = null;
    }

    public RangeDialogShowListener(SellSearchActivity2.OptionChoiceListener optionListener,
                                   AlertDialog alertDialog, String key, int index) {
        this.optionListener = optionListener;
        this.dialog = alertDialog;
        this.key = key;
        this.index = index;
        this.which = index;
        this.listener = null;
        this.owner = null;
    }

    /**
     * Replacing the positive button's handler after show stops it from closing the dialog by
     * itself; the confirm listener decides when to dismiss.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(optionListener != null ? new RangeConfirmClickListener(this) : new RangeConfirmListener(this));

    }
}
