package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class which associated one exercise to one session
 */
public class SessionExerciseData implements Serializable {

	protected long rowId ;
	protected long sessionId ;
	protected long exerciseId ;
	protected long previousSetId ;
	/**
	 * nbReps, loads and restTimeBetweenSets each hold one value per set, separated by "-", and are
	 * read back with split("-").
	 */
	protected String nbReps ;
	protected int nbSets ;
	protected String restTimeBetweenSets ;
	protected int restTimeEndOfExercise ;
	protected String loads ;
	protected int type ;
	protected int supersetId ;
	protected int supersetCountdown ;
	protected int countdown ;
	protected int supersetType ;
	protected int position ;
	protected String comment ;
	protected String exerciseName ;
	protected String instruction ;
	protected String tip ;	
	protected String imageUri ;
	private boolean selected ;

    /**
     * Copy constructor
     * @param data The {@link SessionExerciseData} to copy
     */
	protected SessionExerciseData(SessionExerciseData data) {
		this.rowId = data.getRowId() ;
		this.exerciseId = data.getExerciseId() ;
		this.exerciseName = data.getName() ;
		// imageUri is stored as a String so the object stays Serializable. It is parsed back to a
		// Uri on read.
		this.imageUri = (data.getImageUri() == null) ? null : data.getImageUri().toString() ;
		this.comment = data.getComment() ;
		this.tip = data.getTip() ;
		this.instruction = data.getInstruction() ;
		this.sessionId = data.getSessionId() ;
		this.position = data.getPosition() ;
		this.nbReps = data.getNbReps() ;
		this.nbSets = data.getNbSets() ;
		this.restTimeBetweenSets = data.getRestTimeBetweenSets() ;
		this.restTimeEndOfExercise = data.getRestTimeEndOfExercise() ;
		this.loads = data.getLoads() ;
		this.type = data.getType() ;
		this.countdown = data.getCountdown() ;
		this.supersetId = data.getSupersetId() ;
		this.supersetType = data.getSupersetType() ;
		this.supersetCountdown = data.getSupersetCountdown() ;
		// The copy always starts with no previous set, and selected is not copied, so it is false.
		this.previousSetId = -1 ;
	}

	public SessionExerciseData() { }

    /**
     * Get the on-going {@link SessionExerciseData}'s type
     * @return The on-going {@link SessionExerciseData}'s type
     */
	public int getType() {
		return type ;
	}

    /**
     * Return the on-going {@link SessionExerciseData}'s display text (ie. The countdown or the repetitions)
     * @return The on-going {@link SessionExerciseData}'s display text
     */
	public String getDisplayText(Resources resources, int setIndex) {
		return (isTimed()) ? FormatUtils.formatLapTime(getCountdown()) : getRepsLabel(resources, setIndex);
	}

    /**
     * Return whether or not the on-going {@link SessionExerciseData} is selected or not
     * @return True if the on-going {@link SessionExerciseData} is selected, false otherwise
     */
	public boolean isSelected() {
		return selected ;
	}

    /**
     * Return whether or not the on-going {@link SessionExerciseData} is a timed {@link SessionExerciseData}
     * @return True if the on-going {@link SessionExerciseData} is a timed {@link SessionExerciseData}, false otherwise
     */
	public boolean isTimed() {
		// Type 1 marks a timed exercise. Its display uses the countdown instead of the reps.
		return type == 1 ;
	}

    /**
     * Return whether or not the on-going {@link SessionExerciseData}'s superset type is superset
     * @return True if the on-going {@link SessionExerciseData}'s superset type is superset
     */
	public boolean isSuperset() {
		// supersetType 2 is the superset case. Any non-zero type counts as grouped in
		// isInSuperset().
		return supersetType == 2 ;
	}

    /**
     * Return whether or not the on-going {@link SessionExerciseData} is an element of a superset
     * @return True if the on-going {@link SessionExerciseData} is an element of a superset
     */
	public boolean isInSuperset() {
		return supersetType != 0 ;
	}

