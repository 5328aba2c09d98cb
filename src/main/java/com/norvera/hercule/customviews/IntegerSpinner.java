package com.norvera.hercule.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvera.hercule.R;

import java.util.ArrayList;

import app.util.FormatUtils;

/**
 * A {@link android.widget.Spinner} that has the ability to load its content by range values<br>
 * Additionally, you can opt for resolution (increment/decrement between each value) obtained from
 * the default {@link SharedPreferences}.
 * <p>The range and the resolution works together to calculate the values displayed in the spinner.<br>
 * For example if you set them like this:
 *
 * <ul><li>{@code minRangeValue=2}
 * <li>{@code maxRangeValue=10}
 * <li>{@code calculateUsingPreference="false"}
 * <li>{@code resolution="5"}
 * </ul><br>
 * <p>The displayed values are {@code [2,7]}</p>
 *
 */
public class IntegerSpinner extends Spinner implements SharedPreferences.OnSharedPreferenceChangeListener {

    private int minValue;
    private int maxValue;
    /**
     * Custom increment/decrement between each value. Note that the maximum value won't be displayed
     * if <code>range length</code> / <code>resolution</code> does not return an integer value.<br>
     */
    private int resolution;

    /**
     * The default resolution.<br>
     * 1 is the resolution that displays all the integers between {@link #minValue} and {@link #maxValue}.
     */
    private final int defaultResolution = 1;

    /**
     * The context
     */
    private Context context;

    /**
     * Default constructor
     */
    public IntegerSpinner(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        this.resolution = defaultResolution;
        this.setContext(context);
        // To prevent XML edit mode from doing trouble
        if (!isInEditMode()) {
            TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IntegerSpinner, 0, 0);
            int setResolution;
            boolean calculateUsingPreference;
            try {
                minValue = attributesArray.getInteger(R.styleable.IntegerSpinner_minRangeValue, -1);
                maxValue = attributesArray.getInteger(R.styleable.IntegerSpinner_maxRangeValue, -1);
                calculateUsingPreference = attributesArray.getBoolean(R.styleable.IntegerSpinner_calculateUsingPreference, false);
                setResolution = attributesArray.getInteger(R.styleable.IntegerSpinner_resolution, -1);
                // Both bounds are required. The default of -1 marks the attribute as missing, so a
                // negative bound is rejected too.
                if (minValue < 0) throw new Exception("minRangeValue XML attribute is required for " + this.getClass().getName() + " and must be positive or zero");
                if (maxValue < 0) throw new Exception("maxRangeValue XML attribute is required for " + this.getClass().getName() + " and must be positive or zero");
                if (calculateUsingPreference) {
                    // Override resolution if requested
                    resolution = getUserPreferenceResolution();
                    // Register the SharedPreferenceChangeListener
                    PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
                } else {
                    // set the specified resolution if preference is not needed
                    if (setResolution > 0) resolution = setResolution;
                }
            } finally {
                attributesArray.recycle();
            }
            // Populate the adapter with the provided range and resolution
            populateAdapter();
        }
    }

    //
    // Private methods
    //

    /**
     * Store the {@link Context}, used later for obtaining default {@link SharedPreferences} settings.
     */
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Populate the adapter with the <code>range</code> and the <code>resolution</code>
     * calculated from the provided XML attributes.<br>
     */
    private void populateAdapter() {
        ArrayList<Integer> arrayList = FormatUtils.rangeList(minValue, maxValue, resolution);
        ArrayAdapter<Integer> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arrayList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(spinnerArrayAdapter);
    }

    /**
     * Load and return the custom resolution from the application default {@link SharedPreferences}
     *
     * @return the custom resolution value
     */
    private int getUserPreferenceResolution() {
        if (!isInEditMode()) {
            return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.preferences_superset_first_stepid), String.valueOf(defaultResolution)));
        } else {
            return defaultResolution;
        }
    }

    //
    // "Class custom" Getter/Setter
    //

    /**
     * Get the current selected {@link Integer spinner value}.
     *
     * @return the selected value
     */
    public int getValue() {
        // This is the reverse of the range list. For example, with min 2 and resolution 5,
        // position 1 gives 7.
        return (getSelectedItemPosition() * resolution) + minValue;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (context.getString(R.string.preferences_superset_first_stepid).equalsIgnoreCase(key)) {
            // The value is read with the old resolution before it changes, so the same number can
            // be selected again in the new list.
            int value = this.getValue();
            // Update resolution
            resolution = getUserPreferenceResolution();
            // Update Integers range
            populateAdapter();
            // Restore the previously selected value
            setValue(value);
        }
    }

    /**
     * Select the specified {@link Integer integer value} in the {@link Spinner}.
     * Values outside the range are ignored.
     *
     * @param value the value to select
     */
    public void setValue(int value) {
        // Values between steps round down to the step below. For example, with min 2 and
        // resolution 5, the value 9 selects position 1, which is 7.
        if (value >= minValue && value <= maxValue) setSelection((value - minValue) / resolution);
    }
}
