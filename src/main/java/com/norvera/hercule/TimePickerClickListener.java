package com.norvera.hercule;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;

import app.util.FormatUtils;

/**
 * Opens a 24-hour time picker preset from the tag. parseHours and parseMinutes split the combined
 * code back into hour and minute.
 */
class TimePickerClickListener
    implements View.OnClickListener {
  final PostponeChoiceListener postponeListener;
  final Button timeButton;

  TimePickerClickListener(
      PostponeChoiceListener postponeListener,
      Button timeButton) {
    this.postponeListener = postponeListener;
    this.timeButton = timeButton;
  }

  @Override
  public void onClick(
      View v) {
    String time = (String) timeButton.getTag();
    TimePickerDialog timePickerDialog =
        new TimePickerDialog(
            postponeListener.hostActivity,
            new TimeSetListener(this),
            FormatUtils.parseHours(time),
            FormatUtils.parseMinutes(time),
            true);
    timePickerDialog.show();
  }
}
