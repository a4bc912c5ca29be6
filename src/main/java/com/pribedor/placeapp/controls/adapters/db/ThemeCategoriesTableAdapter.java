/*
 * Stores the ordered list of theme category ids in the theme_categories table and reads it back.
 * Every call goes straight to the database handle taken at construction.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.ThemeCategory;

import java.util.ArrayList;

/**
 * The theme categories of the place's "my apps".
 */
public class ThemeCategoriesTableAdapter {

    private final SQLiteDatabase mDb;

    public ThemeCategoriesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearThemeCategories() {
        mDb.execSQL("DELETE FROM theme_categories");
    }

    /**
     * order becomes the position column, which is the only sort key getThemeCategories uses. Rows
     * with equal orders come back in no set order.
     */
    public void addThemeCategory(ThemeCategory item, int order) {
        mDb.execSQL("INSERT INTO theme_categories (id, position) VALUES (?, ?)",
                new Object[]{item.getID(), order});
    }

    public ArrayList<ThemeCategory> getThemeCategories() {
        return read(mDb.rawQuery("SELECT id FROM theme_categories ORDER BY position", null));
    }

    /**
     * Maps each row's id column into a new ThemeCategory and leaves its other fields at their
     * defaults. The cursor is closed in finally, even when a read throws.
     */
    private static ArrayList<ThemeCategory> read(Cursor cursor) {
        ArrayList<ThemeCategory> items = new ArrayList<ThemeCategory>();
        try {
            while (cursor.moveToNext()) {
                ThemeCategory item = new ThemeCategory();
                item.setID(cursor.getLong(0));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
