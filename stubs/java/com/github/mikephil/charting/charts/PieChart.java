// Stand-in for MPAndroidChart's PieChart: draws one slice per entry, its angle in proportion to
// the value, in the data set colours, starting at the rotation angle; the values (as percentages
// of the total when asked) in the slices, the hole with its translucent ring, and the legend. The
// extra offsets (dp) keep the pie clear of the legend. Touch, centre text and entry label setters
// do nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    /**
     * The hole is off until turned on, and its radii and colours start at zero; the library draws
     * a hole of 50 percent inside a 55 percent ring by default.
     */
    private boolean mDrawHole;
    private int mHoleColor;
    private int mTransparentCircleColor;
    private int mTransparentCircleAlpha;
    private float mHoleRadius;
    private float mTransparentCircleRadius;
    /**
     * Slices start at 0 degrees, the three o'clock position, until this is set; the library's
     * default rotation is 270, the top.
     */
    private float mRotationAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /**
     * Percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /**
     * Slices are never highlighted, so there is nothing to undo; the app only passes null.
     */
    public void highlightValues(Object[] highlights) {
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }

        // These offsets are the only margins; the library adds them to the room it works out for
        // the legend.
        float left = dp(mOffsetLeft), top = dp(mOffsetTop);
        float width = getWidth() - left - dp(mOffsetRight), height = getHeight() - top - dp(mOffsetBottom);
        float radius = Math.min(width, height) / 2;
        float cx = left + width / 2, cy = top + height / 2;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, mPaint);
            angle += sweep;
        }

        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100, mPaint);
        }

        if (mData.isDrawValues()) {
            // Values sit halfway between the hole and the rim, in the middle of their slice.
            float textRadius = radius * (1 + (mDrawHole ? mHoleRadius / 100 : 0)) / 2;
            setText(mData.getValueTypeface(), mData.getValueTextSize(), mData.getValueTextColor(), Paint.Align.CENTER);
            angle = mRotationAngle;
            for (PieEntry entry : entries) {
                float sweep = 360f * entry.getValue() / total;
                double middle = Math.toRadians(angle + sweep / 2);
                float value = mUsePercentValues ? entry.getValue() / total * 100 : entry.getValue();
                canvas.drawText(mData.getValueFormatter().getFormattedValue(value),
                        cx + (float) Math.cos(middle) * textRadius, cy + (float) Math.sin(middle) * textRadius, mPaint);
                angle += sweep;
            }
        }

        if (mLegend.isEnabled()) {
            setText(mLegend.getTypeface(), mLegend.getTextSize(), mLegend.getTextColor(), Paint.Align.LEFT);
            float line = mPaint.getFontSpacing();
            float box = dp(8);
            float labelWidth = 0;
            for (PieEntry entry : entries) {
                labelWidth = Math.max(labelWidth, mPaint.measureText(entry.getLabel()));
            }
            float x = getWidth() - labelWidth - box * 1.5f;
            float y = (getHeight() - line * entries.size()) / 2;
            for (int i = 0; i < entries.size(); i++) {
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x, y + (line - box) / 2, x + box, y + (line + box) / 2, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(entries.get(i).getLabel(), x + box * 1.5f, y + line - mPaint.descent(), mPaint);
                y += line;
            }
        }
    }
}
