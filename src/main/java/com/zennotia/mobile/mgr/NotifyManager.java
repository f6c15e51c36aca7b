/*
 * Stores failed-request reports as ErrLog rows and uploads them in one batch, then deletes the
 * stored rows once the server answers true. It also sends receipts for item calls, item shares,
 * notification clicks and ratings; each is a RequestTask whose callback logs the outcome.
 * Notification intents become a click receipt plus an analytics campaign event. The static sending
 * flag is shared by every instance and blocks a new upload while one is in flight; it is set
 * before the request starts and cleared in both the failure and the success callback. Database
 * failures are logged and turned into empty or zero results instead of being thrown.
 */
package com.zennotia.mobile.mgr;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.ErrLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class NotifyManager extends BaseDbManager {
    public static final Logger logger = LoggerFactory.getLogger(NotifyManager.class);

    public Application application;
    /**
     * The application field is set only by this constructor. An instance built from a plain
     * Context leaves it null, so logPushCampaign does nothing.
     */
    public NotifyManager(Application application){ this(application.getApplicationContext()); this.application=application; }

    public NotifyManager(Context context){ super(context); }


    /**
     * The row stores title, content and data as given; a failed insert is only logged, so the
     * report is lost.
     */
    public void saveLog(String title, String content, String data){
        ErrLog log = new ErrLog(title, content, data);

        try {
            final Dao dao = getDbHelper().getDao(ErrLog.class);
            dao.create(log);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public int clearLogs(){
        try {
            final Dao dao = getDbHelper().getDao(ErrLog.class);
            // Deletes every ErrLog row and returns the number removed, or 0 when the delete fails.
            return dao.deleteBuilder().delete();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return 0;
        }
    }

    /**
     * Called for each failed request that ApiClient broadcasts; the log is uploaded by the next
     * refresh.
     */
    public void handleConnectionError(String task, String statusCode, String errMsg){
        // The task goes in as the title, the message as the content and the status code as the
        // data.
        saveLog(task, errMsg, statusCode);
    }

    public List<ErrLog> getLogs(){
        try {
            final Dao dao = getDbHelper().getDao(ErrLog.class);
            return dao.queryForAll();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return new ArrayList<>();
        }
    }

    public void uploadLogs(){
        if(sending) return;

        // The same fresh manager reads the logs here and clears them after the upload succeeds.
        final NotifyManager manager = new NotifyManager(getContext());
        final List<ErrLog> records = manager.getLogs();

        // With no stored logs, no request is made and the flag is left untouched.
        if(records.isEmpty()) return;

        // Ids are set to null on the queried objects before they go into the payload.
        for(ErrLog r : records) r.setId(null);

        // Checked again after the database read, since another call may have started an upload in
        // the meantime.
        if(sending) return;
        sending = true;

        Map payload = new LinkedHashMap();
        payload.put("records", records);

        new RequestTask( new RequestTask.ContextCallback(context) {

            @Override
            public void onRequestFailed(ApiResult result){
                NotifyManager.sending=false;
                logger.warn("connection error: " + result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result){
                try{
                    String strResult = result.getJsonData();
                    // Returning here still runs the finally block, so sending is reset on every
                    // success path.
                    if (result.empty()) return;

                    // Boolean.valueOf gives true only for the text "true" in any letter case, so
                    // any other reply keeps the logs for the next upload.
                    Boolean success = Boolean.valueOf( strResult );
                    if (!success) return;

                    logger.info("clears err logs");
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The delete runs on its own thread rather than inside the callback.
                            manager.clearLogs();
                        }
                    })).start();
                }catch (Exception e){
                    logger.warn(e.getMessage());
                }finally {
                    NotifyManager.sending=false;
                }
            }
        }, "server.fault.save", payload ).start();
    }

    /**
     * Called as each activity starts: uploads the stored error logs.
     */
    public void refresh(){
        uploadLogs();
    }

    /**
     * Being static, the flag covers every NotifyManager instance; being volatile, writes from
     * callback threads are seen by later callers.
     */
    public static volatile boolean sending;



    /**
     * Receives the isRecom flag from the reply to an item call.
     */
    public interface ReceiptCallback{ public void onDone(boolean isRecom); }

    /**
     * The device's notification settings for the app: whether its notifications are shown.
     */
    public static class NotifySettings {
        public final boolean enabled;

        public NotifySettings(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public void sendItemCall(final Long hid, String fromType, String fromId, final ReceiptCallback callback){
        Map data = new HashMap();
        data.put("hid", hid);
        // fromId and fromType are sent only when they are non-empty.
        if(!StringUtils.isEmpty(fromId)) data.put("fromId", fromId);
        if(!StringUtils.isEmpty(fromType)) data.put("fromType", fromType);

        new RequestTask(new RequestTask.ContextCallback(getContext()) {

            @Override
            public void onRequestFailed(ApiResult result){
                logger.warn("connection error: " + result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result){
                JsonParser jsonParser = new JsonParser();
                boolean done = jsonParser.parse(result.getJsonData()).getAsJsonObject().get("result").getAsBoolean();

                if (callback != null) {
                    // The callback gets isRecom whether or not the reply's result is true, because
                    // it runs before the done check.
                    boolean isRecom = jsonParser.parse(result.getJsonData()).getAsJsonObject().get("isRecom").getAsBoolean();
                    callback.onDone(isRecom);
                }

                if(!done) return;

                logger.info(String.format("item call receipt sent, hid: %d", hid));
            }
        }, "item.behavior.call", data ).start();
    }

    public void sendItemShare(final Long hid, String fromType, String fromId){
        Map data = new HashMap();
        data.put("hid", hid);

        if(!StringUtils.isEmpty(fromId)) data.put("fromId", fromId);
        if(!StringUtils.isEmpty(fromType)) data.put("fromType", fromType);

        new RequestTask( new RequestTask.ContextCallback(getContext()) {

            @Override
            public void onRequestFailed(ApiResult result) {
                logger.warn("connection error: " + result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result){
                boolean done = new JsonParser().parse(result.getJsonData()).getAsJsonObject().get("result").getAsBoolean();

                // A reply whose result is false is not logged.
                if(!done) return;

                logger.info(String.format("item share receipt sent, hid: %d", hid));
            }
        }, "item.behavior.share", data ).start();
    }

    public void handleNotificationIntent(Intent intent){
        if(intent == null) return;
        // Only intents that carry a non-empty nmsg_id string are handled: the click receipt is
        // sent first, then the type dispatch runs.
        if(!intent.hasExtra("nmsg_id")) return;

        String nmsg_id = intent.getStringExtra("nmsg_id");
        if(StringUtils.isEmpty(nmsg_id)) return;

        sendNotificationClick(nmsg_id);
        handleNotification(intent);
    }

    public void handleIntent(Intent intent){
        handleNotificationIntent(intent);
    }

    public void sendNotificationClick(final String id){
        try {
            final Map map = new LinkedHashMap();
            // A non-numeric id makes Long.valueOf throw; the outer catch logs it and no request is
            // sent.
            map.put("id", Long.valueOf(id));

            RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {
                @Override
                public void onRequestFailed(ApiResult result) {
                    logger.warn("connection error: " + result.getMessage());
                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    try{
                        // An empty reply is ignored before any parsing.
                        if (result.empty()) return;

                        boolean done = new JsonParser().parse(result.getJsonData()).getAsJsonObject().get("result").getAsBoolean();
                        if (!done) return;

                        logger.info(String.format("notification clicked receipt sent, id: %s", id));
                    }catch (Exception e){
                        logger.warn(e.getMessage());
                    }
                }
            }, "app.notification.click", map);
            task.start();
        }catch (Exception e){
            logger.warn(e.getMessage());
        }
    }


    public void sendRating(final int flag){
        final Map map = new HashMap();
        // The flag is sent as given and repeated in the success log.
        map.put("flag", flag);

        RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                logger.warn("connection error: " + result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                try{
                    if (result.empty()) return;

                    boolean done = new JsonParser().parse(result.getJsonData()).getAsJsonObject().get("result").getAsBoolean();
                    if (!done) return;

                    logger.info(String.format("rating clicked receipt sent, flag: %d", flag));
                }catch (Exception e){
                    logger.warn(e.getMessage());
                }
            }
        }, "app.rating", map);
        task.start();
    }





    public final void handleNotification(Intent intent){
        if(intent == null) return;
        if(!intent.hasExtra("nmsg_type")) return;

        // The extra is read as an Integer. Types 25, 26 and 27 each log a campaign event with
        // their own title, and any other type is ignored.
        final Integer nmsgType = (Integer) intent.getExtras().get("nmsg_type");

        if (nmsgType != null) {
            switch (nmsgType) {
                case 25:
                    logPushCampaign("追蹤社區新上架物件");
                    break;
                case 26:
                    logPushCampaign("追蹤社區新上架(多筆)物件");
                    break;
                case 27:
                    logPushCampaign("追蹤社區新交易實價");
                    break;
            }
        }
    }


    /**
     * Logs an analytics campaign event with a fixed campaign tag; no push is sent. Does nothing
     * when no Application was supplied.
     */
    public final void logPushCampaign(String itemTitle){
        if(application == null) return;

        ActivityAdapter.PushMessageBuilder pmb = new ActivityAdapter.PushMessageBuilder(application);

        // All three notification types share this campaign tag; only the title passed in differs.
        String tg = "community_new_launch_recall";

        pmb.setData("zennotia_push", "app", tg, itemTitle);

        ActivityAdapter.reportAnalyticsEvent(getContext(), pmb);
    }
}
