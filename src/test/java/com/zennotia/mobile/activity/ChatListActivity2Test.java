/*
 * Checks the chat room list against live broker traffic. The agent signs in and opens the list
 * from the home page's tile. The member then sends a message about a listing, and the list must
 * show it as a row with an unread count; that row must open the room. The home page and the list
 * each hold their own entry in RmsgService's connections map under INTERACTIVE_MESSAGE. The test
 * therefore keeps the home page's entry and waits until a different, connected one replaces it
 * before any message is sent.
 */
package com.zennotia.mobile.activity;

import static com.zennotia.mobile.testing.RealtimeChannel.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zennotia.mobile.R;
import com.zennotia.mobile.service.RmsgService;
import com.zennotia.mobile.testing.RealtimeChannel;
import com.zennotia.mobile.testing.Sessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 互動訊息 (job 37), opened from its home tile: the agent (1002) has it open when a buyer, Amy
 * (1001), writes about his listing; the message comes through the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private RealtimeChannel channel;

    @Before
    public void setUp() {
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        channel = new RealtimeChannel(app);
    }

    @After
    public void tearDown() {
        channel.stop();
        Sessions.reset(app);
    }

    @Test
    public void aMessageArrivesInTheListWithItsUnreadCountAndOpensTheRoom() {
        ActivityController<MainPageActivity> home = Robolectric.buildActivity(MainPageActivity.class).setup();
        // The home page must finish loading and be connected before its connection is captured, or
        // the captured entry could be missing or about to change.
        Sessions.waitFor(() -> home.get().adapter.isIdle() && channel.isConnected());
        // Kept only for comparison: the list's connection is recognized by being a different
        // object.
        RmsgService.ConnectionInfo homes = channel.rmsg.get().connections.get(RmsgService.INTERACTIVE_MESSAGE);
        Sessions.click(home.get().tabHost.getFragment(0).getView(), "互動訊息");
        home.pause(); // as the list opens over it
        ChatListActivity2 list = Robolectric.buildActivity(ChatListActivity2.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // the home page's connection closes as it pauses and the list's opens (the service waits
        // 2 s after closing one): the list's own, not the home page's still closing. The closed
        // one's disconnect also reaches the list's client (one client id), which the service then
        // opens again 2 s later: the clock runs on to that while the wait goes on
        Sessions.waitFor(() -> {
            // Each poll advances 100 frames, so the service's 2 s delayed reopen can come due
            // while the wait goes on.
            Sessions.frames(100);
            return channel.isConnected()
                    && channel.rmsg.get().connections.get(RmsgService.INTERACTIVE_MESSAGE) != homes;
        });

        Map<String, Object> params = new HashMap<>();
        params.put("hid", "2005");
        String chatroomId = JsonParser.parseString(call(app, "1001", Sessions.AMY_PASS, "interactive.chat.init", params))
                .getAsJsonObject().getAsJsonObject("result").get("chatroomId").getAsString();
        // The same map is reused for the send: hid stays in it, and chatroomId and content are
        // added.
        params.put("chatroomId", chatroomId);
        params.put("content", "請問車位另售嗎");
        call(app, "1001", Sessions.AMY_PASS, "interactive.msg.send", params);

        StickyListHeadersListView rooms = list.findViewById(R.id.chatroom_list);
        // Waits until the first row exists and its cpm_favorite_btn text reads 1, which shows the
        // broker's message has reached the list.
        Sessions.waitFor(() -> rooms.getWrappedList().getChildCount() > 0 && "1".equals(((TextView) rooms
                .getWrappedList().getChildAt(0).findViewById(R.id.cpm_favorite_btn)).getText().toString()));
        View row = rooms.getWrappedList().getChildAt(0);
        assertEquals("新店碧潭景觀四房", ((TextView) row.findViewById(R.id.header_name)).getText().toString());
        assertEquals("請問車位另售嗎", ((TextView) row.findViewById(R.id.cpm_message)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cpm_favorite_btn).getVisibility());

        // Tapping the row's message text starts the chat screen with the room's id as an extra.
        Sessions.click(row, "請問車位另售嗎");
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity2.class.getName(), room.getComponent().getClassName());
        assertEquals(chatroomId, room.getStringExtra("chatroomId"));
    }
}
