// Stand-in for the line-chart library the charts were drawn with (not served by a package registry).
// Only the members the app calls; it keeps the data it is given and draws the visible series as
// plain lines.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { CIRCLE }

    public void setForm(LegendForm form) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }
}
