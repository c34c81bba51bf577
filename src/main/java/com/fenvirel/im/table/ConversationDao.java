/*
 * Maps Conversation objects to and from the CONVERSATION table of an SQLite database for the
 * greenDAO library, which calls these methods from its generic AbstractDao logic. The Properties
 * ordinals, the column order in createTable, the 1-based bind indexes in bindValues and the cursor
 * offsets in both readEntity methods must all agree. Writes go through bindValues, which fills a
 * reused SQLiteStatement, and updateKeyAfterInsert then copies the row id SQLite assigned back
 * into the entity. Reads go through readKey and the two readEntity overloads, which turn SQL NULL
 * into Java null for every column.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION".
*/
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable; those methods do
     * not read this constant.
     */
    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property is (ordinal, Java type, field name, primary-key flag, column name); the
         * ordinal is the column's 0-based position, so Id at 0 is read at cursor offset + 0 and
         * bound at statement index 1.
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
        /**
         * The reserve columns have no logic here; they are stored and loaded like any other
         * column, by position.
         */
        public final static Property Reserve1 = new Property(18, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(19, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(20, Long.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(21, Long.class, "reserve4", false, "RESERVE4");
        public final static Property Reserve5 = new Property(22, String.class, "reserve5", false, "RESERVE5");
        public final static Property Reserve6 = new Property(23, String.class, "reserve6", false, "RESERVE6");
    };

    /**
     * Builds the DAO from a DaoConfig alone, without a session.
     */
    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when the DAO is created inside a DaoSession, which AbstractDao keeps for session-scoped
     * operations.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id the SQLite rowid, so an insert with no id bound
        // gets a new one generated; columns are declared in Property ordinal order, which
        // readEntity depends on.
        db.execSQL("CREATE TABLE " + constraint + "'CONVERSATION' (" + //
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
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONVERSATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override    
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // The statement is reused across entities, and the null checks below skip binding;
        // clearing first makes every skipped parameter NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so the insert writes NULL into the INTEGER PRIMARY KEY column
        // and SQLite picks the row id, which updateKeyAfterInsert then stores on the entity.
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id has ordinal 0 and index
            // 1, and draft further down has ordinal 17 and index 18.
            stmt.bindLong(1, id);
        }
 
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(2, conversationId);
        }
 
        Integer msgCount = entity.getMsgCount();
        if (msgCount != null) {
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
        // Bound with no null test, unlike its neighbours, so this statement never leaves column 6
        // as NULL; isMask at index 9 and reserve3 at index 21 are handled the same way.
        stmt.bindLong(6, entity.getIsTop());
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String backgroudUrl = entity.getBackgroudUrl();
        if (backgroudUrl != null) {
            stmt.bindString(8, backgroudUrl);
        }
        stmt.bindLong(9, entity.getIsMask());
 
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
        stmt.bindLong(21, entity.getReserve3());
 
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
            // The last index, 24, equals the column count; adding a column means adding a bind
            // here at the next index and matching entries in Properties, createTable and both
            // readEntity methods.
            stmt.bindString(24, reserve6);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Conversation entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor; offset lets the block
        // start later when the row holds other columns too.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row, passing the 24 values to the constructor by position,
        // so the argument order must match the constructor's parameter order and the column order;
        // each column is tested with isNull first, because getInt and getLong give no null.
        Conversation entity = new Conversation( //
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
        // The returned object is new on each call; AbstractDao decides whether to cache it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Overwrites every field of an existing entity from the row, with the same column mapping
        // as the constructor path, so a NULL column resets the field to null rather than keeping
        // its old value.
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
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId is the value SQLite generated or stored for the INTEGER PRIMARY KEY; writing it
        // back lets later updates and deletes find the row by this id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares the entity mutable, as the setters used by updateKeyAfterInsert
        // and by the in-place readEntity need.
        return true;
    }
}
