/*
 * Loads the UserProfile from SettingsRepository into the form, then on save writes the edited age,
 * height, sex and goal back and closes the screen.
 */
package com.norvera.hercule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.base.BaseActivity;
import app.repository.SettingsRepository;
import app.repository.UserProfile;
import app.util.FormatUtils;

/**
 * Edits the user's age, sex, height and goal.
 */
public class YourProfileActivity extends BaseActivity {
    private SettingsRepository repository;
    private UserProfile profile;
    private EditText ageInput, heightInput;
    private RadioButton maleRadio, femaleRadio;
    private Spinner goalSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_profile);
        setTitle(R.string.title_your_profile);

        ageInput = findViewById(R.id.your_profile_age);
        heightInput = findViewById(R.id.your_profile_height);
        maleRadio = findViewById(R.id.your_profile_male);
        femaleRadio = findViewById(R.id.your_profile_female);
        goalSpinner = findViewById(R.id.your_profile_goal);

        repository = new SettingsRepository(this);
        profile = repository.load();
        ageInput.setText(String.valueOf(profile.getAge()));
        heightInput.setText(String.valueOf(profile.getHeight()));
        maleRadio.setChecked(profile.isMale());
        // The two radios start as opposites, so female is checked whenever isMale is false.
        femaleRadio.setChecked(!profile.isMale());
        // The goal is stored as the spinner position, so the stored goal values and the order of
        // the spinner entries must stay in step.
        goalSpinner.setSelection(profile.getGoal());
    }

    public void onSaveClicked(View view) {
        // What an empty or invalid field becomes is left to FormatUtils.parseIntField.
        profile.setAge(FormatUtils.parseIntField(ageInput));
        profile.setHeight(FormatUtils.parseIntField(heightInput));
        // Any state in which the male radio is unchecked is saved as female.
        profile.setSex(maleRadio.isChecked() ? UserProfile.SEX_MALE : UserProfile.SEX_FEMALE);
        profile.setGoal(goalSpinner.getSelectedItemPosition());
        repository.save(profile);
        finish();
    }
}
