package com.zennotia.mobile.activity;

import android.content.Intent;

import com.zennotia.mobile.ui.ResvView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lists recommended listings near one item, each with a call button. It reads the source item's
 * hid and type from the launching intent and sends the hid as a request parameter. Rows are driven
 * by ResvCallHandler. resvHids is the shared record of which rows have been called; the handler
 * and its callback read and update it.
 */
public class ResvListPhoneCallActivity extends RecommendListBaseActivity<ResvListPhoneCallActivity.CallParams>{
    public class CallParams extends RecommendListBaseActivity.ListParams {
        public String hid ;

        public CallParams() {
            super();
        }
    }

    public CallParams params;
    // hids of items that have already been called
    public Set<String> resvHids = new HashSet<>();

    /**
     * Static accessor used by ResvCallHandler and ResvCallCallback; it returns the live set, not a
     * copy, so additions are seen by later bindButton calls.
     */
    public static Set<String> getResvHids(ResvListPhoneCallActivity activity) {
        return activity.resvHids;
    }

    @Override
    public String getPageTitle() {
        return "推薦鄰近好屋";
    }

    @Override
    public Map<String, Object> getRequestParams() {
        Map<String, Object> params = new LinkedHashMap<>();

        // Falls back to a fixed hid when none is set; the page number is sent only from page 2 on,
        // so the first request carries hid alone.
        params.put("hid", listParams.hid!=null?listParams.hid:"190200083");
        if (page> 1) params.put("page", page);
        return params;
    }

    @Override
    public ResvView.ResvCallback createCallback() {
        return new ResvCallHandler(this);
    }

    @Override
    public CallParams initParams() {
        logger.debug("init callback");
        Intent in = getIntent();
        params = new CallParams();
        // getLongExtra defaults to 0, so a missing extra yields the string "0", never null.
        params.hid = String.valueOf(in.getLongExtra("hid", 0L));
        params.objind = in.getStringExtra("objind");
        params.featureFrom = in.hasExtra("featureFrom")? in.getStringExtra("featureFrom") : null;

        return params;
    }
}
