package com.fenvirel.network.model;

import java.util.List;

/**
 * Same shape as DynamicJalnoTro without version or time. Force and models are public fields,
 * while priority is reachable only through its setter.
 */
public class StaticJalnoTro {
    public int force;
    public List<JalnoTroModel> models;
    private int priority;
    public StaticJalnoTro() {
    }

    public int getForce() {
        return force;
    }

    public List<JalnoTroModel> getModels() {
        return models;
    }

    public int getPriority() {
        return priority;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setModels(List<JalnoTroModel> models) {
        this.models = models;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
