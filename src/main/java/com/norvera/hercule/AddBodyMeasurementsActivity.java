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
    }

    private float value(int id) {
        return FormatUtils.parseFloatField((EditText) findViewById(id));
    }

    public void onSaveClicked(View view) {
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        BodyMeasurementsRepository repository = new BodyMeasurementsRepository(this);
        BodyMeasurements measurements = repository.getByDate(today.getTimeInMillis());
        boolean isNew = measurements == null;
        if (isNew) measurements = new BodyMeasurements(this);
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
