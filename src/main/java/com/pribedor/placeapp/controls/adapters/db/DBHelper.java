/*
 * Opens the app's single SQLite file and creates its tables the first time it is opened. Each
 * table adapter calls getDatabase in its constructor and keeps the connection it gets back. While
 * the application context stays the same, every adapter therefore shares one helper and one
 * writable database. onCreate runs only when the file does not yet exist, at schema version 1.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database, a table per table adapter. One instance serves every thread.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The helper built for sContext; it is replaced together with it.
     */
    private static DBHelper sInstance;
    private static Context sContext;

    private DBHelper(Context context) {
        super(context, "placeapp.db", null, 1);
    }

    /**
     * The database of the running application, shared by all its table adapters.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // Compares by identity with the application context, not the one passed in, so every
        // activity and service of a process maps to the same helper. A new helper is built only
        // when that context differs, as on the first call, when sContext is still null.
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            sInstance = new DBHelper(sContext);
        }
        // getWritableDatabase opens the file on first use, running onCreate if the file is new,
        // and later returns the database already open. synchronized keeps two threads from
        // building two helpers at once.
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the key, so ConfigsTableAdapter's INSERT OR REPLACE overwrites the row of a name
        // already stored instead of adding a second one.
        db.execSQL("CREATE TABLE configs (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE translations (id TEXT, name TEXT PRIMARY KEY, value TEXT)");
        // The synced content
        db.execSQL("CREATE TABLE store_categories (id INTEGER, store_id INTEGER, logo TEXT)");
        db.execSQL("CREATE TABLE store_sub_categories (id INTEGER, store_id INTEGER, category_id INTEGER, logo TEXT)");
        db.execSQL("CREATE TABLE store_items (store_id INTEGER, sub_category_id INTEGER, logo TEXT)");
        // position holds the order index that the adapters' add methods receive and that their
        // queries sort by. In news, home holds 1 or 0 for the flag.
        db.execSQL("CREATE TABLE news (id INTEGER, photo TEXT, position INTEGER, home INTEGER)");
        db.execSQL("CREATE TABLE events_news (id INTEGER, type TEXT, title TEXT, description TEXT, photo TEXT, news_url TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE events_home (id INTEGER, photo TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE event_categories (id INTEGER, logo TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE events (id INTEGER, photo TEXT, category_id INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE gallery_categories (id INTEGER, logo TEXT)");
        db.execSQL("CREATE TABLE my_contacts (id INTEGER, name TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE pictures (url TEXT, category_id INTEGER, article_id INTEGER)");
        db.execSQL("CREATE TABLE videos (id INTEGER, article_id INTEGER, video TEXT, thumbnail TEXT, local_path TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE places (article_id INTEGER, image TEXT, category_id INTEGER, group_logo TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE coupons (id INTEGER, photo TEXT, article_id INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE theme_categories (id INTEGER, position INTEGER)");
        // The pair (id, category_id) is the key: one theme can sit in several categories, but a
        // second insert of the same pair fails.
        db.execSQL("CREATE TABLE themes (id INTEGER, category_id INTEGER, position INTEGER, PRIMARY KEY (id, category_id))");
        db.execSQL("CREATE TABLE store_countries (id INTEGER, name TEXT, store_id INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE notify_themes (id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE ads_sub_themes (id INTEGER, theme_id INTEGER, logo TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE ads_themes (id INTEGER, logo TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE ads (id INTEGER, image TEXT, sub_theme_id INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE ads_images (ads_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE alerts (id INTEGER, name TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE languages (code TEXT, title TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE place_events (id INTEGER, photo TEXT, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
