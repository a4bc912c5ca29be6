/*
 * Stores an ordered list of events (id, photo) in a table chosen at construction. The public
 * constructor uses events_home, and classes of this package can pass another table with the same
 * columns. The list is replaced by clearEvents followed by one addEvent per item, and getEvents
 * reads it back sorted by the given order. EventsTableAdapter reuses the static read.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The events the home shows, in order. PlaceEventsTableAdapter keeps the places' events in a
 * table of the same shape.
 */
public class EventsHomeTableAdapter {

    private final SQLiteDatabase mDb;
    /**
     * The table name is built into each SQL string, because a table cannot be bound as a ?
     * parameter.
     */
    private final String mTable;

    public EventsHomeTableAdapter(Context context) {
        this(context, "events_home");
    }

    /**
     * Package-private, so only classes of this package choose the table. That table needs id,
     * photo and position columns.
     */
    EventsHomeTableAdapter(Context context, String table) {
        mDb = DBHelper.getDatabase(context);
        mTable = table;
    }

    public void clearEvents() {
        mDb.execSQL("DELETE FROM " + mTable);
    }

    public void addEvent(Event item, int order) {
        mDb.execSQL("INSERT INTO " + mTable + " (id, photo, position) VALUES (?, ?, ?)",
                new Object[]{item.getID(), item.getPhoto(), order});
    }

    public List<Event> getEvents() {
        return read(mDb.rawQuery("SELECT id, photo FROM " + mTable + " ORDER BY position", null));
    }

    /**
     * The events of the cursor's rows (id, photo); closes the cursor.
     */
    static ArrayList<Event> read(Cursor cursor) {
        ArrayList<Event> items = new ArrayList<Event>();
        try {
            // moveToNext starts before the first row, so the loop reads every row and ends at once
            // on an empty cursor.
            while (cursor.moveToNext()) {
                Event item = new Event();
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
