package app.repository;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import app.dialog.ExerciseChoiceDialog;
import app.exception.NoNextExerciseException;
import app.util.FormatUtils;
import com.norvera.hercule.dao.UserPerformanceValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Class which contains all the data about the on-going session
 */
public class SessionProgress extends Session {

	/**
	 * Selects which exercise a lookup starts from: CURRENT_SET uses currentExercise(), NEXT_SET
	 * uses nextExercise().
	 */
	public enum SetScope {
		CURRENT_SET,
		NEXT_SET
	}

	/**
	 * Exercises in play order. exerciseIndex points into this list, and members of one superset
	 * are expected to sit next to each other starting at the group's first index, because
	 * nextIndex() jumps by the group size.
	 */
	private final ArrayList<ExerciseHistory> exercises = new ArrayList<>();
	/**
	 * Records from a previous session. Lookups match them by getIdSessionExercise() against an
	 * exercise row id and take the first matching entry.
	 */
	private final ArrayList<SessionExercise> history = new ArrayList<>();
    /**
     * Context and resources are transient, so they are not serialized. After deserialization
     * setContext() must be called again, or every text getter that uses them will get null.
     */
    private transient Context context = null;
    private transient Resources resources = null;
	private int exerciseIndex;
	/**
	 * Index of the set being done within the current exercise. It goes back to 0 whenever the
	 * current exercise changes.
	 */
	private int repIndex ;
	private WorkoutSession sessionNote ;
	private long sessionId ;
	private Date date ;
	private int duration ;
	private boolean modified ;
	/**
	 * Set only through markSupersetDone() while the current exercise is a superset. It is cleared
	 * by the next advance(), so it acts as a one-shot flag.
	 */
	private boolean supersetDone ;
	/**
	 * extraRounds counts every extra round. extraSupersetRounds counts only the ones added while a
	 * superset is current, and only that second count is added by getTotalSetCount().
	 */
	private int extraRounds, extraSupersetRounds ;
	private String notes ;
	private String sessionName ;

    /**
     * Constructor
     * @param context The {@link Context} to use
     * @param cursor The {@link Cursor} containing the {@link ExerciseHistory}s
     * @param session The {@link Session}'s infos
     */
	public SessionProgress(Context context, Cursor cursor, Session session) {
		super(session);
        // setContext() calls getResources() on the context, so a null context throws here.
        setContext(context) ;
        extraRounds = 0 ;
        extraSupersetRounds = 0 ;
        exerciseIndex = 0 ;
        repIndex = 0 ;
        SessionExerciseData ge ;
        // With a null cursor the exercise list stays empty and initSession() is skipped, which
        // leaves sessionName null and date unset.
        if ( cursor != null )  {
            SessionExerciseDao dao = new SessionExerciseDao(context) ;

            // Rewinds before the loop so every row is read, wherever the cursor was left.
            cursor.moveToPosition(-1) ;
            while ( cursor.moveToNext() ) {
                ge = dao.fromCursor(cursor) ;
                addExercise(new ExerciseHistory(ge));
            }

            initSession(session) ;
        }
	}

    /**
     * Initialize the SessionProgress with a {@link Session}
     * @param session The session
     */
	private void initSession(Session session) {
		// The date stays null until setDate(). setSessionNote() does nothing and setDuration()
		// cannot run until it is set.
		date = null ;
		duration = 0 ;
		if (session != null) {
			sessionName = session.getName() ;
			// sessionId is assigned only from a non-null session. Otherwise it keeps the default
			// 0.
			sessionId = session.getRowId() ;
		} else {
			sessionName = "" ;
		}
	}

    /**
     * Tell if the on-going session is completed or not (ie. there is no next {@link ExerciseHistory})
     * @return True if the on-going session is completed
     */
	public boolean isEnd() {
		try {
			nextExercise() ;
			return false ;
		} catch (NoNextExerciseException e) {
			return true ;
		}
	}

    /**
     * Goes back one repetition
     */
	public void goBack() {
		// At the first set of an exercise this steps back to the start of the previous group, at
		// its last set. At the first set of the first exercise it stays there.
		if ( repIndex == 0 ) {
			--exerciseIndex ;
			if ( exerciseIndex < 0) {
				exerciseIndex = 0 ;
				return ;
			}
			// nextIndex() expects a superset's first member to be current.
			if (isCurrentInSuperset())
				exerciseIndex = exercises.indexOf(getSupersetExercises(getCurrentSupersetId()).get(0)) ;

			// For a superset the last set index comes from the size of its reps list. For a plain
			// exercise it comes from nbSets.
			if (isCurrentSuperset())
				repIndex = currentExercise().getReps().size() - 1 ;
			else
				repIndex = getCurrentSetCount() - 1 ;

		} else
			--repIndex ;

		// Clamp so an exercise with no sets or no reps cannot leave repIndex at -1.
		if (repIndex < 0)
			repIndex = 0 ;
	}

