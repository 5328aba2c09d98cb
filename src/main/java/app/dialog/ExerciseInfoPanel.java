package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvera.hercule.R;

import app.util.ImageUtils;

/**
 * Unlike ExerciseInfoDialog, this loads the image on every click, after the dialog is shown.
 */
public class ExerciseInfoPanel implements View.OnClickListener {

    private final TextView txt_ImageSource;
    private final ImageView exerciseImage;
    private final AlertDialog dialog;
    private final Activity activity;
    /**
     * Holds the dimension resource id; it is turned into pixels only when the image loads.
     */
    private final int imageSizeRes;
    private Uri imageUri;

	/**
     * Create an exercise info dialog.
	 *
	 * @param activity What activity generated the request
	 * @param exerciseTitle The exercise title
	 * @param exerciseDescription The exercise description
	 * @param imageUri The exercise image
     * @param imageSizeRes The dimension resource giving the image size
	 */
    public ExerciseInfoPanel(Activity activity, String exerciseTitle, String exerciseDescription, Uri imageUri, int imageSizeRes) {
		// Construct the dialog
		TitledDialogBuilder builder = new TitledDialogBuilder(activity);
        this.imageUri = imageUri;
        this.activity = activity;
        this.imageSizeRes = imageSizeRes;
        View customView = activity.getLayoutInflater().inflate(R.layout.custom_panel_exercise_info, null);
		
		// Add references to widgets
		TextView edit_Description = customView.findViewById(R.id.edit_ExerciseDescription);
		exerciseImage = customView.findViewById(R.id.img_ExerciseImage);
		TextView edit_Title = customView.findViewById(R.id.edit_ExerciseTitle);
        txt_ImageSource =  customView.findViewById(R.id.txt_ImageSource);

        // Allows the links to be tappable
        txt_ImageSource.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Sets the dialog views values
		edit_Title.setText(exerciseTitle);
		// exerciseDescription must not be null; an empty value shows a placeholder text.
		if (exerciseDescription.length() > 0)
			edit_Description.setText(exerciseDescription);
		else
			edit_Description.setText(R.string.no_description_provided);

		builder.setView(customView);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
        dialog = builder.create();
	}

    @Override
	public void onClick(View view) {
		// The dialog is shown first, and the image is loaded into it afterwards.
		dialog.show();
        // Displays the exercise image
        if(ImageUtils.loadImage(activity, exerciseImage, -1, activity.getResources().getDimensionPixelSize(imageSizeRes), imageUri)) {
            exerciseImage.setVisibility(View.VISIBLE);
            txt_ImageSource.setVisibility(View.VISIBLE);
        } else {
            exerciseImage.setVisibility(View.GONE);
            txt_ImageSource.setVisibility(View.GONE);
        }
	}
}
