/*
 * Stores and reads each article's coupons in the database shared through DBHelper. Each row keeps
 * the order index the caller passes as its position, and getCoupons returns the rows sorted by it.
 * The table has no key, so to replace an article's coupons a caller runs clearCoupons first;
 * otherwise the old rows stay beside the new ones.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons, by article.
 */
public class CouponsTableAdapter {

    private final SQLiteDatabase mDb;

    public CouponsTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearCoupons(long articleId) {
        mDb.execSQL("DELETE FROM coupons WHERE article_id = ?", new Object[]{articleId});
    }

    public void addCoupon(Coupon item, long articleId, int order) {
        mDb.execSQL("INSERT INTO coupons (id, photo, article_id, position) VALUES (?, ?, ?, ?)",
                new Object[]{item.getID(), item.getPhoto(), articleId, order});
    }

    /**
     * The article id is bound as text. The INTEGER affinity of article_id turns "12" back into 12
     * for the comparison, so the rows still match.
     */
    public List<Coupon> getCoupons(long articleId) {
        return read(mDb.rawQuery("SELECT id, photo FROM coupons WHERE article_id = ? ORDER BY position",
                new String[]{String.valueOf(articleId)}));
    }

    /**
     * Builds one Coupon per row (id, photo) in cursor order. It closes the cursor even when a read
     * throws, and gives an empty list when no row matched.
     */
    private static ArrayList<Coupon> read(Cursor cursor) {
        ArrayList<Coupon> items = new ArrayList<Coupon>();
        try {
            while (cursor.moveToNext()) {
                Coupon item = new Coupon();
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
