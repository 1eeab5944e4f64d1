// Stand-in for MPAndroidChart's PieData: the single slice data set of a PieChart.
package com.github.mikephil.charting.data;

public class PieData extends ChartData {

    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