    /**
     * Advance by one "repetition"
     */
	public void advance() {
		// A superset moves on only after markSupersetDone(). A plain exercise moves on once
		// repIndex reaches nbSets. With nbSets 3, repIndex goes 1, 2, 3, and the third advance
		// switches exercise and resets it to 0.
		ExerciseHistory e = currentExercise() ;
		int setCount = e.getNbSets() ;
		boolean changeExercise = false ;

		++repIndex ;
		if (e.isSuperset())
			changeExercise = supersetDone ;
		else 
			changeExercise = (repIndex >= setCount) ;

		if (changeExercise) {
			int nextIndex = nextIndex() ;
			// On the last exercise nextIndex() is -1, so the index stays put and only repIndex is
			// reset.
			if (nextIndex != -1)
				exerciseIndex = nextIndex ;
			repIndex = 0 ;
		}
		// The done flag is consumed by whichever advance follows it, whether or not the exercise
		// changed.
		if (supersetDone)
			supersetDone = false ;
	}

    /**
     * Get the {@link Date} at which the on-going session started
     * @return The {@link Date} at which the on-going session started
     */
	public Date getDate() {
		return date ;
	}

    /**
     * Set the {@link Date} at which the on-going session started
     * @param date The {@link Date} at which the on-going session started
     */
	public void setDate(Date date) {
		this.date = date ;
	}

    /**
     * Set the duration the on-going session took
     * @param date The {@link Date} at which the on-going session ended
     */
	public void setDuration(Date date) {
		// setDate() must have been called first, otherwise this.date is null and this throws.
		long diff = date.getTime() - this.date.getTime() ;
		duration =(int) diff / 1000 ;
	}

    /**
     * Complete the current {@link SessionExerciseData}
     * @param skipCurrent True if the current {@link SessionExerciseData} need to be skipped
     */
	public void completeCurrentExercise(boolean skipCurrent) {
		// One zero value per superset member, or a single one for a plain exercise. This matches
		// the per-member indexing used by applyPerformance().
		ArrayList<UserPerformanceValues> valuesList = new ArrayList<>();

		SessionExerciseData e = currentExercise() ;
		if (e.isInSuperset()) {
			ArrayList<ExerciseHistory> sets = getExerciseSets(SetScope.CURRENT_SET) ;
			for (@SuppressWarnings("unused") ExerciseHistory set : sets)
				valuesList.add(new UserPerformanceValues("0", "0.0", 0)) ;
		} else
			valuesList.add(new UserPerformanceValues("0", "0.0", 0)) ;
		// Number of sets still to fill. With nbSets 4 and repIndex 1 this is 3, or 2 when the
		// current set is skipped. If it is zero or negative, nothing is recorded.
		int times = e.getNbSets() - repIndex ;
		if (skipCurrent)
			--times ;
		for (int i = 0; i < times; ++i)
			applyPerformance(valuesList, false) ;
		// Drops every exercise after the current group, so the session ends once this group is
		// done.
		exercises.removeAll(getRemainingExercises(ExerciseChoiceDialog.ExerciseChangeMode.CHANGE_NEXT_EXERCISE)) ;
	}

    /**
     * Remove the current {@link SessionExerciseData}
     */
	public void removeCurrentExercise() {
		SessionExerciseData ge ;
		ge = currentExercise() ;
		// A grouped exercise is removed together with all members of its superset. exerciseIndex
		// is left unchanged, so the following exercise slides into the current position. The last
		// group stays, as nothing would follow it.
		if (nextIndex() == -1)
			return ;
		if (ge.isInSuperset()) {
			int id = ge.getSupersetId() ;
			exercises.removeAll(getSupersetExercises(id)) ;
		} else
			exercises.remove(ge) ;
		repIndex = 0 ;
	}

    /**
     * Remove the next {@link SessionExerciseData} (with its whole superset if it is in one)
     * @return True if the on-going session is completed
     */
	public boolean removeCurrentAndCheckEnd() {
		// Targets nextExercise(), which is the current exercise while it still has sets left. At
		// the end of the session it throws NoNextExerciseException. The last exercise stays, as
		// nothing would follow it, and the session is then completed.
		SessionExerciseData ge = nextExercise() ;
		if (ge == currentExercise() && nextIndex() == -1)
			return true ;
		if (ge.isInSuperset())
			exercises.removeAll(getSupersetExercises(ge.getSupersetId())) ;
		else
			exercises.remove(ge) ;
		return isEnd() ;
	}

    /**
     * Leave the current {@link SessionExerciseData} (with its whole superset if it is in one) for the first set of the next one; the sets already recorded are kept
     * @return True if there is no next one, so the on-going session is completed
     */
	public boolean skipCurrentExercise() {
		int index = nextIndex() ;
		if (index == -1)
			return true ;
		exerciseIndex = index ;
		repIndex = 0 ;
		supersetDone = false ;
		return false ;
	}

    /**
     * Get the list of exercises of the on-going session
     * @return The list of exercises of the on-going session
     */
	public ArrayList<ExerciseHistory> getExercises() {
		// Returns the live list, so changes made by the caller change the session.
		return exercises ;
	}

