// Stand-in for the HoloGraphLibrary's LineGraph: a small View that draws Lines of points over fixed X and Y ranges.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LineGraph extends View {

    private static final int AXIS_COLOR = 0xFFDDDDDD;

    private final ArrayList<Line> lines = new ArrayList<Line>();
    private float minX, maxX, minY, maxY;
    private int lineToFill = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineGraph(Context context) {
        super(context);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeX(float min, float max) {
        minX = min;
        maxX = max;
        invalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        invalidate();
    }

    public void setLineToFill(int index) {
        lineToFill = index;
        invalidate();
    }

    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = 4 * density;
        // Inset by the point radius so circles at the edges stay visible.
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(left, bottom, right, bottom, paint);

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            int n = line.points.size();
            if (n == 0) {
                continue;
            }
            if (i == lineToFill) {
                path.reset();
                path.moveTo(mapX(line.points.get(0).x, left, right), bottom);
                for (int p = 0; p < n; p++) {
                    LinePoint point = line.points.get(p);
                    path.lineTo(mapX(point.x, left, right), mapY(point.y, top, bottom));
                }
                path.lineTo(mapX(line.points.get(n - 1).x, left, right), bottom);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(0x40, Color.red(line.color), Color.green(line.color),
                        Color.blue(line.color)));
                canvas.drawPath(path, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(line.color);
            for (int p = 1; p < n; p++) {
                LinePoint a = line.points.get(p - 1);
                LinePoint b = line.points.get(p);
                canvas.drawLine(mapX(a.x, left, right), mapY(a.y, top, bottom),
                        mapX(b.x, left, right), mapY(b.y, top, bottom), paint);
            }

            paint.setStyle(Paint.Style.FILL);
            for (int p = 0; p < n; p++) {
                LinePoint point = line.points.get(p);
                paint.setColor(point.color);
                canvas.drawCircle(mapX(point.x, left, right), mapY(point.y, top, bottom), radius, paint);
            }
        }
    }

    private float mapX(float x, float left, float right) {
        float range = maxX - minX;
        if (range == 0) {
            return left;
        }
        return left + (x - minX) / range * (right - left);
    }

    private float mapY(float y, float top, float bottom) {
        float range = maxY - minY;
        if (range == 0) {
            return bottom;
        }
        return bottom - (y - minY) / range * (bottom - top);
    }
}
