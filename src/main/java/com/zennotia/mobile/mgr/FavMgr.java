/*
 * Sends favorite-related API requests through RequestTask and reports the outcome to
 * caller-supplied callbacks. addFavorite, addCommunityFavorite and saveTags share one pattern: a
 * sorted map of post fields, with fromId and fromType added only when non-empty. Each has a
 * ContextCallback whose failure paths all go through a local showError, and whose success path
 * rejects an empty response or a false "result" flag. toggleFavorite builds its request from an
 * Item and reports to a ToggleFavHandler, and createToggleHandler supplies the usual
 * FavToggleHandler implementation of that handler.
 */
package com.zennotia.mobile.mgr;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.activity.LocalMessageHub;
import com.zennotia.mobile.data.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FavMgr extends BaseDbManager {
	
	public final Logger logger = LoggerFactory.getLogger(getClass());
	
	public FavMgr(Context context) {
		super(context);
	}
	
	/**
	 * Requests favoriting of the item hid. On failure onItemAdded gets null ids and a message; on
	 * success it gets the ids that were sent and a null message. callback may be null.
	 */
	public void addFavorite(final String hid,
			String fromId, String fromType, final FavAddCallback callback) {
		Map<String, Object> postData = new TreeMap<String, Object>();
		postData.put("hid", hid);
		if (!StringUtils.isEmpty(fromId))
			postData.put("fromId", fromId);
		if (!StringUtils.isEmpty(fromType))
			postData.put("fromType", fromType);
		
		//send request
		RequestTask task = new RequestTask(
				new RequestTask.ContextCallback(getContext()) {
					
					// Single exit for every failure in this request, whether a transport error or
					// a rejected response; it does nothing when callback is null.
					public void showError(String errMsg) {
						if (callback != null)
							callback.onItemAdded(null, null, null, errMsg);
					}
					
					@Override
					public void onRequestFailed(ApiResult res) {
						showError(res.getMessage());
					}
					
					@Override
					public void onRequestSuccess(ApiResult res) {
					
					// An empty response body counts as a server error, because the JSON checks
					// below need data to read.
					if (res.empty()) {
						showError(getContext().getString(R.string.msg_internal_server_error));
						return;
					}
					
					JsonObject jobj = new JsonParser().parse(res.getJsonData()).getAsJsonObject();
					
					// The response must be a JSON object with a boolean "result"; false is
					// reported with the generic server error text, not with a message from the
					// server.
					if (!jobj.get("result").getAsBoolean()) {
						showError(getContext().getString(R.string.msg_internal_server_error));
						return;
					}
					
					// The state data is the same postData map given as the last constructor
					// argument, so these values are exactly what was sent; fromId and fromType
					// read back as null when they were left out.
					@SuppressWarnings("unchecked")
					Map<String, Object> infoDc = (Map<String, Object>) res.getStateData();
					
					String hid_ = (String) infoDc.get("hid");
					String fromId_ = (String) infoDc.get("fromId");
					String fromType_ = (String) infoDc.get("fromType");
					
					if (callback != null)
						callback.onItemAdded(hid_, fromId_, fromType_, null);
				}
		}, "item.favorite.add", postData, postData);
		
		task.execute();
	}
	
	/**
	 * Same flow as addFavorite for a community id. Failures call onCommunityAdded with id 0, null
	 * strings, isFav false and the message.
	 */
	public void addCommunityFavorite(final int comId,
			String fromId, String fromType, final FavAddCallback callback) {
		Map<String, Object> postData = new TreeMap<String, Object>();
		postData.put("communityId", comId);
		if (!StringUtils.isEmpty(fromId))
			postData.put("fromId", fromId);
		if (!StringUtils.isEmpty(fromType))
			postData.put("fromType", fromType);
		
		//send request
		RequestTask task = new RequestTask(
				new RequestTask.ContextCallback(getContext()) {
					public void showError(String errMsg) {
						if (callback != null)
							callback.onCommunityAdded(0, null, null, null, false, errMsg);
					}
					
					@Override
					public void onRequestFailed(ApiResult res) {
						showError(res.getMessage());
					}
					
					@Override
					public void onRequestSuccess(ApiResult res) {
						if (res.empty()) {
							showError(getContext().getString(R.string.msg_internal_server_error));
							return;
						}
						
						JsonObject jobj = new JsonParser().parse(res.getJsonData()).getAsJsonObject();
						
						if (!jobj.get("result").getAsBoolean()) {
							showError(getContext().getString(R.string.msg_internal_server_error));
							return;
						}
						
						@SuppressWarnings("unchecked")
						Map<String, Object> infoDc = (Map<String, Object>) res.getStateData();
						
						// comId was stored as an autoboxed int, so the Integer cast matches what
						// was put in.
						int comId_ = (Integer) infoDc.get("communityId");
						String fromId_ = (String) infoDc.get("fromId");
						String fromType_ = (String) infoDc.get("fromType");
						
						// Unlike the ids, the favorite state and the community name come from the
						// response JSON and not from the state data.
						boolean isFav = jobj.get("isFav").getAsBoolean();
						String name = jobj.get("communityName").getAsString();
						
						if (callback != null)
							callback.onCommunityAdded(comId_, fromId_, fromType_, name, isFav, null);
					}
				}, "community.favorite.add", postData, postData);
		
		task.execute();
	}
	
	/**
	 * Sends the tag list for hid. onDone receives an error message on failure and null on success,
	 * so no state data is passed.
	 */
	public void saveTags(String hid, List<String> tags,
	                     String fromId, String fromType, final FavTagsCallback callback) {
		Map<String, Object> postData = new TreeMap<String, Object>();
		postData.put("hid", hid);
		postData.put("tags", tags);
		
		if (!StringUtils.isEmpty(fromId))
			postData.put("fromId", fromId);
		if (!StringUtils.isEmpty(fromType))
			postData.put("fromType", fromType);
		
		//send request
		RequestTask task = new RequestTask(
				new RequestTask.ContextCallback(getContext()) {
					public void showError(String errMsg) {
						if (callback != null)
							callback.onDone(errMsg);
					}
					
					@Override
					public void onRequestFailed(ApiResult res) {
						showError(res.getMessage());
					}
					
					@Override
					public void onRequestSuccess(ApiResult res) {
						if (res.empty()) {
							showError(getContext().getString(R.string.msg_internal_server_error));
							return;
						}
						
						JsonObject jobj = new JsonParser().parse(res.getJsonData()).getAsJsonObject();
						
						if (!jobj.get("result").getAsBoolean()) {
							showError(getContext().getString(R.string.msg_internal_server_error));
							return;
						}
						
						if (callback != null)
							callback.onDone(null);
					}
				}, "item.favorite.tags", postData);
		
		task.execute();
	}

	/**
	 * @param item 項目資料, 需含 hid；fromId, fromType 有值時一併送出
	 * @param callback 操作結果回傳用的物件
	 */
	public void toggleFavorite(Item item, final ToggleFavHandler callback) {
		Map<String,Object> postData = new HashMap<String, Object>();
		final long _hid = item.getHid();
		postData.put("hid", _hid);
		String fromId = item.getFromId();
		String fromType = item.getFromType();
		if (!StringUtils.isEmpty(fromId))
			postData.put("fromId", fromId);
		if (!StringUtils.isEmpty(fromType))
			postData.put("fromType", fromType);
		
		// The state map carries the Item itself, not the posted fields as in the other requests.
		Map<String,Object> stateData = new HashMap<String, Object>();
		stateData.put("item", item);
		
		new RequestTask(new RequestTask.RequestCallback() {
			@Override
			public Context getContext() {
				return FavMgr.this.getContext();
			}
			
			@Override
			public void onRequestFailed(ApiResult res) {
				callback.onFailed(res);
			}
			
			@Override
			public void onRequestSuccess(ApiResult res) {
				if (!res.scOk()) return;
				// Gson maps JSON booleans to Boolean in an untyped Map, which the cast below
				// relies on.
				Map<String, Object> map = new Gson()
						.fromJson(res.getJsonData(), new TypeToken<Map<String, Object>>() {}.getType());
				Boolean isFav = (Boolean) map.get("isFav");
				callback.onToggled(_hid, isFav);
			}
		}, "item.favorite.toggle", postData, stateData).execute();
	}

	/**
	 * One interface serves both kinds of favorite; errMsg is null exactly when the operation
	 * succeeded.
	 */
	public interface FavAddCallback {
		public void onItemAdded(String hid,
				String fromId, String fromType,
				String errMsg);
		public void onCommunityAdded(int comId,
				String fromId, String fromType,
				String comName, boolean isFav, String errMsg);
	}
	
	public interface FavTagsCallback {
		public void onDone(String errMsg);
	}

	public interface ToggleFavHandler {
		void onFailed(ApiResult res);

		/**
		 * @param hid 所toggle的item的hid
		 * @param isFavAfterToggle 執行後的狀態，true = 已收藏
		 * */
		void onToggled(long hid, boolean isFavAfterToggle);

		/**
		 * Selects what FavToggleHandler shows after an item becomes a favorite: none gives only a
		 * toast, advance the activity's dialog, simple a fixed alert. allValues builds a new array
		 * on each call.
		 */
		public enum FavSucDlgType {
			none, advance, simple;

			public static FavSucDlgType[] allValues() {
					FavSucDlgType[] ary = {none, advance, simple};
					return ary;
			}
		};
	}

	/**
	 * Wraps the arguments in a FavToggleHandler, bound to this manager's context, for passing to
	 * toggleFavorite.
	 */
	public ToggleFavHandler createToggleHandler(
			BaseActivity activity, Item item, final LocalMessageHub localHub,
			final ToggleFavHandler.FavSucDlgType dlgType, final Runnable runnable) {
		return new FavToggleHandler(this, activity, getContext(), dlgType, item, runnable, localHub);
	}
}
