// Stand-in for the line-chart library the charts were drawn with (not served by a package registry).
// Only the members the app calls; it keeps the data it is given and draws the visible series as
// plain lines.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
