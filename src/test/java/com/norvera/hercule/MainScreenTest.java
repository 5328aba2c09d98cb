/*
 * End-to-end tests of the main screen and the screens it opens, under Robolectric. setUp disables
 * the upgrade screen, registers the provider and pauses the choreographer, so that animation
 * frames run only when a test advances the main looper's clock. start passes the launcher intent
 * through the splash screen into MainActivity and waits until the run button shows; page finds a
 * fragment by type; workouts renders the workouts page as one string per group; idle and waitFor
 * advance or poll the main looper. The tests cover the tabs, adding and running a workout,
 * catalogue search, row animations, removing an exercise, history, settings, backup restore and
 * the first-run hint.
 */
package com.norvera.hercule;

import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.registerProvider;
import static com.norvera.hercule.AddOrEditExerciseToListActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.norvera.hercule.customviews.SoundListPreference;
import com.norvera.hercule.database.DatabaseHelper;
import com.norvera.hercule.database.HerculeContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialogFragment;
import app.util.AppSettings;
import app.repository.Session;
import app.summary.ExercisesListFragment;
import app.summary.SessionListFragment;
import app.summary.SessionsListFragment;
import app.summary.SummaryFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        DatabaseHelper.setUpgradeActivityDisabled(true);
        registerProvider();
        app = ApplicationProvider.getApplicationContext();
        // The first-run hint pulses until tapped: frames run only as the tests move the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Moves the main looper's clock on by 100 ms and runs whatever falls due, including the paused
     * choreographer's frames.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the app from its launcher, as Android would, and returns the main screen once loaded. */
    private MainActivity start() throws Exception {
        // The intent comes from the package manager, as a launcher would obtain it, and is passed
        // to the splash screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // One second on the clock lets the splash screen start MainActivity and finish itself,
        // which the next lines check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The run button becomes visible once the screen has loaded its data; waitFor polls until
        // then.
        waitFor(() -> screen.findViewById(R.id.button_run).getVisibility() == View.VISIBLE);
        idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(MainActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return (T) fragment;
        throw new AssertionError(type.getName());
    }

    /** The workouts of each group of the workouts page, as "group: workout, workout". */
    private List<String> workouts(MainActivity screen) throws Exception {
        // Waits for two groups, the second with children, which marks the predefined data as
        // loaded; each group then becomes its name, a colon and its workouts, for example
        // "Programs: Full body".
        ExpandableListAdapter adapter = ((android.widget.ExpandableListView) page(screen, SessionListFragment.class).getListView()).getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(1) > 0);
        List<String> groups = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            StringBuilder line = new StringBuilder(((app.repository.Routine) adapter.getGroup(group)).getName()).append(":");
            for (int child = 0; child < adapter.getChildrenCount(group); child++)
                line.append(" ").append(((Session) adapter.getChild(group, child)).getName());
            groups.add(line.toString());
        }
        return groups;
    }

    @Test
    public void startsFromTheLauncherWithThePredefinedWorkoutsListed() throws Exception {
        MainActivity screen = start();
        // The first group is empty on a new database, Programs holds the predefined Full body
        // workout, and the run button names that workout.
        assertEquals("[My workouts:, Programs: Full body]", workouts(screen).toString());
        assertEquals(app.getString(R.string.run_workout, "Full body"), ((TextView) screen.findViewById(R.id.button_run)).getText().toString());
    }

    @Test
    public void eachTabShowsItsData() throws Exception {
        MainActivity screen = start();
        View summary = page(screen, SummaryFragment.class).getView();
        waitFor(() -> ((TextView) summary.findViewById(R.id.level_textview)).getText().length() > 0);
        // A new database shows level 1 with a max of 7 on the summary page.
        assertEquals("LEVEL 1 - MAX 7", ((TextView) summary.findViewById(R.id.level_textview)).getText().toString());

        ExpandableListAdapter catalogue = ((android.widget.ExpandableListView) page(screen, ExercisesListFragment.class).getListView()).getExpandableListAdapter();
        // The catalogue has one group per muscle group, fourteen as seeded.
        waitFor(() -> catalogue.getGroupCount() == 14);

        ListView history = page(screen, SessionsListFragment.class).getListView();
        // History starts empty: the list holds only its header and footer views.
        waitFor(() -> history.getAdapter() != null && history.getCount() == history.getHeaderViewsCount() + history.getFooterViewsCount());
    }

    @Test
    public void newWorkoutFromTheAddButtonAppearsInItsGroupAndRuns() throws Exception {
        MainActivity screen = start();
        // The add button starts the editor for a result; the test builds the editor itself from
        // the intent that was captured.
        screen.findViewById(R.id.fab).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddOrEditSessionActivity.class.getName(), editor.intent.getComponent().getClassName());
        AddOrEditSessionActivity form = Robolectric.buildActivity(AddOrEditSessionActivity.class, editor.intent).setup().get();
        // Waits until the group spinner has entries before saving, so the form has a group to save
        // with.
        waitFor(() -> ((android.widget.Spinner) form.findViewById(R.id.activity_add_session_group_spinner)).getCount() > 0);
        ((EditText) form.findViewById(R.id.activity_add_session_name_editText)).setText("Morning");
        form.findViewById(R.id.activity_add_session_save_button).performClick();
        // Hands the editor's result code and intent back to the main screen, as Android does when
        // the editor returns.
        shadowOf(screen).receiveResult(editor.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The new workout's exercises are chosen next.
        assertEquals(ConfigureSessionActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // workouts can fail while the list is still changing; such a failure counts as not ready
        // yet, and waitFor polls again.
        waitFor(() -> {
            try {
                return workouts(screen).get(0).equals("My workouts: Morning");
            } catch (Exception e) {
                return false;
            }
        });

        // Its run button starts it.
        ExpandableListAdapter adapter = ((android.widget.ExpandableListView) page(screen, SessionListFragment.class).getListView()).getExpandableListAdapter();
        // Builds the first child row of the first group, the new Morning workout, and clicks its
        // run button; the intent must carry that session's row id as "_id".
        View row = adapter.getChildView(0, 0, true, null, page(screen, SessionListFragment.class).getListView());
        row.findViewById(R.id.check_image_button).performClick();
        Intent run = shadowOf(screen).getNextStartedActivity();
        assertEquals(WelcomeRunSessionActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(((Session) adapter.getChild(0, 0)).getRowId(), run.getLongExtra("_id", -1));
    }

    @Test
    public void searchingTheCatalogueFiltersIt() throws Exception {
        MainActivity screen = start();
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The second query comes while the first one's search still runs.
        search.setQuery("s", false);
        // Only the result for the later query, "squ", may remain: one group holding Squat.
        search.setQuery("squ", false);
        ExpandableListAdapter catalogue = ((android.widget.ExpandableListView) page(screen, ExercisesListFragment.class).getListView()).getExpandableListAdapter();
        waitFor(() -> catalogue.getGroupCount() == 1);
        assertEquals("Squat", ((app.repository.Exercise) catalogue.getChild(0, 0)).getName());
    }

    @Test
    public void redrawnWorkoutRowsStopTheirEarlierPulse() throws Exception {
        // The setting lasts for the whole process, so the group-hint flag is cleared before start
        // and the rows are bound with it off.
        AppSettings.getInstance(app).setGroupHintPending(false);
        MainActivity screen = start();
        workouts(screen);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) page(screen, SessionListFragment.class).getListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group whose id is 2 is taken as Programs; its position can be 0 or 1 depending on
        // the adapter's order.
        int programs = adapter.getGroupId(0) == 2 ? 0 : 1;
        View group = adapter.getGroupView(programs, false, null, list);
        View child = adapter.getChildView(programs, 0, false, null, list);
        // Keeps the two backgrounds from the first bind; after the rebind their colours must not
        // change over the next 100 ms, so the first bind's pulse no longer drives them.
        GradientDrawable[] first = {(GradientDrawable) group.getBackground(), (GradientDrawable) child.findViewById(R.id.check_image_button).getBackground()};
        idle();
        // Bound again to the same views, as on a scroll or an expand.
        adapter.getGroupView(programs, true, group, list);
        adapter.getChildView(programs, 0, false, child, list);
        // Colours are read just after the rebind and compared with what they are after one more
        // idle.
        int[] colors = {first[0].getColor().getDefaultColor(), first[1].getColor().getDefaultColor()};
        idle();
        assertArrayEquals(colors, new int[]{first[0].getColor().getDefaultColor(), first[1].getColor().getDefaultColor()});
    }

    @Test
    public void removingAnExerciseUsedByAWorkoutAsksToConfirm() throws Exception {
        MainActivity screen = start();
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        ExercisesListFragment exercises = page(screen, ExercisesListFragment.class);
        com.norvera.hercule.customviews.CustomExpandableListView list = (com.norvera.hercule.customviews.CustomExpandableListView) exercises.getListView();
        // Waits for all fourteen muscle groups before searching them for Chest by name.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 14);
        int chest = -1;
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++)
            if ("Chest".equals(((app.repository.MuscleGroup) list.getExpandableListAdapter().getGroup(group)).getName())) chest = group;
        list.expandGroup(chest);
        idle();
        // Push-up is the first or second child of Chest; the index that holds it is chosen.
        int pushUp = "Push-up".equals(((app.repository.Exercise) list.getExpandableListAdapter().getChild(chest, 0)).getName()) ? 0 : 1;
        // onItemLongClick expects a flat list position, so the group and child pair is packed and
        // converted first.
        int position = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(chest, pushUp));
        // The long click handler is called directly, which starts selection with Push-up chosen.
        exercises.onItemLongClick(list, null, position, list.getExpandableListAdapter().getChildId(chest, pushUp));
        idle();
        // Push-up is in the predefined workout: the removal waits for a confirmation.
        exercises.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.action_remove_exercises));
        idle();
        ConfirmDialogFragment confirm = page(screen, ConfirmDialogFragment.class);
        // The exercise with id 1, Push-up, still exists while the confirmation is open.
        assertNotNull(new app.repository.ExerciseRepository(app).get(1));
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        try (android.database.Cursor c = app.getContentResolver().query(HerculeContract.ExercisesContract.uri, null, "_id=1", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void pastWorkoutRowOpensItsPerformances() throws Exception {
        // One performance of exercise 1 in session 1 is stored before start, so the history has a
        // row to show.
        ContentValues row = new ContentValues();
        row.put("date", 1765000000000L);
        row.put("id_session", 1);
        row.put("id_exercise", 1);
        row.put("reps_done", "10");
        app.getContentResolver().insert(HerculeContract.PerformancesContract.uri, row);
        MainActivity screen = start();
        SessionsListFragment history = page(screen, SessionsListFragment.class);
        ListView list = history.getListView();
        // Waits until the list holds at least one item besides its headers and footers.
        waitFor(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int position = list.getHeaderViewsCount();
        View item = list.getAdapter().getView(position, null, list);
        // Clicks the first data row; the intent must carry the performance's date and the
        // session's name.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SessionPerformancesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1765000000000L, opened.getLongExtra("date", 0));
        assertEquals("Full body", opened.getStringExtra("name"));
    }

    private PreferencesActivity.PreferencesFragment settings() {
        // The activity is set up and idled before its fragment is looked up in settings_container.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        idle();
        return (PreferencesActivity.PreferencesFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void settingsChangeUpdatesItsSummary() throws Exception {
        PreferencesActivity.PreferencesFragment fragment = settings();
        androidx.preference.ListPreference duration = fragment.findPreference(app.getString(R.string.KEY_TRAINING_DURATION_PREFERENCE));
        duration.setValue("90");
        // The duration summary joins the title and the formatted value, here for 90; theme value
        // "2" must show as "Green".
        assertEquals(app.getString(R.string.duration) + " " + app.getString(R.string.duration_summary, 90), duration.getSummary().toString());
        androidx.preference.ListPreference theme = fragment.findPreference(app.getString(R.string.KEY_THEME_PREFERENCE));
        theme.setValue("2");
        assertEquals("Green", theme.getSummary().toString());
    }

    @Test
    public void soundChoiceLeftWithBackReleasesItsPlayer() throws Exception {
        SoundListPreference sound = settings().findPreference(app.getString(R.string.KEY_SOUND_WARNING_PREFERENCE));
        sound.performClick();
        // cancel does what Back does to a dialog; after idle the soundPool field must be null, so
        // the player was released.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        java.lang.reflect.Field pool = SoundListPreference.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertNull(pool.get(sound));
    }

    @Test
    public void restoredBackupBringsBackADeletedWorkoutAndRestartsTheApp() throws Exception {
        // Grants the storage permissions before the backup screen is used.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        BackupRestoreDatabaseActivity screen = Robolectric.buildActivity(BackupRestoreDatabaseActivity.class).setup().get();
        screen.backupButtonClicked(null);
        // A backup is taken first and session 1 deleted afterwards, so only a restore can bring it
        // back.
        app.getContentResolver().delete(HerculeContract.SessionsContract.uri, "_id=1", null);

        screen.restoreButtonClicked(null);
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After restoring, the screen restarts the app through the splash screen, and session 1
        // exists again.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        try (android.database.Cursor c = app.getContentResolver().query(HerculeContract.SessionsContract.uri, null, "_id=1", null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void firstRunHintIsSetUpUntilATapDismissesIt() throws Exception {
        // AppSettings is kept for the whole process, so a dismissal from an earlier test would last.
        AppSettings.getInstance(app).setHintDismissed(false);
        // Built directly instead of through start, so the hint can be checked from its first
        // frame.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = screen.findViewById(R.id.hint_overlay);
        // The hint waits for a layout pass with the menu in place.
        waitFor(overlay::hasOnClickListeners);
        // It stays past the end of its animations' first cycle. Robolectric plays an endless
        // animator twice only, so the check comes before the end of the second. Each step of the
        // clock runs one frame.
        for (int step = 0; step < 150; step++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(overlay.isShown() && screen.findViewById(R.id.hint_text).isShown() && screen.findViewById(R.id.hint_ring).isShown());
        assertFalse(AppSettings.getInstance(app).isHintDismissed());
        // A tap dismisses the hint; after another second the overlay is hidden and the dismissal
        // is stored.
        overlay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlay.isShown());
        assertTrue(AppSettings.getInstance(app).isHintDismissed());

        MainActivity again = start();
        idle();
        // A later start reads the stored dismissal, so no click listener is set on the overlay.
        assertFalse(again.findViewById(R.id.hint_overlay).hasOnClickListeners());
    }
}
