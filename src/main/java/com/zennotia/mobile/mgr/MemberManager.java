/*
 * Keeps the signed-in member and several small per-user settings on the device, and sends the
 * member-related requests to the server: password, phone-code, social and app-link login, SMS
 * codes, ads and logout. The member row and the reservation form data are stored as JSON encrypted
 * through CipherUtil. The other settings are plain config rows read and written through
 * FcmTokenManager. Each value is mirrored in a static field guarded by one shared lock, so every
 * instance sees the same cache. Login requests check the server's JSON and pass either a Member or
 * a failure text to a callback; callers then persist a returned Member with saveMember. Logout and
 * clearAllMemberData wipe the member, the notification log, selected config keys, web cookies and
 * storage, and the pending-login row.
 */
package com.zennotia.mobile.mgr;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.MemberWaitLogin;

import app.util.CipherUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All cache fields are static, so a value saved through one MemberManager is returned by getters
 * called on any other instance.
 */
public class MemberManager extends BaseDbManager {
    public static final Logger log = LoggerFactory.getLogger(MemberManager.class);
    /**
     * Single monitor for every lazy load below and for saveFuncData. Being static, it serializes
     * loads across all instances and threads.
     */
    public static final Object lock = new Object();
    /**
     * Decrypted member cached by getMember. It is null both before loading and when no member row
     * exists; memberLoaded tells the two apart.
     */
    public static volatile Member member;
    /**
     * Set true by getMember only after a database read that did not throw. clearAllMemberData
     * resets it, so the next getMember reads the table again.
     */
    public static boolean memberLoaded;
    /**
     * Maps buildFuncKey keys such as "ItemActivity_buy" to a map holding "src" and "accType"
     * strings, as written by saveFuncData.
     */
    public static volatile Map<String, Map<String, String>> instockFuncData;
    public static boolean instockFuncDataLoaded;
    /**
     * Cached "localFcmtoken" config value. getLocalFcmToken stores an empty string here when the
     * row is missing.
     */
    public static volatile String localFcmToken;
    public static boolean localFcmTokenLoaded;
    /**
     * Cached "delActQuestions" config value, set to an empty string when the row is missing.
     */
    public static volatile String delActQuestions;
    public static boolean delActQuestionsLoaded;
    /**
     * Reservation form values decrypted from the Config.RESV_FORM_DATA row. It stays null when no
     * such row exists.
     */
    public static volatile Map<String, Object> resvFormData;
    public static boolean resvFormDataLoaded;
    /**
     * Raw "analyzeIntroEver" config value. Null means hasSeenIntroBefore has not yet recorded a
     * first run.
     */
    public static volatile String introEver;
    public static boolean introEverLoaded;
    /**
     * Parsed "analyzeInfo" JSON. markIntroSeen writes its "intro" marker here.
     */
    public static volatile Map<String, Object> analyzeInfo;
    public static boolean analyzeInfoLoaded;

