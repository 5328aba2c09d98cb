/*
 * Shows a summary screen with the user's profile, level, latest body composition and latest body
 * measurements, each compared against a reference record. Data arrives through four cursor loaders
 * with ids 3 to 6. onResume starts the profile (3) and session-count (6) loaders, and the profile
 * callback then starts the body composition (4) and body measurements (5) loaders, so the profile
 * callback has run before the composition callback reads the profile's reference id. Each callback
 * binds its cursor into views captured once in onCreateView, and the composition and measurement
 * cases also query a repository directly for the record they compare against. Differences are
 * shown as signed one-decimal text with an arrow whose colour depends on whether a rise counts as
 * good for that metric.
 */
package app.summary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.base.BaseFragment;
import app.listeners.RefreshListener;
import app.repository.BodyComposition;
import app.repository.BodyCompositionRepository;
import app.repository.BodyMeasurements;
import app.repository.BodyMeasurementsRepository;
import app.repository.UserProfile;
import app.util.FormatUtils;
import app.util.Level;

import com.norvera.hercule.AddBodyMassMeasureActivity;
import com.norvera.hercule.AddBodyMeasurementsActivity;
import com.norvera.hercule.BodyMeasurementsChartsActivity;
import com.norvera.hercule.PhysicalConditionChartsActivity;
import com.norvera.hercule.R;
import com.norvera.hercule.UnitsAndMeasureReferenceActivity;
import com.norvera.hercule.UserLevelActivity;
import com.norvera.hercule.YourProfileActivity;
import com.norvera.hercule.database.HerculeLoaders;

import java.util.Locale;

/**
 * Serves as the callback target for its own loaders. The fields below are filled in onCreate and
 * onCreateView and read by the binding helpers, and loaders start only in onResume, so binding
 * never runs before the views exist.
 */
