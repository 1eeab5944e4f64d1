// Stand-in for MPAndroidChart's IBarDataSet: what BarChart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getEntries();

    /**
     * The colour of entry index; the colours repeat when there are fewer than entries.
     */
    int getColor(int index);
}
