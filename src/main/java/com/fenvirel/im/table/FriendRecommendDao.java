/*
 * Maps FriendRecommend objects to rows of one SQLite table through greenDAO's AbstractDao, keyed
 * by the Long _id column. createTable and dropTable manage the schema, bindValues writes an
 * entity's fields into a prepared insert or update statement, and readKey and the two readEntity
 * methods turn a cursor row back into objects. One seventeen-column order ties together the
 * Properties ordinals, the CREATE TABLE column list, the bind indices (ordinal plus one) and the
 * cursor offsets, so a column that is added or moved must change in all four places. After an
 * insert, the row id SQLite assigns is written back as the entity's id.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND_RECOMMEND".
*/
public class FriendRecommendDao extends AbstractDao<FriendRecommend, Long> {

    /**
     * Must stay equal to the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "FRIEND_RECOMMEND";

    /**
     * Properties of entity FriendRecommend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal and matches the cursor offset used
         * in readEntity. Only Id is flagged as the primary key, and it maps to the column _id
         * rather than to an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Headicon = new Property(3, String.class, "headicon", false, "HEADICON");
        public final static Property UpdateTime = new Property(4, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property State = new Property(5, Integer.class, "state", false, "STATE");
        public final static Property IsNew = new Property(6, Integer.class, "isNew", false, "IS_NEW");
        public final static Property IsTroop = new Property(7, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property RecMsgType = new Property(8, Integer.class, "recMsgType", false, "REC_MSG_TYPE");
        public final static Property RecMsgContent = new Property(9, String.class, "recMsgContent", false, "REC_MSG_CONTENT");
        public final static Property TroopId = new Property(10, Long.class, "troopId", false, "TROOP_ID");
        public final static Property TroopName = new Property(11, String.class, "troopName", false, "TROOP_NAME");
        public final static Property TroopIntro = new Property(12, String.class, "troopIntro", false, "TROOP_INTRO");
        public final static Property TroopType = new Property(13, Integer.class, "troopType", false, "TROOP_TYPE");
        public final static Property Reserve1 = new Property(14, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(15, Long.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(16, String.class, "reserve3", false, "RESERVE3");
    };


    /**
     * Used when no session is needed; the second constructor also passes a DaoSession to the base
     * class.
     */
    public FriendRecommendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendRecommendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // 'FRIEND_RECOMMEND' (...), so running it on a database that already has the table does
        // nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column carries NOT NULL, so every field may be stored as NULL. '_id' INTEGER PRIMARY
        // KEY makes _id an alias of SQLite's rowid, which is why an insert with a null id gets a
        // fresh key.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND_RECOMMEND' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'DISPLAY_NAME' TEXT," + // 2: displayName
                "'HEADICON' TEXT," + // 3: headicon
                "'UPDATE_TIME' INTEGER," + // 4: updateTime
                "'STATE' INTEGER," + // 5: state
                "'IS_NEW' INTEGER," + // 6: isNew
                "'IS_TROOP' INTEGER," + // 7: isTroop
                "'REC_MSG_TYPE' INTEGER," + // 8: recMsgType
                "'REC_MSG_CONTENT' TEXT," + // 9: recMsgContent
                "'TROOP_ID' INTEGER," + // 10: troopId
                "'TROOP_NAME' TEXT," + // 11: troopName
                "'TROOP_INTRO' TEXT," + // 12: troopIntro
                "'TROOP_TYPE' INTEGER," + // 13: troopType
                "'RESERVE1' INTEGER," + // 14: reserve1
                "'RESERVE2' INTEGER," + // 15: reserve2
                "'RESERVE3' TEXT);"); // 16: reserve3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error; with
        // true it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND_RECOMMEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendRecommend entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any
        // parameter then left unbound for a null field is written as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are one-based, so column ordinal 0 (_id) binds at index 1. A null id
            // stays NULL, so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String headicon = entity.getHeadicon();
        if (headicon != null) {
            stmt.bindString(4, headicon);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(5, updateTime);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            // Integer fields go through bindLong, because SQLiteStatement has no int binder and
            // SQLite stores integers as 64-bit values.
            stmt.bindLong(6, state);
        }
 
        Integer isNew = entity.getIsNew();
        if (isNew != null) {
            stmt.bindLong(7, isNew);
        }
 
        Integer isTroop = entity.getIsTroop();
        if (isTroop != null) {
            stmt.bindLong(8, isTroop);
        }
 
        Integer recMsgType = entity.getRecMsgType();
        if (recMsgType != null) {
            stmt.bindLong(9, recMsgType);
        }
 
        String recMsgContent = entity.getRecMsgContent();
        if (recMsgContent != null) {
            stmt.bindString(10, recMsgContent);
        }

        // Troop id is bound without the null check used for the columns around it, so the getter's
        // value goes straight to index 11.
        stmt.bindLong(11, entity.getTroopId());
 
        String troopName = entity.getTroopName();
        if (troopName != null) {
            stmt.bindString(12, troopName);
        }
 
        String troopIntro = entity.getTroopIntro();
        if (troopIntro != null) {
            stmt.bindString(13, troopIntro);
        }

        // Troop type is also bound directly, at index 14, unlike the reserve columns that follow.
        stmt.bindLong(14, entity.getTroopType());
 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(15, reserve1);
        }
 
        Long reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(16, reserve2);
        }
 
        String reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindString(17, reserve3);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FriendRecommend entity) {
        // A null entity yields a null key instead of an exception. Otherwise the entity's id is
        // returned, which is null for an entity not yet given one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write the generated row id back into the entity after
        // an insert, through updateKeyAfterInsert.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key is the first
        // of them; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendRecommend readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, because getLong or getInt on a NULL
        // column does not give null. For example, a NULL STATE becomes a null state, not a number.
        FriendRecommend entity = new FriendRecommend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headicon
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // updateTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // state
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isNew
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // isTroop
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // recMsgType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recMsgContent
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // troopId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // troopName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // troopIntro
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // troopType
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // reserve1
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // reserve2
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // reserve3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendRecommend entity, int offset) {
        // Refills an existing entity in place, using the same offset order as the constructor
        // path, so both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadicon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsNew(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsTroop(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRecMsgType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setRecMsgContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTroopId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTroopName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTroopIntro(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTroopType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setReserve1(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setReserve2(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setReserve3(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FriendRecommend entity, long rowId) {
        // rowId is the value SQLite returned for the insert. Because _id aliases rowid, it is the
        // stored primary key, and it is both set on the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
}
