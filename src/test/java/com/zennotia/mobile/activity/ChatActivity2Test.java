/*
 * Drives the chat room screen under Robolectric against the servers and broker that
 * RealtimeChannel connects to, and checks what the screen shows against what the server's
 * interactive calls report. setUp signs the member in and makes a fresh RealtimeChannel. tearDown
 * stops that channel before Sessions.reset clears the session, so no broker traffic outlives a
 * test. A test opens a room in one of two ways: from an intent another screen started, or through
 * openRoom, which asks the server to create the room for a listing and launches the screen with
 * the chatroomId it returns. open waits for the first load and the connection, so every later
 * assertion sees a live room.
 */
package com.zennotia.mobile.activity;

import static com.zennotia.mobile.testing.RealtimeChannel.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ChatMessage;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.mgr.RmsgManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat room (job 37) with the stub server and its MQTT broker: Amy (1001) writes to the agent
 * (1002) who posted the listing; her messages come back through the broker like his.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew in setUp and stopped in tearDown; its isConnected tells the helpers when broker
     * messages can reach the screen.
     */
    private RealtimeChannel channel;

    @Before
    public void setUp() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        channel = new RealtimeChannel(app);
    }

    @After
    public void tearDown() {
        channel.stop();
        Sessions.reset(app);
    }

    /**
     * Runs the activity through create, start and resume, then blocks until loadingInitial is
     * false and the channel is connected. Without both, a message sent right after could arrive
     * before the screen listens.
     */
    private ChatActivity2 open(Intent intent) {
        ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class, intent).setup().get();
        Sessions.waitFor(() -> !chat.loadingInitial && channel.isConnected());
        return chat;
    }

    /** As the chat list opens a room. */
    private ChatActivity2 openRoom(String hid) {
        Map<String, Object> params = new HashMap<>();
        params.put("hid", hid);
        // interactive.chat.init is called with the member's credentials. Only result.chatroomId is
        // taken from the reply, and it becomes the extra the chat screen reads.
        String chatroomId = JsonParser.parseString(call(app, "1001", Sessions.AMY_PASS, "interactive.chat.init", params))
                .getAsJsonObject().getAsJsonObject("result").get("chatroomId").getAsString();
        return open(new Intent(app, ChatActivity2.class).putExtra("chatroomId", chatroomId));
    }

    /**
     * Reads the room's messages directly from the server as the member, which gives a view
     * independent of the screen's adapter; an empty array means nothing was stored.
     */
    private JsonArray serverMessages(ChatActivity2 chat) {
        Map<String, Object> params = new HashMap<>();
        params.put("chatroomId", chat.chatroomId);
        return JsonParser.parseString(call(app, "1001", Sessions.AMY_PASS, "interactive.msg.list", params))
                .getAsJsonObject().getAsJsonArray("result");
    }

    @Test
    public void aMemberOpensARoomFromTheDetailAndSendsATextAndAPicture() throws Exception {
        // The listing detail opens as it would from the item list, with hid 2003 and an empty
        // condition object. The test waits for its detail item before tapping the message button,
        // so the tap has a listing to ask about.
        SellItemDetailActivity3 detail = Robolectric.buildActivity(SellItemDetailActivity3.class,
                new Intent(app, SellItemDetailActivity3.class).putExtra("hid", "2003").putExtra("objind", "S")
                        .putExtra("cond", "{}").putExtra("from", "itemlist")).setup().get();
        Sessions.waitFor(() -> detail.getDetailItem() != null);
        Sessions.click(detail.getWindow().getDecorView(), "互動訊息");
        // The detail starts the chat screen asynchronously, so the test waits until an intent is
        // queued; getNextStartedActivity then takes that intent off the queue.
        Sessions.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ChatActivity2 chat = open(shadowOf(detail).getNextStartedActivity());

        // an empty room offers a greeting that names the listing
        String greeting = chat.messageInput.getText().toString().trim();
        assertTrue(greeting, greeting.startsWith("您好，我想詢問") && greeting.endsWith("中正紀念堂老公寓"));
        chat.sendButton.performClick();
        Sessions.waitFor(() -> chat.messageAdapter.getCount() == 1);
        ChatMessage text = (ChatMessage) chat.messageAdapter.getItem(0);
        // The stored text is the greeting prefixed with an [RKY] tag built from objind S and hid
        // 2003. The row is outgoing (isComming false), and the input is cleared after sending.
        assertEquals("[RKY]S:2003[/RKY]" + greeting, text.getMessage());
        assertFalse(text.isComming());
        assertEquals("", chat.messageInput.getText().toString());

        // A small real JPEG is written to the cache directory, so the picker result points at a
        // readable image file.
        File picture = new File(app.getCacheDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The permissions the screen's adapter asks for are granted in advance, so the picture
        // button goes straight to the picker instead of a permission request.
        shadowOf(app).grantPermissions(chat.adapter.getPermissions());
        Sessions.click(chat.getWindow().getDecorView(), "圖片");
        // The picker was started for a result; receiveResult hands back a uris extra holding the
        // one file, as the picker would.
        ShadowActivity.IntentForResult explorer = shadowOf(chat).getNextStartedActivityForResult();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(picture));
        shadowOf(chat).receiveResult(explorer.intent, Activity.RESULT_OK, new Intent().putExtra("uris", picked));
        Sessions.waitFor(() -> chat.messageAdapter.getCount() == 2);
        ChatMessage image = (ChatMessage) chat.messageAdapter.getItem(1);
        assertEquals("image", image.getMessageType());
        // After the upload, an image message's text is the server's image address, so only its
        // prefix is checked.
        assertTrue(image.getMessage(), image.getMessage().startsWith("https://localhost:18443/img/"));
    }

    @Test
    public void aChatPushToTheMemberIsStoredAndItsTapAndTheRoomLinkOpenTheRoom() {
        // rmsg signup runs asynchronously. The test waits for the rmsg id because the push below
        // addresses it through toId.
        new RmsgManager(app).requestSignup(null);
        Sessions.waitFor(() -> new RmsgManager(app).getRmsgId() != null);
        String me = new RmsgManager(app).getRmsgId();
        Map<String, Object> params = new HashMap<>();
        params.put("hid", "2005");
        String chatroomId = JsonParser.parseString(call(app, "1001", Sessions.AMY_PASS, "interactive.chat.init", params))
                .getAsJsonObject().getAsJsonObject("result").get("chatroomId").getAsString();

        // the host delivers the push of a message in her room, addressed to her rmsg user
        Notification push = Sessions.push(app, 9, "請問車位另售嗎",
                "{\"chatroomId\":\"" + chatroomId + "\",\"msgId\":\"5\",\"toId\":\"" + me + "\",\"isBot\":\"0\"}");
        // The logged push is grouped under its chatroomId and holds only message 5.
        assertEquals("[5]", new NotifLogManager(app).getMsgIdsByGroup(Long.valueOf(chatroomId)).toString());
        // A tap on the notification is replayed by launching the intent its contentIntent saved.
        ActivityController<ChatActivity2> tapped = Robolectric.buildActivity(ChatActivity2.class,
                shadowOf(push.contentIntent).getSavedIntent()).setup();
        Sessions.waitFor(() -> !tapped.get().loadingInitial && channel.isConnected());
        assertEquals(chatroomId, tapped.get().chatroomId);
        tapped.pause().stop(); // the link's screen opens over it

        // the room's link, as the system resolves it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/chat?chatroomId=" + chatroomId + "&toId=" + me))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager matches the browsable view link against the manifest; the assertion
        // shows the chat screen is the link's handler.
        ResolveInfo route = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ChatActivity2.class.getName(), route.activityInfo.name);
        ChatActivity2 linked = open(link.setClassName(app, route.activityInfo.name));
        // The screen opened from the link stays open and takes its chatroomId from the link's
        // query.
        assertFalse(linked.isFinishing());
        assertEquals(chatroomId, linked.chatroomId);
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ChatActivity2 chat = openRoom("3001");
        chat.messageInput.setText("   ");

        chat.sendButton.performClick();
        // The wait's condition is always true, so it only lets Sessions.waitFor settle queued work
        // before the toast and the server's list are checked.
        Sessions.waitFor(() -> true);

        // Input that is only spaces is refused with a toast, and the server's list stays at zero
        // messages.
        assertEquals("請輸入訊息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverMessages(chat).size());
    }

    @Test
    public void aMessageFromTheOtherMemberShowsAndIsMarkedRead() {
        final ChatActivity2 chat = openRoom("2008");
        Map<String, Object> send = new HashMap<>();
        send.put("chatroomId", chat.chatroomId);
        send.put("content", "歡迎週末來看屋");
        // The agent sends with his own credentials, so the message can reach the open screen only
        // through the broker.
        call(app, "1002", Sessions.AGENT_PASS, "interactive.msg.send", send);

        Sessions.waitFor(() -> chat.messageAdapter.getCount() == 1);
        ChatMessage incoming = (ChatMessage) chat.messageAdapter.getItem(0);
        assertEquals("歡迎週末來看屋", incoming.getMessage());
        assertTrue(incoming.isComming());
        // The server's isRead for the first message is polled until true, after the row has shown
        // as incoming.
        Sessions.waitFor(() -> serverMessages(chat).get(0).getAsJsonObject().get("isRead").getAsBoolean());
    }

    @Test
    public void mutingTheRoomTurnsItsRemindersOff() {
        ChatActivity2 chat = openRoom("3004");
        // A newly opened room starts unmuted.
        assertFalse(chat.muted);

        // The menu button opens a confirm dialog; its positive button mutes the room, and the test
        // waits for the muted flag before asking the server.
        chat.findViewById(R.id.btn_menu).performClick();
        Sessions.press(chat.confirmDialog, DialogInterface.BUTTON_POSITIVE);
        Sessions.waitFor(() -> chat.muted);

        Map<String, Object> params = new HashMap<>();
        params.put("chatroomId", chat.chatroomId);
        // interactive.chat.data confirms that isMute is stored on the server, not only in the
        // screen's flag.
        JsonObject room = JsonParser.parseString(call(app, "1001", Sessions.AMY_PASS, "interactive.chat.data", params))
                .getAsJsonObject().getAsJsonObject("result");
        assertTrue(room.get("isMute").getAsBoolean());
    }
}
