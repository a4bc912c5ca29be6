package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of the app's places.
 */
public class PlaceEventsTableAdapter {

    private final SQLiteDatabase mDb;

    public PlaceEventsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearEvents() {
        mDb.execSQL("DELETE FROM place_events");
    }

    public void addEvent(Event item, int order) {
        mDb.execSQL("INSERT INTO place_events (id, photo, position) VALUES (?, ?, ?)",
                new Object[]{item.getID(), item.getPhoto(), order});
    }

    public List<Event> getEvents() {
        return read(mDb.rawQuery("SELECT id, photo FROM place_events ORDER BY position", null));
    }

    private static ArrayList<Event> read(Cursor cursor) {
        ArrayList<Event> items = new ArrayList<Event>();
        try {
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
