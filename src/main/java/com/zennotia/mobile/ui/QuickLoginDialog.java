/*
 * Runs a bottom-sheet phone login: the user types a phone number, requests a verification code,
 * types the code and logs in. Text watchers on both inputs call validateInputs, which derives
 * phoneStatus and codeStatus and passes them to updateState; updateState recolours the fields and
 * decides canLogin. Sending a code calls app.member.verify.send, locks the phone field and starts
 * a countdown whose finish unlocks it. Login calls app.member.verify.login, then
 * MemberManager.logout, and in that callback saves the member, refreshes the FCM token, shows a
 * success popup and, a second later, notifies the listener and closes the sheet. The constructor
 * must run first, since it inflates the views every other method uses.
 */
package com.zennotia.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AndroidUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.QuickLoginResponseData;
import com.zennotia.mobile.data.VeryfyCodeResponseData;
import com.zennotia.mobile.mgr.FcmTokenManager;
import com.zennotia.mobile.mgr.MemberManager;

import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import androidx.core.content.ContextCompat;

/**
 * class {@code QuickLoginDialog}
 * 快速登入底部表單
 */
public class QuickLoginDialog {

    /**
     * ini allows a code request; reqverycode is set by beginSendCode while a request or countdown
     * runs, and it blocks send-button taps and phone restyling in validateInputs.
     */
    public enum Step {ini, reqverycode}

    // ==============================================================
    // Constants
    // ==============================================================

    /**
     * drawable resources constants
     */
    public final int
            enable_btn_color_res = 2131231600,
            disable_btn_color_res = 2131231602,
            send_enable_color_res = 2131231650,
            send_disable_color_res = 2131231651,
            phone_input_normal_res = 2131231596,
            phone_input_error_res = 2131231597,
            code_input_normal_res = 2131231596,
            code_input_error_res = 2131231597;

    /**
     * strings
     */
    public final String
            invalid_phone_toast = "請填寫正確的手機號碼",
            code_sent_fmt = "驗證碼已發送至 %s",
            remaining_send_fmt = "發送剩餘%s次",
            get_verycode = "獲得驗證碼",
            send_countdown_fmt = "重新發送%ss";
    // ----------------------------------------------------------------
    // Define
    // ----------------------------------------------------------------

    /**
     * logger
     */
    public final Logger logger = LoggerFactory.getLogger(QuickLoginDialog.class);

    // ==============================================================
    // const/var
    // ==============================================================

    /**
     * context & host activity reference
     */
    public Context context;
    /**
     * Used for keyboard observation, toasts and keyboard display; the constructor also takes
     * context from it.
     */
    public BaseActivity hostActivity;

    /**
     * interface reference
     */
    public OnQuickLoginListener listener;

    /**
     * view components
     */
    public Dialog sheetDialog;
    public View
            sheetView, contentView,
            closeButton, clearPhoneButton;
    public TextView
            phoneErrorView, codeHintView,
            sendCodeButton, codeErrorView;
    public EditText phoneInput, codeInput;
    /**
     * Its background is switched between the enable and disable drawables by updateState; clicks
     * are ignored unless canLogin is true.
     */
    public View loginButton;

    /**
     * Goes back to ini on any phone edit, on reset, and in onCountdownFinished only while sends
     * remain.
     */
    public Step step = Step.ini;

    /**
     * extra parameters
     */
    public Map extraParams;

    /**
     * phone input validation status
     * -1 : not edit yet.
     * 1: valid, 0: invalid
     */
    public int phoneStatus = -1;

    /**
     * verification code status
     * -1 : not yet.
     * 1: valid, 2: entered, 0/3: error
     */
    public int codeStatus = -1;
    /**
     * login status
     * true: phone valid and code entered
     */
    public boolean canLogin = false;

    /**
     * allow times
     */
    public int allowTimes = -1;

    // ==============================================================
    // inner classes - callback
    // ==============================================================

    /**
     * interface : login success callback
     */
    public interface OnQuickLoginListener {
        /**
         * Receives extraParams exactly as stored by withExtraParams, which is null if that was
         * never called.
         */
        void onSuccess(Map params);
    }

    // ==============================================================
    // inner classes - TextWatcher
    // ==============================================================

