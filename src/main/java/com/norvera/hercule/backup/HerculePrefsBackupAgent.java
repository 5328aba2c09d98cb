package com.norvera.hercule.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import java.io.File;

/**
 * This class handle the backup of shared preferences and database.
 */

public class HerculePrefsBackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        // Backs up both the "MainActivity" preferences file and the default preferences file under
        // the key "prefs".
        SharedPreferencesBackupHelper sharedPrefsHelper = new SharedPreferencesBackupHelper(this, "MainActivity", "com.norvera.hercule_preferences");
        // The name is resolved relative to getFilesDir, which is overridden below to point at the
        // database folder.
        FileBackupHelper fileBackupHelper  = new FileBackupHelper(this, "Hercule.db");

        addHelper("prefs", sharedPrefsHelper);
        addHelper("database", fileBackupHelper);
    }



    /**
     * Makes the file helper resolve its files in the database directory.
     */
    @Override
    public File getFilesDir ()
    {
        // Without this override FileBackupHelper would look for Hercule.db in the files directory.
        return getDatabasePath("Hercule.db").getParentFile();
    }

}
