/*
 * Exercises MemberManager's storage of the signed-in member: encrypted saving, reloading as a
 * fresh process would, clearing, the password-change flag tied to notification logs, and loading
 * the member from the stub server. MemberManager caches the member in static fields, so the tests
 * and closeDatabase reset member and memberLoaded to force the next read to go to the database.
 * The database singleton is also closed and dropped after each test.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.NotifLog;
import com.zennotia.mobile.testing.StubServers;

import db.AppDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        MemberManager.member = null;
        MemberManager.memberLoaded = false;
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /**
     * Builds an active member with status Y from JSON, so only id, email, encPass and status are
     * set.
     */
    private static Member member(long id, String email, String encPass) {
        return new Gson().fromJson(String.format(
                "{\"id\":%d,\"email\":\"%s\",\"encPass\":\"%s\",\"status\":\"Y\"}", id, email, encPass), Member.class);
    }

    /**
     * Stores an unread type-2 notification log whose message value is the member id. The flag test
     * below expects this to raise the password-change flag for that member.
     */
    private void passwordChanged(long uid) {
        NotifLog log = new NotifLog(2, System.currentTimeMillis());
        log.setStatus(0);
        log.setMessageValue(String.valueOf(uid));
        new NotifLogManager(context).insert(log);
    }

    @Test
    public void memberIsSavedEncryptedAndReloaded() throws Exception {
        MemberManager manager = new MemberManager(context);
        manager.saveMember(member(1001, "amy@example.com", "a1"));
        // The reload below expects member 1002, so the later save replaces the earlier one.
        manager.saveMember(member(1002, "bob@example.com", "b2"));

        // a new process reads the one stored member back
        MemberManager.member = null;
        MemberManager.memberLoaded = false;
        // With both static caches cleared, this read has to come from the stored row, decrypted
        // back to the plain fields.
        Member loaded = new MemberManager(context).getMember();
        assertEquals(Long.valueOf(1002), loaded.getId());
        assertEquals("bob@example.com", loaded.getEmail());
        assertEquals("b2", loaded.getEncPass());
        assertTrue(manager.isLoggedIn());
        // Only the first row is read, because one stored member is expected. Its data must not
        // show the email in plain text.
        String stored = AppDatabaseHelper.getInstance(context).getDao(Member.class).queryForAll().get(0).getData();
        assertFalse(stored.contains("bob@example.com"));

        // Clearing is expected to empty the cache and the stored row alike, so a fresh manager
        // finds no member and hasMember is false.
        manager.clearAllMemberData();
        assertNull(new MemberManager(context).getMember());
        assertFalse(manager.hasMember());
    }

    @Test
    public void passwordChangeFlagSurvivesOnlyARefreshOfTheSameMember() {
        MemberManager manager = new MemberManager(context);
        manager.saveMember(member(1001, "amy@example.com", "a1"));
        passwordChanged(1001);
        assertTrue(manager.hasPasswordChangeFlag());

        // Refreshing the same member this way keeps the notification log, so the flag stays set.
        manager.saveMemberKeepNotifications(member(1001, "amy@example.com", "a1"));
        assertTrue(manager.hasPasswordChangeFlag());

        // A plain save of the same member is expected to drop that notification, which clears the
        // flag.
        manager.saveMember(member(1001, "amy@example.com", "a1"));
        assertFalse(manager.hasPasswordChangeFlag());
    }

    @Test
    public void storedMemberIsLoadedFromTheServer() throws Exception {
        StubServers.start();
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                return null;
            }

            @Override
            public String getBaseUrl() {
                return context.getString(R.string.base_url);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        MemberManager manager = new MemberManager(activity);
        // Unlike the other tests, this one runs against the stub server. loadMember starts from
        // this stored member, and the result must keep id 1001 and come back with status Y.
        manager.saveMember(member(1001, "amy@example.com", "edfa027b443258837dacc87b04f021e7"));
        // result[1] stays null until the handler runs. A null error becomes an empty string so
        // that success can be told apart from still waiting.
        final Object[] result = new Object[2];
        manager.loadMember(new MemberManager.MemberLoadHandler() {
            @Override
            public void onLoaded(Member member, String errMsg) {
                result[0] = member;
                result[1] = errMsg == null ? "" : errMsg;
            }
        });
        // Polls for up to about 15 seconds, idling the main looper each round so the handler
        // posted there can run.
        for (int i = 0; i < 300 && result[1] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", result[1]);
        assertEquals(Long.valueOf(1001), ((Member) result[0]).getId());
        assertEquals("Y", ((Member) result[0]).getStatus());
    }
}