    public abstract class SimpleTextWatcher implements TextWatcher {
        /**
         * Empty bodies so the phone and code watchers only implement onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class PhoneTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any phone edit returns to ini and clears the code, so a code fetched for one number
            // is never submitted with another.
            step = Step.ini;
            // Clearing the code fires CodeTextWatcher too, so validation runs again from there.
            codeInput.setText("");
            // Setting -1 lifts the "no sends left" greying in updateState, which only applies at
            // exactly 0.
            allowTimes = -1;
            validateInputs();
        }
    }

    public class CodeTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing a new code hides any server error and restores the normal background before
            // statuses are recomputed.
            codeErrorView.setVisibility(View.GONE);
            setViewColor(codeInput, code_input_normal_res);
            validateInputs();
        }
    }

    // ==============================================================
    // constructor
    // ==============================================================

    public QuickLoginDialog(BaseActivity hostActivity, OnQuickLoginListener listener) {
        this.hostActivity = hostActivity;
        // Fields are set before init because createSheet needs context and bindListeners needs
        // hostActivity.
        this.context = hostActivity.getContext();
        this.listener = listener;
        init();
    }

    // ==============================================================
    // public methods
    // ==============================================================

    public QuickLoginDialog withExtraParams(Map extraParams) {
        // Stores the map by reference and returns this for chaining, e.g. new QuickLoginDialog(a,
        // l).withExtraParams(m).
        this.extraParams = extraParams;
        return this;
    }

    /**
     * Resets only the state fields, not the views; reset pairs it with clearAll to do both.
     */
    public void resetState() {
        step = Step.ini;
        phoneStatus = -1;
        codeStatus = -1;
        allowTimes = -1;
        canLogin = false;
    }

    // ==============================================================
    // ui methods
    // ==============================================================

    /**
     * initial mehods
     */
    public final void init() {
        // createSheet must come first because bindListeners attaches to the views it finds, and
        // reset needs both so its text changes reach the watchers.
        createSheet();
        bindListeners();
        reset();
    }

