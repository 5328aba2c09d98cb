package com.norvera.hercule;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.norvera.hercule.customviews.IntegerSpinner;
import com.norvera.hercule.database.HerculeContract;

import app.base.BaseActivity;

import app.dialog.ExerciseInfoDialog;
import app.dialog.LoadPercentDialog;
import app.dialog.TitledDialogBuilder;

import helpers.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import app.repository.SessionExercise;
import app.repository.SessionExerciseDao;
import app.repository.SessionExerciseData;
import app.repository.SessionExerciseRepository;

import app.util.AppSettings;
import app.util.FormatUtils;

/**
 * This activity allows to change repetitions and weights of an exercise
 *
 * @extras "_id" (long): the id of the exercise to modify
 * @extras "session_exercises_ids_list" (array of long): list of exercises that can be browsed
 * with next and previous buttons
 */
public class ConfigureExerciseActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener, View.OnLongClickListener {

    /**
     * The id of the exercise being configured
     */
    private long exerciseId;

    /**
     * The duration Linear Layout
     */
    private LinearLayout durationLayout;

    /**
     * The list of ids of the exercises used to be able to browse from one exercise to another
     */
    private List<Long> sessionExerciseIds;

    private SessionExercise sessionExercise;
    private SessionExerciseData currentExercise;

    private Resources resources;
    //Editor of shared preferences
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    private Activity activity;
    private ActionBar actionBar;

    private LinearLayout supersetLayout;
    private LinearLayout infoRowOne, infoRowTwo, infoRowThree;
    private TextView repetitionsLabel;
    private TextView infoText;

    private EditText setsInput;
    private CheckBox sameRepetitionsCheckBox, sameWeightCheckBox, sameTimeCheckBox;
    private LinearLayout repetitionLayout;
    private RadioButton repetitionTypeRadio;

    private LinearLayout repetitionsLayout;
    private LinearLayout weightsLayout;
    private LinearLayout timesLayout;

    private IntegerSpinner restMinutesSpinner, restSecondsSpinner;
    private IntegerSpinner durationMinutesSpinner, durationSecondsSpinner;


    private String repetitionsValues, weightsValues, timesValues;


    private RadioButton durationTypeRadio;
    private ImageButton previousButton, nextButton;
    private SessionExerciseDao exerciseRepository;
    // Number of extra rows generated in advance
    private final int rowBatchSize = 10;
    private int referenceWeight = 0;
    private int referencePercentage = 0;

    /**
     * Handler used to generate continuous click if user is long clicking on a button
     */
    Handler handler = new Handler();

    /**
     * Runnable to repeat click is user is long clicking on a button
     */
    private class RepeatClickRunnable implements Runnable{
        View targetView;
        final long repeatDelay = 100;

        /**
         * Long presses switch weight steps to whole units. run() resets stepSize to 0.5 once the
         * press has ended.
         */
        public RepeatClickRunnable(View view){
            targetView = view;

            // while long pressing, the weight changes by whole units
            stepSize = 1;
        }

        @Override
        public void run() {
            // Each pass clicks the button once and schedules itself again after repeatDelay ms.
            // The loop ends only when onTouch clears isLongPressing on ACTION_UP or ACTION_CANCEL.
            if (isLongPressing){
                targetView.performClick();
                // repeat click
                handler.postDelayed(this, repeatDelay);
            }
            else{
                // revert to default back for standard use
                stepSize = 0.5f;
            }
        }
    }

    /**
     * Indicate if user is long pressing a button
     */
    private boolean isLongPressing = false;

