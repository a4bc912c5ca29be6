/*
 * Keeps the alerts the device can subscribe to, each with an id, a name and a position, in the
 * alerts table. The list is rebuilt whole: clearAlerts removes every row, then addAlert is called
 * for each alert with its index as order, and getAlerts returns them sorted by that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.AlertSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts the device can subscribe to.
 */
public class AlertsTableAdapter {

    private final SQLiteDatabase mDb;

    public AlertsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearAlerts() {
        mDb.execSQL("DELETE FROM alerts");
    }

    /**
     * order becomes the position column that getAlerts sorts by, so passing each alert's list
     * index keeps the order in which the caller added them.
     */
    public void addAlert(AlertSetting item, int order) {
        mDb.execSQL("INSERT INTO alerts (id, name, position) VALUES (?, ?, ?)",
                new Object[]{item.getId(), item.getName(), order});
    }

    public List<AlertSetting> getAlerts() {
        return read(mDb.rawQuery("SELECT id, name FROM alerts ORDER BY position", null));
    }

    /**
     * Columns are read by index in the SELECT order id, name; the cursor is closed in finally, and
     * an empty table gives an empty list.
     */
    private static ArrayList<AlertSetting> read(Cursor cursor) {
        ArrayList<AlertSetting> items = new ArrayList<AlertSetting>();
        try {
            while (cursor.moveToNext()) {
                AlertSetting item = new AlertSetting();
                item.setId(cursor.getLong(0));
                item.setName(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
