/*
 * Binds the exercises of one workout session to drag-sortable list rows and turns drops into
 * stored positions. bindView reads each row through SessionExerciseDao and draws superset
 * headings, backgrounds and separators from the neighbouring rows via isGroupStart and isGroupEnd.
 * It shows reps, loads and rest only for selected exercises. drop checks the rows that would
 * surround the moved item and refuses, with a snackbar, moves that break superset grouping.
 * Otherwise it moves one row or a whole superset through the base adapter and writes changed
 * positions back through the DAO.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.norvera.hercule.AddExercisesToSessionActivity;
import com.norvera.hercule.ConfigureSupersetActivity;
import com.norvera.hercule.R;
import com.mobeta.android.dslv.DragSortCursorAdapter;

import app.repository.SessionExerciseData;
import app.repository.SessionExerciseDao;

import app.util.FormatUtils;
import app.util.ImageUtils;

public class ExerciseSessionAdapter extends DragSortCursorAdapter {
    private final AppCompatActivity activity;
    private final Context context;
    private final long                sessionId;
    /**
     * Used by drop to read rows and to save their new positions.
     */
    private final SessionExerciseDao  reader;
    private final ListView            listView;

    /**
     * While true, bindView hides each row's drag handle bar; beginReorder sets it and endReorder
     * clears it.
     */
    private boolean reordering = false;

    /**
     * The session id is kept for the add-exercises screen opened from a superset heading.
     */
    @SuppressWarnings("deprecation")
    public ExerciseSessionAdapter(AppCompatActivity appCompatActivity, Context context,
                                  ListView listView, Cursor c, boolean autoRequery,
                                  long sessionId) {
        super(context, c, autoRequery);
        this.reader     = new SessionExerciseDao(context);
        this.context    = context;
        this.activity   = appCompatActivity;
        this.listView   = listView;
        this.sessionId  = sessionId;
    }

    /**
     * Reads the current row into a SessionExerciseData and fills the recycled row view from it.
     * The superset checks also look at the rows before and after this one.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final SessionExerciseDao reader = new SessionExerciseDao(context);
        final SessionExerciseData data = reader.fromCursor(cursor);
        final Resources resources = context.getResources();

        final CheckBox checkbox               = view.findViewById(android.R.id.checkbox);
        final TextView exerciseName           = view.findViewById(R.id.exercise_name);
        final TextView exerciseComment        = view.findViewById(R.id.exercise_comment);
        final ImageView exerciseLastVersionMark = view.findViewById(R.id.exercise_last_version_icon);
        final View dragHandleBar              = view.findViewById(R.id.drag_handle_bar);
        final ImageView dragHandle            = view.findViewById(R.id.drag_handle);
        final ImageView pictSetImageView      = view.findViewById(R.id.picture);
        final ImageView pictSetPlaceholder    = view.findViewById(R.id.picture_empty_instead);
        final TextView   repsTextView         = view.findViewById(R.id.reps);
        final TextView   loadsTextView        = view.findViewById(R.id.loads);
        final TextView exerciseRestTime       = view.findViewById(R.id.rest_time);
        final ImageView infoTypeIcon          = view.findViewById(R.id.reps_icon);
        final ImageView infoCountdownIcon     = view.findViewById(R.id.countdown_icon);
        final ImageView infoRestIcon          = view.findViewById(R.id.rest_icon);
        final View superSetIndicator          = view.findViewById(R.id.superset_indicator);
        final View superSetContinue           = view.findViewById(R.id.superset_continue);
        final TextView supersetName           = view.findViewById(R.id.superset_heading_title);
        final ImageView supersetHeadingIcon   = view.findViewById(R.id.superset_heading_countdown_icon);
        final TextView supersetHeadingCountdown = view.findViewById(R.id.superset_heading_countdown);
        final TextView supersetHeadingRest    = view.findViewById(R.id.superset_title_rest_time);
        final ImageView supersetConfigureIcon = view.findViewById(R.id.superset_configure_icon);
        final ImageView supersetAddIcon       = view.findViewById(R.id.superset_add_icon);
        final View itemInSuperSetSeparator    = view.findViewById(R.id.superset_separator);
        final View itemSelectedContainer      = view.findViewById(R.id.item_selected_container);

        exerciseName.setText(data.getName());

        // Maps the previous set id to an icon; -1 means none, and the mark is hidden.
        int iconResId = FormatUtils.getIconResource(data.getPreviousSetId());

        if (iconResId != -1) {
            exerciseLastVersionMark.setVisibility(View.VISIBLE);
            exerciseLastVersionMark.setImageDrawable(FormatUtils.loadDrawable(resources, iconResId));
        } else {
            exerciseLastVersionMark.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the handle's space, so names stay aligned when multiple
        // choice is switched on.
        dragHandle.setVisibility(isMultipleChoice() ? View.INVISIBLE : View.VISIBLE);
        // In multiple choice the mark shows, coloured on checked (activated) rows only.
        itemSelectedContainer.setVisibility(isMultipleChoice() ? View.VISIBLE : View.GONE);
        // Outside multiple choice, a recycled row must not keep a selected state from earlier use.
        if (!isMultipleChoice()) {
            view.setSelected(false);
        }
        dragHandleBar.setVisibility(reordering ? View.GONE : View.VISIBLE);

        boolean isLastSetOfSuperset = false;

        if (data.isInSuperset()) {
            // Both helpers compare this row's superset id with the row before or after it.
            final boolean firstSetOfSuperset = isGroupStart(context, cursor);
            isLastSetOfSuperset         = isGroupEnd(context, cursor);

            if (firstSetOfSuperset) {
                // Only superset type 2 gets a countdown in its heading; other types hide the icon
                // and text.
                if (data.getSupersetType() == 2) {
                    supersetHeadingCountdown.setText(resources.getString(R.string.superset_countdown) + ": " + FormatUtils.formatDuration(data.getSupersetCountdown()));
                    supersetHeadingIcon.setVisibility(View.VISIBLE);
                    supersetHeadingCountdown.setVisibility(View.VISIBLE);
                } else {
                    supersetHeadingIcon.setVisibility(View.GONE);
                    supersetHeadingCountdown.setVisibility(View.GONE);
                }

                supersetName.setText(R.string.superset);
                // isSuperset picks between a no-rest heading and one that states the number of
                // sets.
                if (data.isSuperset()) {
                    supersetHeadingRest.setText(resources.getString(R.string.with_no_rest));
                } else {
                    String restTimeHeaderText = resources.getString(R.string.with_n_sets, data.getNbSets());
                    supersetHeadingRest.setText(restTimeHeaderText);
                }

                // A layout that contains a checkbox hides the configure and add actions and clears
                // their listeners, so a recycled row cannot keep callbacks bound to another row's
                // data.
                final int supersetActionVisibility = checkbox != null ? View.INVISIBLE : View.VISIBLE;
                supersetConfigureIcon.setVisibility(supersetActionVisibility);
                supersetAddIcon.setVisibility(supersetActionVisibility);

                if (supersetActionVisibility == View.VISIBLE) {
                    // The listeners capture this row's data, so they refer to the superset whose
                    // heading was bound.
                    supersetConfigureIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent configureSuperset = new Intent(context, ConfigureSupersetActivity.class);
                            configureSuperset.putExtra(ConfigureSupersetActivity.EXTRA_SESSION_EXERCISE_ID, data.getRowId());
                            activity.startActivity(configureSuperset);
                        }
                    });
                    supersetAddIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the session id with the superset's type and id; the result
                            // comes back to the activity with request code 0.
                            Intent addExercisesToSession = new Intent(context, AddExercisesToSessionActivity.class);
                            addExercisesToSession.putExtra("_id", sessionId);
                            addExercisesToSession.putExtra("superset_type", data.getSupersetType());
                            addExercisesToSession.putExtra("superset_id", data.getSupersetId());
                            activity.startActivityForResult(addExercisesToSession, 0);
                        }
                    });
                } else {
                    supersetConfigureIcon.setOnClickListener(null);
                    supersetAddIcon.setOnClickListener(null);
                }
            }

            // The first row of a superset shows superSetContinue and, further down, the separator;
            // later rows of the same superset hide both.
            superSetContinue.setVisibility(firstSetOfSuperset ? View.VISIBLE : View.GONE);

            // One TypedValue is reused for three theme lookups, so each resourceId is copied out
            // before the next call overwrites it.
            TypedValue typedValue = new TypedValue();

            this.context.getTheme().resolveAttribute(R.attr.selectableBackgroundOfStartingOfSuperset, typedValue, true);
            int selectableBackgroundStartOfSuperset = typedValue.resourceId;

            this.context.getTheme().resolveAttribute(R.attr.selectableBackground, typedValue, true);
            int selectableBackgroundNotInSuperset = typedValue.resourceId;

            this.context.getTheme().resolveAttribute(R.attr.selectableBackgroundOfSuperset, typedValue, true);
            int selectableBackgroundOfSuperset = typedValue.resourceId;

            // The first row gets the start background, the last row the superset background and
            // rows between them the plain one. Example: a three-row superset draws start, plain,
            // superset from top to bottom. A one-row superset is both first and last and gets the
            // start background.
            int selectableBackground = firstSetOfSuperset ? selectableBackgroundStartOfSuperset : isLastSetOfSuperset ? selectableBackgroundOfSuperset : selectableBackgroundNotInSuperset;

            superSetIndicator.setBackgroundResource(selectableBackground);
            superSetIndicator.setVisibility(View.VISIBLE);
            itemInSuperSetSeparator.setVisibility(firstSetOfSuperset ? View.VISIBLE : View.GONE);

        } else {
            // Rows outside a superset show the separator and hide the superset decorations.
            superSetIndicator.setVisibility(View.GONE);
            superSetContinue.setVisibility(View.GONE);
            itemInSuperSetSeparator.setVisibility(View.VISIBLE);
        }

        // The placeholder image replaces the picture when loading fails.
        if (ImageUtils.loadPicture(context, pictSetImageView,
                resources.getDimensionPixelSize(R.dimen.picture_medium_height),
                resources.getDimensionPixelSize(R.dimen.picture_medium_width),
                data.getImageUri())
                ) {
            pictSetImageView.setVisibility(View.VISIBLE);
            pictSetPlaceholder.setVisibility(View.GONE);
        } else {
            pictSetImageView.setVisibility(View.GONE);
            pictSetPlaceholder.setVisibility(View.VISIBLE);
        }

        int itemHasSelectedVisibility;

        // Selected rows show comment, reps or countdown, loads and rest. Unselected rows show only
        // a prompt to add the exercise, in a different text colour.
        if (data.isSelected()) {
            itemHasSelectedVisibility = View.VISIBLE;

            if (data.getComment().length() <= 0) {
                exerciseComment.setVisibility(View.GONE);
            } else {
                exerciseComment.setVisibility(View.VISIBLE);
                exerciseComment.setText(data.getComment());
            }
            if (data.isTimed()) {
                infoTypeIcon.setImageDrawable(FormatUtils.loadDrawable(resources, R.drawable.ic_countdown_24dp));

                // Inside a superset the sets count is left out of the countdown text. Otherwise
                // the text reads the sets count, " x ", then the formatted countdown.
                repsTextView.setText(resources.getString(R.string.countdown) + ": " + (data.isInSuperset()?"":(String.valueOf(data.getNbSets()) + " x ")) + FormatUtils.formatDuration(data.getCountdown()));
            } else {
                infoTypeIcon.setImageDrawable(FormatUtils.loadDrawable(resources, R.drawable.ic_reps_24dp));

                // Superset rows join their repetitions in one line via joinRepetitions; other rows
                // use formatSeries.
                repsTextView.setText(data.isInSuperset() ? FormatUtils.joinRepetitions(context, data.getNbReps()) : FormatUtils.formatSeries(context, data.getNbReps()));
            }

            exerciseRestTime.setText(formatSetSummary(data));

            String loads = FormatUtils.formatDashedValues(context, data.getLoads());
            loadsTextView.setText(loads);

            exerciseComment.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
        } else {
            exerciseComment.setText(R.string.add_this_exercise_to_the_workout_in_the_editor);
            exerciseComment.setTextColor(context.getResources().getColor(R.color.colorNotSelectedExerciseText));

            itemHasSelectedVisibility = View.GONE;
            exerciseComment.setVisibility(View.VISIBLE);
        }

        infoTypeIcon.setVisibility(itemHasSelectedVisibility);
        infoCountdownIcon.setVisibility(itemHasSelectedVisibility);
        repsTextView.setVisibility(itemHasSelectedVisibility);
        loadsTextView.setVisibility(itemHasSelectedVisibility);

        // Rest shows for selected rows outside supersets and, inside a superset, only on its last
        // row, so a superset lists its rest once.
        int restInformationVisibility = data.isSelected() && (!data.isInSuperset() || isLastSetOfSuperset) ? View.VISIBLE : View.GONE;

        infoRestIcon.setVisibility(restInformationVisibility);
        exerciseRestTime.setVisibility(restInformationVisibility);
    }

    /**
     * Superset rows show the rest time at index 0 followed by the end-of-exercise rest. Other rows
     * list all rest times before that same end value. Both forms are joined with " | ".
     */
    private static String formatSetSummary(final SessionExerciseData set) {
        if (set.isInSuperset()) {
            final int restBetweenSet = Integer.valueOf(set.getRestTimeAt(0)).intValue();
            return FormatUtils.formatDuration(restBetweenSet) + " | " + FormatUtils.formatDuration(set.getRestTimeEndOfExercise());
        }
        return FormatUtils.formatTimes(set.getRestTimesArray()) + " | " + FormatUtils.formatDuration(set.getRestTimeEndOfExercise());
    }

    /**
     * Every row uses the same session-exercise layout; filling it is left to bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.item_row_session_exercise, parent, false);
    }

    /**
     * Handles a finished drag from list position from to list position to. It reads the rows that
     * would sit above and below the drop point and rejects moves that break superset rules with a
     * snackbar and no change. Otherwise it moves the row or its whole superset through super.drop,
     * then saves positions.
     */
    @Override
    public void drop(int from, int to)
    {
        // Dropping in place changes nothing and skips the database writes.
        if(from==to) return;

        Cursor cursor = getCursor();
        // getCursorPosition maps a list position to its cursor row under the adapter's pending
        // reordering, so the cursor must be moved through it rather than by list position.
        if (!cursor.moveToPosition(getCursorPosition(from))) {
            showMoveError();
            return;
        }

        final SessionExerciseData droppedData = reader.fromCursor(cursor);
        final boolean draggedStartedSuperset = isGroupStart(context, cursor);

        // Last list position that stays above the dropped row. Moving down, the row at to shifts
        // up above it; moving up, the row at to stays below it. Example: from 2 to 5 gives
        // neighbours at 5 and 6; from 5 to 2 gives neighbours at 1 and 2.
        int insertAfterPosition = from < to ? to : to - 1;

        int afterIndex = insertAfterPosition + 1;

        final SessionExerciseData aboveDataForPosition;
        int aboveCursorPosition = getCursorPosition(insertAfterPosition);
        // A drop at the top has no row above (-1) and one past the end has none below;
        // placeholderSet fills those sides.
        if (insertAfterPosition >= 0) {
            if (!cursor.moveToPosition(aboveCursorPosition)) {
                showMoveError();
                return;
            }
            aboveDataForPosition = reader.fromCursor(cursor);
        } else {
            aboveDataForPosition = placeholderSet();
        }

        final SessionExerciseData belowDataForPosition;
        int belowCursorPosition = getCursorPosition(afterIndex);
        if (afterIndex < getCount()) {
            if (!cursor.moveToPosition(belowCursorPosition)) {
                showMoveError();
                return;
            }
            belowDataForPosition = reader.fromCursor(cursor);
        } else {
            belowDataForPosition = placeholderSet();
        }

        // Three moves are refused. The first is the first row of a superset landing between two
        // rows of a different superset. The second is any other member landing beside no row of
        // its own superset. The third is a plain row landing between two rows of one superset.
        if (droppedData.isInSuperset()) {
            if (draggedStartedSuperset) {
                boolean joinExistingSuperset = sameSuperset(aboveDataForPosition, belowDataForPosition)
                        && aboveDataForPosition.getSupersetId() != droppedData.getSupersetId();
                if (joinExistingSuperset) {
                    showSwapSnackbar();
                    return;
                }
            } else {
                boolean leavingSuperset = !sameSuperset(aboveDataForPosition, droppedData)
                        && !sameSuperset(belowDataForPosition, droppedData);
                if (leavingSuperset) {
                    showRemoveSnackbar();
                    return;
                }
            }
        } else if (sameSuperset(aboveDataForPosition, belowDataForPosition)) {
            showLinkSnackbar();
            return;
        }

        // Move the dragged row, or every row of its superset when the first one is dragged out
        if (cursor.moveToPosition(getCursorPosition(from))) {
            final SessionExerciseData dataBeforeDrag = reader.fromCursor(cursor);
            if (dataBeforeDrag.isInSuperset()) {
                final int supersetId = dataBeforeDrag.getSupersetId();

                int supersetSize = 0;

                // Counts the consecutive rows, starting at the dragged one, that share its
                // superset id; when the first row is dragged, this is the superset's size.
                for (int i = from ; i < getCount(); i++) {
                    if (!cursor.moveToPosition(getCursorPosition(i))) {
                        showMoveError();
                        return;
                    }

                    final SessionExerciseData otherSet = reader.fromCursor(cursor);
                    boolean otherSetIsInSameSuperset = otherSet.isInSuperset()
                            && otherSet.getSupersetId() == supersetId;
                    if (otherSetIsInSameSuperset) {
                        supersetSize += 1;
                    } else {
                        break;
                    }
                }

                // Only a dragged first row with no neighbour in its own superset moves the whole
                // group. Other superset drags move one row and report an unlink.
                boolean movingCompleteSuperset = draggedStartedSuperset
                        && !sameSuperset(aboveDataForPosition, droppedData)
                        && !sameSuperset(belowDataForPosition, droppedData);

                if (movingCompleteSuperset) {
                    if (from < to) {
                        // Each super.drop(from, to) takes the member that has just shifted into
                        // from and puts it at to, pushing earlier ones up. Example: members at 1
                        // and 2 dropped at 5 end at 4 and 5 in their old order.
                        for (int i = 0; i < supersetSize; i += 1) {
                            super.drop(from, to);
                        }
                        showMovedSnackbar();
                    } else {
                        // Moving up, the last member is moved first, and each drop at to pushes
                        // the ones already moved down. Example: for members at 5 and 6 dropped at
                        // 2, drop(6, 2) moves the second and the first shifts to 6. The next
                        // drop(6, 2) puts it at 2, giving 2 and 3.
                        int movingPosition = from + supersetSize - 1;
                        for (int i = 0; i < supersetSize; i += 1) {
                            super.drop(movingPosition, to);
                        }
                        showMovedSnackbar();
                    }
                } else {
                    super.drop(from, to);
                    showUnlinkedSnackbar();
                }
            } else {
                super.drop(from, to);
            }

            // Rewinds before the first row, then compares each cursor row's position with its new
            // list position and stores only the rows that changed.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int pos = cursor.getPosition();
                int rpos = getListPosition(pos);
                if (rpos != pos) {
                    SessionExerciseData data = reader.fromCursor(cursor);
                    data.setPosition(rpos);
                    reader.updatePosition(data);
                }
            }
        } else {
            showMoveError();
            return;
        }
    }

    /**
     * Two rows match only if both are in a superset and their superset ids are equal.
     */
    private static boolean sameSuperset(final SessionExerciseData left, final SessionExerciseData right) {
        return left.isInSuperset()
                && right.isInSuperset()
                && left.getSupersetId() == right.getSupersetId();
    }

    /**
     * Neighbour used past either end of the list, with superset id -1 and type 0.
     */
    private SessionExerciseData placeholderSet() {
        final SessionExerciseData data = new SessionExerciseData();
        data.setSupersetId(-1);
        data.setSupersetType(0);
        return data;
    }

    /**
     * All snackbars attach to the activity's coord_layout view, so that view must exist in its
     * layout.
     */
    private void showMoveError() {
        Snackbar.make(activity.findViewById(R.id.coord_layout), R.string.move_failed, Snackbar.LENGTH_LONG).show();
    }

    private void showRemoveSnackbar() {
        // Indefinite snackbars stay until dismissed; the Close action with an empty listener gives
        // the user a way to dismiss them.
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coord_layout), R.string.remove_from_superset, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        snackbar.show();
    }

    private void showSwapSnackbar() {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coord_layout), R.string.swap_superset, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        snackbar.show();
    }

    private void showLinkSnackbar() {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coord_layout), R.string.join_superset, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        snackbar.show();
    }

    private void showMovedSnackbar() {
        Snackbar.make(activity.findViewById(R.id.coord_layout), R.string.superset_moved, Snackbar.LENGTH_LONG).show();
    }

    private void showUnlinkedSnackbar() {
        Snackbar.make(activity.findViewById(R.id.coord_layout), R.string.superset_unlinked, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A null list view counts as single choice.
     */
    private boolean isMultipleChoice() {
        return listView != null && listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE;
    }

    /**
     * Returns whether the item at the cursor's current position is the start of a superset.
     */
    private static boolean isGroupStart(Context context, Cursor cursor) {
        SessionExerciseDao reader = new SessionExerciseDao(context);

        int position = cursor.getPosition();

        SessionExerciseData data = reader.fromCursor(cursor);
        boolean isInSuperset = data.isInSuperset();

        if (!isInSuperset) {
            return false;
        }

        boolean isInNewSuperset;
        // The first cursor row always starts a superset when it is in one.
        if (cursor.moveToPrevious()) {
            SessionExerciseData preData = reader.fromCursor(cursor);
            isInNewSuperset = !preData.isInSuperset() || data.getSupersetId() != preData.getSupersetId();
        } else {
            // first cursorPosition
            isInNewSuperset = true;
        }

        // Puts the cursor back on the row the caller is binding.
        cursor.moveToPosition(position);
        return isInNewSuperset;

    }

    /**
     * Returns whether the item at the cursor's current position is the end of a superset.
     */
    private static boolean isGroupEnd(Context context, Cursor cursor) {
        SessionExerciseDao reader = new SessionExerciseDao(context);

        int position = cursor.getPosition();

        SessionExerciseData data = reader.fromCursor(cursor);
        boolean isInSuperset = data.isInSuperset();

        if (!isInSuperset) {
            return false;
        }

        boolean isLastOfSuperset;
        if (cursor.moveToNext()) {
            SessionExerciseData nextData = reader.fromCursor(cursor);
            isLastOfSuperset = !nextData.isInSuperset() || data.getSupersetId() != nextData.getSupersetId();
            // Returns the cursor to the row being bound.
            cursor.moveToPosition(position);
        } else {
            // last cursorPosition
            isLastOfSuperset = true;
        }

        return isLastOfSuperset;
    }

    /**
     * bindView reads the flag, so rows bound after this call hide their drag handle bar.
     */
    public void beginReorder() {
        reordering = true;
    }

    public boolean isReordering() {
        return reordering;
    }

    /**
     * Rows bound after this call show the drag handle bar again.
     */
    public void endReorder() {
        reordering = false;
    }

}
