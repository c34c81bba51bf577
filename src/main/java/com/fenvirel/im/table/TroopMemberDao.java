/*
 * Maps TroopMember objects to the four-column TROOP_MEMBER table for greenDAO's AbstractDao, in
 * the same way TroopDao handles TROOP. Properties ordinal n is column n in createTable, position
 * offset+n when reading and bind index n+1 when writing, so id, troopId, memberId and
 * troopNickname have to stay in this order everywhere. The _id column is an INTEGER PRIMARY KEY
 * and serves as the DAO key.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TROOP_MEMBER".
*/
public class TroopMemberDao extends AbstractDao<TroopMember, Long> {

    public static final String TABLENAME = "TROOP_MEMBER";

    /**
     * Properties of entity TroopMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is the primary key; for example, TroopNickname at ordinal 3 is bound at index 4
         * and read from offset+3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TroopId = new Property(1, Long.class, "troopId", false, "TROOP_ID");
        public final static Property MemberId = new Property(2, Long.class, "memberId", false, "MEMBER_ID");
        public final static Property TroopNickname = new Property(3, String.class, "troopNickname", false, "TROOP_NICKNAME");
    }


    public TroopMemberDao(DaoConfig config) {
        super(config);
    }
    
    public TroopMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, so a repeated call then leaves an
        // existing table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TROOP_MEMBER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TROOP_ID' INTEGER," + // 1: troopId
                "'MEMBER_ID' INTEGER," + // 2: memberId
                "'TROOP_NICKNAME' TEXT);"); // 3: troopNickname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TROOP_MEMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TroopMember entity) {
        // Cleared first because the statement is reused; every field here is null-checked, so a
        // null field becomes a NULL column and a null id lets SQLite choose the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long troopId = entity.getTroopId();
        if (troopId != null) {
            stmt.bindLong(2, troopId);
        }
 
        Long memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(3, memberId);
        }
 
        String troopNickname = entity.getTroopNickname();
        if (troopNickname != null) {
            stmt.bindString(4, troopNickname);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TroopMember entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */    
    @Override
    public TroopMember readEntity(Cursor cursor, int offset) {
        // Reads four columns starting at offset; with offset 16, for example, memberId comes from
        // position 18.
        TroopMember entity = new TroopMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // troopId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // memberId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // troopNickname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TroopMember entity, int offset) {
        // Overwrites all four fields of the given object, setting null wherever the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTroopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMemberId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTroopNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TroopMember entity, long rowId) {
        // Stores the row id returned by the insert as the entity's id, since _id aliases the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }
    
}
