/*
 * Runs a workout session that alternates between a set view and a rest view for a SessionProgress
 * read from the launching intent or from saved state. onCreate binds the views, builds one ongoing
 * notification and starts a once-per-second elapsed-time tick. The primary button, or the end of
 * an exercise countdown, reaches onClick, which stops the timers, shows the rest screen and starts
 * the rest timer. When rest ends or the user starts the next set, resetAndShowSetScreen commits
 * the reps and load entered for each exercise, advances the session and rebuilds the set view.
 * Three CountdownTimerView instances report through onTick and onFinished, told apart by ids 0, 1
 * and 2, and onSaveInstanceState writes the screen state that onCreate reads back.
 */
package com.norvera.hercule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import com.norvera.hercule.customviews.CountdownTimerView;
import com.norvera.hercule.dao.UserPerformanceValues;

import app.dialog.ExerciseChoiceDialog;
import app.dialog.TitledDialogBuilder;
import app.repository.ExerciseHistory;
import app.repository.SessionExerciseData;
import app.repository.SessionProgress;
import helpers.ActivityUtils;
import app.util.AppSettings;
import app.util.CountdownTimer;
import app.util.FormatUtils;
import app.util.SetViewBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RunSessionActivity extends AppCompatActivity
        implements View.OnClickListener, DialogInterface.OnClickListener, CountdownTimer.CountdownListener {

    /**
     * Bundle key for setStartTimeMs; onSaveInstanceState writes it and onCreate reads it back, so
     * both sides must keep using this exact key.
     */
    private final String lastTimeKey = "last_time_key";
    /**
     * Bundle key for setEndTimeMs. onCreate reads it with a default of 0, which makes
     * refreshPerformanceView take a fresh end time.
     */
    private final String endTimeOfSetKey = "end_time_of_set_key";
    /**
     * Delay between the elapsed-session-time updates posted by startSessionTimers.
     */
    private final int tickIntervalMs = 1000;
    private ImageButton startNextSetButton;
    private CountdownTimerView countdownTimer;
    private RelativeLayout performanceLayout;
    private ImageButton previousPerformanceButton;
    private ImageButton nextPerformanceButton;
    private TextView sessionElapsedText;
    private ScrollView scrollView;
    private TextView exerciseNameText;
    private AlertDialog exerciseOrderDialog;
    private AlertDialog skipExerciseDialog;
    private RelativeLayout countdownLayout;
    private LinearLayout restScreen;
    private LinearLayout exerciseContainer;
    private View restHighlightView;
    private TextView elapsedTimeText;
    private TextView setCounterText;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private CountdownTimerView restTimer;
    private Handler uiHandler;
    /**
     * The four hold flags are set by a long press and cleared on touch up or cancel. While one is
     * set, AutoRepeatRunnable keeps stepping the matching field every 100 ms.
     */
    private boolean isLoadIncreaseHeld = false;
    private boolean isLoadDecreaseHeld = false;
    private boolean isRepsIncreaseHeld = false;
    private boolean isRepsDecreaseHeld = false;
    /**
     * Step for the load buttons: 0.5 for single taps. A long press on either load button raises it
     * to 1.0, and AutoRepeatRunnable puts it back to 0.5 once no button is held.
     */
    private float loadStep = 0.5f;
    private TextView repsGoalText;
    private EditText repsDoneInput;
    private TextView loadGoalText;
    private EditText loadLiftedInput;
    private EditText notesInput;
    private LinearLayout supersetCountdownLayout;
    private TextView supersetLabel;
    private CountdownTimerView supersetTimer;
    private ProgressBar exerciseProgressBar;
    private TextView exerciseProgressText;
    private ProgressBar setProgressBar;
    private TextView setProgressText;
    private SessionProgress session;
    private Resources resources;
    /**
     * Remaining seconds of each visible superset row timer, in row order. onSaveInstanceState
     * fills it and restoreSupersetTimers reads it back from the bundle.
     */
    private ArrayList<Integer> supersetRemainingList = new ArrayList<>();
    private LinearLayout footerLayout;
    private View footerDivider;
    /**
     * Copy of the performances taken at each commit. refreshPerformanceView swaps it in when
     * performancesRestored is true.
     */
    private ArrayList<UserPerformanceValues> savedPerformances;
    private Button skipCountdownButton;
    private Button finishButton;
    private PowerManager.WakeLock wakeLock;
    /**
     * Non-null only when the activity was recreated. startSessionTimers and restoreSupersetTimers
     * check it to tell a restore from a fresh start.
     */
    private Bundle savedState;
    private LinearLayout detailsLayout;
    private LinearLayout upcomingExercisesLayout;
    private SoundPool soundPool;
    private int soundId;
    /**
     * One entry per exercise of the current set: one for a plain exercise, one per member for a
     * superset. It is built lazily by refreshPerformanceView and emptied by commitPerformances.
     */
    private ArrayList<UserPerformanceValues> performances = new ArrayList<>();
    /**
     * Position in performances shown by the rest screen inputs. It can only leave 0 for a
     * superset, through the previous and next arrows.
     */
    private int currentPerformanceIndex;
    /**
     * Set by the skip-exercise click and cleared by commitPerformances. While true,
     * refreshPerformanceView shows savedPerformances instead of freshly built entries.
     */
    private boolean performancesRestored;
    /**
     * Wall-clock start of the current set in ms. refreshPerformanceView subtracts it from
     * setEndTimeMs to get elapsedSeconds.
     */
    private long setStartTimeMs = 0;
    private long setEndTimeMs = 0;
    private int elapsedSeconds = 0;
    private TextView restTitleText;
    private Button toggleDetailsButton;
    private View toggleContainer;
    private View skipWrapper;
    private Button primaryActionButton;
    /**
     * currentGroupId and lastGroupId carry superset grouping from one addPerformanceRow call to
     * the next, so rows must be added in list order.
     */
    private int currentGroupId;
    private int lastGroupId;
    /**
     * Superset countdown seconds left when the set ended. The start-new-set button restarts the
     * superset timer from this value.
     */
    private int supersetRemainingSeconds;
    private ImageView swipeHintImage;
    private View tutorialPanel;
    private View tutorialContent;
    private AppSettings tutorialState;

    /**
     * Called on each rest-timer tick. Notification id -1 is shared with updateNotificationContent
     * and cancelRestNotification, so each call replaces the one ongoing entry instead of adding a
     * new one.
     */
    private void updateRestNotification(int seconds) {
        String text = getString(R.string.remaining_rest_time);
        text += " " + FormatUtils.formatLapTime(seconds);
        notificationBuilder.setContentText(text);
        notificationManager.notify(-1, notificationBuilder.build());
    }

    /**
     * Writes the reps and load fields and the set duration into the performance at
     * currentPerformanceIndex. It does nothing when the list is empty or the index is past its
     * end. Callers run it before changing the index, saving state or committing, so typed values
     * are not lost.
     */
    private void savePerformanceInput() {
        int performanceCount = performances.size();
        if (performanceCount > 0 && currentPerformanceIndex < performanceCount) {
            UserPerformanceValues currentPerf = performances.get(currentPerformanceIndex);
            currentPerf.setReps(FormatUtils.getIntText(repsDoneInput));
            currentPerf.setLoad(FormatUtils.getFloatText(loadLiftedInput));
            currentPerf.setDuration(elapsedSeconds);
        }
    }

    /**
     * Fills the rest screen's exercise name, elapsed time, goal texts and input fields for the
     * exercise at currentPerformanceIndex. When performances is empty it also builds that list.
     */
    private void refreshPerformanceView() {
        // The arrows only appear for supersets. Next stays enabled while the index is below the
        // last member of the current set; for three members, indices 0 and 1 enable it and index 2
        // does not.
        if (session.isCurrentInSuperset()) {
            performanceLayout.setVisibility(View.VISIBLE);
            previousPerformanceButton.setEnabled(currentPerformanceIndex > 0);
            nextPerformanceButton.setEnabled(currentPerformanceIndex < session.getExerciseSets(SessionProgress.SetScope.CURRENT_SET).size() - 1);
        } else {
            performanceLayout.setVisibility(View.GONE);
        }
        String exerciseName, reps, load;
        boolean exerciseTimeBased;
        // Index 0 reads the session's current exercise. Any other index reads the superset member
        // at that position of the current set.
        if (currentPerformanceIndex == 0) {
            exerciseName = session.getCurrentName();
            exerciseTimeBased = session.isCurrentTimed();
            reps = session.getCurrentDisplayText();
            load = session.getCurrentLoad();
        } else {
            exerciseName = session.getSetName(currentPerformanceIndex);
            exerciseTimeBased = session.isSetTimed(currentPerformanceIndex);
            reps = session.getSetDisplayText(currentPerformanceIndex);
            load = session.getSetLoadAt(currentPerformanceIndex);
        }
        exerciseNameText.setText(exerciseName);
        // The elapsed time of a set freezes at the first refresh after it starts;
        // resetAndShowSetScreen resets setEndTimeMs to zero so the next set measures again.
        if (setEndTimeMs == 0) {
            setEndTimeMs = Calendar.getInstance().getTime().getTime();
        }
        // Example: start 10:00:00.000 and end 10:01:30.500 give 90500 ms, and integer division by
        // 1000 gives 90 seconds.
        elapsedSeconds = (int) ((setEndTimeMs - setStartTimeMs) / 1000);
        sessionElapsedText.setText(FormatUtils.formatDuration(elapsedSeconds));
        // The list is built only when empty, so moving between superset members with the arrows
        // keeps what was entered. Reps pass through formatCountValue, so a timed exercise starts
        // at 1 and a max-reps target at 0.
        if (performances.size() == 0) {
            if (session.isCurrentInSuperset()) {
                ArrayList<ExerciseHistory> exerciseHistories = session.getExerciseSets(SessionProgress.SetScope.CURRENT_SET);
                for (ExerciseHistory exerciseData : exerciseHistories) {
                    String perfReps = formatCountValue(exerciseData.isTimed(), exerciseData.getDisplayText(resources, session.getRepIndex()));
                    String perfLoad = exerciseData.getLoadsAt(session.getRepIndex());
                    performances.add(new UserPerformanceValues(perfReps, perfLoad, elapsedSeconds));
                }
                // For a superset the goal texts are taken from the first member, whatever the
                // current index is.
                SessionExerciseData firstExercise = exerciseHistories.get(0);
                reps = formatCountValue(firstExercise.isTimed(), firstExercise.getDisplayText(resources, session.getRepIndex()));
                load = firstExercise.getLoadsAt(session.getRepIndex());
            } else {
                reps = formatCountValue(exerciseTimeBased, reps);
                performances.add(new UserPerformanceValues(reps, load, elapsedSeconds));
            }
        }
        // When restored, the list built above is replaced by the copy kept at the last commit, so
        // the inputs below show those values.
        if (performancesRestored) {
            performances = savedPerformances;
        }
        // Guards against an index beyond a restored list that is shorter than the current set.
        if (currentPerformanceIndex < performances.size()) {
            UserPerformanceValues activePerf = performances.get(currentPerformanceIndex);
            repsDoneInput.setText(String.valueOf(activePerf.getReps()));
            loadLiftedInput.setText(FormatUtils.formatDecimal(activePerf.getLoad()));
        }
        // A timed exercise, or a target of "0" (which formatCountValue produces for a max-reps
        // entry), shows the no-goal text instead of a number.
        if (!exerciseTimeBased && reps.compareTo("0") != 0) {
            repsGoalText.setText(reps);
        } else {
            repsGoalText.setText(R.string.no_reps_goal);
        }
        loadGoalText.setText(load);
    }

    /**
     * Animates both progress bars over 500 ms to whole percentages. The text beside each bar
     * follows the animated value on every frame.
     */
    private void animateProgress(int currentSet, int totalSets, int currentExercise, int totalExercises) {
        // A zero total gives 0 and avoids dividing by zero. Example: set 2 of 5 gives 2/5*100 =
        // 40. The cast truncates, so 1 of 3 gives 33.
        int setPercent = totalSets != 0 ? (int) ((float) currentSet / totalSets * 100) : 0;
        final ObjectAnimator setAnim = ObjectAnimator.ofInt(setProgressBar, "progress", setPercent);
        setAnim.setDuration(500);
        setAnim.setInterpolator(new DecelerateInterpolator());
        setAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgressText.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });

        int exercisePercent = totalExercises != 0 ? (int) ((float) currentExercise / totalExercises * 100) : 0;
        final ObjectAnimator exerciseAnim = ObjectAnimator.ofInt(exerciseProgressBar, "progress", exercisePercent);
        exerciseAnim.setDuration(500);
        exerciseAnim.setInterpolator(new DecelerateInterpolator());
        exerciseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                exerciseProgressText.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        setAnim.start();
        exerciseAnim.start();
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_session);
        resources = getResources();

        // Volume keys control the music stream, which is the stream the SoundPool beep plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The beep is played when rest finishes and when the next exercise differs, in each case
        // only if sound is enabled.
        soundId = soundPool.load(RunSessionActivity.this, R.raw.beep, 1);

        // Without extras the activity finishes at once and none of the fields below is set. This
        // is why stopTimers and onDestroy check for null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // After recreation, the session and the set start and end times come from the saved
            // bundle rather than the intent, so progress made since launch is kept.
            if (savedInstanceState != null) {
                savedState = savedInstanceState;
                session = (SessionProgress) savedInstanceState.getSerializable("running_session_manager");
                setStartTimeMs = savedInstanceState.getLong(lastTimeKey);
                setEndTimeMs = savedInstanceState.getLong(endTimeOfSetKey, 0);
            } else {
                session = (SessionProgress) extras.getSerializable("running_session_manager");
                // On a fresh start the session date marks the session start used by
                // updateElapsedTime, and the same instant starts the first set.
                Date now = new Date();
                session.setDate(now);
                setStartTimeMs = now.getTime();
            }
            session.setContext(this);

            setCounterText = (TextView) findViewById(R.id.current_set);
            elapsedTimeText = (TextView) findViewById(R.id.elapsed_time);
            exerciseProgressBar = (ProgressBar) findViewById(R.id.exercise);
            exerciseProgressText = (TextView) findViewById(R.id.exercise_text);
            setProgressBar = (ProgressBar) findViewById(R.id.set_progress_bar);
            setProgressText = (TextView) findViewById(R.id.set_progress_text);
            exerciseContainer = (LinearLayout) findViewById(R.id.exercise_container);
            restScreen = (LinearLayout) findViewById(R.id.rest_time_screen);
            countdownLayout = restScreen.findViewById(R.id.countdown_layout);
            footerLayout = (LinearLayout) findViewById(R.id.bottom_elements);
            footerDivider = findViewById(R.id.footer_divider);
            scrollView = (ScrollView) findViewById(R.id.scrollView);
            performanceLayout = (RelativeLayout) findViewById(R.id.exercice_used_view);
            exerciseNameText = (TextView) findViewById(R.id.exercise_name);
            previousPerformanceButton = (ImageButton) findViewById(R.id.previous_performance_button);
            nextPerformanceButton = (ImageButton) findViewById(R.id.next_performance_button);
            restHighlightView = countdownLayout.findViewById(R.id.rest_time_highlight_cue);
            skipWrapper = exerciseContainer.findViewById(R.id.skip_exercise_button_wrapper);
            skipWrapper.findViewById(R.id.skip_exercice_button).setOnClickListener(this);
            toggleContainer = restScreen.findViewById(R.id.under_countdown_items_toggle);
            toggleDetailsButton = (Button) toggleContainer.findViewById(R.id.show_hide_under_countdown_items_button);
            toggleDetailsButton.setOnClickListener(this);
            detailsLayout = (LinearLayout) restScreen.findViewById(R.id.under_countdown_items);
            upcomingExercisesLayout = (LinearLayout) restScreen.findViewById(R.id.more_rest_time_details_upcoming_exercises);
            countdownTimer = (CountdownTimerView) exerciseContainer.findViewById(R.id.exercice_countdown_timer);
            supersetCountdownLayout = (LinearLayout) findViewById(R.id.little_countdown_layout);
            supersetLabel = (TextView) findViewById(R.id.little_countdown_layout_title);
            supersetTimer = (CountdownTimerView) findViewById(R.id.little_countdown_layout_timer);
            restTitleText = (TextView) restScreen.findViewById(R.id.rest_time_text);
            startNextSetButton = (ImageButton) restScreen.findViewById(R.id.start_new_set_button);
            // Starts on the set view; showRestTimeScreen reveals the rest screen later.
            restScreen.setVisibility(View.GONE);
            primaryActionButton = (Button) findViewById(R.id.start_set_or_rest_button);
            skipCountdownButton = (Button) findViewById(R.id.skip_countdown_button);
            primaryActionButton.setOnClickListener(this);
            skipCountdownButton.setOnClickListener(this);
            finishButton = (Button) findViewById(R.id.finish_session_button);
            finishButton.setVisibility(View.GONE);
            sessionElapsedText = (TextView) findViewById(R.id.session_elapsed_time_text);
            // Must run before startSessionTimers because it creates uiHandler, which the
            // elapsed-time tick posts to.
            setupRepeatButtons();
            restTimer = (CountdownTimerView) restScreen.findViewById(R.id.rest_timer);
            repsGoalText = (TextView) restScreen.findViewById(R.id.rest_time_reps_goal);
            repsDoneInput = (EditText) restScreen.findViewById(R.id.reps_done);
            loadGoalText = (TextView) restScreen.findViewById(R.id.rest_time_load_goal);
            loadLiftedInput = (EditText) restScreen.findViewById(R.id.load_lifted);
            ((TextView) restScreen.findViewById(R.id.load_unit)).setText(FormatUtils.getUnitSymbol(this));
            notesInput = (EditText) restScreen.findViewById(R.id.notes);
            tutorialState = AppSettings.getInstance(this);
            swipeHintImage = (ImageView) restScreen.findViewById(R.id.swipe_hint_image);
            tutorialPanel = restScreen.findViewById(R.id.tutorial_panel);
            tutorialContent = restScreen.findViewById(R.id.tutorial_content);
            final String sessionNotes = session.getNotes();
            // The notes title and text are only shown when the session carries non-empty notes.
            if (sessionNotes != null && !sessionNotes.isEmpty()) {
                findViewById(R.id.notes_title_bar).setVisibility(View.VISIBLE);
                TextView notesText = (TextView) restScreen.findViewById(R.id.notes_text);
                notesText.setText(sessionNotes);
                notesText.setVisibility(View.VISIBLE);
            }
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off, so the timers
            // keep counting.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "countDownTimerCustomWakeLock");
            // Acquired on every resume but released once on destroy
            wakeLock.setReferenceCounted(false);
            setupEditTextFocus();
            createRestNotification();
            // Needs savedState assigned first, because showSetScreen calls restoreSupersetTimers
            // and startSessionTimers skips the countdown on a restore.
            startSessionTimers();
            // Runs after the set view is bound, so the restored index, list and timers override
            // what startSessionTimers set up.
            if (savedState != null) {
                currentPerformanceIndex = savedState.getInt("exercise_position_for_performance_layout", 0);
                performances = savedState.getParcelableArrayList("performances_entered_by_user");
                // The default -1 and a value of 0 both mean no superset countdown is pending, so
                // the timer is released and its layout hidden.
                int superSetRemainingTime = savedState.getInt("remaining_countdown_superset_time_in_seconds", -1);
                if (superSetRemainingTime > 0) {
                    startSupersetTimer(superSetRemainingTime);
                } else {
                    supersetTimer.releaseTimer();
                    supersetCountdownLayout.setVisibility(View.GONE);
                }
                // showRestTimeScreen calls refreshPerformanceView, which overwrites the input and
                // goal fields. The saved texts are therefore reapplied after it, and the rest
                // timer resumes from the saved remaining seconds.
                if (savedState.getBoolean("rest_time_screen_visible")) {
                    showRestTimeScreen();
                    updateRestProgress(savedState.getInt("remaining_rest_time_in_seconds"));
                    repsDoneInput.setText(savedState.getString("number_of_reps_done"));
                    repsGoalText.setText(savedState.getString("number_of_reps_goal"));
                    loadLiftedInput.setText(savedState.getString("load_lifted_done"));
                    loadGoalText.setText(savedState.getString("load_lifted_goal"));
                    startRestTimer(savedState.getInt("remaining_rest_time_in_seconds"));
                } else if (!session.isCurrentInSuperset() && session.isCurrentTimed()) {
                    startCountdownTimer(savedState.getInt("remaining_countdown_time_in_seconds"));
                }
            }
            int selectedOrientation = extras.getInt(WelcomeRunSessionActivity.ORIENTATION_EXTRA);
            FormatUtils.setOrientationIfAllowed(this, selectedOrientation);
        } else {
            finish();
        }
    }

    /**
     * Builds the notification that shows either the rest countdown or the current exercise.
     * Tapping it reopens this activity with a "notification" extra. It is ongoing and low
     * priority, and the builder is reused by every later update.
     */
    private void createRestNotification() {
        Intent intent = new Intent(this, RunSessionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        FormatUtils.createNotificationChannel(this, "rest_time", getString(R.string.rest_time), NotificationManager.IMPORTANCE_LOW);
        notificationBuilder = new NotificationCompat.Builder(this, "rest_time")
                .setSmallIcon(R.drawable.ic_stat_wallpaper)
                .setContentTitle(getString(R.string.rest_time));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    private void updateNotificationContent() {
        String text = getString(R.string.current_exercise);
        text += " " + session.getCurrentName();
        notificationBuilder.setContentText(text);
        notificationManager.notify(-1, notificationBuilder.build());
    }

    private void cancelRestNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(-1);
        }
    }

    /**
     * Clears everything left from the rest screen, restarts the set clock and shows the set view.
     * With advanceSet the performances are committed and the session moves on; without it the
     * current set is shown again with nothing committed.
     */
    private void resetAndShowSetScreen(boolean advanceSet) {
        stopTimers();
        setStartTimeMs = Calendar.getInstance().getTime().getTime();
        // Zero makes the next refreshPerformanceView take a new end time for this set.
        setEndTimeMs = 0;

        restHighlightView.setVisibility(View.GONE);
        swipeHintImage.clearAnimation();
        swipeHintImage.setVisibility(View.INVISIBLE);
        tutorialPanel.setVisibility(View.GONE);
        // Undoes the upward slide left by the tutorial panel animation in onClick.
        if (tutorialContent.getTranslationY() != 0) {
            tutorialContent.setTranslationY(0);
        }
        restTitleText.clearAnimation();
        // Any exercise-order or skip dialog still open belongs to the set being left, so it is
        // closed.
        if (exerciseOrderDialog != null) {
            exerciseOrderDialog.dismiss();
        }
        if (skipExerciseDialog != null) {
            skipExerciseDialog.dismiss();
        }
        // The skip-exercise button is shown only when moving to a new set, not when redisplaying
        // the current one.
        skipWrapper.setVisibility(advanceSet ? View.VISIBLE : View.GONE);

        if (advanceSet) {
            // Advancing needs both a session that is not at its end and a successful commit. If
            // either fails, the timers stay stopped and the current views stay as they are.
            if (!session.isEnd() && commitPerformances()) {
                session.advance();
                showSetScreen();
                if (!session.isCurrentInSuperset() && session.isCurrentTimed()) {
                    startCountdownTimer(session.getCurrentCountdown());
                }
            }
        } else {
            showSetScreen();
            if (!session.isCurrentInSuperset() && session.isCurrentTimed()) {
                startCountdownTimer(session.getCurrentCountdown());
            }
        }
        scrollToTop();
    }

    /**
     * Shows the first set and starts the session clock. The exercise countdown is started here
     * only on a fresh start; on a restore onCreate starts it from the saved seconds.
     */
    private void startSessionTimers() {
        showSetScreen();
        if (savedState == null && (!session.isCurrentInSuperset() && session.isCurrentTimed())) {
            startCountdownTimer(session.getCurrentCountdown());
        }
        updateElapsedTime();
        // The handler reposts itself every second until onDestroy removes it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateElapsedTime();
                uiHandler.postDelayed(this, tickIntervalMs);
            }
        }, tickIntervalMs);
    }

    /**
     * Turns a target into the starting value of the reps input. A timed exercise counts as 1, the
     * max-reps unit text becomes "0", and anything else such as "12" is returned unchanged.
     */
    private String formatCountValue(boolean isTimedExercise, String reps) {
        if (isTimedExercise) {
            return "1";
        } else if (reps.compareTo(getString(R.string.maximum_repetitions_unit)) == 0) {
            return "0";
        } else {
            return reps;
        }
    }

    /**
     * Puts the saved remaining seconds back into each visible superset row timer, in child order.
     * The index moves only on visible timers, which matches onSaveInstanceState collecting only
     * shown ones.
     */
    private void restoreSupersetTimers() {
        if (savedState != null && session.isCurrentInSuperset()) {
            supersetRemainingList = savedState.getIntegerArrayList("remaining_little_countdown_superset_time_in_seconds");
            boolean[] statusList = savedState.getBooleanArray("little_countdown_superset_status");
            // Both lists must be present and non-empty. Otherwise every row keeps the state the
            // binder gave it.
            if (supersetRemainingList != null && statusList != null && supersetRemainingList.size() > 0 && statusList.length > 0) {
                LinearLayout parentLayout = (LinearLayout) findViewById(R.id.superset_rows);
                int childCount = parentLayout.getChildCount();
                int timerIndex = 0;
                for (int i = 0; i < childCount; i++) {
                    View exerciseLayout = parentLayout.getChildAt(i);
                    CountdownTimerView rowTimer = exerciseLayout.findViewById(R.id.superset_row_chrono);
                    if (rowTimer != null && rowTimer.getVisibility() == View.VISIBLE) {
                        // The saved status is isPaused, so false means the row timer was running
                        // when state was saved.
                        rowTimer.configure(this, supersetRemainingList.get(timerIndex), rowTimer.getMax(), rowTimer.getTimerId());
                        // configure leaves the timer paused, so only the ones saved running start again.
                        if (!statusList[timerIndex]) {
                            rowTimer.start();
                        }
                        timerIndex++;
                    }
                }
            }
            // Clears the saved list after first use. Later showSetScreen calls for the following
            // sets then fail the null check instead of applying stale times.
            savedState.putIntegerArrayList("remaining_little_countdown_superset_time_in_seconds", null);
        }
    }

    /**
     * Saves the inputs being edited, hands the whole list to the session and resets for the next
     * set. The returned flag decides whether resetAndShowSetScreen advances.
     */
    private boolean commitPerformances() {
        savePerformanceInput();
        // A separate copy, so it survives the clear below and can be swapped back in by
        // refreshPerformanceView after a skip.
        savedPerformances = new ArrayList<>(performances);
        boolean success = session.applyPerformance(performances, performancesRestored);
        performancesRestored = false;
        currentPerformanceIndex = 0;
        performances.clear();
        return success;
    }

    private void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * The start-next-set handlers call this with false right after resetAndShowSetScreen.
     */
    private void setRestTimerRunning(boolean running) {
        if (running) {
            restTimer.start();
        } else {
            restTimer.pause();
        }
    }

    /**
     * Rebuilds the set view for the session's current set: progress bars, set counter, exercise
     * views, the superset countdown and the button labels. It also hides the rest screen.
     */
    private void showSetScreen() {
        // Uses the rep index as sets done so far. showRestTimeScreen adds one because the set just
        // finished counts.
        animateProgress(
                session.getRepIndex(),
                session.getCurrentSetCount(),
                session.getCompletedExerciseCount(),
                session.getDistinctGroupCount());
        updateSetCounter();

        primaryActionButton.setVisibility(View.VISIBLE);
        toggleContainer.setVisibility(View.VISIBLE);

        SetViewBinder.bindSessionView(this, session, findViewById(R.id.exercise_container),
                SessionProgress.SetScope.CURRENT_SET, true);
        // Runs after the binder call, so the row timers it configures are those of the set now
        // shown.
        restoreSupersetTimers();
        setCountdownProgress(session.getCurrentCountdown(), session.getCurrentCountdown());

        // The superset countdown restarts only when it is not running or is tagged with another
        // superset's id. Moving between sets of the same superset therefore leaves it counting.
        if (session.isCurrentSuperset()) {
            Integer timerSupersetId = (Integer) supersetTimer.getTag();
            if (!supersetTimer.isRunning() || (timerSupersetId != null && timerSupersetId != session.getCurrentSupersetId())) {
                startSupersetTimer(session.getCurrentSupersetCountdown());
            }
        } else {
            supersetTimer.releaseTimer();
            supersetCountdownLayout.setVisibility(View.GONE);
        }

        if (session.isCurrentInSuperset()) {
            primaryActionButton.setText(R.string.start_set);
            skipCountdownButton.setVisibility(session.isCurrentSuperset() ? View.VISIBLE : View.GONE);
        } else {
            primaryActionButton.setText(R.string.start_countdown);
            primaryActionButton.setVisibility(View.VISIBLE);
            skipCountdownButton.setVisibility(View.GONE);
        }
        finishButton.setVisibility(View.GONE);
        // The exercise countdown is shown only for a timed exercise that is not part of a
        // superset.
        countdownTimer.setVisibility(!session.isCurrentInSuperset() && session.isCurrentTimed() ? View.VISIBLE : View.GONE);

        updateNotificationContent();

        exerciseContainer.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        footerDivider.setVisibility(View.VISIBLE);
        restScreen.setVisibility(View.GONE);
    }

    /**
     * The maximum is always the full rest duration, so the bar shows how much of it remains.
     */
    private void updateRestProgress(int seconds) {
        restTimer.setMax(session.getCurrentRestDuration());
        restTimer.setProgress(seconds);
    }

    /**
     * Switches to the rest view after a set. At the end of the session it shows the finish button;
     * otherwise it shows the next set, blinks the title when the next exercise differs, and
     * refreshes the upcoming list if it is expanded.
     */
    private void showRestTimeScreen() {
        animateProgress(
                session.getRepIndex() + 1,
                session.getCurrentSetCount(),
                session.getCompletedExerciseCount(),
                session.getDistinctGroupCount());
        refreshPerformanceView();
        updateRestProgress(session.getCurrentRestDuration());

        if (session.isEnd()) {
            showFinishButtonScreen();
        } else {
            // The footer with the set buttons is hidden during rest and comes back in
            // showSetScreen or showFinishButtonScreen.
            footerLayout.setVisibility(View.GONE);
            footerDivider.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
            restScreen.findViewById(R.id.start_set_when_finished_button).setVisibility(View.VISIBLE);
            startNextSetButton.setVisibility(View.VISIBLE);
            showNextSetInfo();
            if (session.isNextDifferent()) {
                startBlinkAnimation();
            }
            if (detailsLayout.getVisibility() == View.VISIBLE) {
                populateUpcomingExercises();
            }
        }
        exerciseContainer.setVisibility(View.GONE);
        restScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Example: rep index 1 of 4 sets gives "1+1" = 2 and shows the label then 2/4. For a superset
     * the total is replaced by the max-reps unit text.
     */
    private void updateSetCounter() {
        int currentSet = session.getRepIndex() + 1;
        int totalSets = session.getCurrentSetCount();
        String text = getString(session.isCurrentInSuperset() ? R.string.set : R.string.round) + " " + currentSet + "/";
        text += session.isCurrentSuperset() ? getString(R.string.maximum_repetitions_unit) : totalSets;
        setCounterText.setText(text);
    }

    /**
     * Inflates one row of the upcoming list. Superset grouping depends on the ids passed in the
     * previous calls, so populateUpcomingExercises must add the current exercise first and the
     * rest in order.
     */
    private void addPerformanceRow(String exerciseName, String reps, String load, int countdown,
                                   int setCount, String previousReps, String previousLoads,
                                   boolean isTimed, boolean isInSuperset,
                                   boolean isSuperset, int supersetCountdown,
                                   int supersetId, boolean isCurrentExercise) {
        View item = getLayoutInflater().inflate(R.layout.performance_item_next_exercise, null);
        TextView nameText = (TextView) item.findViewById(R.id.upcoming_exercise_name);
        TextView repsText = (TextView) item.findViewById(R.id.reps_goal);
        View secondExercise = item.findViewById(R.id.second_exercise);
        View secondExerciseLine = item.findViewById(R.id.second_exercice_line);
        TextView supersetTitleText = (TextView) item.findViewById(R.id.second_exercice_name);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The first row of a new superset id gets the group title and top margin and records the
        // id. Later rows of the same group get the connecting line instead.
        if (isInSuperset) {
            secondExercise.setVisibility(View.VISIBLE);
            if (isCurrentExercise) currentGroupId = supersetId;
            if (lastGroupId != supersetId) {
                supersetTitleText.setVisibility(View.VISIBLE);
                if (isSuperset) {
                    // The superset countdown duration is appended to the title text the layout
                    // already holds.
                    supersetTitleText.setText(supersetTitleText.getText() + " (" +
                            FormatUtils.formatDuration(supersetCountdown) + ")");
                }
                itemParams.setMargins(0, resources.getDimensionPixelSize(R.dimen.superset_exercise_margin_top),
                        0, 0);
                lastGroupId = supersetId;
            } else {
                secondExerciseLine.setVisibility(View.VISIBLE);
            }
            // currentGroupId stays non-zero only for rows belonging to the current exercise's
            // superset. Other rows reset it to 0.
            if (currentGroupId != supersetId) currentGroupId = 0;
        } else {
            // A standalone exercise ends any group, so the next superset row starts a new header.
            lastGroupId = 0;
            currentGroupId = 0;
            itemParams.setMargins(0, resources.getDimensionPixelSize(R.dimen.superset_exercise_margin_top),
                    0, 0);
        }
        item.setLayoutParams(itemParams);
        String rowName;
        // Rows of the current group put the set count on the group title, showing the max-reps
        // text when setCount is 0. A standalone current exercise gets it after its name.
        if (currentGroupId != 0) {
            supersetTitleText.setText(supersetTitleText.getText() + " " +
                    getString(R.string.next_exercise_set_count, session.getRepIndex() + 1,
                            setCount == 0 ? getString(R.string.maximum_repetitions_unit) : setCount));
            rowName = exerciseName;
        } else {
            rowName = exerciseName + (isCurrentExercise ?
                    " " + getString(R.string.next_exercise_set_count, session.getRepIndex() + 1, String.valueOf(setCount)) : "");
        }
        nameText.setText(rowName);
        if (setCount == 0) setCount = 1;
        // Example: a timed row with setCount 3 and countdown 45 reads "3 x " plus 45 seconds
        // formatted, then " @ " and the load. A setCount of 0 is shown as 1 here.
        String rowReps = (isTimed ? setCount + " x " + FormatUtils.formatDuration(countdown) : reps)
                + " @ " + load;
        repsText.setText(rowReps);
        // The current exercise or its group is highlighted: a bold title or name, white reps, and
        // a history line in the theme's primary colour.
        if (isCurrentExercise || currentGroupId != 0) {
            if (currentGroupId != 0) {
                supersetTitleText.setTypeface(null, Typeface.BOLD);
            } else {
                nameText.setTypeface(null, Typeface.BOLD);
            }
            repsText.setTextColor(resources.getColor(R.color.colorWhite));
            TextView historyText = (TextView) item.findViewById(R.id.second_exercice_reps);
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            historyText.setTextColor(resources.getColor(typedValue.resourceId));
            historyText.setVisibility(View.VISIBLE);
            // The history line shows previous reps @ loads only when both are non-empty. Otherwise
            // it shows an italic placeholder.
            if (previousReps != null && previousReps.length() > 0 && previousLoads != null && previousLoads.length() > 0) {
                historyText.setText(previousReps + " @ " + previousLoads);
            } else {
                historyText.setTypeface(null, Typeface.ITALIC);
                historyText.setText(R.string.max_group_label);
            }
        }
        upcomingExercisesLayout.addView(item);
    }

    /**
     * Tapping the focus view takes focus off the edit texts, and its focus listener then hides the
     * soft keyboard.
     */
    private void setupEditTextFocus() {
        final View focusSink = findViewById(R.id.fake_focus_view);
        focusSink.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        focusSink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusSink.requestFocus();
            }
        });
    }

    /**
     * Creates uiHandler and wires the rest-screen buttons. For the four steppers, a tap steps once
     * through onClick and a long press starts AutoRepeatRunnable. The touch listeners clear the
     * hold flag on up or cancel and return false, so the view's own click and long-click handling
     * still runs.
     */
    private void setupRepeatButtons() {
        uiHandler = new Handler();
        restScreen.findViewById(R.id.start_set_when_finished_button).setOnClickListener(this);
        restScreen.findViewById(R.id.add_10_seconds_rest_button).setOnClickListener(this);
        startNextSetButton.setOnClickListener(this);
        ImageButton repsDecrement = (ImageButton) restScreen.findViewById(R.id.reduce_reps_done);
        repsDecrement.setOnClickListener(this);
        repsDecrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isRepsDecreaseHeld = true;
                uiHandler.post(new AutoRepeatRunnable());
                return false;
            }
        });
        repsDecrement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && isRepsDecreaseHeld) {
                    isRepsDecreaseHeld = false;
                }
                return false;
            }
        });
        ImageButton repsIncrement = (ImageButton) restScreen.findViewById(R.id.increase_reps_done);
        repsIncrement.setOnClickListener(this);
        repsIncrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isRepsIncreaseHeld = true;
                uiHandler.post(new AutoRepeatRunnable());
                return false;
            }
        });
        repsIncrement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && isRepsIncreaseHeld) {
                    isRepsIncreaseHeld = false;
                }
                return false;
            }
        });
        ImageButton loadDecrement = (ImageButton) restScreen.findViewById(R.id.reduce_load_lifted);
        loadDecrement.setOnClickListener(this);
        loadDecrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLoadDecreaseHeld = true;
                // Holding a load button steps by 1.0 instead of the 0.5 used for taps.
                loadStep = 1.0f;
                uiHandler.post(new AutoRepeatRunnable());
                return false;
            }
        });
        loadDecrement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && isLoadDecreaseHeld) {
                    isLoadDecreaseHeld = false;
                }
                return false;
            }
        });
        ImageButton loadIncrement = (ImageButton) restScreen.findViewById(R.id.increase_load_lifted);
        loadIncrement.setOnClickListener(this);
        loadIncrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLoadIncreaseHeld = true;
                loadStep = 1.0f;
                uiHandler.post(new AutoRepeatRunnable());
                return false;
            }
        });
        loadIncrement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && isLoadIncreaseHeld) {
                    isLoadIncreaseHeld = false;
                }
                return false;
            }
        });
    }

    /**
     * Adds one rep and caps the result at 999.
     */
    private void incrementReps() {
        int repsValue = FormatUtils.parseIntField(repsDoneInput);
        repsValue++;
        if (repsValue > 999) {
            repsValue = 999;
        }
        repsDoneInput.setText(String.valueOf(repsValue));
    }

    /**
     * Removes one rep and keeps the result at 0 or above.
     */
    private void decrementReps() {
        int repsValue = FormatUtils.parseIntField(repsDoneInput);
        repsValue--;
        if (repsValue < 0) {
            repsValue = 0;
        }
        repsDoneInput.setText(String.valueOf(repsValue));
    }

    /**
     * Adds loadStep and keeps the result between 0 and 999. Example: 998.5 plus a held step of 1.0
     * gives 999.5, which is capped to 999.
     */
    private void incrementLoad() {
        float loadValue = FormatUtils.parseFloatField(loadLiftedInput);
        loadValue += loadStep;
        if (loadValue > 999.0f) {
            loadValue = 999.0f;
        }
        if (loadValue < 0) {
            loadValue = 0;
        }
        loadLiftedInput.setText(FormatUtils.formatDecimal(loadValue));
    }

    /**
     * Subtracts loadStep and keeps the result at 0 or above. Example: 0.3 minus 0.5 gives -0.2,
     * which becomes 0.
     */
    private void decrementLoad() {
        float loadValue = FormatUtils.parseFloatField(loadLiftedInput);
        loadValue -= loadStep;
        if (loadValue < 0) {
            loadValue = 0;
        }
        loadLiftedInput.setText(FormatUtils.formatDecimal(loadValue));
    }

    /**
     * Each run checks the hold flags in a fixed order (load up, load down, reps up, reps down),
     * steps once and posts a new instance 100 ms later. Holding for one second gives about ten
     * steps. When no flag is set the chain stops and loadStep goes back to 0.5.
     */
    class AutoRepeatRunnable implements Runnable {
        @Override
        public void run() {
            if (isLoadIncreaseHeld) {
                incrementLoad();
                uiHandler.postDelayed(new AutoRepeatRunnable(), 100);
            } else if (isLoadDecreaseHeld) {
                decrementLoad();
                uiHandler.postDelayed(new AutoRepeatRunnable(), 100);
            } else if (isRepsIncreaseHeld) {
                incrementReps();
                uiHandler.postDelayed(new AutoRepeatRunnable(), 100);
            } else if (isRepsDecreaseHeld) {
                decrementReps();
                uiHandler.postDelayed(new AutoRepeatRunnable(), 100);
            } else {
                loadStep = 0.5f;
            }
        }
    }

    /**
     * Opens the dialog for choosing the next exercise. After a change, the next-set info, the
     * title and the upcoming list are redrawn. The dialog is kept so resetAndShowSetScreen can
     * close it.
     */
    public void onChangeExercisesOrderButtonClicked(View view) {
        ExerciseChoiceDialog exerciseChoiceDialog = new ExerciseChoiceDialog(
                this, session,
                ExerciseChoiceDialog.ExerciseChangeMode.CHANGE_NEXT_EXERCISE);
        exerciseChoiceDialog.setCallback(new ExerciseChoiceDialog.OnChangedListener() {
            @Override
            public void onChanged() {
                showNextSetInfo();
                updateUpcomingLabel();
                populateUpcomingExercises();
            }
        });
        exerciseOrderDialog = exerciseChoiceDialog.createDialog();
        exerciseOrderDialog.show();
    }

    /**
     * Commits the entered performances before leaving, so the set just done reaches the
     * end-of-session screen.
     */
    public void showSessionPerformances(View view) {
        commitPerformances();
        goToEndOfSession();
    }

    /**
     * Rebuilds the rest title as the upcoming label with a bracketed detail. A next superset gets
     * the maximum wording; otherwise getNextSetCount fills the exercise-count format.
     */
    private void updateUpcomingLabel() {
        StringBuilder builder = new StringBuilder(getString(R.string.upcoming));
        builder.append(" (");
        if (session.isNextSuperset()) {
            if (session.isNextSuperset()) {
                builder.append(getString(R.string.upcoming_superset_maximum));
            } else {
                builder.append(resources.getString(R.string.upcoming_superset, session.getNextSetCount()));
            }
        } else {
            builder.append(resources.getString(R.string.upcoming_exercises, session.getNextSetCount()));
        }
        builder.append(")");
        restTitleText.setText(builder.toString());
    }

    /**
     * Clears the upcoming list and re-adds the current exercise first, marked as current, followed
     * by every remaining exercise the session returns.
     */
    private void populateUpcomingExercises() {
        upcomingExercisesLayout.removeAllViews();
        addPerformanceRow(
                session.getCurrentName(),
                session.getCurrentRepsText(),
                session.getCurrentLoadsText(),
                session.getCurrentCountdown(),
                session.getCurrentSetCount(),
                session.getCurrentHistoryNote(),
                session.getCurrentHistoryLabel(),
                session.isCurrentTimed(),
                session.isCurrentInSuperset(),
                session.isCurrentSuperset(),
                session.getCurrentSupersetCountdown(),
                session.getCurrentSupersetId(),
                true);
        ArrayList<ExerciseHistory> nextOptions = session.getRemainingExercises(ExerciseChoiceDialog.ExerciseChangeMode.CHANGE_CURRENT_EXERCISE);
        for (ExerciseHistory exerciseData : nextOptions) {
            String reps = FormatUtils.formatSeries(this, exerciseData.getNbReps());
            String load = FormatUtils.formatDashedValues(this, exerciseData.getLoads());
            addPerformanceRow(
                    exerciseData.getName(),
                    reps,
                    load,
                    exerciseData.getCountdown(),
                    exerciseData.getNbSets(),
                    session.getHistoryNote(exerciseData.getRowId()),
                    session.getHistoryLabel(exerciseData.getRowId()),
                    exerciseData.isTimed(),
                    exerciseData.isInSuperset(),
                    exerciseData.isSuperset(),
                    exerciseData.getSupersetCountdown(),
                    exerciseData.getSupersetId(),
                    false);
        }
    }

    /**
     * Binds the rest screen to the next set and fills the exercise countdown with the next
     * countdown at full length.
     */
    private void showNextSetInfo() {
        restTitleText.setText(session.isNextSuperset() ? R.string.next_exercise_title : R.string.next_exercise_set_title);
        SetViewBinder.bindSessionView(this, session, findViewById(R.id.rest_time_screen),
                SessionProgress.SetScope.NEXT_SET, false);
        setCountdownProgress(session.getNextCountdown(), session.getNextCountdown());
    }

    /**
     * Replaces the rest controls with the finish button. It is used when the session has no next
     * set.
     */
    private void showFinishButtonScreen() {
        countdownLayout.setVisibility(View.GONE);
        skipCountdownButton.setVisibility(View.GONE);
        primaryActionButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        footerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every superset tick. It keeps the pause label and timer visible while the current
     * exercise is a superset and releases the timer otherwise.
     */
    private void updateSupersetVisibility() {
        if (session.isCurrentSuperset()) {
            supersetLabel.setText(getString(R.string.momentary_pause) + " ");
            supersetTimer.setVisibility(View.VISIBLE);
            supersetCountdownLayout.setVisibility(View.VISIBLE);
        } else {
            supersetTimer.releaseTimer();
            supersetCountdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The maximum is set before the progress value, so the value is read against the new maximum.
     */
    private void setCountdownProgress(int remainingTime, int totalTime) {
        countdownTimer.setMax(totalTime);
        countdownTimer.setProgress(remainingTime);
    }

    /**
     * Counts from the session date. Example: 125000 ms since the start shows as 125 seconds.
     */
    private void updateElapsedTime() {
        Date now = Calendar.getInstance().getTime();
        long diffMs = now.getTime() - session.getDate().getTime();
        elapsedTimeText.setText(FormatUtils.formatDuration((int) (diffMs / 1000)));
    }

    /**
     * Signals the end of rest with the beep (if sound is enabled) and a 500 ms vibration. It stops
     * the title blink and leaves only the start-next-set button.
     */
    private void onRestFinished() {
        if (FormatUtils.isSoundEnabled(this)) {
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        FormatUtils.vibrateIfEnabled(this, 500);
        restTitleText.clearAnimation();
        findViewById(R.id.rest_time_text).setVisibility(View.GONE);
        restScreen.findViewById(R.id.start_set_when_finished_button).setVisibility(View.GONE);
        startNextSetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Records the duration and the notes typed on the rest screen, hands the session to the end
     * screen under "SESSION_DONE", and finishes this activity so back does not return to it.
     */
    private void goToEndOfSession() {
        session.setDuration(new Date());
        session.setNotes(notesInput.getText().toString());
        Intent intent = new Intent(this, EndOfSessionActivity.class);
        intent.putExtra("SESSION_DONE", session);
        startActivity(intent);
        finish();
    }

    // Timer ids: 0 = rest timer, 1 = exercise countdown, 2 = superset countdown
    private void startSupersetTimer(int remainingSeconds) {
        supersetTimer.setOnSimpleTimerListener(this);
        supersetTimer.setMax(session.getCurrentSupersetCountdown());
        supersetTimer.initTimer(this, remainingSeconds, 2);
        supersetTimer.setTag(session.getCurrentSupersetId());
    }

    private void startCountdownTimer(int seconds) {
        countdownTimer.setOnSimpleTimerListener(this);
        countdownTimer.initTimer(this, seconds, 1);
    }

    private void startRestTimer(int seconds) {
        restTimer.setOnSimpleTimerListener(this);
        restTimer.initTimer(this, seconds, 0);
    }

    /**
     * Releases the rest timer, the exercise countdown and every superset row timer, but not the
     * superset countdown. The null checks cover onDestroy after onCreate finished without extras.
     */
    private void stopTimers() {
        if (restTimer != null) {
            restTimer.releaseTimer();
        }
        if (countdownTimer != null) {
            countdownTimer.releaseTimer();
        }
        if (session != null && session.isCurrentInSuperset()) {
            LinearLayout supersetLayout = (LinearLayout) findViewById(R.id.superset_rows);
            int childCount = supersetLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View exercisePanel = supersetLayout.getChildAt(i);
                CountdownTimerView rowTimer = exercisePanel.findViewById(R.id.superset_row_chrono);
                rowTimer.releaseTimer();
            }
        }
    }

    /**
     * Bundle stores booleans as a primitive array, so the collected isPaused values are unboxed
     * here in list order.
     */
    private boolean[] toBooleanArray(List<Boolean> list) {
        boolean[] booleanArray = new boolean[list.size()];
        int index = 0;
        for (Boolean value : list) {
            booleanArray[index++] = value;
        }
        return booleanArray;
    }

    /**
     * Writes the keys onCreate and restoreSupersetTimers read back. savePerformanceInput runs
     * before the list is stored, so the values in the fields are included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean isRestVisible = restScreen.getVisibility() == View.VISIBLE;
        outState.putSerializable("running_session_manager", session);
        outState.putBoolean("rest_time_screen_visible", isRestVisible);
        outState.putString("number_of_reps_done", FormatUtils.getIntText(repsDoneInput));
        outState.putString("number_of_reps_goal", repsGoalText.getText().toString());
        outState.putString("load_lifted_done", FormatUtils.getFloatText(loadLiftedInput));
        outState.putString("load_lifted_goal", loadGoalText.getText().toString());
        savePerformanceInput();
        outState.putInt("exercise_position_for_performance_layout", currentPerformanceIndex);
        outState.putParcelableArrayList("performances_entered_by_user", performances);
        outState.putInt("remaining_countdown_superset_time_in_seconds", supersetTimer.getRemainingTime());
        outState.putLong(lastTimeKey, setStartTimeMs);
        outState.putLong(endTimeOfSetKey, setEndTimeMs);
        // Only the timer that matters for the visible screen is saved: rest seconds on the rest
        // screen, otherwise the exercise countdown and the superset row timers.
        if (isRestVisible) {
            outState.putInt("remaining_rest_time_in_seconds", restTimer.getRemainingTime());
        } else {
            outState.putInt("remaining_countdown_time_in_seconds", countdownTimer.getRemainingTime());
            if (session.isCurrentInSuperset()) {
                LinearLayout supersetLayout = (LinearLayout) findViewById(R.id.superset_rows);
                int childCount = supersetLayout.getChildCount();
                supersetRemainingList = new ArrayList<>();
                ArrayList<Boolean> statusList = new ArrayList<>();
                for (int i = 0; i < childCount; i++) {
                    View exercisePanel = supersetLayout.getChildAt(i);
                    CountdownTimerView rowTimer = exercisePanel.findViewById(R.id.superset_row_chrono);
                    // Only shown row timers are saved, in child order, which is the order
                    // restoreSupersetTimers applies them.
                    if (rowTimer != null && rowTimer.isShown()) {
                        supersetRemainingList.add(rowTimer.getRemainingTime());
                        statusList.add(rowTimer.isPaused());
                    }
                }
                outState.putIntegerArrayList("remaining_little_countdown_superset_time_in_seconds", supersetRemainingList);
                outState.putBooleanArray("little_countdown_superset_status", toBooleanArray(statusList));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on and lets the activity show over the lock screen while in front.
        // onPause clears only keep-screen-on.
        wakeLock.acquire();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onDestroy() {
        // Releases every timer, removes all posts from uiHandler (the elapsed tick and any
        // auto-repeat), frees the wake lock and the notification, and restores the default volume
        // stream.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        stopTimers();
        if (supersetTimer != null) {
            supersetTimer.releaseTimer();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        cancelRestNotification();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        soundPool.release();
    }

    /**
     * Skips the current exercise through the session, whose result tells whether the session
     * ended. Either the finish screen shows with the end signal, or the current set is redrawn
     * without committing and the rest-screen parts are refreshed.
     */
    public void advanceToNextExercise() {
        boolean sessionEnded = session.skipCurrentExercise();
        animateProgress(
                session.getRepIndex() + 1,
                session.getCurrentSetCount(),
                session.getCompletedExerciseCount(),
                session.getDistinctGroupCount());
        if (sessionEnded) {
            showFinishButtonScreen();
            onRestFinished();
        } else {
            resetAndShowSetScreen(false);
            showNextSetInfo();
            updateUpcomingLabel();
            populateUpcomingExercises();
        }
    }

    /**
     * Asks before skipping. Only the positive button calls advanceToNextExercise. The dialog is
     * kept so resetAndShowSetScreen can close it.
     */
    public void showSkipExerciseDialog() {
        AlertDialog.Builder builder = new TitledDialogBuilder(this);
        builder.setMessage(R.string.skip_exercise_current_set_message).setTitle(R.string.skip_exercise_current_set_title);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        advanceToNextExercise();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.skip, dialogClickListener);
        builder.setNegativeButton(R.string.do_not_skip, dialogClickListener);
        skipExerciseDialog = builder.create();
        skipExerciseDialog.show();
    }

    public void exitButtonClicked(View view) {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * On the rest screen, or when the session was modified, the user can save or discard. Save
     * commits the set just done when the rest screen is visible, completes the current exercise
     * and ends the session; discard clears the running session and goes up. Otherwise a plain
     * leave confirmation is handled by onClick(DialogInterface).
     */
    private void showExitDialog() {
        final RunSessionActivity activity = this;
        if (restScreen.getVisibility() == View.VISIBLE || session.isModified()) {
            AlertDialog.Builder builder = new TitledDialogBuilder(this);
            builder.setMessage(R.string.exit_session_message).setTitle(R.string.exit_session_title);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean setCompleted = false;
                    if (restScreen.getVisibility() == View.VISIBLE) {
                        commitPerformances();
                        setCompleted = true;
                    }
                    session.completeCurrentExercise(setCompleted);
                    goToEndOfSession();
                }
            });
            builder.setNegativeButton(R.string.dont_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityUtils.clearRunningSession(activity);
                    NavUtils.navigateUpFromSameTask(activity);
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new TitledDialogBuilder(this);
            builder.setMessage(R.string.leave_session_message).setTitle(R.string.leave_session_title);
            builder.setPositiveButton(R.string.ok, this);
            builder.setNegativeButton(R.string.cancel, this);

            builder.show();
        }
    }

    /**
     * Handles only the plain leave dialog. Cancel does nothing and the dialog closes itself.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    /**
     * Fades the rest title between 30% and full opacity every 500 ms without end and shows the
     * highlight cue. resetAndShowSetScreen and onRestFinished stop it with clearAnimation.
     */
    public void startBlinkAnimation() {
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        updateUpcomingLabel();
        restTitleText.startAnimation(animation);
        restHighlightView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the fields for the exercise being left before the index moves, then shows the
     * previous superset member.
     */
    public void onPreviousSupersetExercisePerformanceClick(View view) {
        if (currentPerformanceIndex > 0) {
            savePerformanceInput();
            currentPerformanceIndex--;
            refreshPerformanceView();
        }
    }

    /**
     * Same bound as the next arrow in refreshPerformanceView, so the index never passes the last
     * member of the current set.
     */
    public void onNextSupersetExercisePerformanceClick(View view) {
        if (currentPerformanceIndex < session.getExerciseSets(SessionProgress.SetScope.CURRENT_SET).size() - 1) {
            savePerformanceInput();
            currentPerformanceIndex++;
            refreshPerformanceView();
        }
    }

    public void onSkipExerciseButtonClicked(View view) {
        showSkipExerciseDialog();
    }

    @Override
    public void onTick(int timerId, int remainingSeconds) {
        // Timer 0 updates the notification, timer 1 moves the exercise countdown bar, and timer 2
        // keeps the superset pause visible.
        switch (timerId) {
            case 0:
                updateRestNotification(remainingSeconds);
                break;
            case 1:
                setCountdownProgress(remainingSeconds, session.getCurrentCountdown());
                break;
            case 2:
                updateSupersetVisibility();
                break;
        }
    }

    @Override
    public void onFinished(int timerId) {
        // Rest ending (0) advances to the next set. An exercise countdown ending (1) acts as a tap
        // on the primary button and goes to rest. The superset pause ending (2) shows that the
        // pause is over and hides the start button.
        switch (timerId) {
            case 0:
                resetAndShowSetScreen(true);
                break;
            case 1:
                stopTimers();
                onClick(primaryActionButton);
                break;
            case 2:
                supersetTimer.releaseTimer();
                supersetLabel.setText(getString(R.string.momentary_pause_over));
                supersetTimer.setVisibility(View.GONE);
                supersetCountdownLayout.setVisibility(View.VISIBLE);
                primaryActionButton.setVisibility(View.GONE);
                // On the rest screen the superset is marked done and the next step is shown at
                // once: the finish button at the end, otherwise the next set.
                if (restScreen.isShown()) {
                    session.markSupersetDone();
                    if (session.isEnd()) {
                        showFinishButtonScreen();
                    } else {
                        showNextSetInfo();
                        if (session.isNextDifferent()) {
                            startBlinkAnimation();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Stays set when the set starts because the superset countdown was skipped
        boolean countdownSkipped = true;
        // Value steppers, the rest extension, the next-set buttons and the details toggle return
        // early. The primary button and the skip-countdown button fall through to the shared
        // end-of-set code below.
        switch (view.getId()) {
            case R.id.increase_load_lifted:
                incrementLoad();
                return;
            case R.id.reduce_load_lifted:
                decrementLoad();
                return;
            case R.id.increase_reps_done:
                incrementReps();
                return;
            case R.id.reduce_reps_done:
                decrementReps();
                return;
            case R.id.add_10_seconds_rest_button:
                // Adds 10 seconds to the running rest timer.
                restTimer.addTime(10);
                return;
            case R.id.start_set_when_finished_button: {
                resetAndShowSetScreen(true);
                setRestTimerRunning(false);
                return;
            }
            case R.id.skip_exercice_button: {
                // Skipping during the first set of a superset stops and hides the superset
                // countdown.
                if (session.isCurrentSuperset() && session.getRepIndex() == 0) {
                    supersetTimer.releaseTimer();
                    supersetCountdownLayout.setVisibility(View.GONE);
                    supersetTimer.markStopped();
                }
                int previousSupersetId = session.isCurrentSuperset() ? session.getCurrentSupersetId() : -1;
                updateSetCounter();
                // Makes the rest screen show the performances kept at the last commit instead of
                // building new ones.
                performancesRestored = true;
                if (session.isCurrentSuperset() && previousSupersetId != session.getCurrentSupersetId()) {
                    session.markSupersetDone();
                }
                // The skip then follows the same path as finishing the set normally.
                onClick(primaryActionButton);
                startNextSetButton.setVisibility(View.GONE);
                return;
            }
            case R.id.start_new_set_button: {
                // For a superset, the countdown resumes from the seconds kept when the set ended,
                // and the superset is marked as not done again.
                if (session.isCurrentSuperset()) {
                    startSupersetTimer(supersetRemainingSeconds);
                    session.markSupersetUndone();
                }
                resetAndShowSetScreen(true);
                setRestTimerRunning(false);
                return;
            }
            case R.id.start_set_or_rest_button:
                countdownSkipped = false;
                break;
            case R.id.show_hide_under_countdown_items_button: {
                // True when the details are hidden and about to be shown. The upcoming list is
                // built only when it opens.
                boolean isVisible = detailsLayout.getVisibility() == View.GONE;
                detailsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                if (isVisible) {
                    populateUpcomingExercises();
                }
                toggleDetailsButton.setText(isVisible ? R.string.done : R.string.show_shy);
                return;
            }
            case R.id.skip_countdown_button:
                // The remaining seconds are kept before the release. countdownSkipped stays true,
                // so the shared code below does not overwrite this value.
                supersetRemainingSeconds = supersetTimer.getRemainingTime();
                supersetTimer.releaseTimer();
                session.markSupersetDone();
                primaryActionButton.setVisibility(View.VISIBLE);
                supersetCountdownLayout.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        stopTimers();
        // After a normal end of set on a superset, the superset countdown's remaining seconds are
        // kept for the start-new-set handler.
        if (session.isCurrentSuperset() && !countdownSkipped) {
            supersetRemainingSeconds = supersetTimer.getRemainingTime();
        }
        showRestTimeScreen();
        // A change of exercise is signalled with the beep (if sound is enabled) and vibration, and
        // triggers two tutorials, each shown until it has been dismissed once.
        if (session.isNextDifferent()) {
            if (FormatUtils.isSoundEnabled(this)) {
                soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
            FormatUtils.vibrateIfEnabled(this, 500);
            // The swipe hint bobs until tapped. The tap fades it out, records that it was shown,
            // scrolls to the bottom, and removes the listener so a second tap does nothing.
            if (!session.isEnd() && !tutorialState.isSwipeHintShown()) {
                swipeHintImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        swipeHintImage.animate()
                                .alpha(0.0f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        tutorialState.setSwipeHintShown(true);
                                        swipeHintImage.clearAnimation();
                                        swipeHintImage.setVisibility(View.INVISIBLE);
                                        scrollView.smoothScrollTo(0, scrollView.getBottom());
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                        swipeHintImage.setOnClickListener(null);
                    }
                });
                // Moves the hint from 10 px above to 10 px below its place over one second, back
                // and forth without end.
                Animation swipeHintAnimation = new TranslateAnimation(0, 0, -10, 10);
                swipeHintAnimation.setDuration(1000);
                swipeHintAnimation.setRepeatMode(Animation.REVERSE);
                swipeHintAnimation.setRepeatCount(Animation.INFINITE);
                swipeHintImage.startAnimation(swipeHintAnimation);
                swipeHintImage.setVisibility(View.VISIBLE);
            }
            // Tapping the tutorial panel fades the swipe hint, slides the panel left by its width
            // over 195 ms, then moves the content up by the panel height and hides the panel. The
            // flags saved in tutorialState keep both tutorials from showing again.
            if (!session.isEnd() && !tutorialState.isTutorialPanelShown()) {
                tutorialPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        swipeHintImage.animate()
                                .alpha(0.0f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        tutorialState.setSwipeHintShown(true);
                                        swipeHintImage.clearAnimation();
                                        swipeHintImage.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                        tutorialPanel.animate()
                                .alpha(0.0f)
                                .translationX(-tutorialPanel.getWidth())
                                .setDuration(195)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        tutorialState.setTutorialPanelShown(true);
                                        tutorialContent.animate()
                                                .translationY(-tutorialPanel.getHeight())
                                                .setDuration(195)
                                                .setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        tutorialPanel.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                    }
                });
                tutorialPanel.setVisibility(View.VISIBLE);
            }
        }
        // Rest always starts at the full duration. At the end of the session the end signal is
        // given at once, because the finish button has replaced the next set.
        startRestTimer(session.getCurrentRestDuration());
        if (session.isEnd()) {
            onRestFinished();
        }
        scrollToTop();
    }
}
