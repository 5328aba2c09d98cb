/*
 * Shows a fixed help page about the workout generator under its own title; the screen keeps no
 * state and has no actions.
 */
package com.norvera.hercule;

import android.os.Bundle;

import app.base.BaseActivity;

/**
 * A page explaining the workout generator.
 */
public class WorkoutsGeneratorHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workouts_generator_help);
        setTitle(R.string.generator_help_title);
    }
}
