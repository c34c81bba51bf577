/*
 * Knows the schema of the whole database as version 9 and the thirteen DAO classes in it. The
 * static methods create or drop every table, OpenHelper creates them when Android first opens the
 * database file, and DevOpenHelper answers a version change by dropping and recreating everything.
 * The constructor registers each DAO class, so the DaoSession objects from newSession get a DAO
 * config for each table.
 */
package com.fenvirel.im.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; when this number is above the version stored in an existing
     * database file, Android calls onUpgrade on the helper.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO's createTable runs the same ifNotExists choice; the tables have no foreign keys
        // declared here, so order is not forced by constraints.
        ContactDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        FriendGroupDao.createTable(db, ifNotExists);
        FriendRecommendDao.createTable(db, ifNotExists);
        SlothMsgDao.createTable(db, ifNotExists);
        TroopDao.createTable(db, ifNotExists);
        TroopMemberDao.createTable(db, ifNotExists);
        SettingDao.createTable(db, ifNotExists);
        RoomSlothMsgDao.createTable(db, ifNotExists);
        RoomConversationDao.createTable(db, ifNotExists);
        BlockStrangerDao.createTable(db, ifNotExists);
        VideoPtpModelDao.createTable(db, ifNotExists);
        SynchInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ContactDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        FriendGroupDao.dropTable(db, ifExists);
        FriendRecommendDao.dropTable(db, ifExists);
        SlothMsgDao.dropTable(db, ifExists);
        TroopDao.dropTable(db, ifExists);
        TroopMemberDao.dropTable(db, ifExists);
        SettingDao.dropTable(db, ifExists);
        RoomSlothMsgDao.dropTable(db, ifExists);
        RoomConversationDao.dropTable(db, ifExists);
        BlockStrangerDao.dropTable(db, ifExists);
        VideoPtpModelDao.dropTable(db, ifExists);
        SynchInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies onCreate but not onUpgrade, which SQLiteOpenHelper
     * requires; a subclass chooses the upgrade policy.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database with no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with ifExists true lets the upgrade go on even if some tables never
            // existed; all stored rows are lost, and onCreate then rebuilds empty tables at the
            // new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for that class to daoConfigMap, which newSession
        // hands to every DaoSession.
        registerDaoClass(ContactDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(FriendGroupDao.class);
        registerDaoClass(FriendRecommendDao.class);
        registerDaoClass(SlothMsgDao.class);
        registerDaoClass(TroopDao.class);
        registerDaoClass(TroopMemberDao.class);
        registerDaoClass(SettingDao.class);
        registerDaoClass(RoomSlothMsgDao.class);
        registerDaoClass(RoomConversationDao.class);
        registerDaoClass(BlockStrangerDao.class);
        registerDaoClass(VideoPtpModelDao.class);
        registerDaoClass(SynchInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // IdentityScopeType.Session gives the session an identity scope, so the same row loaded
        // twice comes back as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
