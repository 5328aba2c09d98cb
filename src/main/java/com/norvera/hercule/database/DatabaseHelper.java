/*
 * Creates, opens and migrates the app's SQLite database through Android's SQLiteOpenHelper. On a
 * fresh install it builds every table and fills it from the predefined data read by
 * PredefinedDataLoader. An older file is first backed up and then taken up to version 34 one
 * schema step at a time. The upgrade loop keeps the step being run in the currentVersion field,
 * and the shared import methods read that field to leave out columns the tables do not have yet at
 * that step. Messages, progress, completion and errors go to an optional ProgressListener, and a
 * progress activity is started and awaited first unless disabled; restoreFromBackup closes the
 * helper and replaces the database file with a backup.
 */
package com.norvera.hercule.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.norvera.hercule.BackupRestoreDatabaseActivity;
import com.norvera.hercule.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.data.xml.LocalizedMuscleGroup;
import app.data.xml.LocalizedSessionsGroup;
import app.data.xml.LocalizedExercise;
import app.data.xml.PredefinedDataLoader;
import app.data.xml.LocalizedSession;
import app.repository.SessionExerciseData;
import app.util.DatabaseBackup;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The constructor publishes the newest helper through the static getInstance, and the upgrade path
 * keeps per-run state in currentVersion and listener.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so it applies to every helper. When true, showUpgradeProgress neither starts the
     * progress activity nor blocks, so create and upgrade run with no UI at all.
     */
    private static boolean upgradeActivityDisabled = false;
    /**
     * Set by init to the most recently constructed helper. It stays null until some helper has
     * been constructed.
     */
    private static DatabaseHelper instance;
    /**
     * Used to read string resources, load the predefined data, start the progress activity and
     * reach the files directory and database path for backup and restore.
     */
    private Context context;

    // To show upgrade progress
    private int currentVersion;
    /**
     * Optional receiver of messages and progress. Each notify method checks it for null, so create
     * and upgrade write the same data with or without one.
     */
    private ProgressListener listener;

    /**
     * Names the file Hercule.db with schema version 34 and the default cursor factory.
     * SQLiteOpenHelper compares this number with the file's stored version on the first open and
     * calls onCreate or onUpgrade then, not here. Raising it needs a matching new case in
     * onUpgrade, because case n is the step that takes the schema from n to n + 1.
     */
    public DatabaseHelper(Context context) {
        super(context, "Hercule.db", null, 34);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // 0 marks a fresh schema for the import methods, which then write every column, including
        // picture, equipment, id_sessions_group and the superset columns. onUpgrade overwrites it
        // with the step being run.
        currentVersion = 0;

        // Each construction replaces the static instance, so getInstance returns the last helper
        // built, not necessarily the one whose database is open.
        instance = this;
    }

    /* _________________________________ Getters and setters _________________________________ */

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public static void setUpgradeActivityDisabled(boolean upgradeActivityDisabled) {
        // Read only at the start of onCreate and onUpgrade, so it must be set before the open that
        // triggers them.
        DatabaseHelper.upgradeActivityDisabled = upgradeActivityDisabled;
    }

    public void setListener(ProgressListener listener) {
        // Set it before the database is first opened to receive the messages of onCreate or
        // onUpgrade. The helper calls it synchronously on the thread doing the open.
        this.listener = listener;
    }

    /* ________________________________________ Overrides ________________________________________ */

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // This runs on every open, after any create or upgrade, so foreign-key cascades hold for
        // all normal use of the database. The migrations run inside the helper's transaction, where
        // their PRAGMAs cannot switch enforcement, so it stays off there and the steps that need a
        // cascade do it themselves.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs before any table exists, so when the activity is enabled nothing is created until
        // the activity has signalled it is ready.
        showUpgradeProgress();
        notifyMessage(context.getString(R.string.creating_database));
        // Each import below also reports its own 0 to 100 run, so the value the listener sees
        // climbs to 100 and then falls back to the next fixed mark here, for example 100 at the
        // end of importSessionsGroups and then 5.
        notifyProgress(0);

        // The two group tables come first because exercises name a muscle group and sessions name
        // a sessions group. currentVersion is 0 throughout, so every import writes all columns.
        HerculeContract.SessionsGroupsContract.createTable(db);
        importSessionsGroups(db);
        notifyProgress(5);

        HerculeContract.MuscleGroupsContract.createTable(db);
        importMuscleGroups(db);
        notifyProgress(10);

        HerculeContract.SessionsContract.createTable(db);
        notifyProgress(15);

        HerculeContract.ExercisesContract.createTable(db);
        notifyProgress(20);

        // session_exercises and performances are made from SQL strings held in the contract. They
        // must exist before importSessions, which writes the exercise rows of each session.
        db.execSQL(HerculeContract.SessionExercisesContract.createSql);
        notifyProgress(30);

        db.execSQL(HerculeContract.PerformancesContract.createSql);
        notifyProgress(40);

        HerculeContract.SessionsNotesContract.createTable(db);
        notifyProgress(50);

        // Exercises go in before sessions because importSessions writes session_exercises rows
        // that name exercise ids.
        importExercises(db);
        notifyProgress(60);
        importSessions(db);
        notifyProgress(70);

        HerculeContract.UserProfileContract.createTable(db);
        // A fresh database gets exactly one profile row with every column at its default. Step 26
        // does the same for upgraded files.
        insertUserProfile(db);
        notifyProgress(80);
        HerculeContract.UserBodyMassContract.createTable(db);
        notifyProgress(90);
        HerculeContract.UserBodyMeasurementsContract.createTable(db);
        notifyProgress(95);
        HerculeContract.RemindersContract.createTable(db);
        notifyProgress(100);

        // Sent once after the last table. onUpgrade ends with the same call.
        notifyFinished();
    }

    /**
     * Runs every step from oldVersion up to newVersion − 1 in order. An equal or lower newVersion
     * does nothing here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades are handled
        if (oldVersion < newVersion) {
            // We will execute all the updates between the current version and the targeted version.
            db.setVersion(oldVersion);
            // The backup is taken before any step runs. The file it returns is the one passed to
            // onError if a step fails. The version is held at oldVersion while the backup is taken
            // and set to newVersion right after.
            File autoBackupTempFile = DatabaseBackup.createBackup(context, context.getFilesDir(), BackupRestoreDatabaseActivity.backupFileName("autosave_upgrade"));
            db.setVersion(newVersion);

            // Called once, before the loop, so the activity is awaited only once for the whole
            // chain of steps.
            showUpgradeProgress();
            // currentVersion is the field, not a local, because the import methods read it to
            // choose columns. Worked case: upgrading from 14 runs case 14 with currentVersion 14,
            // so importExercises drops picture (added by step 15) and writes no equipment, and
            // importSessions keeps id_sessions_group but drops the superset keys. It ends at
            // newVersion after a full run, or at the failing step after a break.
            for (currentVersion = oldVersion; currentVersion < newVersion; currentVersion++) {
                try {
                    // An upgrade from 31 to 34 runs cases 31, 32 and 33. Case 0 has no work.
                    switch (currentVersion) {
                        case 0:
                            break;
                        case 1:
                            renameExercisesListTable(db);
                            break;
                        case 2:
                            addTypeAndCountdownColumns(db);
                            break;
                        case 3:
                            recreateSessionExercises(db);
                            break;
                        case 4:
                            convertLoadsAndRestTimes(db);
                            break;
                        case 5:
                            createPerformancesTable(db);
                            break;
                        case 6:
                            migrateExercisesMuscleGroup(db);
                            break;
                        case 7:
                            rebuildPerformancesAndSessionExercises(db);
                            break;
                        case 8:
                            deletePerformances(db);
                            break;
                        case 9:
                            upgradeToVersion9(db);
                            break;
                        case 10:
                            migratePredefinedExercises(db);
                            break;
                        case 11:
                            migrateToVersion11(db);
                            break;
                        case 12:
                            migrateToVersion12(db);
                            break;
                        case 13:
                            deleteMuscleGroupFifteen(db);
                            break;
                        case 14:
                            reimportAllData(db);
                            break;
                        case 15:
                            addPictureColumn(db);
                            break;
                        case 16:
                            reimportMuscleGroupsAndExercises(db);
                            break;
                        case 17:
                            deleteSessionTwoAndReimport(db);
                            break;
                        case 18:
                            fillExerciseDetails(db);
                            break;
                        case 19:
                            fillExerciseDetailsAgain(db);
                            break;
                        case 20:
                            deleteObsoleteAndFillDetails(db);
                            break;
                        case 21:
                            addSupersetColumns(db);
                            break;
                        case 22:
                            importExercisesFromId188(db);
                            break;
                        case 23:
                            importExercisesFromId209(db);
                            break;
                        case 24:
                            upgradeToVersion24(db);
                            break;
                        case 25:
                            addDurationDoneColumn(db);
                            break;
                        case 26:
                            upgradeToVersion26(db);
                            break;
                        case 27:
                            upgradeToVersion27(db);
                            break;
                        case 28:
                            addHipsColumn(db);
                            break;
                        case 29:
                            importForItalianSpanishGerman(db);
                            break;
                        case 30:
                            importForRussian(db);
                            break;
                        case 31:
                            upgradeToVersion31(db);
                            break;
                        case 32:
                            importExercisesFromId217(db);
                            break;
                        case 33:
                            addEquipmentColumn(db);
                            break;
                    }
                } catch (Exception e) {
                    // Upgrade failed! Restore the previous version. An inner transaction ended
                    // without success makes the helper's transaction roll back every step, and the
                    // new version it then sets, instead of committing them; no later step runs.
                    db.setVersion(oldVersion);
                    db.beginTransaction();
                    db.endTransaction();
                    // The listener gets the backup file and the exception's message, which may be
                    // null. notifyFinished still follows after the loop.
                    notifyError(autoBackupTempFile, e.getMessage());
                    break;
                }
            }

            // Reached after success and after a failure alike.
            notifyFinished();
        }
    }

    /* _________________________________________ Helper _________________________________________ */

    /**
     * Show DatabaseUpgradeProgressActivity and wait until the latter is ready to receive data from the DatabaseHelper
     */
    private void showUpgradeProgress() {
        // With the flag set nothing is shown and the caller continues at once.
        if (upgradeActivityDisabled)
            return;

        // Show upgrade progress
        Intent intent = new Intent(context, DatabaseUpgradeProgressActivity.class);
        // Starting an activity from a context that is not itself an activity requires NEW_TASK.
        // The flag keeps this working whatever context the helper was built with.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CountDownLatch readyLatch = new CountDownLatch(1);
        // The latch is handed over through a static setter before the activity is started, so it
        // is in place whenever the activity counts it down.
        DatabaseUpgradeProgressActivity.setReadyLatch(readyLatch);
        context.startActivity(intent);

        // Wait for DatabaseUpgradeProgressActivity to be ready
        try {
            // Blocks the thread doing the open, with no timeout, until the latch has been counted
            // down once. Interruption is the only other way out.
            readyLatch.await();
        } catch (InterruptedException e) {
            // On interruption the wait simply ends, and creation or upgrade goes on without the
            // activity being ready.
            e.printStackTrace();
        }
    }

    /**
     * Import the predefined exercises into the exercises table
     *
     * @param db The database used
     */
    private void importExercises(SQLiteDatabase db) {
        // Called by onCreate and several upgrade steps. Which columns it writes depends on
        // currentVersion. Any failure to read the predefined data is caught below, printed and not
        // rethrown, so the calling step, and onUpgrade, carry on as if the import had finished.
        notifyMessage(context.getString(R.string.loading_predefined_exercises));
        try {
            // Get predefined exercises
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedExercise> exercises = dataLoader.getExercises();

            int totalCount = exercises.size();
            int itemCount = 0;
            // Add them to database
            for (LocalizedExercise exercise : exercises) {
                // name and description are put after toContentValues, so the loader's getters win
                // over anything it set under those keys.
                ContentValues listValues = exercise.toContentValues();

                itemCount++;

                listValues.put("name", exercise.getName());
                listValues.put("description", exercise.getDescription());
                // From step 1 to step 15 the exercises table has no picture column yet, so the key
                // is dropped. Removing a key that is absent does nothing.
                if (currentVersion != 0 && currentVersion < 16)
                    listValues.remove("picture");
                // The equipment column exists only on a fresh database (0) or from version 33 on.
                if (currentVersion == 0 || currentVersion >= 33)
                    listValues.put("equipment", exercise.getEquipment());

                // Upsert by _id: update returns the number of rows changed, and only 0 leads to an
                // insert with the same values. Running the import again over existing data
                // therefore refreshes rows instead of duplicating them.
                if (db.update("exercises", listValues,
                        "_id=?",
                        new String[]{String.valueOf(exercise.getId())}) == 0)
                    db.insert("exercises", null, listValues);

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                // Progress is the truncated share of items done: the 3rd of 240 gives (int) 1.25 =
                // 1, and the last gives 100. An empty list never enters the loop, so there is no
                // division by a zero totalCount.
                notifyProgress(progress);
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Import the predefined exercises into the predefined_exercises table, with shifted ids
     *
     * @param db The database used
     */
    private void importPredefinedExercises(SQLiteDatabase db) {
        // Used by steps 7 and 10, while predefined exercises live in their own table. Like
        // importExercises it sets name and description over toContentValues, but it has no picture
        // or equipment handling.
        notifyMessage(context.getString(R.string.loading_predefined_exercises));
        try {
            // Get predefined exercises
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedExercise> exercises = dataLoader.getExercises();

            int totalCount = exercises.size();
            int itemCount = 0;
            // Add them to database
            for (LocalizedExercise exercise : exercises) {
                // The shift changes the LocalizedExercise object itself, so any later use of that object
                // sees the shifted id.
                exercise.setId(exercise.getId() + 4611686018427387903L);
                ContentValues listValues = exercise.toContentValues();

                itemCount++;

                listValues.put("name", exercise.getName());
                listValues.put("description", exercise.getDescription());

                // The triggers of all_exercises update and delete in both exercise tables by _id
                // alone, so the shifted id is what ties a view row to this table.
                if (db.update("predefined_exercises", listValues,
                        "_id=?",
                        new String[]{String.valueOf(exercise.getId())}) == 0)
                    db.insert("predefined_exercises", null, listValues);

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                notifyProgress(progress);
            }
        } catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }


    /**
     * Import the predefined muscle groups
     *
     * @param db The database used
     */
    private void importMuscleGroups(SQLiteDatabase db) {
        // Same upsert by _id as the other imports, with name taken from getName. Rows whose ids
        // are absent from the predefined data are never touched.
        notifyMessage(context.getString(R.string.loading_predefined_muscle_groups));
        try {
            // Get predefined muscle groups
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedMuscleGroup> muscleGroups = dataLoader.getMuscleGroups();

            int totalCount = muscleGroups.size();
            int itemCount = 0;
            // Add them to database
            for (LocalizedMuscleGroup muscleGroup : muscleGroups) {
                ContentValues listValues = muscleGroup.toContentValues();

                itemCount++;

                listValues.put("name", muscleGroup.getName());

                if (db.update("muscle_groups", listValues,
                        "_id=?",
                        new String[]{String.valueOf(muscleGroup.getId())}) == 0)
                    db.insert("muscle_groups", null, listValues);

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                notifyProgress(progress);
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Import the predefined sessions and their exercises
     *
     * @param db The database used
     */
    private void importSessions(SQLiteDatabase db) {
        // Writes sessions and their exercise rows in one pass. Each session is upserted by _id,
        // then each of its exercises is upserted on the triple of exercise id, session id and
        // position.
        notifyMessage(context.getString(R.string.loading_predefined_sessions));
        try {
            // Get predefined sessions
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedSession> sessions = dataLoader.getSessions();
            // Add them to database
            int totalCount = sessions.size();
            int itemCount = 0;
            for (LocalizedSession session : sessions) {
                ContentValues listValues = session.toContentValues();

                itemCount++;

                listValues.put("name", session.getName());
                listValues.put("description", session.getDescription());
                // Before step 12 the sessions table has no id_sessions_group column, so the key is
                // dropped.
                if (currentVersion != 0 && currentVersion < 12)
                    listValues.remove("id_sessions_group");

                if (db.update("sessions", listValues,
                        "_id=?",
                        new String[]{String.valueOf(session.getId())}) == 0)
                    db.insert("sessions", null, listValues);

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                // Progress counts sessions only; the exercise rows of a session add nothing to it.
                notifyProgress(progress);


                for (SessionExerciseData sessionExercise : session.getExercises()) {
                    ContentValues sessionExerciseListValues = sessionExercise.toContentValues();

                    // Superset columns exist only from version 22
                    if (currentVersion != 0 && currentVersion < 22) {
                        sessionExerciseListValues.remove("id_superset");
                        sessionExerciseListValues.remove("superset_type");
                        sessionExerciseListValues.remove("superset_countdown");
                    }

                    // A session exercise is matched on exercise, session and position together.
                    // The same exercise at two positions gives two rows, while a second entry with
                    // the same triple updates the row the first one wrote.
                    String whereClause = "id_exercise=? AND "
                            + "id_session=? AND "
                            + "position=?";

                    // The session id in the where arguments comes from the session object, not
                    // from the row's own values.
                    if (db.update("session_exercises", sessionExerciseListValues,
                            whereClause,
                            new String[]{String.valueOf(sessionExercise.getExerciseId()), String.valueOf(session.getId()), String.valueOf(sessionExercise.getPosition())}) == 0)
                        db.insert("session_exercises", null, sessionExerciseListValues);
                }
            }
        } catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Import the predefined sessions groups
     *
     * @param db The database used
     */
    private void importSessionsGroups(SQLiteDatabase db) {
        // Run first by onCreate and again by steps 12, 14, 29 and 30. Groups are upserted by _id
        // like the other imports.
        notifyMessage(context.getString(R.string.loading_predefined_sessionsGroups));
        try {
            // Get predefined sessions groups
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedSessionsGroup> sessionsGroups = dataLoader.getSessionsGroups();

            // Add them to database
            int totalCount = sessionsGroups.size();
            int itemCount = 0;
            for (LocalizedSessionsGroup sessionsGroup : sessionsGroups) {
                ContentValues listValues = sessionsGroup.toContentValues();
                itemCount++;

                listValues.put("name", sessionsGroup.getName());

                if (db.update("sessions_groups", listValues,
                        "_id=?",
                        new String[]{String.valueOf(sessionsGroup.getId())}) == 0)
                    db.insert("sessions_groups", null, listValues);

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                notifyProgress(progress);
            }
        } catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each notify method forwards to the listener when one is set and does nothing otherwise. All
     * of them run on the thread doing the open.
     */
    private void notifyMessage(String message) {
        if (listener != null)
            listener.onMessage(message);
    }

    private void notifyProgress(int progress) {
        if (listener != null)
            listener.onProgress(progress);
    }

    private void notifyFinished() {
        if (listener != null)
            listener.onFinished();
    }

    /**
     * autoBackupFile is whatever DatabaseBackup.createBackup returned at the start of onUpgrade.
     */
    private void notifyError(File autoBackupFile, String errorMessage) {
        if (listener != null)
            listener.onError(autoBackupFile, errorMessage);
    }

    /**
     * Step 10 refreshes the predefined_exercises table made by step 7 with the current predefined
     * data, again with shifted ids.
     */
    private void migratePredefinedExercises(SQLiteDatabase db) {
        importPredefinedExercises(db);
    }

    /**
     * Step 11 turns the split layout, where predefined exercises sit in predefined_exercises under
     * shifted ids, into a single exercises table. The rows already in exercises move above the
     * shift, and the predefined ones are written at their plain ids.
     */
    private void migrateToVersion11(SQLiteDatabase db) {
        notifyProgress(0);


        // == Temporarily move the table sessions ==
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");
            // The temporary table holds the rows while sessions is dropped and rebuilt. INSERT ...
            // SELECT * then needs the legacy table to have the same columns in the same order.
            db.execSQL("CREATE TEMPORARY TABLE sessions_temporary AS SELECT * FROM sessions");
            db.execSQL("DROP TABLE sessions");
            HerculeContract.SessionsContract.createLegacyTable(db);
            db.execSQL("INSERT INTO sessions SELECT * FROM sessions_temporary");
            db.execSQL("DROP TABLE sessions_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }

        // Every existing session then moves up by the shift, for example session 3 becomes 3 +
        // 4611686018427387903. This frees the low ids for the predefined sessions that
        // importSessions writes at the end.
        notifyProgress(10);


        // == Shift the ids of the sessions ==
        db.execSQL("UPDATE sessions SET _id = _id + 4611686018427387903");
        // The rows of the sessions follow them, as the keys' ON UPDATE CASCADE would
        db.execSQL("UPDATE session_exercises SET id_session = id_session + 4611686018427387903");
        db.execSQL("UPDATE performances SET id_session = id_session + 4611686018427387903");

        notifyProgress(15);


        // == Temporarily move the table session_exercises ==
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");
            // These rebuilds give session_exercises and performances foreign keys on both sessions
            // and exercises; step 7 had left them with a key on sessions only.
            db.execSQL("CREATE TEMPORARY TABLE session_exercises_temporary AS SELECT * FROM session_exercises");
            db.execSQL("DROP TABLE session_exercises");
            // The superset columns come only with step 21, so the table of this version lacks them.
            db.execSQL("CREATE TABLE session_exercises (_id INTEGER PRIMARY KEY AUTOINCREMENT,id_session INTEGER,id_exercise INTEGER,"
                    + "position INTEGER,nb_reps TEXT,nb_sets INTEGER,rest_time_between_sets TEXT,rest_time_end_of_exercise INTEGER,"
                    + "loads TEXT,type INTEGER DEFAULT 0,countdown INTEGER DEFAULT 0"
                    + ", FOREIGN KEY(id_session) REFERENCES sessions(_id) ON DELETE CASCADE ON UPDATE CASCADE"
                    + " , FOREIGN KEY(id_exercise) REFERENCES exercises(_id) ON DELETE CASCADE ON UPDATE CASCADE )");
            // SELECT * copies by position, so the new columns must match the order of the table as
            // step 7 rebuilt it.
            db.execSQL("INSERT INTO session_exercises SELECT * FROM session_exercises_temporary");
            db.execSQL("DROP TABLE session_exercises_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }

        notifyProgress(50);


        // == Temporarily move the table performances ==
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");
            db.execSQL("CREATE TEMPORARY TABLE performances_temporary AS SELECT * FROM performances");
            db.execSQL("DROP TABLE performances");
            // Likewise without the superset columns of step 21 and duration_done of step 25.
            db.execSQL("CREATE TABLE performances (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER,session_duration INTEGER DEFAULT  0 ,"
                    + "id_session_exercice INTEGER,id_session INTEGER,id_exercise INTEGER,position INTEGER,type INTEGER,countdown INTEGER,"
                    + "reps_goal TEXT,reps_done TEXT,loads_goal TEXT,loads_done TEXT"
                    + ", FOREIGN KEY(id_session) REFERENCES sessions(_id) ON DELETE CASCADE ON UPDATE CASCADE"
                    + " , FOREIGN KEY(id_exercise) REFERENCES exercises(_id) ON DELETE CASCADE ON UPDATE CASCADE )");
            // The old performances table has session_duration right after date, as step 7 placed
            // it, which is the order used here.
            db.execSQL("INSERT INTO performances SELECT * FROM performances_temporary");
            db.execSQL("DROP TABLE performances_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }

        notifyProgress(70);


        // == Change predefined exercises ids ==
        try {
            // Exercise ids move the same way, but the references are swapped rather than shifted,
            // because they point into two different tables.
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");

            // == Shift the ids of the exercises ==
            db.execSQL("UPDATE exercises SET _id = _id + 4611686018427387903");

            // == Swap the exercise ids referenced by session_exercises and performances ==
            db.execSQL("UPDATE session_exercises SET id_exercise = CASE WHEN id_exercise >= 4611686018427387903"
                    + " THEN id_exercise - 4611686018427387903"
                    + " ELSE id_exercise + 4611686018427387903"
                    + " END");

            // A reference below the shift named a row of exercises, which has just moved up, so 5
            // becomes 5 + shift. A reference at or above it named a predefined_exercises row
            // stored with the shift added, so 12 + shift becomes 12, the plain id of that
            // predefined exercise.
            db.execSQL("UPDATE performances SET id_exercise = CASE WHEN id_exercise >= 4611686018427387903"
                    + " THEN id_exercise - 4611686018427387903"
                    + " ELSE id_exercise + 4611686018427387903"
                    + " END");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }

        notifyProgress(80);


        // == Update exercises list ==
        db.execSQL("DROP TRIGGER IF EXISTS onDeleteOnExercisesTable");
        db.execSQL("DROP VIEW IF EXISTS all_exercises");
        db.execSQL("DROP TABLE predefined_exercises");

        // currentVersion is 11 here, so the picture key is dropped and no equipment is written.
        importExercises(db);

        // Sessions come after exercises, and at step 11 importSessions drops id_sessions_group and
        // the superset keys.
        notifyProgress(90);


        // == Update sessions ==
        importSessions(db);

        notifyProgress(100);
    }

    /**
     * Step 12 adds sessions groups and puts every existing session in group 1.
     */
    private void migrateToVersion12(SQLiteDatabase db) {
        notifyMessage(context.getString(R.string.loading_predefined_sessionsGroups));


        // == Create sessions groups table ==
        HerculeContract.SessionsGroupsContract.createTable(db);
        // Groups are imported before sessions are rebuilt, so group rows are present before any
        // session names one.
        importSessionsGroups(db);

        notifyProgress(50);


        // == Temporarily move the table sessions ==
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");
            db.execSQL("CREATE TEMPORARY TABLE sessions_temporary AS SELECT * FROM sessions");
            db.execSQL("DROP TABLE sessions");
            HerculeContract.SessionsContract.createTable(db);
            // SELECT *, 1 appends the group after the old columns. This relies on the new sessions
            // table listing the old columns in order followed by id_sessions_group, and it gives
            // every existing session group 1.
            db.execSQL("INSERT INTO sessions SELECT *, 1 AS "
                    + "id_sessions_group"
                    + " FROM sessions_temporary");
            db.execSQL("DROP TABLE sessions_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }

        notifyProgress(80);

        // With currentVersion 12 the predefined sessions now keep their id_sessions_group.
        importSessions(db);

        notifyProgress(100);
    }

    /**
     * Step 13 removes muscle group 15, moves its exercises to group 1, then rebuilds muscle_groups
     * from the contract and refills it from the predefined data.
     */
    private void deleteMuscleGroupFifteen(SQLiteDatabase db) {
        db.execSQL("DELETE FROM muscle_groups WHERE _id = 15");
        // Its exercises go to group 1, as the key's ON DELETE SET DEFAULT would
        db.execSQL("UPDATE exercises SET muscle_group_id = 1 WHERE muscle_group_id = 15");

        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");

            // Dropping the table removes every group row, not only 15. Only groups in the
            // predefined data return through importMuscleGroups, and exercises keep their
            // muscle_group_id values throughout.
            db.execSQL("DROP TABLE muscle_groups");
            HerculeContract.MuscleGroupsContract.createTable(db);
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }
        importMuscleGroups(db);
    }

    /**
     * Step 14 refreshes all four predefined sets in dependency order, groups before what names
     * them. With currentVersion 14, exercises lose the picture key and sessions lose the superset
     * keys.
     */
    private void reimportAllData(SQLiteDatabase db) {
        importSessionsGroups(db);

        importMuscleGroups(db);

        importExercises(db);

        importSessions(db);
    }

    /**
     * Step 15 adds the picture column. From step 16 on, importExercises stops dropping picture,
     * since its check is currentVersion < 16.
     */
    private void addPictureColumn(SQLiteDatabase db) {
        // The inner transaction is marked successful only after the ALTER. If the ALTER throws,
        // endTransaction runs without success, and under Android's nested transactions the
        // helper's outer transaction then rolls back as well.
        db.beginTransaction();

        try {
            db.execSQL("ALTER TABLE exercises ADD COLUMN picture  TEXT");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Step 16 runs with currentVersion 16, so the column exists and exercises keep their picture
     * key this time.
     */
    private void reimportMuscleGroupsAndExercises(SQLiteDatabase db) {
        importMuscleGroups(db);

        importExercises(db);
    }

    /**
     * Step 17 deletes session 2 and the rows that refer to it, then refreshes muscle groups,
     * exercises and sessions. If the predefined data still lists session 2, importSessions inserts
     * it again.
     */
    private void deleteSessionTwoAndReimport(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL("DELETE FROM sessions WHERE _id=2");
            // Its rows go with it, as the keys' ON DELETE CASCADE would
            db.execSQL("DELETE FROM session_exercises WHERE id_session=2");
            db.execSQL("DELETE FROM performances WHERE id_session=2");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The deletes are committed as their own inner transaction before the imports begin; the
        // imports run outside it.
        importMuscleGroups(db);

        importExercises(db);

        importSessions(db);
    }


    /**
     * Step 18; it runs the same description and picture fill that step 19 repeats.
     */
    private void fillExerciseDetails(SQLiteDatabase db) {
        fillExerciseDescriptionsAndPictures(db);
    }

    /**
     * Step 19 runs the routine of step 18 a second time.
     */
    private void fillExerciseDetailsAgain(SQLiteDatabase db) {
        fillExerciseDescriptionsAndPictures(db);
    }

    /**
     * Step 1. Every later step uses the name exercises.
     */
    private void renameExercisesListTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE exercises_list RENAME TO exercises");
    }

    /**
     * Upserts only the predefined exercises whose id is at least startingId. With startingId 188,
     * ids 188 and 200 are written and 187 is skipped. Unlike importExercises it never drops
     * picture, because its callers all run at step 22 or later.
     */
    private void importExercisesFromId(SQLiteDatabase db, long startingId) {
        notifyMessage(context.getString(R.string.loading_predefined_exercises));
        try {
            // Get predefined exercises
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedExercise> exercises = dataLoader.getExercises();

            int totalCount = exercises.size();
            int itemCount = 0;
            // Add them to database
            for (LocalizedExercise exercise : exercises) {
                // itemCount counts every exercise, skipped ones included, so progress still
                // reaches 100 at the end of the list.
                itemCount++;

                if (exercise.getId() >= startingId) {
                    ContentValues listValues = exercise.toContentValues();

                    listValues.put("name", exercise.getName());
                    listValues.put("description", exercise.getDescription());
                    // Steps 22 and 23 run before the equipment column exists. Step 32 runs with
                    // currentVersion 32, so none of the callers writes equipment.
                    if (currentVersion == 0 || currentVersion >= 33)
                        listValues.put("equipment", exercise.getEquipment());

                    if (db.update("exercises", listValues,
                            "_id=?",
                            new String[]{String.valueOf(exercise.getId())}) == 0)
                        db.insert("exercises", null, listValues);
                }

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                notifyProgress(progress);
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Step 20 removes obsolete rows first, so the fill that follows only visits the rows that
     * remain.
     */
    private void deleteObsoleteAndFillDetails(SQLiteDatabase db) {
        deleteObsoleteExercises(db);
        fillExerciseDescriptionsAndPictures(db);
    }

    /**
     * Joins with ", " and no trailing separator: {"_id", "date"} gives "_id, date", and an empty
     * array gives an empty string.
     */
    private String joinColumnNames(String[] columnNames) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < columnNames.length; i++) {
            builder.append(columnNames[i]);
            builder.append(i == columnNames.length - 1 ? "" : ", ");
        }

        return builder.toString();
    }

    /**
     * Step 21 appends three superset columns to both tables. Existing rows take the contract
     * defaults, which are concatenated into the SQL as they are.
     */
    private void addSupersetColumns(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            // — session_exercises —
            String defaultSupersetId = HerculeContract.SessionExercisesContract.defaultSupersetId;
            db.execSQL("ALTER TABLE session_exercises ADD COLUMN id_superset INTEGER DEFAULT " + defaultSupersetId);
            db.execSQL("ALTER TABLE session_exercises ADD COLUMN superset_type INTEGER DEFAULT " + HerculeContract.SessionExercisesContract.defaultSupersetType);
            db.execSQL("ALTER TABLE session_exercises ADD COLUMN superset_countdown INTEGER DEFAULT " + HerculeContract.SessionExercisesContract.defaultSupersetCountdown);

            // — performances —
            db.execSQL("ALTER TABLE performances ADD COLUMN id_superset INTEGER DEFAULT " + defaultSupersetId);
            // performances takes its id_superset default from the session_exercises contract, but
            // its type and countdown defaults from its own contract.
            db.execSQL("ALTER TABLE performances ADD COLUMN superset_type INTEGER DEFAULT " + HerculeContract.PerformancesContract.defaultSupersetType);
            db.execSQL("ALTER TABLE performances ADD COLUMN superset_countdown INTEGER DEFAULT " + HerculeContract.PerformancesContract.defaultSupersetCountdown);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A row of exercises is deleted only when all three conditions hold: its id is below the
     * shift, it is absent from the predefined data, and no session exercise or performance refers
     * to it. For example, id 150 missing from the data is deleted while unused and kept as long as
     * any session uses it.
     */
    private void deleteObsoleteExercises(SQLiteDatabase db) {
        notifyMessage(context.getString(R.string.deleting_obsolete));
        try {
            // Get predefined exercises
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedExercise> exercises = dataLoader.getExercises();

            // Then we build a list containing all the ids of these predefined exercises
            List<Long> ids = new ArrayList<>();
            for (LocalizedExercise exercise : exercises) {
                ids.add(exercise.getId());
            }

            // Comma-separated ids of the predefined exercises, put directly into the query
            String idsQuery = TextUtils.join(",", ids);

            // Delete non-custom exercises that are no longer predefined and not used by any session or performance
            String whereClause = "_id"
                    + " < "
                    + "4611686018427387903"
                    + " AND "
                    + "_id"
                    + " NOT IN ("
                    + idsQuery
                    + ")"
                    + " AND "
                    + "_id"
                    + " NOT IN (SELECT "
                    + "id_exercise"
                    + " FROM "
                    + "session_exercises"
                    + ")"
                    + " AND "
                    + "_id"
                    + " NOT IN (SELECT "
                    + "id_exercise"
                    + " FROM "
                    + "performances"
                    + ")"
            ;

            db.delete("exercises", whereClause, null);

            // Progress jumps straight to 100, since the deletion is a single statement.
            notifyProgress(100);
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Step 22 adds or refreshes predefined exercises from id 188 up.
     */
    private void importExercisesFromId188(SQLiteDatabase db) {
        importExercisesFromId(db, 188);
    }

    /**
     * Step 23 does the same from id 209 up.
     */
    private void importExercisesFromId209(SQLiteDatabase db) {
        importExercisesFromId(db, 209);
    }

    /**
     * Inserts one row with every column at its default value. Each call adds one more row.
     */
    private void insertUserProfile(SQLiteDatabase db) {
        final String sql = "INSERT INTO "
                + "user_profile" + " DEFAULT VALUES";
        db.execSQL(sql);
    }

    /**
     * Step 24 creates the session notes table, which starts empty.
     */
    private void upgradeToVersion24(SQLiteDatabase db) {
        HerculeContract.SessionsNotesContract.createTable(db);
    }

    /**
     * Each delete trigger is dropped before the contract's SQL runs, so that SQL creates it afresh
     * whether or not a trigger with that name already existed. Used by step 7.
     */
    private void recreateExerciseTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS onDeleteOnExercisesTable");
        db.execSQL(HerculeContract.ExercisesContract.deleteTriggerSql);
        db.execSQL("DROP TRIGGER IF EXISTS onDeleteOnPredefinedExercisesTable");
        db.execSQL(HerculeContract.PredefinedExercisesContract.deleteTriggerSql);
    }

    /**
     * Step 25. Existing performances get duration_done from the default.
     */
    private void addDurationDoneColumn(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL("ALTER TABLE performances ADD COLUMN duration_done TEXT DEFAULT  0 ");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds all_exercises as the UNION of both exercise tables, which needs the two tables to
     * have the same number of columns; UNION also merges exact duplicate rows. SQLite cannot write
     * to a view directly, so the INSTEAD OF triggers below send deletes, updates and inserts on it
     * to the base tables.
     */
    private void recreateAllExercisesView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS all_exercises");
        String sql = "CREATE VIEW all_exercises AS SELECT * FROM exercises UNION SELECT * FROM predefined_exercises";

        db.execSQL(sql);

        // Recreate the triggers of the view

        // Trigger DELETE
        db.execSQL("DROP TRIGGER IF EXISTS onDeleteOnAllExercisesView");

        // A delete by _id runs against both tables, since a row of the view does not say which
        // table it came from.
        sql = "CREATE TRIGGER onDeleteOnAllExercisesView INSTEAD OF DELETE ON all_exercises"
                + " FOR EACH ROW"
                + " BEGIN"
                + " DELETE FROM exercises WHERE OLD._id = _id;"
                + " DELETE FROM predefined_exercises WHERE OLD._id = _id;"
                + " END;"
        ;
        db.execSQL(sql);

        // Trigger UPDATE
        db.execSQL("DROP TRIGGER IF EXISTS onUpdateOnAllExercisesView");

        // Only name, description and muscle_group_id are forwarded. Changes to any other column
        // made through the view go nowhere.
        sql = "CREATE TRIGGER onUpdateOnAllExercisesView INSTEAD OF UPDATE ON all_exercises"
                + " FOR EACH ROW"
                + " BEGIN"
                + " UPDATE exercises SET name = NEW.name,"
                + "description = NEW.description,"
                + "muscle_group_id = NEW.muscle_group_id WHERE _id = NEW._id;"
                + " UPDATE predefined_exercises SET name = NEW.name,"
                + "description = NEW.description,"
                + "muscle_group_id = NEW.muscle_group_id WHERE _id = NEW._id;"
                + " END;"
        ;
        db.execSQL(sql);

        // Trigger INSERT
        db.execSQL("DROP TRIGGER IF EXISTS onInsertOnAllExercisesView");

        // Inserts go only into exercises and leave out _id, so the new row gets its id from that
        // table's AUTOINCREMENT.
        sql = "CREATE TRIGGER onInsertOnAllExercisesView INSTEAD OF INSERT ON all_exercises"
                + " FOR EACH ROW"
                + " BEGIN"
                + " INSERT INTO exercises (name,description,muscle_group_id) VALUES (NEW.name,NEW.description,NEW.muscle_group_id);"
                + " END;"
        ;
        db.execSQL(sql);
    }

    /**
     * Step 26. The profile table gets its single default row inside the same inner transaction
     * that creates it.
     */
    private void upgradeToVersion26(SQLiteDatabase db) {
        db.beginTransaction();
        try {

            HerculeContract.UserProfileContract.createTable(db);
            insertUserProfile(db);
            HerculeContract.UserBodyMassContract.createTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Step 27 creates the body measurements table.
     */
    private void upgradeToVersion27(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            HerculeContract.UserBodyMeasurementsContract.createTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Step 28 adds hips only when the probe SELECT throws SQLiteException, which the code takes as
     * the column being absent. If the probe succeeds, the table is left as it is.
     */
    private void addHipsColumn(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            boolean columnExists = true;
            try {
                db.execSQL("SELECT hips FROM user_body_measurements");
            } catch (SQLiteException ex) {
                columnExists = false;
            }

            // Add column only if it does not exist
            if (!columnExists) {
                db.execSQL("ALTER TABLE user_body_measurements ADD COLUMN hips FLOAT DEFAULT 0");

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Step 9 writes nothing, but the loop still passes through it on its way to later steps.
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        // Nothing to migrate for this version
    }

    /**
     * Step 29 reimports everything only when the device language is Italian, Spanish or German at
     * the moment of the upgrade. With any other language it does nothing, and since the version
     * still moves past 29 it never runs again.
     */
    private void importForItalianSpanishGerman(SQLiteDatabase db) {
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        // getLanguage gives the locale's language code, for example "it" for Italian, and the
        // comparison ignores case.
        if (language.equalsIgnoreCase("it")
                || language.equalsIgnoreCase("es")
                || language.equalsIgnoreCase("de")) {
            importSessionsGroups(db);

            importMuscleGroups(db);

            importExercises(db);

            importSessions(db);
        }
    }

    /**
     * Linear search that returns the first exercise with the given id, or null when none matches.
     * Each call walks the whole list, so callers pay its length once per row they look up.
     */
    private LocalizedExercise findExerciseById(List<LocalizedExercise> exercises, long id) {
        for (LocalizedExercise exercise : exercises) {
            if (exercise.getId() == id)
                return exercise;
        }
        return null;
    }

    /**
     * Step 2. Existing session exercises get type 0 and countdown 0 from the defaults, and step 3
     * relies on these two columns being last.
     */
    private void addTypeAndCountdownColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE session_exercises ADD COLUMN type INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE session_exercises ADD COLUMN countdown INTEGER DEFAULT 0");
    }

    /**
     * Step 30 works like step 29, but only for the Russian language code "ru".
     */
    private void importForRussian(SQLiteDatabase db) {
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        if (language.equalsIgnoreCase("ru")) {
            importSessionsGroups(db);

            importMuscleGroups(db);

            importExercises(db);

            importSessions(db);
        }
    }

    /**
     * Step 31 creates the reminders table.
     */
    private void upgradeToVersion31(SQLiteDatabase db) {
        HerculeContract.RemindersContract.createTable(db);
    }

    /**
     * Step 32 adds or refreshes predefined exercises from id 217 up.
     */
    private void importExercisesFromId217(SQLiteDatabase db) {
        importExercisesFromId(db, 217);
    }

    /**
     * Step 33 adds the equipment column and then fills it for the predefined exercises. From
     * currentVersion 33 on, the imports write equipment too.
     */
    private void addEquipmentColumn(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL("ALTER TABLE exercises ADD COLUMN equipment TEXT");

            db.setTransactionSuccessful();

            fillExerciseEquipment(db);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Step 3 rebuilds session_exercises with a foreign key to sessions, then rewrites every
     * numeric load as one value per set.
     */
    private void recreateSessionExercises(SQLiteDatabase db) {
        db.execSQL("BEGIN TRANSACTION");
        // SELECT * copies by position, and the new table keeps the old columns in order, with type
        // and countdown last as step 2 appended them.
        db.execSQL("CREATE TEMPORARY TABLE session_exercises_temporary AS SELECT * FROM session_exercises");
        db.execSQL("DROP TABLE session_exercises");
        final String sql = "CREATE TABLE session_exercises ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id_session INTEGER,"
                + "id_exercise INTEGER,"
                + "position INTEGER,"
                + "nb_reps TEXT,"
                + "nb_sets INTEGER,"
                + "rest_time_between_sets TEXT,"
                + "rest_time_end_of_exercise INTEGER,"
                + "loads TEXT,"
                + "type INTEGER DEFAULT 0,"
                + "countdown INTEGER DEFAULT 0"
                + ", FOREIGN KEY(id_session) REFERENCES sessions(_id)"
                + " ON DELETE CASCADE"
                + " ON UPDATE CASCADE"
                + " )";

        db.execSQL(sql);

        db.execSQL("INSERT INTO session_exercises SELECT * FROM session_exercises_temporary");
        db.execSQL("DROP TABLE session_exercises_temporary");
        db.execSQL("COMMIT");

        // Read the loads and number of sets of every session exercise
        List<Integer> nbSetsList = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        List<String> loadsList = new ArrayList<>();
        // All rows are read into the three lists and the cursor is closed before any update, so no
        // write happens while the cursor is open.
        Cursor cursor = db.rawQuery("SELECT _id,nb_sets,loads from session_exercises ORDER BY _id", null);

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            nbSetsList.add(cursor.getInt(cursor.getColumnIndex("nb_sets")));
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
            loadsList.add(cursor.getString(cursor.getColumnIndex("loads")));

        }
        cursor.close();

        // Edit
        db.execSQL("BEGIN TRANSACTION");

        for (int i = 0; i < nbSetsList.size(); i++) {

            // The stored load is parsed as a whole number and divided by 1000 with integer
            // division. With loads "20500" and 3 sets the result is "20-20-20". A load that is
            // null or not numeric is left as it is. With 0 sets the load becomes an empty string.
            String firstLoad;
            try {
                firstLoad = String.valueOf(Integer.valueOf(loadsList.get(i)) / 1000);
            } catch (NumberFormatException e) {
                continue;
            }
            StringBuilder loadsToWrite = new StringBuilder();
            int nbSets = nbSetsList.get(i);

            for (int j = 0; j < nbSets; j++) {
                loadsToWrite.append(firstLoad).append(j == nbSets - 1 ? "" : "-");
            }

            // Repeat the load, divided by 1000, once per set
            db.execSQL("UPDATE session_exercises SET loads = '" + loadsToWrite  + "' WHERE _id = " + ids.get(i));
        }

        db.execSQL("COMMIT");
    }

    /**
     * Convert the single values of the loads and rest times of session_exercises to
     * dash-separated values, one per set
     *
     * @param db The database used
     */
    private void convertLoadsAndRestTimes(SQLiteDatabase db) {
        // Read the loads and number of sets of every session exercise
        List<Integer> nbSetsList = new ArrayList<>();
        List<Integer> sessionExerciseIds = new ArrayList<>();
        List<String> loadsList = new ArrayList<>();
        // As in step 3, all rows are collected and the cursor is closed before writing.
        Cursor cursor = db.rawQuery("SELECT _id,nb_sets,loads from session_exercises ORDER BY _id", null);

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            nbSetsList.add(cursor.getInt(cursor.getColumnIndex("nb_sets")));
            sessionExerciseIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
            loadsList.add(cursor.getString(cursor.getColumnIndex("loads")));

        }
        cursor.close();

        // Edit
        db.execSQL("BEGIN TRANSACTION");

        for (int i = 0; i < nbSetsList.size(); i++) {
            // Skip missing or already dash-separated values
            final String valueStringLoad = loadsList.get(i);
            // split("-") gives more than one part when a dash sits between characters, as in
            // "20-20". Such a value is already per set and is left alone.
            if (valueStringLoad == null || valueStringLoad.split("-").length > 1)
                continue;

            StringBuilder loadsToWrite = new StringBuilder();
            int nbSets = nbSetsList.get(i);

            for (int j = 0; j < nbSets; j++) {
                // Worked case: "20" with 3 sets becomes "20-20-20", and with 0 sets it becomes an
                // empty string.
                loadsToWrite.append(valueStringLoad).append(j == nbSets - 1 ? "" : "-");
            }

            // Repeat the load once per set
            db.execSQL("UPDATE session_exercises SET loads = ? WHERE _id = ?",
                    new Object[]{loadsToWrite.toString(), sessionExerciseIds.get(i)});
        }

        db.execSQL("COMMIT");

        // Read the rest times and number of sets of every session exercise
        List<String> restTimes = new ArrayList<>();
        // The same lists are reused for a second read of the rows, this time of the rest times.
        nbSetsList.clear();
        sessionExerciseIds.clear();
        cursor = db.rawQuery("SELECT _id,nb_sets,rest_time_between_sets from session_exercises ORDER BY _id", null);

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            nbSetsList.add(cursor.getInt(cursor.getColumnIndex("nb_sets")));
            sessionExerciseIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
            restTimes.add(cursor.getString(cursor.getColumnIndex("rest_time_between_sets")));

        }

        cursor.close();

        // Edit
        db.execSQL("BEGIN TRANSACTION");

        // Unlike the loads, no rest time is skipped: "30" with 2 sets becomes "30-30".
        for (int i = 0; i < nbSetsList.size(); i++) {
            final String firstRestTime = restTimes.get(i);
            StringBuilder restTimesToWrite = new StringBuilder();
            int nbSets = nbSetsList.get(i);

            for (int j = 0; j < nbSets; j++) {
                restTimesToWrite.append(firstRestTime).append(j == nbSets - 1 ? "" : "-");
            }

            // Repeat the rest time once per set
            db.execSQL("UPDATE session_exercises SET rest_time_between_sets = ? WHERE _id = ?",
                    new Object[]{restTimesToWrite.toString(), sessionExerciseIds.get(i)});
        }

        db.execSQL("COMMIT");
    }

    /**
     * Step 5 creates performances with foreign keys to sessions and exercises. Steps 6, 7, 11, 21
     * and 25 later change its columns.
     */
    private void createPerformancesTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE performances (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date INTEGER," +
                "id_session_exercice INTEGER," +
                "id_session INTEGER," +
                "id_exercise INTEGER," +
                "position INTEGER," +
                "type INTEGER," +
                "countdown INTEGER," +
                "reps_goal TEXT," +
                "reps_done TEXT," +
                "loads_goal TEXT," +
                "loads_done TEXT," +
                " FOREIGN KEY(id_session) REFERENCES "
                + "sessions"
                + "(_id)"
                + " ON DELETE CASCADE"
                + " ON UPDATE CASCADE,"
                + " FOREIGN KEY(id_exercise) REFERENCES "
                + "exercises"
                + "(_id)"
                + " ON DELETE CASCADE"
                + " ON UPDATE CASCADE"
                + " )"
                ;

        db.execSQL(sql);
    }

    /**
     * Step 6 gives every exercise a muscle group and then appends session_duration to
     * performances.
     */
    private void migrateExercisesMuscleGroup(SQLiteDatabase db) {
        /* ########## EXERCISES TABLE ########## */

        // 1. Create the muscle_groups table and import the predefined muscle groups
        HerculeContract.MuscleGroupsContract.createTable(db);

        // Groups are imported before exercises are rebuilt, so the group rows are there when the
        // copied exercises point to group 1.
        importMuscleGroups(db);


        /* 2. Recreate the table of exercises with muscle_group column */
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");

            db.execSQL("CREATE TEMPORARY TABLE exercises_temporary AS SELECT * FROM exercises");

            db.execSQL("DROP TABLE exercises");

            // The table of this version has no picture and equipment columns yet: steps 15 and 33 add them.
            db.execSQL("CREATE TABLE exercises (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,description TEXT,"
                    + "muscle_group_id INTEGER DEFAULT  1, FOREIGN KEY(muscle_group_id) REFERENCES muscle_groups(_id)"
                    + " ON DELETE SET DEFAULT ON UPDATE CASCADE )");

            // SELECT *, 1 relies on the old exercises table having exactly _id, name and
            // description in that order. Every existing exercise lands in group 1.
            String sql = "INSERT INTO exercises"
                    + " SELECT *, 1 AS muscle_group_id"
                    + " FROM exercises_temporary";
            db.execSQL(sql);

            db.execSQL("DROP TABLE exercises_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }


        /* ########## PERFORMANCES TABLE ########## */
        // Add "session duration" column into performances table
        db.execSQL("ALTER TABLE performances ADD COLUMN session_duration INTEGER DEFAULT  0 ");
    }

    /**
     * Step 7 rebuilds session_exercises and performances, then moves predefined exercises into
     * their own table under shifted ids, behind the all_exercises view.
     */
    private void rebuildPerformancesAndSessionExercises(SQLiteDatabase db) {
        /* ########## SESSION_EXERCISES TABLE ########## */

        /* 1. Recreate the table of session_exercises */
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");

            db.execSQL("CREATE TEMPORARY TABLE session_exercises_temporary"
                    + " AS SELECT * FROM "
                    + "session_exercises");

            db.execSQL("DROP TABLE "
                    + "session_exercises");

            String sql = "CREATE TABLE session_exercises ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id_session INTEGER,"
                    + "id_exercise INTEGER,"
                    + "position INTEGER,"
                    + "nb_reps TEXT,"
                    + "nb_sets INTEGER,"
                    + "rest_time_between_sets TEXT,"
                    + "rest_time_end_of_exercise INTEGER,"
                    + "loads TEXT,"
                    + "type INTEGER DEFAULT 0,"
                    + "countdown INTEGER DEFAULT 0"
                    + ", FOREIGN KEY(id_session) REFERENCES sessions(_id)"
                    + " ON DELETE CASCADE"
                    + " ON UPDATE CASCADE"
                    + " )";
            db.execSQL(sql);

            db.execSQL("INSERT INTO session_exercises SELECT * FROM session_exercises_temporary");

            db.execSQL("DROP TABLE session_exercises_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }


        /* ########## PERFORMANCES TABLE ########## */
        /* 2. Recreate the table of performances with the session_duration column after the date */
        String[] cols = new String[]{"_id",
                "date",
                "session_duration",
                "id_session_exercice",
                "id_session",
                "id_exercise",
                "position",
                "type",
                "countdown",
                "reps_goal",
                "reps_done",
                "loads_goal",
                "loads_done"
        };

        // Step 6 appended session_duration at the end of performances, so a plain SELECT * would
        // put values into the wrong columns. Naming cols on both sides moves each value by name
        // into the new order, with session_duration after date.
        try {
            db.execSQL("PRAGMA foreign_keys = OFF");
            db.execSQL("BEGIN TRANSACTION");

            db.execSQL("CREATE TEMPORARY TABLE performances_temporary"
                    + " AS SELECT * FROM "
                    + "performances");

            db.execSQL("DROP TABLE "
                    + "performances");

            String sql = "CREATE TABLE performances ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "date INTEGER,"
                    + "session_duration INTEGER DEFAULT " + " 0 ,"
                    + "id_session_exercice INTEGER,"
                    + "id_session INTEGER,"
                    + "id_exercise INTEGER,"
                    + "position INTEGER,"
                    + "type INTEGER,"
                    + "countdown INTEGER,"
                    + "reps_goal TEXT,"
                    + "reps_done TEXT,"
                    + "loads_goal TEXT,"
                    + "loads_done TEXT,"
                    + " FOREIGN KEY(id_session) REFERENCES "
                    + "sessions"
                    + "(_id)"
                    + " ON DELETE CASCADE"
                    + " ON UPDATE CASCADE"
                    + " )";
            // This performances table keeps only the foreign key on sessions; step 11 adds the key
            // on exercises again.
            db.execSQL(sql);


            db.execSQL("INSERT INTO performances"
                    + " (" + joinColumnNames(cols) + ")"
                    + " SELECT " + joinColumnNames(cols) + " FROM "
                    + "performances_temporary");

            db.execSQL("DROP TABLE "
                    + "performances_temporary");
        } finally {
            db.execSQL("COMMIT");
            db.execSQL("PRAGMA foreign_keys = ON");
        }


		/* ########## PREDEFINED_EXERCISES TABLE ########## */
        // Add the predefined_exercises table, and import data
        HerculeContract.PredefinedExercisesContract.createTable(db);
        // currentVersion is 7 here, but importPredefinedExercises does not read it.
        importPredefinedExercises(db);


        // ########## TRIGGER ##########
        // Recreate the delete triggers of the exercises tables
        recreateExerciseTriggers(db);

        // ########## ALL_EXERCISES VIEW ##########
        // Recreate views
        recreateAllExercisesView(db);
    }

    /**
     * Step 8 deletes every performance and leaves sessions and exercises as they are.
     */
    private void deletePerformances(SQLiteDatabase db) {
        final String sql = "DELETE FROM performances";
        db.execSQL(sql);
    }

    /**
     * Fills description and picture of the rows of exercises below the shift from the predefined
     * data. Rows whose id is not found in that data are not touched.
     */
    private void fillExerciseDescriptionsAndPictures(SQLiteDatabase db) {
        notifyMessage(context.getString(R.string.deleting_obsolete));
        try {
            // Get predefined exercises
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedExercise> exercises = dataLoader.getExercises();

            // ===== Update the descriptions and pictures =====

            // Query the exercises that are not custom ones
            Cursor cursor = db.query("exercises", new String[]{
                            "_id",
                            "description",
                            "picture"},
                    "_id < ?",
                    new String[]{String.valueOf(4611686018427387903L)},
                    null, null, null);


            // Update each exercise found among the predefined exercises
            if (cursor != null) {
                // Progress is based on the rows the query returned, not on the length of the
                // predefined list.
                int totalCount = cursor.getCount();
                if (totalCount > 0) {
                    int itemCount = 0;

                    // One ContentValues is reused and cleared before each update, so each update
                    // writes a single column.
                    ContentValues values = new ContentValues();
                    while ((cursor.moveToNext())) {
                        final String description = cursor.getString(cursor.getColumnIndex("description"));
                        final String picture = cursor.getString(cursor.getColumnIndex("picture"));
                        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        final LocalizedExercise exercise = findExerciseById(exercises, id);
                        if (exercise != null) {
                            // Update the description if it is empty. If it is not empty then to not override a custom description
                            if (description == null || description.length() <= 0) {
                                values.clear();
                                values.put("description", exercise.getDescription());
                                db.update("exercises", values,
                                        "_id = ?",
                                        new String[]{String.valueOf(id)});
                            }

                            // Update the picture if it is empty or a resource one. Otherwise do not override a custom picture
                            if (picture == null || picture.startsWith("android.resource")) {
                                // A null picture URL in the predefined data leaves the stored
                                // picture as it is, even when that picture is missing.
                                final String pictureUrl = exercise.getPictureUrl();
                                if (pictureUrl != null) {
                                    values.clear();
                                    values.put("picture", pictureUrl);
                                    db.update("exercises", values,
                                            "_id = ?",
                                            new String[]{String.valueOf(id)});
                                }
                            }
                        }

                        itemCount++;

                        // Update progress
                        int progress = (int) ((itemCount / (float) totalCount) * 100);
                        notifyProgress(progress);
                    }
                }
                cursor.close();
            }
        } catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes equipment for every predefined exercise by _id. Only update is used, so ids with no
     * row in exercises are skipped rather than inserted.
     */
    private void fillExerciseEquipment(SQLiteDatabase db) {
        notifyMessage(context.getString(R.string.deleting_obsolete));
        try {
            // Get predefined exercises
            final PredefinedDataLoader dataLoader = PredefinedDataLoader.getInstance(context, R.raw.predefined_data_loader);
            final List<LocalizedExercise> exercises = dataLoader.getExercises();

            // ===== Update the equipment =====

            int totalCount = exercises.size();
            int itemCount = 0;

            for (LocalizedExercise exercise : exercises) {
                final ContentValues exerciseValues = new ContentValues();
                // _id is set to the same value it is matched on, so the update leaves it
                // unchanged.
                exerciseValues.put("_id", exercise.getId());
                itemCount++;
                exerciseValues.put("equipment", exercise.getEquipment());
                db.update("exercises", exerciseValues,
                        "_id=?",
                        new String[]{String.valueOf(exercise.getId())});

                // Update progress
                int progress = (int) ((itemCount / (float) totalCount) * 100);
                notifyProgress(progress);
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper so the database is not open while its file is replaced, then copies the
     * backup over Hercule.db. Returns false only on IOException; any other exception reaches the
     * caller. The next open reads the restored file's version, so a backup from an older version
     * goes through onUpgrade at that point.
     */
    public boolean restoreFromBackup(Uri backupUri) {
        this.close();
        try {
            DatabaseBackup.restore(context, backupUri, context.getDatabasePath("Hercule.db"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callbacks arrive synchronously on the thread opening the database. onFinished ends every
     * create and upgrade run, and on a failed upgrade onError comes just before it.
     */
    public interface ProgressListener {
        void onMessage(String message);

        /**
         * Values run from 0 to 100, but they do not rise steadily over a whole create or upgrade,
         * because each import restarts its own count.
         */
        void onProgress(int value);

        void onFinished();

        /**
         * errorMessage is the exception's getMessage and may be null.
         */
        void onError(File autoBackupFile, String errorMessage);
    }
}
