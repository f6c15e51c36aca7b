/*
 * Drives the member login screen under Robolectric through password, SMS code, shared-phone,
 * signup, web-bridge and Google sign-in logins, and through logging out. Each test builds
 * MemLoginActivity, fills its loginView fields and clicks. It then polls with Sessions.waitFor
 * until MemberManager holds a member, because the login completes asynchronously. assertLoggedIn
 * also advances the main looper and expects StartActivity to be the next screen started. setUp
 * must start StubServers before any screen is built, and tearDown's Sessions.reset clears the
 * stored member so no test starts logged in by accident. loginBySms, smsCodeSentBy and viewIn are
 * static and package-visible.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.CodeInputView;
import com.zennotia.mobile.ui.WebCallAppNativeBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MemLoginActivityTest {
    /**
     * Robolectric's application for this test; MemberManager and Sessions read and write the
     * stored member through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /**
     * Uses the same createIntent path as the app, with "login" and the given params; setup() takes
     * the screen through create, start and resume so its views exist before a test touches them.
     */
    private MemLoginActivity open(Map<String, String> params) {
        return Robolectric.buildActivity(MemLoginActivity.class,
                MemLoginActivity.createIntent(app, "login", params)).setup().get();
    }

    /**
     * Reads the persisted member anew on each call; the tests compare it with null to tell
     * logged-in from logged-out.
     */
    private Member stored() {
        return new MemberManager(app).getMember();
    }

    /** The login is saved, then the app starts over (after the 3 s the page shows its success). */
    private void assertLoggedIn(MemLoginActivity page, long id) {
        // The login finishes off the main thread, so this polls until a member is stored before
        // reading its id.
        Sessions.waitFor(() -> stored() != null);
        assertEquals(Long.valueOf(id), stored().getId());
        // Moves the paused main looper forward by the page's three-second wait, so its delayed
        // start of StartActivity has run before the next line reads the started intent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(StartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountAndPasswordLogIn() {
        MemLoginActivity page = open(new HashMap<>());
        page.loginView.emailInput.setText("amy@example.com");
        page.loginView.passwordInput.setText("amy12345");
        page.loginView.loginButton.performClick();
        assertLoggedIn(page, 1001);
    }

    @Test
    public void smsCodeLogsIn() {
        // The code is read from what the server prints rather than written into the test; the
        // stored id must be that number's member, 1002.
        assertLoggedIn(loginBySms(app, "0922333444"), 1002);
    }

    /** Amy, 王先生 and 小玫 share the phone: the code proves it, and Amy, whose phone it is, logs in with no chooser. */
    @Test
    public void anSmsCodeOfASharedPhoneLogsInItsVerifiedMember() {
        assertLoggedIn(loginBySms(app, "0912345678"), 1001);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MemLoginActivity page = open(new HashMap<>());
        page.loginView.emailInput.setText("amy@example.com");
        page.loginView.passwordInput.setText("wrong");
        page.loginView.loginButton.performClick();
        // The error arrives asynchronously as a toast, so the test waits for any toast text before
        // comparing it, rather than racing the request.
        Sessions.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
        // A failed login must leave no member stored and keep the page open for another try.
        assertNull(stored());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void backWhileLoggedInLogsOutAndTheMemberLogsInAgain() {
        // Starting logged in makes back on the login page open a confirmation dialog; its positive
        // button logs out.
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        MemLoginActivity page = open(new HashMap<>());
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out is asynchronous; once the stored member is gone, the page must already have
        // started StartActivity.
        Sessions.waitFor(() -> stored() == null);
        assertEquals(StartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A second page built after logging out shows the cleared session does not block a new
        // password login of the same member.
        MemLoginActivity again = open(new HashMap<>());
        again.loginView.emailInput.setText("amy@example.com");
        again.loginView.passwordInput.setText("amy12345");
        again.loginView.loginButton.performClick();
        assertLoggedIn(again, 1001);
    }

    @Test
    public void theSignupPagesCompletionLogsTheNewMemberIn() {
        MemLoginActivity page = open(new HashMap<>());
        Sessions.click(page.loginView, "免費註冊");
        // The signup link starts MemSignupActivity for a result with request code 1; the test
        // builds that screen from the captured intent, as Android would.
        ShadowActivity.IntentForResult signup = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, signup.requestCode);
        MemSignupActivity web = Robolectric.buildActivity(MemSignupActivity.class, signup.intent).setup().get();

        // the site's last page: /complete?t=<Base64 of the new account's acc and pwd>
        String t = Base64.encodeToString("{\"acc\":\"wang@example.com\",\"pwd\":\"wang12345\"}".getBytes(), Base64.NO_WRAP);
        WebView view = web.webView;
        // Calling the WebView client's onPageFinished directly acts out the site reaching its
        // completion URL; t is Uri-encoded because Base64 output can hold characters such as + and
        // / that a query string would misread.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://localhost:18443/web/member/signup/complete?t=" + Uri.encode(t));
        assertTrue(web.isFinishing());

        // Hands the signup screen's result code and intent back to the login page as
        // onActivityResult; the page then logs in the new account, id 1003.
        shadowOf(page).receiveResult(signup.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertLoggedIn(page, 1003);
    }

    @Test
    public void theMemberAWebPageLoggedInIsLoggedInByTheApp() {
        // The bridge receives the JSON a web page would post, a login task with a token; it keeps
        // that member as waiting for login instead of logging in at once.
        new WebCallAppNativeBridge(app).run("{\"task\":\"login\",\"params\":{\"token\":\"t-1001-welcome\"}}");
        Sessions.waitFor(() -> new MemberManager(app).newWaitLoginStore().loadWaitLoginMember() != null);

        AboutZennotiaActivity anyPage = Robolectric.buildActivity(AboutZennotiaActivity.class).setup().get();
        // Any screen's openMemLogin builds the login intent, here with a page to return to; the
        // login page built from it logs in the waiting member without any typing.
        Intent login = anyPage.openMemLogin("https://localhost:18443/web/favorite/list");
        MemLoginActivity page = Robolectric.buildActivity(MemLoginActivity.class, login).setup().get();
        assertLoggedIn(page, 1001);
    }

    /** The phone of Amy, 王先生 and 小玫: its one account with the password logs in, two with it are offered. */
    @Test
    public void aPhoneNumberAndPasswordLogInTheirOneAccountOrOfferTheTwoAndThePickedOneLogsIn() {
        MemLoginActivity amy = open(new HashMap<>());
        amy.loginView.emailInput.setText("0912345678");
        amy.loginView.passwordInput.setText("amy12345");
        amy.loginView.loginButton.performClick();
        assertLoggedIn(amy, 1001);
        // A phone number whose only matching account has this password logs straight in, so no
        // duplicate dialog is created; clearAllMemberData resets the session before the second
        // case.
        assertNull(amy.duplicateDialog);
        new MemberManager(app).clearAllMemberData();

        MemLoginActivity page = open(new HashMap<>());
        page.loginView.emailInput.setText("0912345678");
        page.loginView.passwordInput.setText("wang12345");
        page.loginView.loginButton.performClick();
        // The same phone with a password that two of its accounts share opens duplicateDialog
        // listing both, and nothing is stored until one is picked.
        Sessions.waitFor(() -> page.duplicateDialog != null);
        ListView accounts = viewIn(page.duplicateDialog, ListView.class);
        assertEquals(2, accounts.getCount());
        assertNull(stored());

        accounts.performItemClick(null, 1, 1); // mei@example.com, the buyer beside 王先生
        assertLoggedIn(page, 1005);
    }

    @Test
    public void aGoogleSignInMakesAMemberWithItsEmailAndName() {
        // the account Google's sign-in screen stored
        app.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit().putString("id", "g-77")
                .putString("idToken", "id-token-77").putString("email", "lin@example.com")
                .putString("displayName", "林大同").putString("familyName", "林").apply();
        MemLoginActivity page = open(new HashMap<>());
        // The button starts a sign-in activity for a result; answering RESULT_OK with an empty
        // intent leads the page to the account written into the sign-in preferences above.
        Sessions.click(page.loginView, "以Google登入");
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());

        Sessions.waitFor(() -> stored() != null);
        // The new member carries that account's email, and its display name becomes the nick.
        assertEquals("lin@example.com", stored().getEmail());
        assertEquals("林大同", stored().getNick());
    }

    /** Asks the login page for a code for the number and logs in with the code the server sent. */
    static MemLoginActivity loginBySms(Application app, String tel) {
        MemLoginActivity page = Robolectric.buildActivity(MemLoginActivity.class,
                MemLoginActivity.createIntent(app, "login", new HashMap<String, String>())).setup().get();
        // switchModeText puts the form in SMS mode, so emailInput takes the phone number and the
        // login button asks for a code instead of logging in.
        page.loginView.switchModeText.performClick();
        page.loginView.emailInput.setText(tel);
        // The click that asks for the code runs inside smsCodeSentBy, so the SMS line is captured
        // while it is printed.
        String code = smsCodeSentBy(() -> page.loginView.loginButton.performClick());
        // The code dialog appears only after the server answers; its CodeInputView's password
        // field takes the six digits and the positive button submits them.
        Sessions.waitFor(() -> page.loginView.dialog != null);
        viewIn(page.loginView.dialog, CodeInputView.class).password.setText(code);
        page.loginView.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return page;
    }

    /** Runs the action and returns the code the stub server sends (it prints the SMS). */
    static String smsCodeSentBy(Runnable action) {
        // Keeps the real System.out so the output still reaches the console and can be put back
        // afterwards.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Each byte goes both to the original stream and into printed; autoflush makes println
        // reach write at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
        // The finally restores System.out even if the action or the wait throws, so later tests
        // don't print into this buffer.
        try {
            action.run();
            Sessions.waitFor(() -> printed.toString().contains("SMS to"));
        } finally {
            System.setOut(out);
        }
        // A line such as "SMS to 0922333444: 482913" gives group 1 "482913"; find fails the
        // assertion below if no six-digit code follows the number.
        Matcher code = Pattern.compile("SMS to \\d+: (\\d{6})").matcher(printed.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    /** The first view of the type in the dialog. */
    static <T> T viewIn(android.app.Dialog dialog, Class<T> type) {
        // Searching from the window's decor view covers the dialog's content and its buttons
        // alike.
        return viewOf(dialog.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first and pre-order: the view itself is tested before its children, and children in
     * index order, so the first match in layout order wins; null when none matches.
     */
    static <T> T viewOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
