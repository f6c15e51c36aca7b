/*
 * JavaScript bridge that parses a JSON message holding a task and its params; for the "login"
 * task, it logs in through MemberManager with the token from params. When the login callback
 * returns, the member is converted into a MemberWaitLogin by a JSON round trip and saved to the
 * wait-login store. Malformed input and any exception are swallowed, and other tasks are ignored.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.MemberWaitLogin;
import com.zennotia.mobile.data.WebCallAppNativeJsData;
import com.zennotia.mobile.data.WebCallAppNativeJsParams;
import com.zennotia.mobile.mgr.MemberManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import com.google.gson.reflect.TypeToken;

public class WebCallAppNativeBridge {
    public Context context;

    public final Logger LOGGER = LoggerFactory.getLogger(WebCallAppNativeBridge.class);

    public WebCallAppNativeBridge(Context context) {
        this.context = context;
    }

    public final void handleLogin(WebCallAppNativeJsData jsData) {
        if (jsData != null) {
            WebCallAppNativeJsParams params = jsData.getParams();
            if (params != null) {
                String token = params.getToken();
                if (!StringUtils.isEmpty(token)) {
                    MemberManager memberManager = new MemberManager(context);
                    memberManager.loginWithAppLinkToken(token, new MemberManager.MemberCallback() {
                        @Override
                        public void onResult(Member member, String message) {
                            MemberManager memberMgr = new MemberManager(context);
                            // The JSON round trip copies the fields whose names match from Member
                            // into MemberWaitLogin; the message argument is not read.
                            memberMgr.newWaitLoginStore().save(new Gson().fromJson(new Gson().toJson(member), MemberWaitLogin.class));
                        }
                    });
                }
            }
        }
    }

    @JavascriptInterface
    public void run(String jsonString) {
        LOGGER.debug(String.format("CallAppNative, jsonData: >>>%s<<<", jsonString));

        try {
            JsonObject jo = JsonParser.parseString(jsonString).getAsJsonObject();

            WebCallAppNativeJsData jsData = new Gson().fromJson(jsonString, new TypeToken<WebCallAppNativeJsData>() { }.getType());

            // params is parsed again from the raw "params" element and replaces whatever the full
            // parse set; if the key is missing, params becomes null and handleLogin does nothing.
            WebCallAppNativeJsParams params = new Gson().fromJson(jo.get("params"), WebCallAppNativeJsParams.class);
            jsData.setParams(params);

            String task = jsData.getTask();
            if ("login".equals(task)) {
                this.handleLogin(jsData);
            }
        } catch (Exception e) {
        }
    }
}
