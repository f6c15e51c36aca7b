/*
 * Runs a single chat room: it shows the room's header and item card, pages its message history and
 * sends text or images to the room. Opening the screen starts a chain of calls: loadIntentData
 * reads the room from the intent, loadChatData requests interactive.chat.data, onLsData fills the
 * header and calls refreshMessages, and onLsMsg merges each page into the adapter. Every request
 * first goes through requestRmsgSignup to get a clientId, and its result returns through
 * onRequestSuccess or onRequestFailed, which are keyed by task name. Pushed messages arrive in
 * onRmsgMessageArrived and are merged into the same adapter. The adapter is kept sorted by
 * creation time, so index 0 is the oldest row and the last index is the newest.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ChatMessage;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.service.RmsgService;
import com.zennotia.mobile.ui.ChatHistoryAdapter;
import com.zennotia.mobile.ui.SpinnerGlideLoader;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.core.EventNames;
import app.synovel.TaggedMessageUtils;
import app.util.AndroidUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.PullToRefreshStickyListHeadersView;

/**
 * Chat room screen. It loads the room with interactive.chat.data, then pages messages with
 * interactive.msg.list, and merges pushed messages. Each request is issued inside a
 * requestRmsgSignup callback that supplies the clientId or an error.
 */
public class ChatActivity2 extends BaseActivity {
    
    /**
     * Simple class name, for use as a log tag.
     */
    public final String TAG = ChatActivity2.class.getSimpleName();
    
    /**
     * Item kind code. A null value is treated as "S" (sell) by tagFirstMessage and openItemDetail.
     * It is set from the "objind" extra and can be replaced by the item's objind in onLsData.
     */
    public String objType;
    
    public EditText messageInput;
    public TextView sendButton, attachButton;
    public ImageView avatarView;
    public View inputBar, itemCard;

    /**
     * Item card values, filled only when the interactive.chat.data response contains an "item"
     * object.
     */
    public String price, address, imageUrl;

    public LayoutInflater inflater;

    /**
     * The mute confirmation dialog. showConfirmDialog checks that it is showing so that a second
     * dialog does not open.
     */
    public androidx.appcompat.app.AlertDialog confirmDialog;
    
    
    public Bundle intentExtras;
    
    /**
     * The peer and item values come from the intent extras, and onLsData later overwrites them.
     * fromId and fromType are sent with every room request when they are not empty.
     */
    public String peerName    = null,
                   peerAvatar  = null,
                   itemId, itemName,
                   chatroomId, fromId, fromType, fromSource,
                   title;
    
    /**
     * loadingInitial is true from loadIntentData until the first onLsMsg finishes, and it
     * suppresses the "all loaded" toast. muted mirrors the server's isMute flag.
     */
    public boolean loadingInitial,
                    fromItemDetail,
                    muted;

    /**
     * Room kind read from the extras. It is set to 1 when the "isBot" extra is true, and it is
     * copied onto every parsed message.
     */
    public int roomType;
    
    /**
     * Set in loadIntentData from ChatListActivity2.isGroupRoom(roomType). When true, the screen
     * hides the input bar and pin tray and shows the customer-service avatar.
     */
    public boolean isBot;
    
    public TextView itemNameView, addressView, priceView;
    
    public ToolbarHelper toolbar;
    
    public PullToRefreshStickyListHeadersView listView;

    public ChatHistoryAdapter messageAdapter;

    /**
     * Backing list of messageAdapter, wrapped as a synchronized list in loadIntentData.
     */
    public List<ChatMessage> messages;

    /**
     * Ids of incoming messages whose row binding still has to call clearMessageNotifLog.
     */
    public List<String> pendingReadIds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        // Keeps the soft keyboard hidden when the room opens, even though the input field exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        AndroidUtils.enableRootLayoutTransition(this);

        inflater = LayoutInflater.from(this);

        messageInput = (EditText) findViewById(R.id.et_input_message);
        sendButton   = (TextView) findViewById(R.id.btn_send_message);
        sendButton.setHeight(messageInput.getHeight());
        attachButton = (TextView) findViewById(R.id.btn_attach_origin);
        inputBar     = findViewById(R.id.chat_input_bar);
        itemCard     = findViewById(R.id.itemCard);
        
        avatarView   = (ImageView) findViewById(R.id.avatar);
        itemNameView = (TextView) findViewById(R.id.itemName);
        addressView  = (TextView) findViewById(R.id.address);
        priceView    = (TextView) findViewById(R.id.price);

        // Read here and read again in loadIntentData, so that onNewIntent also picks up fresh
        // extras.
        intentExtras   = getIntent().getExtras();

