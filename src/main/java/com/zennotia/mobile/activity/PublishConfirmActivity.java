/*
 * Confirmation screen for publishing items. It shows the publishing plan and the items to publish,
 * then on confirm sends their hids in one request and opens PublishResultActivity when the server
 * reports success. Items come from the pubItems intent list, with the single EditItem.sellItemTemp
 * as the fallback. The response handler is a field built with the activity, and
 * publishSelectedItems relies on setupViews having loaded pubItems first.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.BasicProduct;
import com.zennotia.mobile.data.EditItem;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PublishConfirmActivity extends PubItemActivity {

    public BasicProduct basicProduct;
    public ArrayList<SimpleItem> pubItems;
    public Button cancelButton;

    public void setupViews() {
        cancelButton = findViewById(R.id.cancel_button);
        new ToolbarHelper(this)
                .setTitle(getString(R.string.lab_pub_item))
                .setCloseVisibility(View.INVISIBLE);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The promotion text needs basicProduct: its name and quota are put into the HTML, and
        // Html.fromHtml renders them with the orange highlights.
        basicProduct = (BasicProduct) bundle.getSerializable("basicProduct");

        String promotionMessage = String.format("本次將使用刊登方案：<font color='#ff8a00'>%s</font>,您尚有<font color='#ff8a00'>%d</font>筆可以使用", basicProduct.getName(), basicProduct.getQuota());
        TextView tvPromotion = findViewById(R.id.tv_promotion);
        tvPromotion.setText(Html.fromHtml(promotionMessage), TextView.BufferType.SPANNABLE);

        LinearLayout layoutList = findViewById(R.id.layout_list);
        layoutList.setOrientation(LinearLayout.VERTICAL);

        // A null or empty list selects the single-item branch below.
        pubItems = getIntent().getParcelableArrayListExtra("pubItems");

        //顯示publish 物件
        if (pubItems != null && pubItems.size() > 0) {
            TextView tvPrice = findViewById(R.id.tv_price);
            tvPrice.setText("刊登出售物件共 " + pubItems.size() + " 筆：");

            int index = 1;
            // With 12 items the header says 12, rows 1 to 9 show plain names, row 10 adds the
            // trailing suffix and a 40px bottom margin, and items 11 and 12 are not listed.
            for (SimpleItem item : pubItems) {
                //只顯示十筆
                if (index > 10) {
                    break;
                }
                TextView tv = new TextView(this);
                tv.setText((index == 10) ? (index + ". " + item.getHname() + "...等") : (index + ". " + item.getHname()));
                tv.setTextColor(Color.parseColor("#666666"));

                // 設定第十筆跟等字樣有空格
                if (index == 10) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 40);
                    tv.setLayoutParams(layoutParams);
                }
                layoutList.addView(tv);
                index++;
            }

            findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog("資料上傳中，請稍後");
                    publishSelectedItems();
                }
            });
            // Only the multi-item branch relabels the cancel button.
            cancelButton.setText("取消刊登");
        } else {
            TextView tvPrice = findViewById(R.id.tv_price);
            // Reads the shared EditItem.sellItemTemp, so it must be set before this screen opens.
            tvPrice.setText("刊登出售物件：\n" + EditItem.sellItemTemp.getHname());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 40);
            tvPrice.setLayoutParams(layoutParams);

            findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog("資料上傳中，請稍後");
                    publishSelectedItems();
                }
            });
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends every pubItems hid as a string, or the single sellItemTemp hid when the list is null,
     * all in one item.publish.multi.item request.
     */
    public void publishSelectedItems() {
        Map<String, Object> params2 = new HashMap<>();
        List<String> hids = new ArrayList<>();
        if (getPubItems() != null) {
            for (SimpleItem item : getPubItems())
                hids.add(item.getHid().toString());
        } else {
            hids.add(String.valueOf(EditItem.sellItemTemp.getHid()));
        }

        params2.put("hids", hids);
        RequestTask task = new RequestTask(requestCallback, "item.publish.multi.item", params2);
        task.execute();
        // Set when the request starts, not when it succeeds.
        EditItem.stockListUpdate = true;
    }

    public ArrayList<SimpleItem> getPubItems() {
        return pubItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_item_confirm);
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called. BACK returns false, and every other key returns true,
        // which marks it as handled.
        return keyCode != KeyEvent.KEYCODE_BACK;
    }

    /**
     * Built at construction with this activity as its context. Both outcomes dismiss the loading
     * dialog that the confirm button showed.
     */
    public RequestTask.RequestCallback requestCallback = new  RequestTask.ContextCallback(this) {

        @Override
        public void onRequestFailed(ApiResult result) {
            dismissLoadingDialog();
            // A failure shows the same error toast as a success response whose st is not 1.
            Toast.makeText(getActivity(), getString(R.string.pub_item_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(ApiResult apiResult) {
            try {
                JSONObject json = new JSONObject(apiResult.getJsonData());
                // st arrives as a string. Any value but 1 shows the error toast, and a JSON error
                // is only printed. dismissLoadingDialog runs in every case.
                int st = Integer.valueOf(json.getString("st"));
                if (st == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("basicProduct", basicProduct);
                    // Passes basicProduct on, sets pubCounts to the list size when pubItems is
                    // non-null and to 1 otherwise, and sends st as "1". The confirm screen then
                    // finishes.
                    Intent intent = new Intent(getActivity(), PublishResultActivity.class)
                            .putExtra("bundle", bundle)
                            .putExtra("pubCounts", (pubItems != null) ? pubItems.size() : 1)
                            .putExtra("st", String.valueOf(st));
                    startActivity(intent);
                    finishAndNotify(false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pub_item_error), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissLoadingDialog();
        }
    };
}
