/*
 * Maps SynchInfo objects to rows of the SQLite table SYNCH_INFO through greenDAO's AbstractDao,
 * which calls the overridden hooks here. The static createTable and dropTable manage the schema.
 * bindValues copies an entity into a prepared statement, and updateKeyAfterInsert writes the new
 * rowid back. The two readEntity methods and readKey turn a cursor row back into an object or a
 * key. All of them share one fixed column order, 0 to 61, set by the Properties ordinals: the
 * CREATE TABLE list, the readEntity cursor offsets and the bind indexes (shifted up by one) must
 * all follow it.
 */
package com.fenvirel.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SYNCH_INFO".
*/
public class SynchInfoDao extends AbstractDao<SynchInfo, Long> {

    /**
     * The same table name also appears as a literal inside the createTable and dropTable SQL, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "SYNCH_INFO";

    /**
     * Properties of entity SynchInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property is built from its ordinal, Java type, entity field name, primary-key flag
         * and column name. Id is the only one flagged as primary key, and its column _id is
         * declared INTEGER PRIMARY KEY, which makes it the SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The ordinal is the column position used everywhere else: Role has ordinal 1, so it is
         * the second column in createTable, bind index 2 in bindValues and cursor index offset + 1
         * in readEntity.
         */
        public final static Property Role = new Property(1, Integer.class, "role", false, "ROLE");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Term = new Property(3, Integer.class, "term", false, "TERM");
        public final static Property System = new Property(4, String.class, "system", false, "SYSTEM");
        public final static Property Codecs = new Property(5, String.class, "codecs", false, "CODECS");
        public final static Property Network = new Property(6, Integer.class, "network", false, "NETWORK");
        public final static Property Uuid = new Property(7, String.class, "uuid", false, "UUID");
        /**
         * Uid, O_uid and Time are declared Long, and readEntity reads them with getLong; a
         * Property's type and the cursor getter used for it have to change together.
         */
        public final static Property Uid = new Property(8, Long.class, "uid", false, "UID");
        public final static Property O_uid = new Property(9, Long.class, "o_uid", false, "O_UID");
        public final static Property Time = new Property(10, Long.class, "time", false, "TIME");
        public final static Property Answser = new Property(11, Integer.class, "answser", false, "ANSWSER");
        public final static Property Code = new Property(12, Integer.class, "code", false, "CODE");
        public final static Property Relay = new Property(13, Integer.class, "relay", false, "RELAY");
        public final static Property Addr = new Property(14, String.class, "addr", false, "ADDR");
        public final static Property Remote_ice = new Property(15, String.class, "remote_ice", false, "REMOTE_ICE");
        public final static Property Local_ice = new Property(16, String.class, "local_ice", false, "LOCAL_ICE");
        public final static Property Ices = new Property(17, Integer.class, "ices", false, "ICES");
        public final static Property On_ices = new Property(18, Integer.class, "on_ices", false, "ON_ICES");
        public final static Property A_status = new Property(19, Integer.class, "a_status", false, "A_STATUS");
        public final static Property V_status = new Property(20, Integer.class, "v_status", false, "V_STATUS");
        public final static Property Vs = new Property(21, Integer.class, "vs", false, "VS");
        public final static Property As = new Property(22, Integer.class, "as", false, "AS");
        public final static Property Track_v = new Property(23, Integer.class, "track_v", false, "TRACK_V");
        public final static Property Track_a = new Property(24, Integer.class, "track_a", false, "TRACK_A");
        public final static Property Ice_e = new Property(25, Integer.class, "ice_e", false, "ICE_E");
        public final static Property Dtls_e = new Property(26, Integer.class, "dtls_e", false, "DTLS_E");
        public final static Property Fcty_e = new Property(27, Integer.class, "fcty_e", false, "FCTY_E");
        public final static Property R_sdp = new Property(28, Integer.class, "r_sdp", false, "R_SDP");
        public final static Property L_sdp = new Property(29, Integer.class, "l_sdp", false, "L_SDP");
        public final static Property S_sdp = new Property(30, Integer.class, "s_sdp", false, "S_SDP");
        public final static Property C_sdp = new Property(31, Integer.class, "c_sdp", false, "C_SDP");
        /**
         * Start_t and End_t are Long while Duration next to them is Integer, so readEntity
         * switches between getLong and getInt at these positions.
         */
        public final static Property Start_t = new Property(32, Long.class, "start_t", false, "START_T");
        public final static Property End_t = new Property(33, Long.class, "end_t", false, "END_T");
        public final static Property Duration = new Property(34, Integer.class, "duration", false, "DURATION");
        public final static Property Cal_times = new Property(35, Long.class, "cal_times", false, "CAL_TIMES");
        public final static Property Trip_min = new Property(36, Integer.class, "trip_min", false, "TRIP_MIN");
        public final static Property Trip_max = new Property(37, Integer.class, "trip_max", false, "TRIP_MAX");
        public final static Property Trip_ave = new Property(38, Integer.class, "trip_ave", false, "TRIP_AVE");
        public final static Property Aplost_ave = new Property(39, Integer.class, "aplost_ave", false, "APLOST_AVE");
        public final static Property Aplost_max = new Property(40, Integer.class, "aplost_max", false, "APLOST_MAX");
        public final static Property Ajitter_ave = new Property(41, Integer.class, "ajitter_ave", false, "AJITTER_AVE");
        public final static Property Ajitter_max = new Property(42, Integer.class, "ajitter_max", false, "AJITTER_MAX");
        public final static Property Vplost_ave = new Property(43, Integer.class, "vplost_ave", false, "VPLOST_AVE");
        public final static Property Vplost_max = new Property(44, Integer.class, "vplost_max", false, "VPLOST_MAX");
        public final static Property Vjitter_ave = new Property(45, Integer.class, "vjitter_ave", false, "VJITTER_AVE");
        public final static Property Vjitter_max = new Property(46, Integer.class, "vjitter_max", false, "VJITTER_MAX");
        public final static Property Rate_min = new Property(47, Integer.class, "rate_min", false, "RATE_MIN");
        public final static Property Rate_max = new Property(48, Integer.class, "rate_max", false, "RATE_MAX");
        public final static Property Rate_ave = new Property(49, Integer.class, "rate_ave", false, "RATE_AVE");
        public final static Property Width = new Property(50, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(51, Integer.class, "height", false, "HEIGHT");
        public final static Property Fps = new Property(52, Integer.class, "fps", false, "FPS");
        public final static Property Send_bytes = new Property(53, Long.class, "send_bytes", false, "SEND_BYTES");
        public final static Property Receive_bytes = new Property(54, Long.class, "receive_bytes", false, "RECEIVE_BYTES");
        public final static Property Report = new Property(55, Integer.class, "report", false, "REPORT");
        public final static Property Reserve1 = new Property(56, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(57, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(58, Long.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(59, Long.class, "reserve4", false, "RESERVE4");
        public final static Property Reserve5 = new Property(60, String.class, "reserve5", false, "RESERVE5");
        /**
         * Reserve6 carries the last ordinal, 61, so the table has 62 columns and the highest bind
         * index in bindValues is 62. A new property would take ordinal 62 and must be appended at
         * the same end of createTable, bindValues and both readEntity methods.
         */
        public final static Property Reserve6 = new Property(61, String.class, "reserve6", false, "RESERVE6");
    };


    /**
     * Builds the DAO from its configuration alone, with no DaoSession.
     */
    public SynchInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-bound variant; the session is handed to AbstractDao unchanged.
     */
    public SynchInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on every open; with false, execSQL fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are single-quoted, which lets SQLite accept names such as AS that are SQL
        // keywords. Only _id carries a constraint; every other column accepts NULL, which is how
        // absent strings end up stored.
        db.execSQL("CREATE TABLE " + constraint + "'SYNCH_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ROLE' INTEGER," + // 1: role
                "'TYPE' INTEGER," + // 2: type
                "'TERM' INTEGER," + // 3: term
                "'SYSTEM' TEXT," + // 4: system
                "'CODECS' TEXT," + // 5: codecs
                "'NETWORK' INTEGER," + // 6: network
                "'UUID' TEXT," + // 7: uuid
                "'UID' INTEGER," + // 8: uid
                "'O_UID' INTEGER," + // 9: o_uid
                "'TIME' INTEGER," + // 10: time
                "'ANSWSER' INTEGER," + // 11: answser
                "'CODE' INTEGER," + // 12: code
                "'RELAY' INTEGER," + // 13: relay
                "'ADDR' TEXT," + // 14: addr
                "'REMOTE_ICE' TEXT," + // 15: remote_ice
                "'LOCAL_ICE' TEXT," + // 16: local_ice
                "'ICES' INTEGER," + // 17: ices
                "'ON_ICES' INTEGER," + // 18: on_ices
                "'A_STATUS' INTEGER," + // 19: a_status
                "'V_STATUS' INTEGER," + // 20: v_status
                "'VS' INTEGER," + // 21: vs
                "'AS' INTEGER," + // 22: as
                "'TRACK_V' INTEGER," + // 23: track_v
                "'TRACK_A' INTEGER," + // 24: track_a
                "'ICE_E' INTEGER," + // 25: ice_e
                "'DTLS_E' INTEGER," + // 26: dtls_e
                "'FCTY_E' INTEGER," + // 27: fcty_e
                "'R_SDP' INTEGER," + // 28: r_sdp
                "'L_SDP' INTEGER," + // 29: l_sdp
                "'S_SDP' INTEGER," + // 30: s_sdp
                "'C_SDP' INTEGER," + // 31: c_sdp
                "'START_T' INTEGER," + // 32: start_t
                "'END_T' INTEGER," + // 33: end_t
                "'DURATION' INTEGER," + // 34: duration
                "'CAL_TIMES' INTEGER," + // 35: cal_times
                "'TRIP_MIN' INTEGER," + // 36: trip_min
                "'TRIP_MAX' INTEGER," + // 37: trip_max
                "'TRIP_AVE' INTEGER," + // 38: trip_ave
                "'APLOST_AVE' INTEGER," + // 39: aplost_ave
                "'APLOST_MAX' INTEGER," + // 40: aplost_max
                "'AJITTER_AVE' INTEGER," + // 41: ajitter_ave
                "'AJITTER_MAX' INTEGER," + // 42: ajitter_max
                "'VPLOST_AVE' INTEGER," + // 43: vplost_ave
                "'VPLOST_MAX' INTEGER," + // 44: vplost_max
                "'VJITTER_AVE' INTEGER," + // 45: vjitter_ave
                "'VJITTER_MAX' INTEGER," + // 46: vjitter_max
                "'RATE_MIN' INTEGER," + // 47: rate_min
                "'RATE_MAX' INTEGER," + // 48: rate_max
                "'RATE_AVE' INTEGER," + // 49: rate_ave
                "'WIDTH' INTEGER," + // 50: width
                "'HEIGHT' INTEGER," + // 51: height
                "'FPS' INTEGER," + // 52: fps
                "'SEND_BYTES' INTEGER," + // 53: send_bytes
                "'RECEIVE_BYTES' INTEGER," + // 54: receive_bytes
                "'REPORT' INTEGER," + // 55: report
                "'RESERVE1' INTEGER," + // 56: reserve1
                "'RESERVE2' INTEGER," + // 57: reserve2
                "'RESERVE3' INTEGER," + // 58: reserve3
                "'RESERVE4' INTEGER," + // 59: reserve4
                "'RESERVE5' TEXT," + // 60: reserve5
                "'RESERVE6' TEXT);"); // 61: reserve6
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true the call
        // does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYNCH_INFO'";
        // All stored rows go with the table, and createTable must run again before this DAO reads
        // or writes anything.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SynchInfo entity) {
        // The statement can be reused across inserts, so earlier bindings are cleared first. Any
        // slot this method then skips, such as a null id or a null string, is left as SQL NULL
        // instead of holding the previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one more than the Property ordinal, so id with ordinal 0 goes
        // to slot 1.
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and because _id is INTEGER PRIMARY KEY, SQLite then
        // chooses the rowid itself; updateKeyAfterInsert later copies that value back. A non-null
        // id is stored as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Numeric fields are passed straight to bindLong, so Integer values are widened to long.
        // Role, type and term fill slots 2 to 4 for ordinals 1 to 3.
        stmt.bindLong(2, entity.getRole());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getTerm());

        // String fields are bound only when non-null. A null system leaves slot 5 NULL, which
        // readEntity turns back into null, so null survives the round trip.
        String system = entity.getSystem();
        if (system != null) {
            stmt.bindString(5, system);
        }

        String codecs = entity.getCodecs();
        if (codecs != null) {
            stmt.bindString(6, codecs);
        }

        // Network is ordinal 6 and therefore goes to slot 7; the rule slot = ordinal + 1 holds for
        // every bind below.
        stmt.bindLong(7, entity.getNetwork());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(8, uuid);
        }

        // Uid, o_uid and time are the Long columns in slots 9 to 11.
        stmt.bindLong(9, entity.getUid());
        stmt.bindLong(10, entity.getO_uid());
        stmt.bindLong(11, entity.getTime());
        stmt.bindLong(12, entity.getAnswser());
        stmt.bindLong(13, entity.getCode());
        stmt.bindLong(14, entity.getRelay());

        // Addr, remote_ice and local_ice follow the same null-skipping rule for slots 15 to 17.
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(15, addr);
        }

