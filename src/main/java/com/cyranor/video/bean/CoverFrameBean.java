/*
 * Holds one video frame bitmap with a selection flag, which starts unchecked, and the frame's time
 * position, which stays 0 until setPosition is called.
 */
package com.cyranor.video.bean;

import android.graphics.Bitmap;

public class CoverFrameBean {
    private Bitmap bitmap;
    private boolean checked = false;
    private int position;//帧所在视频的时间位置

    public CoverFrameBean(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
