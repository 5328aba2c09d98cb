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

import com.norvera.hercule.database.HerculeContract;
import app.util.FormatUtils;

import java.util.ArrayList;

/**
 * Groups single-row writes with a queue of delete operations that is applied only by
 * flushOperations.
 */
public class SessionExerciseDao {

	/**
	 * Defaults are stored as strings because reps, loads and rest times are text columns;
	 * fromCursor falls back to them on null.
	 */
	public final static String DEFAULT_REPS = String.valueOf(1);
	public final static String DEFAULT_LOADS = FormatUtils.formatDecimal(0.0f);
	public final static String DEFAULT_REST_BETWEEN_SETS = String.valueOf(30);
	public final static String DEFAULT_REST_END_OF_EXERCISE = String.valueOf(30);
	private final static Uri contentUri = HerculeContract.SessionExercisesContract.uri;
	private final ContentResolver contentResolver;
	private final ArrayList<ContentProviderOperation> operations;
	private final Context context;

	public SessionExerciseDao(Context context) {
		contentResolver = context.getContentResolver();
		operations = new ArrayList<>();
		this.context = context;
	}

	/**
	 * Inserts a new exercise into the database.
	 *
	 * @param sessionExercise The exercise data to be inserted.
	 * @return The row ID of the inserted exercise or -1 if the insert failed.
	 */
	public long insert(SessionExerciseData sessionExercise) {
		Uri uriNewExercise = contentResolver.insert(contentUri, sessionExercise.toContentValues());
		return (uriNewExercise == null) ? -1 : ContentUris.parseId(uriNewExercise);
	}

	/**
	 * Queues a delete operation for a session exercise with the specified row ID.
	 *
	 * @param rowId the row ID of the session exercise to be deleted
	 */
	public void queueDelete(long rowId) {
		Uri uriExercise = Uri.withAppendedPath(contentUri, String.valueOf(rowId));
		operations.add(ContentProviderOperation.newDelete(uriExercise).build());
	}

