/*
 * Shows saved search conditions as a list grouped under sticky date headers, and loads more pages
 * when the list is pulled from its end. onCreate reads the first page, the option catalogues and
 * the paging state from the launching Intent. It turns each history's JSON condition map into
 * display rows through buildDetails and keeps only histories that yield at least one row.
 * searchHistories and conditionLists are parallel lists that always grow together, so one index
 * finds the matching entry in both; the adapter, its header logic and openHistoryDetail all rely
 * on this. HistoryLoadTask fetches the next page from the "item.search.his" API and hands it to
 * filterAndShowHistories, which appends the rows and refreshes the adapter.
 */
package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.mobile.R;
import app.core.MainApplication;
import com.zennotia.mobile.data.ItemSearchOption;
import com.zennotia.mobile.data.ItemSearchOptionDetail;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.data.SearchHistoryDetail;
import android.os.AsyncTask;
import com.zennotia.mobile.ui.PullToRefreshStickyListView;
import com.zennotia.mobile.ui.ToolbarHelper;

import com.zennotia.acmn.net.ApiClient;
import api.ApiStatus;
import geo.OptionLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 查詢過的紀錄
 */
public class SearchHistoryListActivity extends BaseActivity {
    public String logTag = SearchHistoryListActivity.class.getName();
    /**
     * Object indicator from the launching bundle; it is sent with every page request, and "S" or
     * "R" change the toolbar and row buttons.
     */
    public String objind = "";
    public PullToRefreshStickyListView listView;
    public SearchHistoryAdapter adapter;
    /**
     * Histories that produced at least one condition row; this same list backs the adapter, so
     * appending here and calling notifyDataSetChanged shows new rows.
     */
    public ArrayList<SearchHistory> searchHistories = new ArrayList<>();
    /**
     * Condition rows for each history, kept at the same index as its entry in searchHistories.
     */
    public ArrayList<ArrayList<SearchHistoryDetail>> conditionLists = new ArrayList<>();

    /**
     * Option catalogue from the bundle plus two single-choice entries added in onCreate;
     * buildDetails matches condition keys against each entry's key name.
     */
    public ArrayList<ItemSearchOption> majorOptions;
    /**
     * Maps an option key to its selectable values, so resolveOptionNames can turn stored values
     * into display names.
     */
    public HashMap<String, List<ItemSearchOptionDetail>> optionDetails;

    /**
     * Resolves city ids to city names and district maps for the "city_s" and "zipcode_s"
     * conditions.
     */
    public OptionLookup optionLookup = new OptionLookup();

    /**
     * The page most recently returned by HistoryLoadTask, read by filterAndShowHistories.
     */
    public ArrayList<SearchHistory> searchHistoryList;

