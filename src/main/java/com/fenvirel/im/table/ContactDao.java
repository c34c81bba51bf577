/*
 * Maps Contact entities to rows of the CONTACT SQLite table for greenDAO's AbstractDao, keyed by
 * the Long _id column. createTable and dropTable manage the schema. bindValues writes an entity's
 * thirty fields into a prepared statement at positions 1–30, and the two readEntity methods read
 * them back from cursor columns offset through offset+29. Properties, the CREATE TABLE text,
 * bindValues and readEntity all share one column order, so adding or moving a column means
 * changing all four together. After an insert, the base class passes the new row id to
 * updateKeyAfterInsert, which stores it in the entity.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT".
 * Written for this build in the style of the other greenDAO 1.3.7 DAOs; columns follow the
 * order of Contact's full constructor.
*/
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Table name as written in the SQL below; the two must stay equal.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name,
         * and Id is the only property marked as key. Each ordinal is the column's index after
         * offset in readEntity and one less than its bind position in bindValues, so Nickname at
         * ordinal 2 is read from offset+2 and bound at position 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Telephone = new Property(5, String.class, "telephone", false, "TELEPHONE");
        public final static Property Headicon = new Property(6, String.class, "headicon", false, "HEADICON");
        public final static Property Signature = new Property(7, String.class, "signature", false, "SIGNATURE");
        public final static Property Country = new Property(8, String.class, "country", false, "COUNTRY");
        public final static Property Province = new Property(9, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(10, String.class, "city", false, "CITY");
        public final static Property Sex = new Property(11, String.class, "sex", false, "SEX");
        public final static Property Birthday = new Property(12, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Realname = new Property(13, String.class, "realname", false, "REALNAME");
        /**
         * Type, Flag, Reserve1 and Reserve2 are Integer fields stored in INTEGER columns, while
         * the other whole-number fields are Long.
         */
        public final static Property Type = new Property(14, Integer.class, "type", false, "TYPE");
        public final static Property Flag = new Property(15, Integer.class, "flag", false, "FLAG");
        public final static Property GroupId = new Property(16, Long.class, "groupId", false, "GROUP_ID");
        public final static Property NicknamePinyin = new Property(17, String.class, "nicknamePinyin", false, "NICKNAME_PINYIN");
        public final static Property NicknamePy = new Property(18, String.class, "nicknamePy", false, "NICKNAME_PY");
        public final static Property RemarkPinyin = new Property(19, String.class, "remarkPinyin", false, "REMARK_PINYIN");
        public final static Property RemarkPy = new Property(20, String.class, "remarkPy", false, "REMARK_PY");
        public final static Property RealnamePinyin = new Property(21, String.class, "realnamePinyin", false, "REALNAME_PINYIN");
        public final static Property RealnamePy = new Property(22, String.class, "realnamePy", false, "REALNAME_PY");
        /**
         * UpdateTime is a Long held in an INTEGER column; the code gives it no unit.
         */
        public final static Property UpdateTime = new Property(23, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Reserve1 = new Property(24, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(25, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(26, Long.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(27, Long.class, "reserve4", false, "RESERVE4");
        public final static Property Reserve5 = new Property(28, String.class, "reserve5", false, "RESERVE5");
        public final static Property Reserve6 = new Property(29, String.class, "reserve6", false, "RESERVE6");
    };


    /**
     * Builds the DAO without a session; the second constructor also passes the DaoSession to the
     * base class.
     */
    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'CONTACT' and does
        // nothing if the table already exists. With false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint. As INTEGER PRIMARY KEY it is SQLite's rowid, so an insert
        // with no id lets SQLite choose one. Every other column accepts NULL, which is how a null
        // Java field is stored.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'NICKNAME' TEXT," + // 2: nickname
                "'REMARK' TEXT," + // 3: remark
                "'EMAIL' TEXT," + // 4: email
                "'TELEPHONE' TEXT," + // 5: telephone
                "'HEADICON' TEXT," + // 6: headicon
                "'SIGNATURE' TEXT," + // 7: signature
                "'COUNTRY' TEXT," + // 8: country
                "'PROVINCE' TEXT," + // 9: province
                "'CITY' TEXT," + // 10: city
                "'SEX' TEXT," + // 11: sex
                "'BIRTHDAY' TEXT," + // 12: birthday
                "'REALNAME' TEXT," + // 13: realname
                "'TYPE' INTEGER," + // 14: type
                "'FLAG' INTEGER," + // 15: flag
                "'GROUP_ID' INTEGER," + // 16: groupId
                "'NICKNAME_PINYIN' TEXT," + // 17: nicknamePinyin
                "'NICKNAME_PY' TEXT," + // 18: nicknamePy
                "'REMARK_PINYIN' TEXT," + // 19: remarkPinyin
                "'REMARK_PY' TEXT," + // 20: remarkPy
                "'REALNAME_PINYIN' TEXT," + // 21: realnamePinyin
                "'REALNAME_PY' TEXT," + // 22: realnamePy
                "'UPDATE_TIME' INTEGER," + // 23: updateTime
                "'RESERVE1' INTEGER," + // 24: reserve1
                "'RESERVE2' INTEGER," + // 25: reserve2
                "'RESERVE3' INTEGER," + // 26: reserve3
                "'RESERVE4' INTEGER," + // 27: reserve4
                "'RESERVE5' TEXT," + // 28: reserve5
                "'RESERVE6' TEXT);"); // 29: reserve6
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // A null field is written by leaving its slot unbound, and the statement can be reused
        // across entities. Clearing first resets every slot to NULL, so a value bound for the
        // previous entity cannot carry over.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so an insert gets a new rowid from SQLite, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

 
        // Bind positions start at 1 while Property ordinals start at 0, so userId (ordinal 1) goes
        // to slot 2.
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

 
        // An empty string is bound as '' and reads back as an empty string; only null becomes
        // NULL.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }

 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }

 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(6, telephone);
        }

 
        String headicon = entity.getHeadicon();
        if (headicon != null) {
            stmt.bindString(7, headicon);
        }

 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }

 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(9, country);
        }

 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(10, province);
        }

 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }

 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(12, sex);
        }

 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(13, birthday);
        }

 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(14, realname);
        }

 
        // Integer fields go through bindLong because SQLiteStatement binds whole numbers only as
        // long; the int widens with no loss.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(15, type);
        }

 
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(16, flag);
        }

 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(17, groupId);
        }

 
        String nicknamePinyin = entity.getNicknamePinyin();
        if (nicknamePinyin != null) {
            stmt.bindString(18, nicknamePinyin);
        }

 
        String nicknamePy = entity.getNicknamePy();
        if (nicknamePy != null) {
            stmt.bindString(19, nicknamePy);
        }

 
        String remarkPinyin = entity.getRemarkPinyin();
        if (remarkPinyin != null) {
            stmt.bindString(20, remarkPinyin);
        }

 
        String remarkPy = entity.getRemarkPy();
        if (remarkPy != null) {
            stmt.bindString(21, remarkPy);
        }

 
        String realnamePinyin = entity.getRealnamePinyin();
        if (realnamePinyin != null) {
            stmt.bindString(22, realnamePinyin);
        }

 
        String realnamePy = entity.getRealnamePy();
        if (realnamePy != null) {
            stmt.bindString(23, realnamePy);
        }

 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(24, updateTime);
        }

 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(25, reserve1);
        }

 
        Integer reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(26, reserve2);
        }

 
        Long reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindLong(27, reserve3);
        }

 
        Long reserve4 = entity.getReserve4();
        if (reserve4 != null) {
            stmt.bindLong(28, reserve4);
        }

 
        String reserve5 = entity.getReserve5();
        if (reserve5 != null) {
            stmt.bindString(29, reserve5);
        }

 
        // reserve6 fills slot 30, the last one. These fixed positions depend on the base class
        // building its statements from the Properties columns in ordinal order.
        String reserve6 = entity.getReserve6();
        if (reserve6 != null) {
            stmt.bindString(30, reserve6);
        }
    }

    /**
     * Returning true tells the base class the entity can be changed after an insert, so it writes
     * the new row id back through updateKeyAfterInsert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity yields a null key instead of an exception. An entity whose id has not been
        // set also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset. A NULL there gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Each value is null-checked first because Cursor.getLong and getInt return 0 for a NULL
        // column, which would turn an absent userId into 0. The arguments must follow the order of
        // Contact's full constructor, which matches the column order. With offset 0 nickname comes
        // from column 2; with offset 3 it comes from column 5.
        Contact entity = new Contact(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remark
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // telephone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headicon
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // signature
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // country
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // province
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // city
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sex
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // birthday
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // realname
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // flag
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // groupId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // nicknamePinyin
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // nicknamePy
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // remarkPinyin
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // remarkPy
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // realnamePinyin
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // realnamePy
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // updateTime
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // reserve1
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // reserve2
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // reserve3
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // reserve4
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // reserve5
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // reserve6
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of an existing instance, id included, so a NULL column clears the
        // matching field instead of keeping the old value. This lets one object be refreshed in
        // place from a fresh row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTelephone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadicon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCountry(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProvince(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSex(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBirthday(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRealname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // getInt reads the stored value as an int, so type and flag come back in the same Integer
        // form that bindValues wrote.
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFlag(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setGroupId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setNicknamePinyin(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNicknamePy(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRemarkPinyin(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRemarkPy(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRealnamePinyin(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRealnamePy(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // updateTime is read with getLong, which keeps the full 64-bit value.
        entity.setUpdateTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setReserve1(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setReserve2(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setReserve3(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setReserve4(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setReserve5(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // reserve6 at offset+29 is the last column read, so the cursor must hold at least
        // offset+30 columns.
        entity.setReserve6(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Stores the rowid SQLite assigned as the entity's id and returns it as the key, so an
        // entity inserted with a null id holds its new id afterwards. For an entity inserted with
        // an id, rowId equals that id, because _id is the rowid.
        entity.setId(rowId);
        return rowId;
    }
}
