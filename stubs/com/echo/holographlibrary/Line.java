// Stand-in for the HoloGraphLibrary's Line: a coloured series of LinePoints drawn by LineGraph.
package com.echo.holographlibrary;

import java.util.ArrayList;

public class Line {

    final ArrayList<LinePoint> points = new ArrayList<LinePoint>();
    int color = 0xFF000000;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
