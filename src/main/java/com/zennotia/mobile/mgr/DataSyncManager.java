/*
 * Keeps the local database in step with server configuration and checks for app upgrades.
 * fetchConfigData sends the stored data version through a RequestTask. ConfigDataCallback hands a
 * non-empty response to ConfigDataTask on a new thread, which replaces search options, config
 * rows, city and zipcode centers and map campaign data. It then calls DataCallback.onData(null) on
 * the main thread. Image upload settings read from the config table are cached in the static
 * configValues, shared by every instance and rebuilt after new config data is saved.
 */
package com.zennotia.mobile.mgr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.support.DatabaseConnection;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.CityCenter;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.ItemSearchOption;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;
import com.zennotia.mobile.data.MapEventData;
import com.zennotia.mobile.data.ZipcodeCenter;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSyncManager extends BaseDbManager {

    public final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Shared cache of config table values; null until first read and briefly during
     * resetConfigCache.
     */
    public static UploadSettings configValues = null;
    /**
     * Guards the building of configValues.
     */
    public static final Object configLock = new Object();

    public DataSyncManager(Context context) {
        super(context);
    }

    /**
     * Asks the server whether a newer app version exists; a null callback makes both outcomes
     * no-ops.
     */
    public void checkUpgrade(final UpgradeCallback callback) {
        Map<String, Object> params = new HashMap<>();
        RequestTask.ContextCallback req = new RequestTask.ContextCallback(getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                if (callback == null) {
                    return;
                }
                callback.onResult(false, null, result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (callback == null) {
                    return;
                }
                // A response that arrived but fails scOk is reported as an error with no message.
                if (!result.scOk()) {
                    callback.onResult(false, null, "status code incorrect");
                    return;
                }

                Type typeOfMap = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> map = new Gson().fromJson(result.getJsonData(), typeOfMap);
                // A missing "upgrade" counts as no upgrade: {"upgrade":true,"message":"m"} yields
                // onResult(true, "m", null), while {} yields onResult(false, null, null).
                Boolean upgrade = (Boolean) map.get("upgrade");
                String message = (String) map.get("message");
                callback.onResult(!(upgrade == null) && upgrade, message, null);
            }
        };
        new RequestTask(req, "app.version.check.upgrade", params).execute();
    }

    /**
     * The IMG_MAX_WIDTH row serves as the marker that saveConfigData has stored config values;
     * query errors count as absent.
     */
    public boolean hasConfigData() {
        try {
            long count = getDbHelper().getDao(Config.class).queryBuilder().where().eq("key", Config.IMG_MAX_WIDTH).countOf();
            return count > 0;
        }
        catch (Exception ex) {
            logger.error("", ex);
        }
        return false;
    }

    /**
     * Returns "0" whenever sell options or config data are missing, so the stored version is used
     * only when both exist.
     */
    public String getDataVersion() {
        String res = "0";
        if (!new SrchMgr(getContext()).hasSellOptions() || !hasConfigData()) {
            return res;
        }

        try {
            Dao<Config, Integer> configDao = getDbHelper().getDao(Config.class);
            // queryForFirst returns null when no "dataVersion" row exists; the resulting exception
            // is caught and res stays "0".
            res = configDao.queryForFirst(configDao.queryBuilder().where().eq("key", "dataVersion").prepare()).getValue();
        }
        catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return res;
    }

    /**
     * Deserializes the campaign object into MapEventData and saves it through MapEventManager;
     * parse or save failures are silently dropped.
     */
    public void handleMapCampaign(JsonObject mapCampaignObj) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<MapEventData>(){}.getType();
            MapEventData data = gson.fromJson(mapCampaignObj, type);
            new MapEventManager(getContext()).saveEvent(data);
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * Sends the local data version as the "data" parameter; the response is handled by
     * ConfigDataCallback and then ConfigDataTask.
     */
    public void fetchConfigData(final DataCallback callback) {
        String version = getDataVersion();
        // make sure city center data exist
        try {
            Dao<CityCenter, Integer> dao = getDbHelper().getDao(CityCenter.class);
            if (dao.queryBuilder().countOf() == 0) {
                // With no city center rows the version sent is the empty string instead of the
                // stored value or "0".
                version = "";
            }
        }
        catch (Exception e) {
            // ignore
        }
        Map<String, Object> params = new HashMap<>();
        params.put("data", version);
        RequestTask.ContextCallback req = new ConfigDataCallback(this, getContext(), callback);
        new RequestTask(req, "app.config.data", params).execute();
    }

    /**
     * Returns the cached settings or builds them from every Config row, keyed by key in query
     * order. The unsynchronized first check lets later calls skip the lock; inside the lock the
     * field is read again, so once one thread has loaded, the others return its result. A database
     * failure caches empty settings, so every getter then returns its default.
     */
    public UploadSettings getConfigValues() {
        if (configValues != null) return configValues;
        synchronized (configLock) {
            UploadSettings cvs = configValues;
            synchronized (configLock) {
                if (cvs != null) return cvs;
                try {
                    Map<String, String> values = new LinkedHashMap<>();
                    Collection<Config> all = getDbHelper().getDao(Config.class).queryForAll();
                    for (Config obj : all) {
                        values.put(obj.getKey(), obj.getValue());
                    }
                    configValues = new UploadSettings(values);
                }
                catch (Exception e) {
                    logger.error(e.getMessage());
                    configValues = new UploadSettings(new LinkedHashMap<String, String>());
                }
                return configValues;
            }
        }
    }

    /**
     * Drops the cache and rebuilds it at once from the current table contents.
     */
    public void resetConfigCache() {
        configValues = null;
        getConfigValues();
    }

    /**
     * Replaces every ItemSearchOption and ItemSearchOptionDetail row with the "itemOptions" array
     * inside callBatchTasks. Any failure, such as an element without an "itemOptionDetails" array,
     * is logged as a warning.
     */
    public void saveItemOptions(JsonObject data) {
        try {
            final Dao<ItemSearchOption, Integer> optionDao = getDbHelper().getDao(ItemSearchOption.class);
            final Dao<ItemSearchOptionDetail, Integer> detailDao = getDbHelper().getDao(ItemSearchOptionDetail.class);
            optionDao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws SQLException {
                    optionDao.deleteBuilder().delete();
                    detailDao.deleteBuilder().delete();
                    JsonArray array = data.getAsJsonArray("itemOptions");
                    JsonArray details;
                    JsonElement elem;
                    Gson gson = new Gson();
                    for (int i = 0; i < array.size(); i++) {
                        elem = array.get(i);
                        ItemSearchOption option = gson.fromJson(elem, ItemSearchOption.class);
                        // Each option gets an empty foreign collection before create, so once the
                        // option is inserted and has an id, each collection.add stores a detail
                        // row linked to it; the create must come before the adds.
                        ForeignCollection<ItemSearchOptionDetail> collection = optionDao.getEmptyForeignCollection("itemSearchOptionDetails");
                        option.setItemSearchOptionDetails(collection);
                        optionDao.create(option);

                        details = elem.getAsJsonObject().get("itemOptionDetails").getAsJsonArray();
                        for (int x = 0; x < details.size(); x++) {
                            ItemSearchOptionDetail detail = gson.fromJson(details.get(x), ItemSearchOptionDetail.class);
                            detail.setItemSearchOption(option);
                            collection.add(detail);
                        }
                    }
                    return null;
                }
            });
        }
        catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * Same replace-all pattern as saveItemOptions for the "options" array and the
     * ItemSearchOption2 tables, with details still read from each element's "itemOptionDetails".
     */
    public void saveOptions(JsonObject data) {
        try {
            final Dao<ItemSearchOption2, Integer> optionDao = getDbHelper().getDao(ItemSearchOption2.class);
            final Dao<ItemSearchOptionDetail2, Integer> detailDao = getDbHelper().getDao(ItemSearchOptionDetail2.class);
            optionDao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws SQLException {
                    optionDao.deleteBuilder().delete();
                    detailDao.deleteBuilder().delete();
                    JsonArray array = data.getAsJsonArray("options");
                    JsonArray details;
                    JsonElement elem;
                    Gson gson = new Gson();
                    for (int i = 0; i < array.size(); i++) {
                        elem = array.get(i);
                        ItemSearchOption2 option = gson.fromJson(elem, ItemSearchOption2.class);
                        ForeignCollection<ItemSearchOptionDetail2> collection = optionDao.getEmptyForeignCollection("details");
                        option.setDetails(collection);
                        optionDao.create(option);

                        details = elem.getAsJsonObject().get("itemOptionDetails").getAsJsonArray();
                        for (int x = 0; x < details.size(); x++) {
                            ItemSearchOptionDetail2 detail = gson.fromJson(details.get(x), ItemSearchOptionDetail2.class);
                            detail.setItemSearchOption(option);
                            collection.add(detail);
                        }
                    }
                    return null;
                }
            });
            // Runs only when the batch finishes without an exception, so SrchMgr's cache is
            // cleared only after a successful replace.
            new SrchMgr(getContext()).clearCache();
        }
        catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Upserts seven image and upload settings from root's "configData" object on a thread
     * connection with autocommit off; does nothing when that key is absent.
     */
    public void saveConfigData(JsonObject root) {
        try {
            if (root.has("configData")) {
                JsonObject data = root.get("configData").getAsJsonObject();
                Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);

                DatabaseConnection connection = dao.startThreadConnection();
                try {
                    dao.setAutoCommit(connection, false);
                    // The subselect reuses the id of an existing row with the same key, so "insert
                    // or replace" overwrites that row; with no such row the subselect gives null
                    // for id.
                    String stmt = "insert or replace into config (id, key, value) values ((select id from config where key = ?), ?, ?)";
                    // A missing key makes data.get return null and throws, which rolls back every
                    // write made on this connection.
                    dao.updateRaw(stmt, Config.IMG_MAX_WIDTH, Config.IMG_MAX_WIDTH, data.get(Config.IMG_MAX_WIDTH).getAsString());
                    dao.updateRaw(stmt, Config.IMG_MAX_HEIGHT, Config.IMG_MAX_HEIGHT, data.get(Config.IMG_MAX_HEIGHT).getAsString());
                    dao.updateRaw(stmt, Config.IMG_COMP_QUALITY, Config.IMG_COMP_QUALITY, data.get(Config.IMG_COMP_QUALITY).getAsString());
                    dao.updateRaw(stmt, Config.IMG_MAX_SIZE, Config.IMG_MAX_SIZE, data.get(Config.IMG_MAX_SIZE).getAsString());
                    dao.updateRaw(stmt, Config.IMG_AVATOR_MAX_WIDTH, Config.IMG_AVATOR_MAX_WIDTH, data.get(Config.IMG_AVATOR_MAX_WIDTH).getAsString());
                    dao.updateRaw(stmt, Config.IMG_AVATOR_MAX_HEIGHT, Config.IMG_AVATOR_MAX_HEIGHT, data.get(Config.IMG_AVATOR_MAX_HEIGHT).getAsString());
                    dao.updateRaw(stmt, Config.IMG_UPLOAD_URL, Config.IMG_UPLOAD_URL, data.get(Config.IMG_UPLOAD_URL).getAsString());
                    dao.commit(connection);
                    // Rebuilds the static settings cache only after the commit, so readers see the
                    // new values.
                    resetConfigCache();
                }
                catch (Exception e) {
                    logger.error(e.getMessage());
                    dao.rollBack(connection);
                }
                finally {
                    dao.endThreadConnection(connection);
                }
            }
        }
        catch (Exception e) {
            logger.warn("", e);
        }
    }

    /**
     * Updates only an existing "dataVersion" row; if none exists the statement changes nothing and
     * getDataVersion keeps returning "0".
     */
    public void saveDataVersion(JsonObject root) {
        try {
            String dataVersion = root.get("dataVersion").getAsString();
            getDbHelper().getDao(Config.class).updateRaw("update config set value=? where key=?", dataVersion, "dataVersion");
            logger.debug(String.format("data ver has updated to %s ", dataVersion));
        }
        catch (Exception ex) {
            logger.error(ex.getMessage());
        }
    }

    /**
     * Deletes every city center, inserts one row per array element and then calls
     * MapAreaManager.clearCities; any error is swallowed.
     */
    public void saveCityCenters(JsonArray data) {
        try {
            Dao<CityCenter, Integer> dao = getDbHelper().getDao(CityCenter.class);
            dao.deleteBuilder().delete();
            Gson gson = new Gson();
            for (JsonElement obj : data) {
                CityCenter c = gson.fromJson(obj, new TypeToken<CityCenter>(){}.getType());
                dao.create(c);
            }

            MapAreaManager mmgr = new MapAreaManager(getContext());
            mmgr.clearCities();
        }
        catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Same as saveCityCenters for zipcode centers, finishing with MapAreaManager.clearAreas.
     */
    public void saveZipcodeCenters(JsonArray data) {
        try {
            Dao<ZipcodeCenter, Integer> dao = getDbHelper().getDao(ZipcodeCenter.class);
            dao.deleteBuilder().delete();
            Gson gson = new Gson();
            for (JsonElement obj : data) {
                ZipcodeCenter c = gson.fromJson(obj, new TypeToken<ZipcodeCenter>(){}.getType());
                dao.create(c);
            }

            MapAreaManager mmgr = new MapAreaManager(getContext());
            mmgr.clearAreas();
        }
        catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Routes the config response: an empty result completes at once with onData(null), a failure
     * passes the message as the error, and any other result is processed by ConfigDataTask on a
     * new thread rather than the thread delivering the response.
     */
    static class ConfigDataCallback extends RequestTask.ContextCallback {

        private final DataSyncManager manager;
        private final DataCallback callback;

        public ConfigDataCallback(DataSyncManager manager, Context context, DataCallback callback) {
            super(context);
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onRequestSuccess(final ApiResult result) {
            if (result.empty()) {
                if (callback == null) {
                    return;
                }
                callback.onData(null);
                return;
            }
            new Thread(new ConfigDataTask(this, result)).start();
        }

        @Override
        public void onRequestFailed(ApiResult result) {
            if (callback == null) {
                return;
            }
            callback.onData(result.getMessage());
        }
    }

    /**
     * Parses the config response, writes it to the database through the manager, then notifies the
     * caller on the main thread.
     */
    static class ConfigDataTask implements Runnable {

        private final ConfigDataCallback callback;
        private final ApiResult result;

        public ConfigDataTask(ConfigDataCallback callback, ApiResult result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            // callback in UIThread
            try {
                JsonObject obj = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
                JsonObject data = obj.get("data").getAsJsonObject();
                // The option, config, version and center writes all happen only when the "data"
                // object carries "itemOptions" or "options"; "configData" and "dataVersion" are
                // read from the top-level object, the rest from "data".
                if (data.has("itemOptions") || data.has("options")) {
                    if (data.has("itemOptions")) {
                        callback.manager.saveItemOptions(data);
                    }

                    if (data.has("options")) {
                        callback.manager.saveOptions(data);
                    }

                    if (obj.has("configData")) {
                        callback.manager.saveConfigData(obj);
                    }

                    if (obj.has("dataVersion")) {
                        callback.manager.saveDataVersion(obj);
                    }

                    if (data.has("cityCenterList")) {
                        callback.manager.saveCityCenters(data.getAsJsonArray("cityCenterList"));
                    }

                    if (data.has("zipcodeCenterList")) {
                        callback.manager.saveZipcodeCenters(data.getAsJsonArray("zipcodeCenterList"));
                    }
                }

                // Map campaign data is handled whether or not the options check above passed.
                if (obj.has("mapCampaign") && obj.get("mapCampaign").isJsonObject()) {
                    callback.manager.handleMapCampaign(obj.get("mapCampaign").getAsJsonObject());
                }
            }
            catch (Exception e) {
                // Parse errors are only logged; the callback below still receives null, as it does
                // after the save methods swallow their own errors.
                callback.manager.logger.error(e.getMessage());
            }

            if (callback.callback == null) {
                return;
            }

            Context context = callback.getContext();
            // An Activity context posts through runOnUiThread so the callback can be skipped once
            // the activity is finishing; any other context posts to the main looper.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new TaskRunnableInActivity(this, activity));
            }
            else {
                new Handler(Looper.getMainLooper()).post(new TaskRunnableOnMainTaskThread(this));
            }
        }

        /**
         * Calls onData(null) unless the activity is finishing by the time the runnable executes.
         */
        static class TaskRunnableInActivity implements Runnable {
            private final ConfigDataTask task;
            private final Activity activity;

            public TaskRunnableInActivity(ConfigDataTask task, Activity activity) {
                this.task = task;
                this.activity = activity;
            }

            @Override
            public void run() {
                if (!activity.isFinishing() && task.callback.callback != null) {
                    task.callback.callback.onData(null);
                }
            }
        }

        /**
         * Main-looper variant with no activity check.
         */
        static class TaskRunnableOnMainTaskThread implements Runnable {
            private final ConfigDataTask task;

            public TaskRunnableOnMainTaskThread(ConfigDataTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.callback.callback == null) {
                    return;
                }
                task.callback.callback.onData(null);
            }
        }
    }

    /**
     * Wraps config values for image uploads; being an inner class, it logs through the enclosing
     * manager's logger.
     */
    public class UploadSettings {
        public Map<String, String> values = new LinkedHashMap<>();

        public UploadSettings(Map<String, String> values) {
            this.values = values;
        }

        /**
         * Returns def when the map or key is missing or the value does not parse as an int: a
         * stored "abc" returns def and logs the parse error.
         */
        public int getInt(String key, int def) {
            if (values == null) return def;
            String value = values.get(key);
            try {
                return value == null ? def : Integer.parseInt(value);
            }
            catch (Exception e) {
                logger.error(e.getMessage());
            }
            return def;
        }

        /**
         * When a row is missing the defaults apply: 800 wide, 600 high, quality 80 and a 160 by
         * 185 avatar.
         */
        public int getMaxWidth() {
            return getInt(Config.IMG_MAX_WIDTH, 800);
        }

        public int getMaxHeight() {
            return getInt(Config.IMG_MAX_HEIGHT, 600);
        }

        public int getCompQuality() {
            return getInt(Config.IMG_COMP_QUALITY, 80);
        }

        public int getAvatarMaxWidth() {
            return getInt(Config.IMG_AVATOR_MAX_WIDTH, 160);
        }

        public int getAvatarMaxHeight() {
            return getInt(Config.IMG_AVATOR_MAX_HEIGHT, 185);
        }

        /**
         * No default here: null when the config table lacks the upload URL row.
         */
        public String getUploadUrl() {
            return values.get(Config.IMG_UPLOAD_URL);
        }

        @Override
        public String toString() {
            return new ReflectionToStringBuilder(this).toString();
        }
    }

    /**
     * err is null on success, for an empty response and after background processing; a failed
     * request passes its message.
     */
    public interface DataCallback {
        void onData(String err);
    }

    /**
     * err is set only when the request fails or the status is not OK, and hasNew is then false.
     */
    public interface UpgradeCallback {
        void onResult(boolean hasNew, String message, String err);
    }
}
