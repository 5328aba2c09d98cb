package com.norvera.hercule.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvera.hercule.R;

import app.util.CountdownTimer;
import app.util.FormatUtils;
import app.util.SetViewBinder;

public class CountdownTimerView extends RelativeLayout implements CountdownTimer.CountdownListener {

    /**
     * The timer progress that change each second
     */
    private ProgressBar progressBar;

    /**
     * The UI that display the remaining time
     */
    private TextView timeText;

    /**
     * The UI that display the play/pause action
     */
    private ImageView actionIcon;

    /**
     * The {@link CountdownTimer}
     */
    private CountdownTimer timer;

    /**
     * Warning sounds are played when the remaining time is at or below this value
     */
    private final Integer warningThreshold;

    /**
     * The resources
     */
    private Resources resources;

    /**
     * The context
     */
    private final Context context;

    /**
     * The sound effect played on each tick at or below the warning threshold
     */
    private int warningSoundId;

    /**
     * The sound effect played when the timer ended
     */
    private int finishSoundId;

    /**
     * Used to play sounds
     */
    private SoundPool soundPool;

    /**
     * A foreign {@link CountdownTimer.CountdownListener} that the caller can also use to be informed about the countdown
     */
    private CountdownTimer.CountdownListener timerListener;

    /**
     * Progress bar drawable when the countdown is active
     */
    private final Drawable activeProgressDrawable;

    /**
     * Progress bar drawable when the countdown is idle
     */
    private final Drawable idleProgressDrawable;

    /**
     * Store the ID of the countdown timer that this view currently uses.
     */
    private int timerId;

    /**
     * Is the timer already instantiated?
     */
    private boolean started;

    /**
     * Is the view configured to be a "compact" countdown?
     */
    private boolean compact;