	/**
	 * Adds exercises to a session.
	 *
	 * @param sessionId       The ID of the session.
	 * @param exerciseIds     The IDs of the exercises to add.
	 * @param supersetType    The type of superset to create (0 for none).
	 * @param existingSupersetId The ID of the existing superset to add the exercises to, or -1 to create a new one.
	 * @return True if the exercises were successfully added, false otherwise.
	 */
	public boolean addExercisesToSession(long sessionId, long[] exerciseIds, int supersetType, int existingSupersetId) {

		Cursor c;
		ContentValues values;
		boolean isFistItemsInSuperset = false;
		boolean itemsAreListedAfterSuperset = false;
		boolean isFirstItemAfterSuperset = true;
		boolean createNewSuperset = false;
		boolean copyFromSuperset = false;
		int newPosition = 0;
		int newSupersetId;
		SessionExerciseData firstItemInSuperset;

		// Count exercises in the session
		c = contentResolver.query(Uri.withAppendedPath(contentUri, "id_session/" + sessionId), null, null, null, null);
		if (c != null) {
			newPosition = c.getCount();
			c.close();
		}
		values = new ContentValues();

		// Create or identify the superset
		firstItemInSuperset = null;
		// Superset type 0 means no superset, so id 0 marks a plain exercise.
		if (supersetType == 0) {
			newSupersetId = 0;
		} else if (existingSupersetId == -1) {
			createNewSuperset = true;
			// A new superset id is one above the largest in the whole table, not just this
			// session, so ids stay unique across sessions.
			c = contentResolver.query(HerculeContract.SessionExercisesContract.uri,
					new String[]{"MAX(id_superset)"}, null, null, null);
			if (c != null && c.moveToFirst()) {
				// On an empty table MAX returns NULL and getInt reads it as 0, so the first
				// superset gets id 1.
				newSupersetId = c.getInt(0) + 1;
				c.close();
			} else
				return false;
		} else {
			copyFromSuperset = true;
			newSupersetId = existingSupersetId;

			// Rows are walked in position order so that the first row after the superset's block
			// is the insertion point.
			c = contentResolver.query(Uri.withAppendedPath(contentUri, "id_session/" + sessionId),
					new String[]{"session_exercises._id"},
					null, null, "position");
			if (c == null)
				return false;

			// Select items that are located after the selected superset in the list
			c.moveToPosition(-1);
			// Each row is fetched again by id, which costs one extra query per row of the session.
			while (c.moveToNext()) {
				long itemId = c.getLong(c.getColumnIndex("_id"));
				SessionExerciseData exercise = getSessionExercise(itemId);
				if (exercise.getSupersetId() == existingSupersetId) {
					if (firstItemInSuperset == null)
						firstItemInSuperset = new SessionExerciseData(exercise);
					isFistItemsInSuperset = true;
				}
				// Once the superset block ends, every later row is shifted down by the number of
				// exercises being inserted.
				if (isFistItemsInSuperset && exercise.getSupersetId() != existingSupersetId) {
					itemsAreListedAfterSuperset = true;
					isFistItemsInSuperset = false;
				}
				// Update their position
				if (itemsAreListedAfterSuperset) {
					// The first shifted row's old position becomes the insertion point, so new
					// items land right after the superset; if nothing follows it, newPosition
					// keeps the row count from above.
					if (isFirstItemAfterSuperset) {
						newPosition = exercise.getPosition();
						isFirstItemAfterSuperset = false;
					}
					exercise.setPosition(exercise.getPosition() + exerciseIds.length);
					updatePosition(exercise);
				}
			}
			c.close();
		}

		// Insert new exercises
		for (long id : exerciseIds) {
			// The same ContentValues object is reused for every insert, so keys set for one
			// exercise carry over to the next.
			values.put("id_session", sessionId);
			values.put("id_exercise", id);
			values.put("position", newPosition++);
			values.put("id_superset", newSupersetId);
			values.put("superset_type", supersetType);

			if (createNewSuperset) {
				values.put("nb_reps", DEFAULT_REPS);
				values.put("rest_time_between_sets", DEFAULT_REST_BETWEEN_SETS);
				values.put("rest_time_end_of_exercise", DEFAULT_REST_END_OF_EXERCISE);
				values.put("loads", DEFAULT_LOADS);

				// Superset type 2 starts without any set
				if (supersetType != 2) {
					values.put("nb_sets", 1);
				} else {
					values.put("nb_sets", 0);
				}
			}

			// Superset -> pad reps and loads values to the number of sets
			if (copyFromSuperset && firstItemInSuperset != null) {
				// A superset of the same type keeps one row of values; otherwise one padded entry
				// is written per existing set.
				int newNumberOfRows = firstItemInSuperset.isSuperset() ? 1 : firstItemInSuperset.getNbSets();
				values.put("nb_sets", firstItemInSuperset.getNbSets());
				values.put("nb_reps", FormatUtils.formatPaddedValues(new String[]{DEFAULT_REPS}, newNumberOfRows, 1.0f));
				values.put("rest_time_between_sets", firstItemInSuperset.getRestTimeBetweenSets());
				values.put("rest_time_end_of_exercise", firstItemInSuperset.getRestTimeEndOfExercise());
				values.put("loads", FormatUtils.formatPaddedValues(new String[]{DEFAULT_LOADS}, newNumberOfRows, 0.0f));
				values.put("superset_countdown", firstItemInSuperset.getSupersetCountdown());
			}

			contentResolver.insert(SessionExerciseDao.contentUri, values);
		}
		return true;
	}

	/**
	 * Applies the operations in the queue to the database.
	 */
	public void flushOperations() {
		try {
			// Failures are only logged; the queue is cleared either way, so failed operations are
			// dropped, not retried.
			contentResolver.applyBatch("com.norvera.hercule", operations);
		} catch (RemoteException | OperationApplicationException e) {
			e.printStackTrace();
		}
		operations.clear();
	}

