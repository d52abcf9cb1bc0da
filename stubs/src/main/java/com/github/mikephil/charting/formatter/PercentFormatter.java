// Stand-in for the unserved chart library MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0).
// Only the members the app calls (ClientReportActivity); same names and packages as the library.
// Writes values as percentages; with a PieChart that uses percent values it adds the % sign.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");
    private PieChart pieChart;

    public PercentFormatter() {
    }

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }

    /** The text for a slice: a percentage when the chart shows percent values, else the value. */
    public String getPieLabel(float value, float total) {
        // Unlike the library, where the chart passes the percentage in, this stub computes it: 25
        // of 200 gives "12.5 %".
        if (pieChart != null && pieChart.isUsePercentValuesEnabled() && total > 0f) {
            return getFormattedValue(value / total * 100f);
        }
        return format.format(value);
    }
}
