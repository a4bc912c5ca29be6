/*
 * Keeps each store's categories (id, store, logo). A store's list is replaced with
 * clearStoreCategory and addStoreCategory, and read back for one store or for all stores in the
 * order the rows were added. The store id travels inside each StoreCategory when adding and is a
 * parameter when clearing or reading.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.StoreCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the stores, by store.
 */
public class StoreCategoriesTableAdapter {

    private final SQLiteDatabase mDb;

    public StoreCategoriesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    /**
     * Deletes only the given store's categories; the other stores' rows stay.
     */
    public void clearStoreCategory(int storeId) {
        mDb.execSQL("DELETE FROM store_categories WHERE store_id = ?", new Object[]{storeId});
    }

    public void addStoreCategory(StoreCategory item) {
        // The store id comes from the item. An item with another store's id lands in that store's
        // list.
        mDb.execSQL("INSERT INTO store_categories (id, store_id, logo) VALUES (?, ?, ?)",
                new Object[]{item.getID(), item.getStoreID(), item.getLogo()});
    }

    public List<StoreCategory> getStoreCategory(int storeId) {
        // The store id is bound as text; the INTEGER affinity of store_id makes "3" compare equal
        // to 3.
        return read(mDb.rawQuery("SELECT id, store_id, logo FROM store_categories WHERE store_id = ? ORDER BY rowid",
                new String[]{String.valueOf(storeId)}));
    }

    public List<StoreCategory> getAllStoreCategory() {
        return read(mDb.rawQuery("SELECT id, store_id, logo FROM store_categories ORDER BY rowid", null));
    }

    private static ArrayList<StoreCategory> read(Cursor cursor) {
        ArrayList<StoreCategory> items = new ArrayList<StoreCategory>();
        try {
            while (cursor.moveToNext()) {
                StoreCategory item = new StoreCategory();
                item.setID(cursor.getLong(0));
                // store_id is read as int, matching the int store ids these methods take.
                item.setStoreID(cursor.getInt(1));
                item.setLogo(cursor.getString(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
