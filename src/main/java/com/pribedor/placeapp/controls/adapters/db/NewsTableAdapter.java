package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.News;

import java.util.ArrayList;
import java.util.List;

/**
 * The place's news: the news page's list and the home's list, told apart by a flag.
 */
public class NewsTableAdapter {

    private final SQLiteDatabase mDb;

    public NewsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    /**
     * Removes the home's list (home true) or the news page's list.
     */
    public void clearNews(boolean home) {
        mDb.execSQL("DELETE FROM news WHERE home = ?", new Object[]{home ? 1 : 0});
    }

    public void addNew(News item, int order, boolean home) {
        mDb.execSQL("INSERT INTO news (id, photo, position, home) VALUES (?, ?, ?, ?)",
                new Object[]{item.getID(), item.getPhoto(), order, home ? 1 : 0});
    }

    /**
     * Both lists, the news page's first.
     */
    public List<News> getAll() {
        return read(mDb.rawQuery("SELECT id, photo FROM news ORDER BY home, position", null));
    }

    private static ArrayList<News> read(Cursor cursor) {
        ArrayList<News> items = new ArrayList<News>();
        try {
            while (cursor.moveToNext()) {
                News item = new News();
                item.setID(cursor.getLong(0));
                item.setPhoto(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
