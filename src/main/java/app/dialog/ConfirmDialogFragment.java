/*
 * Shows a confirmation dialog with a title, a message and validate and cancel buttons, and passes
 * the user's choice to the hosting activity. The activity is captured as the listener when the
 * fragment attaches, so it must implement the nested ConfirmListener before onCreateDialog builds
 * the dialog through TitledDialogBuilder.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.norvera.hercule.R;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Set in onAttach and read only inside the button callbacks, so it is in place before either
     * button can be pressed.
     */
    private ConfirmListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time, not later when a
        // button is clicked.
        try {
            listener = (ConfirmListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title goes through TitledDialogBuilder, so it is drawn with the custom title layout
        // rather than the default dialog title.
        TitledDialogBuilder builder = new TitledDialogBuilder(getActivity());
        builder.setMessage(R.string.confirm_dialog_message)
                .setTitle(R.string.confirm_dialog_title)
                .setPositiveButton(R.string.validate,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                listener.onPositiveClick();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                listener.onNegativeClick();
                            }
                        });
        return builder.create();
    }

    public interface ConfirmListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
