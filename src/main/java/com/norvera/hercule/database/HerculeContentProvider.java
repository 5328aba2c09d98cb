/*
 * Exposes the app's SQLite tables to the rest of the app through a ContentProvider. A static
 * UriMatcher turns each path pattern into an integer code, and query, insert, update and delete
 * each switch on that code to pick a table and a where-clause, usually taking the row id from the
 * last path segment. All four methods are synchronized and share the DatabaseHelper and
 * ContentResolver that onCreate sets up. Every write notifies its own URI and, for some codes,
 * related URIs such as the sessions statistics URI or the muscle-group/exercises join, so that
 * cursors registered in query refresh. Deleting exercises also renumbers the remaining positions
 * in each affected session.
 */
package com.norvera.hercule.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;


import java.util.ArrayList;

public class HerculeContentProvider extends ContentProvider {

    /**
     * The authority string is parsed into a Uri only so that its toString() can be passed as the
     * authority for every pattern registered below.
     */
    public static final Uri AUTHORITY = Uri.parse("com.norvera.hercule");
    // Watched by the statistics list (SessionsListFragment.sessionsUri)
    private static final Uri sessionsUri = Uri.withAppendedPath(HerculeContract.PerformancesContract.uri, "sessions");
    /**
     * The integer codes are what the four CRUD methods switch on, so renumbering one here means
     * changing every switch that uses it.
     */
    private static final UriMatcher URI_MATCHER;
    private DatabaseHelper databaseHelper;
    private ContentResolver contentResolver;

