// Stand-in for the unserved chart library MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0).
// Only the members the app calls (ClientReportActivity); same names and packages as the library.
// One slice: its value and label.
package com.github.mikephil.charting.data;

public class PieEntry {
    private float value;
    private String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