    /**
     * Activity launcher.
     * <p/>
     * Called when the activity is first created. This is where you should do all of your normal
     * static set up: create views, bind data to lists, and so on. This method is passed a Bundle
     * object containing the activity's previous state, if that state was captured. Always followed
     * by onStart().
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this contains the most recent data it supplies in
     *                           onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_exercice);

        //Initialise data
        resources = getResources();
        activity = this;
        actionBar = getSupportActionBar();

        // Get the data passed to the activity
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // Initialize preferences
            preferences = getPreferences(MODE_PRIVATE); //Save settings on device
            preferencesEditor = preferences.edit(); //Initializing the modification on shared preferences data
            // Initialise exercise data
            exerciseId = intentExtras.getLong("_id");
            // A missing list throws in toLongList, which expects an array to be present.
            sessionExerciseIds = toLongList(intentExtras.getLongArray("session_exercises_ids_list"));
            exerciseRepository = new SessionExerciseDao(this);
            currentExercise = exerciseRepository.getSessionExercise(exerciseId);

            if(actionBar != null) {
                actionBar.setTitle(currentExercise.getName());
                actionBar.setSubtitle(R.string.configure_exercise_subtitle);
            }

            //Get controls
            infoText = (TextView) findViewById(R.id.textView_infos);
            setsInput = (EditText) findViewById(R.id.editText_sets);
            //All info rows
            infoRowOne = (LinearLayout) findViewById(R.id.layout_info_row_one);
            infoRowTwo = (LinearLayout) findViewById(R.id.layout_info_row_two);
            infoRowThree = (LinearLayout) findViewById(R.id.layout_info_row_three);
            //Exercise type
            repetitionTypeRadio = (RadioButton) findViewById(R.id.radioButton_loadRepetitionExercise);
            durationTypeRadio = (RadioButton) findViewById(R.id.radioButton_durationExercise);
            restMinutesSpinner = (IntegerSpinner) findViewById(R.id.time_rest_end_exercise_spinner_minutes);
            restSecondsSpinner = (IntegerSpinner) findViewById(R.id.time_rest_end_exercise_spinner_seconds);
            //Exercise type layouts
            repetitionLayout = (LinearLayout) findViewById(R.id.layout_repetition_exercise);
            durationLayout = (LinearLayout) findViewById(R.id.layout_duration_exercise);
            //-- Repetitions type exercise
            repetitionsLayout = (LinearLayout) repetitionLayout.findViewById(R.id.layout_repetitions);
            sameRepetitionsCheckBox = (CheckBox) repetitionLayout.findViewById(R.id.checkBox_repetitions);
            sameWeightCheckBox = (CheckBox) findViewById(R.id.checkBox_weight);
            weightsLayout = (LinearLayout) findViewById(R.id.layout_weights);
            sameTimeCheckBox = (CheckBox) findViewById(R.id.checkBox_time);
            timesLayout = (LinearLayout) findViewById(R.id.layout_times);
            //-- Duration type exercise
            durationMinutesSpinner = (IntegerSpinner) durationLayout.findViewById(R.id.time_duration_exercise_spinner_minutes);
            durationSecondsSpinner = (IntegerSpinner) durationLayout.findViewById(R.id.time_duration_exercise_spinner_seconds);

            //Previous and next buttons
            previousButton = (ImageButton) findViewById(R.id.imageButton_previousSessionExercise);
            // When exerciseId is not in the list, indexOf returns -1, so there is no previous
            // exercise. The next check then sees index 0, so the first id counts as next.
            if(hasPreviousExercise()) {
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the listener stops a double tap from launching two activities
                        // before finish() runs.
                        previousButton.setOnClickListener(null); //The user has just clicked so disable click.
                        //launch the activity of the previous exercise
                        Intent previousExerciseIntent = new Intent(activity, ConfigureExerciseActivity.class);
                        previousExerciseIntent.putExtra("_id", getPreviousExerciseId());
                        previousExerciseIntent.putExtra("session_exercises_ids_list", toLongArray(sessionExerciseIds));
                        // CLEAR_TOP together with finish() keeps only one configure screen on the
                        // stack while the user browses.
                        previousExerciseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(previousExerciseIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    }
                });
            }
            else{
                previousButton.setEnabled(false);
            }

            nextButton = (ImageButton) findViewById(R.id.imageButton_nextSessionExercise);
            if(hasNextExercise()){
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextButton.setOnClickListener(null); //The user has just clicked so disable click.
                        //launch the activity of the next exercise
                        Intent nextExerciseIntent = new Intent(activity, ConfigureExerciseActivity.class);
                        nextExerciseIntent.putExtra("_id", getNextExerciseId());
                        nextExerciseIntent.putExtra("session_exercises_ids_list", toLongArray(sessionExerciseIds));
                        nextExerciseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nextExerciseIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                });
            }
            else{
                nextButton.setEnabled(false);
            }
            supersetLayout = (LinearLayout) findViewById(R.id.layout_superset);
            repetitionsLabel = (TextView) findViewById(R.id.textView_repetitions_label);

            ActivityUtils.onActivityCreated(this);
        }
        else{
            //in case of the Bundle null, go back to previous activity
            this.onBackPressed();
        }
    }

    /**
     * Called when an options item has been selected. This callback allows to responds to item selection
     *
     * @param item the item selected
     * @return false to allow normal menu processing to proceed, true to consume it here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the user interface should come into view
     */
    @Override
    protected void onResume() {
        super.onResume();

        //START THE LOADER
        LoaderManager.getInstance(this).initLoader(0, null, this);
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    /**
     * Called when the activity will stop interacting with the user
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Get values in Strings
        int sets = parseIntOr(setsInput, 1);
        // Supersets are stored with 0 sets. Any other exercise has at least 1.
        if(currentExercise.isSuperset()){
            sets = 0; // no sets for supersets
        }
        else{
            if(sets == 0){
                sets = 1; // because sets can't be equal to 0 if not is a superset
            }
        }
        currentExercise.setNbSets(sets);
        currentExercise.setNbReps(buildRepetitions());
        currentExercise.setRestTimeBetweenSets(buildTimes());
        currentExercise.setRestTimeEndOfExercise(FormatUtils.toSeconds(restMinutesSpinner.getValue(), restSecondsSpinner.getValue()));
        currentExercise.setLoads(buildWeights());
        currentExercise.setCountdown(FormatUtils.toSeconds(durationMinutesSpinner.getValue(), durationSecondsSpinner.getValue()));
        if(durationTypeRadio.isChecked()){
            currentExercise.setType(1);
        }
        else{
            currentExercise.setType(0);
        }

        //Modify the exercise data
        exerciseRepository.update(currentExercise);

        //Save data in preferences to programme defaults
        preferencesEditor.putInt(this.getString(R.string.saved_nb_of_sets), currentExercise.isSuperset() ? 1 : currentExercise.getNbSets());
        preferencesEditor.putString(this.getString(R.string.saved_nb_of_repetitions), currentExercise.getNbReps());
        preferencesEditor.putString(this.getString(R.string.saved_time_rest_between_sets), currentExercise.getRestTimeBetweenSets());
        preferencesEditor.putInt(this.getString(R.string.saved_time_rest_between_exercises), currentExercise.getRestTimeEndOfExercise());
        preferencesEditor.putString(this.getString(R.string.saved_load), currentExercise.getLoads());
        preferencesEditor.putInt(this.getString(R.string.saved_exercise_type), currentExercise.getType());
        preferencesEditor.putInt(this.getString(R.string.saved_one_jump), currentExercise.getCountdown());
        // commit() writes synchronously. This makes the new defaults visible to the next instance,
        // which starts as this one finishes.
        preferencesEditor.commit();
    }



    /**
     * Indicates that the Activity has performed an up navigation
     */
    @Override
    public void onBackPressed() {
        ActivityUtils.onActivityBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Called when the state of a compound button is changed
     *
     * @param buttonView The compoundButton whose state has changed
     * @param isChecked  The new checked state of buttonView
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox_repetitions:
                updateRepetitionRows();
                break;
            case R.id.checkBox_weight:
                updateWeightRows();
                break;
            case R.id.checkBox_time:
                updateTimeRows();
                break;
            case R.id.radioButton_loadRepetitionExercise:
            case R.id.radioButton_durationExercise:
                switchExerciseTypeView(true);
                break;
            default:
                break;
        }
    }

    /**
     * Performs an action when the user clicks on the + button to add a set: update the number of
     * sets and the rows.
     *
     * @param currentView The button on which the user clicked
     */
    public void onClickNumberOfSetsPlusButton(View currentView) {
        setsInput.setText(stepAndClamp(setsInput, 1, 100, 1));
        updateAllRows();
    }

    /**
     * Performs an action when the user clicks on the - button to remove a set: update the number
     * of sets and the rows.
     *
     * @param currentView The button on which the user clicked
     */
    public void onClickNumberOfSetsMinusButton(View currentView) {
        setsInput.setText(stepAndClamp(setsInput, 1, 100, -1));
        updateAllRows();
    }

