package com.zennotia.mobile.mgr;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.data.Member;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.ApiUrls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends item actions to the API. Each callback gets null on success, or a message on failure.
 */
public class ItemActionManager extends BaseDbManager {

	public Logger log = LoggerFactory.getLogger(getClass());
	
	public ItemActionManager(Context context) {
		super(context);
	}

	/**
	 * getCurrentMember() must return a member, because its id is read before the request is built.
	 */
	public void takeOffItem(final Long hid, final TakeOffCallback callback) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("hid", hid);
		params.put("uid", getCurrentMember().getId());
		// The reason is always sent empty.
		params.put("reason", "");
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {

			@Override
			public void onRequestFailed(ApiResult result) {
				fail(result.getMessage());
			}

			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					JsonObject jdata = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
					// Only st == 1 counts as success. Any other st gives the resource message, and
					// a missing st gives "st not found".
					if (jdata.has("st")) {
						int st = jdata.get("st").getAsInt();
						if (st == 1) {
							log.info(String.format("item has taken off by hid: %d", hid));
							if (callback != null) {
								callback.onDone(null);
							}
						} else {
							// This failure text comes from the app's string resources, not from
							// the server response.
							fail(getContext().getString(2131952136));
						}
					} else {
						fail("st not found");
					}
				} catch (Exception e) {
					fail(e.getMessage());
				}
			}
			
			// With a null callback, the result is dropped silently.
			public void fail(String message) {
				if (callback != null) {
					callback.onDone(message);
				}
			}
		
		}, ApiUrls.TAKE_OFF_ITEM, params);
		task.execute();
	}

	public void deleteItem(final Long hid, final DeleteCallback callback) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("hid", hid);
		params.put("uid", getCurrentMember().getId());
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {
		
			@Override
			public void onRequestFailed(ApiResult result) {
				fail(result.getMessage());
			}
		
			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					JsonObject jdata = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
					if (jdata.has("st")) {
						int st = jdata.get("st").getAsInt();
						if (st == 1) {
							log.info(String.format("item has deleted by hid: %d", hid));
							if (callback != null) {
								callback.onDone(null);
							}
						} else {
							fail(getContext().getString(2131952136));
						}
					} else {
						fail("st not found");
					}
				} catch (Exception e) {
					log.error(e.getMessage());
					fail(e.getMessage());
				}
			}
			
			public void fail(String message) {
				if (callback != null) {
					callback.onDone(message);
				}
			}
		
		}, ApiUrls.DELETE_ITEM, params);
		task.execute();
	}

	/**
	 * Builds a new MemberManager on every call.
	 */
	public Member getCurrentMember() {
		return new MemberManager(getContext()).getMember();
	}

	public void setItemMode(final Long hid, Integer mode, String note, final ModeCallback callback) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("hid", hid);
		params.put("uid", getCurrentMember().getId());
		params.put("mode", mode);
		params.put("note", note);
		// mind is always sent as "1".
		params.put("mind", "1");
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {
		
			@Override
			public void onRequestFailed(ApiResult result) {
				fail(result.getMessage());
			}
		
			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					JsonObject jdata = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
					if (jdata.has("st")) {
						int st = jdata.get("st").getAsInt();
						if (st == 1) {
							if (callback != null) {
								callback.onDone(null);
							}
						} else {
							fail(getContext().getString(2131952136));
						}
					} else {
						fail("st not found");
					}
				} catch (Exception e) {
					log.warn(e.getMessage());
					fail(e.getMessage());
				}
			}
			
			public void fail(String message) {
				if (callback != null) {
					callback.onDone(message);
				}
			}
		
		}, ApiUrls.SET_ITEM_MODE, params);
		task.execute();
	}

	/**
	 * A null or empty list is left out of the request entirely, not sent as empty. No uid is sent
	 * here.
	 */
	public void updateItems(Long hid, List<Map<String, Object>> itemAmountList, List<Map<String, Object>> dataList, final AmountCallback callback) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("hid", hid);
		if (itemAmountList != null && !itemAmountList.isEmpty()) {
			params.put("itemAmount", itemAmountList);
		}
		if (dataList != null && !dataList.isEmpty()) {
			params.put("item", dataList);
		}
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {
		
			@Override
			public void onRequestFailed(ApiResult result) {
				fail(result.getMessage());
			}
		
			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					JsonObject jdata = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
					if (jdata.has("st")) {
						int st = jdata.get("st").getAsInt();
						if (st == 1) {
							if (callback != null) {
								callback.onDone(null);
							}
						} else {
							fail(getContext().getString(2131952136));
						}
					} else {
						fail("st not found");
					}
				} catch (Exception e) {
					log.warn(e.getMessage());
					fail(e.getMessage());
				}
			}
			
			public void fail(String message) {
				if (callback != null) {
					callback.onDone(message);
				}
			}
		
		}, ApiUrls.UPDATE_ITEMS, params);
		task.execute();
	}

	public void putOnSale(final Long hid, final SaleCallback callback) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("hid", hid);
		params.put("uid", getCurrentMember().getId());
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {

			@Override
			public void onRequestFailed(ApiResult result) {
				fail(result.getMessage());
			}

			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					JsonObject jdata = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
					if (jdata.has("st")) {
						int st = jdata.get("st").getAsInt();
						if (st == 1) {
							log.info(String.format("item has on sale by hid: %d", hid));
							if (callback != null) {
								callback.onDone(null);
							}
						} else {
							fail(getContext().getString(2131952136));
						}
					} else {
						fail("st not found");
					}
				} catch (Exception e) {
					fail(e.getMessage());
				}
			}
			
			public void fail(String message) {
				if (callback != null) {
					callback.onDone(message);
				}
			}

		}, ApiUrls.PUT_ON_SALE, params);
		task.execute();
	}

	/**
	 * Sorts a single item and sends no keyword.
	 */
	public void updateSortOrder(String sitemCode, Long hid, final UpdateCallback callback) {
		List<Long> sortHids = new ArrayList<Long>();
		sortHids.add(hid);
		updateSortHids(sitemCode, sortHids, null, callback);
	}

	/**
	 * All values are sent as strings, for example hids [101, 205] become ["101","205"]. A null or
	 * empty sortHids selects SORT_ALL_ITEMS and still sends an empty sortHids list.
	 */
	public void updateSortHids(String sitemCode, List<Long> sortHids, String keyword, final UpdateCallback callback) {
		List<String> items = new ArrayList<String>();
		if (sortHids != null) {
			for (Long sortHid : sortHids) {
				items.add(String.valueOf(sortHid));
			}
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("sortHids", items);
		params.put("uid", getCurrentMember().getId().toString());
		params.put("src", "3");
		params.put("accType", "1");
		params.put("objind", sitemCode);
		if (keyword != null) {
			params.put("keyword", keyword);
		}
		RequestTask task = new RequestTask(new RequestTask.ContextCallback(getContext()) {

			@Override
			public void onRequestFailed(ApiResult result) {
				fail(result.getMessage());
			}

			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					JsonObject jdata = new JsonParser().parse(result.getJsonData()).getAsJsonObject();
					if (jdata.has("st")) {
						int st = jdata.get("st").getAsInt();
						if (st == 1) {
							log.info(sortHids != null && !sortHids.isEmpty() ? String.format("item has updated by hid: %s", sortHids) : "all items has updated");
							if (callback != null) {
								callback.onDone(null);
							}
						} else {
							fail(getContext().getString(2131952136));
						}
					} else {
						fail("st not found");
					}
				} catch (Exception e) {
					log.warn(e.getMessage());
					fail(e.getMessage());
				}
			}
			
			public void fail(String message) {
				if (callback != null) {
					callback.onDone(message);
				}
			}

		}, sortHids == null || sortHids.isEmpty() ? ApiUrls.SORT_ALL_ITEMS : ApiUrls.SORT_ITEMS, params);
		task.execute();
	}

	/**
	 * onDone(null) means success, and a non-null message means failure.
	 */
	public interface TakeOffCallback {

		void onDone(String message);
		
	}

	public interface DeleteCallback {

		void onDone(String message);
		
	}

	public interface ModeCallback {

		void onDone(String message);
		
	}

	public interface AmountCallback {

		void onDone(String message);
		
	}

	public interface SaleCallback {

		void onDone(String message);
		
	}

	public interface UpdateCallback {

		void onDone(String message);
		
	}

	/**
	 * Whether a listing action of the screen is still waiting for its answer.
	 */
	public enum ActionState {
		idle, running
	}

}
