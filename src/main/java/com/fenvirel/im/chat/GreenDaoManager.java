package com.fenvirel.im.chat;

import android.database.sqlite.SQLiteDatabase;

import app.crypto.SlothDbHelper;

import com.fenvirel.im.table.DaoMaster;
import com.fenvirel.im.table.DaoSession;

/**
 * Opens the IM database of the logged-in user (one file per user id) through SlothDbHelper, which
 * upgrades older schemas, and hands out its DaoSession. Each process (UI and ":remote") holds its
 * own connection.
 */
public class GreenDaoManager {

	private static String dbName;
	private static SlothDbHelper helper;
	private static SQLiteDatabase db;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;

	/** Selects the database of this user; a different user closes the one open. */
	public static synchronized void setDbName(long userId) {
		String name = "sloth_im_" + userId + ".db";
		if (!name.equals(dbName)) {
			close();
			dbName = name;
		}
	}

	public static synchronized String getDbName() {
		return dbName;
	}

	public static synchronized DaoSession getDaoSession() {
		if (daoSession == null) {
			if (dbName == null) {
				setDbName(SlothChat.getInstance().getUserId());
			}
			helper = new SlothDbHelper(SlothChat.getInstance().getAppContext(), dbName, null);
			db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public static synchronized SQLiteDatabase getDb() {
		getDaoSession();
		return db;
	}

	/** Closes the connection; the next getDaoSession opens the same user's database again. */
	public static synchronized void close() {
		if (daoSession != null) {
			daoSession.clear();
		}
		if (helper != null) {
			helper.close();
		}
		helper = null;
		db = null;
		daoMaster = null;
		daoSession = null;
	}

	/** Closes the connection and forgets the user (logout). */
	public static synchronized void clearDbInfro() {
		close();
		dbName = null;
	}
}
