/*
 * Shows the exercises of one session in a drag-sortable list and keeps an estimated total session
 * time under it. onCreate reads the session id from the "_id" extra, and that id drives the list
 * loader, the title and every child screen this activity opens. Loader 1 fills the adapter and
 * rebuilds sessionExercises, which the total-time loop and the e-mail share both use. Adding
 * exercises returns through request code 0 and editing the session through request code 1, both
 * handled in onActivityResult. A long press starts a contextual mode that switches the list to
 * multiple choice for deletion, and ending that mode restores the list.
 */
package com.norvera.hercule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.norvera.hercule.database.HerculeContract;
import com.mobeta.android.dslv.DragSortListView;

import app.base.BaseActivity;

import app.adapters.ExerciseSessionAdapter;

import app.repository.SessionExerciseData;
import app.repository.SessionExerciseDao;
import app.repository.SessionDao;

import app.dialog.TitledDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import app.util.FormatUtils;
import app.util.SetExporter;

import helpers.ActivityHelper;

/**
 * One instance serves as the loader callbacks, the action-mode callback and the list's click and
 * long-click listeners, so all of these calls land on the same fields.
 */
public class ConfigureSessionActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ActionMode.Callback, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

        /**
         * Set to this in onCreate so that anonymous listeners, where this means the listener, can
         * still reach the activity.
         */
        private Context context;
        /**
         * Long.MIN_VALUE marks "no id yet" and is also the default used when the "_id" extra is
         * missing. The loader URI, the add-exercises intent and the edit intent all read this
         * value.
         */
        private long sessionId = Long.MIN_VALUE;
        private TextView emptyView;
        private TextView totalTimeView;
        private DragSortListView listView;
        private View emptyContainer;
        /**
         * Null until the first load finishes, then replaced by a new list on every load. It holds
         * every row of the cursor, enabled or not, in position order.
         */
        private ArrayList<SessionExerciseData> sessionExercises;
        private ExerciseSessionAdapter exerciseAdapter;
        /**
         * Non-null only while the contextual delete mode is running. onItemLongClick checks it so
         * that a second mode is never started, and onDestroyActionMode clears it.
         */
        private ActionMode actionMode = null;
        /**
         * Appended after the five id, set and position columns in onCreateLoader to form the
         * loader projection.
         */
        private static final String[] SESSION_EXERCISE_COLUMNS = {
                "name",
                "description",
                "nb_reps",
                "loads",
                "rest_time_between_sets",
                "rest_time_end_of_exercise",
                "type",
                "countdown",
                "id_superset",
                "superset_type",
                "superset_countdown"
        };


        /**
         * Retourne le nom de la séance
         */
        private String getSessionName() {
                // Builds a new DAO and reads the session from storage on each call. It needs
                // context and sessionId, so onCreate sets both before calling it.
                return new SessionDao(context).getSession(sessionId).getName();
        }

        /**
         * Rétablit l'état d'origine de la liste
         */
        private void resetListState() {
                // Clears the checks before switching back to CHOICE_MODE_NONE so no row stays
                // checked. It then turns drag back on, which onCreateActionMode turned off, and
                // notifies the adapter so the rows are redrawn in the normal state.
                listView.clearChoices();
                listView.setDragEnabled(true);
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                exerciseAdapter.notifyDataSetChanged();
        }

        /**
         * Met à jour le titre de la barre d'action
         */
        private void setActionBarTitle(String title) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        actionBar.setTitle(title);
                }
        }

        /**
         * Opened on the floating button and, once, from onCreate for a newly created session. The
         * normal and superset buttons both end in startAddExercises and then close the dialog. The
         * help button opens SupersetHelpActivity and leaves the dialog open.
         */
        private void showAddExercisesDialog() {

                // On affiche une alerte pour choisir le type d'exercice à ajouter
                View view = getLayoutInflater().inflate(R.layout.dialog_add_first_exercise, null);
                TitledDialogBuilder dialogBuilder = new TitledDialogBuilder(context);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setView(view);
                dialogBuilder.setTitle(R.string.add_exercises);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                view.findViewById(R.id.dialog_add_first_exercise_supersetHelp_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                Intent intent = new Intent(context, SupersetHelpActivity.class);
                                startActivity(intent);
                        }
                });
                // The dialog is created before the two start buttons get their listeners, because
                // those listeners capture it as a final local so they can dismiss it.
                final AlertDialog alertDialog = dialogBuilder.create();
                view.findViewById(R.id.dialog_add_first_exercise_normal_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                startAddExercises(0);
                                if (alertDialog != null) {
                                        alertDialog.dismiss();
                                }
                        }
                });
                view.findViewById(R.id.dialog_add_first_exercise_superset_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                startAddExercises(1);
                                if (alertDialog != null) {
                                        alertDialog.dismiss();
                                }
                        }
                });
                alertDialog.show();
        }

        /**
         * Initialise l'activité qui ajoute des exercices
         *
         * @param supersetType 0 Exercice seul
         *                     1 Premier exercice d'un superset
         */
        private void startAddExercises(int supersetType) {
                // Request code 0 sends the result to the first case of onActivityResult. The
                // session id and the superset type (0 or 1) travel as extras.
                Intent intent = new Intent(this, AddExercisesToSessionActivity.class);
                intent.putExtra("_id", sessionId);
                intent.putExtra("superset_type", supersetType);
                startActivityForResult(intent, 0);
        }

        /**
         * Calls actionMode directly, so it may only run while a contextual mode exists. Its two
         * callers are the long press, right after the mode starts, and item clicks in
         * multiple-choice mode.
         */
        private void updateSelectionTitle(int selectionCount) {
                actionMode.setTitle(getResources().getString(R.string.selected_exercises_count, selectionCount));
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                        // Every checked row is queued for deletion, and the queue is committed
                        // once with flushOperations. finish() then leads to onDestroyActionMode,
                        // which resets the list.
                        case R.id.menu_contextual_action_delete:
                                SessionExerciseDao repository = new SessionExerciseDao(this);
                                long[] checkedItemIds = listView.getCheckedItemIds();
                                for (long id : checkedItemIds) {
                                        repository.queueDelete(id);
                                }
                                repository.flushOperations();
                                mode.finish();
                                return true;
                }
                // Any other contextual item is not handled here and returns false.
                return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                // Request code 0 comes from startAddExercises and request code 1 comes from the
                // edit and rename menu items.
                switch (requestCode) {
                        case 0:
                                if (resultCode == RESULT_OK) {
                                        // On met à jour la liste
                                        long[] ids = data.getLongArrayExtra("data");
                                        // The result holds the chosen exercise ids under "data".
                                        // The superset type defaults to 0 and the superset id
                                        // defaults to -1 when they are absent.
                                        int supersetType = data.getIntExtra(
                                                "superset_type",
                                                0);
                                        int supersetId = data.getIntExtra(
                                                "superset_id",
                                                -1);

                                        SessionExerciseDao repository =
                                                new SessionExerciseDao(context);
                                        // The row count is taken before the insert, so the later
                                        // scroll aims just past the old end of the list. With 5
                                        // rows it scrolls to position 7, bounded by position 6.
                                        final int count = exerciseAdapter.getCount();

                                        // A true result from addExercisesToSession shows how many
                                        // exercises were added and schedules the scroll. A false
                                        // result shows only an error snackbar.
                                        if (repository.addExercisesToSession(
                                                sessionId, ids, supersetType, supersetId)) {
                                                ActivityHelper.onActionDone(
                                                        this, 1000);
                                                Snackbar.make(listView,
                                                        getResources().getString(R.string.added_exercises, ids.length),
                                                        Snackbar.LENGTH_SHORT).show();
                                                // The scroll is posted on the list with a 500 ms
                                                // delay, so it runs after this callback has
                                                // returned.
                                                listView.postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                                listView.smoothScrollToPosition(count + 2, count + 1);
                                                        }
                                                }, 500);
                                        } else {
                                                Snackbar.make(listView, R.string.error_add_exercice, Snackbar.LENGTH_SHORT).show();
                                        }
                                }

                                break;
                        case 1:
                                if (resultCode == RESULT_OK) {
                                        Snackbar.make(listView, R.string.edit_session_ok, Snackbar.LENGTH_SHORT).show();
                                        // The name returned by the edit screen is used when
                                        // present. Otherwise the name is read again from storage
                                        // through getSessionName.
                                        String name = null;
                                        if (data != null) {
                                                name = data.getStringExtra(AddOrEditSessionActivity.EXTRA_SESSION_NAME);
                                        }

                                        if (name != null) {
                                                setActionBarTitle(name);
                                        } else {
                                                setActionBarTitle(getSessionName());
                                        }
                                } else if (resultCode == 2) {
                                        // Result code 2 from the edit screen shows an error. Any
                                        // other code, such as a cancel, shows nothing.
                                        Snackbar.make(listView, R.string.add_session_error,
                                                Snackbar.LENGTH_SHORT).show();
                                }
                                break;
                }
        }

        @Override
        public void onBackPressed() {
                // onNavigation runs before the framework closes the activity. The home menu item
                // and onCreate, when there are no extras, also come through here.
                ActivityHelper.onNavigation(this);
                super.onBackPressed();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_configure_session);
                // This must be set before getSessionName runs below, because that method builds
                // its DAO from context.
                context = this;

                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        actionBar.setSubtitle(R.string.tap_for_configure_session);
                }

                // On récupère l'_id
                final Bundle inputArgs = getIntent().getExtras();

                // Without extras the activity leaves and returns before any view, adapter or
                // loader is set up, so none of those fields are initialised on this path.
                if (inputArgs == null) {
                        onBackPressed();
                        return;
                }

                // A missing "_id" leaves the Long.MIN_VALUE sentinel in place.
                sessionId = inputArgs.getLong("_id", Long.MIN_VALUE);

                setActionBarTitle(getSessionName());

                emptyView = (TextView) findViewById(android.R.id.empty);
                emptyContainer = findViewById(R.id.activity_configure_session_emptyContainer);
                totalTimeView = (TextView) findViewById(R.id.activity_configure_session_total_time_display);
                listView = (DragSortListView) findViewById(android.R.id.list);

                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);

                // The adapter starts with a null cursor and receives rows when loader 1 finishes.
                exerciseAdapter = new ExerciseSessionAdapter(this,
                        this, listView, null, false, sessionId);
                listView.setAdapter(exerciseAdapter);

                // Loader id 1 matches the case 1 branches in onCreateLoader, onLoadFinished and
                // onLoaderReset. Any other id would produce a null loader.
                LoaderManager.getInstance(this).initLoader(1, null, this);
                // The "session_newly_created" extra opens the add dialog at once. Without it the
                // list opens with no dialog.
                if (inputArgs.getBoolean("session_newly_created", false)) {
                        showAddExercisesDialog();
                }
                ActivityHelper.onNavigation(this);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_action_contextual_activate_delete, menu);
                // Multiple choice lets taps toggle checks while the mode is active, and drag is
                // turned off so rows cannot be moved while they are being selected. resetListState
                // undoes both settings.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setDragEnabled(false);
                return true;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                Loader<Cursor> loader = null;
                String[] projection;
                // The projection is the five id, set and position columns followed by the eleven
                // in SESSION_EXERCISE_COLUMNS. The _id column is qualified with the table name.
                projection = FormatUtils.concatArrays(
                        new String[]{"session_exercises._id", "id_exercise", "id_session", "nb_sets", "position"},
                        SESSION_EXERCISE_COLUMNS);

                switch (id) {
                        case 1:
                                // Rows come back sorted by position. The URI is the contract URI
                                // with "id_session/" and the session id appended, so for id 12 it
                                // ends in "id_session/12".
                                String sortOrder = "position";
                                Uri uri = Uri.withAppendedPath(HerculeContract.SessionExercisesContract.uri,
                                        "id_session/" + sessionId);
                                loader = new CursorLoader(this, uri,
                                        projection, null, null, sortOrder);
                                break;
                }
                // Any id other than 1 returns null.
                return loader;
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                super.onCreateOptionsMenu(menu);

                // On inscrit notre  menu dans le menu de l'action bar
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_configure_session, menu);

                return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field lets the next long press start a new mode. resetListState
                // then puts the list back into normal mode.
                actionMode = null;
                resetListState();
        }

        /**
         * Opens the same add dialog that onCreate shows for a new session.
         */
        public void onFabClicked(View view) {
                showAddExercisesDialog();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice mode decides what a tap means. In NONE the tap opens the exercise
                // editor, and in MULTIPLE it toggles the row's selection for deletion.
                switch (listView.getChoiceMode()) {
                        case ListView.CHOICE_MODE_NONE:
                                // Si on est en mode NORMAL, on lance l'activité pour configurer l'exercice
                                Intent intent = new Intent(this, ConfigureExerciseActivity.class);
                                // The editor receives the tapped row's id and the ids of every row
                                // in display order.
                                intent.putExtra("_id", id);
                                intent.putExtra("session_exercises_ids_list", getExerciseIds());
                                startActivity(intent);
                                break;
                        case ListView.CHOICE_MODE_MULTIPLE:
                                // Si on est en mode SUPPRESSION, si des exercices sont sélectionnés on met
                                // à jour le titre de la barre d'action, sinon on sort du mode contextuel
                                long[] checkedIds = listView.getCheckedItemIds();
                                int selectionCount = checkedIds.length;
                                boolean isSelected = selectionCount > 0;

                                if (isSelected) {
                                        updateSelectionTitle(selectionCount);
                                } else {
                                        // When the tap unchecks the last row the mode is finished,
                                        // which calls onDestroyActionMode and restores the list.
                                        actionMode.finish();
                                }
                                break;
                }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // On active le mode contextuel
                if (actionMode == null) {
                        // The mode must start first, because starting it runs onCreateActionMode,
                        // which switches the list to CHOICE_MODE_MULTIPLE. ListView ignores
                        // setItemChecked while in CHOICE_MODE_NONE. Returning true consumes the
                        // long press, so no click follows it.
                        actionMode = startSupportActionMode(this);
                        listView.setItemChecked(position, true);
                        updateSelectionTitle(listView.getCheckedItemIds().length);
                }
                return true;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                switch (loader.getId()) {
                        case 1:
                                // Setting the adapter's cursor to null stops it from using the
                                // cursor the loader is about to release.
                                exerciseAdapter.swapCursor(null);
                                break;
                }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                        case android.R.id.home:
                                // The home button takes the same path as the back button. Because
                                // this case breaks instead of returning, the item is then also
                                // passed to super.
                                onBackPressed();
                                break;
                        case R.id.menu_configure_session_action_edit:
                        // Edit and rename open the same screen with request code 1, and its result
                        // is handled in the second case of onActivityResult.
                        case R.id.menu_configure_session_action_rename:
                                Intent editIntent = new Intent(context, AddOrEditSessionActivity.class);

                                editIntent.putExtra("_id", sessionId);
                                startActivityForResult(editIntent, 1);
                                return true;

                        case R.id.menu_configure_session_action_collapse_expand:
                                // Switches the adapter between reorder mode and normal mode and
                                // swaps the menu icon to match. The list is then refreshed so the
                                // rows take on the new layout.
                                if (exerciseAdapter.isReordering()) {
                                        exerciseAdapter.endReorder();
                                        item.setIcon(R.drawable.ic_collapse);
                                } else {
                                        exerciseAdapter.beginReorder();
                                        item.setIcon(R.drawable.ic_expand);
                                }
                                exerciseAdapter.notifyDataSetChanged();
                                break;
                        case R.id.menu_configure_session_share_this_workout_button:
                                TitledDialogBuilder dialogBuilder = new TitledDialogBuilder(context);
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle(R.string.menu_configure_session_action_send_to_session);
                                dialogBuilder.setMessage(R.string.create_email_to_send_to_founder_dialog_message);
                                // On confirmation, builds a send intent whose text is the export
                                // of sessionExercises. The recipient is the address saved in
                                // preferences, or an empty string when none is saved.
                                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                // On génère l'intent approprié pour partager le plan de séance par e-mail
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                SetExporter exporter = new SetExporter(context);
                                                intent.setType(exporter.getMimeType());
                                                intent.putExtra(Intent.EXTRA_TEXT, exporter.buildExportText(sessionExercises));
                                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_configure_session_action_send_to_session));
                                                String emailAddress = PreferenceManager.getDefaultSharedPreferences(context).
                                                        getString(getString(R.string.settings_email_address_key), "");
                                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

                                                PackageManager packageManager = getPackageManager();
                                                // Starting an activity with an intent that no app
                                                // can handle throws ActivityNotFoundException, so at
                                                // least one handler is required before
                                                // startActivity. With none, a snackbar is shown
                                                // instead.
                                                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                                                boolean isIntentSafe = activities.size() > 0;

                                                if (isIntentSafe) {
                                                        ActivityHelper.onShare();
                                                        startActivity(intent);
                                                } else {
                                                        Snackbar.make(listView, R.string.no_email_app, Snackbar.LENGTH_LONG).show();
                                                }
                                        }
                                });
                                dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                        }
                                });
                                dialogBuilder.show();
                                return true;
                }

                // Items that were not handled, and the home item after it breaks, reach the
                // superclass.
                return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the contextual menu did not change.
                return false;
        }

        /**
         * Retourne les _id de toutes les SessionExercises
         */
        public long[] getExerciseIds() {
                // The ids are in display order, one per adapter row. An empty list gives an empty
                // array.
                long[] exerciseIds = new long[listView.getCount()];
                for (int i = 0; i < exerciseIds.length; i++) {
                        exerciseIds[i] = listView.getItemIdAtPosition(i);
                }
                return exerciseIds;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                switch (loader.getId()) {
                        case 1:
                                // The adapter gets the cursor first. The same cursor is then read
                                // again to rebuild sessionExercises.
                                exerciseAdapter.swapCursor(cursor);

                                if (cursor != null) {
                                        // Rewinds to before the first row so the while loop reads
                                        // every row, wherever the cursor was left before.
                                        cursor.moveToPosition(-1);
                                        sessionExercises = new ArrayList<>();
                                        SessionExerciseDao repository = new SessionExerciseDao(context);
                                        while (cursor.moveToNext()) {
                                                sessionExercises.add(repository.fromCursor(cursor));
                                        }

                                }

                                // No cursor or zero rows shows the empty message and hides the list and total.
                                // Otherwise the total duration is computed.
                                if (cursor != null && cursor.getCount() > 0) {
                                        // With at least one row the message is hidden, the list
                                        // and its footer are shown, and the total is worked out.
                                        emptyView.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        emptyContainer.setVisibility(View.VISIBLE);

                                        // Calcul du temps total de la séance
                                        int totalTime = 0; // En secondes
                                        // Rules of the total: disabled exercises add nothing. A
                                        // normal exercise adds its work time, its rest times when
                                        // it has more than one set, and its end rest. A superset
                                        // member adds only its work time, and only when not
                                        // chained. A superset's rest and end rest are added once,
                                        // when the group ends. The group ends when the next
                                        // enabled exercise has another superset id, when a normal
                                        // exercise follows, or at the end of the list. The values
                                        // used are those of the last member seen, since this
                                        // variable is reassigned on every member.
                                        SessionExerciseData supersetFirstExercise = null;
                                        for (SessionExerciseData sessionExercise : sessionExercises) {
                                                if (sessionExercise.isSelected()) {
                                                        int nbSets = sessionExercise.getNbSets();
                                                        if (sessionExercise.isInSuperset()) {
                                                                // A timed member adds countdown × sets, so a
                                                                // countdown of 30 with 3 sets adds 90 s. A member
                                                                // that is not timed adds its reps sum × 3.
                                                                if (!sessionExercise.isSuperset()) {
                                                                        if (sessionExercise.isTimed()) {
                                                                                // Temps = durée d'une série X nombre de séries
                                                                                totalTime += sessionExercise.getCountdown() * nbSets;
                                                                        } else {
                                                                                // Temps = 3 secondes X nombre de répétitions
                                                                                totalTime += FormatUtils.sumDashed(sessionExercise.getNbReps()) * 3;
                                                                        }
                                                                }

                                                                // A null value means no group is open yet, so
                                                                // meeting the first superset member ends nothing.
                                                                if (supersetFirstExercise != null &&
                                                                        sessionExercise.getSupersetId() != supersetFirstExercise.getSupersetId()) {

                                                                        // A chained superset adds its superset countdown
                                                                        // once. Otherwise it adds (sets − 1) × the first
                                                                        // rest value: 4 sets with 90 s rest give 270 s. The
                                                                        // end rest is added in both cases.
                                                                        if (supersetFirstExercise.isSuperset()) {
                                                                                int supersetCountdown = supersetFirstExercise.getSupersetCountdown();
                                                                                totalTime += supersetCountdown;
                                                                        } else {
                                                                                // The first per-set rest is stored as text and
                                                                                // parsed here. ConfigureSupersetActivity.onPause
                                                                                // always writes at least one value into that string.
                                                                                int restTimeBTWSets = Integer.valueOf(supersetFirstExercise.getRestTimeAt(0));
                                                                                totalTime += (supersetFirstExercise.getNbSets() - 1) * restTimeBTWSets;
                                                                        }
                                                                        totalTime += supersetFirstExercise.getRestTimeEndOfExercise();
                                                                }
                                                                supersetFirstExercise = sessionExercise;
                                                        } else {
                                                                // A one-set exercise has no gap between sets, so its
                                                                // rest string is not counted.
                                                                if (nbSets > 1)
                                                                        totalTime += FormatUtils.sumDashed(sessionExercise.getRestTimeBetweenSets());

                                                                if (sessionExercise.isTimed()) {
                                                                        // Temps = durée d'une série X nombre de séries
                                                                        totalTime += sessionExercise.getCountdown() * nbSets;
                                                                } else {
                                                                        // Temps = 3 secondes X nombre de répétitions
                                                                        totalTime += FormatUtils.sumDashed(sessionExercise.getNbReps())
                                                                                * 3;
                                                                }

                                                                // A normal exercise always adds its end rest, even
                                                                // when it is the last exercise of the session.
                                                                totalTime += sessionExercise.getRestTimeEndOfExercise();

                                                                // On termine le superset précédent s'il y en avait un
                                                                if (supersetFirstExercise != null) {
                                                                        // A normal exercise after a superset also ends the
                                                                        // open group, with the same arithmetic as the
                                                                        // id-change branch.
                                                                        if (supersetFirstExercise.isSuperset()) {
                                                                                int supersetCountdown = supersetFirstExercise.getSupersetCountdown();
                                                                                totalTime += supersetCountdown;
                                                                        } else {
                                                                                int restTimeBTWSets = Integer.valueOf(supersetFirstExercise.getRestTimeAt(0));
                                                                                totalTime += (supersetFirstExercise.getNbSets() - 1) * restTimeBTWSets;
                                                                        }
                                                                        totalTime += supersetFirstExercise.getRestTimeEndOfExercise();
                                                                }
                                                                // Cleared so that a superset starting after this
                                                                // exercise is not closed against an old group.
                                                                supersetFirstExercise = null;
                                                        }
                                                }
                                        }

                                        // Closes a group still open when the list ends, so a
                                        // session that ends on a superset still counts that
                                        // superset's rest.
                                        if (supersetFirstExercise != null) {
                                                if (supersetFirstExercise.isSuperset()) {
                                                        int supersetCountdown = supersetFirstExercise.getSupersetCountdown();
                                                        totalTime += supersetCountdown;
                                                } else {
                                                        int restTimeBTWSets = Integer.valueOf(supersetFirstExercise.getRestTimeAt(0));
                                                        totalTime += (supersetFirstExercise.getNbSets() - 1) * restTimeBTWSets;
                                                }
                                                totalTime += supersetFirstExercise.getRestTimeEndOfExercise();
                                        }

                                        while (totalTime % 5 != 0) totalTime++; // On arrondi au multiple de 5 secondes supérieur
                                        // The total is rounded up to the next multiple of 5, so
                                        // 272 s becomes 275 s while 0 and 270 stay as they are.
                                        // The result is formatted and placed in the total-time
                                        // text.
                                        totalTimeView.setText(getString(R.string.workout_display_total_time_format, FormatUtils.formatDuration(totalTime)));
                                } else {
                                        // Si la séance est vide, on affiche un message à l'utilisateur
                                        emptyView.setVisibility(View.VISIBLE);
                                        // A null cursor or zero rows shows the empty message and
                                        // hides both the list and the total.
                                        listView.setVisibility(View.GONE);
                                        emptyContainer.setVisibility(View.GONE);
                                }
                                break;
                }
        }
}
