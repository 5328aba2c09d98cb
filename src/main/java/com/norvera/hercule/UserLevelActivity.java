/*
 * Lists the level names, numbered from 1, in a disabled single-choice list, and checks the row of
 * the level passed in the intent.
 */
package com.norvera.hercule;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.base.BaseActivity;
import app.util.Level;

/**
 * The ladder of levels, the user's current one marked.
 */
public class UserLevelActivity extends BaseActivity {
    public static final String EXTRA_LEVEL = "level";
    public static final String EXTRA_MAX_LEVEL = "max_level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_level);
        setTitle(R.string.title_user_level);

        // Without EXTRA_MAX_LEVEL, every name in Level.LEVEL_NAMES is listed.
        int maxLevel = getIntent().getIntExtra(EXTRA_MAX_LEVEL, Level.LEVEL_NAMES.length);
        String[] names = new String[maxLevel];
        for (int i = 0; i < maxLevel; i++)
            names[i] = getString(R.string.level_caps, i + 1) + " - " + getString(Level.LEVEL_NAMES[i]);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Without the level, as before the workouts are counted, nothing is marked.
        list.setItemChecked(getIntent().getIntExtra(EXTRA_LEVEL, 0) - 1, true);
        // The list is disabled so a tap cannot move the mark.
        list.setEnabled(false);
    }
}