    /**
     * Apply the given {@link UserPerformanceValues} to the current {@link SessionExerciseData}
     * @param values The values (one for each set the {@link SessionExerciseData} contains) to apply
     * @param replaceLatest True to replace the latest recorded values, false to add new ones
     * @return True if updated
     */
	public boolean applyPerformance(ArrayList<UserPerformanceValues> values, boolean replaceLatest) {
		ArrayList<ExerciseHistory> sets ;
		ExerciseHistory e ;
		// An empty list is refused without touching any exercise or the modified flag.
		int count = values.size() ;

		if ( count <= 0 )
			return false ;

		e = currentExercise() ;

		// values.get(n) follows the order of the superset members, so values needs at least one
		// entry per member or get() throws.
		if (e.isInSuperset()) {
			sets = getExerciseSets(SetScope.CURRENT_SET) ;
			int n = 0 ;
			for (ExerciseHistory set : sets) {
				if (replaceLatest) {
					set.setLastReps(values.get(n).getReps());
					set.setLastLoad(values.get(n).getLoad());
					set.setLastDuration(values.get(n).getDuration());
				} else {
					set.addReps(values.get(n).getReps());
					set.addLoad(values.get(n).getLoad());
					set.addDuration(values.get(n).getDuration());
				}
				++n ;
			}
		} else {
			if (replaceLatest) {
				e.setLastReps(values.get(0).getReps());
				e.setLastLoad(values.get(0).getLoad());
				e.setLastDuration(values.get(0).getDuration());
			} else {
				e.addReps(values.get(0).getReps());
				e.addLoad(values.get(0).getLoad());
				e.addDuration(values.get(0).getDuration());
			}
		}

		// The only place the modified flag is raised. Reordering and removing exercises do not set
		// it.
		modified = true ;
		return true ;
	}

    /**
     * Get the exercises of the superset of the current or of the next exercise
     * @param scope The scope which we want
     * @return A list containing the exercises of that superset
     */
	public ArrayList<ExerciseHistory> getExerciseSets(SetScope scope) {
		ExerciseHistory e ;
		if (scope == SetScope.CURRENT_SET)
			e = currentExercise();
		else
			e = nextExercise() ;
		// getSupersetExercises() keeps only grouped exercises, so for a plain exercise this
		// returns an empty list.
		return getSupersetExercises(e.getSupersetId()) ;
	}

    /**
     * Set the session note, ie. a {@link WorkoutSession} at the session's date
     * @param notes The note associated with the {@link WorkoutSession}
     */
	public void setSessionNote(String notes) {
		// Without a start date no session note is created, and buildReport() then stores a null
		// session.
		if (date != null )
			sessionNote = new WorkoutSession(sessionId, date, notes) ;
	}

    /**
     * Move the {@link SessionExerciseData} at the given index up one level in the {@link ArrayList}
     * @param from The {@link SessionExerciseData}'s index in the {@link ArrayList}
     */
	public void moveExerciseUp(int from) {
		// from is relative to the exercise right after the current one. With exerciseIndex 2 and
		// from 0, the exercise at index 3 is moved.
		int index = from + 1 ;
		if (index >= getExerciseCount())
			return ;

		from = exerciseIndex + index ;
		if (from >= getExerciseCount())
			return ;

		// Removed first so that removeAll() and addAll() below handle only the other members of
		// its superset.
		ExerciseHistory exercise = exercises.remove(from) ;

		ArrayList<ExerciseHistory> sets = new ArrayList<>() ;
		if (exercise.isInSuperset()) {
			sets = getSupersetExercises(exercise.getSupersetId()) ;
			exercises.removeAll(sets) ;
			exercises.addAll(exerciseIndex, sets) ;
		}
		// The moved exercise goes in front of its group at exerciseIndex, so it becomes the
		// current exercise.
		exercises.add(exerciseIndex, exercise) ;
		// Only the part after the moved group is sorted back into position order. The moved group
		// itself keeps its new place.
		Collections.sort(exercises.subList(exerciseIndex +1 + sets.size(), exercises.size()), new ExerciseHistory.PositionComparator()) ;
	}

    /**
     * Move the {@link SessionExerciseData} at the given index down one level in the {@link ArrayList}
     * @param from The {@link SessionExerciseData}'s index in the {@link ArrayList}
     */
	public void moveExerciseDown(int from) {
		// Insertion point just after the current group. With exerciseIndex 0 and a group of 2,
		// index is 2.
		int index = exerciseIndex + getCurrentGroupSize() ;

		if (index >= getExerciseCount() )
			return ;

		// from is relative to that insertion point. With index 2 and from 1, the exercise at 3 is
		// moved to 2.
		int end = index + from ;

		if (end >= getExerciseCount())
			return ;

		ArrayList<ExerciseHistory> sets = new ArrayList<>() ;
		ExerciseHistory exercise = exercises.remove(end) ;

		if (exercise.isInSuperset()) {
			sets = getSupersetExercises(exercise.getSupersetId() ) ;
			exercises.removeAll(sets) ;
			exercises.addAll(index, sets) ;
		}
		exercises.add(index, exercise) ;

		index++ ;
		int startIndex = index + sets.size();

		// If nothing follows the inserted group, there is nothing to sort.
		if (startIndex >= getExerciseCount())
			return ;

		Collections.sort(exercises.subList(startIndex, exercises.size()), new ExerciseHistory.PositionComparator()) ;
	}

