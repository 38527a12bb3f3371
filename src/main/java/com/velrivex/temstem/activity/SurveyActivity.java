/*
 * Runs a paged survey in two modes chosen by the FOR_START extra. The start survey has four pages:
 * it stores the starting lively and badness ratings and a chosen feeling, then opens the game when
 * a game type was given. The end survey has two pages: it compares the ending ratings with the
 * stored start values to pick an encouragement for the last page, then returns a result to the
 * caller. saveLivelyBadnessStart, createEncouragementIfNeeded and saveFeeling each check the mode
 * and page index themselves. mEncouragement is written by createEncouragementIfNeeded and read by
 * pageSelected.
 */
package com.velrivex.temstem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrivex.temstem.EncouragementProvider;
import com.velrivex.temstem.R;
import com.velrivex.temstem.SharedPrefsSingleton;
import com.velrivex.temstem.activity.taaltikker.TaaltikkerGameActivity;
import com.velrivex.temstem.activity.woordlink.WordLinkGameActivity;
import com.velrivex.temstem.fragment.SurveyPageFragment;
import com.velrivex.temstem.utils.LogUtils;

public class SurveyActivity extends NonSwipeablePagerFragmentActivity {
	
	public static final String FOR_START = "key_for_start"; //the survey should be used for start of a game, except for explaining the game
	
	private boolean mForStart;
	private LevelSelectionActivity.GameType mGameType;
	private int mNextLevel;
	private String mEncouragement = "";
	
	public static final int SURVEYACT_REQ = 10;
	public static final int SURVEYACT_RES_OK = 1;
	
