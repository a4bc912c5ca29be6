/*
 * Keeps store sub-categories keyed by the pair (store, category). Each pair's list is replaced
 * with clearStoreSubCategory and addStoreSubCategory, and read back for one pair or across all
 * pairs. With no position column, rows come back in the order they were added. The parent ids come
 * from each StoreSubCategory when adding and are parameters when clearing or reading.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.StoreSubCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-categories of the stores' categories.
 */
public class StoreSubCategoriesTableAdapter {

    private final SQLiteDatabase mDb;

    public StoreSubCategoriesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearStoreSubCategory(int storeId, long categoryId) {
        // Both ids must match, so clearing category 2 of store 1 leaves category 2 of other stores
        // untouched.
        mDb.execSQL("DELETE FROM store_sub_categories WHERE store_id = ? AND category_id = ?", new Object[]{storeId, categoryId});
    }

    public void addStoreSubCategory(StoreSubCategory item) {
        // No key on the table, so adding the same sub-category twice stores two rows. Callers
        // clear the pair first.
        mDb.execSQL("INSERT INTO store_sub_categories (id, store_id, category_id, logo) VALUES (?, ?, ?, ?)",
                new Object[]{item.getID(), item.getStoreID(), item.getCategoryID(), item.getLogo()});
    }

    public List<StoreSubCategory> getStoreSubCategories(int storeId, long categoryId) {
        // Both ids are bound as text; the INTEGER affinity of the columns makes them compare as
        // numbers.
        return read(mDb.rawQuery("SELECT id, store_id, category_id, logo FROM store_sub_categories WHERE store_id = ? AND category_id = ? ORDER BY rowid",
                new String[]{String.valueOf(storeId), String.valueOf(categoryId)}));
    }

    public List<StoreSubCategory> getAllStoreSubCategories() {
        // Sorted by rowid only, so the sub-categories of different stores and categories come back
        // interleaved in insertion order, not grouped.
        return read(mDb.rawQuery("SELECT id, store_id, category_id, logo FROM store_sub_categories ORDER BY rowid",
                null));
    }

    private static ArrayList<StoreSubCategory> read(Cursor cursor) {
        ArrayList<StoreSubCategory> items = new ArrayList<StoreSubCategory>();
        try {
            while (cursor.moveToNext()) {
                StoreSubCategory item = new StoreSubCategory();
                item.setID(cursor.getLong(0));
                item.setStoreID(cursor.getInt(1));
                // category_id is read as long and store_id above as int, matching the id types the
                // parameters use.
                item.setCategoryID(cursor.getLong(2));
                item.setLogo(cursor.getString(3));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
