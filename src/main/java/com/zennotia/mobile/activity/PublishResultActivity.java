/*
 * Shows the outcome of a publish, in one of two states chosen by the "st" intent extra. Both
 * states read a BuyProductResult from the "bundle" extra and use it to decide the text and the
 * confirm button's target. If no result is present in the stock state, confirm requests the
 * publish amount again, and productCallback reopens PublishItemSelectActivity with the fresh
 * product. onKeyDown consumes every key except back.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.BasicProduct;
import com.zennotia.mobile.data.BuyProductResult;
import com.zennotia.mobile.data.EditItem;
import com.zennotia.mobile.ui.ToolbarHelper;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PublishResultActivity extends PubItemActivity {


    public TextView pointsMessageView, statusView, detailView, descriptionView, expireView;
    public Button confirmButton, sellButton, activeListButton;

    /**
     * Read from the intent bundle in the stock state when no purchase result is present, then
     * replaced by productCallback.
     */
    public BasicProduct product;

    public AlertDialog progressDialog;

    public void initViews() {
        confirmButton = (Button) findViewById(R.id.submitButton);
        sellButton = (Button) findViewById(R.id.sellButton);
        activeListButton = (Button) findViewById(R.id.activeListButton);

        sellButton.setText(R.string.item_sell);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hid comes from the static EditItem.sellItemTemp, which must be non-null when
                // this button is tapped.
                Intent intent = new Intent(getActivity(), SellItemDetailActivity3.class)
                        .putExtra("hid", EditItem.sellItemTemp.getHid())
                        .putExtra("objind", "S");
                startActivity(intent);
            }
        });

        activeListButton.setText(R.string.my_active_list);
        activeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActiveItemListActivity.class).putExtra("objind","S");
                startActivity(intent);
                // Finishes this screen via finishAndNotify right after the active list is started.
                finishAndNotify(false);
            }
        });


        pointsMessageView = (TextView) findViewById(R.id.pointsMessage);
        statusView = (TextView) findViewById(R.id.status);
        detailView = (TextView) findViewById(R.id.detail);
        descriptionView = (TextView) findViewById(R.id.description_detail);
        expireView = (TextView) findViewById(R.id.expire_detail);

        // Only the exact string "1" selects the stock state; a missing or different value falls to
        // the point-ad state.
        if ("1".equals(getIntent().getStringExtra("st"))) {
            showStockItemState();
        } else {
            showPointAdState();
        }

        initSlidingMenu();
    }


    public void requestPublishAmount() {

        // The same amount request as on the item select screen: hid is sent only when getHid() is
        // non-null.
        HashMap<String, String> data = new HashMap<>();
        Long hid = getHid();
        if (hid != null) data.put("hid", hid.toString());
        new RequestTask(productCallback, "item.publish.get.amount", data).execute();
    }

    public final void showPointAdState() {

        new ToolbarHelper(this)
                .setTitle(getString(R.string.title_after_publish))
                .setNavIcon(R.drawable.ic_arrow_back)
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) PublishResultActivity.this).slidingMenu.toggle();
                    }
                });

        confirmButton.setText(R.string.to_adcenter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info: 點數廣告中心

                Uri uri = Uri.parse("https://my.housing.example/point/adcenter?t=point");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        sellButton.setVisibility(View.GONE);

        // The "bundle" extra must be present, since getSerializable is called on it without a null
        // check.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        BuyProductResult buyProductResult = (BuyProductResult) bundle.getSerializable("buyProductResult");

        // With a result, the text shows the points charged and the hold expiry. Without one, a
        // generic failure text is shown and expireView is left untouched.
        if (buyProductResult != null) {
            statusView.setText(R.string.point_ad_status);

            // %d needs an integer point count; for example, 120 is formatted as "共120點".
            String description = String.format("本次物件刊登物件廣告共%d點，因帳戶點數不足，無法開啟廣告。", buyProductResult.getUsePoint());
            descriptionView.setText(description);

            String expire = String.format("系統將保存廣告訂單五天%s，儲值成功後，廣告將自動開啟", buyProductResult.getExpireDate());
            expireView.setText(expire);
        } else {
            // 失敗時
            statusView.setText(R.string.point_ad_status);

            String description = String.format("本次物件刊登物件廣告失敗，無法開啟廣告。");
            descriptionView.setText(description);
        }
    }


    public final void showStockItemState() {

        new ToolbarHelper(this)
                .setTitle(getString(2131952182))
                .setNavIcon(R.drawable.ic_arrow_back)
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) PublishResultActivity.this).slidingMenu.toggle();
                    }
                });

        confirmButton.setText(R.string.back_to_stock_item);

        // 判斷刊登類別
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // This description is set in both branches below.
        descriptionView.setText(R.string.to_stock_item_description);

        BuyProductResult buyProductResult = (BuyProductResult) bundle.getSerializable("buyProductResult");
        // A purchase result sends confirm to the stock list. Otherwise the product and count from
        // the intent are shown, and confirm goes back to item selection.
        if (buyProductResult != null) {

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StockItemListCheckedActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // StockItemListCheckedActivity in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityOptional(intent, false);
                    finishAndNotify(false);
                }
            });


            // Type "1" (coupon) fills statusView. Type "2" (points) fills pointsMessageView and
            // hides statusView. Any other value changes neither view.
            String type = getIntent().getStringExtra("type");
            if ("1".equals(type)) {
                // 使用禮卷
                String statusFormat = "本次使用<font color='#ff8a00'>%s</font>刊登１筆";
                String status = String.format(statusFormat, buyProductResult.getGroupName());
                statusView.setText(Html.fromHtml(status), TextView.BufferType.SPANNABLE);

            } else if ("2".equals(type)) {
                // 使用扣點

                String detailFormat = "本次使用<font color='#ff8a00'>%s</font>刊登１筆，扣除點數%d點，帳戶餘額%d點";
                // For example, 50 points used and a 200 balance give "扣除點數50點，帳戶餘額200點".
                String detail = String.format(detailFormat, buyProductResult.getGroupName(), buyProductResult.getUsePoint(), buyProductResult.getUserPoint());
                pointsMessageView.setText(Html.fromHtml(detail), TextView.BufferType.SPANNABLE);
                statusView.setVisibility(View.GONE);

            }
        } else {
            product = (BasicProduct) bundle.getSerializable("basicProduct");
            // Defaults to 0 when absent. It is formatted with %s, so 3 shows as "刊登3筆".
            int productCounts = getIntent().getIntExtra("pubCounts", 0);

            String statusFormat = "物件已進行刊登<br>本次使用<font color='#ff8a00'>%s</font>刊登%s筆";
            // product must have been put in the bundle under "basicProduct"; its getName() is
            // called without a null check.
            String status = String.format(statusFormat, product.getName(), productCounts);
            statusView.setText(Html.fromHtml(status), TextView.BufferType.SPANNABLE);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches a fresh quota before going back to item selection, instead of
                    // reusing the product already held.
                    requestPublishAmount();
                }
            });

            sellButton.setVisibility(View.GONE);
        }

    }

    public RequestTask.RequestCallback productCallback = new RequestTask.ContextCallback(this) {
        @Override
        public void onRequestFailed(ApiResult result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), getString(R.string.alert_fetch_data_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(ApiResult result) {

            try {
                JSONObject json = new JSONObject(result.getJsonData());
                // A missing "type" or "prods" key throws JSONException; the catch only prints it,
                // so no navigation happens.
                json.getString("type");
                Gson jsonMapper = new Gson();

                product = jsonMapper.fromJson(json.getString("prods"), BasicProduct.class);

                Intent intent = new Intent(getActivity(), PublishItemSelectActivity.class);
                // Clears activities above an existing PublishItemSelectActivity and hands the
                // refreshed product over under "basicProduct".
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putSerializable("basicProduct", product);
                intent.putExtra("bundle", b);
                startActivityOptional(intent, false);
                finishAndNotify(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.activity_publish_result);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回鍵不在此攔截，其餘按鍵一律吃掉
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false lets the system's default back handling run.
            return false;
        }
        return true;
    }

}
