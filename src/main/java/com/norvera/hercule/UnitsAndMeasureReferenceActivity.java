/*
 * Edits two kinds of UserProfile setting kept by SettingsRepository: a percent-or-weight flag for
 * each of four body composition values, and the id of the reference BodyComposition measure. Each
 * checkbox change writes all four flags and saves the profile at once. Picking a measure in the
 * dialog saves its id and relabels the button. An intent flag can open that dialog as soon as the
 * screen starts.
 */
package com.norvera.hercule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.adapters.BodyCompositionAdapter;
import app.base.BaseActivity;
import app.dialog.TitledDialogBuilder;
import app.repository.BodyComposition;
import app.repository.BodyCompositionRepository;
import app.repository.SettingsRepository;
import app.repository.UserProfile;
import app.util.FormatUtils;

/**
 * Whether muscle mass, body fat, body water and bone mass are noted in percent or as a weight, and
 * the body mass measure that the latest one is compared with.
 */
public class UnitsAndMeasureReferenceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private SettingsRepository settings;
    private UserProfile profile;
    private BodyCompositionRepository measures;
    private CheckBox muscleMassPercent, bodyFatPercent, bodyWaterPercent, boneMassPercent;
    private Button referenceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units_and_measure_reference);
        setTitle(R.string.title_units_and_measure_reference);

        settings = new SettingsRepository(this);
        profile = settings.load();
        measures = new BodyCompositionRepository(this);
        muscleMassPercent = findViewById(R.id.units_muscle_mass_percent);
        bodyFatPercent = findViewById(R.id.units_body_fat_percent);
        bodyWaterPercent = findViewById(R.id.units_body_water_percent);
        boneMassPercent = findViewById(R.id.units_bone_mass_percent);
        referenceButton = findViewById(R.id.units_reference_button);

        // The boxes are set before the listener is attached, so filling them from the profile
        // triggers no save.
        muscleMassPercent.setChecked(profile.isMuscleMassUnitPercent());
        bodyFatPercent.setChecked(profile.isBodyFatUnitPercent());
        bodyWaterPercent.setChecked(profile.isBodyWaterUnitPercent());
        boneMassPercent.setChecked(profile.isBoneMassUnitPercent());
        for (CheckBox box : new CheckBox[]{muscleMassPercent, bodyFatPercent, bodyWaterPercent, boneMassPercent})
            box.setOnCheckedChangeListener(this);
        showReference();

        // This runs after showReference and after the listeners are attached, so the dialog opens
        // over a fully set-up screen.
        if (getIntent().getBooleanExtra("open_reference_measure_immediately", false))
            onReferenceClicked(referenceButton);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // All four flags are written from the boxes, not only the one that changed, and a checked
        // box is stored as 1 and an unchecked one as 0.
        profile.setMuscleMassUnit(muscleMassPercent.isChecked() ? 1 : 0);
        profile.setBodyFatUnit(bodyFatPercent.isChecked() ? 1 : 0);
        profile.setBodyWaterUnit(bodyWaterPercent.isChecked() ? 1 : 0);
        profile.setBoneMassUnit(boneMassPercent.isChecked() ? 1 : 0);
        settings.save(profile);
    }

    private void showReference() {
        // When getById finds no measure for the stored id, the button shows the prompt to choose
        // one.
        BodyComposition reference = measures.getById(profile.getUserBodyMassReferenceId());
        referenceButton.setText(reference == null ? getString(R.string.choose_reference_measure)
                : FormatUtils.formatDate(reference.getDate()) + " - " + reference.formatWeightWithUnit());
    }

    public void onReferenceClicked(View view) {
        // No columns are mapped through the from and to arrays, so each row shows whatever
        // BodyCompositionAdapter draws for the measures returned by queryAll.
        final BodyCompositionAdapter adapter = new BodyCompositionAdapter(this, android.R.layout.simple_list_item_1,
                measures.queryAll(), new String[]{}, new int[]{}, 0);
        TitledDialogBuilder builder = new TitledDialogBuilder(this);
        builder.setTitle(R.string.choose_reference_measure);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getItemId gives the row id of the tapped measure, which becomes the new
                // reference and is saved at once.
                profile.setUserBodyMassReferenceId(adapter.getItemId(which));
                settings.save(profile);
                showReference();
            }
        });
        // Cancel only closes the dialog and leaves the stored reference as it was.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
