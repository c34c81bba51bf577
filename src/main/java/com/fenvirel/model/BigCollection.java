/*
 * Data holder for one category as fastjson reads it: "type_name" and "type_for" map onto typeName
 * and typeFor, and id keeps its own name.
 */
package com.fenvirel.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A video category; typeFor 2 marks a featured one.
 */
public class BigCollection implements Serializable {

    private long id;

    @JSONField(name = "type_name")
    private String typeName;

    /**
     * typeFor is 0 when the reply has no "type_for", because an int field keeps its default.
     */
    @JSONField(name = "type_for")
    private int typeFor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeFor() {
        return typeFor;
    }

    public void setTypeFor(int typeFor) {
        this.typeFor = typeFor;
    }
}
