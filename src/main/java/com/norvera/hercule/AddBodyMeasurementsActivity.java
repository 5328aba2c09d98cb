/*
 * Edits the circumference measurements of the current day only: there is no date choice, and
 * today() gives the key used both to preload the form and to save it. onCreate fills each of the
 * 17 fields from today's stored row when one exists, formatted by
 * BodyMeasurements.formatCentimeters. onSaveClicked reads all of them back through value, updates
 * that row or inserts a new one, then closes. Every field is written on save, so an empty field is
 * stored as whatever parseFloatField gives for it.
 */
package com.norvera.hercule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import app.base.BaseActivity;
import app.repository.BodyMeasurements;
import app.repository.BodyMeasurementsRepository;
import app.util.FormatUtils;

/**
 * Records today's 17 body circumferences; measuring again the same day replaces them.
 */
public class AddBodyMeasurementsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_body_measurements);
        setTitle(R.string.title_add_body_measurements);
        // Today's stored values are shown, so saving keeps the ones left unchanged.
        BodyMeasurements stored = new BodyMeasurementsRepository(this).getByDate(today().getTimeInMillis());
        if (stored != null) {
            show(R.id.measurement_neck, stored.getNeck());
            show(R.id.measurement_shoulders, stored.getShoulders());
            show(R.id.measurement_chest, stored.getChest());
            show(R.id.measurement_biceps_left, stored.getBicepsLeft());
            show(R.id.measurement_biceps_right, stored.getBicepsRight());
            show(R.id.measurement_forearm_left, stored.getForearmLeft());
            show(R.id.measurement_forearm_right, stored.getForearmRight());
            show(R.id.measurement_wrist_left, stored.getWristLeft());
            show(R.id.measurement_wrist_right, stored.getWristRight());
            show(R.id.measurement_waist, stored.getWaist());
            show(R.id.measurement_hips, stored.getHips());
            show(R.id.measurement_thigh_left, stored.getThighLeft());
            show(R.id.measurement_thigh_right, stored.getThighRight());
            show(R.id.measurement_calf_left, stored.getCalfLeft());
            show(R.id.measurement_calf_right, stored.getCalfRight());
            show(R.id.measurement_ankle_left, stored.getAnkleLeft());
            show(R.id.measurement_ankle_right, stored.getAnkleRight());
        }
    }

    /**
     * Returns today at 00:00:00.000 in the default time zone; onCreate and onSaveClicked both use
     * it, so a save at 09:00 and another at 21:00 map to the same millis and the same row.
     */
    private static Calendar today() {
        Calendar today = Calendar.getInstance();
        // This set(...) call leaves the millisecond field untouched, which is why the next line
        // zeroes it; without that the key would carry the current millisecond and would not match
        // a stored day.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * Writes a stored value into its field as text produced by BodyMeasurements.formatCentimeters.
     */
    private void show(int id, float value) {
        ((EditText) findViewById(id)).setText(BodyMeasurements.formatCentimeters(value));
    }

    private float value(int id) {
        return FormatUtils.parseFloatField((EditText) findViewById(id));
    }

    public void onSaveClicked(View view) {
        // The day is computed again at save time, so a screen left open past midnight saves to the
        // new day even though its fields were filled from the previous one.
        Calendar today = today();
        BodyMeasurementsRepository repository = new BodyMeasurementsRepository(this);
        // The row is looked up again here, so the choice between insert and update reflects the
        // table as it is at save time.
        BodyMeasurements measurements = repository.getByDate(today.getTimeInMillis());
        boolean isNew = measurements == null;
        if (isNew) measurements = new BodyMeasurements(this);
        // setDate is also applied to an existing row, with the same midnight value that row was
        // found by.
        measurements.setDate(today.getTime());
        measurements.setNeck(value(R.id.measurement_neck));
        measurements.setShoulders(value(R.id.measurement_shoulders));
        measurements.setChest(value(R.id.measurement_chest));
        measurements.setBicepsLeft(value(R.id.measurement_biceps_left));
        measurements.setBicepsRight(value(R.id.measurement_biceps_right));
        measurements.setForearmLeft(value(R.id.measurement_forearm_left));
        measurements.setForearmRight(value(R.id.measurement_forearm_right));
        measurements.setWristLeft(value(R.id.measurement_wrist_left));
        measurements.setWristRight(value(R.id.measurement_wrist_right));
        measurements.setWaist(value(R.id.measurement_waist));
        measurements.setHips(value(R.id.measurement_hips));
        measurements.setThighLeft(value(R.id.measurement_thigh_left));
        measurements.setThighRight(value(R.id.measurement_thigh_right));
        measurements.setCalfLeft(value(R.id.measurement_calf_left));
        measurements.setCalfRight(value(R.id.measurement_calf_right));
        measurements.setAnkleLeft(value(R.id.measurement_ankle_left));
        measurements.setAnkleRight(value(R.id.measurement_ankle_right));
        if (isNew) repository.insert(measurements);
        else repository.update(measurements);
        finish();
    }
}
