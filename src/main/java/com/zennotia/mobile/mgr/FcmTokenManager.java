/*
 * Reads and writes app-state flags such as appState, introStep, privPol and fcm through ORMLite,
 * and registers the Firebase push token with the "app.user.initial" API. refreshToken uploads a
 * locally saved token directly. Without one, it starts a thread that posts a Firebase getToken
 * request to the main thread, and the fetched token is uploaded through sendTokenStatic.
 * uploadToken records the token in currentToken before sending. Success sets appState to startUsed
 * and saves the token locally, while any failure clears both token values and resets appState to
 * initApp.
 */
package com.zennotia.mobile.mgr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Keeps app-state flags as key/value rows in the config table and registers the push token with
 * the server. currentToken is static, so every instance shares it.
 */
public class FcmTokenManager extends BaseDbManager {
    /**
     * Assigned before the upload finishes, so sendTokenIfChanged drops a repeated token even while
     * the first request is still in flight. It is set back to null on failure so the same token
     * can be sent again.
     */
    public static volatile String currentToken;

    public FcmTokenManager(Context ctx) {
        super(ctx);
    }

    public interface TokenCallback {
        void onResult(String token, String errMsg);
    }

    /**
     * Lets the nested fetch callback upload through the manager captured by FcmTokenRunnable; it
     * adds nothing beyond calling uploadToken directly.
     */
    public static void sendTokenStatic(FcmTokenManager manager, String token, TokenCallback callback) {
        manager.uploadToken(token, callback);
    }

    /**
     * Runs on the worker thread started by refreshToken and only hands FetchTokenRunnable to the
     * main thread, where the Firebase request is made.
     */
    class FcmTokenRunnable implements Runnable {
        private final FcmTokenManager tokenManager;
        private final TokenCallback callback;

        public FcmTokenRunnable(FcmTokenManager tokenManager, TokenCallback callback) {
            super();
            this.tokenManager = tokenManager;
            this.callback = callback;
        }

        @Override
        public void run() {
            Runnable r = new FetchTokenRunnable(this);
            Context ctx = tokenManager.context;
            // An Activity context posts through runOnUiThread; any other context uses a Handler
            // bound to the main looper.
            if (ctx instanceof Activity) {
                Activity ar = (Activity) ctx;
                ar.runOnUiThread(r);
            }
            else {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(r);
            }
        }

        class FetchTokenRunnable implements Runnable {
            private final FcmTokenRunnable fcmTokenRunnable;

            public FetchTokenRunnable(FcmTokenRunnable fcmTokenRunnable) {
                super();
                this.fcmTokenRunnable = fcmTokenRunnable;
            }

            @Override
            public void run() {
                // With an Activity context the listener is registered with an Activity scope, so
                // Play Services drops it when that Activity stops and no result is delivered.
                Context ctx = fcmTokenRunnable.tokenManager.getContext();
                if (ctx instanceof Activity) {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener((Activity) ctx, new FetchTokenCallback(this));
                }
                else {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new FetchTokenCallback(this));
                }
            }

            class FetchTokenCallback implements OnCompleteListener<String> {
                private final FetchTokenRunnable fetchRunnable;

                public FetchTokenCallback(FetchTokenRunnable runnable) {
                    super();
                    fetchRunnable = runnable;
                }

