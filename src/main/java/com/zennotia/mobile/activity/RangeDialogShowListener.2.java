package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * 設定輸入範圍小視窗的監聽器
 */
public class RangeDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final String key;
    public final int index;
    public final SellSearchActivity2.OptionChoiceListener optionListener;

    public RangeDialogShowListener(SellSearchActivity2.OptionChoiceListener optionListener,
                                   AlertDialog alertDialog, String key, int index) {
        this.optionListener = optionListener;
        this.dialog = alertDialog;
        this.key = key;
        this.index = index;
    }

    /**
     * Replacing the positive button's handler after show stops it from closing the dialog by
     * itself; RangeConfirmClickListener decides when to dismiss.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new RangeConfirmClickListener(this));
    }

}
