/*
 * Shows the catalogue's exercises in a multiple-choice list fed by a CursorLoader, each one
 * labelled with its muscle group. Each edit of the search field restarts the loader with a new
 * LIKE filter. pickedIds keeps the choices across these reloads, and onLoadFinished puts the check
 * marks back on the rows still shown. onDoneClicked returns the ids in the order they were picked,
 * passes both superset extras through, and reports RESULT_CANCELED when nothing was picked.
 */
package com.norvera.hercule;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.norvera.hercule.database.HerculeContract;

import java.util.ArrayList;

import app.base.BaseActivity;

/**
 * Lets the user pick one or more exercises of the catalogue, listed by muscle group and filtered
 * by the search field. The result carries the picked exercise ids in "data", with the
 * "superset_type" and "superset_id" it was started with.
 */
public class AddExercisesToSessionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds the picked exercise ids in pick order; unlike the ListView's checked positions, which
     * onLoadFinished resets, this list survives every reload.
     */
    private final ArrayList<Long> pickedIds = new ArrayList<>();
    private SimpleCursorAdapter adapter;
    private ListView listView;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercises_to_session);
        setTitle(R.string.add_exercises);

        listView = findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, null,
                new String[]{"label"}, new int[]{android.R.id.text1}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked state after the click decides whether the id is added or removed;
                // the long id is boxed to a Long, so remove takes out that value rather than an
                // index.
                if (listView.isItemChecked(position)) pickedIds.add(id);
                else pickedIds.remove(id);
            }
        });

        searchInput = findViewById(R.id.add_exercises_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restarting the loader, rather than calling initLoader again, makes
                // onCreateLoader run again and read the new search text.
                LoaderManager.getInstance(AddExercisesToSessionActivity.this).restartLoader(0, null, AddExercisesToSessionActivity.this);
            }
        });
        // Loader id 0 is the same loader that the search field restarts.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    public void onDoneClicked(View view) {
        long[] ids = new long[pickedIds.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = pickedIds.get(i);
        Intent result = new Intent();
        result.putExtra("data", ids);
        // Both superset extras are echoed back unchanged; when they are absent they come back as 0
        // and -1.
        result.putExtra("superset_type", getIntent().getIntExtra("superset_type", 0));
        result.putExtra("superset_id", getIntent().getIntExtra("superset_id", -1));
        // An empty pick still returns the intent, but with RESULT_CANCELED.
        setResult(ids.length > 0 ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The label is built in SQL as the exercise name followed by its muscle group in brackets,
        // and the _id alias provides the column that SimpleCursorAdapter and getItemId rely on.
        String[] projection = {"exercises._id AS _id", "exercises.name || ' (' || muscle_groups.name || ')' AS label"};
        // The search text is wrapped in % on both sides, so any substring of a name matches and an
        // empty field matches every name; rows are sorted by muscle group, then by exercise name.
        return new CursorLoader(this, Uri.withAppendedPath(HerculeContract.MuscleGroupsContract.uri, "exercises"), projection,
                "exercises.name LIKE ?", new String[]{"%" + searchInput.getText() + "%"}, "muscle_groups.name, exercises.name");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // Positions refer to the new cursor's rows, so the old checks are cleared and rebuilt by
        // id; a picked exercise that the filter now hides stays in pickedIds with no row shown.
        listView.clearChoices();
        for (int position = 0; position < adapter.getCount(); position++) {
            listView.setItemChecked(position, pickedIds.contains(adapter.getItemId(position)));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Releases the adapter's cursor when the loader resets.
        adapter.swapCursor(null);
    }
}
