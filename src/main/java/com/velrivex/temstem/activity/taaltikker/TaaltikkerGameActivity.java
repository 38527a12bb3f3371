/*
 * Runs one timed syllable-tapping round: the player taps once per syllable of the shown word, and
 * the count is submitted with the check button or after a pause in tapping. Results come back
 * through listener callbacks and drive chained animations: the word leaves, feedback shows, the
 * next word arrives, and an occasional encouragement balloon appears. mPauseBtnPushed marks a
 * pause the UI started (pause menu, dialogs, end screens), which the lifecycle methods must not
 * undo. Finishing a level shows status and star fragments, and surveys are launched from level 3
 * on. Going to the next level launches the complex survey from level 2 on.
 */
package com.velrivex.temstem.activity.taaltikker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.temstem.ActivityCreatedListener;
import com.velrivex.temstem.EncouragementProvider;
import com.velrivex.temstem.GameStatistics;
import com.velrivex.temstem.R;
import com.velrivex.temstem.SaveGameTask;
import com.velrivex.temstem.SharedPrefsSingleton;
import com.velrivex.temstem.StatisticsSingleton;
import com.velrivex.temstem.Timer;
import com.velrivex.temstem.activity.BugSenseHandlerActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.SurveyActivity;
import com.velrivex.temstem.activity.SurveyExplanationActivity;
import com.velrivex.temstem.custom.view.AvenirTextView;
import com.velrivex.temstem.fragment.GameStatusFragment;
import com.velrivex.temstem.fragment.PauseFragment;
import com.velrivex.temstem.fragment.StarDialogFragment;
import com.velrivex.temstem.fragment.SurveyTimFragment;
import com.velrivex.temstem.taaltikker.TaalTikkerGame;
import com.velrivex.temstem.taaltikker.TaalTikkerLevel;
import com.velrivex.temstem.taaltikker.TaalTikkerSingleton;
import com.velrivex.temstem.taaltikker.TaalTikkerWordSet;
import com.velrivex.temstem.utils.LogUtils;

