/*
 * Stores gallery pictures (url, category, article) in insertion order. The table is emptied
 * entirely or for one category, and read back entirely or for one category. There is no position
 * column, so both reads sort by rowid, the order the rows were added in.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * The place's gallery pictures, by gallery category.
 */
public class PicturesTableAdapter {

    private final SQLiteDatabase mDb;

    public PicturesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    /**
     * Empties the table for every category.
     */
    public void clearPictures() {
        mDb.execSQL("DELETE FROM pictures");
    }

    /**
     * Leaves the other categories' pictures in place, so one category can be re-synced alone.
     */
    public void clearPictures(long categoryId) {
        mDb.execSQL("DELETE FROM pictures WHERE category_id = ?", new Object[]{categoryId});
    }

    public void addPicture(Picture item) {
        // The category and article ids come from the Picture itself, not from parameters.
        mDb.execSQL("INSERT INTO pictures (url, category_id, article_id) VALUES (?, ?, ?)",
                new Object[]{item.getUrl(), item.getCatId(), item.getArticleID()});
    }

    public List<Picture> getPictures() {
        // Returns all categories' pictures together, in insertion order rather than grouped by
        // category.
        return read(mDb.rawQuery("SELECT url, category_id, article_id FROM pictures ORDER BY rowid", null));
    }

    public ArrayList<Picture> getPictures(long categoryId) {
        // The category id is bound as text; the INTEGER affinity of category_id makes "7" compare
        // equal to 7.
        return read(mDb.rawQuery("SELECT url, category_id, article_id FROM pictures WHERE category_id = ? ORDER BY rowid",
                new String[]{String.valueOf(categoryId)}));
    }

    private static ArrayList<Picture> read(Cursor cursor) {
        ArrayList<Picture> items = new ArrayList<Picture>();
        try {
            while (cursor.moveToNext()) {
                Picture item = new Picture();
                item.setUrl(cursor.getString(0));
                // Reads both ids with getLong, matching the INTEGER columns.
                item.setCatId(cursor.getLong(1));
                item.setArticleID(cursor.getLong(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
