// Stand-in for MPAndroidChart's YAxis: BarChart scales its bars from the axis minimum to the
// tallest bar plus the top space (percent), and draws the left axis labels with the formatter. The
// label position setter does nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends ComponentBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private ValueFormatter mValueFormatter;
    private float mSpaceTop;
    private float mAxisMinimum;

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }
}
