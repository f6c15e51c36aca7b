/*
 * Lets the user pick a landmark, either from saved history or from a keyword search against the
 * server, and returns the choice to the caller as an activity result. onCreate builds the title
 * bar, history list and search bar, then hands the launch intent to onNewIntent, which reads
 * objind, keyword, city and zipcode and fills the history list. Typing calls searchLandmark, whose
 * request ends in onSearchSuccess or onRequestError. Picking a history row or a search row stores
 * the extras type, title and ldmk and finishes the screen. Picking a search row also saves it to
 * history under objInd.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.Landmark;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.LandmarkSearchView;
import com.zennotia.mobile.ui.SearchHistView;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.core.EventNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 地標歷史資料
 */
public class LdmkHistActivity extends BaseActivity {

    public static final Logger LOG = LoggerFactory.getLogger(LdmkHistActivity.class);

    public SearchHistView historyView;
    public LandmarkSearchView searchBar;

    /**
     * Returned to the history view through its data() callback; isSameHistory compares freshly
     * loaded history against this list.
     */
    public List<ItemSearchHist> history = new ArrayList<>();
    /**
     * Returned to the search bar through its data() callback.
     */
    public List<Landmark> landmarks = new ArrayList<>();
    /**
     * Search requests still in flight; searchLandmark cancels and clears them before starting a
     * new one, so only the newest request is tracked.
     */
    public List<RequestTask> pendingRequests = new ArrayList<>();

    public ToolbarHelper titleBar;

    /**
     * Key under which history is saved, loaded and deleted, and the value that picks the screen
     * title.
     */
    public String objInd;

    /**
     * Entry for the typed keyword, set from the intent keyword and reused as row 0 of every search
     * result list.
     */
    public Landmark landmark;

    /**
     * City from the intent; searchLandmark sends it as a number when it parses and as the raw
     * string otherwise.
     */
    public String city;

    /**
     * Optional zip-code filter from the intent, added to the search arguments only when present.
     */
    public Set<String> zipCodes;

    public final int type = 1;

    public LdmkHistActivity() {
    }

    /**
     * Builds the launch intent. keyword is added only when non-empty, city is always added (even
     * null), and zipCodes is copied into a HashSet so it can travel as a Serializable extra.
     */
    public static Intent createIntent(Context context, String objInd, String keyword, String city, Set<String> zipCodes) {
        Intent intent = new Intent(context, LdmkHistActivity.class);
        intent.putExtra("objind", objInd);
        if (!StringUtils.isEmpty(keyword)) {
            intent.putExtra("keyword", keyword);
        }
        if (zipCodes != null) {
            HashSet<String> zipCodeSet = new HashSet<>();
            zipCodeSet.addAll(zipCodes);
            intent.putExtra("zipcode", zipCodeSet);
        }
        intent.putExtra("city", city);
        return intent;
    }

    /**
     * Stores the landmark as Gson JSON in the history for objInd; loadHistory turns that JSON back
     * into a Landmark.
     */
    public void saveLandmark(Landmark landmark) {
        SrchMgr mgr = new SrchMgr(this);
        Gson gson = new Gson();
        String json = gson.toJson(landmark);
        mgr.saveLandmarkHistory(objInd, json);
    }

    public void clearHistory() {
        SrchMgr mgr = new SrchMgr(this);
        mgr.deleteLandmarkHistory(objInd);
    }

