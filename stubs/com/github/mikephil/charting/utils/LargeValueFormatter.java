// Stand-in for the line-chart library the charts were drawn with (not served by a package registry).
// Only the members the app calls; it keeps the data it is given and draws the visible series as
// plain lines.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

/** Writes 1 500 as 1.5k and 2 000 000 as 2m. */
public class LargeValueFormatter implements ValueFormatter {
    private static final String[] SUFFIXES = {"", "k", "m", "b"};
    private final DecimalFormat format = new DecimalFormat("#.#");

    public String getFormattedValue(float value) {
        int suffix = 0;
        while (Math.abs(value) >= 1000 && suffix < SUFFIXES.length - 1) {
            value /= 1000;
            suffix++;
        }
        return format.format(value) + SUFFIXES[suffix];
    }
}
