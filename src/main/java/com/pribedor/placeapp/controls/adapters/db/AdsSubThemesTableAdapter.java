/*
 * Keeps the sub-themes of each ads theme in ads_sub_themes, with their logo and a caller-given
 * position. A theme is refreshed by clearing its rows and adding each sub-theme with its index as
 * order. getSubThemes returns one theme's list by position; getAll returns every theme's, grouped
 * by theme_id and then position.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.SubTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-themes of the ads themes, by theme.
 */
public class AdsSubThemesTableAdapter {

    private final SQLiteDatabase mDb;

    public AdsSubThemesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear(long themeId) {
        mDb.execSQL("DELETE FROM ads_sub_themes WHERE theme_id = ?", new Object[]{themeId});
    }

    /**
     * order fills the position column that both reads sort by; rows with equal orders come back in
     * no set order.
     */
    public void addSubTheme(SubTheme item, long themeId, int order) {
        mDb.execSQL("INSERT INTO ads_sub_themes (id, logo, theme_id, position) VALUES (?, ?, ?, ?)",
                new Object[]{item.getID(), item.getLogo(), themeId, order});
    }

    public List<SubTheme> getSubThemes(long themeId) {
        return read(mDb.rawQuery("SELECT id, theme_id, logo FROM ads_sub_themes WHERE theme_id = ? ORDER BY position",
                new String[]{String.valueOf(themeId)}));
    }

    public List<SubTheme> getAll() {
        return read(mDb.rawQuery("SELECT id, theme_id, logo FROM ads_sub_themes ORDER BY theme_id, position",
                null));
    }

    /**
     * Reads columns by index in the SELECT order id, theme_id, logo; closes the cursor in finally
     * and returns an empty list when no rows match.
     */
    private static ArrayList<SubTheme> read(Cursor cursor) {
        ArrayList<SubTheme> items = new ArrayList<SubTheme>();
        try {
            while (cursor.moveToNext()) {
                SubTheme item = new SubTheme();
                item.setID(cursor.getLong(0));
                item.setThemeID(cursor.getLong(1));
                item.setLogo(cursor.getString(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
