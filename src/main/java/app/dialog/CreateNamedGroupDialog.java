/*
 * Shows a dialog that asks for a name and, on save, inserts a Routine with that name through
 * RoutineDao, then reports the new row id to a listener. The listener comes from setListener or,
 * if none was set before attachment, from the host activity in onAttach. onStart replaces the save
 * button's handler so an empty name shows an error and leaves the dialog open. A row id of -1
 * skips the callback, but the dialog still closes.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.norvera.hercule.R;

import app.repository.Routine;
import app.repository.RoutineDao;

import app.util.FormatUtils;

public class CreateNamedGroupDialog extends AppCompatDialogFragment {
	public interface OnNamedGroupCreatedListener {
        void onGroupCreated(long newGroupId);
    }

	private OnNamedGroupCreatedListener listener;
    private TextInputLayout inputLayout;
	private EditText input;

	public CreateNamedGroupDialog() {
		super();
	}

    /**
     * If called before attachment, onAttach keeps this listener and skips the activity cast; if
     * called after, it replaces whatever onAttach chose.
     */
    public void setListener(OnNamedGroupCreatedListener listener) {
        this.listener = listener;
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
        if (listener == null) {
            try {
                listener = (OnNamedGroupCreatedListener) activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity.toString() + " must implement OnGroupCreatedListener");
            }
        }
	}
	
	@NonNull
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		
		AlertDialog.Builder builder = new TitledDialogBuilder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
		View layout = inflater.inflate(R.layout.custom_dialog_create_named_group, null);
        inputLayout = layout.findViewById(R.id.rlyt_NamedMuscleGroup);
        input = layout.findViewById(R.id.edit_NamedMuscleGroupName);
		
		// The save button is created with no listener so that it exists; onStart attaches the
		// handler that refuses an empty name without dismissing.
		builder.setTitle(R.string.new_group)
                .setView(layout)
                //Buttons
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FormatUtils.hideKeyboard(getActivity(), input);
            }
        });

        //Create alert dialog
		return builder.create();
	}

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();
        final Activity act = getActivity();

        //Show keyboard
        FormatUtils.showKeyboardDelayed(act, input);
        if(dialog != null)
        {
            // The button is available only once super.onStart has shown the dialog.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String routineName = input.getText().toString();
                    //Name cannot be empty or null
                    if (TextUtils.isEmpty(routineName)) {
                        //If empty
                        inputLayout.setError(getString(R.string.routine_name_cannot_be_empty));
                    } else {
                        //If not empty
                        Routine newRoutine = new Routine(routineName);
                        long rowId = new RoutineDao(act).insert(newRoutine);

                        // A row id of -1 is not reported, yet the keyboard is still hidden and the
                        // dialog dismissed below.
                        if(rowId != -1 && listener != null)
                            listener.onGroupCreated(rowId);

                        //Hide keyboard
                        FormatUtils.hideKeyboard(getActivity(), input);
                        //Close dialog
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
