/*
 * Shows a floating dialog of postpone options for a workout reminder and stores a one-off schedule
 * for the chosen time. onCreate reads the session and notification ids from the launching intent
 * and gives list taps to a PostponeChoiceListener. That listener, or the custom-time dialog it
 * opens, calls scheduleReminder, which builds the Schedule and saves it only if the alarm was set.
 * The finishOnDismiss flag is shared with the listener so that moving to the custom dialog does
 * not end the activity.
 */
package com.norvera.hercule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;

import com.norvera.hercule.reminders.RemindersManager;

import app.dialog.TitledDialogBuilder;
import app.repository.Schedule;
import app.repository.ScheduleRepository;
import app.util.FormatUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Class that represent an Activity that snooze a reminder. It launches a {@link
 * TitledDialogBuilder} with options to snooze a reminder
 */
public class FloatingDialogToPostponeWorkoutActivity extends Activity {

  /**
   * In case that user click the button to choose a custom time, it will be closed without
   * finishing (see onDismiss() in onCreate())
   */
  boolean finishOnDismiss = true;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // -1 marks a missing extra. Without a session id there is nothing to reschedule, so the else
    // branch finishes at once. A missing notification id is passed on as -1.
    long sessionId = getIntent().getLongExtra("_id", -1);
    int notificationId =
        getIntent().getIntExtra("notification_id", -1);

    if (sessionId != -1) {
      // Postpone option labels
      String[] source = getResources().getStringArray(R.array.postpone_reminder_values);
      ArrayAdapter<String> items =
          new ArrayAdapter<>(this, android.R.layout.select_dialog_item, source);

      // The same instance is given to the listener both as owner and as host activity.
      final Activity activity = this;
      final TitledDialogBuilder builder = new TitledDialogBuilder(activity);
      builder.setAdapter(
          items, new PostponeChoiceListener(this, activity, sessionId, notificationId));
      builder.setTitle(R.string.postpone_workout_reminder_title);
      builder.setNegativeButton(
          R.string.cancel,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              activity.finish();
            }
          });
      builder.setOnDismissListener(
          new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              // finishOnDismiss will be false only if the dialog has to show the
              // custom date and time dialog
              if (finishOnDismiss) {
                activity.finish();
              }
            }
          });
      builder.show();
    } else {
      finish();
    }
  }

  /**
   * Builds a one-time schedule around customTime. It starts at midnight of that day, ends ten
   * minutes after customTime, lists the day indexes 0 to 6 and holds a single time. For example,
   * 18:45 gives start 00:00:00 that day and end 18:55.
   */
  private Schedule buildReminder(long sessionId, Calendar customTime) {
    Calendar endDate = Calendar.getInstance();
    endDate.setTime(customTime.getTime());
    // Calendar.add carries into the next day, so a customTime of 23:55 gives an end of 00:05 the
    // following day.
    endDate.add(Calendar.MINUTE, 10);

    Calendar startDate = Calendar.getInstance();
    startDate.setTime(customTime.getTime());
    startDate.set(Calendar.HOUR_OF_DAY, 0);
    startDate.set(Calendar.MINUTE, 0);
    startDate.set(Calendar.SECOND, 0);

    ArrayList<Integer> days = new ArrayList<>();
    for (int i = 0; i < 7; i++) {
      days.add(i);
    }
    ArrayList<Integer> times = new ArrayList<>();
    // combineTime returns a String that Integer.valueOf has to parse, so its result must be purely
    // numeric or this throws NumberFormatException.
    times.add(
        Integer.valueOf(
            FormatUtils.combineTime(
                customTime.get(Calendar.HOUR_OF_DAY), customTime.get(Calendar.MINUTE))));

    Schedule schedule = new Schedule();
    schedule.setSessionId(sessionId);
    schedule.setStartDate(startDate.getTime());
    schedule.setEndDate(endDate.getTime());
    schedule.setFrequency(0);
    schedule.setDays(days);
    schedule.setTimes(times);
    schedule.setEnabled(true);
    schedule.setType(1);
    return schedule;
  }

  /**
   * Sets the alarm first and inserts the schedule only when RemindersManager reports success, so a
   * failed alarm leaves nothing stored. Callers pass the host activity as context.
   */
  final void scheduleReminder(Context context, long sessionId, Calendar customTime) {
    ScheduleRepository scheduleRepository = new ScheduleRepository(context);
    Schedule schedule = buildReminder(sessionId, customTime);
    if (RemindersManager.scheduleAlarm(context, sessionId, customTime)) {
      scheduleRepository.insert(schedule);
    }
  }
}
