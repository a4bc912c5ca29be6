/*
 * Keeps events grouped by event category. Each category's list is replaced with
 * clearEvents(categoryId) and addEvent calls. Rows are read back through
 * EventsHomeTableAdapter.read, which maps id and photo.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The place's events, by event category.
 */
public class EventsTableAdapter {

    private final SQLiteDatabase mDb;

    public EventsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearEvents(long categoryId) {
        // Deletes only the given category's rows, so the other categories' events stay.
        mDb.execSQL("DELETE FROM events WHERE category_id = ?", new Object[]{categoryId});
    }

    public void addEvent(Event item, long categoryId, int order) {
        mDb.execSQL("INSERT INTO events (id, photo, category_id, position) VALUES (?, ?, ?, ?)",
                new Object[]{item.getID(), item.getPhoto(), categoryId, order});
    }

    public ArrayList<Event> getEvents(long categoryId) {
        return EventsHomeTableAdapter.read(mDb.rawQuery("SELECT id, photo FROM events WHERE category_id = ? ORDER BY position",
                new String[]{String.valueOf(categoryId)}));
    }

    public List<Event> getAllEvents() {
        // Sorts by category, then by order within it: category 2's events at positions 0 and 1
        // come before category 5's at 0. The category id itself is not read back into the Event.
        return EventsHomeTableAdapter.read(mDb.rawQuery("SELECT id, photo FROM events ORDER BY category_id, position", null));
    }
}
