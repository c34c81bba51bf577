/*
 * Maps RoomSlothMsg entities to rows of the ROOM_SLOTH_MSG SQLite table for greenDAO's
 * AbstractDao, with the Long _id column as key. The twenty-eight columns are laid out once in
 * Properties and repeated in the same order by the CREATE TABLE text, by bind positions 1–28 in
 * bindValues, and by cursor columns offset to offset+27 in both readEntity methods. The base class
 * calls bindValues when writing, the readEntity variants when loading or refreshing, and
 * updateKeyAfterInsert once SQLite returns a row id. No column except _id is constrained, so any
 * field may be stored and loaded as null.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ROOM_SLOTH_MSG".
 * Written for this build in the style of the other greenDAO 1.3.7 DAOs; columns follow the
 * order of RoomSlothMsg's full constructor.
*/
public class RoomSlothMsgDao extends AbstractDao<RoomSlothMsg, Long> {

    /**
     * Must match the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "ROOM_SLOTH_MSG";

    /**
     * Properties of entity RoomSlothMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key. Each ordinal here is also the column's
         * position after offset in readEntity, and its bind position in bindValues is the ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgBigType = new Property(1, Integer.class, "msgBigType", false, "MSG_BIG_TYPE");
        public final static Property MsgChatType = new Property(2, Integer.class, "msgChatType", false, "MSG_CHAT_TYPE");
        /**
         * isTroop, isSend, isDownload and isReSend are typed Integer rather than Boolean, so they
         * are stored and read as plain INTEGER values with no conversion.
         */
        public final static Property IsTroop = new Property(3, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property IsSend = new Property(4, Integer.class, "isSend", false, "IS_SEND");
        public final static Property MsgStatus = new Property(5, Integer.class, "msgStatus", false, "MSG_STATUS");
        /**
         * ConversationId is a Long in an INTEGER column; createTable declares no foreign key for
         * it.
         */
        public final static Property ConversationId = new Property(6, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property MsgUniqueId = new Property(7, String.class, "msgUniqueId", false, "MSG_UNIQUE_ID");
        public final static Property IsDownload = new Property(8, Integer.class, "isDownload", false, "IS_DOWNLOAD");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property ImgPath = new Property(10, String.class, "imgPath", false, "IMG_PATH");
        public final static Property IsReSend = new Property(11, Integer.class, "isReSend", false, "IS_RE_SEND");
        /**
         * MsgTime and LimitTime are Long, so their INTEGER columns keep the full 64-bit value.
         * Every other whole-number field except id, conversationId and talkerId is Integer.
         */
        public final static Property MsgTime = new Property(12, Long.class, "msgTime", false, "MSG_TIME");
        public final static Property TalkerId = new Property(13, Long.class, "talkerId", false, "TALKER_ID");
        public final static Property TalkerName = new Property(14, String.class, "talkerName", false, "TALKER_NAME");
        public final static Property TalkerHeadicon = new Property(15, String.class, "talkerHeadicon", false, "TALKER_HEADICON");
        public final static Property TopicUuid = new Property(16, String.class, "topicUuid", false, "TOPIC_UUID");
        public final static Property TopicNewMsg = new Property(17, String.class, "topicNewMsg", false, "TOPIC_NEW_MSG");
        public final static Property TopicType = new Property(18, Integer.class, "topicType", false, "TOPIC_TYPE");
        public final static Property TopicMsgNums = new Property(19, Integer.class, "topicMsgNums", false, "TOPIC_MSG_NUMS");
        public final static Property TopicMembers = new Property(20, Integer.class, "topicMembers", false, "TOPIC_MEMBERS");
        public final static Property TopicNewMsgNum = new Property(21, Integer.class, "topicNewMsgNum", false, "TOPIC_NEW_MSG_NUM");
        public final static Property LimitType = new Property(22, Integer.class, "limitType", false, "LIMIT_TYPE");
        public final static Property LimitTime = new Property(23, Long.class, "limitTime", false, "LIMIT_TIME");
        public final static Property Reserve1 = new Property(24, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(25, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(26, Integer.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(27, String.class, "reserve4", false, "RESERVE4");
    };


    /**
     * Builds the DAO without a session; the next constructor also passes the DaoSession to the
     * base class.
     */
    public RoomSlothMsgDao(DaoConfig config) {
        super(config);
    }
    
    public RoomSlothMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS, which leaves an existing table
        // untouched. false makes execSQL throw if the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY and so aliases the rowid, which means a row inserted
        // with a NULL id gets the next rowid from SQLite. The other twenty-seven columns carry no
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'ROOM_SLOTH_MSG' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MSG_BIG_TYPE' INTEGER," + // 1: msgBigType
                "'MSG_CHAT_TYPE' INTEGER," + // 2: msgChatType
                "'IS_TROOP' INTEGER," + // 3: isTroop
                "'IS_SEND' INTEGER," + // 4: isSend
                "'MSG_STATUS' INTEGER," + // 5: msgStatus
                "'CONVERSATION_ID' INTEGER," + // 6: conversationId
                "'MSG_UNIQUE_ID' TEXT," + // 7: msgUniqueId
                "'IS_DOWNLOAD' INTEGER," + // 8: isDownload
                "'CONTENT' TEXT," + // 9: content
                "'IMG_PATH' TEXT," + // 10: imgPath
                "'IS_RE_SEND' INTEGER," + // 11: isReSend
                "'MSG_TIME' INTEGER," + // 12: msgTime
                "'TALKER_ID' INTEGER," + // 13: talkerId
                "'TALKER_NAME' TEXT," + // 14: talkerName
                "'TALKER_HEADICON' TEXT," + // 15: talkerHeadicon
                "'TOPIC_UUID' TEXT," + // 16: topicUuid
                "'TOPIC_NEW_MSG' TEXT," + // 17: topicNewMsg
                "'TOPIC_TYPE' INTEGER," + // 18: topicType
                "'TOPIC_MSG_NUMS' INTEGER," + // 19: topicMsgNums
                "'TOPIC_MEMBERS' INTEGER," + // 20: topicMembers
                "'TOPIC_NEW_MSG_NUM' INTEGER," + // 21: topicNewMsgNum
                "'LIMIT_TYPE' INTEGER," + // 22: limitType
                "'LIMIT_TIME' INTEGER," + // 23: limitTime
                "'RESERVE1' INTEGER," + // 24: reserve1
                "'RESERVE2' INTEGER," + // 25: reserve2
                "'RESERVE3' INTEGER," + // 26: reserve3
                "'RESERVE4' TEXT);"); // 27: reserve4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes execSQL throw when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROOM_SLOTH_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RoomSlothMsg entity) {
        // Resets all 28 slots to NULL before binding, because a null field is written by skipping
        // its slot. Without this, a reused statement would keep the previous entity's value in
        // that slot.
        stmt.clearBindings();
 
        // Leaving slot 1 NULL on an insert lets SQLite pick the id, which updateKeyAfterInsert
        // then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

 
        // Integer values are bound with bindLong, the only whole-number binder on SQLiteStatement;
        // msgBigType at ordinal 1 lands in slot 2.
        Integer msgBigType = entity.getMsgBigType();
        if (msgBigType != null) {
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

 
        // msgUniqueId is bound as given. createTable declares no UNIQUE constraint on it, so this
        // DAO does not reject duplicates.
        String msgUniqueId = entity.getMsgUniqueId();
        if (msgUniqueId != null) {
            stmt.bindString(8, msgUniqueId);
        }

 
        Integer isDownload = entity.getIsDownload();
        if (isDownload != null) {
            stmt.bindLong(9, isDownload);
        }

 
        // content and imgPath are stored as text. An empty string stays '' while null stays NULL.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

 
        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(11, imgPath);
        }

 
        Integer isReSend = entity.getIsReSend();
        if (isReSend != null) {
            stmt.bindLong(12, isReSend);
        }

 
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(13, msgTime);
        }

 
        Long talkerId = entity.getTalkerId();
        if (talkerId != null) {
            stmt.bindLong(14, talkerId);
        }

 
        String talkerName = entity.getTalkerName();
        if (talkerName != null) {
            stmt.bindString(15, talkerName);
        }

 
        String talkerHeadicon = entity.getTalkerHeadicon();
        if (talkerHeadicon != null) {
            stmt.bindString(16, talkerHeadicon);
        }

 
        String topicUuid = entity.getTopicUuid();
        if (topicUuid != null) {
            stmt.bindString(17, topicUuid);
        }

 
        String topicNewMsg = entity.getTopicNewMsg();
        if (topicNewMsg != null) {
            stmt.bindString(18, topicNewMsg);
        }

 
        Integer topicType = entity.getTopicType();
        if (topicType != null) {
            stmt.bindLong(19, topicType);
        }

 
        Integer topicMsgNums = entity.getTopicMsgNums();
        if (topicMsgNums != null) {
            stmt.bindLong(20, topicMsgNums);
        }

 
        Integer topicMembers = entity.getTopicMembers();
        if (topicMembers != null) {
            stmt.bindLong(21, topicMembers);
        }

 
        Integer topicNewMsgNum = entity.getTopicNewMsgNum();
        if (topicNewMsgNum != null) {
            stmt.bindLong(22, topicNewMsgNum);
        }

 
        // limitType and limitTime are bound like any other Integer and Long; nothing here ties one
        // to the other.
        Integer limitType = entity.getLimitType();
        if (limitType != null) {
            stmt.bindLong(23, limitType);
        }

 
        Long limitTime = entity.getLimitTime();
        if (limitTime != null) {
            stmt.bindLong(24, limitTime);
        }

 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(25, reserve1);
        }

 
        Integer reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(26, reserve2);
        }

 
        Integer reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindLong(27, reserve3);
        }

 
        String reserve4 = entity.getReserve4();
        if (reserve4 != null) {
            // reserve4 takes the last slot, 28. These fixed positions depend on the base class
            // listing the columns in ordinal order.
            stmt.bindString(28, reserve4);
        }
    }

    /**
     * true lets the base class write the inserted row id back into the entity through
     * updateKeyAfterInsert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RoomSlothMsg entity) {
        // Returns null for a null entity and for an entity whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; the isNull test keeps a NULL key from coming back as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RoomSlothMsg readEntity(Cursor cursor, int offset) {
        // Every value is guarded by isNull because getInt and getLong return 0 for NULL, which
        // would make a missing msgStatus look the same as 0. The argument order must match
        // RoomSlothMsg's full constructor, and a change to either breaks loading. With offset 0
        // talkerId is column 13; if this entity's columns start at offset 10 of a wider row, it is
        // column 23.
        RoomSlothMsg entity = new RoomSlothMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // msgBigType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // msgChatType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isTroop
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isSend
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msgStatus
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // conversationId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msgUniqueId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // isDownload
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // imgPath
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // isReSend
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // msgTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // talkerId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // talkerName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // talkerHeadicon
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // topicUuid
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // topicNewMsg
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // topicType
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // topicMsgNums
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // topicMembers
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // topicNewMsgNum
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // limitType
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // limitTime
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // reserve1
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // reserve2
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // reserve3
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // reserve4
        );
        // Returns a new object on every call; this method neither looks it up in a cache nor adds
        // it to one.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RoomSlothMsg entity, int offset) {
        // Refreshes an existing instance in place. Every field is overwritten, id included, and a
        // NULL column sets the field to null rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgBigType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMsgChatType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsTroop(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsSend(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMsgStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setConversationId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMsgUniqueId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsDownload(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImgPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsReSend(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMsgTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        // talkerId, conversationId, id, msgTime and limitTime are read with getLong, and the
        // Integer fields use getInt, matching how bindValues wrote them.
        entity.setTalkerId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setTalkerName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTalkerHeadicon(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTopicUuid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTopicNewMsg(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTopicType(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setTopicMsgNums(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setTopicMembers(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setTopicNewMsgNum(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setLimitType(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setLimitTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setReserve1(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setReserve2(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setReserve3(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        // reserve4 at offset+27 is the last column read, so the cursor needs at least offset+28
        // columns.
        entity.setReserve4(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RoomSlothMsg entity, long rowId) {
        // Copies the rowid from the insert into the entity and returns it as the key. If the
        // entity already had an id, that id was bound to _id, so rowId equals it.
        entity.setId(rowId);
        return rowId;
    }
}
