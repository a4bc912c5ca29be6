/*
 * Stores and reads ad image names in the ads_images table of the shared DBHelper database, keyed
 * by ad id. An ad's images are replaced by calling clear for that ad and then add for each image.
 * Both reads order by rowid, because add stores no position.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.AdsImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of the ads, by ad.
 */
public class AdsImageTableAdapter {

    private final SQLiteDatabase mDb;

    public AdsImageTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clear(long adsId) {
        mDb.execSQL("DELETE FROM ads_images WHERE ads_id = ?", new Object[]{adsId});
    }

    public void add(AdsImage item, long adsId) {
        mDb.execSQL("INSERT INTO ads_images (name, ads_id) VALUES (?, ?)",
                new Object[]{item.getName(), adsId});
    }

    public List<AdsImage> get(long adsId) {
        return read(mDb.rawQuery("SELECT ads_id, name FROM ads_images WHERE ads_id = ? ORDER BY rowid",
                new String[]{String.valueOf(adsId)}));
    }

    public List<AdsImage> getAll() {
        return read(mDb.rawQuery("SELECT ads_id, name FROM ads_images ORDER BY rowid", null));
    }

    /**
     * Column order here must match both SELECT lists: ads_id, then name. The cursor is closed even
     * if reading throws, and no rows give an empty list, not null.
     */
    private static ArrayList<AdsImage> read(Cursor cursor) {
        ArrayList<AdsImage> items = new ArrayList<AdsImage>();
        try {
            while (cursor.moveToNext()) {
                AdsImage item = new AdsImage();
                item.setAdsId(cursor.getLong(0));
                item.setName(cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
