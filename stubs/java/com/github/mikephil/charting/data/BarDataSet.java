// Stand-in for MPAndroidChart's BarDataSet: the bars of one series and their colours; the label is
// ignored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> mEntries;
    private int[] mColors;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    @Override
    public List<BarEntry> getEntries() {
        return mEntries;
    }

    @Override
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