        String remote_ice = entity.getRemote_ice();
        if (remote_ice != null) {
            stmt.bindString(16, remote_ice);
        }

        String local_ice = entity.getLocal_ice();
        if (local_ice != null) {
            stmt.bindString(17, local_ice);
        }

        // Slots 18 to 60 are all numeric and are bound without a branch, in the exact order of the
        // CREATE TABLE column list.
        stmt.bindLong(18, entity.getIces());
        stmt.bindLong(19, entity.getOn_ices());
        stmt.bindLong(20, entity.getA_status());
        stmt.bindLong(21, entity.getV_status());
        stmt.bindLong(22, entity.getVs());
        stmt.bindLong(23, entity.getAs());
        stmt.bindLong(24, entity.getTrack_v());
        stmt.bindLong(25, entity.getTrack_a());
        stmt.bindLong(26, entity.getIce_e());
        stmt.bindLong(27, entity.getDtls_e());
        stmt.bindLong(28, entity.getFcty_e());
        stmt.bindLong(29, entity.getR_sdp());
        stmt.bindLong(30, entity.getL_sdp());
        stmt.bindLong(31, entity.getS_sdp());
        stmt.bindLong(32, entity.getC_sdp());
        stmt.bindLong(33, entity.getStart_t());
        stmt.bindLong(34, entity.getEnd_t());
        stmt.bindLong(35, entity.getDuration());
        stmt.bindLong(36, entity.getCal_times());
        stmt.bindLong(37, entity.getTrip_min());
        stmt.bindLong(38, entity.getTrip_max());
        stmt.bindLong(39, entity.getTrip_ave());
        stmt.bindLong(40, entity.getAplost_ave());
        stmt.bindLong(41, entity.getAplost_max());
        stmt.bindLong(42, entity.getAjitter_ave());
        stmt.bindLong(43, entity.getAjitter_max());
        stmt.bindLong(44, entity.getVplost_ave());
        stmt.bindLong(45, entity.getVplost_max());
        stmt.bindLong(46, entity.getVjitter_ave());
        stmt.bindLong(47, entity.getVjitter_max());
        stmt.bindLong(48, entity.getRate_min());
        stmt.bindLong(49, entity.getRate_max());
        stmt.bindLong(50, entity.getRate_ave());
        stmt.bindLong(51, entity.getWidth());
        stmt.bindLong(52, entity.getHeight());
        stmt.bindLong(53, entity.getFps());
        // Send_bytes and receive_bytes are Long columns in slots 54 and 55.
        stmt.bindLong(54, entity.getSend_bytes());
        stmt.bindLong(55, entity.getReceive_bytes());
        stmt.bindLong(56, entity.getReport());
        // Reserve1 and reserve2 are Integer columns and reserve3 and reserve4 are Long, matching
        // their Property types.
        stmt.bindLong(57, entity.getReserve1());
        stmt.bindLong(58, entity.getReserve2());
        stmt.bindLong(59, entity.getReserve3());
        stmt.bindLong(60, entity.getReserve4());

