package com.velrivex.temstem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrivex.temstem.SharedPrefsSingleton;
import com.velrivex.temstem.activity.menu.MenuIntroductionActivity;

/**
 * The first run opens the introduction and clears the flag at once; later runs open game
 * selection. finish keeps this screen off the back stack.
 */
public class MainActivity extends BugSenseHandlerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check if it's the first time coming to this app
		boolean isFirstTime = SharedPrefsSingleton.getInstance(this).getFirstTimeComing();
		Class<? extends Activity> activityClass;
		if (isFirstTime) {
			activityClass = MenuIntroductionActivity.class;
			// set boolean to false
			SharedPrefsSingleton.getInstance(this).setFirstTimeComing(false);
		} else {
			// go to the game selection
			activityClass = GameSelectionActivity.class;
		}
		Intent i = new Intent(this, activityClass);
		startActivity(i);
		finish();

	}
	
}
