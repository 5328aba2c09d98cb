package app.repository;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a workout session.
 */
public class WorkoutSession implements Serializable {
	/**
	 * A note saved with a session id and launch date; id is 0 until setId is called.
	 */
	private String note;
	private long id, sessionId;
	private Date date;

	/**
	 * Objet representing a workout session.
	 *
	 * @param sessionId The ID of the session.
	 * @param date      The date when the workout session was launched.
	 * @param note      The note of the workout session.
	 */
	public WorkoutSession(long sessionId, Date date, String note) {
		this.sessionId = sessionId;
		this.date = date;
		this.note = note;
	}

	/**
	 * Get date when this session was launched.
	 *
	 * @return Date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Get the instance id.
	 *
	 * @return The id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Get the workout's note.
	 *
	 * @return Workout's note.
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Get the id of the session.
	 *
	 * @return ID.
	 */
	public long getSessionId() {
		return sessionId;
	}

	/**
	 * Set the instance id.
	 *
	 * @param id The instance id.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Set the workout's note.
	 *
	 * @param note Note about the workout.
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Returns a content value containing all the data for this instance.
	 *
	 * @return ContentValue for the database usage.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id_session", sessionId);
		// Stored as epoch milliseconds; date must not be null or this throws.
		values.put("date", date.getTime());
		values.put("note", note);
		return values;
	}
}
