/*
 * Lets the user pick stock items to publish, limited by the publish quota returned by the server.
 * onCreate sets up the toolbar, the page callback and the row click handler, then calls
 * requestPublishAmount. Its productCallback stores the quota product and starts loadPage, whose
 * pages requestCallback adds to the adapter while advancing pageNum. Row taps toggle checkboxes
 * and record adapter positions in selectedPositions, capped at the quota. Submitting turns those
 * positions into SimpleItem rows and passes them with product to PublishConfirmActivity.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.BasicProduct;
import com.zennotia.mobile.data.PubItemSearchResult;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.ui.PubItemAdapter;
import com.zennotia.mobile.ui.ToolbarHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑選庫存物件進行刊登的頁面
 */
@Deprecated
public class PublishItemSelectActivity extends PubItemListActivity {

    /**
     * Null until productCallback parses the "prods" field, so the row click handler checks it
     * before reading the quota.
     */
    public BasicProduct product;
    public ArrayList<SimpleItem> selectedItems;


    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rebuilt on every submit, so items from an earlier submit never carry over.
            selectedItems = new ArrayList<SimpleItem>();
            // selectedPositions holds adapter positions, so each entry maps back to the row item at
            // that position.
            for (int position : selectedPositions) {
                selectedItems.add(itemAdapter.getItem(position));
            }

            if (selectedItems.size() > 0) {
                Intent intent = new Intent(getActivity(), PublishConfirmActivity.class);
                // The product goes into a nested bundle under "basicProduct", and the items go as
                // a parcelable list under "pubItems".
                Bundle bundle = new Bundle();
                bundle.putSerializable("basicProduct", product);
                intent.putExtra("bundle", bundle);

                intent.putParcelableArrayListExtra("pubItems", selectedItems);

                logger.debug(">>>> pubItems size: " + selectedItems.size());
                startActivity(intent);
                // Cleared after launching so the next round of picks counts against the quota from
                // zero.
                selectedPositions.clear();
            } else {
                // 未挑選刊登物件
                Toast.makeText(PublishItemSelectActivity.this, "您尚未挑選刊登物件", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * productCallback stores the quota in product and only then calls loadPage. This keeps product
     * set before the first page's message reads getQuota(). The hid parameter is sent only when
     * getHid() is non-null.
     */
    public void requestPublishAmount() {
        HashMap<String, String> data = new HashMap<>();
        Long hid = getHid();
        if (hid != null) data.put("hid", hid.toString());
        new RequestTask(productCallback, "item.publish.get.amount", data).execute();
    }


    @Override
    public Integer getAccType() {
        return 1;
    }

    @Override
    public ArrayAdapter<SimpleItem> createAdapter() {
        // Rows can be selected, and their date mode follows getListType.
        return new PubItemAdapter(getActivity(), R.layout.card_pub_item) {
            @Override
            public Integer getDateMode() {
                return getListType();
            }

            @Override
            public boolean isSelectable() {
                return true;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate callback");
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its setup.
        rightMenuEnabled = false;
        super.onCreate(savedInstanceState);

        // 物件狀態不需要
        sortBar.setVisibility(View.GONE);

        // The submit button starts disabled and is enabled only while selectedPositions is
        // non-empty.
        listTitleBar = new ToolbarHelper(this)
                .setTitle(getString(R.string.title_publish))
                .setButtonText("進行刊登");
        listTitleBar.setButtonEnabled(false);
        listTitleBar.applyButtonTheme();

        // Handles each page of item results requested by loadPage, and sets the summary message
        // from the first page only.
        requestCallback = new RequestTask.ContextCallback(this) {
            @Override
            public void onRequestFailed(ApiResult result) {
                dismissLoadingDialog();
                Toast.makeText(PublishItemSelectActivity.this, getString(R.string.alert_fetch_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                // 處理物件資料
                PubItemSearchResult data = new Gson().fromJson(result.getJsonData(), PubItemSearchResult.class);
                itemAdapter.addAll(data.getItems());
                if (pageNum == 1) {
                    // A null quota is shown as 0; for example, a total of 12 and a quota of 3 show
                    // 12 items and 3 publishable slots.
                    Integer amount = product.getQuota() != null ? product.getQuota() : 0;
                    String messageContent = String.format("共有 <font color='#ff8a00'>%d</font> 筆庫存物件，<font color='#ff8a00'>%d</font> 筆額度可刊登", data.getTotal(), amount);
                    message.setText(Html.fromHtml(messageContent), TextView.BufferType.SPANNABLE);
                }

                // 管理資料
                pageNum++;
                // allLoaded is set once the adapter count equals the server total; for example,
                // with a total of 25, pages of 10, 10 and 5 set it after the third page.
                if (itemAdapter.getCount() == data.getTotal()) {
                    if (!allLoaded) {
                        allLoaded = true;
                    }
                }
                refreshing = false;
                dismissLoadingDialog();
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 當刊登額度已使用完，給予提示訊息並且無法作動
                if (product != null && (product.getQuota() == null || product.getQuota() == 0)) {
                    showShortToast("無刊登額度");
                    return;
                }

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                // The box is toggled first and the limit checked afterwards, so an over-quota pick
                // is undone. For example, with a quota of 2 and two picks, a third tap checks the
                // box, finds size 2 >= 2, unchecks it and shows the toast.
                checkBox.toggle();

                if (checkBox.isChecked()) {
                    if (selectedPositions.size() != 0 && product != null && selectedPositions.size() >= product.getQuota()) {
                        checkBox.setChecked(false);
                        Toast.makeText(PublishItemSelectActivity.this, "您挑選的物件數量超過可刊登額度", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The red background marks a selected row; a deselected row goes back to
                    // white.
                    view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.hint_red));
                    selectedPositions.add(position);
                } else {
                    view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.White));
                    selectedPositions.remove(position);
                }

                // The button is enabled and given submitClickListener only while at least one
                // position is selected.
                if (selectedPositions.isEmpty()) {
                    listTitleBar.setButtonEnabled(false);
                    listTitleBar.setConfirmListener(null);
                } else {
                    listTitleBar.setButtonEnabled(true);
                    listTitleBar.setConfirmListener(submitClickListener);
                }
            }
        });

        // Called last, after the callbacks and the click handler are installed, so the first page
        // loads only after the quota response.
        requestPublishAmount();
    }

    public RequestTask.RequestCallback productCallback = new RequestTask.ContextCallback(this) {
        @Override
        public void onRequestFailed(ApiResult result) {
            dismissLoadingDialog();
            Toast.makeText(PublishItemSelectActivity.this, getString(R.string.alert_fetch_data_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(ApiResult result) {
            try {
                JSONObject json = new JSONObject(result.getJsonData());
                // A missing "type" or "prods" key throws JSONException; the catch only prints it,
                // so product stays unset and no page loads.
                json.getString("type");
                Gson jsonMapper = new Gson();

                product = jsonMapper.fromJson(json.getString("prods"), BasicProduct.class);

                loadPage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public String getMessageFormat() {
        return "";
    }

    @Override
    public String getItemTypeName() {
        return "";
    }

    @Override
    public Integer getListType() {
        return 1;
    }

    @Override
    public void clearSelection() {
        // The null check covers calls made before onCreate assigns listTitleBar.
        super.clearSelection();
        if (listTitleBar != null) {
            listTitleBar.setButtonEnabled(false);
            listTitleBar.setConfirmListener(null);
        }
    }
}
