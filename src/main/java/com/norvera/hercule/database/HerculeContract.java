package com.norvera.hercule.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class HerculeContract {

    /**
     * Base of every table URI below; each nested class appends its own path segment with
     * Uri.withAppendedPath.
     */
    public static final Uri contentUri = Uri.parse("content://com.norvera.hercule");

    /**
     * Makes the next auto-assigned _id of an AUTOINCREMENT table equal next_value. The table must
     * already exist and be empty, and every column must be nullable or have a default, because a
     * row is inserted with DEFAULT VALUES.
     */
    private static void resetSequence(SQLiteDatabase db, String table, long next_value) {

        // When you create a table with AUTOINCREMENT, SQLite will create a system table called sqlite_sequence. This is a special table that keeps track of the status of AUTOINCREMENT values.
        db.execSQL("INSERT INTO " + table + " DEFAULT VALUES"); // add a row to sqlite_sequence with the new name
        // The UPDATE only finds a row because the insert above has just created the table's
        // sqlite_sequence entry. With next_value = Long.MAX_VALUE / 2 = 4611686018427387903, seq
        // becomes 4611686018427387902, so the next insert gets 4611686018427387903.
        db.execSQL("UPDATE sqlite_sequence SET seq = " + (next_value - 1) + " WHERE name = \"" + table + "\"");
        // Removes the placeholder row. DELETE does not lower sqlite_sequence, so the raised
        // counter survives.
        db.execSQL("DELETE FROM " + table);
    }

    public static class VersionContract {
        /**
         * Only a URI; no table is created for it here.
         */
        public static final Uri uri =
                Uri.withAppendedPath(contentUri, "version");
    }

    public static class SessionsContract implements BaseColumns {

        public static final Uri uri =
                Uri.withAppendedPath(contentUri, "sessions");

        public static void createTable(SQLiteDatabase db) {
            // The ON DELETE and ON UPDATE actions only take effect while SQLite foreign key
            // enforcement is switched on for the connection.
            db.execSQL("CREATE TABLE " + "sessions" +
                    " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT," +
                    "description TEXT," +
                    "id_sessions_group INTEGER DEFAULT 1" +
                    ","
                    + " FOREIGN KEY (id_sessions_group) REFERENCES sessions_groups(_id) ON DELETE SET DEFAULT ON UPDATE CASCADE "
                    + ")");
            /*
            When a sessions group is deleted, its sessions get the default id_sessions_group (1).
            When a sessions group's _id is updated, the update cascades to its sessions.
             */
            resetSequence(db, "sessions", Long.MAX_VALUE / 2);
        }

        /**
         * Create the legacy "sessions" table that doesn't use the foreign key "id_sessions_group"
         * @param db database
         */
        public static void createLegacyTable(SQLiteDatabase db) {
            // Same columns as createTable except id_sessions_group. It resets the sequence to the
            // same value, so ids from either schema start in the same range.
            db.execSQL("CREATE TABLE " + "sessions" +
                    " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT," +
                    "description TEXT" +
                     " )"
            );
            resetSequence(db, "sessions", Long.MAX_VALUE / 2);
        }
    }

    /**
     * Both this class and PredefinedExercisesContract build their DDL with the inherited
     * createExercisesTableSql, given only the table name, so the two tables share one column
     * layout.
     */
    public static class ExercisesContract extends com.norvera.hercule.database.ExercisesTable {

        public static final Uri uri =
                Uri.withAppendedPath(contentUri, "exercises");

        /**
         * This returns the CREATE TABLE statement for exercises. It builds the
         * same text that createTable executes.
         */
        public static String getCreateSql() {
            // Returns only the text; executing it directly skips the resetSequence step that
            // createTable adds, so ids would then start at 1.
            return createExercisesTableSql("exercises");
        }

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(createExercisesTableSql("exercises"));
            resetSequence(db, "exercises", Long.MAX_VALUE / 2);
        }

        /**
         * Fires before each exercises row is deleted and removes the session_exercises and
         * performances rows whose id_exercise equals that row's _id. These rows go even when
         * foreign key enforcement is off.
         */
        public static String deleteTriggerSql = "CREATE TRIGGER onDeleteOnExercisesTable BEFORE DELETE ON exercises FOR EACH ROW " +
                "BEGIN " +
                "DELETE FROM session_exercises WHERE id_exercise = OLD._id; " +
                "DELETE FROM performances WHERE id_exercise = OLD._id; " +
                "END;";
    }

    public static class PredefinedExercisesContract extends com.norvera.hercule.database.ExercisesTable {

        public static final Uri uri =
                Uri.withAppendedPath(contentUri, "predefined_exercises");

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(createExercisesTableSql("predefined_exercises"));
            resetSequence(db, "predefined_exercises", Long.MAX_VALUE / 2);
        }

        /**
         * Same body as the exercises trigger but attached to predefined_exercises. It carries its
         * own trigger name because SQLite trigger names must be unique within a schema.
         */
        public static String deleteTriggerSql = "CREATE TRIGGER onDeleteOnPredefinedExercisesTable BEFORE DELETE ON predefined_exercises FOR EACH ROW " +
                "BEGIN " +
                "DELETE FROM session_exercises WHERE id_exercise = OLD._id; " +
                "DELETE FROM performances WHERE id_exercise = OLD._id; " +
                "END;";
    }

    static public class SessionExercisesContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "session_exercises");
        /**
         * The defaults are kept as strings so they can be concatenated straight into the DDL.
         * PerformancesContract reuses defaultSupersetId, so both tables agree on it.
         */
        public static final String defaultSupersetId = String.valueOf(0);
        public static final String defaultSupersetType = String.valueOf(0);
        public static final String defaultSupersetCountdown = String.valueOf(1200);
        /**
         * Neither a createTable method nor a resetSequence call exists for this table, so its ids
         * start at 1 under normal AUTOINCREMENT. Deleting an exercise, or changing its _id,
         * cascades here through the id_exercise key.
         */
        public static final String createSql = "CREATE TABLE session_exercises" +
                " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_session INTEGER," +
                "id_exercise INTEGER," +
                "position INTEGER," +
                "nb_reps TEXT," +
                "nb_sets INTEGER," +
                "rest_time_between_sets TEXT," +
                "rest_time_end_of_exercise INTEGER," +
                "loads TEXT," +
                "type INTEGER DEFAULT 0," +
                "countdown INTEGER DEFAULT 0," +
                "id_superset INTEGER DEFAULT " + defaultSupersetId + "," +
                "superset_type INTEGER DEFAULT " + defaultSupersetType + "," +
                "superset_countdown INTEGER DEFAULT " + defaultSupersetCountdown +
                ", FOREIGN KEY(id_session) REFERENCES " + "sessions" + "(_id) ON DELETE CASCADE ON UPDATE CASCADE" + // deleting a session deletes its rows here
                " , FOREIGN KEY(id_exercise) REFERENCES " + "exercises" + "(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
                " )";
    }

    static public class PerformancesContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "performances");
        /**
         * superset_countdown defaults to 0 here, unlike the 1200 used in session_exercises.
         */
        public static final String defaultSupersetType = String.valueOf(0);
        public static final String defaultSupersetCountdown = String.valueOf(0);
        /**
         * id_session_exercice has no foreign key, so removing a session_exercises row leaves its
         * performances rows in place. Only deletions of a session or an exercise cascade here.
         */
        public static final String createSql = "CREATE TABLE performances" +
                " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date INTEGER," +
                "session_duration INTEGER DEFAULT  0 ," +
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
                "id_superset INTEGER DEFAULT " + SessionExercisesContract.defaultSupersetId + "," +
                "superset_type INTEGER DEFAULT " + defaultSupersetType + "," +
                "superset_countdown INTEGER DEFAULT " + defaultSupersetCountdown + "," +
                "duration_done TEXT DEFAULT  0 " +
                ", FOREIGN KEY(id_session) REFERENCES " + "sessions" + "(_id) ON DELETE CASCADE ON UPDATE CASCADE" + // deleting a session deletes its rows here
                " , FOREIGN KEY(id_exercise) REFERENCES " + "exercises" + "(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
                " )";
    }

    public static class MuscleGroupsContract implements BaseColumns {

        public static final Uri uri =
                Uri.withAppendedPath(contentUri, "muscle_groups");
        /**
         * A separate nested path under muscle_groups, distinct from uri.
         */
        public static final Uri exercisesUri =
                Uri.withAppendedPath(contentUri, "muscle_groups/exercises");

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + "muscle_groups" +
                            " (" +
                            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "name TEXT"
                            + ")");
            // Raises the id counter as for the other main tables, so auto-assigned muscle group
            // ids start at 4611686018427387903.
            resetSequence(db, "muscle_groups", Long.MAX_VALUE / 2);
        }
    }

    static public class SessionsGroupsContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "sessions_groups");

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + "sessions_groups" +
                            " (" +
                            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "name TEXT" +
                            ")");
            // Once this runs, auto-assigned group ids start at 4611686018427387903. A row with _id
            // 1, the default that sessions.id_sessions_group points to, exists only if it is
            // inserted with that explicit _id.
            resetSequence(db, "sessions_groups", Long.MAX_VALUE / 2);
        }
    }

    static public class SessionsNotesContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "sessions_notes");

        public static void createTable(SQLiteDatabase db) {
            // No resetSequence call follows, so note ids start at 1. Notes are deleted along with
            // their session.
            db.execSQL("CREATE TABLE " + "sessions_notes" +
                    " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id_session INTEGER," +
                    "date INTEGER," +
                    "note TEXT" +
                    ", FOREIGN KEY(id_session) REFERENCES " + "sessions" + "(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
                    " )"
            );
        }
    }

    public static class UserProfileContract implements BaseColumns {
        /**
         * A string so it can be concatenated into createSql; the other column defaults are written
         * inline.
         */
        public static final String defaultGoal = String.valueOf(0);
        public static final String createSql = "CREATE TABLE user_profile" +
                " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "age INTEGER DEFAULT 25," +
                "height INTEGER DEFAULT 170," +
                "sex INTEGER DEFAULT 0," +
                "goal INTEGER DEFAULT " + defaultGoal + "," +
                "muscle_mass_unit INTEGER DEFAULT 0," +
                "body_fat_unit INTEGER DEFAULT 1," +
                "body_water_unit INTEGER DEFAULT 1," +
                "bone_mass_unit INTEGER DEFAULT 0," +
                "user_body_mass_reference_id INTEGER DEFAULT 0" +
                ")";

        public static final Uri uri =
                Uri.withAppendedPath(contentUri, "user_profile");

        public static void createTable(SQLiteDatabase db) {
            // Executes the same createSql text that is public on this class, without a sequence
            // reset.
            db.execSQL(createSql);
        }
    }

    static public class UserBodyMassContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "user_body_mass");

        public static void createTable(SQLiteDatabase db) {
            // Every measurement column defaults to 0, so a row inserted with only a date reads
            // zeros for all the others.
            db.execSQL(
                    "CREATE TABLE " + "user_body_mass" +
                            " (" +
                            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "date INTEGER," +
                            "weight FLOAT DEFAULT 0," +
                            "muscle_mass FLOAT DEFAULT 0," +
                            "body_fat FLOAT DEFAULT 0," +
                            "body_water FLOAT DEFAULT 0," +
                            "bone_mass FLOAT DEFAULT 0" +
                            ")");
        }
    }

    static public class UserBodyMeasurementsContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "user_body_measurements");

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user_body_measurements" +
                    " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "date INTEGER," +
                    "neck FLOAT DEFAULT 0," +
                    "shoulders FLOAT DEFAULT 0," +
                    "chest FLOAT DEFAULT 0," +
                    "biceps_left FLOAT DEFAULT 0," +
                    "biceps_right FLOAT DEFAULT 0," +
                    "forearm_left FLOAT DEFAULT 0," +
                    "forearm_right FLOAT DEFAULT 0," +
                    "wrist_left FLOAT DEFAULT 0," +
                    "wrist_right FLOAT DEFAULT 0," +
                    "waist FLOAT DEFAULT 0," +
                    "hips FLOAT DEFAULT 0," +
                    "thigh_left FLOAT DEFAULT 0," +
                    "thigh_right FLOAT DEFAULT 0," +
                    "calf_left FLOAT DEFAULT 0," +
                    "calf_right FLOAT DEFAULT 0," +
                    "ankle_left FLOAT DEFAULT 0," +
                    "ankle_right FLOAT DEFAULT 0" +
                    ")"
            );
        }
    }

    static public class RemindersContract implements BaseColumns {

        static public final Uri uri =
                Uri.withAppendedPath(contentUri, "reminders");

        public static void createTable(SQLiteDatabase db) {
            // Reminder rows are deleted with their session through the id_session cascade, and
            // their ids start at 1 since no sequence reset follows.
            db.execSQL("CREATE TABLE " + "reminders" +
                    " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id_session INTEGER," +               // Id of the corresponding session
                    "start_date INTEGER DEFAULT 0," +              // Set a definite start date
                    "end_date INTEGER DEFAULT 0," +                // Set a definite end date
                    "frequency INTEGER DEFAULT 0," +               // 0 -> every day, 1 -> selected days, x -> every x weeks
                    "days TEXT DEFAULT 0," +                       // If frequency > 0, choose days to fire
                    "time TEXT DEFAULT 1100," +
                    "enabled INTEGER DEFAULT 0," +                 // To enable/disable the alarm
                    "type INTEGER DEFAULT 0" +

                    ", FOREIGN KEY (id_session) REFERENCES " + "sessions" + "(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
                    " )");
        }
    }
}
