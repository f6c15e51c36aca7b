/*
 * Connects a ReportDialog to its inflated view: the constructor fills four fields and wires the
 * confirm and cancel buttons to sure() and cancel(). unbind reverses all of this and may run only
 * once, because a second call finds target already null and throws.
 */
package com.zennotia.mobile.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zennotia.mobile.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportDialog_ViewBinding implements Unbinder {
    public ReportDialog target;
    public View sureView;
    public View cancelView;

    public ReportDialog_ViewBinding(final ReportDialog target, View source) {
        this.target = target;
        // A missing id, or a view of the wrong type, throws here with the named field in the
        // message.
        target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
        target.editOther = Utils.findRequiredViewAsType(source, R.id.edit_other, "field 'editOther'", EditText.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.textItemName = Utils.findRequiredViewAsType(source, R.id.text_item_name, "field 'textItemName'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.sure, "method 'sure'");
        this.sureView = view;
        // The debouncing listener ignores a second click that arrives before it re-enables itself
        // on the main thread, so a quick double tap calls sure() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sure();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
        this.cancelView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        ReportDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes any later unbind call fail the null check above.
        this.target = null;
        target.editText = null;
        target.editOther = null;
        target.radioGroup = null;
        target.textItemName = null;
        // Removing the click listeners drops the buttons' references back to the dialog.
        sureView.setOnClickListener(null);
        sureView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
