package com.cyranor.filter.glfilter.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of an effect: a colour filter, a dynamic effect, or a multi-frame (split screen) effect.
 */
public enum EffectMimeType implements Parcelable {
    FILTER,
    EFFECT,
    MULTIFRAME;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<EffectMimeType> CREATOR = new Creator<EffectMimeType>() {
        @Override
        public EffectMimeType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public EffectMimeType[] newArray(int size) {
            return new EffectMimeType[size];
        }
    };
}
