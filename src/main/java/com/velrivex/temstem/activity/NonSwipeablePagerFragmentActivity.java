package com.velrivex.temstem.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.velrivex.temstem.R;
import com.velrivex.temstem.custom.view.NonSwipeableViewPager;

/**
 * Activity that is the basis of all the instruction or menu screens, but now disabled swipe side to side so only by clicking.
 */
public abstract class NonSwipeablePagerFragmentActivity extends FragmentActivity {

	// this is unspecified for each different activity, set in set num pages function whcih is called from oncreate;
	protected int NUM_PAGES;

	/**
	 * The pager widget, which handles animation of the page changes.
	 */
	protected NonSwipeableViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	protected PagerAdapter mPagerAdapter;

	/**
	 * Index of the shown page, kept in step by scrollToPage and onPageSelected.
	 */
	private int currentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nonswipeable_pager);

		// Instantiate a ViewPager and a PagerAdapter.
		this.mPager = (NonSwipeableViewPager) this.findViewById(R.id.pager);
		// This must run before setPager, because the adapter's getCount reads NUM_PAGES when it is
		// attached.
		this.setNumPages();// the extending class needs to set this
		this.currentPage = 0;// start at the beginning

		this.setPager();
	}

	/**
	 * Subclasses assign NUM_PAGES here.
	 */
	protected abstract void setNumPages();

	protected abstract Fragment getFragment(int position);

	protected abstract void pageSelected(int position);

	/**
	 * Common method for setting up the adapter
	 */
	private void setPager() {
		this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				NonSwipeablePagerFragmentActivity.this.currentPage = position;
				// Keeps currentPage in step with the pager, then lets the subclass react.
				NonSwipeablePagerFragmentActivity.this.pageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// do nothing
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// do nothing
			}

		});

		this.mPagerAdapter = new ScreenSlidePagerAdapter(this.getSupportFragmentManager());
		this.mPager.setAdapter(this.mPagerAdapter);

	}

	public Fragment getCurrentFragmentInPager() {
		// Returns the fragment the adapter already holds for the current page. It creates one
		// through getFragment only if none exists.
		Fragment currentFragment = (Fragment) this.mPager.getAdapter().instantiateItem(this.mPager, this.mPager.getCurrentItem());
		return currentFragment;
	}

	/**
	 * A simple pager adapter that represents NUM_PAGES fragments from getFragment, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return NonSwipeablePagerFragmentActivity.this.getFragment(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	/**
	 * Move to the given page in the adapter. If the page is past the last page, finalPageClicked is called.
	 */
	protected void scrollToPage(int page) {
		// Pages count from 0. Asking for a page at or past NUM_PAGES, such as page 3 of 3, calls
		// finalPageClicked instead of scrolling.
		if (page < NUM_PAGES) {
			this.currentPage = page;
			this.mPager.setCurrentItem(this.currentPage, true);
		} else {
			this.finalPageClicked();
		}
	}

	protected abstract void finalPageClicked();

}
