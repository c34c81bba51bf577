package com.fenvirel.network.model;

import java.util.List;

/**
 * Same shape as DynamicStrategy without version or time. Force and models are public fields,
 * while priority is reachable only through its setter.
 */
public class StaticStrategy {
    public int force;
    public List<StrategyModel> models;
    private int priority;
    public StaticStrategy() {
    }

    public int getForce() {
        return force;
    }

    public List<StrategyModel> getModels() {
        return models;
    }

    public int getPriority() {
        return priority;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setModels(List<StrategyModel> models) {
        this.models = models;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
