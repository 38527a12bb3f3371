package com.velrivex.temstem.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text in the Avenir font from the assets.
 */
public class AvenirTextView extends TextView {

    private static final String FONT_PATH = "fonts/Avenir.ttf";

    /**
     * Loaded once and shared by every instance.
     */
    private static Typeface avenir;

    public AvenirTextView(Context context) {
        super(context);
        setAvenirTypeface();
    }

    public AvenirTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAvenirTypeface();
    }

    public AvenirTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAvenirTypeface();
    }

    private void setAvenirTypeface() {
        if (avenir == null) {
            avenir = Typeface.createFromAsset(getContext().getAssets(), FONT_PATH);
        }
        // Keeps a bold or italic style given in XML.
        setTypeface(avenir, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }
}
