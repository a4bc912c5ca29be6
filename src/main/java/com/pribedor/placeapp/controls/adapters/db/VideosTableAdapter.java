/*
 * Keeps the place's videos in the videos table, in the caller's order, with the local path of each
 * downloaded file. addVideo writes the rows, updateLocalPath later sets the path, and getVideos
 * reads them all back.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribedor.placeapp.objects.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The place's videos, with the paths of their downloaded copies.
 */
public class VideosTableAdapter {

    private final SQLiteDatabase mDb;

    public VideosTableAdapter(Context context) {
        mDb = DBHelper.getDatabase(context);
    }

    public void clearVideos() {
        mDb.execSQL("DELETE FROM videos");
    }

    /**
     * order fills the position column, which getVideos sorts on but does not return.
     */
    public void addVideo(Video item, int order) {
        mDb.execSQL("INSERT INTO videos (id, article_id, video, thumbnail, local_path, position) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{item.getID(), item.getArticleID(), item.getVideo(), item.getThumbnail(), item.getLocalPath(), order});
    }

    /**
     * Every row is returned, including those whose local_path is still unset.
     */
    public List<Video> getVideos() {
        return read(mDb.rawQuery("SELECT id, article_id, video, thumbnail, local_path FROM videos ORDER BY position",
                null));
    }

    /**
     * Records where the video's file was downloaded.
     */
    public void updateLocalPath(long id, String localPath) {
        // An id with no stored row updates nothing and reports nothing.
        mDb.execSQL("UPDATE videos SET local_path = ? WHERE id = ?", new Object[]{localPath, id});
    }

    /**
     * Indexes 0 to 4 follow the SELECT's column order. The cursor is closed in finally, even when
     * a read throws.
     */
    private static ArrayList<Video> read(Cursor cursor) {
        ArrayList<Video> items = new ArrayList<Video>();
        try {
            while (cursor.moveToNext()) {
                Video item = new Video();
                item.setID(cursor.getLong(0));
                item.setArticleID(cursor.getLong(1));
                item.setVideo(cursor.getString(2));
                item.setThumbnail(cursor.getString(3));
                item.setLocalPath(cursor.getString(4));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
