/*
 * Hands out two lazily built Room databases with the same FileInstanceDB table, one per database
 * file name, each cached in its own static field.
 */
package com.dalvonex.docreadermain.app.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Two separate databases share this schema: the recently opened files and the downloads the
 * observer service found. Each is opened once per process. Queries must run off the main thread.
 */
@Database(entities = {FileInstanceDB.class}, version = 1)
public abstract class FileDatabase extends RoomDatabase {

    private static final String DB_RECENTS = "recents";
    private static final String DB_DOWNLOADS = "downloads";

    private static FileDatabase recentsInstance;
    private static FileDatabase downloadsInstance;

    // Room supplies the implementation; each instance's DAO reads and writes only that instance's
    // database.
    public abstract FileInstanceDAO userDao();

    // Synchronized so two threads asking at once cannot build two instances; the application
    // context keeps the static field from holding an activity.
    public static synchronized FileDatabase getRecentsInstance(Context context) {
        if (recentsInstance == null) {
            recentsInstance = Room.databaseBuilder(context.getApplicationContext(), FileDatabase.class, DB_RECENTS).build();
        }
        return recentsInstance;
    }

    public static synchronized FileDatabase getDownloads(Context context) {
        if (downloadsInstance == null) {
            downloadsInstance = Room.databaseBuilder(context.getApplicationContext(), FileDatabase.class, DB_DOWNLOADS).build();
        }
        return downloadsInstance;
    }
}