    /**
     * Called when the user click on the help icon for the exercise type
     *
     * @param currentView The layout on which the user clicked for the exercise type help icon
     */
    public void onExerciseTypeHelpIconClicked(View currentView) {
        TitledDialogBuilder alertDialogBuilder = new TitledDialogBuilder(this);
        alertDialogBuilder.setView(R.layout.exercise_type_help_view);
        alertDialogBuilder.setTitle(R.string.title_explanation_exercise_type); // Set the title of the AlertDialog
        alertDialogBuilder.setPositiveButton(R.string.ok, null); // Set the others buttons and actions (Ok, Cancel, ...)
        alertDialogBuilder.show(); // show it
    }

    /**
     * Called when the user click on the help icon for the loads
     *
     * @param currentView The layout on which the user clicked for the loads help icon
     */
    public void onLoadsHelpIconClicked(View currentView) {
        TitledDialogBuilder alertDialogBuilder = new TitledDialogBuilder(this);
        alertDialogBuilder.setView(R.layout.loads_help_view);
        alertDialogBuilder.setTitle(R.string.title_explanation_loads); // Set the title of the AlertDialog
        alertDialogBuilder.setPositiveButton(R.string.ok, null); // Set the others buttons and actions (Ok, Cancel, ...)
        alertDialogBuilder.show(); // show it
    }

    /**
     * Show specific number of rows.
     * Hide the visible rows after them, stopping at the first row that is not visible.
     *
     * @param nbToShow    Number of rows to show
     * @param parentLayout the linear layout containing the rows
     */
    private void showRows(LinearLayout parentLayout, int nbToShow) {
        // Rows are made visible strictly from the top down. So the hide loop stops at the first
        // row that is already hidden, because every row after it is hidden too.
        // countVisibleChildren and the build methods rely on this contiguous prefix.
        int nbOfViews = parentLayout.getChildCount();

        // show by nbToShow
        for (int rowIndex = 0; rowIndex < nbToShow; rowIndex++) {
            // nbToShow may be larger than the number of children. Rows that don't exist yet are
            // skipped rather than indexed.
            if (rowIndex < nbOfViews)
                parentLayout.getChildAt(rowIndex).setVisibility(View.VISIBLE);
        }

        // hide the remaining rows
        for (int rowIndex = nbToShow; rowIndex < nbOfViews; rowIndex++) {
            // Every child is expected to be a LinearLayout, because the cast fails for any other
            // view.
            LinearLayout currentExerciseView = (LinearLayout)parentLayout.getChildAt(rowIndex);
            if(currentExerciseView.getVisibility() == View.VISIBLE)
                currentExerciseView.setVisibility(View.GONE);
            else
                break; // No need to continue the loop because every row UP WILL BE hidden.
        }
    }

    /**
     * Load the default values from SharedPreferences, replace them with the values of the
     * exercise if it has already been configured, and apply them to the corresponding views.
     *
     * @param exercise The data of exercise
     */
    public void applyExerciseToViews(SessionExerciseData exercise) {
        //Get default preferences
        int nbSets = preferences.getInt(this.getString(R.string.saved_nb_of_sets), 1);
        String nbReps = preferences.getString(this.getString(R.string.saved_nb_of_repetitions), SessionExerciseDao.DEFAULT_REPS);
        String timeBetweenSets = getDefaultTimesPreference();
        int timeRestEndOfExercise = preferences.getInt(this.getString(R.string.saved_time_rest_between_exercises), 30);
        String load = preferences.getString(this.getString(R.string.saved_load), SessionExerciseDao.DEFAULT_LOADS);
        int exerciseTypeData = preferences.getInt(this.getString(R.string.saved_exercise_type), 0);
        int countdownData = preferences.getInt(this.getString(R.string.saved_one_jump), 0);

        if (exercise.isSelected()) {
            //Get data of saved exercise
            nbSets = exercise.isSuperset() ? 1 : exercise.getNbSets();
            nbReps = exercise.getNbReps();
            timeBetweenSets = exercise.getRestTimeBetweenSets();
            timeRestEndOfExercise = exercise.getRestTimeEndOfExercise();
            load = exercise.getLoads();
            exerciseTypeData = exercise.getType();
            countdownData = exercise.getCountdown();
        }

        //Apply data to views
        if (exerciseTypeData == 0)
            repetitionTypeRadio.setChecked(true);
        else
            durationTypeRadio.setChecked(true);

        setsInput.setText(String.valueOf(nbSets));
        if (exercise.isSuperset()) {
            repetitionsLabel.setText(R.string.superset_repetition_title);
            sameRepetitionsCheckBox.setVisibility(View.GONE);
            sameWeightCheckBox.setVisibility(View.GONE);
        }
        else {
            repetitionsLabel.setText(resources.getString(R.string.configure_exercise_repetitions_label, nbSets));
            sameRepetitionsCheckBox.setVisibility(View.VISIBLE);
            sameWeightCheckBox.setVisibility(View.VISIBLE);
        }
        if (exercise.isInSuperset()) {
            supersetLayout.setVisibility(View.VISIBLE);
            infoRowOne.setVisibility(View.GONE);
            infoRowTwo.setVisibility(View.GONE);
            infoRowThree.setVisibility(View.GONE);
        }
        else {
            supersetLayout.setVisibility(View.GONE);
            infoRowOne.setVisibility(View.VISIBLE);
            infoRowTwo.setVisibility(View.VISIBLE);
            infoRowThree.setVisibility(View.VISIBLE);
        }

        //Save values and update views
        this.repetitionsValues = nbReps;
        this.weightsValues = load;
        this.timesValues = timeBetweenSets;

        // update views with the correct layout
        switchExerciseTypeView(false);

        // The "same" box starts checked when every stored value matches, so only one row is shown.
        sameRepetitionsCheckBox.setChecked(FormatUtils.allValuesEqual(repetitionsValues));
        updateRepetitionRows();
        sameWeightCheckBox.setChecked(FormatUtils.allValuesEqual(weightsValues));
        updateWeightRows();
        sameTimeCheckBox.setChecked(FormatUtils.allValuesEqual(timesValues));
        updateTimeRows();
        restMinutesSpinner.setValue(FormatUtils.minutesPart(timeRestEndOfExercise));
        restSecondsSpinner.setValue(FormatUtils.secondsPart(timeRestEndOfExercise));
        durationMinutesSpinner.setValue(FormatUtils.minutesPart(countdownData));
        durationSecondsSpinner.setValue(FormatUtils.secondsPart(countdownData));
    }

