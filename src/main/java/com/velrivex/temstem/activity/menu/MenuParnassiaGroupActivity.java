package com.velrivex.temstem.activity.menu;

import android.os.Bundle;
import android.view.MenuItem;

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes back to the menu, like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