    public CountdownTimerView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Load static resources
        this.resources = context.getResources();
        this.context = context;
        // The threshold comes from a preference stored as a string, so a value that does not parse
        // as an integer throws here; the editor preview uses 5 instead.
        this.warningThreshold = isInEditMode() ? 5 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(resources.getString(R.string.preferences_first_stepid), resources.getString(R.string.preferences_first_sound_default_value)));

        // Load styled attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attributes, R.styleable.CountdownTimerView, 0, 0);
        boolean big;
        try {
            big = a.getBoolean(R.styleable.CountdownTimerView_bigSize, false);
            this.compact = a.getBoolean(R.styleable.CountdownTimerView_compact, false);
        } finally {
            // The TypedArray must be recycled even when reading an attribute fails, hence the
            // finally block.
            a.recycle();
        }

        // Inflate the timer layout
        View view = View.inflate(context, R.layout.countdown_timer_view, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a timer is configured do nothing; afterwards each click flips
                // between pause and resume.
                if (timer != null) {
                    if (timer.isRunning()) pause();
                    else start();
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.lap_info_temps_progress_bar);
        timeText = (TextView) view.findViewById(R.id.lap_info_temps_txtv);

        // Select the correct playBtn and hide the other one
        if (big) {
            actionIcon = (ImageView) view.findViewById(R.id.action_lap_info_temps_btn_play_big);
            // Both icons exist in the layout, so the unused one is hidden to keep only one
            // play/pause control visible.
            view.findViewById(R.id.action_lap_info_temps_btn_play_not_big).setVisibility(GONE);
        } else {
            actionIcon = (ImageView) view.findViewById(R.id.action_lap_info_temps_btn_play_not_big);
            view.findViewById(R.id.action_lap_info_temps_btn_play_big).setVisibility(GONE);
        }
        actionIcon.setVisibility(VISIBLE);

        // Solve the real resource id of the android drawable
        TypedValue outValue = new TypedValue();
        // The attribute is resolved with resolveRefs set to true, so resourceId holds the final
        // drawable id rather than a theme reference.
        context.getTheme().resolveAttribute(R.attr.tile_progress_bar_bg, outValue, true);
        int resourceId = outValue.resourceId;

        // Load the progress bar drawables
        activeProgressDrawable = big ? FormatUtils.loadDrawable(resources, resourceId) : (compact ? FormatUtils.loadDrawable(resources, R.drawable.progress_online) : FormatUtils.loadDrawable(resources, R.drawable.active_tile_progress_bg_editable_exercice));
        idleProgressDrawable = compact ? FormatUtils.loadDrawable(resources, R.drawable.progress_idle) : FormatUtils.loadDrawable(resources, R.drawable.idle_tile_progress_bg_editable_exercice);
        if (compact) {
            // Adjust the size of pause/play icon
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) actionIcon.getLayoutParams());
            // Compact mode shrinks the play/pause icon and raises its bottom margin; the other
            // margins keep their inflated values.
            layoutParams.width = (int) resources.getDimension(R.dimen.successful_substatus_width);
            layoutParams.height = (int) resources.getDimension(R.dimen.successful_substatus_height);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, resources.getDimensionPixelSize(R.dimen.dimen_11));
            actionIcon.setLayoutParams(layoutParams);
            actionIcon.requestLayout();

            timeText.setTextColor(resources.getColor(android.R.color.white));
        }

        // Apply the progress bar drawables
        setProgressDrawable(activeProgressDrawable);

        // Add the parent layout to this view
        addView(view);
    }

    /**
     * Load the sound effects
     */
    private void loadSounds() {
        if (soundPool == null) {
            // Try to load the sounds
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            // The pool is created once and reused until the view is detached, so sound preferences
            // changed later are not reloaded before then.
            finishSoundId = soundPool.load(context, FormatUtils.getFinishSoundId(context), 1);
            warningSoundId = soundPool.load(context, FormatUtils.getWarningSoundId(context), 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The next start() loads the sounds again
        if (soundPool != null) soundPool.release();
        soundPool = null;
    }

    /**
     * Internal method used to show the new remaining time
     *
     * @param time the remaining time in seconds
     */
    private void updateDisplay(int time) {
        // Displays the remaining time
        SetViewBinder.applyIconTextSize(resources, timeText, FormatUtils.formatLapTime(time), compact ? SetViewBinder.IconType.SUPERSET_LITTLE_CHRONO_ICON : SetViewBinder.IconType.BIG_CHRONO_ICON);

        // Update the progress bar
        progressBar.setProgress(time);
    }

    /**
     * Replace the current {@link #progressBar} drawable with the custom one in parameter. No need
     * to reapply the TimerView's {@link #setMax(int)} and {@link #setProgress(int)}, the impacts of
     * {@link #setProgressDrawable(Drawable)} are automatically reverted by the method.
     *
     * @param drawable the progress bar drawable to apply
     */
    private void setProgressDrawable(Drawable drawable) {
        // Swapping the progress drawable loses its bounds, and setProgress with an unchanged value
        // may not redraw. The bar is set to 0, given the old bounds, then set back to its old
        // progress so the new drawable shows the same level.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        int progress = progressBar.getProgress();
        progressBar.setProgressDrawable(drawable);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().setBounds(bounds);
        progressBar.setProgress(progress);
    }

    //
    // "Class custom" Getter/Setter
    //

    /**
     * Add an arbitrary time to the current timer. Has no effect if no time remains
     *
     * @param seconds the number of seconds to add to the timer
     */
    public void addTime(int seconds) {
        // Add time if timer is running or paused
        if (getRemainingTime() > 0) {
            // The bar max only grows. For example, with max 60 and 50 seconds left, adding 20
            // gives 70 remaining, so the max becomes 70 and the bar stays in scale.
            this.timer.extendTime(seconds);
            // Extend progress bar scale if needed
            if (getRemainingTime() > getMax()) setMax(getRemainingTime());
            // Prevent the remaining time display from being delayed until the next CountdownTimer tick
            updateDisplay(getRemainingTime());
        }
    }

    /**
     * Gets if the {@link CountdownTimer} is already instantiated
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Gets if the {@link CountdownTimer} is currently running
     */
    public boolean isRunning() {
        return this.timer != null && this.timer.isRunning();
    }

    /**
     * Gets if the {@link CountdownTimer} is instantiated but not running
     */
    public boolean isPaused() {
        return isStarted() && !isRunning();
    }

    @Override
    public void onFinished(int countdownHashCode) {
        // Release timer
        this.releaseTimer();

        // Play the finish sound and vibrate
        if (soundPool != null && FormatUtils.isSoundEnabled(context)) soundPool.play(finishSoundId, 1, 1, 1, 0, 1);
        // Vibration is not tied to the sound condition above; vibrateIfEnabled runs even when no
        // sound pool exists.
        FormatUtils.vibrateIfEnabled(context, 500);

        // Changes the text and set a progress bar to 0
        this.timeText.setText(R.string.succesful_sublap_value_done);
        setProgress(0);

        // The outside listener is told last, after this view has shown the done state.
        if (timerListener != null) this.timerListener.onFinished(countdownHashCode);
    }

    /**
     * Pause the timer and update the UI. The pause state can be reverted by a call to
     * {@link #start()}.
     */
    public void pause() {

        // Pause CountdownTimer
        if (this.timer != null) {
            this.timer.pause();
        }

        // Apply the changes on UI
        this.actionIcon.setImageDrawable(FormatUtils.loadDrawable(resources, R.drawable.ic_drawable_playlarge));
        // The icon is switched to play, and the idle drawable keeps the current progress through
        // setProgressDrawable.
        this.setProgressDrawable(idleProgressDrawable);
    }

    /**
     * @return the maximum progress of the bar
     */
    public int getMax() {
        return this.progressBar.getMax();
    }

    /**
     * @return the remaining time of the timer, or 0 if there is none
     */
    public int getRemainingTime() {
        return this.timer != null ? timer.getRemaining() : 0;
    }

    /**
     * @return the id of the timer that this View currently use
     */
    public int getTimerId() {
        return timerId;
    }

    @Override
    public void onTick(int countdownHashCode, int remaining) {

        // Play warning sounds and vibrate
        if (remaining <= warningThreshold) {
            if (soundPool != null && FormatUtils.isSoundEnabled(context))
                soundPool.play(warningSoundId, 1, 1, 1, 0, 1);
            FormatUtils.vibrateIfEnabled(context, 100);
        }

        // Display the new time
        updateDisplay(remaining);
        if (timerListener != null) timerListener.onTick(countdownHashCode, remaining);
    }

    /**
     * Starts or resumes the timer and the associated sound and UI. The pause state can be reverted
     * by a call to {@link #pause()}.
     */
    public void start() {

        // Load sound effects
        this.loadSounds();

        //Start CountdownTimer
        if (this.timer != null) timer.resume();

        // Apply the changes on UI
        this.actionIcon.setImageDrawable(FormatUtils.loadDrawable(resources, R.drawable.ic_drawable_pauselarge));
        setProgressDrawable(activeProgressDrawable);
    }

    /**
     * Configures the view providing needed data for its initialization
     *
     * @param owner   the related {@link Activity}
     * @param seconds Countdown duration
     * @param maxTime the maximum progress of the bar
     * @param timerId timer ID managed by the Activity
     */
    public void configure(Activity owner, int seconds, int maxTime, int timerId) {
        // Set the bar to the proper size
        setMax(maxTime);
        // Initialize countdown
        initTimer(owner, seconds, timerId);
        // Pause the timer
        pause();
    }

    /**
     * Marks the {@link CountdownTimer} as no longer started
     */
    public void markStopped() {
        this.started = false;
    }

    /**
     * Initializes and starts a new {@link CountdownTimer}, stopping the running one if any
     *
     * @param owner  the parent activity
     * @param seconds the countdown duration
     * @param id     the ID of the timer
     */
    public void initTimer(Activity owner, int seconds, int id) {
        this.timerId = id;
        // Only a running timer is stopped here; a paused one is just replaced, and its listener
        // registration stays on the old object.
        if (this.timer != null && this.timer.isRunning()) this.timer.stop();
        this.timer = new CountdownTimer(owner, seconds, id);
        this.timer.addListener(this);
        this.timer.start();
        this.started = true;
        // This also loads sounds and switches the UI to its running look.
        this.start();
    }

    /**
     * Stops the timer. Has no effect if this View does not have a {@link CountdownTimer} attached
     */
    public void releaseTimer() {
        if (timer != null) this.timer.stop();
    }

    /**
     * Set the maximum progress value of the progress bar.
     * <p><em>The measurement unit depends on your needs. It can be milliseconds, seconds or minutes.</em></p>
     *
     * @param max the maximum progress of the bar. Its unit depends on your needs.
     */
    public void setMax(int max) {
        this.progressBar.setMax(max);
    }

    /**
     * Gives the ability to other classes to be notified about the timer lifecycle
     *
     * @param timerListener a listener
     */
    public void setOnSimpleTimerListener(CountdownTimer.CountdownListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * Sets the progress of the progress bar
     *
     * @param progress the value of the bar. Its unit depends on your needs.
     */
    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

}
