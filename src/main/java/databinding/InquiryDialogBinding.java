package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zennotia.mobile.R;

/**
 * The views of layout inquiry_dialog (the question form of a listing), as view binding generates
 * them.
 */
public final class InquiryDialogBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView messageTitleText;
    public final EditText messageInput;
    public final TextView wordCountText;
    public final View nameField;
    public final EditText nameInput;
    public final TextView nameErrorText;
    public final RadioButton maleRadio;
    public final RadioButton femaleRadio;
    public final EditText phoneInput;
    public final TextView phoneErrorText;
    public final ImageView contactImage;
    public final TextView contactNameText;
    public final TextView contactIdentText;
    public final View licenseVerifyBadge;
    public final View highResponseBadge;
    public final TextView communityText;
    public final TextView companyText;
    public final TextView franchiseNameText;
    public final TextView agreementText;
    public final View submitButton;
    public final View closeButton;

    private InquiryDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        messageTitleText = rootView.findViewById(R.id.inquiry_message_title);
        messageInput = rootView.findViewById(R.id.inquiry_message);
        wordCountText = rootView.findViewById(R.id.inquiry_word_count);
        nameField = rootView.findViewById(R.id.inquiry_name_field);
        nameInput = rootView.findViewById(R.id.inquiry_name);
        nameErrorText = rootView.findViewById(R.id.inquiry_name_error);
        maleRadio = rootView.findViewById(R.id.inquiry_male);
        femaleRadio = rootView.findViewById(R.id.inquiry_female);
        phoneInput = rootView.findViewById(R.id.inquiry_phone);
        phoneErrorText = rootView.findViewById(R.id.inquiry_phone_error);
        contactImage = rootView.findViewById(R.id.inquiry_contact_image);
        contactNameText = rootView.findViewById(R.id.inquiry_contact_name);
        contactIdentText = rootView.findViewById(R.id.inquiry_contact_ident);
        licenseVerifyBadge = rootView.findViewById(R.id.inquiry_license_verify);
        highResponseBadge = rootView.findViewById(R.id.inquiry_high_response);
        communityText = rootView.findViewById(R.id.inquiry_community);
        companyText = rootView.findViewById(R.id.inquiry_company);
        franchiseNameText = rootView.findViewById(R.id.inquiry_franchise_name);
        agreementText = rootView.findViewById(R.id.inquiry_agreement);
        submitButton = rootView.findViewById(R.id.inquiry_submit);
        closeButton = rootView.findViewById(R.id.inquiry_close);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static InquiryDialogBinding inflate(LayoutInflater inflater) {
        return new InquiryDialogBinding((LinearLayout) inflater.inflate(R.layout.inquiry_dialog, null, false));
    }
}
