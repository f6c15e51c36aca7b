/*
 * Signs a member in: the intent carries an action and a parameter map, onCreate builds the panel
 * and then tries three automatic logins keyed by entries in that map, and otherwise the panel's
 * listener starts a password, SMS, Facebook or Google login. Every path ends in onLoginResult,
 * which stops on an error, a duplicate-account chooser or an incomplete profile, and otherwise
 * logs out the old member, saves the new one and calls finishLogin. Social logins go through
 * MemberManager.loginWithSocial and then re-enter as an account login with the returned email and
 * encrypted password. Each step shows the loading dialog, and whichever branch ends the flow
 * dismisses it.
 */
package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.LoginPanel;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.Gson;

public class MemLoginActivity extends BaseActivity {
    public final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(MemLoginActivity.class);

    public LoginPanel loginView;
    public ToolbarHelper titleBar;
    public AlertDialog duplicateDialog;
    public AlertDialog loginDialog;
    /**
     * Created in the constructor so it exists before onCreate registers the Facebook callback, and
     * onActivityResult forwards every result to it.
     */
    public CallbackManager facebookCallbackManager;
    /**
     * Read from the "fromflow" extra and passed along with every credential, SMS and social login.
     */
    public String fromFlow;

    /**
     * Built on the first Google login and reused afterwards; handleGoogleResult signs out through
     * it once the account has been read.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * Both come from the "act" and "params" extras and are sent with the tracking event in
     * finishLoginAfter; the auto-login methods also look up keys in params and remove the token
     * keys once they have been used.
     */
    public String action;
    public Map params;