    /**
     * Get the number of {@link SessionExerciseData} in the on-going session
     * @return The number of {@link SessionExerciseData} in the on-going session
     */
	public int getExerciseCount() {
		return exercises.size() ;
	}

    /**
     * Increment the number of extra rounds
     */
	public void incrementExtraRounds() {
		++extraRounds ;
		if (isCurrentSuperset())
			++extraSupersetRounds  ;
	}

    /**
     * Decrement the number of extra rounds
     */
	public void decrementExtraRounds() {
		// Both counters stop at 0. The superset counter only changes while a superset is current,
		// just as in incrementExtraRounds().
		extraRounds-- ;
		if (extraRounds < 0)
			extraRounds = 0 ;

		if (isCurrentSuperset()) {
			--extraSupersetRounds ;
			if (extraSupersetRounds < 0)
				extraSupersetRounds = 0 ;
		}
	}

    /**
     * Get the number of extra rounds
     * @return The number of extra rounds
     */
	public int getExtraRounds() {
		return extraRounds ;
	}

    /**
     * Tell if the on-going session has been modified or not
     * @return True if the on-going session has been modified, false otherwise
     */
	public boolean isModified() {
		return modified ;
	}

    /**
     * Get the on-going exercise's label
     * @return The on-going exercise's label
     */
	public String getCurrentLabel() {
		ExerciseHistory ge = currentExercise() ;
		return ge.getComment() ;
	}

    /**
     * Set the {@link Context} to use
     * @param context The {@link Context} to use
     */
	public void setContext(Context context) {
        this.context = context ;
        resources = context.getResources() ;
	}

	/**
	 * Get the next exercise
	 * @return the next SessionExerciseData
	 */
	private ExerciseHistory nextExercise() {
		ExerciseHistory e ;
		int index ;

		// Order matters. A superset not yet marked done, or a plain exercise with sets left, is
		// its own next exercise. Only after that does nextIndex() move to another exercise.
		if (isCurrentSuperset() && !supersetDone)
			return currentExercise() ;

		if (!supersetDone && ((repIndex + 1) < getCurrentSetCount()))
			return currentExercise() ;

		index = nextIndex() ;
		// Reaching the end is signalled by an exception, which isEnd(), isNextDifferent() and
		// getRepsDone() catch. The other next* getters pass it on.
		if (index == -1)
			throw new NoNextExerciseException("Next exercise unavailable as the end of session has been reached!") ;
		else
			e = exercises.get(index) ;
		return e ;
	}

	/**
	 * Get the exercises which follow the current one, skipping its whole superset group when the mode is CHANGE_NEXT_EXERCISE
	 * @param mode The change mode
	 * @return The remaining exercises
	 */
    public ArrayList<ExerciseHistory> getRemainingExercises(ExerciseChoiceDialog.ExerciseChangeMode mode) {
		ArrayList<ExerciseHistory> cdExercises = new ArrayList<>() ;
		// CHANGE_NEXT_EXERCISE skips the whole current group. Any other mode starts at the index
		// right after the current one, which may still be inside the same superset.
		int n = (mode == ExerciseChoiceDialog.ExerciseChangeMode.CHANGE_NEXT_EXERCISE) ? getCurrentGroupSize() : 1 ;
		int index = exerciseIndex + n ;

		for (int i=index; i < exercises.size(); ++i)
			cdExercises.add(exercises.get(i)) ;
		return cdExercises ;
	}

	/**
	 * Get the number of SessionExerciseData which are in the same superset as the current SessionExerciseData
	 * @return the size of the current group (1 if the current exercise is not in a superset)
	 */
	private int getCurrentGroupSize() {
		return (isCurrentInSuperset()) ? getSupersetExercises(currentExercise().getSupersetId()).size() : 1 ;
	}

	/**
	 * Get the id's associated to the superset passed as parameter.
	 * @param id The id of the superset (ie. all SessionExerciseData which have this id will be taken in account)
	 * @return All the SessionExerciseData of the requested superset
	 */
	public ArrayList<ExerciseHistory> getSupersetExercises(int id) {
		// Scans the whole list and keeps list order, so members come back in the order they are
		// played.
		ArrayList<ExerciseHistory> supersetExos = new ArrayList<>() ;
		for (ExerciseHistory e : exercises) {
			if ( e.isInSuperset() && e.getSupersetId() == id )
				supersetExos.add(e) ;
		}
		return supersetExos ;
	}

	/**
	 * Get the index of the exercise which follows the current one (or its whole superset)
	 * @return the index of the next exercise, or -1 if there is none
	 */
	private int nextIndex() {
		ExerciseHistory e = currentExercise() ;
		int index = exerciseIndex + 1 ;

		// Assumes the group is contiguous and that exerciseIndex is its first member. With
		// exerciseIndex 4 and 3 members, the next index is 7.
		if (e.isInSuperset())
			index = exerciseIndex + getExerciseSets(SetScope.CURRENT_SET).size();
		if ( index >= getExerciseCount() )
			return -1 ;
		else
			return index ;
	}

