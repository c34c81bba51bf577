package com.fenvirel.setting.model;

/**
 * One audio output mode: its id (the value AppRTCAudioManager takes), name and comment.
 */
public class AudioSettingModel {

    private int id;
    private String name;
    private String comment;

    public AudioSettingModel(int id, String name, String comment) {
        this.id = id;
        this.name = name;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
