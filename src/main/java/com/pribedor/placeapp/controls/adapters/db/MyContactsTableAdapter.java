/*
 * Keeps the place's contacts (id, name) as a list that clear and add replace whole. getAll returns
 * them sorted by the order index given to add. Nothing is filtered, so every stored row comes
 * back.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.MyContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The place's contacts.
 */
public class MyContactsTableAdapter {

    private final SQLiteDatabase mDb;

    public MyContactsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear() {
        mDb.execSQL("DELETE FROM my_contacts");
    }

    /**
     * No key on the table, so adding the same contact twice stores two rows. Callers clear before
     * re-adding.
     */
    public void add(MyContact item, int order) {
        mDb.execSQL("INSERT INTO my_contacts (id, name, position) VALUES (?, ?, ?)",
                new Object[]{item.getId(), item.getName(), order});
    }

    public List<MyContact> getAll() {
        // Contacts given equal order come back in an order SQLite picks.
        return read(mDb.rawQuery("SELECT id, name FROM my_contacts ORDER BY position", null));
    }

    private static ArrayList<MyContact> read(Cursor cursor) {
        ArrayList<MyContact> items = new ArrayList<MyContact>();
        try {
            while (cursor.moveToNext()) {
                MyContact item = new MyContact();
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
