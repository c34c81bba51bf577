/*
 * Maps SlothMsg objects to rows of the SQLite table SLOTH_MSG through greenDAO's AbstractDao, with
 * a Long id as the key. The Properties constants, the CREATE TABLE column list, the bind positions
 * in bindValues and the cursor offsets in both readEntity methods all follow one order of 29
 * columns. A column that is added or moved must therefore change in all four places at once. The
 * base class calls bindValues to fill its insert and update statements, then updateKeyAfterInsert
 * with the new row id, and calls readEntity and readKey to turn query results back into objects.
 * createTable and dropTable are static and work directly on a database handle, with no DAO
 * instance needed.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SLOTH_MSG".
 */
public class SlothMsgDao extends AbstractDao<SlothMsg, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable, because those SQL
     * strings do not read this constant.
     */
    public static final String TABLENAME = "SLOTH_MSG";

    /**
     * Properties of entity SlothMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which equals the cursor offset used in
         * readEntity and is one less than the 1-based bind index in bindValues. The true flag
         * marks this as the primary key, and the column name _id follows the Android convention
         * for row ids.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgBigType = new Property(1, Integer.class, "msgBigType", false, "MSG_BIG_TYPE");
        public final static Property MsgChatType = new Property(2, Integer.class, "msgChatType", false, "MSG_CHAT_TYPE");
        public final static Property IsTroop = new Property(3, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property IsSend = new Property(4, Integer.class, "isSend", false, "IS_SEND");
        public final static Property MsgStatus = new Property(5, Integer.class, "msgStatus", false, "MSG_STATUS");
        public final static Property ConversationId = new Property(6, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property TalkerId = new Property(7, Long.class, "talkerId", false, "TALKER_ID");
        /**
         * Ordinal 8 is a String, so it is bound with bindString at index 9 and read back with
         * getString. This is one of the TEXT columns in createTable.
         */
        public final static Property MsgUniqueId = new Property(8, String.class, "msgUniqueId", false, "MSG_UNIQUE_ID");
        public final static Property IsDownload = new Property(9, Integer.class, "isDownload", false, "IS_DOWNLOAD");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property ImgPath = new Property(11, String.class, "imgPath", false, "IMG_PATH");
        public final static Property IsReSend = new Property(12, Integer.class, "isReSend", false, "IS_RE_SEND");
        public final static Property MsgTime = new Property(13, Long.class, "msgTime", false, "MSG_TIME");
        public final static Property TalkerName = new Property(14, String.class, "talkerName", false, "TALKER_NAME");
        public final static Property TopicUuid = new Property(15, String.class, "topicUuid", false, "TOPIC_UUID");
        public final static Property TopicNewMsg = new Property(16, String.class, "topicNewMsg", false, "TOPIC_NEW_MSG");
        public final static Property TopicType = new Property(17, Integer.class, "topicType", false, "TOPIC_TYPE");
        public final static Property TopicMsgNums = new Property(18, Integer.class, "topicMsgNums", false, "TOPIC_MSG_NUMS");
        public final static Property TopicMembers = new Property(19, Integer.class, "topicMembers", false, "TOPIC_MEMBERS");
        public final static Property TopicNewMsgNum = new Property(20, Integer.class, "topicNewMsgNum", false, "TOPIC_NEW_MSG_NUM");
        /**
         * Reserve1 and Reserve2 are declared as Integer here, like the other optional numbers, but
         * bindValues treats them differently: it binds them without a null check.
         */
        public final static Property Reserve1 = new Property(21, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(22, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property LimitType = new Property(23, Integer.class, "limitType", false, "LIMIT_TYPE");
        public final static Property LimitTime = new Property(24, Long.class, "limitTime", false, "LIMIT_TIME");
        public final static Property Reserve3 = new Property(25, Integer.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(26, String.class, "reserve4", false, "RESERVE4");
        /**
         * Coin_type keeps the underscore spelling of its field name, while its column name is
         * COIN_TYPE. Like Coin below, bindValues binds it without a null check.
         */
        public final static Property Coin_type = new Property(27, Integer.class, "coin_type", false, "COIN_TYPE");
        public final static Property Coin = new Property(28, Integer.class, "coin", false, "COIN");
    }


    /**
     * Builds the DAO without a session, so the base class has no DaoSession to share caches or
     * other DAOs with.
     */
    public SlothMsgDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware variant, used when the DAO is created as part of a DaoSession.
     */
    public SlothMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, calling this again on a database that already has the table
        // does nothing instead of failing. With false, a second call throws an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Single-quoted identifiers are accepted by SQLite as names here. "_id INTEGER PRIMARY
        // KEY" makes the id an alias of SQLite's rowid, so an insert that leaves it unbound gets a
        // new id from SQLite. All other columns are nullable and have no defaults.
        db.execSQL("CREATE TABLE " + constraint + "'SLOTH_MSG' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MSG_BIG_TYPE' INTEGER," + // 1: msgBigType
                "'MSG_CHAT_TYPE' INTEGER," + // 2: msgChatType
                "'IS_TROOP' INTEGER," + // 3: isTroop
                "'IS_SEND' INTEGER," + // 4: isSend
                "'MSG_STATUS' INTEGER," + // 5: msgStatus
                "'CONVERSATION_ID' INTEGER," + // 6: conversationId
                "'TALKER_ID' INTEGER," + // 7: talkerId
                "'MSG_UNIQUE_ID' TEXT," + // 8: msgUniqueId
                "'IS_DOWNLOAD' INTEGER," + // 9: isDownload
                "'CONTENT' TEXT," + // 10: content
                "'IMG_PATH' TEXT," + // 11: imgPath
                "'IS_RE_SEND' INTEGER," + // 12: isReSend
                "'MSG_TIME' INTEGER," + // 13: msgTime
                "'TALKER_NAME' TEXT," + // 14: talkerName
                "'TOPIC_UUID' TEXT," + // 15: topicUuid
                "'TOPIC_NEW_MSG' TEXT," + // 16: topicNewMsg
                "'TOPIC_TYPE' INTEGER," + // 17: topicType
                "'TOPIC_MSG_NUMS' INTEGER," + // 18: topicMsgNums
                "'TOPIC_MEMBERS' INTEGER," + // 19: topicMembers
                "'TOPIC_NEW_MSG_NUM' INTEGER," + // 20: topicNewMsgNum
                "'RESERVE1' INTEGER," + // 21: reserve1
                "'RESERVE2' INTEGER," + // 22: reserve2
                "'LIMIT_TYPE' INTEGER," + // 23: limitType
                "'LIMIT_TIME' INTEGER," + // 24: limitTime
                "'RESERVE3' INTEGER," + // 25: reserve3
                "'RESERVE4' TEXT," + // 26: reserve4
                "'COIN_TYPE' INTEGER," + // 27: coin_type
                "'COIN' INTEGER);"); // 28: coin
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error. Dropping
        // the table deletes every stored message.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SLOTH_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SlothMsg entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any
        // parameter left unbound afterwards is written as SQL NULL, and this is how every null
        // field below is stored.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, so each one is the Properties ordinal plus one. For example,
        // Content has ordinal 10 and is bound at index 11.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer msgBigType = entity.getMsgBigType();
        if (msgBigType != null) {
            // An Integer is widened to long for bindLong. SQLite stores every INTEGER column as a
            // 64-bit value, so no precision is lost.
            stmt.bindLong(2, msgBigType);
        }
 
        Integer msgChatType = entity.getMsgChatType();
        if (msgChatType != null) {
            stmt.bindLong(3, msgChatType);
        }
 
        Integer isTroop = entity.getIsTroop();
        if (isTroop != null) {
            stmt.bindLong(4, isTroop);
        }
 
        Integer isSend = entity.getIsSend();
        if (isSend != null) {
            stmt.bindLong(5, isSend);
        }
 
        Integer msgStatus = entity.getMsgStatus();
        if (msgStatus != null) {
            stmt.bindLong(6, msgStatus);
        }
 
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(7, conversationId);
        }
 
        Long talkerId = entity.getTalkerId();
        if (talkerId != null) {
            stmt.bindLong(8, talkerId);
        }
 
        String msgUniqueId = entity.getMsgUniqueId();
        if (msgUniqueId != null) {
            stmt.bindString(9, msgUniqueId);
        }
 
        Integer isDownload = entity.getIsDownload();
        if (isDownload != null) {
            stmt.bindLong(10, isDownload);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(12, imgPath);
        }
 
        Integer isReSend = entity.getIsReSend();
        if (isReSend != null) {
            stmt.bindLong(13, isReSend);
        }
 
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(14, msgTime);
        }
 
        String talkerName = entity.getTalkerName();
        if (talkerName != null) {
            stmt.bindString(15, talkerName);
        }
 
        String topicUuid = entity.getTopicUuid();
        if (topicUuid != null) {
            stmt.bindString(16, topicUuid);
        }
 
        String topicNewMsg = entity.getTopicNewMsg();
        if (topicNewMsg != null) {
            stmt.bindString(17, topicNewMsg);
        }
 
        Integer topicType = entity.getTopicType();
        if (topicType != null) {
            stmt.bindLong(18, topicType);
        }
 
        Integer topicMsgNums = entity.getTopicMsgNums();
        if (topicMsgNums != null) {
            stmt.bindLong(19, topicMsgNums);
        }
 
        Integer topicMembers = entity.getTopicMembers();
        if (topicMembers != null) {
            stmt.bindLong(20, topicMembers);
        }
 
        Integer topicNewMsgNum = entity.getTopicNewMsgNum();
        if (topicNewMsgNum != null) {
            stmt.bindLong(21, topicNewMsgNum);
        }
 
        // Unlike the neighbouring columns, reserve1 and reserve2 have no null check. The getters
        // must therefore return a value here, even though readEntity can set these fields to null
        // from a NULL column.
        stmt.bindLong(22, entity.getReserve1());
 
        stmt.bindLong(23, entity.getReserve2());
 
        Integer limitType = entity.getLimitType();
        if (limitType != null) {
            stmt.bindLong(24, limitType);
        }
 
        Long limitTime = entity.getLimitTime();
        if (limitTime != null) {
            stmt.bindLong(25, limitTime);
        }
 
        Integer reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindLong(26, reserve3);
        }
 
        String reserve4 = entity.getReserve4();
        if (reserve4 != null) {
            stmt.bindString(27, reserve4);
        }
 
        // coin_type and coin, at indexes 28 and 29, are also bound without a null check, so the
        // entity must carry values for both before it is inserted or updated.
        stmt.bindLong(28, entity.getCoin_type());
 
        stmt.bindLong(29, entity.getCoin());
    }

    @Override
    public Long getKey(SlothMsg entity) {
        // A null entity gives a null key instead of throwing. For a saved entity the key is its
        // id; for an entity that has never been inserted, the id is usually still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that existing instances may be changed in place. The
        // three-argument readEntity below relies on this when it overwrites an entity's fields
        // from a cursor.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public SlothMsg readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It lets the same code
        // read rows where these 29 columns do not start at column 0. Each column is checked with
        // isNull first, because getInt or getLong would return 0 for NULL and lose the difference
        // between "absent" and zero. The arguments must follow the constructor's parameter order,
        // which is the Properties order.
        SlothMsg entity = new SlothMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // msgBigType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // msgChatType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isTroop
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isSend
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msgStatus
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // conversationId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // talkerId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msgUniqueId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // isDownload
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imgPath
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // isReSend
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // msgTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // talkerName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // topicUuid
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // topicNewMsg
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // topicType
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // topicMsgNums
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // topicMembers
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // topicNewMsgNum
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // reserve1
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // reserve2
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // limitType
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // limitTime
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // reserve3
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // reserve4
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // coin_type
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28) // coin
        );
        // The new object is returned without being registered anywhere; the base class decides
        // whether to put it in an identity scope.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SlothMsg entity, int offset) {
        // Overwrites every field of the given entity, id included, with the row at offset. Fields
        // whose column is NULL become null, so no value from before the refresh survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgBigType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMsgChatType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsTroop(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsSend(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMsgStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setConversationId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTalkerId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMsgUniqueId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsDownload(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImgPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsReSend(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMsgTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setTalkerName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTopicUuid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTopicNewMsg(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTopicType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setTopicMsgNums(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setTopicMembers(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setTopicNewMsgNum(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        // Reserve1 and reserve2 can be set to null here, and bindValues then binds them without a
        // null check. An entity read from a row with NULL in these columns needs values set before
        // it is saved again.
        entity.setReserve1(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setReserve2(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setLimitType(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setLimitTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setReserve3(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setReserve4(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // Coin_type and coin follow the same pattern: a NULL column sets null here, while
        // bindValues binds both unconditionally.
        entity.setCoin_type(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setCoin(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SlothMsg entity, long rowId) {
        // rowId is the row id SQLite assigned on insert. Because _id is an alias of rowid, this is
        // also the stored primary key. For example, inserting with a null id into a table whose
        // largest rowid is 6 normally gives 7, and the entity's id becomes 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset plus 0, so a key can be loaded without building a
        // whole entity. A NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
