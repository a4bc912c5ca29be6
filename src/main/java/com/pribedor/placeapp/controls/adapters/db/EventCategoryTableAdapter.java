/*
 * Keeps the place's event categories as a list that is replaced whole: clearEventCategories
 * empties the table, and addEventCategory appends one row with its order index. getEventCategories
 * returns them sorted by that index, whatever the order of insertion.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.EventCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the place's events.
 */
public class EventCategoryTableAdapter {

    private final SQLiteDatabase mDb;

    public EventCategoryTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearEventCategories() {
        mDb.execSQL("DELETE FROM event_categories");
    }

    /**
     * order goes into position. Two categories given the same order come back in an order SQLite
     * picks.
     */
    public void addEventCategory(EventCategory item, int order) {
        mDb.execSQL("INSERT INTO event_categories (id, logo, position) VALUES (?, ?, ?)",
                new Object[]{item.getId(), item.getLogo(), order});
    }

    public List<EventCategory> getEventCategories() {
        // With no category stored, an empty list comes back, not null.
        return read(mDb.rawQuery("SELECT id, logo FROM event_categories ORDER BY position", null));
    }

    private static ArrayList<EventCategory> read(Cursor cursor) {
        ArrayList<EventCategory> items = new ArrayList<EventCategory>();
        try {
            while (cursor.moveToNext()) {
                EventCategory item = new EventCategory();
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
