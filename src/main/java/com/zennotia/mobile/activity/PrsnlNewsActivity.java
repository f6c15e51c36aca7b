/*
 * Shows personal messages as a paged list. The RefreshListView calls onDataRequested, which runs
 * loadMessages for the current page. Each non-empty JSON reply becomes items that are appended and
 * advance page, while an empty reply turns further loading off. An empty-state text and the list
 * share one RelativeLayout, and after the first reply only one of them is visible. Tapping an item
 * dispatches on its type key to a chat, the item list, the reservation list or a page refresh, and
 * reset starts paging over after a new Intent or a notification update.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.ui.RefreshListView;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.zennotia.mobile.ui.ViewFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrsnlNewsActivity extends BaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(PrsnlNewsActivity.class);

    public ToolbarHelper titleBar;
    public RelativeLayout emptyLayout;
    public RefreshListView messageList;

    /**
     * page is the index of the next page to request; 0 means nothing is loaded yet, which is also
     * when the loading dialog appears.
     */
    public int page = 0, pageSize = 20;
    /**
     * Counter for ids given to views built in code; each use takes the current value and
     * increments it.
     */
    public int nextViewId = 1;

    public int addItems(RefreshListView.ItemAdapter adp, List<RefreshListView.Item2> items) {
        adp.addItems(items);

        return items.size();
    }

    public void showEmptyView(boolean show) {
        // Both views are created in onCreate, so a null emptyLayout means the layout is not built
        // yet.
        if (emptyLayout == null) {

            return;
        }

        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showEmptyView, this gives both views the same visibility; onCreate uses it to hide
     * both until the first reply decides which one to show.
     */
    public void setContentHidden(boolean hidden) {
        int vis = hidden ? View.GONE : View.VISIBLE;

        emptyLayout.setVisibility(vis);
        messageList.setVisibility(vis);
    }

    public void loadMessages(final RefreshListView.ItemAdapter adp) {
        // Only the first page shows the dialog, but every reply or failure dismisses it in
        // finally.
        if (page == 0) {
            showDefaultLoadingDialog();
        }

        Map<String, Object> pars = new TreeMap<>();
        pars.put("page", page);

        new RequestTask(new RequestTask.ContextCallback(this) {

            @Override
            public void onRequestSuccess(ApiResult ret) {
                List<RefreshListView.Item2> items = new ArrayList<>();
                String dataStr = ret.getJsonData();

                try {
                    // Interning makes the identity check a content check, because the literal is
                    // interned too; a bare empty array skips parsing, and anything that is not an
                    // array throws and is caught below.
                    if (dataStr.intern() != "[]") {
                        JsonParser jsonParser = new JsonParser();
                        JsonArray jsonArr = jsonParser.parse(dataStr).getAsJsonArray();

                        for (int i = 0; i < jsonArr.size(); i++) {
                            JsonObject jsonObj = jsonArr.get(i).getAsJsonObject();
                            RefreshListView.Item2 item = new RefreshListView.Item2();

                            // Each element needs message, createTime, link and type; a missing key
                            // throws, so the whole page is dropped and page stays the same.
                            item.setTitle(jsonObj.get("message").getAsString());
                            item.setSummary(jsonObj.get("createTime").getAsString());
                            item.setHref(jsonObj.get("link").getAsString());
                            item.setKey(jsonObj.get("type").getAsString());

                            items.add(item);
                        }
                    }

                    // An empty reply with nothing listed yet shows the empty-state text.
                    if (items.isEmpty() && adp.getCount() == 0) {
                        showEmptyView(true);
                    }

                    if (!items.isEmpty()) {
                        showEmptyView(false);

                        // The page advances only after a non-empty reply, so a failed or broken
                        // reply retries the same page on the next request.
                        page++;

                        int addnum = addItems(adp, items);

                        LOG.debug("addnum: " + addnum);
                    }
                    else {
                        // An empty reply after earlier pages means everything is loaded; in either
                        // case refresh is turned off, so no more requests happen until reset.
                        if (adp.getCount() > 0) {
                            Toast.makeText(PrsnlNewsActivity.this, "您所有的個人訊息均已載入完畢",
                                    Toast.LENGTH_SHORT).show();
                        }

                        messageList.setRefreshEnabled(false);
                    }
                }
                catch (Exception ex) {
                    LOG.error("", ex);
                }
                finally {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onRequestFailed(ApiResult ret) {
                LOG.warn(String.format("statusCode: %s", ret.getStatusCode()));
                try {
                    showShortToast(getString(R.string.ga_msg_load));
                    // With nothing loaded, a failed request shows the empty-state text instead of
                    // a blank list.
                    if (adp.getCount() == 0) {
                        showEmptyView(true);
                    }
                }
                finally {
                    dismissLoadingDialog();
                }
            }

        }, "active.msg.list", pars).execute();
    }

    public void openChat(String chatroomId) {
        Member u = getMember();
        // Without a member the chat gets 0 as its toId.
        Long uid = u == null ? 0L : u.getId().longValue();

        Intent intent = new Intent(this, ChatActivity2.class);

        intent.putExtra("chatroomId", chatroomId);
        intent.putExtra("toId", uid);

        startActivity(intent);
    }

    public void openItemList(String objind) {
        Intent intent = new Intent(this, UpdateItemListActivity.class);

        intent.putExtra("objind", objind);
        intent.putExtra("fin", true);

        startActivity(intent);
    }

    public void reset() {
        page = 0;

        if (messageList == null) {
            return;
        }

        // Clears the loaded items and turns refresh back on, because an earlier empty page turned
        // it off.
        messageList.resetAdapter(true);
        messageList.setRefreshEnabled(true);
    }

    public void setupTitleBar(ViewGroup parent) {
        getLayoutInflater().inflate(R.layout.toolbar, parent);

        titleBar = new ToolbarHelper(parent)
                .setTitle(getString(R.string.txt_notification_message))
                .setCloseListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setCloseVisibility(View.GONE);
    }

    public void addEmptyView(ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(this);

        int leftp = 24, rightp = 24;
        RelativeLayout.LayoutParams layout_dm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) {

            {
                setMargins(leftp, 0, rightp, 0);
            }
        };

        layout.setLayoutParams(layout_dm);
        emptyLayout = layout;
        parent.addView(layout);

        int txtcol = Color.parseColor("#666666");
        int txtid = nextViewId++;
        RelativeLayout.LayoutParams txt_dm = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        txt_dm.addRule(RelativeLayout.CENTER_VERTICAL);
        txt_dm.setMargins(0, 24, 0, 24);

        TextView txt = new TextView(this);

        txt.setId(txtid);
        txt.setLayoutParams(txt_dm);
        txt.setGravity(Gravity.CENTER);
        txt.setText("目前尚無個人訊息");
        // The size is in sp, the default unit of setTextSize.
        txt.setTextSize(24);
        txt.setTextColor(txtcol);
        layout.addView(txt);
    }

    public void setupMessageList(ViewGroup parent) {
        RefreshListView listView = new RefreshListView(this);

        listView.setRefreshEnabled(true);
        listView.setBackgroundColor(Color.WHITE);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        listView.setHan(new RefreshListView.Listener() {

            @Override
            public String[] getHandledKeys() {
                // Keys of the item types this listener handles in onItemSelected.
                return new String[] {
                        "interactive_message", "item_maintain",
                        "advance", "advance_call"
                };
            }

            @Override
            public void onItemSelected(RefreshListView.Item2 item) {
                String href = item.href;
                // Interned so the == comparisons below match on content; a null key throws here.
                String key = item.key.intern();

                if (key == "interactive_message".intern()) { // chat

                    // If the link has no cid, extractCid returns null and the chat opens with a
                    // null chatroomId.
                    openChat(extractCid(href));
                }
                else if (key == "item_maintain".intern()) { // item list maintenance

                    openItemList("S");
                }
                else if (key == "advance".intern()) {

                    openReservationList();
                }
                else if (key == "advance_call".intern()) {

                    refreshPages();
                }
            }

            // Reads the chat room id from the "cid" query parameter of the link
            public String extractCid(String chatUrl) {
                // Example: for "chat?cid=a12&x=1" the group captures "a12", stopping at the next
                // ampersand.
                Matcher matcher = Pattern.compile("cid=([^&]+)").matcher(chatUrl);

                if (!matcher.find()) {
                    LOG.debug("not found cid");

                    return null;
                }

                return matcher.group(1);
            }

            @Override
            public void onDataRequested(RefreshListView.ItemAdapter adp) {
                LOG.debug("onLoa callback");

                loadMessages(adp);
            }
        });

        parent.addView(listView);
        messageList = listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout rootView = new LinearLayout(this);

        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        ViewFactory.enableLayoutTransition(rootView);

        setupTitleBar(rootView);

        RelativeLayout contentLayout = new RelativeLayout(this);

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ViewFactory.enableLayoutTransition(contentLayout);

        rootView.addView(contentLayout);

        addEmptyView(contentLayout);
        setupMessageList(contentLayout);

        // Both views stay hidden until the first reply picks one through showEmptyView.
        setContentHidden(true);

        setContentView(rootView);

        // Starts the first load through onDataRequested, which calls loadMessages for page 0.
        messageList.notifyDataRequested();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new Intent so that later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent);

        reset();
    }

    @Override
    public void onNotifViewUpdate(Intent intent) {
        LOG.debug("onNotifViewStateUpdate callback");

        reset();
    }
}
