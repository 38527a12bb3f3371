package com.velrivex.temstem.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.velrivex.temstem.R;

/**
 * This Activity handles a simple pager functionality.
 * It displays a FragmentPager and the right/left arrows
 * and sets the arrows behavior when scrolling the pager.
 * It also contains default methods for getting the pages
 * number and the fragments.
 *
 */
public class PagerFragmentActivity extends BugSenseHandlerActivity {

	/**
	 * This screen's own page count. Its onCreate sets it through setNumPages, and the adapter and
	 * arrow logic read the current value.
	 */
	protected int NUM_PAGES;

	/**
	 * The pager widget
	 */
	protected ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget
	 */
	protected PagerAdapter mPagerAdapter;

	/**
	 * Right and left arrow images views
	 */
	private ImageView rightImage;
	private ImageView leftImage;

	/**
	 * Indicates the current page
	 */
	private int currentPage;

    /**
     * Indicates if one of the arrows (left/right) is currently animating
     */
    private boolean isAnimating;

    /**
     * Possible colors of the left/right arrow images
     */
    public enum ArrowsImagesColor {
        Orange,
        Green
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// The hardware menu key is consumed here, so no menu opens.
		if ( keyCode == KeyEvent.KEYCODE_MENU )
			return true; //true will not popup menu
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		mPager = (ViewPager) findViewById(R.id.pager);
		leftImage = (ImageView) findViewById(R.id.left_arrow);
		rightImage = (ImageView) findViewById(R.id.right_arrow);
		
		// setNumPages must run before the visibility and pager setup, because both read NUM_PAGES.
		// For example, a count of 1 hides both arrows.
		setNumPages();
		setArrowsImages();
		// The pager opens on page 0, so the left arrow starts hidden.
		currentPage = 0;
		setLeftRightImagesVisibility();
		setPager();
		setClickListeners();
	}

	/**
	 * Override this method for setting the color of left and right arrow images.
	 */
	protected void setArrowsImages() {
		
	}

	/**
	 * Sets the images style. Means its color.
	 */
	protected void setImagesStyle(ArrowsImagesColor colorStyle) {

		// Only Green swaps the drawables. Orange keeps whatever the layout sets.
		if (colorStyle == ArrowsImagesColor.Green) {
			if (leftImage != null) {
				leftImage.setImageResource(R.drawable.arrow_screens_left_green);
			}
			if (rightImage != null) {
				rightImage.setImageResource(R.drawable.arrow_screens_right_green);
			}
		}

	}

	private void setClickListeners() {
		if (mPager != null) {
			if (leftImage != null) {
				leftImage.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Clamped to 0, so repeated taps on the first page stay there.
						currentPage--;
						if (currentPage < 0) {
							currentPage = 0;
						}
						mPager.setCurrentItem(currentPage, true);
					}
				});
			}
			if (rightImage != null) {
				rightImage.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						currentPage++;
						// Clamped to the last index. With 3 pages, a tap on page 2 stays on page
						// 2.
						if (currentPage >= NUM_PAGES) {
							currentPage = NUM_PAGES-1;
						}
						mPager.setCurrentItem(currentPage, true);
					}
				});
			}
		}
	}
	
	/**
	 * Sets the fragment pager and its adapter
	 */
	private void setPager() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage in step with swipes, so arrow taps move from the page actually
				// shown.
				currentPage = position;
				setLeftRightImagesVisibility();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
	}
	
	/**
	 * Sets the visibility of left and right arrow images.
	 */
	private void setLeftRightImagesVisibility () {
		// With one page or none there is nowhere to go, so both arrows stay invisible.
		if (NUM_PAGES <= 1) {
			if (leftImage != null) {
				leftImage.setAlpha(0f);
			}
			if (rightImage != null) {
				rightImage.setAlpha(0f);
			}
		}
		// if an animation is in progress, just set the alpha
		else if (isAnimating) {
		    // While an arrow animates, alpha is set directly instead of starting a second animator
		    // on the same view.
		    leftImage.setAlpha(currentPage == 0 ? 0f : 1f);
            rightImage.setAlpha(currentPage == NUM_PAGES - 1 ? 0f : 1f);
        }
		else {
            // if there was a change in case of left arrow
		    float targetAlpha = currentPage == 0 ? 0f : 1f;
            // Animates only on a change. Moving from one middle page to another middle page leaves
            // both arrows untouched.
            if (targetAlpha != leftImage.getAlpha())
                animateArrowImage(leftImage, targetAlpha == 1f);
            // if there was a change in case of right arrow
            targetAlpha = currentPage == NUM_PAGES - 1 ? 0f : 1f;
            if (targetAlpha != rightImage.getAlpha())
                animateArrowImage(rightImage, targetAlpha == 1f);
		}
	}

	/**
	 * Animates the arrow image
	 * @param imageview the image view to animate
	 * @param animateIn indicates if the image should be shown or hidden
	 */
	private void animateArrowImage(final ImageView imageview, boolean animateIn) {
		// if should show image
		if (animateIn) {
			final PropertyValuesHolder showAlpha = PropertyValuesHolder
					.ofFloat(View.ALPHA, 0f, 1f);
			final PropertyValuesHolder showScaleX = PropertyValuesHolder
					.ofFloat(View.SCALE_X, 0f, 1f);
			final PropertyValuesHolder showScaleY = PropertyValuesHolder
					.ofFloat(View.SCALE_Y, 0f, 1f);
			final ObjectAnimator showAnimator = ObjectAnimator
					.ofPropertyValuesHolder(imageview, showAlpha, showScaleX,
							showScaleY);
			// Both directions wait 200 ms before starting. Showing then runs for 200 ms and hiding
			// for 100 ms.
			showAnimator.setStartDelay(200);
			showAnimator.setDuration(200);
			showAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
				    isAnimating = true;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {					
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Pins the final alpha exactly, because the visibility check compares alpha
					// with 0 and 1 by equality.
					imageview.setAlpha(1f);
					isAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			showAnimator.start();
		}
		// if should hide image
		else {
			final PropertyValuesHolder hideAlpha = PropertyValuesHolder
					.ofFloat(View.ALPHA, 1f, 0f);
			final PropertyValuesHolder hideScaleX = PropertyValuesHolder
					.ofFloat(View.SCALE_X, 1f, 0f);
			final PropertyValuesHolder hideScaleY = PropertyValuesHolder
					.ofFloat(View.SCALE_Y, 1f, 0f);
			final ObjectAnimator hideAnimator = ObjectAnimator
					.ofPropertyValuesHolder(imageview, hideAlpha, hideScaleX,
							hideScaleY);
			hideAnimator.setStartDelay(200);
			hideAnimator.setDuration(100);
			hideAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
				    isAnimating = true;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {					
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					imageview.setAlpha(0f);
					isAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			hideAnimator.start();
		}
	}

	/**
	 * Sets the number of pages.
	 * in order to set the number of pages, you must pass the
	 * number as the NUM_PAGES variable.
	 */
	protected void setNumPages() {

	}

	/**
	 * Gets the fragment at the page number
	 * @param pageNumber the page number
	 * @return the Fragment
	 */
	protected Fragment getFragment(int pageNumber) {
		// Returns no fragment. Subclasses override this to supply each page.
		return null;
	}

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getCount() {
			// Read on every call, so it reflects the count set by the latest setNumPages.
			return NUM_PAGES;
		}
	}

}
