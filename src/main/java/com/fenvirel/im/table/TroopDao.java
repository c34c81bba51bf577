/*
 * Maps Troop objects to rows of the SQLite table TROOP for the greenDAO AbstractDao base class,
 * which calls these methods when it inserts, updates, loads and refreshes entities. One
 * sixteen-column order ties the methods together: Properties ordinal n is the n-th column in
 * createTable, position offset+n in both readEntity methods, and bind index n+1 in bindValues. The
 * _id column is the key that getKey, readKey and updateKeyAfterInsert work on. Adding, removing or
 * moving a column means changing all four places in step.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TROOP".
*/
public class TroopDao extends AbstractDao<Troop, Long> {

    /**
     * The same name is also written out literally as 'TROOP' in createTable and dropTable, so a
     * rename has to touch all three.
     */
    public static final String TABLENAME = "TROOP";

    /**
     * Properties of entity Troop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and column name; only Id is the key, and it maps to the column _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TroopId = new Property(1, Long.class, "troopId", false, "TROOP_ID");
        public final static Property LeaderId = new Property(2, Long.class, "leaderId", false, "LEADER_ID");
        public final static Property Headicon = new Property(3, String.class, "headicon", false, "HEADICON");
        public final static Property ManagerId = new Property(4, String.class, "managerId", false, "MANAGER_ID");
        public final static Property MemberId = new Property(5, String.class, "memberId", false, "MEMBER_ID");
        public final static Property MemberNickname = new Property(6, String.class, "memberNickname", false, "MEMBER_NICKNAME");
        public final static Property ShowNickname = new Property(7, Integer.class, "showNickname", false, "SHOW_NICKNAME");
        public final static Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property TroopName = new Property(9, String.class, "troopName", false, "TROOP_NAME");
        public final static Property TroopIntro = new Property(10, String.class, "troopIntro", false, "TROOP_INTRO");
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property OpenCircle = new Property(12, Integer.class, "openCircle", false, "OPEN_CIRCLE");
        public final static Property Reserve1 = new Property(13, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(14, Long.class, "reserve2", false, "RESERVE2");
        /**
         * Reserve3 has ordinal 15, so it is read from offset+15 and bound at parameter index 16.
         */
        public final static Property Reserve3 = new Property(15, String.class, "reserve3", false, "RESERVE3");
    }


    /**
     * Builds the DAO from its configuration alone, with no session.
     */
    public TroopDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the session to AbstractDao along with the configuration.
     */
    public TroopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'TROOP' (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id carries a constraint; as an INTEGER PRIMARY KEY it is SQLite's rowid, so
        // inserting a NULL id makes SQLite pick the key, while every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TROOP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TROOP_ID' INTEGER," + // 1: troopId
                "'LEADER_ID' INTEGER," + // 2: leaderId
                "'HEADICON' TEXT," + // 3: headicon
                "'MANAGER_ID' TEXT," + // 4: managerId
                "'MEMBER_ID' TEXT," + // 5: memberId
                "'MEMBER_NICKNAME' TEXT," + // 6: memberNickname
                "'SHOW_NICKNAME' INTEGER," + // 7: showNickname
                "'UPDATE_TIME' INTEGER," + // 8: updateTime
                "'TROOP_NAME' TEXT," + // 9: troopName
                "'TROOP_INTRO' TEXT," + // 10: troopIntro
                "'TYPE' INTEGER," + // 11: type
                "'OPEN_CIRCLE' INTEGER," + // 12: openCircle
                "'RESERVE1' INTEGER," + // 13: reserve1
                "'RESERVE2' INTEGER," + // 14: reserve2
                "'RESERVE3' TEXT);"); // 15: reserve3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error; either way, all TROOP rows are
        // dropped with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TROOP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Troop entity) {
        // The compiled statement is reused for many entities, so earlier bindings are cleared
        // first; any parameter the code below leaves unbound is then written as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the key on insert and
        // updateKeyAfterInsert copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long troopId = entity.getTroopId();
        if (troopId != null) {
            stmt.bindLong(2, troopId);
        }
 
        stmt.bindLong(3, entity.getLeaderId());
 
        String headicon = entity.getHeadicon();
        if (headicon != null) {
            stmt.bindString(4, headicon);
        }
 
        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(5, managerId);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(6, memberId);
        }
 
        String memberNickname = entity.getMemberNickname();
        if (memberNickname != null) {
            stmt.bindString(7, memberNickname);
        }
 
        // Integer fields such as showNickname are widened to long, because SQLiteStatement binds
        // whole numbers only through bindLong.
        Integer showNickname = entity.getShowNickname();
        if (showNickname != null) {
            stmt.bindLong(8, showNickname);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }
 
        String troopName = entity.getTroopName();
        if (troopName != null) {
            stmt.bindString(10, troopName);
        }
 
        String troopIntro = entity.getTroopIntro();
        if (troopIntro != null) {
            stmt.bindString(11, troopIntro);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        stmt.bindLong(13, entity.getOpenCircle());
 
        stmt.bindLong(14, entity.getReserve1());
 
        Long reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(15, reserve2);
        }
 
        String reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindString(16, reserve3);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that a Troop can be changed in place, which updateKeyAfterInsert and
        // the three-argument readEntity both depend on.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Troop entity) {
        // A null entity yields a null key instead of an exception; otherwise the id is returned as
        // stored, which may itself be null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it is read at offset+0, and isNull is checked
        // first so a NULL column maps to null instead of to whatever getLong returns for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */    
    @Override
    public Troop readEntity(Cursor cursor, int offset) {
        // offset lets the sixteen columns start partway through a wider cursor row, as in joined
        // queries; for example, with offset 4, troopName is read from position 13.
        Troop entity = new Troop( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // troopId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // leaderId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headicon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // managerId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // memberId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // memberNickname
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // showNickname
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // troopName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // troopIntro
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // openCircle
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // reserve1
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // reserve2
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // reserve3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Troop entity, int offset) {
        // Fills an existing Troop instead of creating a new one; every field is overwritten, so a
        // NULL column sets the old value to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTroopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLeaderId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHeadicon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setManagerId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMemberId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMemberNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setShowNickname(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTroopName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTroopIntro(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setOpenCircle(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setReserve1(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setReserve2(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setReserve3(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Troop entity, long rowId) {
        // rowId is what SQLite returned for the insert, and because _id aliases the rowid it is
        // the new key; it is written into the entity so the caller's object carries it.
        entity.setId(rowId);
        return rowId;
    }
    
}
