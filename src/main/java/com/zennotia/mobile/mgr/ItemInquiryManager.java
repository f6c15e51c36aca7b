/*
 * Sends item inquiries to the API: a report through "item.inform.add" and an advance contact
 * request through "item.advance.contact". buildParams assembles the contact form. It fills name,
 * email, phone and salutation from the logged-in member, else from saved reservation form data,
 * else with blanks; or it copies caller-supplied params and replaces hid. Each request ends in the
 * caller's callback with a null error on success, or with "empty", "failed" or the request's
 * failure message.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.Member;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class ItemInquiryManager extends BaseDbManager
{
    /**
     * errMsg is null only when the server confirmed the report.
     */
    public interface ReportCallback {
        void onResult(String errMsg);
    }

    /**
     * On success errMsg is null; on any failure every other argument is null.
     */
    public interface AdvanceContactCallback {
        void onResult(String message, String advanceNo, String itemBrand, Boolean isRecom, String errMsg);
    }

    public ItemInquiryManager(Context ctx) {
        super(ctx);
    }

    public Map<String, Object> buildParams(Long hid, Integer isAdvance, Map<String, Object> orgParams) {
        Map<String, Object> rslt = null;

        if (orgParams == null) {
            MemberManager mgrMember = new MemberManager(getContext());
            Member mem = new MemberManager(getContext()).getMember();

            Map<String, Object> resv = mgrMember.getResvFormData();

            // Member data takes precedence over reservation data; with neither, every field stays
            // an empty string.
            boolean bHasData = (mem != null);
            boolean bHasResv = (resv != null);

            String name = "";
            String sex = "";
            String email = "";
            String tel = "";

            if (bHasData) {
                name = mem.getFullname();
                sex = String.valueOf(mem.getSex());
                email = mem.getEmail();

                if (email.matches("^.+@company\\.example$")) {
                    email = "";
                }

                tel = mem.getTel2();
            }
            else if (bHasResv) {
                name = (String)resv.get("name");
                sex = (String)resv.get("sex");
                email = (String)resv.get("email");
                tel = (String)resv.get("tel");
            }

            rslt = new LinkedHashMap<String, Object>();

            rslt.put("hid", hid);
            rslt.put("name", name);
            rslt.put("email", email);
            rslt.put("tel", tel);
            // A null isAdvance is sent as the text "null", since String.valueOf turns a null
            // object into that string.
            rslt.put("isAdvance", String.valueOf(isAdvance));

            rslt.put("salutation", String.valueOf(sex));

            rslt.put("message", "");
        }
        else {
            // Copies the map so the caller's map is not changed. Removing hid before putting it
            // moves the key to the end of the insertion order; a plain put would keep its old
            // position.
            rslt = new LinkedHashMap<String, Object>(orgParams);

            rslt.remove("hid");
            rslt.put("hid", hid);
        }

        String msg = (String)rslt.get("message");

        Context ctx = getContext();

        // clear the message when it is still one of the prepared templates
        if ((msg != null)
                && (msg.equals(ctx.getString(2131952211))
                    || msg.equals(ctx.getString(2131952208)))) {
            // Same remove-then-put, so message also moves to the end of the map's order.
            rslt.remove("message");
            rslt.put("message", "");
        }

        return rslt;
    }

    /**
     * Parameters go into a TreeMap, so they are sent sorted by key; fromId and fromType are
     * included only when non-empty.
     */
    public void sendReport(Long householdId, String reason, String content, String name, String mobile, String fromType, String fromId, final ReportCallback callback) {
        Map<String, Object> params = new TreeMap<String, Object>();

        params.put("hid", householdId);
        params.put("reason", reason);
        params.put("content", content);
        params.put("name", name);
        params.put("mobile", mobile);

        if (! StringUtils.isEmpty(fromId)) {
            params.put("fromId", fromId);
        }
        if (! StringUtils.isEmpty(fromType)) {
            params.put("fromType", fromType);
        }

        new RequestTask(new RequestTask.ContextCallback(getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                deliverResult(result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (result.empty()) {
                    deliverResult("empty");

                    return;
                }

                String json = result.getJsonData();

                JsonObject rootObj = new JsonParser().parse(json).getAsJsonObject();

                // A response whose result flag is false is reported as "failed", even though the
                // request itself succeeded.
                if (! rootObj.get("result").getAsBoolean()) {
                    deliverResult("failed");

                    return;
                }

                if (callback != null) {
                    callback.onResult(null);
                }
            }

            // Sends every failure to the callback; with a null callback, failures are silent.
            public void deliverResult(String errMsg) {
                if (callback != null) {
                    callback.onResult(errMsg);
                }
            }
        }, "item.inform.add", params).execute();
    }

    /**
     * Optional fromId, fromType and advanceNo are added after buildParams and overwrite same-named
     * keys copied from params. Empty values leave any copied ones in place.
     */
    public void sendAdvanceContact(Long householdId, Integer isAdvance, Map<String, Object> params, String fromType, String fromId, String adNo, final AdvanceContactCallback callback) {
        Map<String, Object> localParams = buildParams(householdId, isAdvance, params);

        if (! StringUtils.isEmpty(fromId)) {
            localParams.put("fromId", fromId);
        }

        if (! StringUtils.isEmpty(fromType)) {
            localParams.put("fromType", fromType);
        }

        if (! StringUtils.isEmpty(adNo)) {
            localParams.put("advanceNo", adNo);
        }

        postAdvanceContact(localParams, callback);
    }

    /**
     * Expects a JSON object under "result" with success, message, advanceNo and itemBrand, plus an
     * optional isRecom flag that defaults to false.
     */
    public void postAdvanceContact(Map<String, Object> params, final AdvanceContactCallback callback) {
        new RequestTask(new RequestTask.ContextCallback(getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                deliverResult(result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (result.empty()) {
                    deliverResult("empty");

                    return;
                }

                String json = result.getJsonData();

                JsonObject rootObj = new JsonParser().parse(json).getAsJsonObject();

                JsonObject jsonResult = rootObj.get("result").getAsJsonObject();

                if (! jsonResult.get("success").getAsBoolean()) {
                    deliverResult("failed");

                    return;
                }

                String message = jsonResult.get("message").getAsString();

                boolean isRecom = false;

                if (jsonResult.has("isRecom")) {
                    isRecom = jsonResult.get("isRecom").getAsBoolean();
                }

                String advanceNo = jsonResult.get("advanceNo").getAsString();
                String itemBrand = jsonResult.get("itemBrand").getAsString();

                if (callback != null) {
                    callback.onResult(message, advanceNo, itemBrand, isRecom, null);
                }
            }

            public void deliverResult(String errMsg) {
                if (callback != null) {
                    callback.onResult(null, null, null, null, errMsg);
                }
            }
        }, "item.advance.contact", params).execute();
    }
}
