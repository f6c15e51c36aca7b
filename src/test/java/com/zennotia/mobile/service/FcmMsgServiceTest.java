/*
 * Checks, for each push type the app's messaging service handles, that one notification is posted
 * with the message as its text and that its tap intent opens the screen for that type. The intent
 * must also resolve against the manifest and carry the push's message id, and some types also
 * check the extras taken from the JSON value. setUp logs in the agent member, so types shown only
 * to members or agents are handled. The chat case first signs this member up for realtime
 * messages, so the push can be addressed to its own rmsg id. tearDown clears that cached login and
 * the session state before the next test.
 */
package com.zennotia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.zennotia.mobile.activity.ChatActivity2;
import com.zennotia.mobile.activity.IntelActivity;
import com.zennotia.mobile.activity.ItemAdvPushActivity;
import com.zennotia.mobile.activity.ItemMapSearchActivity;
import com.zennotia.mobile.activity.ItemRecActivity;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.MemLoginActivity;
import com.zennotia.mobile.activity.NewsActivity;
import com.zennotia.mobile.activity.PrsnlNewsActivity;
import com.zennotia.mobile.activity.PubInStockItemListActivity;
import com.zennotia.mobile.activity.QuotActivity;
import com.zennotia.mobile.activity.RentItemDetailActivity3;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.activity.SellItemListActivity3;
import com.zennotia.mobile.activity.SellMktAnalyzeIntroActivity;
import com.zennotia.mobile.activity.WvActivity;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmMsgServiceTest {
    /**
     * Robolectric's application, the context every helper and manager here is given.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sessions.storeMember starts the server as well, and the server's own start runs only
        // once per JVM, so repeated calls only make sure it is up.
        StubServers.start();
        // a logged-in publishing agent: the member and agent types are shown to it
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
    }

    @After
    public void tearDown() {
        // The chat case leaves a cached signup behind. It is dropped before Sessions.reset closes
        // the database, so the next test does not inherit it.
        new RmsgManager(app).resetCache();
        Sessions.reset(app);
    }

    /** The host delivers a message of that type; the notification it posts. */
    private Notification push(int type, String value) {
        // The text "訊息" plus the type lets tap() check the notification shows this push's message.
        // Sessions.push gives the push the id "m" plus the type.
        return Sessions.push(app, type, "訊息" + type, value);
    }

    /**
     * Pushes, then checks the notification's text, the screen its intent names, that the manifest
     * resolves it and that it carries the message id. Returns the intent so a case can also check
     * its extras.
     */
    private Intent tap(int type, String value, Class<?> screen) {
        Notification notification = push(type, value);
        assertEquals("訊息" + type, shadowOf(notification).getContentText().toString());
        // Reads the intent the PendingIntent wraps without sending it, so no screen is started.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0)); // the manifest declares it
        // Sessions.push sets message_id to "m" plus the type, which the service hands on as
        // nmsg_id; for type 5 that is "m5".
        assertEquals("m" + type, intent.getStringExtra("nmsg_id"));
        return intent;
    }

    @Test
    public void eachTypeNotifiesAndItsTapOpensItsScreen() {
        // The value chooses the screen within a type: type 5 with no href opens the news list, and
        // with an href it opens the web view at that address.
        tap(5, "{}", NewsActivity.class);
        assertEquals("https://localhost/news/1", tap(5, "{\"href\":\"https://localhost/news/1\"}", WvActivity.class).getStringExtra("loc"));
        assertEquals("https://localhost/rec", tap(8, "{\"href\":\"https://localhost/rec\",\"title\":\"推薦\"}", ItemRecActivity.class).getStringExtra("loc"));
        tap(15, "{}", IntelActivity.class);
        assertEquals("2001", tap(17, "{\"hid\":\"2001\",\"fromType\":\"push\",\"fromId\":\"1\"}", SellItemDetailActivity3.class).getStringExtra("hid"));
        // The action favorite_list_sell reaches the main page as act "favls".
        assertEquals("favls", tap(21, "{\"action\":\"favorite_list_sell\"}", MainPageActivity.class).getStringExtra("act"));
        tap(22, "{\"action\":\"quot\"}", QuotActivity.class);
        tap(28, "{}", ItemMapSearchActivity.class);
        tap(2, "1002", MemLoginActivity.class); // a password change for the member logged in
        assertEquals("adv_cus", tap(6, "{\"href\":\"adv\"}", ItemAdvPushActivity.class).getStringExtra("funcK"));
        tap(12, "{}", PrsnlNewsActivity.class);
        tap(18, "{\"action\":\"point\"}", WvActivity.class);
        assertEquals("3001", tap(20, "{\"hid\":\"3001\",\"objind\":\"R\"}", RentItemDetailActivity3.class).getStringExtra("hid"));
        tap(23, "{}", SellMktAnalyzeIntroActivity.class);
        tap(24, "{}", PubInStockItemListActivity.class);
        // Type 25 with an ehid opens the same detail screen as type 17 with a hid.
        tap(25, "{\"ehid\":\"e2001\"}", SellItemDetailActivity3.class);
        // A community in a city and zipcode opens the sale list, so objind is "S".
        assertEquals("S", tap(26, "{\"city\":\"1\",\"zipcode\":\"106\",\"communityName\":\"森林花園\"}",
                SellItemListActivity3.class).getStringExtra("objind"));
        assertEquals("https://localhost/p", tap(27, "{\"url\":\"https://localhost/p\"}", WvActivity.class).getStringExtra("loc"));

        // a chat message for this member's rmsg user opens its room
        new RmsgManager(app).requestSignup(null);
        // The signup answers asynchronously; waitFor runs the main looper until the client id is
        // cached, and only then is there an rmsg id to address.
        Sessions.waitFor(() -> new RmsgManager(app).getCachedClientId() != null);
        String me = new RmsgManager(app).getRmsgId();
        assertEquals("77", tap(9, "{\"chatroomId\":\"77\",\"msgId\":\"5\",\"toId\":\"" + me + "\",\"isBot\":\"0\"}",
                ChatActivity2.class).getStringExtra("chatroomId"));

        // the agent's sorted-listings count is text only, read from the value: no screen opens from it
        Notification text = push(3, "{\"type\":\"sorted_item\",\"data\":{\"sortedNums\":\"5\"}}");
        // This text comes from sortedNums (5) in the value, not from the push's message "訊息3",
        // which is why tap() cannot be used here.
        assertEquals("已成功更新5個物件", shadowOf(text).getContentText().toString());
        // No content intent, so a tap on this notification opens nothing.
        assertNull(text.contentIntent);
    }
}
