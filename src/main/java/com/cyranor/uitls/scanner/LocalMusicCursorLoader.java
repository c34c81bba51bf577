/*
 * Defines a loader for audio entries in the external MediaStore files table that last longer than
 * three seconds. It returns id, title, path and duration, newest first by date taken. The
 * constructor is private, so callers go through the static factory. The factory fixes the
 * selection and binds the audio media type to its single placeholder.
 */
package com.cyranor.uitls.scanner;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * 本地音乐文件加载器
 */
public class LocalMusicCursorLoader extends CursorLoader {

    // external files content uri
    private static final Uri contentUri = MediaStore.Files.getContentUri("external");

    // query columns
    private static final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DURATION
    };

    // query selection args
    private static final String[] audioTypeArgs =
            { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) };


    private LocalMusicCursorLoader(Context context, String selection, String[] selectionArgs) {
        super(context, contentUri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC");
    }

    /**
     * 加载所有的音频文件
     */
    public static CursorLoader create(Context context) {
        // DURATION is in milliseconds, so clips of three seconds or less are left out.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
                " AND " + MediaStore.Files.FileColumns.DURATION + ">3000";
        return new LocalMusicCursorLoader(context, selection, audioTypeArgs);
    }

}
