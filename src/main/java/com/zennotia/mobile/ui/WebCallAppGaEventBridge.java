package com.zennotia.mobile.ui;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zennotia.mobile.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class WebCallAppGaEventBridge {
    public static final eh.c_2 LOG = eh.e_2.k(WebCallAppGaEventBridge.class);

    public BaseActivity activity;

    public WebCallAppGaEventBridge(BaseActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void run(String jsonString) {
        LOG.q(String.format("CallAppSendGAEvent, jsonData: >>>%s<<<", jsonString));

        try {
            // Throws for payloads that are not a JSON object
            JsonParser.parseString(jsonString).getAsJsonObject();
            Map<String, Object> jsData = new Gson().fromJson(jsonString, new wa.a_2<HashMap<String, Object>>(){}.getType());
            if (jsData != null && !jsData.isEmpty()) {
                if(jsData.containsKey("data")) {
                    Map<String, Object> data = (Map<String, Object>) jsData.get("data");
                    if (data != null && !data.isEmpty()) {
                        if(data.containsKey("event")) {
                            String event = (String) data.remove("event");
                            if (!rg.c_2.a(event)) {
                                this.activity.startTrackedActivity(this.activity.createAdapterEvent(event).withParams(ed.o_2.a(data)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
