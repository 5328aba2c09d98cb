package app.repository;

import app.util.FormatUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * One training day: its exercises, an optional note, and the last recorded duration.
 */
public class SessionDay {
	WorkoutSession session;
	ArrayList<SessionExercise> exercises = new ArrayList<>();
	int duration;
	Date date;

	/**
	 * Represents a day of training.
	 *
	 * @param date Date of the day.
	 */
	public SessionDay(Date date) {
		this.date = date;
	}

	/**
	 * Add an exercise to the list of exercises{@link #exercises} and set
	 * the {@link #duration} from the exercise.
	 *
	 * @param exercise Exercise to add.
	 */
	public void addExercise(SessionExercise exercise) {
		exercises.add(exercise);
		// The value is overwritten by every add, so it reflects the most recently added exercise,
		// not the largest.
		duration = exercise.getSessionDuration();
	}

	/**
	 * Clear all exercises.
	 */
	public void clearExercises() {
		exercises.clear();
	}

	/**
	 * Get the duration of the session.
	 *
	 * @return Session's duration.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Find a specific exercise by its id.
	 *
	 * @param id Id of the exercise to find.
	 * @return The {@link SessionExercise} the user is looking for, or null.
	 */
	public SessionExercise findExercise(long id) {
		for (SessionExercise se : exercises) {
			if (se.getIdSessionExercise() == id) {
				return se;
			}
		}
		return null;
	}

	/**
	 * Get the duration displayed as text.
	 *
	 * @return The duration of the session, formatted.
	 */
	public String getDurationText() {
		return FormatUtils.formatDuration(duration);
	}

	/**
	 * Get the first id of the first {@link SessionExercise} of
	 * the arrayList, or {@link Long#MIN_VALUE}.
	 *
	 * @return The id of the item if available, otherwise {@link Long#MIN_VALUE}.
	 */
	public long getFirstItemId() {
		// Long.MIN_VALUE marks an empty day; note the value returned is the session id of the
		// first item.
		return exercises.size() > 0 ? exercises.get(0).getIdSession() : Long.MIN_VALUE;
	}

	/**
	 * Get the note about the session.
	 *
	 * @return Session note.
	 */
	public String getNote() {
		// Returns an empty string when no session is attached, never null.
		return session != null ? session.getNote() : "";
	}

	/**
	 * Get exercises list.
	 *
	 * @return The exercises array list.
	 */
	public ArrayList<SessionExercise> getExercises() {
		return exercises;
	}

	/**
	 * Get date of the day.
	 *
	 * @return Date.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Get formatted date and time of the day.
	 *
	 * @return Day formatted as string.
	 */
	public String getFormattedDate() {
		return DateFormat.getDateTimeInstance().format(date);
	}

	/**
	 * Get sum of all weights.
	 *
	 * @return Total weight.
	 */
	public float getTotalWeight() {
		float tot = 0;
		for (SessionExercise e : exercises) {
			tot += e.getTotalLoad();
		}
		return tot;
	}

	/**
	 * Get total repetitions.
	 *
	 * @return Total repetitions.
	 */
	public int getTotalReps() {
		int tot = 0;
		for (SessionExercise e : exercises) {
			tot += e.getTotalReps();
		}
		return tot;
	}

	/**
	 * Get total sets.
	 *
	 * @return Total sets.
	 */
	public int getTotalSets() {
		int tot = 0;
		for (SessionExercise e : exercises) {
			tot += e.getSetCount();
		}
		return tot;
	}

	/**
	 * Updates the IDs of the exercises in the session.
	 *
	 * @param ids The new IDs for the exercises.
	 */
	public void updateExerciseIds(ArrayList<Long> ids) {
		int i = 0;
		for (SessionExercise e : exercises) {
			// The ids must be in the same order as the exercises and at least as many, or get(i)
			// throws.
			e.setId(ids.get(i));
			i++;
		}
	}

	/**
	 * Set the {@link #session}.
	 *
	 * @param session The session ({@link #session}).
	 */
	public void setSession(WorkoutSession session) {
		this.session = session;
	}

	/**
	 * Set the date of the day.
	 *
	 * @param date The day's date.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Removes the first exercise with the same id.
	 *
	 * @param exercise The exercise to remove from the array list.
	 */
	public void removeExercise(SessionExercise exercise) {
		Iterator<SessionExercise> iterator = exercises.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getId() == exercise.getId()) {
				iterator.remove();
				break;
			}
		}
	}

}
