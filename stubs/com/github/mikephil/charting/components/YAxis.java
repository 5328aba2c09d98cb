// Stand-in for the line-chart library the charts were drawn with (not served by a package registry).
// Only the members the app calls; it keeps the data it is given and draws the visible series as
// plain lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
