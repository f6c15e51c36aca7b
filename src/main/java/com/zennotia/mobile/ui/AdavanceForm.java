/*
 * Binds to the inflated form view, wires the submit and close buttons, and prefills the inputs in
 * the constructor. On submit it checks the name and a mobile number, builds the request map, lets
 * the host add fields, saves the buyer's details as a draft for next time, and sends the request
 * through ItemInquiryManager. The reply closes the loading dialog, shows either a toast or a
 * message dialog, and is passed on to the host. The host supplies the item, the referer and the
 * result handling through AdvanceFormCallback.
 */
package com.zennotia.mobile.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.ItemInquiryManager;
import com.zennotia.mobile.mgr.MemberManager;

import org.apache.commons.lang3.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reservation form of a listing (advance_form2): the buyer's name, phone, e-mail and message,
 * a visit or a call back. It sends item.advance.contact and shows the answer.
 */
public class AdavanceForm {

    public interface AdvanceFormCallback {
        String getReferer();

        void onClose(View view);

        /** The request's fields, before it is sent; the host may add its own. */
        void onSubmit(Map<String, Object> data);

        void onResult(String hid, String ehid, Boolean isLoggedIn, String errorMessage);

        String getPageKey();

        boolean isSaleMode();

        Item getItem();

        int getIndex();
    }

    public final View view;
    public final AdvanceFormCallback callback;
    public final BaseActivity activity;
    public final EditText nameInput;
    public final EditText telInput;
    public final EditText emailInput;
    public final EditText messageInput;
    public final RadioButton maleRadio;
    public final RadioButton femaleRadio;
    public final CheckBox visitCheck;

    /**
     * The view must contain every advance_* id used here; findViewById returns null for a missing
     * id, and the first use of that field then throws.
     */
    public AdavanceForm(View view, AdvanceFormCallback callback, BaseActivity activity) {
        this.view = view;
        this.callback = callback;
        this.activity = activity;
        nameInput = view.findViewById(R.id.advance_name);
        telInput = view.findViewById(R.id.advance_tel);
        emailInput = view.findViewById(R.id.advance_email);
        messageInput = view.findViewById(R.id.advance_message);
        maleRadio = view.findViewById(R.id.advance_male);
        femaleRadio = view.findViewById(R.id.advance_female);
        visitCheck = view.findViewById(R.id.advance_visit);
        view.findViewById(R.id.advance_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        view.findViewById(R.id.advance_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdavanceForm.this.callback.onClose(v);
            }
        });
        // Runs once at construction so the form opens already filled; call it again whenever the
        // member changes.
        refresh();
    }

    /** Fills the fields from the member, else from what the buyer last sent. */
    public void refresh() {
        // A signed-in member takes priority, and the saved draft is read only when there is no
        // member.
        MemberManager memberManager = new MemberManager(activity);
        Member member = memberManager.getMember();
        Map<String, Object> draft = memberManager.getResvFormData();
        String name = null;
        String tel = null;
        String email = null;
        boolean female = false;
        if (member != null) {
            name = member.getFullname();
            tel = member.getTel2();
            email = member.getEmail();
            // A sex value of 1 selects the female radio, matching the "1" salutation that submit
            // saves in the draft.
            female = member.getSex() != null && member.getSex().shortValue() == 1;
        } else if (draft != null) {
            name = (String) draft.get("name");
            tel = (String) draft.get("tel");
            email = (String) draft.get("email");
            female = "1".equals(draft.get("sex"));
        }
        // defaultString turns null into "", so a field with no value is cleared instead of keeping
        // old text.
        nameInput.setText(StringUtils.defaultString(name));
        telInput.setText(StringUtils.defaultString(tel));
        emailInput.setText(StringUtils.defaultString(email));
        (female ? femaleRadio : maleRadio).setChecked(true);
    }

    public void submit() {
        // Trimmed, so a name made only of spaces counts as empty.
        final String name = nameInput.getText().toString().trim();
        final String tel = telInput.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            activity.showShortToast(activity.getString(R.string.advance_name_empty));
            return;
        }
        // Accepts exactly ten digits starting with 09, e.g. 0912345678; spaces, dashes or a +886
        // prefix are rejected.
        if (!tel.matches("^09\\d{8}$")) {
            activity.showShortToast(activity.getString(R.string.advance_tel_invalid));
            return;
        }
        String salutation = femaleRadio.isChecked() ? "1" : "0";
        // A LinkedHashMap keeps the fields in insertion order.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", name);
        data.put("email", emailInput.getText().toString().trim());
        data.put("tel", tel);
        data.put("salutation", salutation);
        data.put("isAdvance", visitCheck.isChecked() ? "1" : "0");
        // The message is sent untrimmed, unlike the other inputs.
        data.put("message", messageInput.getText().toString());
        // Whatever the host adds goes into the same map that is sent.
        callback.onSubmit(data);

        // The draft is saved before the request goes out, so it is kept even when sending fails.
        // The visit flag and the message are not part of it.
        Map<String, Object> draft = new LinkedHashMap<>();
        draft.put("name", name);
        draft.put("sex", salutation);
        draft.put("email", data.get("email"));
        draft.put("tel", tel);
        new MemberManager(activity).saveResvFormData(draft);

        final Item item = callback.getItem();
        // Every reply path closes this dialog first.
        activity.showDefaultLoadingDialog();
        new ItemInquiryManager(activity).sendAdvanceContact(item.getHid(), null, data, null, null, callback.getReferer(),
                new ItemInquiryManager.AdvanceContactCallback() {
                    @Override
                    public void onResult(String message, String advanceNo, String itemBrand, Boolean isRecom, String errMsg) {
                        activity.dismissLoadingDialog();
                        // Any non-empty errMsg is shown as a generic failure text, not the
                        // server's own message.
                        if (StringUtils.isNotEmpty(errMsg)) {
                            activity.showShortToast(activity.getString(R.string.advance_failed_message));
                        } else {
                            new AlertDialog.Builder(activity).setMessage(message)
                                    .setPositiveButton(R.string.ok, null).show();
                        }
                        // Called on success and failure alike, and the login state is read again
                        // at reply time.
                        callback.onResult(String.valueOf(item.getHid()), item.geteHid(),
                                new MemberManager(activity).getMember() != null, errMsg);
                    }
                });
    }
}