    /**
     * Set whether or not the on-going {@link SessionExerciseData} is selected
     * @param selected True if the on-going {@link SessionExerciseData} is selected, false otherwise
     */
	public void setSelected(boolean selected) {
		this.selected = selected ;
	}

    /**
     * Set the duration of the on-going {@link SessionExerciseData}
     * @param countdown Set the duration of the on-going {@link SessionExerciseData}
     */
	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s label
     * @param comment The on-going {@link SessionExerciseData}'s label
     */
	public void setComment(String comment) {
		this.comment = comment ;
	}

    /**
     * Set the id of the exercise associated with the on-going {@link SessionExerciseData}
     * @param exerciseId The id of the exercise associated with the on-going {@link SessionExerciseData}
     */
	public void setExerciseId(long exerciseId) {
		this.exerciseId = exerciseId ;
	}

    /**
     * Set the previous {@link SessionExerciseData}'s id
     * @param id The previous {@link SessionExerciseData}'s id
     */
	public void setPreviousSetId(long id) {
		this.previousSetId = id ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s id
     * @param rowId The on-going {@link SessionExerciseData}'s id
     */
	public void setRowId(long rowId) {
		this.rowId = rowId ;
	}

    /**
     * Set the planned load for the on-going {@link SessionExerciseData}
     * @param loads The planned load for the on-going {@link SessionExerciseData}
     */
	public void setLoads(String loads) {
		this.loads = loads ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s name
     * @param exerciseName The on-going {@link SessionExerciseData}'s name
     */
	public void setExerciseName(String exerciseName) {
		this.exerciseName = exerciseName ;
	}

    /**
     * Set the repetitions of the on-going {@link SessionExerciseData}'s sets
     * @param nbReps The repetitions of the on-going {@link SessionExerciseData}'s sets
     */
	public void setNbReps(String nbReps) {
		this.nbReps = nbReps ;
	}

    /**
     * Set the number of the on-going {@link SessionExerciseData}'s sets to do
     * @param nbSets The number of the on-going {@link SessionExerciseData}'s sets to do
     */
	public void setNbSets(int nbSets) {
		this.nbSets = nbSets ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s image {@link Uri}
     * @param imageUri The on-going {@link SessionExerciseData}'s image {@link Uri}
     */
	public void setImageUri(Uri imageUri) {
		this.imageUri = (imageUri == null) ? null : imageUri.toString() ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s position in the {@link Session}
     * @param position Set the on-going {@link SessionExerciseData}'s position in the {@link Session}
     */
	public void setPosition(int position) {
		this.position = position ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s rest time at the end of the exercise
     * @param restTimeEndOfExercise The on-going {@link SessionExerciseData}'s rest time at the end of the exercise
     */
	public void setRestTimeEndOfExercise(int restTimeEndOfExercise) {
		this.restTimeEndOfExercise = restTimeEndOfExercise ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s countdown between its sets
     * @param restTimeBetweenSets Set the on-going {@link SessionExerciseData}'s countdown between its sets
     */
	public void setRestTimeBetweenSets(String restTimeBetweenSets) {
		this.restTimeBetweenSets = restTimeBetweenSets ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s instruction
     * @param instruction The on-going {@link SessionExerciseData}'s instruction
     */
	public void setInstruction(String instruction) {
		this.instruction = instruction ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s {@link Session} id
     * @param sessionId Set the on-going {@link SessionExerciseData}'s {@link Session} id
     */
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s tip
     * @param tip The on-going {@link SessionExerciseData}'s tip
     */
	public void setTip(String tip) {
		this.tip = tip ;
	}

    /**
     * Set the superset countdown of the on-going {@link SessionExerciseData}
     * @param supersetCountdown The superset countdown of the on-going {@link SessionExerciseData}
     */
	public void setSupersetCountdown(int supersetCountdown) {
		this.supersetCountdown = supersetCountdown ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s superset id
     * @param supersetId The on-going {@link SessionExerciseData}'s superset id
     */
	public void setSupersetId(int supersetId) {
		this.supersetId = supersetId ;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s superset type
     * @param supersetType The on-going {@link SessionExerciseData}'s superset type
     */
	public void setSupersetType(int supersetType) {
		this.supersetType = supersetType ;
	}

    /**
     * Return the default countdown of the on-going {@link SessionExerciseData}
     * @return The default countdown of the on-going {@link SessionExerciseData}
     */
	public int getCountdown() {
		return countdown;
	}

    /**
     * Set the on-going {@link SessionExerciseData}'s type
     * @param type The on-going {@link SessionExerciseData}'s type
     */
	public void setType(int type) {
		this.type = type ;
	}

    /**
     * Get the on-going {@link SessionExerciseData}'s label
     * @return The on-going {@link SessionExerciseData}'s label
     */
	public String getComment() {
		return comment;
	}

    /**
     * Return the on-going {@link SessionExerciseData} as a {@link ContentValues}
     * @return Return the on-going {@link SessionExerciseData} as a {@link ContentValues}
     */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues() ;
		values.put("id_session", sessionId ) ;
		values.put("id_exercise", exerciseId) ;
		values.put("position", position) ;
		values.put("nb_reps", nbReps) ;
		values.put("nb_sets", nbSets) ;
		values.put("rest_time_between_sets", restTimeBetweenSets) ;
		values.put("rest_time_end_of_exercise", restTimeEndOfExercise) ;
		values.put("loads", loads) ;
		values.put("type", type) ;
		values.put("countdown", countdown) ;
		values.put("id_superset", supersetId) ;
		values.put("superset_type", supersetType) ;
		values.put("superset_countdown", supersetCountdown) ;
		return values ;
	}

    /**
     * Get the exercise's id associated with the on-going {@link SessionExerciseData}
     * @return The exercise's id associated with the on-going {@link SessionExerciseData}
     */
	public long getExerciseId() {
		return exerciseId ;
	}

    /**
     * Adjust the on-going {@link SessionExerciseData}'s loads and repetitions depending on the progression mode
     * @param progressionMode The progression mode which is used
     */
	public void adjustLoads(Context context, int progressionMode) {
        
		Resources resources = context.getResources() ;
		// Takes 50 when the stored preference equals the compared resource string, otherwise 110.
		// The value is used below to decide whether the average load counts as high.
		int highLoadThreshold =  (PreferenceManager.getDefaultSharedPreferences(context).getString(resources.getString(2131952631), resources.getString(2131952585)).compareTo(resources.getString(2131952990)) == 0 ) ? 50 : 110 ;
		int maxReps = 12 ;
		int minRepsSnd = 8 ;
		ArrayList<Integer> reps ;
		ArrayList<Float> loadValues ;
		float load, averageLoad ;

		// Modes not listed keep the defaults of 12 max reps and 8 as the reduced target.
		switch (progressionMode) {
			case 1:
				maxReps = 999 ;
				minRepsSnd = 12 ;
				break ;
			case 2:
				maxReps = 16 ;
				minRepsSnd = 12 ;
				break ;
			case 3:
				maxReps = 8 ;
				minRepsSnd = 4 ;
				break ;
		}	

		reps = FormatUtils.parseIntList(nbReps);
		loadValues = FormatUtils.parseFloatList(loads);

		//On cherche le nombre de répétitions minimum
		int reps0Min = Integer.MAX_VALUE ;
		// Sets with 0 reps are ignored. If every set is 0, or the list is empty, the method
		// returns without changing anything.
		for (int nb : reps) {
			if (nb != 0) {
				if (nb < reps0Min )
					reps0Min = nb ;
			}
		}

		// How far reps drop when they pass the maximum. In the default mode with a minimum of 12,
		// repsSnd is 4 and 12-12 becomes 8-8.
		int repsSnd = (reps0Min - minRepsSnd) ;
		boolean changeReps = false ;
		if (reps0Min != Integer.MAX_VALUE) {
			boolean allZeroLoads = true ;
			for (float loadValue : loadValues) {
				if (loadValue != 0) {
					allZeroLoads = false ;
					break ;
				}
			}
	
			// Reps are lowered only when one more rep would pass the maximum and at least one load
			// is non-zero. Otherwise every non-zero set gains one rep, so 10-10-9 becomes
			// 11-11-10.
			if (reps0Min + 1 > maxReps && !allZeroLoads) {
				for (int j = 0; j < reps.size(); ++j) {
					int val = reps.get(j) ;
					if ( val != 0 )
						reps.set(j, val - repsSnd);
				}
				changeReps = true ;
			} else {
				for (int j = 0; j < reps.size(); ++j) {
					int val = reps.get(j) ;
					if ( val != 0 )
						reps.set(j, val + 1);

				}
			}	
			setNbReps(FormatUtils.joinValues(reps));
		} else
			return ;

		//Ajustement du poids
		if (changeReps) {
			averageLoad = 0 ;
			int nb = loadValues.size() ;
			for (float load_ : loadValues)
				averageLoad += load_ ;
			// Zero loads count in the average. An empty list gives highLoadThreshold - 1, which is
			// never treated as high.
			averageLoad = (nb != 0) ? averageLoad / nb : highLoadThreshold - 1 ;

			boolean higher = (averageLoad >= highLoadThreshold) ;
			int incr = (higher) ? 2 : 1 ;

			// The load step grows with the size of the rep drop. Up to 4 adds 1 or 2, 5 to 8 adds
			// 3 or 6, and above 8 adds 8 or 15, the larger value when the average is high.
			if ( repsSnd > 8 )
				incr = (higher) ? 15 : 8 ;
			else if ( repsSnd > 4 )
				incr = (higher) ? 6 : 3 ;

			for (int j = 0; j < nb; ++j) {
				load = loadValues.get(j) ;
				// Sets with load 0 keep 0.
				if (load != 0)
					loadValues.set(j, load + incr) ;
			}
			setLoads(FormatUtils.joinValues(loadValues));
		}
	}

    /**
     * Get the {@link SessionExerciseData}'s previous id
     * @return The {@link SessionExerciseData}'s previous id
     */
	public long getPreviousSetId() {
		return previousSetId ;
	}

    /**
     * Get the on-going {@link SessionExerciseData}'s id
     * @return The on-going {@link SessionExerciseData}'s id
     */
	public long getRowId() {
		return rowId ;
	}

    /**
     * Get the load of the given set. When the index is out of range, the first load is returned for a superset, "0" otherwise.
     * @param index The index of the desired set
     * @return The load of the desired set
     */
	public String getLoadsAt(int index) {
		// split("-") drops trailing empty strings, and an empty loads string gives one empty
		// element.
		String[] split = loads.split("-") ;
		String ret ;
		
		if (index < split.length)
			ret = split[index] ;
 		else {
 			// Past the end of the list, a superset repeats its first value and anything else
 			// returns "0".
 			if (isSuperset())
 				ret = split[0] ;
 			else
 				ret = "0" ;
 		}
		
		return ret ;
	}

    /**
     * Get the loads as an array
     * @return The loads as an array
     */
	public String[] getLoadsArray() {
		return loads.split("-") ;
	}

    /**
     * Get the name of the exercise associated with the on-going {@link SessionExerciseData}
     * @return The name of the exercise associated with the on-going {@link SessionExerciseData}
     */
	public String getName() {
		return exerciseName ;
	}

    /**
     * Get the planned load for the on-going {@link SessionExerciseData}
     * @return The planned load for the on-going {@link SessionExerciseData}
     */
	public String getLoads() {
		return loads ;
	}

    /**
     * Get the number of repetitions of the given set. When the index is out of range, the first value is returned for a superset, -1 otherwise.
     * @param index The index of the desired set
     * @return The number of repetitions of the desired set
     */
	public int getNbRepsAt(int index) {
		String[] split = nbReps.split("-") ;
		int ret ;
		
		if (index < split.length)
			ret = Integer.valueOf(split[index]) ;
 		else {
 			if (isSuperset())
 				ret = Integer.valueOf(split[0]) ;
 			else
 				ret = -1 ;
 		}
		
		return ret ;
	}

    /**
     * Get the {@link SessionExerciseData}'s nbReps as an array
     * @return The {@link SessionExerciseData}'s nbReps as an array
     */
	public String[] getNbRepsArray() {
		return nbReps.split("-") ;
	}

    /**
     * Get the number of repetitions / the sets
     * @return Get the number of repetitions / the sets
     */
	public String getNbReps() {
		return nbReps ;
	}

    /**
     * Get the formatted number of repetitions / the sets
     * @return The formatted number of repetitions / the sets
     */
	public String getRepsText(Context context) {
		return FormatUtils.formatSeries(context, getNbReps());
	}

    /**
     * Return the display text when the on-going {@link SessionExerciseData} is not timed
     * @return The display text when the on-going {@link SessionExerciseData} is not timed
     */
	public String getRepsLabel(Resources resources, int setIndex) {
		return FormatUtils.formatOptionalInt(resources, getNbRepsAt(setIndex));
	}

    /**
     * Return the number of sets of the on-going {@link SessionExerciseData}
     * @return The number of sets of the on-going {@link SessionExerciseData}
     */
	public int getNbSets() {
		return nbSets ;
	}

    /**
     * Return the on-going {@link SessionExerciseData}'s image {@link Uri}
     * @return The on-going {@link SessionExerciseData}'s image {@link Uri}
     */
	public Uri getImageUri() {
		return (imageUri == null) ? null : Uri.parse(imageUri) ;
	}

    /**
     * Return the on-going {@link SessionExerciseData}'s position in the {@link Session}
     * @return The on-going {@link SessionExerciseData}'s position in the {@link Session}
     */
	public int getPosition() {
		return position ;
	}

    /**
     * Get the {@link SessionExerciseData}'s rest time after the given set
     * @return The {@link SessionExerciseData}'s rest time after the given set
     */
	public String getRestTimeAt(int index) {
		String[] split = restTimeBetweenSets.split("-") ;
		String ret ;
		
		if (index < split.length)
			ret = split[index] ;
 		else {
 			if (isSuperset())
 				ret = split[0] ;
 			else
 				ret = SessionExerciseDao.DEFAULT_REST_BETWEEN_SETS ;
 		}
		
		return ret ;
	}

	/**
	 * Get the rest times values as an array.
	 * @return the rest times values
	 */
	public String[] getRestTimesArray() {
		return restTimeBetweenSets.split("-") ;
	}

    /**
     * Get the rest times between the sets of this {@link SessionExerciseData}
     * @return The rest times between the sets of this {@link SessionExerciseData}
     */
	public String getRestTimeBetweenSets() {
		return restTimeBetweenSets ;
	}

	/**
	 * Get the rest time at the end of the exercise.
	 * @return the rest time at the end of the exercise
	 */
	public int getRestTimeEndOfExercise() {
		return restTimeEndOfExercise ;
	}

    /**
     * Get the instruction associated to this {@link SessionExerciseData}
     * @return The instruction associated to this {@link SessionExerciseData}
     */
	public String getInstruction() {
		return instruction ;
	}

    /**
     * Return the on-going {@link SessionExerciseData}'s {@link Session} id
     * @return The on-going {@link SessionExerciseData}'s {@link Session} id
     */
	public long getSessionId() {
		return sessionId ;
	}

    /**
     * Return the {@link SessionExerciseData}'s tip
     * @return The {@link SessionExerciseData}'s tip
     */
	public String getTip() {
		return tip ;
	}

    /**
     * Return the superset countdown of this {@link SessionExerciseData}
     * @return The superset countdown of this {@link SessionExerciseData}
     */
	public int getSupersetCountdown() {
		return supersetCountdown ;
	}

    /**
     * Return the id of the superset in which this {@link SessionExerciseData} belongs to
     * @return The id of the superset in which this {@link SessionExerciseData} belongs to
     */
	public int getSupersetId() {
		return supersetId ;
	}

    /**
     * Return the superset type of this {@link SessionExerciseData}
     * @return The superset type of this {@link SessionExerciseData}
     */
	public int getSupersetType() {
		return supersetType ;
	}
}
