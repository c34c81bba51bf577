package app.crypto;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO schema steps for SlothDbHelper: create a DAO's table, and migrate a table to the DAO's
 * current columns while keeping the rows (columns that exist before and after are copied).
 */
public abstract class DaoTableUtils {

    /** Calls the generated DAO's static createTable(db, ifNotExists). */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, ifNotExists);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create table of " + daoClass.getName(), e);
        }
    }

    /**
     * Renames the old table, creates the DAO's table, copies the columns both have, then drops
     * the old one. A missing table is just created.
     */
    public static void migrateTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        String table = config.tablename;
        List<String> oldColumns = columnsOf(db, table);
        if (oldColumns.isEmpty()) {
            createTable(db, true, daoClass);
            return;
        }
        String temp = table + "_TEMP";
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            createTable(db, false, daoClass);
            List<String> common = new ArrayList<>();
            for (Property property : config.properties) {
                if (oldColumns.contains(property.columnName)) {
                    common.add("\"" + property.columnName + "\"");
                }
            }
            if (!common.isEmpty()) {
                String cols = join(common);
                db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> columnsOf(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
