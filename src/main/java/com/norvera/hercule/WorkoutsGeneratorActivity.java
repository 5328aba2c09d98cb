/*
 * Lets the user draw a random list of exercises and save it as a new session. Candidates are
 * narrowed by the checked muscle groups, the allowed equipment and the regular/special choice. On
 * a generate click, getSelectedMuscleGroupIds feeds generateExercises, which queries and randomly
 * picks rows, and fillGeneratedExercises, which calls buildGeneratedExercise for each pick. The
 * shared generatedExercises list then feeds the adapter, the save dialog (acceptButtonClicked
 * fills sessionDraft and calls saveGeneratedSession) and the instance-state bundle. Options are
 * restored from activity-scoped preferences in onCreate and written back when the options panel
 * hides and on pause.
 */
package com.norvera.hercule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.norvera.hercule.customviews.RoundedImageCheckBoxWithColor;
import com.norvera.hercule.database.HerculeContract;

import app.base.BaseActivity;

import app.adapters.SessionArrayAdapter;

import app.repository.Exercise;
import app.repository.ExerciseRepository;
import app.repository.Session;
import app.repository.SessionExerciseData;
import app.repository.SessionExerciseDao;
import app.repository.SessionDao;

import app.dialog.CreateNamedGroupDialog;
import app.dialog.TitledDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.FormatUtils;
import helpers.ActivityHelper;

