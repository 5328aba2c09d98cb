package com.norvera.hercule.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import com.norvera.hercule.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.repository.Schedule;
import app.repository.ScheduleRepository;
import app.repository.Session;
import app.repository.SessionDao;

import app.util.FormatUtils;

/**
 * This class handles reminders
 */
public class RemindersManager extends BroadcastReceiver {

    private Context context;

    /**
     * The request code is the session id as toIntId turns it into an int, so two session ids that
     * give the same int share one PendingIntent. Creating an alarm for one then replaces or cancels
     * the other.
     */
    private static PendingIntent createPendingIntent(Context ctx, long remindedSessionId) {
        Intent intent = new Intent(ctx, RemindersReceiver.class);
        intent.putExtra("_id", remindedSessionId);
        return PendingIntent.getBroadcast(ctx, FormatUtils.toIntId(remindedSessionId), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancel a previously set reminder
     *
     * @param liveContext       context in which this method is called
     * @param remindedSessionId id of the session related to the reminder to cancel (_id)
     */
    public static void cancelAlarm(Context liveContext, long remindedSessionId) {
        // This cancels only if the Intent matches the one used when scheduling.
        // createPendingIntent builds it the same way, with the same receiver and request code.
        AlarmManager am = (AlarmManager) liveContext.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = createPendingIntent(liveContext, remindedSessionId);
        am.cancel(pi);
    }

    /**
     * Schedule an alarm to fire a reminder
     *
     * @param liveContext       context in which this method is called
     * @param remindedSessionId id of the session related to the reminder (_id)
     * @param triggerAt         Calendar object that set date and time of the reminder
     * @return boolean that indicates if alarm was set for what's asked
     */
    public static boolean scheduleAlarm(Context liveContext, long remindedSessionId, Calendar triggerAt) {
        AlarmManager am = (AlarmManager) liveContext.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = createPendingIntent(liveContext, remindedSessionId);
        boolean success = true;

        if (triggerAt != null) {

            // An earlier next trigger of the session's stored reminder takes precedence
            Calendar storedTrigger = computeNextTrigger(new ScheduleRepository(liveContext).get(remindedSessionId), null);
            // If the stored reminder fires earlier than triggerAt, the alarm is set for that
            // earlier time and the method returns false. computeNextTrigger dereferences the
            // Schedule, so a missing stored reminder has to be handled by ScheduleRepository.get.
            if (storedTrigger != null && storedTrigger.compareTo(triggerAt) < 0) {
                triggerAt = storedTrigger;
                success = false;
            }

            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt.getTimeInMillis(), pi);
        }

        return success;
    }


    /**
     * time is the candidate time and currentTime is the current time, both as combined HHMM-style
     * ints. For example, day 2, currentDay 4 gives -2, which becomes 5. The same day at an earlier
     * or equal time gives 7.
     */
    private static int dayOffset(int day, int currentDay, int time, int currentTime) {
        day = day - currentDay;
        if (day < 0 || (day == 0 && time <= currentTime)) { // day already passed this week, or today but the time has passed
            day = 7 + day; // Another day
        }
        return day;
    }

    /**
     * This method uses a reminder object as reference and compute the next date (with hours and minutes) at which this reminder should be triggered
     *
     * @param reference reminder object to compare time and dates
     * @param now       moment from which the search starts. May be NULL (the current time is then used)
     * @return Calendar object that contains next chronologically date and time, null if it is after the end date
     */
    public static Calendar computeNextTrigger(Schedule reference, @Nullable Calendar now) {
        Calendar nextDateTime, rightNow;

        if (now == null) {
            rightNow = Calendar.getInstance();
            nextDateTime = Calendar.getInstance();
        } else {
            nextDateTime = Calendar.getInstance();
            nextDateTime.setTime(now.getTime());

            rightNow = now;
        }

        Date nowDate = rightNow.getTime();

        // If the reminder is not set to "indefinite" and end date is passed
        if (!reference.isIndefinite() && nowDate.compareTo(reference.getEndDate()) > 0) {
            return null;
        }

        // Create ArrayList objects that contains days and times to repeat
        ArrayList<Integer> referenceDays = reference.getDays();
        ArrayList<Integer> referenceTimes = reference.getTimes();

        int i = 0;
        switch (reference.getFrequency()) {
            case 1: // Selected days of the week
                // Start from the start date if it is still to come
                nextDateTime.setTime(nowDate.compareTo(reference.getStartDate()) < 0 ? reference.getStartDate() : nowDate);

                int dayNow = FormatUtils.toMondayFirstIndex(nextDateTime.get(Calendar.DAY_OF_WEEK));
                // The current time is packed as an int in the same form as the stored times so
                // that both can be compared numerically.
                int timeNow = Integer.valueOf(FormatUtils.combineTime(nextDateTime.get(Calendar.HOUR_OF_DAY), nextDateTime.get(Calendar.MINUTE)));
                // Find the next day and time to fire an alarm and store it in dayFirst and timeFirstDay
                int dayFirst = Integer.MAX_VALUE;
                int timeFirstDay = Integer.MAX_VALUE;

                do {
                    int day = referenceDays.get(i);
                    int time = referenceTimes.get(i);

                    // The entry with the smaller day offset wins. On an equal offset, the earlier
                    // time wins.
                    if ((dayOffset(day, dayNow, time, timeNow) == dayOffset(dayFirst, dayNow, timeFirstDay, timeNow)) ? time <= timeFirstDay : dayOffset(day, dayNow, time, timeNow) < dayOffset(dayFirst, dayNow, timeFirstDay, timeNow)) {
                        dayFirst = day;
                        timeFirstDay = time;
                    }
                    i++;
                } while (i < referenceDays.size());

                nextDateTime.add(Calendar.DAY_OF_YEAR, dayOffset(dayFirst, dayNow, timeFirstDay, timeNow));
                int hours = FormatUtils.parseHours(String.valueOf(timeFirstDay));
                int minutes = FormatUtils.parseMinutes(String.valueOf(timeFirstDay));
                nextDateTime.set(Calendar.HOUR_OF_DAY, hours);
                nextDateTime.set(Calendar.MINUTE, minutes);
                nextDateTime.set(Calendar.SECOND, 0);

                break;
            case 0: // Every day
                // Start from the start date if it is still to come
                nextDateTime.setTime(nowDate.compareTo(reference.getStartDate()) < 0 ? reference.getStartDate() : nowDate);

                hours = FormatUtils.parseHours(String.valueOf(reference.getFirstTime()));
                minutes = FormatUtils.parseMinutes(String.valueOf(reference.getFirstTime()));

                nextDateTime.set(Calendar.HOUR_OF_DAY, hours);
                nextDateTime.set(Calendar.MINUTE, minutes);
                nextDateTime.set(Calendar.SECOND, 0);

                // If the time has already passed, fire the next day
                if (rightNow.compareTo(nextDateTime) >= 0) {
                    nextDateTime.add(Calendar.DAY_OF_YEAR, 1);
                }

                break;
            // Each entry begins at the start date, moves forward to its weekday, and then jumps by
            // whole periods past now. For example, weeks=2 adds 14 days per step.
            default: // Every x weeks
                int weeks = reference.getFrequency();

                Date startDate = reference.getStartDate();
                nextDateTime.setTime(startDate);
                Calendar earliestTrigger = null;

                do {
                    int day = referenceDays.get(i);
                    int time = referenceTimes.get(i);

                    nextDateTime.setTime(startDate);

                    hours = FormatUtils.parseHours(String.valueOf(time));
                    minutes = FormatUtils.parseMinutes(String.valueOf(time));

                    nextDateTime.set(Calendar.HOUR_OF_DAY, hours);
                    nextDateTime.set(Calendar.MINUTE, minutes);

                    // Move forward until the reminder's day of the week
                    while (FormatUtils.toMondayFirstIndex(nextDateTime.get(Calendar.DAY_OF_WEEK)) != day) { // While this is not the day
                        nextDateTime.add(Calendar.DAY_OF_YEAR, 1); // Go to day that follows
                    }
                    // Weeks must be positive. Otherwise the loop never advances and never ends.
                    while (nextDateTime.compareTo(rightNow) <= 0) { // While nextDateTime is not after now
                        nextDateTime.add(Calendar.DAY_OF_YEAR, 7 * weeks); // Skip a whole period
                    }

                    // Keep the earliest of the computed dates
                    if (earliestTrigger == null || nextDateTime.compareTo(earliestTrigger) < 0) {
                        // Deep copy of the Calendar object, as nextDateTime is reused
                        earliestTrigger = Calendar.getInstance();
                        earliestTrigger.setTime(nextDateTime.getTime());
                    }
                    i++;
                } while (i < referenceDays.size());

                nextDateTime = earliestTrigger;

                break;
        }

        // if reminder is not set to "indefinite"
        if (!reference.isIndefinite()) {
            // if nextDateTime is after the end date
            if (nextDateTime.getTime().compareTo(reference.getEndDate()) > 0) {
                return null;
            }
        }

        return nextDateTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // getAction can be null for an explicit intent, which would throw here.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // The flag stays set for the whole rescheduling run. It is not reset if an exception
            // escapes before the last line.
            DatabaseHelper.setUpgradeActivityDisabled(true);

            ScheduleRepository reminderStore = new ScheduleRepository(context);

            ArrayList<Schedule> reminders = reminderStore.getEnabled();

            // The earliest next trigger for each session
            LongSparseArray<Calendar> earliestReminders = new LongSparseArray<>();

            SessionDao sessionStore = new SessionDao(this.context);

            // A session with several reminders gets only one alarm, because of the shared
            // PendingIntent, so the earliest trigger per session is kept.
            for (Schedule reminder : reminders) {
                long remindedSessionId = reminder.getSessionId();

                Session session = sessionStore.getSession(remindedSessionId);

                // Remove reminder if end date has passed
                if (!reminder.isIndefinite() && reminder.getEndDate().compareTo(new Date()) < 0) {
                    // Expired postponed reminders are deleted from storage instead of being
                    // scheduled; the session's reminders still to come are kept.
                    reminderStore.deleteExpiredBySession(remindedSessionId);

                }
                // If session for this reminder doesn't exist anymore, don't store the reminder
                else if (session == null) {
                } else {
                    // Get next alarm
                    Calendar nextTrigger = computeNextTrigger(reminder, null);
                    if (nextTrigger != null) {
                        if (earliestReminders.indexOfKey(reminder.getSessionId()) >= 0) {
                            if (nextTrigger.compareTo(earliestReminders.get(reminder.getSessionId())) < 0) {
                                earliestReminders.put(reminder.getSessionId(), nextTrigger);
                            }
                        } else {
                            earliestReminders.put(reminder.getSessionId(), nextTrigger);
                        }
                    }


                }


            }

            for (int i = 0; i < earliestReminders.size(); i++) {
                long sessionId = earliestReminders.keyAt(i);

                scheduleAlarm(context, sessionId, earliestReminders.valueAt(i));
            }

            DatabaseHelper.setUpgradeActivityDisabled(false);
        }
    }
}
