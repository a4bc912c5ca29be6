/*
 * Keeps the offered languages (code, title) as a list that clearLanguages and addLanguage replace
 * whole. getLanguages returns them sorted by the order index each one was added with.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages the app offers.
 */
public class LanguagesTableAdapter {

    private final SQLiteDatabase mDb;

    public LanguagesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearLanguages() {
        mDb.execSQL("DELETE FROM languages");
    }

    public void addLanguage(Language item, int order) {
        mDb.execSQL("INSERT INTO languages (code, title, position) VALUES (?, ?, ?)",
                new Object[]{item.getCode(), item.getTitle(), order});
    }

    public List<Language> getLanguages() {
        // An empty table gives an empty list.
        return read(mDb.rawQuery("SELECT code, title FROM languages ORDER BY position", null));
    }

    private static ArrayList<Language> read(Cursor cursor) {
        ArrayList<Language> items = new ArrayList<Language>();
        try {
            while (cursor.moveToNext()) {
                Language item = new Language();
                // Both columns are text, so the code is read with getString rather than getLong as
                // ids are elsewhere.
                item.setCode(cursor.getString(0));
                item.setTitle(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
