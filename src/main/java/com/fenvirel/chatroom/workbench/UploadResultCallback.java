/*
 * Receives the outcome of the upload started by uploadFile and holds the file name, extension and
 * local file for the later steps. A failed upload, a null result or a result that is not a
 * fastjson JSON value shows the failure toast. Otherwise the result's text is parsed as a
 * JSONObject, and its "key" string goes to UploadKeyTask on a worker thread.
 */
package com.fenvirel.chatroom.workbench;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.BitmapUtil;

class UploadResultCallback implements NetWorkManager.ResultCallback {
    final WorkbenchDocListActivity activity;
    final String fileName;
    final String ext;
    final File file;

    UploadResultCallback(WorkbenchDocListActivity activity, String fileName, String ext, File file) {
        this.activity = activity;
        this.fileName = fileName;
        this.ext = ext;
        this.file = file;
    }

    @Override
    public void onResult(boolean success, Object result) {
        Logger.logFormat("sloth,--------upload json: %s , data instanceof JSON: %s", result, result instanceof JSON);
        if (!success || result == null || !(result instanceof JSON)) {
            BitmapUtil.showToastResId(R.string.Ep);
        } else {
            JSONObject jsonStr = JSON.parseObject(result.toString());
            // A JSON result without "key" hands UploadKeyTask a null key, which shows the failure
            // toast.
            if (jsonStr != null) {
                String key = jsonStr.getString("key");
                BitmapUtil.runOnWorker(new UploadKeyTask(this, key));
            }
        }
    }
}
