/*
 * Lists the sets saved for one session on one date, queried straight from the performances
 * provider in position order and turned into rows by SessionExerciseRepository.fromCursor. The
 * session id, the date and the name come from the intent, and refresh rebuilds the title and the
 * list from the current date field. Changing the date moves the stored rows through
 * HerculeLoaders, notifies the history list, then makes the new date current and refreshes.
 */
package com.norvera.hercule;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import com.norvera.hercule.database.HerculeContract;
import com.norvera.hercule.database.HerculeLoaders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.base.BaseActivity;
import app.summary.SessionsListFragment;
import app.repository.SessionExercise;
import app.repository.SessionExerciseRepository;
import app.util.FormatUtils;

/**
 * The sets done in one workout on one date; the date can be changed.
 */
public class SessionPerformancesActivity extends BaseActivity {
    /**
     * date is the exact stored millis, time of day included, and the query matches it by equality,
     * so it must equal the value saved with the rows.
     */
    private long date, sessionId;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_performances);
        // Any missing extra falls back to 0, and the list then shows whatever matches that value.
        date = getIntent().getLongExtra("date", 0);
        sessionId = getIntent().getLongExtra("id_session", 0);
        name = getIntent().getStringExtra("name");
        refresh();
    }

    private void refresh() {
        setTitle(name + " - " + FormatUtils.formatDateTime(new Date(date)));
        ArrayList<String> rows = new ArrayList<>();
        SessionExerciseRepository repository = new SessionExerciseRepository(this);
        // The cursor is closed by try-with-resources, and a null cursor leaves the list empty.
        try (Cursor cursor = getContentResolver().query(HerculeContract.PerformancesContract.uri, null,
                "id_session = ? AND date = ?", new String[]{String.valueOf(sessionId), String.valueOf(date)}, "position")) {
            while (cursor != null && cursor.moveToNext()) {
                SessionExercise done = repository.fromCursor(cursor);
                rows.add(done.getName() + " : " + done.getRepsDone() + " @ " + FormatUtils.joinValues(done.getLoads()));
            }
        }
        ((ListView) findViewById(android.R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    public void onChangeDateClicked(View view) {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the session's current day.
        calendar.setTimeInMillis(date);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // The time of day stays, only the day changes.
                calendar.set(year, month, day);
                // The old date field still holds the previous value here and serves as the key of
                // the rows to move; it is overwritten only after the update.
                HerculeLoaders.updateSessionDate(sessionId, date, calendar.getTimeInMillis());
                // The update bypasses the provider, so the history list is told here.
                getContentResolver().notifyChange(SessionsListFragment.sessionsUri, null);
                date = calendar.getTimeInMillis();
                // refresh then queries with the new date, so the list shows the rows just moved.
                refresh();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
