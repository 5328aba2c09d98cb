/*
 * Stores the picked date as a new Calendar in the date button's tag and shows it, formatted, as
 * the button label.
 */
package com.norvera.hercule;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import app.util.FormatUtils;

class DateSetListener
    implements DatePickerDialog.OnDateSetListener {
  final DatePickerClickListener clickListener;

  DateSetListener(
      DatePickerClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onDateSet(
      DatePicker view,
      int year,
      int monthOfYear,
      int dayOfMonth) {
    // The new Calendar starts from now, so its hour and minute are the current ones until
    // ConfirmClickListener overwrites them from the time button.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, year);
    c.set(Calendar.MONTH, monthOfYear);
    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    clickListener.dateButton.setTag(c);
    String result = FormatUtils.formatDayAndDate(c.getTime());
    clickListener.dateButton.setText(result);
  }
}
