/*
 * Keeps item-search state for the app: it turns condition maps or internal search URLs into
 * ConditionData for community (landmark) searches, stores and prunes search history rows,
 * remembers the last condition's unique id per listing kind in the config table, and looks up city
 * and zipcode labels from the search options. Options are read from the database once per objind
 * and kept in a static map shared by all instances until clearCache, and every name lookup goes
 * through that cache. History inserts and the saved unique id are written on new threads, so a
 * read right after a save may not see them yet. createCondition reads the id that saveCondition
 * stored, which links each new condition to the previous one.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import app.synovel.UrlUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SrchMgr extends BaseDbManager {
   public static Logger logger = LoggerFactory.getLogger(SrchMgr.class);
   /**
    * Guards only the database load for an objind missing from the cache, so one thread runs the
    * query while reads of cached entries skip the lock.
    */
   public static final Object lock = new Object();
   /**
    * Keyed by objind and static, so every SrchMgr instance sees the same lists until clearCache
    * empties it.
    */
   public static Map<String, List<ItemSearchOption2>> optionCache = new ConcurrentHashMap();

   public SrchMgr(Context context) {
      super(context);
   }

   /**
    * Wraps the single string value in a one-element set. An absent key leaves datas untouched, so
    * callers can test for the key instead of for an empty set.
    */
   public static void copyIfPresent(Map<String, Set<String>> datas, Map<String, String> search, String key) {
      Set<String> keys = search.keySet();
      if (keys.contains(key)) {
         String v = search.get(key);
         HashSet values = new HashSet(Arrays.asList(v));
         datas.put(key, values);
      }

   }

   /**
    * Returns null for an empty map, for any "search" value other than "community", or when reading
    * the map throws. For community it fills the landmark from the first value of the landmarkName,
    * city, landmark and zipcode keys; the keyword type is never produced here.
    */
   public static SrchMgr.ConditionData parseConditionData(final Map<String, Set<String>> datas) {
      if (datas.isEmpty()) {
         return null;
      } else {
         SrchMgr.ConditionData.SearchType searchType = null;
         String landmarkName = "";
         final com.zennotia.mobile.data.Landmark landmark = new com.zennotia.mobile.data.Landmark();

         try {
            if (datas.keySet().contains("search")) {
               String search = firstValue(datas, "search");
               if ("community".equals(search)) {
                  searchType = SrchMgr.ConditionData.SearchType.community;
                  landmarkName = firstValue(datas, "landmarkName");
                  landmark.setName(landmarkName);
                  landmark.setCityId(firstValue(datas, "city"));
                  landmark.setSearchValue(firstValue(datas, "landmark"));
                  landmark.setType(search);
                  landmark.setZipcode(firstValue(datas, "zipcode"));
               }
            }
         } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
         }

         // The caller's map is held as is, so later changes to it show through getDatas.
         return searchType == null ? null : new SrchMgr.ConditionData(datas, searchType, landmark, landmarkName);
      }
   }

   public static SrchMgr.ConditionData parseConditionFromUrl(String searchUrl) {
      if (searchUrl != null && (searchUrl.startsWith("http://") || searchUrl.startsWith("https://"))) {
         final Map<String, Set<String>> datas = new HashMap();
         SrchMgr.ConditionData.SearchType searchType = null;
         String landmarkName = "";
         Map<String, String> kv = new HashMap();
         final com.zennotia.mobile.data.Landmark landmark = new com.zennotia.mobile.data.Landmark();

         try {
            URL url = new URL(searchUrl);
            if (UrlUtils.isInternalHost(url.getHost())) {
               kv = UrlUtils.parseQuery(url.getQuery());
               // Only these five query keys are copied into datas; every other parameter is
               // ignored.
               String[] keys = new String[]{"city", "zipcode", "room", "keyword", "search"};
               int count = keys.length;

               for(int i = 0; i < count; ++i) {
                  String key = keys[i];
                  copyIfPresent(datas, kv, key);
               }

               String search;
               String landmarkValue;
               if (kv.keySet().contains("search")) {
                  search = kv.get("search");
                  if ("community".equals(search) && kv.keySet().contains("landmark") && kv.keySet().contains("city")) {
                     // For search=community, city=12 and landmark=abc this gives
                     // "community:12:abc:", with a trailing colon.
                     landmarkValue = String.format("%s:%s:%s:", search, kv.get("city"), kv.get("landmark"));
                     datas.put("landmark", new HashSet(Arrays.asList(landmarkValue)));
                  }
               } else {
                  search = "";
               }

               if (!datas.isEmpty() && "community".equals(search)) {
                  searchType = SrchMgr.ConditionData.SearchType.community;
                  // landmarkName is the raw landmark query value, while the landmark's searchValue
                  // is the composed string built above.
                  landmarkName = kv.get("landmark");
                  landmark.setName(landmarkName);
                  landmark.setCityId(kv.get("city"));
                  landmark.setSearchValue(datas.get("landmark").iterator().next());
                  landmark.setType(search);
                  landmark.setZipcode(kv.get("zipcode"));
               }
            }
         } catch (Exception ex) {
            // The exception is only logged, so whatever datas and landmark held at that point are
            // still returned below.
            logger.error(ex.getMessage(), ex);
         }

         return new SrchMgr.ConditionData(datas, searchType, landmark, landmarkName);
      } else {
         return null;
      }
   }

   /**
    * Returns null for a null or empty map, a missing key, or a null or empty set. With several
    * values, "first" is whatever the set's iterator yields first, which for a HashSet follows no
    * defined order.
    */
   public static String firstValue(Map<String, Set<String>> datas, String key) {
      if (datas != null && !datas.isEmpty()) {
         if (datas.keySet().contains(key)) {
            Set values = (Set)datas.get(key);
            if (values != null && !values.isEmpty()) {
               Iterator it = values.iterator();
               return (String)it.next();
            } else {
               return null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public static boolean isCommunitySearchUrl(String searchUrl) {
      if (StringUtils.isEmpty(searchUrl)) {
         return false;
      } else if (!searchUrl.matches("https?://.+?/sell/result\\?.*&?search=community.*") && !searchUrl.matches("https?://.+?/community/sell-list\\?.*&?search=community.*")) {
         logger.debug(String.format("==>searchUrl: %s, searchUrl.matches: >>>%s<<<", searchUrl, "false"));
         return false;
      } else {
         logger.debug(String.format("==>searchUrl: %s, searchUrl.matches: >>>%s<<<", searchUrl, "true"));

         try {
            URL url = new URL(searchUrl);
            String host = url.getHost();
            return UrlUtils.isInternalHost(host);
         } catch (Exception ex) {
            logger.debug(String.format("==>searchUrl: %s, searchUrl.matches: >>>%s<<<", searchUrl, "false"));
            return false;
         }
      }
   }

   /**
    * Runs on a new thread and logs failures at warn only. The subquery supplies the id of the
    * existing row for this key so the replace overwrites that row instead of adding a second one;
    * when no row exists it yields null.
    */
   public void savePrevUniqueId(final String objind, final String uniqueId) {
      Thread thrd = new Thread(new Runnable() {
         public void run() {
            try {
               String key = SrchMgr.this.getSearchCodeKey(objind);
               SrchMgr.this.getDbHelper().getDao(Config.class).updateRaw("insert or replace into config (id, key, value) values ((select id from config where key = ?), ?, ?)", key, key, uniqueId);
            } catch (Exception ex) {
               SrchMgr.logger.warn(ex.getMessage());
            }

         }
      });
      thrd.start();
   }

   /**
    * Every objind other than exactly "S" maps to the rent key; a null objind throws.
    */
   public String getSearchCodeKey(String objind) {
      return objind.equals("S") ? "sellSearchCode" : "rentSearchCode";
   }

   /**
    * Returns {city=[groupId], zipcode=[value]} in that order for the first zipcode detail whose
    * value equals the argument, e.g. zipcode "100" in group "1" gives {city=[1], zipcode=[100]}.
    * An empty map comes back when no zipcode option or no matching detail exists.
    */
   public Map<String, Set<String>> buildZipcodeCondition(String zipcode) {
      List zipcodeOptions = this.getOptionsByKeys("S", "zipcode");
      if (zipcodeOptions.isEmpty()) {
         return new HashMap();
      } else {
         ItemSearchOption2 zipcodeOption = (ItemSearchOption2)zipcodeOptions.get(0);
         Iterable details = zipcodeOption.getDetails();
         ItemSearchOptionDetail2 detail = null;
         Iterator it = details.iterator();

         while(it.hasNext()) {
            ItemSearchOptionDetail2 candidate = (ItemSearchOptionDetail2)it.next();
            if (candidate.getValue().equals(zipcode)) {
               detail = candidate;
               break;
            }
         }

         if (detail == null) {
            return new HashMap();
         } else {
            logger.debug(detail.toString());
            Map condition = new LinkedHashMap();
            HashSet values = new HashSet(Arrays.asList(detail.getGroupId()));
            condition.put("city", values);
            values = new HashSet(Arrays.asList(detail.getValue()));
            condition.put("zipcode", values);
            return condition;
         }
      }
   }

   /**
    * Each call inserts a new row, even for data already stored; duplicates are collapsed when
    * queryHistory reads them.
    */
   public void saveHistory(final String objind, final String data) {
      Thread thrd = new Thread(new Runnable() {
         public void run() {
            try {
               ItemSearchHist hist = new ItemSearchHist(objind, data);
               SrchMgr.this.getDbHelper().getDao(ItemSearchHist.class).create(hist);
            } catch (SQLException ex) {
               SrchMgr.logger.error(ex.getMessage());
            }

         }
      });
      thrd.start();
   }

   public void saveLandmarkHistory(final String objind, final String data) {
      Thread thrd = new Thread(new Runnable() {
         public void run() {
            try {
               // For objind "S" the rows are stored under "s_ldmk", which keeps them apart from
               // the plain history rows for "S".
               String landmarkObjind = String.format("%s_ldmk", objind.toLowerCase());
               ItemSearchHist hist = new ItemSearchHist(landmarkObjind, data);
               SrchMgr.this.getDbHelper().getDao(ItemSearchHist.class).create(hist);
            } catch (SQLException ex) {
               SrchMgr.logger.error(ex.getMessage());
            }

         }
      });
      thrd.start();
   }

   public void clearCache() {
      optionCache.clear();
   }

   /**
    * Runs on the calling thread and removes every plain history row for objind; landmark rows
    * stay.
    */
   public void deleteHistory(String objind) {
      try {
         DeleteBuilder builder = this.getDbHelper().getDao(ItemSearchHist.class).deleteBuilder();
         builder.where().eq("objind", objind);
         builder.delete();
      } catch (SQLException ex) {
         logger.error(ex.getMessage());
      }

   }

   public void deleteLandmarkHistory(String objind) {
      try {
         objind = String.format("%s_ldmk", objind.toLowerCase());
         DeleteBuilder builder = this.getDbHelper().getDao(ItemSearchHist.class).deleteBuilder();
         builder.where().eq("objind", objind);
         builder.delete();
      } catch (SQLException ex) {
         logger.error(ex.getMessage());
      }

   }

   /**
    * Loads and caches the "S" options on first use, so this call can hit the database.
    */
   public boolean hasSellOptions() {
      List sellOptions = this.getOptions("S");
      return !sellOptions.isEmpty();
   }

   /**
    * Returns null when no config row exists, when its value is empty, or on any error, which is
    * logged at warn only.
    */
   public String getPrevUniqueId(String objind) {
      try {
         String key = this.getSearchCodeKey(objind);
         Dao configDao = this.getDbHelper().getDao(Config.class);
         PreparedQuery query = configDao.queryBuilder().where().eq("key", key).prepare();
         Config config = (Config)configDao.queryForFirst(query);
         if (config == null) {
            return null;
         }

         String value = config.getValue();
         if (StringUtils.isEmpty(value)) {
            return null;
         }

         return value;
      } catch (Exception ex) {
         logger.warn(ex.getMessage());
         return null;
      }
   }

   /**
    * Returns [city name, zipcode name] for the first zipcode detail whose city is found among the
    * city details. When a matching zipcode's city is not found, scanning goes on with the next
    * zipcode detail; null comes back when none is left or no zipcode option exists.
    */
   public List<String> findLocationNames(String zipcode) {
      List zipcodeOptions = this.getOptionsByKeys("S", "zipcode");
      if (zipcodeOptions.isEmpty()) {
         return null;
      } else {
         ItemSearchOption2 zipcodeOption = (ItemSearchOption2)zipcodeOptions.get(0);
         Iterator zipcodeIt = zipcodeOption.getDetails().iterator();

         while(true) {
            ItemSearchOptionDetail2 zipcodeDetail;
            do {
               if (!zipcodeIt.hasNext()) {
                  return null;
               }

               zipcodeDetail = (ItemSearchOptionDetail2)zipcodeIt.next();
            } while(!zipcodeDetail.getValue().equals(zipcode));

            String cityCode = zipcodeDetail.getGroupId();
            List cityOptions = this.getOptionsByKeys("S", "city");
            Iterator cityIt = ((ItemSearchOption2)cityOptions.get(0)).getDetails().iterator();

            while(cityIt.hasNext()) {
               ItemSearchOptionDetail2 detail = (ItemSearchOptionDetail2)cityIt.next();
               if (detail.getValue().equals(cityCode)) {
                  List names = new ArrayList();
                  names.add(detail.getName());
                  names.add(zipcodeDetail.getName());
                  return names;
               }
            }
         }
      }
   }

   public ItemSearchCondition createCondition(String objind, Map<String, Set<String>> condition) {
      return this.createConditionWithHistory(objind, condition, false);
   }

   /**
    * Each call makes a new unique id and attaches the stored previous id; it does not store the
    * new id, which saveCondition does.
    */
   public ItemSearchCondition createConditionWithHistory(String objind, Map<String, Set<String>> condition, boolean historyDisable) {
      ItemSearchCondition cond = new ItemSearchCondition();
      cond.setUniqueId(this.generateUniqueId());
      cond.setPrevUniqueId(this.getPrevUniqueId(objind));
      cond.setCondition(condition);
      cond.setHistoryDisable(historyDisable);
      return cond;
   }

   /**
    * UUID text is 32 hex digits in five hyphen-separated groups, so this yields a 32-character
    * lowercase string.
    */
   public String generateUniqueId() {
      UUID u = UUID.randomUUID();
      return u.toString().toLowerCase().replaceAll("-", "");
   }

   /**
    * Maps each city detail's value to its name in the details' order; an empty map when no city
    * option is cached or stored.
    */
   public Map<String, String> getCityNames() {
      List options = this.getOptionsByKeys("S", "city");
      Map names = new LinkedHashMap();
      if (options.isEmpty()) {
         return names;
      } else {
         ItemSearchOption2 cityOption = (ItemSearchOption2)options.get(0);
         Iterator it = cityOption.getDetails().iterator();

         while(it.hasNext()) {
            ItemSearchOptionDetail2 detail = (ItemSearchOptionDetail2)it.next();
            names.put(detail.getValue(), detail.getName());
         }

         return names;
      }
   }

   /**
    * Reads up to 3 distinct entries, newest first, and then deletes the other rows for objind, so
    * every read also prunes the table. Nothing is deleted when the read returns nothing, which
    * includes a failed query.
    */
   public List<ItemSearchHist> getRecentHistory(String objind) {
      List<ItemSearchHist> results = this.queryHistory(objind, 3);
      if (results.isEmpty()) {
         return results;
      } else {
         try {
            Object[] ids = new Object[results.size()];

            for(int i = 0; i < results.size(); ++i) {
               ids[i] = results.get(i).getId();
            }

            // Drop every older entry that is not among the kept ones
            DeleteBuilder deleteBuilder = this.getDbHelper().getDao(ItemSearchHist.class).deleteBuilder();
            deleteBuilder.where().notIn("id", ids).and().eq("objind", objind);
            deleteBuilder.delete();
         } catch (SQLException ex) {
            logger.error(ex.getMessage());
         }

         return results;
      }
   }

   /**
    * Returns an empty list on any error. The count subquery compares against rows of every objind,
    * so a row is kept only when no newer row anywhere has the same data; two rows with equal data
    * and equal ts are both kept. The limit is bound as a string parameter.
    */
   public List<ItemSearchHist> queryHistory(String objind, int limit) {
      try {
         Dao dao = this.getDbHelper().getDao(ItemSearchHist.class);
         // Newest entry per distinct data value, newest first
         GenericRawResults rawResults = dao.queryRaw("select a.* from (select * from itemsearchhist a where objind=? order by data desc, ts desc) a where (select count(id) from itemsearchhist b where b.ts>a.ts and b.data=a.data)=0 order by ts desc limit ?", dao.getRawRowMapper(), objind, String.valueOf(limit));
         return rawResults.getResults();
      } catch (Exception ex) {
         logger.error(ex.getMessage());
         return new ArrayList();
      }
   }

   /**
    * Same read-then-prune as getRecentHistory, but on the "_ldmk" rows with a limit of 5.
    */
   public List<ItemSearchHist> getRecentLandmarkHistory(String objind) {
      objind = String.format("%s_ldmk", objind.toLowerCase());
      List<ItemSearchHist> results = this.queryHistory(objind, 5);
      if (results.isEmpty()) {
         return results;
      } else {
         try {
            Object[] ids = new Object[results.size()];

            for(int i = 0; i < results.size(); ++i) {
               ids[i] = results.get(i).getId();
            }

            DeleteBuilder deleteBuilder = this.getDbHelper().getDao(ItemSearchHist.class).deleteBuilder();
            deleteBuilder.where().notIn("id", ids).and().eq("objind", objind);
            deleteBuilder.delete();
         } catch (SQLException ex) {
            logger.error(ex.getMessage());
         }

         return results;
      }
   }

   /**
    * Double-checked load: the fast path copies the cached list; inside the lock the cache is
    * checked again so a list another thread has just loaded is not queried twice. Rows are ordered
    * by sort ascending. On SQLException nothing is cached, so the next call queries again, and an
    * empty list is returned.
    */
   public List<ItemSearchOption2> getOptions(String objind) {
      List options = (List)optionCache.get(objind);
      if (options != null) {
         return new ArrayList(options);
      } else {
         synchronized(lock) {
            options = (List)optionCache.get(objind);
            if (options != null) {
               return options;
            }

            List result;
            try {
               Dao dao = this.getDbHelper().getDao(ItemSearchOption2.class);
               PreparedQuery query = dao.queryBuilder().orderBy("sort", true).where().eq("objind", objind).prepare();
               options = dao.query(query);
               optionCache.put(objind, options);
               result = new ArrayList(options);
               return result;
            } catch (SQLException ex) {
               logger.error(ex.getMessage());
               result = new ArrayList();
            }

            return result;
         }
      }
   }

   /**
    * The result follows the order of keys, with at most one option per key, the first in sort
    * order; keys with no option are skipped, so with several keys an index need not match the key
    * at that position. An empty keys array gives an empty list.
    */
   public List<ItemSearchOption2> getOptionsByKeys(String objind, String... keys) {
      if (keys == null) {
         return new ArrayList();
      } else {
         List opts = this.getOptions(objind);
         ArrayList filtered = new ArrayList();
         String[] keyArray = keys;
         int count = keys.length;

         for(int i = 0; i < count; ++i) {
            String key = keyArray[i];
            Iterator it = opts.iterator();

            while(it.hasNext()) {
               ItemSearchOption2 opt = (ItemSearchOption2)it.next();
               if (key.equals(opt.getKeyName())) {
                  filtered.add(opt);
                  break;
               }
            }
         }

         return filtered;
      }
   }

   /**
    * Maps value to name for every zipcode detail whose groupId equals cityId, in the details'
    * order, skipping the detail whose value is "0".
    */
   public Map<String, String> getZipcodeNames(String cityId) {
      List options = this.getOptionsByKeys("S", "zipcode");
      Map names = new LinkedHashMap();
      if (options.isEmpty()) {
         return names;
      } else {
         ItemSearchOption2 zipcodeOption = (ItemSearchOption2)options.get(0);
         Iterator it = zipcodeOption.getDetails().iterator();

         while(true) {
            ItemSearchOptionDetail2 detail;
            do {
               if (!it.hasNext()) {
                  return names;
               }

               detail = (ItemSearchOptionDetail2)it.next();
            } while(!detail.getGroupId().equals(cityId));

            if (!detail.getValue().equals("0")) {
               names.put(detail.getValue(), detail.getName());
            }
         }
      }
   }

   /**
    * The id is written on a background thread, so a createCondition called straight after may
    * still read the earlier id.
    */
   public void saveCondition(String objind, ItemSearchCondition condition) {
      this.savePrevUniqueId(objind, condition.getUniqueId());
   }

   /**
    * The names the search screen calls; each does what the member it calls does.
    */
   public static SrchMgr.ConditionData fromConditions(Map<String, Set<String>> datas) {
      return parseConditionData(datas);
   }

   public static SrchMgr.ConditionData fromSearchUrl(String searchUrl) {
      return parseConditionFromUrl(searchUrl);
   }

   public static boolean isSearchUrl(String searchUrl) {
      return isCommunitySearchUrl(searchUrl);
   }

   /**
    * Goes through getRecentHistory, so it also deletes all but the three newest distinct rows.
    */
   public List<ItemSearchHist> getHistory(String objind) {
      return this.getRecentHistory(objind);
   }

   public void saveSearchUrl(String objind, String data) {
      this.saveHistory(objind, data);
   }

   public void clearHistory(String objind) {
      this.deleteHistory(objind);
   }

   public void saveUniqueId(String objind, String uniqueId) {
      this.savePrevUniqueId(objind, uniqueId);
   }

   /**
    * The two-argument createCondition passes false for historyDisable; this overload lets the
    * caller choose.
    */
   public ItemSearchCondition createCondition(String objind, Map<String, Set<String>> condition, boolean historyDisable) {
      return this.createConditionWithHistory(objind, condition, historyDisable);
   }

   /**
    * Holds the parsed map, the search type, a copy of the landmark and its name. getConditions
    * returns the same map as getDatas, and getTitle the same string as getLandmarkName.
    */
   public static class ConditionData implements Serializable {
      private Map<String, Set<String>> datas;
      private SrchMgr.ConditionData.SearchType searchType;
      private SrchMgr.ConditionData.Landmark landmark;
      private String landmarkName;

      public ConditionData(Map<String, Set<String>> datas, SrchMgr.ConditionData.SearchType searchType, final com.zennotia.mobile.data.Landmark landmark, final String landmarkName) {
         this.datas = datas;
         this.searchType = searchType;
         // The landmark is copied field by field into the nested subclass, so later changes to the
         // passed-in object do not reach this one.
         this.landmark = new SrchMgr.ConditionData.Landmark(landmark);
         this.landmarkName = landmarkName;
      }

      public Map<String, Set<String>> getDatas() {
         return this.datas;
      }

      public SrchMgr.ConditionData.Landmark getLandmark() {
         return this.landmark;
      }

      public String getLandmarkName() {
         return this.landmarkName;
      }

      public SrchMgr.ConditionData.SearchType getSearchType() {
         return this.searchType;
      }

      public Map<String, Set<String>> getConditions() {
         return this.datas;
      }

      public String getTitle() {
         return this.landmarkName;
      }

      @Override
      public String toString() {
         // Prints every field reflectively, including the whole condition map.
         return ReflectionToStringBuilder.toString(this);
      }

      /**
       * A non-static inner class, so each instance keeps a reference to the ConditionData that
       * created it.
       */
      public class Landmark extends com.zennotia.mobile.data.Landmark implements Serializable {
         public Landmark(final com.zennotia.mobile.data.Landmark landmark) {
            this.setName(landmark.getName());
            this.setCityId(landmark.getCityId());
            this.setCityName(landmark.getCityName());
            this.setAreaName(landmark.getAreaName());
            this.setZipcode(landmark.getZipcode());
            this.setType(landmark.getType());
            this.setTypeName(landmark.getTypeName());
            this.setItemsCount(landmark.getItemsCount());
            this.setSearchValue(landmark.getSearchValue());
         }
      }

      public static enum SearchType {
         community,
         keyword;

         /**
          * Returns a new array on each call holding both constants in declaration order, as
          * values() would.
          */
         public static SrchMgr.ConditionData.SearchType[] allTypes() {
            return new SrchMgr.ConditionData.SearchType[]{community, keyword};
         }
      }
   }
}
