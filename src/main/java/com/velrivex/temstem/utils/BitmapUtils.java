/*
 * Renders a title string into a bitmap by drawing an off-screen TextView, then installs that
 * bitmap as the action bar's logo.
 */
package com.velrivex.temstem.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrivex.temstem.R;

public class BitmapUtils {

	public static void setLogoFromText(String text, ActionBar ab){
		TextView upTv = (TextView) LayoutInflater.from(ab.getThemedContext())
				.inflate(R.layout.action_bar_title, null)
				.findViewById(R.id.ab_title);
		
		// A null text keeps whatever text the inflated layout already holds.
		if (text != null)
			upTv.setText(text);

		// The view is never attached to a window, so it must be measured and laid out by hand
		// before drawing, and its measured size sets the bitmap's dimensions.
		upTv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		upTv.layout(0, 0, upTv.getMeasuredWidth(), upTv.getMeasuredHeight());
		Bitmap bmp =
				Bitmap.createBitmap(upTv.getMeasuredWidth(), upTv.getMeasuredHeight (), Bitmap.Config.ARGB_8888);
		Canvas canvas= new Canvas(bmp);
		upTv.draw(canvas);
		BitmapDrawable bmpDrawable =
				new BitmapDrawable(ab.getThemedContext().getResources(), bmp);
		ab.setLogo(bmpDrawable);
	}
}
