package com.zennotia.mobile.mgr;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zennotia.mobile.data.NotifLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Keeps notification log rows in the notiflog table through an ORMLite DAO. Status 0 marks a row
 * as pending, and every count and lookup below filters on it. Type 9 rows are identified by the
 * pair rmsgMsgId and rmsgMsgGrpId.
 */
public class NotifLogManager extends BaseDbManager {

	public static final Logger log = LoggerFactory.getLogger(NotifLogManager.class);
	/**
	 * The lock is static so that the check and the create in insertIfAbsent stay atomic across
	 * every instance of this manager in the process.
	 */
	public static final Object lock = new Object();
	
	public NotifLogManager(Context context) {
		super(context);
	}
	
	/**
	 * Type 9 goes through the duplicate check, and every other type is always created. Returns the
	 * number of rows created, so 0 means a duplicate or a failure, which is logged and not thrown.
	 */
	public int insert(NotifLog notiflog) {
		try {
			if (notiflog.getMessageType() == 9) {
				return insertIfAbsent(notiflog);
			} else {
				Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
				return notiflogDao.create(notiflog);
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return 0;
	}
	
	public int insertIfAbsent(NotifLog notiflog) {
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			// Counting and creating must happen under the same lock, or two threads could both
			// count zero and insert the same message twice.
			synchronized (lock) {
				Long dup = notiflogDao.countOf(notiflogDao.queryBuilder().setCountOf(true).where()
						.eq("rmsgMsgId", notiflog.getRmsgMsgId())
						.and()
						.eq("rmsgMsgGrpId", notiflog.getRmsgMsgGrpId()).prepare());
				if (dup <= 0) {
					return notiflogDao.create(notiflog);
				} else {
					log.info(String.format("duplicate log of rmsg by msgId: %s, msgGrpId: %s, drop", notiflog.getRmsgMsgId(), notiflog.getRmsgMsgGrpId()));
				}
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return 0;
	}
	
	/**
	 * 將json物件資料(添加消息)轉為NotifLog物件並保存
	 */
	public void saveFromJson(String jsonData) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. With
		// GMT+8, a createTime of 08:00:00 parses to 00:00 UTC of the same day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			// A missing key or an unparsable date throws, and the exception is caught below, so
			// nothing is saved.
			JsonObject jdata = new JsonParser().parse(jsonData).getAsJsonObject();
			
			/**
			 * json{"chatroomId":..., "msgId":..., "createTime":"yyyy-MM-dd HH:mm:ss"}
			 */
			NotifLog notiflog = new NotifLog(Integer.valueOf(9), dateFormat.parse(jdata.get("createTime").getAsString()).getTime());
			notiflog.setStatus(0);
			notiflog.setRmsgMsgGrpId(jdata.get("chatroomId").getAsLong());
			notiflog.setRmsgMsgId(jdata.get("msgId").getAsLong());
			// Calls insertIfAbsent directly, so a message redelivered with the same msgId and
			// chatroomId is dropped.
			insertIfAbsent(notiflog);
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
	}
	
	/**
	 * Returns at once, because the cancelling and deleting run on a new thread.
	 */
	public void clearTypes6And7() {
		cancelNotificationsAndDelete(
				6,
				7
		);
	}
	
	public void clearType22() {
		cancelNotificationsAndDelete(22);
	}
	
	public void clearType15() {
		cancelNotificationsAndDelete(15);
	}
	
	public void clearType16() {
		cancelNotificationsAndDelete(16);
	}
	
	public void clearType17() {
		cancelNotificationsAndDelete(17);
	}
	
	/**
	 * Runs on a new thread and returns before the delete. Removes type 9 rows of any status and
	 * group, and cancels no notifications.
	 */
	public void deleteByMsgId(Long msgId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
					DeleteBuilder<NotifLog, ?> deleteBuilder = notiflogDao.deleteBuilder();
					deleteBuilder.where()
							.eq("messageType", 9)
							.and()
							.eq("rmsgMsgId", msgId);
					deleteBuilder.delete();
				} catch (Exception e) {
					log.error("", e);
				}
			}
			
		}).start();
	}
	
	/**
	 * Unlike deleteByMsgId, this runs on the caller's thread.
	 */
	public void deleteByGroupId(Long groupId) {
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			DeleteBuilder<NotifLog, ?> deleteBuilder = notiflogDao.deleteBuilder();
			deleteBuilder.where()
					.eq("messageType", 9)
					.and()
					.eq("rmsgMsgGrpId", groupId);
			deleteBuilder.delete();
		} catch (Exception e) {
			log.error("", e);
		}
	}
	
	/**
	 * Every element of types must be an Integer, or the cast throws and aborts the whole run.
	 * Notifications are cancelled before the delete, because their ids and tags are read from
	 * these rows. Only pending rows supply ids, but the delete removes rows of every status.
	 */
	public void cancelNotificationsAndDelete(final Object... types) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NotificationManager notifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					for (Object type : types) {
						int messageType = (Integer)type;
						Map<Integer, String> notifyTagMaps = getNotifyTagsByType(messageType);
						for (Integer notifyId : notifyTagMaps.keySet()) {
							String tag = notifyTagMaps.get(notifyId);
							try {
								notifyMgr.cancel(tag, notifyId);
								// Android matches a notification by both tag and id, so the id is
								// also cancelled without a tag. A failure here is caught per id
								// and does not stop the loop.
								notifyMgr.cancel(null, notifyId);
							} catch (Exception e) {
								log.error(String.format("==>e.getMessage(): %s", e.getMessage()));
							}
						}
					}

					Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
					DeleteBuilder<NotifLog, ?> deleteBuilder = notiflogDao.deleteBuilder();
					deleteBuilder.where().in("messageType", types);
					deleteBuilder.delete();
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}

		}).start();
	}
	
	/**
	 * Returns 0 on any error.
	 */
	public int countPending() {
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			Long notifycount = notiflogDao.countOf(notiflogDao.queryBuilder().setCountOf(true).where()
					.eq("status", 0)
					.and()
					.in("messageType",
							9,
							6,
							7,
							15,
							16,
							17,
							22
					).prepare());
			return notifycount.intValue();
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return 0;
	}
	
	public NotifStats getStats() {
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			// One row of six scalar subqueries. The bound arguments fill the 13 placeholders
			// strictly in order, so adding a column means inserting its arguments at the same
			// position.
			String sql = "select (select count(*) from notiflog where messageType = ? and status = ?) rmsg_msg,"
					+ " (select count(*) from notiflog where messageType in (?,?) and status = ?) adv_custs,"
					+ " (select count(*) from notiflog where messageType = ? and status = ?) recom_item,"
					+ " (select count(*) from notiflog where messageType = ? and status = ?) recom_new_item,"
					+ " (select count(*) from notiflog where messageType = ? and status = ?) recom_price_cut,"
					+ " (select count(*) from notiflog where messageType = ? and status = ?) quot";

			RawRowMapper<NotifStats> mapper = new RawRowMapper<NotifStats>() {

				@Override
				public NotifStats mapRow(String[] columns, String[] results) {
					NotifStats stats = new NotifStats();
					for (int i = 0; i < columns.length; i++) {
						String column = columns[i];
						// Counts arrive as strings in a raw row and are parsed here.
						Integer value = Integer.valueOf(results[i]);
						if (column.equals("rmsg_msg")) {
							stats.rmsgMsg = value;
						} else if (column.equals("adv_custs")) {
							stats.advCusts = value;
						} else if (column.equals("recom_item")) {
							stats.recomItem = value;
						} else if (column.equals("recom_new_item")) {
							stats.recomNewItem = value;
						} else if (column.equals("recom_price_cut")) {
							stats.recomPriceCut = value;
						} else if (column.equals("quot")) {
							stats.quot = value;
						}
					}
					return stats;
				}
			};
			return notiflogDao.queryRaw(sql, mapper,
					String.valueOf(9), String.valueOf(0),
					String.valueOf(6), String.valueOf(7), String.valueOf(0),
					String.valueOf(15), String.valueOf(0),
					String.valueOf(16), String.valueOf(0),
					String.valueOf(17), String.valueOf(0),
					String.valueOf(22), String.valueOf(0)).getFirstResult();
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		// On error, every count is zero.
		return new NotifStats();
	}
	
	public Map<Long, Integer> countByGroup() {
		Map<Long, Integer> map = new LinkedHashMap<Long, Integer>();
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			// count(distinct rmsgMsgId) counts repeated rows of the same message once per group.
			for (Object[] row : notiflogDao.queryRaw("select rmsgMsgGrpId, count(distinct rmsgMsgId) num from notiflog where messageType = ? and status = ? group by rmsgMsgGrpId",
					new DataType[] { DataType.LONG, DataType.INTEGER },
					String.valueOf(9), String.valueOf(0)).getResults()) {
				map.put((Long)row[0], (Integer)row[1]);
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return map;
	}
	
	public Map<Integer, String> getNotifyTagsByType(int type) {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			// Keyed by notifyId, so if one id has two tags, the later row overwrites the earlier
			// one.
			for (Object[] row : notiflogDao.queryRaw("select distinct notifyId, notifyTag from notiflog where messageType = ? and status = ?",
					new DataType[] { DataType.INTEGER, DataType.STRING }, 
					String.valueOf(type), String.valueOf(0)).getResults()) {
				map.put((Integer)row[0], (String)row[1]);
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return map;
	}
	
	public List<String> getMsgIdsByGroup(Long groupId) {
		List<String> msgIds = new ArrayList<String>();
		try {
			Dao<NotifLog, ?> notiflogDao = getDbHelper().getDao(NotifLog.class);
			RawRowMapper<String> rowMapper = new RawRowMapper<String>() {

				@Override
				public String mapRow(String[] columnNames, String[] resultColumns) {
					return resultColumns[0];
				}
				
			};
			// Ids are returned as strings, not as Long.
			msgIds.addAll(notiflogDao.queryRaw("select distinct rmsgMsgId from notiflog where messageType = ? and status = ? and rmsgMsgGrpId = ?",
					rowMapper, String.valueOf(9), String.valueOf(0),
					String.valueOf(groupId)).getResults());
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return msgIds;
	}
	
	public static class NotifStats {
		
		public int rmsgMsg;
		public int advCusts;
		public int recomItem;
		public int recomNewItem;
		public int recomPriceCut;
		public int quot;
		
		/**
		 * @return the advCusts
		 */
		public int getAdvCusts() {
			return advCusts;
		}
		
		/**
		 * @return the quot
		 */
		public int getQuot() {
			return quot;
		}
		
		/**
		 * @return the recomItem
		 */
		public int getRecomItem() {
			return recomItem;
		}
		
		/**
		 * Sums the counts for types 15, 16 and 17.
		 */
		public int getRecomTotal() {
			return (recomItem + recomNewItem + recomPriceCut);
		}
		
		/**
		 * @return the recomNewItem
		 */
		public int getRecomNewItem() {
			return recomNewItem;
		}
		
		/**
		 * @return the recomPriceCut
		 */
		public int getRecomPriceCut() {
			return recomPriceCut;
		}
		
		/**
		 * @return the rmsgMsg
		 */
		public int getRmsgMsg() {
			return rmsgMsg;
		}
		
		/**
		 * Unread counts under the names the screens use: chat (9), reservations (6, 7), the
		 * recommendation tabs (15, 16, 17) and the side menu's quotation entry (22).
		 */
		public int getChatUnread() {
			return rmsgMsg;
		}
		
		public int getReservationUnread() {
			return advCusts;
		}
		
		public int getIntelUnread() {
			return getRecomTotal();
		}
		
		public int getItemUnread() {
			return recomItem;
		}
		
		public int getNewItemUnread() {
			return recomNewItem;
		}
		
		public int getPriceCutUnread() {
			return recomPriceCut;
		}
		
		public int getMenuUnread() {
			return quot;
		}
		
		@Override
		public String toString() {
			return new ReflectionToStringBuilder(this).toString();
		}
		
	}
	
}
