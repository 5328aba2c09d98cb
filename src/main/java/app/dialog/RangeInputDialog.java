/*
 * Edits the per-set reps and loads of a session exercise as dash-separated text, such as "10-8-6".
 * The constructor only builds the dialog; onClick shows it, so an instance can be attached
 * directly as a view's click listener. The save button's real handler is installed in the show
 * listener, so a failed validation leaves the dialog open with field errors. On success, the
 * exercise is updated, persisted through the repository, and the static SessionDetailsView is
 * refreshed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import com.norvera.hercule.R;
import app.repository.SessionDay;
import app.repository.SessionExercise;
import app.repository.SessionExerciseRepository;
import app.util.FormatUtils;
import app.util.SessionDetailsView;

public class RangeInputDialog implements View.OnClickListener {
    TextInputLayout weightLayout;
    TextInputLayout repsLayout;
    Context context;
    AlertDialog dialog;
    EditText repsInput;
    SessionExercise exercise;
    EditText weightInput;
    SessionDay day;

    public RangeInputDialog(Activity context, SessionExercise exercise, SessionDay day) {
        this.context = context;
        this.exercise = exercise;
        this.day = day;
        View dialogView = context.getLayoutInflater()
            .inflate(R.layout.dialog_range_input, null);
        TextView exerciseTitle = dialogView.findViewById(R.id.exerciseTitle);
        exerciseTitle.setText(exercise.getName());
        repsInput = dialogView.findViewById(R.id.repsInput);
        weightInput = dialogView.findViewById(R.id.loadsInput);
        repsLayout = dialogView.findViewById(R.id.repsInputLayout);
        weightLayout = dialogView.findViewById(R.id.weightInputLayout);
        // Prefills both fields from the exercise's current per-set values, so the user edits the
        // existing values rather than typing them from scratch.
        repsInput.setText(FormatUtils.joinValues(exercise.getReps()));
        weightInput.setText(FormatUtils.joinValues(exercise.getLoads()));
        TitledDialogBuilder dialogBuilder = new TitledDialogBuilder(this.context);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(R.string.modify_reps_dialog_title);
        // A null listener here, replaced on show by a direct click listener, stops the default
        // button from dismissing the dialog before validation.
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (validateInputs()) {
                                exercise.setReps(repsInput.getText().toString());
                                exercise.setLoads(weightInput.getText().toString()
                                    .replace(',', '.'));
                                new SessionExerciseRepository(RangeInputDialog.this.context).update(exercise);
                                SessionDetailsView.addPerformance(exercise);
                                SessionDetailsView.populateView();
                                dialogInterface.dismiss();
                            }
                        }
                    });
            }
        });
        dialog = dialogBuilder.create();
    }

    private boolean validateInputs() {
        String reps = repsInput.getText().toString();
        String weights = weightInput.getText().toString();
        // Clears errors from an earlier attempt so only the current failure is shown. Checks stop
        // at the first failing rule.
        repsLayout.setError(null);
        weightLayout.setError(null);
        // Accepts one to three digit values joined by single dashes: "10-8-6" passes, while
        // "10--8", "1000" and an empty string fail.
        if (!reps.matches("([0-9]{1,3}-{1})*[0-9]{1,3}$")) {
            repsLayout.setError(context.getString(R.string.reps_incorrect_format_msg));
            return false;
        }
        // The number of dash-separated values must equal the set count, so "10-8" fails for a
        // three-set exercise.
        if (reps.split("-").length != exercise.getSetCount()) {
            repsLayout.setError(context.getString(R.string.reps_count_does_not_match_msg));
            return false;
        }
        // Loads allow up to two decimals with a dot or a comma: "60-62,5-65" passes, while
        // "60.125" fails.
        if (!weights.matches("([0-9]{1,3}([.,][0-9]{1,2})?-{1})*[0-9]{1,3}([.,][0-9]{1,2})?$")) {
            weightLayout.setError(context.getString(R.string.weight_incorrect_format_msg));
            return false;
        }
        if (weights.split("-").length != exercise.getSetCount()) {
            weightLayout.setError(context.getString(R.string.reps_count_does_not_match_msg));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        dialog.show();
    }
}
