package com.velrivex.temstem.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.velrivex.temstem.utils.ReleaseBugSenseHandler;

/**
 * Base activity that ties lifecycle steps to a ReleaseBugSenseHandler session: opened in onCreate
 * and onStart, closed in onStop. Subclasses overriding these must call super.
 */
public class BugSenseHandlerActivity extends ActionBarActivity {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// do the session magic
		ReleaseBugSenseHandler.initAndStartSession(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// extra hook for session activity openings
		ReleaseBugSenseHandler.startSession(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// extra hook for activity closing
		ReleaseBugSenseHandler.closeSession(this);
	}

	/**
	 * The up arrow that StylingUtils.styleActionBarForBackButton shows goes back like the back
	 * button. Screens that handle it themselves override this.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
