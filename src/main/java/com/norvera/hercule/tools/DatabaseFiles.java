package com.norvera.hercule.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import app.util.DatabaseBackup;

/**
 * Copies of the app's database, to send to the developer.
 */
public class DatabaseFiles {

    /** Copies the database to a file of that name that the app can share, or returns null if it cannot. */
    public static File createDatabaseDump(Context context, String fileName) {
        return DatabaseBackup.createBackup(context, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    public static int getDatabaseVersion(Context context) {
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("Hercule.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return database.getVersion();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
