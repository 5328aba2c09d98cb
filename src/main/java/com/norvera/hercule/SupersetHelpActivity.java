/*
 * Shows a fixed help page about supersets under its own title; the screen keeps no state and has
 * no actions.
 */
package com.norvera.hercule;

import android.os.Bundle;

import app.base.BaseActivity;

/**
 * A page explaining supersets.
 */
public class SupersetHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superset_help);
        setTitle(R.string.superset_help_title);
    }
}
