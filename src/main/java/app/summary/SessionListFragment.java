package app.summary;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.norvera.hercule.AddOrEditSessionActivity;
import com.norvera.hercule.ConfigureSessionActivity;
import com.norvera.hercule.R;
import com.norvera.hercule.customviews.CustomExpandableListView;
import com.norvera.hercule.database.HerculeContract;
import com.norvera.hercule.reminders.RemindersManager;

import app.base.BaseListFragment;

import java.util.ArrayList;

import app.adapters.GroupedSessionAdapter;

import app.repository.SessionExerciseDao;
import app.repository.Routine;
import app.repository.RoutineDao;
import app.repository.Session;
import app.repository.SessionDao;

import app.dialog.TitledDialogBuilder;

import app.listeners.RefreshListener;

import app.util.FormatUtils;
import app.util.AppSettings;

/**
 * Fragment that shows the list of sessions, grouped by category.
 */
public class SessionListFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ActionMode.Callback, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener,
        RefreshListener, DialogInterface.OnClickListener {
    /**
     * Holds the hosting activity, set in onCreate; every dialog and DAO in this fragment is built
     * with it.
     */
    private Context context;
    private GroupedSessionAdapter adapter;
    private View headerView;
    private LayoutInflater inflater;
    private RoutineDao routineDao;
    private AppSettings preferences;
    private ActionMode actionMode = null;
    private CustomExpandableListView listView;
    // The id of the category that must be expanded once it is displayed
    private long categoryToOpen = -1;

    /**
     * Runs after onCreate, so preferences and context are already set when the header check and
     * adapter creation use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set listener on list
        listView = (CustomExpandableListView) getListView();
        listView.setOnItemLongClickListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        // Inflate header
        if (!preferences.isHeaderDismissed()) {
            headerView = View.inflate(context, R.layout.session_list_footer, null);
            listView.addHeaderView(headerView);
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideHeader();
                }
            });
        }

        // Create an empty adapter we will use to display the loaded data.
        adapter = new GroupedSessionAdapter(this, context, null, false);
        // The adapter starts with no cursor; groups arrive through onLoadFinished and are dropped
        // again in onLoaderReset.
        listView.setAdapter(adapter);

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Hide the header
     */
    private void hideHeader() {
        // The header count check keeps a second long click or tap from animating a header that is
        // already removed.
        if (headerView != null && listView.getHeaderViewsCount() > 0) {
            // Remove the click listener while the header is hiding
            headerView.setOnClickListener(null);

            // Set the animations
            headerView.animate().alpha(0).setDuration(195).setInterpolator(new AccelerateInterpolator()).start();
            // The list slides up by the header height in step with the fade, so when the header is
            // removed at the end the rows do not jump; the translation is then reset to 0.
            listView.animate().setDuration(195).setInterpolator(new AccelerateInterpolator()).translationY(-headerView.getHeight()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Delete the header
                    listView.removeHeaderView(headerView);
                    // Reset the translation of the list
                    listView.setTranslationY(0);
                    // Remember that the header has been dismissed
                    preferences.setHeaderDismissed(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close action mode
        endSelection();

        // Request code 0 comes from openNewSession and request code 1 from the session editor;
        // other codes fall through with only the selection ended.
        if (requestCode == 0) {
            // When a session has been added, expand its category
            if (resultCode == Activity.RESULT_OK) {
                // Long.MIN_VALUE is the "absent" sentinel for both extras, so a result without a
                // group id skips both the expansion and the follow-up editor.
                long groupId = data.getLongExtra(AddOrEditSessionActivity.EXTRA_SESSION_GROUP_ID, Long.MIN_VALUE);
                if (groupId != Long.MIN_VALUE) {
                    // The id is stored before trying to expand because the loader may not have
                    // delivered the new group yet; onLoadFinished retries the expansion and only
                    // then clears the pending id.
                    categoryToOpen = groupId;
                    openPendingCategory();

                    // Immediately open editor for the new session
                    long sessionToOpenId = data.getLongExtra(AddOrEditSessionActivity.EXTRA_SESSION_ID, Long.MIN_VALUE);
                    if (sessionToOpenId != Long.MIN_VALUE) {
                        Intent i = new Intent(getActivity(), ConfigureSessionActivity.class);
                        i.putExtra("_id", sessionToOpenId);
                        i.putExtra("session_newly_created", true);
                        // Reusing request code 1 means returning from this editor only refreshes
                        // the list, without reopening anything.
                        startActivityForResult(i, 1);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Refresh the list
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // In multiple choice mode a tap toggles the checked state, so the count here already
        // includes this tap; when it drops to 0 the action mode is closed instead of showing "0
        // selected".
        switch (listView.getChoiceMode()) {
            case ListView.CHOICE_MODE_MULTIPLE:
                int count = listView.getCheckedItemIds().length;
                boolean checked = count > 0;
                if (checked) {
                    updateActionTitle(count);
                } else {
                    // CHOICE_MODE_MULTIPLE is only set by onCreateActionMode, so actionMode is not
                    // null here.
                    actionMode.finish();
                }
                break;
            case ListView.CHOICE_MODE_NONE:

                Intent i = new Intent(context,
                        ConfigureSessionActivity.class);
                i.putExtra("_id", id);
                startActivityForResult(i, 1);
        }
        // Returning false lets the list handle the click itself, which is what toggles the
        // checkbox in multiple choice mode.
        return false;
    }

    /**
     * This listener is registered for both buttons in showDeleteConfirm, so the negative button
     * arrives here too and must do nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // User has allowed the deletion of one or several sessions
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Queue deletion of every checked session
            SessionDao sessionDao = new SessionDao(context);
            // Deletions are only queued in the loop and written together by flushOperations; each
            // session's reminder is cancelled as it is queued.
            for (long id : listView.getCheckedItemIds()) {
                sessionDao.queueDelete(id);
                RemindersManager.cancelAlarm(context, id);
            }
            sessionDao.flushOperations();

            // Warn user that session has successfully been deleted
            String messageSuccess = getResources().getString(R.string.session_delete_finish,
                    listView.getCheckedItemIds().length);
            Snackbar.make(listView, messageSuccess, Snackbar.LENGTH_SHORT).show();

            // Finish the action mode
            if (actionMode != null)
                actionMode.finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
        inflater = getActivity().getLayoutInflater();
        routineDao = new RoutineDao(context);
        preferences = AppSettings.getInstance(context);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.contextual_sessions, menu);
        // Multiple choice is only active while the action mode lives; onDestroyActionMode switches
        // it back to none.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Returns a new CursorLoader
                return new CursorLoader(context,   // Parent activity context
                HerculeContract.SessionsGroupsContract.uri,        // Table to query
                null,     // Projection to return
                null,            // No selection clause
                null,            // No selection arguments
                "name COLLATE UNICODE ASC"  // Sort order
            );
        }
        // Any loader id other than 0 gets no loader.
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem addSessionItem = menu.findItem(R.id.mi_add_a_session);
        // This fragment hides the add-session item the host menu provides.
        addSessionItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.session_list_fragment, container, false);
        return v;
    }

    /**
     * Expand the pending category and clear it once it has been expanded
     */
    private void openPendingCategory() {
        // Expand the pending category if needed
        if (categoryToOpen != -1 && listView.expandGroupById(categoryToOpen))
            // Reset category to open
            categoryToOpen = -1;
    }

    /**
     * The message names the routine with id 1 so the user sees that routine's
     * name in the warning.
     */
    public void confirmDeleteSession(final long groupId) {
        TitledDialogBuilder builder = new TitledDialogBuilder(context);
        builder.setTitle(R.string.session_delete_title);
        Routine generalRoutine = routineDao.getRoutine(1);
        String generalRoutineName = generalRoutine.getName();
        builder.setMessage(context.getString(R.string.session_delete_message,
                generalRoutineName));

        // User clicked "Ok"
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Only the positive button deletes; the cancel button has no listener and just
                // closes the dialog.
                routineDao.deleteById(groupId);
            }
        };

        // User clicked "Cancel"
        DialogInterface.OnClickListener cancelListener = null;

        builder.setPositiveButton(R.string.delete, yesListener);
        builder.setNegativeButton(R.string.cancel, cancelListener);
        builder.show();
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The reference is cleared so the callers that test actionMode for null start a new mode
        // on the next long click.
        actionMode = null;
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    /**
     * If necessary, deselects all checkboxes
     */
    private void endSelection() {
        // Clear the selection
        if (actionMode != null) {
            actionMode.finish();
        }
        // The choice mode is also reset here for the case where no action mode was active but
        // checks remained.
        if (listView != null && listView.getChoiceMode() != ListView.CHOICE_MODE_NONE)
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {

        // Only the group with id 2 carries the hint; the first click on it marks the hint seen and
        // redraws the rows so it disappears.
        if (id == 2 && !preferences.isGroupHintSeen()) {
            // Update preferences
            preferences.setGroupHintSeen(true);
            preferences.setGroupHintPending(false);
            // Invalidate views on the list
            listView.invalidateViews();
        }
        // False keeps the default expand and collapse behaviour.
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Make sure the header is hidden
        hideHeader();

        // The flat position is converted to a packed position so one long click handler can tell
        // child rows from group headers.
        switch (ExpandableListView.getPackedPositionType(listView.getExpandableListPosition(position))) {
            case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                // A long click while the action mode is already open does nothing, so the
                // selection is changed only by taps.
                if (actionMode == null) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(SessionListFragment.this);
                    // Auto-check current one
                    listView.setItemChecked(position, true);
                    // Update title
                    int count = listView.getCheckedItemIds().length;
                    updateActionTitle(count);
                }
                break;
            case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                // Check what item has been clicked
                long packed = listView.getExpandableListPosition(position);
                final int groupPos = ExpandableListView.getPackedPositionGroup(packed);
                final long groupId = adapter.getGroupId(groupPos);

                // Create a dialog
                final TitledDialogBuilder builder = new TitledDialogBuilder(context);
                View v = inflater.inflate(R.layout.dialog_session_options, null);
                builder.setView(v);
                final AlertDialog dialog = builder.create();

                // Set the list
                ListView optionsListView = (ListView) v.findViewById(R.id.ls_options);
                ArrayList<String> options = new ArrayList<String>();
                // Copy group item
                options.add(0, context.getString(R.string.session_option_copy));
                // Edit group item
                if (groupId != 2 && groupId != 1) {
                    options.add(1, context.getString(R.string.modifier));
                    options.add(2, context.getString(R.string.delete));
                }
                optionsListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options));
                // Set the listener
                optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions match the order the options were added: 0 copy, 1 rename, 2
                        // delete.
                        switch (position) {
                            case 0:
                                // Duplicate a session
                                dialog.dismiss();
                                routineDao.copyRoutine(groupId);
                                break;
                            case 1:
                                // Rename session
                                dialog.dismiss();
                                renameSession(groupId);
                                break;
                            case 2:
                                dialog.dismiss();
                                confirmDeleteSession(groupId);
                                break;
                        }
                    }
                });
                // Show the dialog
                dialog.show();
                break;
        }

        // True consumes the long click so no tap click fires after it.
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                // The cursor is released before the loader closes it, so the adapter never reads a
                // closed cursor.
                adapter.loadGroups(null);
                break;
        }
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the action mode that the menu did not change.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.confirm_session_delete:
                // User clicked on the delete icon
                showDeleteConfirm();
                return true;
            case R.id.confirm_session_duplicate:

                // Copy all selected sessions
                new DuplicateSessionsTask().execute(listView.getCheckedItemIds());

                // Warn user that session has successfully been duplicated
                String messageSuccess = getResources().getString(R.string.session_duplicate_finish,
                        listView.getCheckedItemIds().length);
                Snackbar.make(listView, messageSuccess, Snackbar.LENGTH_SHORT).show();

                // Finish the action mode
                mode.finish();
                break;
            case R.id.item_session_move_to:
                // User clicked on the "move to" icon
                showMoveDialog();
                break;
        }
        return false;
    }

    /**
     * Asks confirm before deleting sessions
     */
    private void showDeleteConfirm() {
        TitledDialogBuilder builder = new TitledDialogBuilder(context);
        builder.setMessage(getResources().getString(R.string.confirm_session_delete))
                .setTitle(getResources().getString(R.string.confirm_session_delete_title));
        builder.setPositiveButton(R.string.delete, SessionListFragment.this);
        builder.setNegativeButton(R.string.cancel, SessionListFragment.this);
        builder.show();
    }

    /**
     * Hands the loaded data to the adapter, then expands the pending category if possible
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // With no adapter there is nothing to load into, so only the choice mode is reset.
                if (adapter == null) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                } else {
                    adapter.loadGroups(data);
                }
                // Expand the pending category if needed
                openPendingCategory();
                break;
        }
    }

    public void openNewSession() {
        Intent i = new Intent(context, AddOrEditSessionActivity.class);
        startActivityForResult(i, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any selection left from before the fragment was paused is dropped on return.
        endSelection();
    }

    /**
     * Open a dialog that asks the new name of a session, and saves it
     *
     * @param sessionRoutineId The session id to rename
     */
    public void renameSession(final long sessionRoutineId) {
        TitledDialogBuilder builder = new TitledDialogBuilder(context);

        // Inflate the custom view and assign it to the dialog
        View editTextView = inflater.inflate(R.layout.dialog_rename_session, null);
        builder.setView(editTextView);

        // Set the title for the dialog
        builder.setTitle(R.string.session_rename_title);

        // Fill the custom edittext's content
        final Routine session = routineDao.getRoutine(sessionRoutineId);
        final EditText input = (EditText) editTextView.findViewById(R.id.edit_text);
        // The current name is shown so the user edits it rather than retyping it.
        input.setText(session.getName());

        // User clicked on "Ok": close dialog and rename the object
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = input.getText().toString();
                session.setName(title);

                // An empty name is never written to the database, but the in-memory routine has
                // already been given it.
                if (title.length() > 0) {
                    // Update the database
                    routineDao.update(session);
                }
            }
        };

        // User clicked on "Cancel": close the dialog and do nothing
        DialogInterface.OnClickListener noListener = null;
        builder.setPositiveButton(R.string.modifier, yesListener)
                .setNegativeButton(R.string.cancel, noListener);

        builder.create().show();
        // The keyboard is shown with a delay because the edit text is only focusable once the
        // dialog is displayed.
        FormatUtils.showKeyboardDelayed(getActivity(), input);
    }

    /**
     * Show a dialog that allow the user to choose a destination session
     */
    private void showMoveDialog() {
        TitledDialogBuilder builder = new TitledDialogBuilder(context);
        final SessionDao sessionDao = new SessionDao(context);

        DialogInterface.OnClickListener groupListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Move sessions to destination group
                long destinationId = adapter.getGroupId(i);
                for (long sessionId : listView.getCheckedItemIds()) {
                    Session sessionToMove = sessionDao.getSession(sessionId);
                    sessionToMove.setSessionsGroupId(destinationId);
                    sessionDao.update(sessionToMove);
                }
                // Warn user that session has successfully been moved
                String messageSuccess = getResources().getString(R.string.session_move_finish,
                        listView.getCheckedItemIds().length);
                Snackbar.make(listView, messageSuccess, Snackbar.LENGTH_SHORT).show();

                // Finish the action mode which will also automatically end the selection
                actionMode.finish();

                // Close this dialog
                dialog.dismiss();
            }
        };
        // No item starts checked, so the listener only fires for a real choice.
        builder.setSingleChoiceItems(adapter.getGroupNames(), -1, groupListener)
                .setTitle(getResources().getString(R.string.session_move_dialog_title))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateActionTitle(int count) {
        // The count fills the plural placeholder in the title, for example "3 selected" after
        // three checks.
        actionMode.setTitle(getResources().getString(R.string.sessions_selected_title, count));
    }

    /**
     * A task to duplicate a session
     */
    private class DuplicateSessionsTask extends AsyncTask<long[], Integer, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, null,
                    context.getString(R.string.session_duplicate_progress_dialog_message), true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(long[]... params) {
            // Params should be the session ids that will be duplicated
            long[] sessionIds = params[0];

            for (long sessionId : sessionIds) {
                // Each copy gets a new id, and the exercises of the source session are then copied
                // to that new id.
                long newSessionId = new SessionDao(context).copySession(sessionId);
                new SessionExerciseDao(context).moveExercisesToSession(sessionId, newSessionId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog may already be gone if the activity was closed, so it is only dismissed
            // while showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    public boolean hasExpandedGroup() {
        return listView.hasExpandedGroup();
    }

    @Override
    public void onSelectionCleared() {
        endSelection();
    }

    /**
     * Reset the hint flags and redraw the list
     */
    public void resetHints() {
        // Resets both hint flags so the group hint and the header can appear again; rows are
        // redrawn to show the hint.
        preferences.setGroupHintPending(true);
        preferences.setHeaderDismissed(false);
        listView.invalidateViews();
    }

    public void collapseAllGroups() {
        // Group count is read each pass, so every group known to the adapter at that moment is
        // collapsed.
        for (int group = 0; group < listView.getExpandableListAdapter().getGroupCount(); group++) {
            listView.collapseGroup(group);
        }
    }

}
