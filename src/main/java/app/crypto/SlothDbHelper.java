/*
 * Opens the app's greenDAO SQLite database and brings older schemas up to date when the version
 * rises. onUpgrade picks a branch by the target version. Inside that branch it replays each
 * earlier step whose threshold the old version has not reached, so a jump across several versions
 * still gets the earlier table changes. The steps are table migrations and creations through
 * DaoTableUtils, plus resetCoinTypeColumns, which zeroes the coin fields of the message table
 * after its migration.
 */
package app.crypto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirel.im.table.BlockStrangerDao;
import com.fenvirel.im.table.DaoMaster;
import com.fenvirel.im.table.RoomConversationDao;
import com.fenvirel.im.table.RoomSlothMsgDao;
import com.fenvirel.im.table.SlothMsgDao;
import com.fenvirel.im.table.SynchInfoDao;
import com.fenvirel.im.table.VideoPtpModelDao;

import de.greenrobot.dao.internal.DaoConfig;

import app.util2.Logger;

public class SlothDbHelper extends DaoMaster.OpenHelper {

    public SlothDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Sets Coin_type and Coin to 0 on every row of the SlothMsg table. The table and column names
     * are read from SlothMsgDao's config and Properties rather than written by hand, so the
     * statement follows the DAO mapping. Each caller runs it right after migrating that table.
     */
    public void resetCoinTypeColumns(SQLiteDatabase db) {
        Logger.log("sloth sqlite upgrade onCreate: %s", "updateSlothTopicTypeToZer0");
        //修改语句
        final String sql = "UPDATE " + new DaoConfig(db, SlothMsgDao.class).tablename
                + " SET "
                + SlothMsgDao.Properties.Coin_type.columnName + " = 0,"
                + SlothMsgDao.Properties.Coin.columnName + " = 0;";

        db.execSQL(sql);
    }

    /**
     * Creating a fresh database is left entirely to the generated parent helper, and no upgrade
     * step runs here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * Receives the stored and target versions. A downgrade or an equal version returns at once,
     * and a target outside 4 to 9 matches no case and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("sloth sqlite upgrade oldVersion: %d, newVersion: %d", oldVersion, newVersion);
        if (oldVersion >= newVersion)
            return;

        // Worked example: upgrading from 3 to 7 enters case 7. It migrates SlothMsg and resets its
        // coins (3 < 4), creates RoomSlothMsg and RoomConversation (3 < 5), then BlockStranger (3
        // < 6), and finally VideoPtpModel. From 6 to 7 only the last step runs.
        switch (newVersion) {
            case 4:
                // Every old version that reaches this case is below 4, so the migration and the
                // coin reset always run together.
                DaoTableUtils.migrateTable(db, SlothMsgDao.class);
                resetCoinTypeColumns(db);
                break;
            case 5:
                if (oldVersion < 4) {
                    DaoTableUtils.migrateTable(db, SlothMsgDao.class);
                    resetCoinTypeColumns(db);
                }

                // These two tables are new at version 5, so this branch creates them whatever the
                // old version was.
                DaoTableUtils.createTable(db, false, RoomSlothMsgDao.class);
                DaoTableUtils.createTable(db, false, RoomConversationDao.class);
                break;
            case 6:
                if (oldVersion < 4) {
                    DaoTableUtils.migrateTable(db, SlothMsgDao.class);
                    resetCoinTypeColumns(db);
                }

                if (oldVersion < 5) {
                    DaoTableUtils.createTable(db, false, RoomSlothMsgDao.class);
                    DaoTableUtils.createTable(db, false, RoomConversationDao.class);
                }

                Logger.log("sloth sqlite begin create blcokStranger Table.");
                DaoTableUtils.createTable(db, false, BlockStrangerDao.class);
                break;
            case 7:
                if (oldVersion < 4) {
                    DaoTableUtils.migrateTable(db, SlothMsgDao.class);
                    resetCoinTypeColumns(db);
                }

                if (oldVersion < 5) {
                    DaoTableUtils.createTable(db, false, RoomSlothMsgDao.class);
                    DaoTableUtils.createTable(db, false, RoomConversationDao.class);
                }
                if (oldVersion < 6) {
                    DaoTableUtils.createTable(db, false, BlockStrangerDao.class);
                }

                Logger.log("sloth sqlite begin create VideoPtpModelDao Table.");
                DaoTableUtils.createTable(db, false, VideoPtpModelDao.class);
                break;
            case 8:
                if (oldVersion < 4) {
                    DaoTableUtils.migrateTable(db, SlothMsgDao.class);
                    resetCoinTypeColumns(db);
                }

                if (oldVersion < 5) {
                    DaoTableUtils.createTable(db, false, RoomSlothMsgDao.class);
                    DaoTableUtils.createTable(db, false, RoomConversationDao.class);
                }
                if (oldVersion < 6) {
                    DaoTableUtils.createTable(db, false, BlockStrangerDao.class);
                }

                // This log line runs even when the old version is already 7 and the creation below
                // is skipped.
                Logger.log("sloth sqlite begin create VideoPtpModelDao Table.");
                if (oldVersion < 7) {
                    DaoTableUtils.createTable(db, false, VideoPtpModelDao.class);
                }

                // SynchInfo is the only table added at version 8, and it is created for any old
                // version.
                DaoTableUtils.createTable(db, false, SynchInfoDao.class);
                break;
            // Unlike the earlier cases, version 9 migrates SlothMsg for every old version. The
            // coin columns are reset only when upgrading from a version older than 4.
            case 9:
                // Upgrading from 8 to 9 skips every creation below and only migrates SlothMsg.
                if (oldVersion < 5) {
                    DaoTableUtils.createTable(db, false, RoomSlothMsgDao.class);
                    DaoTableUtils.createTable(db, false, RoomConversationDao.class);
                }
                if (oldVersion < 6) {
                    DaoTableUtils.createTable(db, false, BlockStrangerDao.class);
                }

                Logger.log("sloth sqlite begin create VideoPtpModelDao Table.");
                if (oldVersion < 7) {
                    DaoTableUtils.createTable(db, false, VideoPtpModelDao.class);
                }

                if (oldVersion < 8) {
                    DaoTableUtils.createTable(db, false, SynchInfoDao.class);
                }

                DaoTableUtils.migrateTable(db, SlothMsgDao.class);
                if (oldVersion < 4) {
                    resetCoinTypeColumns(db);
                }
                break;
        }
    }
}
