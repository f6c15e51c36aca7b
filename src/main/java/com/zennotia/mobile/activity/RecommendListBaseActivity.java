package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.ui.ResvView;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiUrls;

/**
 * A page of listings recommended near one listing, shown as cards whose button the subclass
 * decides (call, reserve). "換一批新物件" loads the next page.
 */
public abstract class RecommendListBaseActivity<P extends RecommendListBaseActivity.ListParams> extends BaseActivity {
    public static final Logger logger = LoggerFactory.getLogger(RecommendListBaseActivity.class);

    /** Where a recommendation list is shown: its own page after a reservation, or in a listing's detail. */
    public enum RecomType {
        advance, itemDetailRecom
    }

    public static class ListParams {
        public String objind;
        public String featureFrom;
    }

    public P listParams;
    public int page = 1;
    public ResvView listView;
    public List<Item> items = new ArrayList<>();

    public abstract String getPageTitle();

    public abstract Map<String, Object> getRequestParams();

    public abstract ResvView.ResvCallback createCallback();

    public abstract P initParams();

    public String getScreenName() {
        return getPageTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_list);
        new ToolbarHelper(this).setTitle(getPageTitle());
        listParams = initParams();
        listView = new ResvView(this, createCallback(), RecomType.advance);
        ((ViewGroup) findViewById(R.id.recommend_list)).addView(listView);
        loadPage();
    }

    public void loadPage() {
        showDefaultLoadingDialog();
        new RequestTask(this, ApiUrls.DETAIL_TASK_EXT, getRequestParams()).execute();
    }

    @Override
    public void onRequestSuccess(ApiResult result) {
        dismissLoadingDialog();
        JsonElement near = result.empty() ? null : JsonParser.parseString(result.getJsonData()).getAsJsonObject().get("nearList");
        items = near == null ? new ArrayList<Item>()
                : new Gson().<List<Item>>fromJson(near, new TypeToken<ArrayList<Item>>() {}.getType());
        listView.refreshList();
    }

    @Override
    public void onRequestFailed(ApiResult result) {
        dismissLoadingDialog();
        showShortToast(getString(R.string.network_error_message));
    }

    /** The cards' taps: a card opens its listing, whose result comes back to onResult. */
    public class ItemCallback implements ResvView.ResvCallback {
        public Item opened;

        public void onItemClick(Item i, View v, int pos) {
        }

        public void openItem(Item i) {
            opened = i;
            startActivityForResult(SellItemDetailActivity3.builder(RecommendListBaseActivity.this, i.getObjind())
                    .setHid(String.valueOf(i.getHid())).setFromTypeAndId(i.getFromType(), i.getFromId()).build(), 4);
        }

        public void bindButton(Item i, Button b, View v) {
        }

        public void onResult(Item i, Intent in) {
        }

        @Override
        public List<Item> data() {
            return items;
        }

        @Override
        public void onChangeClick(View changeButton) {
            page++;
            loadPage();
        }

        @Override
        public void onReserve(Item item, View button, int location) {
            onItemClick(item, button, location);
        }

        @Override
        public void onReserveButton(Item item, Button itemButton, View titleBadge) {
            bindButton(item, itemButton, titleBadge);
        }

        @Override
        public void onCard(Item anItem) {
            openItem(anItem);
        }

        @Override
        public void onImage(Item anItem, int aPosition) {
            openItem(anItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && listView.listener instanceof RecommendListBaseActivity.ItemCallback) {
            ItemCallback callback = (ItemCallback) listView.listener;
            callback.onResult(callback.opened, data);
        }
    }
}
