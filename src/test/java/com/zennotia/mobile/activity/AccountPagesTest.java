/*
 * Drives account screens against StubServers with the Sessions helpers. The profile page shows the
 * stored member's data and uploads an avatar picked through its menu. Deleting an account goes
 * through a survey, a consent checkbox and two confirmation dialogs, after which the member is
 * gone both locally and on the server. Each test starts the servers first, and tearDown resets the
 * session so that no stored member reaches the next test.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import app.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    /**
     * JUnit builds a new instance per test, so each test reads the application afresh.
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

    @Test
    public void myAccountShowsTheProfileAndUploadsThePickedAvatar() throws Exception {
        // The member is stored before the page is built, so the page starts as that member.
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        // Both permissions are granted up front, so choosing from the avatar menu goes straight on
        // to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyZennotiaActivity page = Robolectric.buildActivity(MyZennotiaActivity.class).setup().get();
        // Products appearing in the container mark the page's load as done, after which the
        // profile fields are read.
        Sessions.waitFor(() -> page.containerProds.getChildCount() > 0);
        assertEquals("amy@example.com", page.email.getText().toString());
        assertEquals("0", page.userPoint.getText().toString());
        // each value shows beside its label
        assertEquals("帳戶點數", ((TextView) ((ViewGroup) page.userPoint.getParent()).getChildAt(0)).getText().toString());

        // the avatar's menu: 手機相簿 opens the album, which hands back the picked photo
        page.avatar.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only the position matters here: position 0 is the album entry, and the view and id
        // passed are unused by the check.
        menu.performItemClick(null, 0, 0);
        // The album is started for a result, and its intent is handed back below so the result
        // matches that request.
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        File photo = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(ImageUtils.toJpegBytes(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 90));
        }
        // The result carries the photo's file URI in a one-element list under the uris extra.
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putExtra("uris", new ArrayList<>(Collections.singletonList(Uri.fromFile(photo)))));

        // Saving starts the upload; the page finishing marks it complete, and the toast is read
        // only after that.
        Sessions.click(page.btn, "儲存");
        Sessions.waitFor(page::isFinishing);
        assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndLogsOut() {
        // a member of its own: a phone number that no account has signs up
        MemLoginActivityTest.loginBySms(app, "0987000111");
        // Signing up runs in the background, and the member appears in MemberManager once it is
        // done; its id is kept to compare with the later account.
        Sessions.waitFor(() -> new MemberManager(app).getMember() != null);
        Long id = new MemberManager(app).getMember().getId();
        // The survey JSON is stored before the page is built, since the page shows the survey as
        // it opens: one single-choice question with two answers.
        new MemberManager(app).setDelActQuestions("{\"title\":\"刪除帳號\",\"description\":\"\",\"questions\":"
                + "[{\"topic\":\"請問刪除帳號的原因？\",\"multiple\":false,\"choices\":[\"已經找到房子\",\"其他\"]}]}");

        DeleteAccountActivity page = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        AlertDialog survey = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the answer's view inside the dialog, and Next then records the answer in
        // page.choice.
        Sessions.click(survey.getWindow().getDecorView(), "已經找到房子");
        survey.findViewById(R.id.sv_next_button).performClick();
        assertEquals("已經找到房子", page.choice);

        // the button shows the screen's grey until the consent is ticked, then its red
        assertNull(page.deleteAccountBtn.getBackgroundTintList());
        assertEquals(R.drawable.button_gray, shadowOf(page.deleteAccountBtn.getBackground()).getCreatedFromResId());
        page.checkboxBtn.performClick();
        assertEquals(R.drawable.button_red, shadowOf(page.deleteAccountBtn.getBackground()).getCreatedFromResId());
        page.deleteAccountBtn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first confirmation starts the deletion; the wait is for the follow-up dialog whose
        // positive button shows the finishing label, which is then pressed.
        Sessions.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("完成"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The local member is cleared, and the page sends the app back to StartActivity.
        Sessions.waitFor(() -> new MemberManager(app).getMember() == null);
        assertEquals(StartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // the server no longer has it: the number signs up anew
        MemLoginActivityTest.loginBySms(app, "0987000111");
        Sessions.waitFor(() -> new MemberManager(app).getMember() != null);
        // A different id shows that a new account was created instead of the deleted one coming
        // back.
        assertNotEquals(id, new MemberManager(app).getMember().getId());
    }
}
