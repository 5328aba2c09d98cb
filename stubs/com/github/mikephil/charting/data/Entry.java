// Stand-in for the line-chart library the charts were drawn with (not served by a package registry).
// Only the members the app calls; it keeps the data it is given and draws the visible series as
// plain lines.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
