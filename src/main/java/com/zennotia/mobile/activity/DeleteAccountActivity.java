/*
 * Runs the screen where a logged-in member deletes their account, optionally after answering a
 * one-question exit survey. The delete button works only when the confirmation checkbox is ticked
 * (checked) and a member is logged in (allowed). Its red or gray background shows that state.
 * SurveyDialog reads the survey JSON from MemberManager and shows a non-cancelable dialog. Its
 * radio buttons and free-text field all write the activity's shared choice field. After a
 * confirmation, the delete handler sends "app.member.delete", attaching choice as the "choices"
 * list when the survey is complete. A true "result" then shows the account-deleted dialog, and any
 * other result shows the server's message.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.ToolbarHelper;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields through the generated
     * DeleteAccountActivity_ViewBinding, so they stay null until then.
     */
    @BindView(R.id.delete_account_btn)
    View deleteAccountBtn;
    @BindView(R.id.info_block)
    View infoBlock;
    @BindView(R.id.delete_checkbox)
    CheckBox checkboxBtn;
    public ToolbarHelper titleBar;
    /**
     * Holds the survey answer, written by the radio listeners, the text watcher and setChoice; it
     * is sent as the single entry of the "choices" list and starts empty.
     */
    public String choice = "";
    /**
     * Mirrors the checkbox, and only the listener attached when a member is logged in updates it.
     */
    public boolean checked;
    /**
     * Set once in onCreate from hasLoggedInMember().
     */
    public boolean allowed;

    /**
     * Changes only the background; clicks are filtered separately by isDeleteEnabled in the click
     * handler, so this must run after every change to checked or allowed to keep the look in step.
     */
    public final void updateDeleteButton() {
        AndroidUtils.setViewBackground(deleteAccountBtn, getResources().getDrawable(
                isDeleteEnabled() ? R.drawable.button_red : R.drawable.button_gray));
    }

    /**
     * When hasLoggedInMember() is false the checkbox is made unclickable, so checked never turns
     * true and deletion stays disabled.
     */
    public final boolean isDeleteEnabled() {
        return checked && allowed;
    }

    /**
     * Shown after the server confirms deletion. It cannot be cancelled, so the only way out is the
     * button, which runs dropMemberAndRestart().
     */
    public final void showAccountDeletedDialog() {
        // Custom title: a vertical, centered layout with an icon above a bold text line.
        LinearLayout dialogTitle = new LinearLayout(getContext());
        dialogTitle.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialogTitle.setOrientation(LinearLayout.VERTICAL);
        dialogTitle.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(R.drawable.ic_success);
        dialogTitle.addView(iconView);
        // The icon is 32dp square with 16dp above and below, converted to pixels by dpToPx.
        LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(dpToPx(32), dpToPx(32));
        image.setMargins(image.leftMargin, dpToPx(16), image.rightMargin, dpToPx(16));
        iconView.setLayoutParams(image);

        TextView titleView = new TextView(getContext());
        titleView.setText("帳號已刪除");
        titleView.setTypeface(null, Typeface.BOLD);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
        // scaled a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little));
        titleView.setGravity(Gravity.CENTER);
        dialogTitle.addView(titleView);

        final AlertDialog deletedDialog = new AlertDialog.Builder(this)
                .setCustomTitle(dialogTitle)
                .setMessage("\n本手機將幫您登出APP星河帳戶，您無法再以該手機登入原帳號使用。期待與您再次相見\n")
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dropMemberAndRestart();
                    }
                })
                .create();
        deletedDialog.setCancelable(false);
        // The button and message views are not set up until show(), so the styling waits for the
        // show listener.
        deletedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button ok = deletedDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The casts depend on the platform dialog layout, with the button bar a
                // LinearLayout inside a FrameLayout; any other layout would throw
                // ClassCastException here.
                LinearLayout buttonLayout = (LinearLayout) ok.getParent();
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
                int margin = dpToPx(6);
                // With margin = 6dp in pixels, the bar gets 6dp on the left, top and right and
                // 12dp at the bottom.
                layoutParams.setMargins(margin, margin, margin, 2 * margin);
                buttonLayout.setLayoutParams(layoutParams);

                ok.setBackground(getResources().getDrawable(R.drawable.button_red));
                ok.setTextColor(Color.WHITE);
                // The size is passed as raw pixels, so the text is 6dp tall whatever the user's
                // font scale.
                ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(6));
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) ok.getLayoutParams();
                // The button fills the button bar instead of wrapping its text.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ok.setLayoutParams(params);

                // The message is centered to match the centered title.
                TextView messageView = (TextView) deletedDialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
        deletedDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        // Must run before any bound view is touched, because it fills the @BindView fields.
        ButterKnife.bind(this);

        titleBar = new ToolbarHelper(this).setTitle(getString(R.string.content_delete_account));
        // A tap on the info block runs refreshUiState.
        infoBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUiState();
            }
        });
        // The listener is attached only for a logged-in member; otherwise the checkbox cannot be
        // clicked, so checked stays false.
        if (hasLoggedInMember()) {
            checkboxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked = isChecked;
                    updateDeleteButton();
                }
            });
        } else {
            checkboxBtn.setClickable(false);
        }

        // checked is still false here, so this first updateDeleteButton always paints the button
        // gray.
        allowed = hasLoggedInMember();
        updateDeleteButton();

        // The constructor loads the survey and builds its views at once, but the dialog appears
        // only through showIfValid at the end of onCreate; the delete handler reuses this instance
        // to decide whether to send choices.
        final SurveyDialog survey = new SurveyDialog();
        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gray button still gets clicks, so this guard ignores them until both
                // conditions hold.
                if (!isDeleteEnabled()) {
                    return;
                }

                // The neutral button has no listener, so it only closes the confirmation.
                AlertDialog confirm = AndroidUtils
                        .createTitledMessageDialog(getContext(), "提醒", "是否確定刪除?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // attr stays null when the survey is incomplete, so the request
                                // carries no choices; with a complete survey and choice "X" it
                                // becomes {"choices": ["X"]}.
                                Map<String, Object> attr = null;
                                if (!survey.isIncomplete() &&
                                        StringUtils.isEmpty(choice)) {
                                    finish();
                                }
                                if (!survey.isIncomplete()) {
                                    if (StringUtils.isEmpty(choice)) {
                                        finish();
                                    }

                                    attr = new HashMap<String, Object>();
                                    attr.put("choices", Arrays.asList(choice));
                                }
                                // The callback takes its context from the activity; the request is
                                // named "app.member.delete" and carries attr.
                                RequestTask request = new RequestTask(new RequestTask.RequestCallback() {
                                    @Override
                                    public Context getContext() {
                                        return DeleteAccountActivity.this.getContext();
                                    }

                                    @Override
                                    public void onRequestSuccess(ApiResult result) {
                                        // Expects a JSON object with a boolean "result"; when that
                                        // is false it also expects a "message" string to display.
                                        JsonObject json = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
                                        if (json.get("result").getAsBoolean()) {
                                            showAccountDeletedDialog();
                                        } else {
                                            // The OK button only closes this message, so the user
                                            // stays on the screen and can retry.
                                            AlertDialog dialog = new AlertDialog.Builder(getContext())
                                                    .setMessage(json.get("message").getAsString())
                                                    .setPositiveButton("確定", null)
                                                    .setCancelable(false)
                                                    .create();
                                            dialog.show();
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(ApiResult result) {
                                        // A failed request only shows a toast. Nothing closes
                                        // the screen, so the user can try again.
                                        showShortToast("系統錯誤，請稍後再試，謝謝");
                                    }
                                }, "app.member.delete", attr);
                                request.start();
                            }
                        })
                        .setNeutralButton("取消", null)
                        .create();
                // Colors the confirmation's buttons before it is shown.
                AndroidUtils.styleDialogButtons(getContext(), confirm, Color.BLUE, Color.RED);
                confirm.show();
            }
        });
        // The survey is shown last, after the delete listener is set, and only if it loaded a
        // title and at least one choice.
        survey.showIfValid();
    }

    /**
     * An inner, non-static class, so it writes the activity's choice and can call finish() on it.
     */
    public class SurveyDialog {

        public AlertDialog dialog;
        public EditText answerInput;
        /**
         * Maps view id to radio button in insertion order, which is the JSON choice order; the
         * order matters because the last key marks the free-text option.
         */
        public Map<Integer, RadioButton> radioButtons = new LinkedHashMap<Integer, RadioButton>();
        /**
         * Choice labels from the survey's first question, in JSON order.
         */
        public List<String> choices = new ArrayList<String>();
        public String topic;
        public String title;
        public String description;
        public boolean multiple;
        /**
         * Id of the last clicked radio button, starting at 0; it is compared on each click to tell
         * whether the selection changed.
         */
        public int selectedId;

        /**
         * loadSurvey must run first so isIncomplete can decide; when it returns true, no views or
         * dialog are built and dialog stays null, which is why showIfValid checks isIncomplete
         * again.
         */
        public SurveyDialog() {
            loadSurvey();
            if (isIncomplete()) return;

            // Html.fromHtml renders the <br/> tags that loadSurvey put in place of literal \n
            // sequences.
            View layout = getLayoutInflater().inflate(
                    R.layout.objind_survey_layout, null);
            ((TextView) layout.findViewById(R.id.sv_title)).setText(Html.fromHtml(title));
            ((TextView) layout.findViewById(R.id.sv_description)).setText(Html.fromHtml(description));
            ((TextView) layout.findViewById(R.id.sv_topic)).setText(Html.fromHtml(topic));

            // A touch anywhere on the layout hides the keyboard, using the outer activity.
            layout.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(getOuter()));

            // set answer field
            EditText answerInput = (EditText) layout
                    .findViewById(R.id.sv_choice_answer);
            // The local variable shadows the field; storing it lets the radio and Next listeners
            // reach the same view.
            this.answerInput = answerInput;
            // Hidden until the last (free-text) option is picked.
            answerInput.setVisibility(View.GONE);

            final Button nextButton = (Button) layout.findViewById(R.id.sv_next_button);
            // Cancelling the survey closes the dialog and finishes the activity, so no deletion is
            // possible without answering.
            layout.findViewById(R.id.question_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getDialog().isShowing()) {
                                getDialog().cancel();
                            }
                            finish();
                        }
                    });

            // set choices
            buildRadioButtons(nextButton);

            // Adding the buttons to one RadioGroup lets it keep only one checked at a time, in the
            // choice order of the map.
            RadioGroup radioGroup = (RadioGroup) layout
                    .findViewById(R.id.sv_choice_group);
            Iterator<Integer> iter = radioButtons.keySet().iterator();
            while (iter.hasNext()) {
                int radioId = iter.next();
                radioGroup.addView(radioButtons.get(radioId));
            }

            // button string listener
            answerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String answer = s.toString();
                    choice = answer;
                    setButtonEnabled(nextButton, !StringUtils.isEmpty(answer));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            // focus listener
            answerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AndroidUtils.setKeyboardVisible((EditText) v, DeleteAccountActivity.this, true);
                    } else {
                        AndroidUtils.setKeyboardVisible((EditText) v, DeleteAccountActivity.this, false);
                    }
                }
            });
            // Not cancelable, so back or an outside tap cannot close it; only the cancel view or
            // Next does.
            dialog =
                    new AlertDialog.Builder(DeleteAccountActivity.this)
                            .setView(layout)
                            .setCancelable(false)
                            .create();

            // set next button
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Prefers the choice already set by a radio or typing, and falls back to the
                    // field text.
                    String answer = !StringUtils.isEmpty(choice) ? choice : answerInput.getText().toString();
                    // The answer is stored and the dialog closed only when Next is enabled and the
                    // answer is non-empty; choice then stays set for the delete request.
                    if (nextButton.isEnabled() && !StringUtils.isEmpty(answer)) {
                        setChoice(answer);
                        getDialog().cancel();
                    }
                }
            });

            // Next starts disabled until an option is picked.
            setButtonEnabled(nextButton, false);
        }

        /**
         * Keeps the enabled flag and background in step: blue when enabled, gray when not.
         */
        public final void setButtonEnabled(Button button, boolean enabled) {
            button.setEnabled(enabled);
            AndroidUtils.setViewBackground(button, getResources().getDrawable(
                    enabled ? R.drawable.button_blue : R.drawable.button_gray));
        }

        /**
         * Builds one radio button per choice in a local map and swaps it into the field at the
         * end; the click listeners read getRadioButtons() only at click time, when the map is
         * complete.
         */
        public final void buildRadioButtons(final Button nextButton) {
            LinkedHashMap<Integer, RadioButton> radioButtons = new LinkedHashMap<Integer, RadioButton>();
            for (int i = 0; i < choices.size(); i++) {
                String choice = choices.get(i);
                RadioButton radioButton = new RadioButton(DeleteAccountActivity.this);
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        13.0F);
                radioButton.setTextColor(Color
                        .parseColor("#333333"));
                // Tints the radio circle with the same color in every state.
                radioButton.getButtonDrawable().setColorFilter(Color.parseColor("#0C87DD"), PorterDuff.Mode.SRC_ATOP);
                // Ids from nextViewId() key the map, so they must be unique among the
                // choices.
                int id = nextViewId();
                radioButton.setId(id);
                radioButtons.put(id, radioButton);
                radioButton.setText(choice);

                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With choices [A, B, Other] and ids k1, k2, k3, only a click on k3 counts
                        // as the free-text option; with a single choice, that only option is the
                        // free-text one.
                        Set<Integer> keys = getRadioButtons().keySet();
                        Integer[] keyArray = keys.toArray(new Integer[keys.size()]);

                        // the last option takes a typed-in answer
                        boolean userInput = v.getId() == keyArray[keys
                                .size() - 1];
                        // Computed before setSelectedId so it compares against the previous
                        // selection.
                        boolean choiceChanged = getSelectedId() != v.getId();
                        setSelectedId(v.getId());
                        answerInput
                                .setVisibility(userInput ? View.VISIBLE
                                        : View.GONE);

                        if (userInput) {
                            answerInput.requestFocus();
                            // Re-clicking the free-text option keeps the earlier text, while
                            // switching to it clears choice to ""; setText then fires the text
                            // watcher, which writes choice again and sets the Next state.
                            answerInput
                                    .setText(setChoice(choiceChanged ? "" : DeleteAccountActivity.this.choice));
                            setButtonEnabled(nextButton, !StringUtils.isEmpty(DeleteAccountActivity.this.choice));
                            nextButton.setText("提交");
                        } else {
                            AndroidUtils.hideKeyboard(answerInput);
                            // A fixed option is a full answer, so Next is enabled at once and
                            // choice becomes the button's label.
                            setButtonEnabled(nextButton, true);
                            setChoice(((RadioButton) getRadioButtons().get(
                                    v.getId())).getText().toString());
                            nextButton.setText("下一步");
                        }
                    }
                });
            }
            // Replaces the field only after every button and listener exists.
            this.radioButtons = radioButtons;
        }

        /**
         * Reads title, description, questions[0].topic, questions[0].multiple and
         * questions[0].choices, and uses only the first question.
         */
        public final void loadSurvey() {
            // Reset first so an absent survey leaves choices empty, which makes isIncomplete true.
            choices = new ArrayList<String>();
            if (getMember() == null) finish();
            String svJson = new MemberManager(DeleteAccountActivity.this).getDelActQuestions();
            // On an empty or null string, title stays null and the survey counts as incomplete.
            if (StringUtils.isEmpty(svJson)) return;

            JsonObject survey = new JsonParser().parse(svJson).getAsJsonObject();
            // The regex matches a backslash followed by n (two characters), not a newline, so
            // "a\nb" written that way becomes "a<br/>b".
            title = survey.get("title").getAsString().replaceAll("\\\\n", "<br/>");
            description = survey.get("description").getAsString().replaceAll("\\\\n", "<br/>");
            JsonArray questions = survey.get("questions").getAsJsonArray();
            JsonObject question = questions.get(0).getAsJsonObject();
            topic = question.get("topic").getAsString().replaceAll("\\\\n", "<br/>");
            multiple = question.get("multiple").getAsBoolean();
            JsonArray choices = question.get("choices").getAsJsonArray();
            for (int i = 0; i < choices.size(); i++) {
                this.choices.add(choices.get(i).getAsString());
            }
        }

        /**
         * Only title and choices are checked; description and topic are not.
         */
        public final boolean isIncomplete() {
            return StringUtils.isEmpty(title) || choices.isEmpty();
        }

        public void showIfValid() {
            if (isIncomplete()) return;
            dialog.show();
        }

        final AlertDialog getDialog() {
            return dialog;
        }

        final Map<Integer, RadioButton> getRadioButtons() {
            return radioButtons;
        }

        final DeleteAccountActivity getOuter() {
            return DeleteAccountActivity.this;
        }

        int getSelectedId() {
            return selectedId;
        }

        /**
         * Returns the assigned id.
         */
        int setSelectedId(int id) {
            return selectedId = id;
        }

        /**
         * Writes the activity's choice and returns it, so a call can feed setText directly.
         */
        String setChoice(String answer) {
            return choice = answer;
        }
    }
}
