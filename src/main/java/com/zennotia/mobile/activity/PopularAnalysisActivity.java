/*
 * Shows a popularity analysis for one house, identified by the "hid" intent extra. onCreate reads
 * the id, builds the views hidden, and requests "sellMarket.get.item.analyze". A successful reply
 * is parsed with Gson into the shared result field, and bindResult then fills the item card, the
 * sell-market row and two radar charts. The view fields assigned in initViews must be set before
 * any result is bound. A feedback dialog posts the user's choices for the same house id to a
 * separate endpoint.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.EventNames;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.FeedbackOptionsView;
import com.zennotia.mobile.ui.SellMktAnalyzeAreaFormView;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PopularAnalysisActivity extends BaseActivity {

    /**
     * Gson fills this from the reply's "item" object by matching field names; each string is shown
     * exactly as received.
     */
    public class ItemInfo {
        String image, hname, address, price;
    }

    /**
     * cityId, city, zipcode and area are passed on to the sell-market analysis screen;
     * potentialBuyers appears only in the summary text.
     */
    public class SellMarketInfo {
        String cityId, zipcode, city, area;
        int potentialBuyers;
    }

    /**
     * Five scores plotted in this fixed order, which must match the labels array in styleChart;
     * the y axis is fixed to 0..100.
     */
    public class RadarValues {
        int trait, size, room, age, price;

    }

    /**
     * Any of the four parts can be null when the reply omits it, so bindResult checks each one
     * separately.
     */
    public class AnalysisResult {

        ItemInfo item;
        SellMarketInfo sellMarket;
        RadarValues demand;
        RadarValues supply;
    }

    /**
     * Hex colours for each chart; they are parsed with Color.parseColor only when buildRadarData
     * runs.
     */
    public enum RadarType {

        demand("#095BA3", "#D2DDEC"),
        supply("#E06C00", "#F2E1CC");

        String datasetLineColor, datasetFillColor;

        RadarType(String datasetLineColor,
                  String datasetFillColor) {
            this.datasetLineColor = datasetLineColor;
            this.datasetFillColor = datasetFillColor;
        }

    }

    /**
     * Defaults to 0 when the intent has no "hid" extra; both the analysis and feedback requests
     * send it.
     */
    public long houseId;

    public AlertDialog feedbackDialog;
    public View contentView, itemView, sellMarketView, feedbackButton;
    public RadarChart demandChart, supplyChart;
    /**
     * Stays null until a reply with status true has been parsed.
     */
    public AnalysisResult result;

    /**
     * With a null result nothing changes, so the content view stays GONE as set in initViews.
     */
    public final void bindResult() {

        if (result != null) {
            contentView.setVisibility(View.VISIBLE);
            if (result.item != null) {
                TextView tvHname = itemView.findViewById(R.id.tv_item_hname);
                tvHname.setText(result.item.hname);

                //圖片
                if (result.item.image != null && !"".equals(result.item.image)) {
                    ImageLoader.getInstance().displayImage(result.item.image, (ImageView) itemView.findViewById(R.id.img_bg_item));
                }

                //地址
                TextView tvAddress = itemView.findViewById(R.id.tv_item_address);
                tvAddress.setText(result.item.address);

                //售價
                TextView tvPrice = itemView.findViewById(R.id.tv_item_price);
                tvPrice.setText(result.item.price);

                itemView.setVisibility(View.VISIBLE);
            }
            // Held in a final local so the arrow listener keeps using this snapshot even if result
            // is replaced later.
            final SellMarketInfo sellMarket = result.sellMarket;
            if (result.sellMarket != null) {
                //sellMarket 區域
                TextView tvSellMarket = sellMarketView.findViewById(R.id.tv_sell_market);
                // potentialBuyers is an int formatted through %s, so 120 becomes the text "120".
                tvSellMarket.setText(Html.fromHtml(String.format(
                        "<font color='#477CD9'>%s&nbsp;%s</font>&nbsp;&nbsp;<font color='#363636'>好居潛在買方</font>&nbsp;<font color='#477CD9'>%s</font>&nbsp;人"
                        , result.sellMarket.city, result.sellMarket.area, result.sellMarket.potentialBuyers)));

                //sellMarket 元件顏色、監聽
                ImageView icon = sellMarketView.findViewById(R.id.img_icon);
                icon.setColorFilter(Color.parseColor("#E37C21"));
                View iconArrow = sellMarketView.findViewById(R.id.img_arrow);
                iconArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        logAnalyticsEvent(EventNames.btnSellItemOnsaleSellMarketAnalyzeSellMarketAnalyze);

                        //不需要打 query api, 直接跳到分析頁
                        Intent intent = new Intent(PopularAnalysisActivity.this, SellMktAnalyzeActivity.class);

                        intent.putExtra("sellMarketPickedData", SellMktAnalyzeAreaFormView.buildResult(
                                sellMarket.cityId
                                , sellMarket.city
                                , sellMarket.zipcode
                                , sellMarket.area));

                        startActivity(intent);
                    }
                });

                sellMarketView.setVisibility(View.VISIBLE);
            }

            //受歡迎程度圖 demand, supply
            if (result.demand != null) {
                demandChart.setData(buildRadarData(result.demand, RadarType.demand));
            }
            if (result.supply != null) {
                supplyChart.setData(buildRadarData(result.supply, RadarType.supply));
            }

            // Both charts are styled even when their data is null, so the axes and labels are
            // still set up.
            styleChart(demandChart);
            styleChart(supplyChart);
        }
    }

    /**
     * Adds entries in the order trait, size, room, age, price, so entry index i is drawn under
     * labels[i]. Each entry also stores its int as data; for example, a size of 72 gives
     * RadarEntry(72f, 72).
     */
    public final RadarData buildRadarData(RadarValues radarValues, RadarType radarType) {
        ArrayList<RadarEntry> values = new ArrayList<RadarEntry>();

        int trait = radarValues.trait;
        values.add(new RadarEntry(trait, trait));

        int size = radarValues.size;
        values.add(new RadarEntry(size, size));

        int room = radarValues.room;
        values.add(new RadarEntry(room, room));

        int age = radarValues.age;
        values.add(new RadarEntry(age, age));

        int price = radarValues.price;
        values.add(new RadarEntry(price, price));

        RadarDataSet set1 = new RadarDataSet(values, "");
        set1.setColors(new int[]{Color.parseColor(radarType.datasetLineColor)});
        set1.setLineWidth(2f);
        set1.setFillColor(Color.parseColor(radarType.datasetFillColor));
        set1.setDrawFilled(true);

        //mask value
        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getRadarLabel(RadarEntry entry) {

                return "";

            }
        });

        return new RadarData(set1);
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void initViews() {

        //標題列
        ToolbarHelper h = new ToolbarHelper(PopularAnalysisActivity.this);
        h.setTitle(getString(R.string.hot_analyze_header_title));

        contentView = findViewById(R.id.pop_analysis_content);
        contentView.setVisibility(View.GONE);

        //搜尋到的房屋
        itemView = findViewById(R.id.item_bg);
        itemView.setVisibility(View.GONE);
        //sellMarket 資料
        sellMarketView = findViewById(R.id.view_sellmarket);
        sellMarketView.setVisibility(View.GONE);
        feedbackButton = findViewById(R.id.tv_feedback_btn);

        //意見回饋
        FeedbackOptionsView feedBackView = new FeedbackOptionsView(getContext(), new FeedbackOptionsView.SubmitListener() {
            @Override
            public void enableSubmit(boolean b) {
                // Turns the submit button blue when the feedback view allows submission and grey
                // otherwise; it reads the feedbackDialog field assigned below.
                feedbackDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(b ? "#087DDD" : "#787A80"));
            }
        });

        feedbackDialog = new AlertDialog.Builder(PopularAnalysisActivity.this)
                .setView(feedBackView)
                .setCancelable(true)
                .setPositiveButton("提交問券", null)
                .setNeutralButton("取消", null)
                .create();

        feedbackDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent_home);

        feedbackDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The dialog's buttons can only be fetched once it is shown, which is why the
                // click handler is installed here.
                Button button = feedbackDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // When no feedback is chosen the click does nothing and the dialog stays
                        // open.
                        if (!feedBackView.getAllFeedbacks().isEmpty()) {

                            feedbackDialog.dismiss();

                            //call api for feedbacks
                            Map<String, Object> content = new HashMap<>();
                            content.put("hid", houseId);
                            content.put("category", feedBackView.getOptionFeedbacks().toArray(new String[0]));
                            content.put("note", feedBackView.getUserFeedback());
                            new RequestTask(new RequestTask.ContextCallback(PopularAnalysisActivity.this) {
                                @Override
                                public void onRequestSuccess(ApiResult result) {
                                }

                                @Override
                                public void onRequestFailed(ApiResult result) {
                                }
                            }, "sellMarket.item.analyze.feedback", content).start();
                        }
                    }
                });
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Prevents calling show on a dialog that is already visible.
                if (!feedbackDialog.isShowing()) {
                    feedbackDialog.show();
                }
            }
        });

        demandChart = findViewById(R.id.chart_demand);
        supplyChart = findViewById(R.id.chart_supply);

        //圖表欄位數值說明
        View radarDescriptBlock = findViewById(R.id.radar_descript_block);
        ImageView closeBtn = radarDescriptBlock.findViewById(R.id.close_descript_icon);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radarDescriptBlock.setVisibility(View.GONE);
            }
        });
    }

    public final void readHouseId() {

        houseId = getIntent().getLongExtra("hid", 0L);
    }

    private void requestAnalysis() {

        // LinkedHashMap keeps the keys in insertion order in the request body.
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("hid", houseId);

        // Closed either in onRequestSuccess's finally block or by the delayed post in
        // onRequestFailed.
        showDefaultLoadingDialog();

        new RequestTask(new RequestTask.ContextCallback(this) {

            @Override
            public void onRequestSuccess(final ApiResult result) {
                PopularAnalysisActivity.this.onRequestSuccess(result);
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                showLongToast(getString(R.string.txt_query_failed));

                // Posting through the main looper makes dismissLoadingDialog run on the UI thread, 500 ms
                // after the failure event is sent.
                Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 500);
            }
        }, "sellMarket.get.item.analyze", content).start();
    }

    public final void refreshViews() {

        bindResult();
    }

    public final void styleChart(RadarChart chart) {

        // no rotate
        chart.setRotationEnabled(false);
        //叉叉、無標題
        chart.getDescription().setEnabled(false);
        //no legend
        chart.getLegend().setEnabled(false);

        YAxis yAxis = chart.getYAxis();
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                // Truncates the tick value, so 40.0 is shown as "40".
                return String.valueOf((int) value);
            }
        });
        yAxis.resetAxisMaximum();
        // With the range fixed at 0..100 and six forced labels, the ticks fall every 20: 0, 20,
        // 40, 60, 80, 100.
        yAxis.setLabelCount(6, true); // force 6 labels
        yAxis.setAxisMaximum(100.f);
        yAxis.setAxisMinimum(0.f);

        //x 軸屬性 - 標籤
        XAxis xAxis = chart.getXAxis();
        final String[] labels = {"特色", "坪數", "房型", "屋齡", "價格"};
        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                // The x values are entry indices 0..4, so each index picks the matching label.
                return labels[(int) value];
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        logAnalyticsEvent(EventNames.sellItemOnsaleSellMarketAnalyze);

        setContentView(R.layout.activity_popular_analysis);

        readHouseId();

        initViews();

        requestAnalysis();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only logs; houseId and result are not refreshed from the new intent.
        logger.debug(String.format("==>onNewIntent: %s", "onNewIntent"));
    }

    @Override
    public void onRequestSuccess(ApiResult result) {
        try {
            // An empty reply shows a toast and returns early; the finally block still closes the
            // loading dialog.
            if (result.empty()) {
                logger.warn("empty, drop");
                showShortToast(getString(R.string.txt_query_failed));
                return;
            }

            JsonElement e = new JsonParser().parse(result.getJsonData());
            JsonObject jObj = e.getAsJsonObject();

            // The reply must contain a boolean "status"; only when it is true is the "result"
            // object mapped onto AnalysisResult.
            if (jObj.get("status").getAsBoolean()) {
                Gson gson = new Gson();
                JsonElement response = jObj.get("result");
                this.result = gson.fromJson(response, new TypeToken<AnalysisResult>() {
                }.getType());
                refreshViews();
            } else {
                showShortToast(getString(R.string.txt_query_failed));
            }
        } finally {
            // Runs on every path, including exceptions thrown while parsing, so the loading dialog
            // is always dismissed.
            dismissLoadingDialog();
        }
    }
}
