/*
 * Runs one supplied action on every text change of the watched field. The dialog is the enclosing
 * instance for the inner adapter superclass and is also kept.
 */
package com.zennotia.mobile.ui;

public class SingleRunTextWatcher extends ItemDetailView.InquiryDialog.TextWatcherAdapter {
    public final Runnable onChange;
    public final ItemDetailView.InquiryDialog dialog;

    public SingleRunTextWatcher(ItemDetailView.InquiryDialog dialog, Runnable onChange) {
        // The qualified constructor call gives the inner adapter class its enclosing dialog.
        dialog.super();
        this.dialog = dialog;
        this.onChange = onChange;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.onChange.run();
    }
}