	/**
	 * Inserts the exercises from the specified session into the database,
	 * for the specified new session.
	 *
	 * @param sessionId    Id of the session from which the exercises are obtained
	 * @param newSessionId Id of the session for which the exercises will be inserted
	 */
	public void moveExercisesToSession(long sessionId, long newSessionId) {
		// This local list hides the field, so the pending queue is not touched or flushed here.
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		Cursor cursorSessionExercises = contentResolver.query(
				Uri.withAppendedPath(contentUri, "id_session/" + sessionId), null, null, null, null);
		if (cursorSessionExercises != null) {
			cursorSessionExercises.moveToPosition(-1);
			while (cursorSessionExercises.moveToNext()) {
				// The copied values include the original _id, so the insert depends on how
				// toContentValues handles the row id.
				SessionExerciseData newExercise = fromCursor(cursorSessionExercises);
				newExercise.setSessionId(newSessionId);
				operations.add(ContentProviderOperation.newInsert(contentUri)
						.withValues(newExercise.toContentValues()).build());
			}
			if (operations.size() > 0) {
				try {
					contentResolver.applyBatch("com.norvera.hercule", operations);
				} catch (RemoteException | OperationApplicationException e) {
					e.printStackTrace();
				}
			}
			cursorSessionExercises.close();
		}
	}

	/**
	 * Queries the database for a {@link SessionExerciseData} with the given id.
	 *
	 * @param rowId The row id of the session exercise to retrieve.
	 * @return A {@link SessionExerciseData} object with the given id, or null if no such object was found.
	 */
	public SessionExerciseData getSessionExercise(long rowId) {
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, String.valueOf(rowId)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				SessionExerciseData sessionExercise = fromCursor(cursor);
				cursor.close();
				return sessionExercise;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * Retrieves a SessionExerciseData object from a cursor.
	 *
	 * @param cursor The cursor containing the SessionExerciseData information.
	 * @return A SessionExerciseData object if the cursor contains valid information, null otherwise.
	 */
	public SessionExerciseData fromCursor(Cursor cursor) {
		// Returns null when the cursor is not positioned on a row, so callers must move it first.
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast())
			return null;

		SessionExerciseData sessionExercise = new SessionExerciseData();
		// A row with a null set count is read as not selected, and its set count then defaults to
		// 1.
		sessionExercise.setSelected(!cursor.isNull(cursor.getColumnIndex("nb_sets")));
		sessionExercise.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
		sessionExercise.setSessionId(cursor.getLong(cursor.getColumnIndex("id_session")));
		sessionExercise.setExerciseId(cursor.getLong(cursor.getColumnIndex("id_exercise")));
		sessionExercise.setPosition(cursor.getInt(cursor.getColumnIndex("position")));

		String strCursor = cursor.getString(cursor.getColumnIndex("nb_reps"));
		sessionExercise.setNbReps(strCursor != null ? strCursor : DEFAULT_REPS);

		int intCursor = cursor.getColumnIndex("nb_sets");
		sessionExercise.setNbSets(!cursor.isNull(intCursor) ? cursor.getInt(intCursor) : 1);

		intCursor = cursor.getColumnIndex("rest_time_between_sets");
		sessionExercise.setRestTimeBetweenSets(cursor.isNull(intCursor) ? DEFAULT_REST_BETWEEN_SETS
				: cursor.getString(intCursor));

		intCursor = cursor.getColumnIndex("rest_time_end_of_exercise");
		sessionExercise.setRestTimeEndOfExercise(cursor.isNull(intCursor) ? 30 : cursor.getInt(intCursor));

		strCursor = cursor.getString(cursor.getColumnIndex("loads"));
		sessionExercise.setLoads(strCursor != null ? strCursor : DEFAULT_LOADS);

		intCursor = cursor.getColumnIndex("type");
		sessionExercise.setType(cursor.isNull(intCursor) ? 0 : cursor.getInt(intCursor));

		intCursor = cursor.getColumnIndex("countdown");
		sessionExercise.setCountdown(cursor.isNull(intCursor) ? 0 : cursor.getInt(intCursor));

		intCursor = cursor.getColumnIndex("id_superset");
		sessionExercise.setSupersetId(cursor.isNull(intCursor) ? 0 : cursor.getInt(intCursor));

		intCursor = cursor.getColumnIndex("superset_type");
		sessionExercise.setSupersetType(!cursor.isNull(intCursor) ? cursor.getInt(intCursor) : 0);

		intCursor = cursor.getColumnIndex("superset_countdown");
		// A null superset countdown defaults to 1200.
		sessionExercise.setSupersetCountdown(cursor.isNull(intCursor) ? 1200 : cursor.getInt(intCursor));

		// Each row triggers two more queries; a missing exercise or session makes the dereferences
		// below throw.
		ExerciseRepository dao = new ExerciseRepository(context);
		Exercise exercise = dao.get(sessionExercise.getExerciseId());
		sessionExercise.setExerciseName(exercise.getName());
		sessionExercise.setComment(exercise.getDescription());
		sessionExercise.setImageUri(exercise.getPicture());
		sessionExercise.setPreviousSetId(exercise.getMuscleGroupId());

		SessionDao sessionDao = new SessionDao(context);
		Session session = sessionDao.getSession(sessionExercise.getSessionId());
		sessionExercise.setTip(session.getName());
		sessionExercise.setInstruction(session.getDescription());

		return sessionExercise;
	}

