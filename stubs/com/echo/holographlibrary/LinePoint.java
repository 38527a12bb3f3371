// Stand-in for the HoloGraphLibrary's LinePoint: one point of a Line in a LineGraph.
package com.echo.holographlibrary;

public class LinePoint {

    float x;
    float y;
    int color = 0xFF000000;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
