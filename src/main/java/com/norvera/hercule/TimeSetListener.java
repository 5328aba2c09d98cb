package com.norvera.hercule;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.FormatUtils;

class TimeSetListener
    implements TimePickerDialog.OnTimeSetListener {
  final TimePickerClickListener clickListener;

  TimeSetListener(
      TimePickerClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onTimeSet(
      TimePicker view,
      int hourOfDay,
      int minute) {
    // The tag is stored in the same combineTime format used when the dialog opened, so both
    // readers can parse it.
    String time = FormatUtils.combineTime(hourOfDay, minute);
    clickListener.timeButton.setText(FormatUtils.formatTime(time));
    clickListener.timeButton.setTag(time);
  }
}
