/*
 * Builds a login screen entirely in code and hands every user action to a LoginListener supplied
 * at construction. The constructor calls initViews, which wraps a vertical LinearLayout in a
 * ScrollView and fills it in a fixed order: header (currently empty), form, social buttons, then
 * the register note. Listeners created in setupForm use socialLayout and registerLayout, which
 * setupSocial and setupNote assign later; this works because those listeners run only on user
 * input after construction. The phoneLoginMode flag switches the form between email/phone plus
 * password login and an SMS flow, where attemptLogin calls sendSmsCode and showSmsPasswordDialog
 * later sends the typed code through loginWithCredentials with smsLogin set to true.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.andreabaccega.widget.FormEditText;
import com.zennotia.mobile.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.AndroidUtils;

import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.formedittextvalidator.EmptyValidator;
import androidx.constraintlayout.widget.Constraints;

/**
 * ## 登入整合Panel
 *
 */
public class LoginPanel extends ConstraintLayout {


  public final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Kept apart from getContext() and used for every child view; initViews also casts getContext()
   * to Activity, so the panel must be created with an Activity.
   */
  public Context context;
  public RadioGroup radioGroup;
  /**
   * Generated view ids for the two radio buttons; getIdent and the radio change listener compare
   * the group's checked id against memberRadioId, so anything other than the member button counts
   * as "agent".
   */
  public int memberRadioId;
  public int agentRadioId;
  public Button loginButton;
  public FormEditText emailInput;
  public FormEditText passwordInput;
  public ConstraintLayout passwordLayout;
  public ImageView togglePasswordIcon;
  public ConstraintLayout socialLayout;
  /**
   * Holds the register row so the radio listener can change its top margin when the social row is
   * hidden or shown.
   */
  public ViewGroup registerLayout;
  /**
   * The SMS code dialog currently showing, or null; set in showSmsPasswordDialog and cleared again
   * by the dialog's cancel listener.
   */
  public AlertDialog dialog;
  public TextView switchModeText;
  /**
   * May be null; every path that calls it checks for null first and then does nothing.
   */
  public LoginListener listener;

  /**
   * False means email/phone plus password; true means phone only, with the password row hidden and
   * the login button sending an SMS code. Only the switch-mode text toggles it.
   */
  public boolean phoneLoginMode = false;

  /**
   * Builds the whole view tree right away, so every view field is set once the constructor
   * returns.
   */
  public LoginPanel(Context context, LoginListener listener) {
    super(context);
    this.context = context;
    this.listener = listener;
    initViews();
  }

  /**
   * Does nothing if no dialog has been shown or the last one was cancelled, because cancelling
   * sets the field back to null.
   */
  public void dismissDialog(){
    if(dialog == null) return;
    dialog.dismiss();
  }

  /**
   * Converts density-independent pixels to whole pixels for the current context; every size and
   * margin in this class goes through it.
   */
  public int dpToPx(float dpValue){
    return AndroidUtils.dpToPxSize(context, dpValue);
  }


  /**
   * White rounded rectangle with a 1dp light grey border, used behind both text fields.
   */
  public Drawable createInputBackground(){
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setColor(Color.WHITE);
    drawable.setStroke(dpToPx(1), Color.parseColor("#d8d8d8"));
    drawable.setCornerRadius(dpToPx(3 ));
    return drawable;
  }

  /**
   * The eye icon follows the ImageView's selected state: when selected (password shown) or while
   * pressed it uses eye_hide, otherwise eye_show, cross-fading over 233 ms.
   */
  public Drawable createEyeIconDrawable(){
    StateListDrawable drawable = new StateListDrawable();
    drawable.setEnterFadeDuration(233);
    drawable.setExitFadeDuration(233);
    drawable.addState(new int[]{android.R.attr.state_pressed},
                      context.getResources().getDrawable(R.drawable.eye_hide));
    drawable.addState(new int[]{android.R.attr.state_selected},
                      context.getResources().getDrawable(R.drawable.eye_hide));
    // Added last, so it applies whenever neither the pressed nor the selected state matched.
    drawable.addState(new int[]{0}, context.getResources().getDrawable(R.drawable.eye_show));
    return drawable;
  }

