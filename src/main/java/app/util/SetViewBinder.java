/*
 * Fills session screen layouts with the values of either the current set or the next set read from
 * a SessionProgress. bindSessionView chooses between the single-set layout and the superset layout
 * from the scope, binds only that one, then shows it and hides the other. Single sets are bound by
 * bindSingleSetView, which uses bindImageOrLink for the picture. Superset layouts get one inflated
 * row per exercise, and the same picture-or-link choice is repeated inline for each row. Every
 * numeric value goes through applyIconTextSize, which picks a text size from the icon type and the
 * text length. All members are static and keep no state between calls.
 */
package app.util;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvera.hercule.R;
import app.dialog.ExerciseInfoDialog;
import app.repository.ExerciseHistory;
import app.repository.SessionExerciseData;
import app.repository.SessionProgress;
import com.norvera.hercule.customviews.CountdownTimerView;

import java.util.ArrayList;

/**
 * A little class that helps to bind a set to a view
 */
public class SetViewBinder {

    /** Defines the kind of icon a value is displayed with, used to pick its text size */
    public enum IconType {
        BIG_CHRONO_ICON,
        REPS_ICON,
        LITTLE_CHRONO_ICON,
        LOAD_ICON,
        SUPERSET_REPS_ICON,
        SUPERSET_LITTLE_CHRONO_ICON,
        SUPERSET_LOADS_ICON
    }

    /**
     * When the value is null or empty, nothing is set, so the view keeps its previous text and
     * size. Otherwise the size depends on the length, e.g. "100" is small for REPS_ICON, medium
     * for LOAD_ICON, and "1000" is small for both.
     */
    public static void applyIconTextSize(Resources resources, TextView textView, String value, IconType type) {
        if(value != null && value.length() > 0) {

            int textSizeId;
            switch (type) {
                //// NORMAL VIEW //////////////////////
                case REPS_ICON:
                case LOAD_ICON:
                    switch (value.length()) {
                        case 1:
                        case 2:
                            textSizeId = R.dimen.text_size_big;
                            break;
                        case 3:
                            // Only REPS_ICON and LOAD_ICON reach this inner switch, so its default
                            // branch only keeps textSizeId assigned for the compiler.
                            switch (type) {
                                case REPS_ICON:
                                    textSizeId = R.dimen.text_size_small;
                                    break;
                                case LOAD_ICON:
                                    textSizeId = R.dimen.text_size_medium;
                                    break;
                                default:
                                    textSizeId = R.dimen.text_size_normal;
                                    break;
                            }
                            break;
                        default:
                            textSizeId = R.dimen.text_size_small;
                            break;
                    }
                    break;
                case BIG_CHRONO_ICON:
                    // Chrono text of up to three characters gets the biggest size, while four or
                    // more characters, such as "1:30", get the size for four-character text.
                    switch (value.length()) {
                        case 1:
                        case 2:
                        case 3:
                            textSizeId = R.dimen.text_size_biggest;
                            break;
                        default:
                            textSizeId = R.dimen.text_size_4_char_biggest;
                            break;
                    }
                    break;
                case LITTLE_CHRONO_ICON:
                    switch (value.length()) {
                        case 1:
                        case 2:
                        case 3:
                            textSizeId = R.dimen.text_size_big;
                            break;
                        default:
                            textSizeId = R.dimen.text_size_normal;
                            break;
                    }
                    break;
                //// SUPERSET VIEW //////////////////////
                case SUPERSET_REPS_ICON:
                case SUPERSET_LOADS_ICON:
                    switch (value.length()) {
                        case 1:
                        case 2:
                            textSizeId = R.dimen.superset_text_size_small;
                            break;
                        case 3:
                            textSizeId = R.dimen.superset_text_size_smaller;
                            break;
                        default:
                            textSizeId = R.dimen.superset_text_size_smallest;
                            break;
                    }
                    break;
                case SUPERSET_LITTLE_CHRONO_ICON:
                    switch (value.length()) {
                        case 1:
                        case 2:
                        case 3:
                            textSizeId = R.dimen.superset_text_size_small;
                            break;
                        default:
                            textSizeId = R.dimen.superset_chrono_text_size_smallest;
                            break;
                    }
                    break;
                // Reached only if a new IconType is added without a case here. It falls back to
                // the normal size so that textSizeId is always assigned.
                default:
                    textSizeId = R.dimen.text_size_normal;
            }

            // getDimension already returns pixels for the device, so the unit is PX; passing it as
            // SP would scale it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizeId));
            textView.setText(value);
        }
    }

