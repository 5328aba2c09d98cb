/*
 * Drives WorkoutsGeneratorActivity under Robolectric with the provider registered. generate opens
 * a new screen, unticks every box in MUSCLES, ticks the requested muscles, types the count and
 * clicks generate; listed then reads each list row back as its title and footer, skipping the
 * headers. The tests check that the list holds only the chosen muscles, that the save dialog
 * writes a session and its exercises through the provider, when the save button is enabled, that
 * the list survives a recreate, what the muscle shortcut buttons tick, the warning when nothing is
 * ticked, and that default loads follow the unit preference. opened keeps the last controller so
 * that a test can recreate that screen.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.norvera.hercule.customviews.RoundedImageCheckBoxWithColor;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenerateWorkoutTest {
    /**
     * All fourteen muscle checkboxes, one per seeded muscle group; ticked reports the ids in this
     * order, so the expected lists follow it.
     */
    private static final int[] MUSCLES = {R.id.options_muscle_shoulder_checkbox, R.id.options_muscle_sides_checkbox,
            R.id.options_muscle_chest_checkbox, R.id.options_muscle_forearms_checkbox, R.id.options_muscle_biceps_checkbox,
            R.id.options_muscle_lumbars_checkbox, R.id.options_muscle_traps_checkbox, R.id.options_muscle_calves_checkbox,
            R.id.options_muscle_upper_back_checkbox, R.id.options_muscle_hips_checkbox, R.id.options_muscle_abdominals_checkbox,
            R.id.options_muscle_triceps_checkbox, R.id.options_muscle_quadriceps_checkbox, R.id.options_muscle_hamstrings_checkbox};
    private Application app;
    private ContentResolver resolver;
    /**
     * The controller of the screen generate built last;
     * saveIsOfferedOnlyForAListAndTheListOutlivesARotation calls recreate on it.
     */
    private ActivityController<WorkoutsGeneratorActivity> opened;

    @Before
    public void setUp() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        app = ApplicationProvider.getApplicationContext();
        resolver = app.getContentResolver();
    }

    /** Opens the generator, keeps only the given muscles and asks for that many exercises. */
    private WorkoutsGeneratorActivity generate(int count, int... muscles) {
        // setup runs the activity through create, start and resume, so its views exist before the
        // clicks.
        WorkoutsGeneratorActivity screen = (opened = Robolectric.buildActivity(WorkoutsGeneratorActivity.class).setup()).get();
        // Every box is unticked first, so that only the muscles passed in stay ticked, whatever
        // the screen ticked by default.
        for (int muscle : MUSCLES) ((RoundedImageCheckBoxWithColor) screen.findViewById(muscle)).setChecked(false);
        for (int muscle : muscles) ((RoundedImageCheckBoxWithColor) screen.findViewById(muscle)).setChecked(true);
        ((EditText) screen.findViewById(R.id.options_exercise_count_input)).setText(String.valueOf(count));
        View generateButton = screen.findViewById(R.id.workouts_generator_generate_button);
        // Asserted here so that a disabled button fails at once instead of showing up later as an
        // empty list.
        assertTrue(generateButton.isEnabled());
        generateButton.performClick();
        return screen;
    }

    private List<String> listed(WorkoutsGeneratorActivity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // Starts after the header rows; each row is built with getView and reduced to "title
        // footer", for example "Romanian deadlift 5 kg".
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.exercise_title)).getText() + " " + ((TextView) row.findViewById(R.id.exercise_footer)).getText());
        }
        return names;
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the string; it
     * finds the warning text anywhere in the window, whatever the view that holds it.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void generatedListHoldsOnlyTheChosenMusclesAndIsSavedAsAWorkout() {
        // Four exercises from chest and quadriceps; each of the four names must start some row, so
        // the order of the rows does not matter.
        WorkoutsGeneratorActivity screen = generate(4, R.id.options_muscle_chest_checkbox, R.id.options_muscle_quadriceps_checkbox);
        List<String> listed = listed(screen);
        assertEquals(4, listed.size());
        // The progress view must be hidden once the results are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.list_progress_view).getVisibility());
        for (String name : Arrays.asList("Push-up", "Bench press", "Squat", "Lunge"))
            assertTrue(listed.toString(), listed.stream().anyMatch(row -> row.startsWith(name + " ")));

        screen.findViewById(R.id.workouts_generator_save_button).performClick();
        // idle runs the main looper so that the save dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A name is required before saving.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.dialog_save_session_name_input)).setText("Random legs and chest");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button saves; idle runs the queued work before the provider is queried.
        shadowOf(Looper.getMainLooper()).idle();

        // Looks up the new session by the name typed, then counts its session_exercises rows,
        // which must equal the four exercises generated.
        try (Cursor c = resolver.query(HerculeContract.SessionsContract.uri, null, "name=?", new String[]{"Random legs and chest"}, null)) {
            assertTrue(c.moveToFirst());
            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
            try (Cursor exercises = resolver.query(HerculeContract.SessionExercisesContract.uri, null, "id_session=" + id, null, null)) {
                assertEquals(4, exercises.getCount());
            }
        }
    }

    @Test
    public void saveIsOfferedOnlyForAListAndTheListOutlivesARotation() {
        // Fewer than 50 hamstring exercises exist: nothing is listed, so there is nothing to save.
        assertFalse(generate(50, R.id.options_muscle_hamstrings_checkbox).findViewById(R.id.workouts_generator_save_button).isEnabled());
        List<String> listed = listed(generate(2, R.id.options_muscle_chest_checkbox));
        assertEquals(2, listed.size());
        // recreate rebuilds the activity as a rotation would; the rebuilt list must equal the
        // earlier one row by row, and saving stays enabled.
        WorkoutsGeneratorActivity rotated = opened.recreate().get();
        assertEquals(listed, listed(rotated));
        assertTrue(rotated.findViewById(R.id.workouts_generator_save_button).isEnabled());
    }

    /**
     * Collects the ids of the ticked boxes in MUSCLES order, so a test can compare the result with
     * a fixed list.
     */
    private static List<Integer> ticked(WorkoutsGeneratorActivity screen) {
        List<Integer> ticked = new ArrayList<>();
        for (int muscle : MUSCLES)
            if (((RoundedImageCheckBoxWithColor) screen.findViewById(muscle)).isChecked()) ticked.add(muscle);
        return ticked;
    }

    @Test
    public void muscleButtonsTickTheirMusclesAndNoneLeadsToTheWarning() throws Exception {
        // Material keeps one snackbar queue per process: one that an earlier test left showing
        // would hold the warning back until its exit animation ran, so the queue starts empty.
        Class<?> queue = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        // Reaches the private singleton through getInstance and clears its current and next
        // records by reflection; the field names must match the library's own fields, or
        // getDeclaredField throws.
        Method instance = queue.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        for (String record : new String[]{"currentSnackbar", "nextSnackbar"}) {
            Field field = queue.getDeclaredField(record);
            field.setAccessible(true);
            field.set(instance.invoke(null), null);
        }
        WorkoutsGeneratorActivity screen = Robolectric.buildActivity(WorkoutsGeneratorActivity.class).setup().get();
        // The legs button ticks exactly calves, hips, quadriceps and hamstrings.
        screen.findViewById(R.id.options_select_legs_muscles_button).performClick();
        assertEquals(Arrays.asList(R.id.options_muscle_calves_checkbox, R.id.options_muscle_hips_checkbox,
                R.id.options_muscle_quadriceps_checkbox, R.id.options_muscle_hamstrings_checkbox), ticked(screen));
        screen.findViewById(R.id.options_select_upper_body_muscles_button).performClick();
        // The upper-body button replaces the earlier choice instead of adding to it: the leg
        // muscles are gone, and lumbars is not among the nine.
        assertEquals(Arrays.asList(R.id.options_muscle_shoulder_checkbox, R.id.options_muscle_sides_checkbox,
                R.id.options_muscle_chest_checkbox, R.id.options_muscle_forearms_checkbox, R.id.options_muscle_biceps_checkbox,
                R.id.options_muscle_traps_checkbox, R.id.options_muscle_upper_back_checkbox, R.id.options_muscle_abdominals_checkbox,
                R.id.options_muscle_triceps_checkbox), ticked(screen));
        screen.findViewById(R.id.options_unselect_all_muscles_button).performClick();
        assertTrue(ticked(screen).isEmpty());

        // With nothing ticked, generate shows the warning instead of a list; idle lets the warning
        // reach the window before the view tree is searched.
        screen.findViewById(R.id.workouts_generator_generate_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen.getWindow().getDecorView(), app.getString(R.string.main_options_no_muscles_selected)));
        assertTrue(listed(screen).isEmpty());
        assertFalse(screen.findViewById(R.id.workouts_generator_save_button).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.list_progress_view).getVisibility());
    }

    @Test
    public void defaultLoadsFollowTheUnitSetting() {
        // The Romanian deadlift starts at 5 kg, which is 11 lb.
        assertEquals("Romanian deadlift 5 kg", listed(generate(1, R.id.options_muscle_hamstrings_checkbox)).get(0));
        // commit writes at once, so the next generate already reads the imperial setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.KEY_UNIT_PREFERENCE),
                app.getString(R.string.preference_units_imperial)).commit();
        // Only the prefix is checked: the 5 kg default turns into 11, and the unit text after it
        // is left unchecked.
        assertTrue(listed(generate(1, R.id.options_muscle_hamstrings_checkbox)).get(0).startsWith("Romanian deadlift 11 "));
    }
}
