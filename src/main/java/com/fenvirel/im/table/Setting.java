/*
 * Holds one setting as a key and a value plus a numeric id; SettingDao reads and writes it.
 */
package com.fenvirel.im.table;

/**
 * Entity mapped to table "SETTING": one key/value pair of the chat layer's settings.
 */
public class Setting {

    /**
     * Null until the row is stored; SettingDao sets it to the row id after an insert.
     */
    private Long id;
    private String key;
    private String value;

    public Setting() {
    }

    public Setting(Long id) {
        this.id = id;
    }

    public Setting(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
