/*
 * Shows a local video's thumbnail according to the file's stored thumbnail value. A non-empty
 * value is shown as a URI, null shows a default drawable and asks VideoThumbLoader for a
 * thumbnail, and an empty string falls back to loadThumbnail with the file path.
 */
package com.fenvirel.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;

import media.VideoThumbLoader;

import app.util2.CommonUtils;

public class LocalVideoImageView extends WebImageView {
    // 最后一次设置的请求id，通过比对判断是否相等来确认取消旧的请求
    long requestId ;
    public LocalVideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalVideo(long requestId,LocalImageHelper.LocalVideoFile file) {
        // Set before any load starts, so ApplyThumbTask can compare it against the id carried by
        // each callback and drop results from earlier calls.
        this.requestId = requestId ;
        if (CommonUtils.isNotEmptyText(file.getThumbnail())) {
            setImageURI(Uri.parse(file.getThumbnail()));
        } else if (file.getThumbnail() == null) {
            // 初始显示默认图片
            setDefaultDrawable(R.drawable.V1);
            VideoThumbLoader.getInstance().loadThumbnail(requestId, new ThumbLoadCallback(this,file,requestId));
        } else if ("".equals(file.getThumbnail())){
            loadThumbnail(file.getThumbnail(),file.getFilePath());
        }
    }
}
