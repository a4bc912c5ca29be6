/*
 * Keeps the gallery's categories (id, logo) as a list that is replaced whole: clear empties the
 * table and add appends a row. There is no order column, so getAll returns the categories in the
 * order they were added.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.GalleryCategory;

import java.util.ArrayList;

/**
 * The categories of the place's themed gallery.
 */
public class GalleryCategoriesTableAdapter {

    private final SQLiteDatabase mDb;

    public GalleryCategoriesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear() {
        mDb.execSQL("DELETE FROM gallery_categories");
    }

    /**
     * Each call adds a row, even for an id already stored, because the table has no key.
     */
    public void add(GalleryCategory item) {
        mDb.execSQL("INSERT INTO gallery_categories (id, logo) VALUES (?, ?)",
                new Object[]{item.getId(), item.getLogo()});
    }

    public ArrayList<GalleryCategory> getAll() {
        // rowid grows with each insert, so sorting by it gives insertion order. After clear, then
        // add A, then add B, A comes first.
        return read(mDb.rawQuery("SELECT id, logo FROM gallery_categories ORDER BY rowid", null));
    }

    private static ArrayList<GalleryCategory> read(Cursor cursor) {
        ArrayList<GalleryCategory> items = new ArrayList<GalleryCategory>();
        try {
            while (cursor.moveToNext()) {
                GalleryCategory item = new GalleryCategory();
                item.setId(cursor.getLong(0));
                item.setLogo(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
