package app.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norvera.hercule.database.HerculeContract;

import java.util.Date;

public class WorkoutSessionDao {
  /**
   * Notes are looked up by session id and date in milliseconds, not by row id.
   */
  private final Uri contentUri = HerculeContract.SessionsNotesContract.uri;
  private final String idColumn = "_id",
      sessionIdColumn = "id_session",
      dateColumn = "date",
      noteColumn = "note";

  private final ContentResolver contentResolver;

  public WorkoutSessionDao(Context context) {
    this.contentResolver = context.getContentResolver();
  }

  /**
   * Inserts a workout session into the database and returns its ID.
   *
   * @param workoutSession the workout session to insert
   * @return the ID of the inserted workout session or -1 if an error occurred
   */
  private long insert(WorkoutSession workoutSession) {
    Uri uriWorkoutSession = contentResolver.insert(contentUri, workoutSession.toContentValues());
    return (uriWorkoutSession != null) ? ContentUris.parseId(uriWorkoutSession) : -1;
  }

  /**
   * Deletes a workout session from the database.
   *
   * @param workoutSession the workout session to delete
   */
  private void delete(WorkoutSession workoutSession) {
    // Matches on session id and exact millisecond date, so it can remove several rows sharing that
    // pair.
    String[] selectionArgs = new String[]{String.valueOf(workoutSession.getSessionId()), String.valueOf(workoutSession.getDate().getTime())};
    String selectionStatement = sessionIdColumn + " = ? AND " + dateColumn + " = ?";
    contentResolver.delete(contentUri, selectionStatement, selectionArgs);
  }

  /**
   * Creates a new {@link WorkoutSession} object from the given {@link Cursor}.
   *
   * @param cursor The {@link Cursor} object to extract data from.
   * @return A new {@link WorkoutSession} object created from the {@link Cursor}.
   */
  private WorkoutSession fromCursor(Cursor cursor) {
    WorkoutSession workoutSession = new WorkoutSession(
        cursor.getLong(cursor.getColumnIndex(this.sessionIdColumn)),
        new Date(cursor.getLong(cursor.getColumnIndex(this.dateColumn))),
        cursor.getString(cursor.getColumnIndex(noteColumn))
    );
    workoutSession.setId(cursor.getLong(cursor.getColumnIndex(this.idColumn)));
    return workoutSession;
  }

  /**
   * Updates a workout session in the database.
   *
   * @param workoutSession The workout session to be updated.
   */
  private void update(WorkoutSession workoutSession) {
    Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(workoutSession.getId()));
    contentResolver.update(uri, workoutSession.toContentValues(), null, null);
  }

  /**
   * Returns the last workout performed in the given session.
   *
   * @param sessionId the ID of the session
   * @return the last workout performed in the given session, or null if no workouts exist for the given session ID
   */
  public WorkoutSession getLatestBySession(long sessionId) {
    // The sort string carries LIMIT 1 so only the newest row comes back; dates are compared with
    // the UNICODE collation.
    Cursor cursor = contentResolver.query(contentUri, null, sessionIdColumn + " = ?", new String[]{String.valueOf(sessionId)}, dateColumn + " COLLATE UNICODE DESC LIMIT 1");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        WorkoutSession workoutSession = fromCursor(cursor);
        cursor.close();
        return workoutSession;
      }
      cursor.close();
    }
    return null;
  }

  /**
   * Returns a workout session for the given session ID and date.
   *
   * @param sessionId The ID of the session.
   * @param date The date of the workout session.
   * @return The workout session with the given session ID and date, or null if it does not exist in the database.
   */
  public WorkoutSession getBySessionAndDate(long sessionId, Date date) {
    Cursor cursor = contentResolver.query(contentUri, null, sessionIdColumn + " = ? AND " + dateColumn + " = ?", new String[]{String.valueOf(sessionId), String.valueOf(date.getTime())}, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        WorkoutSession workoutSession = fromCursor(cursor);
        cursor.close();
        return workoutSession;
      }
      cursor.close();
    }
    return null;
  }

  /**
   * Saves a workout session in the database.
   *
   * @param workoutSession the workout session to be saved
   */
  public void save(WorkoutSession workoutSession) {
    if (workoutSession == null)
      return;

    // An empty or null note deletes the stored note instead of saving a blank one.
    if (workoutSession.getNote() == null || workoutSession.getNote().isEmpty()) {
      delete(workoutSession);
      return;
    }
    // At most one note per session and date is kept: an existing row is updated in place,
    // otherwise a new one is inserted.
    WorkoutSession oldWorkoutSession = getBySessionAndDate(workoutSession.getSessionId(), workoutSession.getDate());
    if (oldWorkoutSession == null) {
      insert(workoutSession);
    } else {
      oldWorkoutSession.setNote(workoutSession.getNote());
      update(oldWorkoutSession);
    }
  }

}
