package com.fenvirel.chatroom.model;

/**
 * Reply of api/space/get_movie_count_code: how many movies the user has uploaded, and the server
 * time (epoch milliseconds) of that count.
 */
public class MovieUploadResultModel {

    private int count;
    private long time;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