        // Starts the load chain. The views above must be bound first, because loadIntentData
        // attaches listeners to them.
        loadIntentData();
    }


    @Override
    public void onStart() {
        super.onStart();
        logger.debug("›››› onStart callback");
    }

    @Override
    public void onResume() {
        logger.debug("›››› onResume callback");
        super.onResume();
    }
    
    @Override
    public void onPause() {
        logger.debug("›››› onPause callback");

        // Clears the notification records for this room whenever the screen leaves the foreground.
        // A null or non-numeric chatroomId makes Long.valueOf throw, and the error is only logged.
        try {
            clearChatroomNotifLogs(Long.valueOf(chatroomId)); 
        } catch(Exception ex) {
            logger.warn(ex.getMessage());
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        logger.debug("›››› onStop callback");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces the stored intent, so that getIntent() inside loadIntentData returns the new
        // one instead of the launch intent.
        setIntent(intent);
        
        // Reloads everything for the new intent. An existing adapter is cleared rather than
        // rebuilt.
        loadIntentData();
    }

    public final void sendText(String msg) {
        // The click handler passes trimmed input, so a message of only whitespace arrives here
        // empty and is rejected.
        if (msg == null || msg.length() == 0) {
            Toast.makeText(this, "請輸入訊息", Toast.LENGTH_LONG).show();
            return;
        }

        // Only a logged-in member may send. Otherwise a hint is shown and no request is made.
        if (!isMemberLoggedIn()) {
            Toast.makeText(this,
                getString(R.string.tip_device_no_use_no_register),
                Toast.LENGTH_SHORT
            ).show();

            return;
        }

        try {
            // The first message of an empty room is tagged only if it starts with the greeting
            // that showDefaultMessage writes into the input. The tag lets bindMessageText later
            // show a link to the item.
            String text = messageAdapter.isEmpty() && msg.matches("您好，我想詢問.+")
                ? tagFirstMessage(msg) : msg;

            sendMessage(text, null);
        } catch(Exception ex) {
            ex.printStackTrace();
            showShortToast(getString(R.string.error_stderr));
        }
    }

    /**
     * Same login check as sendText. The image Uri comes from onActivityResult.
     */
    public final void sendImage(Uri imageUri) {
        if (!isMemberLoggedIn()) {
            Toast.makeText(this,
                getString(R.string.tip_device_no_use_no_register),
                Toast.LENGTH_SHORT
            ).show();

            return;
        }

        try {
            sendMessage(null, imageUri);
        } catch(Exception ex) {
            ex.printStackTrace();
            showShortToast(getString(R.string.error_stderr));
        }
    }

    /**
     * Sends either text (msg) or an image (imageUri) to interactive.msg.send. The send button
     * stays disabled until handleSendResult, onRequestFailed or one of the error paths here
     * enables it again.
     */
    public void sendMessage(final String msg, final Uri imageUri) {
        logger.debug("sendMsg callback");
        sendButton.setEnabled(false);

        requestRmsgSignup(new RmsgManager.SignupCallback(){
            @Override
            public void onResult(String json, String reason) {
                // A non-null reason means signup failed. The send button is enabled again so that
                // the user can retry.
                boolean failed = reason != null;
                try {
                    if (failed) {
                        logger.warn(reason);
                        showShortToast(getString(R.string.error_request));
                        sendButton.setEnabled(true);
                        return;
                    }

                    String clientId = RmsgManager.getClientId(json);

                    Map<String, Object> params = new LinkedHashMap<String, Object>();
                    params.put("clientId",  clientId);
                    // Long.valueOf throws when chatroomId is null or not numeric. The outer catch
                    // handles that and enables the button again.
                    params.put("chatroomId", Long.valueOf(chatroomId));
                    if (msg != null) {
                        logAnalyticsEvent("訊息傳送中");
                        params.put("content", msg);
                    }
                    // The image payload is stored under the same "content" key as text. If both
                    // were given, the encoded image would replace the text.
                    if (imageUri != null) {
                        logAnalyticsEvent("資料上傳中");
                        String b64Data = null;
                        try { 
                            b64Data = encodeImageContent(imageUri);
                            params.put("content", b64Data);
                        } catch (Exception ex) {
                            // An unreadable image surfaces as an exception whose cause is
                            // FileNotFoundException. That case gets its own toast, and any other
                            // exception is rethrown to the outer catch.
                            Throwable cause = ex.getCause();
                            if (cause != null && cause instanceof FileNotFoundException) {
                                showShortToast("無法存取圖片");
                                dismissLoadingDialog();
                                sendButton.setEnabled(true);
                                return; 
                            }
                            throw ex;
                        }
                    }

                    // The states map travels with the request and comes back as the result's state
                    // data. handleSendResult checks "msg" and "imgs" in it.
                    Map<String, Object> states = new HashMap<String, Object>();
                    states.put("ts", new Date().getTime());
                    if (msg != null)
                        states.put("msg", msg);
                    if (imageUri != null)
                        states.put("imgs", imageUri.toString());

                    new RequestTask(ChatActivity2.this, "interactive.msg.send", params, states)
                        .withLongTimeout().execute();
                } catch(Exception ex) {
                    logger.warn(ex.getMessage());
                    showShortToast(getString(R.string.error_request));
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Adds the item tag in front of the message, but only while the room has no messages. Example:
     * objType "R" and itemId "42" turn "hi" into "[RKY]R:42[/RKY]hi"; a null objType gives "S".
     */
    public String tagFirstMessage(String msg) {
        if (messageAdapter.isEmpty())
            msg = String.format("[RKY]%s:%s[/RKY]", objType != null ? objType : "S", itemId)
                    + msg;

        return msg;
    }

    public void openItemDetail() {
        // Any objType other than "S" opens the rent detail screen, and null counts as sell.
        boolean sell = objType == null || objType.equals("S");

        Intent intent = new Intent(this, sell ? SellItemDetailActivity3.class
                                              : RentItemDetailActivity3.class);
        intent.putExtra("hid", itemId);
        intent.putExtra("chatroomId", chatroomId);
        intent.putExtra("from", "chat");

        if (fromId != null)
            intent.putExtra("fromId", fromId);

        if (fromType != null)
            intent.putExtra("fromType", fromType);

        // The detail screen gets the normalized kind "S" or "R", not the raw objType.
        intent.putExtra("objind", !sell ? "R" : "S");
        startActivity(intent);
    }

    /**
     * Asks the server to set the room's mute flag. handleMuteResult applies it to the muted field
     * and the icon only after the server confirms.
     */
    public void setMuted(final Boolean muted) {
        logger.debug("muteMsg callback");

        // The analytics event is sent before signup, so it fires even if the request later fails.
        trackEvent(muted ? EventNames.indexChatRobotOn : EventNames.indexChatRobotOff);

        requestRmsgSignup(new RmsgManager.SignupCallback(){
            @Override
            public void onResult(String json, String reason) {
                boolean failed = reason != null;
                try {
                    if (failed) {
                        logger.warn(reason);
                        showShortToast(getString(R.string.error_request));
                        return;
                    }

                    String clientId = RmsgManager.getClientId(json);

                    Map<String, Object> params = new LinkedHashMap<String, Object>();
                    params.put("clientId",   clientId);
                    params.put("chatroomId", Long.valueOf(chatroomId));
                    // The requested value also goes into states, because handleMuteResult reads it
                    // from there rather than from the response.
                    params.put("isMute", muted);

                    if (!StringUtils.isEmpty(fromId))
                        params.put("fromId", fromId);

                    if (!StringUtils.isEmpty(fromType))
                        params.put("fromType", fromType);

                    Map<String, Object> states = new HashMap<String, Object>();
                    states.put("isMute", muted);

                    // The loading dialog is dismissed by handleMuteResult on success, or by
                    // onRequestFailed.
                    showDefaultLoadingDialog();

                    new RequestTask(ChatActivity2.this, "interactive.chat.mute", params, states).execute();
                } catch(Exception ex) {
                    logger.warn(reason);
                    showShortToast(getString(R.string.error_request));
                }
            }
        });
    }


    /**
     * Because the adapter is sorted ascending by creation time, item 0 is the oldest loaded
     * message. A null return makes loadMessages ask for the newest page.
     */
    public Long getOldestMessageId() {
        if (messageAdapter == null || messageAdapter.isEmpty())
            return null;

        ChatMessage oldest = (ChatMessage) messageAdapter.getItem(0);
        return oldest.getId();
    }

    /**
     * Requests the room details (peer, mute flag, item). On success, onLsData goes on to load the
     * messages.
     */
    public void loadChatData() {
        logger.debug("lsData callback");

        // Logs the analytics event only during the first load after loadIntentData.
        if (loadingInitial)
            logAnalyticsEvent("訊息載入中");

        requestRmsgSignup(new RmsgManager.SignupCallback(){
            @Override
            public void onResult(String json, String reason) {
                boolean failed = reason != null;
                try {
                    if (failed) {
                        logger.warn(reason);
                        showShortToast(getString(R.string.error_request));
                        return;
                    }

                    String clientId = RmsgManager.getClientId(json);

                    Map<String, Object> params = new LinkedHashMap<>();

                    params.put("clientId",   clientId);
                    params.put("chatroomId", Long.valueOf(chatroomId));

                    if (!StringUtils.isEmpty(fromId))
                        params.put("fromId", fromId);

                    if (!StringUtils.isEmpty(fromType))
                        params.put("fromType", fromType);

                    Map<String, Object> states = new HashMap<>();
                    // selfId is the clientId with everything up to and including its first
                    // underscore removed. Example: "a_b_c" becomes "b_c". onLsMsg passes it to
                    // parseMessages to tell incoming from outgoing messages.
                    states.put("selfId", clientId.replaceAll("^.+?_", ""));

                    new RequestTask(ChatActivity2.this, "interactive.chat.data", params, states).execute();
                } catch(Exception ex) {
                    logger.warn(ex.getMessage());
                    showShortToast(getString(R.string.error_request));
                }
            }
        });
    }

    
    /**
     * Requests one page of messages. When lastSyncedMessages is false and messages exist, the page
     * ends before the oldest loaded message. The flag also changes how onLsMsg scrolls.
     */
    public void loadMessages(final boolean lastSyncedMessages) {
        logger.debug("lsMsg callback");

        requestRmsgSignup(new RmsgManager.SignupCallback(){
            @Override
            public void onResult(String json, String reason) {
                boolean failed = reason != null;
                try {
                    if (failed) {
                        logger.error(reason);
                        showShortToast(getString(R.string.error_request));
                        dismissLoadingDialog();
                        return;
                    }

                    String clientId = RmsgManager.getClientId(json);

                    Long oldestId = getOldestMessageId();

                    Map<String, Object> params = new HashMap<>();

                    params.put("clientId",   clientId);
                    params.put("chatroomId", Long.valueOf(chatroomId));
                    // If oldestMsgId is left out, the server gets no paging cursor. That happens
                    // on the first load, when the adapter is empty.
                    if (!lastSyncedMessages && oldestId != null)
                        params.put("oldestMsgId", oldestId);

                    if (!StringUtils.isEmpty(fromId))
                        params.put("fromId", fromId);

                    if (!StringUtils.isEmpty(fromType))
                        params.put("fromType", fromType);

                    Map<String, Object> states = new HashMap<>();
                    states.put("selfId", clientId.replaceAll("^.+?_", ""));
                    // The "last" flag comes back in onLsMsg's state data and makes onLsMsg jump to
                    // the newest row.
                    states.put("last", lastSyncedMessages);

                    new RequestTask(ChatActivity2.this, "interactive.msg.list", params, states).execute();
                } catch(Exception ex) {
                    logger.error("", ex);
                    showShortToast(getString(R.string.error_request));
                    dismissLoadingDialog();
                }
            }
        });
    }
    
    /**
     * Pull-to-refresh and onLsData both use this to fetch the page older than the oldest loaded
     * message.
     */
    public void refreshMessages() {
        loadMessages(false);
    }
    
    
    /**
     * Pre-fills the input with a greeting about the item when the room has no messages. onLsMsg
     * calls it after an empty first load.
     */
    public final void showDefaultMessage() {
        Bundle extras = getIntent().getExtras();
        try {
            // This needs an item id from the intent and an empty adapter. A deep-link start
            // without extras makes extras null, and the resulting exception is only logged.
            if (itemId != null && messageAdapter.getCount() == 0) {
                String hname = extras.getString("hname");
                // City and area are joined with no separator. Example: "A" and "B" give "AB", then
                // the greeting appends the item name after a comma.
                String address = String.format("%s%s", extras.getString("itemCity"), extras.getString("itemArea"));
                String defaultMessage = String.format("您好，我想詢問%s，%s", address, hname);
                
                logger.debug("defaultMessage: " + defaultMessage);
                logger.debug("Html.fromHtml(defaultMessage): " + Html.fromHtml(defaultMessage));
                messageInput.setText(Html.fromHtml(defaultMessage));
                messageInput.setMovementMethod(LinkMovementMethod.getInstance());
            }
                
        } catch(Exception ex) {
            logger.warn(ex.getMessage());
        }
    }


    /**
     * Reads the room and peer from the intent, wires every click and list listener, prepares the
     * adapter, and then starts loadChatData. An account mismatch returns early and skips all of
     * this.
     */
    public void loadIntentData() {
        intentExtras   = getIntent().getExtras();

        loadingInitial = true;

        // a deep link (or missing extras) carries the chatroom in its query
        if (getIntent().getData() != null 
                || intentExtras == null) {
            String action  = getIntent().getAction();
            Uri data       = getIntent().getData();

            logger.debug("action: " + action);
            logger.debug("data: " + data.toString());

            // On a deep link, only chatroomId is taken from the query. The peer and item come
            // later from onLsData.
            chatroomId     = data.getQueryParameter("chatroomId");

            String toId = data.getQueryParameter("toId"); 
            RmsgManager rmsg = new RmsgManager(this);

            String myRmsgId = rmsg.getUsername();
            // The link's toId must equal the locally stored username, or the screen shows a notice
            // and closes itself.
            if (myRmsgId == null || toId == null || !myRmsgId.equals(toId)) {
                logger.debug("rmsg id isn't match");

                showAccountMismatch();
                return;
            }
        } else {
            peerAvatar = intentExtras.getString("avatar");
            peerName   = intentExtras.getString("nickName");

            itemName   = intentExtras.getString("hname");
            title      = itemName;

            itemId     = intentExtras.getString("hid");

            chatroomId = intentExtras.getString("chatroomId");

            fromType   = intentExtras.getString("fromType");
            fromId     = intentExtras.getString("fromId");

            fromSource = intentExtras.getString("from");

            // The "isBot" extra takes priority over "roomType". A false isBot leaves roomType at
            // its previous value.
            if (intentExtras.containsKey("isBot")) {
                boolean isBot = intentExtras.getBoolean("isBot");

                if (isBot)
                    roomType = 1;

            } else if (intentExtras.containsKey("roomType")) {
                roomType  = intentExtras.getInt("roomType");
            }

            // The local isBot above shadows the field. The field is set here from the room type.
            isBot = ChatListActivity2.isGroupRoom(roomType);
        }

        logger.debug("chatroomId: " + chatroomId);

        // objType and fromItemDetail are read whenever extras exist, including on the deep-link
        // branch.
        if (intentExtras != null) {
            objType = intentExtras.getString("objind");
            fromItemDetail = intentExtras.getBoolean("fromItemDetail", false);
        }

        // Input is trimmed before sending, so leading and trailing spaces never reach the server.
        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sendText(messageInput.getEditableText().toString().trim());
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                logger.debug("onClick callback");
                // Without media permissions, the picker opens only once onMediaPermissionResult
                // reports that permission was granted.
                if (!hasMediaPermissions()) {

                    logger.debug("gps permissions is denied");

                    requestMediaPermissions();

                    return;
                }

                requestImagePick();
            }
        });

        toolbar = new ToolbarHelper(this);
        toolbar.setLeftVisibility(View.GONE);

        // A deep-link start has no title yet. onLsData sets it from the item name or the peer
        // name.
        if (title != null)
            setToolbarTitle(title);

        toolbar.setCloseListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                logger.debug("setOnLeftIconCliclListener callback");

                Intent intent = new Intent();
                intent.putExtra("chatroomId", chatroomId);
                intent.putExtra("mute", muted);

                // The result gives the caller a preview of the newest message, which is the last
                // row in sort order.
                if (!messageAdapter.isEmpty()) {
                    ChatMessage lastMsg = (ChatMessage) messageAdapter.getItem(messageAdapter.getCount() - 1);
                    if (lastMsg != null) {
                        // A message that is only an http or https URL, as stored for images by
                        // parseMessages, is replaced by fixed text in the preview.
                        String lastmsg = lastMsg.getMessage().matches("^https?://.+$")
                            ? "傳送一張圖片" : lastMsg.getMessage();
                        intent.putExtra("lastmsg", lastmsg);
                        intent.putExtra("lastmsgts", lastMsg.getCreatedAt().getTime());
                    }
                }

                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });

        // The toolbar's arrow slot shows the mute state. Tapping it asks for confirmation before
        // setMuted runs.
        toolbar.setArrowIcon(R.drawable.icon_unmute)
                .setMenuListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                logger.debug("mute callback");

                confirmMuteToggle();
            }
        });


        // The adapter is created once and cleared on later calls, so onNewIntent reuses it with
        // the same backing list.
        if (messageAdapter == null) {
            messages = Collections.synchronizedList(new ArrayList<ChatMessage>());
            messageAdapter = new ChatHistoryAdapter<>(this, R.layout.list_item_chatroom_message, messages);
        } else {
            messageAdapter.clear();
        }
        
        listView = (PullToRefreshStickyListHeadersView) findViewById(R.id.message_listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(null);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(messageAdapter);

        // Pulling down loads the next older page. onLsMsg removes this listener once a page adds
        // nothing.
        listView.setOnRefreshListener(new PullToRefreshStickyListHeadersView.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshStickyListHeadersView refreshView) {
                logger.debug("onPullDownRefresh callback");
                refreshMessages();
            }
        });

        listView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(ChatActivity2.this));

        listView.setAreHeadersSticky(false);
        listView.setHideHeadersStickyIfIdle(true);

        messageAdapter.setActionListener(new ChatHistoryAdapter.MessageActionListener() {

            // Message bubbles may use up to 70% of the screen width. Example: a 1080 px wide
            // screen gives 756 px.
            private int maxBubbleWidth = (int) (getScreenWidth() * 0.7f);

            @Override
            public void bindAvatar(Object data, ImageView imageView) {
                ChatMessage message = (ChatMessage) data;
                // Only incoming messages get a peer avatar. Own messages leave the view as the
                // adapter set it.
                if (!message.isComming()) return;

                String avatar = peerAvatar;
                if (isBot) {
                    imageView.setImageResource(R.drawable.icon_customer_services);
                } else if (avatar == null || avatar.isEmpty()) {
                    imageView.setImageResource(R.drawable.default_avatar_m);
                } else if (avatar.equals("0")) {
                    imageView.setImageResource(R.drawable.img_female);
                } else {
                    ImageLoader.getInstance().displayImage(avatar, imageView);
                }
            }

            @Override
            public int getMaxBubbleWidth() {
                return maxBubbleWidth;
            }

            @Override
            public void bindMessageText(Object data, TextView textView) {
                ChatMessage message = (ChatMessage) data;
                final String msg     = message.getMessage();

                textView.setLinksClickable(true);
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                // The text after the tag is shown. An untagged message gives an empty result and
                // falls back to the whole trimmed message.
                String parsed = TaggedMessageUtils.getTextAfterTag(msg);
                String label = parsed.length() > 0 ? parsed : msg.trim();

                // A tagged message gets an appended link to the item, built from the tag's value
                // (hid) and its name (objind).
                if (TaggedMessageUtils.matchesTag(msg)) {
                    String tagged = TaggedMessageUtils.getTaggedText(msg);
                    String hid    = TaggedMessageUtils.getTagValue(tagged);
                    String objind = TaggedMessageUtils.getTagName(tagged);
                    SpannableStringBuilder spanText =
                        buildItemLinkSpan(label, hid, objind);

                    logger.debug(">>>>>>>>> parsedMsg: " + parsed);
                    textView.setText(spanText);
                } else {
                    textView.setText(label);
                    // Plain messages get clickable web links. Site links are handled inside the
                    // app, and other links open in a web view. Repeated taps are ignored.
                    AndroidUtils.linkify(textView, new AndroidUtils.OnLinkClickListener(){
                        @Override
                        public void onClick(View v, URLSpan span) {
                            if (isRepeatedTap())
                                return;

                            String url = span.getURL();

                            if (openIfSiteLink(url))
                                return;
                            
                            openInWebView(url);
                        }
                    });
                } 

                // Read handling applies only to incoming messages that have a server id.
                if (!message.isComming() || message.getMessageId() == null)
                    return;

                // Tells the server the message was read when the row is first bound while still
                // unread.
                if (message.getStatus().equals(ChatMessage.NOT_READ))
                    markRead(message.getMessageId());

                // Removing the id makes clearMessageNotifLog run once per pending message.
                if (pendingReadIds.contains(message.getMessageId())) {
                    clearMessageNotifLog(Long.valueOf(message.getMessageId()));
                    pendingReadIds.remove(message.getMessageId()); 
                }
            }
        });

        try {
            // Loads the notification message ids for this room so that bindMessageText can clear
            // each one as its row appears. If this fails, the list stays as it was.
            pendingReadIds = Collections.synchronizedList(getNotifMessageIds(Long.valueOf(chatroomId)));
        } catch (Exception ex) {
            logger.warn(ex.getMessage());
        }

        // Final step of setup. The rest of the load continues through onLsData and onLsMsg.
        loadChatData();
    }


    public final void setToolbarTitle(String text) {
        // Titles longer than 10 characters are cut. Example: a 12-character name shows its first
        // 10 characters followed by "...".
        toolbar.setTitle(text.length() > 10
            ? text.substring(0, 10) + "..."
            : text
        );
    }

    public void requestImagePick() {
        openImagePicker();
    }


    @Override
    public void onMediaPermissionResult(boolean granted) {
        if (granted)
            requestImagePick();
    }

    public void openImagePicker() {
        if (isRepeatedTap())
            return;

        // Request code 1 is what onActivityResult checks to route the picked image.
        Intent intent = ExplorerActivity.createIntentWithUris(this, 1, null);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        // Only the first picked Uri is sent. An empty or null result does nothing.
        if (requestCode == 1) {
            List<Uri> uris = ExplorerActivity.getUrisFromIntent(data);
            if (uris == null || uris.isEmpty()) return;
            sendImage(uris.get(0));
        }
    }


    public String encodeImageContent(Uri imgUri) {
        // Produces a one-element array: [{"data": <readPhotoBase64 result>, "type": "image"}].
        JsonArray lines = new JsonArray();
        JsonObject values = new JsonObject();
        values.addProperty("data", readPhotoBase64(imgUri));
        values.addProperty("type", "image");
        lines.add(values);

        return lines.toString();
    }

    public void showAccountMismatch() {
        // Shows a non-cancelable notice, then dismisses it and finishes the activity after 1700 ms
        // on the main thread, so the user cannot stay in another account's room.
        final Context context = AndroidUtils.createThemedContext(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("帳號不同，請重新登入").setCancelable(false);
        final AlertDialog dialog = builder.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);

        Handler handler = new Handler(getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                finish();
            }
        }, 1700);
    }

    public void clearInput() {
        // Hides the keyboard for whichever view has focus, empties the input and moves focus to
        // the list. It runs after a send succeeds.
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0);
        }

        messageInput.setText("");
        if (listView != null)
            listView.requestFocus();
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void scrollToBottom() {
        scrollToBottomAfter(150);
    }

    /**
     * The delay lets the list lay out newly added rows before it scrolls to the last index.
     */
    public void scrollToBottomAfter(int ms) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(messageAdapter.getCount() - 1);
            }
        }, ms);
    }

    @Override
    public void onRmsgMessageArrived(String topic, final String jsonData) {
        logger.debug("onRmsgMessageArrived callback");
        logger.debug("id: " + topic);
        logger.debug("payload: " + jsonData);

        requestRmsgSignup(new RmsgManager.SignupCallback(){
            @Override
            public void onResult(String json, String reason) {
                boolean failed = reason != null;
                try {
                    if (failed) {
                        logger.error(reason);
                        showShortToast(getString(R.string.error_request));
                        return;
                    }

                    String clientId = RmsgManager.getClientId(json);

                    // The raw payload is wrapped as {"result":[payload]} so that parseMessages can
                    // read it like a one-item page. If parsing fails, get(0) throws and the catch
                    // logs it.
                    List<ChatMessage> parsedMsges = parseMessages(
                            String.format("{\"result\":[%s]}", jsonData), clientId);

                    ChatMessage incomingMsg = parsedMsges.get(0);
                    // Both strings are interned, so the identity check compares their text. A
                    // message with no chatroomId field has a null thread, which throws and is
                    // logged.
                    if (incomingMsg.getThread().intern() == chatroomId.intern()
                            && !containsMessage(incomingMsg)) {
                        // Incoming ids are queued so that binding their row calls clearMessageNotifLog
                        // once.
                        if (incomingMsg.isComming())
                            pendingReadIds.add(incomingMsg.getMessageId());

                        // The new row is added at the end, then sorted by time, so a message that
                        // arrives late still lands in order.
                        messageAdapter.add(incomingMsg);
                        sortMessages();
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                } catch(Exception ex) {
                    logger.warn(ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onRmsgDeliveryComplete(String msgId) {
        logger.debug("onRmsgDeliveryComplete callback");
        logger.debug("payload: " + msgId);
    }

    /**
     * Converts a JSON object with a "result" array into messages. Whether a message is incoming is
     * decided by comparing the middle segment of its fromId with that of clientId.
     */
    public List<ChatMessage> parseMessages(String meta, String clientId) {
        // Group 2 is the segment between the optional first underscore and the last part. Example:
        // "a_b_c" and "b_c" both give "b". A value without an underscore does not match and stays
        // unchanged.
        final String senderRegex = "^(.+?_)?(.+?)_.+$";
        final String uid = clientId.replaceAll(senderRegex, "$2").intern();

        List<ChatMessage> parsedMsges = new ArrayList<ChatMessage>();

        try {
            // createTime is parsed as "yyyy-MM-dd HH:mm:ss" in fixed GMT+8, independent of the
            // device time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone taipeyTZone = TimeZone.getTimeZone("GMT+8");
            sdf.setTimeZone(taipeyTZone);

            JSONObject dObj = new JSONObject(meta);
            JSONArray msges = dObj.getJSONArray("result");

            for (int i = 0; i < msges.length(); i++) {
                ChatMessage msg = new ChatMessage();
                JSONObject msgData = msges.getJSONObject(i); 

                msg.setId(msgData.getLong("msgId"));
                msg.setMessageId(String.valueOf(msg.getId()));

                String content = msgData.getString("content");
                msg.setMessage(content);
                msg.setMessageType("text");

                // A missing isRead field counts as unread, so bindMessageText will send a read
                // receipt for it.
                msg.setStatus(msgData.has("isRead") && msgData.getBoolean("isRead")
                    ? ChatMessage.IS_READ : ChatMessage.NOT_READ);

                msg.setCreatedAt(sdf.parse(msgData.getString("createTime")));
                msg.setSendedAt(msg.getCreatedAt().getTime());

                String from = msgData.getString("fromId"),
                       to   = msgData.getString("toId");

                msg.setFrom(from);
                msg.setTo(to);

                msg.setRoomType(roomType);

                // Both sides are interned, so != is a text comparison. A message is incoming when
                // its sender segment differs from our own.
                msg.setComming(uid != from.replaceAll(senderRegex, "$2").intern());
                if (msgData.has("chatroomId"))
                    msg.setThread(msgData.getString("chatroomId"));

                // Content that parses as a JSON object is a typed payload. The type decides image
                // or text, and the displayed message becomes its "url" field.
                if (isJsonObject(content)) {
                    JSONObject payload = new JSONObject(content);
                    msg.setMessageType(
                        payload.getString("type").equals("image") ? "image" : "text");

                    msg.setMessage(payload.getString("url"));
                }

                parsedMsges.add(msg);
            }
        } catch(Exception e) {
            logger.error("", e);
        }

        return parsedMsges; 
    }

    /**
     * True when org.json can parse the whole string as an object. Plain text or a JSON array gives
     * false.
     */
    public boolean isJsonObject(String str) {
        try {
            new JSONObject(str);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Walks the page from last to first, inserting each new message at index 0, so the page keeps
     * its own order ahead of existing rows. Example: page [m1,m2,m3] on rows [x] gives
     * [m1,m2,m3,x]. Returns the number added.
     */
    public int insertMessages(List<ChatMessage> newMessages) {
        int inserted = 0;

        for(int i = newMessages.size() - 1; i > -1; i--) { 
            ChatMessage message = newMessages.get(i);

            if (!containsMessage(message)) {
                messageAdapter.insert(message, 0);
                inserted++;
            }
        }

        return inserted;
    }

    /**
     * Duplicate check against every row. A row without an id is compared by content through
     * mergeIfSame instead of by id.
     */
    public boolean containsMessage(final ChatMessage query) {
        for(int i = 0; i < messageAdapter.getCount(); i++) {
            ChatMessage message = (ChatMessage) messageAdapter.getItem(i);
            // Rows without an id can adopt the server id from a matching message, and that match
            // counts as already present.
            if (message.getId() == null) {
                if (mergeIfSame(message, query)) return true;

                continue;
            }

            if (message.getId().equals(query.getId()))
                return true;
        }

        return false;
    }

    /**
     * Treats two messages as the same when their times are less than 15000 ms apart, their
     * direction matches and their text is equal. Example: 12 s apart with equal text merges, 16 s
     * apart does not. m1 then takes m2's id, message id, status and type.
     */
    public boolean mergeIfSame(ChatMessage m1, ChatMessage m2) {
        if (Math.abs(m1.getCreatedAt().getTime()
                - m2.getCreatedAt().getTime()) < 15 * 1000
                && m1.isComming() == m2.isComming()
                && m1.getMessage().equals(m2.getMessage())) {

            m1.setId(m2.getId());
            m1.setMessageId(m2.getMessageId());
            m1.setStatus(m2.getStatus());
            m1.setMessageType(m2.getMessageType());

            return true;
        }

        return false;
    }

    public void sortMessages() {
        if (messageAdapter == null)
            return;

        // Ascending by creation time, so the newest message is last. This is what scrollToBottom
        // and getOldestMessageId rely on.
        messageAdapter.sort(new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                ChatMessage m1 = (ChatMessage) o1,
                            m2 = (ChatMessage) o2;

                Date l  = m1.getCreatedAt(),
                     r  = m2.getCreatedAt();

                // A missing date compares equal, which leaves that message's place to the sort's
                // stability.
                if (l == null || r == null)
                    return 0;

                return l.compareTo(r);
            }
        });
    }

    @Override
    public void onRequestSuccess(ApiResult res) {
        if (res.getTask().equals("interactive.msg.list")) {
            onLsMsg(res);
        } else if (res.getTask().equals("interactive.msg.send")) {
            handleSendResult(res);
        } else if (res.getTask().equals("interactive.chat.data")) {
            onLsData(res);
        } else if (res.getTask().equals("interactive.chat.mute")) {
            handleMuteResult(res);
        }
    }

    @Override
    public void onRequestFailed(ApiResult res) {
        logger.error(">>>> error task: " + res.getTask() + ", onRequestFailed: " + res.getMessage());
        showShortToast(getString(R.string.error_request));

        if (listView != null)
            listView.onRefreshComplete();

        dismissLoadingDialog();
        sendButton.setEnabled(true);

        // Without room details or messages the screen cannot work, so failing either of those
        // requests closes it. Failed sends and mute changes keep it open.
        if (res.getTask().equals("interactive.msg.list") || res.getTask().equals("interactive.chat.data")) {
            finish();
        }
    }

    /**
     * Fills the header from the room details, then starts the first message page.
     */
    public void onLsData(ApiResult res) {
        logger.debug("onLsData callback");
        try {
            String response = res.getJsonData();

            // An empty JSON array "[]" is treated the same as a failed status. Interning makes the
            // == a text comparison.
            if (!res.getStatus() || response.intern() == "[]".intern()) {
                Toast.makeText(getApplicationContext(),
                    getString(R.string.error_request),
                    Toast.LENGTH_SHORT
                ).show();

                dismissLoadingDialog();
                return;
            }

            JSONObject result = new JSONObject(response).getJSONObject("result"); 
            JSONObject otherPerson = result.getJSONObject("otherPerson");
            
            peerName   = otherPerson.getString("name");
            peerAvatar = otherPerson.getString("avatar");

            // The mute icon is changed here only when the room is muted. Otherwise the unmute icon
            // set in loadIntentData stays.
            if (result.has("isMute")) {
                muted = result.getBoolean("isMute");

                if (muted)
                    updateMuteIcon(muted);
            }

            // With an item, the title becomes the item name and the card shows its name, address,
            // price and image. The kind from the server replaces objType only if present.
            if (result.has("item")){
                JSONObject item = result.getJSONObject("item");
                
                itemName = item.getString("hname");
                itemId  = item.getString("hid");

                setToolbarTitle(itemName);

                if (item.has("objind"))
                    objType = item.getString("objind");

                price = item.getString("price");
                address = item.getString("address");
                imageUrl = item.getString("image");
                
                itemNameView.setText(itemName);
                addressView.setText(address);
                priceView.setText(price);

                try {
                    SpinnerGlideLoader.createSpinnerRequest(this)
                        .load(imageUrl).into(avatarView);
                } catch(Exception e) {
                    logger.warn(e.getMessage());
                }
            }

            // Bot rooms show the peer's name as the title instead of the item name.
            if (isBot) {
                setToolbarTitle(peerName);
            }

            inputBar.setVisibility(View.VISIBLE);
            findViewById(R.id.pinTray).setVisibility(isBot ? View.GONE : View.VISIBLE);
            // This second call decides the result: the input bar is hidden in bot rooms and shown
            // otherwise, like the pin tray.
            inputBar.setVisibility(isBot ? View.GONE : View.VISIBLE);

            // Only non-bot rooms make the item card open the item.
            if (!isBot) {
                itemCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRepeatedTap())
                            return;

                        // When the chat was opened from an item detail screen, resetQuery is
                        // called instead of opening another detail screen.
                        if (fromItemDetail)
                            resetQuery();
                        else openItemDetail();
                    }
                });
            }

            // Loads the newest page. The adapter is still empty, so no oldestMsgId is sent.
            refreshMessages();
        } catch(Exception ex) {
            logger.error(ex.getMessage());
            dismissLoadingDialog();
        }
    }

    /**
     * Merges one page into the adapter. It keeps the reading position when older messages are
     * added, turns off paging when a page adds nothing, and always stops the refresh spinner.
     */
    public void onLsMsg(ApiResult res) {
        logger.debug("onLsMsg callback");
        try {
            String response = res.getJsonData();

            if (!res.getStatus() || response.intern() == "[]".intern()) {
                Toast.makeText(getApplicationContext(),
                    getString(R.string.error_request),
                    Toast.LENGTH_SHORT
                ).show();

                return;
            }

            // The states were put there by loadMessages, so "selfId" and "last" are always present
            // for this task.
            Map<String, Object> states = (Map<String, Object>) res.getStateData();

            List<ChatMessage> newMessages =
                    parseMessages(response, (String) states.get("selfId"));

            logger.debug("›› onLsMsg size: " + newMessages.size());

            // Only messages not yet shown are counted, so a page of duplicates behaves like an
            // empty page.
            int inserted = insertMessages(newMessages);

            if (inserted > 0) {
                sortMessages();
                messageAdapter.notifyDataSetChanged();

                boolean lastSyncedMessages = (boolean) states.get("last");
                // When older rows were added to existing ones, the list jumps to index inserted,
                // the first row that was loaded before. Example: 20 rows plus 10 older ones
                // selects index 10. A first load or "last" sync selects the newest row.
                if (messageAdapter.getCount() != inserted && !lastSyncedMessages) {
                    listView.setSelection(
                        inserted == messageAdapter.getCount() ? inserted - 1 : inserted);
                } else {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            } else {
                logger.debug("> >>" + loadingInitial + " >>>>> " + !loadingInitial);
                // The "all loaded" toast appears only after the first load, while paging is still
                // on, and when more than 12 rows exist.
                if (!loadingInitial
                    && listView.getOnRefreshListener() != null
                    && messageAdapter.getCount() > 12) {

                    Toast.makeText(this,
                        "您所有的對話記錄均已載入完畢！",
                        Toast.LENGTH_SHORT
                    ).show();
                }

                // Removes pull-to-refresh for good, so no more older pages are requested in this
                // session.
                listView.setOnRefreshListener((PullToRefreshStickyListHeadersView.OnRefreshListener) null);

                // An empty room after an empty first page gets the greeting pre-filled in the
                // input.
                if (messageAdapter.isEmpty())
                    showDefaultMessage();
            }
        } finally {
            // Runs even after an early return or an exception. loadingInitial is cleared and the
            // loading dialog closes after a 1000 ms delay.
            listView.onRefreshComplete();

            loadingInitial = false;
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 1000);
        }
    }

    /**
     * Opens a two-button dialog unless one is already showing. The confirm button flips the
     * current muted value through setMuted.
     */
    public void showConfirmDialog(String title, String msg) {
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMuted(!muted);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        confirmDialog = null;
                    }
                })
                .create();

        confirmDialog.show();
    }

    /**
     * The texts depend on the current state: the first asks to turn notifications back on, the
     * second to turn them off.
     */
    public void confirmMuteToggle() {
        if (muted) {
            showConfirmDialog("您是否確定要重新開啟提醒？",
                    "提醒開啟後，如有新的訊息傳入\n就會立刻通知您");

        } else {
            showConfirmDialog("你是否確定要關閉提醒？",
                    "提醒你，提醒關必後將不會收到新的通知");
        }
    }

    /**
     * Applies a mute change only when the status is good, the body is not "[]" and "result" is
     * true. A JSON error is only logged.
     */
    public void handleMuteResult(ApiResult res) {
        logger.debug("onMuteMsg callback");
        dismissLoadingDialog();

        String response = res.getJsonData();
        if (!res.getStatus() || response.intern() == "[]".intern()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_request),
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        logger.debug("›› onMuteMsg data: " + response);

        try {
            JSONObject dObj = new JSONObject(response);
            boolean ok = dObj.getBoolean("result");

            if (!ok) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error_request),
                        Toast.LENGTH_SHORT
                ).show();

                return;
            }

            // The new state comes from the value sent in the request, not from the response body.
            Map<String, Object> states = (Map<String, Object>) res.getStateData();
            muted = (boolean) states.get("isMute");
            updateMuteIcon(muted);
        } catch(JSONException e) {
            logger.error(e.getMessage());
        }
    }

    public void updateMuteIcon(boolean muted) {
        // Swaps the toolbar arrow icon between the muted and unmuted drawables.
        int iconResId = muted ? R.drawable.icon_mute : R.drawable.icon_unmute;
        toolbar.setArrowIcon(iconResId);
    }


    /**
     * Handles a send reply. On success it scrolls to the newest row and clears the input. The
     * finally block enables the send button again on every path.
     */
    public void handleSendResult(ApiResult res) {
        logger.debug("onSendMsg callback");
        try {
            if (res.empty()) {
                showShortToast(getString(R.string.error_request));
                dismissLoadingDialog();
                return;
            }

            String response = res.getJsonData();
            // The reply must be a JSON object with a boolean "result". Any other shape throws and
            // takes the catch path.
            boolean ok = new JsonParser().parse(response).getAsJsonObject().get("result").getAsBoolean();

            if (!ok) {
                showShortToast(getString(R.string.error_request));
                dismissLoadingDialog();
                return;
            }

            logger.debug("›› onSendMsg data: " + response);
            Map<String, Object> states = (Map<String, Object>) res.getStateData();
            // Every request from sendMessage carries "msg" or "imgs", so the dialog is dismissed
            // after each successful send.
            if (states.get("msg") != null || states.get("imgs") != null)
                dismissLoadingDialog();

            scrollToBottom();
            clearInput();
        } catch(Exception ex) {
            logger.warn(ex.getMessage());
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_request),
                    Toast.LENGTH_SHORT
            ).show();
            dismissLoadingDialog();
        } finally {
            sendButton.setEnabled(true);
        }
    }

    /**
     * Appends "( 查看物件 )" to the message and makes only that suffix clickable. Example: "abc" has
     * length 3, and the full text has length 11, so the span covers 3 to 11.
     */
    public final SpannableStringBuilder buildItemLinkSpan(final String msg,
                                                     final String hid,
                                                     final String objind) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int start = msg.length();
        String text = msg + "( " + "查看物件" + " )";
        int end = text.length();
        ssb.append(text);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (isRepeatedTap())
                    return;

                // If the chat was opened from an item detail screen, the link just closes the chat
                // instead of opening another detail screen.
                if (fromItemDetail) {
                    finish();
                    return;
                }

                Intent lsIntent = new Intent();
                Bundle extra = new Bundle();
                extra.putString("hid", hid);
                extra.putString("chatroomId", chatroomId);

                lsIntent.putExtra("from", "chat");

                if (fromId != null) lsIntent.putExtra("fromId", fromId);
                if (fromType != null) lsIntent.putExtra("fromType", fromType);
                
                // The tag name "S" opens the sell detail screen. Any other name opens the rent
                // screen with objind "R".
                if (objind.equals("S")) {
                    extra.putString("objind", "S");
                    lsIntent.putExtras(extra);
                    startActivity(
                            lsIntent.setClass(getApplicationContext(), SellItemDetailActivity3.class));
                } else {
                    extra.putString("objind", "R");
                    lsIntent.putExtras(extra);
                    startActivity(
                            lsIntent.setClass(getApplicationContext(), RentItemDetailActivity3.class));
                }
            }
        },start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Sends the read receipt through RmsgService. bindMessageText calls it for unread incoming
     * rows.
     */
    public void markRead(String id) {
        RmsgService.sendReplyRead(this, id);
    }
}
