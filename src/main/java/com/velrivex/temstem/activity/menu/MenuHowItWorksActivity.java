package com.velrivex.temstem.activity.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.PagerFragmentActivity;
import com.velrivex.temstem.fragment.menu.MenuHowItWorksPageFragment;
import com.velrivex.temstem.utils.StylingUtils;

/**
 * How Temstem works: an overview page and nine pages on its three principles.
 */
public class MenuHowItWorksActivity extends PagerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.title_how_it_works);
	}

	@Override
	protected void setNumPages() {
		// Page 0 is the overview, pages 1 to 9 the content of the three principles.
		NUM_PAGES = 10;
	}

	@Override
	protected Fragment getFragment(int pageNumber) {
		return new MenuHowItWorksPageFragment(pageNumber, mPager);
	}
}
