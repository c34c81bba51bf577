/*
 * Holds one watermark's box, its show window, and its picture or gif source, and passes it between
 * components as a Parcelable.
 */
package com.cyranor.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One watermark laid over the rendered video: its box (x, y, w, h, rotateDegree), when it shows
 * (startTime..endTime, ms), and either a picture (bitmapPath) or, with isGif == 1, gif frames
 * (gifPath/gifName, gifNum frames, a new frame every gifGop video frames).
 */
public class WaterInfo implements Parcelable {

    public int x;
    public int y;
    public int w;
    public int h;
    public int rotateDegree;
    public long startTime;
    public long endTime;
    public int isGif;
    public String bitmapPath;
    public String gifPath;
    public String gifName;
    public int gifNum;
    public int gifGop;

    public WaterInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both the same way; otherwise every later field is read wrong.
     */
    protected WaterInfo(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        w = in.readInt();
        h = in.readInt();
        rotateDegree = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        isGif = in.readInt();
        bitmapPath = in.readString();
        gifPath = in.readString();
        gifName = in.readString();
        gifNum = in.readInt();
        gifGop = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeInt(rotateDegree);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(isGif);
        dest.writeString(bitmapPath);
        dest.writeString(gifPath);
        dest.writeString(gifName);
        dest.writeInt(gifNum);
        dest.writeInt(gifGop);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<WaterInfo> CREATOR = new Creator<WaterInfo>() {
        @Override
        public WaterInfo createFromParcel(Parcel in) {
            return new WaterInfo(in);
        }

        @Override
        public WaterInfo[] newArray(int size) {
            return new WaterInfo[size];
        }
    };

    @Override
    public String toString() {
        // gifGop is left out of this text.
        return "WaterInfo{x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + ", rotate=" + rotateDegree
                + ", " + startTime + "-" + endTime + ", isGif=" + isGif + ", bitmap=" + bitmapPath
                + ", gif=" + gifPath + "/" + gifName + " x" + gifNum + "}";
    }
}
