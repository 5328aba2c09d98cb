/*
 * Shows a dialog with one text field for a muscle group name and, on save, inserts a MuscleGroup
 * with that name through MuscleGroupRepository, then passes the new row id to the listener. The
 * listener is taken from the host activity in onAttach. onCreateDialog builds the view and
 * buttons. onStart runs once the dialog exists and replaces the save button's click handler, so an
 * empty name shows an error and the dialog stays open instead of closing.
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

import app.repository.MuscleGroup;
import app.repository.MuscleGroupRepository;
import app.util.FormatUtils;

public class CreateGroupDialog extends AppCompatDialogFragment {
	public interface OnGroupCreatedListener {
        void onGroupCreated(long newGroupId);
    }

    private OnGroupCreatedListener mListener;
    private TextInputLayout mInputLayout;
    private EditText mInput;

	public CreateGroupDialog() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
        if (mListener == null) {
            try {
                mListener = (OnGroupCreatedListener) activity;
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
		
		TitledDialogBuilder builder = new TitledDialogBuilder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent because the AlertDialog supplies the container;
        // the suppression silences lint's warning about that.
        @SuppressLint("InflateParams")
		View layout = inflater.inflate(R.layout.custom_dialog_create_group, null);
        mInputLayout = layout.findViewById(R.id.lyt_MuscleGroup);
        mInput = layout.findViewById(R.id.edit_MuscleGroupName);
		
		// The save button gets a null listener here so that the dialog still creates it; its real
		// handler is set in onStart, since the default handler would dismiss the dialog even on an
		// empty name.
		builder.setView(layout)
                //Title
                .setTitle(R.string.new_group)
                //Buttons
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                FormatUtils.hideKeyboard(getActivity(), mInput);
            }
        });

        //Create alert dialog
		return builder.create();
	}

    @Override
    public void onStart() {
        super.onStart();

        // The cast holds because onCreateDialog returned the AlertDialog built by
        // TitledDialogBuilder.
        final AlertDialog dialog = (AlertDialog) getDialog();
        final Activity act = getActivity();

        FormatUtils.showKeyboardDelayed(act, mInput);
        if(dialog != null)
        {
            // The buttons exist only after super.onStart has shown the dialog, which is why the
            // handler is wired here and not in onCreateDialog.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String muscleGroupName = mInput.getText().toString();
                    //Name cannot be empty or null
                    if (TextUtils.isEmpty(muscleGroupName)) {
                        //If empty
                        mInputLayout.setError(getString(R.string.group_name_cannot_be_empty));
                    } else {
                        //If not empty
                        MuscleGroup muscleGroup = new MuscleGroup(muscleGroupName);
                        // A new repository is built on each click, with the activity as context;
                        // the returned row id goes to the listener as is.
                        long rowId = new MuscleGroupRepository(act).insert(muscleGroup);

                        if(mListener != null)
                            mListener.onGroupCreated(rowId);

                        //Automatically close keyboard
                        FormatUtils.hideKeyboard(getActivity(), mInput);
                        //Closes dialog
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
