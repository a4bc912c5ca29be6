/*
 * Keeps store items keyed by the pair (store, sub-category). Each pair's list is replaced with
 * clearStoreItem and addStoreItem, and read back for one pair or for all pairs. No position column
 * exists, so both reads return rows in the order they were added.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.StoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the stores' sub-categories.
 */
public class StoreItemsTableAdapter {

    private final SQLiteDatabase mDb;

    public StoreItemsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearStoreItem(int storeId, long subCategoryId) {
        // Both ids must match, so clearing sub-category 4 of store 1 leaves sub-category 4 of
        // store 2 in place.
        mDb.execSQL("DELETE FROM store_items WHERE store_id = ? AND sub_category_id = ?", new Object[]{storeId, subCategoryId});
    }

    public void addStoreItem(StoreItem item) {
        // Both ids come from the StoreItem. The pair it carries decides which list the row joins.
        mDb.execSQL("INSERT INTO store_items (store_id, sub_category_id, logo) VALUES (?, ?, ?)",
                new Object[]{item.getStoreID(), item.getSubCategoryID(), item.getLogo()});
    }

    public ArrayList<StoreItem> getStoreItems(int storeId, long subCategoryId) {
        // Both ids are bound as text; the INTEGER affinity of the columns turns them back into
        // numbers for the comparison.
        return read(mDb.rawQuery("SELECT store_id, sub_category_id, logo FROM store_items WHERE store_id = ? AND sub_category_id = ? ORDER BY rowid",
                new String[]{String.valueOf(storeId), String.valueOf(subCategoryId)}));
    }

    public List<StoreItem> getAllStoreItems() {
        return read(mDb.rawQuery("SELECT store_id, sub_category_id, logo FROM store_items ORDER BY rowid",
                null));
    }

    private static ArrayList<StoreItem> read(Cursor cursor) {
        ArrayList<StoreItem> items = new ArrayList<StoreItem>();
        try {
            while (cursor.moveToNext()) {
                StoreItem item = new StoreItem();
                // store_id is read as int and sub_category_id as long, following the types the
                // setters take.
                item.setStoreID(cursor.getInt(0));
                item.setSubCategoryID(cursor.getLong(1));
                item.setLogo(cursor.getString(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