public class SummaryFragment extends BaseFragment implements RefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Host activity captured in onCreate; used to build intents, repositories, loaders,
     * preferences and formatted strings.
     */
    private Context context;
    private Resources resources;
    /**
     * Queried synchronously inside the composition callback to fetch the reference record by the
     * profile's stored id.
     */
    private BodyCompositionRepository bodyCompositionRepository;
    /**
     * Queried synchronously inside the measurement callback through getLatest() to get the record
     * the cursor's measurement is compared with.
     */
    private BodyMeasurementsRepository bodyMeasurementsRepository;
    /**
     * Set by the profile callback only when its cursor has a first row, and left unchanged
     * otherwise. bindProfile skips all binding while it is null.
     */
    private UserProfile profile;
    /**
     * Built from the session-count cursor. Until it is set, a tap on the level row opens the level
     * screen without level extras.
     */
    private Level userLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called, which is where this screen hides the
        // delete-all item.
        setHasOptionsMenu(true);

        // getActivity() returns the attached activity at this point, and the repositories below
        // take it as their context.
        context = getActivity();
        resources = getResources();
        bodyCompositionRepository = new BodyCompositionRepository(context);
        bodyMeasurementsRepository = new BodyMeasurementsRepository(context);
    }

    /**
     * Profile and level card views, looked up in onCreateView.
     */
    private TextView profileName;
    private TextView profileSubtitle;
    private TextView levelTitle;
    private ProgressBar levelProgress;
    private TextView levelProgressText;
    private ImageView profilePhoto;
    private ImageView profileBadge;
    private ImageView levelIcon;
    /**
     * summaryRow1 to summaryRow5 are bound to the weight, muscle mass, body fat, body water and
     * bone mass ids, in that order. Each row has a value, an arrow icon and a signed delta.
     */
    private TextView summaryRow1Value;
    private ImageView summaryRow1Icon;
    private TextView summaryRow1Delta;
    private TextView summaryRow2Value;
    private ImageView summaryRow2Icon;
    private TextView summaryRow2Delta;
    private TextView summaryRow3Value;
    private ImageView summaryRow3Icon;
    private TextView summaryRow3Delta;
    private TextView summaryRow4Value;
    private ImageView summaryRow4Icon;
    private TextView summaryRow4Delta;
    private TextView summaryRow5Value;
    private ImageView summaryRow5Icon;
    private TextView summaryRow5Delta;
    /**
     * Comparison strip under the composition rows. comparisonButton shares its view id with the
     * reference-date button that onCreateView wires up.
     */
    private View comparisonRow;
    private TextView comparisonDate;
    private TextView comparisonText;
    private Button comparisonButton;
    private View tipCard;
    /**
     * metricRow1 to metricRow17 are bound to the neck, shoulders, chest, left and right biceps,
     * forearms, wrists, waist, hips, thighs, calves and ankles ids, in that order. Each row is a
     * value, an arrow icon and a signed delta.
     */
    private TextView metricRow1Value;
    private ImageView metricRow1Icon;
    private TextView metricRow1Delta;
    private TextView metricRow2Value;
    private ImageView metricRow2Icon;
    private TextView metricRow2Delta;
    private TextView metricRow3Value;
    private ImageView metricRow3Icon;
    private TextView metricRow3Delta;
    private TextView metricRow4Value;
    private ImageView metricRow4Icon;
    private TextView metricRow4Delta;
    private TextView metricRow5Value;
    private ImageView metricRow5Icon;
    private TextView metricRow5Delta;
    private TextView metricRow6Value;
    private ImageView metricRow6Icon;
    private TextView metricRow6Delta;
    private TextView metricRow7Value;
    private ImageView metricRow7Icon;
    private TextView metricRow7Delta;
    private TextView metricRow8Value;
    private ImageView metricRow8Icon;
    private TextView metricRow8Delta;
    private TextView metricRow9Value;
    private ImageView metricRow9Icon;
    private TextView metricRow9Delta;
    private TextView metricRow10Value;
    private ImageView metricRow10Icon;
    private TextView metricRow10Delta;
    private TextView metricRow11Value;
    private ImageView metricRow11Icon;
    private TextView metricRow11Delta;
    private TextView metricRow12Value;
    private ImageView metricRow12Icon;
    private TextView metricRow12Delta;
    private TextView metricRow13Value;
    private ImageView metricRow13Icon;
    private TextView metricRow13Delta;
    private TextView metricRow14Value;
    private ImageView metricRow14Icon;
    private TextView metricRow14Delta;
    private TextView metricRow15Value;
    private ImageView metricRow15Icon;
    private TextView metricRow15Delta;
    private TextView metricRow16Value;
    private ImageView metricRow16Icon;
    private TextView metricRow16Delta;
    private TextView metricRow17Value;
    private ImageView metricRow17Icon;
    private TextView metricRow17Delta;
    /**
     * Footer under the measurement rows that shows the two dates being compared and the
     * elapsed-time text.
     */
    private View footerRow;
    private TextView footerCurrentValue;
    private TextView footerPreviousValue;
    private TextView footerText;

    /**
     * Inflates with attachToRoot false because the fragment framework adds the returned view
     * itself. Every view reference and click listener is wired here, before any loader starts in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_summary, container, false);

        // Tapping the profile card opens YourProfileActivity with no extras.
        View profileRow = v.findViewById(R.id.profile_summary_cv);
        profileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, YourProfileActivity.class);
                startActivity(summaryIntent);
            }
        });

        // Each cast must match the view type declared in fragment_summary; a mismatch throws
        // ClassCastException here.
        profileName = (TextView) v.findViewById(R.id.first_name_cv_textview);
        profileSubtitle = (TextView) v.findViewById(R.id.height_textview);
        levelTitle = (TextView) v.findViewById(R.id.level_textview);
        levelProgress = (ProgressBar) v.findViewById(R.id.level_progress_bar);
        levelProgressText = (TextView) v.findViewById(R.id.level_progress_textview);
        profilePhoto = (ImageView) v.findViewById(R.id.photo_summary_cv_imageview);
        profileBadge = (ImageView) v.findViewById(R.id.goal_cv_imageview);
        levelIcon = (ImageView) v.findViewById(R.id.level_img_imageview);

        View levelRowContainer = v.findViewById(R.id.level_row_rl);
        levelRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, UserLevelActivity.class);
                // userLevel stays null until the session-count loader delivers, so an early tap
                // starts the activity without the level and max-level extras.
                if (userLevel != null) {
                    summaryIntent.putExtra(UserLevelActivity.EXTRA_LEVEL, userLevel.getLevel());
                    summaryIntent.putExtra(UserLevelActivity.EXTRA_MAX_LEVEL, userLevel.getMaxLevel());
                }
                startActivity(summaryIntent);

            }
        });

        summaryRow1Value = (TextView) v.findViewById(R.id.weight_textview);
        summaryRow1Icon = (ImageView) v.findViewById(R.id.weight_compare_imageview);
        summaryRow1Delta = (TextView) v.findViewById(R.id.weight_compare_textview);
        summaryRow2Value = (TextView) v.findViewById(R.id.muscle_mass_textview);
        summaryRow2Icon = (ImageView) v.findViewById(R.id.muscle_mass_compare_imageview);
        summaryRow2Delta = (TextView) v.findViewById(R.id.muscle_mass_compare_textview);
        summaryRow3Value = (TextView) v.findViewById(R.id.body_fat_textview);
        summaryRow3Icon = (ImageView) v.findViewById(R.id.body_fat_compare_imageview);
        summaryRow3Delta = (TextView) v.findViewById(R.id.body_fat_compare_textview);
        summaryRow4Value = (TextView) v.findViewById(R.id.body_water_textview);
        summaryRow4Icon = (ImageView) v.findViewById(R.id.body_water_compare_imageview);
        summaryRow4Delta = (TextView) v.findViewById(R.id.body_water_compare_textview);
        summaryRow5Value = (TextView) v.findViewById(R.id.bone_mass_textview);
        summaryRow5Icon = (ImageView) v.findViewById(R.id.bone_mass_compare_imageview);
        summaryRow5Delta = (TextView) v.findViewById(R.id.bone_mass_compare_textview);
        // comparisonButton and setReferenceDateButton below are the same view, found by the same
        // id. Its text shows the reference date, and tapping it opens the reference settings.
        comparisonRow = v.findViewById(R.id.weight_compare_ll);
        comparisonButton = (Button) v.findViewById(R.id.date_compare_button);
        comparisonDate = (TextView) v.findViewById(R.id.weight_compare_date_textview);
        comparisonText = (TextView) v.findViewById(R.id.weight_compare_text_textview);
        Button setReferenceDateButton = (Button) v.findViewById(R.id.date_compare_button);
        setReferenceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, UnitsAndMeasureReferenceActivity.class);
                // Boolean extra read by the target activity under this exact key. The days-summary
                // row below opens the same activity without it.
                summaryIntent.putExtra("open_reference_measure_immediately", true);
                startActivity(summaryIntent);
            }
        });
        // Opens the screen that adds a body mass measurement.
        View addWeightBtn = v.findViewById(R.id.add_weight_btn);
        addWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, AddBodyMassMeasureActivity.class);
                startActivity(summaryIntent);
            }
        });
        // Opens the charts for body composition data.
        View chartsBtn = v.findViewById(R.id.charts_btn);
        chartsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, PhysicalConditionChartsActivity.class);
                startActivity(summaryIntent);
            }
        });
        // Opens the reference settings screen without the immediate-open extra.
        View daysSummaryRow = v.findViewById(R.id.days_summary_row);
        daysSummaryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, UnitsAndMeasureReferenceActivity.class);
                startActivity(summaryIntent);
            }
        });

        // Tip card whose visibility is recomputed from a shared preference on every composition
        // load.
        tipCard = v.findViewById(R.id.first_message_to_add_measure_cv);

        metricRow1Value = (TextView) v.findViewById(R.id.neck_textview);
        metricRow1Icon = (ImageView) v.findViewById(R.id.neck_compare_imageview);
        metricRow1Delta = (TextView) v.findViewById(R.id.neck_compare_textview);
        metricRow2Value = (TextView) v.findViewById(R.id.shoulders_textview);
        metricRow2Icon = (ImageView) v.findViewById(R.id.shoulders_compare_imageview);
        metricRow2Delta = (TextView) v.findViewById(R.id.shoulders_compare_textview);
        metricRow3Value = (TextView) v.findViewById(R.id.chest_textview);
        metricRow3Icon = (ImageView) v.findViewById(R.id.chest_compare_imageview);
        metricRow3Delta = (TextView) v.findViewById(R.id.chest_compare_textview);
        metricRow4Value = (TextView) v.findViewById(R.id.left_biceps_textview);
        metricRow4Icon = (ImageView) v.findViewById(R.id.left_biceps_compare_imageview);
        metricRow4Delta = (TextView) v.findViewById(R.id.left_biceps_compare_textview);
        metricRow5Value = (TextView) v.findViewById(R.id.right_biceps_textview);
        metricRow5Icon = (ImageView) v.findViewById(R.id.right_biceps_compare_imageview);
        metricRow5Delta = (TextView) v.findViewById(R.id.right_biceps_compare_textview);
        metricRow6Value = (TextView) v.findViewById(R.id.left_forearm_textview);
        metricRow6Icon = (ImageView) v.findViewById(R.id.left_forearm_compare_imageview);
        metricRow6Delta = (TextView) v.findViewById(R.id.left_forearm_compare_textview);
        metricRow7Value = (TextView) v.findViewById(R.id.right_forearm_textview);
        metricRow7Icon = (ImageView) v.findViewById(R.id.right_forearm_compare_imageview);
        metricRow7Delta = (TextView) v.findViewById(R.id.right_forearm_compare_textview);
        metricRow8Value = (TextView) v.findViewById(R.id.left_wrist_textview);
        metricRow8Icon = (ImageView) v.findViewById(R.id.left_wrist_compare_imageview);
        metricRow8Delta = (TextView) v.findViewById(R.id.left_wrist_compare_textview);
        metricRow9Value = (TextView) v.findViewById(R.id.right_wrist_textview);
        metricRow9Icon = (ImageView) v.findViewById(R.id.right_wrist_compare_imageview);
        metricRow9Delta = (TextView) v.findViewById(R.id.right_wrist_compare_textview);
        metricRow10Value = (TextView) v.findViewById(R.id.waist_textview);
        metricRow10Icon = (ImageView) v.findViewById(R.id.waist_compare_imageview);
        metricRow10Delta = (TextView) v.findViewById(R.id.waist_compare_textview);
        metricRow11Value = (TextView) v.findViewById(R.id.hips_textview);
        metricRow11Icon = (ImageView) v.findViewById(R.id.hips_compare_imageview);
        metricRow11Delta = (TextView) v.findViewById(R.id.hips_compare_textview);
        metricRow12Value = (TextView) v.findViewById(R.id.left_thigh_textview);
        metricRow12Icon = (ImageView) v.findViewById(R.id.left_thigh_compare_imageview);
        metricRow12Delta = (TextView) v.findViewById(R.id.left_thigh_compare_textview);
        metricRow13Value = (TextView) v.findViewById(R.id.right_thigh_textview);
        metricRow13Icon = (ImageView) v.findViewById(R.id.right_thigh_compare_imageview);
        metricRow13Delta = (TextView) v.findViewById(R.id.right_thigh_compare_textview);
        metricRow14Value = (TextView) v.findViewById(R.id.left_calf_textview);
        metricRow14Icon = (ImageView) v.findViewById(R.id.left_calf_compare_imageview);
        metricRow14Delta = (TextView) v.findViewById(R.id.left_calf_compare_textview);
        metricRow15Value = (TextView) v.findViewById(R.id.right_calf_textview);
        metricRow15Icon = (ImageView) v.findViewById(R.id.right_calf_compare_imageview);
        metricRow15Delta = (TextView) v.findViewById(R.id.right_calf_compare_textview);
        metricRow16Value = (TextView) v.findViewById(R.id.left_ankle_textview);
        metricRow16Icon = (ImageView) v.findViewById(R.id.left_ankle_compare_imageview);
        metricRow16Delta = (TextView) v.findViewById(R.id.left_ankle_compare_textview);
        metricRow17Value = (TextView) v.findViewById(R.id.right_ankle_textview);
        metricRow17Icon = (ImageView) v.findViewById(R.id.right_ankle_compare_imageview);
        metricRow17Delta = (TextView) v.findViewById(R.id.right_ankle_compare_textview);

        // Opens the screen that adds body measurements, and the button below opens their charts.
        View addTodayMeasurementBtn = v.findViewById(R.id.add_today_measurement_btn);
        addTodayMeasurementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, AddBodyMeasurementsActivity.class);
                startActivity(summaryIntent);
            }
        });

        View openChartsButton = v.findViewById(R.id.measure_charts_btn);
        openChartsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent summaryIntent = new Intent(context, BodyMeasurementsChartsActivity.class);
                startActivity(summaryIntent);
            }
        });

        // Footer views are shown or hidden together by the measurement callback.
        footerRow = v.findViewById(R.id.measure_compare_ll);
        footerCurrentValue = (TextView) v.findViewById(R.id.current_date_textview);
        footerPreviousValue = (TextView) v.findViewById(R.id.recent_date_textview);
        footerText = (TextView) v.findViewById(R.id.measure_compare_text_textview);

        return v;
    }

    /**
     * Does nothing; data reaches the views only through the loader callbacks.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses a loader that already exists for an id, so on a return to this screen
        // it can redeliver that loader's last result instead of building a new query. A loader for
        // a new id starts loading.
        startProfileAndLevelLoaders();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The inflated menu contains a delete-all item, and this screen hides it.
        MenuItem deleteAllMenuItem = menu.findItem(R.id.delete_all_menu_item);
        deleteAllMenuItem.setVisible(false);
    }

    /**
     * Hides both the footer dates and the footer text. The measurement callback shows them again
     * together.
     */
    private void hideFooter() {
        footerRow.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Hides the comparison strip and its text. The composition callback shows both again when an
     * elapsed time can be formatted.
     */
    private void hideComparisonRow() {
        comparisonRow.setVisibility(View.GONE);
        comparisonText.setVisibility(View.GONE);
    }

    /**
     * Returns all five composition rows to their placeholder text with no arrow or delta and hides
     * the comparison strip. It runs when there is no latest composition or no reference record,
     * and it overwrites any values the callback had just written.
     */
    private void hideAllRows() {
        resetRow1();
        resetRow2();
        resetRow3();
        resetRow4();
        resetRow5();
        hideComparisonRow();
    }

    /**
     * Blanks one measurement row: the value becomes a dash, and the arrow and delta are removed
     * with GONE.
     */
    private void showEmptyRow(TextView valueTextView, ImageView iconView, TextView deltaTextView) {
        valueTextView.setText(R.string.dash);
        iconView.setVisibility(View.GONE);
        deltaTextView.setVisibility(View.GONE);
    }

    /**
     * Blanks all seventeen measurement rows and hides the footer. It runs when there is no latest
     * measurement or no reference record.
     */
    private void resetAllRows() {
        showEmptyRow(metricRow1Value, metricRow1Icon, metricRow1Delta);
        showEmptyRow(metricRow2Value, metricRow2Icon, metricRow2Delta);
        showEmptyRow(metricRow3Value, metricRow3Icon, metricRow3Delta);
        showEmptyRow(metricRow4Value, metricRow4Icon, metricRow4Delta);
        showEmptyRow(metricRow5Value, metricRow5Icon, metricRow5Delta);
        showEmptyRow(metricRow6Value, metricRow6Icon, metricRow6Delta);
        showEmptyRow(metricRow7Value, metricRow7Icon, metricRow7Delta);
        showEmptyRow(metricRow8Value, metricRow8Icon, metricRow8Delta);
        showEmptyRow(metricRow9Value, metricRow9Icon, metricRow9Delta);
        showEmptyRow(metricRow10Value, metricRow10Icon, metricRow10Delta);
        showEmptyRow(metricRow11Value, metricRow11Icon, metricRow11Delta);
        showEmptyRow(metricRow12Value, metricRow12Icon, metricRow12Delta);
        showEmptyRow(metricRow13Value, metricRow13Icon, metricRow13Delta);
        showEmptyRow(metricRow14Value, metricRow14Icon, metricRow14Delta);
        showEmptyRow(metricRow15Value, metricRow15Icon, metricRow15Delta);
        showEmptyRow(metricRow16Value, metricRow16Icon, metricRow16Delta);
        showEmptyRow(metricRow17Value, metricRow17Icon, metricRow17Delta);
        hideFooter();
    }

    /**
     * Each resetRowN writes that metric's own placeholder string, not a dash, and hides its arrow
     * and delta with GONE.
     */
    private void resetRow3() {
        summaryRow3Value.setText(R.string.no_value_body_fat);
        summaryRow3Icon.setVisibility(View.GONE);
        summaryRow3Delta.setVisibility(View.GONE);
    }

    private void resetRow4() {
        summaryRow4Value.setText(R.string.no_value_body_water);
        summaryRow4Icon.setVisibility(View.GONE);
        summaryRow4Delta.setVisibility(View.GONE);
    }

    private void resetRow5() {
        summaryRow5Value.setText(R.string.no_value_bone_mass);
        summaryRow5Icon.setVisibility(View.GONE);
        summaryRow5Delta.setVisibility(View.GONE);
    }

    private void resetRow2() {
        summaryRow2Value.setText(R.string.no_value_muscle_mass);
        summaryRow2Icon.setVisibility(View.GONE);
        summaryRow2Delta.setVisibility(View.GONE);
    }

    private void resetRow1() {
        summaryRow1Value.setText(R.string.no_value_weight);
        summaryRow1Icon.setVisibility(View.GONE);
        summaryRow1Delta.setVisibility(View.GONE);
    }
    /**
     * Loader ids are fixed: 3 is the profile, 4 the latest body composition, 5 the latest body
     * measurements and 6 the session count. onCreateLoader and onLoadFinished switch on the same
     * numbers, so any change must be made in all three places.
     */
    private void startBodyMeasurementsLoader() {
        getLoaderManager().initLoader(5, null, this);
    }

    private void startBodyCompositionLoader() {
        getLoaderManager().initLoader(4, null, this);
    }

    /**
     * Both are started from onResume. Loaders 4 and 5 are started later, from the profile
     * callback.
     */
    private void startProfileAndLevelLoaders() {
        getLoaderManager().initLoader(3, null, this);
        getLoaderManager().initLoader(6, null, this);
    }

    /**
     * Shows the newer value if it is nonzero, else the older one, else a dash, so zero means not
     * recorded. The delta is newer minus older only when both are nonzero. For example, older 38.0
     * and newer 39.5 shows 39.5 with an arrow and "+1.5". Older 38.0 and newer 0 shows 38.0 with a
     * delta of 0, so the arrow and delta are hidden.
     */
    private void bindComparisonRow(
            TextView valueTextView,
            ImageView iconView,
            TextView deltaTextView,
            float older,
            float newer) {
        // The non-short-circuit & evaluates both comparisons; on plain float tests the result
        // equals that of &&.
        float delta = newer != 0 & older != 0 ? newer - older : 0.0f;

        if (newer != 0) valueTextView.setText(BodyMeasurements.formatWithUnit(context, newer));
        else if (older != 0)
            valueTextView.setText(BodyMeasurements.formatWithUnit(context, older));
        else valueTextView.setText(R.string.dash);

        // Visibility is set before bindDelta, which only sets the drawable and text and never
        // changes visibility.
        iconView.setVisibility(delta == 0.0f ? View.GONE : View.VISIBLE);
        deltaTextView.setVisibility(delta == 0.0f ? View.GONE : View.VISIBLE);
        bindDelta(iconView, deltaTextView, delta);
    }

    /**
     * Used for metrics where a rise is shown as good. A negative delta gets an orange down arrow,
     * and zero or positive a green up arrow. The text always carries a sign and one decimal: 1.5
     * becomes "+1.5" and -2.0 becomes "-2.0". Locale.getDefault() can make the decimal separator a
     * comma.
     */
    private void bindDelta(ImageView iconView, TextView deltaTextView, float delta) {
        iconView.setImageDrawable(FormatUtils.loadDrawable(resources, delta < 0.0f
                ? R.drawable.ic_arrow_down_orange_small
                : R.drawable.ic_arrow_up_green_small));
        deltaTextView.setText(String.format(Locale.getDefault(), "%+.1f", delta));
    }

    /**
     * Mirror of bindDelta with the colours swapped: a negative delta gets a green down arrow, and
     * zero or positive an orange up arrow. Used for body fat, and for weight when the profile goal
     * is 1.
     */
    private void bindInvertedDelta(ImageView iconView, TextView deltaTextView, float delta) {
        iconView.setImageDrawable(FormatUtils.loadDrawable(resources, delta < 0.0f
                ? R.drawable.ic_arrow_down_green_small
                : R.drawable.ic_arrow_up_orange_small));
        deltaTextView.setText(String.format(Locale.getDefault(), "%+.1f", delta));
    }

    /**
     * Returns early while profile is null, so calling it before the profile loads is harmless. The
     * name view receives the formatted age and the subtitle view the formatted height, as bound
     * here.
     */
    private void bindProfile() {
        if (profile == null) return;
        profileName.setText(profile.formatAge());
        profileSubtitle.setText(profile.formatHeight());
        profilePhoto.setImageDrawable(profile.getSexIcon());
        profileBadge.setImageDrawable(UserProfile.getGoalIcon(resources, profile.getGoal()));
    }

    /**
     * Called only after the session-count callback has set userLevel, which is dereferenced here
     * without a check.
     */
    private void bindLevel() {
        String header = getString(R.string.level_caps, userLevel.getLevel())
                + " - "
                + getString(R.string.max_level_caps, userLevel.getMaxLevel());
        levelTitle.setText(header);
        levelIcon.setImageDrawable(FormatUtils.loadDrawable(resources, userLevel.getIconRes()));

        // A progress goal above Level.NO_THRESHOLD means there is a next threshold. The bar gets
        // max equal to the goal and progress equal to the current count, so 7 of 10 fills 70%.
        if (userLevel.getProgressGoal() > Level.NO_THRESHOLD) {
            levelProgressText.setVisibility(View.VISIBLE);
            levelProgress.setVisibility(View.VISIBLE);
            levelProgressText.setText(getString(R.string.level_progress,
                    userLevel.getProgress(), userLevel.getProgressGoal()));
            levelProgress.setMax(userLevel.getProgressGoal());
            levelProgress.setProgress(userLevel.getProgress());
        } else {
            levelProgress.setVisibility(View.GONE);
            // Without a threshold the bar is hidden. The max-level text appears only when the
            // level is at or past the number of level names; otherwise the text is hidden too.
            if (userLevel.getLevel() >= Level.LEVEL_NAMES.length) {
                levelProgressText.setVisibility(View.VISIBLE);
                levelProgressText.setText(R.string.max_level_reached);
            } else {
                levelProgressText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for an unknown id. Each id this class starts is one of the four cases.
        switch (id) {
            case 3:
                return UserProfile.createLoader(context);
            case 4:
               return BodyComposition.createLatestLoader(context);
            case 5:
                return BodyMeasurements.createLatestLoader(context);
            case 6:
                return HerculeLoaders.createSessionsCountLoader(context);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Dispatches on the loader's id. Case 3 binds the profile and starts loaders 4 and 5. Case
        // 4 binds the composition rows against the profile's reference record. Case 5 binds the
        // measurement rows against the repository's latest record. Case 6 builds the level from
        // the session row count.
        int id = loader.getId();

        switch (id) {
            case 3:
                // moveToFirst is false on an empty cursor, and in that case profile keeps its
                // previous value.
                if (data != null && data.moveToFirst()) {
                    profile = new UserProfile(context, data);
                    bindProfile();
                }
                // These run whether or not a profile row came back. On later profile deliveries,
                // initLoader reuses the loaders that already exist.
                startBodyCompositionLoader();
                startBodyMeasurementsLoader();
                break;
            case 4:
                // The preference defaults to false, so the tip card stays visible until this key
                // is stored as true.
                boolean hideFirstMessageToAddMeasureCV = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(getString(R.string.preference_key__first_message_to_add_measure_cv_has_been_viewed_once_time), false);
                tipCard.setVisibility(hideFirstMessageToAddMeasureCV ? View.GONE : View.VISIBLE);

                // moveToFirst already fails on an empty cursor, so the getCount() test adds no
                // further case.
                if (data != null && data.moveToFirst() && data.getCount() > 0) {
                    BodyComposition measurement = new BodyComposition(context, data);
                    summaryRow1Value.setText(measurement.formatWeightWithUnit());
                    summaryRow2Value.setText(measurement.formatMuscleMassWithUnit());
                    summaryRow3Value.setText(measurement.formatBodyFatWithUnit());
                    summaryRow4Value.setText(measurement.formatBodyWaterWithUnit());
                    summaryRow5Value.setText(measurement.formatBoneMassWithUnit());

                    // The reference is read by id from the repository, synchronously inside this
                    // callback. When it is null, the whole block falls through to hideAllRows.
                    BodyComposition referenceMeasurement = bodyCompositionRepository.getById(profile.getUserBodyMassReferenceId());
                    if (referenceMeasurement != null) {
                        // A null elapsed time hides the comparison strip, but the rows below still
                        // get their deltas.
                        String elapsedDuration = FormatUtils.formatElapsedTime(context, referenceMeasurement.getDate(), measurement.getDate());
                        if (elapsedDuration != null) {
                            comparisonText.setText(getString(R.string.comparison_text, elapsedDuration));
                            // The button shows the reference record's date, and comparisonDate
                            // shows the latest record's date.
                            comparisonButton.setText(FormatUtils.formatDate(referenceMeasurement.getDate()));
                            comparisonDate.setText(FormatUtils.formatDate(measurement.getDate()));
                            comparisonRow.setVisibility(View.VISIBLE);
                            comparisonText.setVisibility(View.VISIBLE);
                        } else {
                            hideComparisonRow();
                        }

                        // The delta is current minus reference only when both are nonzero;
                        // otherwise it is 0. For example, 80.0 now against 82.5 gives -2.5. A zero
                        // current weight resets the row to its placeholder. Otherwise the arrow
                        // and text appear only for a nonzero delta.
                        float weightDelta = measurement.getWeight() != 0 & referenceMeasurement.getWeight() != 0
                                ? measurement.getWeight() - referenceMeasurement.getWeight()
                                : 0.0f;
                        if (measurement.getWeight() == 0)
                            resetRow1();
                        else {
                            summaryRow1Icon.setVisibility(weightDelta == 0.0f ? View.GONE : View.VISIBLE);
                            summaryRow1Delta.setVisibility(weightDelta == 0.0f ? View.GONE : View.VISIBLE);
                        }

                        float muscleMassDelta = measurement.getMuscleMass() != 0 & referenceMeasurement.getMuscleMass() != 0
                                ? measurement.getMuscleMass() - referenceMeasurement.getMuscleMass()
                                : 0.0f;
                        if (measurement.getMuscleMass() == 0)
                            resetRow2();
                        else {
                            // Muscle mass and body fat hide a zero delta with INVISIBLE, which
                            // keeps the space of the arrow and text. The other rows use GONE.
                            summaryRow2Icon.setVisibility(muscleMassDelta == 0.0f ? View.INVISIBLE : View.VISIBLE);
                            summaryRow2Delta.setVisibility(muscleMassDelta == 0.0f ? View.INVISIBLE : View.VISIBLE);
                        }

                        float bodyFatDelta = measurement.getBodyFat() != 0 & referenceMeasurement.getBodyFat() != 0
                                ? measurement.getBodyFat() - referenceMeasurement.getBodyFat()
                                : 0.0f;
                        if (measurement.getBodyFat() == 0)
                            resetRow3();
                        else {
                            summaryRow3Icon.setVisibility(bodyFatDelta == 0.0f ? View.INVISIBLE : View.VISIBLE);
                            summaryRow3Delta.setVisibility(bodyFatDelta == 0.0f ? View.INVISIBLE : View.VISIBLE);
                        }

                        float bodyWaterDelta = measurement.getBodyWater() != 0 & referenceMeasurement.getBodyWater() != 0
                                ? measurement.getBodyWater() - referenceMeasurement.getBodyWater()
                                : 0.0f;
                        if (measurement.getBodyWater() == 0)
                            resetRow4();
                        else {
                            summaryRow4Icon.setVisibility(bodyWaterDelta == 0.0f ? View.GONE : View.VISIBLE);
                            summaryRow4Delta.setVisibility(bodyWaterDelta == 0.0f ? View.GONE : View.VISIBLE);
                        }

                        float boneMassDelta = measurement.getBoneMass() != 0 & referenceMeasurement.getBoneMass() != 0
                                ? measurement.getBoneMass() - referenceMeasurement.getBoneMass()
                                : 0.0f;
                        if (measurement.getBoneMass() == 0)
                            resetRow5();
                        else {
                            summaryRow5Icon.setVisibility(boneMassDelta == 0.0f ? View.GONE : View.VISIBLE);
                            summaryRow5Delta.setVisibility(boneMassDelta == 0.0f ? View.GONE : View.VISIBLE);
                        }

                        // Goal 1 uses the inverted colours for weight, so a loss shows a green
                        // down arrow; any other goal uses the normal colours. These calls come
                        // after the visibility checks and set only the drawables and text, so a
                        // hidden delta is filled in but stays hidden.
                        if (profile.getGoal() == 1)
                            bindInvertedDelta(summaryRow1Icon, summaryRow1Delta, weightDelta);
                        else
                            bindDelta(summaryRow1Icon, summaryRow1Delta, weightDelta);
                        bindDelta(summaryRow2Icon, summaryRow2Delta, muscleMassDelta);
                        // Body fat always uses the inverted colours, so a fall shows green.
                        bindInvertedDelta(summaryRow3Icon, summaryRow3Delta, bodyFatDelta);
                        bindDelta(summaryRow4Icon, summaryRow4Delta, bodyWaterDelta);
                        bindDelta(summaryRow5Icon, summaryRow5Delta, boneMassDelta);
                    } else {
                        // No reference record, so the values written above are replaced by
                        // placeholders and the comparison strip is hidden.
                        hideAllRows();
                    }
                } else {
                    // Null or empty cursor: placeholders everywhere and no comparison strip.
                    hideAllRows();
                }
                break;
            case 5:
                // Same emptiness test as the composition case.
                if (data != null && data.moveToFirst() && data.getCount() > 0) {
                    BodyMeasurements measurement = new BodyMeasurements(context, data);
                    // The comparison side comes from bodyMeasurementsRepository.getLatest(), while the cursor
                    // also holds the latest measures. Both dates are formatted from these two
                    // objects.
                    BodyMeasurements referenceMeasurement = bodyMeasurementsRepository.getLatest();
                    if (referenceMeasurement != null) {
                        // The repository record is passed as the older date and the cursor's
                        // record as the newer one, the same order the composition case uses.
                        String elapsedDuration = FormatUtils.formatElapsedTime(context, referenceMeasurement.getDate(), measurement.getDate());
                        if (elapsedDuration != null) {
                            footerText.setText(getString(R.string.comparison_text, elapsedDuration));
                            // footerCurrentValue receives the repository record's date, and
                            // footerPreviousValue receives the cursor record's date.
                            footerCurrentValue.setText(FormatUtils.formatDate(referenceMeasurement.getDate()));
                            footerPreviousValue.setText(FormatUtils.formatDate(measurement.getDate()));
                            footerRow.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.VISIBLE);
                        } else {
                            hideFooter();
                        }
                        // Each row passes the repository record's value as older and the cursor's
                        // value as newer. Zeros are treated as missing values, as in
                        // bindComparisonRow.
                        bindComparisonRow(metricRow1Value, metricRow1Icon, metricRow1Delta, referenceMeasurement.getNeck(), measurement.getNeck());
                        bindComparisonRow(metricRow2Value, metricRow2Icon, metricRow2Delta, referenceMeasurement.getShoulders(), measurement.getShoulders());
                        bindComparisonRow(metricRow3Value, metricRow3Icon, metricRow3Delta, referenceMeasurement.getChest(), measurement.getChest());
                        bindComparisonRow(metricRow4Value, metricRow4Icon, metricRow4Delta, referenceMeasurement.getBicepsLeft(), measurement.getBicepsLeft());
                        bindComparisonRow(metricRow5Value, metricRow5Icon, metricRow5Delta, referenceMeasurement.getBicepsRight(), measurement.getBicepsRight());
                        bindComparisonRow(metricRow6Value, metricRow6Icon, metricRow6Delta, referenceMeasurement.getForearmLeft(), measurement.getForearmLeft());
                        bindComparisonRow(metricRow7Value, metricRow7Icon, metricRow7Delta, referenceMeasurement.getForearmRight(), measurement.getForearmRight());
                        bindComparisonRow(metricRow8Value, metricRow8Icon, metricRow8Delta, referenceMeasurement.getWristLeft(), measurement.getWristLeft());
                        bindComparisonRow(metricRow9Value, metricRow9Icon, metricRow9Delta, referenceMeasurement.getWristRight(), measurement.getWristRight());
                        bindComparisonRow(metricRow10Value, metricRow10Icon, metricRow10Delta, referenceMeasurement.getWaist(), measurement.getWaist());
                        bindComparisonRow(metricRow11Value, metricRow11Icon, metricRow11Delta, referenceMeasurement.getHips(), measurement.getHips());
                        bindComparisonRow(metricRow12Value, metricRow12Icon, metricRow12Delta, referenceMeasurement.getThighLeft(), measurement.getThighLeft());
                        bindComparisonRow(metricRow13Value, metricRow13Icon, metricRow13Delta, referenceMeasurement.getThighRight(), measurement.getThighRight());
                        bindComparisonRow(metricRow14Value, metricRow14Icon, metricRow14Delta, referenceMeasurement.getCalfLeft(), measurement.getCalfLeft());
                        bindComparisonRow(metricRow15Value, metricRow15Icon, metricRow15Delta, referenceMeasurement.getCalfRight(), measurement.getCalfRight());
                        bindComparisonRow(metricRow16Value, metricRow16Icon, metricRow16Delta, referenceMeasurement.getAnkleLeft(), measurement.getAnkleLeft());
                        bindComparisonRow(metricRow17Value, metricRow17Icon, metricRow17Delta, referenceMeasurement.getAnkleRight(), measurement.getAnkleRight());
                    } else {
                        // No record to compare with, so all seventeen rows go back to dashes and
                        // the footer is hidden.
                        resetAllRows();
                    }
                } else {
                    resetAllRows();
                }
                break;
            case 6:
                // The level depends only on how many rows the session-count cursor holds. An empty
                // but non-null cursor still builds a level from a count of 0.
                if (data != null) {
                    userLevel = new Level(context, data.getCount());
                    bindLevel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing. The fields keep objects built from earlier cursors, and the views keep their
     * last bound values.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