  public Drawable createFacebookBackground(){
    GradientDrawable gd = new GradientDrawable();
    gd.setColor(Color.parseColor("#3C5A99"));
    gd.setShape(GradientDrawable.RECTANGLE);
    gd.setCornerRadius(dpToPx(3));
    return gd;
  }

  /**
   * Only a grey 1dp stroke and rounded corners are set here, with no fill color, unlike the other
   * backgrounds.
   */
  public Drawable createGoogleBackground(){
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setCornerRadius(dpToPx(3 ));
    drawable.setStroke(dpToPx(1 ), Color.parseColor("#919191"));
    return drawable;
  }

  /**
   * Vertical gradient from the darker orange at the top to the lighter orange at the bottom.
   */
  public Drawable createLoginButtonBackground(){
    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                 new int[]{Color.parseColor("#FF5A00"),
                                                           Color.parseColor("#FF9F00")});
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setCornerRadius(dpToPx(3 ));
    return drawable;
  }

  /**
   * Light grey box for the reset-password label that sits at the right end of the password row, so
   * only its right-hand corners are rounded.
   */
  public Drawable createResetButtonBackground(){
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(Color.parseColor("#f3f3f3"));
    gradientDrawable.setStroke(dpToPx(1), Color.parseColor("#d8d8d8"));
    final float r = dpToPx(3);
    // 左上、左下為0，右上、右下是3
    gradientDrawable.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
    return gradientDrawable;
  }


  
  /**
   * Ids come from AndroidUtils rather than resources because every view is built in code; the
   * ConstraintSet calls below depend on those ids being set before they connect views.
   */
  public int nextViewId(){
    return AndroidUtils.generateUniqueViewId();
  }

  public void initViews(){

    // main layout
    setId(nextViewId());
    setBackgroundColor(Color.WHITE);

    // scroll
    ScrollView scrollView = new ScrollView(context);
    scrollView.setLayoutParams(new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    scrollView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));
    addView(scrollView);

    // 16dp padding on all sides of the form column.
    final int padding = dpToPx(16);
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(padding, padding, padding, padding);
    root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    scrollView.addView(root);

    // The call order sets the vertical order of the rows, because each setup method appends to
    // root.
    setupHeader(root);

    // radio button & form
    setupForm(root);

    // social buttons
    setupSocial(root);

    // bottom note
    setupNote(root);

    // Called after all rows exist; it gets the root column, whose rows change visibility when the
    // radio or the login mode changes.
    AndroidUtils.enableLayoutTransition(root);
  }

  /**
   * Draws an underline tab: the colored layer fills the whole button and the white layer on top is
   * inset 2dp from the bottom, so only a 2dp strip shows, orange when checked and grey otherwise.
   */
  public StateListDrawable createRadioBackground(){
    final int padding = dpToPx(2);
    Drawable checkedDrawable = new ColorDrawable(Color.parseColor("#ff8a00"));
    Drawable uncheckedDrawable = new ColorDrawable(Color.parseColor("#DBDBDB"));
    Drawable whiteDrawable = new ColorDrawable(Color.WHITE);

    Drawable[] checked = new Drawable[]{checkedDrawable, whiteDrawable};
    LayerDrawable checkedLayerDrawable = new LayerDrawable(checked);
    checkedLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
    checkedLayerDrawable.setLayerInset(1, 0, 0, 0, padding);

    Drawable[] uncheck = new Drawable[]{uncheckedDrawable, whiteDrawable};
    LayerDrawable uncheckedLayerDrawable = new LayerDrawable(uncheck);
    uncheckedLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
    uncheckedLayerDrawable.setLayerInset(1, 0, 0, 0, padding);

    StateListDrawable drawable = new StateListDrawable();
    // The empty state set is added after the checked one and matches anything, so it is the
    // fallback for unchecked buttons.
    drawable.addState(new int[]{android.R.attr.state_checked }, checkedLayerDrawable);
    drawable.addState(new int[]{ }, uncheckedLayerDrawable);
    return drawable;
  }

  /**
   * Same order rule as the background: the checked entry comes first, so the empty set only covers
   * unchecked buttons (orange versus grey text).
   */
  public ColorStateList createRadioTextColor(){
    int[][] states = {
        {android.R.attr.state_checked }, // checked
        { } // unchecked
    };

    int[] colors = {
        Color.parseColor("#ff8a00"),
        Color.parseColor("#999999")
    };
    return new ColorStateList(states, colors);
  }

  /**
   * Validates the account field in both modes, and in credential mode also the password, before
   * calling the listener. In phone mode the password is never checked, because that row is hidden.
   */
  public void attemptLogin(){
    // 先讓 email input 呼叫檢查驗證

    // ------------------------------------------------------------------------
    // 電話登入登入
    // ------------------------------------------------------------------------
    if(!emailInput.testValidity()){
      // 沒打對，focus 在此欄位，稍後清除錯誤訊息
      emailInput.requestFocus();

      // On failure the field's error message is cleared after 2300 ms so it does not stay on
      // screen; focus stays on the field.
      emailInput.postDelayed(new Runnable() {
        @Override
        public void run() {
          emailInput.setError(null);
        }
      }, 2300);
      return;
    }
    // Phone mode ends here. It sends the trimmed number and the selected identity so the listener
    // can request a code, and showSmsPasswordDialog then collects that code.
    if(phoneLoginMode){
      if(listener != null){
        listener.sendSmsCode(emailInput.getText().toString().trim(), getIdent());
      }
      return;
    }

    // ------------------------------------------------------------------------
    // 非電話登入
    // ------------------------------------------------------------------------

    if(!passwordInput.testValidity()){
      // Same pattern as the account field: focus the password field and clear its error message
      // after 2300 ms.
      passwordInput.requestFocus();

      passwordInput.postDelayed(new Runnable() {
        @Override
        public void run() {
          passwordInput.setError(null);
        }
      }, 2300);
      return;
    }

    // Both values are trimmed, so a password with leading or trailing spaces is sent without them.
    String email = emailInput.getText().toString();
    if(email != null) email = email.trim();
    String pwd = passwordInput.getText().toString();
    if(pwd != null) pwd = pwd.trim();

    // 開始 Login
    LoginListener cb = this.listener;
    if(cb == null) return;

    // The last argument is false because this is a normal password, not an SMS code.
    cb.loginWithCredentials(email, pwd, getIdent(), false);
  }

  /**
   * Shows a modal code-entry dialog that cannot be dismissed by tapping outside or pressing back.
   * On submit it sends the account from emailInput, not the phone argument, with the code as the
   * password and smsLogin set to true.
   */
  public void showSmsPasswordDialog(final String phone){

    final CodeInputView codeInputView = new CodeInputView(context, phone);
    AlertDialog codeDialog = new AlertDialog.Builder(context)
        .setCancelable(false)
        .setPositiveButton("登入", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 由下方 positive button 的 listener 處理
          }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancelling instead of dismissing runs the cancel listener below, which clears the
            // dialog field.
            LoginPanel.this.dialog.cancel();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            LoginPanel.this.dialog = null;
          }
        })
        .setView(codeInputView)
        .create();
    // Stored before show() so dismissDialog can close it from outside.
    this.dialog = codeDialog;
    codeDialog.show();

    // 改變Button 的listener
    codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The positive button's click handler is replaced only after show(), since getButton has
        // no button before that. Replacing it stops the dialog from closing on its own, so an
        // invalid code keeps it open and a valid one leaves closing to dismissDialog.
        if(!codeInputView.validate()){
          return;
        }
        String smsPwd = codeInputView.getPassword();
        logger.debug("smsPwd received");
        if(listener == null) return;
        // The account is read from the field when the button is tapped; if the user edits it while
        // the dialog is open, the new text is sent.
        String email = emailInput.getText().toString().trim();
        listener.loginWithCredentials(email, smsPwd, getIdent(), true);
      }
    });
  }

  public void notifyRegister(){
    if(listener == null) return;
    listener.register();
  }

  /**
   * Returns "user" when the member button is checked and "agent" in every other case, including
   * when no button is checked (-1).
   */
  public String getIdent() {
    return (radioGroup.getCheckedRadioButtonId() == memberRadioId) ? "user" : "agent";
  }

  /**
   * Reads the current password text, trimmed, the same way attemptLogin does.
   */
  public String getPwd(){
    return passwordInput.getEditableText().toString().trim();
  }

  /**
   * Fills the account field, for example with a known account; no validation runs until the next
   * login attempt.
   */
  public void setAcc(String id){
    emailInput.setText(id);
  }



  /**
   * Builds the identity radio tabs, the account field, the password row with visibility toggle and
   * reset link, the login button, and the mode-switch text, and stores them in the fields the
   * listeners use.
   */
  public void setupForm(ViewGroup root){

    final int paddingLR = dpToPx(10);

    // ---------------------------------------------------------------------------------------------
    // Radio Button
    // ---------------------------------------------------------------------------------------------
    LinearLayout.LayoutParams radioLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    radioLayoutParams.topMargin = dpToPx(4 );
    // A local variable with the same name as the field; the field is only assigned after the
    // listener is attached, further down.
    RadioGroup radioGroup = new RadioGroup(context);
    radioGroup.setOrientation(LinearLayout.HORIZONTAL);
    radioGroup.setLayoutParams(radioLayoutParams);
    {
      LinearLayout.LayoutParams rd1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      rd1LayoutParams.weight = 0.5f;
      RadioButton memberRadioButton = new RadioButton(context);

      // The id must be assigned before getIdent or the change listener can compare against it.
      memberRadioId = nextViewId();
      memberRadioButton.setId(memberRadioId);

      memberRadioButton.setLayoutParams(rd1LayoutParams);
      memberRadioButton.setText("一般會員");
      memberRadioButton.setTextSize(17);
      // Passing 0 removes the radio circle, so each button looks like a tab made of its background
      // and text color.
      memberRadioButton.setButtonDrawable(0);
      // Checked before the group's listener is attached, so the member tab starts selected without
      // running the visibility and margin changes.
      memberRadioButton.setChecked(true);
      memberRadioButton.setGravity(Gravity.CENTER);
      memberRadioButton.setTextColor(createRadioTextColor());
      memberRadioButton.setBackground(createRadioBackground());
      memberRadioButton.setPadding(0, 0, 0, dpToPx(9));
      radioGroup.addView(memberRadioButton);
    }
    {
      LinearLayout.LayoutParams rd2LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      rd2LayoutParams.weight = 0.5f;
      RadioButton agentRadioButton = new RadioButton(context);

      agentRadioId = nextViewId();
      agentRadioButton.setId(agentRadioId);

      agentRadioButton.setLayoutParams(rd2LayoutParams);
      agentRadioButton.setTextSize(17);
      agentRadioButton.setText("刊登會員");
      agentRadioButton.setButtonDrawable(0);
      agentRadioButton.setGravity(Gravity.CENTER);
      agentRadioButton.setTextColor(createRadioTextColor());
      agentRadioButton.setBackground(createRadioBackground());
      agentRadioButton.setChecked(false);
      agentRadioButton.setPadding(0, 0, 0, dpToPx(9));
      radioGroup.addView(agentRadioButton);
    }

    // Social login is offered only to members. When the agent tab is picked the social row is
    // hidden and the register row's top margin grows from 20dp to 100dp, keeping the note lower on
    // the screen.
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean isMemberRd = (checkedId == memberRadioId);
        socialLayout.setVisibility(isMemberRd ? View.VISIBLE : View.GONE);
        emailInput.setHint(isMemberRd ? "請輸入電子郵件或手機號碼" : "請輸入已註冊的手機號碼");

        // 要改註冊的 height
        LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) registerLayout.getLayoutParams();
        // The LayoutParams object is changed in place; the visibility change in the same callback
        // causes the new margin to be laid out.
        params.topMargin =
            dpToPx(isMemberRd ? 20 : 100);
      }
    });

    this.radioGroup = radioGroup;
    root.addView(radioGroup);


    // ---------------------------------------------------------------------------------------------
    // EditText 輸入
    // ---------------------------------------------------------------------------------------------
    {
      // Fixed 48dp height, matching the password field and the reset label.
      LinearLayout.LayoutParams emailLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(48 ));
      emailLayoutParams.topMargin = dpToPx(20);
      FormEditText emailEdit = new FormEditText(context);
      emailEdit.setLayoutParams(emailLayoutParams);
      emailEdit.setHint("請輸入電子郵件或手機號碼");
      AndroidUtils.setAutofillHint(emailEdit, "emailAddress");
      emailEdit.setPadding(paddingLR, 0, paddingLR, 0);

      emailEdit.setHintTextColor(Color.parseColor("#afafaf"));
      emailEdit.setBackgroundColor(Color.WHITE);
      // 40 characters in credential mode; the mode switch replaces this with 10 for phone numbers
      // and back again.
      emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
      emailEdit.setTextSize(14);
      emailEdit.setSingleLine();
      // Accepts either text with at least one character before and after an "@" or exactly ten
      // digits starting with 09. For example, "0912345678" passes, while "091234567" (nine digits)
      // and "@x" fail.
      emailEdit.addValidator(new RegexpValidator("請輸入電子郵件或手機號碼", "^.+?@.+$|^09\\d{8}$"));
      emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      AndroidUtils.setViewBackground(emailEdit, createInputBackground());
      this.emailInput = emailEdit;
      root.addView(emailEdit);
    }

    // 密碼欄與登入按鈕共用此 LayoutParams
    LinearLayout.LayoutParams pwdLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The same object is passed to the password row and the login button, so changing its margin
    // moves both.
    pwdLayoutParams.topMargin = dpToPx(10);
    {
      ConstraintLayout constraintLayout = new ConstraintLayout(context);
      constraintLayout.setLayoutParams(pwdLayoutParams);

      int editId = nextViewId();
      FormEditText newEdit = new FormEditText(context);
      newEdit.setId(editId);
      newEdit.setLayoutParams(new Constraints.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                           dpToPx(48 )));
      newEdit.setHint("請輸入密碼");
      // 40dp of right padding keeps typed text clear of the 40dp eye toggle that overlaps the
      // field's right end.
      newEdit.setPadding(paddingLR,0, dpToPx(40 ),0);

      newEdit.setHintTextColor(Color.parseColor("#afafaf"));
      newEdit.setTextColor(Color.parseColor("#666666"));
      newEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
      newEdit.addValidator(new EmptyValidator("請輸入密碼"));
      newEdit.setTextSize(14);
      newEdit.setSingleLine();
      // Starts masked; the eye toggle switches between this pair of flags and plain
      // TYPE_CLASS_TEXT.
      newEdit.setInputType(
          InputType.TYPE_CLASS_TEXT |
          InputType.TYPE_TEXT_VARIATION_PASSWORD);

      AndroidUtils.setViewBackground(newEdit, createInputBackground());

      // This id belongs to the 40dp clickable box around the eye icon, not the icon itself, so the
      // whole box is the touch target.
      int checkId = nextViewId();
      ImageView checkImageView = new ImageView(context);
      checkImageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                LayoutParams.WRAP_CONTENT));
      checkImageView.setImageDrawable(createEyeIconDrawable());

      LinearLayout editLayout = new LinearLayout(context);
      editLayout.setGravity(Gravity.CENTER);
      editLayout.setId(checkId);
      editLayout.setLayoutParams(new Constraints.LayoutParams(
          dpToPx(40 ), dpToPx(40 )));

      this.togglePasswordIcon = checkImageView;
      editLayout.addView(checkImageView);

      editLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The icon's selected flag means "password shown". If it is selected, the field is
          // masked again; if not, it is unmasked, and then the flag is flipped to match.
          boolean checked = togglePasswordIcon.isSelected();
          passwordInput.setInputType(checked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                             : InputType.TYPE_CLASS_TEXT);
          // Changing the input type moves the cursor, so it is put back at the end of the text.
          passwordInput.setSelection(passwordInput.length());
          togglePasswordIcon.setSelected(!checked);
        }
      });

      // 重設密碼按鈕
      TextView resetPanel = new TextView(context);
      resetPanel.setId(nextViewId());
      resetPanel.setGravity(Gravity.CENTER);
      resetPanel.setText("重設密碼");
      resetPanel.setTextColor(Color.parseColor("#333333"));
      resetPanel.setTextSize(15);
      // Reset is forwarded to the listener without looking at what is typed in the password field.
      resetPanel.setBackground(createResetButtonBackground());
      resetPanel.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(80), dpToPx(48)));
      resetPanel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(listener == null) return;
          listener.resetPassword();
        }
      });

      // Assigned before the row is added so attemptLogin and the eye toggle can use it once the
      // view is attached.
      passwordInput = newEdit;

      constraintLayout.addView(newEdit);
      constraintLayout.addView(editLayout);
      constraintLayout.addView(resetPanel);

      // Cloning copies the children's current layout parameters. The reset label is pinned to the
      // right edge and the eye box to its left, both vertically centered; the field keeps its
      // match-parent width underneath.
      ConstraintSet constraintSet = new ConstraintSet();
      constraintSet.clone(constraintLayout);
      constraintSet.connect(resetPanel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
      constraintSet.connect(checkId, ConstraintSet.RIGHT, resetPanel.getId(), ConstraintSet.LEFT);
      constraintSet.centerVertically(checkId, ConstraintSet.PARENT_ID);
      constraintSet.applyTo(constraintLayout);

      // Kept so the mode switch can hide the whole row, eye and reset link included, in phone
      // mode.
      passwordLayout = constraintLayout;
      root.addView(constraintLayout);
    }


    // ---------------------------------------------------------------------------------------------
    // 登入按鈕
    // ---------------------------------------------------------------------------------------------
    {
      Button buttonLogin = new Button(context);
      // Shares pwdLayoutParams, so it gets the same 10dp top margin and full width as the password
      // row.
      buttonLogin.setLayoutParams(pwdLayoutParams);
      buttonLogin.setText("登 入");
      buttonLogin.setTextSize(16);
      buttonLogin.setTextColor(Color.WHITE);

      // The same button serves both modes; attemptLogin checks phoneLoginMode to choose between
      // logging in and sending an SMS code.
      buttonLogin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          attemptLogin();
        }
      });
      AndroidUtils.setViewBackground(buttonLogin, createLoginButtonBackground());
      this.loginButton = buttonLogin;
      root.addView(buttonLogin);
    }

    // ---------------------------------------------------------------------------------------------
    // 電話登入登入
    // ---------------------------------------------------------------------------------------------
    {
      // This text flips phoneLoginMode and rebuilds the account field's hint, length limit, input
      // type and validator to fit the new mode.
      LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      tvLayoutParams.topMargin = dpToPx(20);
      TextView textView = new TextView(context);
      textView.setLayoutParams(tvLayoutParams);
      textView.setTextSize(15);
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(Color.parseColor("#007ACF"));
      textView.setText("電話驗證登入");
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          logger.debug("onClick callback "+phoneLoginMode);
          // The label is updated after the flip, so it always names the other mode the user can
          // switch to.
          phoneLoginMode = !phoneLoginMode;
          switchModeText.setText(phoneLoginMode ? "使用帳密登入" : "電話驗證登入");
          // Existing validators are cleared first so that each mode ends up with only the
          // validator added below, instead of stacking one more on every switch.
          emailInput.getEditTextValidator().resetValidators(context);

          // In phone mode the hint depends on the tab: members see "enter phone number" and agents
          // see the hint asking for a registered phone number. The validator's error message is
          // taken from that hint.
          if(phoneLoginMode){
            // 切換成電話登入模式
            loginButton.setText("發送認證碼");
            emailInput.setHint(radioGroup.getCheckedRadioButtonId() == memberRadioId
                               ? "請輸入手機號碼"
                               : "請輸入已註冊的手機號碼" );
            emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            emailInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            if(!emailInput.getText().toString().matches("09[\\d]*")){
              // 電話要由 09 開頭
              emailInput.setText("");
            }
            // 設定 validator
            emailInput.addValidator(new RegexpValidator(emailInput.getHint().toString(), "^09\\d{8}$"));

            // 隱藏密碼
            passwordLayout.setVisibility(GONE);
          }else{
            // 切換成正常模式
            loginButton.setText("登 入");
            // Going back restores the 40-character limit and the email-or-phone pattern; the
            // password row becomes visible again.
            emailInput.setHint("請輸入電子郵件或手機號碼");
            emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The hint set just above is reused as the validator's error message, as in phone
            // mode.
            emailInput.addValidator(new RegexpValidator(emailInput.getHint().toString(), "^.+?@.+$|^09\\d{8}$"));
            passwordLayout.setVisibility(VISIBLE);
          }
        }
      });
      this.switchModeText = textView;
      root.addView(textView);
    }

  }

  /**
   * Adds nothing to root at present; initViews calls it first, so anything added here would appear
   * above the radio tabs.
   */
  public void setupHeader(ViewGroup root){

  }

  /**
   * Appends a centered row with a grey "not a member yet?" prompt and a blue sign-up link that
   * calls the listener's register method.
   */
  public void setupNote(ViewGroup root){
    LinearLayout.LayoutParams regLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    regLayoutParams.topMargin = dpToPx(20);// 只有特定 view 需要這 height得變

    LinearLayout registerLayout = new LinearLayout(context);
    registerLayout.setLayoutParams(regLayoutParams);
    registerLayout.setGravity(Gravity.CENTER);
    // Stored so the radio listener can change this row's top margin.
    this.registerLayout = registerLayout;
    root.addView(registerLayout);

    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    TextView notMemberText = new TextView(context);
    notMemberText.setLayoutParams(tvParams);
    notMemberText.setTextColor(Color.parseColor("#666666"));
    notMemberText.setTextSize(15);
    notMemberText.setText("還不是會員嗎？");
    notMemberText.setGravity(Gravity.CENTER);
    registerLayout.addView(notMemberText);

    TextView signupText = new TextView(context);
    signupText.setLayoutParams(tvParams);
    signupText.setTextColor(Color.parseColor("#4892e5"));
    signupText.setTextSize(15);
    signupText.setText("免費註冊");
    signupText.setGravity(Gravity.CENTER);
    // Does the same as notifyRegister, including ignoring the click when no listener is set.
    signupText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener == null) return;
        listener.register();
      }
    });
    registerLayout.addView(signupText);
  }

  /**
   * Appends a 48dp-high row holding the Facebook and Google buttons side by side; the whole row is
   * hidden while the agent tab is selected.
   */
  public void setupSocial(ViewGroup root){
    LinearLayout.LayoutParams socialLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(48 ));
    // A 100dp gap above the row puts clear space between the credential form and the social
    // buttons.
    socialLayoutParams.topMargin = dpToPx(100);
    ConstraintLayout socialLayout = new ConstraintLayout(context);
    socialLayout.setId(nextViewId());
    socialLayout.setLayoutParams(socialLayoutParams);
    this.socialLayout = socialLayout;
    root.addView(socialLayout);

    // --------------------------------------------------------
    // 開始添加 第一個 social button (facebook)
    // --------------------------------------------------------
    int[] ids = new int[2];
    // Both ids are generated before either button is built, because the chain at the end needs
    // them in left-to-right order.
    final int facebookId = nextViewId();
    ids[0] = facebookId;
    final int googleId = nextViewId();
    ids[1] = googleId;

    LinearLayout facebookLayout = new LinearLayout(context);
    facebookLayout.setId(facebookId);
    // A width of 0 lets the chain size each button from its constraints rather than from its
    // content.
    facebookLayout.setLayoutParams(new Constraints.LayoutParams(0, dpToPx(48)));
    facebookLayout.setGravity(Gravity.CENTER);
    facebookLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LoginListener cb = LoginPanel.this.listener;
        if(cb == null) return;
        cb.loginWithFacebook();
      }
    });
    AndroidUtils.setViewBackground(facebookLayout, createFacebookBackground());
    socialLayout.addView(facebookLayout);

    int dp8 = dpToPx(8);

    LinearLayout.LayoutParams tvSocialLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // One LayoutParams object is shared by both button labels, giving each 10dp of space on either
    // side.
    tvSocialLayoutParams.leftMargin = tvSocialLayoutParams.rightMargin = dpToPx(10);

    TextView tv = new TextView(context);
    tv.setLayoutParams(tvSocialLayoutParams);
    tv.setText("以Facebook登入");
    tv.setTextColor(Color.parseColor("#ffffff"));
    tv.setTextSize(14);
    tv.setGravity(Gravity.CENTER);
    tv.setCompoundDrawablePadding(dp8);
    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.face, 0, 0, 0);
    facebookLayout.addView(tv);

    // --------------------------------------------------------
    // 第二個 social button (google)
    // --------------------------------------------------------
    ViewGroup.MarginLayoutParams googleLayoutParams = new Constraints.LayoutParams(0, dpToPx(48 ));
    // This 8dp left margin is the only gap between the two buttons in the chain.
    googleLayoutParams.leftMargin = dpToPx(8);

    LinearLayout googleAccountLayout = new LinearLayout(context);
    googleAccountLayout.setId(googleId);
    googleAccountLayout.setLayoutParams(googleLayoutParams);
    googleAccountLayout.setGravity(Gravity.CENTER);
    AndroidUtils.setViewBackground(googleAccountLayout, createGoogleBackground());
    googleAccountLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LoginListener cb = listener;
        if(cb == null) return;
        cb.loginWithGoogle();
      }
    });
    socialLayout.addView(googleAccountLayout);

    TextView googleText = new TextView(context);
    googleText.setLayoutParams(tvSocialLayoutParams);

    googleText.setGravity(Gravity.CENTER);
    googleText.setText("以Google登入");
    googleText.setTextColor(Color.parseColor("#333333"));
    googleText.setTextSize(14);
    googleText.setCompoundDrawablePadding(dp8);
    googleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.g_logo, 0, 0, 0);
    googleAccountLayout.addView(googleText);

    // 建立好所有 View，配置約束
    ConstraintSet constraintSet = new ConstraintSet();
    // Cloning after both buttons are added captures their ids and layout parameters, so the chain
    // can link them.
    constraintSet.clone(socialLayout);
    // 兩個按鈕排在 parent 左右之間，packed chain
    constraintSet.createHorizontalChain(ConstraintSet.PARENT_ID,
                     ConstraintSet.LEFT,
                     ConstraintSet.PARENT_ID,
                     ConstraintSet.RIGHT,
                     ids,
                     null,
                     ConstraintSet.CHAIN_PACKED
                         );
    // Applying the set writes the constraints back to the children; the buttons have none until
    // this runs.
    constraintSet.applyTo(socialLayout);
  }



  // ---------------------------------------------------------------------------
  // Listener
  // ---------------------------------------------------------------------------

  public interface LoginListener {
    /**
     * ident is "user" or "agent" from getIdent; smsLogin is true when pwd holds an SMS code from
     * the dialog and false for a typed password.
     */
    void loginWithCredentials(String account, String pwd, String ident, boolean smsLogin);

    void loginWithGoogle();

    void loginWithFacebook();

    void resetPassword();

    void register();

    /**
     * Called in phone mode with the trimmed number after it passes the ten-digit 09 check;
     * showSmsPasswordDialog is the matching step for entering the code.
     */
    void sendSmsCode(String phone, String ident);
  }
}
