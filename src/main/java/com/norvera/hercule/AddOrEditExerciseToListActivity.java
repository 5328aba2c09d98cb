/*
 * Creates a new exercise or edits an existing one; which mode applies depends on whether the
 * launching intent carries extras holding an "_id". onCreate wires the views and, when editing,
 * fills the name, description, image and equipment checkboxes from the repository record. onResume
 * starts a cursor loader whose rows fill the muscle group spinner and restore a selection. An
 * image is chosen after a permission check, through a camera or document-picker activity whose
 * result comes back in onActivityResult, and every URI passes through setImageUri so imageUri and
 * the image views stay in step. Saving builds an Exercise, writes it through ExerciseRepository,
 * sets the result code and finishes; back and home first compare the fields against the stored
 * record to decide whether to ask before discarding.
 */
package com.norvera.hercule;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.norvera.hercule.customviews.RoundedImageCheckBoxWithColor;
import com.norvera.hercule.database.HerculeContract.MuscleGroupsContract;
import com.zipoapps.permissions.PermissionRequester;

import app.base.BaseActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.callback.PermissionCallback;

import app.dialog.CreateGroupDialog;
import app.dialog.TitledDialogBuilder;

import app.repository.Exercise;
import app.repository.ExerciseRepository;

import app.util.ImageUtils;
import app.util.StoragePermissionPrefs;
import app.util.FormatUtils;

import helpers.ActivityUtils;

/**
 * Serves as its own click listener, as the loader callbacks for the muscle group cursor, and as
 * the receiver of groups created in CreateGroupDialog.
 */
public class AddOrEditExerciseToListActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, CreateGroupDialog.OnGroupCreatedListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult handles both in one shared
     * branch and tells them apart only by whether a data URI came back.
     */
    private final int requestPickImage = 0;
    private final int requestCaptureImage = 1;
    /**
     * Key in this activity's private preferences under which every spinner selection is written,
     * so a new exercise starts on the group picked last time.
     */
    private final String lastMuscleGroupPreferenceKey = "last_muscle_group_id_selected_by_user";
    /**
     * The same loader id is passed to initLoader on every resume, so LoaderManager reuses the
     * existing loader instead of creating a second one.
     */
    private static int loaderId = 0;
    /**
     * Set after an image result; onResume runs after onActivityResult, sees the flag, skips
     * opening the keyboard once and clears it.
     */
    private boolean suppressKeyboardOnResume;
    /**
     * -1 means no group was picked or created in this session; any other value takes precedence
     * over the stored and edited defaults in onLoadFinished.
     */
    private long selectedMuscleGroupId = -1;

    private Resources resources;
    private StoragePermissionPrefs helper;
    /**
     * Non-null only when launched to edit; this null check is the create-versus-edit switch used
     * by onResume, the save branch and confirmDiscardChanges.
     */
    private Bundle intentExtras;
    private long exerciseId = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Stored version of the exercise being edited; it prefills the form and is the baseline for
     * change detection; null when creating.
     */
    private Exercise editedExercise;
    /**
     * Current image choice, written only through setImageUri; null means no image, and this value
     * is what gets saved.
     */
    private Uri imageUri;
    /**
     * File handed to the most recent camera launch, read back when the capture returns without a
     * data URI.
     */
    private File photoFile;
    private EditText nameEditText;
    private EditText descriptionEditText;
    private Spinner muscleGroupSpinner;
    private ExerciseRepository exerciseDao;
    private SimpleCursorAdapter muscleGroupAdapter;
    private ImageView imageView;
    private ImageButton removeImageButton;
    private RoundedImageCheckBoxWithColor
            dumbbellCheckBox,
            barbellCheckBox,
            ezBarCheckBox,
            pulleyCheckBox,
            flatBenchCheckBox,
            inclineBenchCheckBox,
            declineBenchCheckBox,
            preacherCurlCheckBox,
            otherCheckBox;
    /**
     * Maps each equipment checkbox to the four-letter code stored, comma-joined, in the exercise's
     * equipment field.
     */
    private HashMap<RoundedImageCheckBoxWithColor, String> equipmentCodes;
    private TextInputLayout nameLayout;
    private PermissionRequester readStoragePermissionRequester;
    private PermissionRequester writeStoragePermissionRequester;
    private final String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
    private final String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_exercise_to_list);

        readStoragePermissionRequester = new PermissionRequester(this, readStoragePermission);
        writeStoragePermissionRequester = new PermissionRequester(this, writeStoragePermission);
        ActionBar actionBar = getSupportActionBar();
        intentExtras = getIntent().getExtras();
        exerciseDao = new ExerciseRepository(this);

        resources = getResources();

        //Retrieving Shared Preferences
        preferences = getPreferences(MODE_PRIVATE);
        // One editor is kept and reused by the spinner listener for every write.
        preferencesEditor = preferences.edit();
        helper = new StoragePermissionPrefs(this);

        //Finding View, Set listeners, etc.
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        nameLayout = (TextInputLayout) findViewById(R.id.nameLayout);
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        muscleGroupSpinner = (Spinner) findViewById(R.id.muscleGroupSpinner);
        removeImageButton = (ImageButton) findViewById(R.id.removeImageButton);
        dumbbellCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.dumbbell_checkbox);
        barbellCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.barbell_checkbox);
        ezBarCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.ezBar_checkbox);
        pulleyCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.pulley_checkbox);
        flatBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.flatBench_checkbox);
        inclineBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.inclineBench_checkbox);
        declineBenchCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.declineBench_checkbox);
        preacherCurlCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.preacherCurl_checkbox);
        otherCheckBox = (RoundedImageCheckBoxWithColor) findViewById(R.id.other_checkbox);
        // A HashMap has no fixed iteration order, so strings built from its keys can list codes in
        // any order; containsSameItems compares them without regard to order.
        equipmentCodes = new HashMap<>();
        equipmentCodes.put(dumbbellCheckBox, "dbbl");
        equipmentCodes.put(barbellCheckBox, "brbl");
        equipmentCodes.put(ezBarCheckBox, "ezbr");
        equipmentCodes.put(pulleyCheckBox, "pubr");
        equipmentCodes.put(flatBenchCheckBox, "fltb");
        equipmentCodes.put(inclineBenchCheckBox, "incb");
        equipmentCodes.put(declineBenchCheckBox, "dclb");
        equipmentCodes.put(preacherCurlCheckBox, "prcb");
        equipmentCodes.put(otherCheckBox, "othr");

        muscleGroupSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Save the id of the selected item
                selectedMuscleGroupId = id;
                // Save it in the shared preferences
                preferencesEditor.putLong(lastMuscleGroupPreferenceKey, id).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ImageButton cameraImageButton = (ImageButton) findViewById(R.id.capturePhoto);
        cameraImageButton.setOnClickListener(this);
        // Without a camera the capture button is removed; onClick checks again before launching.
        if (!FormatUtils.hasCamera(this)) cameraImageButton.setVisibility(View.GONE);

        findViewById(R.id.pickImageFromGallery).setOnClickListener(this);
        removeImageButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        findViewById(R.id.newMuscleGroupButton).setOnClickListener(this);

        Button createExerciseButton = (Button) findViewById(R.id.addButton);
        createExerciseButton.setOnClickListener(this);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        if (intentExtras != null) {

            if (actionBar != null) actionBar.setTitle(R.string.title_activity_edit_exercise);

            // getLong returns 0 if the extras exist but hold no "_id".
            exerciseId = intentExtras.getLong("_id");
            editedExercise = exerciseDao.get(exerciseId);

            nameEditText.setText(editedExercise.getName());
            descriptionEditText.setText(editedExercise.getDescription());

            // Set the image
            setImageUri(editedExercise.getPicture());

            ((TextView) findViewById(R.id.addButton)).setText(R.string.edit);

            // Select the checkboxes associated to the edited exercise
            String exerciseEquipmentCodes = editedExercise.getEquipment();
            // Each box is checked when its code occurs as a substring of the stored comma-joined
            // string, e.g. stored "dbbl,fltb" checks only the dumbbell and flat bench boxes.
            for (RoundedImageCheckBoxWithColor roundedImageCheckBox : equipmentCodes.keySet()) {
                roundedImageCheckBox.setChecked(
                        exerciseEquipmentCodes.contains(equipmentCodes.get(roundedImageCheckBox))
                );
            }

        } else if (actionBar != null) actionBar.setTitle(R.string.title_activity_create_exercise);

        ActivityUtils.onActivityCreated(this);
    }


    @Override
    public void onResume() {

        // The keyboard opens only for a new exercise and is skipped on the resume that directly
        // follows an image result.
        super.onResume();

        // (Re)start the loader
        LoaderManager.getInstance(this).initLoader(loaderId, null, this);

        // Open the keyboard if it's a new exercise
        if (suppressKeyboardOnResume || intentExtras != null)
            suppressKeyboardOnResume = false;
        else
            FormatUtils.showKeyboardDelayed(this, nameEditText);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.capturePhoto:

                if (FormatUtils.hasCamera(this)) {
                    // The capture path requires write storage permission; if it is missing, the
                    // requester asks and cameraPermissionCallback launches the camera once it is
                    // granted.
                    if (ActivityUtils.hasRequiredPermissions(this, new String[]{writeStoragePermission}))
                        takePhotoWithCamera();
                    else {
                        ActivityUtils.requestMissingPermissions(this, writeStoragePermissionRequester, this::cameraPermissionCallback);
                    }
                }

                break;

            case R.id.imageView:
            case R.id.pickImageFromGallery:

                // Tapping the image preview does the same as the gallery button, gated on read
                // storage permission.
                if (ActivityUtils.hasRequiredPermissions(this, new String[]{readStoragePermission}))
                    pickImageFromGallery();
                else {
                    ActivityUtils.requestMissingPermissions(this, readStoragePermissionRequester, this::galleryPermissionCallback);
                }

                break;

            case R.id.removeImageButton:

                setImageUri(null);
                break;

            case R.id.cancelButton:

                closeActivity();
                break;

            case R.id.addButton:

                // Returning here keeps the activity open with the error shown on the name field;
                // nothing is saved.
                if (nameEditText.getText().length() == 0) {
                    nameLayout.setError(getString(R.string.fill_exercise_name));
                    return;
                }

                String editedName = nameEditText.getText().toString();
                String editedDescription = descriptionEditText.getText().toString();
                // This is the row id of the cursor row (the group's id), not the spinner position.
                long editedMuscleGroup = muscleGroupSpinner.getSelectedItemId();

                // A failed save reports result code 2
                if (intentExtras == null) {
                    // Create a new exercise
                    Exercise createdExercise = new Exercise(
                            editedName,
                            editedDescription,
                            editedMuscleGroup,
                            imageUri,
                            getSelectedEquipmentCodes());
                    // insert returns the new row id, and -1 marks a failed insert.
                    long createdExerciseId = exerciseDao.insert(createdExercise);
                    setResult(createdExerciseId == -1 ? 2 : RESULT_OK);
                } else {
                    // Update an exercise
                    Exercise exercise = new Exercise(
                            exerciseId,
                            editedName,
                            editedDescription,
                            editedMuscleGroup,
                            imageUri,
                            getSelectedEquipmentCodes()
                    );
                    // update returns the number of rows changed, so 0 or less means nothing was
                    // written.
                    int updateResult = exerciseDao.update(exercise);
                    setResult(updateResult <= 0 ? 2 : RESULT_OK);

                }

                // The activity finishes whether the save succeeded or not; the caller reads the
                // outcome from the result code.
                closeActivity();
                break;

            case R.id.newMuscleGroupButton:

                CreateGroupDialog createGroupDialog = new CreateGroupDialog();
                createGroupDialog.show(getSupportFragmentManager(), "create_muscle_group_dialog");
                break;

        }

    }

    /**
     * Both callbacks launch the picker or camera directly and return null; they are passed as
     * method references to ActivityUtils.requestMissingPermissions.
     */
    private PermissionCallback galleryPermissionCallback(PermissionRequester permissionRequester) {
        pickImageFromGallery();
        return null;
    }

    private PermissionCallback cameraPermissionCallback(PermissionRequester permissionRequester) {
        takePhotoWithCamera();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case requestPickImage:
                case requestCaptureImage: {

                    if (data != null && data.getData() != null) {

                        // Keeps only the read grant bit from the returned intent, so only read
                        // access is made persistable.
                        int modeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        try {
                            // A persistable grant keeps the document URI readable after a restart;
                            // if it cannot be taken, the URI is still used for this session.
                            this.getContentResolver().takePersistableUriPermission(data.getData(), modeFlags);
                        }
                        //We catch the exception in case cannot acquire permission.
                        catch (Exception ignored) {
                        }
                        // A returned URI wins over photoFile, so a capture that also returns a URI
                        // is shown from that URI.
                        setImageUri(data.getData());
                    }

                    // If the image has been taken by the camera
                    else if (photoFile != null) {

                        // Save image to gallery
                        MediaScannerConnection.scanFile(
                                AddOrEditExerciseToListActivity.this,
                                new String[]{photoFile.getAbsolutePath()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {

                                    @Override
                                    public void onScanCompleted(final String path, final Uri finalUri) {

                                        // Posted to the UI thread because setImageUri touches
                                        // views and the scan listener is a callback from the media
                                        // scanner.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Did MediaScanner's request fail?
                                                if (finalUri == null) {
                                                    // With no URI from the scanner, the photo is shown
                                                    // through the app's FileProvider; this authority
                                                    // must match the one used in takePhotoWithCamera.
                                                    setImageUri(FileProvider.getUriForFile(getApplicationContext(), "com.norvera.hercule.fileprovider", photoFile));
                                                } else {
                                                    // Set image
                                                    setImageUri(finalUri);
                                                }
                                            }
                                        });
                                    }

                                }
                        );

                    }

                    // Skip showing the keyboard on the next resume
                    suppressKeyboardOnResume = true;

                    // The keyboard flag is set even when neither a URI nor a photo file was
                    // available.
                    break;
                }

            }

        } else {
            // A cancelled or failed capture leaves an empty file behind, so it is removed here; a
            // cancelled gallery pick keeps the photo taken before it.
            if (requestCode == requestCaptureImage && photoFile != null) photoFile.delete();
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as the home button instead of finishing
        // immediately.
        confirmDiscardChanges();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                confirmDiscardChanges();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Compares two strings that contain items separated by comma "," and checks that they contain the same number of items and that every item of the first is in the second. This method doesn't take care of orders.
     *
     * @param leftString  the first string
     * @param rightString the second string
     * @return if left String corresponds to the right
     */
    private boolean containsSameItems(String leftString, String rightString) {

        // Splitting "a,b" gives [a, b]; an empty string gives one empty item, so two empty strings
        // compare equal.
        List<String> leftList = Arrays.asList(leftString.split(","));
        List<String> rightList = Arrays.asList(rightString.split(","));

        // Items are matched by membership only, so "a,a" against "a,b" passes: the sizes are equal
        // and "a" is found both times.
        if (leftList.size() != rightList.size()) return false;

        for (String element : leftList) {
            boolean contains = rightList.contains(element);
            if (!contains) return false;
        }

        return true;
    }

    private void closeActivity() {
        ActivityUtils.onActivityClosing(this);
        // The keyboard is hidden before finishing, so it does not stay open over the previous
        // screen.
        FormatUtils.hideKeyboard(this, nameEditText);
        this.finish();
    }

    private void takePhotoWithCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Get the photo file
        File newPhotoFile = ImageUtils.createImageFile(this);

        // If no file could be created, the intent is still launched without EXTRA_OUTPUT and
        // photoFile keeps its previous value.
        if (newPhotoFile != null) {

            photoFile = newPhotoFile;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //Doc: fileProvider sends Uri (not the path or the URL)
                Uri photoFileUri = FileProvider.getUriForFile(
                        this,
                        "com.norvera.hercule.fileprovider",
                        newPhotoFile
                );
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
            } else {
                //Older versions accept a file Uri
                Uri photoFileUri = Uri.fromFile(newPhotoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
            }
        }

        // The camera is launched only if some activity can handle the capture intent; otherwise
        // nothing happens.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            ActivityUtils.beforeExternalActivity();
            startActivityForResult(takePictureIntent, requestCaptureImage);
        }

    }

    /**
     * Single path for changing the image: it updates the field and both views, and falls back to
     * no image when loading fails.
     */
    private void setImageUri(Uri imageUri) {

        this.imageUri = imageUri;

        if (imageUri == null) {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
            removeImageButton.setVisibility(View.GONE);
        } else if (ImageUtils.loadImage(
                this,
                imageView,
                View.NO_ID,
                resources.getDimensionPixelSize(R.dimen.create_exercise_image_view_size),
                imageUri)) {
            imageView.setVisibility(View.VISIBLE);
            removeImageButton.setVisibility(View.VISIBLE);
        } else {
            Snackbar.make(nameEditText, R.string.could_not_display_image, Snackbar.LENGTH_LONG).show();
            // The recursive call with null resets the views and the field; it stops there because
            // the null branch loads nothing.
            setImageUri(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every muscle group with all columns, ordered by name using the UNICODE collation.
        return new CursorLoader(
                this,
                MuscleGroupsContract.uri,
                null,
                null,
                null,
                "name COLLATE UNICODE ASC"); //Sorting alphabetical order
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            // An empty cursor leaves the spinner without an adapter, so no group can be selected.
            if (data.moveToFirst()) {
                String[] from = new String[]{"name"};
                int[] to = new int[]{android.R.id.text1};

                muscleGroupAdapter = new SimpleCursorAdapter(
                        this, android.R.layout.simple_spinner_item, data, from, to, 0);

                muscleGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                muscleGroupSpinner.setAdapter(muscleGroupAdapter);

                // Restore to the last selected group
                long lastSelectedId = preferences.getLong(lastMuscleGroupPreferenceKey, 1);
                // Priority: a group chosen in this session, then the edited exercise's group, then
                // the stored last choice (default 1); e.g. editing an exercise in group 4 with
                // nothing picked yet selects id 4.
                long preSelectId = (editedExercise != null) ? editedExercise.getMuscleGroupId() : lastSelectedId;
                boolean resSelect = selectAdapterItemById(this.selectedMuscleGroupId != -1 ? this.selectedMuscleGroupId : preSelectId);
                // If the chosen id no longer exists in the cursor, the group with id 1 is tried;
                // if that is missing as well, the spinner keeps its default position.
                if (!resSelect) selectAdapterItemById(1);

            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // called when the previously-created loader is being reset, thus making its data unavailable
        // -> the adapter drops its reference to the data
        if (muscleGroupAdapter != null) muscleGroupAdapter.swapCursor(null);
    }

    /**
     * Scans adapter rows and selects the first one whose id matches; returns false if none does.
     */
    private boolean selectAdapterItemById(long id) {
        for (int i = 0; i < muscleGroupAdapter.getCount(); i++) {
            if (muscleGroupAdapter.getItemId(i) == id) {
                muscleGroupSpinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGroupCreated(final long groupId) {
        // -1 is the dialog's failure value; only a real id changes the selection and is remembered
        // for later reloads.
        if (groupId != -1) {
            selectedMuscleGroupId = groupId;
            selectSpinnerItemById(groupId);
        }
        // The result message is posted 300 ms later, anchored to the name field.
        nameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(nameEditText,
                        (groupId != -1) ? R.string.muscle_group_created : R.string.error_occurred_while_creating_muscle_group,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        }, 300);
    }

    /**
     * Selects the spinner item with the given id.
     *
     * @param id the id of the element to select
     */
    private void selectSpinnerItemById(long id) {
        // Id 0 is treated as 1, so a zero id selects the group with id 1.
        if (id == 0) id = 1; // 0 falls back to 1

        int itemCount = muscleGroupSpinner.getCount();
        for (int i = 0; i < itemCount; i++) {

            // Every row with a matching id is selected in turn, so the last match determines the
            // final position.
            if (muscleGroupSpinner.getItemIdAtPosition(i) == id) {
                muscleGroupSpinner.setSelection(i);
            }

        }
    }

    private void pickImageFromGallery() {
        // Create the intent
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT); //Doc: the only way that permits permanent access to this uri (not only at the present moment)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        //Check that an app can handle our intent
        if (intent.resolveActivity(this.getPackageManager()) != null) {
            ActivityUtils.beforeExternalActivity();
            startActivityForResult(intent, requestPickImage);
        } else {
            ActivityUtils.beforeExternalActivity();
            startActivityForResult(Intent.createChooser(intent, ""), requestPickImage);
        }
    }

    /**
     * Reuses the save button's click handling, including name validation, so a dialog save with an
     * empty name shows the error and stays open.
     */
    private void triggerSave() {
        onClick(findViewById(R.id.addButton));
    }

    private String getSelectedEquipmentCodes() {
        StringBuilder builder = new StringBuilder("");
        for (RoundedImageCheckBoxWithColor roundedImageCheckBox : equipmentCodes.keySet()) {
            if (roundedImageCheckBox.isChecked())
                builder.append(equipmentCodes.get(roundedImageCheckBox)).append(",");
        }
        // Strips the trailing comma; e.g. dumbbell and barbell checked give "dbbl,brbl" or
        // "brbl,dbbl", and nothing checked gives "".
        return builder.length() != 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    private void confirmDiscardChanges() {
        FormatUtils.hideKeyboard(this, nameEditText);
        boolean showDialog;

        //If editing
        if (intentExtras != null) {
            // In edit mode a dialog appears if the name or description differs (ignoring case),
            // the group id differs, imageUri is a different object from the stored picture, or the
            // equipment sets differ.
            showDialog = (nameEditText.getText().toString().compareToIgnoreCase(editedExercise.getName()) != 0
                    || descriptionEditText.getText().toString().compareToIgnoreCase(editedExercise.getDescription()) != 0
                    || muscleGroupSpinner.getSelectedItemId() != editedExercise.getMuscleGroupId()
                    || imageUri != editedExercise.getPicture()
                    || !containsSameItems(editedExercise.getEquipment(), getSelectedEquipmentCodes())
            );

        }

        //If creating a new exercise
        else {
            // For a new exercise, only a non-empty name counts as a change worth asking about.
            showDialog = !nameEditText.getText().toString().isEmpty();
        }

        if (showDialog) {
            TitledDialogBuilder dialogBuilder = new TitledDialogBuilder(this);
            dialogBuilder.setTitle(intentExtras != null ? R.string.discard_changes_title_edit_exercise : R.string.discard_changes_title_create_exercise);
            dialogBuilder.setMessage(intentExtras != null ? R.string.discard_changes_message_edit_exercise : R.string.discard_changes_message_create_exercise);
            dialogBuilder.setPositiveButton(
                    intentExtras != null ? R.string.edit : R.string.keep_editing_new,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button saves instead of discarding, through the same
                            // validation and result codes as the save button.
                            triggerSave();
                        }
                    });
            dialogBuilder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity();
                }
            });
            dialogBuilder.show();
        } else {
            closeActivity();
        }
    }

}
