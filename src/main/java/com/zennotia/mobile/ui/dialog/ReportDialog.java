/*
 * Shows a dialog for reporting an item: an item-name title, a radio group of choices and two text
 * fields. On confirm it passes both texts and the chosen option as a number from 1 to 4 to the
 * listener, then closes. setItemName must be called before the dialog is first shown, because
 * onCreate copies itemName into its view only once. setListener must be called before the user can
 * confirm, because sure() calls the listener directly.
 */
package com.zennotia.mobile.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotia.mobile.R;
import app.core.MainApplication;

public class ReportDialog extends Dialog {

    @BindView(R.id.edit_other)
    EditText editOther;

    @BindView(R.id.edit_text)
    EditText editText;
    public String itemName;
    public ReportListener listener;

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;

    @BindView(R.id.text_item_name)
    TextView textItemName;

    public interface ReportListener {
        void onReport(String text, Integer type, String otherText);
    }

    public ReportDialog(Context context) {
        super(context);
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * This overrides Dialog.cancel, so anything that cancels the dialog, a back press included,
     * just dismisses it.
     */
    @Override
    @OnClick(R.id.cancel)
    public void cancel() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated without a parent; binding has to follow inflation and come before
        // use, so the annotated fields point at these views.
        View content = getLayoutInflater().inflate(R.layout.dialog_report, null, false);
        ButterKnife.bind(this, content);
        this.textItemName.setText(this.itemName);
        // Checking the first option up front means a choice is already made when the dialog opens.
        this.radioGroup.check(R.id.radio_and);
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only clears focus from the field; returning false lets the framework's own
                // handling of the action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ReportDialog.this.editText.clearFocus();
                }
                return false;
            }
        });
        setContentView(content);
    }

    @OnClick(R.id.sure)
    public void sure() {
        int selectedId = this.radioGroup.getCheckedRadioButtonId();
        // -1 means no button in the group is checked; a short toast is shown and the dialog stays
        // open.
        if (selectedId == -1) {
            Toast.makeText(MainApplication.getAppContext(), "請選擇成交方式", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (selectedId) {
            // Each listed button maps to a fixed type number, 1 here; both texts are read at
            // confirm time and may be empty.
            case R.id.radio_and:
                this.listener.onReport(this.editText.getEditableText().toString(), 1, this.editOther.getEditableText().toString());
                dismiss();
                return;
            case 2131362967:
                this.listener.onReport(this.editText.getEditableText().toString(), 2, this.editOther.getEditableText().toString());
                dismiss();
                return;
            case 2131362968:
                this.listener.onReport(this.editText.getEditableText().toString(), 3, this.editOther.getEditableText().toString());
                dismiss();
                return;
            case 2131362969:
                this.listener.onReport(this.editText.getEditableText().toString(), 4, this.editOther.getEditableText().toString());
                dismiss();
                return;
            // An id that is not listed returns without calling the listener or closing the dialog.
            default:
                return;
        }
    }
}