                @Override
                public void onComplete(Task<String> task) {
                    // A fetched token is always uploaded, even if it equals currentToken. On
                    // failure the callback gets a null token and the exception message.
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        sendTokenStatic(fetchRunnable.fcmTokenRunnable.tokenManager, token, fetchRunnable.fcmTokenRunnable.callback);
                    }
                    else {
                        if (fetchRunnable.fcmTokenRunnable.callback != null) {
                            fetchRunnable.fcmTokenRunnable.callback.onResult(null, task.getException().getMessage());
                        }
                    }
                }
            }
        }
    }

    public final Logger logger = LoggerFactory.getLogger(FcmTokenManager.class);

    /**
     * One-time step guarded by the "fcm" row: once that row exists, the method returns at once.
     * Otherwise it writes fcm=1 and resets appState to initApp in one transaction on a thread
     * connection. On error the transaction is rolled back and, like every other error here, only
     * logged.
     */
    public void migrateToFcmToken() {
        try {
            Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);

            Config config = dao.queryForFirst(dao.queryBuilder().where().in("key", "fcm").prepare());

            boolean hasMigrate = false;

            if (config != null) {
                hasMigrate = true;
            }


            if (hasMigrate) {
                return;
            }

            DatabaseConnection conn = dao.startThreadConnection();
            try {
                dao.setAutoCommit(conn, false);

                // update config
                dao.updateRaw("insert or replace into config (id, key, value) values ((select id from config where key = ?), ?, ?)", "fcm", "fcm", "1");

                // update appState (use fcm)
                dao.updateRaw("insert or replace into config (id, key, value) values ((select id from config where key = ?), ?, ?)", "appState", "appState", "initApp");

                // A single commit keeps the two rows together: either both are written or, after
                // rollBack, neither is.
                dao.commit(conn);

                logger.info("migrates to fcm token");
            }
            catch (Exception ex) {
                logger.error(ex.getMessage());

                dao.rollBack(conn);
            }
            finally {
                // Runs after either commit or rollback, so the thread connection is released on
                // both paths.
                dao.endThreadConnection(conn);
            }
        }
        catch (Exception ex) {
            // no need action
            logger.error(ex.getMessage());
        }
    }

    /**
     * A missing appState row counts as "initApp" and is written back so later reads find it. A
     * failing DAO or query leaves the result null.
     */
    public String getAppState() {
        String rslt = null;

        try {
            Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);

            Config config = dao.queryForFirst(dao.queryBuilder().where().in("key", "appState").prepare());

            if (config == null) {
                rslt = "initApp";

                setAppState(rslt);
            }
            else {
                rslt = config.getValue();
            }
        }
        catch (Exception ex) {
            // no need action
            logger.error(ex.getMessage());
        }

        return rslt;
    }

    /**
     * Returns null both when no introStep row exists and when the lookup fails.
     */
    public String getIntroStep() {
        try {
            Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);

            Config config = dao.queryForFirst(dao.queryBuilder().where().in("key", "introStep").prepare());

            if (config != null) {
                return config.getValue();
            }
        }
        catch (Exception ex) {
            // no need action
            logger.error(ex.getMessage());
        }

        return null;
    }

    /**
     * Only the exact value "1", which acceptPrivacyPolicy writes, counts as accepted. A missing
     * row, a read error or any other value gives false.
     */
    public boolean isPrivacyPolicyAccepted() {
        String val = getConfigValue("privPol");

        if (val == null) {
            return false;
        }

        return val.equals("1");
    }

    public void setAppState(String appState) {
        saveConfig("appState", appState);
    }

    public void saveConfig(String key, String val) {
        // The subselect finds the id of the row that already has this key, so insert or replace
        // overwrites that row instead of adding a second one. For a new key the subselect yields
        // NULL.
        String s = "insert or replace into config (id, key, value) values ((select id from config where key = ?), ?, ?)";

        try {
            Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);

            // The key is bound twice: once for the id lookup and once as the stored key column.
            // Failures are logged, not thrown.
            dao.updateRaw(s, key, key, val);
        }
        catch (Exception ex) {
            // no need action
            logger.error(ex.getMessage());
        }
    }

    public void setIntroStep(String introStep) {
        saveConfig("introStep", introStep);
    }

    /**
     * Compares only with the in-memory currentToken, not the locally saved token. Until
     * uploadToken has run in this process, every call uploads.
     */
    public void sendTokenIfChanged(String token, TokenCallback callback) {
        if (currentToken != null && currentToken.equals(token)) {
            logger.info("same fcm token, drop");

            return;
        }

        uploadToken(token, callback);
    }

    /**
     * A saved token skips Firebase entirely and is uploaded as is. An empty or missing one
     * triggers a fresh fetch on a new thread for each call, and its outcome reaches the same
     * callback.
     */
    public void refreshToken(TokenCallback callback) {
        MemberManager mm = new MemberManager(getContext());

        String token = mm.getLocalFcmToken();

        if (StringUtils.isEmpty(token)) {
            Thread thdFcmToken = new Thread(new FcmTokenRunnable(this, callback));
            thdFcmToken.start();
        }
        else {
            uploadToken(token, callback);
        }
    }

    public final synchronized void uploadToken(final String token, final TokenCallback callback) {
        final MemberManager memberManager = new MemberManager(getContext());

        currentToken = token;

        Map<String, Object> params = new LinkedHashMap<String, Object>();

        params.put("service_token", token);

        new RequestTask(new RequestTask.ContextCallback(context) {
            @Override
            public void onRequestFailed(ApiResult result) {
                fail(token, String.format("send gcm id failed: %s", result.getMessage()));
            }

            // Shared failure path: forgets the token both in memory and in MemberManager, resets
            // appState to initApp, reports the attempted token together with the message, and
            // clears the stored delete-account questionnaire. Unlike a failed Firebase fetch, the
            // callback gets a non-null token here.
            public void fail(String prepareToken, String errMsg) {
                logger.error(errMsg);

                currentToken = null;

                memberManager.setLocalFcmToken(null);

                setAppState("initApp");

                if (callback != null) {
                    callback.onResult(prepareToken, errMsg);
                }

                // clean question
                memberManager.setDelActQuestions(null);
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                // An empty response body is handled as a failure, not as a success.
                if (result.empty()) {
                    fail(token, "empty data, drop");

                    return;
                }

                String json = result.getJsonData();

                JsonObject rootObj = new JsonParser().parse(json).getAsJsonObject();

                boolean rslt = rootObj.get("result").getAsBoolean();

                if (rslt) {
                    setAppState("startUsed");

                    memberManager.setLocalFcmToken(token);

                    if (callback != null) {
                        callback.onResult(token, null);
                    }

                    // keep question
                    memberManager.setDelActQuestions(rootObj.has("deleteAccountQuestionnaire") ? rootObj.get("deleteAccountQuestionnaire").toString() : null);
                }
                else {
                    fail(token, "send fcm id result is false");
                }
            }
        }, "app.user.initial", params).execute();
    }

    public void acceptPrivacyPolicy() {
        saveConfig("privPol", "1");
    }

    /**
     * Returns the value of the first row with this key, or null when none exists or the lookup
     * fails.
     */
    public String getConfigValue(String key) {
        try {
            Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);

            Config config = dao.queryForFirst(dao.queryBuilder().where().in("key", key).prepare());

            if (config != null) {
                return config.getValue();
            }
        }
        catch (Exception ex) {
            // no need action
            logger.error(ex.getMessage());
        }

        return null;
    }
}
