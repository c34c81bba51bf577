/*
 * Mutable record for a single strategy entry, as held in the models lists of DynamicStrategy and
 * StaticStrategy. It keeps four int fields and eleven string fields, each with a plain getter and
 * setter that neither validates nor converts. Nothing is derived from the fields, and toString is
 * the only method that reads them together.
 */
package com.fenvirel.network.model;

public class StrategyModel {
    /**
     * The int fields default to 0 until a setter runs, so an unset id or priority reads as 0.
     */
    private int id;
    private int type;
    private int priority;
    private int status;
    /**
     * The string fields default to null. Setters accept null as well, so callers must expect null
     * from any getter.
     */
    private String api;
    private String video;
    private String upload;
    private String ws;
    private String ws1;
    private String file;
    private String file1;
    private String file2;
    private String stun;
    private String turn;
    private String www;

    public String getApi() {
        return api;
    }

    public String getFile() {
        return file;
    }

    public String getFile1() {
        return file1;
    }

    public String getFile2() {
        return file2;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getStatus() {
        return status;
    }

    public String getStun() {
        return stun;
    }

    public String getTurn() {
        return turn;
    }

    public int getType() {
        return type;
    }

    public String getUpload() {
        return upload;
    }

    public String getVideo() {
        return video;
    }

    public String getWs() {
        return ws;
    }

    public String getWs1() {
        return ws1;
    }

    public String getWww() {
        return www;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public void setFile2(String file2) {
        this.file2 = file2;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStun(String stun) {
        this.stun = stun;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public void setWs1(String ws1) {
        this.ws1 = ws1;
    }

    public void setWww(String www) {
        this.www = www;
    }

    @Override
    public String toString() {
        return "StrategyModel{" +
                "id=" + id +
                ", type=" + type +
                ", priority=" + priority +
                ", status=" + status +
                ", stun='" + stun + '\'' +
                ", turn='" + turn + '\'' +
                ", ws='" + ws + '\'' +
                ", ws1='" + ws1 + '\'' +
                ", file='" + file + '\'' +
                ", file1='" + file1 + '\'' +
                ", file2='" + file2 + '\'' +
                ", video='" + video + '\'' +
                ", upload='" + upload + '\'' +
                ", api='" + api + '\'' +
                ", www='" + www + '\'' +
                '}';
    }
}