    /**
     * Scratch fields overwritten for each history as it is parsed; only the latest values remain.
     */
    public ArrayList<SearchHistoryDetail> details;
    public Map<String, List<String>> historyConditions;


    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SearchHistoryListActivity.class);

    public static final Integer INITIAL_PAGE = 1;
    /**
     * Page number sent with the next request; doInBackground increments it after reading it.
     */
    public int page = INITIAL_PAGE;
    public int pageSize = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step sits inside this null check, so with no extras the activity never sets
        // a content view.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            objind = bundle.getString("objind");
            setContentView(R.layout.search_history_list);
            final ToolbarHelper helper = new ToolbarHelper(this).setProgressVisibility(View.GONE)
                    .setTitle(getString(R.string.title_item_find_history));
            // For objind "S" the toolbar menu icon opens IntelActivity.
            if (objind.equals("S")) {
                helper.setArrowIcon(R.drawable.icon_intel_info).setMenuListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openIntelActivity();
                    }
                });
            }
            ArrayList<SearchHistory> shData = (ArrayList<SearchHistory>) bundle.getSerializable("searchHistoryList");

            // The bundle carries paging state as strings; a missing or non-numeric value makes
            // parseInt throw here.
            page = Integer.parseInt(bundle.getString("page"));
            pageSize = Integer.parseInt(bundle.getString("offset"));

            final LinearLayout layEmptyView = (LinearLayout) findViewById(R.id.layout_empty_view);
            layEmptyView.setVisibility(View.GONE);
            listView = (PullToRefreshStickyListView) this.findViewById(R.id.layout_list);
            listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            // Pulling from the end of the list requests the next page; there is no pull-to-refresh
            // from the top.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                    new HistoryLoadTask().execute();
                }
            });
            // The adapter is given searchHistories, which stays empty until the filtering loop
            // below fills it.
            adapter = new SearchHistoryAdapter(getActivity(), R.layout.search_history_list_item, searchHistories);
            listView.getRefreshableView().setAdapter(adapter);
            ((TextView) listView.findViewById(R.id.scroll_text_view)).setTextColor(Color.BLACK);
            ((TextView) listView.findViewById(R.id.pull_to_refresh_sub_text)).setTextColor(Color.BLACK);

            if (shData.size() > 0) {
                // The two added options are single-choice, so buildDetails sends "mrt_l" and
                // "sch_l" to the SearchHistory station and school name helpers instead of option
                // lookups.
                majorOptions = (ArrayList<ItemSearchOption>) bundle.getSerializable("majorOption");
                ItemSearchOption optionItem = new ItemSearchOption();
                optionItem.setKeyName("mrt_l");
                optionItem.setMultiple(false);
                optionItem.setValue("捷運路線");
                optionItem.setSort(0);
                majorOptions.add(optionItem);

                optionItem = new ItemSearchOption();
                optionItem.setKeyName("sch_l");
                optionItem.setMultiple(false);
                optionItem.setValue("縣市");
                optionItem.setSort(0);
                majorOptions.add(optionItem);

                // Gson parses each history's data as a map from condition key to a list of string
                // values; buildDetails turns that map into display rows.
                optionDetails = (HashMap) bundle.getSerializable("mOptionDetails");
                for (SearchHistory history : shData) {
                    details = buildDetails(historyConditions =
                            (Map<String, List<String>>) new Gson()
                                    .fromJson(history.getData(), new com.google.gson.reflect.TypeToken<HashMap<String, List<String>>>() {
                                    }.getType()));
                    //以上動作為個別取出來SearchHistory做處理
                    if (!details.isEmpty()) {
                        searchHistories.add(history);
                        conditionLists.add(details);
                    }
                }
                // Histories did arrive, but if none produced a recognised condition the empty view
                // is shown all the same.
                if (searchHistories.size() <= 0) {
                    layEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                layEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * For each key, the first option detail whose value equals it supplies a name; keys with no
     * match are dropped and names join with commas. With keys ["1","3"] and details 1→A, 2→B, 3→C
     * the result is "A,C", and with no match at all it is "".
     */
    public final String resolveOptionNames(String optionKey, List keys) {
        List<String> names = new ArrayList<>();
        List<ItemSearchOptionDetail> details = optionDetails.get(optionKey);
        for (int i = 0; i < keys.size(); i++) {
            for (int j = 0; j < details.size(); j++) {
                if (details.get(j).getValue().equals(keys.get(i))) {
                    names.add(details.get(j).getName());
                    break;
                } else {
                    continue;
                }
            }
        }
        return names.size() > 0 ? TextUtils.join(",", names) : "";
    }

    /**
     * Each key is read as an index into the city's district names, in the order the lookup map
     * returns its values. With districts [A, B, C] and keys ["0","2"] the result is "A C"; an
     * index outside the range is skipped.
     */
    public final String resolveZipcodeNames(Integer cityId, List keys) {
        List<String> names = new ArrayList<>();
        Collection<String> nameCollection = optionLookup.getDistricts(cityId).values();
        String zipcodeNames[] = nameCollection.toArray(new String[nameCollection.size()]);
        for (int i = 0; i < keys.size(); i++) {
            int index = Integer.valueOf(keys.get(i).toString()).intValue();
            for (int j = 0; j < nameCollection.size(); j++) {
                if (index == j) {
                    names.add(zipcodeNames[j]);
                    break;
                } else {
                    continue;
                }
            }
        }
        return names.size() > 0 ? TextUtils.join(" ", names) : "";
    }

    /**
     * Builds one row per condition key that matches a major option by key name; keys without a
     * matching option produce nothing, so an empty result means the history is hidden. Each row
     * gets the option's label as title, its sort value, a readable description and the key.
     */
    public final ArrayList<SearchHistoryDetail> buildDetails(Map<String, List<String>> condition) {
        //major這層每個ItemSearchOption代表不同的option list
        //condition這層SearchHistory儲存的條件
        ArrayList<SearchHistoryDetail> detailContainer = new ArrayList<>();
        for (String conditionKey : condition.keySet()) {

            for (ItemSearchOption major : majorOptions) {
                SearchHistoryDetail detail = new SearchHistoryDetail();
                String optionName = major.getValue().toString();
                String order = major.getSort().toString();

                // The break after adding the row means only the first major option with this key
                // name is used.
                if (conditionKey.equals(major.getKeyName())) {
                    String optionDesc = "";
                    if (major.getMultiple()) {
                        // Districts need their city, so the first "city_s" value picks the
                        // district map; a missing "city_s" list makes condition.get return null
                        // here.
                        if (conditionKey.equals("zipcode_s")) {
                            if (!condition.get("city_s").isEmpty())
                                optionDesc = resolveZipcodeNames(Integer.valueOf(condition.get("city_s").get(0)), condition.get(conditionKey));
                        } else if (condition.get(conditionKey).size() > 0) {
                            optionDesc = resolveOptionNames(conditionKey, condition.get(conditionKey));
                        }
                    } else {
                        if (conditionKey.equals("mrt_l")) {
                             optionDesc = SearchHistory.lsMrtStaName(condition.get(conditionKey));
                        } else if (conditionKey.equals("sch_l")) {
                             optionDesc = SearchHistory.lsSchName(condition.get(conditionKey));
                        } else if (conditionKey.equals("city_s")) {
                            if (!condition.get(conditionKey).isEmpty())
                                optionDesc = optionLookup.getCityName(Integer.valueOf(condition.get(conditionKey).get(0)));
                        } else {
                            // When the value matches no option name it is read as a range
                            // "start,end". "100, 200" gives start "100" and end "200" once spaces
                            // are removed, and the range object also builds the description and is
                            // attached to the row.
                            optionDesc = resolveOptionNames(conditionKey, condition.get(conditionKey));
                            if (optionDesc.equals("") && condition.get(conditionKey).size() > 0) {
                                if (condition.get(conditionKey).get(0) != null) {
                                    String[] OptionValue = condition.get(conditionKey).get(0).split(",");
                                    ItemSearchOptonInputRange range = new ItemSearchOptonInputRange(conditionKey);
                                    range.setStartValue(OptionValue[0].replace(" ", ""));
                                    range.setEndValue(OptionValue[1].replace(" ", ""));
                                    range.generateDesc();
                                    range.generateValue();
                                    optionDesc = range.getDesc();
                                    detail.setItemSearchOptonInputRange(range);
                                }
                            }
                        }
                    }
                    detail.setTitle(optionName);
                    detail.setSort(order);
                    detail.setDesc(optionDesc);
                    detail.setKeyName(conditionKey);
                    detailContainer.add(detail);
                    break;
                }
            }
        }
        return detailContainer;
    }

    /**
     * Ends the pull indicator if it is running and re-enables the list that onPreExecute disabled;
     * it does nothing before listView is set.
     */
    public void stopRefreshing() {
        if (listView == null) return;
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        listView.getRefreshableView().setEnabled(true);
    }

    /**
     * Loads the next page of history off the main thread; callbacks run on the activity's UI
     * thread and write the shared page and list fields.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, ApiResult> {
        @Override
        public void onPreExecute() {
            // Offline only shows a toast; the request still goes ahead.
            if (!MainApplication.isNetworkConnected(getActivity()))
                Toast.makeText(MainApplication.getAppContext(), "目前無網際網路可以使用或網路連線不佳", Toast.LENGTH_SHORT).show();
            getListView().getRefreshableView().setEnabled(false);
        }

        @Override
        public ApiResult doInBackground(Void... params) {
            HashMap<String, String> kvs = new HashMap<>();
            kvs.put("objind", getObjind());
            // The current page is sent and page then moves forward, so a bundle page of 2 requests
            // page 2 and leaves page at 3.
            kvs.put("page", String.valueOf(page++));
            kvs.put("offset", String.valueOf(pageSize));
            return ApiClient.getInstance(getActivity()).request("item.search.his", kvs);
        }

        @Override
        public void onPostExecute(ApiResult result) {
            try {
                // Success needs a true status and a status code of 0; only the server-busy code
                // gets its own message, and other failures are silent.
                if (Boolean.TRUE.equals(result.getStatus()) && result.getStatusCode() == 0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.getJsonData());
                        ArrayList<SearchHistory> searchHistoryList = (ArrayList<SearchHistory>) new Gson()
                                .fromJson(jsonObject.getString("his"), new com.google.gson.reflect.TypeToken<ArrayList<SearchHistory>>() {
                                }.getType());

                        SearchHistory.trihis(searchHistoryList);

                        for (SearchHistory history : searchHistoryList)
                            logger.debug("getId: "+String.valueOf(history.getId()));

                        SearchHistoryListActivity.this.searchHistoryList = searchHistoryList;

                        // An empty page steps page back, so the next pull asks for the same page
                        // again.
                        if (searchHistoryList.isEmpty()) {
                            page--;
                        }
                        filterAndShowHistories();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ApiStatus.SERVER_BUSY.equals(result.getStatusCode())) {
                    Toast.makeText(getActivity(), "目前伺服器或網路忙線中，請稍候再試", Toast.LENGTH_LONG).show();
                }
            } finally {
                // Runs on every outcome, including parse errors and failed requests, so the list
                // is never left disabled.
                stopRefreshing();
            }
        }
    }

    /**
     * Parses each history in the last loaded page and appends those with at least one condition
     * row to both parallel lists. Nothing is cleared first, so pages pile up in load order; the
     * empty view found here is never changed.
     */
    public void filterAndShowHistories() {
        ArrayList<SearchHistory> searchHistoryList = this.searchHistoryList;
        final LinearLayout layEmptyView = (LinearLayout) findViewById(R.id.layout_empty_view);

        for (SearchHistory searchHistory : searchHistoryList) {
            historyConditions = (Map<String, List<String>>) new Gson().fromJson(searchHistory.getData(),
                    new com.google.gson.reflect.TypeToken<HashMap<String, List<String>>>() {
                    }.getType());// 解析searchHistory裡面的data
            //以上動作為個別取出來SearchHistory的detail做處理
            //建ArrayList<conditionDetail>()出來
            details = buildDetails(historyConditions);
            if (!details.isEmpty()) {
                searchHistories.add(searchHistory);//searchHistoryList合併群組
                this.conditionLists.add(details);//conditionDetail合併群組
            }
        }


        if(searchHistories.size() > 0){

            adapter.notifyDataSetChanged();
            //移動適當的scroll位子
            if (page - 1 > INITIAL_PAGE) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListView().getRefreshableView().getWrappedList().setSelection(getListView().getRefreshableView().getWrappedList().getFirstVisiblePosition() + 1);
                    }
                }, 450);
            }


        }
    }

    /**
     * Opens the detail screen for one row, passing its history and condition rows from the same
     * index; an index past either list ends in a toast instead.
     */
    public void openHistoryDetail(int index) {
        Intent intent;
        try {
            intent = new Intent(this, SearchHistoryDetailActivity.class);
            Bundle bundle = new Bundle();
            SearchHistory history = searchHistories.get(index);
            bundle.putString("objind", objind);
            bundle.putSerializable("optionsList", conditionLists.get(index));
            bundle.putSerializable("searchHistory", history);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (IndexOutOfBoundsException e) {
            logger.error("", e);
            Toast.makeText(MainApplication.getAppContext(), "物件發生點小問題 無法開啟物件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over searchHistories that also serves as a sticky-header adapter; headers come from
     * the creation date, and row groups from the date plus a section title.
     */
    public class SearchHistoryAdapter extends ArrayAdapter<SearchHistory>
            implements StickyListHeadersAdapter {
        public int resourceId;
        public LayoutInflater inflater;
        public ArrayList<SearchHistory> histories;

        /**
         * A row starts a group when its date part differs from the row above or its section title
         * does. intern() returns the same instance for equal strings, so the == test compares
         * content, and TextUtils.equals treats two null titles as equal.
         */
        public boolean hasHeader(int position) {
            if (position == 0) return true;
            String today = histories.get(position).getCreated().split("\\s")[0];
            String city = getSectionTitle(position);

            String yesterday = histories.get(position - 1).getCreated().split("\\s")[0];
            String yestodayCity = getSectionTitle(position - 1);

            return !(today.intern() == yesterday.intern()) || !TextUtils.equals(yestodayCity, city);
        }

        /**
         * Compares only the date part, the text before the first whitespace in the created value,
         * with the row above; the first row always counts as a new day.
         */
        public boolean isNewDay(int position) {
            if (position == 0) return true;
            String today = histories.get(position).getCreated().split("\\s")[0];
            String yesterday = histories.get(position - 1).getCreated().split("\\s")[0];
            if (today.intern() == yesterday.intern()) {
                return false;
            } else return true;
        }

        /**
         * The first "city_s" condition gives the whole description; an "mrt_l" or "sch_l"
         * condition gives the part before "/", such as "Line" from "Line/Station", or "" if it
         * doesn't split into exactly two parts. null means neither kind was found.
         */
        public String getSectionTitle(int position) {
            for (SearchHistoryDetail condition : conditionLists.get(position)) {
                String keyName = condition.getKeyName();
                if (condition.getKeyName().equals("city_s")) {
                    return condition.getDesc();
                } else if (keyName.equals("mrt_l") || keyName.equals("sch_l")) {
                    String[] title = condition.getDesc().split("/");

                    if (!(title.length == 2))
                        return "";
                    else return title[0];
                }
            }
            return null;
        }

        public SearchHistoryAdapter(Context context, int resource, ArrayList<SearchHistory> histories) {
            // The base class gets the activity's searchHistories list directly, so its count
            // follows that list after notifyDataSetChanged.
            super(context, resource, getSearchHistories());
            inflater = android.view.LayoutInflater.from(context);
            resourceId = resource;
            this.histories = histories;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            HistoryViewHolder holder;

            if (view == null) {
                view = inflater.inflate(resourceId, parent, false);
                holder = new HistoryViewHolder();

                holder.timeText = (TextView) view.findViewById(R.id.text_time);

                holder.cityText = (TextView) view.findViewById(R.id.text_title_small);
                holder.detailText = (TextView) view.findViewById(R.id.text_title_big);
                holder.detailButton = (ImageButton) view.findViewById(R.id.button_detail);
                holder.removeButton = (ImageButton) view.findViewById(R.id.button_remove);
                // Comparing interned strings with == is true when the content is equal; the GONE
                // set further down then applies to every row.
                if(getObjind().intern() == "R".intern()){
                    holder.removeButton.setVisibility(View.INVISIBLE);
                }


                view.setTag(holder);
            } else {
                holder = (HistoryViewHolder) view.getTag();
            }

            // The created value is split on a space into date and time; "10:05:33" shows as
            // "10：05" with a full-width colon.
            String time = histories.get(position).getCreated().split(" ")[1];

            String dateTime[] = time.split(":");
            String textReal = dateTime[0] + "：" + dateTime[1];//時間

            holder.timeText.setText(textReal);//時間
            view.findViewById(R.id.layout_time_line).setVisibility(View.GONE);//time Line

            if (hasHeader(position)) {
                view.findViewById(R.id.layout_group).setVisibility(View.VISIBLE);//是否使用分類群組
                TextView text = (TextView) view.findViewById(R.id.text_city);
                text.setText(getSectionTitle(position));
                // The timeline strip shows only on a group row that shares its date with the row
                // above, meaning the section title changed within a day.
                if (!isNewDay(position)) {
                    view.findViewById(R.id.layout_time_line).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.layout_group).setVisibility(View.GONE);//是否使用分類群組
                view.findViewById(R.id.layout_time_line).setVisibility(View.GONE);//time Line
            }

            // Station or school rows split into small title and detail text; a city fills the
            // small title and a district list the detail text, later conditions overwriting
            // earlier ones.
            for (SearchHistoryDetail condition : conditionLists.get(position)) {

                if (condition.getKeyName().equals("mrt_l") || condition.getKeyName().equals("sch_l")) {
                    String[] title = condition.getDesc().split("/");
                    if (title.length == 2) {
                        holder.cityText.setText(title[0]);//小標題
                        holder.detailText.setText(title[1]);//詳細內容
                    }else {
                        holder.cityText.setText("");//小標題
                        holder.detailText.setText("");//詳細內容

                    }

                } else if (condition.getKeyName().equals("city_s")) {
                    holder.cityText.setText(condition.getDesc());//小標題
                }
                if (condition.getKeyName().equals("zipcode_s")) {
                    holder.detailText.setText(condition.getDesc());//詳細內容
                }
            }
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHistoryDetail(position);
                }
            });

            // The remove button gets no listener and is hidden on every row.
            holder.removeButton.setOnClickListener(null);

            holder.removeButton.setVisibility(View.GONE);

            return view;
        }


        @Override
        public long getHeaderId(int position) {
            //your adapter must implement this method

            String date = histories.get(position).getCreated().split(" ")[0].replace("/", "");
            // Rows with the same date part get the same id, so the sticky list groups them under
            // one header; the date must parse as an int once "/" is removed.
            return Integer.valueOf(date);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            DateHeaderHolder d;
            //inflate your header view from the xml file.
            if (convertView == null) {
                d = new DateHeaderHolder();
                convertView = inflater.inflate(R.layout.header_group_date, parent, false);
                d.dateText = (TextView) convertView.findViewById(R.id.list_item_header_date);
                convertView.setTag(d);
            } else {
                d = (DateHeaderHolder) convertView.getTag();
            }
            // The header shows the date part of the created value for the first row of its group.
            String date = histories.get(position).getCreated().split(" ")[0];
                d.dateText.setText(date);
            return convertView;
        }

        public class DateHeaderHolder {
            public TextView dateText;
        }
    }

    /**
     * Holds a row's views so recycled rows don't look them up again.
     */
    public static final class HistoryViewHolder {
        public TextView timeText;
        public TextView cityText;
        public TextView detailText;
        public ImageButton detailButton;
        public ImageButton removeButton;
    }

    private PullToRefreshStickyListView getListView() {
        return listView;
    }

    private ArrayList<SearchHistory> getSearchHistories() {
        return searchHistories;
    }

    private String getObjind() {
        return objind;
    }

    public void openIntelActivity() {
        // Hands objind and the type value 15 to IntelActivity.
        Intent intent = new Intent(getActivity(), IntelActivity.class);
        intent.putExtra("objind", String.valueOf(objind));
        intent.putExtra("type", 15);
        startActivity(intent);
    }

}
