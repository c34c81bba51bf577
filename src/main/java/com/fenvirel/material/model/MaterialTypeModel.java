package com.fenvirel.material.model;

/**
 * One category of the material library (a tab).
 */
public class MaterialTypeModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
