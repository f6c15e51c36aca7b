/*
 * Builds the room list in three steps: loadRooms asks for a realtime signup through
 * requestRmsgSignup, sends interactive.chat.list with the client id read from the signup JSON, and
 * onRequestSuccess turns each room of the reply into a ChatMessage row. Unread counts are read
 * again on each reply, and the adapter's secondary action draws a row's count from them. The
 * UNREAD_ACTION receiver is registered in onResume and removed in onPause, so arrivals refresh the
 * list only while the screen is in front.
 */
package com.zennotia.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ChatMessage;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.ui.MessageListAdapter;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AndroidUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 互動訊息: the member's chat rooms (interactive.chat.list), each with its listing, the other
 * member, the last message, the mute mark and the count of the room's messages that the realtime
 * channel brought and no one has read yet. A room opens ChatActivity2; the list reloads when the
 * screen comes back and when a message arrives.
 */
public class ChatListActivity2 extends BaseActivity {

    /** MainApplication announces a saved incoming message with this action. */
    public static final String UNREAD_ACTION = "con.zennotia.mobile.action.UNREADBROADCAST";

    /**
     * Starts empty; rows come only from onRequestSuccess, and each row's tap and count are wired
     * by the action listener set in onCreate.
     */
    public MessageListAdapter<ChatMessage> roomAdapter;

    /** Unread messages by chatroomId. */
    public Map<Long, Integer> unreadCounts = new HashMap<>();

    /**
     * Any broadcast reloads the whole list, signup included, rather than changing a single row.
     */
    public BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRooms();
        }
    };

    /** A bot room (customer service) shows its sender instead of a listing. */
    public static boolean isGroupRoom(int roomType) {
        return roomType == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        new ToolbarHelper(this).setTitle(getString(R.string.chat_list_title)).setProgressVisibility(View.GONE);

        roomAdapter = new MessageListAdapter<>(this, R.layout.list_item_chatroom_message, new ArrayList<ChatMessage>());
        roomAdapter.setActionListener(new MessageListAdapter.ItemActionListener() {
            @Override
            public void onPrimaryAction(Object data, View view) {
                final ChatMessage room = (ChatMessage) data;
                // Each call replaces the view's click listener, so the view opens the room of the
                // latest call.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A repeated tap returns here, so a double tap starts ChatActivity2 once.
                        if (isRepeatedTap()) {
                            return;
                        }
                        startActivity(new Intent(ChatListActivity2.this, ChatActivity2.class)
                                .putExtra("chatroomId", room.getThread())
                                .putExtra("hname", room.getHname())
                                .putExtra("nickName", room.getFromName())
                                .putExtra("roomType", room.getRoomType()));
                    }
                });
            }

            @Override
            public void onSecondaryAction(Object data, Button button) {
                // The row's thread is turned into a Long to match the map's keys.
                Integer unread = unreadCounts.get(Long.valueOf(((ChatMessage) data).getThread()));
                button.setText(String.valueOf(unread));
                // A room with no entry hides the button; any stored count, 0 included, is shown.
                button.setVisibility(unread == null ? View.GONE : View.VISIBLE);
            }
        });
        ((StickyListHeadersListView) findViewById(R.id.chatroom_list)).setAdapter(roomAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with RECEIVER_NOT_EXPORTED; the list loads on every return to the screen, not
        // once in onCreate.
        AndroidUtils.registerActivityReceiver(this, unreadReceiver, new IntentFilter(UNREAD_ACTION),
                Context.RECEIVER_NOT_EXPORTED);
        loadRooms();
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so the receiver is live only between resume and pause and is never
        // registered twice.
        unregisterReceiver(unreadReceiver);
        super.onPause();
    }

    public void loadRooms() {
        // Each load signs up first, since the list request needs the client id from the signup
        // JSON.
        requestRmsgSignup(new RmsgManager.SignupCallback() {
            @Override
            public void onResult(String json, String exception) {
                // A signup error ends here with a toast; no list request is sent and the old rows
                // stay.
                if (exception != null) {
                    logger.warn(exception);
                    showShortToast(getString(R.string.error_request));
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("clientId", RmsgManager.getClientId(json));
                new RequestTask(ChatListActivity2.this, "interactive.chat.list", params).execute();
            }
        });
    }

    /** Rooms without a message yet are left out. */
    @Override
    public void onRequestSuccess(ApiResult res) {
        try {
            // createTime is wall-clock time in GMT+8, so 10:00:00 there becomes 02:00:00 UTC in
            // the Date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Counts are read before the rows are rebuilt, so each new row finds a current count.
            unreadCounts = getUnreadCountsByChatroom();
            // Because clearing comes first, a throw halfway leaves only the rooms before the bad
            // one on screen.
            roomAdapter.clear();
            for (JsonElement e : JsonParser.parseString(res.getJsonData()).getAsJsonObject().getAsJsonArray("result")) {
                JsonObject room = e.getAsJsonObject();
                if (!room.has("lastMessage")) {
                    continue;
                }
                JsonObject last = room.getAsJsonObject("lastMessage");
                // A room with no item, or a JSON null one, keeps hname and image null.
                JsonObject item = room.has("item") && room.get("item").isJsonObject() ? room.getAsJsonObject("item") : null;
                ChatMessage m = new ChatMessage();
                m.setId(last.get("msgId").getAsLong());
                m.setThread(room.get("chatroomId").getAsString());
                m.setFromName(room.getAsJsonObject("otherPerson").get("name").getAsString());
                m.setHname(item == null ? null : item.get("hname").getAsString());
                m.setItemImgUrl(item == null ? null : item.get("image").getAsString());
                m.setMute(room.has("isMute") && room.get("isMute").getAsBoolean());
                m.setCreatedAt(sdf.parse(last.get("createTime").getAsString()));
                m.setSendedAt(m.getCreatedAt().getTime());
                // a picture is sent as {"type": "image", "url": ...}
                String content = last.get("content").getAsString();
                // Content that is not a JSON object, such as plain words, leaves payload null and
                // is shown as text.
                JSONObject payload = null;
                try {
                    payload = new JSONObject(content);
                } catch (JSONException text) {
                    // plain text
                }
                // A JSON object counts as a picture only with type image; {"type":"audio"} stays
                // text and shows the raw JSON.
                boolean isImage = payload != null && "image".equals(payload.optString("type"));
                m.setMessageType(isImage ? "image" : "text");
                // A picture without a url gets the empty string that optString returns.
                m.setMessage(isImage ? payload.optString("url") : content);
                roomAdapter.add(m);
            }
        } catch (Exception ex) {
            // A missing field or a createTime that does not fit the pattern lands here, with one
            // toast for the whole list.
            logger.warn(ex.getMessage());
            showShortToast(getString(R.string.error_request));
        }
    }

    @Override
    public void onRequestFailed(ApiResult res) {
        // A failed list request only shows a toast; the rows of the last load stay.
        showShortToast(getString(R.string.error_request));
    }
}
