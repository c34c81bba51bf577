/*
 * A greenDAO data-access object that stores VideoPtpModel entities in the SQLite table
 * VIDEO_PTP_MODEL, which has 31 columns, one per entity field. Properties gives each field its
 * column index and name, and createTable and dropTable manage the table. bindValues copies an
 * entity's fields into a prepared statement for writing, the two readEntity methods copy a cursor
 * row back into an entity, and updateKeyAfterInsert stores the new row id on the entity. Four
 * places must stay in the same order: the Properties ordinals, the CREATE TABLE column list, the
 * bind positions (ordinal + 1) and the cursor offsets (offset + ordinal).
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The key type is Long because the primary key _id is read and bound as a 64-bit integer, and a
 * null key is allowed before insert.
 */
public class VideoPtpModelDao extends AbstractDao<VideoPtpModel, Long> {

    /**
     * The SQL in createTable and dropTable writes this table name out again instead of using the
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "VIDEO_PTP_MODEL";

    /**
     * Properties of entity VideoPtpModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Only Id passes true, and it maps to the column "_id" rather than an upper-case name like
         * the other columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mine = new Property(1, Integer.class, "mine", false, "MINE");
        public final static Property Room_id = new Property(2, Long.class, "room_id", false, "ROOM_ID");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property From_type = new Property(5, Integer.class, "from_type", false, "FROM_TYPE");
        public final static Property File_type = new Property(6, Integer.class, "file_type", false, "FILE_TYPE");
        public final static Property Path = new Property(7, String.class, "path", false, "PATH");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(9, Integer.class, "type", false, "TYPE");
        public final static Property Image = new Property(10, String.class, "image", false, "IMAGE");
        public final static Property Size = new Property(11, Long.class, "size", false, "SIZE");
        public final static Property Duration = new Property(12, Long.class, "duration", false, "DURATION");
        public final static Property Current_size = new Property(13, Long.class, "current_size", false, "CURRENT_SIZE");
        public final static Property From_uid = new Property(14, Long.class, "from_uid", false, "FROM_UID");
        public final static Property From_name = new Property(15, String.class, "from_name", false, "FROM_NAME");
        public final static Property Slice_id = new Property(16, Integer.class, "slice_id", false, "SLICE_ID");
        public final static Property Slice_path = new Property(17, String.class, "slice_path", false, "SLICE_PATH");
        public final static Property Slice_size = new Property(18, Long.class, "slice_size", false, "SLICE_SIZE");
        public final static Property Slice_start = new Property(19, Long.class, "slice_start", false, "SLICE_START");
        public final static Property Slice_end = new Property(20, Long.class, "slice_end", false, "SLICE_END");
        public final static Property Slice_duration = new Property(21, Long.class, "slice_duration", false, "SLICE_DURATION");
        public final static Property Slice_status = new Property(22, Integer.class, "slice_status", false, "SLICE_STATUS");
        public final static Property Play_mode = new Property(23, Integer.class, "play_mode", false, "PLAY_MODE");
        public final static Property Trans_status = new Property(24, Integer.class, "trans_status", false, "TRANS_STATUS");
        public final static Property Trans_progress = new Property(25, Integer.class, "trans_progress", false, "TRANS_PROGRESS");
        public final static Property Hide = new Property(26, Integer.class, "hide", false, "HIDE");
        public final static Property Time = new Property(27, Long.class, "time", false, "TIME");
        public final static Property Reserve1 = new Property(28, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(29, Long.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(30, String.class, "reserve3", false, "RESERVE3");
    };


    /**
     * Builds the DAO from its configuration without a session, so the entity gets no session
     * reference.
     */
    public VideoPtpModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed on to the base class together with the configuration.
     */
    public VideoPtpModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes "CREATE TABLE IF NOT EXISTS
        // 'VIDEO_PTP_MODEL' (...". With false, calling this on a database that already has the
        // table makes execSQL throw SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so a row inserted with a
        // null id is given one automatically, and updateKeyAfterInsert depends on that. No column
        // is declared NOT NULL, which fits the nullable wrapper types used for every field.
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_PTP_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MINE' INTEGER," + // 1: mine
                "'ROOM_ID' INTEGER," + // 2: room_id
                "'UUID' TEXT," + // 3: uuid
                "'NAME' TEXT," + // 4: name
                "'FROM_TYPE' INTEGER," + // 5: from_type
                "'FILE_TYPE' INTEGER," + // 6: file_type
                "'PATH' TEXT," + // 7: path
                "'STATUS' INTEGER," + // 8: status
                "'TYPE' INTEGER," + // 9: type
                "'IMAGE' TEXT," + // 10: image
                "'SIZE' INTEGER," + // 11: size
                "'DURATION' INTEGER," + // 12: duration
                "'CURRENT_SIZE' INTEGER," + // 13: current_size
                "'FROM_UID' INTEGER," + // 14: from_uid
                "'FROM_NAME' TEXT," + // 15: from_name
                "'SLICE_ID' INTEGER," + // 16: slice_id
                "'SLICE_PATH' TEXT," + // 17: slice_path
                "'SLICE_SIZE' INTEGER," + // 18: slice_size
                "'SLICE_START' INTEGER," + // 19: slice_start
                "'SLICE_END' INTEGER," + // 20: slice_end
                "'SLICE_DURATION' INTEGER," + // 21: slice_duration
                "'SLICE_STATUS' INTEGER," + // 22: slice_status
                "'PLAY_MODE' INTEGER," + // 23: play_mode
                "'TRANS_STATUS' INTEGER," + // 24: trans_status
                "'TRANS_PROGRESS' INTEGER," + // 25: trans_progress
                "'HIDE' INTEGER," + // 26: hide
                "'TIME' INTEGER," + // 27: time
                "'RESERVE1' INTEGER," + // 28: reserve1
                "'RESERVE2' INTEGER," + // 29: reserve2
                "'RESERVE3' TEXT);"); // 30: reserve3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw
        // SQLException, while true turns that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_PTP_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoPtpModel entity) {
        // A null field is skipped rather than bound, so the statement must be cleared first. If it
        // were reused without this, a null field would silently keep the value bound for the
        // previous entity; after clearing, an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so an insert writes NULL into _id and SQLite picks
        // the next rowid for it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer mine = entity.getMine();
        if (mine != null) {
            // The Integer is unboxed and widened to long, because SQLiteStatement only binds
            // integers as 64-bit values.
            stmt.bindLong(2, mine);
        }
 
        Long room_id = entity.getRoom_id();
        if (room_id != null) {
            stmt.bindLong(3, room_id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        // Each bind position is the property ordinal plus one, since statement parameters start at
        // 1 and ordinals start at 0. For example, from_type has ordinal 5 and binds at 6.
        Integer from_type = entity.getFrom_type();
        if (from_type != null) {
            stmt.bindLong(6, from_type);
        }
 
        Integer file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindLong(7, file_type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }
 
        // Text fields use bindString and numeric fields use bindLong, matching the TEXT and
        // INTEGER column types declared in createTable.
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(11, image);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(12, size);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(13, duration);
        }
 
        Long current_size = entity.getCurrent_size();
        if (current_size != null) {
            stmt.bindLong(14, current_size);
        }
 
        Long from_uid = entity.getFrom_uid();
        if (from_uid != null) {
            stmt.bindLong(15, from_uid);
        }
 
        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(16, from_name);
        }
 
        Integer slice_id = entity.getSlice_id();
        if (slice_id != null) {
            stmt.bindLong(17, slice_id);
        }
 
        String slice_path = entity.getSlice_path();
        if (slice_path != null) {
            stmt.bindString(18, slice_path);
        }
 
        Long slice_size = entity.getSlice_size();
        if (slice_size != null) {
            stmt.bindLong(19, slice_size);
        }
 
        Long slice_start = entity.getSlice_start();
        if (slice_start != null) {
            stmt.bindLong(20, slice_start);
        }
 
        Long slice_end = entity.getSlice_end();
        if (slice_end != null) {
            stmt.bindLong(21, slice_end);
        }
 
        Long slice_duration = entity.getSlice_duration();
        if (slice_duration != null) {
            stmt.bindLong(22, slice_duration);
        }
 
        Integer slice_status = entity.getSlice_status();
        if (slice_status != null) {
            stmt.bindLong(23, slice_status);
        }
 
        Integer play_mode = entity.getPlay_mode();
        if (play_mode != null) {
            stmt.bindLong(24, play_mode);
        }
 
        Integer trans_status = entity.getTrans_status();
        if (trans_status != null) {
            stmt.bindLong(25, trans_status);
        }
 
        Integer trans_progress = entity.getTrans_progress();
        if (trans_progress != null) {
            stmt.bindLong(26, trans_progress);
        }
 
        Integer hide = entity.getHide();
        if (hide != null) {
            stmt.bindLong(27, hide);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(28, time);
        }
 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(29, reserve1);
        }
 
        Long reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(30, reserve2);
        }
 
        String reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            // reserve3 has ordinal 30, so it binds at 31, the last of the 31 parameters, which
            // matches the number of columns in the table.
            stmt.bindString(31, reserve3);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(VideoPtpModel entity) {
        // A null entity gives a null key instead of throwing, the same result as an entity that
        // has not been stored yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares the entity mutable. The setter-based readEntity and
        // updateKeyAfterInsert below rely on changing existing instances.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so with offset 5 the key
        // is read from column 5. A NULL _id becomes a null key because getLong could not return
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public VideoPtpModel readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the property ordinals, so cursor column offset + n
        // feeds the field with ordinal n. Each column is checked with isNull first because getInt,
        // getLong and getString would not turn SQL NULL into a null wrapper for the numeric
        // fields.
        VideoPtpModel entity = new VideoPtpModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mine
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // room_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // from_type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // file_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // image
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // size
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // duration
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // current_size
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // from_uid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // from_name
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // slice_id
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // slice_path
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // slice_size
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // slice_start
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // slice_end
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // slice_duration
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // slice_status
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // play_mode
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // trans_status
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // trans_progress
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // hide
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // time
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // reserve1
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // reserve2
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // reserve3
        );
        // The new instance is fully built from this row and has no link to the cursor, so the
        // cursor can be moved or closed afterward.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoPtpModel entity, int offset) {
        // Refreshes an existing instance in place, overwriting every field including id. A column
        // that is NULL in the row sets the field to null, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMine(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRoom_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFrom_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFile_type(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setImage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSize(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setDuration(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCurrent_size(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setFrom_uid(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setFrom_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSlice_id(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setSlice_path(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSlice_size(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSlice_start(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setSlice_end(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setSlice_duration(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setSlice_status(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setPlay_mode(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setTrans_status(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setTrans_progress(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setHide(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        // time uses the same offset + 27 position as in the constructor-based readEntity; the two
        // readers must change together if a column is added or reordered.
        entity.setTime(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setReserve1(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setReserve2(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        // reserve3 is the last column at offset + 30, so a cursor for this entity must carry at
        // least offset + 31 columns.
        entity.setReserve3(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoPtpModel entity, long rowId) {
        // rowId is the value SQLite returns for the insert. Because _id aliases the rowid, it
        // equals the stored _id; for example, an entity inserted with a null id that lands in row
        // 42 gets id 42 and returns 42 as its key.
        entity.setId(rowId);
        return rowId;
    }
    
}
