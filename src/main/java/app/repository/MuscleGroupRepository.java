/*
 * Runs immediate insert, query, update and delete of muscle group rows through the
 * ContentResolver, addressing one row by appending its id to the contract URI. It also builds a
 * MuscleGroup from a cursor on a joined query whose columns carry a muscle_groups_ prefix.
 */
package app.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.norvera.hercule.database.HerculeContract.MuscleGroupsContract;

public class MuscleGroupRepository {
    private static final Uri contentUri = MuscleGroupsContract.uri;
    private final ContentResolver resolver;

    public MuscleGroupRepository(@NonNull Context context) {
        resolver = context.getContentResolver();
    }

    public long insert(@NonNull MuscleGroup muscleGroup) {
        final ContentValues content = muscleGroup.toContentValues();
        return ContentUris.parseId(resolver.insert(contentUri, content));
    }

    public void delete(long muscleGroupId) {
        final Uri singleMuscleGroupContentUri = Uri.withAppendedPath(contentUri, String.valueOf(muscleGroupId));
        // Deletes at once rather than queuing a batch as ExerciseRepository does.
        resolver.delete(singleMuscleGroupContentUri, null, null);
    }

    public MuscleGroup get(long muscleGroupId) {
        // Unlike ExerciseRepository.get, a missing row yields an empty MuscleGroup with id 0 and a
        // null name rather than null.
        MuscleGroup muscleGroup = new MuscleGroup();
        final Uri singleMuscleGroupContentUri = Uri.withAppendedPath(contentUri, String.valueOf(muscleGroupId));
        final Cursor cursor = resolver.query(singleMuscleGroupContentUri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                muscleGroup.setName(cursor.getString(cursor.getColumnIndex("name")));
                muscleGroup.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            }
            cursor.close();
        }
        return muscleGroup;
    }

    public MuscleGroup fromCursor(Cursor cursor) {
        // Returns null unless the cursor sits on a real row. It reads the prefixed column names,
        // so it works only with cursors that expose muscle_groups__id and muscle_groups_name.
        if (!(cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast())) {
            long id = cursor.getLong(cursor.getColumnIndex("muscle_groups__id"));
            String name = cursor.getString(cursor.getColumnIndex("muscle_groups_name"));
            return new MuscleGroup(id, name);
        } else
            return null;
    }

    public void update (@NonNull MuscleGroup muscleGroup) {
        final Uri singleMuscleGroupContentUri = Uri.withAppendedPath(contentUri, String.valueOf(muscleGroup.getId()));
        final ContentValues values = muscleGroup.toContentValues();

        // The row is chosen by getId(); the count of updated rows is discarded.
        resolver.update(singleMuscleGroupContentUri, values, null, null);
    }
}
