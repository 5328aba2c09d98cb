/*
 * Reads and writes exercise rows through the ContentResolver using the exercises contract URI,
 * addressing one row by appending its id to that URI. Inserts, reads and updates run at once.
 * Deletions are only queued in the operations list and take effect when commit applies the whole
 * batch under the provider authority and then empties the list.
 */
package app.repository;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.norvera.hercule.database.HerculeContract.ExercisesContract;

import java.util.ArrayList;

public class ExerciseRepository {
    private static final Uri contentUri = ExercisesContract.uri;
    /**
     * Pending batch operations: filled by delete and emptied by commit whether or not the batch
     * succeeded.
     */
    private final ArrayList<ContentProviderOperation> operations;
    private final ContentResolver resolver;

    public ExerciseRepository(@NonNull Context context) {
        resolver = context.getContentResolver();
        operations = new ArrayList<>();
    }

    /**
     * The provider returns the new row's URI, and parseId takes the trailing id from it; a URI
     * ending in /42 yields 42.
     */
    public long insert(@NonNull Exercise exercise) {
        return ContentUris.parseId(resolver.insert(contentUri, exercise.toContentValues()));
    }

    /**
     * Nothing is deleted until commit is called.
     */
    public void delete(long exerciseId) {
        final Uri singleExerciseContentUri = Uri.withAppendedPath(contentUri, String.valueOf(exerciseId));
        operations.add(ContentProviderOperation.newDelete(singleExerciseContentUri).build());
    }

    public void commit() {
        try {
            resolver.applyBatch("com.norvera.hercule", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        // The list is cleared even after applyBatch throws, so a failed batch is dropped once its
        // stack trace is printed, not retried by the next commit.
        operations.clear();
    }

    /**
     * Returns null when the query gives no cursor or no row for the id; the cursor is closed after
     * reading.
     */
    public Exercise get(long exerciseId) {
        final Uri singleExerciseContentUri = Uri.withAppendedPath(contentUri, String.valueOf(exerciseId));
        final Cursor cursor = resolver.query(singleExerciseContentUri, null, null, null, null);
        Exercise mExercise = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Uri picture = null;
                // The picture is parsed only when the column is not NULL, matching the putNull in
                // Exercise.toContentValues.
                if (!cursor.isNull(cursor.getColumnIndex("picture")))
                    picture = Uri.parse(cursor.getString(cursor.getColumnIndex("picture")));

                mExercise = new Exercise(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getLong(cursor.getColumnIndex("muscle_group_id")),
                        picture,
                        cursor.getString(cursor.getColumnIndex("equipment"))
                );
            }
            cursor.close();
        }

        return mExercise;
    }

    public int update (@NonNull Exercise exercise) {
        // The row is addressed by exercise.getId(), so an exercise built without an id targets row
        // 0; the result is the provider's count of updated rows.
        final Uri singleExerciseContentUri = Uri.withAppendedPath(contentUri, String.valueOf(exercise.getId()));
        final ContentValues values = exercise.toContentValues();

        return resolver.update(singleExerciseContentUri, values, null, null);
    }
}
