package com.norvera.hercule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.norvera.hercule.database.DatabaseHelper;
import com.zipoapps.permissions.PermissionRequester;

import app.base.BaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import app.callback.PermissionCallback;

import app.dialog.TitledDialogBuilder;

import app.util.DatabaseBackup;
import app.util.SessionShareController;

import helpers.ActivityUtils;

/**
 * Enable the user to save an Hercule file (i.e. an sqlite file ending with .db) in a directory,
 * share it, and open an Hercule file to restore the user data it contains.
 * Note that the activity contains a static utility {@link #getBackupDirectory(Context)} to call via the class
 * or another activity
 */
public class BackupRestoreDatabaseActivity extends BaseActivity {

    /**
     * The directory where Hercule's database backups are stored.
     */
    public static File backupDirectory;

    /** Used to show status of backup and restore operations. */
    private TextView statusText;

    private Resources resources;
    private Context context;

    private PermissionRequester readPermissionRequester;
    private PermissionRequester writePermissionRequester;

    /**
     * Write permission to request to system.
     */
    private final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Read permission to request to system.
     */
    private final String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * request code to get a db file imported by user by selection a file from
     * a file picker.
     */
    private final int fileChooserRequestCode = 1;

    /** Builds the file name of a Hercule's database backup from the given label. */
    public static String backupFileName(String label) {
        // For example "autosave" gives "Hercule_autosave.db", which isBackupFile accepts.
        return "Hercule_" + label + ".db";
    }

