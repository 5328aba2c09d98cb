package com.norvera.hercule;

import android.animation.ObjectAnimator;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import app.summary.ExercisesListFragment;
import app.summary.SessionListFragment;
import app.summary.SessionsListFragment;
import app.summary.SummaryFragment;

import app.base.BaseActivity;

import app.dialog.ConfirmDialogFragment;

import np.dcc.protect.EntryPoint;

import app.util.AppSettings;

import helpers.ActivityUtils;

/**
 * Main screen with a four-page pager. It also acts as the pager's page listener, the confirm
 * dialog's listener, a cursor loader host and the tab listener, so all of these callbacks arrive
 * on this one instance.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ConfirmDialogFragment.ConfirmListener, LoaderManager.LoaderCallbacks<Cursor>, TabLayout.d_2 {

    // Loads the native implementations of this class
    static {
        // Must run before any native method of this class is called, so it sits in the static
        // initializer.
        EntryPoint.stub(20);
    }

    // ADAPTER
    private FragmentPagerAdapter pagerAdapter;
    // FRAGMENT FOR ADAPTER
    private ExercisesListFragment exercisesFragment;
    /**
     * The pager adapter hands out these four instances directly, so each must be assigned before
     * the pager first asks for its page.
     */
    private SessionListFragment workoutsFragment;
    private SessionsListFragment statsFragment;
    private SummaryFragment sessionsFragment;
    // HOST ACTIVITY
    FragmentActivity hostActivity;
    // User'S CONTROLLER
    AppSettings controller;
    // BACKUP MANAGER
    private BackupManager backupManager;
    // PREFERENCES
    private SharedPreferences preferences;
    /**
     * Edits made through this editor take effect only once they are committed or applied.
     */
    private SharedPreferences.Editor preferencesEditor;
    // VIEWS
    private View emptyStateView;
    /**
     * The hide listeners read these views directly and set them to GONE when their animations end,
     * so they must be assigned before any such animation finishes.
     */
    View secondaryPanel, firstPanel, secondPanel;
    private MaterialButton runButton;
    // PAGER
    private int pendingPage;
    /**
     * Meant to be paired with pendingPage.
     */
    private String pendingTitle;
    ViewPager viewPager;
    /**
     * The adapter reports this count, so only positions 0 to 3 are ever requested.
     */
    private final int pageCount = 4; // The number of pages to show
    /**
     * tabWorkouts and tabSessions share index 0. This does not match the adapter, which puts
     * sessions at position 1.
     */
    private final int tabWorkouts = 0, tabSessions = 0, tabExercises = 1, tabStats = 2, tabSettings = 3;
    private int currentTab = tabWorkouts;

    // ANIMATION
    ObjectAnimator pulseAnimator;

    // TAB LISTENER FOR VIEW PAGER
    @Override
    public native void c(TabLayout.g_2 tab);

    // TAB LISTENER FOR VIEW PAGER
    @Override
    public native void d(TabLayout.g_2 tab);

    // TAB LISTENER FOR VIEW PAGER
    @Override
    public native void e(TabLayout.g_2 tab);

    // VIEW PAGER'S PAGE ADAPTER
    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Uses the deprecated single-argument FragmentPagerAdapter constructor.
         */
        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages in order are workouts, sessions, exercises and stats. The exercises page at
            // position 2 is the one ShowPageTwoRunnable checks for.
            switch (position) {
                case 0: return workoutsFragment;
                case 1: return sessionsFragment;
                case 2: return exercisesFragment;
                case 3: return statsFragment;
            }
            // This is reached only for a position outside 0 to 3, and getCount never allows one.
            return null;

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem.
            switch (position) {
                case 0: return getString(R.string.title_workouts);
                case 1: return getString(R.string.title_sessions);
                case 2: return getString(R.string.drawer_exercises);
                case 3: return getString(R.string.drawer_statistics);
                // Position 4 is never requested because getCount returns 4.
                case 4: return getString(R.string.drawer_settings);
            }
            return "";
        }
    }

    // CREATE THE ACTIVITY
    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onResume();

    @Override
    public native void onBackPressed();

    public native void onGenerateWorkoutsClicked(View v);

    public native void onCreateWorkoutClicked(View v);

    // DIALOG DID CLICK YES
    @Override
    public native void onPositiveClick();

    // DIALOG DID CLICK NO
    @Override
    public native void onNegativeClick();

    // INITIALIZE THE CONTENT LOADER
    @Override
    public native Loader onCreateLoader(int i, Bundle args);

    // CALL WHEN CONTENT LOAD HAS FINISHED
    @Override
    public native void onLoadFinished(Loader loader, Cursor data);

    @Override
    public native void onLoaderReset(Loader loader);

    // MAIN button (FAB) IS CLICKED
    public native void onFabClicked(View v);

    @Override
    public native void onStart() ;

    @Override
    protected native void onStop();

    @Override
    public native void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    public native void onPageSelected(int position);

    @Override
    public native void onPageScrollStateChanged(int state);

    @Override
    protected native void onPause();

    // RUN BUTTON IS CLICKED
    public native void onRunButtonClicked(View runButton);

    // Starts a run
    final native void startRun();

    private native void setupTabs();

    final native void onLayoutReady(View layoutView);

    final native void showPageTwo();

    /**
     * Opens the screen through the shared helper under the key "main".
     */
    private void navigateToMain(View button) {
        ActivityUtils.openScreen(this, "main");
    }
}
