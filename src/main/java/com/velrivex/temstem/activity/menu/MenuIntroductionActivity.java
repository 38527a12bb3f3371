/*
 * Pages through the introduction: the base pager activity asks setNumPages for the count and
 * getFragment for each page, and this class answers with eight pages built by
 * MenuIntroductionPageFragment.
 */
package com.velrivex.temstem.activity.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.PagerFragmentActivity;
import com.velrivex.temstem.fragment.menu.MenuIntroductionPageFragment;
import com.velrivex.temstem.utils.StylingUtils;

/**
 * The eight introduction pages, shown at the first run and from the menu.
 */
public class MenuIntroductionActivity extends PagerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.title_introduction);
	}

	@Override
	protected void setNumPages() {
		// ScreensTest relies on this count: page 7, the last, holds the button that opens game
		// selection.
		NUM_PAGES = 8;
	}

	@Override
	protected Fragment getFragment(int pageNumber) {
		return new MenuIntroductionPageFragment(pageNumber);
	}
}