        // The two trailing text columns, reserve5 and reserve6, take the last slots 61 and 62 and
        // are skipped when null like the other strings.
        String reserve5 = entity.getReserve5();
        if (reserve5 != null) {
            stmt.bindString(61, reserve5);
        }

        String reserve6 = entity.getReserve6();
        if (reserve6 != null) {
            stmt.bindString(62, reserve6);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SynchInfo entity) {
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
        // The offset is the cursor index of the _id column, the same position readEntity reads as
        // offset + 0. A NULL gives null, and anything else is returned as a boxed long. The isNull
        // check avoids relying on what getLong returns for NULL, which Cursor leaves to the
        // implementation.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true on every call, telling AbstractDao that SynchInfo objects are mutable.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public SynchInfo readEntity(Cursor cursor, int offset) {
        // Builds a new SynchInfo from 62 consecutive cursor columns starting at offset, with table
        // column k read at offset + k. For example, with offset 0, role comes from index 1 and
        // reserve6 from 61; if the SYNCH_INFO columns start at index 5 of a wider row, role is at
        // 6 and reserve6 at 66. Each column is tested with isNull so SQL NULL becomes Java null
        // rather than a default number. The arguments are positional, so their order has to match
        // the SynchInfo constructor's parameter list; swapping two adjacent Integer columns would
        // still compile but store each value in the wrong field.
        SynchInfo entity = new SynchInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // role
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // term
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // system
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // codecs
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // network
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uuid
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // uid
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // o_uid
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // time
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // answser
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // code
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // relay
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // addr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // remote_ice
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // local_ice
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // ices
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // on_ices
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // a_status
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // v_status
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // vs
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // as
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // track_v
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // track_a
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // ice_e
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // dtls_e
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // fcty_e
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // r_sdp
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // l_sdp
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // s_sdp
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // c_sdp
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32), // start_t
            cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // end_t
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // duration
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35), // cal_times
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // trip_min
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // trip_max
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // trip_ave
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // aplost_ave
            cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40), // aplost_max
            cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41), // ajitter_ave
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // ajitter_max
            cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43), // vplost_ave
            cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44), // vplost_max
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45), // vjitter_ave
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46), // vjitter_max
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47), // rate_min
            cursor.isNull(offset + 48) ? null : cursor.getInt(offset + 48), // rate_max
            cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49), // rate_ave
            cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50), // width
            cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51), // height
            cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52), // fps
            cursor.isNull(offset + 53) ? null : cursor.getLong(offset + 53), // send_bytes
            cursor.isNull(offset + 54) ? null : cursor.getLong(offset + 54), // receive_bytes
            cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55), // report
            cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56), // reserve1
            cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57), // reserve2
            cursor.isNull(offset + 58) ? null : cursor.getLong(offset + 58), // reserve3
            cursor.isNull(offset + 59) ? null : cursor.getLong(offset + 59), // reserve4
            cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // reserve5
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61) // reserve6
        );
        // A fresh object is created and returned on every call.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SynchInfo entity, int offset) {
        // Refills an existing object from the row at offset, using the same column mapping as the
        // constructor-based readEntity. Every field, including id, is overwritten, so a field
        // whose column is NULL becomes null rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRole(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTerm(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSystem(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCodecs(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNetwork(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setO_uid(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setAnswser(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCode(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRelay(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setAddr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRemote_ice(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLocal_ice(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIces(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setOn_ices(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setA_status(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setV_status(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setVs(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setAs(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setTrack_v(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setTrack_a(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setIce_e(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setDtls_e(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setFcty_e(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setR_sdp(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setL_sdp(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setS_sdp(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setC_sdp(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setStart_t(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setEnd_t(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setDuration(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setCal_times(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        entity.setTrip_min(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setTrip_max(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setTrip_ave(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        entity.setAplost_ave(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setAplost_max(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40));
        entity.setAjitter_ave(cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41));
        entity.setAjitter_max(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setVplost_ave(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setVplost_max(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44));
        entity.setVjitter_ave(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
        entity.setVjitter_max(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        entity.setRate_min(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setRate_max(cursor.isNull(offset + 48) ? null : cursor.getInt(offset + 48));
        entity.setRate_ave(cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49));
        entity.setWidth(cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50));
        entity.setHeight(cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51));
        entity.setFps(cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52));
        entity.setSend_bytes(cursor.isNull(offset + 53) ? null : cursor.getLong(offset + 53));
        entity.setReceive_bytes(cursor.isNull(offset + 54) ? null : cursor.getLong(offset + 54));
        entity.setReport(cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55));
        entity.setReserve1(cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56));
        entity.setReserve2(cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57));
        entity.setReserve3(cursor.isNull(offset + 58) ? null : cursor.getLong(offset + 58));
        entity.setReserve4(cursor.isNull(offset + 59) ? null : cursor.getLong(offset + 59));
        entity.setReserve5(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        // Reserve6 at offset + 61 is the last column. A column added to the table needs a setter
        // line here as well as a constructor argument in the other readEntity.
        entity.setReserve6(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SynchInfo entity, long rowId) {
        // The rowId is the rowid SQLite reported for the insert, and because _id aliases the
        // rowid, it equals the stored _id. For example, inserting into an empty table with a null
        // id gives rowId 1, so getId() returns 1 afterwards.
        entity.setId(rowId);
        // The same value is returned, boxed, as the entity's key for AbstractDao to use after the
        // insert.
        return rowId;
    }
}
