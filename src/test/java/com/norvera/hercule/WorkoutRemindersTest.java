/*
 * Robolectric tests drive the workout edit screen, the reminders receiver, the postpone dialog and
 * the boot receiver through the app's content provider, then check the stored reminder rows, the
 * alarms held by the shadow alarm manager and the posted notification. setUp registers the
 * provider before each test, and the helpers share the resolver and alarm shadow it sets up. They
 * open the edit screen and wait for its group spinner to fill, tap an item in the latest dialog,
 * query a session's reminder rows, and read the session id from the earliest scheduled alarm.
 * storeWeeklyReminder seeds the schedule that most of the reminder tests act on.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;
import com.norvera.hercule.reminders.RemindersManager;
import com.norvera.hercule.reminders.RemindersReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.repository.Schedule;
import app.repository.ScheduleRepository;

@RunWith(RobolectricTestRunner.class)
public class WorkoutRemindersTest {
    private Application app;
    private ContentResolver resolver;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Static flag set before the provider is registered on the next line, so it already holds
        // for the test's first database use.
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        app = ApplicationProvider.getApplicationContext();
        resolver = app.getContentResolver();
        // Alarms are inspected through this shadow rather than waiting for them to fire.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private AddOrEditSessionActivity open(Intent intent) throws Exception {
        AddOrEditSessionActivity screen = Robolectric.buildActivity(AddOrEditSessionActivity.class, intent).setup().get();
        Spinner groups = screen.findViewById(R.id.activity_add_session_group_spinner);
        // setup() returns before the spinner has entries, so the screen is only handed back once
        // its groups are loaded.
        waitFor(() -> groups.getCount() > 0);
        return screen;
    }

    private void chooseInDialog(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        // Idling the main looper runs the click handler and whatever it posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor reminders(long sessionId) {
        // Rows are filtered by a raw id_session clause and sorted by type ascending, so a row of
        // type 1 comes after one with a lower type, as the postpone test relies on with
        // moveToLast.
        return resolver.query(HerculeContract.RemindersContract.uri, null, "id_session=" + sessionId, null, "type");
    }

    /** A weekly reminder for the predefined workout, starting a month from now so that no alarm of its own comes first. */
    private void storeWeeklyReminder() {
        Schedule schedule = new Schedule();
        schedule.setSessionId(1);
        // 30 × 24 × 3600 × 1000 = 2,592,000,000 ms exceeds Integer.MAX_VALUE (2,147,483,647), so
        // the 30L literal keeps the product in long arithmetic.
        schedule.setStartDate(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        schedule.setDays(new ArrayList<>(Arrays.asList(2)));
        schedule.setTimes(new ArrayList<>(Arrays.asList(1830)));
        schedule.setEnabled(true);
        new ScheduleRepository(app).insert(schedule);
    }

    private long sessionIdOfAlarm() {
        // peekNextScheduledAlarm gives the earliest alarm, or null when none is set, in which case
        // reading operation throws NullPointerException.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(RemindersReceiver.class.getName(), fired.getComponent().getClassName());
        // Returns -1 if the alarm's intent carries no _id extra.
        return fired.getLongExtra("_id", -1);
    }

    @Test
    public void workoutWithWeeklyReminderIsSavedAndArmedThenTurnedOff() throws Exception {
        AddOrEditSessionActivity screen = open(new Intent(app, AddOrEditSessionActivity.class));
        ((EditText) screen.findViewById(R.id.activity_add_session_name_editText)).setText("Evening run");
        screen.findViewById(R.id.activity_add_session_reminder_chkbox).performClick();
        // Called directly with a null view; it opens the frequency dialog that chooseInDialog(1)
        // answers.
        screen.reminderFrequencyButtonClicked(null);
        chooseInDialog(1);
        screen.findViewById(R.id.activity_add_session_save_button).performClick();

        // -1 here means the result carried no session id, and every query below would then find no
        // row.
        long id = shadowOf(screen).getResultIntent().getLongExtra(AddOrEditSessionActivity.EXTRA_SESSION_ID, -1);
        assertTrue(screen.isFinishing());
        try (Cursor c = resolver.query(HerculeContract.SessionsContract.uri, null, "_id=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Evening run", c.getString(c.getColumnIndexOrThrow("name")));
        }
        try (Cursor c = reminders(id)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("enabled")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("frequency")));
            // Days and time are never set by the test, so these stored values are what the screen
            // saves when left untouched.
            assertEquals("0", c.getString(c.getColumnIndexOrThrow("days")));
            assertEquals("1100", c.getString(c.getColumnIndexOrThrow("time")));
        }
        // The new reminder must be the earliest alarm, and its intent carries the new session's
        // id.
        assertEquals(id, sessionIdOfAlarm());

        // Edited the way the workout's configuration screen opens it.
        AddOrEditSessionActivity edit = open(new Intent(app, AddOrEditSessionActivity.class).putExtra("_id", id));
        assertEquals("Evening run", ((EditText) edit.findViewById(R.id.activity_add_session_name_editText)).getText().toString());
        CheckBox remind = edit.findViewById(R.id.activity_add_session_reminder_chkbox);
        assertTrue(remind.isChecked());
        // Unchecks the box the reminder was reloaded with.
        remind.performClick();
        edit.findViewById(R.id.activity_add_session_save_button).performClick();
        try (Cursor c = reminders(id)) {
            // Still exactly one row: turning the reminder off updates it to enabled 0 rather than
            // deleting it or adding another.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("enabled")));
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderChangedBeforeARotationIsOfferedForSavingOnBack() throws Exception {
        storeWeeklyReminder();
        // The controller is kept so recreate() can rebuild the activity as a configuration change
        // does, passing saved state along.
        ActivityController<AddOrEditSessionActivity> controller = Robolectric.buildActivity(AddOrEditSessionActivity.class,
                new Intent(app, AddOrEditSessionActivity.class).putExtra("_id", 1L)).setup();
        // The change is made only on the first instance, so it must survive recreation to be
        // noticed on back.
        controller.get().findViewById(R.id.activity_add_session_reminder_chkbox).performClick();
        AddOrEditSessionActivity rotated = controller.recreate().get();
        Spinner groups = rotated.findViewById(R.id.activity_add_session_group_spinner);
        waitFor(() -> groups.getCount() > 0);
        rotated.onBackPressed();
        // Back leaves the screen open and shows a dialog instead, which shows the pre-rotation
        // change was kept.
        assertFalse(rotated.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        AddOrEditSessionActivity screen = open(new Intent(app, AddOrEditSessionActivity.class));
        screen.findViewById(R.id.activity_add_session_save_button).performClick();
        // An empty name puts an error on the name layout and saving does not finish the screen.
        assertNotNull(((TextInputLayout) screen.findViewById(R.id.activity_add_session_name_tintLayout)).getError());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void dueReminderPostsNotificationThatOpensTheWorkout() throws Exception {
        storeWeeklyReminder();
        // onReceive is called directly for session 1, as if its alarm had fired.
        new RemindersReceiver().onReceive(app, new Intent(app, RemindersReceiver.class).putExtra("_id", 1L));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(app.getString(R.string.remind_a_workout), notification.extras.getString(Notification.EXTRA_TITLE));
        // send() fires the content PendingIntent; Robolectric records the started activity instead
        // of launching it.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeRunSessionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getLongExtra("_id", -1));
        // The next reminder is armed again.
        assertEquals(1L, sessionIdOfAlarm());
    }

    @Test
    public void postponingByThirtyMinutesStoresAndArmsAOneOffReminder() {
        storeWeeklyReminder();
        // Taken before the dialog opens so the trigger time can be bounded on both sides.
        long before = System.currentTimeMillis();
        Intent intent = new Intent(app, FloatingDialogToPostponeWorkoutActivity.class).putExtra("_id", 1L).putExtra("notification_id", 1);
        FloatingDialogToPostponeWorkoutActivity dialog = Robolectric.buildActivity(FloatingDialogToPostponeWorkoutActivity.class, intent).setup().get();
        chooseInDialog(1);

        try (Cursor c = reminders(1)) {
            // Two rows: the weekly schedule and the new one-off, whose type 1 sorts it last.
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("type")));
        }
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // With before = T and the check made at T + 50 ms, the trigger must lie in [T + 1,740,000,
        // T + 1,800,050] ms, allowing for time spent between the two clock reads.
        assertTrue(at >= before + 29 * 60000 && at <= System.currentTimeMillis() + 30 * 60000);
        assertEquals(1L, sessionIdOfAlarm());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void bootReArmsEnabledSchedules() {
        storeWeeklyReminder();
        // Inserting through the repository arms nothing here; only the boot broadcast below does.
        assertNull(alarms.peekNextScheduledAlarm());
        new RemindersManager().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1L, sessionIdOfAlarm());
    }

    @Test
    public void bootKeepsAPostponedReminderWhenTheWorkoutsScheduleHasEnded() {
        // One ContentValues serves both rows: the second keeps id_session 1 and enabled 1, adds
        // type 1 and moves end_date from a day ago to a day ahead (86,400,000 ms each way).
        ContentValues values = new ContentValues();
        values.put("id_session", 1);
        values.put("enabled", 1);
        values.put("end_date", System.currentTimeMillis() - 24 * 3600 * 1000L);
        resolver.insert(HerculeContract.RemindersContract.uri, values);
        values.put("type", 1);
        values.put("end_date", System.currentTimeMillis() + 24 * 3600 * 1000L);
        resolver.insert(HerculeContract.RemindersContract.uri, values);

        new RemindersManager().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        try (Cursor c = reminders(1)) {
            // Both rows survive the boot handling, the ended schedule included.
            assertEquals(2, c.getCount());
        }
    }
}
