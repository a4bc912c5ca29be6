package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Translation;

/**
 * The texts of the place's current language by key.
 */
public class TranslationsTableAdapter {

    private final SQLiteDatabase mDb;

    public TranslationsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    /**
     * @return the stored translation, null when the key is not stored
     */
    public Translation getTranslation(String key) {
        Cursor cursor = mDb.rawQuery("SELECT id, name, value FROM translations WHERE name = ?",
                new String[]{key});
        try {
            return cursor.moveToFirst()
                    ? new Translation(cursor.getString(0), cursor.getString(1), cursor.getString(2))
                    : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the stored translation, or one holding defaultValue when the key is not stored
     */
    public Translation getTranslation(String key, String defaultValue) {
        Translation translation = getTranslation(key);
        return translation != null ? translation : new Translation(null, key, defaultValue);
    }

    public void clearTranslations() {
        mDb.execSQL("DELETE FROM translations");
    }

    public void addTranslation(String id, String name, String value) {
        mDb.execSQL("INSERT OR REPLACE INTO translations (id, name, value) VALUES (?, ?, ?)",
                new Object[]{id, name, value});
    }
}
