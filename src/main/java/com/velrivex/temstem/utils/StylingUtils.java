/*
 * Sets up the support action bar in one of two styles: a hamburger indicator with a custom title
 * view, or an up button whose title is drawn as a logo bitmap.
 */
package com.velrivex.temstem.utils;

import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.velrivex.temstem.R;

public class StylingUtils {

	public static void styleActionBar(ActionBar ab, int resStr){
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setHomeButtonEnabled(true);
		// The bar is drawn as a toolbar, where only the home (navigation) button takes taps.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_hamburgerinactive);
		ab.setCustomView(R.layout.action_bar_title);
		ab.setDisplayShowCustomEnabled(true);
		((TextView)ab.getCustomView().findViewById(R.id.ab_title))
			.setText(resStr);
	}
	
	public static void styleActionBarForBackButton(ActionBar ab, int resStr) {
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(false);

		ab.setDisplayHomeAsUpEnabled(true);
		BitmapUtils.setLogoFromText(ab.getThemedContext().getResources().getString(resStr), ab);
	}
}
