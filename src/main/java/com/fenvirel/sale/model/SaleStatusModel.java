/*
 * Holds one status record as plain int and long values, with a getter and setter for each, for
 * JSON binding through fastjson. No method checks or derives anything: each setter stores its
 * argument and each getter returns the field. Every field is a primitive. A key missing from the
 * input therefore leaves its field at 0, and the getter cannot tell a missing value from a real
 * zero.
 */
package com.fenvirel.sale.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SaleStatusModel {

    /**
     * Related counters such as video, daily_video and video_reported sit side by side with nothing
     * in this class tying them together. Any relation between them has to be kept by the code that
     * fills them.
     */
    private int status;
    /**
     * end_time and start_time are long while every other field is int, so only these two can hold
     * values beyond the 32-bit range. Keep their getter and setter types long to match.
     */
    private long end_time;
    private int synch_time;
    private int wall_time;
    private int synch;
    private int game_time;
    private int video;
    private int aid;
    private int wall;
    private int video_reported;
    private long start_time;
    private int daily_video;
    private int game_reported;
    private int wall_reported;
    private int daily_synch;
    private int synch_reported;
    private int daily_wall;
    private int task_status;
    private int daily_game;
    private int game;
    /**
     * The annotation binds this camelCase field to the JSON key user_status. The other fields
     * carry no annotation and are written in snake_case instead.
     */
    @JSONField(name = "user_status")
    private int userStatus;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getSynch_time() {
        return synch_time;
    }

    public void setSynch_time(int synch_time) {
        this.synch_time = synch_time;
    }

    public int getWall_time() {
        return wall_time;
    }

    public void setWall_time(int wall_time) {
        this.wall_time = wall_time;
    }

    public int getSynch() {
        return synch;
    }

    public void setSynch(int synch) {
        this.synch = synch;
    }

    public int getGame_time() {
        return game_time;
    }

    public void setGame_time(int game_time) {
        this.game_time = game_time;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getWall() {
        return wall;
    }

    public void setWall(int wall) {
        this.wall = wall;
    }

    public int getVideo_reported() {
        return video_reported;
    }

    public void setVideo_reported(int video_reported) {
        this.video_reported = video_reported;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getDaily_video() {
        return daily_video;
    }

    public void setDaily_video(int daily_video) {
        this.daily_video = daily_video;
    }

    public int getGame_reported() {
        return game_reported;
    }

    public void setGame_reported(int game_reported) {
        this.game_reported = game_reported;
    }

    public int getWall_reported() {
        return wall_reported;
    }

    public void setWall_reported(int wall_reported) {
        this.wall_reported = wall_reported;
    }

    public int getDaily_synch() {
        return daily_synch;
    }

    public void setDaily_synch(int daily_synch) {
        this.daily_synch = daily_synch;
    }

    public int getSynch_reported() {
        return synch_reported;
    }

    public void setSynch_reported(int synch_reported) {
        this.synch_reported = synch_reported;
    }

    public int getDaily_wall() {
        return daily_wall;
    }

    public void setDaily_wall(int daily_wall) {
        this.daily_wall = daily_wall;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public int getDaily_game() {
        return daily_game;
    }

    public void setDaily_game(int daily_game) {
        this.daily_game = daily_game;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    /**
     * Java code reads this value as userStatus while JSON carries it as user_status. Renaming the
     * field or its accessors leaves the JSON key alone as long as the annotation stays.
     */
    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
