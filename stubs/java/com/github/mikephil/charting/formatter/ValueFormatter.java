// Stand-in for MPAndroidChart's ValueFormatter: turns a value or axis value into the text drawn
// for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
