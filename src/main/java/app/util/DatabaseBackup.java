package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies of the database file: automatic backups, backups made by the user and restores.
 */
public class DatabaseBackup {

    /**
     * Copies the database into the directory under the given name.
     * @return the copy, or null if it could not be written
     */
    public static File createBackup(Context context, File directory, String fileName) {
        File backup = new File(directory, fileName);
        try {
            copyDatabase(context, Uri.fromFile(context.getDatabasePath("Hercule.db")), backup);
            return backup;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the database file with the backup.
     */
    public static void restore(Context context, Uri backupUri, File databaseFile) throws IOException {
        copyDatabase(context, backupUri, databaseFile);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void copyDatabase(Context context, Uri source, File destination) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            if (in == null)
                throw new IOException("Cannot open " + source);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
    }
}
