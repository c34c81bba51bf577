/*
 * Holds one chat order record as fastjson or caller code fills it: service and appeal timestamps,
 * coin amounts, marks, remarks, and the ids of the user, anchor and order. Every field is public
 * and also has a getter and a setter, so a direct field write and a setter call change the same
 * state. No field carries a JSONField annotation, so each JSON key must match the field name with
 * its underscores, such as "order_id". Nothing here checks or links values. Absent keys leave
 * numbers at 0 and strings at null.
 */
package com.fenvirel.screenwall.model;

public class ChatOrderModel {

    /**
     * No check here limits type and status to a set of codes, so any int in the reply is kept as
     * sent.
     */
    public int type;
    public int status;
    /**
     * The three service times are longs with no unit or ordering check. A reply may carry an end
     * before a start, and it is stored unchanged.
     */
    public long service_start;
    public long service_end;
    public long service_finish;



    public String nickname;
    public String remark;


    /**
     * Coin amounts and marks are int, so each holds at most 2147483647. A sum of several of them
     * done in int arithmetic can wrap past that.
     */
    public int total_vcoin;
    public int return_vcoin;

    public int customer_mark;
    public int anchor_vcoin;
    public int appeal_result;
    public int anchor_mark;


    /**
     * order_id is a String while the other ids are long, so comparing it needs equals rather than
     * ==.
     */
    public String order_id;
    public long time;
    public long date;


    /**
     * user_id, anchor_id and anchor_uid are separate longs. Nothing here ties one to another, and
     * a missing key leaves 0.
     */
    public long user_id;
    public long anchor_id;
    public long anchor_uid;
    public int price;
    public int duration;

    public String customer_remark;
    public String anchor_remark;
    public String avatar;

    public int anchor_rate;
    public long update_time;
    public int appeal_times;

    /**
     * appeal_status sits beside appeal_result and appeal_times as an independent int; setting one
     * does not update the others.
     */
    public int appeal_status;

    /**
     * This accessor pair comes before its field. Java allows the field to be declared later in the
     * class, so the order has no effect.
     */
    public long getAppeal_end() {
        return appeal_end;
    }

    public void setAppeal_end(long appeal_end) {
        this.appeal_end = appeal_end;
    }

    /**
     * Like the service times, the appeal start, end and finish times are longs stored exactly as
     * given.
     */
    public long appeal_end;
    public long appeal_start;
    public long appeal_finish;


    public String appeal_remark;
    public int appeal_rate;
    public int appeal_vcoin;
    public long appeal_anchor_time;


    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getAppeal_start() {
        return appeal_start;
    }

    public void setAppeal_start(long appeal_start) {
        this.appeal_start = appeal_start;
    }

    public long getAppeal_finish() {
        return appeal_finish;
    }

    public void setAppeal_finish(long appeal_finish) {
        this.appeal_finish = appeal_finish;
    }

    public long getService_start() {
        return service_start;
    }

    public void setService_start(long service_start) {
        this.service_start = service_start;
    }

    public long getService_end() {
        return service_end;
    }

    public void setService_end(long service_end) {
        this.service_end = service_end;
    }

    public long getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(long anchor_id) {
        this.anchor_id = anchor_id;
    }

    public int getAnchor_mark() {
        return anchor_mark;
    }

    public void setAnchor_mark(int anchor_mark) {
        this.anchor_mark = anchor_mark;
    }

    public int getAnchor_vcoin() {
        return anchor_vcoin;
    }

    public void setAnchor_vcoin(int anchor_vcoin) {
        this.anchor_vcoin = anchor_vcoin;
    }

    public int getCustomer_mark() {
        return customer_mark;
    }

    public void setCustomer_mark(int customer_mark) {
        this.customer_mark = customer_mark;
    }

    public int getReturn_vcoin() {
        return return_vcoin;
    }

    public void setReturn_vcoin(int return_vcoin) {
        this.return_vcoin = return_vcoin;
    }

    /**
     * setDuration and getDuration sit apart in the class. duration has no unit or range check.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }


    /**
     * id is a long separate from order_id. Both are kept, and neither is derived from the other.
     */
    public long id;
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAppeal_rate() {
        return appeal_rate;
    }

    public void setAppeal_rate(int appeal_rate) {
        this.appeal_rate = appeal_rate;
    }

    public int getAppeal_result() {
        return appeal_result;
    }

    public void setAppeal_result(int appeal_result) {
        this.appeal_result = appeal_result;
    }

    public int getAppeal_times() {
        return appeal_times;
    }

    public void setAppeal_times(int appeal_times) {
        this.appeal_times = appeal_times;
    }

    public int getAnchor_rate() {
        return anchor_rate;
    }

    public void setAnchor_rate(int anchor_rate) {
        this.anchor_rate = anchor_rate;
    }

    public String getAnchor_remark() {
        return anchor_remark;
    }

    public void setAnchor_remark(String anchor_remark) {
        this.anchor_remark = anchor_remark;
    }

    public int getAppeal_vcoin() {
        return appeal_vcoin;
    }

    public void setAppeal_vcoin(int appeal_vcoin) {
        this.appeal_vcoin = appeal_vcoin;
    }

    public String getAppeal_remark() {
        return appeal_remark;
    }

    public void setAppeal_remark(String appeal_remark) {
        this.appeal_remark = appeal_remark;
    }

    public String getCustomer_remark() {
        return customer_remark;
    }

    public void setCustomer_remark(String customer_remark) {
        this.customer_remark = customer_remark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public int getAppeal_status() {
        return appeal_status;
    }

    public void setAppeal_status(int appeal_status) {
        this.appeal_status = appeal_status;
    }

    public long getAppeal_anchor_time() {
        return appeal_anchor_time;
    }

    public void setAppeal_anchor_time(long appeal_anchor_time) {
        this.appeal_anchor_time = appeal_anchor_time;
    }

    public int getDuration() {
        return duration;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getAnchor_uid() {
        return anchor_uid;
    }

    public void setAnchor_uid(long anchor_uid) {
        this.anchor_uid = anchor_uid;
    }

    public int getTotal_vcoin() {
        return total_vcoin;
    }

    public void setTotal_vcoin(int total_vcoin) {
        this.total_vcoin = total_vcoin;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * service_finish is kept apart from service_end, so a reply may set either one without the
     * other.
     */
    public long getService_finish() {
        return service_finish;
    }

    public void setService_finish(long service_finish) {
        this.service_finish = service_finish;
    }
}
