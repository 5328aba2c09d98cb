/*
 * Robolectric tests for running a workout, from the welcome screen through the player to the end
 * screen, and for the SessionProgress and SessionDay models used behind them. A workout is either
 * built through the content provider with workout() or taken as stored workout 1. The assertions
 * show that workout 1 starts with three rounds of Push-up followed by Squat. start() goes through
 * the welcome screen to the player and keeps that player's controller in the shared player field,
 * so a test can later drive its lifecycle. Results are read back as Performances rows in position
 * order, and the last tests call the model classes directly with no screen.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;
import com.norvera.hercule.database.HerculeLoaders;

import app.repository.Session;
import app.repository.SessionDay;
import app.repository.SessionExercise;
import app.repository.SessionProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RunWorkoutTest {
    /**
     * Resolver of the test application, used to insert workouts and to query saved performances
     * and notes.
     */
    private ContentResolver resolver;
    /**
     * Controller of the player that the latest start() built. It is null until start() runs.
     */
    private ActivityController<RunSessionActivity> player;

    @Before
    public void setUp() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        resolver = ApplicationProvider.<android.content.Context>getApplicationContext().getContentResolver();
    }

    /** A workout of the given exercises: {exercise id, type, countdown, sets, superset id, superset type}. */
    private long workout(int[]... exercises) {
        // The session row is inserted first, and its new id is read from the URI the provider
        // returns. Each exercise row then refers to that id.
        ContentValues values = new ContentValues();
        values.put("name", "Test workout");
        long id = ContentUris.parseId(resolver.insert(HerculeContract.SessionsContract.uri, values));
        // Positions count up from 0 in argument order, and that order is the one the player and
        // the performances query follow.
        int position = 0;
        for (int[] e : exercises) {
            ContentValues line = new ContentValues();
            line.put("id_session", id);
            line.put("id_exercise", e[0]);
            line.put("position", position++);
            line.put("type", e[1]);
            line.put("countdown", e[2]);
            line.put("nb_sets", e[3]);
            // Each set gets "1" rep when the type is 1 and "10" otherwise, joined with '-'. For
            // example, {1, 0, 0, 2, 0, 0} gives nb_reps "10-10", rest "30-30" and loads "20-20".
            line.put("nb_reps", String.join("-", java.util.Collections.nCopies(e[3], e[1] == 1 ? "1" : "10")));
            line.put("rest_time_between_sets", String.join("-", java.util.Collections.nCopies(e[3], "30")));
            line.put("loads", String.join("-", java.util.Collections.nCopies(e[3], "20")));
            line.put("rest_time_end_of_exercise", 60);
            line.put("id_superset", e[4]);
            line.put("superset_type", e[5]);
            resolver.insert(HerculeContract.SessionExercisesContract.uri, line);
        }
        return id;
    }

    /** Opens the welcome screen, starts the workout and returns the player it opens. */
    private RunSessionActivity start(long workoutId) throws Exception {
        return start(workoutId, false);
    }

    /**
     * With countdown set, the start button is clicked and the test waits until the welcome screen
     * finishes itself. Otherwise the skip handler is called directly. Either way, the next started
     * activity must be the player, and it is built from that same intent.
     */
    private RunSessionActivity start(long workoutId, boolean countdown) throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WelcomeRunSessionActivity.class).putExtra("_id", workoutId);
        WelcomeRunSessionActivity welcome = Robolectric.buildActivity(WelcomeRunSessionActivity.class, intent).setup().get();
        // The history loader, the last one, shows the device hint.
        android.view.View loaded = welcome.findViewById(R.id.imageView_takeawayDevice);
        // Waiting for the hint means the workout's loaders have all delivered before the workout
        // is started.
        waitFor(() -> loaded.getVisibility() == android.view.View.VISIBLE);
        if (countdown) {
            welcome.findViewById(R.id.button_start).performClick();
            waitFor(welcome::isFinishing);
        } else {
            welcome.onClickSkipButton(null);
        }
        Intent run = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RunSessionActivity.class.getName(), run.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Stored in player so a later test can pause, stop or destroy this same player.
        return (player = Robolectric.buildActivity(RunSessionActivity.class, run).setup()).get();
    }

    /**
     * With checkActivities(true), Robolectric throws when a started intent resolves to no
     * activity. The welcome screen is recreated before any load finishes and the battery prompt is
     * accepted, yet the workout must still load.
     */
    @Test
    public void welcomeScreenTurnedBeforeItLoadedAndWithoutBatterySettingsShowsTheWorkout() throws Exception {
        // No settings screen answers the battery prompt.
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).checkActivities(true);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WelcomeRunSessionActivity.class).putExtra("_id", 1L);
        // Turned before the workout's loaders delivered anything.
        ActivityController<WelcomeRunSessionActivity> controller = Robolectric.buildActivity(WelcomeRunSessionActivity.class, intent).create().recreate();
        // The rest of the lifecycle runs on the recreated activity, which is the one whose views
        // are checked.
        WelcomeRunSessionActivity welcome = controller.start().postCreate(null).resume().visible().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View loaded = welcome.findViewById(R.id.imageView_takeawayDevice);
        waitFor(() -> loaded.getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Once the player is paused, stopped and destroyed, the elapsed-time text no longer changes,
     * even after a second of real time and two seconds of looper time.
     */
    @Test
    public void closedPlayerStopsCountingTheWorkoutsTime() throws Exception {
        TextView elapsed = start(1).findViewById(R.id.elapsed_time);
        player.pause().stop().destroy();
        String shown = elapsed.getText().toString();
        // The time shown comes from the wall clock.
        Thread.sleep(1100);
        // idleFor runs any timer posts due within two seconds, so a counter that was still running
        // would have updated the text.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(shown, elapsed.getText().toString());
    }

    /**
     * The set button is clicked first and the values are typed afterwards, so reps and load go
     * into the fields shown after the set ends. They are recorded by whatever action follows.
     */
    private void finishSet(RunSessionActivity run, String reps, String load) {
        run.findViewById(R.id.start_set_or_rest_button).performClick();
        ((EditText) run.findViewById(R.id.reps_done)).setText(reps);
        ((EditText) run.findViewById(R.id.load_lifted)).setText(load);
    }

    /**
     * The selection is built by string concatenation from a numeric id, and rows are sorted by
     * position so they come out in exercise order.
     */
    private Cursor performances(long workoutId) {
        return resolver.query(HerculeContract.PerformancesContract.uri, null, "id_session=" + workoutId, null, "position");
    }

    /**
     * Runs a workout with two sets of exercise 1 and one set of exercise 2, which is Squat,
     * started through the countdown. Saving from the end screen stores one row per exercise, with
     * reps and loads joined in set order, plus the typed note.
     */
    @Test
    public void twoExerciseWorkoutIsRunAndSavedWithItsNote() throws Exception {
        long id = workout(new int[]{1, 0, 0, 2, 0, 0}, new int[]{2, 0, 0, 1, 0, 0});
        RunSessionActivity run = start(id, true);
        android.app.NotificationManager notifications = run.getSystemService(android.app.NotificationManager.class);
        // The "rest_time" notification channel exists once the player is up.
        assertNotNull(notifications.getNotificationChannel("rest_time"));

        finishSet(run, "12", "22.5");
        // Ends the rest and starts the next set. After the second set of the first exercise, this
        // moves on to Squat.
        run.findViewById(R.id.start_set_when_finished_button).performClick();
        finishSet(run, "9", "20");
        run.findViewById(R.id.start_set_when_finished_button).performClick();
        assertEquals("Squat", ((TextView) run.findViewById(R.id.set_item_exercise_name)).getText().toString());
        finishSet(run, "15", "0");
        ((EditText) run.findViewById(R.id.notes)).setText("Felt strong");
        // Finishing records the last set as typed and starts the end screen.
        run.findViewById(R.id.finish_session_button).performClick();

        Intent done = shadowOf(run).getNextStartedActivity();
        EndOfSessionActivity end = Robolectric.buildActivity(EndOfSessionActivity.class, done).setup().get();
        assertEquals("Test workout", ((TextView) end.findViewById(R.id.end_session_name)).getText().toString());
        assertEquals("Felt strong", ((EditText) end.findViewById(R.id.end_session_note)).getText().toString());
        end.saveButtonClicked(null);

        try (Cursor c = performances(id)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Reps 12 and 9 of the two sets are saved as "12-9", and loads keep their decimals as
            // "22.5-20".
            assertEquals("12-9", c.getString(c.getColumnIndexOrThrow("reps_done")));
            assertEquals("22.5-20", c.getString(c.getColumnIndexOrThrow("loads_done")));
            c.moveToNext();
            assertEquals("15", c.getString(c.getColumnIndexOrThrow("reps_done")));
        }
        try (Cursor c = resolver.query(HerculeContract.SessionsNotesContract.uri, null, "id_session=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Felt strong", c.getString(c.getColumnIndexOrThrow("note")));
        }
    }
    /**
     * Joins the exercise name and the round text, for example "Push-up Round 2/3".
     */
    private String counter(RunSessionActivity run) {
        return ((TextView) run.findViewById(R.id.set_item_exercise_name)).getText() + " "
                + ((TextView) run.findViewById(R.id.current_set)).getText();
    }

    /** Finishes the workout with what is entered and returns the saved reps of each exercise, in order. */
    private String savedReps(RunSessionActivity run, long workoutId) {
        run.findViewById(R.id.finish_session_button).performClick();
        Robolectric.buildActivity(EndOfSessionActivity.class, shadowOf(run).getNextStartedActivity()).setup().get().saveButtonClicked(null);
        StringBuilder reps = new StringBuilder();
        try (Cursor c = performances(workoutId)) {
            while (c.moveToNext()) {
                reps.append(c.getString(c.getColumnIndexOrThrow("reps_done"))).append(';');
            }
        }
        return reps.toString();
    }

    /**
     * Pressing play during the rest records the values typed for the set just done and starts
     * round 2 of 3. The first row is then saved as "9-7".
     */
    @Test
    public void playButtonAfterTheRestRecordsTheSetAndStartsTheNext() throws Exception {
        RunSessionActivity run = start(1);
        finishSet(run, "9", "0");
        run.findViewById(R.id.start_new_set_button).performClick();
        assertEquals("Push-up Round 2/3", counter(run));
        finishSet(run, "7", "0");
        assertEquals("9-7;", savedReps(run, 1).substring(0, 4));
    }

    /**
     * Skipping round 2 goes on to round 3 without adding an entry for the skipped set, so the
     * first row is saved as "9-5".
     */
    @Test
    public void skipPassesOverTheCurrentSet() throws Exception {
        RunSessionActivity run = start(1);
        finishSet(run, "9", "0");
        run.findViewById(R.id.start_set_when_finished_button).performClick();
        assertEquals("Push-up Round 2/3", counter(run));
        run.findViewById(R.id.skip_exercice_button).performClick();
        // The rest screen keeps the recorded values, and going on does not add the skipped set.
        assertEquals("9", ((EditText) run.findViewById(R.id.reps_done)).getText().toString());
        run.findViewById(R.id.start_set_when_finished_button).performClick();
        assertEquals("Push-up Round 3/3", counter(run));
        finishSet(run, "5", "0");
        assertEquals("9-5;", savedReps(run, 1).substring(0, 4));
    }

    /**
     * Skipping the rest of Push-up and confirming in the dialog moves to round 1 of Squat. The one
     * Push-up set already done is kept, giving the rows "9" and then "14".
     */
    @Test
    public void skipExerciseMovesToTheNextOneAndKeepsTheSetsDone() throws Exception {
        RunSessionActivity run = start(1);
        finishSet(run, "9", "0");
        run.findViewById(R.id.start_set_when_finished_button).performClick();
        run.onSkipExerciseButtonClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Squat Round 1/3", counter(run));
        finishSet(run, "14", "0");
        assertEquals("9;14;", savedReps(run, 1).substring(0, 5));
    }

    /**
     * A timed exercise, type 1 with a countdown of 2, shows its countdown timer instead of the
     * rest screen. The rest screen appears by itself when the countdown ends.
     */
    @Test
    public void timedExerciseCountsDownToItsRest() throws Exception {
        long id = workout(new int[]{3, 1, 2, 1, 0, 0}, new int[]{1, 0, 0, 1, 0, 0});
        RunSessionActivity run = start(id);
        assertEquals(android.view.View.VISIBLE, run.findViewById(R.id.exercice_countdown_timer).getVisibility());
        android.view.View rest = run.findViewById(R.id.rest_time_screen);
        assertNotEquals(android.view.View.VISIBLE, rest.getVisibility());

        waitFor(() -> rest.getVisibility() == android.view.View.VISIBLE);
        // A timed set counts as one repetition.
        assertEquals("1", ((EditText) run.findViewById(R.id.reps_done)).getText().toString());
    }

    /**
     * Push-up and Squat share superset 1, with one set each, and the player shows a row for each.
     * After the round, the rest screen edits Push-up's values first, and the next-performance
     * button moves to Squat's. Saving stores one row for each exercise.
     */
    @Test
    public void supersetRoundRecordsEachExercise() throws Exception {
        long id = workout(new int[]{1, 0, 0, 1, 1, 1}, new int[]{2, 0, 0, 1, 1, 1});
        RunSessionActivity run = start(id);
        android.widget.LinearLayout rows = run.findViewById(R.id.superset_rows);
        assertEquals(2, rows.getChildCount());

        finishSet(run, "8", "20");
        assertEquals("Push-up", ((TextView) run.findViewById(R.id.exercise_name)).getText().toString());
        run.findViewById(R.id.next_performance_button).performClick();
        assertEquals("Squat", ((TextView) run.findViewById(R.id.exercise_name)).getText().toString());
        ((EditText) run.findViewById(R.id.reps_done)).setText("11");
        run.findViewById(R.id.finish_session_button).performClick();
        Robolectric.buildActivity(EndOfSessionActivity.class, shadowOf(run).getNextStartedActivity()).setup().get().saveButtonClicked(null);

        try (Cursor c = performances(id)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("8", c.getString(c.getColumnIndexOrThrow("reps_done")));
            c.moveToNext();
            assertEquals("11", c.getString(c.getColumnIndexOrThrow("reps_done")));
        }
    }

    /**
     * Going back from the player and choosing the negative button in the dialog starts no end
     * screen and saves no performances for the workout.
     */
    @Test
    public void leavingWithoutSavingStoresNothing() throws Exception {
        long id = workout(new int[]{1, 0, 0, 2, 0, 0});
        RunSessionActivity run = start(id);
        finishSet(run, "12", "20");
        run.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Up to the parent screen, with no summary to save.
        assertNull(shadowOf(run).getNextStartedActivity());
        try (Cursor c = performances(id)) {
            assertEquals(0, c.getCount());
        }
    }

    /** The player's model of a new workout of the given exercises, as the welcome screen builds it. */
    private SessionProgress progress(int[]... exercises) {
        // The loader is run directly with loadInBackground instead of through a LoaderManager. The
        // cursor is closed as soon as the SessionProgress constructor returns.
        try (Cursor c = HerculeLoaders.createSessionExercisesLoader(ApplicationProvider.getApplicationContext(), workout(exercises)).loadInBackground()) {
            return new SessionProgress(ApplicationProvider.getApplicationContext(), c, new Session());
        }
    }

    /**
     * At the start, goBack stays on Push-up at index 0. Two advances and one goBack land on
     * Push-up at index 1. After one more advance, removing the current exercise moves to Plank.
     * Removing Plank, the last exercise, returns true and leaves Plank current.
     */
    @Test
    public void goingBackOrRemovingLeavesThePlayerOnAnExercise() {
        // A superset of Push-up and Squat in two rounds, then two sets of Plank.
        SessionProgress progress = progress(new int[]{1, 0, 0, 2, 1, 1}, new int[]{2, 0, 0, 2, 1, 1}, new int[]{3, 0, 0, 2, 0, 0});
        progress.goBack();
        assertEquals("Push-up 0", progress.getCurrentName() + " " + progress.getRepIndex());
        progress.advance();
        progress.advance();
        progress.goBack();
        assertEquals("Push-up 1", progress.getCurrentName() + " " + progress.getRepIndex());
        progress.advance();
        // The last exercise, with a set left, has nothing after it to take its place.
        progress.removeCurrentExercise();
        assertEquals("Plank", progress.getCurrentName());
        assertTrue(progress.removeCurrentAndCheckEnd());
        assertEquals("Plank", progress.getCurrentName());
    }

    /**
     * Builds a performed exercise with the given id, goal and reps done, and one 0 load for each
     * rep entry.
     */
    private static SessionExercise performed(long id, String goal, Integer... reps) {
        SessionExercise e = new SessionExercise(new Date(), 0, id, 1, id, "", "", 0, 0, 0, goal, new ArrayList<>(Arrays.asList(reps)),
                goal, new ArrayList<>(Collections.nCopies(reps.length, 0f)), 0, 0, 0, new ArrayList<>());
        e.setId(id);
        return e;
    }

    /**
     * A day holds an exercise with two sets done and one with one set, and the set count follows
     * the number of reps entries: 2 + 1 = 3. Removing the one-set exercise leaves a single
     * exercise with 2 sets.
     */
    @Test
    public void dayCountsTheSetsDoneAndRemovesAnExercise() {
        SessionDay day = new SessionDay(new Date());
        day.addExercise(performed(1, "10-10", 10, 8));
        SessionExercise maximum = performed(2, "0-0", 12);
        day.addExercise(maximum);
        assertEquals(3, day.getTotalSets());
        // A set of as many reps as possible counts the reps done, and nothing while it is not done.
        assertEquals(12, maximum.getTotalDuration());
        day.removeExercise(maximum);
        assertEquals(1, day.getExercises().size());
        assertEquals(2, day.getTotalSets());
    }
}
