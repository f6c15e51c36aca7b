package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Installs RangeConfirmListener on the positive button once the range dialog shows. A click then
 * validates the input and only dismisses the dialog when the range is accepted.
 */
public class RangeDialogShowListener implements DialogInterface.OnShowListener {
    public final RentSearchActivity2.SingleChoiceListener listener;
    public final AlertDialog dialog;
    public final String key;
    public final int which;
    public final RentSearchActivity2 owner;

    public RangeDialogShowListener (RentSearchActivity2.SingleChoiceListener listener, RentSearchActivity2 owner, AlertDialog dialog, String key, int which) {
        this.listener = listener;
        this.owner = owner;
        this.dialog = dialog;
        this.key = key;
        this.which = which;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new RangeConfirmListener(this));

    }
}
