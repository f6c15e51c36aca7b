/*
 * Drives the sell-market data through three server requests: the area list, the potential buyer
 * count for a zipcode and the area analysis for a zipcode. requestAreaList picks the area with the
 * highest count and stores its zipcode, the raw list JSON and a summary map in this manager's
 * fields. When requestAnalysis or requestBuyers gets a null zipcode, it runs requestAreaList first
 * and then continues with the stored zipcode. requestAnalysisByZipcode always runs the buyer
 * request first and sends the analysis request from its callback, passing the buyer results
 * through. Each callback reports a failure text in err, a server alert in errMap, or otherwise the
 * data.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;

public class SellMarketAreaManager extends BaseDbManager {
    public final Logger logger = LoggerFactory.getLogger(SellMarketAreaManager.class);

    /**
     * zipcode, resultJson and areaMap are written only by a successful area list request and read
     * by later steps, so until then they hold these empty defaults.
     */
    public String zipcode = "";
    public String resultJson = "";
    public Map<String ,String> areaMap = new HashMap<>();

    public SellMarketAreaManager(Context context) { super(context); }

    /**
     * A null zipcode means the area with the highest count from the area list is used.
     */
    public void requestAnalysis(final String zipcode, final AnalysisCallback analysisCallback){
        if(zipcode == null) { //need to get hottest zipcode

            requestAreaList(new AreaListCallback() {
                @Override
                public void onResult(String error, Map<String ,String> errorMap, String resultJson, Map<String, String> areaMap) {
                    if(!StringUtils.isEmpty(error)) {
                        analysisCallback.onResult(error, errorMap, null, null, null, null);
                        return;
                    }

                    // A non-null errorMap is the server's alert from a reply whose status is
                    // false.
                    boolean hasErrorMessage = errorMap != null;

                    if (hasErrorMessage) {
                        analysisCallback.onResult(error, errorMap, null, null, null, null);
                        return;
                    }

                    // Reads the field that requestAreaList set just before calling back, not the
                    // null parameter.
                    requestAnalysisByZipcode(SellMarketAreaManager.this.zipcode, analysisCallback);
                }
            });

        } else {
            requestAnalysisByZipcode(zipcode, analysisCallback);
        }
    }
    /**
     * The analysis request is sent from the buyer callback whatever that step returned. A buyer
     * error is reported only once the analysis reply arrives, and if the analysis request itself
     * fails, its message is reported instead.
     */
    public void requestAnalysisByZipcode(final String zipcode, final AnalysisCallback analysisCallback){
        //1. get potential buyer
        requestBuyers(zipcode, new BuyersCallback() {
            @Override
            public void onResult(String error, Map<String, String> errorMap, Integer potentialBuyers, String resultJson, Map<String, String> areaMap) {
                Map paramsMap = new LinkedHashMap();
                paramsMap.put("zipcode", zipcode);

                //2. get area analysis
                RequestTask requestTaskAnalysis = new RequestTask(new RequestTask.ContextCallback(SellMarketAreaManager.this.getContext()) {

                    public void fail(String errStr){
                        if (analysisCallback != null)
                            analysisCallback.onResult(errStr, null, null, null, null, null);
                    }
                    @Override
                    public void onRequestFailed(ApiResult result) { fail(result.getMessage()); }

                    @Override
                    public void onRequestSuccess(ApiResult result) {
                        try {
                            if(!StringUtils.isEmpty(error)) {
                                fail(error);
                                return;
                            }

                            boolean hasErrorMessage = errorMap != null;

                            if (hasErrorMessage) {
                                analysisCallback.onResult(error, errorMap, null, null, null,  null);
                                return;
                            }

                            JsonParser jsonParser = new JsonParser();
                            JsonObject list = jsonParser.parse(result.getJsonData()).getAsJsonObject();

                            if(!list.has("result")) {
                                fail(getContext().getString(R.string.result_error));
                                return;
                            }

                            // toString gives the JSON text of the result, so an empty array
                            // arrives as "[]" and is treated as an error.
                            String requestResultJson = list.get("result").toString();

                            if(StringUtils.isEmpty(requestResultJson) || requestResultJson.equals("[]")) {
                                fail(getContext().getString(R.string.result_error));
                                return;
                            }

                            if (analysisCallback != null)
                                analysisCallback.onResult(null, null, potentialBuyers, resultJson, areaMap, requestResultJson);

                        } catch (Exception ex) {
                            fail(ex.getMessage());
                        }
                    }
                }, "sellMarket.get.area.analyze", paramsMap);

                requestTaskAnalysis.execute();
            }
        });
    }

    public void requestBuyers(final String zipcode, final BuyersCallback buyersCallback){
        if(zipcode == null) { //need to get hottest zipcode

            requestAreaList(new AreaListCallback() {
                @Override
                public void onResult(String error, Map<String ,String> errorMap, String resultJson, Map<String,String> areaMap) {
                    if(!StringUtils.isEmpty(error)) {
                        buyersCallback.onResult(error, errorMap, null, null, null);
                        return;
                    }

                    boolean hasErrorMessage = errorMap != null;

                    if (hasErrorMessage) {
                        buyersCallback.onResult(error, errorMap, null, null, null);
                        return;
                    }

                    requestBuyersByZipcode(SellMarketAreaManager.this.zipcode, buyersCallback);
                }
            });

        } else {
            requestBuyersByZipcode(zipcode, buyersCallback);
        }
    }
    public void requestBuyersByZipcode(String zipcode, final BuyersCallback buyersCallback){
        Map paramsMap = new HashMap();
        paramsMap.put("zipcode", zipcode);

        RequestTask requestTask = new RequestTask(new RequestTask.ContextCallback(getContext()) {

            public void fail(String errStr){
                if (buyersCallback != null)
                    buyersCallback.onResult(errStr, null, null, null, null);
            }
            @Override
            public void onRequestFailed(ApiResult result) { fail(result.getMessage()); }

            @Override
            public void onRequestSuccess(ApiResult result) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject list = jsonParser.parse(result.getJsonData()).getAsJsonObject();

                    if(!list.has("result")) {
                        fail(getContext().getString(R.string.result_error));
                        return;
                    }

                    String requestResultJson = list.get("result").toString();

                    // potentialBuyers is reported as -1 when the result is empty text or an empty
                    // array.
                    int potentialBuyers = -1;
                    if (StringUtils.isEmpty(requestResultJson) || requestResultJson.equals("[]")) {
                        potentialBuyers = -1;
                    } else {
                        // A result that is neither empty nor an object with potentialBuyers makes
                        // this throw, and the catch reports the exception message.
                        potentialBuyers = list.getAsJsonObject("result").get("potentialBuyers").getAsInt();
                    }

                    if (buyersCallback != null)
                        buyersCallback.onResult(null, null, potentialBuyers, resultJson, areaMap);

                } catch (Exception ex) {
                    fail(ex.getMessage());
                }
            }
        }, "sellMarket.get.potential.buyers", paramsMap);

        requestTask.execute();
    }

    public void requestAreaList(final AreaListCallback areaListCallback){
        RequestTask requestTask = new RequestTask(new RequestTask.ContextCallback(getContext()) {

            public void fail(String errStr){
                if (areaListCallback != null)
                    areaListCallback.onResult(errStr, null, null, null);
            }

            @Override
            public void onRequestFailed(ApiResult result) { fail(result.getMessage()); }

            @Override
            public void onRequestSuccess(ApiResult result) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject list = jsonParser.parse(result.getJsonData()).getAsJsonObject();

                    if(!list.has("result")) {
                        fail(getContext().getString(R.string.result_error));
                        return;
                    }

                    // A true status carries the area list in result; a false status carries an
                    // alert object, which is returned as errMap.
                    boolean status = list.get("status").getAsBoolean();
                    if (status) {
                        String resultStr = list.get("result").toString();

                        // When parsing into untyped maps, Gson reads JSON numbers as Double, which
                        // is why cityId and cnt are cast to Double below.
                        Type listType = new TypeToken<List<Map<String, Object>>>() {
                        }.getType();

                        List<Map<String, Object>> areaList;

                        Gson gson = new Gson();

                        areaList = gson.fromJson(resultStr, listType);

                        logger.warn("show data: " + areaList);

                        //find hottest
                        Map<String, String> map = new LinkedHashMap<String, String>();
                        String cityName = null;
                        int cityId = -1;
                        String areaName = null;
                        int max = -1;
                        String zipcode = null;
                        for (Map<String, Object> a : areaList) {
                            String cName = (String) a.get("city");
                            // intValue drops any fraction.
                            int cId = ((Double) a.get("cityId")).intValue();

                            List<Map<String, Object>> aList = (List) a.get("area");
                            for (Map<String, Object> t : aList) {
                                String aName = (String) t.get("name");
                                String aZipcode = (String) t.get("zipcode");
                                int cnt = ((Double) t.get("cnt")).intValue();

                                // The first area is always taken because areaName is still null.
                                // Later areas replace it only with a strictly larger cnt, so ties
                                // keep the earlier area; for cnt values 5, 9 and 9, the second
                                // area wins.
                                if ((areaName == null || cnt > max)) {
                                    max = cnt;
                                    cityName = cName;
                                    areaName = aName;
                                    cityId = cId;
                                    zipcode = aZipcode;
                                }
                            }
                        }

                        // With no areas at all, city, area and zipcode stay null and cityId
                        // becomes "-1".
                        map.put("city", cityName);
                        map.put("cityId", String.valueOf(cityId));
                        map.put("area", areaName);
                        map.put("zipcode", zipcode);

                        // Stored before the callback runs, because requestAnalysis and
                        // requestBuyers read zipcode from the field inside that callback.
                        SellMarketAreaManager.this.zipcode = zipcode;
                        SellMarketAreaManager.this.resultJson = resultStr;
                        SellMarketAreaManager.this.areaMap = map;

                        if (areaListCallback != null)
                            areaListCallback.onResult(null, null, resultStr, map);
                    } else {
                        // The alert's JSON text is read back as a map from string to string.
                        String alert = list.get("alert").toString();

                        Gson gson = new Gson();
                        Map<String, String> param = gson.fromJson(alert, new TypeToken<Map<String, String>>() {
                        }.getType());

                        if (areaListCallback != null)
                            areaListCallback.onResult(null, param, null, null);
                    }

                } catch (Exception ex) {
                    // Parse and cast errors, such as a missing field, end up as the exception
                    // message in err.
                    fail(ex.getMessage());
                }
            }
        }, "sellMarket.operate.area.list", new HashMap());

        requestTask.execute();
    }

    /**
     * err is set when a request or a parse fails, and errMap is set when the server answered with
     * status false; otherwise both are null and the data arguments are filled.
     */
    public interface AreaListCallback {
        public void onResult(String err, Map<String, String> errMap, String resultJson, Map<String, String> areaMap);
    }
    /**
     * potentialBuyers is -1 when the server sent no buyer data.
     */
    public interface BuyersCallback {
        public void onResult(String err, Map<String, String> errMap, Integer potentialBuyers, String resultJson, Map<String, String> areaMap);
    }
    public interface AnalysisCallback {
        public void onResult(String err, Map<String, String> errMap, Integer potentialBuyers, String resultJson, Map<String, String> areaMap, String analysis);
    }
}
