/*
 * Drives the exercise editor screen under Robolectric against the app's content provider, and also
 * holds two helpers that the other test classes import. registerProvider is called first in every
 * setUp, so the provider belongs to the current test's application. waitFor pumps the main looper
 * until a loader's result shows. Each test opens the screen through open, which waits until the
 * muscle group spinner has its adapter. It then fills or clicks views and checks the saved row
 * through the repository or the provider.
 */
package com.norvera.hercule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.norvera.hercule.customviews.RoundedImageCheckBoxWithColor;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContentProvider;

import app.repository.Exercise;
import app.repository.ExerciseRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AddOrEditExerciseToListActivityTest {

    @Before
    public void setUp() {
        // The tests build screens directly rather than going through the launcher, so the database
        // helper is told not to start its upgrade activity; AppHost sets this to false because it
        // follows the launch flow.
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
    }

    /**
     * Registers the app's provider on this test's application. Robolectric otherwise makes it on
     * first use for the application current then, so a loader still running from an earlier test
     * can leave this test on that test's database.
     */
    static void registerProvider() {
        Robolectric.setupContentProvider(HerculeContentProvider.class, "com.norvera.hercule");
    }

    /** Runs the main looper until the condition holds, while loaders work on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 10 ms each, so the looper clock moves up to 15 seconds, and the
        // thread sleeps about as long in real time, before the final assert fails.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // The clock moves by fixed steps, so frames also run where the tests pause the Choreographer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep lets the loader threads run between turns of the looper.
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private AddOrEditExerciseToListActivity open(Intent intent) throws InterruptedException {
        AddOrEditExerciseToListActivity activity = Robolectric.buildActivity(AddOrEditExerciseToListActivity.class, intent).setup().get();
        Spinner spinner = activity.findViewById(R.id.muscleGroupSpinner);
        // The spinner gets its adapter only once the muscle group loader has delivered, so every
        // test starts from a filled spinner.
        waitFor(() -> spinner.getAdapter() != null);
        return activity;
    }

    private static Intent intent() {
        return new Intent(ApplicationProvider.getApplicationContext(), AddOrEditExerciseToListActivity.class);
    }

    /**
     * Looks an exercise up by exact name through the provider; it returns -1 when no row matches,
     * and the first match when several do.
     */
    private long idOf(String name) {
        try (android.database.Cursor c = ApplicationProvider.getApplicationContext().getContentResolver()
                .query(com.norvera.hercule.database.HerculeContract.ExercisesContract.uri, new String[]{"_id"}, "name=?", new String[]{name}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void createsAnExercise() throws Exception {
        AddOrEditExerciseToListActivity activity = open(intent());
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Dips");
        ((EditText) activity.findViewById(R.id.descriptionEditText)).setText("Between two bars");
        ((Spinner) activity.findViewById(R.id.muscleGroupSpinner)).setSelection(1);
        activity.findViewById(R.id.barbell_checkbox).performClick();
        activity.findViewById(R.id.other_checkbox).performClick();
        activity.findViewById(R.id.addButton).performClick();

        // Saving sets RESULT_OK and finishes the screen, so both are checked before the row is
        // read back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Exercise saved = new ExerciseRepository(activity).get(idOf("Dips"));
        assertEquals("Between two bars", saved.getDescription());
        // What the screen stores as the muscle group id is the spinner's item id at position 1,
        // not the position itself.
        assertEquals(((Spinner) activity.findViewById(R.id.muscleGroupSpinner)).getItemIdAtPosition(1), saved.getMuscleGroupId());
        assertTrue(saved.getEquipment().contains("brbl") && saved.getEquipment().contains("othr"));
        // The two four-letter codes plus one separator make 9 characters, so no other equipment
        // was stored beside them.
        assertEquals(9, saved.getEquipment().length());
    }

    @Test
    public void editsTheExerciseGivenById() throws Exception {
        // Row 4 must exist in the database's starting data as "Bench press", with barbell and
        // muscle group 4, and the screen must fill its fields from it.
        AddOrEditExerciseToListActivity activity = open(intent().putExtra("_id", 4L));
        EditText name = activity.findViewById(R.id.nameEditText);
        assertEquals("Bench press", name.getText().toString());
        assertTrue(((RoundedImageCheckBoxWithColor) activity.findViewById(R.id.barbell_checkbox)).isChecked());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.muscleGroupSpinner)).getSelectedItemId());

        name.setText("Incline bench press");
        activity.findViewById(R.id.addButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Incline bench press", new ExerciseRepository(activity).get(4).getName());
    }

    @Test
    public void refusesAnEmptyName() throws Exception {
        AddOrEditExerciseToListActivity activity = open(intent());
        activity.findViewById(R.id.addButton).performClick();

        // With an empty name the screen stays open and shows its error on the name's layout
        // instead of saving.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.fill_exercise_name),
                ((TextInputLayout) activity.findViewById(R.id.nameLayout)).getError().toString());
    }

    @Test
    public void newMuscleGroupFromTheDialogIsSelectedInTheSpinner() throws Exception {
        AddOrEditExerciseToListActivity activity = open(intent());
        activity.findViewById(R.id.newMuscleGroupButton).performClick();
        // Runs the click's posted work so the dialog exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_MuscleGroupName)).setText("Neck");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Spinner spinner = activity.findViewById(R.id.muscleGroupSpinner);
        // The spinner reloads after the new group is written; 15 is the count the test expects
        // with Neck added, and the selected row, a cursor, must then be the new group.
        waitFor(() -> spinner.getCount() == 15);
        android.database.Cursor selected = (android.database.Cursor) spinner.getSelectedItem();
        assertEquals("Neck", selected.getString(selected.getColumnIndexOrThrow("name")));
    }

    @Test
    public void cancelledGalleryPickKeepsTheTakenPhoto() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // With a camera reported and storage granted, the capture button writes one photo file
        // into the app's Pictures folder before any result comes back.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddOrEditExerciseToListActivity activity = open(intent());
        activity.findViewById(R.id.capturePhoto).performClick();
        File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        // Request code 1 comes back done and request code 0 comes back cancelled; the File listed
        // before both must still be on disk afterwards.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertTrue(photos[0].exists());
    }
}
