/*
 * Mutable choice entry pairing a troop name and id with a chosen flag, which the publish-choice
 * adapter toggles on tap and filters when reading the chosen entries.
 */
package com.fenvirel.live.model;

public class LivePublishChoiceModel {

    private String troopName;

    private boolean choose;

    private long troopId;

    public LivePublishChoiceModel(String troopName, long troopId, boolean choose) {
        this.troopName = troopName;
        this.choose = choose;
        this.troopId = troopId;
    }

    public long getTroopId() {
        return troopId;
    }

    public String getTroopName() {
        return troopName;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public void setTroopId(long troopId) {
        this.troopId = troopId;
    }

    public void setTroopName(String troopName) {
        this.troopName = troopName;
    }
}
