/*
 * Exercises the body measurement, profile, level and workout history screens under Robolectric.
 * Measures are entered by building the entry screens, filling their fields and calling their save
 * handlers directly. The chart screens are then built, and waitFor holds until their loaders have
 * filled the chart, whose series are compared as label:count strings. The profile and settings are
 * read back through the repositories, performances are written straight through the provider, and
 * the History page is found among the main screen's fragments. Each test relies on setUp having
 * registered the provider on its own application.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.repository.BodyCompositionRepository;
import app.repository.SettingsRepository;
import app.summary.SessionsListFragment;
import app.repository.UserProfile;
import app.util.Level;

@RunWith(RobolectricTestRunner.class)
public class BodyAndProgressTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        app = ApplicationProvider.getApplicationContext();
        resolver = app.getContentResolver();
    }

    /** Opens the main screen. Its first-run hint pulses until tapped: frames run only as the test moves the clock. */
    private MainActivity main() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The History page's list, once the main screen has made it. */
    private static ListView history(MainActivity main) {
        // Scans the fragments that the main screen's fragment manager holds; a page with no view
        // yet counts as not made, so callers wait until this stops returning null.
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments())
            if (page instanceof SessionsListFragment && page.getView() != null) return ((SessionsListFragment) page).getListView();
        return null;
    }

    private void idle() {
        // Moves the main looper's clock by 100 ms and runs what falls due, so work posted by a
        // dialog's button runs before the test reads on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so 0 is the first month and 11 the last.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The labels and sizes of the series the chart draws. */
    private List<String> series(LineChart chart) {
        List<String> shown = new ArrayList<>();
        // Entries are counted per series, so a series with a value on only one of two dates gives
        // 1, while the chart's x values count 2.
        for (LineDataSet set : chart.getData().getDataSets()) shown.add(set.getLabel() + ":" + set.getEntries().size());
        return shown;
    }

    @Test
    public void bodyMassMeasuresAreChartedAndASeriesCanBeHidden() throws Exception {
        AddBodyMassMeasureActivity first = Robolectric.buildActivity(AddBodyMassMeasureActivity.class).setup().get();
        first.onDateClicked(null);
        // The first measure goes on a picked date and the second keeps the screen's own date,
        // which gives the chart two dates.
        pickDate(2026, 0, 10);
        ((EditText) first.findViewById(R.id.body_mass_weight)).setText("82.5");
        ((EditText) first.findViewById(R.id.body_mass_body_fat)).setText("21");
        first.onSaveClicked(null);
        AddBodyMassMeasureActivity second = Robolectric.buildActivity(AddBodyMassMeasureActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.body_mass_weight)).setText("80");
        // Only the weight is filled here, so body fat ends with one value and weight with two.
        second.onSaveClicked(null);

        PhysicalConditionChartsActivity charts = Robolectric.buildActivity(PhysicalConditionChartsActivity.class).setup().get();
        LineChart chart = charts.findViewById(R.id.line_chart);
        waitFor(() -> chart.getData() != null && chart.getData().getXVals().size() == 2);
        // Only the weight series shows at first; the body fat box adds its series and the weight
        // box removes weight's, and the chart changes at once without a wait.
        assertEquals("[Weight (kg):2]", series(chart).toString());
        charts.findViewById(R.id.body_fat_checkbox).performClick();
        assertEquals("[Weight (kg):2, Body fat (%):1]", series(chart).toString());
        charts.findViewById(R.id.weight_checkbox).performClick();
        assertEquals("[Body fat (%):1]", series(chart).toString());
    }

    @Test
    public void chartsOpenWithNoStoredProfile() throws Exception {
        AddBodyMassMeasureActivity measure = Robolectric.buildActivity(AddBodyMassMeasureActivity.class).setup().get();
        ((EditText) measure.findViewById(R.id.body_mass_weight)).setText("75");
        measure.onSaveClicked(null);
        // The profile table is emptied straight through the database, so the charts screen must
        // build its chart with no profile row at all.
        DatabaseHelper.getInstance().getWritableDatabase().delete("user_profile", null, null);

        LineChart chart = Robolectric.buildActivity(PhysicalConditionChartsActivity.class).setup().get().findViewById(R.id.line_chart);
        waitFor(() -> chart.getData() != null);
        assertEquals("[Weight (kg):1]", series(chart).toString());
    }

    @Test
    public void bodyMeasurementsAreCharted() throws Exception {
        AddBodyMeasurementsActivity screen = Robolectric.buildActivity(AddBodyMeasurementsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.measurement_waist)).setText("84");
        ((EditText) screen.findViewById(R.id.measurement_hips)).setText("97");
        screen.onSaveClicked(null);

        BodyMeasurementsChartsActivity charts = Robolectric.buildActivity(BodyMeasurementsChartsActivity.class).setup().get();
        LineChart chart = charts.findViewById(R.id.activity_body_measurements_line_chart);
        waitFor(() -> chart.getData() != null && !chart.getData().getDataSets().isEmpty());
        // Only the waist and hips fields had values, so only those two series appear, each with
        // one entry.
        assertEquals("[Waist:1, Hips:1]", series(chart).toString());
    }

    /** Opens the measurements screen, enters one value and saves; the screen keeps what it showed. */
    private AddBodyMeasurementsActivity measure(int field, String value) {
        AddBodyMeasurementsActivity screen = Robolectric.buildActivity(AddBodyMeasurementsActivity.class).setup().get();
        ((EditText) screen.findViewById(field)).setText(value);
        screen.onSaveClicked(null);
        return screen;
    }

    private static String field(AddBodyMeasurementsActivity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    @Test
    public void summaryShowsMeasurementsInTheLengthUnit() throws Exception {
        measure(R.id.measurement_neck, "38");
        View summary = main().getWindow().getDecorView();
        // The neck value saved as 38 shows as 38.0 with the metric unit; after the unit setting
        // turns imperial, a new main screen shows the same number with the imperial label.
        waitFor(() -> GenerateWorkoutTest.shows(summary, "38.0 cm"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.KEY_UNIT_PREFERENCE),
                app.getString(R.string.preference_units_imperial)).commit();
        View imperial = main().getWindow().getDecorView();
        waitFor(() -> GenerateWorkoutTest.shows(imperial, "38.0 in"));
    }

    @Test
    public void secondMeasurementOnTheSameDayKeepsTheOthers() {
        AddBodyMeasurementsActivity first = Robolectric.buildActivity(AddBodyMeasurementsActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.measurement_neck)).setText("38");
        ((EditText) first.findViewById(R.id.measurement_waist)).setText("86");
        first.onSaveClicked(null);
        // Saving the thigh through a second screen must not blank the neck and waist saved first;
        // the third screen shows all three values as stored.
        AddBodyMeasurementsActivity second = measure(R.id.measurement_thigh_right, "55");
        // Values come back with one decimal, so 38 reads as 38.0.
        assertEquals("38.0", field(second, R.id.measurement_neck));
        AddBodyMeasurementsActivity third = Robolectric.buildActivity(AddBodyMeasurementsActivity.class).setup().get();
        assertEquals("86.0", field(third, R.id.measurement_waist));
        assertEquals("55.0", field(third, R.id.measurement_thigh_right));
    }

    @Test
    public void editedProfileIsReadBack() {
        YourProfileActivity screen = Robolectric.buildActivity(YourProfileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.your_profile_age)).setText("41");
        ((EditText) screen.findViewById(R.id.your_profile_height)).setText("165");
        ((RadioButton) screen.findViewById(R.id.your_profile_female)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.your_profile_goal)).setSelection(2);
        screen.onSaveClicked(null);

        UserProfile profile = new SettingsRepository(app).load();
        assertEquals(41, profile.getAge());
        assertEquals(165, profile.getHeight());
        assertFalse(profile.isMale());
        // The goal is stored as the spinner position, 2 here.
        assertEquals(2, profile.getGoal());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void levelFollowsTheWorkoutsDoneAndIsMarkedOnTheLadder() {
        // Worked levels: 0 workouts give level 1 with a goal of 5, 20 give level 3 with a goal of
        // 30, and 400 reach the top level, which has no further threshold.
        Level first = new Level(app, 0);
        assertEquals(1, first.getLevel());
        assertEquals(5, first.getProgressGoal());
        Level middle = new Level(app, 20);
        assertEquals(3, middle.getLevel());
        assertEquals(30, middle.getProgressGoal());
        Level top = new Level(app, 400);
        assertEquals(top.getMaxLevel(), top.getLevel());
        assertEquals(Level.NO_THRESHOLD, top.getProgressGoal());

        Intent intent = new Intent(app, UserLevelActivity.class).putExtra(UserLevelActivity.EXTRA_LEVEL, middle.getLevel())
                .putExtra(UserLevelActivity.EXTRA_MAX_LEVEL, middle.getMaxLevel());
        ListView ladder = Robolectric.buildActivity(UserLevelActivity.class, intent).setup().get().findViewById(android.R.id.list);
        // The ladder lists 7 levels and checks the row for level 3 at position 2, one less than
        // the level.
        assertEquals(7, ladder.getCount());
        assertEquals(2, ladder.getCheckedItemPosition());
    }

    @Test
    public void referenceMeasureIsChosenAtOnce() {
        AddBodyMassMeasureActivity measure = Robolectric.buildActivity(AddBodyMassMeasureActivity.class).setup().get();
        ((EditText) measure.findViewById(R.id.body_mass_weight)).setText("75");
        measure.onSaveClicked(null);

        Intent intent = new Intent(app, UnitsAndMeasureReferenceActivity.class).putExtra("open_reference_measure_immediately", true);
        // The extra makes the screen open the reference chooser at once, so no click is needed
        // before the latest dialog is read.
        Robolectric.buildActivity(UnitsAndMeasureReferenceActivity.class, intent).setup();
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 0, chooser.getListView().getItemIdAtPosition(0));
        idle();
        // The reference stored in the settings is the item id of the chosen row, not its position.
        assertEquals(chooser.getListView().getItemIdAtPosition(0), new SettingsRepository(app).load().getUserBodyMassReferenceId());
        // A date with no measure deletes nothing and keeps the reference.
        assertFalse(new BodyCompositionRepository(app).delete(1L));
        assertEquals(chooser.getListView().getItemIdAtPosition(0), new SettingsRepository(app).load().getUserBodyMassReferenceId());
    }

    @Test
    public void workoutPerformancesAreListedForTheirDateWhichCanBeChanged() throws Exception {
        // One fixed time value in milliseconds, used again below to find the rows at their old
        // date.
        long date = 1765000000000L;
        for (int position = 0; position < 2; position++) {
            ContentValues row = new ContentValues();
            row.put("date", date);
            row.put("id_session", 1);
            row.put("id_exercise", position + 1);
            row.put("position", position);
            // Two rows of session 1 at the same date, for exercises 1 and 2 at positions 0 and 1,
            // with reps given as dash-joined strings.
            row.put("reps_done", position == 0 ? "12-10" : "15");
            row.put("loads_done", "0");
            resolver.insert(HerculeContract.PerformancesContract.uri, row);
        }
        // The main screen is opened first so that its History page exists and has loaded a row;
        // the date change below must then make that page reload.
        MainActivity main = main();
        waitFor(() -> history(main) != null);
        ListView past = history(main);
        waitFor(() -> past.getCount() > past.getHeaderViewsCount() + past.getFooterViewsCount());
        Intent intent = new Intent(app, SessionPerformancesActivity.class).putExtra("date", date).putExtra("id_session", 1L).putExtra("name", "Full body");
        SessionPerformancesActivity screen = Robolectric.buildActivity(SessionPerformancesActivity.class, intent).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Both rows show on the performances screen, and the row at position 0 reads Push-up.
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("Push-up"));

        screen.onChangeDateClicked(null);
        pickDate(2025, 11, 1);
        // After the change, no row of session 1 is left at the old date, yet both rows still
        // exist, so the rows were moved rather than copied.
        try (Cursor c = resolver.query(HerculeContract.PerformancesContract.uri, null, "id_session=1 AND date=?", new String[]{String.valueOf(date)}, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = resolver.query(HerculeContract.PerformancesContract.uri, null, "id_session=1", null, null)) {
            assertEquals(2, c.getCount());
        }
        // The screen's own list still holds its two rows after the change.
        assertEquals(2, list.getCount());
        // The History page reloads and shows the new date.
        waitFor(() -> !Long.valueOf(date).equals(past.getAdapter().getView(past.getHeaderViewsCount(), null, past).findViewById(R.id.date_title).getTag()));
    }
}