    // Associate the parts of the URI with an integer code
    static {
        // NO_MATCH (-1) is returned for unregistered URIs; query and delete then throw, while
        // update returns 0 and insert returns null.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "version", 0);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions", 1);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions/#", 2);
        // Literal segments such as "sessions_groups" never collide with "sessions/#" because "#"
        // only matches a run of digits.
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions/sessions_groups/#", 3);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "exercises", 4);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "exercises/#", 5);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "session_exercises", 6);
        // "id_session" is not numeric, so this pattern and "session_exercises/#" cannot both match
        // one URI, whatever their registration order.
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "session_exercises/id_session/#", 8);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "session_exercises/#", 7);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances", 9);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/#", 10);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/sessions", 11);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/id_session_exercice/#", 13);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/id_session/#", 14);
        // DISTINCT is a literal path segment here; query reads it as code 15 and applies
        // setDistinct itself.
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/id_exercise/DISTINCT/id_session/#", 15);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/sessions_count", 16);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "performances/id_exercise/#", 12);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "muscle_groups", 17);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "muscle_groups/#", 20);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions_groups", 18);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions_groups/#", 19);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "muscle_groups/exercises", 21);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions_notes", 22);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "sessions_notes/#", 23);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "user_profile", 24);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "user_profile/#", 25);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "user_body_mass", 26);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "user_body_mass/#", 27);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "user_body_measurements", 28);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "user_body_measurements/#", 29);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "reminders", 30);
        URI_MATCHER.addURI(HerculeContentProvider.AUTHORITY.toString(), "reminders/#", 31);
    }

    /**
     * Update the positions of the exercises in the session specified
     */
    private void updatePositions(SQLiteDatabase database, long idSession) {
        // We update the "position" column in the "session_exercises" table in order to assign the correct row number
        // after having deleted one or more exercises of the session
        String[] projection = {"_id", "position"};
        // The session id is concatenated into the clause rather than bound, so only rows of this
        // session are read, in ascending position order.
        String selection = "id_session=" + idSession;
        String sorting = projection[1];

        Cursor query = database.query("session_exercises",
                projection, selection, null, null, null, sorting);

        // Placing the cursor before the first row lets the loop's first moveToNext land on row 0.
        query.moveToPosition(-1);

        // Each row's 0-based index in the sorted result becomes its new position: positions 0, 2,
        // 3 left after a delete become 0, 1, 2.
        while (query.moveToNext()) {
            int position = query.getInt(query.getColumnIndex("position"));
            int index = query.getPosition();

            // Only rows whose stored position differs from their index are written; in the 0, 2, 3
            // example the rows at 2 and 3 are updated and the row at 0 is not.
            if (position != index) {
                // This row must be updated!
                long idLine = query.getLong(query.getColumnIndex("_id"));
                ContentValues values = new ContentValues();
                values.put("position", index);
                String whereClause = "_id=" + idLine;

                database.update("session_exercises", values, whereClause, null);
            }
        }

        query.close();
    }

    /**
     * Delete one or many rows in the database
     */
    @SuppressLint("Range")
    @Override
    public synchronized int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // For collection URIs such as "sessions" this is the table name, not an id; only the cases
        // that match a "#" pattern use it.
        String id = uri.getLastPathSegment();

        int numRows = 0;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Codes without a case here, such as 10 or 23, fall to the default and throw.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                numRows = database.delete("sessions", selection, selectionArgs);
                break;

            case 2:
                // The id condition is always applied; a caller selection is ANDed to it, and
                // selectionArgs are passed only when such a selection exists.
                if (TextUtils.isEmpty(selection))
                    numRows = database.delete("sessions", "_id=" + id, null);
                else
                    numRows = database.delete("sessions", "_id=" + id + " and " + selection, selectionArgs);
                break;

            case 6:
                numRows = database.delete("session_exercises", selection, selectionArgs);
                break;

            // Codes 7 and 5 share the renumbering logic, and the inner switch picks which rows to
            // delete.
            case 7:
            case 5:
                // Update positions in the sessions that contained the deleted exercise
                // "idsSessionToUpdate" will contain the id of sessions that must be updated
                ArrayList<Long> idsSessionToUpdate = new ArrayList<>();

                switch (URI_MATCHER.match(uri)) {
                    // The ids of the sessions that reference the exercise are read before the
                    // delete, while the session_exercises rows still point at it.
                    case 5:
                        // We are trying to delete an exercise from the database
                        String whereArg = "id_exercise=" + id;

                        // Select sessions where the exercise existed
                        Cursor query = database.query(
                                "session_exercises",
                                new String[]{"id_session"},
                                whereArg,
                                null,
                                null,
                                null,
                                null
                        );

                        if (query != null) {

                            query.moveToPosition(-1);

                            while (query.moveToNext()) {
                                // An exercise used twice in one session adds that session id
                                // twice; the second updatePositions call then finds nothing left
                                // to change.
                                idsSessionToUpdate.add(query.getLong(query.getColumnIndex("id_session")));
                            }

                            query.close();
                        }

                        if (TextUtils.isEmpty(selection))
                            numRows = database.delete("exercises", "_id=" + id, null);
                        else
                            numRows = database.delete("exercises", "_id=" + id + " and " + selection, selectionArgs);

                        break;

                    // Reads the owning session of this session_exercises row before deleting it,
                    // since the row can't be looked up afterwards.
                    case 7:
                        // We are trying to delete an exercise of a session
                        String whereClause = "_id=" + id;

                        // Select sessions where the exercise existed
                        Cursor query2 = database.query(
                                "session_exercises",
                                new String[]{"id_session"},
                                whereClause,
                                null,
                                null,
                                null,
                                null
                        );

                        if (query2 != null) {

                            query2.moveToPosition(-1);

                            while (query2.moveToNext()) {
                                idsSessionToUpdate.add(query2.getLong(query2.getColumnIndex("id_session")));
                            }

                            query2.close();
                        }

                        if (TextUtils.isEmpty(selection))
                            numRows = database.delete("session_exercises", whereClause, null);
                        else {
                            whereClause += " and " + selection;
                            numRows = database.delete("session_exercises", whereClause, selectionArgs);
                        }
                        break;
                }

                // Positions are recomputed only when the delete removed at least one row, so a
                // delete that matches nothing leaves every session untouched.
                if (numRows > 0) {
                    for (Long idSession : idsSessionToUpdate) {
                        // Update positions in the session
                        updatePositions(database, idSession);
                    }
                }

                break;

            case 9:
                numRows = database.delete("performances", selection, selectionArgs);
                break;

            // Long.valueOf returns a Long, which is unboxed for the != comparison, so the check
            // compares numbers; a segment too long for a long throws NumberFormatException.
            case 19:
                // The sessions groups 1 and 2 are never deleted
                if (Long.valueOf(uri.getLastPathSegment()) != 1L &&
                        Long.valueOf(uri.getLastPathSegment()) != 2L) {
                    // For ids 1 and 2 nothing is deleted and numRows stays 0, yet the
                    // notifications below are still sent.
                    if (TextUtils.isEmpty(selection))
                        numRows = database.delete("sessions_groups", "_id=" + id, null);
                    else
                        numRows = database.delete("sessions_groups", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            case 20:
                // The muscle group 1 is never deleted
                if (Long.valueOf(uri.getLastPathSegment()) != 1L) {
                    if (TextUtils.isEmpty(selection))
                        numRows = database.delete("muscle_groups", "_id=" + id, null);
                    else
                        numRows = database.delete("muscle_groups", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            case 22:
                // Without a selection these four codes delete nothing and return 0, so an empty
                // selection never empties the table.
                if (!TextUtils.isEmpty(selection))
                    numRows = database.delete("sessions_notes", selection, selectionArgs);
                break;

            case 26:
                if (!TextUtils.isEmpty(selection))
                    numRows = database.delete("user_body_mass", selection, selectionArgs);
                break;

            case 28:
                if (!TextUtils.isEmpty(selection))
                    numRows = database.delete("user_body_measurements", selection, selectionArgs);
                break;

            case 30:
                if (!TextUtils.isEmpty(selection))
                    numRows = database.delete("reminders", selection, selectionArgs);
                break;

            default:
                // Thrown both for unregistered URIs and for registered codes that have no delete
                // case.
                throw new IllegalArgumentException("Unable to compute this request: " + uri);

        }

        // The requested URI is notified even when no row was removed.
        contentResolver.notifyChange(uri, null);

        // Deleting a session or a sessions group refreshes the statistics list; muscle-group and
        // exercise deletes refresh the joined exercise list only when rows were removed.
        switch (URI_MATCHER.match(uri)) {
            case 2:
            case 19:
                contentResolver.notifyChange(sessionsUri, null);
                break;
            case 20:
                if (numRows > 0)
                    contentResolver.notifyChange(HerculeContract.MuscleGroupsContract.exercisesUri, null);
                break;
            case 5:
                // The sessions URI is notified on every exercise delete, because renumbering may
                // have changed session_exercises rows.
                contentResolver.notifyChange(HerculeContract.SessionsContract.uri, null);
                if (numRows > 0)
                    contentResolver.notifyChange(HerculeContract.MuscleGroupsContract.exercisesUri, null);
                break;
        }

        return numRows;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        // Null, not used but it's a requirement of a ContentProvider
        return null;
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so an unhandled code and a
        // failed insert both end in a null return.
        long id = -1;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 4:
            case 6:
            case 9:
            case 17:
            case 18:
            case 22:
            case 26:
            case 28:
            case 30:
                // For each of these collection codes the last path segment equals the table name,
                // e.g. "reminders" inserts into reminders.
                id = database.insert(uri.getLastPathSegment(), null, values);
                break;
        }

        // Observers of the URI are notified before the failure check, so they are also notified
        // when nothing was inserted.
        contentResolver.notifyChange(uri, null);

        if (id == -1)
            return null;
        else {
            // A new exercise or muscle group changes the muscle-group/exercises join, and a new
            // performance changes the per-date sessions statistics.
            switch (URI_MATCHER.match(uri)) {
                case 4:
                    contentResolver.notifyChange(HerculeContract.MuscleGroupsContract.exercisesUri, null);
                    break;
                case 9:
                    contentResolver.notifyChange(sessionsUri, null);
                    break;
                case 17:
                    contentResolver.notifyChange(HerculeContract.MuscleGroupsContract.exercisesUri, null);
                    break;
            }
            // The new row id is appended to the request URI: an insert into .../exercises that
            // gets id 42 returns .../exercises/42.
            return ContentUris.withAppendedId(uri, id);
        }
    }

    @Override
    public boolean onCreate() {
        // Without a Context both fields stay null; the database itself is opened by each CRUD
        // method through getWritableDatabase.
        Context context = getContext();
        if (context != null) {
            databaseHelper = new DatabaseHelper(context);
            contentResolver = context.getContentResolver();
        }
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri,
                                     String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The writable database is used for reads too, the same handle the write methods get.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        String groupBy = null;

        switch (URI_MATCHER.match(uri)) {
            case 0:
                // Returns a single-row cursor holding SQLite's user_version, bypassing the
                // builder, so no notification URI is set on it.
                return database.rawQuery("pragma user_version", null);

            case 1:
                builder.setTables("sessions");
                break;

            case 2:
                builder.setTables("sessions");
                // SQLiteQueryBuilder ANDs the appended where-clause with any caller selection, so
                // callers can narrow a single-row URI further.
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            // Sessions of a sessions group
            case 3:
                builder.setTables("sessions");
                builder.appendWhere("id_sessions_group = " + uri.getLastPathSegment());
                break;

            case 4:
                builder.setTables("exercises");
                break;

            case 5:
                builder.setTables("exercises");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            case 6:
                builder.setTables("session_exercises");
                break;

            case 11:
                // Joins each session with its performances and groups by date, giving one row per
                // recorded date.
                builder.setTables("sessions JOIN performances ON sessions._id = performances.id_session");
                groupBy = "date";
                break;

            case 7:
                builder.setTables("session_exercises");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            // Exercises of a session
            case 8:
                // Both joined tables have _id and name, so callers must qualify ambiguous columns,
                // as the loaders do with "session_exercises._id".
                builder.setTables("session_exercises JOIN exercises ON session_exercises.id_exercise = exercises._id");
                builder.appendWhere("id_session = " + uri.getLastPathSegment());
                break;

            case 9:
                builder.setTables("performances");
                break;

            case 12:
                builder.setTables("performances");
                builder.appendWhere("id_exercise = " + uri.getLastPathSegment());
                break;

            //Select only performances of an exercise of a session
            case 13:
                builder.setTables("performances");
                builder.appendWhere("id_session_exercice = " + uri.getLastPathSegment());
                break;

            //Select only performances of a session
            case 14:
                builder.setTables("performances");
                builder.appendWhere("id_session = " + uri.getLastPathSegment());
                break;

            //Select only the distinct exercises that have performances in a session
            case 15:
                builder.setTables("performances");
                // The caller's projection is replaced so the distinct set holds exercise ids only.
                projection = new String[]{"id_exercise"};
                builder.setDistinct(true);
                builder.appendWhere("id_session = " + uri.getLastPathSegment());
                break;

            //Select only the dates of the recorded sessions, one row per date
            case 16:
                builder.setTables("performances");
                // Projection, selection and grouping are all forced: selection "date" keeps only
                // rows whose date is truthy, i.e. not NULL or 0, and grouping yields one row per
                // date.
                projection = new String[]{"date"};
                selection = "date";
                groupBy = "date";
                break;

            case 17:
                builder.setTables("muscle_groups");
                break;

            case 18:
                builder.setTables("sessions_groups");
                break;

            case 19:
                builder.setTables("sessions_groups");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            case 20:
                builder.setTables("muscle_groups");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            case 21:
                // An inner join, so muscle groups without exercises do not appear; each row is one
                // exercise with its group.
                builder.setTables("muscle_groups JOIN exercises ON (muscle_groups._id = muscle_group_id)");
                break;

            case 22:
                builder.setTables("sessions_notes");
                break;

            case 24:
                builder.setTables("user_profile");
                break;

            case 26:
                builder.setTables("user_body_mass");
                break;

            case 27:
                builder.setTables("user_body_mass");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            case 28:
                builder.setTables("user_body_measurements");
                break;

            case 30:
                builder.setTables("reminders");
                break;

            case 31:
                builder.setTables("reminders");
                // The number here is a session id, not a reminder _id, matching how update treats
                // code 31.
                builder.appendWhere("id_session = " + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unable to compute this request: " + uri.toString());
        }

        Cursor cursor;

        // Try to have a cursor
        try {
            // Any SQLiteException, such as an unknown column in the projection, makes the query
            // return null, so callers must check for null.
            cursor = builder.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder);
        } catch (SQLiteException ignore) {
            // the database or the column is not accessible
            return null;
        }

        // Tells the content resolver to watch this cursor for changes
        if (URI_MATCHER.match(uri) != 8)
            cursor.setNotificationUri(contentResolver, uri);
        else
            cursor.setNotificationUri(contentResolver, HerculeContract.SessionExercisesContract.uri);

        return cursor;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values,
                                   String selection, String[] selectionArgs) {
        // For code 8 and code 31 this segment is a session id, not the row's _id.
        String id = uri.getLastPathSegment();

        int rowCount = 0;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        String tableName;
        String columnName;

        // Each case fixes the table and the key column that the id segment is compared against.
        switch (URI_MATCHER.match(uri)) {
            case 2:
                tableName = "sessions";
                columnName = "_id";
                break;

            case 5:
                tableName = "exercises";
                columnName = "_id";
                break;

            case 7:
                tableName = "session_exercises";
                columnName = "_id";
                break;

            // Updates every session_exercises row of the session at once, because the id is
            // matched against id_session.
            case 8:
                tableName = "session_exercises";
                columnName = "id_session";
                break;

            case 10:
                tableName = "performances";
                columnName = "_id";
                break;

            // Protected groups return 0 before any write or notification.
            case 19:
                // The sessions groups 1 and 2 are never updated
                if (Long.valueOf(id) == 1L ||
                        Long.valueOf(id) == 2L)
                    return rowCount;
                tableName = "sessions_groups";
                columnName = "_id";
                break;

            case 20:
                tableName = "muscle_groups";
                columnName = "_id";
                break;

            case 23:
                tableName = "sessions_notes";
                columnName = "_id";
                break;

            case 25:
                tableName = "user_profile";
                columnName = "_id";
                break;

            case 27:
                tableName = "user_body_mass";
                columnName = "_id";
                break;

            case 29:
                tableName = "user_body_measurements";
                columnName = "_id";
                break;

            case 31:
                tableName = "reminders";
                columnName = "id_session";
                break;

            // Unhandled codes return 0 silently, unlike query and delete, which throw.
            default:
                return rowCount;
        }

        // The where-clause is column + "=" + id; for .../reminders/7 it becomes "id_session=7",
        // and a caller selection is ANDed on.
        if (TextUtils.isEmpty(selection))
            rowCount = database.update(tableName, values, columnName + "=" + id, null);
        else
            rowCount = database.update(tableName, values, columnName + "=" + id + " and " + selection, selectionArgs);

        // The URI is notified even when rowCount is 0.
        contentResolver.notifyChange(uri, null);

        // Renaming a session or a sessions group refreshes the statistics list; muscle-group and
        // exercise edits refresh the joined list only when a row changed.
        switch (URI_MATCHER.match(uri)) {
            case 2:
            case 19:
                contentResolver.notifyChange(sessionsUri, null);
                break;
            case 20:
                if (rowCount > 0)
                    contentResolver.notifyChange(HerculeContract.MuscleGroupsContract.exercisesUri, null);
                break;
            case 5:
                if (rowCount > 0)
                    contentResolver.notifyChange(HerculeContract.MuscleGroupsContract.exercisesUri, null);
                break;
        }

        return rowCount;
    }
}
