/*
 * Maps BlockStranger objects to rows of the BLOCK_STRANGER SQLite table for greenDAO, keyed by the
 * Long id. bindValues writes, and the two readEntity methods and readKey read, all by one fixed
 * column order from 0 (id) to 6 (reserve3); createTable and Properties define the same order.
 * After an insert, updateKeyAfterInsert gives the object its new row id. The static createTable
 * and dropTable need only a raw database, not a DAO instance.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BlockStrangerDao extends AbstractDao<BlockStranger, Long> {

    public static final String TABLENAME = "BLOCK_STRANGER";

    public BlockStrangerDao(DaoConfig config) {
        super(config);
    }

    public BlockStrangerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BlockStranger entity) {
        // Clearing first stops a value bound for an earlier entity on the same statement from
        // staying in a slot this entity skips for being null. After the clear, a skipped slot
        // binds as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so slot n+1 holds column n. A null id leaves _id NULL, and
            // SQLite then assigns a row id because _id is INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String headicon = entity.getHeadicon();
        if (headicon != null) {
            stmt.bindString(4, headicon);
        }

        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            // The Integer widens to long for binding, and readEntity reads it back with getInt.
            stmt.bindLong(5, reserve1);
        }

        Long reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(6, reserve2);
        }

        String reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindString(7, reserve3);
        }
    }

    @Override
    public Long getKey(BlockStranger entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public BlockStranger readEntity(Cursor cursor, int offset) {
        // offset is the cursor position of this table's first column, so column i is read at
        // offset + i. Each isNull check maps SQL NULL to a Java null instead of the 0 or null that
        // the getters would give.
        BlockStranger entity = new BlockStranger(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headicon
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // reserve1
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // reserve2
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // reserve3
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlockStranger entity, int offset) {
        // Overwrites every field of the given instance, setting null where the row has NULL, so
        // nothing from its old state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadicon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReserve1(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setReserve2(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReserve3(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(BlockStranger entity, long rowId) {
        // rowId is what SQLite returned for the insert; storing it lets later updates and deletes
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity BlockStranger.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * Each ordinal must equal the cursor offset and the bind index minus one that are used
         * above.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Headicon = new Property(3, String.class, "headicon", false, "HEADICON");
        public final static Property Reserve1 = new Property(4, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(5, Long.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(6, String.class, "reserve3", false, "RESERVE3");
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement skips an existing table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'BLOCK_STRANGER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'NICKNAME' TEXT," + // 2: nickname
                "'HEADICON' TEXT," + // 3: headicon
                "'RESERVE1' INTEGER," + // 4: reserve1
                "'RESERVE2' INTEGER," + // 5: reserve2
                "'RESERVE3' TEXT);"); // 6: reserve3
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BLOCK_STRANGER'";
        db.execSQL(sql);
    }
}
