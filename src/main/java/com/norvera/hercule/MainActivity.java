package com.norvera.hercule;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.norvera.hercule.database.HerculeContract;

import app.summary.ExercisesListFragment;
import app.summary.SessionListFragment;
import app.summary.SessionsListFragment;
import app.summary.SummaryFragment;

import app.base.BaseActivity;

import app.dialog.ConfirmDialogFragment;

import np.dcc.protect.EntryPoint;

import app.util.AppSettings;
import app.util.FormatUtils;

import helpers.ActivityUtils;

/**
 * Main screen with a four-page pager. It also acts as the pager's page listener, the confirm
 * dialog's listener, a cursor loader host and the tab listener, so all of these callbacks arrive
 * on this one instance.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ConfirmDialogFragment.ConfirmListener, LoaderManager.LoaderCallbacks<Cursor>, TabLayout.OnTabSelectedListener {

    // Loads the protected parts of this class
    static {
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
    // APP SETTINGS
    AppSettings appSettings;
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
    View hintOverlay, hintText, hintRing;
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
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    // TAB LISTENER FOR VIEW PAGER
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    // TAB LISTENER FOR VIEW PAGER
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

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
    protected void onCreate(Bundle savedInstanceState) {
        FormatUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The database upgrade screen closes the app by bringing this screen back with "exit".
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        hostActivity = this;
        appSettings = AppSettings.getInstance(this);
        backupManager = new BackupManager(this);
        preferences = getPreferences(MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        if (!preferences.contains(getString(R.string.preferences_key_main_activity_installation_date))) {
            preferencesEditor.putLong(getString(R.string.preferences_key_main_activity_installation_date), System.currentTimeMillis()).apply();
        }

        workoutsFragment = new SessionListFragment();
        sessionsFragment = new SummaryFragment();
        exercisesFragment = new ExercisesListFragment();
        statsFragment = new SessionsListFragment();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(pageCount - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        setupTabs();

        emptyStateView = findViewById(R.id.empty_state);
        hintOverlay = findViewById(R.id.hint_overlay);
        hintText = findViewById(R.id.hint_text);
        hintRing = findViewById(R.id.hint_ring);
        runButton = findViewById(R.id.button_run);
        runButton.setOnClickListener(new RunClickListener(this));

        pendingPage = preferences.getInt("current_page", 0);
        viewPager.setCurrentItem(pendingPage);

        LoaderManager.getInstance(this).initLoader(0, null, this);

        // The first-run hint waits for the menu to be laid out.
        if (!appSettings.isHintDismissed()) {
            ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new LayoutWaitListener(this, observer));
        }
        ActivityUtils.onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionsFragment.onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mi_add_a_session) {
            onCreateWorkoutClicked(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes what is open on the current page.
        if (viewPager.getCurrentItem() == 0 && workoutsFragment.hasExpandedGroup()) {
            workoutsFragment.collapseAllGroups();
        } else if (viewPager.getCurrentItem() == 2 && exercisesFragment.hasExpandedGroup()) {
            exercisesFragment.collapseAll();
        } else {
            ActivityUtils.onActivityBackPressed(this);
            super.onBackPressed();
        }
    }

    public void onGenerateWorkoutsClicked(View v) {
        startActivity(new Intent(this, WorkoutsGeneratorActivity.class));
    }

    public void onCreateWorkoutClicked(View v) {
        viewPager.setCurrentItem(0);
        workoutsFragment.openNewSession();
    }

    // DIALOG DID CLICK YES
    @Override
    public void onPositiveClick() {
        exercisesFragment.finishSelection();
    }

    // DIALOG DID CLICK NO
    @Override
    public void onNegativeClick() {
        exercisesFragment.onSelectionCleared();
    }

    // INITIALIZE THE CONTENT LOADER
    @Override
    public Loader onCreateLoader(int i, Bundle args) {
        // The workouts, the first of which the run button offers until another one is run
        return new CursorLoader(this, HerculeContract.SessionsContract.uri, new String[]{"_id", "name"}, null, null, "_id");
    }

    // CALL WHEN CONTENT LOAD HAS FINISHED
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        boolean empty = data == null || !data.moveToFirst();
        emptyStateView.setVisibility(empty ? View.VISIBLE : View.GONE);
        runButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) return;
        Long chosen = (Long) runButton.getTag();
        while (chosen != null && chosen != data.getLong(0) && data.moveToNext()) {
        }
        // None was chosen yet, or the chosen workout was deleted: the first one is offered.
        if (data.isAfterLast()) data.moveToFirst();
        chosen = data.getLong(0);
        runButton.setTag(chosen);
        runButton.setText(getString(R.string.run_workout, data.getString(1)));
        findViewById(R.id.chosen_workout).setOnClickListener(new OpenConfigureSessionClickListener(this, chosen));
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    // MAIN button (FAB) IS CLICKED
    public void onFabClicked(View v) {
        if (viewPager.getCurrentItem() == 2) {
            exercisesFragment.onFabClicked(v);
        } else {
            onCreateWorkoutClicked(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        backupManager.dataChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pendingPage = position;
        workoutsFragment.onSelectionCleared();
        exercisesFragment.onSelectionCleared();
        statsFragment.onSelectionCleared();
        // The add button serves the workouts and the exercises pages.
        findViewById(R.id.fab).setVisibility(position == 0 || position == 2 ? View.VISIBLE : View.GONE);
        if (position == 2) {
            viewPager.postDelayed(new ShowPageTwoRunnable(this), 300);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        preferencesEditor.putInt("current_page", pendingPage).apply();
    }

    // RUN BUTTON IS CLICKED
    public void onRunButtonClicked(View runButton) {
        // A workout's run button carries its id: that workout becomes the chosen one.
        this.runButton.setTag(runButton.getTag());
        startRun();
    }

    // Starts a run
    final void startRun() {
        Long id = (Long) runButton.getTag();
        if (id != null) {
            startActivity(new Intent(this, WelcomeRunSessionActivity.class).putExtra("_id", (long) id));
        }
    }

    private void setupTabs() {
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(this);
    }

    /**
     * The first-run hint: a dimmed overlay with a ring pulsing around the menu entry and a text
     * blinking under it, until a tap dismisses it.
     */
    final void onLayoutReady(View layoutView) {
        int[] anchor = new int[2];
        layoutView.getLocationInWindow(anchor);
        // The overlay moves over the whole window, action bar included, so the ring can circle the
        // menu entry. Until its next layout pass, the ring's size is the one its layout gives.
        ViewGroup window = (ViewGroup) getWindow().getDecorView();
        ((ViewGroup) hintOverlay.getParent()).removeView(hintOverlay);
        window.addView(hintOverlay);
        hintOverlay.setVisibility(View.VISIBLE);
        int centerX = anchor[0] + layoutView.getWidth() / 2;
        int centerY = anchor[1] + layoutView.getHeight() / 2;
        hintRing.setTranslationX(centerX - hintRing.getLayoutParams().width / 2f);
        hintRing.setTranslationY(centerY - hintRing.getLayoutParams().height / 2f);

        // These repeat until a tap cancels them; a cancel ends them, and their end hides the hint.
        ObjectAnimator textBlink = ObjectAnimator.ofFloat(hintText, "alpha", 1f, 0.4f, 1f).setDuration(1200);
        textBlink.setRepeatCount(ValueAnimator.INFINITE);
        textBlink.addListener(new HideHintTextListener(this));
        ObjectAnimator ringTurn = ObjectAnimator.ofFloat(hintRing, "rotation", 0f, 360f).setDuration(1200);
        ringTurn.setRepeatCount(ValueAnimator.INFINITE);
        ringTurn.addListener(new HideHintRingListener(this));
        ObjectAnimator overlayDim = ObjectAnimator.ofFloat(hintOverlay, "alpha", 1f, 0.8f, 1f).setDuration(1200);
        overlayDim.setRepeatCount(ValueAnimator.INFINITE);
        overlayDim.addListener(new HideHintOverlayListener(this));
        ValueAnimator ringColor = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.check_button_highlight), getResources().getColor(R.color.white));
        ringColor.setDuration(600);
        ringColor.addUpdateListener(new ColorUpdateListener(this, (GradientDrawable) hintRing.getBackground().mutate()));

        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(hintRing,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f));
        pulseAnimator.setDuration(600);
        pulseAnimator.setRepeatCount(3);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.addListener(new FadeVisibilityListener(this, hintRing));
        pulseAnimator.addListener(new PulseAnimationListener(this, textBlink, ringTurn, overlayDim, ringColor));
        pulseAnimator.addListener(new RestartPulseListener(this, hintRing));

        hintOverlay.setOnClickListener(new CircularRevealClickListener(this, textBlink, ringTurn, overlayDim, ringColor,
                hintOverlay, centerX, centerY, (float) Math.hypot(window.getWidth(), window.getHeight())));
        hintText.setOnClickListener(new DismissOnClickListener(this, textBlink, ringTurn, overlayDim, ringColor, hintOverlay));
        pulseAnimator.start();
    }

    final void showPageTwo() {
        exercisesFragment.refresh();
    }

    /**
     * Opens the screen through the shared helper under the key "main".
     */
    private void navigateToMain(View button) {
        ActivityUtils.openScreen(this, "main");
    }
}
