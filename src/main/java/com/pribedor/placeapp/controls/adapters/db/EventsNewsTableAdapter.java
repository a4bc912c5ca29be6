/*
 * Keeps the home slider's mixed event and news items in one table. Each row holds all six fields
 * of an EventNews plus its order index. The list is rebuilt with clear and then one addEvent per
 * item, and getAll returns the items sorted by that index.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.EventNews;

import java.util.ArrayList;
import java.util.List;

/**
 * The home slider's items, events and news.
 */
public class EventsNewsTableAdapter {

    private final SQLiteDatabase mDb;

    public EventsNewsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear() {
        mDb.execSQL("DELETE FROM events_news");
    }

    public void addEvent(EventNews item, int order) {
        // The bound values follow the column list one for one, and read takes them back at indexes
        // 0 to 5 in the SELECT's order. Adding a field means changing the INSERT, the SELECT and
        // read together.
        mDb.execSQL("INSERT INTO events_news (id, type, title, description, photo, news_url, position) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{item.getId(), item.getType(), item.getTitle(), item.getDescription(), item.getPhoto(), item.getNewsUrl(), order});
    }

    public List<EventNews> getAll() {
        return read(mDb.rawQuery("SELECT id, type, title, description, photo, news_url FROM events_news ORDER BY position",
                null));
    }

    /**
     * Any column stored as NULL reaches the matching setter as null from getString.
     */
    private static ArrayList<EventNews> read(Cursor cursor) {
        ArrayList<EventNews> items = new ArrayList<EventNews>();
        try {
            while (cursor.moveToNext()) {
                EventNews item = new EventNews();
                item.setId(cursor.getLong(0));
                item.setType(cursor.getString(1));
                item.setTitle(cursor.getString(2));
                item.setDescription(cursor.getString(3));
                item.setPhoto(cursor.getString(4));
                item.setNewsUrl(cursor.getString(5));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