	/**
	 * Get the set which is being proceeded
	 * @return the current set
	 */
	private ExerciseHistory currentExercise() {
		// Throws IndexOutOfBoundsException once the list is empty or exerciseIndex is past its
		// end.
		return exercises.get(exerciseIndex) ;
	}

	/**
	 * Get the name of the current set
	 * @return the name of the current set
	 */
	public String getCurrentName() {
		return currentExercise().getName() ;
	}

	/**
	 * Get the repetitions text of the current set
	 * @return the repetitions text of the current set
	 */
	public String getCurrentRepsText() {
		return currentExercise().getRepsText(context) ;
	}

	/**
	 * Ask if the next SessionExerciseData is different from the current SessionExerciseData
	 * @return if the next SessionExerciseData is different from the current SessionExerciseData
	 */
	public boolean isNextDifferent() {
		try {
			// Compares references, because nextExercise() returns the same object while the
			// current exercise is not finished.
			return currentExercise() != nextExercise() ;
		} catch (NoNextExerciseException e) {
			return false ;
		}
	}
	
	/**
	 * Get the current set's name
	 * @param index the index of the set in the current set
	 * @return the name of the set
	 */
	public String getSetName(int index) {
		return getExerciseSets(SetScope.CURRENT_SET).get(index).getName() ;
	}

    /**
     * Get the load recorded in the history for the given {@link SessionExerciseData}
     * @param exerciseId SessionExerciseData's id to look for
     * @param scope The scope in which we have to look for
     * @return The recorded load, or -1 if there is none
     */
	public float getRecordedLoad(long exerciseId, SetScope scope) {
		int i ;
		SessionExercise data ;

		for ( i=0; i < history.size(); ++i ) {
			data = history.get(i) ;
			// A matching entry whose loads are too short does not end the search, so a later entry
			// with the same id can still give a value.
			if ( data.getIdSessionExercise() == exerciseId ) {
				ArrayList<Float> loads = data.getLoads() ;
				int pos ;
				if (scope == SetScope.CURRENT_SET)
					pos = getRepIndex();
				else
					pos = getRepsDone();
				// getRepsDone() returns -1 at the end of the session, which gives the "none"
				// result.
				if (pos < 0)
					return -1F ;
				if (loads.size() > pos)
					return loads.get(pos) ;
			}
		}
		return -1F ;
	}

    /**
     * Get the load recorded in the history for the next {@link SessionExerciseData}
     * @return The recorded load for the next {@link SessionExerciseData}
     */
	public float getNextRecordedLoad() {
		return getRecordedLoad(nextExercise().getRowId(), SetScope.NEXT_SET) ;
	}

    /**
     * Get the load recorded in the history for the current {@link SessionExerciseData}
     * @return The recorded load for the current {@link SessionExerciseData}
     */
	public float getCurrentRecordedLoad() {
		return getRecordedLoad(currentExercise().getRowId(), SetScope.CURRENT_SET) ;
	}

    /**
     * Get the repetitions recorded in the history for the given {@link SessionExerciseData}
     * @param exerciseId {@link SessionExerciseData}'s id to look for
     * @param scope The scope in which we have to look for
     * @return The recorded repetitions, or an empty string if there are none
     */
	public String getRecordedReps(long exerciseId, SetScope scope) {
		int i ;
		SessionExercise data ;

		for ( i=0; i < history.size(); ++i ) {
			data = history.get(i) ;
			if ( data.getIdSessionExercise() == exerciseId ) {
				ArrayList<Integer> reps = data.getReps() ;
				int pos ;
				if ( scope == SetScope.CURRENT_SET )
					pos = getRepIndex();
				else
					pos = getRepsDone();
				if (pos < 0)
					return "" ;
				if ( reps.size() > pos)
					return String.valueOf(reps.get(pos)) ;
			}
		}

		return "" ;
	}

    /**
     * Get the repetitions recorded in the history for the current {@link SessionExerciseData}
     * @return The recorded repetitions for the current {@link SessionExerciseData}
     */
	public String getCurrentRecordedReps() {
		return getRecordedReps(currentExercise().getRowId(), SetScope.CURRENT_SET) ;
	}

    /**
     * Get the repetitions recorded in the history for the next {@link SessionExerciseData}
     * @return The recorded repetitions for the next {@link SessionExerciseData}
     */
	public String getNextRecordedReps() {
		return getRecordedReps(nextExercise().getRowId(), SetScope.NEXT_SET) ;
	}

    /**
     * Return the next planned load, ie. the load which is at the index corresponding to the number of reps already done
     * @return The next planned load
     */
	public String getNextLoad() {
		ExerciseHistory next = nextExercise() ;
		return next.getLoadsAt(getRepsDone()) ;
	}

