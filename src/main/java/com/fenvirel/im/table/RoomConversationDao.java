/*
 * Maps RoomConversation objects to rows of the ROOM_CONVERSATION SQLite table through greenDAO's
 * AbstractDao, keyed by a Long held in the _id column. Four places describe the same 24 columns in
 * the same order: the Properties ordinals, the column list in createTable, the 1-based bind
 * indexes in bindValues and the cursor offsets in both readEntity methods. A column that is added
 * or moved must therefore change in all four places together. AbstractDao calls bindValues to fill
 * statements on insert or update, calls readKey and readEntity for each cursor row on query, and
 * calls updateKeyAfterInsert to copy the new row id back into the entity.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ROOM_CONVERSATION".
*/
public class RoomConversationDao extends AbstractDao<RoomConversation, Long> {

    /**
     * The same name is also written literally into the CREATE and DROP statements below, so
     * renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "ROOM_CONVERSATION";

    /**
     * Properties of entity RoomConversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, a primary-key flag and the
         * column name; only Id sets the flag, and its ordinal 0 is the cursor offset that readKey
         * reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property MsgCount = new Property(2, Integer.class, "msgCount", false, "MSG_COUNT");
        public final static Property UnReadCount = new Property(3, Integer.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property IsTroop = new Property(4, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property IsTop = new Property(5, Integer.class, "isTop", false, "IS_TOP");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property BackgroudUrl = new Property(7, String.class, "backgroudUrl", false, "BACKGROUD_URL");
        public final static Property IsMask = new Property(8, Integer.class, "isMask", false, "IS_MASK");
        public final static Property ConversationTime = new Property(9, Long.class, "conversationTime", false, "CONVERSATION_TIME");
        public final static Property Digest = new Property(10, String.class, "digest", false, "DIGEST");
        public final static Property DigestUser = new Property(11, Long.class, "digestUser", false, "DIGEST_USER");
        public final static Property MsgType = new Property(12, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property IsSend = new Property(13, Integer.class, "isSend", false, "IS_SEND");
        public final static Property MsgStatus = new Property(14, Integer.class, "msgStatus", false, "MSG_STATUS");
        public final static Property ConvName = new Property(15, String.class, "convName", false, "CONV_NAME");
        public final static Property ConvHeadicon = new Property(16, String.class, "convHeadicon", false, "CONV_HEADICON");
        public final static Property Draft = new Property(17, String.class, "draft", false, "DRAFT");
        public final static Property Reserve1 = new Property(18, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(19, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(20, Long.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(21, Long.class, "reserve4", false, "RESERVE4");
        public final static Property Reserve5 = new Property(22, String.class, "reserve5", false, "RESERVE5");
        /**
         * Ordinal 23 is the last column, so one row of this table spans 24 cursor columns counted
         * from the read offset.
         */
        public final static Property Reserve6 = new Property(23, String.class, "reserve6", false, "RESERVE6");
    };


    /**
     * Both constructors only pass their arguments to AbstractDao; this one supplies no session,
     * while the one below also passes a DaoSession.
     */
    public RoomConversationDao(DaoConfig config) {
        super(config);
    }
    
    public RoomConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, a second call makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column carries NOT NULL or a default, so any field may be stored as NULL. _id is
        // declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias, so an insert with a
        // NULL id gets a fresh number.
        db.execSQL("CREATE TABLE " + constraint + "'ROOM_CONVERSATION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONVERSATION_ID' INTEGER," + // 1: conversationId
                "'MSG_COUNT' INTEGER," + // 2: msgCount
                "'UN_READ_COUNT' INTEGER," + // 3: unReadCount
                "'IS_TROOP' INTEGER," + // 4: isTroop
                "'IS_TOP' INTEGER," + // 5: isTop
                "'STATUS' INTEGER," + // 6: status
                "'BACKGROUD_URL' TEXT," + // 7: backgroudUrl
                "'IS_MASK' INTEGER," + // 8: isMask
                "'CONVERSATION_TIME' INTEGER," + // 9: conversationTime
                "'DIGEST' TEXT," + // 10: digest
                "'DIGEST_USER' INTEGER," + // 11: digestUser
                "'MSG_TYPE' INTEGER," + // 12: msgType
                "'IS_SEND' INTEGER," + // 13: isSend
                "'MSG_STATUS' INTEGER," + // 14: msgStatus
                "'CONV_NAME' TEXT," + // 15: convName
                "'CONV_HEADICON' TEXT," + // 16: convHeadicon
                "'DRAFT' TEXT," + // 17: draft
                "'RESERVE1' INTEGER," + // 18: reserve1
                "'RESERVE2' INTEGER," + // 19: reserve2
                "'RESERVE3' INTEGER," + // 20: reserve3
                "'RESERVE4' INTEGER," + // 21: reserve4
                "'RESERVE5' TEXT," + // 22: reserve5
                "'RESERVE6' TEXT);"); // 23: reserve6
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored conversation along with the table; with ifExists false,
        // SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROOM_CONVERSATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RoomConversation entity) {
        // The statement is reused across entities, so its bindings are cleared first; without
        // this, a field that is null now would keep the value bound for the previous entity
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // Null fields are skipped, which leaves their parameter unbound, and SQLite treats an
        // unbound parameter as NULL. For id this lets SQLite assign the key, so an entity inserted
        // with id null gets the next rowid.
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each is its Property ordinal plus one: id at ordinal 0
            // binds at 1, and reserve6 at ordinal 23 binds at 24.
            stmt.bindLong(1, id);
        }
 
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(2, conversationId);
        }
 
        Integer msgCount = entity.getMsgCount();
        if (msgCount != null) {
            // Integer fields are widened to long for bindLong, because SQLiteStatement has no int
            // binder; readEntity reads these columns back with getInt.
            stmt.bindLong(3, msgCount);
        }
 
        Integer unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(4, unReadCount);
        }
 
        Integer isTroop = entity.getIsTroop();
        if (isTroop != null) {
            stmt.bindLong(5, isTroop);
        }
 
        Integer isTop = entity.getIsTop();
        if (isTop != null) {
            stmt.bindLong(6, isTop);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String backgroudUrl = entity.getBackgroudUrl();
        if (backgroudUrl != null) {
            // Text fields use bindString, matching the TEXT type that createTable declares for
            // their columns.
            stmt.bindString(8, backgroudUrl);
        }
 
        Integer isMask = entity.getIsMask();
        if (isMask != null) {
            stmt.bindLong(9, isMask);
        }
 
        Long conversationTime = entity.getConversationTime();
        if (conversationTime != null) {
            stmt.bindLong(10, conversationTime);
        }
 
        String digest = entity.getDigest();
        if (digest != null) {
            stmt.bindString(11, digest);
        }
 
        Long digestUser = entity.getDigestUser();
        if (digestUser != null) {
            stmt.bindLong(12, digestUser);
        }
 
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(13, msgType);
        }
 
        Integer isSend = entity.getIsSend();
        if (isSend != null) {
            stmt.bindLong(14, isSend);
        }
 
        Integer msgStatus = entity.getMsgStatus();
        if (msgStatus != null) {
            stmt.bindLong(15, msgStatus);
        }
 
        String convName = entity.getConvName();
        if (convName != null) {
            stmt.bindString(16, convName);
        }
 
        String convHeadicon = entity.getConvHeadicon();
        if (convHeadicon != null) {
            stmt.bindString(17, convHeadicon);
        }
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(18, draft);
        }
 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(19, reserve1);
        }
 
        Integer reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(20, reserve2);
        }
 
        Long reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindLong(21, reserve3);
        }
 
        Long reserve4 = entity.getReserve4();
        if (reserve4 != null) {
            stmt.bindLong(22, reserve4);
        }
 
        String reserve5 = entity.getReserve5();
        if (reserve5 != null) {
            stmt.bindString(23, reserve5);
        }
 
        String reserve6 = entity.getReserve6();
        if (reserve6 != null) {
            stmt.bindString(24, reserve6);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on rows that already exist, and those
        // updates bind their values through bindValues as well.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RoomConversation entity) {
        // A null entity yields a null key instead of throwing. An entity whose id is still null,
        // because it has not been inserted yet, also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, so it sits at offset + 0; a NULL column
        // yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RoomConversation readEntity(Cursor cursor, int offset) {
        // The offset is where this table's columns start in the cursor row: with offset 0, columns
        // 0 to 23 are read, and with offset 5, for example when other columns come first, columns
        // 5 to 28 are read. The arguments are passed in column order, so the RoomConversation
        // constructor must take its parameters in that same order. Each isNull check keeps an SQL
        // NULL as a Java null instead of a number.
        RoomConversation entity = new RoomConversation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // conversationId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // msgCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unReadCount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isTroop
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isTop
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // backgroudUrl
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // isMask
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // conversationTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // digest
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // digestUser
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // msgType
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // isSend
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // msgStatus
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // convName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // convHeadicon
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // draft
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // reserve1
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // reserve2
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // reserve3
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // reserve4
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // reserve5
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // reserve6
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RoomConversation entity, int offset) {
        // This method refills an existing entity in place, using the same column layout as the
        // constructor-based readEntity above. Every field is assigned, so a NULL column clears any
        // value the entity held before rather than leaving it unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMsgCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUnReadCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsTroop(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsTop(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBackgroudUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsMask(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setConversationTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDigest(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDigestUser(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMsgType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIsSend(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMsgStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setConvName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setConvHeadicon(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDraft(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReserve1(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setReserve2(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setReserve3(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setReserve4(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setReserve5(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setReserve6(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RoomConversation entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the rowId that SQLite returns from the insert is the
        // _id value, so setting it here gives the entity its stored key. For example, an entity
        // inserted with id null that lands as row 42 now has id 42.
        entity.setId(rowId);
        // The same rowId is returned to AbstractDao as the key of the newly inserted entity.
        return rowId;
    }
}
