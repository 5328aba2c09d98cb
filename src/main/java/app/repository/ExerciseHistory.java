package app.repository;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Represents the history of a {@link SessionExerciseData}.
 */
public class ExerciseHistory extends SessionExerciseData {

	/**
	 * The three lists are filled in parallel, one entry per set, so index i of reps, loads and
	 * durations all describe the same set.
	 */
	private final ArrayList<Integer> reps = new ArrayList<>();
	private final ArrayList<Float> loads = new ArrayList<>();
	private final ArrayList<Integer> durations = new ArrayList<>();

	public ExerciseHistory(SessionExerciseData sessionExercise) {
		super(sessionExercise);
	}

	/**
	 * Adds a duration.
	 *
	 * @param duration Value, will be added at the end of the arrayList.
	 */
	public void addDuration(int duration) {
		durations.add(duration);
	}

	/**
	 * Adds the load.
	 *
	 * @param load Value, will be added at the end of the arrayList.
	 */
	public void addLoad(float load) {
		loads.add(load);
	}

	/**
	 * Adds the repetitions value.
	 *
	 * @param rep Value, will be added at the end of the arrayList.
	 */
	public void addReps(int rep) {
		reps.add(rep);
	}

	/**
	 * @return the durations
	 */
	public ArrayList<Integer> getDurations() {
		return durations;
	}

	/**
	 * @return the loads
	 */
	public ArrayList<Float> getLoadsDone() {
		return loads;
	}

	/**
	 * @return the reps
	 */
	public ArrayList<Integer> getReps() {
		return reps;
	}

	/**
	 * Replaces the last value of the arrayList with this one.
	 *
	 * @param duration The new duration.
	 */
	public void setLastDuration(int duration) {
		// Throws IndexOutOfBoundsException when no duration has been added yet, because size()
		// - 1 is then -1.
		durations.set(durations.size() - 1, duration);
	}

	/**
	 * Replaces the last value of the arrayList with this one.
	 *
	 * @param load The new load.
	 */
	public void setLastLoad(float load) {
		// Requires at least one load to have been added, otherwise set(-1, ...) throws.
		loads.set(loads.size() - 1, load);
	}

	/**
	 * Replaces the last value of the arrayList with this one.
	 *
	 * @param rep The new repetitions value.
	 */
	public void setLastReps(int rep) {
		// Requires at least one reps value to have been added, otherwise set(-1, ...) throws.
		reps.set(reps.size() - 1, rep);
	}

	/**
	 * Compares {@link ExerciseHistory} by their position.
	 */
	public static class PositionComparator implements Comparator<ExerciseHistory> {

		@Override
		public int compare(ExerciseHistory o1, ExerciseHistory o2) {
			// Subtraction can overflow only for positions far apart near the int limits; small
			// non-negative list positions order correctly.
			return o1.getPosition() - o2.getPosition();
		}
	}
}
