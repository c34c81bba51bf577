/*
 * Carries the settings for rendering one video (source and output paths, size, duration in ms,
 * volumes, speed, effect files, background music, watermarks and a cover flag) and passes them
 * between Android components as a Parcelable. hasEditOperation decides whether a given mode needs
 * any processing by combining checks on music, volume, rate and effects with forceCodec.
 * forceCodec decides from resolution and average bitrate whether re-encoding is required. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.cyranor.video.bean;

import app.util2.StringUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class MediaRenderMode implements Parcelable {
    private float mVideoVolume = 0.5f;//原视频音量
    private float mMusicVolume = 0.5f;//配乐音量
    private String mVideoPath = null; //视频源
    private int mWidth;
    private int mHeight;
    private long mVideoDuration = 0;//单位ms
    private String mOutPutVideoPath = null; //输出全路径
    private String mDefaultCover = null; //封面

    private float mRate = 1f;//速率，正常为1


    private String mMultiFrameEffect = null; // 多图特效文件
    private String mDynamicEffect = null;// 动态特效文件
    private String mFilterEffect = null;// 滤镜特效文件


    private String mMusicPath = null;//配乐文件路径
    private long mMusicDuration = 0;//配乐文件的时间
    private long mMusicCutDuration = 0;//配乐文件的裁剪时间

    //水印
    private ArrayList<WaterInfo> mWaterInfos = null;
    private int mNeedEditCover = 0;//是否需要编辑封面

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * only one of the two shifts every later value into the wrong field.
     */
    private MediaRenderMode(Parcel in) {
        mVideoVolume = in.readFloat();
        mMusicVolume = in.readFloat();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mVideoPath = in.readString();
        mDefaultCover = in.readString();
        mVideoDuration = in.readLong();
        mOutPutVideoPath = in.readString();
        mRate = in.readFloat();

        mMultiFrameEffect = in.readString();
        mDynamicEffect = in.readString();
        mFilterEffect = in.readString();

        mMusicPath = in.readString();
        mMusicDuration = in.readLong();
        mMusicCutDuration = in.readLong();
        mNeedEditCover = in.readInt();
        // The WaterInfo class loader lets the list elements be re-created, and a list written as
        // null comes back as null.
        mWaterInfos = in.readArrayList(WaterInfo.class.getClassLoader());
    }

    public MediaRenderMode() {

    }


    /**
     * Works on the argument, not on this instance, and returns true as soon as any one of the five
     * conditions holds.
     */
    public boolean hasEditOperation(MediaRenderMode renderMode) {


        // Music counts only when the file exists, volume and duration are positive and the cut
        // length lies within 0..duration; for example, duration 30000 with cut 45000 does not
        // count.
        boolean music = isFileExist(renderMode.getmMusicPath()) && renderMode.getmMusicVolume() > 0 && renderMode.getmMusicDuration() > 0 && renderMode.getmMusicCutDuration() >= 0
                && renderMode.getmMusicCutDuration() <= renderMode.getmMusicDuration();
        // At or below 0.05 counts as an edit, so the default 0.5 does not trigger it but a muted 0
        // does.
        boolean videoVolume = renderMode.getmVideoVolume() <= 0.05;

        // Exact float comparison: only the default 1f means no speed change.
        boolean rateChange = renderMode.getmRate() != 1;

        // True only when all three effect paths are empty and there are no watermarks; the
        // negation that follows turns it into "some effect or watermark is present".
        boolean effect = StringUtils.isEmpty(renderMode.getmDynamicEffect()) && StringUtils.isEmpty(renderMode.getmFilterEffect()) && StringUtils.isEmpty(renderMode.getmMultiFrameEffect())
                && (renderMode.getmWaterInfos() == null || renderMode.getmWaterInfos().size() <= 0);
        effect = !effect;

        Log.d("sloth", " mAddEffect: " + effect);
        // Uses renderMode's own size, path and duration, not this instance's.
        boolean forceEncode = renderMode.forceCodec();


        return music || videoVolume || rateChange || effect || forceEncode;
    }


    /**
     * Empty paths and any exception from the file check are both treated as a missing file.
     */
    private boolean isFileExist(String path) {
        if (StringUtils.isEmpty(path)) return false;
        try {
            File videoFile = new File(path);
            if (!videoFile.exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Parcel uses this to rebuild instances through the private Parcel constructor.
     */
    public static final Creator<MediaRenderMode> CREATOR = new Creator<MediaRenderMode>() {
        @Override
        public MediaRenderMode createFromParcel(Parcel in) {
            return new MediaRenderMode(in);
        }

        @Override
        public MediaRenderMode[] newArray(int size) {
            return new MediaRenderMode[size];
        }
    };

    public float getmVideoVolume() {
        return mVideoVolume;
    }

    public float getmMusicVolume() {
        return mMusicVolume;
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public String getmVideoPath() {
        return mVideoPath;
    }

    public long getmVideoDuration() {
        return mVideoDuration;
    }

    public float getmRate() {
        return mRate;
    }

    public String getmDefaultCover() {
        return mDefaultCover;
    }

    public String getmMultiFrameEffect() {
        return mMultiFrameEffect;
    }

    public String getmDynamicEffect() {
        return mDynamicEffect;
    }

    public String getmFilterEffect() {
        return mFilterEffect;
    }

    public String getmMusicPath() {
        return mMusicPath;
    }

    public long getmMusicDuration() {
        return mMusicDuration;
    }

    public long getmMusicCutDuration() {
        return mMusicCutDuration;
    }

    public String getmOutPutVideoPath() {
        return mOutPutVideoPath;
    }

    public ArrayList<WaterInfo> getmWaterInfos() {
        return mWaterInfos;
    }

    public int ismNeedEditCover() {
        return mNeedEditCover;
    }

    public void setmVideoVolume(float mVideoVolume) {
        this.mVideoVolume = mVideoVolume;
    }

    public void setmMusicVolume(float mMusicVolume) {
        this.mMusicVolume = mMusicVolume;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setmVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    public void setmVideoDuration(long mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    public void setmRate(float mRate) {
        this.mRate = mRate;
    }

    public void setmDefaultCover(String mDefaultCover) {
        this.mDefaultCover = mDefaultCover;
    }

    public void setmMultiFrameEffect(String mMultiFrameEffect) {
        this.mMultiFrameEffect = mMultiFrameEffect;
    }

    public void setmDynamicEffect(String mDynamicEffect) {
        this.mDynamicEffect = mDynamicEffect;
    }

    public void setmFilterEffect(String mFilterEffect) {
        this.mFilterEffect = mFilterEffect;
    }

    public void setmMusicPath(String mMusicPath) {
        this.mMusicPath = mMusicPath;
    }

    public void setmMusicDuration(long mMusicDuration) {
        this.mMusicDuration = mMusicDuration;
    }

    public void setmMusicCutDuration(long mMusicCutDuration) {
        this.mMusicCutDuration = mMusicCutDuration;
    }

    public void setmOutPutVideoPath(String mOutPutVideoPath) {
        this.mOutPutVideoPath = mOutPutVideoPath;
    }

    public void setmWaterInfos(ArrayList<WaterInfo> mWaterInfos) {
        this.mWaterInfos = mWaterInfos;
    }

    public void setmNeedEditCover(int mNeedEditCover) {
        this.mNeedEditCover = mNeedEditCover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field for field.
        dest.writeFloat(this.mVideoVolume);
        dest.writeFloat(this.mMusicVolume);

        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeString(this.mVideoPath);
        dest.writeString(this.mDefaultCover);
        dest.writeLong(this.mVideoDuration);
        dest.writeString(this.mOutPutVideoPath);
        dest.writeFloat(this.mRate);

        dest.writeString(this.mMultiFrameEffect);
        dest.writeString(this.mDynamicEffect);
        dest.writeString(this.mFilterEffect);

        dest.writeString(this.mMusicPath);
        dest.writeLong(this.mMusicDuration);
        dest.writeLong(this.mMusicCutDuration);
        dest.writeInt(this.mNeedEditCover);
        dest.writeList(this.mWaterInfos);
    }

    /**
     * Returns true when the frame is larger than 720 on the short side or 1920 on the long side,
     * or when the average bitrate exceeds 2600. Otherwise it returns false, including when the
     * file is missing or empty, or when the duration is not positive.
     */
    public boolean forceCodec() {
        // Comparing the short and long sides makes the check work in either orientation: 1080x1920
        // fails on 1080 > 720, while 720x1280 goes on to the bitrate check.
        int min = Math.min(getmHeight(), getmWidth());
        int max = Math.max(getmHeight(), getmWidth());
        boolean force = false;
        if (min <= 720 && max <= 1920) {//免转码分辨率范围
            force = false;
        } else {
            force = true;
            return force;
        }

        try {
            File file = new File(getmVideoPath());
            if (file.exists() && file.length() > 0 && getmVideoDuration() > 0) {

                // Example: a 10485760-byte file gives 10485760*8/1024 = 81920 kb, and over 20000
                // ms (20 s) that is 4096 per second, which is above 2600, so the result is true.
                float durationSecond = (float) getmVideoDuration() / 1000.0f;
                long kbpsLength = file.length() * 8 / 1024;//kb

                long kbpsTemp = (long) (kbpsLength / durationSecond);
                if (kbpsTemp > 2600) {
                    force = true;
                    return force;
                } else {
                    force = false;
                }
            }
        } catch (Exception e) {
            // Exceptions, such as the NullPointerException from new File(null) when no path is
            // set, are only logged, and the result stays false.
            e.printStackTrace();
        }
        return force;
    }
}
