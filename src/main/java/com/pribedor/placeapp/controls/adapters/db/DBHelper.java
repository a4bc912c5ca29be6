package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database, a table per table adapter. One instance serves every thread.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper sInstance;
    private static Context sContext;

    private DBHelper(Context context) {
        super(context, "placeapp.db", null, 1);
    }

    /**
     * The database of the running application, shared by all its table adapters.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            sInstance = new DBHelper(sContext);
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE configs (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE translations (id TEXT, name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
