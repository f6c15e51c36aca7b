/*
 * Runs two supplied actions, first then second, on every text change of a field it watches. The
 * dialog is both the enclosing instance of the adapter superclass and a kept field.
 */
package com.zennotia.mobile.ui;

public class DualRunTextWatcher extends ItemDetailView.InquiryDialog.TextWatcherAdapter {
    public final Runnable firstAction;
    public final Runnable secondAction;
    public final ItemDetailView.InquiryDialog dialog;

    public DualRunTextWatcher(ItemDetailView.InquiryDialog dialog, Runnable firstAction, Runnable secondAction) {
        // The adapter is an inner class of InquiryDialog, so its constructor needs this qualified
        // form with an enclosing dialog instance.
        dialog.super();
        this.dialog = dialog;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.firstAction.run();
        this.secondAction.run();
    }
}
