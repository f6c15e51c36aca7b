/*
 * Keeps the messaging credentials JSON (server, clientId, username, checksum) encrypted in the
 * config table, and mirrors the decrypted text in a static cache shared by all instances.
 * loadRmsgInfo fills the cache once under the shared lock. saveRmsgInfo and clearRmsgInfo write or
 * delete the row and update or reset the cache under the same lock. requestSignup returns stored
 * credentials at once or fetches them from the server, saves them and reports through
 * SignupCallback, and the static getters read fields out of that JSON.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.CipherUtil;

public class RmsgManager extends BaseDbManager {
	public final Logger log = LoggerFactory.getLogger(RmsgManager.class);
	/**
	 * Static, so database reads and writes of the rmsgInfo row and the cache fields are serialized
	 * across every manager instance.
	 */
	public static final Object lock = new Object();
	public static volatile String cachedInfo;
	/**
	 * Set only after the query succeeds, so a missing row still counts as loaded while an
	 * exception leaves it false and the next call queries again.
	 */
	public static boolean infoLoaded;
	
	public interface SignupCallback {
		/**
		 * Receives the JSON with a null reason on success, or a null JSON with a reason text such
		 * as "empty" or "clientId not found" on failure.
		 */
		void onResult(String json, String reason);
	}
	
	/**
	 * <pre>
	 * JSON Structure: {
	 *   mqttServer: {
	 *     host: '<host>',
	 *	   port: <port>,
	 *   },
	 *   checksum: '<checksum>',
	 *   username: '<username>',
	 *   clientId: '<clientId>'
	 * }
	 * </pre>
	 */
	public RmsgManager(Context context) {
		super(context);
	}
	
	public void resetCache() {
		infoLoaded = false;
		cachedInfo = null;
	}
	
	public String getCachedClientId() {
		return getClientId(loadRmsgInfo());
	}
	
	public String loadRmsgInfo() {
		if (infoLoaded) {
			return cachedInfo;
		}

		// The flag is checked again inside the lock so threads that waited here reuse the first
		// thread's result instead of querying again.
		synchronized (lock) {
			if (infoLoaded) {
				return cachedInfo;
			}
			try {
				Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);
				QueryBuilder<Config, Integer> qb = dao.queryBuilder();
				Where<Config, Integer> qw = qb.where();
				qw.eq("key", "rmsgInfo");
			
				Config config = dao.queryForFirst(qb.prepare());
				if (config != null) {
					// The row holds ciphertext; the cache keeps the decrypted JSON.
					cachedInfo = CipherUtil.decryptDefault(config.getValue());
				}
				infoLoaded = true;				
			} catch (Exception e) {
				log.warn(e.getMessage());
			}
			return cachedInfo;
		}
	}
	
	public boolean isSameSender(String json) {
		String myid = getCachedClientId();
		if (myid == null) {
			log.warn("rmsg clientId not found");
			return false;
		}
		JsonObject je = new JsonParser().parse(json).getAsJsonObject();
		String senderid = je.get("fromId").getAsString();
		// Keeps the second underscore-separated piece, allowing an optional leading piece:
		// "a_b_c_d" gives "b" and "b_c" gives "b"; an id without an underscore does not match and
		// stays whole.
		String sidPrefix = senderid.replaceAll("^(.+?_)?(.+?)_.+$", "$2");
		String midPrefix = myid.replaceAll("^(.+?_)?(.+?)_.+$", "$2");
		// Interned strings are the same reference exactly when their contents are equal, so this
		// compares text.
		return (midPrefix.intern() == sidPrefix.intern());
	}
	
	public void clearRmsgInfo() {
		try {
			Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);
			synchronized (lock) {
				// Deleting and resetting under the lock keeps a concurrent loadRmsgInfo from
				// caching the row being removed.
				dao.updateRaw("delete from config where key=?", "rmsgInfo");
				resetCache();
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
	}
	
	public void saveRmsgInfo(String value) {
		try {
			Dao<Config, Integer> dao = getDbHelper().getDao(Config.class);
			synchronized (lock) {
				DatabaseConnection dbc = dao.startThreadConnection();
				try {
					dao.setAutoCommit(dbc, false);
					// The subselect reuses the id of an existing rmsgInfo row, so a second save
					// replaces that row instead of adding another.
					dao.updateRaw(
						"insert or replace into config (id, key, value) values ((select id from config where key = ?), ?, ?)",
						"rmsgInfo", "rmsgInfo", CipherUtil.encryptDefault(value));
					dao.commit(dbc);
					
					// The cache takes the new plaintext only after the commit succeeds; on failure
					// the transaction is rolled back and the cache keeps its old value.
					cachedInfo = value;
					
				} catch (Exception e) {
					log.warn(e.getMessage());
					dao.rollBack(dbc);
				} finally {
					dao.endThreadConnection(dbc);
				}
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
	}
	
	public void requestSignup(final SignupCallback callback) {
		
		String cachedInfo = loadRmsgInfo();
		// Stored credentials without a clientId count as absent and are fetched again.
		if (cachedInfo != null && getClientId(cachedInfo) != null) {

			if (callback != null) {
				// Answered on the caller's thread before any request is made.
				callback.onResult(cachedInfo, null);
			}
			return;
		}
		
		new RequestTask(new RequestTask.ContextCallback(getContext()) {
			
			@Override
			public void onRequestFailed(ApiResult apiResult) {
				if (callback != null) {
					callback.onResult(null, apiResult.getMessage());
				}
			}
			
			@Override
			public void onRequestSuccess(ApiResult apiResult) {
				if (apiResult.empty()) {
					if (callback != null) {
						callback.onResult(null, "empty");
					}
					return;
				}
				String json = apiResult.getJsonData();
				if (getClientId(json) == null) {
					log.warn("clientId not found");
					if (callback != null) {
						callback.onResult(null, "clientId not found");
					}
					return;
				}
				saveRmsgInfo(json);
				if (callback != null) {
					callback.onResult(json, null);
				}
			}
		}, "interactive.mqtt.connect", null).execute();
	}
	
	public String loadUsername() {
		return getUsernameOf(loadRmsgInfo());
	}
	
	public String getUsername() {
		return loadUsername();
	}
	
	/** The member's rmsg user, the id that chat pushes and links are addressed to (toId). */
	public String getRmsgId() {
		return getUsername();
	}
	
	public void sendReadReceipt(String id) {
		String clientId = getCachedClientId();
		if (clientId == null) {
			log.info("rmsg clientId not found");
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("clientId", clientId);
		params.put("msgId", id);
		
		new RequestTask(new RequestTask.ContextCallback(getContext()) {
			@Override
			public void onRequestFailed(ApiResult apiResult) {
				log.warn(String.format("connection error: %s", apiResult.getMessage()));
			}
			
			@Override
			public void onRequestSuccess(ApiResult apiResult) {
				if (apiResult.empty()) {
					log.warn("on replyReadRec response a error format");
					return;
				}
				
				log.info(String.format("replyReadRec id: %s data: %s", id, apiResult.getJsonData()));
			}
		}, "interactive.msg.read", params).start();
	}
	
	public static String getMqttServer(String json) {
		if (json == null) {
			return null;
		}
		JsonObject jo = new JsonParser().parse(json).getAsJsonObject().get("mqttServer").getAsJsonObject();
		return String.format("%s:%s",
			jo.get("host").getAsString().replaceAll("https?", "ssl"),
			jo.get("port").getAsString());
	}
	
	public static String getUsernameOf(String json) {
		return getJsonField(json, "username");
	}
	
	public static String getChecksum(String json) {
		return getJsonField(json, "checksum");
	}
	
	public static String getClientId(String json) {
		return getJsonField(json, "clientId");
	}
	
	/**
	 * Returns null for null JSON or an absent key; text that is not a JSON object makes Gson
	 * throw.
	 */
	public static String getJsonField(String json, String key) {
		if (json == null) {
			return null;
		}
		JsonObject je = new JsonParser().parse(json).getAsJsonObject();
		return je.has(key) ? je.get(key).getAsString() : null;
	}
}
