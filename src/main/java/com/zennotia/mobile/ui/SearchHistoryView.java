/*
 * Shows saved searches in a pull-to-refresh RecyclerView stacked over an empty-state message, and
 * opens a detail dialog for a tapped entry. Raw entries first go through the static formatItems,
 * which cleans each entry's JSON, builds its descs map and splits its created time into a date and
 * a time. prependItems and appendItems then turn those entries into RentalListAdapter rows,
 * skipping ids already shown. Row taps travel from the adapter to onHistoryItemClick, whose dialog
 * buttons forward to the HistoryListener, which also supplies the search options and receives
 * onRefresh when the list is pulled at either end.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.AndroidUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.mobile.data.ItemSearchOption2;
import org.apache.commons.lang3.builder.ToStringBuilder;
import empty.EmptyViewAttacher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchHistoryView extends FrameLayout {

    public static final Logger log = LoggerFactory.getLogger(SearchHistoryView.class);
    /**
     * Only landmarkKey and keywordKey are read, by toConditionMap; the extract methods spell the
     * same keys as literals.
     */
    public final String cityKey = "city";
    public final String zipcodeKey = "zipcode";
    public final String landmarkKey = "landmark";
    public final String keywordKey = "keyword";
    /**
     * False by default, so a pull at the top resets loading without asking the listener;
     * setPullToUpRefreshEnable changes it.
     */
    public boolean pullUpEnabled = false;
    public RentalListAdapter adapter;
    public View emptyView;
    public AlertDialog dialog;
    /**
     * Backing list handed to the adapter when it is constructed.
     */
    public List<RentalListAdapter.RentalItem> items = new ArrayList<>();
    public HistoryListener listener = null;
    public EmptyViewAttacher attacher;
    public PullToRefreshRecyclerView recyclerView;
    public PullToRefreshRecyclerView.RecyclerRefreshListener refreshListener;

    /**
     * Builds the empty view before the recycler view because initRecyclerView attaches it to the
     * adapter; the recycler is added second, so this FrameLayout draws it above the empty view.
     */
    public SearchHistoryView(final Context context, HistoryListener listener) {
        super(context);
        this.listener = listener;
        initEmptyView();
        initRecyclerView();
    } // end of constructor



    /**
     * Creates a full-size container with a centred gray message; alpha 0 keeps it invisible until
     * something raises it.
     */
    public void initEmptyView() {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout emptyContainer = new RelativeLayout(getContext());
        emptyContainer.setLayoutParams(lps);
        emptyContainer.setAlpha(0f);

        this.emptyView = emptyContainer;

        this.addView(emptyContainer);

        RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lps2.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView emptyText = new TextView(getContext());
        emptyText.setLayoutParams(lps2);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("目前無歷史搜尋記錄");
        emptyText.setTextSize(24);
        emptyText.setTextColor(Color.parseColor("#666666"));

        emptyContainer.addView(emptyText);
    }


    public void initRecyclerView() {

        // Rows report their stored JSON, which is passed on to onHistoryItemClick.
        var listener = new RentalListAdapter.OnItemSelectListener() {
            public void onItemSelected(String json) {
                log.debug("onButton + " + json);
                SearchHistoryView.this.onHistoryItemClick(json);
            }
        };

        this.adapter = new RentalListAdapter(items, listener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        PullToRefreshRecyclerView recyclerView = new PullToRefreshRecyclerView(getContext());
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(layoutManager);

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

        recyclerView.setLayoutParams(lps);
        recyclerView.setOverScrollMode(PullToRefreshRecyclerView.OVER_SCROLL_ALWAYS);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibleUpThreshold(10);

        // The listener is also kept in refreshListener so that restoreRefreshListener can put it
        // back after disableRefresh.
        recyclerView.setOnRefreshListener(refreshListener = new PullToRefreshRecyclerView.RecyclerRefreshListener() {

            // With top pulls disabled, resetLoading clears the pull state right away and the
            // listener is not called; otherwise the listener gets onRefresh(true).
            public void onReachTop(PullToRefreshRecyclerView rv) {
                if (!pullUpEnabled) {
                    SearchHistoryView.this.recyclerView.resetLoading();
                    return;
                } else if (SearchHistoryView.this.listener == null) {
                    return;
                }
                SearchHistoryView.this.listener.onRefresh(true);
            }

            // Bottom pulls are always forwarded, as onRefresh(false), whenever a listener exists.
            public void onReachBottom(PullToRefreshRecyclerView rv) {
                if (SearchHistoryView.this.listener == null) {
                    return;
                }
                SearchHistoryView.this.listener.onRefresh(false);
            }
        });

        // Links the adapter to the empty container and refreshes once so the initial empty state
        // is applied.
        EmptyViewAttacher emptyViewAttacher = EmptyViewAttacher.attach(this.adapter, this.emptyView);
        emptyViewAttacher.refresh();
        attacher = emptyViewAttacher;

        this.addView(recyclerView);
    }

    /**
     * Returns an empty list without a listener, so option lookups then find nothing.
     */
    public List<ItemSearchOption2> loadOptions() {
        if (this.listener == null) {
            return new ArrayList<>();
        }
        return this.listener.getOptions();
    }

    /**
     * Chooses the row title: the keyword when both landmark and keyword are present, otherwise the
     * city, including when only a keyword is present. Example: {city: 台北, landmark: 1, keyword:
     * 101} gives "101", while {city: 台北, keyword: 101} gives "台北". A missing key gives null.
     */
    public String extractCity(Map<String, String> descs) {
        String key = "city";
        if (descs.containsKey("landmark") && !descs.containsKey("keyword")) {
            // ok
        } else if (descs.containsKey("landmark") && descs.containsKey("keyword")) {
            key = "keyword";
        }

        return descs.get(key);
    }

    /**
     * Turns a comma list into a space list, so "100,103" becomes "100 103"; null or empty values
     * are returned as they are.
     */
    public String extractZipcode(Map<String, String> descs) {
        String code = descs.get("zipcode");
        if (StringUtils.isNotEmpty(code)) {
            code = code.replaceAll(",", " ");
        }

        return code;
    }

    /**
     * Builds the row subtitle from whatever is not already the title or the zipcode: with a
     * landmark present the keyword is dropped because extractCity shows it, and city, zipcode and
     * landmark always go. The remaining values keep the map's order, skip "不限" and repeats, and
     * are joined with spaces; {price: A, type: 不限, rooms: B} gives "A B". A keyword without a
     * landmark stays in the subtitle.
     */
    public String extractOptions(Map<String, String> descs) {
        Map<String, String> copy = new LinkedHashMap<>(descs);

        if (descs.containsKey("landmark")) {
            copy.remove("keyword");
        }

        copy.remove("city");
        copy.remove("zipcode");
        copy.remove("landmark");

        Set<String> vals = new LinkedHashSet<>();
        Iterator<String> iter = copy.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!copy.get(key).equals("不限")) {
                vals.add(copy.get(key));
            }
        }

        return StringUtils.join(vals, " ");
    }

    /**
     * Re-sizes an open detail dialog to 90% of the new screen width and 80% of its height, the
     * same ratios showDetailDialog uses; the context must be an Activity.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log.debug("onConfigurationChanged callback");

        if (this.dialog == null) {
            return;
        }

        if (this.dialog.isShowing()) {
            WindowManager.LayoutParams lps = new WindowManager.LayoutParams();
            lps.copyFrom(this.dialog.getWindow().getAttributes());
            lps.width = (int) (AndroidUtils.getScreenWidth((Activity) getContext()) * 0.9f);
            lps.height = (int) (AndroidUtils.getScreenHeight((Activity) getContext()) * 0.8f);
            this.dialog.getWindow().setAttributes(lps);
        }
    }

    /**
     * Mutates each item in place and must run before prependItems or appendItems, which read its
     * descs, date and time. Data that is not a JSON object, or a remaining value that is not a
     * JSON array, throws out of the loop, because Gson's getAsJsonObject and getAsJsonArray reject
     * other element types.
     */
    public static void formatItems(Context context, List<ItemSearchOption2> myOptions, List<HistoryItem> items) {

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy" + "年" + "MM" + "月" + "dd" + "日");
        SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
        JsonParser parser = new JsonParser();

        for (HistoryItem item : items) {

            JsonObject obj = parser.parse(item.getData()).getAsJsonObject();

            // 拔掉空字串必填欄位
            if (obj.has("")) {
                obj.remove("");
            }

            //拔掉不需要
            if (obj.has("page")) {
                obj.remove("page");
            }

            //拔掉不需要
            if (obj.has("offset")) {
                obj.remove("offset");
            }

            // landmarkName is moved to the keyword key, replacing any keyword already there, so
            // later code sees the landmark text as the keyword.
            if (obj.has("landmarkName")) {
                JsonElement val = obj.remove("landmarkName");
                obj.add("keyword", val);
            }

            // An empty city array gets the placeholder "0" before the pruning below, so the city
            // key survives it.
            if (obj.has("city")) {
                JsonArray arr = obj.get("city").getAsJsonArray();
                if (arr.size() == 0) {
                    arr.add("0");
                }
            }

            // 過濾內容物
            Iterator<String> iter = obj.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();

                // Drops every key whose array is empty; removing through the iterator keeps the
                // iteration valid.
                JsonArray jar = obj.get(key).getAsJsonArray();
                if (jar.size() == 0) {
                    iter.remove();
                }
            }

            item.setData(obj.toString());

            // descs is built from the cleaned JSON, not from the data as received.
            Map<String, String> descs = SrchView.buildOptionMap(context, myOptions, item.getData());
            item.setDescs(descs);

            // created must match yyyy/MM/dd HH:mm; it is split into a 年/月/日 date, which
            // prependItems uses as the header key, and an HH:mm time. A parse failure is logged
            // and leaves date and time unchanged.
            try {
                String rawCreated = item.getCreated();
                Date dt = format1.parse(rawCreated);

                String date = format2.format(dt);
                item.setDate(date);

                String time = format3.format(dt);
                item.setTime(time);
            } catch (Exception err) {
                log.error(err.getMessage());
            }

        }

    } // end of formatItems

    public int getItemCount() {
        return this.adapter.getItemCount();
    }

    /**
     * Inserts new entries near the top and returns how many went in; null or empty input returns
     * 0, and ids already in the adapter are skipped. Walking the input backwards while always
     * inserting at the top of the matching date keeps the input order: for new items A then B with
     * no header for their date, B goes to index 0, then A goes to index 0 above it.
     */
    public int prependItems(List<HistoryItem> callsandmessages) {

        if (callsandmessages == null || callsandmessages.isEmpty()) {
            return 0;
        }

        int i = 0;
        List<HistoryItem> reverseList = new ArrayList<>(callsandmessages);
        Collections.reverse(reverseList);

        Iterator<HistoryItem> iter = reverseList.iterator();
        while (iter.hasNext()) {

            HistoryItem item = iter.next();
            final String id = String.valueOf(item.getId());
            if (this.adapter.containsId(id)) continue;

            // An existing header for the item's date puts the item just below it (header index +
            // 1); otherwise it goes to index 0.
            int index = this.adapter.indexOfHeader(item.getDate());

            // 不存在於該日期,則新增
            if (index == -1) {
                index = 0;
            } else {
                index = index + 1;
            }


            // The inner addItem call, the same row-building call appendItems uses, produces the
            // row from title, zipcode, subtitle, date, time and JSON, and the outer call inserts
            // it at index.
            this.adapter.addItem(index, this.adapter.addItem(id, extractCity(item.getDescs()), extractZipcode(item.getDescs()), extractOptions(item.getDescs()), item.date, item.time, item.getData()));

            // The neighbours of the new row are refreshed: at index 0 the row pushed down to 1,
            // otherwise the rows directly above and below.
            if (index == 0) {
                this.adapter.notifyItemChanged(1);
            } else {
                this.adapter.notifyItemChanged(index - 1);
                this.adapter.notifyItemChanged(index + 1);
            }

            i++;

        } //end of while

        return i;
    }

    /**
     * Adds entries with unseen ids at the end in one appendItems call and returns the number
     * added, which is 0 when all were duplicates. The row that was last before the call is
     * refreshed, for example row 4 when 5 rows existed, so it can redraw next to its new
     * neighbour.
     */
    public int appendItems(List<HistoryItem> historyItems) {
        RentalListAdapter adapter = this.adapter;
        List<RentalListAdapter.RentalItem> rentalItems = new ArrayList<>();
        int count = adapter.getItemCount();

        Iterator<HistoryItem> it = historyItems.iterator();
        while (it.hasNext()) {
            HistoryItem item = it.next();
            String id = String.valueOf(item.getId());

            if (adapter.containsId(id)) continue;

            String json = item.getData();
            Map<String, String> descs = item.getDescs();
            rentalItems.add(adapter.addItem(id, extractCity(descs), extractZipcode(descs), extractOptions(descs), item.date, item.time, json));

        }

        if (rentalItems.isEmpty()) {
            return 0;
        } else {
            adapter.appendItems(rentalItems);
            if (count > 0) {
                adapter.notifyItemChanged(count - 1);
            }

            return rentalItems.size();
        }
    }

    public boolean isListEmpty() {
        var adapter = this.adapter;
        return adapter.isEmpty();
    }

    /**
     * The attacher is refreshed after clearing so the empty state follows the now empty adapter.
     */
    public void clearResults() {
        this.adapter.clear();
        this.attacher.refresh();
    }

    /**
     * Shows the empty view when nothing is listed, then ends any pending pull.
     */
    public void reload() {
        this.showEmptyViewIfEmpty();
        this.recyclerView.resetLoading();
    }

    public void showEmptyViewIfEmpty() {
        if (this.isListEmpty()) {
            var attacher = this.attacher;
            attacher.show();
        }

    }

    /**
     * Removes the pull callbacks; restoreRefreshListener reattaches the saved one.
     */
    public void disableRefresh() {
        recyclerView.setOnRefreshListener(null);
    }

    public void restoreRefreshListener() {
        recyclerView.setOnRefreshListener(refreshListener);
    }

    /**
     * Returns the value of the first option whose key name equals keyName, or null when none
     * matches or there is no listener.
     */
    public String findOptionValue(String keyName) {
        List<ItemSearchOption2> options = loadOptions();

        for (ItemSearchOption2 option : options) {
            if (option.getKeyName().equals(keyName)) {
                return option.getValue();
            }
        }

        return null;
    }

    /**
     * Turns saved search JSON into label-to-value pairs for the detail dialog. The keyword is
     * labelled 地標 when a landmark is also present, 關鍵字 otherwise, and always comes first; the
     * landmark entry itself is dropped. Every other key is relabelled with its option value from
     * findOptionValue and skipped if no option matches, and commas become 、; keyword 101 with a
     * landmark and price "a,b" labelled P gives {地標: 101, P: a、b}.
     */
    public Map<String, String> toConditionMap(String data) {

        log.debug(">>>> data2cond callback..... ...." + data);
        List<ItemSearchOption2> options = loadOptions();
        Map<String, String> tmp = SrchView.buildOptionMap(getContext(), options, data);
        Map<String, String> ret = new LinkedHashMap<>();
        log.debug("tmp : " + tmp);

        if (tmp.containsKey(landmarkKey) && tmp.containsKey(keywordKey)) {
            String kwd = tmp.remove(keywordKey);
            ret.put("地標", kwd);
        } else if (tmp.containsKey(keywordKey)) {
            String kwd = tmp.remove(keywordKey);
            ret.put("關鍵字", kwd);
        }

        tmp.remove(landmarkKey);

        log.debug("ret  : " + ret);

        Iterator<String> iter = tmp.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            log.debug("keyword : " + key);

            String keyword = this.findOptionValue(key);

            log.debug("keyword : " + keyword);
            if (keyword == null) {
                continue;
            }

            ret.put(keyword, tmp.get(key).replaceAll(",", "、"));
        }

        return ret;
    }

    public void setPullToUpRefreshEnable(boolean enabled) {
        this.pullUpEnabled = enabled;
    }

    /**
     * Cancels the dialog only while it is showing; the field keeps the reference either way.
     */
    public void dismissDialog() {
        if (this.dialog == null) {
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    /**
     * Does nothing while the hosting Activity is finishing; otherwise it closes any open dialog,
     * then shows a new one holding a SearchConditionView for data. The context must be an Activity
     * for the sizing step.
     */
    public void showDetailDialog(final String data) {
        Context context = this.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        this.dismissDialog();

        SearchConditionView view = new SearchConditionView(getContext(), new SearchConditionView.ActionListener() {
            public void onClose() {
                SearchHistoryView.this.dismissDialog();
            }

            public void onSearch(String data) {
                SearchHistoryView.this.onDialogSelect(data);
            }

            public void onEdit(String data) {
                SearchHistoryView.this.onDialogAction(data);
            }

            public String data() {
                return data;
            }

            // Conditions are computed only when the view asks for them, using the listener's
            // options at that moment.
            public Map<String, String> getConditions() {
                return toConditionMap(data);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        var myDialog = builder.setView(view).setCancelable(true).create();
        this.dialog = myDialog;
        myDialog.show();
        // The window is sized after show(), to 90% of the screen width by 80% of its height;
        // onConfigurationChanged reapplies the same ratios.
        WindowManager.LayoutParams lps = new WindowManager.LayoutParams();
        lps.copyFrom(myDialog.getWindow().getAttributes());
        Activity act = (Activity) context;
        lps.width = (int) (AndroidUtils.getScreenWidth(act) * 0.9f);
        lps.height = (int) (AndroidUtils.getScreenHeight(act) * 0.8f);
        myDialog.getWindow().setAttributes(lps);
    }


    public void onDialogAction(String data) {
        if (listener == null) {
            return;
        }
        listener.onEdit(data);
    }

    public void onDialogSelect(String data) {
        if (listener == null) {
            return;
        }
        listener.onSearch(data);
    }

    /**
     * The dialog opens even when no listener is set; onItemClick is called after it.
     */
    public void onHistoryItemClick(String data) {
        showDetailDialog(data);
        if (listener == null) {
            return;
        }
        listener.onItemClick(data);
    }



    /**
     * The implementer supplies the search options and handles the dialog actions; onRefresh gets
     * true for a pull at the top and false for one at the bottom.
     */
    public interface HistoryListener {

        void onSearch(String json);

        void onEdit(String data);

        List<ItemSearchOption2> getOptions();

        void onItemClick(String json);

        void onRefresh(boolean down);

    }

    /**
     * Holds one saved search: the id, created time and JSON data as received, plus descs, date and
     * time, which formatItems fills in.
     */
    public static class HistoryItem {

        Long id;
        String created;
        String data;
        Map<String, String> descs;
        String date;
        String time;

        public String getCreated() {
            return created;
        }

        public String getData() {
            return data;
        }

        public String getDate() {
            return date;
        }

        public Map<String, String> getDescs() {
            return descs;
        }

        public Long getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDescs(Map<String, String> descs) {
            this.descs = descs;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

}
