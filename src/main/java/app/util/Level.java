package app.util;

import android.content.Context;

import com.norvera.hercule.R;

/**
 * The user's level, from the number of workouts done: each level starts at its threshold and the
 * goal is the threshold of the next one.
 */
public class Level {
    /** The goal of the top level, which has no next level to reach. */
    public static final int NO_THRESHOLD = 0;
    /** The names of the levels, the first one first. */
    public static final int[] LEVEL_NAMES = {R.string.level_name_1, R.string.level_name_2, R.string.level_name_3,
            R.string.level_name_4, R.string.level_name_5, R.string.level_name_6, R.string.level_name_7};
    /** Workouts done to reach each level. */
    private static final int[] THRESHOLDS = {0, 5, 15, 30, 60, 100, 150};

    private final int level;
    private final int progress;

    public Level(Context context, int sessionCount) {
        int reached = 1;
        while (reached < THRESHOLDS.length && sessionCount >= THRESHOLDS[reached])
            reached++;
        level = reached;
        progress = sessionCount;
    }

    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return LEVEL_NAMES.length;
    }

    public int getIconRes() {
        return R.drawable.ic_level;
    }

    /** The workouts done. */
    public int getProgress() {
        return progress;
    }

    /** The workouts that the next level needs, or NO_THRESHOLD at the top level. */
    public int getProgressGoal() {
        return level < THRESHOLDS.length ? THRESHOLDS[level] : NO_THRESHOLD;
    }
}
