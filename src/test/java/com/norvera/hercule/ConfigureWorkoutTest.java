/*
 * Exercises the workout configuration screens under Robolectric against the provider's starting
 * data, in which workout 1 is named Full body and holds exercises 1, 2 and 3. configure opens the
 * workout screen and, for an existing workout, waits until its list has loaded. pick plays the
 * exercise picker that the screen starts for a result, then feeds the picker's result back. rows
 * and rowIds read the workout's rows by position straight from the provider, so each check sees
 * what was written, not what the list shows.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.mobeta.android.dslv.DragSortListView;
import com.norvera.hercule.customviews.IntegerSpinner;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.ExerciseSessionAdapter;

@RunWith(RobolectricTestRunner.class)
public class ConfigureWorkoutTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        app = ApplicationProvider.getApplicationContext();
        resolver = app.getContentResolver();
    }

    private ConfigureSessionActivity configure(long workoutId, boolean newlyCreated) throws Exception {
        Intent intent = new Intent(app, ConfigureSessionActivity.class).putExtra("_id", workoutId)
                .putExtra("session_newly_created", newlyCreated);
        ConfigureSessionActivity screen = Robolectric.buildActivity(ConfigureSessionActivity.class, intent).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // A new workout opens its add dialog instead, so only existing ones wait; a list that has
        // gone GONE also ends the wait.
        if (!newlyCreated) waitFor(() -> list.getAdapter().getCount() > 0 || list.getVisibility() == View.GONE);
        return screen;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The exercise ids of the workout's rows, in order. */
    private String rows(long workoutId) {
        StringBuilder ids = new StringBuilder();
        // Rows are sorted by position and their exercise ids are joined by spaces, so workout 1
        // reads "1 2 3" at the start; a workout with no rows gives an empty string.
        try (Cursor c = resolver.query(HerculeContract.SessionExercisesContract.uri, null, "id_session=" + workoutId, null, "position")) {
            while (c.moveToNext()) ids.append(c.getLong(c.getColumnIndexOrThrow("id_exercise"))).append(' ');
        }
        return ids.toString().trim();
    }

    /** The ids of the workout's rows, in order. */
    private long[] rowIds(long workoutId) {
        try (Cursor c = resolver.query(HerculeContract.SessionExercisesContract.uri, null, "id_session=" + workoutId, null, "position")) {
            long[] ids = new long[c.getCount()];
            while (c.moveToNext()) ids[c.getPosition()] = c.getLong(c.getColumnIndexOrThrow("_id"));
            return ids;
        }
    }

    /** Picks the given rows in the exercise picker that the screen opened, and hands its result back. */
    private void pick(Activity screen, int... positions) throws Exception {
        // The screen must have started the picker for a result; its intent is reused so that the
        // picker gets the extras the screen set.
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddExercisesToSessionActivity picker = Robolectric.buildActivity(AddExercisesToSessionActivity.class, opened).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        // The picker's list loads on its own; four rows are enough for every position these tests
        // click.
        waitFor(() -> list.getCount() >= 4);
        for (int position : positions) list.performItemClick(null, position, list.getItemIdAtPosition(position));
        picker.onDoneClicked(null);
        // Hands the picker's result code and data back to the screen as if the system returned
        // them.
        shadowOf(screen).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void exercisesPickedForANewWorkoutAreListed() throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", "Legs day");
        // The new workout's id is taken from the end of the URI that the insert returns.
        long id = ContentUris.parseId(resolver.insert(HerculeContract.SessionsContract.uri, values));
        ConfigureSessionActivity screen = configure(id, true);
        // A new workout opens the add dialog at once.
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_add_first_exercise_normal_button).performClick();
        pick(screen, 0, 1, 2);

        // Three picked exercises give three rows in the table, and the screen's list then reloads
        // to three.
        assertEquals(3, rows(id).split(" ").length);
        ListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void draggedExerciseKeepsItsNewPosition() throws Exception {
        ConfigureSessionActivity screen = configure(1, false);
        DragSortListView list = screen.findViewById(android.R.id.list);
        ((ExerciseSessionAdapter) list.getInputAdapter()).drop(0, 2);
        assertEquals("2 3 1", rows(1));
    }

    @Test
    public void supersetDraggedByItsFirstRowMovesWholeBeforeTheListReloads() throws Exception {
        // Adds exercises 4 and 5 to workout 1; the adapter then holds five rows.
        new app.repository.SessionExerciseDao(app).addExercisesToSession(1, new long[]{4, 5}, 2, -1);
        ConfigureSessionActivity screen = configure(1, false);
        ExerciseSessionAdapter adapter = (ExerciseSessionAdapter) ((DragSortListView) screen.findViewById(android.R.id.list)).getInputAdapter();
        waitFor(() -> adapter.getCount() == 5);
        // The second drag comes before the first one's change has reloaded the list.
        adapter.drop(0, 4);
        // With rows 1 2 3 4 5, the first drop moves 1 to the end, giving 2 3 4 5 1; the second
        // takes row 2, the superset's first row 4, to the front, and 5 must follow it, giving 4 5
        // 2 3 1.
        adapter.drop(2, 0);
        assertEquals("4 5 2 3 1", rows(1));
    }

    @Test
    public void selectedExerciseIsDeleted() throws Exception {
        ConfigureSessionActivity screen = configure(1, false);
        ListView list = screen.findViewById(android.R.id.list);
        // A long click on row 1 starts the screen's action mode with that row selected.
        screen.onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The action mode is private, so it is read by reflection to pass the same object back to
        // the delete action.
        java.lang.reflect.Field mode = ConfigureSessionActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        screen.onActionItemClicked((androidx.appcompat.view.ActionMode) mode.get(screen), new org.robolectric.fakes.RoboMenuItem(R.id.menu_contextual_action_delete));
        // Deleting the middle row of 1 2 3 leaves 1 3.
        assertEquals("1 3", rows(1));
    }

    @Test
    public void shareSendsTheWorkoutAsText() throws Exception {
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "Mail";
        // Registers one app that accepts plain text sends, so the package manager finds a target
        // for the share.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        ConfigureSessionActivity screen = configure(1, false);
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_configure_session_share_this_workout_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so that the send intent has been started before it is read.
        idle();
        String text = shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the workout's name and names each of its three exercises.
        assertTrue(text, text.startsWith("Full body") && text.contains("Push-up") && text.contains("Squat") && text.contains("Plank"));
    }

    @Test
    public void exerciseSetsRepsLoadsAndRestsAreSaved() throws Exception {
        long[] rows = rowIds(1);
        long row = rows[0];
        Intent intent = new Intent(app, ConfigureExerciseActivity.class).putExtra("_id", row)
                .putExtra("session_exercises_ids_list", rows);
        ActivityController<ConfigureExerciseActivity> controller = Robolectric.buildActivity(ConfigureExerciseActivity.class, intent).setup();
        ConfigureExerciseActivity screen = controller.get();
        EditText sets = screen.findViewById(R.id.editText_sets);
        // Waits for the row's stored three sets to load before changing them; the plus button then
        // makes four.
        waitFor(() -> "3".equals(sets.getText().toString()));
        screen.onClickNumberOfSetsPlusButton(null);
        ((CheckBox) screen.findViewById(R.id.checkBox_repetitions)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.checkBox_weight)).setChecked(false);
        LinearLayout reps = screen.findViewById(R.id.layout_repetitions);
        LinearLayout loads = screen.findViewById(R.id.layout_weights);
        // Four rows with reps 12, 11, 10, 9 and loads 20, 25, 30, 35, which are stored dash-joined
        // as asserted below.
        for (int i = 0; i < 4; i++) {
            ((EditText) reps.getChildAt(i).findViewById(R.id.editText_repetition)).setText(String.valueOf(12 - i));
            ((EditText) loads.getChildAt(i).findViewById(R.id.editText_weight)).setText(String.valueOf(20 + i * 5));
        }
        ((IntegerSpinner) screen.findViewById(R.id.time_rest_end_exercise_spinner_minutes)).setValue(2);
        // The values are read back only after the pause, which is where the screen has saved them.
        controller.pause();

        app.repository.SessionExerciseData saved = new app.repository.SessionExerciseDao(app).getSessionExercise(row);
        assertEquals(4, saved.getNbSets());
        assertEquals("12-11-10-9", saved.getNbReps());
        assertEquals("20-25-30-35", saved.getLoads());
        // One fewer rest than the four sets comes back, and the end-of-exercise rest of 2 minutes
        // is stored in seconds, 120, so dividing by 60 gives 2.
        assertEquals(3, saved.getRestTimesArray().length);
        assertEquals(2, saved.getRestTimeEndOfExercise() / 60);
    }

    @Test
    public void supersetIsMadeAndConfigured() throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", "Circuit");
        long id = ContentUris.parseId(resolver.insert(HerculeContract.SessionsContract.uri, values));
        ConfigureSessionActivity screen = configure(id, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_add_first_exercise_superset_button).performClick();
        pick(screen, 0, 1);
        long[] rows = rowIds(id);
        long first = rows[0];
        app.repository.SessionExerciseDao dao = new app.repository.SessionExerciseDao(app);
        app.repository.SessionExerciseData firstRow = dao.getSessionExercise(first);
        assertTrue(firstRow.isInSuperset());
        assertEquals(firstRow.getSupersetId(), dao.getSessionExercise(rows[1]).getSupersetId());

        Intent intent = new Intent(app, ConfigureSupersetActivity.class).putExtra(ConfigureSupersetActivity.EXTRA_SESSION_EXERCISE_ID, first);
        ActivityController<ConfigureSupersetActivity> controller = Robolectric.buildActivity(ConfigureSupersetActivity.class, intent).setup();
        ConfigureSupersetActivity superset = controller.get();
        ((RadioButton) superset.findViewById(R.id.activity_configure_superset_supersetRadioButton)).setChecked(true);
        ((IntegerSpinner) superset.findViewById(R.id.activity_configure_superset_supersetCountdownMinutesSpinner)).setValue(5);
        ((IntegerSpinner) superset.findViewById(R.id.activity_configure_superset_supersetCountdownSecondsSpinner)).setValue(0);
        // What a pause saved is shown again on resume, and saved again on leaving.
        controller.pause().resume();
        assertTrue(((RadioButton) superset.findViewById(R.id.activity_configure_superset_supersetRadioButton)).isChecked());
        // The final pause saves the choice onto every row of the superset, not only the row the
        // screen was opened with.
        controller.pause();

        for (long memberId : rows) {
            app.repository.SessionExerciseData member = dao.getSessionExercise(memberId);
            assertEquals(2, member.getSupersetType());
            // 5 minutes and 0 seconds are stored as a 300-second countdown, and the type that the
            // radio sets is stored as 2 on each member.
            assertEquals(300, member.getSupersetCountdown());
        }
    }
}
