/*
 * Keeps the countries a store delivers to, one list per store. The list is replaced with
 * clearStoreCountries and addCountry, and getStoreCountries returns it sorted by the order index
 * each country was added with.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries a store delivers to, by store.
 */
public class StoreCountriesTableAdapter {

    private final SQLiteDatabase mDb;

    public StoreCountriesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearStoreCountries(long storeId) {
        // Deletes only this store's countries, so other stores keep theirs.
        mDb.execSQL("DELETE FROM store_countries WHERE store_id = ?", new Object[]{storeId});
    }

    public void addCountry(Country item, long storeId, int order) {
        // The store id comes from the parameter, not from the Country, so one Country can be
        // stored under several stores.
        mDb.execSQL("INSERT INTO store_countries (id, name, store_id, position) VALUES (?, ?, ?, ?)",
                new Object[]{item.getId(), item.getName(), storeId, order});
    }

    public List<Country> getStoreCountries(long storeId) {
        // Reads back only id and name. The store id and position stay in the table.
        return read(mDb.rawQuery("SELECT id, name FROM store_countries WHERE store_id = ? ORDER BY position",
                new String[]{String.valueOf(storeId)}));
    }

    private static ArrayList<Country> read(Cursor cursor) {
        ArrayList<Country> items = new ArrayList<Country>();
        try {
            while (cursor.moveToNext()) {
                Country item = new Country();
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
