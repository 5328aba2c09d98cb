/*
 * Extends the AlertDialog builder so that a title is shown through an inflated custom title
 * layout, and so callers can still receive the show event. setTitle only stores the text. create()
 * inflates either the default title layout or one chosen by setCustomLayout and installs it.
 * create() also sets its own OnShowListener, which records the positive button and then forwards
 * to any listener given to setShowListener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norvera.hercule.R;

public class TitledDialogBuilder extends AlertDialog.Builder {
    private final Context context;
    private String title;
    /**
     * -1 means no custom layout was chosen, so create() falls back to the default title layout.
     */
    private int layoutRes = -1;
    private DialogInterface.OnShowListener showListener;
    Resources resources;
    /**
     * Remains null until the dialog is first shown, because buttons only exist at that point.
     */
    private Button positiveButton;

    public TitledDialogBuilder(Context c) {
        super(c);
        this.context = c;
        resources = context.getResources();
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Without a stored title, the dialog gets no title at all, since the overridden setTitle
        // never passes the text to the base builder.
        if (title != null) {
            LayoutInflater factory = dialog.getLayoutInflater();
            View titleLayout = factory.inflate(
                    layoutRes == -1
                            ? R.layout.dialog_title
                            : layoutRes,
                    null);
            TextView titleView = titleLayout.findViewById(R.id.titleText);
            titleView.setText(title);
            dialog.setCustomTitle(titleLayout);
        }
        // Callers must use setShowListener rather than setting a listener on the dialog, or this
        // positive-button capture and forwarding are lost.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (showListener != null) {
                    showListener.onShow(dialogInterface);
                }
            }
        });
        return dialog;
    }

    public AlertDialog.Builder setCustomLayout(int layoutId) {
        this.layoutRes = layoutId;
        return this;
    }

    public void setShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        this.title = (String) title;
        return this;
    }

    @NonNull
    @Override
    public AlertDialog.Builder setTitle(int res) {
        // Resolved at call time with the builder's context and stored for create(), like the text
        // overload.
        this.title = context.getString(res);
        return this;
    }
}
