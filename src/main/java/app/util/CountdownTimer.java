/*
 * Counts whole seconds down from a starting value and reports each tick and the finish to
 * registered listeners, tagged with the constructor's key. start() reports the current value at
 * once, then schedules a daemon Timer whose task hops onto the activity's UI thread each second.
 * The running flag gates decrements, so pause() and resume() only toggle it while the Timer keeps
 * firing. stop() cancels the Timer and zeroes the count.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    private final ArrayList<CountdownListener> listeners;

    private final Activity activity;
    private final int key;
    private Timer timer;
    private TimerTask task;
    private int remaining;
    private boolean running;

    public CountdownTimer(Activity activity, int secondsRemaining, int key) {
        this.listeners = new ArrayList<>();
        this.activity = activity;
        this.remaining = secondsRemaining;
        this.timer = null;
        this.task = null;
        this.key = key;
    }

    public void extendTime(int timeToAdd) {
        // Time is added only while some remains, so a countdown zeroed by stop() stays finished;
        // e.g. 5 remaining plus 10 gives 15.
        if (remaining > 0) {
            remaining += timeToAdd;
        }
    }

    public int getRemaining() {
        return remaining;
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void addListener(CountdownListener listener) {
        // Duplicate registrations are ignored, so a listener hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        running = true;
        timer = new Timer(true);

        // Ticks once per second on the UI thread while not paused
        task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: from 2, one run ticks with 1; the next reaches 0, fires
                        // onFinished and stops.
                        if (running) {
                            remaining--;
                            if (remaining <= 0) {
                                for (CountdownListener listener : listeners)
                                    listener.onFinished(key);
                                stop();
                            } else {
                                for (CountdownListener listener : listeners)
                                    listener.onTick(key, remaining);
                            }
                        }
                    }
                });
            }
        };

        // Starting with zero or negative seconds finishes at once without scheduling the task.
        if (remaining <= 0) {
            for (CountdownListener listener : listeners)
                listener.onFinished(key);
            stop();
        } else {
            for (CountdownListener listener : listeners)
                listener.onTick(key, remaining);
            // The first scheduled run comes one second after the immediate tick above.
            timer.schedule(task, 1000L, 1000L);
        }
    }

    public void stop() {
        running = false;
        // This needs start() to have run first, since timer stays null until start() creates it.
        timer.cancel();
        timer.purge();
        remaining = 0;
    }

    public interface CountdownListener {
        void onFinished(int key);

        void onTick(int key, int secondsRemaining);
    }
}
