// Stand-in for the unserved chart library MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0).
// Only the members the app calls (ClientReportActivity); same names and packages as the library.
// The chart's legend (one coloured square and label per slice) when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
