/*
 * Saves and restores the last item search as JSON in the "itemSearchLatestDataKey"
 * SharedPreferences, one entry per search code. saveSearchCondition uses Gson to serialize the
 * condition map, the input ranges and an optional last option id and title. loadSearchCondition
 * parses that entry back into a map under the same keys. Both methods take the search code as an
 * argument and do not read the searchCode field.
 */
package com.zennotia.mobile.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ItemSearchHistoryStore {

    public String tag = ItemSearchHistoryStore.class.getName();
    /**
     * Set only by the item-type constructor: "S" gives "sellSearchCode", "R" gives
     * "rentSearchCode", and any other type leaves it null.
     */
    public String searchCode;

    public ItemSearchHistoryStore() {
    }

    public static String generateUuid(){
        return UUID.randomUUID().toString();
    }

    /**
     * 取得搜尋條件資料
     * @param searchCode 搜尋代碼 sell or rent
     * @return 搜尋條件
     */
    public Map<String, Object> loadSearchCondition(Context context,String searchCode){
        // Returned empty when nothing was saved for the code or when the JSON cannot be read.
        Map<String, Object> searchCondition = new HashMap<String, Object>();
        // 取偏好設定中的資料
        SharedPreferences sp = ((Activity) context).getApplicationContext().getSharedPreferences("itemSearchLatestDataKey", Activity.MODE_PRIVATE);
        String jsonStrTemp = sp.getString(searchCode, "");
        // 將上一次查尋條件取出
        if(jsonStrTemp.length()>0){
            Gson gson= new Gson();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStrTemp);
                // 取得json的資料
                HashMap<String,List<String>> valueTempMap = (HashMap<String, List<String>>)gson.fromJson(jsonObject.get("latestConditionData").toString(),
                        new TypeToken<HashMap<String,List<String>>>(){}.getType()
                );
                List<ItemSearchOptonInputRange> valueTempInputRange =   (List<ItemSearchOptonInputRange>) gson.fromJson(jsonObject.get("latestInputRangeData").toString(),
                        new TypeToken<List<ItemSearchOptonInputRange>>(){}.getType()
                );
                searchCondition.put("latestConditionData", valueTempMap);
                searchCondition.put("latestInputRangeData", valueTempInputRange);
                // latestOptTitle is read only when latestOptId exists, matching save, which writes
                // both together.
                if(jsonObject.has("latestOptId")){
                    String latestOptId =  jsonObject.getString("latestOptId");
                    String latestOptTitle = jsonObject.getString("latestOptTitle");
                    searchCondition.put("latestOptId", latestOptId);
                    searchCondition.put("latestOptTitle",latestOptTitle);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return searchCondition;
    }
    /**
     * 檢查起始值是否比最大值還大
     * @return true 任一值為空或起始值不大於最大值
     */
    public boolean isRangeValid(String fromVal, String toVal) {
        // Empty values pass; otherwise both must parse as integers. For example, "10" to "5" gives
        // false, "5" to "10" gives true, and "" to "5" gives true.
        if(fromVal.isEmpty() || toVal.isEmpty()){
            return true;
        }
        int fromIntVal = Integer.valueOf(fromVal);
        int toIntVal = Integer.valueOf(toVal);
        return fromIntVal <= toIntVal;
    }

    /**
     * 儲存搜尋條件
     */
    public void saveSearchCondition(Context context,String searchCode,Map<String, List<String>> conditionMap,List<ItemSearchOptonInputRange> inputRangeList,String optId,String optTitle){
        // 儲存選取條件
        Context mContext = ((Activity) context).getApplicationContext();
        SharedPreferences sp= mContext.getSharedPreferences("itemSearchLatestDataKey", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        Map<String, Object> itemSearchCondition=new HashMap<String,Object>();
        if(conditionMap != null) {
            itemSearchCondition.put("latestConditionData",conditionMap);
        }
        // 如果有特殊輸入欄位則記憶起來
        if(inputRangeList != null && inputRangeList.size() > 0){
            itemSearchCondition.put("latestInputRangeData",inputRangeList);
        }else{
            // An empty list is stored when there are no ranges, so latestInputRangeData is always
            // present for load.
            itemSearchCondition.put("latestInputRangeData",new ArrayList<ItemSearchOptonInputRange>());
        }
        // 有選到最後一項則記得該值
        if(optId != null) {
            itemSearchCondition.put("latestOptId",optId);
            itemSearchCondition.put("latestOptTitle",optTitle);
        }
        Gson gson = new Gson();
        // Replaces any earlier search saved under this code; commit writes synchronously.
        editor.putString(searchCode, gson.toJson(itemSearchCondition));
        editor.commit();
    }

    public ItemSearchHistoryStore(String itemType){
        if(itemType.equals("S")){
            this.searchCode = "sellSearchCode";
        }else if(itemType.equals("R")){
            this.searchCode = "rentSearchCode";
        }
    }

}
