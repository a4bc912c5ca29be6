/*
 * Keeps the top-level ads themes, held as SubTheme objects, in ads_themes with a position. clear
 * removes every theme; calling addTheme for each theme with its index then rebuilds the list that
 * getThemes returns in that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.SubTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads themes.
 */
public class AdsThemeTableAdapter {

    private final SQLiteDatabase mDb;

    public AdsThemeTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear() {
        mDb.execSQL("DELETE FROM ads_themes");
    }

    public void addTheme(SubTheme item, int order) {
        mDb.execSQL("INSERT INTO ads_themes (id, logo, position) VALUES (?, ?, ?)",
                new Object[]{item.getID(), item.getLogo(), order});
    }

    public List<SubTheme> getThemes() {
        return read(mDb.rawQuery("SELECT id, logo FROM ads_themes ORDER BY position", null));
    }

    /**
     * Only id and logo are set; setThemeID is not called for themes. The cursor is closed in
     * finally, and no rows give an empty list.
     */
    private static ArrayList<SubTheme> read(Cursor cursor) {
        ArrayList<SubTheme> items = new ArrayList<SubTheme>();
        try {
            while (cursor.moveToNext()) {
                SubTheme item = new SubTheme();
                item.setID(cursor.getLong(0));
                item.setLogo(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
