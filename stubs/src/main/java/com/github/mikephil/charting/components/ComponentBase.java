// Stand-in for the unserved chart library MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0).
// Only the members the app calls (ClientReportActivity); same names and packages as the library.
// Base of the chart parts (description, legend) that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
