package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An IM database from an old app version is upgraded to the current schema: messages are
 * kept (coin columns reset to 0) and every table added since exists.
 */
@RunWith(RobolectricTestRunner.class)
public class SlothDbHelperTest {

    @Test
    public void version3DatabaseIsUpgradedKeepingMessages() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "im-upgrade.db", null, 3) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE 'SLOTH_MSG' ('_id' INTEGER PRIMARY KEY, 'CONTENT' TEXT, 'MSG_TIME' INTEGER)");
                db.execSQL("INSERT INTO SLOTH_MSG (_id, CONTENT, MSG_TIME) VALUES (7, 'hello', 123)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();

        SQLiteDatabase db = new SlothDbHelper(context, "im-upgrade.db", null).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT CONTENT, MSG_TIME, COIN, COIN_TYPE FROM SLOTH_MSG WHERE _id = 7", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello", c.getString(0));
            assertEquals(123, c.getLong(1));
            assertEquals(0, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
        for (String table : new String[]{"ROOM_SLOTH_MSG", "ROOM_CONVERSATION", "BLOCK_STRANGER", "VIDEO_PTP_MODEL", "SYNCH_INFO"}) {
            try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
                assertTrue(table, c.moveToFirst());
            }
        }
    }

    @Test
    public void version8DatabaseKeepsTheCoinsOfItsMessages() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "im-upgrade8.db", null, 8) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE 'SLOTH_MSG' ('_id' INTEGER PRIMARY KEY, 'CONTENT' TEXT, 'COIN_TYPE' INTEGER, 'COIN' INTEGER)");
                db.execSQL("INSERT INTO SLOTH_MSG (_id, CONTENT, COIN_TYPE, COIN) VALUES (9, 'gift', 2, 30)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();

        SQLiteDatabase db = new SlothDbHelper(context, "im-upgrade8.db", null).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT COIN, COIN_TYPE FROM SLOTH_MSG WHERE _id = 9", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(30, c.getInt(0));
            assertEquals(2, c.getInt(1));
        }
    }
}
