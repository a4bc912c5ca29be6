package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The place's configuration values by name: colours, logos, section switches and ids.
 */
public class ConfigsTableAdapter {

    private final SQLiteDatabase mDb;

    public ConfigsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    /**
     * @return the value, null when the name is not stored
     */
    public String getConfig(String key) {
        return getConfig(key, null);
    }

    /**
     * @return the value, defaultValue when the name is not stored
     */
    public String getConfig(String key, String defaultValue) {
        Cursor cursor = mDb.rawQuery("SELECT value FROM configs WHERE name = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the value under the name, replacing the one stored before.
     */
    public void addConfig(String name, String value) {
        mDb.execSQL("INSERT OR REPLACE INTO configs (name, value) VALUES (?, ?)", new Object[]{name, value});
    }
}
