package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvera.hercule.AddOrEditExerciseToListActivity;
import com.norvera.hercule.R;

import app.util.ImageUtils;

/**
 * Builds the dialog once in the constructor; each click on the host view only shows it again.
 */
public class ExerciseInfoDialog implements View.OnClickListener {
    private final AlertDialog dialog;

	/**
     * Create an exercise info dialog.
     *
	 * @param exerciseId If there is an exercise associated, its id. Else -1
	 * @param exerciseTitle The exercise title
	 * @param exerciseDescription The exercise description
	 * @param imageUri The exercise image
	 */
    public ExerciseInfoDialog(final Activity activity, final long exerciseId, String exerciseTitle, String exerciseDescription, Uri imageUri, int imageSizeRes) {
		// Construct the dialog
		TitledDialogBuilder builder = new TitledDialogBuilder(activity);
		View customView = activity.getLayoutInflater().inflate(R.layout.custom_panel_exercise_info, null);
		
		// Add references to widgets
		TextView edit_Description = customView.findViewById(R.id.edit_ExerciseDescription);
		ImageView exerciseImage = customView.findViewById(R.id.img_ExerciseImage);
		TextView edit_Title = customView.findViewById(R.id.edit_ExerciseTitle);
        TextView txt_ImageSource = customView.findViewById(R.id.txt_ImageSource);
        TextView txt_CreateExerciseHint = customView.findViewById(R.id.txt_CreateExerciseHint);

        // Allows the links to be tappable
        txt_ImageSource.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Sets the dialog views values
		edit_Title.setText(exerciseTitle);
		// exerciseDescription must not be null; an empty value shows a placeholder text.
		if (exerciseDescription.length() > 0)
			edit_Description.setText(exerciseDescription);
		else
			edit_Description.setText(R.string.no_description_provided);

        // Displays the exercise image
        if(ImageUtils.loadImage(activity, exerciseImage, -1, activity.getResources().getDimensionPixelSize(imageSizeRes), imageUri))
            exerciseImage.setVisibility(View.VISIBLE);
        else {
            exerciseImage.setVisibility(View.GONE);
            // The image source text is hidden along with the image when loading fails.
            txt_ImageSource.setVisibility(View.GONE);
        }

		builder.setView(customView);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		
		//If exerciseID != -1, then there is an exercise associated to this view, so add the possibility to edit it.
		if(exerciseId != -1) {
			String s = activity.getString(R.string.txt_editHint, activity.getString(R.string.edit));
			txt_CreateExerciseHint.setText(s);
			txt_CreateExerciseHint.setTypeface(txt_CreateExerciseHint.getTypeface(), Typeface.ITALIC);
            txt_CreateExerciseHint.setVisibility(View.VISIBLE);

			builder.setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Open the exercise editor
					Intent intent = new Intent(activity, AddOrEditExerciseToListActivity.class);
					intent.putExtra("_id", exerciseId);
					activity.startActivity(intent);
				}
			});
		}

		builder.setCancelable(true);
        dialog = builder.create();
	}

	@Override
	public void onClick(View view) {
		dialog.show();
	}
}
