/*
 * Takes the finished SessionProgress from the SESSION_DONE extra, builds a SessionDay report from
 * it, and shows the session's name, its duration and each exercise with its reps.
 * saveButtonClicked copies the edited note into the session and builds the report again so that it
 * carries the note. It then writes the exercises through SessionExerciseRepository and the
 * session's id, date and note through WorkoutSessionDao.
 */
package com.norvera.hercule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.repository.SessionDay;
import app.repository.SessionExercise;
import app.repository.SessionExerciseRepository;
import app.repository.SessionProgress;
import app.repository.WorkoutSession;
import app.repository.WorkoutSessionDao;
import app.util.FormatUtils;

/**
 * Shown once a workout is over: its name, duration and the exercises done, with a note to add.
 * Saving stores the performances and the note.
 */
public class EndOfSessionActivity extends BaseActivity {
    private SessionProgress session;
    private EditText noteInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_session);

        session = (SessionProgress) getIntent().getSerializableExtra("SESSION_DONE");
        // The context is not serialized with the session.
        session.setContext(this);
        SessionDay report = session.buildReport();

        ((TextView) findViewById(R.id.end_session_name)).setText(session.getSessionName());
        // The duration is read from the first exercise of the report; a report with no exercises
        // shows 0.
        int duration = report.getExercises().isEmpty() ? 0 : report.getExercises().get(0).getSessionDuration();
        ((TextView) findViewById(R.id.end_session_duration)).setText(FormatUtils.formatDuration(duration));

        LinearLayout exercisesLayout = findViewById(R.id.end_session_exercises);
        for (SessionExercise exercise : report.getExercises()) {
            TextView row = new TextView(this);
            row.setText(exercise.getName() + " : " + exercise.getRepsDone());
            exercisesLayout.addView(row);
        }

        noteInput = findViewById(R.id.end_session_note);
        // The note field is prefilled with the session's current notes.
        noteInput.setText(session.getNotes());
    }

    public void saveButtonClicked(View view) {
        session.setSessionNote(noteInput.getText().toString());
        // A fresh report is built after setSessionNote, so the note it carries is the edited text.
        SessionDay report = session.buildReport();
        new SessionExerciseRepository(this).insertAll(report);
        new WorkoutSessionDao(this).save(new WorkoutSession(session.getSessionId(), report.getDate(), report.getNote()));
        finish();
    }
}
