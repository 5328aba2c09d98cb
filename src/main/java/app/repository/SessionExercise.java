/*
 * Serializable record of one exercise as performed in a session. Goals are kept as raw strings,
 * and per-set reps, loads and durations are kept as lists whose entries match by index. Total
 * reps, total load, duration and completion are computed on each call from these lists and from
 * goals parsed with FormatUtils. toContentValues flattens the lists back to joined strings; the
 * database id is set separately with setId and is never written.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;

import app.util.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SessionExercise implements Serializable {
    /* ------------------------- ATTRIBUTES ------------------------------*/
    private final Date date;
    private final int sessionDuration;
    private final long idSessionExercise;
    private final long idSession;
    private final long idExercise;
    private final String name;
    private final String description;
    private final int position;
    /**
     * 0 is the reps type and 1 the loads type, per isRepsType and isLoadsType; getTotalDuration
     * and isCompleted branch on it.
     */
    private final int type;
    private final int countdown;
    private final String repsGoal;
    private ArrayList<Integer> reps = new ArrayList<>();
    private final String loadsGoal;
    private ArrayList<Float> loads = new ArrayList<>();
    private int supersetId;
    /**
     * 0 means not in a superset and 2 marks the superset itself, per isInSuperset and isSuperset.
     */
    private int supersetType;
    private int supersetCountdown;
    /**
     * Unlike reps and loads it has no initial list; only the constructor sets it.
     */
    private ArrayList<Integer> durations;
    private long id;

    public SessionExercise(Date date, int sessionDuration, long idSessionExercise, long idSession, long idExercise, String name, String description, int position, int type, int countdown, String repsGoal, ArrayList<Integer> reps, String loadsGoal, ArrayList<Float> loads, int supersetId, int supersetType, int supersetCountdown, ArrayList<Integer> durations) {
        this.date = date;
        this.sessionDuration = sessionDuration;
        this.idSessionExercise = idSessionExercise;
        this.idSession = idSession;
        this.idExercise = idExercise;
        this.name = name;
        this.description = description;
        this.position = position;
        this.type = type;
        this.countdown = countdown;
        this.repsGoal = repsGoal;
        this.reps = reps;
        this.loadsGoal = loadsGoal;
        this.loads = loads;
        this.supersetId = supersetId;
        this.supersetType = supersetType;
        this.supersetCountdown = supersetCountdown;
        this.durations = durations;
    }

    public boolean isSuperset() {
        return supersetType == 2;
    }

    public boolean isInSuperset() {
        return supersetType != 0;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLoads(String loads) {
        // Replaces the whole list with the values parsed from the given string.
        this.loads = FormatUtils.parseFloatList(loads);
    }

    public void setReps(String reps) {
        this.reps = FormatUtils.parseIntList(reps);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        String repsDone = FormatUtils.joinValues(reps);
        String loadsDone = FormatUtils.joinValues(loads);
        String durationsDone = FormatUtils.joinValues(durations);

        values.put("date", date.getTime());
        values.put("session_duration", sessionDuration);
        // These column names must match the ones SessionExerciseRepository.fromCursor reads back;
        // name and description are not stored.
        values.put("id_session_exercice", idSessionExercise);
        values.put("id_session", idSession);
        values.put("id_exercise", idExercise);
        values.put("position", position);
        values.put("type", type);
        values.put("countdown", countdown);
        values.put("reps_goal", repsGoal);
        values.put("reps_done", repsDone);
        values.put("loads_goal", loadsGoal);
        values.put("loads_done", loadsDone);
        values.put("id_superset", supersetId);
        values.put("superset_type", supersetType);
        values.put("superset_countdown", supersetCountdown);
        values.put("duration_done", durationsDone);
        return values;
    }

    /*------------------------- GETTERS ------------------------------*/
    public int getCountdown() {
        return countdown;
    }

    public String getDescription() {
        return description;
    }

    public int getDurationDone() {
        // Adds up the per-set durations through FormatUtils.sumValues.
        return FormatUtils.sumValues(durations);
    }

    public long getIdExercise() {
        return idExercise;
    }

    public long getId() {
        return id;
    }

    public ArrayList<Float> getLoads() {
        return loads;
    }

    public String getLoadsGoal() {
        return loadsGoal;
    }

    public String getName() {
        return name;
    }

    public String getRepsDone() {
        // Formats the reps done without a Context, unlike getRepsGoal.
        return FormatUtils.formatSeries(null, FormatUtils.joinValues(reps));
    }

    public String getRepsGoal(Context context) {
        return FormatUtils.formatSeries(context, repsGoal);
    }

    public int getRepsDoneCount() {
        return reps.size();
    }

    /**
     * The set count is the number of recorded reps entries, the same value as getRepsDoneCount.
     */
    public int getSetCount() {
        return reps.size();
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<Integer> getReps() {
        return reps;
    }

    public String getRepsGoalText() {
        return repsGoal;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public long getIdSessionExercise() {
        return idSessionExercise;
    }

    public long getIdSession() {
        return idSession;
    }

    public Date getDate() {
        return date;
    }

    public int getSupersetCountdown() {
        return supersetCountdown;
    }

    public int getSupersetId() {
        return supersetId;
    }

    public float getTotalLoad() {
        int repsCount = reps.size();
        float totalLoad = 0;
        for (int i = 0; i < repsCount; i++) {
            // Adds reps times load for each set, so loads needs at least as many entries as reps;
            // reps 10,8 with loads 20,25 give 10*20 + 8*25 = 400.
            totalLoad += reps.get(i) * loads.get(i);
        }
        return totalLoad;
    }

    public int getTotalReps() {
        return FormatUtils.sumValues(reps);
    }

    public int getTotalDuration() {
        ArrayList<Integer> repsGoalParsed = FormatUtils.parseIntList(repsGoal);
        int total = 0;

        // Type 0 adds up goal values, type 1 adds up reps done, and any other type gives 0.
        switch (type) {
            case 0:
                if (isSuperset()) {
                    // For the superset row, each set done counts the first goal value, or its own
                    // reps when that goal is 0. Goal 12 with three sets done gives 36; goal 0 with
                    // reps 5,6 gives 11.
                    int reps = repsGoalParsed.get(0);
                    boolean isCountdownType = reps == 0;
                    for (int i = 0; i < this.reps.size(); i++) {
                        total += (isCountdownType) ? this.reps.get(i) : reps;
                    }
                } else {
                    // Goals 10,0,10 with reps done 10,15 give 10 + 15 + 10 = 35.
                    for (int i = 0; i < repsGoalParsed.size(); i++) {
                        int reps = repsGoalParsed.get(i);
                        // A zero goal counts the reps done in that set, or nothing while it is
                        // not done.
                        reps = reps == 0 && i < this.reps.size() ? this.reps.get(i) : reps;
                        total += reps;
                    }
                }
                break;
            case 1:
                total += getTotalReps();
                break;
        }

        return total;
    }

    public boolean isCompleted(){
        // Loads-type exercises are never completed. Otherwise each set's reps and each load must
        // reach the goal at the same index. Goals 10,10 with reps 10,9 fail at the second set.
        if(isLoadsType())
            return false;
        else {
            // Checking the set count first keeps reps.get(i) below within range for every goal
            // index.
            if (getSetCount() < FormatUtils.parseIntList(repsGoal).size())
                return false;
            else {
                ArrayList<Integer> goal = FormatUtils.parseIntList(getRepsGoalText());
                for (int i = 0; i < goal.size(); i++) {
                    if (reps.get(i) < goal.get(i))
                        return false;
                }

                // Loads done are compared by index with the parsed loads goal.
                ArrayList<Float> loadsGoalParsed = FormatUtils.parseFloatList(getLoadsGoal());
                for (int i = 0; i < loadsGoalParsed.size(); i++) {
                    if (loads.get(i) < loadsGoalParsed.get(i))
                        return false;
                }
            }
        }
        return true;
    }

    public boolean isRepsType() {
        return type == 0;
    }

    public boolean isLoadsType() {
        return type == 1;
    }
}