	/**
	 * Get the number of reps which have been done
	 * @return the number of reps which have been done
	 */
	public int getRepsDone() {
		boolean supersetRepsDone ;

		try {
			// A superset not yet done counts the current round. Once done it counts 0, because the
			// next exercise starts fresh.
			if (isCurrentSuperset())
				return (!supersetDone) ? repIndex + 1 : 0 ;

			ExerciseHistory current = currentExercise() ;
			ExerciseHistory next = nextExercise() ;
			supersetRepsDone = false;

			// Equal only when the plain exercise still has sets left. Otherwise the next exercise
			// begins at set 0.
			if (current == next)
				supersetRepsDone = true ;

			if (supersetRepsDone)
				return repIndex + 1;
			else
				return 0 ;
		} catch (NoNextExerciseException e) {
			//If we have reached the end
			return -1 ;
		}
	}

    /**
     * Return the rank of the current repetition
     * @return The rank of the current repetition
     */
	public int getRepIndex() {
		return repIndex ;
	}

    /**
     * Tell if the current {@link SessionExerciseData} is a superset ({@link ExerciseHistory#isSuperset()} is true)
     * @return True if the current {@link SessionExerciseData} is a superset
     */
	public boolean isCurrentSuperset() {
		return currentExercise().isSuperset();
	}

    /**
     * Tell if the current {@link SessionExerciseData} is in a superset ({@link ExerciseHistory#isInSuperset()} is true)
     * @return True if the current {@link SessionExerciseData} is in a superset
     */
	public boolean isCurrentInSuperset() {
		return currentExercise().isInSuperset();
	}

    /**
     * Return the number of set the current {@link ExerciseHistory} should have
     * @return The number of set the current {@link ExerciseHistory} should have
     */
	public int getCurrentSetCount() {
		return currentExercise().getNbSets();
	}

    /**
     * Return the number of set the next {@link ExerciseHistory} should have
     * @return The number of set the next {@link ExerciseHistory} should have
     */
	public int getNextSetCount() {
		return nextExercise().getNbSets();
	}

    /**
     * Return the number of total sets of the {@link ArrayList} which contains all the {@link ExerciseHistory}s.
     * This method also takes in account the {@link ExerciseHistory}s which are grouped in the same superset.
     * @return The number of total sets of the {@link ArrayList} which contains all the {@link ExerciseHistory}s
     */
	public int getTotalSetCount() {
		int result = 0, nbSets ;
		ArrayList<Integer> supersetIds = new ArrayList<>() ;

		for (ExerciseHistory e : exercises) {
			// A superset adds its sets once, using the first member found. For example, a superset
			// of two members with 3 sets each plus a plain exercise of 4 sets gives 7.
			if ( e.isInSuperset() ) {
				if ( supersetIds.contains(e.getSupersetId()) )
					continue ;
				else {
					supersetIds.add(e.getSupersetId()) ;
					nbSets = e.getNbSets() ;
				}
			} else
				nbSets = e.getNbSets();
			result += nbSets ;
		}

		return result + extraSupersetRounds ;
	}

    /**
     * Return the number of distinct groups of {@link ExerciseHistory}s (ie. the {@link ExerciseHistory}s of the same group count for 1)
     * @return The number of distinct groups of {@link ExerciseHistory}s
     */
	public int getDistinctGroupCount() {
		return countGroups(getExerciseCount()) ;
	}

    /**
     * Return the number of distinct groups done before the current one
     * @return The number of distinct groups before the current {@link ExerciseHistory}
     */
	public int getCompletedExerciseCount() {
		return countGroups(exerciseIndex) ;
	}

	private int countGroups(int count) {
		int i ;
		int result = 0 ;
		ExerciseHistory e ;
		ArrayList<Integer> ids = new ArrayList<>() ;

		for ( i=0; i < count; ++i ) {
			e = exercises.get(i) ;
			// Each superset counts as one group, however many members it has. Each plain exercise
			// counts as one.
			if ( e.isInSuperset() ) {
				if ( ids.contains(e.getSupersetId()) )
					continue ;
				ids.add(e.getSupersetId()) ;
			}
			result++;
		}
		return result ;
	}

    /**
     * Mark the current {@link ExerciseHistory}s superset as done
     */
	public void markSupersetDone() {
		if ( isCurrentSuperset() )
			supersetDone = true ;
	}

    /**
     * Mark the current {@link ExerciseHistory}s superset as undone
     */
	public void markSupersetUndone() {
		if ( isCurrentSuperset() )
			supersetDone = false ;
	}

    /**
     * Tell if the current {@link ExerciseHistory} is timed or not
     * @return True if the current {@link ExerciseHistory} is timed, false otherwise
     */
	public boolean isCurrentTimed() {
		return currentExercise().isTimed() ;
	}

    /**
     * Get the display text (countdown or reps) of the current {@link ExerciseHistory} for the current rep
     * @return The display text of the current {@link ExerciseHistory} for the current rep
     */
	public String getCurrentDisplayText() {
		ExerciseHistory e = currentExercise() ;
		return e.getDisplayText(resources, repIndex);
	}

    /**
     * Get the display text (countdown or reps) of the next {@link ExerciseHistory} for the reps already done
     * @return The display text of the next {@link ExerciseHistory}
     */
	public String getNextDisplayText() {
		return nextExercise().getDisplayText(resources, getRepsDone()) ;
	}

