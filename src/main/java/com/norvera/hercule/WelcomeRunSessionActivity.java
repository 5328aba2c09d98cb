package com.norvera.hercule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.norvera.hercule.database.HerculeLoaders;
import com.zipoapps.permissions.PermissionRequester;

import app.base.BaseActivity;

import java.util.Date;

import app.callback.PermissionCallback;

import helpers.ActivityUtils;

import app.dialog.ExerciseChoiceDialog;
import app.dialog.TitledDialogBuilder;
import app.repository.SessionExerciseDao;
import app.repository.SessionProgress;
import app.repository.SessionDao;
import app.repository.WorkoutSession;
import app.repository.WorkoutSessionDao;
import app.util.AppSettings;
import app.util.CountdownTimer;
import app.util.FormatUtils;
import app.util.SetViewBinder;

/**
 * This activity opens before {@link RunSessionActivity}. It displays the current exercise of the
 * session and runs a countdown before starting it.
 */
public class WelcomeRunSessionActivity extends BaseActivity implements CountdownTimer.CountdownListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    public static String ORIENTATION_EXTRA = "orientation";

    private static String TIMER_DURATION_KEY = "timer_duration"; // Key to store timer duration in a bundle
    private static int DEFAULT_TIMER_DURATION = 10; // Countdown time by default
    /**
     * Static, so this value is shared by every instance of this activity.
     */
    private static int timerKey = 0;

    private WelcomeRunSessionActivity activityContext; // Context of current activity
    /**
     * Long.MIN_VALUE means no session id was received.
     */
    private long sessionId = Long.MIN_VALUE; // ID of the session
    private CountdownTimer countdownTimer; // Countdown timer
    private PowerManager.WakeLock wakeLock; // To keep the CPU running

    // Sound
    private SoundPool soundPool; // To manage sound notification
    /**
     * countdownThreshold is read from preferences in onCreate before any tick can arrive.
     */
    private int countdownSoundId, // ID of the sound played on the last seconds of the countdown
            startSoundId, // ID of the sound played when the countdown is finished
            countdownThreshold; // Number of seconds before producing starting's sound

    private SessionProgress runningSessionManager;

    // Interface elements ------------------------
    private RelativeLayout runSessionLayout; // Contains all elements for running a workout session
    private Button startButton;
    private TextView primaryTextView, leftLabelView, rightLabel, hintView, noticeView, nextExerciseLabel, nextExerciseName;
    private LinearLayout leftPanel, rightPanel, detailsLayout, nextExercisePanel;
    private ImageView leftIconView, rightIcon, rightIconView, leftIcon;
    private View exerciseCountView;

    private final String notificationPermission = Manifest.permission.POST_NOTIFICATIONS;
    private PermissionRequester notificationPermissionRequester;

    // --- Private methods (utils) --- //

    private void openNotificationSettings(DialogInterface dialog, int which) {
        Intent intentSettings = new Intent();

        // Android 13 and later need the POST_NOTIFICATIONS runtime permission. Android 8 opens the
        // app's notification settings page. Older versions fall back to the app details page,
        // addressed by a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+: request the runtime permission
            ActivityUtils.requestPermission(this, notificationPermissionRequester,
                    requester -> buildPermissionResult(requester));
            // No settings screen to open
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Show app notification settings
            intentSettings.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
        } else {
            // Show the app details settings
            intentSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentSettings.setData(Uri.parse("package:" + this.getPackageName()));
        }

        // Catching the exception keeps the user on this screen when the device has no matching
        // settings screen.
        try {
            ActivityUtils.prepareForExternalActivity();
            startActivity(intentSettings);
        } catch (ActivityNotFoundException e) {
            // No settings screen available
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openBatterySettings(DialogInterface dialog, int which) {
        dialog.cancel();
        // Caught as for the notification settings, for a device with no such screen
        try {
            ActivityUtils.prepareForExternalActivity();
            startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings screen available
        }
        // Once battery flow is addressed (or skipped), prompt about notifications if needed
        showNotificationPrompt();
    }

    private void onBatteryPromptCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
        showNotificationPrompt();
    }

    private static PermissionCallback buildPermissionResult(PermissionRequester permissionRequester) {
        return null;
    }

    private void showUseHint() {
        boolean isHintVisible = hintView.getVisibility() == View.VISIBLE;
        boolean isNoticeVisible = noticeView.getVisibility() == View.VISIBLE;

        // The hint overlay is shown only if at least one of the hint or notice views is visible.
        if (isHintVisible || isNoticeVisible) {
            // Background of the views to fade
            final View viewBackground = runSessionLayout.findViewById(R.id.views_to_fade);
            // Alpha is zeroed before the view becomes visible, so the 500 ms fade starts
            // transparent instead of flashing at full opacity.
            viewBackground.setAlpha(0.0f);
            viewBackground.setVisibility(View.VISIBLE);

            // Use hint
            final View useHintView = runSessionLayout.findViewById(R.id.use_hint);
            useHintView.setAlpha(0.0f);
            useHintView.setVisibility(View.VISIBLE);

            // Click to hide hint
            final View dismissHintView = runSessionLayout.findViewById(R.id.dismiss_hint);
            dismissHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideUseHint();
                }
            });
            dismissHintView.setAlpha(0.0f);
            dismissHintView.setVisibility(View.VISIBLE);

            dismissHintView.animate().setDuration(500).alpha(1.0f);
            viewBackground.animate().setDuration(500).alpha(1.0f);
            useHintView.animate().setDuration(500).alpha(1.0f);
        }
    }

    private void showNotificationPrompt() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled() exists only from API 24, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !notificationManager.areNotificationsEnabled()) {
            TitledDialogBuilder builder = new TitledDialogBuilder(activityContext);
            builder.setTitle(R.string.needNotificationFeature_title);
            builder.setMessage(R.string.needNotificationFeature);
            builder.setPositiveButton(R.string.go_to_settings, this::openNotificationSettings);
            builder.setNegativeButton(R.string.later, WelcomeRunSessionActivity::dismissDialog);
            builder.show();
        }
    }

    private void hideUseHint() {
        // Hide the views to fade
        final View viewBackground = runSessionLayout.findViewById(R.id.views_to_fade);
        viewBackground.animate().setDuration(500).alpha(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        viewBackground.setVisibility(View.GONE);
                        // Alpha goes back to 1 once the view is gone, so anything that later shows
                        // it without a fade sees it fully opaque.
                        viewBackground.setAlpha(1.0f);
                    }
                });

        // Hide hint
        final View useHintView = runSessionLayout.findViewById(R.id.use_hint);
        useHintView.animate().setDuration(500).alpha(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        useHintView.setVisibility(View.GONE);
                        useHintView.setAlpha(1.0f);
                    }
                });

        // Hide the dismiss button
        final TextView dismissHintView = runSessionLayout.findViewById(R.id.dismiss_hint);
        dismissHintView.animate().setDuration(500).alpha(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dismissHintView.setVisibility(View.GONE);
                        dismissHintView.setAlpha(1.0f);
                    }
                });

        // Remember that the hint was dismissed
        AppSettings config = AppSettings.getInstance(activityContext);
        // The dismissal is persisted, which stops the overlay from being revealed again in later
        // sessions.
        config.setUseHintDismissed(true);
    }

    // --- Methods of LoadManager.LoadCallbacks<Cursor> --- //

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Loader 1 is started only from loader 0's result, because loadHistory() needs the
        // SessionProgress built here; starting both at once could deliver the history to a null
        // manager.
        switch (loader.getId()) {
            case 0:
                // Set up this activity
                runningSessionManager = new SessionProgress(
                        activityContext,
                        cursor,
                        new SessionDao(activityContext).getSession(sessionId));
                // The session's date is the moment its exercises finished loading.
                runningSessionManager.setDate(new Date());

                // Load the session history next
                LoaderManager.getInstance(this).initLoader(1, null, this);
                break;

            case 1:
                // Set up SessionProgress
                if (cursor != null)
                    runningSessionManager.loadHistory(cursor);

                // Refresh exercise display
                refreshExerciseView();

                // If there's a note for this session
                WorkoutSessionDao workoutSessionDao = new WorkoutSessionDao(activityContext);
                WorkoutSession session = workoutSessionDao.getLatestBySession(sessionId);
                if (session != null) {
                    String notes = session.getNote();

                    // Notes reuse the next-exercise panel: the label is hidden and the name view
                    // shows the notes. startEntranceAnimations() checks that label's visibility to
                    // decide whether to fade the whole panel or just the label.
                    if (!notes.isEmpty()) {
                        nextExerciseLabel.setVisibility(View.GONE);
                        nextExerciseName.setText(notes);
                        nextExercisePanel.setVisibility(View.VISIBLE);
                        runningSessionManager.setNotes(notes);
                    }
                }

                findViewById(R.id.imageView_takeawayDevice).setVisibility(View.VISIBLE);
                findViewById(R.id.textView_takeawayDevice).setVisibility(View.VISIBLE);

                startEntranceAnimations();
                FormatUtils.lockLandscapeIfAllowed(this);
                break;
        }
    }

    public void startEntranceAnimations() {
        // Display elements
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // A superset is shown through the superset container as a whole, so only that container
        // fades in.
        if (runningSessionManager.isCurrentInSuperset()) {
            findViewById(R.id.fragment_superset).startAnimation(fadeIn);

        } else {
            // Animate exercise directions
            Animation move = AnimationUtils.loadAnimation(this, R.anim.move_bottom_to_top);
            // Several views share one Animation object. setAnimation only attaches it, and the
            // startAnimation call on the last view in each group starts it, so the views move
            // together.
            leftIcon.setAnimation(move);
            hintView.setAnimation(move);
            detailsLayout.startAnimation(move);

            // Animate the right panel
            move = AnimationUtils.loadAnimation(this, R.anim.move_top_to_bottom);
            rightPanel.setAnimation(move);
            rightIconView.startAnimation(move);

            Animation fadeInSlow = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in_slow);

            // Once the panels are visible, show the use hint
            fadeInSlow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AppSettings config = AppSettings.getInstance(activityContext);

                    // The use hint is offered only while it has not been dismissed and the session
                    // has history to compare against.
                    if (!config.isUseHintDismissed() && runningSessionManager.hasHistory()) {
                        showUseHint();
                    }
                }
            });

            leftPanel.setAnimation(fadeInSlow);
            rightIcon.setAnimation(fadeInSlow);
            noticeView.setAnimation(fadeInSlow);
            rightLabel.startAnimation(fadeInSlow);

            primaryTextView.setAnimation(fadeIn);
            exerciseCountView.setAnimation(fadeIn);
            leftIconView.setAnimation(fadeIn);
            leftLabelView.setAnimation(fadeIn);
        }

        // Animate the device hint
        Animation moveSlow = AnimationUtils.loadAnimation(this, R.anim.move_top_to_bottom_slow);
        findViewById(R.id.textView_takeawayDevice).setAnimation(moveSlow);

        if (nextExerciseLabel.getVisibility() == View.GONE) {
            nextExercisePanel.startAnimation(fadeIn);
        } else {
            nextExerciseLabel.startAnimation(fadeIn);
        }
    }

    public void advanceExercise() {
        // The current exercise is removed before refreshing, so the view binds the one that
        // follows.
        runningSessionManager.removeCurrentExercise();
        refreshExerciseView();
    }

    public void refreshExerciseView() {
        SetViewBinder.bindSessionView(this, runningSessionManager, runSessionLayout,
                SessionProgress.SetScope.CURRENT_SET, false);

        // The exercise counter is shown only when the session spans more than one distinct group.
        exerciseCountView.setVisibility(runningSessionManager.getDistinctGroupCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when countdown is finished
     */
    @Override
    public void onFinished(int key) {
        // Produce sound notification when finished
        if (FormatUtils.isSoundEnabled(activityContext))
            soundPool.play(startSoundId, 1, 1, 1, 0, 1f);

        FormatUtils.vibrateIfEnabled(activityContext, 500);

        // Button set-up
        startButton.setText(R.string.done);

        // Start the RunSessionActivity
        Intent i = new Intent(this, RunSessionActivity.class);
        // SessionProgress travels as a Serializable extra, so everything it holds must stay
        // serializable; onSaveInstanceState stores it the same way.
        i.putExtra("running_session_manager", runningSessionManager);

        int screenOrientation;
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        screenOrientation = display.getRotation();

        // getRotation() returns one of the Surface.ROTATION_* values; only ROTATION_270 maps to
        // reverse landscape, and every other rotation, portrait included, maps to plain landscape.
        screenOrientation = screenOrientation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        // RunSessionActivity gets the orientation under this key so it can open in the landscape
        // direction the device is held in.
        i.putExtra(ORIENTATION_EXTRA, screenOrientation);

        startActivity(i);
        // Finishing here removes the welcome screen from the back stack, so Back in
        // RunSessionActivity does not return to a finished countdown.
        finish();
    }

    /**
     * Called on each tick of the countdown
     */
    @Override
    public void onTick(int key, int seconds) {
        // Every tick at or below the threshold beeps and vibrates; with a threshold of 3, that
        // means each tick showing 3 or less.
        if (seconds <= countdownThreshold) {
            // Produce sound notification
            if (FormatUtils.isSoundEnabled(activityContext))
                soundPool.play(countdownSoundId, 1, 1, 1, 0, 1f);

            // Vibrate the device to say start to work
            FormatUtils.vibrateIfEnabled(activityContext, 100);
        }

        startButton.setText(seconds + "");
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.onActivityBackPressed(this);
        // The helper runs before the superclass, whose default handling finishes the activity.
        super.onBackPressed();
    }

    /**
     * Shows a dialog to change the exercises left to do
     */
    public void onChangeExercisesOrderButtonClicked(View view) {
        ExerciseChoiceDialog dialog =
                new ExerciseChoiceDialog(
                        this,
                        runningSessionManager,
                        ExerciseChoiceDialog.ExerciseChangeMode.CHANGE_CURRENT_EXERCISE);

        dialog.setCallback(new ExerciseChoiceDialog.OnChangedListener() {
            @Override
            public void onChanged() {
                refreshExerciseView();
            }
        });

        dialog.createDialog().show();
    }

    /**
     * Skips the countdown and starts the session immediately.
     */
    public void onClickSkipButton(View view) {
        // Disabling the button keeps repeated taps from running the start sequence again.
        startButton.setEnabled(false);

        // Destroy timer if needed
        if (countdownTimer != null) {
            // The timer is stopped and cleared before calling onFinished(0), so it cannot fire
            // onFinished a second time and start RunSessionActivity twice.
            countdownTimer.stop();
            countdownTimer = null;
        }

        onFinished(0);
    }

    /**
     * Starts the countdown timer to count down at zero.
     */
    public void onClickStartButton(View view) {
        // The button stays disabled for the whole countdown, so a second tap cannot create a
        // second timer.
        startButton.setEnabled(false);
        startButton.setText(String.valueOf(DEFAULT_TIMER_DURATION));
        countdownTimer = new CountdownTimer(this, DEFAULT_TIMER_DURATION, timerKey);
        countdownTimer.addListener(this);
        countdownTimer.start();
    }

    // --- Method of Activity --- //

    /**
     * Main method of this activity.
     */
    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_run_session);

        notificationPermissionRequester = new PermissionRequester(this, notificationPermission);

        // Hardware volume keys then adjust the same music stream the SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activityContext = this;

        // Initialize the sound pool for this activity
        int MAX_SOUND_STREAMS = 2;
        // Two streams let a countdown beep and the start sound overlap without one cutting the
        // other off.
        soundPool = new SoundPool(MAX_SOUND_STREAMS, AudioManager.STREAM_MUSIC, 0);
        startSoundId = soundPool.load(this, FormatUtils.getFinishSoundId(this), 1);
        countdownSoundId = soundPool.load(this, FormatUtils.getWarningSoundId(this), 1);

        // Get the number of seconds before producing starting's sound once the countdown is running
        SharedPreferences appSettings = PreferenceManager
                .getDefaultSharedPreferences(this);
        String countdownTextValue = appSettings.getString(getString(R.string.pref_countdown_key),
                getString(R.string.pref_countdown_default));

        // The countdown preference is stored as text and must hold an integer; any other string
        // makes parseInt throw and onCreate fails.
        countdownThreshold = Integer.parseInt(countdownTextValue);

        // If battery optimization is enabled, tell the user to remove it
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            TitledDialogBuilder titledDialogBuilder = new TitledDialogBuilder(activityContext);
            titledDialogBuilder.setTitle(R.string.needBatteryFeature_title);
            titledDialogBuilder.setMessage(R.string.needBatteryFeature);
            // Both battery-dialog buttons go on to the notification prompt, so the two dialogs
            // appear one after the other rather than stacked. The notification prompt is reached
            // only through these buttons.
            titledDialogBuilder.setPositiveButton(R.string.go_to_settings, this::openBatterySettings);
            titledDialogBuilder.setNegativeButton(R.string.later, this::onBatteryPromptCancelled);
            titledDialogBuilder.show();
        }

        // Get ID of the session that user have chosen to run
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // Without extras there is no session id; sessionId keeps Long.MIN_VALUE and the activity
        // is left through onBackPressed.
        if (b != null) {
            // Get SessionID
            sessionId = b.getLong("_id");

            // Prepare for CPU lock
            // A partial wake lock keeps the CPU running during the countdown while letting the
            // screen turn off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "welcomeRunSessionWakeLock");

            // Stop this activity if all sessions do not have any set defined
            if (!new SessionExerciseDao(activityContext).allSetsDefined(sessionId)) {
                finish();
            }

            // Set title to the sessionName
            SessionDao sessionDao = new SessionDao(this);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
                actionBar.setTitle(sessionDao.getSession(sessionId).getName());

            // Create views to use later
            startButton = findViewById(R.id.button_start);
            FrameLayout workoutRunnableLayout = findViewById(R.id.fragment_flipper_view_container);
            runSessionLayout = findViewById(R.id.fragment_superset);
            primaryTextView = workoutRunnableLayout.findViewById(R.id.switch_to);
            exerciseCountView = findViewById(R.id.constraintLayout_subheader);
            leftIconView = workoutRunnableLayout.findViewById(R.id.icon);
            leftLabelView = workoutRunnableLayout.findViewById(R.id.left_label);
            hintView = workoutRunnableLayout.findViewById(R.id.hint);
            detailsLayout = workoutRunnableLayout.findViewById(R.id.left_middle_container);
            noticeView = workoutRunnableLayout.findViewById(R.id.notice);
            rightLabel = workoutRunnableLayout.findViewById(R.id.rightLabel);
            rightIcon = workoutRunnableLayout.findViewById(R.id.rIcon);
            leftPanel = workoutRunnableLayout.findViewById(R.id.panelLeftIcon);
            rightPanel = workoutRunnableLayout.findViewById(R.id.panelRight);
            rightIconView = workoutRunnableLayout.findViewById(R.id.rightIcon);
            leftIcon = workoutRunnableLayout.findViewById(R.id.lIcon);
            nextExerciseLabel = findViewById(R.id.textView_nextExercise);
            nextExercisePanel = findViewById(R.id.linearLayout_panel_nextExercise);
            nextExerciseName = findViewById(R.id.textView_nextExercise_name);

            // On recreation after the first load the session comes from the bundle and the loaders
            // are not restarted, so loader 0 never rebuilds the progress or resets its date. Before
            // that load the bundle holds no session, and the loaders run again.
            if (savedInstanceState != null && savedInstanceState.getSerializable("running_session_manager") != null) {
                // Restore the running session
                runningSessionManager = (SessionProgress) savedInstanceState
                        .getSerializable("running_session_manager");

                // Update the view
                refreshExerciseView();

                findViewById(R.id.imageView_takeawayDevice)
                        .setVisibility(View.VISIBLE);

                FormatUtils.lockLandscapeIfAllowed(this);
            } else {
                // Load the exercises and sets of the session
                LoaderManager.getInstance(this).initLoader(0, null, this);
            }

            ActivityUtils.onActivitySetUp(this);
        } else {
            // If no session was specified, leave the activity
            onBackPressed();
        }
    }

    /**
     * Creates a new loader according to the specified ID.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Only ids 0 (exercises and sets) and 1 (history) are used; any other id yields null.
        Loader<Cursor> loader = null;

        switch (id) {
            case 0:
                loader = HerculeLoaders.createSessionExercisesLoader(this, sessionId);
                break;

            case 1:
                loader = HerculeLoaders.createPerformancesLoader(this, sessionId);
                break;
        }

        return loader;
    }

    @SuppressLint("Wakelock")
    @Override
    protected void onDestroy() {
        // Resources are released after the superclass call, and the fields are cleared so no later
        // callback reuses a stopped timer or a released SoundPool.
        super.onDestroy();

        // release() is called only while the lock is held, because releasing a wake lock that is
        // not held throws.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();


        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A countdown that was running when the state was saved restarts from the remaining value;
        // for example, a 10-second countdown saved with 4 left resumes showing 4.
        if (savedInstanceState.containsKey(TIMER_DURATION_KEY)) {
            // Creates a new timer
            int timerDuration = savedInstanceState.getInt(TIMER_DURATION_KEY);

            startButton.setEnabled(false);
            startButton.setText(String.valueOf(timerDuration));
            countdownTimer = new CountdownTimer(this, timerDuration, timerKey);
            countdownTimer.addListener(this);
            countdownTimer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The 10-minute timeout (600,000 ms) releases the lock on its own even if onDestroy never
        // runs. The lock is acquired again on each resume whenever it is no longer held.
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire(10 * 60 * 1000L /* 10 minutes */);

        if (countdownTimer != null) {
            countdownTimer.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both the remaining countdown and the session are saved, so a configuration change
        // neither restarts the countdown from 10 nor reloads the session.
        super.onSaveInstanceState(outState);
        // -- SAVES TIMER DURATION -- //
        if (countdownTimer != null)
            outState.putInt(TIMER_DURATION_KEY, countdownTimer.getRemaining());

        // -- SAVES THE RUNNING SESSION -- //
        outState.putSerializable("running_session_manager", runningSessionManager);
    }

    /**
     * Skips the current exercise and displays the next exercise
     */
    public void onSkipExerciseButtonClicked(View view) {
        confirmSkipExercise();
    }

    public void confirmSkipExercise() {
        // Ask user to confirm if he wants to skip the exercise
        boolean inSuperset = runningSessionManager.isCurrentInSuperset();
        AlertDialog.Builder dialogBuilder = new TitledDialogBuilder(this);

        dialogBuilder.setMessage(inSuperset ? R.string.skipSupersetConfirmation : R.string.skipExerciseConfirmation)
                .setTitle(inSuperset ? R.string.skipSuperset : R.string.skipExercise);

        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                advanceExercise();
            }
        });

        // A null listener still closes the dialog, and the exercise stays unchanged.
        dialogBuilder.setNegativeButton(R.string.no, null);

        dialogBuilder.show();
    }

}
