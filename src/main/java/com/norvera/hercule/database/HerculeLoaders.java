package com.norvera.hercule.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Static builders for the loaders and direct SQL helpers that sit on top of the content provider.
 */
public class HerculeLoaders {

    // Turns the keyword into a GLOB pattern matching each letter with or without accent, in any case
    private static String toAccentInsensitivePattern(String keyword) {
        if (keyword == null) return null;

        final String[] accents = new String[]{
                "[aáàâäAÁÀÂÄ]", "[bB]", "[cçCÇ]", "[dD]", "[eèéêëEÈÉÊË]", "[fF]", "[gG]", "[hH]",
                "[iìíïîIÌÍÏÎ]", "[jJ]", "[kK]", "[lL]", "[mM]", "[nñNÑ]", "[oòóôöOÒÓÔÖ]", "[pP]",
                "[qQ]", "[rR]", "[sS]", "[tT]", "[uúùûüUÙÚÛÜ]", "[vV]", "[wW]", "[xX]", "[yýYÝ]", "[zZ]"
        };

        StringBuilder output = new StringBuilder();
        String chars = keyword.toLowerCase();
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            // Letters outside this set, such as spaces or digits, are copied as they are. A letter
            // found here but missing from the accents table produces nothing.
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁÀÂÄÇÈÉÊËÌÍÏÎÑÒÓÔÖÙÚÛÜáàâäçèéêëìíïîñòóôöùúûüý".indexOf(c) != -1) {
                for (String accent : accents)
                    if (accent.indexOf(c) != -1) {
                        // For example, "Café" lowercases to "café" and becomes
                        // "[cçCÇ][aáàäAÁÀÄ][fF][eèéêëEÈÉÊË]".
                        output.append(accent);
                        break;
                    }
            } else
                output.append(c);

        }
        // A space turns into "*", so every word of the keyword must appear in order, with any text
        // allowed between words.
        return output.toString().replace(' ', '*');
    }

    /**
     * Returns a [CursorLoader], which retrieves all the exercises with their muscle group
     * that match the [searchString].
     *
     * @param context      Context The application's environment.
     * @param searchString The searched text, or null to retrieve all the exercises.
     */
    public static CursorLoader createExerciseSearchLoader(Context context,
                                                          String searchString) {
        // Prepare the [String] to find
        String toAccentInsensitivePattern = toAccentInsensitivePattern(searchString);

        String selection;
        String[] selectionArgs;

        if (toAccentInsensitivePattern == null) {
            selection = null;
            selectionArgs = null;
        } else {
            selection = "exercises_name GLOB ?";
            // Wrapping the pattern in "*" makes it match anywhere inside the name, not only at the
            // start.
            selectionArgs = new String[]{"*" + toAccentInsensitivePattern + "*"};
        }

        return new CursorLoader(context,
                HerculeContract.MuscleGroupsContract.exercisesUri,
                new String[]{
                        "muscle_groups._id AS muscle_groups__id",
                        "muscle_groups.name AS muscle_groups_name",
                        "exercises._id AS exercises__id",
                        "exercises.name AS exercises_name",
                        "exercises.description",
                        "exercises.muscle_group_id",
                        "exercises.picture"
                },
                selection,
                selectionArgs,
                "exercises_name COLLATE UNICODE ASC"
        );
    }

    /**
     * Returns a Loader instance retrieves the number of completed sessions.
     *
     * @param context The application's environment.
     */
    public static CursorLoader createSessionsCountLoader(Context context) {
        // With the sessions_count URI, the provider returns one grouped row per recorded date, so
        // the cursor's row count equals the number of sessions.
        return new CursorLoader(context,
                Uri.withAppendedPath(
                        HerculeContract.PerformancesContract.uri,
                        "sessions_count"),
                null,
                null,
                null,
                null
        );
    }

    /**
     * Returns a [CursorLoader], which retrieves all the exercises of this session
     *
     * @param sessionId the id of the session
     */
    public static CursorLoader createSessionExercisesLoader(Context context, long sessionId) {
        String[] projection = new String[]{
                "name",
                "description",
                "picture",
                "session_exercises._id",
                "id_session",
                "id_exercise",
                "nb_sets",
                "nb_reps",
                "position",
                "rest_time_between_sets",
                "rest_time_end_of_exercise",
                "loads",
                "type",
                "countdown",
                "id_superset",
                "superset_type",
                "superset_countdown"
        };

        // Sorting by "position" follows the contiguous order that updatePositions maintains.
        return new CursorLoader(context,       // Parent activity context
                Uri.withAppendedPath(
                        HerculeContract.SessionExercisesContract.uri,
                        "id_session/" + String.valueOf(sessionId)),     // Table to query
                projection, // Projection to return
                null,               // No selection clause
                null,           // No selection arguments
                "position"   // Sort order
        );
    }

    /**
     * Returns a [CursorLoader], which retrieves all the sets that have been entered for a session on its last date.
     *
     * @param context The application's environment.
     */
    public static Loader<Cursor> createPerformancesLoader(Context context, long sessionId) {
        // Select the last date when perf for the session id
        ContentResolver contentResolver = context.getContentResolver();
        Uri performancesUri = HerculeContract.PerformancesContract.uri;
        // The sort string carries "LIMIT 1", so only the most recent date comes back.
        Cursor dateCursor = contentResolver.query(
                performancesUri,
                new String[]{"date"},
                "id_session=?",
                new String[]{String.valueOf(sessionId)},
                "date DESC LIMIT 1 "
        );

        // "0" is the fallback when the session has no dates, so the loader then returns no rows,
        // unless performances actually store date 0.
        String dateSelectionArgs = "0";
        if (dateCursor != null) {
            if (dateCursor.moveToFirst()) {
                dateSelectionArgs = dateCursor.getString(dateCursor.getColumnIndex("date"));
                if (dateSelectionArgs == null || dateSelectionArgs.length() == 0)
                    dateSelectionArgs = "0";
            }
            dateCursor.close();
        }

        return new CursorLoader(context,
                Uri.withAppendedPath(
                        performancesUri,
                        "id_session/" + sessionId
                ),
                null,
                "date=?",
                new String[]{dateSelectionArgs},
                "position ASC "
        );
    }

    /**
     * Writes straight to the database without going through the provider, so no content observers
     * are notified of the change.
     */
    public static void updateSessionDate(long sessionId, long oldDate, long newDate) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Moves the performances and notes of one session occurrence to a new date. The two
        // statements do not run in a transaction, so a failure between them leaves the dates
        // mismatched.
        db.execSQL("UPDATE performances"
                + " SET date = " + newDate
                + " WHERE date = " + oldDate
                + " AND id_session = " + sessionId
        );

        db.execSQL("UPDATE sessions_notes"
                + " SET date = " + newDate
                + " WHERE date = " + oldDate
                + " AND id_session = " + sessionId
        );
    }

}