	/**
	 * Get the load of one of the SessionExerciseData of the current superset for the current rep
	 * @param index The index of the desired SessionExerciseData
	 * @return the load of the desired SessionExerciseData
	 */
	public String getSetLoadAt(int index) {
		ArrayList<ExerciseHistory> exercises = getExerciseSets(SetScope.CURRENT_SET) ;
		ExerciseHistory e = exercises.get(index) ;

		return e.getLoadsAt(getRepIndex()) ;
	}

    /**
     * Get the text of the current {@link ExerciseHistory}'s reps or countdown, depending on the {@link ExerciseHistory} type and on the index
     * @return The text of the current {@link ExerciseHistory}'s reps or countdown, depending on the {@link ExerciseHistory} type
     */
	public String getSetDisplayText(int index) {
		ArrayList<ExerciseHistory> sets = getExerciseSets(SetScope.CURRENT_SET) ;
	
		return sets.get(index).getDisplayText(resources, getRepIndex()) ;
	}

    /**
     * Tell if the current {@link ExerciseHistory} is timed or not, depending on the index
     * @param index The desired {@link ExerciseHistory}'s index
     * @return True if the current {@link ExerciseHistory} is timed, false otherwise
     */
	public boolean isSetTimed(int index) {
		ArrayList<ExerciseHistory> sets = getExerciseSets(SetScope.CURRENT_SET) ;
		
		ExerciseHistory e = sets.get(index) ;
		return e.isTimed() ;
	}

	/**
	 * Ask if the next SessionExerciseData is timed
	 * @return if the next SessionExerciseData is timed
	 */
	public boolean isNextTimed() {
		return nextExercise().isTimed() ;
	}

    /**
     * Inform that the next {@link ExerciseHistory} is in superset
     * @return True if the next {@link ExerciseHistory} is in superset, false otherwise
     */
    public boolean isNextInSuperset() {
        return nextExercise().isInSuperset();
    }

    /**
     * Inform that the next {@link ExerciseHistory} is superset
     * @return True if the next {@link ExerciseHistory} is superset, false otherwise
     */
    public boolean isNextSuperset() {
        return nextExercise().isSuperset();
    }

    /**
     * Return the next {@link ExerciseHistory}s's image {@link Uri}
     * @return The next {@link ExerciseHistory}s's image {@link Uri}
     */
	public Uri getNextUri() {
		return nextExercise().getImageUri() ;
	}

    /**
     * Return the current {@link ExerciseHistory}s's image {@link Uri}
     * @return The current {@link ExerciseHistory}s's image {@link Uri}
     */
	public Uri getCurrentUri() {
		return currentExercise().getImageUri() ;
	}

    /**
     * Return the formatted planned loads of the current {@link ExerciseHistory}
     * @return The formatted planned loads of the current {@link ExerciseHistory}
     */
	public String getCurrentLoadsText() {
		ExerciseHistory e = currentExercise() ;
		return FormatUtils.formatDashedValues(context, e.getLoads()) ;
	}

    /**
     * Return the current {@link ExerciseHistory}s's planned load for the current rep
     * @return The current {@link ExerciseHistory}s's planned load for the current rep
     */
	public String getCurrentLoad() {
        return currentExercise().getLoadsAt(repIndex) ;
	}

    /**
     * Return the next {@link ExerciseHistory}s's countdown
     * @return The next {@link ExerciseHistory}s's countdown
     */
	public int getNextCountdown() {
		return nextExercise().getCountdown();
	}

    /**
     * Return the current {@link ExerciseHistory}s's countdown
     * @return The current {@link ExerciseHistory}s's countdown
     */
	public int getCurrentCountdown() {
		return currentExercise().getCountdown();
	}

    /**
     * Return the next {@link ExerciseHistory}s's label
     * @return The next {@link ExerciseHistory}s's label
     */
	public String getNextLabel() {
		return nextExercise().getComment();
	}

    /**
     * Return the current {@link ExerciseHistory}s's superset id
     * @return The current {@link ExerciseHistory}s's superset id
     */
	public int getCurrentSupersetId() {
		return currentExercise().getSupersetId() ;
	}

    /**
     * Return the duration the current {@link ExerciseHistory}s's takes on current rep
     * @return The duration the current {@link ExerciseHistory}s's takes on current rep
     */
	public int getCurrentRestDuration() {
		// The end-of-exercise rest applies once a superset is done or after the last set of a
		// plain exercise. Otherwise it is the rest after the current set.
		if ( isCurrentSuperset() && supersetDone || (!isCurrentSuperset() && repIndex >= currentExercise().getNbSets() - 1) )
			return currentExercise().getRestTimeEndOfExercise() ;

        // The stored rest time is text, so a value that is not a number throws
        // NumberFormatException.
        return Integer.valueOf(currentExercise().getRestTimeAt(repIndex));
	}

    /**
     * Return the duration the next {@link ExerciseHistory}s's takes on current rep
     * @return The duration the next {@link ExerciseHistory}s's takes on current rep
     */
	public int getNextRestDuration() {
		// Same rule for the next exercise, using the sets already done. At the end of the session
		// nextExercise() throws first.
		if ( getRepsDone() >= nextExercise().getNbSets()-1 )
			return nextExercise().getRestTimeEndOfExercise() ;
        return Integer.valueOf(nextExercise().getRestTimeAt(getRepsDone()));
	}

