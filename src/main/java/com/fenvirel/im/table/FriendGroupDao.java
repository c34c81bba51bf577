/*
 * Maps FriendGroup objects to the FRIEND_GROUP SQLite table for greenDAO. Several pieces follow
 * the same seven-column order: the Properties ordinals, the column order in createTable, the
 * 1-based bind indexes in bindValues and the cursor offsets in readEntity. Adding or moving a
 * column means changing all of them together. An insert that leaves id null gets the SQLite rowid
 * written back through updateKeyAfterInsert.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND_GROUP".
*/
public class FriendGroupDao extends AbstractDao<FriendGroup, Long> {

    public static final String TABLENAME = "FRIEND_GROUP";

    /**
     * Properties of entity FriendGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position that readEntity adds to offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property MemberNums = new Property(2, Integer.class, "memberNums", false, "MEMBER_NUMS");
        public final static Property UpdateTime = new Property(3, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property GroupName = new Property(4, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Position = new Property(5, Long.class, "position", false, "POSITION");
        public final static Property NeedUpdate = new Property(6, Integer.class, "needUpdate", false, "NEED_UPDATE");
    };


    public FriendGroupDao(DaoConfig config) {
        super(config);
    }
    
    public FriendGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id INTEGER PRIMARY KEY makes it the SQLite rowid alias, so a row inserted
        // without an id gets the next rowid as its key.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUP_ID' INTEGER," + // 1: groupId
                "'MEMBER_NUMS' INTEGER," + // 2: memberNums
                "'UPDATE_TIME' INTEGER," + // 3: updateTime
                "'GROUP_NAME' TEXT," + // 4: groupName
                "'POSITION' INTEGER," + // 5: position
                "'NEED_UPDATE' INTEGER);"); // 6: needUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND_GROUP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FriendGroup entity) {
        // The statement may be reused across entities, so its bindings are cleared first; a field
        // skipped because it is null then goes in as NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the Property ordinal: id is ordinal 0 and
            // binds at 1, groupName is ordinal 4 and binds at 5.
            stmt.bindLong(1, id);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
 
        Integer memberNums = entity.getMemberNums();
        if (memberNums != null) {
            stmt.bindLong(3, memberNums);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(5, groupName);
        }
        // Bound without a null check because getPosition returns a primitive long.
        stmt.bindLong(6, entity.getPosition());
 
        Integer needUpdate = entity.getNeedUpdate();
        if (needUpdate != null) {
            stmt.bindLong(7, needUpdate);
        }
    }

    @Override
    public Long getKey(FriendGroup entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public FriendGroup readEntity(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor, so the same mapping
        // works when these columns follow others in a joined query.
        FriendGroup entity = new FriendGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // memberNums
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // updateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupName
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // needUpdate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FriendGroup entity, int offset) {
        // Refills an existing entity in place, using the same column offsets as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMemberNums(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setGroupName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setNeedUpdate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(FriendGroup entity, long rowId) {
        // Stores the rowid SQLite assigned so the entity can then be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO refresh an existing instance through the in-place readEntity rather
        // than only creating new ones.
        return true;
    }
    
}
