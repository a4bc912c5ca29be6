/*
 * Keeps the notification themes (id, name) as a list that clear and addTheme replace whole. With
 * no order column, getAll returns them in the order they were added.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.NotifyTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes the place sends notifications about.
 */
public class NotifyThemesTableAdapter {

    private final SQLiteDatabase mDb;

    public NotifyThemesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear() {
        mDb.execSQL("DELETE FROM notify_themes");
    }

    public void addTheme(NotifyTheme item) {
        // Each call adds a row, even for an id already present, because the table has no key.
        mDb.execSQL("INSERT INTO notify_themes (id, name) VALUES (?, ?)",
                new Object[]{item.getId(), item.getName()});
    }

    public List<NotifyTheme> getAll() {
        // rowid grows with each insert, so this is insertion order: themes added as X, Y come back
        // as X, Y.
        return read(mDb.rawQuery("SELECT id, name FROM notify_themes ORDER BY rowid", null));
    }

    private static ArrayList<NotifyTheme> read(Cursor cursor) {
        ArrayList<NotifyTheme> items = new ArrayList<NotifyTheme>();
        try {
            while (cursor.moveToNext()) {
                NotifyTheme item = new NotifyTheme();
                item.setId(cursor.getLong(0));
                item.setName(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
