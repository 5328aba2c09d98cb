package app.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norvera.hercule.R;
import com.norvera.hercule.database.HerculeContract;

public class RoutineDao {
	private static final Uri contentUri = HerculeContract.SessionsGroupsContract.uri;

	private final ContentResolver contentResolver;
	private final Context context;

	public RoutineDao(Context context) {
		contentResolver = context.getContentResolver();
		this.context = context;
	}

	/**
	 * Inserts a new routine into the database.
	 *
	 * @param routine the routine to be inserted
	 * @return the row id of the inserted routine
	 */
	public long insert(Routine routine) {
		ContentValues values = routine.toContentValues();
		Uri uri = contentResolver.insert(contentUri, values);
		// parseId fails if the insert returned null, so no -1 fallback exists here.
		return ContentUris.parseId(uri);
	}

	/**
	 * Copy a routine and insert it to the database.
	 * Appends the copy label to its name.
	 *
	 * @param routineId Id of the routine to copy.
	 */
	public void copyRoutine(long routineId) {
		Routine routine = getRoutine(routineId);
		// getRoutine never returns null; for a missing row the name is null and the copy becomes
		// "null (copy)".
		routine.setName(routine.getName() + " (" + context.getString(R.string.copy) + ")");
		routine.setId(0);
		long newRoutineId = insert(routine);

		SessionDao sessionDao = new SessionDao(context);
		SessionExerciseDao seDao = new SessionExerciseDao(context);

		// Get routine's sessions
		Cursor cSessions = contentResolver.query(
				Uri.withAppendedPath(HerculeContract.SessionsContract.uri, "sessions_groups/" + routineId), null, null, null, null);
		if (cSessions != null) {
			cSessions.moveToPosition(-1);
			// Each session is copied under the new routine, then its exercises are inserted into
			// the new session.
			while (cSessions.moveToNext()) {
				long sessionId = cSessions.getLong(cSessions.getColumnIndex("_id"));
				// A missing session makes getSession return null and the setter calls throw.
				Session originalSession = sessionDao.getSession(sessionId);
				originalSession.setSessionsGroupId(newRoutineId);
				originalSession.setRowId(0);
				long newSessionId = sessionDao.insert(originalSession);
				seDao.moveExercisesToSession(sessionId, newSessionId);
			}
			cSessions.close();
		}
	}

	/**
	 * Delete a routine by its id.
	 *
	 * @param rowId The id of the routine to be deleted.
	 */
	public void deleteById(long rowId) {
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(rowId));
		contentResolver.delete(uri, null, null);
	}

	/**
	 * Get a Routine object with its dataset id.
	 *
	 * @param rowId Id of the routine to get (as found on the database table).
	 * @return Routine object, left empty if no row was found.
	 */
	public Routine getRoutine(long rowId) {
		// Returns an empty Routine with id 0 rather than null when no row matches.
		Routine routine = new Routine();
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, String.valueOf(rowId)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				routine.setName(cursor.getString(cursor.getColumnIndex("name")));
				routine.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			}
			cursor.close();
		}
		return routine;
	}

	/**
	 * Creates a new {@link Routine} object from the given {@link Cursor}, and returns it.
	 *
	 * @param cursor the {@link Cursor} containing the routine data
	 * @return a new {@link Routine} object created from the cursor data, or null if the cursor is invalid
	 */
	public Routine fromCursor(Cursor cursor) {
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast())
			return null;
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		return new Routine(id, name);
	}

	/**
	 * Updates the given {@link Routine} object in the database.
	 *
	 * @param routine the {@link Routine} object to update
	 */
	public void update(Routine routine) {
		ContentValues values = routine.toContentValues();
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(routine.getId()));
		contentResolver.update(uri, values, null, null);
	}
}
