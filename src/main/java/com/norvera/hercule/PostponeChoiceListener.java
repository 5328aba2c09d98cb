/*
 * Handles a tap on a postpone option. Indexes 0 to 3 shift the current time by 15 minutes, 30
 * minutes, 1 hour or 2 hours, schedule the reminder through the owning activity and cancel the
 * notification. Any higher index builds the custom date-and-time dialog instead. That dialog's
 * date and time buttons open pickers, and its OK, cancel and dismiss handlers are listener classes
 * that read this object's fields.
 */
package com.norvera.hercule;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import app.dialog.TitledDialogBuilder;
import app.util.FormatUtils;

/**
 * Class that represents an {@link android.content.DialogInterface.OnClickListener} that schedule a
 * reminder based on the user choice and cancels its notification
 */
class PostponeChoiceListener implements DialogInterface.OnClickListener {
  /**
   * These fields are shared with the custom dialog's helper listeners. activity supplies
   * scheduleReminder, finishOnDismiss, the inflater and resources, and hostActivity supplies the
   * context for dialogs and finish().
   */
  final FloatingDialogToPostponeWorkoutActivity activity;
  final Activity hostActivity;
  final long sessionId;
  final int notificationId;

  PostponeChoiceListener(
      FloatingDialogToPostponeWorkoutActivity owner,
      Activity hostActivity,
      long sessionId,
      int notificationId) {
    this.activity = owner;
    this.hostActivity = hostActivity;
    this.sessionId = sessionId;
    this.notificationId = notificationId;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Starts from the current time before the offset is added. For example, at 14:52:37 option 1
    // gives 15:22:37, and seconds are then zeroed to 15:22:00.
    Calendar c = Calendar.getInstance();
    NotificationManager notificationManager =
        (NotificationManager) hostActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    switch (which) {
      case 0: // 15 minutes
        c.add(Calendar.MINUTE, 15);
        break;
      case 1: // 30 minutes
        c.add(Calendar.MINUTE, 30);
        break;
      case 2: // 1 hour
        c.add(Calendar.HOUR_OF_DAY, 1);
        break;
      case 3: // 2 hours
        c.add(Calendar.HOUR_OF_DAY, 2);
        break;
      default: // Custom time : show dialog
        // Dismissing the first dialog must not finish the activity; the custom dialog does it
        activity.finishOnDismiss = false;

        // Get the calendar object
        final Calendar calendar = Calendar.getInstance();
        // Build custom dialog, that will get date and time from user
        View view =
            activity.getLayoutInflater().inflate(R.layout.dialog_set_date_and_time_to_snooze, null);
        // The buttons' tags hold the dialog's working state. The date button holds a Calendar and
        // the time button a combineTime string; the pickers update them and ConfirmClickListener
        // reads them on OK.
        final Button setDateButton = view.findViewById(R.id.date);
        final Button setTimeButton = view.findViewById(R.id.time);
        // Date
        setDateButton.setTag(calendar);
        setDateButton.setText(
            FormatUtils.formatDayAndDate(((Calendar) setDateButton.getTag()).getTime()));
        // baseTime is this same Calendar, so the earliest pickable date is the moment this dialog
        // was built.
        setDateButton.setOnClickListener(
            new DatePickerClickListener(this, setDateButton, calendar));
        // Time
        String timeFormat24Hours =
            FormatUtils.combineTime(
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        setTimeButton.setTag(timeFormat24Hours);
        setTimeButton.setText(FormatUtils.formatTime(timeFormat24Hours));
        setTimeButton.setOnClickListener(new TimePickerClickListener(this, setTimeButton));

        TitledDialogBuilder customTimeDialog = new TitledDialogBuilder(hostActivity);
        // Index 4 of the option labels, the custom entry, is reused as the title, so the array
        // needs at least five entries.
        customTimeDialog.setTitle(activity.getResources().getStringArray(R.array.postpone_reminder_values)[4]);
        customTimeDialog.setView(view);
        customTimeDialog.setPositiveButton(
            android.R.string.ok,
            new ConfirmClickListener(this, setTimeButton, setDateButton, notificationManager));
        customTimeDialog.setNegativeButton(
            R.string.cancel,
            new CancelClickListener(this));
        customTimeDialog.setOnDismissListener(
            new DismissListener(this));

        customTimeDialog.show();
        // Returning skips the scheduling below; for a custom time, scheduling happens only when
        // ConfirmClickListener runs on OK.
        return;
    }
    // Only SECOND is cleared; milliseconds keep the current value.
    c.set(Calendar.SECOND, 0); // In order to set the right alarm time
    activity.scheduleReminder(hostActivity, sessionId, c);
    notificationManager.cancel(notificationId);
  }
}
