/*
 * Holds one flat record of numbers, strings and long values, and does nothing beyond storing and
 * returning them. Data comes in through the all-values constructor or through one setter per
 * field, and goes out through the matching getters. Nothing is computed, validated or
 * cross-checked along the way. Primitive fields start at zero and String fields at null until
 * something assigns them, and the boxed id can stay null. No method reads any field other than its
 * own, so any agreement between related values, such as trip_min, trip_max and trip_ave, is
 * entirely up to whoever fills the object.
 */
package com.fenvirel.im.table;

/**
 * No method is synchronized and every field can change after construction, so sharing one instance
 * across threads needs locking outside this class.
 */
public class SynchInfo {
    /**
     * This is the only boxed numeric field, so it can hold null. The no-arg constructor and
     * setId(null) both leave it null, and unboxing getId() into a long then throws
     * NullPointerException.
     */
    private Long id;
    private int role;
    private int type;
    private int term;
    private String system;
    private String codecs;
    private int network;
    private String uuid;
    private long uid;
    private long o_uid;
    private long time;
    private int answser;
    private int code;
    private int relay;
    private String addr;
    private String remote_ice;
    private String local_ice;
    private int ices;
    private int on_ices;
    private int a_status;
    private int v_status;
    private int vs;
    private int as;
    private int track_v;
    private int track_a;
    private int ice_e;
    private int dtls_e;
    private int fcty_e;
    private int r_sdp;
    private int l_sdp;
    private int s_sdp;
    private int c_sdp;
    private long start_t;
    private long end_t;
    /**
     * This is an int, while start_t and end_t are long, and it is never derived from them. For
     * example, start_t 1000 and end_t 4000 still leave duration at 0 until setDuration is called.
     */
    private int duration;
    private long cal_times;
    private int trip_min;
    private int trip_max;
    private int trip_ave;
    private int aplost_ave;
    private int aplost_max;
    private int ajitter_ave;
    private int ajitter_max;
    private int vplost_ave;
    private int vplost_max;
    private int vjitter_ave;
    private int vjitter_max;
    private int rate_min;
    private int rate_max;
    private int rate_ave;
    private int width;
    private int height;
    private int fps;
    /**
     * send_bytes and receive_bytes are long, so counts above Integer.MAX_VALUE (2147483647) fit.
     * They are stored exactly as given, with no check against negative values.
     */
    private long send_bytes;
    private long receive_bytes;
    private int report;
    /**
     * No method in this class gives the reserve fields any meaning. They pass through the
     * constructor and accessors like every other field.
     */
    private int reserve1;
    private int reserve2;
    private long reserve3;
    private long reserve4;
    private String reserve5;
    private String reserve6;

    /**
     * Leaves every field at its Java default: id null, ints and longs 0, Strings null.
     */
    public SynchInfo() {
    }

    /**
     * The primitive long argument is autoboxed into id, and all other fields keep their defaults
     * until setters fill them.
     */
    public SynchInfo(long id) {
        this.id = id;
    }

