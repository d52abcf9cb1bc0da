// Stand-in for the unserved chart library MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0).
// Only the members the app calls (ClientReportActivity); same names and packages as the library.
// Turns a chart value into the text drawn for it.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        // The library returns String.valueOf(value); this uses grouping and one decimal.
        return new DecimalFormat("###,###,##0.0").format(value);
    }
}
