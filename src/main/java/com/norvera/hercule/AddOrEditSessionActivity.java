/*
 * Screen for creating or editing a session (name, description, group) with an optional reminder
 * schedule; it returns the saved session's id, group id and name to the caller. onCreate reads a
 * "_id" extra to choose edit mode and wires the widgets. It then fills the reminder section from
 * saved state, from the stored schedule or from defaults, and starts a cursor loader that fills
 * the group spinner. The reminder form keeps its state in view tags (frequency index, integer
 * time, start and end Dates) and in a container of day/time rows. buildReminder turns that state
 * into a Schedule whenever the preview, save, rotation or discard check needs one. The reminder
 * field keeps the schedule as first loaded so leaving can ask about unsaved edits, while save
 * writes the session and schedule and arranges the alarm through RemindersManager.
 */
package com.norvera.hercule;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.norvera.hercule.database.HerculeContract;
import com.norvera.hercule.reminders.RemindersManager;
import com.zipoapps.permissions.PermissionRequester;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.repository.Schedule;
import app.repository.ScheduleRepository;
import app.repository.Session;
import app.repository.SessionDao;

import app.callback.PermissionCallback;

import app.dialog.CreateNamedGroupDialog;
import app.dialog.TitledDialogBuilder;

import app.util.FormatUtils;

import helpers.ActivityUtils;

import app.ui.daytime.DayTimeView;

/**
 * The activity is its own click listener for the save and cancel buttons. It also receives the new
 * group from CreateNamedGroupDialog and the group cursor from the loader.
 */
