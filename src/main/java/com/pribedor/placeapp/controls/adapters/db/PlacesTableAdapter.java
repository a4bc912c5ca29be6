/*
 * Keeps the app's places, each carrying the id of its group (place category) and that group's
 * logo. The list is replaced whole with clearPlace and addPlace, and it is read either as every
 * place in order or as one place per group.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's places, each in a group (place category).
 */
public class PlacesTableAdapter {

    private final SQLiteDatabase mDb;

    public PlacesTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearPlace() {
        mDb.execSQL("DELETE FROM places");
    }

    public void addPlace(Place item, int order) {
        // The group's logo is stored on every place row, so getGroupPlaces can take it from any
        // place of the group.
        mDb.execSQL("INSERT INTO places (article_id, image, category_id, group_logo, position) VALUES (?, ?, ?, ?, ?)",
                new Object[]{item.getArticleID(), item.getImage(), item.getPlaceCatelogyID(), item.getGroupLogo(), order});
    }

    public List<Place> getPlaces() {
        return read(mDb.rawQuery("SELECT article_id, image, category_id, group_logo FROM places ORDER BY position",
                null));
    }

    /**
     * One place per group, for the groups' logos.
     */
    public List<Place> getGroupPlaces() {
        // One row per category_id. Groups are sorted by their earliest position: places at 0 and 1
        // in group 5 and at 2 in group 3 give group 5 first, then group 3. The other columns come
        // from one row of each group, and SQLite picks which.
        return read(mDb.rawQuery("SELECT article_id, image, category_id, group_logo FROM places GROUP BY category_id ORDER BY MIN(position)",
                null));
    }

    private static ArrayList<Place> read(Cursor cursor) {
        ArrayList<Place> items = new ArrayList<Place>();
        try {
            while (cursor.moveToNext()) {
                Place item = new Place();
                item.setArticleID(cursor.getLong(0));
                item.setImage(cursor.getString(1));
                item.setPlaceCatelogyID(cursor.getLong(2));
                item.setGroupLogo(cursor.getString(3));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
