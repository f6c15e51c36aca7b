/*
 * First screen of a two-step item posting flow. onCreate reads the object and ids from the
 * launching Intent, asks the server for the item's form data, and builds a title bar and a
 * RemarkFormView. When the response arrives, params is replaced with the parsed data and the form
 * is filled. Saving the form merges its values into params and starts PostApi2Activity2 with
 * request code 4. A RESULT_OK reply from that step is passed back to this activity's caller and
 * the screen closes.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.CodeTables;
import com.zennotia.mobile.ui.FormDataHolder;
import com.zennotia.mobile.ui.RemarkFormView;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PostApi2Activity extends BaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(PostApi2Activity.class);

    public ToolbarHelper titleBar;
    public RemarkFormView postForm;
    public String objInd;
    public String userId, houseId;
    /**
     * Form data shared between the steps: it starts with an empty images list, is replaced by the
     * server data, then takes the saved form values before being sent on.
     */
    public Map<String, Object> params;

    public void initData() {
        CodeTables.init(this);

        params = new TreeMap<>();
        List<String> imgList = new ArrayList<>();
        params.put("images", imgList);

        Intent intent = getIntent();

        objInd = intent.getStringExtra("objind");
        userId = intent.getStringExtra("uid");
        houseId = intent.getStringExtra("hid");

        // The request runs asynchronously, and its callback uses postForm, which onCreate creates
        // only after initData returns.
        requestItem();
    }

    public void launchSecondStep() {
        // Posting to the main looper starts the next activity on the UI thread after the current
        // message has finished.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PostApi2Activity.this, PostApi2Activity2.class);

                // The cast needs params to be a TreeMap at this point; TreeMap is Serializable, so
                // the whole map travels as one extra.
                intent.putExtra("dat", (TreeMap) params);
                LOG.debug(">>>>>>>>>>>>>BEFORE> " + params);

                startActivityForResult(intent, 4);
            }
        });
    }

    public void onLoadFailed(ApiResult ret) {
        LOG.warn(String.format("request failed: %s", ret.getMessage()));
        showConnectionError();
    }

    /**
     * An empty result counts as a failure. The dismissLoadingDialog in finally runs on every path,
     * including both early returns.
     */
    public void handleItemResponse(ApiResult ret) {
        LOG.debug("onItemLoaded callback");

        try {
            if (ret.empty()) {
                LOG.warn("empty data");
                onLoadFailed(ret);
                return;
            }

            Gson msp = new Gson();
            Map<String, Object> dat = msp.fromJson(ret.getJsonData(), new TypeToken<Map<String, Object>>() {
            }.getType());

            onTrackEvent("onItemLoaded", dat);
            // Gson reads every JSON number in an untyped map as a Double, so this runs before the
            // st check: a JSON 1 arrives as 1.0 and becomes Integer 1.
            normalizeNumbers(dat);
            LOG.debug("dat: " + dat.toString());

            // Unboxing to int works only when st is a normalized whole number in int range; a
            // missing or fractional st throws here, and the finally block still dismisses the
            // dialog.
            if ((int) dat.get("st") == 0) {
                LOG.warn("st is 0, drop");
                showConnectionError();
                return;
            }

            params = FormDataHolder.fromFormData(dat);
            onTrackEvent("onItemLoaded---", params);

            postForm.setDat(params);
            postForm.setHan(new RemarkFormView.SaveListener() {

                @Override
                public void onSave(View v, Map<String, Object> dat) {
                    LOG.debug("onSubmit callback");
                    // Removing other_remark first drops the server's value, so the key returns
                    // only if the saved form data has its own other_remark.
                    removeOtherRemark();
                    LOG.debug(dat.toString());
                    params.putAll(dat);
                    LOG.debug("All: " + params.toString());
                    launchSecondStep();
                }
            });
        }
        finally {
            dismissLoadingDialog();
        }
    }

    public void requestItem() {
        showDefaultLoadingDialog();

        Map<String, Object> pars = new TreeMap<>();
        pars.put("uid", userId);
        pars.put("hid", houseId);
        pars.put("objind", objInd);

        new RequestTask(new RequestTask.ContextCallback(this) {

            @Override
            public void onRequestSuccess(ApiResult ret) {
                handleItemResponse(ret);
            }

            @Override
            public void onRequestFailed(ApiResult ret) {
                onLoadFailed(ret);
            }

        }, "item.publish.get.apiitem.raw", pars).execute();
    }

    public void removeOtherRemark() {
        if (params == null) {
            return;
        }
        params.remove("other_remark");
    }

    public void setupTitleBar(ViewGroup parent) {
        getLayoutInflater().inflate(R.layout.toolbar, parent);

        titleBar = new ToolbarHelper(parent)
                .setTitle(getString(R.string.txt_houseinfo))
                .setCloseListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initData();

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        setupTitleBar(rootLayout);

        setContentView(rootLayout);

        postForm = new RemarkFormView(this);
        rootLayout.addView(postForm);

        LOG.debug(params.toString());
    }

    // Turns whole-number doubles from JSON parsing back into Integer or Long values
    public static void normalizeNumbers(Map map) {
        // Only top-level values are converted, so numbers inside nested maps or lists stay
        // Doubles; values are replaced through the entries, leaving keys unchanged.
        Set<Map.Entry> set = map.entrySet();

        for (Map.Entry entry : set) {
            Object obj = entry.getValue();

            if (!(obj instanceof Double)) {
                continue;
            }

            double dv = (double) obj;
            // Example: 3.0 casts to int 3 and compares equal, so it becomes Integer 3; 5.0E9
            // saturates to int 2147483647, fails, then becomes Long 5000000000; 2.5 matches
            // neither and stays a Double.
            int iv = (int) dv;

            if (dv == iv) {
                entry.setValue(iv);

                continue;
            }

            long lv = (long) dv;

            if (dv == lv) {
                entry.setValue(lv);
            }
        }
    }

    @Override
    public void onActivityResult(int reqcod, int rescod, Intent dat) {
        // Cancelled or failed results from any request are ignored and leave this screen open.
        if (rescod != RESULT_OK) {
            return;
        }

        switch (reqcod) {
            case 4:
                LOG.debug("onActivityResult callback, reqcod: 4");
                // Passes the second step's result Intent unchanged to whoever started this
                // activity.
                setResult(RESULT_OK, dat);
                finish();
                break;

            default:
                break;
        }
    }

}
