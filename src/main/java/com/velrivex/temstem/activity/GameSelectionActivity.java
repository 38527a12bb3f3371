/*
 * Shows the home screen, where two buttons each open the level selection for one game and a side
 * drawer holds a menu fragment. onCreate builds everything. The drawer toggle then needs
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected to forward to it, so that its
 * icon and state stay in step with the drawer. The game is passed to LevelSelectionActivity as the
 * ordinal of its GameType under "game_type".
 */
package com.velrivex.temstem.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrivex.temstem.R;
import com.velrivex.temstem.fragment.menu.MenuFragment;
import com.velrivex.temstem.utils.StylingUtils;

public class GameSelectionActivity extends BugSenseHandlerActivity {

	private View taaltikkerButton;
	private View woordlinkButton;
	public FrameLayout contentFrame;
	public FrameLayout sideMenuContainer;
	public DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// and the action bar use it.
		setTheme(R.style.Theme_Main_Green);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_selection);

		StylingUtils.styleActionBar(getSupportActionBar(), R.string.temstem);

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the FragmentManager restores the menu fragment into its container, so
		// a new one is added only when none is found; otherwise two menus would stack.
		Fragment menuFragment = fm.findFragmentById(R.id.side_menu_container);
		if (menuFragment == null) {
			menuFragment = MenuFragment.newInstance();
			addFragment(menuFragment, R.id.side_menu_container, fm);
		}
		sideMenuContainer = (FrameLayout) findViewById(R.id.side_menu_container);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The two zero arguments are the string resource ids for the accessibility descriptions of
		// opening and closing the drawer.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_hamburgerinactive,
		/* "open drawer" description */0,
		/* "close drawer" description */0) {

			// Swaps the custom action bar title between the app name and the menu title as the
			// drawer closes and opens; it relies on the custom view set by styleActionBar holding
			// ab_title.
			public void onDrawerClosed(View view) {
				TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title);
				title.setText(R.string.temstem);
			}

			public void onDrawerOpened(View drawerView) {
				TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title);
				title.setText(R.string.menu_title);
			}

		};
		// Without this listener the toggle would not see the drawer open or close, so neither its
		// icon nor the title would update.
		drawerLayout.setDrawerListener(drawerToggle);

		taaltikkerButton = findViewById(R.id.btn_taaltikker);
		taaltikkerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the level selection of this game
				Intent i = new Intent(GameSelectionActivity.this, LevelSelectionActivity.class);
				// This is ordinal 0; LevelSelectionActivity turns it back into the enum with
				// GameType.values().
				i.putExtra("game_type", LevelSelectionActivity.GameType.Taaltikker.ordinal());
				startActivity(i);
			}
		});

		woordlinkButton = findViewById(R.id.btn_woordlink);
		woordlinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the level selection of this game
				Intent i = new Intent(GameSelectionActivity.this, LevelSelectionActivity.class);
				i.putExtra("game_type", LevelSelectionActivity.GameType.WoordLink.ordinal());
				startActivity(i);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle reload its resources after a change such as rotation.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if(drawerToggle.onOptionsItemSelected(item))
		{
			// Items the toggle does not take fall through to BugSenseHandlerActivity, which treats
			// home as back.
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Add fragment with the open transition
	 * @param frag
	 * @param container
	 * @param fm
	 */
	private void addFragment( Fragment frag, int container, FragmentManager fm ) {
		// Uses add, not replace, so anything already in the container stays; commit is
		// asynchronous, so the fragment is attached later.
		FragmentTransaction ft = fm.beginTransaction();
		ft.add( container, frag );
		ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
		ft.commit();
	}

}
