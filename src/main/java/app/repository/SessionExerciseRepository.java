/*
 * Saves and loads session exercise performances through the ContentResolver using the performances
 * contract URI. add queues inserts and commit sends them as one batch; insertAll does both for
 * every exercise of a SessionDay. Updates run at once against the row id. fromCursor rebuilds a
 * SessionExercise from a row, taking the name and description from ExerciseRepository. deleteLast
 * removes every performance sharing a row's date, then saves a WorkoutSession for that session and
 * date.
 */
package app.repository;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.util.FormatUtils;

import com.norvera.hercule.database.HerculeContract.PerformancesContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionExerciseRepository {
    private static final Uri contentUri = PerformancesContract.uri;
    /**
     * Pending inserts, emptied by every commit, including a failed one.
     */
    private final ArrayList<ContentProviderOperation> operations;
    private final ContentResolver resolver;
    private final Context context;

    public SessionExerciseRepository(Context context) {
        resolver = context.getContentResolver();
        operations = new ArrayList<>();
        this.context = context;
    }

    public void add(SessionExercise sessionExercise) {
        operations.add(ContentProviderOperation.newInsert(contentUri).withValues(sessionExercise.toContentValues()).build());
    }

    /**
     * Returns the provider's results, or null when applyBatch throws; the queue is cleared either
     * way.
     */
    public ContentProviderResult[] commit(){
        ContentProviderResult[] cpResults = null;
        try {
            cpResults = resolver.applyBatch("com.norvera.hercule", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        operations.clear();
        return cpResults;
    }

    /**
     * Reads the date and session of the row with this _id and changes nothing when no such row
     * exists.
     */
    public void deleteLast(long idSessionExercise){
        final String[] projection = {"date", "id_session"};
        final String selection = "_id = " + idSessionExercise;
        // LIMIT 1 is appended through the sort order, so at most one row is read.
        final String sortOrder = "date DESC LIMIT 1";
        final Cursor c = resolver.query(contentUri, projection, selection, null, sortOrder);
        if(c != null) {
            if (c.moveToFirst()) {
                // The date is kept as its millisecond string, both to bind the delete and to
                // rebuild the Date afterwards.
                String date = String.valueOf(c.getLong(c.getColumnIndex("date")));
                // Deletes every performance row whose date equals this one, not only the row with
                // this id.
                resolver.delete(contentUri, "date = ?", new String[]{date});
                long idSession = c.getLong(c.getColumnIndex("id_session"));
                // The session id is read from the cursor after the delete; the WorkoutSession is
                // built with that session, the same date and a null third argument.
                new WorkoutSessionDao(context).save(new WorkoutSession(idSession, new Date(Long.parseLong(date)),null));
            }
            c.close();
        }
    }

    public SessionExercise fromCursor(Cursor cursor) {
        // Returns null unless the cursor sits on a row.
        if(!(cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast())) {
            ArrayList<Integer> reps = FormatUtils.parseIntList(cursor.getString(cursor.getColumnIndex("reps_done")));
            ArrayList<Float> loads = FormatUtils.parseFloatList(cursor.getString(cursor.getColumnIndex("loads_done")));
            ArrayList<Integer> durations = FormatUtils.parseIntList(cursor.getString(cursor.getColumnIndex("duration_done")));
            long idExercise = cursor.getLong(cursor.getColumnIndex("id_exercise"));
            ExerciseRepository exerciseRepository = new ExerciseRepository(context);
            // One exercise query runs per converted row, and the exercise row must exist, since
            // get returns null for a missing id and its name is read below.
            Exercise mExercise = exerciseRepository.get(idExercise);

            SessionExercise sessionExercise = new SessionExercise(
                    new Date(cursor.getLong(cursor.getColumnIndex("date"))),
                    cursor.getInt(cursor.getColumnIndex("session_duration")),
                    cursor.getLong(cursor.getColumnIndex("id_session_exercice")),
                    cursor.getLong(cursor.getColumnIndex("id_session")),
                    idExercise,
                    mExercise.getName(),
                    mExercise.getDescription(),
                    cursor.getInt(cursor.getColumnIndex("position")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("countdown")),
                    cursor.getString(cursor.getColumnIndex("reps_goal")),
                    reps,
                    cursor.getString(cursor.getColumnIndex("loads_goal")),
                    loads,
                    cursor.getInt(cursor.getColumnIndex("id_superset")),
                    cursor.getInt(cursor.getColumnIndex("superset_type")),
                    cursor.getInt(cursor.getColumnIndex("superset_countdown")),
                    durations
            );
            // The row id goes through setId because the constructor takes none; update uses it to
            // address the row.
            sessionExercise.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            return sessionExercise;
        } else
            return null;
    }

    /**
     * Queues every exercise of the day and commits them as one batch; operations queued earlier by
     * add go in the same batch.
     */
    public ContentProviderResult[] insertAll(@NonNull SessionDay sessionDay) {
        List<SessionExercise> exercises = sessionDay.getExercises();
        for (SessionExercise sessionExercise : exercises)
            add(sessionExercise);

        return commit();
    }

    public void update(SessionExercise sessionExercise) {
        // Addresses the row by the id from setId; toContentValues writes no _id, so the row keeps
        // its id.
        final Uri singleContentUri = Uri.withAppendedPath(contentUri, String.valueOf(sessionExercise.getId()));
        final ContentValues values = sessionExercise.toContentValues();
        resolver.update(singleContentUri, values, null, null);
    }
}
