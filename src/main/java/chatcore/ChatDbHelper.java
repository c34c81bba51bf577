package chatcore;

import com.fenvirel.im.chat.GreenDaoManager;

/**
 * Opens and closes the IM database on CoreService's side (the ":remote" process).
 */
public class ChatDbHelper {

	/** Opens the database of the user set by GreenDaoManager.setDbName. */
	public static void open() {
		GreenDaoManager.getDaoSession();
	}

	/**
	 * Drops this process's cached entities, so the data the UI process has just written is read
	 * fresh. The connection stays open: SQLite reads what other connections have committed, and
	 * closing it would break a write still running on it.
	 */
	public static void close() {
		GreenDaoManager.getDaoSession().clear();
	}
}