	private static final String TAG = "SurveyActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		mGameType = (LevelSelectionActivity.GameType) getIntent().getSerializableExtra("game_type");
		mForStart = getIntent().getBooleanExtra(FOR_START, false);
		// Defaults to -1 when no level is passed; finalPageClicked forwards only positive values,
		// so the game then starts without a level_number extra.
		mNextLevel = getIntent().getIntExtra("level_number", -1);
		// The extras are read before super.onCreate so that mForStart is already set for any
		// setNumPages call made during the base setup.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void finalPageClicked() {
		// Both conditions are needed to launch a game; a start survey without a game_type extra
		// falls through to returning a result like the end survey.
		if (mForStart && (mGameType!=null)) {
			// if should exit to game level, then exit to the appropriate game
			Intent intent;
			if (mGameType == LevelSelectionActivity.GameType.WoordLink) {
				intent = new Intent(SurveyActivity.this, WordLinkGameActivity.class);
			}
			else {
				// Any game type other than WoordLink opens TaaltikkerGameActivity.
				intent = new Intent(SurveyActivity.this, TaaltikkerGameActivity.class);
			}
			if (mNextLevel>0) {
				LogUtils.d(TAG, "sending LEVEL_NUMBER:"+mNextLevel);
				intent.putExtra("level_number", mNextLevel);
			}
			startActivity(intent);
		}
		else {
			// otherwise return the result to the caller
			setResult(SURVEYACT_RES_OK, getIntent());
		}
		finish();
	}

	@Override
	protected void setNumPages() {
		// if page is for start, add a page
		if (mForStart) {
			// Page indices follow from this count: the start survey reads ratings on page 1 and
			// the feeling on page 2, while the end survey reads ratings on page 0 (NUM_PAGES-2)
			// and shows the encouragement on page 1.
			NUM_PAGES = 4;
		}
		else {
			NUM_PAGES = 2;
		}
	}

	@Override
	protected Fragment getFragment(int pageNumber) {
		// Each page gets a new fragment built from its index and the survey mode.
		return new SurveyPageFragment(pageNumber, mForStart);
	}
	
	public void goToPage(int page) {
		scrollToPage(page);
	}
	
	@Override
	protected void pageSelected(int page) {
		// if the survey is not for start and landing on last page, show the encouragement
		if ((mForStart==false) && (page==NUM_PAGES-1)) {
			// If createEncouragementIfNeeded never produced a message, the text view is set to the
			// empty initial value.
			Fragment fragm = getCurrentFragmentInPager();
			TextView encouragementTv = (TextView) fragm.getView().findViewById(R.id.tv_encouragement);
			encouragementTv.setText(mEncouragement);
		}
	}
	
	public void saveLivelyBadnessStart(int page) {
		// Does nothing unless this is the start survey and the page index is 1.
		if ((mForStart) && (page==1)) {
			Fragment fragm = getCurrentFragmentInPager();
			// save lively and badness start
			int livelyStart = 0;
			int badnessStart = 0;
			RatingBar livelyRb = (RatingBar)fragm.getView().findViewById(R.id.lively_level_rating_bar);
			RatingBar badnessRb = (RatingBar)fragm.getView().findViewById(R.id.badness_level_rating_bar);
			// A missing rating bar leaves its value at 0, and 0 is still stored.
			if (livelyRb!=null) {
				livelyStart = livelyRb.getProgress();
			}
			if (badnessRb!=null) {
				badnessStart = badnessRb.getProgress();
			}
			SharedPrefsSingleton.getInstance(this).setLivelyStartVal(livelyStart);
			SharedPrefsSingleton.getInstance(this).setBadnessStartVal(badnessStart);
			LogUtils.d(TAG, "set start vals for lively and badness:"+livelyStart+";"+badnessStart);
		}
	}
	
	public void createEncouragementIfNeeded(int page) {
		// the encouragement is only created for the end survey, before its last page
		if ((page==NUM_PAGES-1) || (mForStart)) {
			return;
		}
		
		// With two pages this runs on page 0, since NUM_PAGES-2 is 0.
		if (page==NUM_PAGES-2) {
			Fragment fragm = getCurrentFragmentInPager();
			// get lively and badness start
			int livelyStart = SharedPrefsSingleton.getInstance(this).getLivelyStartVal();
			int badnessStart = SharedPrefsSingleton.getInstance(this).getBadnessStartVal();
			LogUtils.d(TAG, "GOT start vals for lively and badness:"+livelyStart+";"+badnessStart);
			
			// get current lively and badness rating
			RatingBar livelyRb = (RatingBar)fragm.getView().findViewById(R.id.lively_level_rating_bar);
			RatingBar badnessRb = (RatingBar)fragm.getView().findViewById(R.id.badness_level_rating_bar);
			int livelyEnd = 0;
			int badnessEnd = 0;
			if (livelyRb!=null) {
				livelyEnd = livelyRb.getProgress();
			}
			if (badnessRb!=null) {
				badnessEnd = badnessRb.getProgress();
			}
			
			// create encouragement
			if ((livelyStart > livelyEnd) && (badnessStart > badnessEnd)) {
				mEncouragement = getResources().getString(R.string.zowel_encouragement);
			}
			else if (livelyStart > livelyEnd) {
				mEncouragement = getResources().getString(R.string.de_levendigheid_encouragement);
			}
			else if (badnessStart > badnessEnd) {
				mEncouragement = getResources().getString(R.string.de_spanning_encouragement);
			}
			else {
				mEncouragement = getResources().getString(R.string.mooi_encouragement);
			}
			
			// The end values are stored only here, after the message is chosen.
			SharedPrefsSingleton.getInstance(this).setLivelyEndVal(livelyEnd);
			SharedPrefsSingleton.getInstance(this).setBadnessEndVal(badnessEnd);			
		}
	}

	public void saveFeeling(int page) {
		if ((mForStart) && (page==2)) {
			Fragment fragm = getCurrentFragmentInPager();
			// save the encouragement
			RadioGroup rg = (RadioGroup) fragm.getView().findViewById(R.id.radioGroup);
			EncouragementProvider.EncouragementType enc = null;
			
			// If no button is checked, the id matches no case, so enc stays null and null is
			// passed to setEncouragementType.
			int selectedId = rg.getCheckedRadioButtonId();
			
			switch (selectedId) {
			case R.id.radioButton1:
				enc = EncouragementProvider.EncouragementType.NEUTRAL;
				break;
			case R.id.radioButton2:
				enc = EncouragementProvider.EncouragementType.WEAK;
				break;
			case R.id.radioButton3:
				enc = EncouragementProvider.EncouragementType.POWERLESS;
				break;
			case R.id.radioButton4:
				enc = EncouragementProvider.EncouragementType.DANGER;
				break;
			case R.id.radioButton5:
				enc = EncouragementProvider.EncouragementType.WORTHLESS;
				break;
			case R.id.radioButton6:
				enc = EncouragementProvider.EncouragementType.BAD;
				break;
			case R.id.radioButton7:
				enc = EncouragementProvider.EncouragementType.GUILTY;
				break;

			default:
				break;
			}
			LogUtils.d(TAG, "setting encouragement type:"+enc);
			EncouragementProvider.getInstance(this).setEncouragementType(enc);
		}
		
	}
}
