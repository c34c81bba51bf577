/*
 * Mutable holder for one watermark source: a resource id, a bitmap path, and a GIF path, name and
 * two int settings, with isGif stored as an int flag rather than a boolean. It only stores and
 * returns values. No field is validated, and every one can be replaced through its setter.
 */
package com.cyranor.filter.glfilter.resource.bean;

public class WaterData {

    public int resId;

    public int isGif;

    public String bitmapPath;

    public String gifPath;

    public String gifName;

    public int gifGop;

    /**
     * Unlike the other fields this one is private, so outside code reaches it only through
     * getGifNum and setGifNum.
     */
    private int gifNum;

    /**
     * Sets every field at once. The paths and the name may be null, since nothing checks them.
     */
    public WaterData(int resId, int isGif, String bitmapPath, String gifPath, String gifName, int gifGop, int gifNum) {
        this.resId = resId;
        this.isGif = isGif;
        this.bitmapPath = bitmapPath;
        this.gifPath = gifPath;
        this.gifName = gifName;
        this.gifGop = gifGop;
        this.gifNum = gifNum;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public int getGifGop() {
        return gifGop;
    }

    public String getGifName() {
        return gifName;
    }

    public int getGifNum() {
        return gifNum;
    }

    public String getGifPath() {
        return gifPath;
    }

    public int getIsGif() {
        return isGif;
    }

    public int getResId() {
        return resId;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public void setGifGop(int gifGop) {
        this.gifGop = gifGop;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public void setGifNum(int gifNum) {
        this.gifNum = gifNum;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