	/**
	 * Return the superset countdown of the current SessionExerciseData
	 * @return the superset countdown of the current SessionExerciseData
	 */
	public int getCurrentSupersetCountdown() {
		return currentExercise().getSupersetCountdown() ;
	}

    /**
     * Set today's notes
     * @param notes Today's notes
     */
	public void setNotes(String notes) {
		this.notes = notes ;
	}

    /**
     * Return today's notes
     * @return Today's notes
     */
	public String getNotes() {
		return this.notes ;
	}

    /**
     * Return the id of the session (in the {@link SessionProgress}) currently used
     * @return The id of the session (in the {@link SessionProgress}) currently used
     */
	public long getSessionId() {
		return this.sessionId;
	}

    /**
     * Return the session's name (in the {@link SessionProgress}) currently used
     * @return The session's name (in the {@link SessionProgress}) currently used
     */
	public String getSessionName() {
		return this.sessionName;
	}

    /**
     * Return the next {@link SessionExerciseData} name
     * @return The next {@link SessionExerciseData} name
     */
	public String getNextName() {
		return nextExercise().getName();
	}
	
	/**
	 * Tell if a history of previous sessions has been loaded
	 * @return True if the history is not empty
	 */
	public boolean hasHistory() {
		return history.size() > 0 ;
	}

    /**
     * Load all the session's exercise history
     * @param cursor The {@link Cursor} which contains the session exercise history
     */
	public void loadHistory(Cursor cursor) {
        SessionExercise ge ;
        SessionExerciseRepository dao = new SessionExerciseRepository(context) ;

        // Rewinds so every row is read. Rows are appended without clearing history, so loading
        // twice duplicates entries.
        cursor.moveToPosition(-1);
        while ( cursor.moveToNext() ) {
            ge = dao.fromCursor(cursor) ;
            // Rows the repository could not build are skipped.
            if (ge != null )
                addHistory(ge);
        }
	}

    /**
     * Add a {@link SessionExerciseData} to the list of exercises
     * @param ge The {@link SessionExerciseData} to add
     */
	public void addExercise(ExerciseHistory ge) {
		exercises.add(ge) ;
	}

    /**
     * Add the {@link SessionExerciseData}'s history associated to the on-going session
     * @param ge The {@link SessionExerciseData}'s history to add
     */
	private void addHistory(SessionExercise ge) {
		history.add(ge) ;
	}

    /**
     * Build a {@link SessionDay} which is about the on-going session
     * @return The {@link SessionDay}
     */
	public SessionDay buildReport() {
		Date date = getDate();
		long id = getRowId();

        SessionExercise gh;
        ExerciseHistory ge;
		ArrayList<ExerciseHistory> exercises = getExercises();
		SessionDay p = new SessionDay(date);

		for (int i = 0; i < exercises.size(); i++) {
			ge = exercises.get(i);
            // Every record carries the same session date and duration, and getRowId() here is the
            // session's id.
            gh = new SessionExercise(date, duration, ge.getRowId(), id, ge.getExerciseId(), ge.getName(), ge.getComment(), ge.getPosition(), ge.getType(), ge.getCountdown(), ge.getNbReps(), ge.getReps(), ge.getLoads(), ge.getLoadsDone(), ge.getSupersetId(), ge.getSupersetType(), ge.getSupersetCountdown(), ge.getDurations());
            p.addExercise(gh);
		}

		p.setSession(sessionNote); // sessionNote is null if no note was set

		return p;
	}

    /**
     * Return previous session performance data
     * @param id The id of the {@link SessionExerciseData} to look for
     * @return Previous session performance data
     */
	public String getHistoryLabel(long id) {
		SessionExercise ge ;

		// The first history entry with a matching id wins.
		for (int i = 0; i < history.size(); ++i) {
			ge = history.get(i) ;
			if (ge.getIdSessionExercise() == id)
				return FormatUtils.formatValues(context, ge.getLoads());
		}
		return "" ;
	}

    /**
     * Return previous session performance data for the current {@link ExerciseHistory}
     * @return Previous session performance data for the current {@link ExerciseHistory}
     */
	public String getCurrentHistoryLabel() {
		return getHistoryLabel(currentExercise().getRowId());
	}

    /**
     * Return previous session's history text for a given id of a {@link ExerciseHistory}
     * @param id The id of the {@link SessionExerciseData} to look for
     * @return Previous session's history text
     */
	public String getHistoryNote(long id) {
		SessionExercise ge ;

		for (int i = 0; i < history.size(); ++i) {
			ge = history.get(i) ;
			if (ge.getIdSessionExercise() == id)
				return ge.getRepsDone();
		}
		return "" ;
	}

    /**
     * Return previous session's history text for the current {@link ExerciseHistory}
     * @return Previous session's history text for the current {@link ExerciseHistory}
     */
	public String getCurrentHistoryNote() {
		return getHistoryNote(currentExercise().getRowId());
	}

}