public class WorkoutsGeneratorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Besides showing the generated list, listView is the anchor view for every Snackbar in this
     * screen.
     */
    private ListView listView;
    /**
     * Progress indicator inside the list header; generateButtonClicked shows it and hides it again
     * before returning.
     */
    private View progressView;
    private TextView noFilterWarning;
    private EditText exerciseCountInput;
    private CheckBox specialExercisesCheckBox, regularExercisesCheckBox;
    private Button generateButton, saveButton;


    /**
     * Bundle key under which onSaveInstanceState stores generatedExercises and
     * onRestoreInstanceState reads it back.
     */
    private final String exercisesListKey = "generated_exercises_list";
    private ScrollView optionsScrollView;
    /**
     * Its visibility is the state that toggleOptionsPanel, onBackPressed, showOptionsPanel and
     * hideOptionsPanel branch on, and hiding it is what saves most options.
     */
    private View optionsPanel;

    /**
     * Set to this in onCreate so the anonymous listeners and dialogs below can reach the activity.
     */
    private AppCompatActivity activity;
    /**
     * One editor shared by the type checkbox listener, which calls apply, and saveOptions, which
     * calls commit; it edits the preferences from getPreferences, which belong to this activity
     * only.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Inserts the saved session and removes it again when one of its exercises fails to insert.
     */
    private SessionDao sessionRepository;


    /**
     * Receives generatedExercises through setItems after each successful generation and after
     * state restore.
     */
    private SessionArrayAdapter generatedExercisesAdapter;
    /**
     * Null until the first successful generation; a failed generation leaves the earlier value in
     * place, and the save button's enabled state is derived from it being non-null.
     */
    private ArrayList<SessionExerciseData> generatedExercises;

    // Muscle group types
    private RoundedImageCheckBoxWithColor shouldersCheckBox, sidesCheckBox,
            chestCheckBox, forearmsCheckBox, bicepsCheckBox,
            lumbarsCheckBox, trapsCheckBox, calvesCheckBox,
            upperBackCheckBox, hipsCheckBox, abdominalsCheckBox,
            tricepsCheckBox, quadricepsCheckBox, hamstringsCheckBox;
    /**
     * Recomputed from the checkboxes on every generate click and read by generateExercises to
     * build the IN clause, which requires it to be non-empty.
     */
    private ArrayList<Integer> selectedMuscleGroupIds;
    /**
     * Values matched against the muscle_group_id column of the exercises table;
     * getSelectedMuscleGroupIds maps each checked muscle checkbox to one of them.
     */
    private final int shouldersGroupId = 7;
    private final int sidesGroupId = 12;
    private final int chestGroupId = 4;
    private final int forearmsGroupId = 3;
    private final int bicepsGroupId = 2;
    private final int lumbarsGroupId = 15;
    private final int trapsGroupId = 13;
    private final int calvesGroupId = 6;
    private final int upperBackGroupId = 14;
    private final int hipsGroupId = 10;
    private final int abdominalsGroupId = 8;
    private final int tricepsGroupId = 5;
    private final int quadricepsGroupId = 9;
    private final int hamstringsGroupId = 11;

    // Equipment types
    private RoundedImageCheckBoxWithColor dumbbellCheckBox, barbellCheckBox, ezBarCheckBox,
            pulleyBarCheckBox, flatBenchCheckBox, inclineBenchCheckBox, declineBenchCheckBox,
            preacherBenchCheckBox, otherEquipmentCheckBox;

    // Groups of exercises that get specific default values when generated
    private ArrayList<Long> typeOneExerciseIds = new ArrayList<>(Arrays.asList(
            11L, 22L, 23L, 30L, 32L, 33L, 34L, 35L, 47L, 48L, 58L, 63L, 84L, 87L, 88L, 100L,
            107L, 137L, 140L, 144L, 151L, 162L, 163L, 192L, 196L, 201L,
            205L, 206L, 211L, 212L, 213L, 216L, 228L, 230L, 232L, 233L, 234L, 235L, 236L, 237L,
            238L, 239L, 240L, 241L, 242L, 243L, 244L, 245L, 246L, 247L,
            248L, 249L, 251L, 255L, 256L, 258L, 259L, 260L, 262L, 265L, 267L, 268L, 271L, 276L,
            279L, 288L, 291L, 293L, 294L, 295L, 298L, 308L, 315L, 319L, 321L, 325L,
            327L, 328L, 331L, 333L));
    /**
     * Exercise _id values whose generated defaults use typeTwoValue as load, 45 seconds between
     * sets and a 90 second end pause; membership also makes the exercise special for
     * passesFilters.
     */
    private ArrayList<Long> typeTwoExerciseIds = new ArrayList<>(Arrays.asList(
            21L, 24L, 29L, 55L, 61L, 64L, 66L, 69L, 74L, 76L, 82L, 96L, 99L,
            108L, 109L, 110L, 111L, 114L, 118L, 119L, 130L, 138L, 141L, 143L, 150L, 154L, 156L, 193L, 194L, 195L,
            197L, 198L, 199L, 200L, 202L, 204L,
            207L, 209L, 210L, 252L, 253L, 254L, 257L, 261L, 263L, 264L, 269L,
            274L, 275L, 277L, 278L, 280L, 281L, 282L, 283L, 285L, 286L, 289L, 290L, 292L, 296L, 297L,
            300L, 303L, 305L, 306L, 310L, 311L, 312L, 313L, 314L, 317L, 318L, 320L, 322L, 323L, 324L,
            326L, 330L, 332L, 334L, 335L, 336L));
    /**
     * Exercise _id values that get typeThreeValue as load and a 120 second end pause; they keep
     * the initial 60 second rest between sets because the branch copying regularRest is skipped
     * for them. They also count as special.
     */
    private ArrayList<Long> typeThreeExerciseIds = new ArrayList<>(Arrays.asList(
            52L, 53L, 54L, 134L, 136L, 272L, 273L));


    /**
     * Ids turned into one timed set of type 1 with a 120 second countdown; none of them appears in
     * lists one to three, so they count as regular exercises.
     */
    private ArrayList<Long> typeFourExerciseIds = new ArrayList<>(Arrays.asList(
            18L, 19L, 172L, 175L, 180L, 181L, 183L, 184L));

    /**
     * Default loads in the non-imperial unit; with imperial units buildGeneratedExercise
     * multiplies by 2.2 and floors, so 5, 10 and 30 become 11, 22 and 66.
     */
    private int typeOneValue = 5;
    private int typeTwoValue = 10;
    private int typeThreeValue = 30;

    /**
     * Inserts sessionDraft, then every entry of generatedExercises linked to the new session id,
     * and returns that id or -1. The session id is written into each SessionExerciseData in place,
     * so the list the adapter shows is changed as well. Insertion stops at the first exercise
     * insert that returns -1; the session row is then deleted by id. The caller only enables
     * saving once generatedExercises is non-null.
     */
    private long saveGeneratedSession() {

        // Insert the session and get its id
        long idSession = sessionRepository.insert(sessionDraft);

        // Stop if incorrect result
        if (idSession == -1) return -1;

        // Insert the generated exercises
        boolean insertResult = true;
        SessionExerciseDao generatedExerciseRepository = new SessionExerciseDao(activity);
        for (SessionExerciseData exercise : generatedExercises) {

            // Set the id session that this exercise represents
            exercise.setSessionId(idSession);

            // Insert in database
            long id = generatedExerciseRepository.insert(exercise);
            // -1 marks a failed insert, the same convention as the session insert above; later
            // exercises are not attempted.
            if (id == -1) {
                insertResult = false;
                break;
            }
        }

        // Return or delete inserted session
        if (insertResult) {
            return idSession;
        } else {
            // The -1 result makes acceptButtonClicked show the not-saved message.
            sessionRepository.deleteById(idSession);
            return -1;
        }
    }

    /**
     * Builds the entry for one exercise at list position order. If the latest logged performance
     * of that exercise with superset_type 0 can be loaded, its stored values are copied. Otherwise
     * the defaults depend on which id lists hold the exercise. Example: a type two exercise with
     * no history and imperial units keeps 4 sets of 10. Its load is 10, floored to 22. Rest is 45
     * for the 3 gaps, with a 90 second end pause. Every entry gets a 1200 second superset
     * countdown.
     */
    private SessionExerciseData buildGeneratedExercise(Exercise exercise, int order) {

        final long exerciseId = exercise.getId();
        SessionExerciseData generatedExercise = new SessionExerciseData();
        generatedExercise.setExerciseId(exerciseId);
        generatedExercise.setExerciseName(exercise.getName());
        generatedExercise.setPreviousSetId(exercise.getMuscleGroupId());
        generatedExercise.setPosition(order);
        // The exercise description is copied into the entry's comment field.
        generatedExercise.setComment(exercise.getDescription());


        // Get last exercices done to retrieve values
        final Cursor cursor = getContentResolver().query(HerculeContract.PerformancesContract.uri,
                new String[]{"id_exercise", "date", "superset_type", "id_session_exercice"},
                "id_exercise=? AND superset_type=?",
                new String[]{String.valueOf(exerciseId), String.valueOf(0)},
                "date COLLATE UNICODE DESC");
        // Between-set rest for the default branch; type three exercises keep this 60 because only
        // the else branch below overwrites it.
        int rest = 60;
        // Default values, used when no previous entry is found
        int sets = 4, pause = 60, exerciseType = 0, duration = 0;
        // These stay null unless a previous entry is loaded; the setters at the end build
        // generated strings only for the ones still null.
        String repetitionsText = null, weightText = null, restText = null;
        boolean isExerciseFound = false;
        if (cursor != null && cursor.moveToFirst()) {
            // retrieve data
            long sessionExerciseId = cursor.getLong(cursor.getColumnIndex("id_session_exercice"));
            // The first row of the date-descending query is the latest performance, and its
            // session-exercise row supplies every copied value. If that row cannot be loaded, the
            // defaults apply exactly as if no performance existed.
            SessionExerciseData previousGeneratedExercice = new SessionExerciseDao(this).getSessionExercise(sessionExerciseId);
            if (previousGeneratedExercice != null) {
                repetitionsText = previousGeneratedExercice.getNbReps();
                sets = previousGeneratedExercice.getNbSets();
                weightText = previousGeneratedExercice.getLoads();
                restText = previousGeneratedExercice.getRestTimeBetweenSets();
                pause = previousGeneratedExercice.getRestTimeEndOfExercise();
                exerciseType = previousGeneratedExercice.getType();
                duration = previousGeneratedExercice.getCountdown();
                isExerciseFound = true;
            }
        }
        // The cursor is closed whether or not a row was read.
        if (cursor != null) {
            cursor.close();
        }

        // Base values for the default branch: 10 reps and 30 seconds, replaced by 12 reps for
        // regular exercises and 45 seconds for type two.
        int repetitions = 10;
        int regularRest = 30;
        int weight;
        // Default branch, taken when no previous entry was loaded. A regular exercise ends with 6
        // sets of 12 at load 0, with 30 seconds between sets and a 60 second end pause.
        if (!isExerciseFound) {
            // Regular means absent from lists one to three.
            if (isRegularExercise(exerciseId)) {
                sets = 6;
                repetitions = 12;
            }
            if (isTypeOneExercise(exerciseId)) {
                weight = typeOneValue;
            } else {
                weight = 0;
            }
            // Runs after the type one check, so its load replaces whatever that check set.
            if (isTypeTwoExercise(exerciseId)) {
                weight = typeTwoValue;
                regularRest = 45;
                pause = 90;
            }
            // The else branch runs for every exercise not in list three and copies regularRest
            // (30, or 45 for type two) into rest.
            if (isTypeThreeExercise(exerciseId)) {
                weight = typeThreeValue;
                pause = 120;
            } else {
                rest = regularRest;
            }

            // Type four ids are regular, so sets was 6 and reps 12 here. Dropping sets to 1 makes
            // the reps and loads strings one value long and builds the between-set rest for zero
            // gaps.
            if (isTypeFourExercise(exerciseId)) {
                sets = 1;
                exerciseType = 1;
                duration = 120;
            }

            // Only the generated default load is converted; loads copied from a previous entry are
            // used unchanged. Example: 5 becomes floor(5 * 2.2) = 11.
            if (FormatUtils.getUnitPreference(activity).compareTo(getString(R.string.preference_units_imperial)) == 0) {
                weight = (int) Math.floor(weight * 2.2);
            }


        } else {
            // With a previous entry the copied strings are normally used; these values only matter
            // for a copied string that came back null.
            weight = 0;
            rest = 30;
        }
        // Set values
        generatedExercise.setNbSets(sets);
        // Each string is either copied from the previous entry or built by
        // FormatUtils.repeatValues from a count and one value; rest uses sets - 1 because rests
        // fall between consecutive sets.
        generatedExercise.setNbReps(repetitionsText == null ? FormatUtils.repeatValues(sets, repetitions) : repetitionsText);
        generatedExercise.setLoads(weightText == null ? FormatUtils.repeatValues(sets, weight) : weightText);
        generatedExercise.setRestTimeBetweenSets(restText == null ? FormatUtils.repeatValues(sets - 1, rest) : restText);
        generatedExercise.setRestTimeEndOfExercise(pause);
        generatedExercise.setType(exerciseType);
        generatedExercise.setCountdown(duration);
        // 20 minutes
        generatedExercise.setSupersetCountdown(1200);
        return generatedExercise;
    }

    /**
     * Build the generated exercises from the rows of 'cursorFrom' at the selected positions
     *
     * @param cursorFrom        - the cursor that retrieves data from the exercises table
     * @param selectedExercises - the cursor positions of the selected exercises
     */
    private void fillGeneratedExercises(Cursor cursorFrom, ArrayList<Integer> selectedExercises) {

        // Create arraylist
        generatedExercises = new ArrayList<>();

        // Each selected row is reloaded through the repository by its _id, so the cursor only
        // needs the _id column.
        ExerciseRepository exerciseRepository = new ExerciseRepository(this);

        // The order begins at 0
        int order = 0;
        // selectedExercises holds cursor positions rather than exercise ids, and order follows the
        // list, which is the random draw order.
        for (int positionValue : selectedExercises) {
            // Positions come from the draw in generateExercises over this same cursor.
            cursorFrom.moveToPosition(positionValue);
            long exerciseId = cursorFrom.getLong(cursorFrom.getColumnIndex("_id"));
            Exercise exercise = exerciseRepository.get(exerciseId);

            // prepare data
            SessionExerciseData generatedExercise = buildGeneratedExercise(exercise, order);

            // Add exercise to list
            generatedExercises.add(generatedExercise);
            order++;
        }
    }

    /**
     * Queries exercises of the selected muscle groups whose equipment is allowed, sorted by
     * muscle_group_id. It then checks that enough rows pass the regular/special filter, draws
     * getExerciseCount distinct random rows and builds the list from them. On any shortage it
     * shows a Snackbar and returns, leaving generatedExercises and the adapter untouched.
     * selectedMuscleGroupIds must be non-empty, which generateButtonClicked ensures.
     */
    @SuppressLint("Range")
    private void generateExercises() {
        String[] projection = {
                "_id",
                "muscle_group_id"
        };

        // Selection to retrieve only exercises of desired muscle groups
        StringBuilder muscleSelection = new StringBuilder("muscle_group_id IN (");

        // Append every muscle group ids
        int size = selectedMuscleGroupIds.size() - 1, position = 0;
        // Appends a comma after every id except the last; with shoulders, chest and biceps checked
        // the selection starts as "muscle_group_id IN (7,4,2)".
        for (Integer muscleGroupId : selectedMuscleGroupIds) {
            muscleSelection.append(muscleGroupId).append(position == size ? "" : ",");
            position++;
        }

        // Closes the IN list before any equipment clauses are appended with AND.
        muscleSelection.append(")");

        // Each unchecked equipment type adds a NOT LIKE test for its code inside the equipment
        // text, so a row survives only if it mentions none of the unchecked types; with every box
        // checked no equipment clause is added.
        if (!dumbbellCheckBox.isChecked()) {
            // Exclude exercises that uses dumbbell
            muscleSelection.append(" AND equipment NOT LIKE '%dbbl%'");
        }
        if (!barbellCheckBox.isChecked()) {
            // Exclude exercises that uses barbell
            muscleSelection.append(" AND equipment NOT LIKE '%brbl%'");
        }
        if (!ezBarCheckBox.isChecked()) {
            // Exclude exercises that uses ez bar
            muscleSelection.append(" AND equipment NOT LIKE '%ezbr%'");
        }
        if (!pulleyBarCheckBox.isChecked()) {
            // Exclude exercises that uses pulley bar
            muscleSelection.append(" AND equipment NOT LIKE '%pubr%'");
        }
        if (!flatBenchCheckBox.isChecked()) {
            // Exclude exercises that uses flat bench
            muscleSelection.append(" AND equipment NOT LIKE '%fltb%'");
        }
        if (!inclineBenchCheckBox.isChecked()) {
            // Exclude exercises that uses incline bench
            muscleSelection.append(" AND equipment NOT LIKE '%incb%'");
        }
        if (!declineBenchCheckBox.isChecked()) {
            // Exclude exercises that uses decline bench
            muscleSelection.append(" AND equipment NOT LIKE '%dclb%'");
        }
        if (!preacherBenchCheckBox.isChecked()) {
            // Exclude exercises that uses preacher bench
            muscleSelection.append(" AND equipment NOT LIKE '%prcb%'");
        }
        if (!otherEquipmentCheckBox.isChecked()) {
            // Exclude exercises that use other equipment
            muscleSelection.append(" AND equipment NOT LIKE '%othr%'");
        }

        // Get exercises list
        Cursor cursor = getContentResolver().query(HerculeContract.ExercisesContract.uri, projection,
                muscleSelection.toString(), null, "muscle_group_id");

        // Check cursor builded and if the count is substatial
        if (cursor != null) {
            // Rewinds so the moveToNext scan below starts at the first row.
            cursor.moveToPosition(-1);
            // The raw row count is an upper bound on passing rows, so a too-small count ends
            // generation before scanning.
            int count = cursor.getCount();
            // Reads the input once more; an empty or zero field is reset to 8 at this point.
            int exerciseCount = getExerciseCount();
            if (count < exerciseCount) {
                Snackbar.make(listView, R.string.main_exercices_not_found, Snackbar.LENGTH_LONG).show();
                cursor.close();
                return;
            } else {
                int validatedExerciseCount = 0;
                // Check if count is superior to the required number after filters
                while (cursor.moveToNext()) {
                    long exerciseId = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The regular/special choice is not part of the SQL, so it is applied row by
                    // row here.
                    if (!passesFilters(exerciseId)) continue;

                    // The scan stops as soon as enough passing rows are seen; the exact total is
                    // not needed.
                    if (++validatedExerciseCount >= exerciseCount) {
                        break;
                    }
                }

                // Fewer passing rows than requested means the random draw below could never
                // finish, so generation is cancelled here.
                if (validatedExerciseCount < exerciseCount) {
                    // Warn user
                    Snackbar.make(listView, R.string.main_exercices_not_found, Snackbar.LENGTH_LONG).show();
                    cursor.close();
                    return;
                }

                // Reset cursor
                cursor.moveToPosition(-1);
            }
        } else {
            // Warn user
            Snackbar.make(listView, R.string.main_exercice_list_not_found, Snackbar.LENGTH_SHORT).show();
            // A null cursor means there is nothing to close.
            return;
        }

        // Rejection sampling: a random position is drawn and drawn again while it is already
        // chosen or fails the filter. The scan above proved that enough distinct passing positions
        // exist; retries grow as the passing share of rows shrinks.
        int i = 0, random;
        long exerciceId;
        ArrayList<Integer> selectedExercices = new ArrayList<>();
        // Returns the same count as the checks above, since the input is not edited in between.
        while (i < getExerciseCount()) {
            do {
                random = FormatUtils.randomInt(cursor.getCount());
                cursor.moveToPosition(random);
                exerciceId = cursor.getLong(cursor.getColumnIndex("_id"));
            } while (selectedExercices.contains(random) || !passesFilters(exerciceId));
            // The position, not the id, is stored; fillGeneratedExercises reads the id back from
            // the same cursor.
            selectedExercices.add(random);
            i++;
        }

        // Empty selection
        cursor.moveToPosition(-1);

        // Fill list with the selected exercices
        fillGeneratedExercises(cursor, selectedExercices);

        // Display exercices
        generatedExercisesAdapter.setItems(generatedExercises);

        ActivityHelper.afterListGenerated(this, 1000);

        // Close the cursor to free memory
        cursor.close();
    }

    // Return the "muscle_group_id" of selected muscles:
    private ArrayList<Integer> getSelectedMuscleGroupIds() {
        // Ids are added in checkbox order, not numeric order, and that order carries into the IN
        // clause.
        ArrayList<Integer> muscleGroupsIdList = new ArrayList<>();
        if (shouldersCheckBox.isChecked()) muscleGroupsIdList.add(shouldersGroupId);
        if (sidesCheckBox.isChecked()) muscleGroupsIdList.add(sidesGroupId);
        if (chestCheckBox.isChecked()) muscleGroupsIdList.add(chestGroupId);
        if (forearmsCheckBox.isChecked()) muscleGroupsIdList.add(forearmsGroupId);
        if (bicepsCheckBox.isChecked()) muscleGroupsIdList.add(bicepsGroupId);
        if (lumbarsCheckBox.isChecked()) muscleGroupsIdList.add(lumbarsGroupId);
        if (trapsCheckBox.isChecked()) muscleGroupsIdList.add(trapsGroupId);
        if (calvesCheckBox.isChecked()) muscleGroupsIdList.add(calvesGroupId);
        if (upperBackCheckBox.isChecked()) muscleGroupsIdList.add(upperBackGroupId);
        if (hipsCheckBox.isChecked()) muscleGroupsIdList.add(hipsGroupId);
        if (abdominalsCheckBox.isChecked()) muscleGroupsIdList.add(abdominalsGroupId);
        if (tricepsCheckBox.isChecked()) muscleGroupsIdList.add(tricepsGroupId);
        if (quadricepsCheckBox.isChecked()) muscleGroupsIdList.add(quadricepsGroupId);
        if (hamstringsCheckBox.isChecked()) muscleGroupsIdList.add(hamstringsGroupId);
        return muscleGroupsIdList;
    }

    /**
     * Retrieve the number of exercises from the input field, resetting it to 8 when empty or zero.
     *
     * @return number of exercices to generate
     */
    private int getExerciseCount() {
        // The count comes straight from the edit text on each call.
        String exerciseCountText = exerciseCountInput.getText().toString();

        // Non-empty text must parse as an integer, since Integer.valueOf throws
        // NumberFormatException otherwise; zero is handled like empty.
        if (!exerciseCountText.isEmpty() && Integer.valueOf(exerciseCountText) != 0) {
            return Integer.valueOf(exerciseCountText);
        }

        int defaultValue = 8;
        // Writing the default back keeps the field, and the count stored by saveOptions, equal to
        // the count actually used.
        exerciseCountInput.setText(String.valueOf(defaultValue));
        return defaultValue;
    }

    /**
     * Type four ids are in none of the three special lists, so they count as regular here.
     */
    private boolean isRegularExercise(long exerciceId) {
        return !isSpecialExercise(exerciceId);
    }

    private boolean isTypeFourExercise(long exerciceId) {
        return typeFourExerciseIds.contains(exerciceId);
    }

    /**
     * With both boxes checked every id passes. With only regular checked, ids in lists one to
     * three fail; with only special checked, only those ids pass. With neither checked the last
     * line lets every id pass, though updateSelectionState disables the generate button in that
     * state.
     */
    private boolean passesFilters(long exerciceId) {
        if ((regularExercisesCheckBox.isChecked() && isRegularExercise(exerciceId))
                || (specialExercisesCheckBox.isChecked() && isSpecialExercise((exerciceId))))
            return true;
        return !regularExercisesCheckBox.isChecked() && !specialExercisesCheckBox.isChecked();
    }

    private boolean isTypeThreeExercise(long exerciceId) {
        return typeThreeExerciseIds.contains(exerciceId);
    }

    private boolean isTypeTwoExercise(long exerciceId) {
        return typeTwoExerciseIds.contains(exerciceId);
    }

    private boolean isTypeOneExercise(long exerciceId) {
        return typeOneExerciseIds.contains(exerciceId);
    }

    /**
     * List four is not part of this test.
     */
    private boolean isSpecialExercise(long exerciceId) {
        return isTypeOneExercise(exerciceId) || isTypeTwoExercise(exerciceId) || isTypeThreeExercise(exerciceId);
    }

    /**
     * Sets up the views, the list header and adapter, restores every option from preferences and
     * wires the listeners. Checkbox states are restored before their listener is attached, so
     * restoring writes nothing back to preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workouts_generator);

        // Set title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(R.string.workouts_generator_title);

        activity = this;
        sessionRepository = new SessionDao(this);

        // Instantiate the preferences and the editor
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // The save dialog fills this draft and saveGeneratedSession inserts it; the same instance
        // is reused for every later save.
        sessionDraft = new Session();


        // Instanciate list view components
        listView = (ListView) findViewById(android.R.id.list);

        // Instanciate header components
        View header = View.inflate(this, R.layout.list_view_header_session, null);
        progressView = header.findViewById(R.id.list_progress_view);
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(header);

        // Build adapter
        generatedExercisesAdapter = new SessionArrayAdapter(this, 0);
        // The adapter starts empty; setItems fills it after generation or state restore.
        listView.setAdapter(generatedExercisesAdapter);

        // Instanciate the buttons
        saveButton = (Button) findViewById(R.id.workouts_generator_save_button);
        generateButton = (Button) findViewById(R.id.workouts_generator_generate_button);

        // Disabled until a list is generated
        saveButton.setEnabled(false);

        // Instanciate the options components
        optionsPanel = findViewById(R.id.options_panel);
        optionsScrollView = (ScrollView) findViewById(R.id.options_scroll_view);
        noFilterWarning = (TextView) findViewById(R.id.options_no_filter_warning);
        specialExercisesCheckBox = (CheckBox) findViewById(R.id.options_special_exercise_checkbox);
        regularExercisesCheckBox = (CheckBox) findViewById(R.id.options_regular_exercise_checkbox);
        exerciseCountInput = (EditText) findViewById(R.id.options_exercise_count_input);

        // Restore exercises filter saved options
        regularExercisesCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_include_regular_exercises), true));
        specialExercisesCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_include_special_exercises), true));
        // Falls back to 8, the same default getExerciseCount applies.
        exerciseCountInput.setText(String.valueOf(preferences.getInt(getString(R.string.preference_exercise_count), 8)));

        // One listener serves both type checkboxes and stores the changed flag at once with apply.
        // Most other options are saved only when the panel hides or the activity pauses.
        final CompoundButton.OnCheckedChangeListener exerciseCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (view == specialExercisesCheckBox)
                    preferencesEditor.putBoolean(getString(R.string.preference_include_special_exercises), isChecked);
                else if (view == regularExercisesCheckBox)
                    preferencesEditor.putBoolean(getString(R.string.preference_include_regular_exercises), isChecked);

                preferencesEditor.apply();
                // Keeps the warning, the generate button and the panel in step with the two type
                // boxes.
                updateSelectionState();
            }
        };

        // Register the exercises filter on change listeners
        specialExercisesCheckBox.setOnCheckedChangeListener(exerciseCheckedListener);
        regularExercisesCheckBox.setOnCheckedChangeListener(exerciseCheckedListener);

        // Instantiate muscle groups components
        shouldersCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_shoulder_checkbox);
        sidesCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_sides_checkbox);
        chestCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_chest_checkbox);
        forearmsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_forearms_checkbox);
        bicepsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_biceps_checkbox);
        lumbarsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_lumbars_checkbox);
        trapsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_traps_checkbox);
        calvesCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_calves_checkbox);
        upperBackCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_upper_back_checkbox);
        hipsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_hips_checkbox);
        abdominalsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_abdominals_checkbox);
        tricepsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_triceps_checkbox);
        quadricepsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_quadriceps_checkbox);
        hamstringsCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_muscle_hamstrings_checkbox);

        // Restore muscle groups selection
        shouldersCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_shoulders), true));
        sidesCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_sides), true));
        chestCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_chest), true));
        forearmsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_forearms), true));
        bicepsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_biceps), true));
        lumbarsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_lumbars), true));
        trapsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_traps), true));
        calvesCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_calves), true));
        upperBackCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_upper_back), true));
        hipsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_hips), true));
        abdominalsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_abdominals), true));
        tricepsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_triceps), true));
        quadricepsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_quadriceps), true));
        hamstringsCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_muscletype_hamstrings), true));


        // Register listeners on included components
        findViewById(R.id.options_select_legs_muscles_button).setOnClickListener(this);
        // The muscle and equipment preset buttons are dispatched through this activity's onClick.
        findViewById(R.id.options_select_upper_body_muscles_button).setOnClickListener(this);
        findViewById(R.id.options_unselect_all_muscles_button).setOnClickListener(this);

        // Instantiate equipment types components
        dumbbellCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_dumbbell_checkbox);
        barbellCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_barbell_checkbox);
        ezBarCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_ez_bar_checkbox);
        pulleyBarCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_pulley_bar_checkbox);
        flatBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_flat_bench_checkbox);
        inclineBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_incline_bench_checkbox);
        declineBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_decline_bench_checkbox);
        preacherBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_preacher_bench_checkbox);
        otherEquipmentCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.options_other_checkbox);

        // Restore equipment types selection
        dumbbellCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_dumbbell), true));
        barbellCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_barbell), true));
        ezBarCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_ezbar), true));
        pulleyBarCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_pulley_bar), true));
        flatBenchCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_flat_bench), true));
        inclineBenchCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_incline_bench), true));
        declineBenchCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_decline_bench), true));
        preacherBenchCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_preacher_bench), true));
        otherEquipmentCheckBox.setChecked(preferences.getBoolean(getString(R.string.preference_equitype_other), true));

        // Register listeners on included components
        findViewById(R.id.options_select_all_equipment_button).setOnClickListener(this);
        findViewById(R.id.options_unselect_all_equipment_button).setOnClickListener(this);

        // Run once after restoring, so the warning and generate button reflect the saved filters
        // without waiting for a change.
        updateSelectionState();

        ActivityHelper.onActivityCreated(this);
    }

    /**
     * With neither type checked, generation is blocked and the panel is forced open so the warning
     * can be seen. The else branch leaves the panel as it is.
     */
    private void updateSelectionState() {
        // Disable the generate button and enable the no filter warning if no filter selected
        if (!specialExercisesCheckBox.isChecked() && !regularExercisesCheckBox.isChecked()) {
            noFilterWarning.setVisibility(View.VISIBLE);
            generateButton.setEnabled(false);
            optionsPanel.setVisibility(View.VISIBLE); // force options display
        } else {
            noFilterWarning.setVisibility(View.GONE);
            generateButton.setEnabled(true);
        }
    }

    /**
     * Opens only from GONE, so repeated calls do not replay the animation; scrolling to the top
     * brings the first options into view.
     */
    private void showOptionsPanel() {
        if (optionsPanel.getVisibility() == View.GONE) {
            optionsPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.options_panel_enter));
            optionsPanel.setVisibility(View.VISIBLE);
            optionsScrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    private void saveOptions() {
        // getExerciseCount also replaces an empty or zero field with 8 before the count is stored.
        preferencesEditor.putInt(getString(R.string.preference_exercise_count), getExerciseCount());

        // Save the muscle groups selection
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_shoulders), shouldersCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_sides), sidesCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_chest), chestCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_forearms), forearmsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_biceps), bicepsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_lumbars), lumbarsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_traps), trapsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_calves), calvesCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_upper_back), upperBackCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_hips), hipsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_abdominals), abdominalsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_triceps), tricepsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_quadriceps), quadricepsCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_muscletype_hamstrings), hamstringsCheckBox.isChecked());

        // Save the equipment types selection
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_dumbbell), dumbbellCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_barbell), barbellCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_ezbar), ezBarCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_pulley_bar), pulleyBarCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_flat_bench), flatBenchCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_incline_bench), inclineBenchCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_decline_bench), declineBenchCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_preacher_bench), preacherBenchCheckBox.isChecked());
        preferencesEditor.putBoolean(getString(R.string.preference_equitype_other), otherEquipmentCheckBox.isChecked());

        // commit writes synchronously, unlike the apply used by the type checkbox listener, so the
        // options are stored before the caller continues.
        preferencesEditor.commit();
    }

    private void openHelp() {
        startActivity(new Intent(WorkoutsGeneratorActivity.this, WorkoutsGeneratorHelpActivity.class));
    }

    /**
     * Options are saved before hiding. The generate button, back, the close button and the menu
     * toggle all close the panel through here, so each of them persists the options.
     */
    private void hideOptionsPanel() {
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            // Save the options
            saveOptions();

            optionsPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.options_panel_exit));
            optionsPanel.setVisibility(View.GONE);
        }
    }

    private void toggleOptionsPanel() {
        if (optionsPanel.getVisibility() == View.VISIBLE)
            hideOptionsPanel();
        else
            showOptionsPanel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_activity_workouts_generator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two panel items break and still reach super; home returns true straight after
        // running onBackPressed.
        switch (item.getItemId()) {
            case R.id.mi_activity_session_edit_more:
                toggleOptionsPanel();
                break;
            case R.id.mi_activity_workouts_generator_more_info:
                openHelp();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // ------------------------------------------------------------------------//
    // ---------------------------- Saved session ----------------------------//
    private Session sessionDraft;

    /**
     * Opens the save dialog for the generated list, with a name field. When at least one sessions
     * group exists, it also shows a group spinner and a button to create a new group. Saving needs
     * a non-empty name. The session gets the selected group's id, or 1 when there are no groups.
     */
    public void acceptButtonClicked(View view) {
        final TitledDialogBuilder dialog = new TitledDialogBuilder(this);
        View content = getLayoutInflater().inflate(R.layout.dialog_save_session, null);

        // Retrieve dialog components
        final EditText name = (EditText) content.findViewById(R.id.dialog_save_session_name_input);
        final Spinner groupsSpinner = (Spinner) content.findViewById(R.id.options_session_type_spinner);
        final TextView groupsLabel = (TextView) content.findViewById(R.id.options_session_type_label);
        final Button addGroupButton = (Button) content.findViewById(R.id.dialog_save_session_add_group_button);

        // Groups are sorted by name; the cursor rebuilt after a group is created uses the same
        // ordering.
        final Cursor groupsSpinnerCursor = getContentResolver().query(HerculeContract.SessionsGroupsContract.uri,
                null, null, null, "name COLLATE UNICODE ASC");

        // Check if there is at least one group to display
        if (groupsSpinnerCursor != null && groupsSpinnerCursor.moveToFirst()) {
            // Configure spinner
            String[] from = new String[]{"name"};
            int[] to = new int[]{android.R.id.text1};

            // From here the adapter owns the cursor; it is released through changeCursor rather
            // than closed directly.
            final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item, groupsSpinnerCursor, from, to, 0);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            groupsSpinner.setAdapter(adapter);

            // Create dialog to add group
            addGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateNamedGroupDialog groupDialog = new CreateNamedGroupDialog();
                    groupDialog.setListener(new CreateNamedGroupDialog.OnNamedGroupCreatedListener() {

                        @Override
                        public void onGroupCreated(long groupId) {
                            // -1 means no group was created, so the spinner is left as it is.
                            if (groupId != -1) {
                                // Build cursor for the spinner
                                Cursor cursor = getContentResolver().query(HerculeContract.SessionsGroupsContract.uri,
                                        null, null, null, "name COLLATE UNICODE ASC");

                                // changeCursor swaps in the fresh query and closes the previous
                                // cursor.
                                adapter.changeCursor(cursor);
                                adapter.notifyDataSetChanged();

                                // Retrieve the position of inserted item
                                int position = -1;
                                // A cursor adapter's getItemId is the row's _id, so the new group
                                // is found by comparing it with groupId; if no row matches, the
                                // selection is left unchanged.
                                for (int a = 0, count = adapter.getCount(); a < count; a++) {
                                    if (adapter.getItemId(a) == groupId) {
                                        position = a;
                                        break;
                                    }
                                }

                                // Si l'element ajouté a été trouvé -> le selectionner dans le spinner
                                if (position != -1) groupsSpinner.setSelection(position);
                            }
                        }
                    });
                    groupDialog.show(activity.getSupportFragmentManager(), "create_sessions_group_dialog");
                }
            });

            // Free adapter memory
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Swapping in null closes the group cursor however the dialog is dismissed;
                    // this listener is only registered when the spinner was set up.
                    adapter.changeCursor(null);
                }
            });

        } else {
            // No adapter takes the empty cursor
            if (groupsSpinnerCursor != null) groupsSpinnerCursor.close();
            // The hidden spinner is also what the save handler checks to fall back to group 1.
            groupsLabel.setVisibility(View.GONE);
            groupsSpinner.setVisibility(View.GONE);
            addGroupButton.setVisibility(View.GONE);
        }

        // Add the View to dialog box
        dialog.setView(content);

        // Configure dialog
        dialog.setTitle(R.string.main_save_session_dialog_title);
        dialog.setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String nameText = name.getText().toString();
                // The show listener already disables the button for an empty name; this check
                // still guards the save itself.
                if (nameText.length() > 0) {
                    // Set name
                    sessionDraft.setName(nameText);

                    // Set description
                    sessionDraft.setDescription(getString(R.string.main_save_session_default_description));

                    // Check if the spinner of group is displayed
                    if (groupsSpinner.getVisibility() == View.VISIBLE) {
                        // The selected item id is the chosen group's _id from the cursor adapter.
                        sessionDraft.setSessionsGroupId(groupsSpinner.getSelectedItemId());
                    } else {
                        sessionDraft.setSessionsGroupId(1L);
                    }

                    // Save session
                    long result = saveGeneratedSession();
                    // -1 comes either from a failed session insert or from a failed exercise
                    // insert followed by the session's removal.
                    if (result != -1) {
                        Snackbar.make(listView, R.string.main_save_session_saved, Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(listView, R.string.main_save_session_not_saved, Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    Snackbar.make(listView, R.string.main_save_session_no_name, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        dialog.setNegativeButton(R.string.action_cancel, null);


        // Enable the positive button only while a name is written
        dialog.setShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Disable the positive button while not having written a name
                final Button button = dialog.getPositiveButton();
                // The positive button exists only once the dialog is shown, so its initial state
                // is set here and then tracked by the watcher.
                button.setEnabled(name.length() > 0);

                // Enable positive button after adding something
                name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        button.setEnabled(s.length() > 0);
                    }
                });

            }
        });

        // Show the dialog
        dialog.show();

        // Request immediate focus of name text input
        FormatUtils.showKeyboardDelayed(activity, name);
    }

    /**
     * Hides the panel, which saves the options, then reads the muscle groups and either warns
     * about an empty selection or generates a list. The progress view is shown and hidden within
     * this one call.
     */
    public void generateButtonClicked(View view) {
        // Hide the panel to see list result
        hideOptionsPanel();

        progressView.setVisibility(View.VISIBLE);

        // Get selected muscle group ids in a list
        selectedMuscleGroupIds = getSelectedMuscleGroupIds();

        // An empty selection would produce an empty IN clause, so generation is skipped and saving
        // is disabled.
        if (selectedMuscleGroupIds.isEmpty()) {
            // Disable save button
            saveButton.setEnabled(false);

            // Show help message to user
            Snackbar.make(listView, R.string.main_options_no_muscles_selected, Snackbar.LENGTH_SHORT).show();
        } else {
            // After a failed generation generatedExercises keeps its earlier value, so a list
            // generated before stays saveable.
            generateExercises();
            // Nothing to save while no list has been generated yet
            saveButton.setEnabled(generatedExercises != null);
        }

        // The list or the warning is shown by now
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the options panel, saving the options, and only a later back leaves
        // the screen.
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            hideOptionsPanel();
        } else {
            ActivityHelper.onActivityBackPressed(this);
            super.onBackPressed();
        }
    }

    public void onLearnMoreButtonClicked(View view) {
        openHelp();
    }

    public void onOptionsCloseButtonClicked(View view) {
        hideOptionsPanel();
    }

    /**
     * Handles the preset buttons registered in onCreate. They only change checkbox states; the
     * states are written to preferences when the panel hides or the activity pauses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Check all the equipment types
            case R.id.options_select_all_equipment_button:
                dumbbellCheckBox.setChecked(true);
                barbellCheckBox.setChecked(true);
                ezBarCheckBox.setChecked(true);
                pulleyBarCheckBox.setChecked(true);
                flatBenchCheckBox.setChecked(true);
                inclineBenchCheckBox.setChecked(true);
                declineBenchCheckBox.setChecked(true);
                preacherBenchCheckBox.setChecked(true);
                otherEquipmentCheckBox.setChecked(true);
                break;

            // Uncheck all the equipment types
            case R.id.options_unselect_all_equipment_button:
                dumbbellCheckBox.setChecked(false);
                barbellCheckBox.setChecked(false);
                ezBarCheckBox.setChecked(false);
                pulleyBarCheckBox.setChecked(false);
                flatBenchCheckBox.setChecked(false);
                inclineBenchCheckBox.setChecked(false);
                declineBenchCheckBox.setChecked(false);
                preacherBenchCheckBox.setChecked(false);
                otherEquipmentCheckBox.setChecked(false);
                break;

            // Check the leg muscles and uncheck the others
            case R.id.options_select_legs_muscles_button:
                // Leaves exactly the four leg groups checked: calves, hips, quadriceps and
                // hamstrings.
                shouldersCheckBox.setChecked(false);
                sidesCheckBox.setChecked(false);
                chestCheckBox.setChecked(false);
                forearmsCheckBox.setChecked(false);
                bicepsCheckBox.setChecked(false);
                lumbarsCheckBox.setChecked(false);
                trapsCheckBox.setChecked(false);
                calvesCheckBox.setChecked(true);
                upperBackCheckBox.setChecked(false);
                hipsCheckBox.setChecked(true);
                abdominalsCheckBox.setChecked(false);
                tricepsCheckBox.setChecked(false);
                quadricepsCheckBox.setChecked(true);
                hamstringsCheckBox.setChecked(true);
                break;

            // Uncheck all the muscles
            case R.id.options_unselect_all_muscles_button:
                shouldersCheckBox.setChecked(false);
                sidesCheckBox.setChecked(false);
                chestCheckBox.setChecked(false);
                forearmsCheckBox.setChecked(false);
                bicepsCheckBox.setChecked(false);
                lumbarsCheckBox.setChecked(false);
                trapsCheckBox.setChecked(false);
                calvesCheckBox.setChecked(false);
                upperBackCheckBox.setChecked(false);
                hipsCheckBox.setChecked(false);
                abdominalsCheckBox.setChecked(false);
                tricepsCheckBox.setChecked(false);
                quadricepsCheckBox.setChecked(false);
                hamstringsCheckBox.setChecked(false);
                break;

            // Check the upper body muscles
            case R.id.options_select_upper_body_muscles_button:
                // Checks nine groups and unchecks the other five, lumbars plus the four leg groups
                // of the legs preset.
                shouldersCheckBox.setChecked(true);
                sidesCheckBox.setChecked(true);
                chestCheckBox.setChecked(true);
                forearmsCheckBox.setChecked(true);
                bicepsCheckBox.setChecked(true);
                lumbarsCheckBox.setChecked(false);
                trapsCheckBox.setChecked(true);
                calvesCheckBox.setChecked(false);
                upperBackCheckBox.setChecked(true);
                hipsCheckBox.setChecked(false);
                abdominalsCheckBox.setChecked(true);
                tricepsCheckBox.setChecked(true);
                quadricepsCheckBox.setChecked(false);
                hamstringsCheckBox.setChecked(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when nothing has been generated; restore then leaves the list empty and
        // saving disabled.
        outState.putSerializable(exercisesListKey, generatedExercises);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Unchecked cast; the bundle holds whatever onSaveInstanceState stored under the same key.
        generatedExercises = (ArrayList<SessionExerciseData>) savedInstanceState.getSerializable(exercisesListKey);
        // The restored list is shown again and can be saved
        if (generatedExercises != null) generatedExercisesAdapter.setItems(generatedExercises);
        saveButton.setEnabled(generatedExercises != null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause also keeps changes made while the panel is still open.
        saveOptions();
    }
}