    /**
     * Copies each argument into the field of the same name. Because id is taken as a primitive
     * long, this constructor can never produce a null id. Long runs of int parameters sit side by
     * side (for example r_sdp, l_sdp, s_sdp, c_sdp), so two swapped arguments still compile. Such
     * a swap is only caught by checking each position against the field list. Strings, including
     * null, are stored as passed.
     */
    public SynchInfo(long id, int role, int type, int term, String system, String codecs, int network, String uuid, long uid, long o_uid, long time, int answser, int code, int relay, String addr, String remote_ice, String local_ice, int ices, int on_ices, int a_status, int v_status, int vs, int as, int track_v, int track_a, int ice_e, int dtls_e, int fcty_e, int r_sdp, int l_sdp , int s_sdp, int c_sdp, long start_t, long end_t, int duration, long cal_times, int trip_min, int trip_max, int trip_ave, int aplost_ave, int aplost_max, int ajitter_ave, int ajitter_max, int vplost_ave, int vplost_max, int vjitter_ave, int vjitter_max, int rate_min, int rate_max, int rate_ave, int width, int height, int fps, long send_bytes, long receive_bytes, int report, int reserve1, int reserve2, long reserve3, long reserve4, String reserve5, String reserve6) {
        this.id = id;
        this.role = role;
        this.type = type;
        this.term = term;
        this.system = system;
        this.codecs = codecs;
        this.network = network;
        this.uuid = uuid;
        this.uid = uid;
        this.o_uid = o_uid;
        this.time = time;
        this.answser = answser;
        this.code = code;
        this.relay = relay;
        this.addr = addr;
        this.remote_ice = remote_ice;
        this.local_ice = local_ice;
        this.ices = ices;
        this.on_ices = on_ices;
        this.a_status = a_status;
        this.v_status = v_status;
        this.vs = vs;
        this.as = as;
        this.track_v = track_v;
        this.track_a = track_a;
        this.ice_e = ice_e;
        this.dtls_e = dtls_e;
        this.fcty_e = fcty_e;
        this.r_sdp = r_sdp;
        this.l_sdp = l_sdp;
        this.s_sdp = s_sdp;
        this.c_sdp = c_sdp;
        // start_t and end_t are copied independently, and nothing checks that end_t is not earlier
        // than start_t.
        this.start_t = start_t;
        this.end_t = end_t;
        this.duration = duration;
        this.cal_times = cal_times;
        this.trip_min = trip_min;
        this.trip_max = trip_max;
        this.trip_ave = trip_ave;
        this.aplost_ave = aplost_ave;
        this.aplost_max = aplost_max;
        this.ajitter_ave = ajitter_ave;
        this.ajitter_max = ajitter_max;
        this.vplost_ave = vplost_ave;
        this.vplost_max = vplost_max;
        this.vjitter_ave = vjitter_ave;
        this.vjitter_max = vjitter_max;
        this.rate_min = rate_min;
        this.rate_max = rate_max;
        this.rate_ave = rate_ave;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.send_bytes = send_bytes;
        this.receive_bytes = receive_bytes;
        this.report = report;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.reserve4 = reserve4;
        this.reserve5 = reserve5;
        this.reserve6 = reserve6;
    }

    /**
     * Getters are in alphabetical order, not field order. Each returns its field unchanged, with
     * no defaulting of null Strings.
     */
    public int getA_status() {
        return a_status;
    }

    public String getAddr() {
        return addr;
    }

    public int getAjitter_ave() {
        return ajitter_ave;
    }

    public int getAjitter_max() {
        return ajitter_max;
    }

    /**
     * The accessor names keep the field's spelling answser, so anything that looks the value up by
     * property name must use that spelling.
     */
    public int getAnswser() {
        return answser;
    }

    public int getAplost_ave() {
        return aplost_ave;
    }

    public int getAplost_max() {
        return aplost_max;
    }

    public int getAs() {
        return as;
    }

    public int getC_sdp() {
        return c_sdp;
    }

    public long getCal_times() {
        return cal_times;
    }

    public int getCode() {
        return code;
    }

    public String getCodecs() {
        return codecs;
    }

    public int getDtls_e() {
        return dtls_e;
    }

    public int getDuration() {
        return duration;
    }

    public long getEnd_t() {
        return end_t;
    }

