package com.zennotia.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 意見回饋: the member writes a kind, the feedback and a contact, and sends it (app.feedback.send).
 */
public class ProposalActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proposal);
        new ToolbarHelper(this).setTitle(getString(R.string.menu_feedback)).setProgressVisibility(View.GONE);
        findViewById(R.id.proposal_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void send() {
        String content = ((EditText) findViewById(R.id.proposal_content)).getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showShortToast(getString(R.string.proposal_empty));
            return;
        }
        adapter.sendFeedback(String.valueOf(((Spinner) findViewById(R.id.proposal_category)).getSelectedItem()),
                content, ((EditText) findViewById(R.id.proposal_contact)).getText().toString().trim(),
                ((CheckBox) findViewById(R.id.proposal_app)).isChecked());
    }

    /** The answer to app.proposal: thanks and close, or the error. */
    @Override
    public void onError(String message, String requestType) {
        if (message == null) {
            showShortToast(getString(R.string.proposal_sent));
            finish();
        } else {
            showShortToast(message);
        }
    }
}
