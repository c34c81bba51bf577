/*
 * Screen whose six buttons each log the entries of one app directory taken from VideoHomePaths.
 * onCreate wires the buttons to onClick, which picks the directory by view id and passes its path
 * to listCacheDir.
 */
package com.fenvirel.setting;

import app.util2.Logger;

import app.crypto.VideoHomePaths;

import android.os.Bundle;
import android.view.View;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

import java.io.File;

import app.util2.CommonUtils;
import app.util2.ToastUtils;

public class CacheFileManagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Lists one level only. An empty path returns silently, and a missing directory shows a toast.
     * A null listFiles result, which comes from a path that is not a directory or from an I/O
     * error, is logged. Otherwise each entry is logged with its path, name and kind.
     */
    private void listCacheDir(String sPath) {
        if (CommonUtils.isEmptyText(sPath))
            return;
        File dir =new File(sPath);
        if (!dir.exists()) {
            ToastUtils.show("无缓存文件");
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            Logger.log("sloth file path: " + dir.getAbsolutePath() + "  is null..");
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // The kind is file, or folder, or other when it is neither, checked in that order.
            Logger.log("sloth file path: " + files[i].getAbsolutePath() + " name: " + files[i].getName() + " type: " + (files[i].isFile() ? "文件" : files[i].isDirectory() ?  "文件夹" :"其它类型文件"));
        }
    }

    /**
     * All six ids share this activity as their listener, so onClick must handle each of them.
     */
    private void initView() {
        findViewById(R.id.Hj).setOnClickListener(this);
        findViewById(R.id.zr).setOnClickListener(this);
        findViewById(R.id.Ij).setOnClickListener(this);
        findViewById(R.id.xr).setOnClickListener(this);
        findViewById(R.id.wr).setOnClickListener(this);
        findViewById(R.id.yr).setOnClickListener(this);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.l;
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to exactly one VideoHomePaths directory.
        int id = view.getId();
        if (id == R.id.Hj) {
            listCacheDir(VideoHomePaths.filesDir());
        } else if (id == R.id.zr) {
            listCacheDir(VideoHomePaths.ptpVideoDir());
        } else if (id == R.id.Ij) {
            listCacheDir(VideoHomePaths.videoTranscodeDir());
        } else if (id == R.id.xr) {
            listCacheDir(VideoHomePaths.ptpPictureDir());
        } else if (id == R.id.wr) {
            listCacheDir(VideoHomePaths.musicDir());
        } else if (id == R.id.yr) {
            listCacheDir(VideoHomePaths.txtNovelDir());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Pg);
        initView();
    }
}
