/*
 * Opens the app's SQLite database through ORMLite and keeps one shared helper, reopening it when a
 * caller finds it closed. On a fresh install onCreate builds the current tables and seeds default
 * config rows. On an existing install onUpgrade walks forward from the stored version, applying
 * each version step in turn. It mixes raw SQL with ORMLite table and builder calls, so table and
 * column names in the SQL strings must match the mapped classes. Checked SQL errors in either path
 * abort the open as an unchecked exception.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zennotia.mobile.data.AgentReservation;
import com.zennotia.mobile.data.Blockade;
import com.zennotia.mobile.data.CityCenter;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.ErrLog;
import com.zennotia.mobile.data.FavoriteSimpleItem;
import com.zennotia.mobile.data.ItemImage;
import com.zennotia.mobile.data.ItemSearchHist;
import com.zennotia.mobile.data.ItemSearchOption;
import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;
import com.zennotia.mobile.data.MapEventData;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.Member2;
import com.zennotia.mobile.data.MemberWaitLogin;
import com.zennotia.mobile.data.MrtOptionLine;
import com.zennotia.mobile.data.MrtOptionStation;
import com.zennotia.mobile.data.MrtOptionType;
import com.zennotia.mobile.data.MyReservation;
import com.zennotia.mobile.data.NotifLog;
import com.zennotia.mobile.data.SchoolOption;
import com.zennotia.mobile.data.SchoolOptionType;
import com.zennotia.mobile.data.Silent;
import com.zennotia.mobile.data.ZipcodeCenter;
import com.zennotia.mobile.im.ChatItem;
import com.zennotia.mobile.data.ChatMessage;
import com.zennotia.mobile.im.ChatRoom;
import com.zennotia.mobile.sticker.ChatStickerDisabled;
import com.zennotia.mobile.sticker.ChatStickerItem;
import com.zennotia.mobile.sticker.ChatStickerType;

import app.util.CipherUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Android calls onCreate or onUpgrade once per open, depending on the version stored in the
 * database file; getInstance hands the same helper to every caller.
 */
