/*
 * Holds one effect entry (its media subtype, name, numeric id and cover image path) and lets it
 * pass between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order (id, name, thumb, mimeType), because a Parcel is read
 * back by position. CREATOR is how the framework reaches that constructor. The int constants are
 * effect type codes kept beside the bean.
 */
package com.cyranor.filter.glfilter.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 特效类型
 */

public class EffectType implements Parcelable {

    // 灵魂出窍
    public static final int TYPE_SOUL_STUFF = 0x00;
    // 抖动
    public static final int TYPE_SHAKE = 0x01;
    // 幻影
    public static final int TYPE_ILLUSION = 0x02;
    // 缩放
    public static final int TYPE_SCALE = 0x03;
    // 闪白
    public static final int TYPE_GLITTER_WHITE = 0x04;

    // 默认效果分类
    public static final int TYPE_DEFAULT = 0x99;
    // 多屏效果分类
    public static final int TYPE_MULTI_DEFAULT = 0x299;

    // 分屏
    public static final int TYPE_MULTI_BLUR = 0x200;
    // 三色拆分
    public static final int TYPE_BLACK_WHITE_THREE = 0x201;
    // 双屏
    public static final int TYPE_MULTI_TWO = 0x202;
    // 三屏
    public static final int TYPE_MULTI_THREE = 0x203;
    // 四屏
    public static final int TYPE_MULTI_FOUR = 0x204;
    // 六屏
    public static final int TYPE_MULTI_SIX = 0x205;
    // 九屏
    public static final int TYPE_MULTI_NINE = 0x206;

    /**
     * 特效多媒体子类型
     */
    public EffectMimeType mimeType;
    /**
     * 特效名称
     */
    public String mName;
    /**
     * 特效ID
     */
    public int id;
    /**
     * 特效封面
     */
    public String mThumb;

    /**
     * Stores the arguments as given without any checks, so each of them may be null.
     */
    public EffectType(EffectMimeType mimeType, String mName, int id, String thumb) {
        this.mimeType = mimeType;
        this.mName = mName;
        this.id = id;
        mThumb = thumb;
    }

    public int getId() {
        return id;
    }

    public EffectMimeType getMimeType() {
        return mimeType;
    }

    public String getName() {
        return mName;
    }

    public String getThumb() {
        return mThumb;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(mName);
        dest.writeString(mThumb);
        // Written last because the Parcel constructor reads it last. The flags are passed on to
        // the nested object's own writeToParcel.
        dest.writeParcelable(mimeType, flags);
    }

    private EffectType(Parcel in) {
        id = in.readInt();
        mName = in.readString();
        mThumb = in.readString();
        // The class loader of EffectMimeType is supplied so the nested Parcelable's class can be
        // resolved when it is read back.
        mimeType = in.readParcelable(EffectMimeType.class.getClassLoader());
    }

    /**
     * Required by Parcelable: framework code that rebuilds an EffectType, or an array of them,
     * from a Parcel calls these methods.
     */
    public static final Parcelable.Creator<EffectType> CREATOR
            = new Parcelable.Creator<EffectType>() {
        public EffectType createFromParcel(Parcel in) {
            return new EffectType(in);
        }

        public EffectType[] newArray(int size) {
            return new EffectType[size];
        }
    };
}
