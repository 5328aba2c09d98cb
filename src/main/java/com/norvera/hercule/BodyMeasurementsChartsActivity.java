/*
 * Shows body measurement history as a line chart with one series for each of seventeen
 * measurements. A cursor loader supplies the rows in ascending order, and onLoadFinished turns
 * them into a complete LineData kept in the data field. updateChart then puts on the chart a copy
 * of that LineData that holds only the series whose checkboxes are ticked, and it restyles every
 * series. Each checkbox click runs updateChart again. The checkbox states are read from a private
 * SharedPreferences file in onCreate and written back in onPause.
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
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norvera.hercule.customviews.RoundedImageCheckBoxWithColor;

import app.base.BaseActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import app.repository.BodyMeasurements;

import app.util.FormatUtils;
import app.util.ShareHelper;

import helpers.ActivityUtils;

public class BodyMeasurementsChartsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to the activity itself in onCreate, and used to create the loader and to read each
     * BodyMeasurements row from the cursor.
     */
    private Context context;
    private Resources resources;

    /**
     * A preferences file named after this class's simple name. It holds one boolean per checkbox,
     * and the keys must match between onCreate and onPause.
     */
    private SharedPreferences preferences;

    /**
     * Elapsed-time label from the first to the last loaded row, used as the share request text. It
     * is set only when a load returns at least one row whose date is not null.
     */
    private String dateRangeText;

    private LineChart lineChart;
    /**
     * Exactly one of emptyView and contentView is made visible by onLoadFinished, depending on
     * whether the cursor had rows.
     */
    private View emptyView;
    private View contentView;

    /**
     * showDotsCheckBox applies to every series. showValuesCheckBox takes effect only on series
     * whose own measurement checkbox is also ticked.
     */
    private CheckBox showDotsCheckBox;
    private CheckBox showValuesCheckBox;

    /**
     * One checkbox per measurement. Its checked state decides whether the matching series stays in
     * the LineData set on the chart, and whether that series is visible and can be highlighted.
     */
    private RoundedImageCheckBoxWithColor  neckCheckBox;
    private RoundedImageCheckBoxWithColor  shouldersCheckBox;
    private RoundedImageCheckBoxWithColor  chestCheckBox;
    private RoundedImageCheckBoxWithColor  bicepsLeftCheckBox;
    private RoundedImageCheckBoxWithColor  bicepsRightCheckBox;
    private RoundedImageCheckBoxWithColor  forearmLeftCheckBox;
    private RoundedImageCheckBoxWithColor  forearmRightCheckBox;
    private RoundedImageCheckBoxWithColor  wristLeftCheckBox;
    private RoundedImageCheckBoxWithColor  wristRightCheckBox;
    private RoundedImageCheckBoxWithColor  waistCheckBox;
    private RoundedImageCheckBoxWithColor  hipsCheckBox;
    private RoundedImageCheckBoxWithColor  thighLeftCheckBox;
    private RoundedImageCheckBoxWithColor  thighRightCheckBox;
    private RoundedImageCheckBoxWithColor  calfLeftCheckBox;
    private RoundedImageCheckBoxWithColor  calfRightCheckBox;
    private RoundedImageCheckBoxWithColor  ankleLeftCheckBox;
    private RoundedImageCheckBoxWithColor  ankleRightCheckBox;

    /**
     * Positions of the series in the list built by onLoadFinished, which updateChart then reads
     * through getDataSetByIndex. onLoadFinished adds the series with ArrayList.add(index, element)
     * in increasing index order. Each add therefore appends, and the values must stay contiguous
     * from 0 to 16. A gap would make add throw, and a reordering would shift earlier series so
     * that the indices no longer match.
     */
    private final int neckIndex = 0;
    private final int shouldersIndex = 1;
    private final int chestIndex = 2;
    private final int bicepsLeftIndex = 3;
    private final int bicepsRightIndex = 4;
    private final int forearmLeftIndex = 5;
    private final int forearmRightIndex = 6;
    private final int wristLeftIndex = 7;
    private final int wristRightIndex = 8;
    private final int waistIndex = 9;
    private final int hipsIndex = 10;
    private final int thighLeftIndex = 11;
    private final int thighRightIndex = 12;
    private final int calfLeftIndex = 13;
    private final int calfRightIndex = 14;
    private final int ankleLeftIndex = 15;
    private final int ankleRightIndex = 16;

    /**
     * Loaded from color resources in onCreate. Each color is used for a series' line, its circles
     * and its value text.
     */
    private int neckColor;
    private int shouldersColor;
    private int chestColor;
    private int bicepsLeftColor;
    private int bicepsRightColor;
    private int forearmLeftColor;
    private int forearmRightColor;
    private int wristLeftColor;
    private int wristRightColor;
    private int waistColor;
    private int hipsColor;
    private int thighLeftColor;
    private int thighRightColor;
    private int calfLeftColor;
    private int calfRightColor;
    private int ankleLeftColor;
    private int ankleRightColor;

    /**
     * The complete LineData with all seventeen series at their fixed indices. It starts empty and
     * is replaced on each successful load. updateChart only reads it and builds a filtered copy,
     * so a series hidden earlier can be shown again later.
     */
    LineData data = new LineData();

    /**
     * Shared by the left axis labels and every series' value labels. The "#.#" pattern keeps at
     * most one fractional digit, so 38.0 shows as "38" and 38.47 as "38.5".
     */
    private ValueFormatter valueFormatter;

    private ShareHelper shareHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        ActionBar actionBar = getSupportActionBar();
        // The title is set only when the theme provides an action bar.
        if (actionBar != null) actionBar.setTitle(R.string.title_activity_body_measurements_charts);

        context = this;
        resources = getResources();

        // MODE_PRIVATE limits the file to this app. The name comes from getSimpleName, so renaming
        // the class points it at a new, empty file and the saved checkbox states revert to their
        // defaults.
        preferences = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        shareHelper = new ShareHelper(this);


        // Values formatter
        final DecimalFormat shortValueFormat = new DecimalFormat("#.#");
        // Wraps the DecimalFormat so the same one-decimal output is used for both axis labels and
        // value labels.
        valueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return shortValueFormat.format(value);
            }
        };

        // Views initialization
        emptyView = findViewById(R.id.empty_view);
        contentView = findViewById(R.id.content_view);
        lineChart = (findViewById(R.id.activity_body_measurements_line_chart));

        // Each of these IDs must resolve to a RoundedImageCheckBoxWithColor in activity_chart,
        // because the result is assigned straight to fields of that type.
        neckCheckBox = (findViewById(R.id.activity_body_measurements_neck_checkbox));
        shouldersCheckBox = (findViewById(R.id.activity_body_measurements_shoulders_checkbox));
        chestCheckBox = (findViewById(R.id.activity_body_measurements_chest_checkbox));
        bicepsLeftCheckBox = (findViewById(R.id.activity_body_measurements_biceps_left_checkbox));
        bicepsRightCheckBox = (findViewById(R.id.activity_body_measurements_biceps_right_checkbox));
        forearmLeftCheckBox = (findViewById(R.id.activity_body_measurements_forearm_left_checkbox));
        forearmRightCheckBox = (findViewById(R.id.activity_body_measurements_forearm_right_checkbox));
        wristLeftCheckBox = (findViewById(R.id.activity_body_measurements_wrist_left_checkbox));
        wristRightCheckBox = (findViewById(R.id.activity_body_measurements_wrist_right_checkbox));
        waistCheckBox = (findViewById(R.id.activity_body_measurements_waist_checkbox));
        hipsCheckBox = (findViewById(R.id.activity_body_measurements_hips_checkbox));
        thighLeftCheckBox = (findViewById(R.id.activity_body_measurements_thigh_left_checkbox));
        thighRightCheckBox = (findViewById(R.id.activity_body_measurements_thigh_right_checkbox));
        calfLeftCheckBox = (findViewById(R.id.activity_body_measurements_calf_left_checkbox));
        calfRightCheckBox = (findViewById(R.id.activity_body_measurements_calf_right_checkbox));
        ankleLeftCheckBox = (findViewById(R.id.activity_body_measurements_ankle_left_checkbox));
        ankleRightCheckBox = (findViewById(R.id.activity_body_measurements_ankle_right_checkbox));

        showDotsCheckBox = (findViewById(R.id.activity_body_measurements_show_dots_checkbox));
        showValuesCheckBox = (findViewById(R.id.activity_body_measurements_show_values_checkbox));

        // Restores the saved states. On first launch only waist and hips are ticked among the
        // measurements, and dots and values are both shown.
        neckCheckBox.setChecked(preferences.getBoolean("neck_checkbox_checked", false));
        shouldersCheckBox.setChecked(preferences.getBoolean("shoulders_checkbox_checked", false));
        chestCheckBox.setChecked(preferences.getBoolean("chest_checkbox_checked", false));
        bicepsLeftCheckBox.setChecked(preferences.getBoolean("biceps_left_checkbox_checked", false));
        bicepsRightCheckBox.setChecked(preferences.getBoolean("biceps_right_checkbox_checked", false));
        forearmLeftCheckBox.setChecked(preferences.getBoolean("forearm_left_checkbox_checked", false));
        forearmRightCheckBox.setChecked(preferences.getBoolean("forearm_right_checkbox_checked", false));
        wristLeftCheckBox.setChecked(preferences.getBoolean("wrist_left_checkbox_checked", false));
        wristRightCheckBox.setChecked(preferences.getBoolean("wrist_right_checkbox_checked", false));
        waistCheckBox.setChecked(preferences.getBoolean("waist_checkbox_checked", true));
        hipsCheckBox.setChecked(preferences.getBoolean("hips_checkbox_checked", true));
        thighLeftCheckBox.setChecked(preferences.getBoolean("thigh_left_checkbox_checked", false));
        thighRightCheckBox.setChecked(preferences.getBoolean("thigh_right_checkbox_checked", false));
        calfLeftCheckBox.setChecked(preferences.getBoolean("calf_left_checkbox_checked", false));
        calfRightCheckBox.setChecked(preferences.getBoolean("calf_right_checkbox_checked", false));
        ankleLeftCheckBox.setChecked(preferences.getBoolean("ankle_left_checkbox_checked", false));
        ankleRightCheckBox.setChecked(preferences.getBoolean("ankle_right_checkbox_checked", false));

        showDotsCheckBox.setChecked(preferences.getBoolean("show_dots_checkbox_checked", true));
        showValuesCheckBox.setChecked(preferences.getBoolean("show_values_checkbox_checked", true));

        // Update chart when a CheckBox is clicked

        View.OnClickListener updateChartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the filtered LineData from the complete data field. invalidate then
                // forces the chart to redraw with it.
                updateChart();
                lineChart.invalidate();
            }
        };

        // All nineteen checkboxes share one listener, because any change requires the same full
        // rebuild.
        showDotsCheckBox.setOnClickListener(updateChartListener);
        showValuesCheckBox.setOnClickListener(updateChartListener);
        neckCheckBox.setOnClickListener(updateChartListener);
        shouldersCheckBox.setOnClickListener(updateChartListener);
        chestCheckBox.setOnClickListener(updateChartListener);
        bicepsLeftCheckBox.setOnClickListener(updateChartListener);
        bicepsRightCheckBox.setOnClickListener(updateChartListener);
        forearmLeftCheckBox.setOnClickListener(updateChartListener);
        forearmRightCheckBox.setOnClickListener(updateChartListener);
        wristLeftCheckBox.setOnClickListener(updateChartListener);
        wristRightCheckBox.setOnClickListener(updateChartListener);
        waistCheckBox.setOnClickListener(updateChartListener);
        hipsCheckBox.setOnClickListener(updateChartListener);
        thighLeftCheckBox.setOnClickListener(updateChartListener);
        thighRightCheckBox.setOnClickListener(updateChartListener);
        calfLeftCheckBox.setOnClickListener(updateChartListener);
        calfRightCheckBox.setOnClickListener(updateChartListener);
        ankleLeftCheckBox.setOnClickListener(updateChartListener);
        ankleRightCheckBox.setOnClickListener(updateChartListener);

        showDotsCheckBox.setOnClickListener(updateChartListener);
        showValuesCheckBox.setOnClickListener(updateChartListener);

        // Assigned before the loader is started, so the colors are already set when onLoadFinished
        // passes them to createDataSet.
        neckColor = resources.getColor(R.color.default_chart_color_neck);
        shouldersColor = resources.getColor(R.color.default_chart_color_shoulders);
        chestColor = resources.getColor(R.color.default_chart_color_chest);
        bicepsLeftColor = resources.getColor(R.color.default_chart_color_biceps_left);
        bicepsRightColor = resources.getColor(R.color.default_chart_color_biceps_right);
        forearmLeftColor = resources.getColor(R.color.default_chart_color_forearm_left);
        forearmRightColor = resources.getColor(R.color.default_chart_color_forearm_right);
        wristLeftColor = resources.getColor(R.color.default_chart_color_wrist_left);
        wristRightColor = resources.getColor(R.color.default_chart_color_wrist_right);
        waistColor = resources.getColor(R.color.default_chart_color_waist);
        hipsColor = resources.getColor(R.color.default_chart_color_hips);
        thighLeftColor = resources.getColor(R.color.default_chart_color_thigh_left);
        thighRightColor = resources.getColor(R.color.default_chart_color_thigh_right);
        calfLeftColor = resources.getColor(R.color.default_chart_color_calf_left);
        calfRightColor = resources.getColor(R.color.default_chart_color_calf_right);
        ankleLeftColor = resources.getColor(R.color.default_chart_color_ankle_left);
        ankleRightColor = resources.getColor(R.color.default_chart_color_ankle_right);

        // Loader initialization
        LoaderManager.getInstance(this).initLoader(0, null, this);

        ActivityUtils.onActivityCreated(this);
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.onActivityBackPressed(this);
        // Called after the ActivityUtils hook, so the hook runs before the activity finishes. The
        // Up button also reaches this method through onOptionsItemSelected.
        super.onBackPressed();
    }

    /**
     * Reapplies the chart, legend and axis settings. It then sets on the chart a new LineData that
     * holds only the ticked series, and restyles all seventeen series. It is called after every
     * load and after every checkbox click.
     */
    private void updateChart() {
        // An empty description keeps the chart from drawing a description label.
        lineChart.setDescription("");

        lineChart.setBackgroundColor(resources.getColor(android.R.color.white));
        lineChart.setGridBackgroundColor(resources.getColor(android.R.color.transparent));
        // The no-data text is what MPAndroidChart draws when it has no data set to show.
        lineChart.setNoDataText(getString(R.string.no_chart_data));

        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        legend.setTextSize(11f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Stops the first and last date labels on the x axis from being cut off at the chart
        // edges.
        xAxis.setAvoidFirstLastClipping(true);

        YAxis yAxis = lineChart.getAxisLeft();
        // Without a forced zero, the left axis range fits the measured values. Small changes
        // between dates then stay visible.
        yAxis.setStartAtZero(false);
        yAxis.setDrawGridLines(false);
        yAxis.setEnabled(true);
        yAxis.setValueFormatter(valueFormatter);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // The right axis is turned off, and styleDataSet ties every series to the left axis.
        rightAxis.setEnabled(false);

        LineData oldData = data;

        // This check guards the filtering below, which would fail on a null data field.
        if (oldData != null) {
            // New LineData with the same x values and a copy of the list of DataSets
            LineData newData = new LineData(new ArrayList(oldData.getXVals()), new ArrayList(oldData.getDataSets()));

            // Removes data that should be invisible
            if (!neckCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(neckIndex));

            if (!shouldersCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(shouldersIndex));

            if (!chestCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(chestIndex));

            if (!bicepsLeftCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(bicepsLeftIndex));

            if (!bicepsRightCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(bicepsRightIndex));

            if (!forearmLeftCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(forearmLeftIndex));

            if (!forearmRightCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(forearmRightIndex));

            if (!wristLeftCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(wristLeftIndex));

            if (!wristRightCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(wristRightIndex));

            if (!waistCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(waistIndex));

            if (!hipsCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(hipsIndex));

            if (!thighLeftCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(thighLeftIndex));

            if (!thighRightCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(thighRightIndex));

            if (!calfLeftCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(calfLeftIndex));

            if (!calfRightCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(calfRightIndex));

            if (!ankleLeftCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(ankleLeftIndex));

            if (!ankleRightCheckBox.isChecked())
                newData.removeDataSet(oldData.getDataSetByIndex(ankleRightIndex));

            // The series objects are shared between oldData and newData, so the styling below also
            // changes the series just placed on the chart.
            lineChart.setData(newData);

            // Update data and DataSet visibility
            styleDataSet(oldData.getDataSetByIndex(neckIndex), neckColor, neckCheckBox);
            styleDataSet(oldData.getDataSetByIndex(shouldersIndex), shouldersColor, shouldersCheckBox);
            styleDataSet(oldData.getDataSetByIndex(chestIndex), chestColor, chestCheckBox);
            styleDataSet(oldData.getDataSetByIndex(bicepsLeftIndex), bicepsLeftColor, bicepsLeftCheckBox);
            styleDataSet(oldData.getDataSetByIndex(bicepsRightIndex), bicepsRightColor, bicepsRightCheckBox);
            styleDataSet(oldData.getDataSetByIndex(forearmLeftIndex), forearmLeftColor, forearmLeftCheckBox);
            styleDataSet(oldData.getDataSetByIndex(forearmRightIndex), forearmRightColor, forearmRightCheckBox);
            styleDataSet(oldData.getDataSetByIndex(wristLeftIndex), wristLeftColor, wristLeftCheckBox);
            styleDataSet(oldData.getDataSetByIndex(wristRightIndex), wristRightColor, wristRightCheckBox);
            styleDataSet(oldData.getDataSetByIndex(waistIndex), waistColor, waistCheckBox);
            styleDataSet(oldData.getDataSetByIndex(hipsIndex), hipsColor, hipsCheckBox);
            styleDataSet(oldData.getDataSetByIndex(thighLeftIndex), thighLeftColor, thighLeftCheckBox);
            styleDataSet(oldData.getDataSetByIndex(thighRightIndex), thighRightColor, thighRightCheckBox);
            styleDataSet(oldData.getDataSetByIndex(calfLeftIndex), calfLeftColor, calfLeftCheckBox);
            styleDataSet(oldData.getDataSetByIndex(calfRightIndex), calfRightColor, calfRightCheckBox);
            styleDataSet(oldData.getDataSetByIndex(ankleLeftIndex), ankleLeftColor, ankleLeftCheckBox);
            styleDataSet(oldData.getDataSetByIndex(ankleRightIndex), ankleRightColor, ankleRightCheckBox);
        }
    }

    /**
     * Applies the shared look to one series and sets its flags from the checkboxes. A null series
     * is skipped. Dots follow only the global show-dots box. Values are drawn only when both the
     * series' own box and the show-values box are ticked.
     */
    private void styleDataSet(LineDataSet dataSet, int color, RoundedImageCheckBoxWithColor checkBox) {
        if (dataSet != null) {
            // Matches the axis setup in updateChart, where only the left axis is enabled.
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(color);
            // The circles take the line's color, so in the legend and on the chart each
            // measurement keeps one color.
            dataSet.setCircleColor(color);
            dataSet.setCircleSize(5f);
            dataSet.setValueTextSize(11f);
            dataSet.setValueTextColor(color);

            // This is read from the global checkbox on every call, so a click on show-dots changes
            // all series the next time updateChart runs.
            dataSet.setDrawCircles(showDotsCheckBox.isChecked());
            dataSet.setDrawValues(checkBox.isChecked() && showValuesCheckBox.isChecked());
            // Value labels use the same one-decimal format as the left axis.
            dataSet.setValueFormatter(valueFormatter);

            // An unchecked series cannot be seen or highlighted, even while it is still held in
            // some LineData object.
            dataSet.setVisible(checkBox.isChecked());
            dataSet.setHighlightEnabled(checkBox.isChecked());
        }
    }

    /**
     * Builds a series with no entries, labelled with the localized string for the measurement and
     * already styled for its checkbox. onLoadFinished then adds the entries.
     */
    private LineDataSet createDataSet(int labelResId, int color, RoundedImageCheckBoxWithColor checkBox) {
        LineDataSet dataSet = new LineDataSet(null, getString(labelResId));
        // Set style
        styleDataSet(dataSet, color, checkBox);
        return dataSet;
    }

    @Override
    protected void onPause() {
        // The superclass is called first, then the states are saved each time the activity leaves
        // the foreground.
        super.onPause();

        // Save what the user has changed
        SharedPreferences.Editor editor = preferences.edit();
        // Each key must match the key read in onCreate. A mismatch would make the box fall back to
        // its default on every start.
        editor.putBoolean("neck_checkbox_checked", neckCheckBox.isChecked());
        editor.putBoolean("shoulders_checkbox_checked", shouldersCheckBox.isChecked());
        editor.putBoolean("chest_checkbox_checked", chestCheckBox.isChecked());
        editor.putBoolean("biceps_left_checkbox_checked", bicepsLeftCheckBox.isChecked());
        editor.putBoolean("biceps_right_checkbox_checked", bicepsRightCheckBox.isChecked());
        editor.putBoolean("forearm_left_checkbox_checked", forearmLeftCheckBox.isChecked());
        editor.putBoolean("forearm_right_checkbox_checked", forearmRightCheckBox.isChecked());
        editor.putBoolean("wrist_left_checkbox_checked", wristLeftCheckBox.isChecked());
        editor.putBoolean("wrist_right_checkbox_checked", wristRightCheckBox.isChecked());
        editor.putBoolean("waist_checkbox_checked", waistCheckBox.isChecked());
        editor.putBoolean("hips_checkbox_checked", hipsCheckBox.isChecked());
        editor.putBoolean("thigh_left_checkbox_checked", thighLeftCheckBox.isChecked());
        editor.putBoolean("thigh_right_checkbox_checked", thighRightCheckBox.isChecked());
        editor.putBoolean("calf_left_checkbox_checked", calfLeftCheckBox.isChecked());
        editor.putBoolean("calf_right_checkbox_checked", calfRightCheckBox.isChecked());
        editor.putBoolean("ankle_left_checkbox_checked", ankleLeftCheckBox.isChecked());
        editor.putBoolean("ankle_right_checkbox_checked", ankleRightCheckBox.isChecked());

        editor.putBoolean("show_values_checkbox_checked", showValuesCheckBox.isChecked());
        editor.putBoolean("show_dots_checkbox_checked", showDotsCheckBox.isChecked());

        // commit writes the file synchronously before onPause returns.
        editor.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Every other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the chart, the date range label from the last load and the content view to the share
     * helper. dateRangeText is null until a load with dated rows has finished.
     */
    public void onShareButtonClicked(View view) {
        ShareHelper.ShareRequest shareRequest = new ShareHelper.ShareRequest(this, dateRangeText);
        shareHelper.share(lineChart, shareRequest, contentView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 is known. The ascending order matters, because onLoadFinished gives rows
        // consecutive x positions and takes the first and last rows as the range ends.
        switch (id) {
            case 0:
                return BodyMeasurements.createAscendingLoader(context);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results from any loader other than id 0 are ignored.
        if (loader.getId() != 0) return;
        // moveToFirst returns false for an empty cursor, so no rows and a null cursor lead to the
        // same place: the empty view.
        if (cursor != null && cursor.moveToFirst()) {
            // Create DataSets for each body measurement
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            LineDataSet neckDataSet = createDataSet(R.string.neck, neckColor, neckCheckBox);
            LineDataSet shouldersDataSet = createDataSet(R.string.shoulders, shouldersColor, shouldersCheckBox);
            LineDataSet chestDataSet = createDataSet(R.string.chest, chestColor, chestCheckBox);
            LineDataSet bicepsLeftDataSet = createDataSet(R.string.biceps_left, bicepsLeftColor, bicepsLeftCheckBox);
            LineDataSet bicepsRightDataSet = createDataSet(R.string.biceps_right, bicepsRightColor, bicepsRightCheckBox);
            LineDataSet forearmLeftDataSet = createDataSet(R.string.forearm_left, forearmLeftColor, forearmLeftCheckBox);
            LineDataSet forearmRightDataSet = createDataSet(R.string.forearm_right, forearmRightColor, forearmRightCheckBox);
            LineDataSet wristLeftDataSet = createDataSet(R.string.wrist_left, wristLeftColor, wristLeftCheckBox);
            LineDataSet wristRightDataSet = createDataSet(R.string.wrist_right, wristRightColor, wristRightCheckBox);
            LineDataSet waistDataSet = createDataSet(R.string.waist, waistColor, waistCheckBox);
            LineDataSet hipsDataSet = createDataSet(R.string.hips, hipsColor, hipsCheckBox);
            LineDataSet thighLeftDataSet = createDataSet(R.string.thigh_left, thighLeftColor, thighLeftCheckBox);
            LineDataSet thighRightDataSet = createDataSet(R.string.thigh_right, thighRightColor, thighRightCheckBox);
            LineDataSet calfLeftDataSet = createDataSet(R.string.calf_left, calfLeftColor, calfLeftCheckBox);
            LineDataSet calfRightDataSet = createDataSet(R.string.calf_right, calfRightColor, calfRightCheckBox);
            LineDataSet ankleLeftDataSet = createDataSet(R.string.ankle_left, ankleLeftColor, ankleLeftCheckBox);
            LineDataSet ankleRightDataSet = createDataSet(R.string.ankle_right, ankleRightColor, ankleRightCheckBox);

            // One x label per cursor row, in the same order as the xIndex values given to the
            // entries.
            ArrayList<String> xVals = new ArrayList<>();
            // The list is empty and grows by one with each call, so inserting at neckIndex through
            // ankleRightIndex in increasing order simply appends.
            dataSets.add(neckIndex, neckDataSet);
            dataSets.add(shouldersIndex, shouldersDataSet);
            dataSets.add(chestIndex, chestDataSet);
            dataSets.add(bicepsLeftIndex, bicepsLeftDataSet);
            dataSets.add(bicepsRightIndex, bicepsRightDataSet);
            dataSets.add(forearmLeftIndex, forearmLeftDataSet);
            dataSets.add(forearmRightIndex, forearmRightDataSet);
            dataSets.add(wristLeftIndex, wristLeftDataSet);
            dataSets.add(wristRightIndex, wristRightDataSet);
            dataSets.add(waistIndex, waistDataSet);
            dataSets.add(hipsIndex, hipsDataSet);
            dataSets.add(thighLeftIndex, thighLeftDataSet);
            dataSets.add(thighRightIndex, thighRightDataSet);
            dataSets.add(calfLeftIndex, calfLeftDataSet);
            dataSets.add(calfRightIndex, calfRightDataSet);
            dataSets.add(ankleLeftIndex, ankleLeftDataSet);
            dataSets.add(ankleRightIndex, ankleRightDataSet);

            // Short dates in the configured locale serve as the x-axis labels.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, resources.getConfiguration().locale);

            // One xIndex is shared by all series in a row, which ties each entry to that row's
            // date label. Over three rows, a waist value of 80, then 0, then 79 gives waist
            // entries at x 0 and 2 only.
            int xIndex = 0;
            BodyMeasurements bodyMeasurements;
            Date firstDate = null;
            do {
                // Reads the measurement values and date from the row the cursor is on now.
                bodyMeasurements = new BodyMeasurements(context, cursor);

                String xValString = dateFormat.format(bodyMeasurements.getDate());

                float neck = bodyMeasurements.getNeck();
                float shoulders = bodyMeasurements.getShoulders();
                float chest = bodyMeasurements.getChest();
                float bicepsLeft = bodyMeasurements.getBicepsLeft();
                float bicepsRight = bodyMeasurements.getBicepsRight();
                float forearmLeft = bodyMeasurements.getForearmLeft();
                float forearmRight = bodyMeasurements.getForearmRight();
                float wristLeft = bodyMeasurements.getWristLeft();
                float wristRight = bodyMeasurements.getWristRight();
                float waist = bodyMeasurements.getWaist();
                float hips = bodyMeasurements.getHips();
                float thighLeft = bodyMeasurements.getThighLeft();
                float thighRight = bodyMeasurements.getThighRight();
                float calfLeft = bodyMeasurements.getCalfLeft();
                float calfRight = bodyMeasurements.getCalfRight();
                float ankleLeft = bodyMeasurements.getAnkleLeft();
                float ankleRight = bodyMeasurements.getAnkleRight();

                // The label is added for every row, even when all of its measurements are zero, so
                // x positions stay equal to row numbers.
                xVals.add(xValString);

                // Zero is treated as not measured. The entry is skipped so the line does not drop
                // to zero for that date.
                if (neck != 0)
                    neckDataSet.addEntry(new Entry(neck, xIndex));

                if (shoulders != 0)
                    shouldersDataSet.addEntry(new Entry(shoulders, xIndex));

                if (chest != 0)
                    chestDataSet.addEntry(new Entry(chest, xIndex));

                if (bicepsLeft != 0)
                    bicepsLeftDataSet.addEntry(new Entry(bicepsLeft, xIndex));

                if (bicepsRight != 0)
                    bicepsRightDataSet.addEntry(new Entry(bicepsRight, xIndex));

                if (forearmLeft != 0)
                    forearmLeftDataSet.addEntry(new Entry(forearmLeft, xIndex));

                if (forearmRight != 0)
                    forearmRightDataSet.addEntry(new Entry(forearmRight, xIndex));

                if (wristLeft != 0)
                    wristLeftDataSet.addEntry(new Entry(wristLeft, xIndex));

                if (wristRight != 0)
                    wristRightDataSet.addEntry(new Entry(wristRight, xIndex));

                if (waist != 0)
                    waistDataSet.addEntry(new Entry(waist, xIndex));

                if (hips != 0)
                    hipsDataSet.addEntry(new Entry(hips, xIndex));

                if (thighLeft != 0)
                    thighLeftDataSet.addEntry(new Entry(thighLeft, xIndex));

                if (thighRight != 0)
                    thighRightDataSet.addEntry(new Entry(thighRight, xIndex));

                if (calfLeft != 0)
                    calfLeftDataSet.addEntry(new Entry(calfLeft, xIndex));

                if (calfRight != 0)
                    calfRightDataSet.addEntry(new Entry(calfRight, xIndex));

                if (ankleLeft != 0)
                    ankleLeftDataSet.addEntry(new Entry(ankleLeft, xIndex));

                if (ankleRight != 0)
                    ankleRightDataSet.addEntry(new Entry(ankleRight, xIndex));

                // Remember the starting date
                if (xIndex == 0) {
                    firstDate = bodyMeasurements.getDate();
                }

                // Advances the x position for the next row, matching the label just added to
                // xVals.
                xIndex++;
            }
            while (cursor.moveToNext());

            // Set date range label
            if (firstDate != null) dateRangeText = FormatUtils.formatElapsedTime(this, firstDate, bodyMeasurements.getDate());

            // Set LineData
            data = new LineData(xVals, dataSets);

            // updateChart then replaces this with the filtered copy and applies styling.
            // invalidate redraws once both steps are done.
            lineChart.setData(data);
            updateChart();
            lineChart.invalidate();

            // Swaps the empty placeholder for the chart area now that at least one row is
            // available.
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

        }
        else {
            // With no rows, only the empty view is shown. The data field and dateRangeText keep
            // their earlier values.
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is released here. The cursor's values were copied into Entry objects and label
     * strings in onLoadFinished, so the chart does not read from the cursor afterwards.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
