/*
 * Mutable holder for a strategy: version, force and time numbers plus a list of StrategyModel
 * entries. The setters assign references without checks or copies, so models may be null or shared
 * with the caller.
 */
package com.fenvirel.network.model;

import java.util.List;

public class DynamicStrategy {
    public int version;
    public int force;
    public long time;
    public List<StrategyModel> models;

    /**
     * Unlike the other fields, priority is private, so it is reached only through getPriority and
     * setPriority.
     */
    private int priority;

    public int getForce() {
        return force;
    }

    public List<StrategyModel> getModels() {
        return models;
    }

    public int getPriority() {
        return priority;
    }

    public long getTime() {
        return time;
    }

    public int getVersion() {
        return version;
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

    public void setTime(long time) {
        this.time = time;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
