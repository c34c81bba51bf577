/*
 * Extends the JSON-mapped upload fields with runtime state: render and upload callbacks, a parsed
 * path list and the current file size. Each callback constructor assigns a fresh random UUID and
 * takes a path string that is later parsed as a JSON array, and getName and getTranscodeName both
 * read that parsed list. Instances order by ascending priority, so sorted collections place lower
 * priority values first.
 */
package com.fenvirel.transfer.model;

import app.upload.UploadTask;

import com.alibaba.fastjson.JSON;
import com.cyranor.video.utils.MediaRenderProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util2.CommonUtils;
import app.util2.FileSelectUtils;

public class Meta extends JsonMeta implements Comparable<Meta> {

    protected MediaRenderProcess.OnRenderCallBack onRenderCallBack;

    protected UploadTask.UploadCallback onResultListener;

    private List<String> filePaths = new ArrayList<>();

    private long currentFileSize;

    public Meta() {
    }

    @Override
    public int compareTo(Meta o) {
        // Subtracts priorities, giving a negative result when this entry's priority is lower; for
        // example priority 1 against 3 yields -2, so it sorts first.
        return priority - o.priority;
    }

    public Meta(String filePath, int uploadContentType, int uploadType, MediaRenderProcess.OnRenderCallBack onRenderCallBack, int priority) {
        this.pathString = filePath;
        this.mediaType = uploadContentType;
        this.uploadType = uploadType;
        this.priority = priority;
        this.uuid = UUID.randomUUID().toString();
        this.onRenderCallBack = onRenderCallBack;
    }

    public Meta(String filePath, int uploadContentType, int uploadType, UploadTask.UploadCallback onResultListener, int priority) {
        this.pathString = filePath;
        this.mediaType = uploadContentType;
        this.uploadType = uploadType;
        this.priority = priority;
        this.uuid = UUID.randomUUID().toString();
        this.onResultListener = onResultListener;
    }

    /**
     * Uses priority 0, so these entries sort ahead of any with a positive priority.
     */
    public Meta(String filePath, int uploadContentType, int uploadType, UploadTask.UploadCallback onResultListener) {
        this(filePath, uploadContentType, uploadType, onResultListener, 0);
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public List<String> getFilePaths() {
        // Parses lazily, only when the cached list is empty and the path text is not, so an empty
        // or failed parse is tried again on every call; parse errors are caught and leave the list
        // empty.
        if (CommonUtils.isEmptyCollection(filePaths) && CommonUtils.isNotEmptyText(pathString)) {
            try {
                filePaths.addAll(JSON.parseArray(pathString, String.class));
            } catch (Exception e) {
            }
        }
        return filePaths;
    }

    public String getName() {
        String s = "";
        // Uses only the first path and cuts the file name to its first 24 characters.
        if(getFilePaths().size() > 0) {
            String filePath = getFilePaths().get(0);
            if (CommonUtils.isNotEmptyText(filePath)) {
                s = FileSelectUtils.getFileNameFromPath(filePath);
                if(CommonUtils.isNotEmptyText(s) && s.length() > 24) s = s.substring(0, 24);
            }
        }
        return s;
    }

    public MediaRenderProcess.OnRenderCallBack getOnRenderCallBack() {
        return onRenderCallBack;
    }

    public UploadTask.UploadCallback getOnResultListener() {
        return onResultListener;
    }

    public String getTranscodeName() {
        int size = getFilePaths().size();
        String s = "";
        if(size >= 1) {
            String filePath;
            // With two or more paths the second one is used, otherwise the only one; for paths
            // ["x/in.mp4", "y/out.mp4"] the result is "out.mp4", cut to 24 characters as in
            // getName.
            if (size == 1) {
                filePath = getFilePaths().get(0);
            } else {
                filePath = getFilePaths().get(1);
            }
            if(CommonUtils.isNotEmptyText(filePath)) {
                s = FileSelectUtils.getFileNameFromPath(filePath);
                if(CommonUtils.isNotEmptyText(s) && s.length() > 24) s = s.substring(0, 24);
            }
        }
        return s;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setOnRenderCallBack(MediaRenderProcess.OnRenderCallBack onRenderCallBack) {
        this.onRenderCallBack = onRenderCallBack;
    }

    public void setOnResultListener(UploadTask.UploadCallback onResultListener) {
        this.onResultListener = onResultListener;
    }
}
