// Stand-in for the HoloGraphLibrary's BarGraph: a small View that draws labelled Bars scaled to the largest value.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {

    private static final float TEXT_SIZE_SP = 13;

    private final ArrayList<Bar> bars = new ArrayList<Bar>();
    private boolean showBarText = true;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context) {
        super(context);
        init();
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setShowBarText(boolean show) {
        showBarText = show;
        invalidate();
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars.clear();
        if (bars != null) {
            this.bars.addAll(bars);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = bars.size();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float gap = 4 * density;
        float lineHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + (showBarText ? lineHeight + gap : 0);
        // Room at the bottom for the name and sub-name lines.
        float barBottom = getHeight() - getPaddingBottom() - 2 * lineHeight - gap;
        if (right <= left || barBottom <= top) {
            return;
        }

        float max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, bars.get(i).value);
        }

        float slot = (right - left) / count;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < count; i++) {
            Bar bar = bars.get(i);
            float centerX = left + slot * i + slot / 2;

            if (max > 0 && bar.value > 0) {
                float barTop = barBottom - bar.value / max * (barBottom - top);
                barPaint.setColor(bar.color);
                canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, barBottom, barPaint);
                if (showBarText) {
                    textPaint.setColor(bar.color);
                    canvas.drawText(formatValue(bar.value), centerX, barTop - gap, textPaint);
                }
            }

            textPaint.setColor(bar.nameColor);
            float nameBaseline = barBottom + gap - textPaint.ascent();
            if (bar.name != null) {
                canvas.drawText(bar.name, centerX, nameBaseline, textPaint);
            }
            if (bar.subName != null) {
                canvas.drawText(bar.subName, centerX, nameBaseline + lineHeight, textPaint);
            }
        }
    }

    private static String formatValue(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }
}
