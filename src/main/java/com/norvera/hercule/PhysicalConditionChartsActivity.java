/*
 * Charts a body composition history as up to five line series (weight, muscle mass, body fat, bone
 * mass, body water) over record dates, with check boxes choosing which series, dots and value
 * labels appear. onCreate finds the views, restores the boxes from a per-activity preferences file
 * and starts loader 0. onLoadFinished walks the cursor once, building one x label per record and
 * the five data sets in a fixed index order, and keeps them in lineData. refreshChart sets up the
 * chart, gives it a copy of lineData holding only the checked series, and restyles all five sets;
 * every box click reruns it, and onPause stores the box states.
 */
package com.norvera.hercule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;

import app.base.BaseActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import app.repository.BodyComposition;
import app.repository.SettingsRepository;
import app.repository.UserProfile;

import app.util.FormatUtils;
import app.util.ShareHelper;

import helpers.ActivityUtils;

/**
 * Activity for charts of physical condition
 */

public class PhysicalConditionChartsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	// Data
	private final int weightIndex = 0; // Index of the weight data set
	private final int muscleMassIndex = 1; // Index of the muscle mass data set
	private final int bodyFatIndex = 2; // Index of the body fat data set
	private final int boneMassIndex = 3; // Index of the bone mass data set
	private final int bodyWaterIndex = 4; // Index of the body water data set
	/**
	 * Full, unfiltered data holding all five sets at the index constants above once records have
	 * loaded. The chart is given a filtered copy built by refreshChart, so this object keeps
	 * hidden series at hand to re-add when their box is checked again.
	 */
	LineData lineData = new LineData();
	// String result of dates range
	private String dateRangeText;
	/**
	 * Series colors, read from resources in onCreate before the loader starts, since
	 * onLoadFinished creates and styles the sets right away; each style method applies its color
	 * to the line, the circles and the value text.
	 */
	private int weightColor;
	private int muscleMassColor;
	private int bodyFatColor;
	private int boneMassColor;
	private int bodyWaterColor;
	/**
	 * The activity itself, used wherever a Context is needed, such as for the weight unit symbol
	 * and for creating the loader.
	 */
	private Context context;
	private Resources resources;
	/**
	 * Private preferences file named after this class's simple name, holding the seven check box
	 * states between visits.
	 */
	private SharedPreferences preferences;
	/**
	 * Loaded from SettingsRepository in onCreate; every use checks for null, falling back to "?"
	 * as the unit symbol and to the left axis.
	 */
	private UserProfile profile;
	private ShareHelper shareHelper;
	/**
	 * Shared by all five sets; prints at most one decimal, e.g. 72.46 as "72.5" and 70.0 as "70".
	 */
	private ValueFormatter valueFormatter;
	// Reference to UI objects
	private View emptyView;
	/**
	 * Wraps the chart; made visible only when the cursor has at least one record, and handed to
	 * the share helper.
	 */
	private View chartContainer;
	private LineChart chart;
	private CheckBox weightCheckBox;
	private CheckBox muscleMassCheckBox;
	private CheckBox bodyFatCheckBox;
	private CheckBox boneMassCheckBox;
	private CheckBox bodyWaterCheckBox;
	/**
	 * Controls circles on every series rather than being a series itself; the show values box
	 * below gates value labels together with each series box.
	 */
	private CheckBox showDotsCheckBox;
	private CheckBox showValuesCheckBox;

    /**
     * Initializes UI references
     */
    private void findViews() {
        // Find empty view
        emptyView = findViewById(R.id.empty_view);
		// Find chart container
		chartContainer = findViewById(R.id.chart_container);
        // Get a reference to the LineChart
        chart = findViewById(R.id.line_chart);
        // Get a reference to the checkboxes
        weightCheckBox = findViewById(R.id.weight_checkbox);
        muscleMassCheckBox = findViewById(R.id.muscle_mass_checkbox);
        bodyFatCheckBox = findViewById(R.id.body_fat_checkbox);
        boneMassCheckBox = findViewById(R.id.bone_mass_checkbox);
        bodyWaterCheckBox = findViewById(R.id.body_water_checkbox);
        showDotsCheckBox = findViewById(R.id.show_dots_checkbox);
        showValuesCheckBox = findViewById(R.id.show_values_checkbox);
    }

	/**
	 * Restores check boxes state
	 */
	private void restoreCheckBoxesState() {
		// Set checkboxes values
		weightCheckBox.setChecked(preferences.getBoolean("weight_checkbox_checked", true));
		// Defaults used when nothing is stored yet: only the weight series checked, dots and
		// values off.
		muscleMassCheckBox.setChecked(preferences.getBoolean("muscle_mass_checkbox_checked", false));
		bodyFatCheckBox.setChecked(preferences.getBoolean("body_fat_checkbox_checked", false));
		boneMassCheckBox.setChecked(preferences.getBoolean("bone_mass_checkbox_checked", false));
		bodyWaterCheckBox.setChecked(preferences.getBoolean("body_water_checkbox_checked", false));
		showDotsCheckBox.setChecked(preferences.getBoolean("show_dots_checkbox_checked", false));
		showValuesCheckBox.setChecked(preferences.getBoolean("show_values_checkbox_checked", false));
	}

    /**
     * @return A new line chart data set
     */
    private LineDataSet createWeightSet() {
        // Starts without an entry list; entries are added row by row in onLoadFinished. The label
        // carries the unit symbol from FormatUtils.
        LineDataSet dataSet = new LineDataSet(null, getString(R.string.weight, FormatUtils.getUnitSymbol(context)));
        // Styling reads the check boxes, so findViews and restoreCheckBoxesState must have run
        // before any set is created.
        styleWeightSet(dataSet);

        return dataSet;
    }

	/**
	 * @return A new line chart data set
	 */
	private LineDataSet createBodyFatSet() {
		// With no profile the label shows "?" as the unit.
		LineDataSet dataSet = new LineDataSet(null, getString(R.string.body_fat, profile != null ? profile.getBodyFatUnitSymbol() : "?"));
		styleBodyFatSet(dataSet);

		return dataSet;
	}

	/**
	 * @return A new line chart data set
	 */
	private LineDataSet createBodyWaterSet() {
		LineDataSet dataSet = new LineDataSet(null, getString(R.string.body_water, profile != null ? profile.getBodyWaterUnitSymbol() : "?"));
		styleBodyWaterSet(dataSet);

		return dataSet;
	}

	/**
	 * @return A new line chart data set
	 */
	private LineDataSet createMuscleMassSet() {
		LineDataSet dataSet = new LineDataSet(null, getString(R.string.muscle_mass, profile != null ? profile.getMuscleMassUnitSymbol() : "?"));
		styleMuscleMassSet(dataSet);

		return dataSet;
	}

	/**
	 * @return A new line chart data set
	 */
	private LineDataSet createBoneMassSet() {
		LineDataSet dataSet = new LineDataSet(null, getString(R.string.bone_mass, profile != null ? profile.getBoneMassUnitSymbol() : "?"));
		styleBoneMassSet(dataSet);

		return dataSet;
	}

	/**
	 * Style the data set of the weight chart
	 *
	 * @param dataSet The line chart data set
	 */
	private void styleWeightSet(LineDataSet dataSet) {
		// The null guard lets refreshChart pass whatever getDataSetByIndex returns, including for
		// data without all five sets.
		if (dataSet != null) {
			// Style line chart dataset
			dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			dataSet.setColor(weightColor);
			dataSet.setCircleColor(weightColor);
			dataSet.setCircleSize(5f);
			dataSet.setValueTextSize(11f);
			dataSet.setValueTextColor(weightColor);
			// Circles on every series follow the show dots box.
			dataSet.setDrawCircles(showDotsCheckBox.isChecked());
			// Value labels need both this series box and the show values box checked; e.g. show
			// values on but weight off draws no weight labels.
			dataSet.setDrawValues(weightCheckBox.isChecked() && showValuesCheckBox.isChecked());
			dataSet.setValueFormatter(valueFormatter);
			// Visibility and highlighting follow the weight box; refreshChart also drops the set
			// from the chart's data when the box is unchecked.
			dataSet.setVisible(weightCheckBox.isChecked());
			dataSet.setHighlightEnabled(weightCheckBox.isChecked());
		}
	}

	/**
	 * Style the data set of the muscle mass chart
	 *
	 * @param dataSet The line chart data set
	 */
	private void styleMuscleMassSet(LineDataSet dataSet) {
		// A percent muscle mass unit puts the series on the right axis; any other unit keeps it on
		// the left beside weight, e.g. 40 percent on the right while 75 for weight uses the left.
		if (dataSet != null) {
			// Style line chart dataset
			dataSet.setAxisDependency(profile != null && profile.isMuscleMassUnitPercent() ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
			dataSet.setColor(muscleMassColor);
			dataSet.setCircleColor(muscleMassColor);
			dataSet.setCircleSize(5f);
			dataSet.setValueTextSize(11f);
			dataSet.setValueTextColor(muscleMassColor);
			dataSet.setDrawCircles(showDotsCheckBox.isChecked());
			dataSet.setDrawValues(muscleMassCheckBox.isChecked() && showValuesCheckBox.isChecked());
			dataSet.setValueFormatter(valueFormatter);
			dataSet.setVisible(muscleMassCheckBox.isChecked());
			dataSet.setHighlightEnabled(muscleMassCheckBox.isChecked());
		}
	}

	/**
	 * Style the data set of the body fat chart
	 *
	 * @param dataSet The line chart data set
	 */
	private void styleBodyFatSet(LineDataSet dataSet) {
		// Same axis rule as muscle mass: a percent body fat unit moves the series to the right
		// axis, so a value like 22 is not drawn against the weight scale.
		if (dataSet != null) {
			// Style line chart dataset
			dataSet.setAxisDependency(profile != null && profile.isBodyFatUnitPercent() ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
			dataSet.setColor(bodyFatColor);
			dataSet.setCircleColor(bodyFatColor);
			dataSet.setCircleSize(5f);
			dataSet.setValueTextSize(11f);
			dataSet.setValueTextColor(bodyFatColor);
			dataSet.setDrawCircles(showDotsCheckBox.isChecked());
			dataSet.setDrawValues(bodyFatCheckBox.isChecked() && showValuesCheckBox.isChecked());
			dataSet.setValueFormatter(valueFormatter);
			dataSet.setVisible(bodyFatCheckBox.isChecked());
			dataSet.setHighlightEnabled(bodyFatCheckBox.isChecked());
		}
	}

	/**
	 * Style the data set of the bone mass chart
	 *
	 * @param dataSet The line chart data set
	 */
	private void styleBoneMassSet(LineDataSet dataSet) {
		// Same axis rule for bone mass: percent goes right, any other unit or a missing profile
		// goes left.
		if (dataSet != null) {
			// Style line chart dataset
			dataSet.setAxisDependency(profile != null && profile.isBoneMassUnitPercent() ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
			dataSet.setColor(boneMassColor);
			dataSet.setCircleColor(boneMassColor);
			dataSet.setCircleSize(5f);
			dataSet.setValueTextSize(11f);
			dataSet.setValueTextColor(boneMassColor);
			dataSet.setDrawCircles(showDotsCheckBox.isChecked());
			dataSet.setDrawValues(boneMassCheckBox.isChecked() && showValuesCheckBox.isChecked());
			dataSet.setValueFormatter(valueFormatter);
			dataSet.setVisible(boneMassCheckBox.isChecked());
			dataSet.setHighlightEnabled(boneMassCheckBox.isChecked());
		}
	}

	/**
	 * Style the data set of the body water chart
	 *
	 * @param dataSet The line chart data set
	 */
	private void styleBodyWaterSet(LineDataSet dataSet) {
		// Same axis rule for body water: percent goes right, any other unit or a missing profile
		// goes left.
		if (dataSet != null) {
			// Style line chart dataset
			dataSet.setAxisDependency(profile != null && profile.isBodyWaterUnitPercent() ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
			dataSet.setColor(bodyWaterColor);
			dataSet.setCircleColor(bodyWaterColor);
			dataSet.setCircleSize(5f);
			dataSet.setValueTextSize(11f);
			dataSet.setValueTextColor(bodyWaterColor);
			dataSet.setDrawCircles(showDotsCheckBox.isChecked());
			dataSet.setDrawValues(bodyWaterCheckBox.isChecked() && showValuesCheckBox.isChecked());
			dataSet.setValueFormatter(valueFormatter);
			dataSet.setVisible(bodyWaterCheckBox.isChecked());
			dataSet.setHighlightEnabled(bodyWaterCheckBox.isChecked());
		}
	}

    /**
     * Initializes the chart
     */
    private void refreshChart() {
        // Chart settings
        chart.setDescription("");
        // Chart-wide settings are reapplied on each refresh; none of them depend on the loaded
        // data.
        chart.setBackgroundColor(resources.getColor(android.R.color.white));
        chart.setGridBackgroundColor(resources.getColor(android.R.color.transparent));
        chart.setNoDataText(getString(R.string.no_data));
        // Legend
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        legend.setTextSize(11f);
        // Xaxis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        // Yaxis (left)
        YAxis leftAxis = chart.getAxisLeft();
        // Neither axis is forced to start at zero, so e.g. weights between 70 and 75 fill the
        // chart height instead of crowding its top.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setValueFormatter(new LargeValueFormatter());
        // Yaxis (right)
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(false);
        // The right axis stays enabled even when no percent series is shown.
        rightAxis.setEnabled(true);
        rightAxis.setValueFormatter(new LargeValueFormatter());

        // The copy's lists are new ArrayLists holding the same data set objects, so removing a set
        // from newLineData leaves lineData whole for later refreshes.
        if (lineData != null) {
            // Copy the existing line data, keeping only the checked data sets
            LineData newLineData = new LineData(new ArrayList<>(lineData.getXVals()), new ArrayList<>(lineData.getDataSets()));

            // Each unchecked box removes its set, found in the full lineData at its fixed index;
            // e.g. with only weight and body fat checked, the sets at indexes 1, 3 and 4 are
            // removed, leaving two series.
            if (!weightCheckBox.isChecked())
                newLineData.removeDataSet(lineData.getDataSetByIndex(weightIndex));
            if (!muscleMassCheckBox.isChecked())
                newLineData.removeDataSet(lineData.getDataSetByIndex(muscleMassIndex));
            if (!bodyFatCheckBox.isChecked())
                newLineData.removeDataSet(lineData.getDataSetByIndex(bodyFatIndex));
            if (!boneMassCheckBox.isChecked())
                newLineData.removeDataSet(lineData.getDataSetByIndex(boneMassIndex));
            if (!bodyWaterCheckBox.isChecked())
                newLineData.removeDataSet(lineData.getDataSetByIndex(bodyWaterIndex));

            // Set data in the chart
            chart.setData(newLineData);

            // Refresh styles
            styleWeightSet(lineData.getDataSetByIndex(weightIndex));
            // Styling, here and for the weight set just above, goes through lineData so hidden
            // sets get updated too, keeping their flags right when a box is later checked again.
            styleMuscleMassSet(lineData.getDataSetByIndex(muscleMassIndex));
            styleBodyFatSet(lineData.getDataSetByIndex(bodyFatIndex));
            styleBoneMassSet(lineData.getDataSetByIndex(boneMassIndex));
            styleBodyWaterSet(lineData.getDataSetByIndex(bodyWaterIndex));
        }
    }

    /**
     * Lets ActivityUtils react before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityUtils.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_condition_charts);

        // Show title in action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(R.string.charts_of_physical_condition);

        // Initialize objects
        context = this;
        resources = getResources();
        // The file name comes from the class's simple name, so renaming the class loses the stored
        // box states.
        preferences = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        profile = (new SettingsRepository(context)).load();
        shareHelper = new ShareHelper(this);
        // valueFormat is effectively final and captured by the anonymous formatter below.
        DecimalFormat valueFormat = new DecimalFormat("#.#");
        this.valueFormatter = new ValueFormatter() {

            @Override
            public String getFormattedValue(float v) {
                return valueFormat.format(v);
            }
        };

        // Initialization of UI references
        findViews();

        // Restore CheckBoxes state
        restoreCheckBoxesState();

        // Set checkbox listener
        View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChart();
                chart.invalidate();
            }
        };
        // All seven boxes share one listener: each click rebuilds the filtered data and styles
        // through refreshChart, then invalidate redraws.
        weightCheckBox.setOnClickListener(onCheckBoxClickListener);
        muscleMassCheckBox.setOnClickListener(onCheckBoxClickListener);
        bodyFatCheckBox.setOnClickListener(onCheckBoxClickListener);
        boneMassCheckBox.setOnClickListener(onCheckBoxClickListener);
        bodyWaterCheckBox.setOnClickListener(onCheckBoxClickListener);
        showDotsCheckBox.setOnClickListener(onCheckBoxClickListener);
        showValuesCheckBox.setOnClickListener(onCheckBoxClickListener);

        // Set color required to style line chart dataset
        weightColor = resources.getColor(R.color.steelBlue_700);
        muscleMassColor = resources.getColor(R.color.red_700);
        bodyFatColor = resources.getColor(R.color.brown_700);
        boneMassColor = resources.getColor(R.color.orange_700);
        bodyWaterColor = resources.getColor(R.color.teal_700);

        // Start the loader querying the body composition records
        LoaderManager.getInstance(this).initLoader(0, null, this);

        ActivityUtils.onActivityCreated(this);
    }

    /**
     * Only id 0 is handled, returning the loader from BodyComposition.createAscendingLoader; any
     * other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 0:
                return BodyComposition.createAscendingLoader(this.context);
            default:
                return null;
        }
    }

    /**
     * Nothing to release: the chart's data holds values copied out of the cursor, not the cursor
     * itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                // A null or empty cursor shows the empty view instead of the chart; moveToFirst
                // also places the cursor on the first row for the loop.
                if (cursor != null && cursor.moveToFirst()) {
                    ArrayList<LineDataSet> dataSets = new ArrayList<>();
                    LineDataSet weightDataSet = createWeightSet();
                    LineDataSet muscleMassDataSet = createMuscleMassSet();
                    LineDataSet bodyFatDataSet = createBodyFatSet();
                    LineDataSet boneMassDataSet = createBoneMassSet();
                    LineDataSet bodyWaterDataSet = createBodyWaterSet();
                    ArrayList<String> xVals = new ArrayList<>();
                    Date firstDate = null;
                    BodyComposition item;
                    float weight, muscleMass, bodyFat, boneMass, bodyWater;

                    // Adding at indexes 0 to 4 in this order is the same as appending; the index
                    // constants must stay contiguous from 0 or add throws
                    // IndexOutOfBoundsException, and refreshChart looks sets up by the same
                    // indexes.
                    dataSets.add(weightIndex, weightDataSet);
                    dataSets.add(muscleMassIndex, muscleMassDataSet);
                    dataSets.add(bodyFatIndex, bodyFatDataSet);
                    dataSets.add(boneMassIndex, boneMassDataSet);
                    dataSets.add(bodyWaterIndex, bodyWaterDataSet);

                    // Short date style in the current configuration's locale, used for the x
                    // labels.
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, resources.getConfiguration().locale);

                    // Populate the data sets
                    for (int i = 0; ; i++) {
                        // Retrieve item
                        item = new BodyComposition(context, cursor);
                        // One record per pass; the counter i is the x index of both this row's
                        // label and every entry added for it.
                        String date = dateFormat.format(item.getDate());
                        weight = item.getWeight();
                        muscleMass = item.getMuscleMass();
                        bodyFat = item.getBodyFat();
                        boneMass = item.getBoneMass();
                        bodyWater = item.getBodyWater();

                        // Add x labels
                        xVals.add(date);

                        // Add line charts entries
                        if (weight != 0f) weightDataSet.addEntry(new Entry(weight, i));
                        // As with weight, a value of 0 counts as not recorded: the label is still
                        // added but that series gets no entry at i, e.g. a third record with body
                        // fat 0 adds entries at index 2 for the other series only.
                        if (muscleMass != 0f) muscleMassDataSet.addEntry(new Entry(muscleMass, i));
                        if (bodyFat != 0f) bodyFatDataSet.addEntry(new Entry(bodyFat, i));
                        if (boneMass != 0f) boneMassDataSet.addEntry(new Entry(boneMass, i));
                        if (bodyWater != 0f) bodyWaterDataSet.addEntry(new Entry(bodyWater, i));

                        // firstDate keeps the first row's date; after the loop, item still holds
                        // the last row, so the range runs first to last date, and a single record
                        // gives the same date twice.
                        if (i == 0) firstDate = item.getDate();

                        // Breaks after the last row; moveToFirst already succeeded, so at least
                        // one row is always read.
                        if (!cursor.moveToNext()) break;
                    }

                    // Display date limits in charts
                    if (firstDate != null)
                        dateRangeText = FormatUtils.formatElapsedTime(this, firstDate, item.getDate());

                    // Create a data object
                    this.lineData = new LineData(xVals, dataSets);
                    // The full data goes to the chart first, then refreshChart replaces it with
                    // the filtered copy and applies the styles.
                    chart.setData(lineData);

                    // Initializes the chart
                    refreshChart();
                    // invalidate makes the chart redraw with the data just set.
                    chart.invalidate();

                    // Hide empty view
                    emptyView.setVisibility(View.GONE);
                    // Show chart
                    chartContainer.setVisibility(View.VISIBLE);
                } else {
                    // Show empty view
                    emptyView.setVisibility(View.VISIBLE);
                    // Hide chart
                    chartContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The action bar home item acts like Back, running the same ActivityUtils hook.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Store check boxes state
        SharedPreferences.Editor editor = preferences.edit();
        // Saved on every pause under the same keys restoreCheckBoxesState reads; commit writes
        // synchronously before onPause returns.
        editor.putBoolean("weight_checkbox_checked", weightCheckBox.isChecked());
        editor.putBoolean("muscle_mass_checkbox_checked", muscleMassCheckBox.isChecked());
        editor.putBoolean("body_fat_checkbox_checked", bodyFatCheckBox.isChecked());
        editor.putBoolean("bone_mass_checkbox_checked", boneMassCheckBox.isChecked());
        editor.putBoolean("body_water_checkbox_checked", bodyWaterCheckBox.isChecked());
        editor.putBoolean("show_values_checkbox_checked", showValuesCheckBox.isChecked());
        editor.putBoolean("show_dots_checkbox_checked", showDotsCheckBox.isChecked());
        editor.commit();
    }

    /**
     * Called when share button is clicked
     *
     * @param v The clicked view
     */
    public void onShareButtonClicked(View v) {
        // Prepare ShareRequest
        ShareHelper.ShareRequest shareRequest = new ShareHelper.ShareRequest(this, dateRangeText);
        // dateRangeText stays null when no records have loaded, e.g. after an empty cursor.
        shareHelper.share(chart, shareRequest, this.chartContainer);
    }
}
