package com.zennotia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zennotia.mobile.activity.IntelActivity;
import com.zennotia.mobile.activity.ItemMapSearchActivity;
import com.zennotia.mobile.activity.ItemRecActivity;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.NewsActivity;
import com.zennotia.mobile.activity.QuotActivity;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.activity.WvActivity;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmMsgServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private FcmMsgService service;

    @Before
    public void setUp() {
        StubServers.start();
        // a logged-in publishing agent: the member and agent types are shown to it
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        service = Robolectric.setupService(FcmMsgService.class);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** The host delivers a message of that type; the notification it posts. */
    private Notification push(int type, String value) {
        nm.cancelAll();
        Bundle data = new Bundle();
        data.putString("message_type_rky", String.valueOf(type));
        data.putString("message_id", "m" + type);
        data.putString("message", "訊息" + type);
        data.putString("message_value", value);
        data.putString("created_at", String.valueOf(System.currentTimeMillis()));
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private Intent tap(int type, String value, Class<?> screen) {
        Notification notification = push(type, value);
        assertEquals("訊息" + type, shadowOf(notification).getContentText().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("m" + type, intent.getStringExtra("nmsg_id"));
        return intent;
    }

    @Test
    public void eachTypeNotifiesAndItsTapOpensItsScreen() {
        tap(5, "{}", NewsActivity.class);
        assertEquals("https://localhost/news/1", tap(5, "{\"href\":\"https://localhost/news/1\"}", WvActivity.class).getStringExtra("loc"));
        assertEquals("https://localhost/rec", tap(8, "{\"href\":\"https://localhost/rec\",\"title\":\"推薦\"}", ItemRecActivity.class).getStringExtra("loc"));
        tap(15, "{}", IntelActivity.class);
        assertEquals("2001", tap(17, "{\"hid\":\"2001\",\"fromType\":\"push\",\"fromId\":\"1\"}", SellItemDetailActivity3.class).getStringExtra("hid"));
        assertEquals("favls", tap(21, "{\"action\":\"favorite_list_sell\"}", MainPageActivity.class).getStringExtra("act"));
        tap(22, "{\"action\":\"quot\"}", QuotActivity.class);
        tap(28, "{}", ItemMapSearchActivity.class);

        // the agent's sorted-listings count is text only, read from the value: no screen opens from it
        Notification text = push(3, "{\"type\":\"sorted_item\",\"data\":{\"sortedNums\":\"5\"}}");
        assertEquals("已成功更新5個物件", shadowOf(text).getContentText().toString());
        assertNull(text.contentIntent);
    }
}