public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final Logger log = LoggerFactory.getLogger(AppDatabaseHelper.class);

    private static final String DATABASE_NAME = "zennotia.db";
    /**
     * Raising this value makes Android run onUpgrade with the old value, so each raise needs a
     * matching `if (oldVersion < N)` step at the end of onUpgrade; the last step handled there is
     * below 22.
     */
    private static final int DATABASE_VERSION = 22;

    /**
     * The context passed when the helper was built; getInstance keeps the first one and ignores
     * contexts from later calls.
     */
    public Context context;

    /**
     * Set once by getInstance and never replaced; after a close the same object is reopened rather
     * than rebuilt.
     */
    public static AppDatabaseHelper instance;

    /**
     * Guards creation and reopening of the shared instance in getInstance.
     */
    public static final Object lock = new Object();

    public AppDatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Checks without the lock first so the common case (already open) costs nothing, then
     * re-checks under the lock so two threads cannot both build a helper.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null || !instance.isOpen()) {
            synchronized (lock) {
                if (instance == null || !instance.isOpen()) {
                    synchronized (lock) {
                        if (instance == null) {
                            instance = new AppDatabaseHelper(context);
                        }
                        // reopens the database if the helper was closed
                        instance.getWritableDatabase();
                    }
                }
            }
        }
        // Returns an open helper; if opening fails, the exception from onCreate or onUpgrade
        // reaches the caller instead.
        return instance;
    }

    /**
     * Closing is optional for callers, because the next getInstance call sees isOpen() false and
     * reopens the same helper.
     */
    public void closeIfOpen() {
        if (isOpen()) {
            try {
                this.close();
            } catch (Exception err) {
                // A failed close is only logged, so callers never see an exception from here.
                log.warn(err.getMessage());
            }
        }
    }

    /**
     * Seeds the config table with three key/value rows; it is only called from onCreate, after the
     * Config table exists.
     */
    public void insertDefaultConfigs() {
        try {
            final Dao<Config, String> dao = this.getDao(Config.class);
            // callBatchTasks runs the three inserts as one batch; any failure is logged and
            // swallowed, so onCreate still finishes with possibly missing defaults.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    dao.create(new Config("dataVersion", "0"));
                    dao.create(new Config("sellSearchCode", ""));
                    dao.create(new Config("rentSearchCode", ""));
                    return null;
                }
            });
        } catch (Exception err) {
            log.error("init db error: ", err);
        }
    }

    /**
     * Builds the tables for the newest schema directly, so a fresh install never passes through
     * onUpgrade; a table added in a new upgrade step must also be added here to keep both paths
     * equal.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Config.class);
            TableUtils.createTable(connectionSource, Member.class);
            TableUtils.createTable(connectionSource, MemberWaitLogin.class);
            TableUtils.createTable(connectionSource, ItemSearchOptionDetail.class);
            TableUtils.createTable(connectionSource, ItemSearchOption.class);
            TableUtils.createTable(connectionSource, CityCenter.class);
            TableUtils.createTable(connectionSource, ZipcodeCenter.class);
            TableUtils.createTable(connectionSource, MapEventData.class);
            TableUtils.createTable(connectionSource, NotifLog.class);
            TableUtils.createTable(connectionSource, ErrLog.class);
            TableUtils.createTable(connectionSource, ItemSearchOptionDetail2.class);
            TableUtils.createTable(connectionSource, ItemSearchOption2.class);
            TableUtils.createTable(connectionSource, ItemSearchHist.class);

            insertDefaultConfigs();
        } catch (SQLException e) {
            // The override cannot throw checked exceptions, so the SQL error is rethrown unchecked
            // and the database open fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each step is guarded by `oldVersion < N` and none return early, so all steps above the old
     * version run in ascending order; e.g. upgrading from 13 runs steps 14 through 22. Later steps
     * rely on earlier ones, such as step 14 copying `regIdent` that it just added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        List<ChatRoom> chatRoomList;
        Dao<ChatRoom, String> chatRoomDao;
        try {
            if (oldVersion < 2) {
                Dao<FavoriteSimpleItem, String> dao =
                        getDao(FavoriteSimpleItem.class);
                // The DEFAULT makes every existing favorite row read 0 for addTime instead of
                // null.
                dao.executeRaw("ALTER TABLE `FavoriteSimpleItem` ADD COLUMN addTime BIGINT DEFAULT 0;");
            }

            if (oldVersion < 3) {
                Dao<NotifLog, String> mdao = getDao(NotifLog.class);
                // The NotifLog DAO only serves as a handle for raw SQL against the NotificationLog
                // table here.
                mdao.executeRaw("ALTER TABLE 'NotificationLog' ADD COLUMN createdAt BIGINT DEFAULT 0;");

                chatRoomDao = getDao(ChatRoom.class);
                // Rows are read into memory before the table is dropped; after the DROP they exist
                // only in this list.
                chatRoomList = chatRoomDao.queryForAll();
                chatRoomDao.executeRaw("ALTER TABLE `chatroom` RENAME TO `tmp_table_name`;");
                // The rebuilt table makes `thread` the primary key, so two old rows with the same
                // thread cannot both be inserted.
                chatRoomDao.executeRaw("CREATE TABLE `chatroom` (  `avatar` VARCHAR, `createdAt` VARCHAR, `from` VARCHAR, `nameOfFrom` VARCHAR, `thread` VARCHAR PRIMARY KEY, `to` VARCHAR, `updatedAt` VARCHAR, `id` Integer );");
                chatRoomDao.executeRaw("DROP TABLE `tmp_table_name`;");

                for(ChatRoom chatRoom : chatRoomList) {
                    try {
                        QueryBuilder<ChatRoom, String> statementBuilder = chatRoomDao.queryBuilder();
                        statementBuilder.setCountOf(true);
                        Where<ChatRoom, String> where = statementBuilder.where();
                        // Counting rows with this thread first skips duplicates that would break
                        // the primary key; a failed insert is printed and skipped, so one bad row
                        // does not stop the upgrade but that row is lost.
                        if (where.eq("thread", chatRoom.getThread()).countOf() == 0) {
                            chatRoomDao.create(chatRoom);
                        }
                    }catch(SQLException err) {
                        err.printStackTrace();
                    }
                }

                Dao<ChatMessage, String> msgDao = getDao(ChatMessage.class);
                msgDao.executeRaw("ALTER TABLE `ChatMessage` ADD COLUMN sendedAt BIGINT;");
                msgDao.executeRaw("ALTER TABLE `ChatMessage` ADD COLUMN messageType VARCHAR DEFAULT null;");

                // Only rows that existed before sendedAt was added have it null. Each one gets its
                // Date from getCreatedAt() as epoch milliseconds, so the Calendar's UTC zone does
                // not change the stored value.
                List<ChatMessage> msgList = msgDao.queryBuilder().where().isNull("sendedAt").query();
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                UpdateBuilder<ChatMessage, String> mbdr = msgDao.updateBuilder();
                for(ChatMessage chatMessage : msgList) {
                    cal.setTime(chatMessage.getCreatedAt());
                    long ts = cal.getTimeInMillis();
                    mbdr.where().eq("id", chatMessage.getId());
                    mbdr.updateColumnValue("sendedAt", ts);
                    mbdr.update();
                    // reset() clears the where clause and column value so the next message's
                    // update does not add to this one's conditions.
                    mbdr.reset();
                }

                getDao(Config.class);

                // Sticker tables created here are dropped again in step 14.
                TableUtils.createTable(connectionSource, ChatStickerItem.class);
                TableUtils.createTable(connectionSource, ChatStickerType.class);
                TableUtils.createTable(connectionSource, ChatStickerDisabled.class);
            }

            if (oldVersion < 4) {
                // Same rebuild as in step 3, so a database starting below 3 has its chatroom table
                // rebuilt twice.
                chatRoomDao = getDao(ChatRoom.class);
                chatRoomList = chatRoomDao.queryForAll();
                chatRoomDao.executeRaw("ALTER TABLE `chatroom` RENAME TO `tmp_table_name`;");
                chatRoomDao.executeRaw("CREATE TABLE `chatroom` (  `avatar` VARCHAR, `createdAt` VARCHAR, `from` VARCHAR, `nameOfFrom` VARCHAR, `thread` VARCHAR PRIMARY KEY, `to` VARCHAR, `updatedAt` VARCHAR, `id` Integer );");
                chatRoomDao.executeRaw("DROP TABLE `tmp_table_name`;");

                for(ChatRoom chatRoom : chatRoomList) {
                    try {
                        QueryBuilder<ChatRoom, String> statementBuilder = chatRoomDao.queryBuilder();
                        statementBuilder.setCountOf(true);
                        Where<ChatRoom, String> where = statementBuilder.where();
                        if (where.eq("thread", chatRoom.getThread()).countOf() == 0) {
                            chatRoomDao.create(chatRoom);
                        }
                    }catch(SQLException err) {
                        err.printStackTrace();
                    }
                }
            }

            if (oldVersion < 5) {
                getDao(Config.class);
            }

            if (oldVersion < 6) {
                Dao<NotifLog, String> mdao = getDao(NotifLog.class);
                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `objnum` INTEGER DEFAULT null;");
            }

            if (oldVersion < 7) {
                Dao<NotifLog, String> mdao = getDao(NotifLog.class);

                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `href` VARCHAR DEFAULT null;");
                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `ts` DATE DEFAULT null;");
                // IF NOT EXISTS lets these index statements run without error when the index is
                // already present.
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_messagetype_idx ON NotificationLog(messageType)");
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_status_idx ON NotificationLog(status)");
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_messagetype_status_idx ON NotificationLog(messageType,status)");
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_xmppid_idx ON NotificationLog(xmppId)");
            }

            if (oldVersion < 8) {
                Dao<NotifLog, String> mdao = getDao(NotifLog.class);

                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `msgId` INTEGER DEFAULT null;");
                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `chatroomId` INTEGER DEFAULT null;");
                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `from` VARCHAR DEFAULT null;");
                // `from` is back-quoted because it is an SQL keyword.
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_msgid_idx ON NotificationLog(msgId)");
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_chatroomid_idx ON NotificationLog(chatroomId)");
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_from_idx ON NotificationLog(`from`)");
            }

            if(oldVersion < 9) {
                TableUtils.createTable(connectionSource, MrtOptionType.class);
                TableUtils.createTable(connectionSource, MrtOptionLine.class);
                TableUtils.createTable(connectionSource, MrtOptionStation.class);
                TableUtils.createTable(connectionSource, SchoolOption.class);
                TableUtils.createTable(connectionSource, SchoolOptionType.class);
            }

            if(oldVersion < 10) {
                TableUtils.createTable(connectionSource, ErrLog.class);
            }

            if(oldVersion < 11) {
                Dao<Member, Integer> mdao = getDao(Member.class);
                // Every new Member flag defaults to 0, so existing member rows read as 0 for each.
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `parentUid` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `parentIdent` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `isMainMember` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `isLack` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `hasSmsVer` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `sitnum` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `ritnum` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `hasEmaVer` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `hasSalVer` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `hasAgtVer` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `isPrtdphone` INTEGER DEFAULT 0;");
                mdao.executeRaw("ALTER TABLE 'Member' ADD COLUMN `hidePhone` INTEGER DEFAULT 0;");

                TableUtils.createTable(connectionSource, ItemImage.class);
            }

            if(oldVersion < 12) {
                Dao<NotifLog, String> mdao = getDao(NotifLog.class);
                mdao.executeRaw("ALTER TABLE `NotificationLog` ADD COLUMN `messageId` VARCHAR DEFAULT null;");
                mdao.executeRaw("CREATE INDEX IF NOT EXISTS notificationlog_messageid_idx ON NotificationLog(messageId);");

            }

            if(oldVersion < 13) {
                TableUtils.createTable(connectionSource, ItemSearchOptionDetail2.class);
                TableUtils.createTable(connectionSource, ItemSearchOption2.class);
                TableUtils.createTable(connectionSource, ItemSearchHist.class);
            }

            if(oldVersion < 14) {
                // regIdent must exist before the member copy further down, which selects it from
                // the renamed table.
                db.execSQL("ALTER TABLE 'Member' ADD COLUMN `regIdent` VARCHAR DEFAULT null;");

                // The true flag makes ORMLite ignore errors, so a table that does not exist causes
                // no failure.
                TableUtils.dropTable(connectionSource, MyReservation.class, true);
                TableUtils.dropTable(connectionSource, AgentReservation.class, true);

                TableUtils.dropTable(connectionSource, ChatMessage.class, true);

                TableUtils.dropTable(connectionSource, ChatRoom.class, true);
                TableUtils.dropTable(connectionSource, ChatItem.class, true);

                TableUtils.dropTable(connectionSource, Silent.class, true);

                TableUtils.dropTable(connectionSource, Blockade.class, true);

                TableUtils.dropTable(connectionSource, ChatStickerItem.class, true);
                TableUtils.dropTable(connectionSource, ChatStickerType.class, true);
                TableUtils.dropTable(connectionSource, ChatStickerDisabled.class, true);

                TableUtils.dropTable(connectionSource, MrtOptionType.class, true);
                TableUtils.dropTable(connectionSource, MrtOptionLine.class, true);
                TableUtils.dropTable(connectionSource, MrtOptionStation.class, true);
                TableUtils.dropTable(connectionSource, SchoolOption.class, true);
                TableUtils.dropTable(connectionSource, SchoolOptionType.class, true);

                TableUtils.dropTable(connectionSource, ItemImage.class, true);

                // rename each table twice to normalize its name to lower case
                db.execSQL("ALTER TABLE ItemSearchOptionDetail2 RENAME TO itemsearchoptiondetail2_");
                // SQLite compares table names without case, so each table goes through a
                // differently named intermediate before taking its lower-case name.
                db.execSQL("ALTER TABLE itemsearchoptiondetail2_ RENAME TO itemsearchoptiondetail2");

                db.execSQL("ALTER TABLE ItemSearchOption2 RENAME TO itemsearchoption2_");
                db.execSQL("ALTER TABLE itemsearchoption2_ RENAME TO itemsearchoption2");

                db.execSQL("ALTER TABLE ItemSearchHist RENAME TO itemsearchhist_");
                db.execSQL("ALTER TABLE itemsearchhist_ RENAME TO itemsearchhist");

                db.execSQL("ALTER TABLE FavoriteSimpleItem RENAME TO FavoriteSimpleItem_");
                // The intermediate keeps the old mixed case here, but the final name is still
                // lower case like the others.
                db.execSQL("ALTER TABLE FavoriteSimpleItem_ RENAME TO favoritesimpleitem");

                db.execSQL("ALTER TABLE ItemSearchOptionDetail RENAME TO itemsearchoptiondetail_");
                db.execSQL("ALTER TABLE itemsearchoptiondetail_ RENAME TO itemsearchoptiondetail");

                db.execSQL("ALTER TABLE ItemSearchOption RENAME TO itemsearchoption_");
                db.execSQL("ALTER TABLE itemsearchoption_ RENAME TO itemsearchoption");

                try {
                    // If there is no table to rename, the error is logged and a fresh ErrLog table
                    // is created instead; failures in both are logged only, so the upgrade
                    // continues.
                    db.execSQL("ALTER TABLE networkerrorlog RENAME TO errlog");
                }
                catch(Exception err) {
                    log.error(err.getMessage());
                    try {
                        TableUtils.createTable(connectionSource, ErrLog.class);
                    }
                    catch (Exception _err) {
                        log.error(_err.getMessage());
                    }
                }

                // db.execSQL raises Android's unchecked SQLException, which the
                // java.sql.SQLException catch at the end does not wrap, so a failure here ends the
                // upgrade directly.
                db.execSQL("CREATE UNIQUE INDEX `config_key_idx` ON `config` ( `key` )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `notificationlog_messageValue_idx` ON `notificationlog` ( `messageValue` );");

                //config remove some data
                Dao<Config, String> configDao = getDao(Config.class);
                DeleteBuilder<Config, String> deleteBuilder = configDao.deleteBuilder();
                // Deletes the config rows with any of these keys; keys not present simply match
                // nothing.
                deleteBuilder.where().in("key", "xmppId", "xmppServerURL", "xmppPassword", "serverUrl", "appVersion", "deviceId", "firstLaunchTime", "launchTimes", "firstHist", "firstTime2", "syncFavor");
                deleteBuilder.delete();

                //rename old member table
                db.execSQL("ALTER TABLE member RENAME TO member_");
                // An index keeps its name when its table is renamed, so the old one is dropped to
                // free that name for the new member table.
                db.execSQL("DROP INDEX IF EXISTS member_email_idx");

                TableUtils.createTable(connectionSource, Member2.class);
                // Copies each old member row into `member`, the table just created for Member2,
                // matching source and target columns by position in the two lists.
                db.execSQL("INSERT INTO member(`addr`, `area`, `branch`, `branchAddr`, `city` , `companyName` , `email` , `encPass`, `fullname` , `franchiseName` , `franchiseType`  , `hasAgtVer` , `hasEmaVer` , `hasSalVer` , `hasSmsVer` , `hidePhone` , `uid` , `ident` , `isLack`  , `isMainMember`  , `isPrtdphone`, `nick`, `parentIdent`, `parentUid`, `sex`, `status`, `tel1`, `tel2`, `zipcode`, `regIdent`) select `addr`, `area`, `branch`, `branchAddr`, `city` , `companyName` , `email` , `encPass`, `fillname` , `franchiseName` , `franchiseType`  , `hasAgtVer` , `hasEmaVer` , `hasSalVer` , `hasSmsVer` , `hidePhone` , `uid` , `ident` , `isLack`  , `isMainMember`  , `isPrtdphone`, `nick`, `parentIdent`, `parentUid`, `sex`, `status`, `tel1`, `tel2`, `zipcode`, `regIdent` from member_");
                // Dropping the renamed copy leaves only the table created from Member2.
                db.execSQL("DROP TABLE member_");
            }

            if(oldVersion < 15) {
                TableUtils.createTable(connectionSource, NotifLog.class);
                // Keeps only rows with messageType 2, or messageType 9 with status 0; msgId and
                // chatroomId move into rmsgMsgId and rmsgMsgGrpId, and every other row is lost
                // when the old table is dropped below.
                db.execSQL("insert into notiflog(`message`, `messageType`, `messageValue`, `messageId` , `status` , `createdAt`, `rmsgMsgId`, `rmsgMsgGrpId`) select `message`, `messageType`, `messageValue`, `messageId` , `status` , `createdAt`, `msgId`, `chatroomId` from notificationlog where (`messageType`=9 and `status`=0) or `messageType`=2");
                db.execSQL("drop table notificationlog");
            }

            if(oldVersion < 16) {
                Dao<Member2, Integer> m2dao = getDao(Member2.class);
                QueryBuilder<Member2, Integer> qb = m2dao.queryBuilder();
                // Only the first stored member is read, and it must be read before its table is
                // dropped.
                Member2 foundMember = m2dao.queryForFirst(qb.prepare());

                //remove member2 table
                TableUtils.dropTable(connectionSource, Member2.class, true);
                TableUtils.createTable(connectionSource, Member.class);

                if (foundMember != null) {
                    Dao<Member, Integer> mdao = getDao(Member.class);
                    // The member is stored again under its own id as an encrypted JSON string;
                    // nothing is inserted when the old table was empty.
                    int ret = mdao.create(new Member(foundMember.getId(), CipherUtil.encryptDefault(foundMember.toJson())));

                    if (ret > 0) {
                        try {
                            QueryBuilder<Member, Integer> qb2 = mdao.queryBuilder();
                            // The result is discarded; a failure of this query is logged at info
                            // level and does not stop the upgrade.
                            mdao.queryForFirst(qb2.prepare());
                        } catch (Exception err) {
                            log.info(String.format("fix first query error: %s", err.getMessage()));
                        }
                    }
                }

            }

            if(oldVersion < 17) {
                Dao<FavoriteSimpleItem, String> dao =
                        getDao(FavoriteSimpleItem.class);
                dao.executeRaw("ALTER TABLE 'favoritesimpleitem' ADD COLUMN `fromType` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 18) {
                log.info("delete table fav");
                // Drops the favorites table, columns from steps 2 and 17 included, and does not
                // recreate it here; the true flag ignores a missing table.
                TableUtils.dropTable(connectionSource, FavoriteSimpleItem.class, true);
            }

            if(oldVersion < 19) {
                log.info("ALTER TABLE 'NotifLog' ADD COLUMN `notifyId` INTEGER DEFAULT -1");
                // Existing notification rows read -1 for notifyId and null for notifyTag after
                // these two statements.
                db.execSQL("ALTER TABLE 'NotifLog' ADD COLUMN `notifyId` INTEGER DEFAULT -1;");

                log.info("ALTER TABLE 'NotifLog' ADD COLUMN `notifyId` INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE 'NotifLog' ADD COLUMN `notifyTag` VARCHAR DEFAULT null;");
            }

            if(oldVersion < 20) {
                // Steps 20 to 22 each add one later table so upgraded databases end with the same
                // tables that onCreate builds.
                TableUtils.createTable(connectionSource, MemberWaitLogin.class);
            }

            if(oldVersion < 21) {
                TableUtils.createTable(connectionSource, CityCenter.class);
                TableUtils.createTable(connectionSource, ZipcodeCenter.class);
            }

            if(oldVersion < 22) {
                TableUtils.createTable(connectionSource, MapEventData.class);
            }

        }catch(SQLException e){
            // As in onCreate, the upgrade fails as an unchecked exception, and Android does not
            // record the new version.
            throw new RuntimeException(e);
        }
    }

}
