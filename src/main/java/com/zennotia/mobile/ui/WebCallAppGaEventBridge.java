/*
 * JavaScript bridge method that turns a JSON message from a web page into an analytics event. It
 * expects an object whose "data" object carries an "event" name, removes that name, and sends the
 * event through the activity with the remaining entries as parameters. Any parse or cast failure,
 * missing key or empty value is swallowed, and nothing is sent.
 */
package com.zennotia.mobile.ui;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zennotia.mobile.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;
import app.util.BundleUtils;

public class WebCallAppGaEventBridge {
    public static final Logger LOG = LoggerFactory.getLogger(WebCallAppGaEventBridge.class);

    public BaseActivity activity;

    public WebCallAppGaEventBridge(BaseActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void run(String jsonString) {
        LOG.debug(String.format("CallAppSendGAEvent, jsonData: >>>%s<<<", jsonString));

        try {
            // Throws for payloads that are not a JSON object
            JsonParser.parseString(jsonString).getAsJsonObject();
            Map<String, Object> jsData = new Gson().fromJson(jsonString, new TypeToken<HashMap<String, Object>>(){}.getType());
            if (jsData != null && !jsData.isEmpty()) {
                if(jsData.containsKey("data")) {
                    Map<String, Object> data = (Map<String, Object>) jsData.get("data");
                    if (data != null && !data.isEmpty()) {
                        if(data.containsKey("event")) {
                            // Removing the name from the map keeps it from also being sent as a
                            // parameter.
                            String event = (String) data.remove("event");
                            if (!StringUtils.isEmpty(event)) {
                                this.activity.sendAnalyticsEvent(this.activity.createAdapterEvent(event).withParams(BundleUtils.toBundle(data)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
