/*
 * Describes which screen an activity is showing as a serializable page-info value returned from
 * getPageInfo. Each ActivityPageInfo subclass ties an ActivityName, which pairs an activity class
 * name with a page-info class name, to a detail string. describe and toString join these as
 * "className:detail", and equals and hashCode use that text. The search-list info flattens an
 * ItemSearchCondition map into comma-joined city, zipcode, landmark and keyword strings. The web
 * view info first rewrites recognised login and community URLs into a "community_info,..." form,
 * using the static helpers of WebViewActivityCommunityDetailPageInfo.
 */
package com.zennotia.mobile.activity;

import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.mgr.SrchMgr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.synovel.UrlUtils;

import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public interface IActivityInfoProvider {
	public ActivityPageInfo getPageInfo();
	/**
	 * 定義各個Activity紀錄voclass及activity class的資訊
	 */
	public abstract class ActivityPageInfo implements Serializable {
		private static final long serialVersionUID = -3818540198586593382L;
		/**
		 * Set once by the constructor; describe and some subclass details read its className.
		 */
		protected ActivityName activityName;

		// Activity名稱voclass及activity class的資訊
		public static enum ActivityName {

			/**
			 * 前面為Activity Class名稱, 後面為Activity 對應 上一個頁面的VO資料 Class名稱
			 */
			itemDetail(ItemDetailActivity.class.getName(), ItemDetailActivityPageInfo.class.getName()), // 物件內頁

			webView(WvActivity.class.getName(), WebViewActivityPageInfo.class.getName()), // 純網頁

			searchList(ItemSearchActivity.class.getName(), SearchListActivityPageInfo.class.getName()), // 物件搜索列表頁

			itemMapSearch(ItemMapSearchActivity.class.getName(), ItemMapSearchActivityPageInfo.class.getName()), // 物件搜索地圖

			/**
			 * The favorite entry points at MainPageActivity, and FavoriteActivityPageInfo adds a
			 * tab position to tell pages apart.
			 */
			favorite(MainPageActivity.class.getName(), FavoriteActivityPageInfo.class.getName()), // 我的收藏

			resvList(ItemAdvActivity.class.getName(), ResvListAcivityPageInfo.class.getName()); // 我的預約

			String className;

			String activityVoClassName;

			ActivityName(String className, String voClassName) {
				this.className = className;
				this.activityVoClassName = voClassName;
			}

			/**
			 * @return 所有 ActivityName
			 */
			public static ActivityName[] getAll() {
				// Lists the same six constants in declaration order, as a new array on each call.
				return new ActivityName[] { itemDetail, webView, searchList, itemMapSearch, favorite, resvList };
			}
		}

		public ActivityPageInfo(ActivityName activityName) {
			super();
			this.activityName = activityName;
		}

		public abstract String getDetail();

		/**
		 * 預設顯示訊息
		 * 
		 * @return String
		 */
		public String describe() {
			// A null detail becomes empty; for example, ResvListAcivityPageInfo describes as its
			// class name followed by a lone colon.
			String detail = getDetail();
			if (detail == null) {
				detail = "";
			}
			return String.format("%s:%s", activityName.className, detail);
		}

		/**
		 * Joins in iterator order. For example, ["a","b"] builds temp "a,b," and returns "a,b",
		 * while an empty collection returns "".
		 */
		public String joinValues(Collection<String> data) {
			String result = "";
			String temp = "";
			Iterator<String> datavalues = data.iterator();
			while (datavalues.hasNext()) {
				temp = String.format("%s%s,", temp, datavalues.next());
			}
			if (!StringUtils.isEmpty(temp)) {
				// temp always ends with a comma, so lastIndexOf finds that trailing one and drops
				// only it.
				result = temp.substring(0, temp.lastIndexOf(","));
			}
			return result;
		}

		@Override
		public boolean equals(Object o) {
			// Equality is by describe text, so page infos with the same class name and detail
			// compare equal.
			return this.toString().equals(o.toString());
		}

		@Override
		public int hashCode() {
			// Hashes the same string that equals compares, which keeps the two consistent.
			return this.toString().hashCode();
		}

		@Override
		public String toString() {
			return describe();
		}
	}

	/**
	 * @see MainPageActivity
	 */
	class FavoriteActivityPageInfo extends ActivityPageInfo {
		private int position;

		public FavoriteActivityPageInfo(int position) {
			super(ActivityName.favorite);
			this.position = position;
		}

		@Override
		public String getDetail() {
			// The detail repeats className. For example, position 2 describes as
			// "className:className:tabposition(2)".
			return String.format("%s:tabposition(%s)", activityName.className, position);
		}

	}

	/**
	 * @see ItemAdvActivity
	 */
	class ResvListAcivityPageInfo extends ActivityPageInfo {
		public ResvListAcivityPageInfo() {
			super(ActivityName.resvList);
		}

		@Override
		public String getDetail() {
			return null;
		}
	}

	/**
	 * @see ItemMapSearchActivity
	 */
	class ItemMapSearchActivityPageInfo extends ActivityPageInfo {
		private static final long serialVersionUID = 4791963523806106400L;
		String objind;

		public ItemMapSearchActivityPageInfo(String objind) {
			super(ActivityName.itemMapSearch);
			this.objind = objind;
		}

		@Override
		public String getDetail() {
			// The objind value alone is the detail, so infos with the same objind are equal.
			return objind;
		}
	}

	/**
	 * @see ItemSearchActivity
	 */
	class SearchListActivityPageInfo extends ActivityPageInfo {
		private static final long serialVersionUID = -9076985312665008611L;
		/**
		 * Set only by the ConditionData constructor and not used in getDetail, so it does not
		 * affect equality.
		 */
		private SrchMgr.ConditionData conditionData;
		private String objind = "";
		/**
		 * Stored as the text "1" or "0" so that it appears in getDetail; isHidePencel converts it
		 * back.
		 */
		private String hidePencel = "0";
		private String city = "", zipcode = "", landmark = "", keyword = "";
		private ItemSearchCondition searchCondition;

		public SearchListActivityPageInfo(String objind, ItemSearchCondition searchCondition, boolean hidePencel) {
			super(ActivityName.searchList);
			setSearchParams(objind, searchCondition, hidePencel);
		}

		public SearchListActivityPageInfo(String objind, SrchMgr.ConditionData conditionData, boolean hidePencel) {
			super(ActivityName.searchList);
			this.conditionData = conditionData;
			ItemSearchCondition itemSearchCondition = null;
			// conditionData must be non-null. A null or empty map leaves searchCondition null, so
			// only objind and hidePencel are set.
			Map<String, Set<String>> datas = conditionData.getDatas();

			if (datas != null && !datas.isEmpty()) {
				itemSearchCondition = new ItemSearchCondition();
				itemSearchCondition.setCondition(datas);
			}
			setSearchParams(objind, itemSearchCondition, hidePencel);
		}

		@Override
		public String getDetail() {
			return String.format("objind=%s:city=%s:zipcode=%s:landmark=%s:keyword=%s:hidePencel:%s", objind, city,
					zipcode, landmark, keyword, hidePencel);
		}

		/**
		 * Keys missing from the map leave the earlier city, zipcode, landmark or keyword value in
		 * place.
		 */
		public void setSearchParams(String objind, ItemSearchCondition searchCondition, boolean hidePencel) {
			this.objind = objind;
			this.searchCondition = searchCondition;
			this.hidePencel = hidePencel ? "1" : "0";
			if (searchCondition != null) {
				Map conditionMap = searchCondition.getCondition();
				if (conditionMap.containsKey("city")) {
					this.city = joinValues((Collection<String>) conditionMap.get("city"));
				}
				if (conditionMap.containsKey("zipcode")) {
					this.zipcode = joinValues((Collection<String>) conditionMap.get("zipcode"));

				}
				if (conditionMap.containsKey("landmark")) {
					this.landmark = joinValues((Collection<String>) conditionMap.get("landmark"));
				}
				// Landmark takes precedence. For example, landmark {"X"} together with keyword
				// {"Y"} leaves keyword at "".
				if (StringUtils.isEmpty(landmark) && conditionMap.containsKey("keyword")) {
					this.keyword = joinValues((Collection<String>) conditionMap.get("keyword"));
				}
			}
		}

		public boolean hasLandmark() {
			return !StringUtils.isEmpty(landmark);
		}

		public boolean isHidePencel() {
			return "1".equals(hidePencel);
		}
	}

	/**
	 * @see WvActivity
	 */
	class WebViewActivityPageInfo extends ActivityPageInfo {
		private static final long serialVersionUID = 2463398585708353516L;
		protected String url = "";
		private final Logger kLog = LoggerFactory.getLogger(WebViewActivityPageInfo.class);

		public WebViewActivityPageInfo(String url) {
			super(ActivityName.webView);
			//处理社区详情进行转换
			boolean needResolve = WebViewActivityCommunityDetailPageInfo.needsNormalization(url);
			this.url = needResolve ? WebViewActivityCommunityDetailPageInfo.normalizeUrl(url): url;
		}

		@Override
		public String getDetail() {
			return String.format("%s", url);
		}
	}

	/**
	 * @see ItemDetailActivity
	 */
	class ItemDetailActivityPageInfo extends ActivityPageInfo {
		private static final long serialVersionUID = -8336482534485223900L;
		String objind;
		String hid;
		/**
		 * Not part of getDetail, so it does not affect equals or hashCode.
		 */
		String pageLocation = ""; // 上個頁面的位置判斷

		public ItemDetailActivityPageInfo(String objind, Long hid) {
			// A null hid becomes "0"; for example, 42L becomes "42".
			this(objind, hid == null ? "0" : String.valueOf(hid));
		}

		public ItemDetailActivityPageInfo(String objind, String hid) {
			super(ActivityName.itemDetail);
			this.objind = objind;
			this.hid = hid;
		}

		@Override
		public String getDetail() {
			return String.format("%s:%s", objind, hid);
		}

		public String getPageLocation() {
			return pageLocation;
		}

		public void setPageLocation(String pageLocation) {
			this.pageLocation = pageLocation;
		}
	}

	/**
	 * 内部使用的社区信息页面数据
	 */
	public class WebViewActivityCommunityDetailPageInfo extends WebViewActivityPageInfo {
		private static final long serialVersionUID = 9132281678022078114L;
		public final static Logger logger = LoggerFactory.getLogger(WebViewActivityCommunityDetailPageInfo.class);

		/**
		 * Builds the community_info string, then passes it through the String constructor, which
		 * normalises it in super and again afterwards.
		 */
		public WebViewActivityCommunityDetailPageInfo(String zipcode, String name) {
			this(buildCommunityInfoUrl(zipcode, name));
		}

		/**
		 * 根据原始URL返回新的URL地址
		 * 
		 * @param rawUrl 原始URL
		 * @return 合成URL地址
		 */
		public static String resolveUrl(String rawUrl) {
			// Null or empty input resolves to "", which needsNormalization never reaches because
			// it returns false first.
			if (StringUtils.isEmpty(rawUrl)) {
				return "";
			}
			// The login rewrite is tried first; the community rewrite runs only when that step
			// left the URL unchanged.
			String correctedUrl = normalizeLoginUrl(rawUrl);

			if (StringUtils.isNotEmpty(correctedUrl) && correctedUrl.equals(rawUrl)) {
				correctedUrl = normalizeCommunityUrl(rawUrl);
			}
			return correctedUrl;
		}

		/**
		 * 判斷傳入url是否需要重新合成
		 * 
		 * @return true:是, false:否
		 */
		public static boolean needsNormalization(String url) {
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			String result = resolveUrl(url);
			// True only when resolveUrl changed the text.
			return !url.equals(result);
		}

		/**
		 * 处理登录地址的异位
		 */
		public static String normalizeLoginUrl(String url) {
			String result = url;
			if (url.indexOf("/member/app_login/index") == -1) {
				return result;
			}
			String act = UrlUtils.getUrlParam(url, "act");
			// Only act=community_info with both zipcode and name non-empty is rewritten; other act
			// values pass through unchanged.
			if (StringUtils.isNotEmpty(act) && "community_info".equals(act)) {
				String zipcode = UrlUtils.getUrlParam(result, "zipcode");
				String name = UrlUtils.getUrlParam(result, "name");
				if (StringUtils.isNotEmpty(zipcode) && StringUtils.isNotEmpty(name)) {
					result = buildCommunityInfoUrl(zipcode, name);
				}
			}
			return result;
		}

		/**
		 * 解析普通的社区地址转换到App地址格式
		 */
		public static String normalizeCommunityUrl(String url) {
			String result = url;
			try {
				URL urlObj = new URL(url);
				// Rebuilds host and path under https and drops the query, so http and https links
				// pass the same substring test.
				String baseUrl = String.format("https://%s%s", urlObj.getHost(), urlObj.getPath());
				if (baseUrl.indexOf("realty.example/community/info") == -1) {
					return result;
				}
				Map<String, String> queryMap = UrlUtils.parseQuery(urlObj.getQuery());
				Set<String> paramNames = queryMap.keySet();
				// Both parameters are required; otherwise the original URL is kept.
				if (paramNames.contains("zipcode") && paramNames.contains("name")) {
					result = buildCommunityInfoUrl(queryMap.get("zipcode"), queryMap.get("name"));
				}
			} catch (Exception e) {
			}
			return result;
		}

		/**
		 * 处理地址合成
		 */
		public static String normalizeUrl(String locateUrl) {
			return resolveUrl(locateUrl);
		}

		/**
		 * 通过社区名称和社区编号生成URL地址
		 * 
		 * @param zipcode 社区邮政编号
		 * @param name    社区名称
		 */
		public static String buildCommunityInfoUrl(String zipcode, String name) {
			Map<String, String> dataMap = new HashMap<>();
			dataMap.put("zipcode", zipcode);
			try {
				// Only name is URL-encoded, so a space becomes "+"; zipcode goes in as given, and
				// if encoding fails the raw name is kept.
				name = URLEncoder.encode(name, "UTF-8");
			} catch (Exception e) {
			}
			dataMap.put("name", name);
			// For zipcode "100" and name "A B", the result is "community_info" followed by "100"
			// and "A+B", each after a comma, in HashMap iteration order.
			return joinMapValues("community_info", dataMap);
		}

		public static String joinMapValues(String base, Map<String, String> queryMap) {
			String result = base;
			if (queryMap != null) {
				Iterator<String> keys = queryMap.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					// Appends only the values and drops the keys; a null map returns base alone.
					result = String.format("%s,%s", result, queryMap.get(key));
				}
			}
			return result;
		}

		public WebViewActivityCommunityDetailPageInfo(String url) {
			super(url);
			// 处理社区详情，重新定义为正确的结尾
			this.url = resolveUrl(url);
		}

		@Override
		public String getDetail() {
			return String.format("%s", url);
		}
	}
}