    public MemLoginActivity() {
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    public static Intent createIntent(Context src, String act, Map link_params) {
        Intent intent = new Intent(src, MemLoginActivity.class);

        // -- 複製參數
        LinkedHashMap params = new LinkedHashMap(link_params);

        intent.putExtra("act", act);
        intent.putExtra("params", params);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard stays hidden at start, and the window pans instead of resizing when the
        // keyboard does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // Registered before any login can start and unregistered in onDestroy, so the callback
        // lives exactly as long as this screen.
        registerFacebookCallback();

        // The layout is built in code: a full-size constraint root holding a vertical body, with
        // the title bar stacked above the login panel.
        ConstraintLayout cstr = new ConstraintLayout(this);
        cstr.setId(nextViewId());
        cstr.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout body = new LinearLayout(this);
        body.setId(nextViewId());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cstr.addView(body);

        // -- layout
        setupTitleBar(body);
        setupLoginView(body);

        setContentView(cstr);


        // The extras are read after the views exist, because the auto-login methods below hide
        // loginView.
        Intent intent = getIntent();
        action = intent.getStringExtra("act");
        params = (Map) intent.getSerializableExtra("params");
        fromFlow = intent.getStringExtra("fromflow");

        if (getIntent().getBooleanExtra("signup", false))
            loginView.notifyRegister();

        // Each auto-login returns at once when its key is missing; if several keys are present,
        // each one starts its own login.
        autoLoginByToken();

        autoLoginByInstallCode();

        autoLoginByWaitingMember();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears everything this screen may still hold open: the loading dialog, the Facebook
        // callback and the panel's dialog.
        dismissLoadingDialog();
        unregisterFacebookCallback();
        loginView.dismissDialog();
    }

    @Override
    public void resetQuery() {
        // With no stored member, leaving simply closes the screen; with a member, leaving goes
        // through the logout confirmation instead.
        if (getMember() == null) {

            finish();
            return;
        } else {
            showLogoutConfirm();
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Every result goes to the Facebook manager whatever its code; code 2 matches the request
        // started in loginWithGoogle, and code 1 is read for the "auth" and "t" extras that
        // MemSignupActivity.finishWithResult sets.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data); // Facebook

        // Google
        if (requestCode == 2) handleGoogleResult();

        // auth result
        else if (requestCode == 1) handleAuthResult(data);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the title bar's close button.
        resetQuery();
    }

    public void finishLogin() {
        // Waits a fixed 3000 ms before leaving the screen.
        finishLoginAfter(3000L);
    }

    /**
     * After the delay, this sends the tracking event, broadcasts the login, brings StartActivity
     * forward with this screen's extras and finishes this screen. An exception is only logged, and
     * the finally block dismisses the loading dialog on every path.
     */
    public void finishLoginAfter(long time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    sendTrackEvent(action, params);
                    // the main page (below, as the guest saw it) is built again for the member at its next resume
                    new LocalMessageHub(MemLoginActivity.this).sendLoginedMessage();

                    // CLEAR_TOP removes the activities above an existing StartActivity, including
                    // this one, instead of stacking a new copy on top.
                    Intent intent = new Intent(MemLoginActivity.this, StartActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(getIntent()); // the login's params go on: a site page's redirectUrl

                    startActivityOptional(intent, false);

                    finishAndNotify(false);
                } catch (Exception e) {
                    log.error(e.getMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        }, time);
    }

    public final void autoLoginByInstallCode() {
        // -- InstallCode
        if (params == null || !params.keySet().contains("installCode")) return;

        loginView.setVisibility(View.INVISIBLE);

        // -- 用 installCode 自動登入
        final MemberManager manager = new MemberManager(this);

        showLoadingDialog("自動登入中...");
        manager.parseLoginResponse((String) params.get("installCode"), new MemberManager.MemberCallback() {
            @Override
            public void onResult(Member member, String err) {
                // The code is removed as soon as the answer arrives, so a later pass cannot reuse
                // it.
                params.remove("installCode");


                if (member == null) {
                    // A null member goes to onLoginResult with no error, which shows the login
                    // error and closes the screen; a member is handed on after 500 ms.
                    onLoginResult(null, null);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoginResult(member, null);
                        }
                    }, 500);
                }
            }
        });
    }

    public final void autoLoginByToken() {
        // Logs in with the app-link token, then compares the result with the member already
        // stored. With none stored, the new member is processed. With a different id, the old
        // member is logged out first. With the same id, nothing is re-saved, and the screen
        // finishes with no delay.
        if (params == null || !params.keySet().contains("loginToken")) return;

        loginView.setVisibility(View.INVISIBLE);
        // -- 用 token 自動登入
        final MemberManager manager = new MemberManager(this);

        showLoadingDialog("自動登入中...");
        manager.loginWithAppLinkToken((String) params.get("loginToken"), new MemberManager.MemberCallback() {
            @Override
            public void onResult(Member member, String err) {
                params.remove("loginToken");


                if (member == null) {
                    onLoginResult(null, null);
                } else {
                    Member curMember = manager.getMember();
                    if (curMember == null) {
                        onLoginResult(member, null);
                    } else if (curMember.getId().longValue() != member.getId().longValue()) {
                        manager.logout(new MemberManager.LogoutCallback() {
                            @Override
                            public void onLogout(String err) {
                                onLoginResult(member, null);
                            }
                        });
                    } else {
                        showLoadingDialog("登入成功");
                        finishLoginAfter(0L);
                    }

                }
            }

        });
    }

    /**
     * Replays a stored pending login: the member kept in the wait-login store is signed in with
     * its email and encrypted password. When the store is empty, the method returns with the panel
     * still hidden and no dialog shown.
     */
    public final void autoLoginByWaitingMember() {
        if (params == null || !params.keySet().contains("WaitLoginMember")) return;

        loginView.setVisibility(View.INVISIBLE);

        MemberManager manager = new MemberManager(getContext());

        // -- get waiting login member
        Member waitMember = manager.getNewWaitLoginStore().get();

        if (waitMember == null) return;

        showLoadingDialog("自動登入中...");
        loginWithAccount(waitMember.getEmail(), waitMember.getEncPass());
        return;
    }

    /**
     * Returns false when the member has no duplicates, and onLoginResult then goes on. Otherwise
     * it shows a chooser with one row per candidate and returns true. For example, two duplicates
     * give cursor rows with _id 0 and 1; tapping row 1 logs in with members.get(1)'s email and the
     * password currently typed into the panel.
     */
    public boolean showDuplicateAccountDialog(Member member) {
        final List<Member> members = member.getDup();
        if (members.isEmpty()) return false;

        if (duplicateDialog != null && duplicateDialog.isShowing()) {
            log.debug("showing, drop");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // CursorAdapter needs a column named "_id", so the row index fills it.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "nic", "ema", "sitnum", "ritnum"});
        for (int i = 0; i < members.size(); i++) {
            Member mem = members.get(i);
            cursor.addRow(new Object[]{i, mem.getNick(), mem.getEmail(), String.format("%s筆出售", mem.getSitnum()), String.format("%s筆出租", mem.getRitnum())});
        }
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.l_settings_duplicate_member, cursor, new String[]{"nic", "ema", "sitnum", "ritnum"}, new int[]{R.id.nik, R.id.ema, R.id.sit, R.id.rit}, 0);


        // Both the list and its white container get 16 dp margins above and below.
        int dp16 = dpToPx(16f);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.bottomMargin = dp16;
        lParams.topMargin = dp16;

        ListView view = new ListView(this);
        view.setLayoutParams(lParams);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Member mem = members.get(pos);
                loginWithAccount(mem.getEmail(), loginView.getPwd());
                duplicateDialog.dismiss();
            }
        });

        LinearLayout body = new LinearLayout(this);
        body.setBackgroundColor(getResources().getColor(android.R.color.white));
        body.setOrientation(LinearLayout.VERTICAL);
        body.setLayoutParams(lParams);
        body.addView(view);

        duplicateDialog = builder.setView(body)
                .setTitle("請選擇登入的Email帳號")
                .show();

        // -- must after show()
        WindowManager.LayoutParams wParams = new WindowManager.LayoutParams();
        // The dialog's current window attributes are copied, then widened to full width while the
        // height wraps the list.
        wParams.copyFrom(duplicateDialog.getWindow().getAttributes());
        wParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        duplicateDialog.getWindow().setAttributes(wParams);

        return true;
    }

    public void loginWithFacebook() {
        // The outcome returns through onActivityResult to the callback manager, and from there to
        // onSuccess in registerFacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    public void loginWithGoogle() {
        if (googleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            googleSignInClient =  GoogleSignIn.getClient(this, gso);


        }

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 2 is the one onActivityResult matches to call handleGoogleResult.
        startActivityForResult(signInIntent, 2);
    }

    public void loginWithAccount(String email, String password) {
        loginWithCredentials(email, password, null, false);
    }

    /**
     * dupmem names the chosen duplicate account and isSms selects login by SMS code; the password
     * is masked in the log. Every answer goes to onLoginResult.
     */
    public void loginWithCredentials(String acc, String pwd, String dupmem, boolean isSms) {
        log.debug("acc: " + acc + ", pwd: ***, ident: " + dupmem + ", sms: " + isSms);

        showLoadingDialog("登入中");

        MemberManager manager = new MemberManager(this);
        manager.loginWithCredentials(acc, pwd, dupmem, isSms, fromFlow, new MemberManager.MemberCallback() {
            @Override
            public void onResult(Member member, String err) {
                onLoginResult(member, err);
            }
        });
    }

    /**
     * A social-login error is shown as a toast and ends the flow. On success, the returned
     * member's email and encrypted password are used for an ordinary account login, so both paths
     * finish in onLoginResult.
     */
    public void loginWithThirdParty(String platform, MemberManager.SocialLoginData userData) {
        showLoadingDialog("登入中");

        MemberManager manager = new MemberManager(this);
        manager.loginWithSocial(platform, userData, new MemberManager.SocialLoginCallback() {
            @Override
            public void onResult(Member sez, String err) {
                if (err != null) {
                    dismissLoadingDialog();

                    log.error(err);
                    showShortToast(err);
                } else {
                    log.debug(String.format("auth mem: %s", sez.toString()));

                    loginWithAccount(sez.getEmail(), sez.getEncPass());
                }
            }
        });
    }

    /**
     * On success, the panel's SMS password dialog opens with the returned oidRef; on error, the
     * message is shown as a toast. The finally block dismisses the loading dialog in both cases.
     */
    public void requestSmsCode(String acc, String dupmem, String referFrom) {
        showDefaultLoadingDialog();

        sendSmsVerifyCode(acc, dupmem, referFrom, new MemberManager.SmsCallback() {
            @Override
            public void onSend(String oidRef, String err) {
                log.debug("onSend callback");
                try {
                    if (err == null) {
                        loginView.showSmsPasswordDialog(oidRef);
                    } else {
                        showShortToast(err);
                        dismissLoadingDialog();
                    }
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Asks the Graph "me" endpoint for the listed fields. The result is dropped when there is no
     * current token or no JSON, and fields the response lacks become null.
     */
    public void handleFacebookToken(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject json, GraphResponse response) {
                AccessToken fbToken = AccessToken.getCurrentAccessToken();
                if (fbToken == null) {
                    log.debug("empty token, drop");
                    return;
                }

                String token = fbToken.getToken();
                if (json == null) {
                    log.debug("empty json, drop");
                    return;
                }

                log.debug(String.format("json: %s", json.toString()));

                // -- release access
                LoginManager.getInstance().logOut();

                try {
                    String id = json.has("id") ? json.getString("id") : null;
                    String email = json.has("email") ? json.getString("email") : null;
                    String name = json.has("name") ? json.getString("name") : null;
                    String firstName = json.has("first_name") ? json.getString("first_name") : null;
                    String lastName = json.has("last_name") ? json.getString("last_name") : null;

                    MemberManager.SocialLoginData userData = new MemberManager.SocialLoginData(id, email, name, firstName, lastName, null, token, fromFlow);
                    loginWithThirdParty("facebook", userData);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }

            }
        });


        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,first_name,last_name,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Reads the last signed-in account rather than the result intent; when there is none, nothing
     * happens.
     */
    public void handleGoogleResult() {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (acc != null) {
            String token = acc.getIdToken();
            String email = acc.getEmail();
            // The literal text "null" is treated the same as a missing value, for both email and
            // name.
            email = email == null || email.equals("null") ? null : email;
            String name = acc.getDisplayName();
            name = name == null || name.equals("null") ? null : name;
            String code = acc.getServerAuthCode();
            String id = acc.getId();
            Uri avatarUrl = acc.getPhotoUrl();
            String familyName = acc.getFamilyName();

            if (googleSignInClient != null) {
                // Signs the Google client out after its data is read, so the next Google login
                // starts a fresh sign-in.
                googleSignInClient.signOut();
            }

            MemberManager.SocialLoginData userData = new MemberManager.SocialLoginData(id, email, name, null, familyName, avatarUrl == null ? null : avatarUrl.toString(), token, fromFlow);


            loginWithThirdParty("google", userData);
        }
    }

    /**
     * Checks run in a fixed order: an error shows a toast and keeps the screen; a null member
     * without an error shows the login error and closes without notifying; duplicates open the
     * chooser; a member with isLack opens the verify page. Only a member that passes every check
     * replaces the stored one.
     */
    public void onLoginResult(Member user, String err) {
        if (err != null) {
            showShortToast(err);
            dismissLoadingDialog();
            return;

        }

        if (user == null) {
            showLoginError();
            dismissLoadingDialog();

            finishWithoutNotify();
            return;
        }

        log.debug("loggedin mem: " + user.toString());
        try {
            if (showDuplicateAccountDialog(user)) {
                log.debug("duplicate account.");

                dismissLoadingDialog();
                return;
            }

            // An incomplete member is not saved here; the flow moves on to the verify page for
            // that member's id.
            if (user.isLack()) {
                dismissLoadingDialog();

                openMemberVerifyPage(user.getId(), 1);
                return;
            }

            showLoadingDialog(getString(R.string.logging_in));

            MemberManager manager = new MemberManager(this);
            // -- 將原先登入的資料清除
            manager.logout(new MemberManager.LogoutCallback() {
                @Override
                public void onLogout(String err) {
                    // -- 將新的登入資訊儲存
                    manager.saveMember(user);

                    clearAdapterTag();

                    // finishLogin is called only after logout has called back and the new member
                    // is saved, so the screen never leaves with the old data still in place.
                    finishLogin();
                }
            });


        } catch (Exception e) {
            // Any exception is logged, and the loading dialog is dismissed so the screen does not
            // stay blocked.
            log.error(e.getMessage());
            dismissLoadingDialog();

        }
    }

    /**
     * The "auth" extra picks the route: "fb" and "google" start the SDK login 100 ms later through
     * the panel's message queue, while "zennotia" decodes the "t" token.
     */
    public void handleAuthResult(Intent data) {
        if (data == null) {
            log.debug("no data, drop");
            return;
        }

        if (data.hasExtra("auth")) {
            // Interning both sides lets == compare string contents, because equal interned strings
            // are the same object.
            String type = data.getStringExtra("auth").intern();
            log.debug("auth type: " + type);

            if (type == "fb".intern()) {
                loginView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginWithFacebook();
                    }
                }, 100L);
            } else if (type == "google".intern()) {
                loginView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginWithGoogle();
                    }
                }, 100L);
            } else if (type == "zennotia".intern()) {
                loginWithEncodedToken(data);
            }
        }
    }

    /**
     * "t" holds Base64 of UTF-8 JSON with "acc" and "pwd". For example, a token decoding to
     * {"acc":"u1","pwd":"p1"} calls loginWithAccount("u1", "p1"). Bad Base64, bad JSON or
     * non-string values throw, and are only logged.
     */
    public void loginWithEncodedToken(Intent data) {
        // -- had token
        if (!data.hasExtra("t")) return;

        String authToken = data.getStringExtra("t");
        String json;

        try {
            json = new String(Base64.decode(authToken.getBytes(), Base64.DEFAULT), "utf-8");

            Map map = (Map) new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<Map<String, Object>>() {
            }.getType());

            String acc = (String) map.get("acc");
            String pwd = (String) map.get("pwd");

            log.debug(String.format("acc: %s, pwd: ***", acc));

            loginWithAccount(acc, pwd);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    public void setupTitleBar(ViewGroup parent) {
        String title = getString(R.string.login);

        // The title bar is inflated into parent before ToolbarHelper wraps parent, so the helper
        // can reach those views.
        getLayoutInflater().inflate(R.layout.l_title_bar, parent);

        titleBar = new ToolbarHelper(parent)
                .setTitle(title)
                .setProgressVisibility(View.GONE);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetQuery();
            }
        });
    }

    public void registerFacebookCallback() {
        // A cancel is only logged, an error shows the login error toast, and a success fetches the
        // profile through handleFacebookToken.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        log.error("onCancel callback");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        log.error(String.format("err: %s", e.getMessage()));

                        showLoginError();
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        log.debug(String.format("onSuccess callback: %s", new org.apache.commons.lang3.builder.ToStringBuilder(loginResult).toString()));

                        // -- 取得使用者資訊
                        handleFacebookToken(loginResult);
                        return;
                    }
                });
    }

    public void unregisterFacebookCallback() {
        LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
    }

    public void setupLoginView(final ViewGroup parent) {

        // -- setup view programmatically
        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The panel's listener maps each user action onto this screen's methods; an SMS request
        // passes fromFlow as its referFrom.
        loginView = new LoginPanel(this, new LoginPanel.LoginListener() {
            @Override
            public void loginWithGoogle() {
                MemLoginActivity.this.loginWithGoogle();
            }

            @Override
            public void register() {
                openSignup(1);
            }

            @Override
            public void sendSmsCode(String acc, String identity) {
                requestSmsCode(acc, identity, fromFlow);
            }

            @Override
            public void loginWithFacebook() {
                MemLoginActivity.this.loginWithFacebook();
            }

            @Override
            public void loginWithCredentials(String acc, String pwd, String identity, boolean isSmsLogin) {
                MemLoginActivity.this.loginWithCredentials(acc, pwd,identity, isSmsLogin);
            }

            @Override
            public void resetPassword() {
                openForgotPasswordPage();
            }
        });
        loginView.setLayoutParams(lParams);

        parent.addView(loginView);
    }

    /**
     * show logout confirm dialog
     */
    public final void showLogoutConfirm() {
        // Only one confirmation is shown at a time. Confirming drops the member and restarts; the
        // cancel button does nothing, and setCancelable(false) means one of the two buttons must
        // be chosen.
        if (loginDialog != null && loginDialog.isShowing()) {
            log.debug("dlg is show, drop");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        loginDialog = builder.setMessage("返回上一頁將視同登出。若登出，手機內所有的使用紀錄都將被移除，包含即時通訊紀錄。")
                .setPositiveButton("確定登出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dropMemberAndRestart();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void showLoginError() {
        showShortToast(getString(R.string.login_err));
    }
}
