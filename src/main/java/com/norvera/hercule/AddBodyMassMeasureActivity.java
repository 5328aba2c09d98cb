/*
 * Collects five body mass values for one chosen day and stores them as a single BodyComposition
 * row. onCreate sets the day to today, and setDay keeps the date field and the button label in
 * step; the date picker changes the day only through setDay. onSaveClicked first looks the day up,
 * so it either edits the existing row or inserts a new one, then marks the first-measure tip as
 * seen and closes the screen.
 */
package com.norvera.hercule;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import app.base.BaseActivity;
import app.repository.BodyComposition;
import app.repository.BodyCompositionRepository;
import app.util.FormatUtils;

/**
 * Records the weight, muscle mass, body fat, body water and bone mass of a day; a second measure
 * of the same day replaces the first.
 */
public class AddBodyMassMeasureActivity extends BaseActivity {
    /**
     * Holds the chosen day at midnight once setDay has run; getByDate is queried with its
     * millisecond value, so that value has to be the same for every save of a given day.
     */
    private final Calendar date = Calendar.getInstance();
    private Button dateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_body_mass_measure);
        setTitle(R.string.title_add_body_mass_measure);
        dateButton = findViewById(R.id.body_mass_date);
        setDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private void setDay(int year, int month, int day) {
        // clear() zeroes the hour, minute, second and millisecond before the day is set, so
        // picking the same day twice gives equal millis and therefore the same getByDate key.
        date.clear();
        date.set(year, month, day);
        dateButton.setText(FormatUtils.formatDate(date.getTime()));
    }

    public void onDateClicked(View view) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                setDay(year, month, day);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Reads a field as a float through FormatUtils.parseFloatField, which decides what an empty or
     * unreadable field becomes.
     */
    private float value(int id) {
        return FormatUtils.parseFloatField((EditText) findViewById(id));
    }

    public void onSaveClicked(View view) {
        BodyCompositionRepository repository = new BodyCompositionRepository(this);
        // A row found for the day is edited in place, and a new one is made only when none exists;
        // this is how a second save of the same day replaces the first.
        BodyComposition measure = repository.getByDate(date.getTimeInMillis());
        boolean isNew = measure == null;
        if (isNew) measure = new BodyComposition(this);
        measure.setDate(date.getTime());
        measure.setWeight(value(R.id.body_mass_weight));
        measure.setMuscleMass(value(R.id.body_mass_muscle_mass));
        measure.setBodyFat(value(R.id.body_mass_body_fat));
        measure.setBodyWater(value(R.id.body_mass_body_water));
        measure.setBoneMass(value(R.id.body_mass_bone_mass));
        if (isNew) repository.insert(measure);
        else repository.update(measure);
        // The summary's tip card asks for a first measure: once one is saved it is not shown again.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getString(R.string.preference_key__first_message_to_add_measure_cv_has_been_viewed_once_time), true).apply();
        finish();
    }
}
