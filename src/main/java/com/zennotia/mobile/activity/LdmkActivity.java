/*
 * Lets the user search landmarks by keyword and returns the chosen one to the calling activity.
 * onCreate builds a hidden search bar above a LandmarkView, then sends the launch intent through
 * onNewIntent. That method reads the object type and keyword, shows the keyword as the first entry
 * and starts an asynchronous search. Results replace the view's entries and failures show a
 * message; both paths hide the progress indicator. Picking an entry saves a stripped copy under
 * objType and finishes with a RESULT_OK intent carrying type, title and landmark.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.core.api.ApiResponse;
import com.app.core.api.SearchTask;
import com.app.mobile.storage.LandmarkSaver;
import com.app.mobile.view.LandmarkView;
import com.app.mobile.view.SearchBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Landmark;

import app.util.AndroidUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdmkActivity extends BaseActivity
{
   public static final Logger LOG = LoggerFactory.getLogger(LdmkActivity.class);

   public List<Landmark> landmarks = new ArrayList<>();
   /**
    * Set from the intent's objind extra in onNewIntent. It keys saved landmarks and selects the
    * search hint.
    */
   public String objType;
   public LandmarkView landmarkView;

   public void submitLandmark(Landmark ldmk)
   {
      // The landmark is serialized to JSON with Gson and stored under objType, so the type value
      // at selection time decides where it is saved.
      new LandmarkSaver(this).save(objType, new Gson().toJson(ldmk));
   }

   public void closeActivity()
   {
      LOG.info("onBar callback");
      finish();
   }

   public void handleError(final ApiResponse response)
   {
      try
      {
         LOG.warn(String.format("err: %s", response.getMessage()));
         showMessage(getResources()
                  .getString(R.string.generic_error_search_api));
      }
      finally
      {
         hideProgress();
      }
   }

   public void onHistoryItemSelected(Landmark value, int idx)
   {
      LOG.info("onHist callback");
      LOG.info(String.format("hist: %s, idx: %d", value, idx));

      Landmark ldmk = stripLandmark(value);
      // Index 0 is treated as the keyword entry seeded by onNewIntent and reported as kw, and any
      // other index as a found landmark. For example, tapping the first row returns type kw, and
      // tapping the third returns ldmk.
      String ldmkType = (idx == 0) ? "kw" : "ldmk";
      String ldmkTitle = ldmk.getName();

      LOG.info("type: " + ldmkType + ", title: " + ldmkTitle);

      // Saving happens after stripping, so the stored JSON lacks area name, city name and item
      // count.
      submitLandmark(ldmk);

      Intent data = new Intent();
      data.putExtra("type", ldmkType);
      data.putExtra("title", ldmk.getName());
      data.putExtra("ldmk", ldmk);

      setResult(RESULT_OK, data);

      finish();
   }

   public void handleSearchResult(final ApiResponse response)
   {
      try
      {
         String jsonStr = response.getJsonData();

         // An empty response is reported through handleError, which hides progress itself before
         // the finally here runs.
         if (response.empty())
         {
            LOG.info(String.format("incorrect data: %s", jsonStr));
            handleError(response);
            return;
         }

         JsonParser parser = new JsonParser();

         JsonObject jsonData = parser.parse(jsonStr)
                  .getAsJsonObject();

         /* get total */
         if (jsonData.get("found").getAsInt() == 0)
         {
            // With no matches the view keeps its current entries, which after onNewIntent is the
            // keyword row alone, and the finally block still hides progress.
            return;
         }

         /* get landmarks */
         String ldmksStr = jsonData.getAsJsonArray("landmarks").toString();
         // The anonymous TypeToken subclass carries the generic List<Landmark> type, so Gson
         // builds Landmark objects.
         Type listType = new TypeToken<List<Landmark>>() { }.getType();
         List<Landmark> ldmks = new Gson().fromJson(ldmksStr, listType);

         if (ldmks.isEmpty())
         {
            return;
         }

         for (Landmark ldmk : ldmks)
         {
            LOG.info("ldmk: " + ldmk);
         }

         landmarkView.setLandmarks(ldmks);
         landmarkView.refresh();
      }
      finally
      {
         hideProgress();
      }
   }

   public void searchLandmark(String val)
   {
      Map<String, String> params = new TreeMap<>();
      // The callbacks run later, so this method returns before any result arrives, with progress
      // still showing.
      params.put("landmark", val);

      showProgress();

      new SearchTask(new SearchTask.Callback(this)
      {
         @Override
         public void onSuccess(final ApiResponse response)
         {
            handleSearchResult(response);
         }

         @Override
         public void onFailure(final ApiResponse response)
         {
            handleError(response);
         }
      }, "sellItem.search.landmark", params)
               .execute();
   }

   public void addSearchBar(ViewGroup parent)
   {
      // The hint depends on objType, which is still null when onCreate builds the bar, because
      // onNewIntent runs afterwards. StringUtils.isEmpty(null) is true, so the first build always
      // shows search_npoi_prompt.
      String hint = getSearchHint();

      getLayoutInflater()
               .inflate(R.layout.search_bar, parent);

      SearchBar searchBar = new SearchBar(parent);
      searchBar.setHint(hint);
      searchBar.setVisibility(View.GONE);
   }

   public void addListView(ViewGroup parent)
   {
      ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);

      LandmarkView.Listener listener = new LandmarkView.Listener()
      {
         @Override
         public List<Landmark> getLandmarks()
         {
            return landmarks;
         }

         @Override
         public void onLandmarkSelected(Landmark item, int idx)
         {
            onHistoryItemSelected(item, idx);
         }

         @Override
         public void onClose()
         {
            closeActivity();
         }
      };

      landmarkView = new LandmarkView(this, listener);
      landmarkView.setId(nextViewId());
      landmarkView.setLayoutParams(params);
      landmarkView.setFocusableInTouchMode(true);
      landmarkView.setFocusable(true);
      landmarkView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));

      parent.addView(landmarkView);
   }

   public String getSearchHint()
   {
      int strId = (org.apache.commons.lang3.StringUtils.isEmpty(objType) || objType.equals("S"))
               ? R.string.search_npoi_prompt
               : R.string.search_poi_prompt;

      return getString(strId);
   }

   public Landmark stripLandmark(Landmark ldmk)
   {
      Landmark result = null;

      try
      {
         // Works on a clone so the instance shown in the list keeps its area, city and count. If
         // cloning is refused, the error is logged and null is returned.
         Landmark item = (Landmark) ldmk.clone();
         item.setAreaName(null);
         item.setCityName(null);
         item.setItemsCount(null);

         result = item;
      }
      catch (CloneNotSupportedException ex)
      {
         LOG.error(ex.getMessage());
      }

      return result;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      getWindow()
               .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

      LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);

      LinearLayout layout1 = new LinearLayout(this);
      layout1.setId(nextViewId());
      layout1.setOrientation(LinearLayout.VERTICAL);
      layout1.setLayoutParams(params1);

      addSearchBar(layout1);

      ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);

      ConstraintLayout layout2 = new ConstraintLayout(this);
      layout2.setId(nextViewId());
      layout2.setLayoutParams(params2);

      layout1.addView(layout2);

      // Must run before onNewIntent below, which calls methods on landmarkView.
      addListView(layout2);

      setContentView(layout1);

      // The launch intent takes the same path as later intents, so a first start and a reuse both
      // reset the list and start a search.
      onNewIntent(getIntent());
   }

   @Override
   public void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
      // setIntent makes getIntent return this intent, so the keyword read next comes from it
      // rather than from the launch intent.
      setIntent(intent);

      objType = intent.getStringExtra("objind");

      String keyword = getIntent()
               .getStringExtra("keyword");

      landmarkView.clear();
      landmarkView.addLandmark(new Landmark(keyword));
      landmarkView.refresh();
      landmarkView.setSearchBarText(keyword);

      searchLandmark(keyword);
   }
}
