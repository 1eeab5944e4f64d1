// Stand-in for MPAndroidChart's BarChart: draws the bars from the left axis minimum up to their
// value, scaled so the tallest bar plus the axis top space fills the height, in the data set
// colours, with the x labels under the bars and five left axis labels. The grid, shadow, zoom and
// value-count setters do nothing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis is handed out but never drawn, even when enabled; the library draws it by
     * default.
     */
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawValueAboveBar;
    /**
     * Share of each bar's height drawn, 0 to 1, raised by animateY.
     */
    private float mPhaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Grows the bars from zero to their height over durationMillis.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = mAxisLeft.getAxisMinimum();
        for (IBarDataSet set : mData.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float bottomValue = mAxisLeft.getAxisMinimum();
        float topValue = bottomValue + (maxY - bottomValue) * (1 + mAxisLeft.getSpaceTop() / 100f);
        if (topValue <= bottomValue) {
            topValue = bottomValue + 1;
        }

        // The left axis gets a fixed 30 dp, where the library measures its widest label.
        float left = mAxisLeft.isEnabled() ? dp(30) : 0;
        float top = dp(8);
        float bottom = getHeight() - (mXAxis.isEnabled() ? dp(16) : 0);
        float slot = (getWidth() - left) / (maxX - minX + 1);
        float halfBar = slot * mData.getBarWidth() / 2;

        for (IBarDataSet set : mData.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float x = left + (entry.getX() - minX + 0.5f) * slot;
                float y = bottom - (entry.getY() - bottomValue) / (topValue - bottomValue) * (bottom - top) * mPhaseY;
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x - halfBar, y, x + halfBar, bottom, mPaint);

                if (mData.isDrawValues()) {
                    setText(mData.getValueTypeface(), mData.getValueTextSize(), mData.getValueTextColor(), Paint.Align.CENTER);
                    canvas.drawText(mData.getValueFormatter().getFormattedValue(entry.getY()), x,
                            mDrawValueAboveBar ? y - dp(2) : y + mPaint.getTextSize(), mPaint);
                }
                // A label is drawn for every entry of every set, so sets that share an x repeat
                // it; the library spaces its labels by the axis range, granularity and label
                // count.
                if (mXAxis.isEnabled()) {
                    setText(mXAxis.getTypeface(), mXAxis.getTextSize(), mXAxis.getTextColor(), Paint.Align.CENTER);
                    canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(entry.getX()), x, getHeight() - dp(4), mPaint);
                }
            }
        }

        if (mAxisLeft.isEnabled()) {
            setText(mAxisLeft.getTypeface(), mAxisLeft.getTextSize(), mAxisLeft.getTextColor(), Paint.Align.RIGHT);
            for (int step = 0; step <= 4; step++) {
                float value = bottomValue + (topValue - bottomValue) * step / 4;
                canvas.drawText(mAxisLeft.getValueFormatter().getFormattedValue(value), left - dp(4),
                        bottom - (bottom - top) * step / 4, mPaint);
            }
        }
    }
}
