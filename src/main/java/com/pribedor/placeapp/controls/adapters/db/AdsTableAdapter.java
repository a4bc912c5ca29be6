/*
 * Keeps ads, with their image and a position, in the ads table, grouped by sub_theme_id. A
 * sub-theme's ads are replaced by calling clear and then add for each item in display order. get
 * reads one sub-theme's ads by position, and getAll reads all of them grouped by sub-theme.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.AdsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads, by ads sub-theme.
 */
public class AdsTableAdapter {

    private final SQLiteDatabase mDb;

    public AdsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear(long subThemeId) {
        mDb.execSQL("DELETE FROM ads WHERE sub_theme_id = ?", new Object[]{subThemeId});
    }

    public void add(AdsItem item, long subThemeId, int order) {
        mDb.execSQL("INSERT INTO ads (id, image, sub_theme_id, position) VALUES (?, ?, ?, ?)",
                new Object[]{item.getId(), item.getImage(), subThemeId, order});
    }

    public List<AdsItem> get(long subThemeId) {
        return read(mDb.rawQuery("SELECT id, image FROM ads WHERE sub_theme_id = ? ORDER BY position",
                new String[]{String.valueOf(subThemeId)}));
    }

    public List<AdsItem> getAll() {
        return read(mDb.rawQuery("SELECT id, image FROM ads ORDER BY sub_theme_id, position", null));
    }

    /**
     * Only id and image are read, so the returned items carry no sub-theme id or position. Columns
     * are read by index, and the cursor is closed in finally.
     */
    private static ArrayList<AdsItem> read(Cursor cursor) {
        ArrayList<AdsItem> items = new ArrayList<AdsItem>();
        try {
            while (cursor.moveToNext()) {
                AdsItem item = new AdsItem();
                item.setId(cursor.getLong(0));
                item.setImage(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
