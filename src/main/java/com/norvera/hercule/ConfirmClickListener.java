/*
 * Handles the OK button of the custom date-and-time dialog. It takes the date from the Calendar in
 * the date button's tag and the hour and minute parsed from the time button's tag, then schedules
 * the reminder through the owning postpone activity. Finally it cancels the originating
 * notification and closes both the dialog and the host activity.
 */
package com.norvera.hercule;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.Button;

import java.util.Calendar;

import app.util.FormatUtils;

class ConfirmClickListener
    implements DialogInterface.OnClickListener {
  final PostponeChoiceListener postponeListener;
  final Button timeButton;
  final Button dateButton;
  final NotificationManager notificationManager;

  ConfirmClickListener(
      PostponeChoiceListener postponeListener,
      Button timeButton,
      Button dateButton,
      NotificationManager notificationManager) {
    this.postponeListener = postponeListener;
    this.timeButton = timeButton;
    this.dateButton = dateButton;
    this.notificationManager = notificationManager;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    int hours = FormatUtils.parseHours((String) timeButton.getTag());
    int minutes = FormatUtils.parseMinutes((String) timeButton.getTag());

    // The tag Calendar is changed in place, so the date button's tag ends up holding the chosen
    // time too. Seconds are zeroed so the alarm lands on the minute.
    Calendar calendar = ((Calendar) dateButton.getTag());
    calendar.set(Calendar.HOUR_OF_DAY, hours);
    calendar.set(Calendar.MINUTE, minutes);
    calendar.set(Calendar.SECOND, 0);

    postponeListener.activity.scheduleReminder(
        postponeListener.hostActivity,
        postponeListener.sessionId,
        calendar);
    // Cancelling comes only after the reminder has been handed to scheduleReminder.
    notificationManager.cancel(postponeListener.notificationId);

    dialog.dismiss();
    postponeListener.hostActivity.finish();
  }
}