	/**
	 * Checks if all the sets of exercises in a given session are defined.
	 *
	 * @param sessionId The ID of the session to check.
	 * @return true if all sets of exercises are defined, false otherwise.
	 */
	public boolean allSetsDefined(long sessionId) {
		Cursor cursor;
		boolean anySetsExist = false;
		boolean allSetsDefined = true;
		cursor = contentResolver.query(contentUri, null, "id_session=?",
				new String[]{String.valueOf(sessionId)}, null);
		if (cursor != null) {
			// An empty session returns false, so "all defined" needs at least one row.
			if (cursor.moveToFirst()) {
				anySetsExist = cursor.getCount() > 0;
				if (anySetsExist) {
					cursor.moveToPosition(-1);
					while (cursor.moveToNext()) {
						if (cursor.isNull(cursor.getColumnIndex("nb_sets"))) {
							allSetsDefined = false;
							break;
						}
					}
				}
			}
			cursor.close();
		}
		return anySetsExist && allSetsDefined;
	}

	/**
	 * Checks if an exercise with the specified id is present in at least one session.
	 *
	 * @param exerciseId the id of the exercise to check for
	 * @return true if the exercise is present in at least one session, false otherwise
	 */
	public boolean isExerciseUsed(long exerciseId) {
		int rowCount = 0;
		Cursor cursor = contentResolver.query(HerculeContract.SessionExercisesContract.uri,
				new String[]{"_id", "id_exercise"},
				"id_exercise=?",
				new String[]{String.valueOf(exerciseId)}, null);
		if (cursor != null) {
			rowCount = cursor.getCount();
			cursor.close();
		}
		return rowCount > 0;
	}

	/**
	 * Updates a session exercise in the database.
	 *
	 * @param sessionExercise the SessionExerciseData object to be updated in the database
	 */
	public void update(SessionExerciseData sessionExercise) {
		contentResolver.update(Uri.withAppendedPath(contentUri, String.valueOf(sessionExercise.getRowId())), sessionExercise.toContentValues(), null, null);
	}

	/**
	 * Updates the position of a session exercise in the database.
	 *
	 * @param sessionExercise The session exercise to update.
	 */
	public void updatePosition(SessionExerciseData sessionExercise) {
		ContentValues cvValues = new ContentValues();
		cvValues.put("position", sessionExercise.getPosition());
		contentResolver.update(Uri.withAppendedPath(contentUri, String.valueOf(sessionExercise.getRowId())), cvValues, null, null);

	}
}