    /**
     * Removes all WebView cookies and web storage for the app. Any exception is swallowed, so a
     * failure here never stops the caller's remaining cleanup.
     */
    public static void clearWebData(Context context) {
        try {
            // API 22 and later use removeAllCookies plus flush. Older releases go through
            // CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                clearCookies();
            } else {
                clearCookiesLegacy(context);
            }
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
        }
    }

    /**
     * createInstance must run before CookieSyncManager.getInstance can return a manager. sync then
     * pushes the removal from memory to persistent storage.
     */
    public static void clearCookiesLegacy(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Null means no completion callback is wanted. flush then writes the emptied cookie store
        // to disk.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public MemberManager(Context context) {
        super(context);
    }

    /**
     * The returned inner-class object is bound to this manager and uses its database helper.
     */
    public WaitLoginStore newWaitLoginStore() {
        return new WaitLoginStore();
    }

    /**
     * Same as newWaitLoginStore.
     */
    public WaitLoginStore getNewWaitLoginStore() {
        return newWaitLoginStore();
    }

    /**
     * Loads the stored member into the shared cache when the application starts.
     */
    public static void init(Context context) {
        // The manager created here is thrown away; the loaded member stays in the static cache.
        new MemberManager(context).getMember();
    }

    /**
     * True when a member is cached or can be decrypted from the member table. A read or decrypt
     * error makes it false.
     */
    public boolean isLoggedIn() {
        return getMember() != null;
    }

    /**
     * Counts member rows directly instead of using the cache, so the answer follows the table even
     * when decryption would fail. A database error counts as no member.
     */
    public boolean hasMember() {
        try {
            if (getDbHelper().getDao(Member.class).countOf() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    public boolean hasPasswordChangeFlag() {
        try {
            // Counts notiflog rows with messageType 2 whose messageValue equals the stored
            // member's uid cast to text. The subquery takes the first member row, which
            // saveMemberData keeps as the only one.
            if (getDbHelper().getDao(Member.class).queryRawValue("select count(*) from notiflog where messageType=? and messageValue = (select cast(uid as varchar) uid from member limit 1)", String.valueOf(2)) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * No member counts as generic here, while the publishable and sales-ident checks below answer
     * false when no member exists.
     */
    public boolean isGenericMember() {
        Member member = getMember();
        if (member == null) {
            return true;
        }
        return member.isGeneric();
    }

    public boolean isPublishableMember() {
        Member member = getMember();
        if (member == null) {
            return false;
        }
        return member.isPublishable();
    }

    public boolean isSalesIdentMember() {
        Member member = getMember();
        if (member == null) {
            return false;
        }
        return member.isSalesIdent();
    }

    /**
     * Compares long values, so two different Long objects with equal values match. Returns false
     * when no member is stored.
     */
    public boolean isMemberId(Long id) {
        Member member = getMember();
        if (member == null) {
            return false;
        }
        if (member.getId().longValue() == id.longValue()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the stored member and clears the per-user data left from the previous one.
     */
    public void saveMember(Member member) {
        saveMemberData(member, false);
    }

    /**
     * Replaces the member but keeps the notification log, search history, config rows, token and
     * shown notifications.
     */
    public void saveMemberKeepNotifications(Member member) {
        saveMemberData(member, true);
    }

    /**
     * Runs in one transaction on a thread-bound connection: delete every member row, encrypt the
     * member's JSON into its data field, insert the member, and, unless keepNotifications is set,
     * purge per-user rows. The static cache changes only after commit, so a failed write keeps the
     * old cached member. Failures roll back and are only logged.
     */
    public void saveMemberData(Member member, boolean keepNotifications) {
        try {
            Dao<Member, Long> dao = getDbHelper().getDao(Member.class);
            DatabaseConnection conn = dao.startThreadConnection();
            try {
                dao.setAutoCommit(conn, false);
                // The table holds at most one row after this; getMember reads the first row.
                dao.deleteBuilder().delete();
                // getMember later rebuilds the Member by decrypting this field and parsing the
                // JSON.
                member.setData(CipherUtil.encryptDefault(member.toJson()));
                dao.create(member);
                if (!keepNotifications) {
                    dao.updateRaw("delete from notiflog where messageType=?", String.valueOf(2));
                    dao.updateRaw("delete from itemsearchhist");
                    dao.updateRaw("delete from config where key = ? ", "analyzeInfo");
                    dao.updateRaw("delete from config where key = ? ", "instockPopupInfo");
                    // Passing this dao keeps the token delete inside the open transaction. In that
                    // case deleteLocalFcmToken does not commit by itself.
                    deleteLocalFcmToken(dao);
                }
                dao.commit(conn);
                MemberManager.member = member;
            } catch (Exception e) {
                log.error(e.getMessage());
                dao.rollBack(conn);
            } finally {
                dao.endThreadConnection(conn);
            }
            // Runs outside the transaction block, so notification 2 is cancelled whether or not
            // the commit succeeded.
            if (!keepNotifications) {
                ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
            }
        } catch (Exception e2) {
            log.error(e2.getMessage());
        }
    }

    /**
     * Signs the device out locally. One transaction clears the member, the whole notification log,
     * rmsgInfo, search history and the analysis and popup config rows, and sets appState to
     * initApp. Afterwards the FCM token is deleted, all notifications are cancelled, web data is
     * cleared and the pending-login row is removed.
     */
    public void clearAllMemberData() {
        try {
            Dao<Member, Long> dao = getDbHelper().getDao(Member.class);
            DatabaseConnection conn = dao.startThreadConnection();
            try {
                dao.setAutoCommit(conn, false);
                dao.deleteBuilder().delete();
                dao.updateRaw("delete from notiflog");
                dao.updateRaw("delete from config where key=?", "rmsgInfo");
                // The appState row is overwritten rather than deleted, so it still exists
                // afterwards with the value initApp.
                dao.updateRaw("update config set value=? where key=?", "initApp", "appState");
                dao.updateRaw("delete from itemsearchhist");
                dao.updateRaw("delete from config where key = ? ", "analyzeInfo");
                dao.updateRaw("delete from config where key = ? ", "instockPopupInfo");
                dao.commit(conn);
                this.member = null;
                // With the flag cleared, the next getMember reads the now-empty table and returns
                // null.
                memberLoaded = false;
                // Reached only after a successful commit; a rollback skips it.
                new RmsgManager(getContext()).resetCache();
            } catch (Exception e) {
                log.error(e.getMessage());
                dao.rollBack(conn);
            } finally {
                dao.endThreadConnection(conn);
            }
            // Token deletion runs on its own thread, so this method does not wait for it. Errors
            // are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MemberManager.log.debug("delete fcm id");
                        FirebaseMessaging.getInstance().deleteToken();
                    } catch (Exception e) {
                        MemberManager.log.error(e.getMessage());
                    }
                }
            }).start();
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            clearWebData(getContext());
            new WaitLoginStore().clearWaitLogin();
        } catch (Exception e2) {
            log.error(e2.getMessage());
        }
    }

    /**
     * Hex MD5 of the input's bytes in the platform default charset. Sign 1 makes BigInteger treat
     * the digest as positive. The format width is twice the digest length (16 bytes gives
     * "%032x"), and zero padding keeps leading zero bytes, so a digest starting 0x0a prints as
     * "0a…". Returns null only if the digest cannot be computed.
     */
    public String md5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes());
            byte[] digest = messageDigest.digest();
            BigInteger bigInteger = new BigInteger(1, digest);
            return String.format("%0" + (digest.length << 1) + "x", bigInteger);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMemberAccount() {
        Member member = getMember();
        if (member == null) {
            return null;
        }
        return member.getAccount();
    }

    /**
     * Lazily parses the "analyzeInfo" config JSON using a double check on the shared lock. A
     * missing row gives an empty LinkedHashMap, so callers such as markIntroSeen can put into it.
     * On a parse error the previous field value is returned.
     */
    public Map<String, Object> getAnalyzeInfo() {
        if (analyzeInfoLoaded) {
            return analyzeInfo;
        }
        synchronized (lock) {
            if (analyzeInfoLoaded) {
                return analyzeInfo;
            }
            synchronized (lock) {
                try {
                    String json = new FcmTokenManager(getContext()).getConfigValue("analyzeInfo");
                    if (json == null) {
                        analyzeInfo = new LinkedHashMap();
                    } else {
                        Gson gson = new Gson();
                        analyzeInfo = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return analyzeInfo;
        }
    }

    /**
     * Adds "intro" = 1 to the analysis map, updates the cache, then rewrites the whole map as JSON
     * under "analyzeInfo". Gson then stores the 1 as a number, so the key's presence is what
     * shouldShowIntro checks.
     */
    public void markIntroSeen() {
        FcmTokenManager fcmTokenManager = new FcmTokenManager(getContext());
        Map info = getAnalyzeInfo();
        info.put("intro", 1);
        Gson gson = new Gson();
        analyzeInfo = info;
        fcmTokenManager.saveConfig("analyzeInfo", gson.toJson(info));
    }

    /**
     * Reads the raw "analyzeIntroEver" value, which is null when the row is missing;
     * hasSeenIntroBefore treats null as a first run.
     */
    public String getIntroEver() {
        if (introEverLoaded) {
            return introEver;
        }
        synchronized (lock) {
            if (introEverLoaded) {
                return introEver;
            }
            synchronized (lock) {
                try {
                    introEver = new FcmTokenManager(getContext()).getConfigValue("analyzeIntroEver");
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return introEver;
        }
    }

    /**
     * Reads the first Config row whose key is in Config.RESV_FORM_DATA, decrypts its value and
     * parses it as a map. With no row the field is left unchanged, which is null unless
     * saveResvFormData ran.
     */
    public Map<String, Object> getResvFormData() {
        if (resvFormDataLoaded) {
            return resvFormData;
        }
        synchronized (lock) {
            if (resvFormDataLoaded) {
                return resvFormData;
            }
            synchronized (lock) {
                try {
                    Dao<Config, Long> dao = getDbHelper().getDao(Config.class);
                    Config cfg = dao.queryForFirst(dao.queryBuilder().where().in("key", Config.RESV_FORM_DATA).prepare());
                    if (cfg != null) {
                        resvFormData = new Gson().fromJson(CipherUtil.decryptDefault(cfg.getValue()), new TypeToken<Map<String, Object>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return resvFormData;
        }
    }

    /**
     * Stores encrypted JSON, matching the decrypt step in getResvFormData. The cache is updated
     * only after saveConfig returns.
     */
    public void saveResvFormData(Map<String, Object> formData) {
        new FcmTokenManager(getContext()).saveConfig(Config.RESV_FORM_DATA, CipherUtil.encryptDefault(new Gson().toJson(formData)));
        resvFormData = formData;
    }

    /**
     * Lazily loads the member using a double check on the shared lock. Only the encrypted data
     * column is used: it is decrypted and parsed into a new Member, so the result comes from the
     * stored JSON, not from the row's other columns. An empty table still sets memberLoaded, while
     * a database or decrypt error leaves the flag false so the next call retries.
     */
    public Member getMember() {
        if (memberLoaded) {
            return member;
        }
        synchronized (lock) {
            if (memberLoaded) {
                return member;
            }
            synchronized (lock) {
                try {
                    Dao<Member, Long> dao = getDbHelper().getDao(Member.class);
                    // Reads only the first row; saveMemberData keeps a single row.
                    Member data = dao.queryForFirst(dao.queryBuilder().prepare());
                    if (data != null) {
                        member = new Gson().fromJson(CipherUtil.decryptDefault(data.getData()), Member.class);
                    }
                    memberLoaded = true;
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return member;
        }
    }

    /**
     * Lazily parses "instockFuncData" into nested maps. A missing row gives an empty mutable
     * LinkedHashMap, so saveFuncData can add entries to it.
     */
    public Map<String, Map<String, String>> getInstockFuncData() {
        if (instockFuncDataLoaded) {
            return instockFuncData;
        }
        synchronized (lock) {
            if (instockFuncDataLoaded) {
                return instockFuncData;
            }
            synchronized (lock) {
                try {
                    String json = new FcmTokenManager(getContext()).getConfigValue("instockFuncData");
                    if (json == null) {
                        instockFuncData = new LinkedHashMap();
                    } else {
                        Gson gson = new Gson();
                        instockFuncData = gson.fromJson(json, new TypeToken<Map<String, Map<String, String>>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return instockFuncData;
        }
    }

    /**
     * Returns the saved entry for a screen class and button, or null when none was recorded. For
     * example, a class named ItemActivity and button "buy" looks up "ItemActivity_buy".
     */
    public Map<String, String> getInstockFunc(Class cls, String buttonId) {
        Map<String, Map<String, String>> funcData = getInstockFuncData();
        String key = buildFuncKey(cls, buttonId);
        if (funcData.keySet().contains(key)) {
            return funcData.get(key);
        }
        return null;
    }

    /**
     * Holds the lock for the whole read, change and write, so two concurrent saves cannot drop
     * each other's entries. Numbers are stored as strings: source 3 and accountType 1 become
     * {"src":"3","accType":"1"}. The full map is then rewritten as JSON.
     */
    public void saveFuncData(Class cls, String buttonId, int source, int accountType) {
        synchronized (lock) {
            FcmTokenManager fcmTokenManager = new FcmTokenManager(getContext());
            String key = buildFuncKey(cls, buttonId);
            Map<String, Map<String, String>> funcData = getInstockFuncData();
            // Removing first makes a re-saved key move to the end of an insertion-ordered map
            // instead of keeping its old position.
            if (funcData.containsKey(key)) {
                funcData.remove(key);
            }
            Map<String, String> data = new HashMap<>();
            data.put("src", String.valueOf(source));
            data.put("accType", String.valueOf(accountType));
            funcData.put(key, data);
            Gson gson = new Gson();
            instockFuncData = funcData;
            fcmTokenManager.saveConfig("instockFuncData", gson.toJson(funcData));
        }
    }

    /**
     * Uses the simple name only, so same-named classes in different packages produce the same key.
     */
    public final String buildFuncKey(Class cls, String buttonId) {
        return String.format("%s_%s", cls.getSimpleName(), buttonId);
    }

    /**
     * A missing row is cached as an empty string, so null comes back only if the first read
     * failed.
     */
    public String getDelActQuestions() {
        String questions;
        if (delActQuestionsLoaded) {
            return delActQuestions;
        }
        synchronized (lock) {
            if (delActQuestionsLoaded) {
                return delActQuestions;
            }
            synchronized (lock) {
                try {
                    String value = new FcmTokenManager(getContext()).getConfigValue("delActQuestions");
                    if (value == null) {
                        questions = "";
                    } else {
                        questions = value;
                    }
                    delActQuestions = questions;
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return delActQuestions;
        }
    }

    /**
     * Saves the value to the cache and config. An empty or null value then also deletes the config
     * row. Errors are logged only at debug level.
     */
    public void setDelActQuestions(String value) {
        try {
            FcmTokenManager fcmTokenManager = new FcmTokenManager(getContext());
            delActQuestions = value;
            fcmTokenManager.saveConfig("delActQuestions", value);
            if (StringUtils.isEmpty(value)) {
                // A null dao makes deleteDelActQuestions open and commit its own transaction.
                deleteDelActQuestions(null);
            }
        } catch (Exception e) {
            log.debug(String.format("==>e.getMessage(): %s", e.getMessage()));
        }
    }

    /**
     * A missing "localFcmtoken" row is cached as an empty string, so null comes back only if the
     * read failed.
     */
    public String getLocalFcmToken() {
        String token;
        if (localFcmTokenLoaded) {
            return localFcmToken;
        }
        synchronized (lock) {
            if (localFcmTokenLoaded) {
                return localFcmToken;
            }
            synchronized (lock) {
                try {
                    String value = new FcmTokenManager(getContext()).getConfigValue("localFcmtoken");
                    if (value == null) {
                        token = "";
                    } else {
                        token = value;
                    }
                    localFcmToken = token;
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            return localFcmToken;
        }
    }

    /**
     * Not wrapped in try, so an exception from saveConfig reaches the caller, unlike
     * setDelActQuestions. An empty value also removes the row.
     */
    public void setLocalFcmToken(String value) {
        FcmTokenManager fcmTokenManager = new FcmTokenManager(getContext());
        localFcmToken = value;
        fcmTokenManager.saveConfig("localFcmtoken", value);
        if (StringUtils.isEmpty(value)) {
            deleteLocalFcmToken(null);
        }
    }

    /**
     * With a caller's dao, the delete joins the caller's open transaction and the caller commits
     * it. With null, the method opens a thread connection, turns off auto-commit and commits by
     * itself. Errors are swallowed.
     */
    public void deleteLocalFcmToken(Dao<Member, Long> dao) {
        boolean hasDao = dao != null;
        try {
            DatabaseConnection conn = null;
            // Without a caller-supplied dao, run in an own transaction
            if (!hasDao) {
                Dao<Member, Long> ownDao = getDbHelper().getDao(Member.class);
                conn = ownDao.startThreadConnection();
                ownDao.setAutoCommit(conn, false);
                dao = ownDao;
            }
            dao.updateRaw("delete from config where key = ? ", "localFcmtoken");
            // conn is set only on the own-transaction path, so a caller's transaction is never
            // committed here.
            if (conn != null) {
                dao.commit(conn);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as deleteLocalFcmToken, for the "delActQuestions" config row.
     */
    public void deleteDelActQuestions(Dao<Member, Long> dao) {
        boolean hasDao = dao != null;
        try {
            DatabaseConnection conn = null;
            if (!hasDao) {
                Dao<Member, Long> ownDao = getDbHelper().getDao(Member.class);
                conn = ownDao.startThreadConnection();
                ownDao.setAutoCommit(conn, false);
                dao = ownDao;
            }
            dao.updateRaw("delete from config where key = ? ", "delActQuestions");
            if (conn != null) {
                dao.commit(conn);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the stored member's current data from the server, like reloginMember.
     */
    public void loadMember(MemberCallback callback) {
        // Without a stored member, the callback gets the login-required message from resources and
        // no request is sent.
        Member member = getMember();
        if (member == null) {
            callback.onResult(null, getContext().getString(com.zennotia.mobile.R.string.msg_login_required));
            return;
        }
        // login=false sends the stored email and hash to the data endpoint. The returned member is
        // not saved here.
        requestLogin(member.getEmail(), member.getEncPass(), null, false, null, callback, false);
    }

    /**
     * The callback may be null; with no stored member, the call then ends without any notice.
     */
    public void reloginMember(MemberResultHandler callback) {
        Member member = getMember();
        if (member == null) {
            if (callback != null) {
                callback.onResult(null, "data not found");
                return;
            }
            return;
        }
        // Sends the stored email and hash as a data request (login=false), the same request
        // loadMember makes.
        reloginWithCredentials(member.getEmail(), member.getEncPass(), callback);
    }

    /**
     * MemberResultHandler implements MemberCallback, so it goes straight to requestLogin, which
     * targets the data endpoint.
     */
    public void reloginWithCredentials(String email, String encPass, final MemberResultHandler callback) {
        requestLogin(email, encPass, null, false, null, callback, false);
    }

    /**
     * Uses email mode with no ident or fromFlow. The callback may be null when no member is
     * stored.
     */
    public void loginWithStoredCredentials(final MemberCallback callback) {
        Member member = getMember();
        if (member == null) {
            if (callback != null) {
                callback.onResult(null, "data not found");
                return;
            }
            return;
        }
        loginWithCredentials(member.getEmail(), member.getEncPass(), null, false, null, callback);
    }

    public void loginWithCredentials(String account, String encPass, String ident, boolean withTel, String fromFlow, final MemberCallback callback) {
        // login=true selects the login endpoint instead of the data endpoint.
        requestLogin(account, encPass, ident, withTel, fromFlow, callback, true);
    }

    /**
     * Sends the social type and the login fields, as a nested map, to "member.social.auth". The
     * context must be an Activity because of the cast. The response is checked the same way as in
     * requestLogin.
     */
    public void loginWithSocial(String socialType, final SocialLoginData data, final SocialLoginCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", socialType);
        params.put("data", data.toMap());
        new RequestTask(new RequestTask.ContextCallback((Activity) getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                if (callback != null) {
                    // DNS failures ("Unable to resolve host …") and messages containing "timeout"
                    // are replaced by a localized resource string; other messages pass through
                    // unchanged.
                    String errMsg = result.getMessage().matches("^Unable\\sto\\sresolve\\shost.+|.*timeout.*") ? getContext().getString(2131952136) : result.getMessage();
                    callback.onResult(null, errMsg);
                }
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (callback != null) {
                    String failMessage = null;
                    // Checks run in order and the first failure wins: status code, a literal
                    // "false" body, an empty body, then the JSON fields. For example, errMsg
                    // "locked" with result true still fails with "locked".
                    if (!result.scOk()) {
                        failMessage = "incorrect status code";
                    } else if ("false".equals(result.getJsonData())) {
                        failMessage = "failed";
                    } else if (result.empty()) {
                        failMessage = "incorrect data";
                    } else {
                        JsonObject jsonData = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
                        boolean loginResult = jsonData.getAsJsonPrimitive("result").getAsBoolean();
                        String errMsg = jsonData.getAsJsonPrimitive("errMsg").getAsString();
                        if (!StringUtils.isEmpty(errMsg)) {
                            failMessage = errMsg;
                        } else if (!loginResult) {
                            failMessage = "result is false";
                        } else if (!jsonData.has("member")) {
                            failMessage = "member is empty";
                        } else {
                            Member member = new Gson().fromJson(jsonData.get("member"), Member.class);
                            // Only status "Y" is accepted; any other value, such as "N", gives
                            // "forbidden".
                            if (!member.getStatus().equals("Y")) {
                                failMessage = "forbidden";
                            } else {
                                callback.onResult(member, null);
                                return;
                            }
                        }
                    }
                    callback.onResult(null, failMessage);
                }
            }
        }, "member.social.auth", params).execute();
    }

    /**
     * An empty token answers (null, null) at once, with no request. Every failure path also
     * answers (null, null), so callers cannot tell an error from a refused login. The context is
     * not cast to Activity here.
     */
    public void loginWithAppLinkToken(String token, final MemberCallback callback) {
        if (StringUtils.isEmpty(token)) {
            callback.onResult(null, null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        new RequestTask(new RequestTask.ContextCallback(getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                // callback is not checked for null on this path.
                callback.onResult(null, null);
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (callback == null) {
                    return;
                }
                String jsonStr = result.getJsonData();
                JsonObject jsonObj = new JsonParser().parse(jsonStr).getAsJsonObject();
                boolean loginResult = jsonObj.getAsJsonPrimitive("result").getAsBoolean();
                if (!StringUtils.isEmpty(jsonObj.getAsJsonPrimitive("errMsg").getAsString())) {
                    callback.onResult(null, null);
                    return;
                }
                if (!loginResult) {
                    callback.onResult(null, null);
                    return;
                }
                if (!jsonObj.has("member")) {
                    callback.onResult(null, null);
                    return;
                }
                Member member = new Gson().fromJson(jsonObj.get("member"), Member.class);
                if (!member.getStatus().equals("Y")) {
                    callback.onResult(null, null);
                    return;
                }
                callback.onResult(member, null);
            }
        }, "app.member.applink.token", params).start();
    }

    /**
     * Shared by the password, phone-code and stored-credential logins. The value sent is placed
     * both in the parameters and in an "encPass" header.
     */
    public final void requestLogin(String account, String encPass, String ident, boolean withTel, String fromFlow, final MemberCallback callback, boolean login) {
        // Plain passwords are hashed; 32 chars or more is taken as already hashed
        String hashedPass = (withTel || encPass.length() >= 32) ? encPass : md5(encPass);
        Map<String, Object> params = new LinkedHashMap<>();
        // Phone mode sends "tel" and "code"; otherwise "email" and "encPass" are sent. Example: a
        // six-character plain password is hashed to 32 hex characters, while a stored 32-character
        // hash is sent unchanged.
        params.put(withTel ? "tel" : "email", account);
        params.put(withTel ? "code" : "encPass", hashedPass);
        // An empty ident or "user" is left out of the request.
        if (!StringUtils.isEmpty(ident) && !ident.equals("user")) {
            params.put("ident", ident);
        }
        if (!StringUtils.isEmpty(fromFlow)) {
            params.put("fromFlow", fromFlow);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("encPass", hashedPass);
        // The login flag picks the endpoint: "app.member.login" when true, "app.member.getdata"
        // when false.
        new RequestTask(new RequestTask.ContextCallback((Activity) getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                if (callback != null) {
                    String errMsg = result.getMessage().matches("^Unable\\sto\\sresolve\\shost.+|.*timeout.*") ? getContext().getString(2131952136) : result.getMessage();
                    callback.onResult(null, errMsg);
                }
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (callback != null) {
                    String failMessage = null;
                    if (!result.scOk()) {
                        failMessage = "incorrect status code";
                    } else if ("false".equals(result.getJsonData())) {
                        failMessage = "failed";
                    } else if (result.empty()) {
                        failMessage = "incorrect data";
                    } else {
                        JsonObject jsonData = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
                        boolean loginResult = jsonData.getAsJsonPrimitive("result").getAsBoolean();
                        String errMsg = jsonData.getAsJsonPrimitive("errMsg").getAsString();
                        if (!StringUtils.isEmpty(errMsg)) {
                            failMessage = errMsg;
                        } else if (!loginResult) {
                            failMessage = "result is false";
                        } else if (!jsonData.has("member")) {
                            failMessage = "member is empty";
                        } else {
                            Member member = new Gson().fromJson(jsonData.get("member"), Member.class);
                            if (!member.getStatus().equals("Y")) {
                                failMessage = "forbidden";
                            } else {
                                callback.onResult(member, null);
                                return;
                            }
                        }
                    }
                    callback.onResult(null, failMessage);
                }
            }
        }, login ? "app.member.login" : "app.member.getdata", params, headers).execute();
    }

    /**
     * Parses member JSON passed in directly. A status other than "Y", or any parse failure,
     * including a null Member from empty input, gives (null, null).
     */
    public void parseLoginResponse(String jsonStr, final MemberCallback callback) {
        try {
            Member member = new Gson().fromJson(jsonStr, Member.class);
            if (!member.getStatus().equals("Y")) {
                callback.onResult(null, null);
                return;
            }
            callback.onResult(member, null);
        } catch (Exception e) {
            callback.onResult(null, null);
        }
    }

    /**
     * Local data is cleared whether the server call fails, returns an empty body or returns result
     * false. The text passed to onLogout is null only when the server answers result true.
     */
    public void logout(final LogoutCallback callback) {
        new RequestTask(new RequestTask.ContextCallback((Activity) getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                finish(result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (result.empty()) {
                    finish("logout failed");
                } else {
                    finish(new JsonParser().parse(result.getJsonData()).getAsJsonObject().get("result").getAsBoolean() ? null : "logout failed");
                }
            }

            // Runs on every outcome, so clearAllMemberData always runs before the callback.
            public void finish(String error) {
                if (error != null) {
                    MemberManager.log.error(error);
                }
                clearAllMemberData();
                if (callback != null) {
                    callback.onLogout(error);
                }
            }
        }, "app.member.logout", null).withTimeout(0).start();
    }

    /**
     * Field names are snake_case because toMap serializes them through Gson by field name, and
     * those names become the keys of the social request.
     */
    public static class SocialLoginData {
        String social_uid;
        String email;
        String name;
        String given_name;
        String family_name;
        String picture_url;
        String token;
        String fromFlow;

        public SocialLoginData(String social_uid, String email, String name, String given_name, String family_name, String picture_url, String token, String fromFlow) {
            this.social_uid = social_uid;
            this.email = email;
            this.name = name;
            this.given_name = given_name;
            this.family_name = family_name;
            this.picture_url = picture_url;
            this.token = token;
            this.fromFlow = fromFlow;
        }

        /**
         * Round-trips through JSON to produce a Map. Gson leaves null fields out by default, so
         * absent values are not sent.
         */
        public Map<String, Object> toMap() {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(this), new TypeToken<Map<String, Object>>() {
            }.getType());
        }
    }

    /**
     * Receives the parsed ad map, or an error text from fetchAds.
     */
    public interface AdCallback {
        void onResult(Map ads, String errMsg);
    }

    /**
     * errMsg is null when the server confirmed the logout.
     */
    public interface LogoutCallback {
        void onLogout(String errMsg);
    }

    /**
     * Exactly one of member and errMsg is set on success; several failure paths pass (null, null).
     */
    public interface MemberCallback {
        void onResult(Member member, String errMsg);
    }

    /**
     * Adapter whose onMemberResult does nothing by default, so subclasses override only what they
     * need.
     */
    public static abstract class MemberResultHandler implements MemberCallback {
        @Override
        public void onResult(Member member, String failMessage) {
            onMemberResult(member, failMessage);
        }

        public void onMemberResult(Member member, String failMessage) {}
    }

    /**
     * Adapter that forwards every result to onLoaded, which subclasses must implement.
     */
    public static abstract class MemberLoadHandler implements MemberCallback {
        @Override
        public void onResult(Member member, String errMsg) {
            onLoaded(member, errMsg);
        }

        public abstract void onLoaded(Member member, String errMsg);
    }

    /**
     * Receives either the server's message or an error text from sendSmsCode.
     */
    public interface SmsCallback {
        void onSend(String message, String errMsg);
    }

    /**
     * Same shape as MemberCallback but a separate type, used by loginWithSocial.
     */
    public interface SocialLoginCallback {
        void onResult(Member member, String errMsg);
    }

    /**
     * Holds at most one pending-login row in the MemberWaitLogin table. The row is stored
     * encrypted like the member row and read back as a Member.
     */
    public class WaitLoginStore {
        /**
         * Stays null if getDao failed; each method's resulting exception is then caught and
         * logged.
         */
        public Dao<MemberWaitLogin, Long> waitLoginDao = null;

        public WaitLoginStore() {
            try {
                this.waitLoginDao = MemberManager.this.getDbHelper().getDao(MemberWaitLogin.class);
            } catch (Exception e) {
                MemberManager.log.error(e.getMessage());
            }
        }

        /**
         * In one transaction, deletes any existing row, encrypts the entity's JSON into its data
         * field and inserts it. Failures roll back and are logged.
         */
        public void saveWaitLogin(MemberWaitLogin member) {
            try {
                DatabaseConnection conn = this.waitLoginDao.startThreadConnection();
                try {
                    this.waitLoginDao.setAutoCommit(conn, false);
                    this.waitLoginDao.deleteBuilder().delete();
                    member.setData(CipherUtil.encryptDefault(member.toJson()));
                    this.waitLoginDao.create(member);
                    this.waitLoginDao.commit(conn);
                } catch (Exception e) {
                    MemberManager.log.error(e.getMessage());
                    this.waitLoginDao.rollBack(conn);
                } finally {
                    this.waitLoginDao.endThreadConnection(conn);
                }
            } catch (Exception e2) {
                MemberManager.log.error(e2.getMessage());
            }
        }

        /**
         * Deletes every pending-login row in a transaction; clearAllMemberData calls it on logout.
         */
        public void clearWaitLogin() {
            try {
                DatabaseConnection conn = this.waitLoginDao.startThreadConnection();
                try {
                    this.waitLoginDao.setAutoCommit(conn, false);
                    this.waitLoginDao.deleteBuilder().delete();
                    this.waitLoginDao.commit(conn);
                } catch (Exception e) {
                    MemberManager.log.error(e.getMessage());
                    this.waitLoginDao.rollBack(conn);
                } finally {
                    this.waitLoginDao.endThreadConnection(conn);
                }
            } catch (Exception e2) {
                MemberManager.log.error(e2.getMessage());
            }
        }

        /**
         * Same as saveWaitLogin.
         */
        public void save(MemberWaitLogin member) {
            saveWaitLogin(member);
        }

        /**
         * Same as loadWaitLoginMember.
         */
        public Member getStoredItem() {
            return loadWaitLoginMember();
        }

        /**
         * Same as loadWaitLoginMember.
         */
        public Member get() {
            return loadWaitLoginMember();
        }

        /**
         * Reads the first row, decrypts its data and parses it as a Member, not as
         * MemberWaitLogin. An empty table gives a null entity; the resulting exception is logged
         * and null is returned.
         */
        public Member loadWaitLoginMember() {
            try {
                DatabaseConnection conn = this.waitLoginDao.startThreadConnection();
                try {
                    Member entity = this.waitLoginDao.queryBuilder().queryForFirst();
                    return new Gson().fromJson(CipherUtil.decryptDefault(entity.getData()), Member.class);
                } catch (Exception e) {
                    MemberManager.log.error(e.getMessage());
                    this.waitLoginDao.rollBack(conn);
                } finally {
                    this.waitLoginDao.endThreadConnection(conn);
                }
            } catch (Exception e2) {
                MemberManager.log.error(e2.getMessage());
            }
            return null;
        }
    }

    /**
     * Sends tel plus optional ident and fromFlow to "app.member.login.sendsms". Any non-null ident
     * is sent, including "user", unlike requestLogin.
     */
    public void sendSmsCode(String tel, String ident, String fromFlow, final SmsCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("tel", tel);
        if (ident != null) {
            params.put("ident", ident);
        }
        if (!StringUtils.isEmpty(fromFlow)) {
            params.put("fromFlow", fromFlow);
        }
        new RequestTask(new RequestTask.ContextCallback((Activity) getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                finish(result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                // An empty body reports "incorrect data" through onSend.
                if (result.empty()) {
                    callback.onSend(null, "incorrect data");
                    return;
                }
                JsonObject jsonObject = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
                // For example, result false with message "retry in 60" matches the pattern below
                // (characters that are neither digits nor '+', then trailing digits) and reaches
                // onSend as a message. "invalid number" does not match and becomes an error.
                boolean sent = jsonObject.getAsJsonPrimitive("result").getAsBoolean();
                String message = jsonObject.getAsJsonPrimitive("message").getAsString();
                // A message ending in digits is passed on as a result even when result is false
                if (!sent && !message.matches("^[^\\d+]+\\d+$")) {
                    finish(message);
                    return;
                }
                callback.onSend(message, null);
            }

            public void finish(String errMsg) {
                if (callback != null) {
                    callback.onSend(null, errMsg);
                }
            }
        }, "app.member.login.sendsms", params).execute();
    }

    /**
     * Posts empty parameters to "ad.index" and parses a non-empty body as a map. An empty result
     * gives (null, null), and a request failure passes its message.
     */
    public void fetchAds(final AdCallback callback) {
        new RequestTask(new RequestTask.ContextCallback((Activity) getContext()) {
            @Override
            public void onRequestFailed(ApiResult result) {
                finish(result.getMessage());
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (result.empty()) {
                    callback.onResult(null, null);
                    return;
                }
                Map ads = null;
                String adsJson = result.getJsonData();
                if (!StringUtils.isEmpty(adsJson)) {
                    ads = new Gson().fromJson(adsJson, new TypeToken<Map<String, Object>>() {
                    }.getType());
                }
                callback.onResult(ads, null);
            }

            public void finish(String errMsg) {
                if (callback != null) {
                    callback.onResult(null, errMsg);
                }
            }
        }, "ad.index", new HashMap()).execute();
    }

    /**
     * The default call records the intro as shown, so the first call returns true and later calls
     * return false.
     */
    public boolean shouldShowIntro() {
        return shouldShowIntro(true);
    }

    /**
     * With markShown false, the caller can ask without recording anything, and the answer stays
     * true until markIntroSeen runs.
     */
    public boolean shouldShowIntro(boolean markShown) {
        Map<String, Object> data = getAnalyzeInfo();
        if (data != null && data.containsKey("intro")) {
            return false;
        }
        if (markShown) {
            markIntroSeen();
        }
        return true;
    }

    /**
     * The first call finds no stored value, writes "1" and returns false. Later calls, including
     * after a restart, return true because the config row now exists.
     */
    public boolean hasSeenIntroBefore() {
        if (getIntroEver() == null) {
            FcmTokenManager fcmTokenManager = new FcmTokenManager(getContext());
            introEver = "1";
            fcmTokenManager.saveConfig("analyzeIntroEver", "1");
            return false;
        }
        return true;
    }
}
