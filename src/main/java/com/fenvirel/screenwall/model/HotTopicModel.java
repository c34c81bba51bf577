/*
 * Holds one topic entry for fastjson. All fields are private with no annotations, so each JSON key
 * is taken from the accessor names, such as "topic_name" from setTopic_name.
 */
package com.fenvirel.screenwall.model;

public class HotTopicModel {

    /**
     * id is a String, not a number, so comparing two topics by id needs equals.
     */
    private String id;
    private int status;
    private int play_times;
    private int hot;
    private String topic_name;
    private String cover_url;
    private String description;
    /**
     * created_time is a long with no stated unit. hot and play_times are ints, and a missing key
     * leaves any of them at 0.
     */
    private long created_time;

    public String getCover_url() {
        return cover_url;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getDescription() {
        return description;
    }

    public int getHot() {
        return hot;
    }

    public String getId() {
        return id;
    }

    public int getPlay_times() {
        return play_times;
    }

    public int getStatus() {
        return status;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlay_times(int play_times) {
        this.play_times = play_times;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }
}
