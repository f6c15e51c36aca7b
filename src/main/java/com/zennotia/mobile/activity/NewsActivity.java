/*
 * Lists official news notices in a screen built entirely in code: a title bar above a
 * RelativeLayout holding an empty-state message and a RefreshListView. The list asks for data
 * through its listener, requestNotices sends an "official.notice.list" request with the list
 * adapter in its state data, and onRequestSuccess routes the result to parseNoticeList, which
 * turns the JSON array into items and appends them. offset and pageSize are shared by the request
 * gate and the parser, and reload resets offset when a new intent arrives. The loading dialog
 * shown per request is dismissed on both success and failure.
 */
package com.zennotia.mobile.activity;

import android.animation.LayoutTransition;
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

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.RefreshListView;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {

    public static final Logger log = LoggerFactory.getLogger(NewsActivity.class);

    public RelativeLayout emptyLayout;
    public RefreshListView noticeList;
    public ToolbarHelper titleBar;

    /**
     * Incremented after each non-empty page; reload sets it back to 0 but leaves pageSize as it
     * is.
     */
    public long offset = 0;
    public long pageSize = 20;

    /**
     * Source of ids for views created in code, starting at 1.
     */
    public int nextViewId = 1;

    public void setEmptyVisible(boolean showEmpty) {

        // emptyLayout stays null until addEmptyView runs, so calls before that are ignored.
        if (emptyLayout == null) return;

        if (showEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            noticeList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            noticeList.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingVisible(boolean loading) {
        // Used only at start-up: true hides both the empty message and the list until the first
        // result decides which to show.
        int visibility = (loading) ? View.GONE : View.VISIBLE;
        emptyLayout.setVisibility(visibility);
        noticeList.setVisibility(visibility);
    }

    public int appendNotices(final RefreshListView.ItemAdapter adapter, final List<RefreshListView.Item2> list) {
        adapter.addItems(list);
        return list.size();
    }

    /**
     * Called for both new intents and onIntentReceived; offset must return to 0 so the request
     * gate in onDataRequested allows a fetch again.
     */
    public void reload() {
        offset = 0;
        if (noticeList == null) return;
        noticeList.resetAdapter(true);
    }

    @Override
    public void onIntentReceived(Intent intent) {
        reload();
    }

    public void onDismissCallback() {
        log.debug("dis callback");
        finish();
    }

    public void addTitleBar(ViewGroup root) {

        getLayoutInflater().inflate(R.layout.inc_topbar_titlebar, root);

        titleBar = new ToolbarHelper(root);

        titleBar.setTitle(getString(R.string.nav_news))
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDismissCallback();
                    }
                });

        titleBar.setProgressVisibility(View.GONE);
    }

    public void addEmptyView(ViewGroup root) {

        int textColor = Color.parseColor("#666666");

        RelativeLayout empty;

        empty = new RelativeLayout(this);

        // Margins are raw pixels, not converted from dp.
        RelativeLayout.LayoutParams margins = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ) {
            {
                setMargins(24, 0, 24, 0);
            }
        };

        empty.setLayoutParams(margins);
        emptyLayout = empty;
        root.addView(empty);

        {
            int id = nextViewId++;

            RelativeLayout.LayoutParams llps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            llps.addRule(RelativeLayout.CENTER_VERTICAL);
            llps.setMargins(0, 24, 0, 24);

            TextView emptyTitle = new TextView(this);
            emptyTitle.setId(id);
            emptyTitle.setLayoutParams(llps);
            emptyTitle.setGravity(Gravity.CENTER);
            emptyTitle.setText("目前尚無官方快訊");
            emptyTitle.setTextSize(24);
            emptyTitle.setTextColor(textColor);

            empty.addView(emptyTitle);
        }
    }

    public void addNoticeList(ViewGroup root) {

        int noncolor = Color.parseColor("#ffffff");

        RefreshListView list = new RefreshListView(this);

        list.setBackgroundColor(noncolor);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        list.setLayoutParams(llp);
        list.setHan(new RefreshListView.Listener() {

            @Override
            public String[] getHandledKeys() {
                return null;
            }

            @Override
            public void onItemSelected(RefreshListView.Item2 item) {
                final String href = item.href;
                log.debug(href);
                openNewsLink(href);
            }

            @Override
            public void onDataRequested(final RefreshListView.ItemAdapter adapter) {
                // With the initial values the first request runs (0 * 20 = 0); after one non-empty
                // page offset is 1 and pageSize 21, so 21 is not below 20 and later requests are
                // skipped until reload sets offset to 0.
                log.debug("onLoa callback");
                // stops requesting once offset * pageSize reaches 20
                if (offset * pageSize < 20) {
                    requestNotices(adapter);
                } else {
                    log.debug("out of limit");
                }
            }
        });

        root.addView(list);

        noticeList = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        container.setOrientation(LinearLayout.VERTICAL);

        addTitleBar(container);

        RelativeLayout split = new RelativeLayout(this);

        split.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        enableLayoutTransition(split);

        container.addView(split);

        addEmptyView(split);
        addNoticeList(split);

        // Must come after addEmptyView and addNoticeList, since it touches both views without a
        // null check.
        setLoadingVisible(true);
        setContentView(container);

        // Triggers onDataRequested, which sends the first request.
        noticeList.notifyDataRequested();
    }

    @Override
    public void onRequestSuccess(ApiResult result) {
        try {
            final String fromTask = result.getTask();
            // Results for other task names are ignored, but the finally block still dismisses the
            // dialog.
            if (fromTask.equals("official.notice.list")) {
                parseNoticeList(result);
            }
        } finally {
            dismissLoadingDialog();
        }
    }

    public void enableLayoutTransition(ViewGroup v) {
        LayoutTransition transition = new LayoutTransition();
        v.setLayoutTransition(transition);
    }

    public void requestNotices(final RefreshListView.ItemAdapter adapter) {
        showDefaultLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> stateData = new HashMap<>();
        // The adapter rides in the request state data under "nwada" so parseNoticeList can append
        // to the list that asked.
        stateData.put("nwada", adapter);
        RequestTask hrq = new RequestTask(this, "official.notice.list", params, stateData);
        hrq.execute();
    }

    public void parseNoticeList(final ApiResult result) {

        RefreshListView.ItemAdapter adapter = (RefreshListView.ItemAdapter)(((Map)(result.getStateData())).get("nwada"));

        try {
            String pattern = "yyyy/MM/dd";
            // Each notice's summary is its ts field, read as seconds and multiplied by 1000 for
            // Date, printed as year/month/day.
            DateFormat df = new SimpleDateFormat(pattern);

            List<RefreshListView.Item2> dat = new ArrayList<>();

            JSONArray arr = new JSONArray(result.getJsonData());

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                RefreshListView.Item2 item = new RefreshListView.Item2();
                item.setTitle(obj.getString("msg"));

                long timestamp = obj.getLong("ts");
                item.setSummary(df.format(new Date(timestamp * 1000)));
                item.setHref(obj.getString("href"));
                dat.add(item);
            }

            log.debug(">>>>>>>>>>> dat.size: " + dat.size());

            // An empty page shows the empty message only when the list holds nothing yet; with
            // earlier items it changes nothing.
            if (dat.isEmpty() && adapter.getCount() == 0) {
                setEmptyVisible(true);
            }

            if (!dat.isEmpty()) {
                setEmptyVisible(false);
                // Both counters grow together, which is what the gate in onDataRequested
                // multiplies.
                offset++;
                pageSize++;
                int appendCount = appendNotices(adapter, dat);
                log.debug("addnum: " + appendCount);
            }
        } catch (Exception ex) {
            log.error("", ex);
            // Items parsed before the failure are dropped because dat is never appended; the empty
            // message appears only if the list is still empty.
            if (adapter.getCount() == 0) {
                setEmptyVisible(true);
            }
        }
    }

    @Override
    public void onRequestFailed(ApiResult result) {
        log.debug(result.getMessage());
        Toast.makeText(getApplicationContext(), getString(2131952137), Toast.LENGTH_SHORT).show();
        // The list is not visible while the start-up hiding from setLoadingVisible is still in
        // effect or the empty message is showing; in those cases the empty message is shown after
        // the toast.
        if (noticeList != null && noticeList.getVisibility() != View.VISIBLE) {
            setEmptyVisible(true);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent before the list is reset.
        setIntent(intent);
        reload();
    }
}
