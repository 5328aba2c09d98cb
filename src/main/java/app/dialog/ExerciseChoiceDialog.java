/*
 * Builds a single-choice list of the exercises that SessionProgress still has for the given mode,
 * and prefixes each superset member with a superset number local to this dialog. On the done
 * button, the checked position goes to moveExerciseUp or moveExerciseDown depending on the mode,
 * then the optional OnChangedListener is told. Each list index equals that exercise's index in
 * getRemainingExercises.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norvera.hercule.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.repository.ExerciseHistory;
import app.repository.SessionExerciseData;
import app.repository.SessionProgress;

public class ExerciseChoiceDialog {
	public enum ExerciseChangeMode {
		CHANGE_CURRENT_EXERCISE,
		CHANGE_NEXT_EXERCISE
	}
	
	private final Context context;
	private final SessionProgress planner;
	private final ExerciseChangeMode mode;
	private OnChangedListener callback;
	
	public interface OnChangedListener {
		void onChanged();
	}
	
	public ExerciseChoiceDialog(Context context, SessionProgress planner, ExerciseChangeMode mode) {
		super();
		this.context = context;
		this.planner = planner;
		this.mode = mode;
	}
	
	public AlertDialog createDialog() {
		ArrayList<ExerciseHistory> remainingExercises = planner.getRemainingExercises(mode);
		// Every slot is filled exactly once, since the loop writes one label per remaining
		// exercise in list order.
		String[] exercises = new String[remainingExercises.size()];
		final HashMap<Integer, Integer> supersetNumberMap = new HashMap<>();
		
		// supersetNumber grows only when a new superset appears, so supersets are numbered 1, 2, 3
		// in order of first appearance.
		int count = 0, supersetNumber = 1;
		for (SessionExerciseData e : remainingExercises) {
			if (e.isInSuperset()) {
				int supersetId = e.getSupersetId();
				if (!supersetNumberMap.containsKey(supersetId)) {
					supersetNumberMap.put(supersetId, supersetNumber);
					supersetNumber++;
				}
				// Example: exercises with superset ids 7, 7, 3 and one exercise outside a superset
				// get labels numbered 1, 1, 2, and a plain name.
				exercises[count++] = context.getString(R.string.ss_label, String.valueOf(supersetNumberMap.get(supersetId))) + " " + e.getName();
			}
			else
				exercises[count++] = e.getName();
		}
		
        return new TitledDialogBuilder(context)
                .setTitle(R.string.select_exercise)
                .setSingleChoiceItems(exercises, 0, null)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.menu_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AlertDialog alert = (AlertDialog) d;
                        d.dismiss();
                        // The position is read after dismiss; the list view still holds the
                        // checked state.
                        int position = alert.getListView().getCheckedItemPosition();
                        switch (mode) {
                            case CHANGE_CURRENT_EXERCISE:
                                planner.moveExerciseUp(position);
                                break;
                            case CHANGE_NEXT_EXERCISE:
                                planner.moveExerciseDown(position);
                                break;
                            default:
                                return;
                        }
                        if (callback != null)
                            callback.onChanged();
                    }
                })
                .create();
	}
	
	/**
	 * Set it before the user confirms; with no callback, the change happens silently.
	 */
	public void setCallback(OnChangedListener c) {
		callback = c;
	}
}
