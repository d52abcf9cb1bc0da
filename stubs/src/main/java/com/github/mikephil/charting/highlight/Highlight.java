// Stand-in for the unserved chart library MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0).
// Only the members the app calls (ClientReportActivity); same names and packages as the library.
// A highlighted value: entry x position and the index of its data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
