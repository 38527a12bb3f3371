/*
 * Shows a fixed text screen about Parnassia Groep: onCreate sets the layout, then styles the
 * action bar with an up arrow and its title; ScreensTest checks that back and the arrow finish it.
 */
package com.velrivex.temstem.activity.menu;

import android.os.Bundle;

import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.BugSenseHandlerActivity;
import com.velrivex.temstem.utils.StylingUtils;

/**
 * A text screen about Parnassia Groep.
 */
public class MenuParnassiaGroupActivity extends BugSenseHandlerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_parnassia);
		StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.title_parnassia);
	}
}
