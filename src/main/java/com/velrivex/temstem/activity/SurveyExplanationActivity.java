/*
 * Shows a three-page explanation pager with green arrows, building each page from
 * SurveyExplanationPageFragment. It exposes the game type and next level from the launching intent
 * through two getters. Unlike SurveyActivity, it reads its extras after super.onCreate, because
 * its page count is fixed and does not depend on them.
 */
package com.velrivex.temstem.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velrivex.temstem.SharedPrefsSingleton;
import com.velrivex.temstem.fragment.SurveyExplanationPageFragment;

public class SurveyExplanationActivity extends PagerFragmentActivity {

    private LevelSelectionActivity.GameType mGameType;
    private int mNextLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameType = (LevelSelectionActivity.GameType) getIntent().getSerializableExtra("game_type");
        // Defaults to -1 when the intent carries no level_number.
        mNextLevel = getIntent().getIntExtra("level_number", -1);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPrefsSingleton.getInstance(this).getSurveyFirstTimeComing();
		
	}
	
	@Override
	protected Fragment getFragment(int pageNumber) {
		// Each page gets a new fragment built only from its index.
		return new SurveyExplanationPageFragment(pageNumber);
	}
	
	@Override
	protected void setArrowsImages() {
		// set images color as green
		setImagesStyle(ArrowsImagesColor.Green);
	}
	
	@Override
	protected void setNumPages() {
		// This screen's own page count; each pager activity keeps its own.
		NUM_PAGES = 3;
	}

	public LevelSelectionActivity.GameType getmGameType() {
		return mGameType;
	}

	public int getmNextLevel() {
		return mNextLevel;
	}

}