    public int getFcty_e() {
        return fcty_e;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getIce_e() {
        return ice_e;
    }

    public int getIces() {
        return ices;
    }

    /**
     * Returns the boxed value, which is null for an object built with the no-arg constructor that
     * was never given an id.
     */
    public Long getId() {
        return id;
    }

    public int getL_sdp() {
        return l_sdp;
    }

    public String getLocal_ice() {
        return local_ice;
    }

    public int getNetwork() {
        return network;
    }

    public long getO_uid() {
        return o_uid;
    }

    public int getOn_ices() {
        return on_ices;
    }

    public int getR_sdp() {
        return r_sdp;
    }

    public int getRate_ave() {
        return rate_ave;
    }

    public int getRate_max() {
        return rate_max;
    }

    public int getRate_min() {
        return rate_min;
    }

    public long getReceive_bytes() {
        return receive_bytes;
    }

    public int getRelay() {
        return relay;
    }

    public String getRemote_ice() {
        return remote_ice;
    }

    public int getReport() {
        return report;
    }

    public int getReserve1() {
        return reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public long getReserve3() {
        return reserve3;
    }

    public long getReserve4() {
        return reserve4;
    }

    public String getReserve5() {
        return reserve5;
    }

    public String getReserve6() {
        return reserve6;
    }

    public int getRole() {
        return role;
    }

    public int getS_sdp() {
        return s_sdp;
    }

    public long getSend_bytes() {
        return send_bytes;
    }

    public long getStart_t() {
        return start_t;
    }

    public String getSystem() {
        return system;
    }

    public int getTerm() {
        return term;
    }

    public long getTime() {
        return time;
    }

    public int getTrack_a() {
        return track_a;
    }

    public int getTrack_v() {
        return track_v;
    }

    public int getTrip_ave() {
        return trip_ave;
    }

    public int getTrip_max() {
        return trip_max;
    }

    public int getTrip_min() {
        return trip_min;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getV_status() {
        return v_status;
    }

    public int getVjitter_ave() {
        return vjitter_ave;
    }

    public int getVjitter_max() {
        return vjitter_max;
    }

    public int getVplost_ave() {
        return vplost_ave;
    }

    public int getVplost_max() {
        return vplost_max;
    }

    public int getVs() {
        return vs;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Setters also run alphabetically and overwrite their field with no range or null check. For
     * example, setFps(-1) and setCodecs(null) are stored as given.
     */
    public void setA_status(int a_status) {
        this.a_status = a_status;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setAjitter_ave(int ajitter_ave) {
        this.ajitter_ave = ajitter_ave;
    }

    public void setAjitter_max(int ajitter_max) {
        this.ajitter_max = ajitter_max;
    }

    public void setAnswser(int answser) {
        this.answser = answser;
    }

    public void setAplost_ave(int aplost_ave) {
        this.aplost_ave = aplost_ave;
    }

    public void setAplost_max(int aplost_max) {
        this.aplost_max = aplost_max;
    }

    public void setAs(int as) {
        this.as = as;
    }

    public void setC_sdp(int c_sdp) {
        this.c_sdp = c_sdp;
    }

    public void setCal_times(long cal_times) {
        this.cal_times = cal_times;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public void setDtls_e(int dtls_e) {
        this.dtls_e = dtls_e;
    }

    /**
     * Changes only duration. start_t and end_t stay as they were, so the three can disagree after
     * a partial update.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnd_t(long end_t) {
        this.end_t = end_t;
    }

    public void setFcty_e(int fcty_e) {
        this.fcty_e = fcty_e;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIce_e(int ice_e) {
        this.ice_e = ice_e;
    }

    public void setIces(int ices) {
        this.ices = ices;
    }

    /**
     * Takes a boxed Long, unlike the constructors, so this is the only method that can put null
     * back into id after construction.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setL_sdp(int l_sdp) {
        this.l_sdp = l_sdp;
    }

    public void setLocal_ice(String local_ice) {
        this.local_ice = local_ice;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setO_uid(long o_uid) {
        this.o_uid = o_uid;
    }

    public void setOn_ices(int on_ices) {
        this.on_ices = on_ices;
    }

    public void setR_sdp(int r_sdp) {
        this.r_sdp = r_sdp;
    }

    public void setRate_ave(int rate_ave) {
        this.rate_ave = rate_ave;
    }

    public void setRate_max(int rate_max) {
        this.rate_max = rate_max;
    }

    public void setRate_min(int rate_min) {
        this.rate_min = rate_min;
    }

    public void setReceive_bytes(long receive_bytes) {
        this.receive_bytes = receive_bytes;
    }

    public void setRelay(int relay) {
        this.relay = relay;
    }

    public void setRemote_ice(String remote_ice) {
        this.remote_ice = remote_ice;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(long reserve3) {
        this.reserve3 = reserve3;
    }

    public void setReserve4(long reserve4) {
        this.reserve4 = reserve4;
    }

    public void setReserve5(String reserve5) {
        this.reserve5 = reserve5;
    }

    public void setReserve6(String reserve6) {
        this.reserve6 = reserve6;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setS_sdp(int s_sdp) {
        this.s_sdp = s_sdp;
    }

    public void setSend_bytes(long send_bytes) {
        this.send_bytes = send_bytes;
    }

    public void setStart_t(long start_t) {
        this.start_t = start_t;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTrack_a(int track_a) {
        this.track_a = track_a;
    }

    public void setTrack_v(int track_v) {
        this.track_v = track_v;
    }

    public void setTrip_ave(int trip_ave) {
        this.trip_ave = trip_ave;
    }

    public void setTrip_max(int trip_max) {
        this.trip_max = trip_max;
    }

    public void setTrip_min(int trip_min) {
        this.trip_min = trip_min;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setV_status(int v_status) {
        this.v_status = v_status;
    }

    public void setVjitter_ave(int vjitter_ave) {
        this.vjitter_ave = vjitter_ave;
    }

    public void setVjitter_max(int vjitter_max) {
        this.vjitter_max = vjitter_max;
    }

    public void setVplost_ave(int vplost_ave) {
        this.vplost_ave = vplost_ave;
    }

    public void setVplost_max(int vplost_max) {
        this.vplost_max = vplost_max;
    }

    public void setVs(int vs) {
        this.vs = vs;
    }

    /**
     * width and height have separate setters, so between the two calls a reader can see the new
     * width paired with the old height.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