public class TaaltikkerGameActivity extends BugSenseHandlerActivity implements
		TaalTikkerGame.OnUIGameListener, TaalTikkerLevel.OnGameOpsListener,
		PauseFragment.PauseFragmentListener, GameStatusFragment.GameStatusFragListener,
		StarDialogFragment.StarDialogFragmentListener, SurveyTimFragment.SurveyTimFragmentListener,
		GameStatistics.GameStatisticsInterface {
	private static final String TAG = "TaalTikkerGameActivity";

	/**
	 * Used as the duration of every show animation and of the word-hide animations, in
	 * milliseconds.
	 */
	private static final long ANIMATION_SHOW_DURATION = 300;
	/**
	 * Start delay before the hide animations and the word show animation, so the previous
	 * animation's end state is visible briefly.
	 */
	private static final long ANIMATION_HIDE_DELAY = 100;

	private TaalTikkerLevel mLevel;
	private SaveGameTask mSaveGameTask;
	private boolean mWillDissappear;
	private boolean mNotFinishedYet;
	private int mCurrentGameScore;
	/**
	 * Stars and high score of the level before this game, taken in initNewGame and compared with
	 * the results in onStateChanged.
	 */
	private int mPreviousStars;
	private int mPreviousHighScore;
	private int mCurrentLvlNumber;
	private boolean mStopDuringPause;
	private View mTapView;

	// Feedback-related objects:
	private TextView mScoreView;
	private AvenirTextView mBubbleBoxText;
	private ProgressBar mProgressBar;
	private ImageView mFeedBackImage;
	private TextView mTapHereView;
	private TextView mGivenWordView;
	private RelativeLayout mBubbleBoxRelativeLayout;

	private ObjectAnimator mBalloonShowAnimation;
	private ObjectAnimator mBalloonHideAnimation;
	private ObjectAnimator mFeedbackHideAnimation;
	private ObjectAnimator mFeedbackShowAnimation;
	private ObjectAnimator mCurrentWordShowAnimation;
	private ObjectAnimator mCurrentWordHideCorrectAnimation;
	private ObjectAnimator mCurrentWordHideIncorrectAnimation;
	private View mBtnCheck;
	private Timer mTapTimer;
	/**
	 * Kept so the feedback animations can detach it while feedback is shown and attach it again
	 * afterwards.
	 */
	private View.OnClickListener mTapViewClickListener;
	/**
	 * Taps counted since the last submission; reset to 0 after each submission and in initNewGame.
	 */
	private int mTimesTapped;
	/**
	 * The first correct and first wrong result of a game always show a balloon; later ones show it
	 * only on a one-in-four roll.
	 */
	private boolean mShownEncouragementCorrectOnce;
	private boolean mShownEncouragementWrongOnce;
	/**
	 * True only while a survey started for result has just returned with SURVEYACT_RES_OK;
	 * onResume then skips its state handling.
	 */
	private boolean mEndSurveyActFinished;
	/**
	 * Set whenever the UI itself paused the game, so onPause and onStop leave the game alone and
	 * onResume does not auto-resume it. Cleared by resume, start-new and dialog-dismiss paths.
	 */
	private boolean mPauseBtnPushed;
	/**
	 * Voice reminders shown in the current game, compared in onTimerTick against how many should
	 * have appeared by now.
	 */
	private int mTimesShownVoicesReminder;
	/**
	 * One voice reminder is due per 30000 ms of elapsed game time.
	 */
	private final long TIME_BETWEEN_BREAKS = 1000 * 30;
	/**
	 * Milliseconds of tap inactivity after which the counted taps are submitted automatically.
	 */
	private final long TAP_TIMEOUT = 1600;

	private int mLivelyStart;
	private int mLivelyEnd;
	private int mBadnessStart;
	private int mBadnessEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_taaltikker);
		mCurrentLvlNumber = getIntent().getIntExtra("level_number", 1);

		// Showing/hiding feedback-related objects:
		mScoreView = (TextView) findViewById(R.id.tv_score);
		mGivenWordView = (TextView) findViewById(R.id.tv_given_word);
		mFeedBackImage = (ImageView) findViewById(R.id.iv_feedback);
		mTapHereView = (TextView) findViewById(R.id.tv_tap_here);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mBubbleBoxRelativeLayout = (RelativeLayout) findViewById(R.id.bubbleBox);
		mBubbleBoxText = (AvenirTextView) findViewById(R.id.bubbleBox_text);

		mBtnCheck = findViewById(R.id.btn_check);

		// Counts taps; every tap restarts the inactivity timer, so a submission only happens
		// TAP_TIMEOUT after the last tap.
		mTapViewClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimesTapped++;
				LogUtils.i(TAG, "clicked and mTimesTapped:" + mTimesTapped);
				mTapTimer.reset().start();
				// Only the first tap of a sequence arms the check button; later taps just add to
				// the count. The button stays inert until the player has tapped at least once.
				if (mTimesTapped == 1) {
					mBtnCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener removes itself first, so a second press cannot submit
							// the same count twice.
							mBtnCheck.setOnClickListener(null);
							LogUtils.i(TAG, "mTimesTapped:" + mTimesTapped);
							mLevel.getCurrentGame().tryNumberOfSyllables(
									mTimesTapped);
							LogUtils.i(TAG, "mTimesTapped2:" + mTimesTapped);
							mTimesTapped = 0;
							// Stopping the timer here keeps its timeout branch from submitting
							// again after the button already did.
							mTapTimer.sendKillTimerMessage();
						}
					});
				}
			}
		};

		// Submits on timeout by the same steps as the check button: disarm the button, submit the
		// count, zero it, stop the timer. Either path alone completes a submission.
		mTapTimer = new Timer(0, TAP_TIMEOUT) {

			@Override
			public void onTick(long elapsedTime) {
				LogUtils.i(TAG, "TICKED:" + elapsedTime);
				// Example: taps at 0, 500 and 900 ms restart the timer each time, so submission
				// with a count of 3 happens once 1600 ms pass after the tap at 900 ms.
				if (elapsedTime >= TAP_TIMEOUT) {

					mBtnCheck.setOnClickListener(null);
					LogUtils.i(TAG, "mTimesTapped:" + mTimesTapped);
					mLevel.getCurrentGame().tryNumberOfSyllables(mTimesTapped);
					LogUtils.i(TAG, "mTimesTapped2:" + mTimesTapped);
					mTimesTapped = 0;
					mTapTimer.sendKillTimerMessage();
				}
			}

		};

		mTapView = findViewById(R.id.btn_tap);
		mTapView.setOnClickListener(mTapViewClickListener);

		findViewById(R.id.btn_pause).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks the pause as user-driven before showing the menu, so onPause and
						// onResume do not resume the game behind it.
						mPauseBtnPushed = true;
						showPauseMenu();
					}
				});

		// Load the requested level and set up a new game for it:
		TaalTikkerSingleton singleton = TaalTikkerSingleton
				.getInstance(TaaltikkerGameActivity.this);
		TaalTikkerLevel fetchedLevel = singleton.getLevel(mCurrentLvlNumber);
		// Needs mProgressBar, mGivenWordView and mScoreView, so it must come after the
		// findViewById calls above.
		initNewGame(fetchedLevel);
		mEndSurveyActFinished = false;
		mPauseBtnPushed = false;

		// Setup animations:
		mBalloonShowAnimation = setupBalloonShowAnim();
		// The animators hold mGivenWordView, mFeedBackImage and mBubbleBoxRelativeLayout, so they
		// are built only after those views are found.
		mBalloonHideAnimation = setupBalloonHideAnim();
		mFeedbackShowAnimation = setupFeedbackShowAnim();
		mFeedbackHideAnimation = setupFeedbackHideAnim();
		mCurrentWordShowAnimation = setupCurrentWordShowAnim();
		mCurrentWordHideCorrectAnimation = setupCurrentWordHideAnim(true);
		mCurrentWordHideIncorrectAnimation = setupCurrentWordHideAnim(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SURVEYACT_REQ comes only from startSimpleSurveyActivity, and SURVEYACT_RES_OK marks it
		// completed. Any other result clears the flag, so lifecycle handling returns.
		mEndSurveyActFinished = requestCode == SurveyActivity.SURVEYACT_REQ
				&& resultCode == SurveyActivity.SURVEYACT_RES_OK;
		if (mEndSurveyActFinished) {
			// Save the statistics once the survey has been finished:
			StatisticsSingleton singleton = StatisticsSingleton.getInstance(this);
			singleton.saveStatistics(this);
		}

		LogUtils.d(TAG, "mEndSurveyActFinished set to:"
				+ mEndSurveyActFinished);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The game's own state decides what resuming means: a new game starts, a system-paused
		// game continues, and a stopped one waits behind the pause menu.
		TaalTikkerGame.GameState lastKnownState = mLevel.getCurrentGame().getState();
		if (!mEndSurveyActFinished) {
			// Handle activity cycle:
			switch (lastKnownState) {
			case CREATED:
				mLevel.getCurrentGame().startGame();
				break;
			case PAUSED:

				// A pause the UI made stays in place until the player leaves the pause menu or
				// dialog.
				if (!mPauseBtnPushed)
					mLevel.getCurrentGame().resumeGame();
				break;
			case STOPPED:
				// A stopped game comes back with the pause menu shown, once: from then on it is
				// a pause from the UI, as after the pause button.
				if (!mPauseBtnPushed) {
					mPauseBtnPushed = true;
					showPauseMenu();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A finishing activity or a UI pause needs no extra pause here.
		if (!isFinishing() && !mPauseBtnPushed)
			mLevel.getCurrentGame().pauseGame();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing() && !mPauseBtnPushed) {
			// Stop the game unless the activity is finishing or the pause
			// menu was opened by the user.
			mLevel.getCurrentGame().stopGame();
		}
		// Kills the tap timer even if the game was not stopped, so no late timeout submits a count
		// while the activity is hidden.
		mTapTimer.reset();
		mTapTimer.sendKillTimerMessage();
	}

	@Override
	public void onBackPressed() {
		// Back only opens the pause menu during play; in any other state the press is ignored, and
		// the activity is not closed.
		if (mLevel.getCurrentGame().getState() == TaalTikkerGame.GameState.RUNNING) {
			mPauseBtnPushed = true;
			showPauseMenu();
		}

	}

	@Override
	public void onSaveGame() {
		// A stopped game is not written back through the singleton.
		if (mLevel.getCurrentGame().getState() != TaalTikkerGame.GameState.STOPPED) {
			// If the game hasn't been stopped explicitly, save it:
			TaalTikkerSingleton singleton = TaalTikkerSingleton
					.getInstance(TaaltikkerGameActivity.this);
			singleton.save();
		}
	}

	/**************************
	 * OPTIONS MENU
	 **************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

	/**************************
	 * MENU KEY
	 **************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it has no effect during the game.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	/**************************
	 * HANDLING GAME EVENTS
	 **************************/

	@Override
	public void onUpdateSyllables() {
		// Forwards the level to the singleton each time the game reports a syllables update.
		TaalTikkerSingleton singleton = TaalTikkerSingleton
				.getInstance(TaaltikkerGameActivity.this);
		singleton.updateGame(mLevel);
	}

	@Override
	public void onStateChanged(TaalTikkerGame.GameState newState) {
		// If we're finished with the game, remember the result:
		if (newState == TaalTikkerGame.GameState.FINISHED) {
			// A previous high score of 0 counts as the first completion of this level.
			boolean firstTime = mPreviousHighScore == 0;
			boolean improvedScore = mPreviousHighScore < mLevel.getScore();
			boolean improvedStars = mPreviousStars < mLevel.getStars();

			// Pause the game:
			mPauseBtnPushed = true;
			// Pausing with the UI flag set keeps onResume from restarting the finished game while
			// the end fragments are shown.
			mLevel.getCurrentGame().pauseGame();

			// Build the end-of-level message:
			final String message = EncouragementProvider.getInstance(this)
					.endOfTalkTickerLevelEncouragement(firstTime,
							improvedScore, mLevel.getNumber());

			// Survey launching hangs on whichever fragment gets this listener: the star dialog
			// when stars improved, otherwise the status fragment. Only levels numbered 3 and up
			// launch the survey.
			ActivityCreatedListener listener = new ActivityCreatedListener() {
				@Override
				public void onFragActivityCreated() {
					if (mLevel.getNumber() >= 3) {
						startSimpleSurveyActivity();
					}
				}
			};
			// With more stars than before, the status fragment gets no listener and a star dialog
			// is added on top carrying it.
			if (improvedStars) {
				GameStatusFragment.addFragment(TaaltikkerGameActivity.this,
						LevelSelectionActivity.GameType.Taaltikker, message, firstTime, mLevel
								.getCurrentGame().getScore(), 0, mLevel
								.getCurrentGame().getElapsedTime(), mLevel
								.getStars(), null);

				final String starDialogMessage = EncouragementProvider
						.getInstance(this)
						.starsEarnedForTalkTickerEncouragement(
								mLevel.getStars(), mLevel.getMaximumStars(),
								mLevel.getNumber());
				StarDialogFragment.addFragment(TaaltikkerGameActivity.this,
						LevelSelectionActivity.GameType.Taaltikker, starDialogMessage, listener);
			} else {
				GameStatusFragment.addFragment(TaaltikkerGameActivity.this,
						LevelSelectionActivity.GameType.Taaltikker, message, firstTime, mLevel
								.getCurrentGame().getScore(), 0, mLevel
								.getCurrentGame().getElapsedTime(), mLevel
								.getStars(), listener);
			}
		}
	}

	@Override
	public void onTimerTick(TaalTikkerGame game) {
		// Set progress value:
		setProgressBarValue(game);

		// See if we have to remind some people to turn the voices on:
		if (!game.isGameFinished() && mLevel.getNumber() >= 3) {

			// Example: a 120000 ms game gives floor(4) - 1 = 3 reminders, due at 30000, 60000 and
			// 90000 ms elapsed. None is due at the very end.
			int maxTimesShown = (int) (Math.floor(game.getMaximumTime()
					/ TIME_BETWEEN_BREAKS) - 1);
			int timesShouldHaveReminded = (int) (Math.floor(game
					.getElapsedTime() / TIME_BETWEEN_BREAKS));

			// Shows at most one reminder per tick, even if more are overdue, and never beyond the
			// maximum.
			if (timesShouldHaveReminded > mTimesShownVoicesReminder
					&& mTimesShownVoicesReminder < maxTimesShown) {
				mPauseBtnPushed = true;
				// The game is paused here, and the reminder fragment's dismissal is what resumes
				// it, through onTimDialogDimiss.
				mLevel.getCurrentGame().pauseKillGame();
				mTimesShownVoicesReminder++;
				SurveyTimFragment.addFragment(TaaltikkerGameActivity.this);
			}
		}
	}

	/**************************
	 * TAAL TIKKER GAME EVENTS
	 **************************/

	@Override
	public void onTriedSyllables(int syllables, boolean wasTrue) {
		// Increase the number of times the syllable has been attempted:
		TaalTikkerWordSet set = TaalTikkerSingleton.getInstance(
				TaaltikkerGameActivity.this).getWordSet(syllables);
		// Statistics are kept per syllable count; counts without a word set are skipped.
		if (set != null) {
			set.setAttempts(set.getAttempts() + 1);
			if (wasTrue)
				set.setCorrectAttempts(set.getCorrectAttempts() + 1);
		}

		// Show feedback for a success...
		mCurrentGameScore = mLevel.getCurrentGame().getScore();
		int maxShowCorrect = 4;
		// rnd is 0 to 3, so showAgain is true one time in four.
		int rnd = (int) (Math.random() * maxShowCorrect);
		boolean showAgain = (rnd == 0);
		LogUtils.d(TAG, "showAgain:" + rnd + ";" + showAgain);
		// At most one balloon per attempt; the word and feedback animations below run for every
		// attempt.
		if (wasTrue
				&& (!mShownEncouragementCorrectOnce || showAgain)) {
			mShownEncouragementCorrectOnce = true;
			showPopupResult(true);

			// ...or for a failure:
		} else if (!wasTrue
				&& (!mShownEncouragementWrongOnce || showAgain)) {
			mShownEncouragementWrongOnce = true;
			showPopupResult(false);
		}

		// Also begin the hide-ing of the current word:
		hideCurrentWordForCorrect(wasTrue);

		// Begin the animation:
		showFeedback(wasTrue);
	}

	/**
	 * Its start listener swaps in the next word and score, so the new text appears only when this
	 * animation begins, after the hide animation and the start delay.
	 */
	private ObjectAnimator setupCurrentWordShowAnim() {
		// Create animation that:
		// - Brings the given word to full visibility
		// - Brings the given word to full size

		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(
				View.ALPHA, 0f, 1f);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(
				View.SCALE_X, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(
				View.SCALE_Y, 0f, 1f);
		ObjectAnimator rtnAnim = ObjectAnimator.ofPropertyValuesHolder(
				mGivenWordView, pvhAlpha, pvhScaleX, pvhScaleY);
		rtnAnim.setStartDelay(ANIMATION_HIDE_DELAY);

		rtnAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Starting from alpha 0 and grey undoes the colour and fade left on the view by
				// either hide animation.
				mGivenWordView.setAlpha(0);
				mGivenWordView.setTextColor(Color.parseColor("#808080"));
				updateScoreAndWord();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		return rtnAnim;
	}

	/**
	 * Both variants end by starting the word show animation, so every attempt leads to the next
	 * word. Only the correct one enlarges the word threefold and turns it blue.
	 */
	private ObjectAnimator setupCurrentWordHideAnim(boolean correct) {
		ObjectAnimator anim = null;

		if (correct) {
			// Create animation that:
			// - Fades out and enlarges the given word
			// - Shows the next word when done.

			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(
					View.ALPHA, 1f, 0f);
			PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(
					View.SCALE_X, 1f, 3f);
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(
					View.SCALE_Y, 1f, 3f);
			anim = ObjectAnimator.ofPropertyValuesHolder(mGivenWordView,
					pvhAlpha, pvhScaleX, pvhScaleY);
			anim.setDuration(ANIMATION_SHOW_DURATION);

			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					mGivenWordView.setTextColor(getResources().getColor(
							R.color.accent_blue));
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					showNextGivenWord();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		} else {
			anim = ObjectAnimator.ofFloat(mGivenWordView, "alpha", 1f, 0f);
			anim.setDuration(ANIMATION_SHOW_DURATION);
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					showNextGivenWord();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}

		return anim;
	}

	/**
	 * Its end listener starts the hide animation, so feedback always shows for
	 * ANIMATION_SHOW_DURATION and then fades after ANIMATION_HIDE_DELAY.
	 */
	private ObjectAnimator setupFeedbackShowAnim() {
		// Create animation that:
		// - Brings the feedback image to full visibility
		// - Brings the feedback image to full size

		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(
				View.ALPHA, 0f, 1f);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(
				View.SCALE_X, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(
				View.SCALE_Y, 0f, 1f);
		ObjectAnimator rtnAnim = ObjectAnimator.ofPropertyValuesHolder(
				mFeedBackImage, pvhAlpha, pvhScaleX, pvhScaleY);
		rtnAnim.setDuration(ANIMATION_SHOW_DURATION);

		rtnAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				mFeedBackImage.setVisibility(View.VISIBLE);
				mTapHereView.setVisibility(View.GONE);
				// Detaches the tap listener while feedback is visible, so taps during feedback are
				// not counted.
				mTapView.setOnClickListener(null);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				hideFeedback();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		return rtnAnim;
	}

	private ObjectAnimator setupFeedbackHideAnim() {
		// Create animation that:
		// - Fades out the feedback image after a short delay
		// - Re-enables tapping when done.
		ObjectAnimator rtnAnim = ObjectAnimator.ofFloat(mFeedBackImage,
				"alpha", 0f);
		// The target alpha of 0 is animated from whatever alpha the image has when the animation
		// starts.
		rtnAnim.setStartDelay(ANIMATION_HIDE_DELAY);
		rtnAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mTapHereView.setVisibility(View.VISIBLE);
				mFeedBackImage.setVisibility(View.GONE);
				// Re-enables tapping only after the feedback has fully faded.
				mTapView.setOnClickListener(mTapViewClickListener);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		return rtnAnim;
	}

	/**
	 * Its end listener pins alpha to 0.6 and starts the hide animation right away, so each balloon
	 * shows, pauses ANIMATION_HIDE_DELAY, then shrinks away.
	 */
	private ObjectAnimator setupBalloonShowAnim() {
		// Create animation that:
		// - Fades the balloon in to partial visibility
		// - Brings the balloon to full size

		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(
				View.ALPHA, 0f, 0.6f);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(
				View.SCALE_X, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(
				View.SCALE_Y, 0f, 1f);
		ObjectAnimator rtnAnim = ObjectAnimator.ofPropertyValuesHolder(
				mBubbleBoxRelativeLayout, pvhAlpha, pvhScaleX, pvhScaleY);
		rtnAnim.setDuration(ANIMATION_SHOW_DURATION);

		rtnAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mBubbleBoxRelativeLayout.setAlpha(0.6f);
				hideBalloonPopup();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		return rtnAnim;
	}

	private ObjectAnimator setupBalloonHideAnim() {
		// Create animation that:
		// - Fades out and shrinks the balloon after a short delay.

		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(
				View.ALPHA, 0.6f, 0f);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(
				View.SCALE_X, 1f, 0f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(
				View.SCALE_Y, 1f, 0f);
		ObjectAnimator rtnAnim = ObjectAnimator.ofPropertyValuesHolder(
				mBubbleBoxRelativeLayout, pvhAlpha, pvhScaleX, pvhScaleY);
		rtnAnim.setStartDelay(ANIMATION_HIDE_DELAY);
		rtnAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Pins alpha at 0 after the hide, so the balloon stays invisible until the next
				// show.
				mBubbleBoxRelativeLayout.setAlpha(0f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		return rtnAnim;
	}

	/**************************
	 * ANIMATION METHODS
	 **************************/

	public void showPauseMenu() {
		// Pauses before adding the fragment, so the game clock is halted while the menu is shown.
		mLevel.getCurrentGame().pauseGame();
		PauseFragment.addFragment(TaaltikkerGameActivity.this,
				LevelSelectionActivity.GameType.Taaltikker);

	}

	private void showPopupResult(boolean correct) {
		String resStr = null;
		if (correct) {
			resStr = EncouragementProvider.getInstance(TaaltikkerGameActivity.this).randomCorrectTryEncouragement();

		} else {
			resStr = EncouragementProvider.getInstance(
					TaaltikkerGameActivity.this).randomWrongTryEncouragement();
		}
		if (resStr != null) {
			// The surrounding newlines add an empty line above and below the message inside the
			// balloon background.
			mBubbleBoxText.setText("\n" + resStr + "\n");
			if (correct)
				mBubbleBoxText
						.setBackgroundResource(R.drawable.popuptrueblue_left0_top14);
			else
				mBubbleBoxText
						.setBackgroundResource(R.drawable.popupfalse_left0_top14);
			mBalloonShowAnimation.start();
		}
	}

	private void hideBalloonPopup() {
		mBalloonHideAnimation.start();
	}

	/**
	 * Show the feedback screen on displaying of the incorrect or correct number
	 * of syllables.
	 * 
	 * @param correct
	 *            Whether or not a correct number of syllables has been
	 *            selected.
	 */
	private void showFeedback(boolean correct) {
		// Only the drawable changes per result; the same show and hide animators run for both
		// outcomes.
		mFeedBackImage.setImageDrawable(getResources().getDrawable(
				correct ? R.drawable.feedback_true : R.drawable.feedback_false));

		mFeedbackShowAnimation.start();
	}

	/**
	 * Hide the feedback image and let the user tap again.
	 */
	public void hideFeedback() {
		mFeedbackHideAnimation.start();
	}

	private void showNextGivenWord() {
		mCurrentWordShowAnimation.start();
	}

	private void hideCurrentWordForCorrect(boolean wasCorrect) {
		if (wasCorrect)
			mCurrentWordHideCorrectAnimation.start();
		else
			mCurrentWordHideIncorrectAnimation.start();
	}

	/**************************
	 * PROGRESS BAR MANAGEMENT
	 **************************/
	private void setProgressBarValue(TaalTikkerGame game) {
		// The bar's maximum is the game's maximum time, set in initNewGame, so progress is elapsed
		// time in the same unit, cast to int.
		mProgressBar.setProgress((int) game.getElapsedTime());
	}

	/**************************
	 * PAUSE MENU INTERACTIONS
	 **************************/
	// When 'resume' is pressed, the paused game continues.
	@Override
	public void onPauseMenuResumeClicked() {
		// Clearing the flag first hands pausing back to the lifecycle methods once the game runs
		// again.
		mPauseBtnPushed = false;
		mLevel.getCurrentGame().resumeGame();
	}

	// When 'stop' is pressed, the game status screen is shown.
	@Override
	public void onPauseMenuStopClicked() {
		// Stopping from the pause menu shows the status screen without the first-time flag and
		// with a stars value of 0. The same level 3 rule decides whether a survey follows.
		ActivityCreatedListener listener = new ActivityCreatedListener() {
			@Override
			public void onFragActivityCreated() {

				// Only from level 3 on.
				if (mLevel.getNumber() >= 3) {
					startSimpleSurveyActivity();

				}
			}
		};
		final String message = EncouragementProvider.getInstance(this)
				.pausedTalkTickerLevelEncouragement(mLevel.getNumber());
		GameStatusFragment.addFragment(TaaltikkerGameActivity.this,
				LevelSelectionActivity.GameType.Taaltikker, message, false, mLevel.getCurrentGame()
						.getScore(), 0, mLevel.getCurrentGame()
						.getElapsedTime(), mLevel.getStars(), listener);

	}

	@Override
	public void onPauseMenuStartNewClicked() {
		// The old game is dropped without stopping it, and a fresh game on the same level starts
		// at once.
		mPauseBtnPushed = false;
		mLevel.setCurrentGame(null);
		initNewGame(mLevel);
		mLevel.getCurrentGame().startGame();
	}

	/**************************
	 * END SCREEN INTERACTIONS
	 **************************/
	@Override
	public void onGameStatusFragGoToNextLevel() {
		mPauseBtnPushed = false;
		int lastLevelNumber = mLevel.getNumber();
		// Stay on the same level if this is the last one:
		int nextLevelIndex;
		// Level numbers start at 1, so a level's number is the list index of the following level.
		// Example: on level 2 of 5 the index is 2, which is level 3; on level 5 of 5 it is 4,
		// which is level 5 again.
		if (mLevel.getNumber() == TaalTikkerSingleton.getInstance(this)
				.getLevels().size())
			nextLevelIndex = mLevel.getNumber() - 1;
		else
			nextLevelIndex = mLevel.getNumber();

		// From level 2 on, the next level is not started here: the survey flow gets it, as
		// level_number nextLevelIndex + 1, and this activity finishes.
		if (lastLevelNumber >= 2) {
			startComplexSurveyActivity(nextLevelIndex);
			finish();
		} else {
			// Get the next level:
			TaalTikkerSingleton singleton = TaalTikkerSingleton
					.getInstance(this);
			TaalTikkerLevel nextLevel = singleton.getLevels().get(
					nextLevelIndex);

			// Re-create and start a new game:
			mLevel.setCurrentGame(null);
			initNewGame(nextLevel);
			mLevel.getCurrentGame().startGame();
		}
	}

	@Override
	public void onGameStatusFragStartNew() {
		mPauseBtnPushed = false;
		// Re-create and start a new game:
		if (mLevel.getCurrentGame() != null)
			mLevel.getCurrentGame().stopGame();
		// Unlike the pause-menu restart, this stops any existing game before replacing it.
		mLevel.setCurrentGame(null);
		initNewGame(mLevel);
		mLevel.getCurrentGame().startGame();
	}

	@Override
	public void onGameStatusFragStop() {
		finish();
	}

	/**************************
	 * STAR DIALOG METHODS
	 **************************/

	@Override
	public void onStarDialogDimiss() {
		// Look how many fragments are left on the back stack. If just one,
		// resume the game:
		FragmentManager fm = getSupportFragmentManager();
		// Resumes only when exactly one back-stack entry remains; with other fragments still
		// stacked the game stays paused.
		if (fm.getBackStackEntryCount() == 1) {
			mPauseBtnPushed = false;
			mLevel.getCurrentGame().resumeGame();
		}
	}

	/**************************
	 * TIM DIALOG METHODS
	 **************************/

	@Override
	public void onTimDialogDimiss() {
		// Look how many fragments are left on the back stack. If just one,
		// resume the game:
		FragmentManager fm = getSupportFragmentManager();
		// Same rule as the star dialog: the voice reminder only resumes the game when it leaves a
		// single back-stack entry.
		if (fm.getBackStackEntryCount() == 1) {
			mPauseBtnPushed = false;
			mLevel.getCurrentGame().resumeGame();
		}
	}

	/**************************
	 * SIMPLE SURVEY METHODS
	 **************************/
	private void startSimpleSurveyActivity() {
		// Started for result so onActivityResult can recognise SURVEYACT_REQ and save statistics
		// on success.
		Intent i = new Intent(this, SurveyActivity.class);
		startActivityForResult(i, SurveyActivity.SURVEYACT_REQ);
	}

	/**************************
	 * COMPLEX SURVEY METHODS
	 **************************/
	private void startComplexSurveyActivity(int level) {
		Intent i;
		// The first visit to the survey goes through the explanation screen; later visits open the
		// survey directly with key_for_start.
		if (SharedPrefsSingleton.getInstance(this).getSurveyFirstTimeComing()) {
			i = new Intent(this, SurveyExplanationActivity.class);
		} else {
			i = new Intent(this, SurveyActivity.class);
			i.putExtra("key_for_start", true);
		}
		i.putExtra("game_type", LevelSelectionActivity.GameType.Taaltikker);
		// Converts the 0-based level index back to a 1-based level number.
		i.putExtra("level_number", level + 1);
		startActivity(i);

	}

	// Some general methods to set up the games:
	private void initNewGame(TaalTikkerLevel level) {
		// Resets all per-game counters and flags, so a new game never inherits taps, reminders or
		// encouragement state from the previous one.
		mLivelyStart = 0;
		mLivelyEnd = 0;
		mBadnessStart = 0;
		mBadnessEnd = 0;
		mTimesTapped = 0;
		mLevel = level;
		mStopDuringPause = false;
		// A new game has no end survey behind it yet.
		mEndSurveyActFinished = false;
		mTimesShownVoicesReminder = 0;
		// Snapshots the level's stars and high score before play, for the improvement checks when
		// the game finishes.
		mPreviousStars = mLevel.getStars();
		mPreviousHighScore = mLevel.getScore();

		mNotFinishedYet = mLevel.getStars() < mLevel.getMaximumStars();
		mShownEncouragementCorrectOnce = false;
		mShownEncouragementWrongOnce = false;

		LogUtils.i(TAG, "Starting brand new game with level number: "
				+ mLevel.getNumber());
		// The lines after this read the game back through mLevel.getCurrentGame(), so
		// createGameForLevel must leave the new game on the level.
		TaalTikkerSingleton.getInstance(TaaltikkerGameActivity.this)
				.createGameForLevel(mLevel);
		mLevel.getCurrentGame().setOnUIGameListener(this);
		mLevel.setOnGameOpsListener(this);

		// Setup initial progress bar:
		mProgressBar.setMax((int) mLevel.getCurrentGame().getMaximumTime());
		// Shows the new game's elapsed time right away instead of waiting for the first timer
		// tick.
		setProgressBarValue(mLevel.getCurrentGame());

		// Set up current score and word:
		updateScoreAndWord();
	}

	/** Updates the current word and score. */
	private void updateScoreAndWord() {
		// Reads both values from the current game, so it shows whatever word the game has moved to
		// by the time it is called.
		mGivenWordView.setText(mLevel.getCurrentGame().getCurrentWord()
				.getRealWord());
		mScoreView.setText("" + mLevel.getCurrentGame().getScore());
	}

	
	@Override
	public String getGameStatName() {
		return "TaalTikker";
	}

	@Override
	public long getGameStatTime() {
		// Reports the game's maximum time, not the time actually played.
		return mLevel.getCurrentGame().getMaximumTime();
	}

	@Override
	public int getGameStatScore() {
		return mLevel.getCurrentGame().getScore();
	}

	@Override
	public float getGameStatLivelyScoreStart() {
		// The four mood values are read from shared preferences on every call.
		return SharedPrefsSingleton.getInstance(this).getLivelyStartVal();
	}

	@Override
	public float getGameStatLivelyScoreEnd() {
		return SharedPrefsSingleton.getInstance(this).getLivelyEndVal();

	}

	@Override
	public float getGameStatBadnessScoreStart() {
		return SharedPrefsSingleton.getInstance(this).getBadnessStartVal();

	}

	@Override
	public float getGameStatBadnessScoreEnd() {
		return SharedPrefsSingleton.getInstance(this).getBadnessEndVal();
	}

}