public class AddOrEditSessionActivity extends BaseActivity implements View.OnClickListener, CreateNamedGroupDialog.OnNamedGroupCreatedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keys of the result intent extras set on a successful save: the row id, the group id and the
     * name of the saved session.
     */
    public static String EXTRA_SESSION_ID = "new_session_id";
    public static String EXTRA_SESSION_NAME = "new_session_name";
    public static String EXTRA_SESSION_GROUP_ID = "new_session_group_id";

    /**
     * Bundle keys for rotation. REMINDER_KEY holds the schedule built from the form when state is
     * saved, and STORED_REMINDER_KEY holds the schedule the screen started with.
     */
    private static String REMINDER_KEY = "reminder";
    private static String STORED_REMINDER_KEY = "stored_reminder";
    /**
     * Never assigned here, so it keeps Java's default of 0. New forms therefore start on frequency
     * index 0, the single-time mode in which buildReminder fills all seven days.
     */
    private static int defaultFrequency;
    /**
     * It is parsed by FormatUtils.parseHours and parseMinutes to open pickers, and stored as
     * Integer.valueOf(defaultTime), i.e. 1100, in the time button tag.
     */
    private static String defaultTime = "1100"; // default: 11:00

    /**
     * Kept so anonymous listeners can pass the activity as a Context or reach its fragment
     * manager.
     */
    private AppCompatActivity activity;
    private Resources resources;

    private EditText nameInput, descriptionInput;
    private TextInputLayout nameLayout;
    private Spinner groupSpinner;
    private CheckBox reminderCheckBox;
    private Button frequencyButton, foreverStartButton, periodStartButton, periodEndButton, addDayButton, timeButton;
    private TextView timeLabel;
    private RadioButton foreverRadio, periodLimitedRadio;
    private LinearLayout timeRowsContainer, reminderPreviewContainer;

    /**
     * sessionId stays 0 for a new session, and a non-zero "_id" extra switches to edit mode.
     * selectedGroupId is the group to select whenever the spinner is filled or refilled.
     */
    private long selectedGroupId, sessionId = 0;
    private boolean editMode = false;
    /**
     * selectedDay is the weekday index last picked in the add-day dialog. It starts at 0 and is
     * also the day of the initial row that setDefaults and populateFromReminder add.
     */
    private int selectedDay = 0, defaultDay = 0;

    private SimpleCursorAdapter groupAdapter;
    private SessionDao sessionDao;
    private ScheduleRepository reminderDao;
    /**
     * session holds the row loaded in edit mode. reminder holds the baseline schedule that
     * confirmDiscardAndExit compares the form with; it is not rewritten as the user edits.
     */
    private Session session;
    private Schedule reminder;

    /**
     * Created in onCreate for the notification permission and handed to
     * ActivityUtils.requestPermission on API 33 and later.
     */
    private PermissionRequester permissionRequester;
    private final String notificationPermission =
            android.Manifest.permission.POST_NOTIFICATIONS;

    private static PermissionCallback permissionRequestResult(PermissionRequester requester) {
        return null;
    }

    /**
     * Lets the user pick a weekday from the day-names array and then a time. It appends a
     * DayTimeView row for that pair unless an identical row already exists.
     */
    public void addAnotherDayClicked(View v) {
        // Fill the days of the week array
        ArrayAdapter<String> adp = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_item,
                this.resources.getStringArray(2130903043));

        // New Alert Dialog builder
        final TitledDialogBuilder b = new TitledDialogBuilder(this);

        // Set an adapter to the Alert Dialog and set the corresponding listener
        b.setAdapter(adp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The chosen list position becomes the day index stored in the row, so the order
                // of the string array defines the day numbering used in the schedule.
                selectedDay = which;
                // The time picker opens on defaultTime, 11:00, in 24-hour mode (the trailing
                // true).
                int h = FormatUtils.parseHours(defaultTime);
                int m = FormatUtils.parseMinutes(defaultTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        activity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                                // Search in the container if a timeRow with the same day and time exists
                                boolean timeRowExists = false;
                                // A row counts as a duplicate only if both its day index and its
                                // integer time equal the picked ones. For example, day 2 at 9:30
                                // is refused if such a row exists, while day 3 at 9:30 is added.
                                for (int position = 0; position < timeRowsContainer.getChildCount(); position++) {
                                    DayTimeView timeRow = (DayTimeView) timeRowsContainer.getChildAt(position);
                                    int day = timeRow.getDay();
                                    int time = timeRow.getDatabaseTime();
                                    int databaseTime = Integer.valueOf(FormatUtils.combineTime(hours, minutes));

                                    if (day == selectedDay && time == databaseTime) {
                                        timeRowExists = true;
                                        break;
                                    }
                                }

                                // For a new pair the row is added and the preview recomputed. For
                                // a duplicate, a snackbar anchored to the reminder checkbox is
                                // shown and the rows stay as they are.
                                if (timeRowExists == false) {
                                    String formattedTime = FormatUtils.combineTime(hours, minutes);
                                    addTimeRow(selectedDay, formattedTime);
                                    updateReminderPreview();
                                } else {
                                    Snackbar.make(reminderCheckBox, 2131952707, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }, h, m, true
                );
                timePickerDialog.show();
            }
        });

        // Build the dialog, customize it and show
        b.setTitle(2131952709);
        b.setNegativeButton(2131952081, null);
        b.show();
    }

    @Override
    public void onClick(View v) {
        // Handles the save and cancel buttons. save() also comes through here, so the confirm
        // dialog and the button run the same validation and writes.
        switch (v.getId()) {
            // If the creation of a session was clicked
            case R.id.activity_add_session_save_button:

                // An empty name sets an error on the text layout and keeps the activity open, with
                // nothing written to the database.
                if (nameInput.getText().length() == 0) {
                    nameLayout.setError(getString(2131951656));
                } else {
                    // Fill a session
                    Session newSession = new Session();
                    newSession.setName(nameInput.getText().toString());
                    newSession.setDescription(descriptionInput.getText().toString());
                    newSession.setSessionsGroupId(groupSpinner.getSelectedItemId());
                    // The schedule is built from the current form before any write, so the same
                    // object is stored and used to compute the alarm.
                    Schedule reminder = buildReminder();

                    // In edit mode the result id is the existing sessionId. In create mode it is
                    // the row id returned by insert, where -1 marks a failed insert.
                    long idResult = 1;
                    if (editMode) {
                        newSession.setRowId(sessionId);
                        sessionDao.update(newSession);
                        idResult = sessionId;
                        reminder.setSessionId(idResult);
                        // The schedule is written by update, falling back to insert when no row
                        // was affected. The session's pending alarm is cancelled, and if the
                        // schedule is enabled a new alarm is set at the first trigger computed
                        // with no previous trigger.
                        if (reminderDao.update(reminder) <= 0) reminderDao.insert(reminder);
                        RemindersManager.cancelAlarm(activity, sessionId);
                        reminderDao.deleteBySession(sessionId);
                        if (reminder.isEnabled()) {
                            RemindersManager.scheduleAlarm(activity, sessionId,
                                    RemindersManager.computeNextTrigger(reminder, null));
                        }
                    } else {
                        idResult = sessionDao.insert(newSession);
                    }

                    // reminder (already done in edit mode)
                    if (idResult != -1) {
                        // A new session's schedule can be linked and stored only here, because its
                        // row id exists only after the insert above.
                        if (!editMode) {
                            reminder.setSessionId(idResult);
                            reminderDao.insert(reminder);
                            if (reminder.isEnabled()) {
                                RemindersManager.scheduleAlarm(activity, idResult,
                                        RemindersManager.computeNextTrigger(reminder, null));
                            }
                        }
                        // set result
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_SESSION_ID, idResult);
                        intent.putExtra(EXTRA_SESSION_GROUP_ID, newSession.getSessionsGroupId());
                        intent.putExtra(EXTRA_SESSION_NAME, newSession.getName());
                        setResult(RESULT_OK, intent);
                    } else setResult(2, null);

                    closeActivity();
                }

                break;
            // If the cancel button was clicked
            case R.id.activity_add_session_cancel_button:
                closeActivity();
                break;
        }
    }

    /**
     * Tapping the label text checks its radio. The radio listeners then uncheck the other radio
     * and refresh the preview.
     */
    public void onForeverLabelClicked(View view) {
        this.foreverRadio.setChecked(true);
    }

    public void onPeriodLimitedLabelClicked(View view) {
        this.periodLimitedRadio.setChecked(true);
    }

    /**
     * Opens the frequency list. The chosen index is stored as an Integer in the button's tag,
     * which buildReminder, updateFrequencyViews and populateFromReminder read back.
     */
    public void reminderFrequencyButtonClicked(View view) {
        // Fill the frequency array
        final ArrayAdapter<String> adp = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_item,
                this.resources.getStringArray(2130903047));

        // New Alert Dialog builder
        final TitledDialogBuilder b = new TitledDialogBuilder(this);

        // Set an adapter to the Alert Dialog and set the corresponding listener
        b.setAdapter(adp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Checks that the position is inside the adapter before indexing the string array.
                if (which < adp.getCount()) {
                    frequencyButton.setText(resources.getStringArray(2130903047)[which]);
                    frequencyButton.setTag(Integer.valueOf(which));
                    updateFrequencyViews();
                }
            }
        });

        // Build the dialog, customize it and show
        b.setTitle(2131952712);
        b.setNegativeButton(2131952081, null);
        b.show();
    }

    /**
     * Builds one day/time row and wires its close button to fade the row out and remove it. Edits
     * made inside the row refresh the preview.
     */
    private void addTimeRow(int day, String formattedTime) {
        if (timeRowsContainer == null) return; // Prevent NPE
        final DayTimeView row = new DayTimeView(activity, day, formattedTime);
        ImageButton removeButton = (ImageButton) row.findViewById(R.id.close);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeRowsContainer == null) return; // Prevent NPE
                // The row is removed only when the 500 ms fade ends. After removal, the close
                // buttons and the preview are recomputed so the preview never lists a removed row.
                row.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                timeRowsContainer.removeView(row);
                                refreshRemoveButtons();
                                updateReminderPreview();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        }).start();
            }
        });
        row.setOnChangeListener(() -> updateReminderPreview());
        timeRowsContainer.addView(row);
        // Runs after every add so close-button visibility matches the new row count.
        refreshRemoveButtons();
    }

    /**
     * Shows a prompt when the reminder is switched on while the app's notifications are off.
     * areNotificationsEnabled needs API 24, so older devices get no prompt.
     */
    private void warnNotificationsDisabled() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.areNotificationsEnabled()) {
                TitledDialogBuilder b = new TitledDialogBuilder(this);
                b.setTitle(2131951649);
                b.setMessage(2131951648);
                // The positive button leads to openNotificationSettings, and the negative one only
                // dismisses the dialog.
                b.setPositiveButton(2131953030,
                        this::openNotificationSettings);
                b.setNegativeButton(2131952537,
                        AddOrEditSessionActivity::dismissDialog);
                b.show();
            }
        }
    }

    /**
     * Decides whether leaving would lose edits. In edit mode any difference in name, description,
     * group or schedule counts; in create mode only a non-empty name does.
     */
    private void confirmDiscardAndExit() {
        FormatUtils.hideKeyboard(this, nameInput);

        // Example: when editing, changing the description from empty to "x" makes compareTo
        // non-zero, so changesInForm is true even if nothing else changed.
        boolean changesInForm = editMode
                ? nameInput.getText().toString().compareTo(session.getName()) != 0
                || descriptionInput.getText().toString().compareTo(session.getDescription()) != 0
                || groupSpinner.getSelectedItemId() != session.getSessionsGroupId()
                : !nameInput.getText().toString().isEmpty();

        if (editMode) {
            // The rebuilt form schedule is compared with the baseline through isSameSchedule.
            // After rotation the baseline is the schedule restored from STORED_REMINDER_KEY, not
            // the edited one.
            Schedule currentReminder = buildReminder();
            if (!reminder.isSameSchedule(currentReminder)) changesInForm = true;
        }

        if (changesInForm) {
            final TitledDialogBuilder b = new TitledDialogBuilder(this);
            b.setTitle(editMode ? 2131951655 : 2131951654);
            b.setMessage(editMode ? 2131951653 : 2131951652);
            // Saving goes through the normal save path, so an empty name still only shows the
            // field error and keeps the screen open. The negative choice discards the edits and
            // closes.
            b.setPositiveButton(editMode ? 2131952740 : 2131952132, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    save();
                }
            });
            b.setNegativeButton(2131952699, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeActivity();
                }
            });
            b.show();
        } else {
            closeActivity();
        }
    }

    /**
     * Converts the form into a new Schedule. The frequency comes from the button tag, days and
     * times come from either the single time button or the rows, and dates come from the date
     * button tags.
     */
    private Schedule buildReminder() {
        Schedule reminder = new Schedule();
        reminder.setEnabled(reminderCheckBox.isChecked());
        reminder.setFrequency((int) frequencyButton.getTag());

        ArrayList<Integer> days = new ArrayList<>();
        ArrayList<Integer> hours = new ArrayList<>();
        int frequency = reminder.getFrequency();
        // Frequency 0 means one time on every day: days 0 to 6 and a single time taken from the
        // time button tag. For example, tag 1100 gives days [0..6] and times [1100].
        if (frequency == 0) {
            for (int day = 0; day < 7; day++) days.add(day);
            reminder.setDays(days);
            hours.add(Integer.valueOf((int) timeButton.getTag()));
            reminder.setTimes(hours);
        } else {
            // Other frequencies take one day and one time per row, in row order, so days.get(i)
            // and times.get(i) describe the same row.
            for (int i = 0; i < timeRowsContainer.getChildCount(); i++) {
                DayTimeView row = (DayTimeView) timeRowsContainer.getChildAt(i);
                days.add(row.getDay());
                hours.add(row.getDatabaseTime());
                reminder.setDays(days);
                reminder.setTimes(hours);
            }
        }

        // Forever mode uses its own start button and a null end date, and the limited mode reads
        // both period buttons. The date pickers keep the two start buttons in step.
        if (foreverRadio.isChecked()) {
            reminder.setStartDate((Date) foreverStartButton.getTag());
            reminder.setEndDate(null);
        } else {
            reminder.setStartDate((Date) periodStartButton.getTag());
            reminder.setEndDate((Date) periodEndButton.getTag());
        }
        return reminder;
    }

    /**
     * Depth-first: sets the view's state and then recurses into each child, so nested inputs
     * follow their container.
     */
    private void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    /**
     * If the container lookup returns null, nothing is changed.
     */
    private void setFormEnabled(boolean enabled) {
        View itemsContainer = findViewById(R.id.activity_add_or_edit_session_formItemsContainer);
        if (itemsContainer != null) {
            setEnabledRecursive(itemsContainer, enabled);
        }
    }

    /**
     * Single exit path: notifies ActivityUtils, which pairs with onActivityCreated in onCreate,
     * hides the keyboard for the name field, then finishes.
     */
    private void closeActivity() {
        ActivityUtils.onActivityFinishing(this);
        FormatUtils.hideKeyboard(this, nameInput);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the discard check instead of finishing at once.
        confirmDiscardAndExit();
    }

    public void save() {
        // Runs the save branch of onClick with the save button as the clicked view.
        onClick(findViewById(R.id.activity_add_session_save_button));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Widgets are cached before any binding or population, the reminder
        // section is filled before the radio listeners are attached, and the group loader starts
        // last.
        super.onCreate(savedInstanceState);
        setContentView(2131558430);

        // CONNECT TO ANDROID 13 NOTIFICATION PERMISSION REQUEST
        permissionRequester = new PermissionRequester(this, notificationPermission);

        activity = this;

        // GET RESOURCES
        resources = getResources();

        // GET THE ID OF THE SESSION IN MODE EDIT SESSION
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key makes getLong return 0, so a missing key and an "_id" of 0 both mean
            // create mode.
            sessionId = extras.getLong("_id");
            editMode = sessionId != 0;
        }

        // ACTION BAR
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setTitle(
                editMode
                        ? 2131952812
                        : 2131952805);

        // These two objects serve every session and schedule read and write on this screen.
        sessionDao = new SessionDao(this);
        reminderDao = new ScheduleRepository(this);

        // CACHE WIDGETS
        nameInput = 			(EditText)findViewById(R.id.activity_add_session_name_editText);
        nameLayout = 			(TextInputLayout) findViewById(R.id.activity_add_session_name_tintLayout);
        descriptionInput = 		(EditText)findViewById(R.id.activity_add_session_description_editText);
        groupSpinner = 			(Spinner)findViewById(R.id.activity_add_session_group_spinner);
        reminderCheckBox = 		(CheckBox) findViewById(R.id.activity_add_session_reminder_chkbox);
        frequencyButton = 		(Button) findViewById(R.id.activity_add_session_reminder_frequency_btn);
        timeRowsContainer = 	(LinearLayout) findViewById(R.id.activity_add_session_reminder_timeRows_container);
        foreverRadio =			(RadioButton) findViewById(R.id.activity_add_session_reminder_sessionPeriod_forever_radio);
        foreverStartButton = 	(Button) findViewById(R.id.activity_add_session_reminder_sessionPeriod_forever_startDate_btn);
        periodLimitedRadio = 	(RadioButton) findViewById(R.id.activity_add_session_reminder_sessionPeriod_limited_radio);
        periodStartButton =		(Button) findViewById(R.id.activity_add_session_reminder_sessionPeriod_limited_startDate_btn);
        periodEndButton = 		(Button) findViewById(R.id.activity_add_session_reminder_sessionPeriod_limited_stopDate_btn);
        timeLabel = 			(TextView) findViewById(R.id.activity_add_session_reminder_time_label);
        timeButton = 			(Button) findViewById(R.id.activity_add_session_reminder_time_btn);
        addDayButton = 	(Button) findViewById(R.id.activity_add_session_reminder_frequency_add_day_btn);
        reminderPreviewContainer =	(LinearLayout) findViewById(R.id.activity_add_session_reminder_previewList);

        // BINDS
        findViewById(R.id.activity_add_session_addGroup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CREATE A NEW GROUP DIALOG
                CreateNamedGroupDialog dialog = new CreateNamedGroupDialog();
                dialog.show(activity.getSupportFragmentManager(), "create_sessions_group_dialog");
            }
        });
        reminderCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the box may bring up the notifications prompt. The form section is
                // enabled or disabled to match the new state either way.
                boolean checked = ((CheckBox) view).isChecked();
                if (checked) warnNotificationsDisabled();
                setFormEnabled(checked);
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer, so String.valueOf turns, for example, 1100 back into
                // "1100", which parses to hour 11 and minute 0.
                int h = FormatUtils.parseHours(String.valueOf(timeButton.getTag()));
                int m = FormatUtils.parseMinutes(String.valueOf(timeButton.getTag()));
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        activity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                                // The picked time is stored both as display text and as an integer
                                // tag, and buildReminder reads the tag.
                                String formattedTime = FormatUtils.combineTime(hours, minutes);
                                timeButton.setText(FormatUtils.formatTime(formattedTime));
                                timeButton.setTag(Integer.valueOf(formattedTime));
                                updateReminderPreview();
                            }
                        }, h, m, true
                );
                timePickerDialog.show();
            }
        });
        // Picking a start date here also selects forever mode and writes the date to both start
        // buttons.
        foreverStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foreverRadio.setChecked(true);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime((Date) foreverStartButton.getTag());

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        activity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The picked values are applied only while the picker view is
                                // shown.
                                if (datePicker.isShown()) {
                                    // Start dates are set to 00:00:00 of the chosen day.
                                    calendar.set(year, month, day);
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.set(Calendar.MINUTE, 0);
                                    calendar.set(Calendar.SECOND, 0);

                                    foreverStartButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                    foreverStartButton.setTag(calendar.getTime());
                                    periodStartButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                    periodStartButton.setTag(calendar.getTime());

                                    // If the new start lies after the period end, the end moves to
                                    // one month after the start at 23:59:59. For example, a start
                                    // of 10 March with an end of 5 March gives an end of 10 April
                                    // 23:59:59.
                                    if (calendar.getTime().compareTo((Date) periodEndButton.getTag()) > 0) {
                                        calendar.add(Calendar.MONTH, 1);
                                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                                        calendar.set(Calendar.MINUTE, 59);
                                        calendar.set(Calendar.SECOND, 59);
                                        periodEndButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                        periodEndButton.setTag(calendar.getTime());
                                    }
                                    updateReminderPreview();
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
        // Works like the forever start picker except that it selects limited-period mode; both
        // start buttons still receive the date.
        periodStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                periodLimitedRadio.setChecked(true);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime((Date) periodStartButton.getTag());

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        activity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                if (datePicker.isShown()) {
                                    calendar.set(year, month, day);
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.set(Calendar.MINUTE, 0);
                                    calendar.set(Calendar.SECOND, 0);

                                    foreverStartButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                    foreverStartButton.setTag(calendar.getTime());
                                    periodStartButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                    periodStartButton.setTag(calendar.getTime());

                                    if (calendar.getTime().compareTo((Date) periodEndButton.getTag()) > 0) {
                                        calendar.add(Calendar.MONTH, 1);
                                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                                        calendar.set(Calendar.MINUTE, 59);
                                        calendar.set(Calendar.SECOND, 59);
                                        periodEndButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                        periodEndButton.setTag(calendar.getTime());
                                    }
                                    updateReminderPreview();
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
        periodEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodLimitedRadio.setChecked(true);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime((Date) periodEndButton.getTag());

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        activity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                if (datePicker.isShown()) {
                                    calendar.set(year, month, day);
                                    // End dates are set to 23:59:59, so the whole last day falls
                                    // inside the period.
                                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                                    calendar.set(Calendar.MINUTE, 59);
                                    calendar.set(Calendar.SECOND, 59);
                                    periodEndButton.setText(FormatUtils.formatDate(calendar.getTime()));
                                    periodEndButton.setTag(calendar.getTime());
                                    updateReminderPreview();
                                }
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
                // setMinDate takes the start date's epoch milliseconds, so the picker offers no
                // day before the current start.
                datePickerDialog.getDatePicker().setMinDate(((Date) periodStartButton.getTag()).getTime());
                datePickerDialog.show();
            }
        });


        Button saveButton = (Button) findViewById(R.id.activity_add_session_save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.activity_add_session_cancel_button).setOnClickListener(this);

        // Edit mode loads the session row, pre-fills the fields and records its group so the
        // spinner selects it once the loader delivers.
        if (editMode) {
            session = sessionDao.getSession(sessionId);
            nameInput.setText(session.getName());
            descriptionInput.setText(session.getDescription());
            selectedGroupId = session.getSessionsGroupId();
            saveButton.setText(2131952740);
        }

        // GET SAVED REMINDER (beyond screen rotation) AND POPULATE VIEWS WITH IT
        if (savedInstanceState != null) {
            // After recreation, the form is rebuilt from the schedule captured in
            // onSaveInstanceState. Otherwise edit mode reads the stored schedule, and create mode
            // has none.
            reminder = (Schedule) savedInstanceState.getSerializable(REMINDER_KEY);
        } else {
            reminder = editMode ? reminderDao.get(sessionId) : null;
        }
        if (reminder != null) {
            populateFromReminder(reminder);
        } else {
            // With nothing to show, defaults are applied and the baseline becomes the schedule
            // built from them, so an untouched new form compares as unchanged.
            setDefaults(); // no saved or stored reminder
            reminder = buildReminder();
        }
        // After a rotation the form shows the saved edits; changes are told from the first reminder.
        if (savedInstanceState != null) reminder = (Schedule) savedInstanceState.getSerializable(STORED_REMINDER_KEY);

        // BINDS
        periodLimitedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                foreverRadio.setChecked(!checked);
                updateReminderPreview();
            }
        });

        foreverRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                periodLimitedRadio.setChecked(!checked);
                updateReminderPreview();
            }
        });

        // LOAD Spinner DATA FROM DATABASE AND REFRESH SPINNER
        LoaderManager.getInstance(this).initLoader(0, null, this);

        ActivityUtils.onActivityCreated(this);
    }

    @Override
    public void onGroupCreated(long newGroupId) {
        // Update the spinner
        selectedGroupId = newGroupId;
        // The new id is also kept in selectedGroupId so a later onLoadFinished keeps it selected.
        // The confirmation snackbar appears after a 300 ms delay.
        selectGroupById(newGroupId);
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(nameInput, 2131952335, Snackbar.LENGTH_SHORT).show();
            }
        }, 300);
    }

    // Create a new Loader (or reconnect to old one after rotation)
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every group row with the default projection, sorted by name in ascending order
        // using the UNICODE collation.
        return new CursorLoader(this, HerculeContract.SessionsGroupsContract.uri, null, null, null,
                "name COLLATE UNICODE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Maps the name column to the spinner's single text view. Item ids come from the cursor's
        // row ids, which selectGroupById compares against.
        String[] from = {"name"};
        int[] to = {android.R.id.text1};

        groupAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from,
                to, 0);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        // Runs on every delivery, so refreshed data keeps the recorded group selected.
        selectGroupById(selectedGroupId);
    }

    // Called when a previously created loader is being reset, and thus making its data unavailable
    // The application should at this point remove any references it has to the Loader's data.
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        groupAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up button goes through the same discard check as back.
            confirmDiscardAndExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens on its own only for a new session.
        if (!editMode) FormatUtils.showKeyboardDelayed(this, nameInput);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the edited form and the baseline separately; onCreate restores them into the
        // views and into the reminder field respectively.
        savedInstanceState.putSerializable(REMINDER_KEY, buildReminder());
        savedInstanceState.putSerializable(STORED_REMINDER_KEY, reminder);
        super.onSaveInstanceState(savedInstanceState);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openNotificationSettings(DialogInterface dialog, int which) {
        Intent i = new Intent();

        // From API 33 this asks for the runtime permission. On API 26 to 32 the intent targets the
        // app's notification settings page with the package extra, and below that the app details
        // page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityUtils.requestPermission(this, permissionRequester,
                    AddOrEditSessionActivity::permissionRequestResult);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
        }

        // If no activity handles the intent, the ActivityNotFoundException is caught and nothing
        // more happens.
        try {
            ActivityUtils.beforeExternalActivity();
            startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Shows a stored schedule in the form: checkbox, frequency, mode radios and both start buttons
     * with the same start date. It then fills either the single time (frequency 0) or one row per
     * stored day/time pair, and finally the end date.
     */
    private void populateFromReminder(Schedule reminder) {
        reminderCheckBox.setChecked(reminder.isEnabled());
        frequencyButton.setText(resources.getStringArray(2130903047)[reminder.getFrequency()]);
        frequencyButton.setTag(reminder.getFrequency());
        foreverRadio.setChecked(reminder.isIndefinite());
        periodLimitedRadio.setChecked(!reminder.isIndefinite());
        foreverStartButton.setText(
                FormatUtils.formatDate(reminder.getStartDate()));
        foreverStartButton.setTag(reminder.getStartDate());
        periodStartButton.setText(
                FormatUtils.formatDate(reminder.getStartDate()));
        periodStartButton.setTag(reminder.getStartDate());
        // In single-time mode the time button shows the stored time, and the row list is reset to
        // one default row at 11:00, ready if the frequency is switched.
        if (reminder.getFrequency() == 0) {
            timeButton.setText(reminder.getTimeText());
            timeButton.setTag(reminder.getFirstTime());
            timeRowsContainer.removeAllViews();
            addTimeRow(selectedDay, defaultTime);
        } else {
            timeButton.setText(FormatUtils.formatTime(defaultTime));
            timeButton.setTag(Integer.valueOf(defaultTime));
            timeRowsContainer.removeAllViews();
            ArrayList<Integer> days = reminder.getDays();
            ArrayList<Integer> hours = reminder.getTimes();
            // Days and times are parallel lists, so row i takes days[i] and times[i].
            for (int i = 0; i < days.size(); i++) {
                addTimeRow(days.get(i), String.valueOf(hours.get(i)));
            }
        }
        // An indefinite schedule has no end, so the limited-mode end button gets one month after
        // the start, ready if the user switches mode.
        if (reminder.isIndefinite()) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(reminder.getStartDate());
            calendar.add(Calendar.MONTH, 1);
            periodEndButton.setText(FormatUtils.formatDate(calendar.getTime()));
            periodEndButton.setTag(calendar.getTime());
        } else {
            periodEndButton.setText(FormatUtils.formatDate(reminder.getEndDate()));
            periodEndButton.setTag(reminder.getEndDate());
        }
        // The frequency views and the preview are refreshed last, and then the form is enabled
        // only if the reminder is on.
        updateFrequencyViews();
        setFormEnabled(reminderCheckBox.isChecked());
    }

    /**
     * Fresh form: reminder off, one row for day 0 at 11:00, frequency index 0 and time 11:00. It
     * uses forever mode starting now, with a period end one month from now.
     */
    private void setDefaults() {
        reminderCheckBox.setChecked(false);
        addTimeRow(selectedDay, defaultTime);
        frequencyButton.setText(resources.getStringArray(2130903047)[defaultFrequency]);
        frequencyButton.setTag(defaultFrequency);
        timeButton.setText(FormatUtils.formatTime(defaultTime));
        timeButton.setTag(Integer.valueOf(defaultTime));
        foreverRadio.setChecked(true);
        periodLimitedRadio.setChecked(false);

        Calendar calendar = Calendar.getInstance();
        foreverStartButton.setText(FormatUtils.formatDate(calendar.getTime()));
        foreverStartButton.setTag(calendar.getTime());
        periodStartButton.setText(FormatUtils.formatDate(calendar.getTime()));
        periodStartButton.setTag(calendar.getTime());
        calendar.add(Calendar.MONTH, 1);
        periodEndButton.setText(FormatUtils.formatDate(calendar.getTime()));
        periodEndButton.setTag(calendar.getTime());

        updateFrequencyViews();
        setFormEnabled(reminderCheckBox.isChecked());
    }

    private void selectGroupById(long groupId) {
        // Scans every spinner position and selects each one whose item id matches, so with unique
        // ids one position is selected. If none matches, the selection stays as it was.
        for (int i = 0; i < groupSpinner.getCount(); i++) {
            // 0 is mapped to group 1
            long currentGroupId = groupId == 0 ? 1 : groupId;
            if (groupSpinner.getItemIdAtPosition(i) == currentGroupId)
                groupSpinner.setSelection(i);
        }
    }

    /**
     * Lists up to ten coming triggers of the schedule now in the form. If computeNextTrigger
     * returns null, it shows a single empty-state line instead.
     */
    private void updateReminderPreview() {
        Schedule reminder = buildReminder();
        reminderPreviewContainer.removeAllViews();
        Calendar lastDate = null;
        for (int i = 0; i < 10; i++) {
            // The first call passes null. lastDate is then created and set to each trigger, so
            // each later call continues from the previous trigger and the ten dates form a chain.
            Calendar nextDate = RemindersManager.computeNextTrigger(reminder, lastDate);
            if (lastDate == null) lastDate = Calendar.getInstance();
            if (nextDate == null) {
                TextView noItem = new TextView(activity);
                noItem.setText(2131952716);
                reminderPreviewContainer.addView(noItem);
                break;
            }
            View container = getLayoutInflater().inflate(
                    2131558702, null);
            TextView date = (TextView) container.findViewById(R.id.text);
            date.setText(FormatUtils.formatDateTime(nextDate.getTime()));
            reminderPreviewContainer.addView(container);
            lastDate.setTime(nextDate.getTime());
        }
    }

    private void refreshRemoveButtons() {
        // With one row, its close button is hidden so the list cannot be emptied through it. With
        // two or more rows, every row shows its close button.
        if (timeRowsContainer.getChildCount() == 1) {
            DayTimeView row = (DayTimeView) timeRowsContainer.getChildAt(0);
            row.setCloseVisible(false);
        } else {
            for (int i = 0; i < timeRowsContainer.getChildCount(); i++) {
                DayTimeView row = (DayTimeView) timeRowsContainer.getChildAt(i);
                row.setCloseVisible(true);
            }
        }
    }

    private void updateFrequencyViews() {
        // Frequency index 0 shows the single time label and button and hides the add-day button
        // and the rows; any other index does the reverse. The preview is then rebuilt for the new
        // mode.
        int frequency = (int) frequencyButton.getTag();
        timeLabel.setVisibility(frequency == 0 ? View.VISIBLE : View.GONE);
        timeButton.setVisibility(frequency == 0 ? View.VISIBLE : View.GONE);
        addDayButton.setVisibility(frequency == 0 ? View.GONE : View.VISIBLE);
        timeRowsContainer.setVisibility(frequency == 0 ? View.GONE : View.VISIBLE);
        updateReminderPreview();
    }

}
