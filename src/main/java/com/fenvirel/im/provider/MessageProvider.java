/*
 * Gives other components read access to the SLOTH_MSG table through a content provider authority.
 * Two paths are matched: msg_total returns a one-row cursor with the number of matching rows, and
 * msg_search returns the raw query cursor. The database comes from GreenDaoManager; it is fetched
 * in onCreate and fetched again on each query while it is still null. Insert, update, delete and
 * getType only log and then return 0 or null.
 */
package com.fenvirel.im.provider;

import app.util2.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.fenvirel.im.chat.GreenDaoManager;

public class MessageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.fenvirel.synchfun.provider";
    public static final int MSG_SEARCH_URI_CODE = 1;
    public static final int MSG_TOTAL_URI_CODE = 0;
    private static final String TAG = "sloth->msg: ";

    public static final Uri MSG_TOTAL_CONTENT_URI = Uri.parse("content://com.fenvirel.synchfun.provider/msg_total");
    public static final Uri MSG_SEARCH_CONTENT_URI = Uri.parse("content://com.fenvirel.synchfun.provider/msg_search");

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Columns of the one-row total cursor; its single row holds 1, "total" and the count.
     */
    private static final String[] COLUMNS = {"_id", "name", "value"};

    private Context mContext;
    private SQLiteDatabase mDb;

    private int getSearchType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MSG_TOTAL_URI_CODE:
                return MSG_TOTAL_URI_CODE;
            case MSG_SEARCH_URI_CODE:
                return MSG_SEARCH_URI_CODE;
            default:
                return -1;
        }
    }

    private void initProviderData() {
        mDb = GreenDaoManager.getDb();
    }

    private void showLogs(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        showLogs("sloth delete");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        showLogs("sloth getType");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        showLogs("sloth insert");
        return null;
    }

    @Override
    public boolean onCreate() {
        showLogs("sloth onCreate " + "当前线程: " + Thread.currentThread().getName());
        mContext = getContext();
        initProviderData();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        showLogs("sloth query " + "当前线程: " + Thread.currentThread().getName());
        // If onCreate got no database, each query tries again, and a null cursor is returned while
        // the database stays unavailable.
        if (mDb == null) {
            mDb = GreenDaoManager.getDb();
        }
        if (mDb == null) {
            Logger.log("sloth mDb is null...");
            return null;
        }
        int searchType = getSearchType(uri);
        // getSearchType maps an unmatched URI to -1, which falls outside 0 to 1 and so yields a
        // null cursor.
        boolean isInvalidType = searchType < MSG_TOTAL_URI_CODE || searchType > MSG_SEARCH_URI_CODE;
        if (isInvalidType) {
            Logger.log("sloth " + "Unsupported URI: " + uri);
            return null;
        }
        if (searchType == MSG_TOTAL_URI_CODE) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // The caller's projection, selection and sort order apply here too, so the total
            // counts only matching rows; a selection that matches 42 rows gives a value of 42.
            Cursor countCursor = mDb.query("SLOTH_MSG", projection, selection, selectionArgs, null, null, sortOrder, null);
            long longForQuery = countCursor.getCount();
            // This cursor is closed right after counting because only its row count is needed.
            countCursor.close();
            showLogs("sloth getgetMigrationNum num: " + longForQuery);
            cursor.addRow(new Object[]{Integer.valueOf("1"), "total", Long.valueOf(longForQuery)});
            return cursor;
        }
        // This cursor is returned open, and the caller owns it and must close it.
        return mDb.query("SLOTH_MSG", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        showLogs("sloth update");
        return 0;
    }

    static {
        // Each path under AUTHORITY is mapped to its code in a static block, so the matcher is
        // ready before any query runs.
        sUriMatcher.addURI(AUTHORITY, "msg_total", MSG_TOTAL_URI_CODE);
        sUriMatcher.addURI(AUTHORITY, "msg_search", MSG_SEARCH_URI_CODE);
    }
}