    /**
     * Gets the backup directory to use: the app's own Downloads directory from Android 10 on,
     * the public Downloads directory before.
     *
     * @param context    the context that is required to obtain the path to the external storage directory.
     * @return the full path to the save location. Might be null if the storage is not available.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static File getBackupDirectory(Context context){
        File file;

        // From API 29 on, the app-specific Downloads directory is used, which needs no storage
        // permission; before, the shared Downloads directory is used. Either call may return null
        // when storage is unavailable.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        return file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558433);

        readPermissionRequester = new PermissionRequester(this, readPermission);
        writePermissionRequester = new PermissionRequester(this, writePermission);

        context = this;
        resources = getResources();
        statusText = findViewById(R.id.backup_status_text);

        // Stored in a static field so the listing and backup methods use the directory resolved at
        // creation.
        backupDirectory = getBackupDirectory(this);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(2131952673);
        }

        // Display views
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);

        ActivityUtils.onActivityOpened(this);
    }

    @Override
    public void onBackPressed() {
        // Paired with onActivityOpened in onCreate; the Up button also goes through here.
        ActivityUtils.onActivityClosed(this);

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the restore button is clicked.
     */
    public void restoreButtonClicked(View view) {
        // Below Android 13 the read permission is checked or requested before listing backups;
        // from Android 13 on the dialog is shown directly without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ActivityUtils.hasPermissions(this, new String[]{readPermission})) {
                showRestoreDialog();
            } else {
                // When the user answers the system request, restoreAfterPermission shows the
                // dialog.
                ActivityUtils.requestPermission(this, readPermissionRequester, BackupRestoreDatabaseActivity.this::restoreAfterPermission);
            }
        }
        else{
            showRestoreDialog();
        }
    }

    /**
     * Callback of the permission's system request made during the
     * {@link #restoreButtonClicked(View)} execution.
     *
     * @param p the permission requester helper.
     *
     * @return <code>null</code> in all cases.
     */
    @Nullable
    private PermissionCallback restoreAfterPermission(PermissionRequester p){
        showRestoreDialog();

        return null;
    }

    /**
     * Called when the backup button is clicked.
     */
    public void backupButtonClicked(View view) {
        // The backup always goes through the write permission check, whatever the Android version.
        if (ActivityUtils.hasPermissions(this, new String[]{writePermission})) {
            createBackup();
        } else {
            ActivityUtils.requestPermission(this, writePermissionRequester, BackupRestoreDatabaseActivity.this::backupAfterPermission);
        }
    }

    /**
     * Callback of the permission's system request made during the
     * {@link #backupButtonClicked(View)} execution.
     *
     * @param p the permission requester helper.
     *
     * @return <code>null</code> in all cases.
     */
    @Nullable
    private PermissionCallback backupAfterPermission(PermissionRequester p){
        createBackup();

        return null;
    }

    /**
     * Called when the share button is clicked.
     */
    public void shareButtonClicked(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ActivityUtils.hasPermissions(this, new String[]{readPermission})) {
                showShareDialog();
            } else {
                ActivityUtils.requestPermission(this, readPermissionRequester, BackupRestoreDatabaseActivity.this::shareAfterPermission);
            }
        }
        else{
            showShareDialog();
        }
    }

    /**
     * Callback of the permission's system request made during the
     * {@link #shareButtonClicked(View)} execution.
     *
     * @param p the permission requester helper.
     *
     * @return <code>null</code> in all cases.
     */
    @Nullable
    private PermissionCallback shareAfterPermission(PermissionRequester p){
        showShareDialog();

        return null;
    }

    private SimpleDateFormat createDateFormat(){
        SimpleDateFormat sdf;

        // French users get a day-first date, other languages a year-first one; the literal h, m
        // and s mark hours, minutes and seconds. The result is used both in backup file names and
        // in the autosave label.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            sdf = new SimpleDateFormat("dd-MM-yyyy_HH'h'mm'm'ss's'");
        }
        else{
            sdf = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss's'");
        }

        return sdf;
    }

    /**
     * Shows the user a dialog with the list of Hercule database's backups from his phone's storage.
     * <p/>
     * If the list is empty, the body of the dialog contains a message telling so.
     *
     * @param backupList     the list of Hercule database's files to print in the dialog
     * @param displayImport  whether or not display the "Import database" button
     * @param positionOption the callback raised when the user taps on an option of the list of Hercule
     *                       database's backups. Might be:
     *                       <ul><li>restore the option (display a confirmation dialog)</li>
     *                       <li>share the selected option (release directly the sharing process)</li></ul>
     */
    private void showBackupListDialog(File[] backupList, boolean displayImport, DialogInterface.OnClickListener positionOption){
        TitledDialogBuilder builder = new TitledDialogBuilder(this);
        builder.setTitle(displayImport ? 2131951685 : 2131951686);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, (d, id) -> dismissDialog(d, id));

        if (displayImport) {
            builder.setPositiveButton(2131951683, (d, id) -> openFilePicker(d, id));
        }

        // An empty array gives a message instead of a list; the import button still shows when
        // displayImport is true, so a file can be picked from elsewhere.
        if (backupList.length <= 0){
            builder.setMessage(2131951682);
        }
        else {
            String[] fileNames = new String[backupList.length];

            int i = 0;
            SimpleDateFormat sdf = createDateFormat();

            // Display the list of backup files
            for (File file : backupList) {
                String fileDate = sdf.format(new Date(file.lastModified()));
                // Strips the prefix and suffix for display, so "Hercule_autosave.db" is listed as
                // "autosave". Every occurrence is replaced, not only the ends.
                String fileName = file.getName().replace("Hercule_", "")
                        .replace(".db", "");

                // Only the file named autosave gets its modification date appended, because its
                // name alone does not tell when it was written; the other names already carry a
                // date.
                fileNames[i++] = fileName +
                        (fileName.equalsIgnoreCase("autosave") ? " (" + fileDate + ")" : "");
            }

            // -1 means no item is preselected; the listener receives the index of the tapped item.
            builder.setSingleChoiceItems(fileNames, -1, positionOption);
        }

        builder.show();
    }

    /** Generate a list of backup files, ordered by date. */
    private File[] listBackupFiles() {
        FilenameFilter backupFilenameFilter = (dir, name) -> isBackupFile(dir, name);
        File[] backupList = new File[0];

        // The listing only happens when the directory exists as a directory; otherwise the empty
        // array built above is returned, and the dialog shows its "no backup" message.
        if (backupDirectory != null && backupDirectory.isDirectory()) {
            backupList = backupDirectory.listFiles(backupFilenameFilter);
            if (backupList == null) backupList = new File[0];
            // Newest first, so the latest backup is at the top of the dialog and index 0 of
            // backupList; the dialog's click indexes rely on this same array order.
            Arrays.sort(backupList, new NewestFirstComparator());
        }

        return backupList;
    }

    /**
     * Display the list of files of the device's storage that correspond to a Hercule's database file,
     * then on user select one, trigger opening restoring process.
     * @see #showBackupListDialog(File[], boolean, DialogInterface.OnClickListener)
     */
    private void showRestoreDialog() {
        File[] backupList = listBackupFiles();

        // The listener captures this exact array, so the index the user taps maps to the same File
        // that was displayed, even if the directory changes meanwhile.
        showBackupListDialog(backupList, true, (d, id) -> confirmRestoreFile(backupList, d, id));
    }

    /**
     * Display the list of files of the device's storage that correspond to a Hercule's database file,
     * then on user select one, open intent and share the chosen Hercule database's file.
     * @see #showBackupListDialog(File[], boolean, DialogInterface.OnClickListener)
     */
    private void showShareDialog() {
        File[] backupList = listBackupFiles();

        showBackupListDialog(backupList, false, (d, id) -> shareBackupFile(backupList, d, id));
    }

    /**
     * Callback raised from {@link #showBackupListDialog(File[], boolean, DialogInterface.OnClickListener)} when
     * the user select a file to restore. <p/>
     * This method display a confirm dialog but does NOT release restoring process
     * @param backupList the list of Hercule's database files visible in the
     * corresponding dialog.
     * @param d the backup dialog
     * @param id the index of the file selected by the user to restore, in the list of Hercule's database files
     * displayed to the user.
     * @see #restoreDatabase(Uri, String, DialogInterface, int)
     */
    private void confirmRestoreFile(File[] backupList, DialogInterface d, int id){
        // id is the position in fileNames, which was filled in backupList order, so backupList[id]
        // is the file the user tapped.
        Uri file = Uri.fromFile(backupList[id]);
        String fileName = backupList[id].getName();

        showRestoreConfirmation(file, fileName);

        // The list dialog is dismissed after the confirmation dialog is shown, so the user goes
        // straight from one dialog to the other.
        d.dismiss();
    }

    /**
     * Callback raised from the restore confirmation dialog when the user
     * validate the restoring process.
     * This method release restoring process.
     * @param file the file's {@link Uri uri} to restore
     * @param fileName the file's name to restore
     * @param d the confirmation dialog
     */
    private void restoreDatabase(Uri file, String fileName, DialogInterface d, int id){
        // Restore the database
        if (DatabaseHelper.getInstance().restoreFromBackup(file)) {
            // If the database is restored with success, then restart the app
            Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
        }
        else{
            // Only the failure path changes the colour; the status text below is set in both
            // cases, with the file name as its argument.
            statusText.setTextColor(resources.getColor(2131100483, null));
        }

        // Print status
        statusText.setText(resources.getString(2131951680, fileName));
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Callback raised from {@link #showBackupListDialog(File[], boolean, DialogInterface.OnClickListener)} when
     * the user select a file to share. <p/>
     * This method open the share intent
     * @param backupList the list of Hercule's database files visible in the
     * corresponding dialog.
     * @param d the backup dialog
     * @param id the index of the file selected by the user to share, in the list of Hercule's database files
     * displayed to the user.
     */
    private void shareBackupFile(File[] backupList, DialogInterface d, int id){
        // Dismissed first so the share chooser is not opened on top of the list dialog.
        d.dismiss();

        // Create the fileProvider's fileUri and call the share intent
        Uri fileUri = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "com.norvera.hercule.fileprovider", backupList[id])
                : Uri.fromFile(backupList[id]);
        SessionShareController.shareFile(context, getString(2131951688), "", new String[]{}, fileUri);
    }

    /**
     * Displays a dialog to let the user confirm restoring a Hercule database.
     * Restoring a database will WIPE the current database. Use with care.
     * @param file the file's {@link Uri uri} to restore
     * @param fileName the file's name to restore
     * @see #restoreDatabase(Uri, String, DialogInterface, int)
     */
    private void showRestoreConfirmation(Uri file, String fileName) {
        TitledDialogBuilder builder = new TitledDialogBuilder(this);
        builder.setTitle(2131951692);
        builder.setMessage(getString(2131951690, fileName));
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel,
                (d, id) -> cancelDialog(d, id));
        builder.setPositiveButton(2131951691,
                (d,id) -> restoreDatabase(file, fileName, d, id));
        builder.show();
    }

    /**
     * Filters the files displayed to the user via the
     * {@link #showBackupListDialog(File[], boolean, DialogInterface.OnClickListener)} dialog.
     * @param dir the directory holding the file
     * @param fileName the name of the file
     * @return <code>true</code> for every file whose name begins with "Hercule_" and ends with ".db",
     * <code>false</code> otherwise.
     */
    private static boolean isBackupFile(File dir, String fileName){
        // Matches the names produced by backupFileName and createBackup; other files in the
        // directory are never listed.
        return fileName.startsWith("Hercule_") && fileName.endsWith(".db");
    }

    /**
     * Callback handler: closes the dialog
     * @param d the dialog to close
     * @param id a parameter unused, only here to respect signature of the lambda  ( {@link android.content.DialogInterface.OnClickListener} )
     */
    private static void dismissDialog(DialogInterface d, int id){
        d.dismiss();
    }
    /**
     * Callback handler: closes the dialog
     * @param d the dialog to close
     * @param id a parameter unused, only here to respect signature of the lambda  ( {@link android.content.DialogInterface.OnClickListener} )
     */
    private static void cancelDialog(DialogInterface d, int id) { d.dismiss(); }

    /** Creates a backup of the current database file */
    private void createBackup() {

        Calendar now = Calendar.getInstance();

        // With an English-style locale this gives for example
        // "Hercule_2024-03-05_14h07m09s_v3.2.db"; a French locale puts the day first. The name
        // keeps the "Hercule_" prefix and ".db" suffix so isBackupFile lists it later.
        String backupFileName = "Hercule_" + createDateFormat().format(now.getTime())
                + "_v" + DatabaseBackup.getAppVersion(context) + ".db";
        // The live database file of the app is the copy source.
        File src = context.getDatabasePath("Hercule.db");

        // Store the backup at the directory
        File dstPath = new File(backupDirectory, backupFileName);

        int statusMessage;
        // Only an IOException from the copy is reported as a failure; the status text shows the
        // destination path in both cases.
        try {
            Uri source = Uri.fromFile(src);
            DatabaseBackup.copyDatabase(context, source, dstPath);

            statusText.setTextColor(resources.getColor(2131099848, null));
            statusMessage = 2131951689;
        } catch (IOException e) {
            statusText.setTextColor(resources.getColor(2131100483, null));
            statusMessage = 2131951679;
        }

        statusText.setText(resources.getString(statusMessage, dstPath.getAbsolutePath()));
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Result returned from the file picker opened from the restore dialog.
     *
     * @param requestCode the code of the request just answered (might be for example the {@link #fileChooserRequestCode}
     *                    request code)
     * @param resultCode  the code of the result just passed, to know if the user has picked a file (
     *                    {@link android.app.Activity#RESULT_OK}) or not (
     *                    {@link android.app.Activity#RESULT_CANCELED}).
     * @param resultData  the db file {@link Uri} location returned by the file picker, or <code>null</code> if
     *                    no file has been picked.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent resultData) {
        if (requestCode == fileChooserRequestCode && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri file = resultData.getData();
                if (file != null) {
                    // Extracting the Filename
                    Cursor returnCursor = getContentResolver().query(file, null, null, null, null);
                    // Placeholder shown in the confirmation text when the provider returns no
                    // cursor or no first row; the restore itself uses the Uri, not this name.
                    String fileName = "<filename>";
                    if (returnCursor != null) {
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // moveToFirst is checked because an empty cursor has no row to read the
                        // display name from.
                        if (returnCursor.moveToFirst()) {
                            fileName = returnCursor.getString(nameIndex);
                        }

                        // The cursor is only needed for the name, so it is closed before the
                        // confirmation dialog is shown.
                        returnCursor.close();
                    }

                    showRestoreConfirmation(file, fileName);
                }
            }
        }
    }

    /**
     * Opens a file picker to select a Hercule database backup to restore.
     */
    private void openFilePicker(DialogInterface d, int id) {

        // Called before leaving for the picker; the picker's answer arrives in onActivityResult.
        ActivityUtils.onFilePickerOpening();

        // Create a file picker
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // Any MIME type is accepted because a database file has no dependable type across
        // providers; the chosen file is only checked when the restore runs.
        intent.setType("*/*");

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, fileChooserRequestCode);

        d.dismiss();
    }


    /**
     * Simple comparator, orders files from the most recently modified to the least recently modified.
     */
    private static class NewestFirstComparator implements Comparator<File> {
        @Override
        public int compare(File left, File right) {
            Date leftDate = new Date(left.lastModified());
            Date rightDate = new Date(right.lastModified());

            // Arguments are swapped so that the more recent file sorts first; files with equal
            // modification time compare as equal.
            return rightDate.compareTo(leftDate);
        }
    }

}