    /**
     * bind event handler
     */
    public final void bindListeners() {
        // keyboard height changes
        AndroidUtils.observeKeyboard(hostActivity, new AndroidUtils.KeyboardListener() {
            @Override
            public void onHeightChanged(int keyboardHeight) {
                logger.debug(String.format(">>> onSoftInputOpened: >>>%s<<<", keyboardHeight));
                // The sheet grows by the keyboard height so the inputs stay above the keyboard.
                adjustSheetHeight(keyboardHeight);
            }

            @Override
            public void onHidden() {
                logger.debug(String.format(">>> onSoftInputClosed: >>>%s<<<", "0"));
                // A hidden keyboard restores the base sheet height.
                adjustSheetHeight(0);
            }
        });

        sheetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty sheet area drops focus from both inputs and closes the
                // keyboard.
                clearFocusAndHideKeyboard();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing keeps all field and state values; showTrackingDialog calls reset
                // before showing the sheet again.
                sheetDialog.dismiss();
            }
        });
        /**
         * phone input area
         */
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text triggers PhoneTextWatcher, which resets step and the code;
                // focus then returns to the phone field.
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
        });
        /**
         * code input area
         */
        codeInput.addTextChangedListener(new CodeTextWatcher());
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a valid phone and step ini; step stays reqverycode through the request and
                // countdown, so repeated taps do nothing. After a countdown with allowTimes 0, or
                // a failed first request with allowTimes -1, step stays reqverycode until a phone
                // edit sets it back to ini.
                if (phoneStatus == 1 && step == Step.ini) {
                    logger.debug(String.format(">>> mPhoneNumberSubmitBtn: >>>%s<<<", "可取得驗證碼"));
                    requestVerifyCode();
                } else {
                    String msg = String.format("不能取得驗證碼, mIsPhoneValid: %s step: %s", phoneStatus, step);
                    logger.debug(String.format(">>> mPhoneNumberSubmitBtn: >>>%s<<<", msg));
                }
            }
        });

        /**
         * login button
         */
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.debug(String.format(">>> mLoginBtn: >>>mIsCanLogin: %s<<<", canLogin));
                // canLogin is recomputed in the finally block of updateState after every
                // validation.
                if (!canLogin) return;
                // clear old error
                codeErrorView.setVisibility(View.GONE);
                // Any earlier code error is hidden first so only the new response's message shows.
                requestLogin();
            }
        });
    }

    /**
     * basic initial
     */
    public final void createSheet() {
        // dialog
        sheetDialog = new BottomSheetDialog(context);
        // root view
        sheetView = LayoutInflater.from(context).inflate(2131558770, null);
        // adjustSheetHeight later casts this view's layout params to FrameLayout.LayoutParams.
        sheetDialog.setContentView(sheetView);

        // adjustSheetHeight casts this view's layout params to LinearLayout.LayoutParams and sets
        // its bottom margin.
        contentView = sheetView.findViewById(R.id.llCenter);
        closeButton = sheetView.findViewById(R.id.ivClose);
        /**
         * phone input area
         */
        phoneInput = sheetView.findViewById(R.id.edtLoginPhone);
        clearPhoneButton = sheetView.findViewById(R.id.btnClearPhone);
        sendCodeButton = sheetView.findViewById(R.id.txtSendVeriCode);
        phoneErrorView = sheetView.findViewById(R.id.txtBadPhoneMessage);
        // Shows the remaining send count after a code is sent.
        codeHintView = sheetView.findViewById(R.id.txtBementSuccess);
        /**
         * code input area
         */
        codeInput = sheetView.findViewById(R.id.edtVeriCode);
        codeErrorView = sheetView.findViewById(R.id.txtVeriError);
        /**
         * login button
         */
        loginButton = sheetView.findViewById(R.id.btnLogin);
    }

    // ==============================================================
    // event handle
    // ==============================================================

    public void onCountdownFinished() {
        // Only when sends remain does step return to ini with the enabled send colour; at 0 or -1
        // the button stays blocked and grey.
        if (allowTimes > 0) {
            step = Step.ini;
            setViewColor(sendCodeButton, send_enable_color_res);
        }
        // The label is restored in every case, replacing the countdown text.
        sendCodeButton.setText(get_verycode);
        // The phone field is unlocked even when no sends remain, so the number can be changed.
        phoneInput.setEnabled(true);
        clearPhoneButton.setVisibility(View.VISIBLE);
    }

    // ==============================================================
    // common feature
    // ==============================================================

    public final void reset() {
        resetState();
        // clearAll empties both inputs, and through the watchers and validateInputs the views
        // reflect the reset state.
        clearAll();
    }

    public final void clearAll() {
        clearFocusAndHideKeyboard();
        // Hides the clear button and all three message views.
        View[] targets = new View[]{clearPhoneButton, phoneErrorView, codeHintView, codeErrorView};
        for (View target : targets) target.setVisibility(View.GONE);
        // Unlocks the phone field in case beginSendCode disabled it.
        phoneInput.setEnabled(true);
        phoneInput.setText("");
        codeInput.setText("");
        // With both fields empty, both statuses become -1, so canLogin is false and the send
        // button gets the disable colour.
        validateInputs();
        // Returns the sheet to its base height with no keyboard margin.
        adjustSheetHeight(0);
    }

    // ==============================================================
    // methods
    // ==============================================================

    /**
     * requestVerifyCode
     */
    public final void requestVerifyCode() {
        // The lock happens before the request is made, so taps while it is pending are rejected by
        // the step check.
        beginSendCode();
        Map params = new HashMap();
        // The raw text is sent as "tel", untrimmed, exactly as validateInputs checked it.
        params.put("tel", phoneInput.getText().toString());

        RequestTask.RequestCallback callback = new RequestTask.RequestCallback() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                String jsonData = result.getJsonData();
                // A null or "{}" payload is treated like a failed request, which shows the toast
                // and unlocks the phone field.
                if (jsonData == null || "{}".equals(jsonData)) {
                    onRequestFailed(result);
                    return;
                }
                Gson gson = new Gson();
                VeryfyCodeResponseData data = gson.fromJson(
                        result.getJsonData(),
                        new TypeToken<VeryfyCodeResponseData>() {
                        }.getType()
                );
                // A null parse result also falls back to the failure path.
                if (data == null) {
                    onRequestFailed(result);
                } else {
                    // applyCodeResponse starts the countdown; the code field then gets focus and
                    // the keyboard is shown for it.
                    applyCodeResponse(data);
                    codeInput.requestFocus();
                    AndroidUtils.setKeyboardVisible(codeInput, hostActivity, true);
                }
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                showRequestError(result);
                // Restores the send label and phone field; step only goes back to ini if
                // allowTimes is above 0.
                onCountdownFinished();
            }
        };

        // "app.member.verify.send" names the remote action; the callback above receives the
        // outcome.
        RequestTask task = new RequestTask(callback, "app.member.verify.send", params);
        task.start();
    }

    /**
     * request login
     */
    public final void requestLogin() {
        String phone = phoneInput.getText().toString();
        // Both values are read at click time, when canLogin has already confirmed a valid phone
        // and a non-empty code.
        String code = codeInput.getText().toString();

        Map params = new HashMap<>();
        params.put("tel", phone);
        params.put("code", code);

        RequestTask.RequestCallback callback = new RequestTask.RequestCallback() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                // A false status or empty payload only shows the generic toast.
                if (!result.getStatus() || StringUtils.isEmpty(result.getJsonData())) {
                    onRequestFailed(result);
                    return;
                }

                JsonParser parser = new JsonParser();
                // The payload is parsed into a tree first so the member field can be inspected
                // before binding.
                JsonObject responseJson = parser.parse(result.getJsonData()).getAsJsonObject();

                if (responseJson.has("member")) {
                    // 依 member 欄位型態決定是否移除
                    if (responseJson.get("member").isJsonArray()) {
                        // An array-valued member is dropped before binding into
                        // QuickLoginResponseData, so getMember returns null and the check below
                        // handles it as a code error.
                        responseJson.remove("member");
                    }
                }

                Gson gson = new Gson();
                QuickLoginResponseData loginData = gson.fromJson(
                        responseJson,
                        new TypeToken<QuickLoginResponseData>() {
                        }.getType()
                );

                if (loginData == null) {
                    onRequestFailed(result);
                    return;
                }

                // 驗證失敗
                if (loginData.getResult() == null || !loginData.getResult()) {
                    showCodeError(loginData.getErrMsg());
                    return;
                }

                // 驗證碼正確
                Member member = loginData.getMember();
                // A success without a member object is handled like a failed check.
                if (member == null) {
                    showCodeError(loginData.getErrMsg());
                    return;
                }

                // The current session is logged out first; the new member is saved only inside the
                // logout callback, after that step has finished.
                MemberManager memberMgr = new MemberManager(context);
                MemberManager.LogoutCallback logoutCallback =
                        new MemberManager.LogoutCallback() {
                            @Override
                            public void onLogout(String token) {
                                // 儲存會員資訊
                                memberMgr.saveMember(member);

                                // 紀錄Token
                                FcmTokenManager fcmMgr = new FcmTokenManager(context);
                                // Migration runs before the refresh, in this order.
                                fcmMgr.migrateToFcmToken();
                                FcmTokenManager.TokenCallback tokenCallback = new FcmTokenManager.TokenCallback() {
                                    @Override
                                    public void onResult(String target, String token) {
                                        // Every token result is only logged, under the same
                                        // message.
                                        logger.debug(String.format("sendToken err: %s", token));
                                    }
                                };
                                fcmMgr.refreshToken(tokenCallback);

                                // 顯示登入成功彈窗
                                Dialog dialog = new Dialog(context);
                                // Not cancelable, so the user cannot close the popup before the
                                // delayed finishLogin runs.
                                dialog.setCancelable(false);
                                dialog.getWindow().setBackgroundDrawableResource(2131231599);
                                dialog.setContentView(2131558771);
                                dialog.show();

                                // 自動關閉登入成功彈窗執行動作
                                long dialogLingerTime = 1000; // 登入彈窗停留時間
                                // A Handler built with no arguments posts to the Looper of the
                                // thread running onLogout.
                                Handler handler = new Handler();
                                // After 1000 ms, finishLogin notifies the listener and closes both
                                // dialogs.
                                handler.postDelayed(
                                        () -> finishLogin(dialog),
                                        dialogLingerTime
                                );
                            }

                            public final void finishLogin(Dialog dialog) {
                                // The listener is called before the popup and sheet are dismissed;
                                // dialog state is not reset here.
                                listener.onSuccess(extraParams);
                                dialog.dismiss();
                                sheetDialog.dismiss();
                            }

                        };

                memberMgr.logout(logoutCallback);
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                // Login failures only show the toast; the code field and state are left unchanged
                // so the user can retry.
                showRequestError(result);
            }
        };

        // "app.member.verify.login" names the remote action; the callback above receives the
        // outcome.
        RequestTask task = new RequestTask(callback, "app.member.verify.login", params);
        task.start();

    }

    /**
     * show result error
     */
    public final void showRequestError(ApiResult result) {
        // The result is not read; every failure shows the same string resource as a short toast.
        hostActivity.showShortToast(context.getString(2131952136));
    }

    /**
     * logic : prepare for sending code
     */
    public void beginSendCode() {
        // Moving to reqverycode makes the send button ignore taps and stops validateInputs from
        // restyling the phone field.
        step = Step.reqverycode;
        // phone area - disabled
        lockPhoneInput();
        // other update
        clearPhoneButton.setVisibility(View.GONE);
    }

    /**
     * Reads the server's message, code lifetime and remaining sends, then shows them and starts
     * the resend countdown.
     */
    public final void applyCodeResponse(VeryfyCodeResponseData dataObject) {
        String message = dataObject.getMessage();
        Integer lifetime = dataObject.getLifetime();
        Integer remainingSend = dataObject.getAllowTimes();

        // A missing count is treated as 0, which later keeps the send button grey and step locked
        // after the countdown.
        allowTimes = remainingSend == null ? 0 : remainingSend;

        // Lifetime is in seconds and defaults to 30; for example, 60 gives 60000 ms.
        long countdownMillis = (lifetime == null ? 30 : lifetime) * 1000;
        // A lifetime of 0 also falls back to 30 seconds.
        if (countdownMillis == 0L) countdownMillis = 30 * 1000;

        // lock phone input
        beginSendCode();
        // The server message is shown in the neutral colour in the phone message view.
        if (StringUtils.isNotEmpty(message)) showPhoneError(message, true);
        // remaining send
        showCodeHint(
                String.format(remaining_send_fmt, allowTimes)
        );

        // send code countdown
        CountDownTimer timer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division turns the remaining milliseconds into whole seconds, e.g. 45500
                // ms shows 45.
                sendCodeButton.setText(String.format(send_countdown_fmt, l / 1000));
            }

            @Override
            public void onFinish() {
                onCountdownFinished();
            }
        };
        // The timer is only held locally, so it runs until onFinish even if the sheet is
        // dismissed.
        timer.start();
    }

    /**
     * lock phone input editor
     */
    public final void lockPhoneInput() {
        // Greys the send button and disables the phone field; step is handled by the caller.
        setViewColor(sendCodeButton, send_disable_color_res);
        phoneInput.setEnabled(false);
    }

    /**
     * 清除游標，鍵盤
     */
    public final void clearFocusAndHideKeyboard() {
        phoneInput.clearFocus();
        codeInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The sheet's window token is used so the keyboard closes whichever input had it.
        imm.hideSoftInputFromWindow(sheetView.getWindowToken(), 0);
    }

    // ==============================================================
    // ui methods
    // ==============================================================
    public final void updateState(View view, int status, String errMessage, String hintMessage) {
        // The finally block recomputes send-button greying and canLogin after either branch.
        try {
            if (view == phoneInput) {
                phoneStatus = status;

                // quick login phone field
                clearPhoneButton.setVisibility(status == -1 ? View.GONE : View.VISIBLE);
                int inputResource, sendCodeResource;

                // Empty (-1) and valid (1) both clear errors and use the normal background; only 1
                // enables the send colour.
                if (status == 1 || status == -1) {
                    // error message hide
                    phoneErrorView.setVisibility(View.GONE);
                    codeHintView.setVisibility(View.GONE);

                    inputResource = phone_input_normal_res;
                    sendCodeResource = status == 1 ? send_enable_color_res : send_disable_color_res;

                    // validateInputs passes null messages, and these helpers ignore empty text, so
                    // nothing is shown from here in that path.
                    showPhoneError(errMessage, true);
                    showCodeHint(hintMessage);

                } else {
                    // Status 0 shows the invalid-phone text in red; validateInputs only ever
                    // passes -1, 0 or 1 for the phone.
                    if (status == 0) showPhoneError(invalid_phone_toast, false);

                    inputResource = phone_input_error_res;
                    sendCodeResource = send_disable_color_res;
                }
                setViewColor(phoneInput, inputResource);
                setViewColor(sendCodeButton, sendCodeResource);

            } else if (view == codeInput) {
                codeStatus = status;
                // quick login veri code field
                if (status == 3 || status == 0) {
                    showCodeError(errMessage);
                    setViewColor(codeInput, code_input_error_res);

                } else {
                    codeErrorView.setVisibility(View.GONE);
                    setViewColor(codeInput, code_input_normal_res);
                }
            }
        } finally {
            // 發送次數用完時停用發送按鈕
            if (allowTimes == 0) setViewColor(sendCodeButton, send_disable_color_res);
            // 手機有效且已輸入驗證碼才可登入
            canLogin = phoneStatus == 1 && (codeStatus == 1 || codeStatus == 2);
            setViewColor(loginButton, canLogin ? enable_btn_color_res : disable_btn_color_res);
            logger.debug(String.format(">>> mIsCanLogin: >>>mPhoneValidStatus: %s, mVeryCodeValidStatus: %s<<<",
                    phoneStatus, codeStatus));
        }
    }

    /**
     * 驗證輸入，更新欄位與按鈕狀態
     */
    public final void validateInputs() {
        String phoneNumber = phoneInput.getText().toString();
        String verCode = codeInput.getText().toString();

        int validStatus = -1;
        if (StringUtils.isNotEmpty(phoneNumber))
            validStatus = phoneNumber.matches("09\\d{8,}") ? 1 : 0;
        // During reqverycode the phone field keeps its look and phoneStatus keeps its last value,
        // which still counts toward canLogin.
        if (step == Step.ini) updateFieldStatus(phoneInput, validStatus);

        // 驗證碼非空字串
        validStatus = !StringUtils.isEmpty(verCode) ? 2 : -1;
        updateFieldStatus(codeInput, validStatus);
    }

    public final void updateFieldStatus(final View updateAnchor, int status) {
        // No messages are passed, so only status-driven styling and the defaults apply.
        updateState(updateAnchor, status, null, null);
    }

    public final void showPhoneError(String messageText, boolean normal) {
        // Null or empty text returns early, leaving the view as it was.
        if (!StringUtils.isNotEmpty(messageText)) return;
        phoneErrorView.setText(messageText);
        // normal picks dark grey text for information; otherwise red for an error.
        phoneErrorView.setTextColor(Color.parseColor(normal ? "#333333" : "#DE2635"));
        phoneErrorView.setVisibility(View.VISIBLE);
    }

    public final void showCodeHint(String messageText) {
        if (!StringUtils.isNotEmpty(messageText)) return;
        codeHintView.setText(messageText);
        codeHintView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty messages are skipped, so a server error without text leaves the code error hidden.
     */
    public final void showCodeError(String messageText) {
        if (!StringUtils.isNotEmpty(messageText)) return;
        codeErrorView.setText(messageText);
        codeErrorView.setVisibility(View.VISIBLE);
    }

    public final void setViewColor(View targetView, int colorRes) {
        // The int is a drawable resource, not a colour; it is loaded and set as the whole
        // background.
        Drawable tintDrawable = ContextCompat.getDrawable(context, colorRes);
        AndroidUtils.setViewBackground(targetView, tintDrawable);
    }

    public void adjustSheetHeight(int keyboardSize) {
        FrameLayout.LayoutParams sheetViewParams = (FrameLayout.LayoutParams) sheetView.getLayoutParams();
        // The base height is 474 dp plus the keyboard in pixels; for example, if 474 dp is 948 px
        // and the keyboard is 800 px, the sheet is 1748 px.
        int sheetHeight = AndroidUtils.dpToPxSize(context, 474.0F);
        sheetHeight += keyboardSize;
        sheetViewParams.height = sheetHeight;

        ViewGroup.LayoutParams contentViewParams = contentView.getLayoutParams();
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentViewParams;
        // The bottom margin equal to the keyboard height pushes the content above the keyboard
        // inside the taller sheet.
        contentParams.bottomMargin = keyboardSize;

        // design_bottom_sheet is the container inside the Material BottomSheetDialog; it is
        // null-checked because it may not be found.
        FrameLayout sheetParent = sheetDialog.findViewById(R.id.design_bottom_sheet);
        if (sheetParent != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetParent);
            // A peek height equal to the full sheet height makes the collapsed sheet show
            // everything.
            behavior.setPeekHeight(sheetViewParams.height);
        }
    }

    /**
     * Asks the user to log in; confirming resets all fields and state and then opens the login
     * sheet, while cancelling only closes the prompt.
     */
    public void showTrackingDialog() {
        AlertDialog loginDialog = AndroidUtils.createTitledMessageDialog(
                context,
                "別錯過你感興趣的物件",
                "使用追蹤功能，請先登入會員手機快速登入，輕鬆同步追蹤功能！"
        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reset();
                sheetDialog.show();
            }
        }).create();

        // The same orange is passed for both colour slots of styleDialogAll.
        int primaryColor = Color.parseColor("#FF7D0A");
        AndroidUtils.styleDialogAll(context, loginDialog, primaryColor, null,
                primaryColor, null,
                false);
        loginDialog.show();
    }
}
