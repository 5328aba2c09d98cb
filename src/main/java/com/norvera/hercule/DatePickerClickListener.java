/*
 * Opens a date picker when the date button is clicked, preset to the date held in the button's
 * Calendar tag. The picked date comes back through a DateSetListener, which rewrites that tag and
 * the button label.
 */
package com.norvera.hercule;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

class DatePickerClickListener
    implements View.OnClickListener {
  final PostponeChoiceListener postponeListener;
  final Button dateButton;
  final Calendar baseTime;

  DatePickerClickListener(
      PostponeChoiceListener postponeListener,
      Button dateButton,
      Calendar baseTime) {
    this.postponeListener = postponeListener;
    this.dateButton = dateButton;
    this.baseTime = baseTime;
  }

  @Override
  public void onClick(
      View v) {
    Calendar calendar = (Calendar) dateButton.getTag();
    DatePickerDialog datePickerDialog =
        new DatePickerDialog(
            postponeListener.hostActivity,
            new DateSetListener(this),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
    // setMinDate takes epoch milliseconds, hence Calendar to Date to long. Days before baseTime,
    // the moment the custom dialog was built, cannot be picked.
    datePickerDialog.getDatePicker().setMinDate(baseTime.getTime().getTime());
    datePickerDialog.show();
  }
}