    /**
     * 判斷要更新的歷史資料和舊資料是否一樣
     */
    public boolean isSameHistory(List<ItemSearchHist> list) {
        if (history.size() != list.size()) {
            return false;
        }
        for (int i = 0; i < history.size(); i++) {
            ItemSearchHist h1 = history.get(i);
            ItemSearchHist h2 = list.get(i);
            if (!h1.getData().equals(h2.getData())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查單物件的歷史
     */
    public List<ItemSearchHist> loadHistory() {
        Gson gson = new Gson();
        SrchMgr mgr = new SrchMgr(this);
        List<ItemSearchHist> list = mgr.getRecentLandmarkHistory(objInd);
        Landmark l;
        for (ItemSearchHist hist : list) {
            l = gson.fromJson(hist.getData(), Landmark.class);
            hist.setLdmk(l);
        }
        return list;
    }

    public void onHistoryClear() {
        LOG.debug("onClear callback ...");
        clearHistory();
        refreshResults();
    }

    /**
     * dismissLoadingDialog runs in finally, so the progress dialog closes even if building the message
     * throws.
     */
    public void onRequestError(ApiResult result) {
        try {
            LOG.warn(String.format("err: %s", result.getMessage()));
            showShortToast(
                    getResources().getString(R.string.dialog_failed_message_default)
            );
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * The type extra is "kw" when the stored landmark has no search value and "ldmk" otherwise. If
     * setting the extras throws, the error is logged and the result is still set with whatever
     * extras were added.
     */
    public void onHistoryItemClick(ItemSearchHist hist) {
        LOG.debug("onHist callback");
        LOG.debug(String.format("hist: %s", hist));
        Landmark picked = hist.getLdmk();
        Intent data = new Intent();
        try {
            data.putExtra("type", picked.getSearchValue() == null ? "kw" : "ldmk");
            data.putExtra("title", picked.getName());
            data.putExtra("ldmk", picked);
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * idx 0 is the keyword row that onSearchSuccess always puts first, so it is reported as "kw";
     * every other row is "ldmk". The copy without area name, city name and item count is both
     * saved and returned.
     */
    public void onLandmarkPicked(Landmark l, int idx) {
        logAnalyticsEvent(EventNames.sellSearchKeywordsSelect);
        LOG.debug("onHist callback");
        LOG.debug(String.format("hist: %s, idx: %d", l, idx));
        String type = idx == 0 ? "kw" : "ldmk";
        l = copyLandmark(l);
        LOG.debug("type: " + type + ", title: " + l.getName());
        saveLandmark(l);
        Intent data = new Intent();
        data.putExtra("type", type);
        data.putExtra("title", l.getName());
        data.putExtra("ldmk", l);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Builds the list shown under the search bar: the keyword landmark first, then the server's
     * landmarks when found is above zero. For example, keyword "park" with found 2 gives three
     * rows, and row 0 is "park".
     */
    public void onSearchSuccess(final String keyword, ApiResult result) {
        try {
            searchBar.refreshList();
            // While the search bar is blank (cleared while the request was out), the response is
            // not applied to the list.
            boolean show = searchBar.isSearchBlank();
            if (show) {
                setListVisible(show);
                return;
            }
            String data = result.getJsonData();
            if (result.empty()) {
                LOG.debug(String.format("incorrect data: %s", data));
                onRequestError(result);
                return;
            }
            JsonObject resultJson
                    = new JsonParser().parse(data).getAsJsonObject();
            List<Landmark> list = new ArrayList<>();
            // The landmark field is created on first use and otherwise renamed to the keyword, so
            // row 0 always carries the latest keyword and any city id set from the intent.
            if (landmark == null) {
                landmark = new Landmark(keyword);
            } else {
                if (!landmark.getName().equals(keyword)) {
                    landmark.setName(keyword);
                }
            }
            list.add(landmark);
            int found = resultJson.get("found").getAsInt();
            if (found > 0) {
                String json = resultJson.getAsJsonArray("landmarks").toString();
                Gson gson = new Gson();
                list.addAll((List<Landmark>) gson.fromJson(json, new TypeToken<List<Landmark>>() {
                }.getType()));
            }
            for (Landmark entry : list) {
                LOG.debug("ldmk: " + entry);
            }
            searchBar.setLandmarks(list);
            searchBar.notifyListChanged();
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Called on launch and after clearing; the history view is rebuilt only when the loaded list
     * differs from the held one.
     */
    public void refreshResults() {
        List<ItemSearchHist> list = loadHistory();
        // The clear marker goes in front of the list even when it matches; only the rebuild is skipped.
        historyView.addClearMarker(list);
        if (isSameHistory(list)) {
            return;
        }
        historyView.clearAdapter();
        historyView.addHistory(list);
        historyView.refresh();
    }

    /**
     * Blank or whitespace-only input shows the history list and sends no request. Otherwise the
     * history list is hidden and a "sellItem.search.landmark" request is sent with the keyword,
     * city and optional zip codes.
     */
    public void searchLandmark(String keyword) {
        keyword = normalizeKeyword(keyword);
        boolean show = StringUtils.isEmpty(keyword);
        setListVisible(show);
        if (show) {
            return;
        }
        // The callback runs later, so it needs an effectively final copy of the trimmed keyword to
        // rebuild row 0.
        final String finalKeyword = keyword;
        Map<String, Object> args = new TreeMap<>();
        args.put("landmark", keyword);
        try {
            // A numeric city such as "12" is sent as the integer 12; a null or non-numeric city
            // makes parseInt throw, and the value is sent unchanged.
            int cityId = Integer.parseInt(city);
            args.put("city", cityId);
        } catch (Exception e) {
            args.put("city", city);
        }

        if (zipCodes != null) {
            args.put("zipcode", zipCodes);
        }

        // Cancels earlier searches so that slower, older responses are less likely to overwrite
        // the list for the current keyword.
        if (!pendingRequests.isEmpty()) {
            for (RequestTask task : pendingRequests) {
                task.cancel(true);
            }
            pendingRequests.clear();
        }
        RequestTask request = new RequestTask(new RequestTask.ContextCallback(this) {
            @Override
            public void onRequestFailed(ApiResult result) {
                LdmkHistActivity.this.onRequestError(result);
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                LdmkHistActivity.this.onSearchSuccess(finalKeyword, result);
            }
        }, "sellItem.search.landmark", args);
        pendingRequests.add(request);
        request.start();
    }

    //*********** layout ************/
    //titlebar
    public void addTitleBar(ViewGroup root) {
        String title = getTitleText();
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.titlebar_landmark, root);
        titleBar = new ToolbarHelper(root)
                .setTitle(title)
                .setProgressVisibility(View.GONE);
    }

    //SearchHistView 歷史紀錄
    //點擊歷史紀錄 onHistoryItemClick

    public void addHistoryView(ViewGroup root) {
        ConstraintLayout.LayoutParams rp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Leaves 56dp free at the bottom of the history list.
        rp.bottomMargin = dpToPx(56);
        historyView = new SearchHistView(this, new SearchHistView.SearchHistCallback() {
            @Override
            public void onClear() {
                onHistoryClear();
            }

            @Override
            public void onItemClick(ItemSearchHist hist) {
                LdmkHistActivity.this.onHistoryItemClick(hist);
            }

            @Override
            public List<ItemSearchHist> data() {
                return LdmkHistActivity.this.history;
            }
        });
        historyView.setId(nextViewId());
        historyView.setLayoutParams(rp);
        historyView.setOnTouchListener(
                new AndroidUtils.TouchHideKeyboardListener(this)
        );
        root.addView(historyView);
    }

    //searchBar 搜尋,輸入
    //輸入關鍵字搜尋地標 searchLandmark
    //選擇結果  onLandmarkPicked
    public void addSearchBar(ViewGroup root) {
        ConstraintLayout.LayoutParams rp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        searchBar = new LandmarkSearchView(this, new LandmarkSearchView.Callback() {
            @Override
            public void onSearch(FormEditText e) {
                LdmkHistActivity.this.searchLandmark(e.getText().toString());
            }

            @Override
            public void onItemSelected(Landmark hist, int idx) {
                LdmkHistActivity.this.onLandmarkPicked(hist, idx);
            }

            @Override
            public List<Landmark> data() {
                return LdmkHistActivity.this.landmarks;
            }
        });
        searchBar.setId(nextViewId());
        searchBar.setLayoutParams(rp);
        searchBar.setFocusableInTouchMode(true);
        searchBar.setFocusable(true);
        searchBar.setOnTouchListener(
                new AndroidUtils.TouchHideKeyboardListener(this)
        );
        root.addView(searchBar);
    }

    /**
     * true shows the history list and refreshes the search bar's list; false only hides the
     * history list.
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            searchBar.refreshList();
            searchBar.notifyListChanged();
        }
        historyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-empty objInd other than "S" gives the landmark-search title; null, empty or "S" gives
     * the school-district title.
     */
    public String getTitleText() {
        return getString(!StringUtils.isEmpty(objInd) && !objInd.equals("S")
                ? R.string.label_landmark_search
                : R.string.label_school_district_search);
    }

    /**
     * Returns a clone without area name, city name and item count, or null if cloning is not
     * supported.
     */
    public Landmark copyLandmark(Landmark l) {
        Landmark copy;
        try {
            copy = (Landmark) l.clone();
            copy.setAreaName(null);
            copy.setCityName(null);
            copy.setItemsCount(null);
        } catch (CloneNotSupportedException e) {
            LOG.error(e.getMessage());
            copy = null;
        }
        return copy;
    }

    /**
     * null and empty strings come back unchanged; anything else is trimmed, so "  park " becomes
     * "park" and "   " becomes "".
     */
    public final String normalizeKeyword(String k) {
        String trimmed = k;
        if (StringUtils.isEmpty(k)) {
            return trimmed;
        }
        trimmed = trimmed.trim();
        return trimmed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        LinearLayout main = new LinearLayout(this);
        main.setId(nextViewId());
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        addTitleBar(main);
        ConstraintLayout content = new ConstraintLayout(this);
        content.setId(nextViewId());
        content.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        main.addView(content);
        // The history view is added before the search bar, so the search bar is drawn above it in
        // the ConstraintLayout.
        addHistoryView(content);
        addSearchBar(content);
        setContentView(main);
        AndroidUtils.enableRootLayoutTransition(this);

        // Must come after the views are built, because onNewIntent writes to searchBar and
        // refreshes historyView.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newer intent from now on.
        setIntent(intent);
        objInd = intent.getStringExtra("objind");
        String keyword = intent.getStringExtra("keyword");
        // Without a keyword, any landmark kept from an earlier intent is reused.
        if (!StringUtils.isEmpty(keyword)) {
            landmark = new Landmark(keyword);
        }
        // city and the landmark's city id change only when the intent carries a city extra, so an
        // earlier value is kept otherwise.
        if (intent.hasExtra("city")) {
            String cityId = intent.getStringExtra("city");
            if (landmark != null) {
                landmark.setCityId(cityId);
            }
            city = cityId;
        }
        if (intent.hasExtra("zipcode")) {
            zipCodes = (Set<String>) intent.getSerializableExtra("zipcode");
        }
        searchBar.setSearchBarText(keyword);
        searchBar.isSearchShowing();
        refreshResults();
    }
}
