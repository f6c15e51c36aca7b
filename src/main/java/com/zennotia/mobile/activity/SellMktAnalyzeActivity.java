/*
 * Shows a sales-market analysis screen whose content comes from SellMarketAreaManager. onCreate
 * builds the views first and then routes the launch intent through onNewIntent, so analyzeView
 * exists before loadAnalysis runs. loadAnalysis hides the view, shows a loading dialog and asks
 * for an analysis; its callback either reports an error, offers a dialog when there is no data, or
 * stores the results in the activity's fields and refreshes the view. Those fields are what the
 * view's data() callback hands back, and the static accessors read and write the same fields.
 */
package com.zennotia.mobile.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.SellMarketAreaManager;
import com.zennotia.mobile.ui.MarketAreaAnalyzeView;
import com.zennotia.mobile.ui.SellMktAnalyzeAreaFormView;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import app.core.EventNames;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellMktAnalyzeActivity extends BaseActivity {

    public ToolbarHelper titleBar;
    public MarketAreaAnalyzeView formView;
    public MarketAreaAnalyzeView analyzeView;
    /**
     * Parsed from the first successful response only, because the callback fills it only while it
     * is still null.
     */
    public List<SellMktAnalyzeAreaFormView.SellMktAreaCity> workAreaCities;
    public List<MarketAreaAnalyzeView.DataSection> areaRanks;
    public int buyerNum;
    public Map<String, String> pickedData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildContent();

        AndroidUtils.enableRootLayoutTransition(this);
        // Reuses the new-intent path for the launch intent, so a first launch and a relaunch read
        // the same extras.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // A "from" extra takes precedence, and "gaCode" is shown only when "from" is absent; a
        // "from" with any value other than "notice" shows nothing.
        if (intent.hasExtra("from")) {
            if ("notice".equals(intent.getStringExtra("from")))
                showShortToast(EventNames.messageSellMarketAnalyze);
        } else if (intent.hasExtra("gaCode"))
            showShortToast(intent.getStringExtra("gaCode"));

        if (intent.hasExtra("sellMarketPickedData")) {
            // Storing the map before the request means the callback's null check keeps this map
            // rather than the server's picked map. A missing "zipcode" key sends a null zipcode,
            // the same as having no extra.
            Map data = (Map)intent.getSerializableExtra("sellMarketPickedData");
            loadAnalysis((this.pickedData = data).get("zipcode"));
        }
        else
            loadAnalysis(null);
    }

    public void loadAnalysis(String zipcode) {
        // Hidden until a successful result makes it visible again, so an error or no-data response
        // leaves it hidden.
        analyzeView.setVisibility(View.GONE);
        showDefaultLoadingDialog();

        new SellMarketAreaManager(this)
                .requestAnalysis(zipcode, new SellMarketAreaManager.AnalysisCallback() {
                    @Override
                    public void onResult(String err, Map<String, String> noData, Integer buyerNum, String workAreaList, Map<String, String> picked, String areaRanks) {
                        // Branches in order: a non-empty error wins, then a non-null noData map,
                        // and only then are the results parsed.
                        if (!StringUtils.isEmpty(err))
                            showError(err);
                        else if (!(noData == null)) {
                            String title = noData.get("title");
                            String msg = noData.get("msg");

                            new AlertDialog.Builder(getContext())
                                    .setTitle(title)
                                    .setMessage(msg)
                                    .setCancelable(false)

                                    .setPositiveButton("立即刊登", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button opens Post2Activity with objind
                                            // "S" and closes this screen. The negative button only
                                            // closes it.
                                            showShortToast(EventNames.sellMarketAnalyzeNoItemSellPostAdd);
                                            Intent intent = new Intent(getContext(), Post2Activity.class);
                                            intent.putExtra("objind", "S");
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("回上一頁", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                        else {
                            if (SellMktAnalyzeActivity.getWorkAreaCities(SellMktAnalyzeActivity.this) == null)
                                SellMktAnalyzeActivity.setWorkAreaCities(
                                        SellMktAnalyzeActivity.this,
                                        new Gson().fromJson(workAreaList, new TypeToken<List<SellMktAnalyzeAreaFormView.SellMktAreaCity>>(){}.getType())
                                );

                            // Area ranks and buyer count are replaced on every successful load,
                            // unlike work areas and picked data. The Integer buyerNum is unboxed
                            // into the int field, so a null value would throw here.
                            setAreaRanks(SellMktAnalyzeActivity.this, new Gson()
                                    .fromJson(areaRanks, new TypeToken<List<MarketAreaAnalyzeView.DataSection>>(){}.getType()));
                            setBuyerNum(SellMktAnalyzeActivity.this, buyerNum);

                            if (getPickedData(SellMktAnalyzeActivity.this) == null)
                                setPickedData(SellMktAnalyzeActivity.this, picked);

                            // Runs only after all four fields are set, so the view can read the
                            // latest values.
                            analyzeView.updateData();
                            analyzeView.setVisibility(View.VISIBLE);

                            dismissLoadingDialog();
                        }
                    }
                });
    }

    public void showError(String err) {
        // The finally block dismisses the loading dialog even if logging, showMessage or
        // clearAdapterState throws.
        try {
            logger.error(String.format("err: %s", err));
            showMessage(getResources().getString(R.string.googleAnalyticsScreenLog2));
            clearAdapterState();
        } finally {
            dismissLoadingDialog();
        }
    }

    public void buildContent() {
        LinearLayout content = new LinearLayout(this);
        content.setBackgroundColor(Color.parseColor("#efefef"));
        content.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);

        addNavBar(content);

        // One instance serves as both formView and analyzeView.
        formView = new MarketAreaAnalyzeView(this, new MarketAreaAnalyzeView.AnalyzeCallback() {
            @Override
            public Map data() {
                // Built fresh on each call from the current fields, so it reflects whatever the
                // latest analysis callback stored. Any of the values may be null before the first
                // successful load.
                Map data = new HashMap();
                data.put("buyerNum", buyerNum);
                data.put("areaRanksData", areaRanks);
                data.put("workAreaData", workAreaCities);
                data.put("picked", pickedData);
                return data;
            }

            @Override
            public void onNav(View view) {
                showShortToast(EventNames.sellMarketAnalyzeInfo);
                startActivity(new Intent(SellMktAnalyzeActivity.this, SellMktAnalyzeIntroActivity.class));
                finish();
            }

            @Override
            public void onTab(String key) {
                showShortToast(String.format(EventNames.sellMarketAnalyzeFormat, key));
                logger.debug("onTab callback - key: " + key);
            }

            @Override
            public void onMore(String key, String type, boolean expand) {
                if (expand)
                    showShortToast(
                            String.format(EventNames.sellMarketAnalyzeMoreFormat, key, type)
                    );
                logger.debug("onMore callback - key: " + key + ", type: " + type + ", expand: " + expand);
            }

            @Override
            public void onWorkArea(View v) {
                logger.debug("onWorkArea callback");
                formView.showAreaDialog();
            }

            @Override
            public void onPicked(Map<String, String> data) {
                showShortToast(EventNames.sellMarketAnalyzeOperationArea);
                // Set before reloading, so the callback's null check keeps this selection instead
                // of the server's picked map.
                pickedData = data;
                loadAnalysis(SellMktAnalyzeActivity.this.pickedData.get("zipcode"));
            }

            @Override
            public void gotoSellInStockActivity() {
                adapter.sendPairEventAlt(EventNames.btnSellMarketAnalyzeToSellItemOnsale);
                finish();
            }
        });
        formView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        content.addView(formView);
        analyzeView = formView;

        setContentView(content);
    }

    public void addNavBar(ViewGroup parent) {
        // Inflating with a parent attaches the bar to it, which lets ToolbarHelper find the bar's
        // views through the parent.
        getLayoutInflater().inflate(R.layout.navigation_bar_add_source, parent);

        titleBar = new ToolbarHelper(parent);
        titleBar.setTitle(getString(R.string.str_SellMktAnalyzeInfoTitle));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setProgressVisibility(View.GONE);
    }

    /**
     * Each static setter stores the value on the given activity and returns that same value. The
     * getters read the fields back unchanged.
     */
    public static List setAreaRanks(SellMktAnalyzeActivity activity, List value) {
        activity.areaRanks = value;
        return value;
    }

    public static int setBuyerNum(SellMktAnalyzeActivity activity, int value) {
        activity.buyerNum = value;
        return value;
    }

    public static Map setPickedData(SellMktAnalyzeActivity activity, Map value) {
        activity.pickedData = value;
        return value;
    }

    public static List setWorkAreaCities(SellMktAnalyzeActivity activity, List value) {
        activity.workAreaCities = value;
        return value;
    }

    public static List getAreaRanks(SellMktAnalyzeActivity activity) {
        return activity.areaRanks;
    }

    public static int getBuyerNum(SellMktAnalyzeActivity activity) {
        return activity.buyerNum;
    }

    public static Map getPickedData(SellMktAnalyzeActivity activity) {
        return activity.pickedData;
    }

    public static List getWorkAreaCities(SellMktAnalyzeActivity activity) {
        return activity.workAreaCities;
    }
}
