/*
 * Receives events from the office-to-pdf conversion that OfficeServerCallback starts; start and
 * progress are only logged. On success the converted file's absolute path goes to the activity's
 * upload confirmation, together with the original file name and extension held by the callback. On
 * error a failure toast is shown and nothing is uploaded.
 */
package com.fenvirel.chatroom.workbench;

import app.util2.Logger;

import com.fenvirel.synchfun.R;

import java.io.File;

import app.util2.BitmapUtil;

class OfficeConversionListener implements OfficeFileConversionManager.ConversionListener {
    final OfficeServerCallback callback;

    OfficeConversionListener(OfficeServerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConversionStart() {
        Logger.log("sloth, 开始转换！");
    }

    @Override
    public void onConversionProgress(int progress) {
        Logger.log("sloth, onConversionProgress progress: " + progress);
    }

    @Override
    public void onConversionSuccess(File outputFile) {
        Logger.log("sloth, onConversionSuccess 转换成功: " + outputFile.length());
        // The extension passed on is the picked file's own, not pdf, so uploadOfficeFile later
        // registers the converted file with the source format, such as docx.
        this.callback.activity.showUploadConfirm(outputFile, outputFile.getAbsolutePath(), this.callback.fileName, this.callback.ext);
    }

    @Override
    public void onConversionError(String error) {
        BitmapUtil.showToastResId(R.string.Ep);
        Logger.log("sloth, onConversionSuccess 转换失败: " + error);
    }
}