    /**
     * Binds values from the session to a view
     *
     * @param scope if scope is "previous", bind previous set values from session, "actual" else
     * @param view  view to be bound
     * @param showCountdown whether timed superset exercises are shown as a running countdown
     */
    public static void bindSessionView(final Activity activity, final SessionProgress session,
            final View view, SessionProgress.SetScope scope, boolean showCountdown) {

        FrameLayout singleViewLayout = view.findViewById(R.id.single_set_view);
        LinearLayout supersetViewLayout = view.findViewById(R.id.superset_view);
        // CURRENT_SET reads the current-set flag, and any other scope reads the next-set flag.
        boolean supersetView = (scope == SessionProgress.SetScope.CURRENT_SET) ? session.isCurrentInSuperset() : session.isNextInSuperset();
        if(supersetView) {
            // Only the layout that will be visible is bound, and the hidden one keeps whatever
            // content it had before.
            bindSupersetRows(activity, session, supersetViewLayout, scope, showCountdown);
        } else {
            bindSingleSetView(activity, session, singleViewLayout, scope);
        }
        singleViewLayout.setVisibility(supersetView ? View.GONE : View.VISIBLE);
        supersetViewLayout.setVisibility(supersetView ? View.VISIBLE : View.GONE);
    }

    /**
     * ImageUtils.loadImage returns whether a picture was bound. Exactly one of the image and the
     * link ends up visible, or neither when there is no picture and no description.
     */
    private static void bindImageOrLink(final Activity activity, final ImageView imageView,
            final Uri libraryPictureUri, final TextView link, final String description,
            final String exerciseName) {

        // Try to bind image
        Resources resources = activity.getResources();
        // If no picture loads, the description is offered as a link instead. If the description is
        // also empty, neither the link nor the image is shown. description must not be null,
        // because its length is read here.
        if (!ImageUtils.loadImage(activity, imageView,
                -1, resources.getDimensionPixelSize(R.dimen.big_exercise_picture_size),
                libraryPictureUri)) {
            // If there is no image bound
            if (description.length() <= 0) {
                // If there is no description to display as a link
                link.setVisibility(View.GONE);
            } else {
                // If there is a description to display as link
                link.setText(description);
                // The dialog object itself is the click listener, and it receives the same name,
                // description and picture URI with an id of -1.
                link.setOnClickListener(new ExerciseInfoDialog(activity, -1L,
                        exerciseName, description, libraryPictureUri,
                        R.dimen.big_exercise_picture_size));
                link.setVisibility(View.VISIBLE);
            }
            // ... in all the case, we have to hide the image view
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            link.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a single set
     *
     * @param session the session object as source
     * @param scope if scope is "previous", bind previous set values from session, "actual" else
     * @param activity an activity is needed to get resources
     * @param view the layout to be bound
     */
    public static void bindSingleSetView(final Activity activity, final SessionProgress session, final View view, SessionProgress.SetScope scope) {
        // Every value below is read from the current-set getters for CURRENT_SET and from the
        // next-set getters for any other scope.
        boolean displayActualSet = (scope == SessionProgress.SetScope.CURRENT_SET);
        Resources res = activity.getResources();

        ImageView exercisePic = view.findViewById(R.id.set_item_exercise_picture);
        TextView exerciseLink = view.findViewById(R.id.set_item_exercise_link);
        TextView loads = view.findViewById(R.id.set_item_loads_value);
        TextView reps = view.findViewById(R.id.set_item_reps_value);
        ImageView repsIcon = view.findViewById(R.id.set_item_reps_icon);
        TextView unit = view.findViewById(R.id.set_item_loads_unit);
        TextView restTime = view.findViewById(R.id.set_item_resttime_value);
        TextView linkedTo = view.findViewById(R.id.single_set_linked_to);
        TextView percentage = view.findViewById(R.id.set_item_percent);

        final String exerciseName = displayActualSet ? session.getCurrentName() : session.getNextName();
        String description = displayActualSet ? session.getCurrentLabel(): session.getNextLabel();
        Uri libraryPictureUri = displayActualSet ? session.getCurrentUri(): session.getNextUri();
        String repsToDisplay = displayActualSet ? session.getCurrentDisplayText() : session.getNextDisplayText();
        float loadToDisplay = 0f;
        try {
            // A null or non-numeric load string throws inside Float.valueOf, the exception is
            // swallowed, and the load stays 0, so the unit label is hidden below.
            loadToDisplay = Float.valueOf(displayActualSet ? session.getCurrentLoad() : session.getNextLoad());
        } catch (Exception e) {
        }
        int restTimeToDisplay = displayActualSet ? session.getCurrentRestDuration() : session.getNextRestDuration();
        boolean timed = displayActualSet ? session.isCurrentTimed() : session.isNextTimed();
        // Timed sets put their duration in the reps slot, with the chrono icon and chrono sizing.
        IconType iconTypeForReps = timed ? IconType.LITTLE_CHRONO_ICON : IconType.REPS_ICON;
        int repsIconRes = timed ? R.drawable.ic_vector_time : R.drawable.ic_vector_repetition;

        String linkedToText = displayActualSet ? session.getCurrentRecordedReps() : session.getNextRecordedReps();
        float percentageToDisplay = displayActualSet ? session.getCurrentRecordedLoad() : session.getNextRecordedLoad();

        // Bind exercise name
        TextView name = view.findViewById(R.id.set_item_exercise_name);
        name.setText(exerciseName);

        bindImageOrLink(activity, exercisePic, libraryPictureUri,
                exerciseLink, description, exerciseName);

        // Reps
        applyIconTextSize(res, reps, repsToDisplay, iconTypeForReps);
        repsIcon.setImageDrawable(FormatUtils.loadDrawable(res, repsIconRes));

        // Bind loads value
        applyIconTextSize(res, loads, FormatUtils.formatValueOrDash(res, loadToDisplay), IconType.LOAD_ICON);
        // The comparison is exact, so only a load of exactly 0 hides the unit symbol.
        if (loadToDisplay == 0) {
            unit.setVisibility(View.GONE);
        } else {
            unit.setText(FormatUtils.getUnitSymbol(activity));
            unit.setVisibility(View.VISIBLE);
        }

        // Bind rest time value
        applyIconTextSize(res, restTime, FormatUtils.formatLapTime(restTimeToDisplay), IconType.LITTLE_CHRONO_ICON);

        if (linkedToText != null && linkedToText.length() > 0) {
            linkedTo.setVisibility(View.VISIBLE);
            linkedTo.setText(linkedToText);
        } else {
            linkedTo.setVisibility(View.GONE);
        }

        // A value of -1 means no recorded load, and in that case the view is hidden rather than
        // showing a dash.
        if (percentageToDisplay != -1) {
            percentage.setVisibility(View.VISIBLE);
            percentage.setText(
                    FormatUtils.formatValueOrDash(res, percentageToDisplay));
        } else {
            percentage.setVisibility(View.GONE);
        }

        // The picture gets a dialog listener even when bindImageOrLink has hidden it, which is
        // harmless because a view with GONE visibility receives no clicks.
        exercisePic.setOnClickListener(new ExerciseInfoDialog(activity, -1L, exerciseName,
                description, libraryPictureUri, R.dimen.big_exercise_picture_size));
    }

    /**
     * Clears the rows container, then inflates one row per exercise from getExerciseSets(scope).
     * The superset header is set from the last row processed. ExerciseHistory items are held in a
     * SessionExerciseData variable, so the header reads that type's getters.
     */
    public static void bindSupersetRows(final Activity activity, final SessionProgress session,
                                        final LinearLayout linearLayoutToBind, SessionProgress.SetScope scope, boolean showCountdown) {
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        Resources res = activity.getResources();

        LinearLayout linearLayout = linearLayoutToBind.findViewById(R.id.superset_rows);
        final boolean displayActualSet = (scope == SessionProgress.SetScope.CURRENT_SET);

        // Removing the old rows first keeps repeated binds from stacking duplicate rows.
        linearLayout.removeAllViews();

        ArrayList<ExerciseHistory> supersetExercises = session.getExerciseSets(scope);
        final int supersetSize = supersetExercises.size();
        SessionExerciseData item = null;

        for (int i = 0; i < supersetSize; i++) {
            item = supersetExercises.get(i);
            // Inflating with attachToRoot false gives the row the parent's layout params without
            // attaching it; the row is added once at the end of the loop.
            final View rowView = layoutInflater.inflate(R.layout.session_previous_superset_row, linearLayout, false);

            final TextView name = rowView.findViewById(R.id.superset_row_exercise_name);
            name.setText(item.getName());

            // Bind reps value (ex: 15 x)
            final TextView reps = rowView.findViewById(R.id.superset_row_repetition_value);
            final ImageView repsIcon = rowView.findViewById(R.id.superset_row_repetition_icon);
            final CountdownTimerView countdownTimerView = rowView.findViewById(R.id.superset_row_chrono);

            // A row shows either the reps text with its icon or the countdown view, never both;
            // each branch sets all three visibilities because the row is freshly inflated.
            if (item.isTimed()) {
                // With showCountdown set, a timed exercise shows a countdown starting from its full
                // duration in place of the static time text.
                if (showCountdown) {
                    countdownTimerView.configure(activity, item.getCountdown(), item.getCountdown(), 0);
                    repsIcon.setVisibility(View.GONE);
                    reps.setVisibility(View.GONE);
                    countdownTimerView.setVisibility(View.VISIBLE);
                } else {
                    repsIcon.setImageDrawable(FormatUtils.loadDrawable(res, R.drawable.ic_vector_time));
                    applyIconTextSize(res, reps, FormatUtils.formatLapTime(item.getCountdown()), IconType.SUPERSET_LITTLE_CHRONO_ICON);
                    repsIcon.setVisibility(View.VISIBLE);
                    reps.setVisibility(View.VISIBLE);
                    countdownTimerView.setVisibility(View.GONE);
                }
            } else {
                // CURRENT_SET indexes by getRepIndex and other scopes by getRepsDone; the same
                // choice is used for the loads and the rest time below.
                applyIconTextSize(res, reps, item.getRepsLabel(res, displayActualSet ? session.getRepIndex() : session.getRepsDone()), IconType.SUPERSET_REPS_ICON);
                repsIcon.setImageDrawable(FormatUtils.loadDrawable(res, R.drawable.ic_vector_repetition));
                repsIcon.setVisibility(View.VISIBLE);
                reps.setVisibility(View.VISIBLE);
                countdownTimerView.setVisibility(View.GONE);
            }

            // Bind loads value
            final TextView loads = rowView.findViewById(R.id.superset_row_loads_value);
            final TextView unit = rowView.findViewById(R.id.superset_row_loads_unit);

            float loadToDisplay = 0f;
            try {
                int repTarget = displayActualSet ? session.getRepIndex() : session.getRepsDone();
                // Any exception from the lookup or the parse leaves the load at 0, which hides the
                // unit.
                loadToDisplay = Float.valueOf(item.getLoadsAt(repTarget));
            } catch (Exception e) {
            }

            applyIconTextSize(res, loads, FormatUtils.formatValueOrDash(res, loadToDisplay), IconType.SUPERSET_LOADS_ICON);
            if (loadToDisplay == 0) {
                unit.setVisibility(View.GONE);
            } else {
                unit.setText(FormatUtils.getUnitSymbol(activity));
                unit.setVisibility(View.VISIBLE);
            }

            final TextView superSetRestValue = rowView.findViewById(R.id.superset_row_resttime_value);

            boolean isTheLastRow = (i == (supersetSize-1));
            int setIndex = displayActualSet ? session.getRepIndex() : session.getRepsDone();
            // A set count of 0 never counts as the last set. For example, with 4 sets and an index
            // of 3, the last-set flag is true, so a row that is not a superset uses the
            // end-of-exercise rest; otherwise the rest at that index is used.
            boolean isTheLastSet = (item.getNbSets() != 0 && setIndex == (item.getNbSets() - 1));

            // Rest time is only shown on the last row of the superset
            int restTimeValue = ((item.isSuperset() || !isTheLastSet) ? Integer.valueOf(item.getRestTimeAt(setIndex)) : item.getRestTimeEndOfExercise());
            if (isTheLastRow) {
                applyIconTextSize(res, superSetRestValue, FormatUtils.formatLapTime(restTimeValue), IconType.SUPERSET_LITTLE_CHRONO_ICON);
            } else {
                // Rows other than the last one still get a value, a formatted zero, so every row
                // shows the rest field at the same size.
                applyIconTextSize(res, superSetRestValue, FormatUtils.formatLapTime(0), IconType.SUPERSET_LITTLE_CHRONO_ICON);
            }
            // Display the custom fields
            final TextView properties = rowView.findViewById(R.id.superset_row_custom_fields);
            final TextView weight = rowView.findViewById(R.id.superset_row_weight_value);
            // Recorded values are looked up by the row's id together with the scope, so each row
            // shows its own entries.
            String propertiesValue = session.getRecordedReps(item.getRowId(), scope);
            if (propertiesValue != null && propertiesValue.length() > 0) {
                properties.setText(propertiesValue);
                properties.setVisibility(View.VISIBLE);
            } else {
                properties.setVisibility(View.GONE);
            }

            float weightValue = session.getRecordedLoad(item.getRowId(), scope);
            // As in the single view, -1 means nothing was recorded and hides the field.
            if (weightValue != -1) {
                weight.setText(FormatUtils.formatValueOrDash(res, weightValue));
                weight.setVisibility(View.VISIBLE);
            } else {
                weight.setVisibility(View.GONE);
            }

            // Image and link block
            final ImageView exercisePicture = rowView.findViewById(R.id.superset_row_exercise_picture);
            final TextView exerciseLink = rowView.findViewById(R.id.superset_row_exercise_description_link);

            if (ImageUtils.loadImage(activity, exercisePicture, -1,
                    res.getDimensionPixelSize(R.dimen.exercise_picture_size),
                    item.getImageUri())) {
                exercisePicture.setOnClickListener(new ExerciseInfoDialog(activity, -1L,
                        item.getName(), item.getComment(), item.getImageUri(),
                        R.dimen.big_exercise_picture_size));
                exercisePicture.setVisibility(View.VISIBLE);
                exerciseLink.setVisibility(View.GONE);
            } else {
                exercisePicture.setVisibility(View.GONE);
                // With no picture, a non-empty comment makes the link open the info dialog.
                // Otherwise the link shows a placeholder message in white with no click listener,
                // because the row was just inflated.
                if (!TextUtils.isEmpty(item.getComment())) {
                    exerciseLink.setOnClickListener(new ExerciseInfoDialog(activity, -1L, item.getName(),
                            item.getComment(), item.getImageUri(), R.dimen.big_exercise_picture_size));
                } else {
                    exerciseLink.setTextColor(res.getColor(android.R.color.white));
                    exerciseLink.setText(R.string.session_row_there_is_nothing_in_this_page);
                }
                exerciseLink.setVisibility(View.VISIBLE);
            }

            linearLayout.addView(rowView);
        }

        // After the loop, item holds the last exercise. It is null only for an empty list, and
        // then the header text is left unchanged.
        if (item != null) {
            // Display infos about supersets
            final TextView supersetName = linearLayoutToBind.findViewById(R.id.superset_name);
            if (item.isSuperset()) {
                // A superset gets the as-many-sets text followed by its countdown in brackets;
                // otherwise the header shows the repeat count from getNbSets().
                supersetName.setText(res.getString(R.string.superset_row_as_many_sets_as_possible) + " (" + FormatUtils.formatLapTime(item.getSupersetCountdown()) + ")");
            } else {
                supersetName.setText(res.getString(R.string.superset_row_repeat_x_times, item.getNbSets()));
            }
        }
    }
}
