/*
 * Drives RmsgService through its static send commands, as the app does, against the stub server
 * and its MQTT broker. RealtimeChannel creates the services Robolectric will not bind. A receiver
 * records every INTERNAL_ACTION broadcast the service sends in the order it came. The config
 * provider reads the identity field on every request, so a test can set it to null to make the
 * signup fail and restore it later. The other member speaks through RealtimeChannel.call, which
 * swaps the identity for that one call only. tearDown stops the services and drops the database
 * singleton.
 */
package com.zennotia.mobile.service;

import static com.zennotia.mobile.testing.RealtimeChannel.call;
import static com.zennotia.mobile.testing.RealtimeChannel.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiClient;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.testing.RealtimeChannel;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import db.AppDatabaseHelper;

/**
 * The realtime channel (job 13): RmsgService driven by its broadcasts as MainApplication drives it,
 * with the stub server and its MQTT broker. The phone is Amy's (1001); the other member, the agent
 * (1002) who posted the listings, answers from his own.
 */
@RunWith(RobolectricTestRunner.class)
public class RmsgServiceTest {
    /**
     * The encPass values of members 1001 and 1002, passed to ApiClient.Identity and
     * RealtimeChannel.call; they equal those Sessions holds.
     */
    private static final String AMY_PASS = "edfa027b443258837dacc87b04f021e7";
    private static final String AGENT_PASS = "3562ca04e1823f5c4c994162b64e6c75";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the service sent during this test; a new list per test instance, never
     * cleared within one.
     */
    private final List<Intent> arrived = new ArrayList<>();
    private RealtimeChannel channel;
    private ApiClient.Identity identity;

    @Before
    public void setUp() {
        StubServers.start();
        identity = new ApiClient.Identity("1001", AMY_PASS);
        // Returns the current identity field on each call, not one captured here, so changing the
        // field changes who the app's next request runs as.
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                return identity;
            }

            @Override
            public String getBaseUrl() {
                return app.getString(R.string.base_url);
            }
        });
        channel = new RealtimeChannel(app);
        // RECEIVER_NOT_EXPORTED keeps this receiver to broadcasts sent from within the app, which
        // is where RmsgService sends INTERNAL_ACTION.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                arrived.add(intent);
            }
        }, new IntentFilter(RmsgService.INTERNAL_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        channel.stop();
        // Closing and nulling the singleton makes the next test's getInstance open a new helper
        // rather than reuse this one.
        AppDatabaseHelper.getInstance(app).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /** Amy's room about the listing, and the agent's message in it. */
    private String agentWrites(String hid, String text) {
        Map<String, Object> room = new HashMap<>();
        room.put("hid", hid);
        String chatroomId = JsonParser.parseString(call(app, "1001", AMY_PASS, "interactive.chat.init", room))
                .getAsJsonObject().getAsJsonObject("result").get("chatroomId").getAsString();
        Map<String, Object> send = new HashMap<>();
        send.put("chatroomId", chatroomId);
        send.put("content", text);
        call(app, "1002", AGENT_PASS, "interactive.msg.send", send);
        return chatroomId;
    }

    /**
     * Scans the recorded broadcasts in order and returns the msg JSON of the first messageArrived
     * whose content equals text, or null if none has come yet.
     */
    private JsonObject arrivedWith(String text) {
        for (Intent intent : arrived) {
            JsonObject msg = JsonParser.parseString(intent.getStringExtra("msg")).getAsJsonObject();
            if ("messageArrived".equals(intent.getStringExtra("act")) && text.equals(msg.get("content").getAsString())) {
                return msg;
            }
        }
        return null;
    }

    @Test
    public void aMessageToTheMemberArrivesThroughTheBrokerWhileLoggedIn() {
        // sendLogin hands the command to the service; the connection completes later, so the test
        // waits for it while the main looper runs.
        RmsgService.sendLogin(app, "1001");
        waitFor(channel::isConnected);

        String chatroomId = agentWrites("2002", "您好，還在賣");
        // The broker's message reaches the service and is broadcast on the main looper, which
        // waitFor keeps running.
        waitFor(() -> arrivedWith("您好，還在賣") != null);

        JsonObject msg = arrivedWith("您好，還在賣");
        assertEquals(chatroomId, msg.get("chatroomId").getAsString());
        assertEquals("u_1002_app", msg.get("fromId").getAsString());
        // The sender is member 1002's rmsg user, not this phone's member, so isSameSender is
        // false.
        assertFalse(new RmsgManager(app).isSameSender(msg.toString()));

        RmsgService.sendDisconnect(app);
        // The disconnect is handled on the main looper; idling it lets the service empty its
        // connection map before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(channel.rmsg.get().connections.isEmpty());
    }

    @Test
    public void theReadReceiptMarksTheMessageRead() {
        // Starts from a signed-up member: the wait ends once the client id is cached, before any
        // message is sent or read.
        new RmsgManager(app).requestSignup(null);
        waitFor(() -> new RmsgManager(app).getCachedClientId() != null);
        Map<String, Object> list = new HashMap<>();
        list.put("chatroomId", agentWrites("2006", "看屋請先約"));
        JsonArray messages = JsonParser.parseString(call(app, "1001", AMY_PASS, "interactive.msg.list", list))
                .getAsJsonObject().getAsJsonArray("result");
        // The list's last message is the one the agent has just sent, so its msgId is the one the
        // receipt names.
        final String msgId = messages.get(messages.size() - 1).getAsJsonObject().get("msgId").getAsString();

        RmsgService.sendReplyRead(app, msgId);

        // Polls the server's list until that last message reads as read. Each poll goes through
        // call(), which first lets the app's own requests finish.
        waitFor(() -> {
            JsonArray now = JsonParser.parseString(call(app, "1001", AMY_PASS, "interactive.msg.list", list))
                    .getAsJsonObject().getAsJsonArray("result");
            return now.get(now.size() - 1).getAsJsonObject().get("isRead").getAsBoolean();
        });
    }

    @Test
    public void aSignupThatFailsIsTriedAgainAfterTwoSeconds() {
        // With no identity, the signup request has no member to go as, so it fails and the login
        // cannot connect.
        identity = null;
        RmsgService.sendLogin(app, "1001");
        // the command is taken at once; the service is connecting until the signup answers
        shadowOf(Looper.getMainLooper()).idle();
        // connecting drops back to false once the failed signup has answered; the channel must
        // then still be unconnected.
        waitFor(() -> !channel.rmsg.get().connecting);
        assertFalse(channel.isConnected());

        // The retry is scheduled two seconds after the failure. Each poll moves the main looper's
        // clock 2000 ms so the retry runs, now with a valid identity, until the channel connects.
        identity = new ApiClient.Identity("1001", AMY_PASS);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            return channel.isConnected();
        });
    }
}