    /**
     * Switch between repetition type view and duration type view
     *
     * @param byAnimation true if you want to activate all animations
     */
    private void switchExerciseTypeView(boolean byAnimation){
        // Change the layout of the exercise corresponding to the state of the radio button
        if(byAnimation) {
            // The animation chain runs from the current radio state. The view that is hidden fades
            // out over 150 ms, and the other view then fades in over 150 ms.
            final View shown = durationTypeRadio.isChecked() ? durationLayout : repetitionLayout;
            final View hidden = durationTypeRadio.isChecked() ? repetitionLayout : durationLayout;

            hidden.animate().alpha(0).setDuration(150)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            shown.setAlpha(0);
                            shown.setVisibility(View.VISIBLE);
                            hidden.setVisibility(View.GONE);
                            shown.animate().alpha(1)
                                    .setDuration(150)
                                    .setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
        else{
            if (durationTypeRadio.isChecked()){
                repetitionLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.VISIBLE);
            }
            else{
                repetitionLayout.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.GONE);
            }
        }
        // Repetition rows are rebuilt whenever the repetition view becomes active. They may have
        // been sized while that view was hidden.
        if(!durationTypeRadio.isChecked()){
            // regenerate the rows for the views for repetitions values
            this.updateRepetitionRows();
        }
    }

    @Override
    public boolean onLongClick(View currentView) {
        isLongPressing = true;
        // Starts the repeating click at once. It returns false, so the platform also handles the
        // long click in its usual way.
        handler.postDelayed(new RepeatClickRunnable(currentView), 0);
        return false;
    }

    /**
     * Never consumes the event, so normal clicks still reach the button. This only ends a repeat
     * started by onLongClick.
     */
    @Override
    public boolean onTouch(View currentView, MotionEvent motionEvent) {
        // stop the repeat calls by the long press if the user take is finger out of the buttons
        if ((motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL) && isLongPressing) {
            isLongPressing = false;
            return false;
        }
        return false;
    }

    /**
     * Get the value of the exercise before (in the list) of the current shown exercise
     *
     * @return the ID of the previous exercise if that exists or -1 if not
     */
    private long getPreviousExerciseId() {
        int previousExerciseIndex = -1;
        if (hasPreviousExercise()) {
            // Index checked by hasPreviousExercise, so it is 0 or more.
            previousExerciseIndex = sessionExerciseIds.indexOf(exerciseId) - 1;
        }
        if (previousExerciseIndex != -1) {
            return sessionExerciseIds.get(previousExerciseIndex);
        }
        return -1L;
    }

    /**
     * Get if there is a previous exercise of the current shown exercise
     *
     * @return true is there is a previous exercise, false if not
     */
    private boolean hasPreviousExercise(){
        return sessionExerciseIds.indexOf(exerciseId) - 1 >= 0;
    }

    /**
     * Get the value of the exercise after (in the list) of the current shown exercise
     *
     * @return the ID of the next exercise if that exists or -1 if not
     */
    private long getNextExerciseId() {
        int nextExerciseIndex = -1;
        if (hasNextExercise()) {
            nextExerciseIndex = sessionExerciseIds.indexOf(exerciseId) + 1;
        }
        if (nextExerciseIndex != -1) {
            return sessionExerciseIds.get(nextExerciseIndex);
        }
        return -1L;
    }

    /**
     * Get if there is a next exercise of the current shown exercise
     *
     * @return true is there is a next exercise, false if not
     */
    private boolean hasNextExercise() {
        // If exerciseId is absent, indexOf gives -1 and the result is index 0, which is true
        // whenever the list isn't empty.
        return sessionExerciseIds.indexOf(exerciseId) + 1 < sessionExerciseIds.size();
    }

    /**
     * Returns new initialized loader depending on the loader ID
     *
     * @param id   the id whose loader is to be created.
     * @param args supply any arguments to accompany this request.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return new CursorLoader(
                        this,
                        Uri.withAppendedPath(HerculeContract.SessionExercisesContract.uri,
                                String.valueOf(exerciseId)),
                        null, null, null, null);
            case 1:
                return new CursorLoader(
                        this,
                        Uri.withAppendedPath(HerculeContract.PerformancesContract.uri,
                                "id_session_exercice/" + exerciseId),
                        null, null, null, "date DESC LIMIT 1");
            case 2:
                return new CursorLoader(
                        this,
                        Uri.withAppendedPath(HerculeContract.PerformancesContract.uri,
                                "id_exercise/" + currentExercise.getExerciseId()),
                        null, null, null, "date DESC LIMIT 1");
            default:
                break;
        }
        return null;
    }

    /**
     * Called when a previously created loader has finished its load.
     * Update interface in function of the data contained in the cursor.
     *
     * @param loader the loader that has finished
     * @param data   The Cursor holding the loaded data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case 0:
                // A cursor with no rows leaves moveToFirst false. fromCursor then decides whether
                // currentExercise becomes null.
                data.moveToFirst();
                this.currentExercise = exerciseRepository
                        .fromCursor(data);

                if (currentExercise != null) {
                    applyExerciseToViews(currentExercise);

                    //Exercise info button
                    findViewById(R.id.imageView_exercise_info).setOnClickListener(
                            new ExerciseInfoDialog(activity, currentExercise.getExerciseId(),
                                    currentExercise.getName(), currentExercise.getComment(), currentExercise.getImageUri(),
                                    R.dimen.big_exercise_picture_size));

                    if (actionBar != null) {
                        actionBar.setTitle(currentExercise.getName());
                    }
                }

                //Set onFocusChangeListeners inputs
                setsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View currentView, boolean isFocused) {
                        // On losing focus, the typed set count is clamped to the range 1 to 100
                        // and the rows follow it.
                        if (!isFocused) {
                            ((EditText) currentView).setText(stepAndClamp((EditText) currentView, 1, 100, 0));
                            updateAllRows();
                        }
                    }
                });

                //Set up onCheckedChangeListeners to the checkBoxes and the radio buttons
                sameRepetitionsCheckBox.setOnCheckedChangeListener(this);
                sameWeightCheckBox.setOnCheckedChangeListener(this);
                sameTimeCheckBox.setOnCheckedChangeListener(this);
                repetitionTypeRadio.setOnCheckedChangeListener(this);
                durationTypeRadio.setOnCheckedChangeListener(this);
                break;

            case 1:
                //If there is a previous performance then show it
                if (!bindExerciseCursor(data)) {
                    LoaderManager.getInstance(this).initLoader(2, null, this);
                }
                break;

            case 2:
                if (!bindExerciseCursor(data)) {
                    //No previous performance at all: apply color to the message
                    TypedValue typedValue = new TypedValue();
                    getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                    infoText.setTextColor((resources.getColor(typedValue.resourceId)));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Bind the given cursor to the infoText control and show the tip card if it has not been
     * dismissed yet.
     *
     * @param cursor the given cursor
     * @return true if the binding has been successful, false if not
     */
    private boolean bindExerciseCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()){
            sessionExercise = new SessionExerciseRepository(activity).fromCursor(cursor);
            String reps = FormatUtils.joinValues(sessionExercise.getReps());
            String loads = FormatUtils.joinValues(sessionExercise.getLoads());

            // A performance is shown only when both reps and loads are present. Otherwise the
            // caller falls through to the next source.
            if(!reps.isEmpty() && !loads.isEmpty()) {
                infoText.setText((sessionExercise.isLoadsType() ? "(" + resources.getString(R.string.tv_exercise_duration) +
                        " " + FormatUtils.formatDuration(sessionExercise.getCountdown()) + ") " : "") + FormatUtils.formatSeries(null, reps) +
                        " @ " + FormatUtils.formatDashedValues(this, loads));

                final AppSettings settings = AppSettings.getInstance(this);
                if(!settings.isTipDismissed()) {
                    //Show the tip card until the user dismisses it
                    final View tipCard = findViewById(R.id.cardView_tip);
                    final View tipContent = findViewById(R.id.scrollView_tip_content);
                    if (tipCard != null && tipContent != null) {
                        tipCard.setVisibility(View.VISIBLE);
                        tipCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipCard.animate().setInterpolator(new AccelerateInterpolator()).setDuration(195).translationY(-tipCard.getHeight()).alpha(0);
                                // The content slides up by the card's height, in step with the
                                // card, to fill the space the card leaves.
                                tipContent.animate().setInterpolator(new AccelerateInterpolator()).setDuration(195).translationY(-tipCard.getHeight());
                                settings.setTipDismissed(true);
                                tipCard.setOnClickListener(null);
                            }
                        });
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Perform action when loader has been reset.
     *
     * @param loader the loader that has been reset
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Iterates through a given LinearLayout with rows and counts how many rows are visible.
     * @param container the container layout
     * @return the number of children layouts that is shown
     */
    private int countVisibleChildren(LinearLayout container){
        int sum = 0;
        for(int i = 0; i < container.getChildCount(); i++){
            // isShown() is also false when a parent is hidden, for example repetitionLayout in
            // duration mode. In that case this returns 0 even when rows exist.
            if(!container.getChildAt(i).isShown()){
                break;
            }
            else{
                sum++;
            }
        }
        return sum;
    }

    /**
     * Go through each edittext of the weights layout and create new SessionExercise's
     * WEIGHT string. Join all edittext values together with a dash after each value. Except the last
     * one.
     */
    private String buildWeights(){
        StringBuilder builder = new StringBuilder();
        int visibleRows = parseIntOr(setsInput, 1);

        //If the user sets number of sets to a number greater than the number of sets shown then call the method to increase the number of rows.
        if (visibleRows > countVisibleChildren(weightsLayout)) {
            updateWeightRows();
        }

        //Create weights data
        if(!sameWeightCheckBox.isChecked()){
            //All weights are different
            for (int i = 0; i < visibleRows; i++) {
                View currentRow = weightsLayout.getChildAt(i);
                if(!currentRow.isShown()){ //If we meet a hidden layout so stop the loop as they are visible sequentially
                    break;
                }
                EditText weightEdittext = currentRow.findViewById(R.id.editText_weight);

                float load = FormatUtils.parseFloatField(weightEdittext);
                // Weights above 999 are capped, the same limit the plus button applies.
                if (load > 999) {
                    load = 999;
                }
                builder.append(FormatUtils.formatDecimal(load));
                // Builds "a-b-c" with no dash after the last entry. Note that the different-values
                // loop can break early on a hidden row, which leaves a trailing dash.
                builder.append(i == visibleRows - 1 ? "" : "-");
            }
        }
        else{
            //All weights are identical
            float load = FormatUtils.parseFloatField(weightsLayout.getChildAt(0).findViewById(R.id.editText_weight));
            if (load > 999) {
                load = 999;
            }
            String formatedLoad = FormatUtils.formatDecimal(load);
            for (int i = 0; i < visibleRows; i++) {
                builder.append(formatedLoad);
                builder.append(i == visibleRows - 1 ? "" : "-");
            }
        }
        //Fill default value if the builder is empty
        return builder.length()>0? builder.toString() : SessionExerciseDao.DEFAULT_LOADS;
    }

    /**
     * Go through each edittext of the repetitions layout and create new SessionExercise's reps
     * string. Join all edittext values together with a dash after each value. Except the last
     * one.
     */
    private String buildRepetitions(){
        StringBuilder builder = new StringBuilder();
        int visibleRows = parseIntOr(setsInput, 1);

        //If the user sets number of sets to a number greater than the number of sets shown then call the method to increase the number of rows.
        if (visibleRows > countVisibleChildren(repetitionsLayout)) {
            updateRepetitionRows();
        }

        //Create Reps data
        if(!sameRepetitionsCheckBox.isChecked()){
            //All repetitions are different
            for (int i = 0; i < visibleRows; i++) {
                View currentRow = repetitionsLayout.getChildAt(i);
                if(!currentRow.isShown()){ //If we meet a hidden layout so stop the loop as they are visible sequentially
                    break;
                }
                EditText repsEdittext = currentRow.findViewById(R.id.editText_repetition);
                // Skipped rows show the "none" text and are stored as 0. An empty row is stored as
                // 1.
                builder.append(String.valueOf(parseIntOr(repsEdittext, 1)));
                builder.append(i == visibleRows - 1 ? "" : "-");
            }
        }
        else{
            //All repetitions are same
            String reps = String.valueOf(parseIntOr((EditText)repetitionsLayout.getChildAt(0).findViewById(R.id.editText_repetition), 1));
            for (int i = 0; i < visibleRows; i++) {
                builder.append(reps);
                builder.append(i == visibleRows - 1 ? "" : "-");
            }
        }
        //Fill default value if the builder is empty
        return builder.length()>0? builder.toString() : SessionExerciseDao.DEFAULT_REPS;
    }

    /**
     * Go through each row of the times layout and create new times's string. Join all times
     * together with a dash after each time. Except the last one.
     */
    private String buildTimes(){
        StringBuilder builder = new StringBuilder();
        int visibleRows = parseIntOr(setsInput, 1);

        //If the user increase the number of sets then call the method to increase the number of rows.
        if (visibleRows > countVisibleChildren(timesLayout)) {
            updateTimeRows();
        }
        //There is one rest time less than the number of sets
        if (visibleRows <= 1){
            visibleRows = 1;
        }
        else{
            visibleRows--;
        }

        //Create times data
        if(!sameTimeCheckBox.isChecked()){
            //All times are different
            for (int i = 0; i < visibleRows; i++) {
                View currentRow = timesLayout.getChildAt(i);
                if(!currentRow.isShown()){ //If we meet a hidden layout so stop the loop as they are visible sequentially
                    break;
                }
                IntegerSpinner minutesSpinner = currentRow.findViewById(R.id.time_rest_between_sets_spinner_hours);
                IntegerSpinner secondsSpinner = currentRow.findViewById(R.id.time_rest_between_sets_spinner_minutes);
                builder.append(FormatUtils.toSeconds(minutesSpinner.getValue(), secondsSpinner.getValue()));
                builder.append(i == visibleRows - 1 ? "" : "-");
            }
        }
        else{
            //All times are identical
            LinearLayout row = (LinearLayout) timesLayout.getChildAt(0);
            IntegerSpinner minutesSpinner = row.findViewById(R.id.time_rest_between_sets_spinner_hours);
            IntegerSpinner secondsSpinner = row.findViewById(R.id.time_rest_between_sets_spinner_minutes);
            int time = FormatUtils.toSeconds(minutesSpinner.getValue(), secondsSpinner.getValue());
            for (int i = 0; i < visibleRows; i++) {
                builder.append(time);
                builder.append(i == visibleRows - 1 ? "" : "-");
            }
        }
        //Fill default value if the builder is empty
        return builder.length()>0? builder.toString() : SessionExerciseDao.DEFAULT_REST_BETWEEN_SETS;
    }

    /**
     * Get default preferences value
     */
    private String getDefaultTimesPreference(){
        String defaultData;
        try {
            //Get data from preference stored as a string
            defaultData = preferences.getString(this.getString(R.string.saved_time_rest_between_sets), SessionExerciseDao.DEFAULT_REST_BETWEEN_SETS);
        }catch (ClassCastException ignored){
            //The preference is stored as a single integer
            int oldTime = preferences.getInt(this.getString(R.string.saved_time_rest_between_sets), 30);
            defaultData = String.valueOf(oldTime);
        }
        return defaultData;
    }

    /**
     * Parse string as an integer, using defaultValue if the field is empty.
     * @param view input field to read
     * @param defaultValue value to use when the field is empty
     * @return the parsed integer or the default value
     */
    private int parseIntOr(EditText view, int defaultValue){
        // An empty field returns defaultValue. The "none" prefix returns 0. Anything else is
        // parsed as an integer.
        String values = view.getText().toString();
        int num;
        if (values.length() > 0) {
            // The field can show the "none" text set when a repetition is skipped. Only the first
            // three characters are compared, so the text has to match exactly that prefix to be
            // read as 0. Any other non-numeric text reaches Integer.valueOf, which throws
            // NumberFormatException.
            String noneString = getString(R.string.none).substring(0, 3);
            if (values.compareTo(noneString) == 0){
                num = 0; //If the field shows the "none" text
            }
            else{
                num = Integer.valueOf(values);
            }
        } else {
            num = defaultValue;
        }
        return num;
    }

    /**
     * Refresh the rows of each group whose values are not identical for all sets.
     */
    private void updateAllRows(){
        if(!sameRepetitionsCheckBox.isChecked()){
            updateRepetitionRows();
        }
        if(!sameWeightCheckBox.isChecked()){
            updateWeightRows();
        }
        if(!sameTimeCheckBox.isChecked()){
            updateTimeRows();
        }
    }

    /**
     * Generate and show the rest time rows depending on the number of sets and on whether all
     * sets share the same rest time.
     */
    private void updateTimeRows() {
        if (timesValues == null){
            timesValues = currentExercise != null ? currentExercise.getRestTimeBetweenSets() : getDefaultTimesPreference();
        }
        // Rest times are stored as a dash-joined list, one entry per gap between sets, e.g.
        // "60-60-90" for 4 sets.
        String[] rows = timesValues.split("-");
        int numOfSets = parseIntOr(setsInput, 1);
        // There is one rest time less than the number of sets, with a minimum of 1. For example, 4
        // sets give 3 rows and 1 set gives 1 row.
        int numOfTimes = numOfSets <= 1 ? 1 : numOfSets - 1; //There is one rest time less than the number of sets
        int rowsToShow = 1;
        if (sameTimeCheckBox.isChecked()) { //All sets share the value of the first row
            rows = new String[]{rows[0]};
        } else {
            rowsToShow = numOfTimes;
        }
        // Stored values fill the rows only on the first generation. Later calls only add defaults,
        // so values the user has edited stay in place.
        if (timesLayout.getChildCount() <= 0) { //If there is no views generated
            addTimeRows(rowsToShow, rows);
        }
        if (timesLayout.getChildCount() < rowsToShow) {
            addTimeRows(rowsToShow, null); //Add the missing views but don't override info of already generated views
        }
        showRows(timesLayout, rowsToShow);
    }

    /**
     * Generate and show the repetition rows depending on the number of sets and on whether all
     * sets share the same number of repetitions.
     */
    private void updateRepetitionRows() {
        // The first call on a new exercise loads the default from preferences and shows the tip
        // once. After that repetitionsValues is set, so the Snackbar doesn't appear again.
        if (repetitionsValues == null) { //The user is visiting this exercise for the first time so show a tip
            repetitionsValues = preferences.getString(this.getString(R.string.saved_nb_of_repetitions), SessionExerciseDao.DEFAULT_REPS);
            // The Snackbar is anchored on the weight check box, the same anchor the weight tip
            // uses.
            Snackbar.make(sameWeightCheckBox, R.string.snackbar_repetitions_tip, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing
                }
            }).show();
        }
        String[] rows = repetitionsValues.split("-");
        int numOfSets = parseIntOr(setsInput, 1);
        int rowsToShow = 1;
        if (sameRepetitionsCheckBox.isChecked()) { //All sets share the value of the first row
            rows = new String[]{rows[0]};
        } else {
            rowsToShow = numOfSets;
        }
        if (repetitionsLayout.getChildCount() <= 0) { //If there is no views generated
            addRepetitionRows(rowsToShow, rows);
        }
        if (repetitionsLayout.getChildCount() < rowsToShow) {
            addRepetitionRows(rowsToShow, null); //Add the missing views but don't override info of already generated views
        }
        showRows(repetitionsLayout, rowsToShow);
    }



    /**
     * Generate and show the weight rows depending on the number of sets and on whether all sets
     * share the same weight.
     */
    private void updateWeightRows() {
        if (weightsValues == null){ //The user is visiting this exercise for the first time so show a tip
            weightsValues = preferences.getString(this.getString(R.string.saved_load), SessionExerciseDao.DEFAULT_LOADS);
            Snackbar.make(sameWeightCheckBox, R.string.snackbar_weights_tip, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing
                }
            }).show();
        }
        String[] rows = weightsValues.split("-");
        // String.split always returns at least one element, so this branch only guards against an
        // empty array.
        if(rows.length <= 0){
            rows = new String[] {SessionExerciseDao.DEFAULT_LOADS};
        }
        int numOfSets = parseIntOr(setsInput, 1);
        int rowsToShow = 1;
        if (sameWeightCheckBox.isChecked()) { //All sets share the value of the first row
            rows = new String[]{rows[0]};
        } else {
            rowsToShow = numOfSets;
        }
        if (weightsLayout.getChildCount() <= 0) { //If there is no views generated
            addWeightRows(rowsToShow, rows);
        }
        if (weightsLayout.getChildCount() < rowsToShow) {
            addWeightRows(rowsToShow, null); //Add the missing views but don't override info of already generated views
        }
        showRows(weightsLayout, rowsToShow);
    }

    /**
     * Add new hidden repetition rows in the container layout with the values in array.
     * @param howMany number of rows needed in the layout.
     * @param values array to initiate EditText into the created rows
     */
    private void addRepetitionRows(int howMany, final String[] values) {
        // initialize variables
        int currentChildCount = repetitionsLayout.getChildCount();
        // Makes howMany rows exist and adds rowBatchSize spare hidden rows, so small increases in
        // sets need no new inflation. The total is capped at 100 children, which matches the
        // 100-set limit on the sets field. Example: with 3 rows and howMany 5, this adds 12 rows,
        // giving 15.
        int toAdd = howMany - currentChildCount + rowBatchSize;
        if (currentChildCount + toAdd > 100) //Don't create more than 100 rows
            toAdd = 100 - currentChildCount;

        for(int i = 0; i < toAdd; i++) {
            // Add the row
            final LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.configure_exercise_times_row, null);

            // Add current values to the view
            EditText repsEdittext = row.findViewById(R.id.editText_repetition);
            // When values is null, as on a top-up, new rows get the default of 1. Existing rows
            // keep what the user typed.
            if (values != null && i < values.length) {
                repsEdittext.setText(values[i]);
            } else {
                repsEdittext.setText(SessionExerciseDao.DEFAULT_REPS);
            }
            // If the user unclick an edittext, apply rule to it and update data depending on the new value.
            repsEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (!isFocused) {
                        EditText currentEditText = (EditText) view;
                        currentEditText.setText(stepAndClamp(currentEditText, 1, 999, 0));
                    }
                }
            });

            // Add OnClickListener to the buttons
            final ImageButton plusButton = row.findViewById(R.id.imageButton__repetitionPlus);
            final ImageButton minusButton = row.findViewById(R.id.imageButton_repetitionMinus);
            final EditText fieldValue = repsEdittext;
            CheckBox skipRepetition = row.findViewById(R.id.checkBox_isSkipped);
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fieldValue.setText(stepAndClamp(fieldValue, 1, 999,1));
                }
            });
            plusButton.setOnTouchListener(this);
            plusButton.setOnLongClickListener(this);
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fieldValue.setText(stepAndClamp(fieldValue, 1, 999,-1));
                }
            });
            minusButton.setOnTouchListener(this);
            minusButton.setOnLongClickListener(this);
            skipRepetition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //If the user check the row it's means he want to skip the one of the exercise so update the graphical user interface and set the number of repetition at 0
                    if(isChecked) {
                        plusButton.setEnabled(false);
                        minusButton.setEnabled(false);
                        fieldValue.setEnabled(false);
                        //Display the "none" text
                        fieldValue.setText(getString(R.string.none));
                    }
                    else{
                        plusButton.setEnabled(true);
                        minusButton.setEnabled(true);
                        fieldValue.setEnabled(true);
                        //Restore the default number of repetitions
                        fieldValue.setText(SessionExerciseDao.DEFAULT_REPS);
                    }
                }
            });
            //If current reps equals 0 and the row does not show the "none" text, check this row to inform the user that he skipped this set.
            if(repsEdittext.getText().toString().compareTo(getString(R.string.none)) != 0 && Integer.valueOf(repsEdittext.getText().toString()) == 0){
                skipRepetition.setChecked(true);
            }

            row.setVisibility(View.GONE);
            repetitionsLayout.addView(row);
        }
    }

    /**
     * Add new hidden weight rows in the container layout with the values in array.
     * @param howMany number of rows needed in the layout.
     * @param values array to initiate EditText into the created rows
     */
    private void addWeightRows(int howMany, String[] values) {
        // initialize variables
        int currentChildCount = weightsLayout.getChildCount();
        // Same rule as addRepetitionRows: howMany rows plus rowBatchSize spares, capped at 100
        // children.
        int toAdd = howMany - currentChildCount + rowBatchSize;
        if(currentChildCount + toAdd > 100) //Don't create more than 100 rows
            toAdd = 100 - currentChildCount;

        for(int i = 0; i < toAdd; i++) {
            // Add the row
            final LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.configure_exercise_weight_row, null);

            // Add current values to the view
            final EditText weightEdittext = row.findViewById(R.id.editText_weight);
            ImageButton minusButton = row.findViewById(R.id.button_weightMinus);
            ImageButton plusButton = row.findViewById(R.id.button_weightPlus);
            ImageButton percentButton = row.findViewById(R.id.button_weightPercent);
            //Set the right unit
            ((TextView) row.findViewById(R.id.textView_unit)).setText(FormatUtils.getUnitSymbol(this));

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stepSize is 0.5 for a normal click and 1 while a long press repeats clicks.
                    // The maximum weight is 999.
                    weightEdittext.setText(stepWeight(weightEdittext,999, stepSize));
                }
            });
            plusButton.setOnTouchListener(this);
            plusButton.setOnLongClickListener(this);
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weightEdittext.setText(stepWeight(weightEdittext, 999, -stepSize));
                }
            });
            minusButton.setOnTouchListener(this);
            minusButton.setOnLongClickListener(this);
            percentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the values of its last estimate. The listener stores
                    // the new one, so the next dialog opens with the values the user picked.
                    new LoadPercentDialog(activity, weightEdittext, sessionExercise, referenceWeight, referencePercentage).setEstimateListener(new LoadPercentDialog.EstimateListener() {
                        @Override
                        public void onEstimate(int reference, int percentage) {
                            referenceWeight = reference;
                            referencePercentage = percentage;
                        }
                    });
                }
            });

            if (values != null && i < values.length) {
                weightEdittext.setText(values[i]);
            } else {
                weightEdittext.setText(SessionExerciseDao.DEFAULT_LOADS);
            }

            row.setVisibility(View.GONE);
            weightsLayout.addView(row);
        }
    }

    /**
     * Add new hidden rest time rows in the container layout with the values in array.
     * @param howMany number of rows needed in the layout.
     * @param values array to initiate the spinners into the created rows
     */
    private void addTimeRows(int howMany, String[] values) {
        // initialize variables
        int currentChildCount = timesLayout.getChildCount();
        // Same rule as the other add methods: howMany rows plus rowBatchSize spares, capped at 100
        // children.
        int toAdd = howMany - currentChildCount + rowBatchSize;
        if(currentChildCount + toAdd > 100) //Don't create more than 100 rows
            toAdd = 100 - currentChildCount;

        for(int i = 0; i < toAdd; i++) {
            // Add the row
            final LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.configure_exercise_time_row, null);

            // Add current values to the view
            IntegerSpinner spinnerMinutes = row.findViewById(R.id.time_rest_between_sets_spinner_hours);
            IntegerSpinner spinnerSeconds = row.findViewById(R.id.time_rest_between_sets_spinner_minutes);
            if (values != null && i < values.length) {
                // Stored values are whole rest times, and minutesPart and secondsPart split them
                // across the two spinners. A non-numeric entry throws NumberFormatException.
                spinnerMinutes.setValue(FormatUtils.minutesPart(Integer.valueOf(values[i])));
                spinnerSeconds.setValue(FormatUtils.secondsPart(Integer.valueOf(values[i])));
            } else {
                spinnerMinutes.setValue(FormatUtils.minutesPart(30));
                spinnerSeconds.setValue(FormatUtils.secondsPart(30));
            }

            row.setVisibility(View.GONE);
            timesLayout.addView(row);
        }
    }

    private float stepSize = 0.5f;

    /**
     * Adds stepValue to the weight in the field and clamps the result to the range 0 to maxValue.
     * Any step other than 1 first snaps an off-grid value to a half unit, so that repeated steps
     * stay on half values.
     */
    private String stepWeight(EditText editText, int maxValue, float stepValue){
        float currentValue = FormatUtils.parseFloatField(editText);

        //Rule value to jump onto half values
        if(stepValue != 1) {
            // Remainder of the value within its half unit, e.g. 12.3 gives 0.3 and 12.7 gives 0.2.
            // When it is non-zero the step snaps to the nearest half in the step's direction: from
            // 12.3, plus gives 12.5 and minus gives 12.0. A step of exactly 1 skips this, so
            // during a long press 12.3 becomes 13.3, 14.3 and so on.
            float d = currentValue % 1 % 0.5f;
            if (d != 0)
                stepValue = stepValue >= 0 ? 0.5f - d : -d;
        }

        // After the snap above, a step of 0.5 from 12.3 adds 0.2 and lands on 12.5, instead of
        // landing on 12.8.
        currentValue += stepValue;
        if (currentValue < 0) //The minimum value allowed is 0
            currentValue = 0;
        else if(currentValue > maxValue) //The maximum value allowed is 'maxValue'
            currentValue = maxValue;

        return FormatUtils.formatDecimal(currentValue);
    }

    /**
     * Get number from editText, calculate new number using modification, checking against max and
     * min value and returning new calculated value as a string
     * @param numberField The interface Input which is valued by user
     * @param minValue the minimal value that can have the number
     * @param maxValue the maximal value that can have the number
     * @param addition the value added to the current number
     * @return The new value calculated as a string to be able to apply into the input
     */
    private String stepAndClamp(EditText numberField, int minValue, int maxValue, int addition){
        // A missing value counts as minValue before the addition. So an empty sets field with +1
        // becomes 2, and with -1 it clamps back to 1.
        int newValue = parseIntOr(numberField, minValue) + addition;
        if(newValue < minValue)
            newValue = minValue;
        else if(newValue > maxValue)
            newValue = maxValue;
        return String.valueOf(newValue);
    }

    // Data set conversions

    /**
     * Convert a long array returned by the Intent to a long ArrayList
     * @param longArray The long array returned by the Intent
     * @return The equivalent ArrayList
     */
    private ArrayList<Long> toLongList(long[] longArray){
        ArrayList<Long> longList = new ArrayList<>();
        // A null array throws NullPointerException here.
        for(long longElement : longArray){
            longList.add(longElement);
        }
        return longList;
    }

    /**
     * Convert a long ArrayList to a long array to be able to pass it to an Intent
     * @param longList The long ArrayList
     * @return The equivalent long array
     */
    private long[] toLongArray(List<Long> longList){
        long[] longArray = new long[longList.size()];
        int index = 0;
        for(long longElement : longList){
            longArray[index] = longElement;
            index++;
        }
        return longArray;
    }

}
