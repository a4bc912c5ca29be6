/*
 * Keeps the themes table: theme ids per category, with their position. The table can be cleared
 * for one category or as a whole, is filled one theme at a time, and is read back as Theme
 * objects.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The applications of the place's "my apps", by theme category.
 */
public class ThemesTableAdapter {

    private final SQLiteDatabase mDb;

    public ThemesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    /**
     * Deletes only the rows of that category; other categories keep theirs.
     */
    public void clearThemes(long categoryId) {
        mDb.execSQL("DELETE FROM themes WHERE category_id = ?", new Object[]{categoryId});
    }

    public void clearThemes() {
        mDb.execSQL("DELETE FROM themes");
    }

    /**
     * @throws android.database.SQLException when the application is already stored in its category
     */
    public void addTheme(Theme item) {
        mDb.execSQL("INSERT INTO themes (id, category_id, position) VALUES (?, ?, ?)",
                new Object[]{item.getID(), item.getThemeCategoryID(), item.getOrder()});
    }

    /**
     * Sorting by category_id first keeps each category's themes together, in position order within
     * it. For example, rows (c2,p0), (c1,p1), (c1,p0) come back as c1 p0, c1 p1, c2 p0.
     */
    public List<Theme> getThemes() {
        return read(mDb.rawQuery("SELECT id, category_id, position FROM themes ORDER BY category_id, position",
                null));
    }

    /**
     * Column indexes follow the SELECT order id, category_id, position. The cursor is closed in
     * finally, even if a read throws.
     */
    private static ArrayList<Theme> read(Cursor cursor) {
        ArrayList<Theme> items = new ArrayList<Theme>();
        try {
            while (cursor.moveToNext()) {
                Theme item = new Theme();
                item.setID(cursor.getLong(0));
                item.setThemeCategoryID(cursor.getLong(1));
                item.setOrder(cursor.getInt(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
