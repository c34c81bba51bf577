package com.fenvirel.setting.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Reply of api/user/check_version: the newest version code, its name and whether the update is
 * forced (1).
 */
public class VersionModel {

    @JSONField(name = "version")
    private int version;

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "force_update")
    private int forceUpdate;

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
