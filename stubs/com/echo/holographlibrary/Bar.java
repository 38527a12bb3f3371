// Stand-in for the HoloGraphLibrary's Bar: one labelled value drawn by BarGraph.
package com.echo.holographlibrary;

/**
 * This has only setters; the library's Bar also has getters such as getValue.
 */
public class Bar {

    int color = 0xFF000000;
    int nameColor = 0xFF000000;
    String name;
    String subName;
    float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
