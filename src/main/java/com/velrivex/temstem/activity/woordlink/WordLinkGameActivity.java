/*
 * Runs one word-link level. Two wheels hold the left and right word halves, and the check button
 * sends the selected pair to the current game. The game calls back here to update the popup,
 * score, timer and stars. The mPauseBtnPushed flag marks a pause started by a menu or dialog, so
 * the lifecycle methods leave that game alone until a resume path clears the flag. Finishing or
 * stopping the game, gaining stars and timed breaks each add a fragment, and the fragment
 * callbacks restart, advance or resume the game. From level 3 on, survey activities are launched,
 * and a completed survey saves the statistics and keeps onResume from touching the game.
 */
package com.velrivex.temstem.activity.woordlink;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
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
import com.velrivex.temstem.utils.LogUtils;
import com.velrivex.temstem.utils.StringUtils;
import com.velrivex.temstem.wordlink.WordLinkGame;
import com.velrivex.temstem.wordlink.WordLinkLevel;
import com.velrivex.temstem.wordlink.WordLinkSingleton;
import com.velrivex.temstem.wordlink.WordLinkWord;

import java.util.ArrayList;
import java.util.Set;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The game reports tries, state changes and timer ticks through OnUIGameListener. The level asks
 * for saving through OnSaveGameListener, the fragments report their buttons through their
 * listeners, and GameStatistics reads the getGameStat values at the end of the class.
 */
public class WordLinkGameActivity extends BugSenseHandlerActivity implements WordLinkGame.OnUIGameListener,
        WordLinkLevel.OnSaveGameListener, PauseFragment.PauseFragmentListener,
        GameStatusFragment.GameStatusFragListener, StarDialogFragment.StarDialogFragmentListener,
        SurveyTimFragment.SurveyTimFragmentListener, GameStatistics.GameStatisticsInterface {

    private static final String TAG = "WordLinkGameActivity";

    private RelativeLayout mBubbleBoxRelativeLayout;
    private AvenirTextView mBubbleBoxText;
    /**
     * True from the moment the show animator actually starts until the hide animator ends; while
     * it is true, a new popup only swaps the bubble's text and background.
     */
    private boolean isAnimating = false;

    /**
     * Read from the "level_number" intent extra, defaulting to 1, and used once in onCreate to
     * pick the level.
     */
    private int mCurrentLvlNumber;
    private TextView mTimeView, mScoreView;

    private WheelView mLeftWheel;
    private WheelView mRightWheel;

    private ArrayWheelAdapter<String> mLeftAdapter, mRightAdapter;

    /**
     * Cached list copies of the game's word sets; initNewGame nulls them so the next getter call
     * rebuilds them from the new game.
     */
    private ArrayList<String> mLeftWords;
    private ArrayList<String> mRightWords;

    private WordLinkLevel mLevel;

    private SaveGameTask mSaveGameTask;

    /*stats for logging*/
    private long mTime;
    /**
     * Last elapsed time and score, recorded in onTriedWord and onTimerTick, reset to 0 by
     * initNewGame, and returned to GameStatistics.
     */
    private int mScore;

    /**
     * Compared in onTimerTick against the difference between two readings of the game's elapsed
     * time.
     */
    private static final long TIME_BETWEEN_BREAKS = 30 * 1000; // 30 seconds
    /**
     * The game's elapsed time when the break fragment last appeared or the activity last resumed,
     * so a break needs the full interval to pass after each of those.
     */
    private long mElapsedTimeSinceAppeared;

    /**
     * Star count when the game began, raised in onTriedWord whenever a star dialog is shown, so
     * each new star count produces at most one dialog.
     */
    private int mPrevStars;
    /**
     * Fastest time recorded before this game; a value of 0 or less is read as the level never
     * having been finished.
     */
    private long mPrevFastestTime;

    private Timer mTimer;

    /**
     * Set only by onActivityResult for a completed simple survey; while true, onResume skips all
     * game state handling.
     */
    private boolean mEndSurveyActFinished;
    /**
     * True while the game is paused by a menu, dialog or fragment; onPause, onStop and onResume
     * then leave the game alone.
     */
    private boolean mPauseBtnPushed;

    // keep track of whether encouragement for correct and wrong tries has been showed once
    private boolean mShowEncouragementCorrectOnce;

    /**
     * Neither flag is reset anywhere shown, so after the first encouragement of each kind only the
     * random one-in-four chance brings it back, even across new games.
     */
    private boolean mShowEncouragementWrongOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_wordlink);

        mCurrentLvlNumber = getIntent().getIntExtra("level_number", 1);

        mTimeView = (TextView) findViewById(R.id.tv_time);
        mScoreView = (TextView) findViewById(R.id.tv_score);

        mLeftWheel = (WheelView) findViewById(R.id.word_l);
        mRightWheel = (WheelView) findViewById(R.id.word_r);

        // create check button
        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before a game exists is ignored; the adapters are set later in onCreate
                // but before any click can arrive.
                if (mLevel != null && mLevel.getCurrentGame() != null) {
                    // get left & right selected word
                    String left = (String) mLeftAdapter.getItemText(mLeftWheel.getCurrentItem());
                    String right = (String) mRightAdapter.getItemText(mRightWheel.getCurrentItem());
                    // try word
                    mLevel.getCurrentGame().tryWord(left, right);
                }
            }
        });
        findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPauseBtnPushed = true;
                showPauseMenu();
            }
        });
        // get level to play
        WordLinkLevel level = WordLinkSingleton.getInstance(this).getLevel(mCurrentLvlNumber);
        // initialize game
        initNewGame(level);

        // create adapters
        mLeftAdapter = new ArrayWheelAdapter<String>(this, getmLeftWords());
        mLeftWheel.setViewAdapter(mLeftAdapter);
        mRightAdapter = new ArrayWheelAdapter<String>(this, getmRightWords());
        mRightWheel.setViewAdapter(mRightAdapter);

        mBubbleBoxRelativeLayout = (RelativeLayout) findViewById(R.id.bubbleBox);
        mBubbleBoxText = (AvenirTextView) findViewById(R.id.bubbleBox_text);

        // initNewGame already cleared mEndSurveyActFinished; the pause flag starts false so the
        // first onResume starts or resumes the game.
        mEndSurveyActFinished = false;
        mPauseBtnPushed = false;

    }

    /**
     * Back opens the pause menu only while the game is running; in every other state the press is
     * swallowed, because super is never called.
     */
    public void onBackPressed() {
        if (mLevel.getCurrentGame().getState() == WordLinkGame.GameState.RUNNING) {
            mPauseBtnPushed = true;
            showPauseMenu();
        }
    }

    /**
     * The text is padded with a blank line above and below, and the background shows right or
     * wrong. If a popup is already animating, only the text and background change, and the running
     * hide keeps its schedule.
     */
    private void animatePopupIn(boolean isGuessCorrect, String text) {

        // add text
        mBubbleBoxText.setText("\n" + text + "\n");
        if (isGuessCorrect) {
            mBubbleBoxText.setBackgroundResource(R.drawable.popuptrueyellow_left0_top14);
        } else {
            mBubbleBoxText.setBackgroundResource(R.drawable.popupfalse_left0_top14);
        }
        if (!isAnimating) {
            // The hide animation runs from 0.6 alpha and full scale down to nothing, using the
            // default duration.
            PropertyValuesHolder hideAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.6f, 0f);
            PropertyValuesHolder hideScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f);
            PropertyValuesHolder hideScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f);
            final ObjectAnimator hideAnimator = ObjectAnimator.ofPropertyValuesHolder(mBubbleBoxRelativeLayout,
                    hideAlpha, hideScaleX, hideScaleY);
            // Timeline of one popup: the show waits 300 ms and grows for 300 ms, then the hide
            // waits 2000 ms before shrinking, so the bubble stays fully shown for about 2.6 s
            // after the call.
            hideAnimator.setStartDelay(2000);
            hideAnimator.addListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isAnimating = false;
                            // Alpha is forced to 0 so the bubble stays hidden, and clearing
                            // isAnimating lets the next popup animate again.
                            mBubbleBoxRelativeLayout.setAlpha(0f);

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
            PropertyValuesHolder showAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 0.6f);
            PropertyValuesHolder showScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
            PropertyValuesHolder showScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
            ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(mBubbleBoxRelativeLayout,
                    showAlpha, showScaleX, showScaleY);
            showAnimator.setStartDelay(300);
            showAnimator.setDuration(300);
            showAnimator.addListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            isAnimating = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The hide animator is built before the show animator so it can be
                            // captured here and chained after the bubble settles at 0.6 alpha.
                            mBubbleBoxRelativeLayout.setAlpha(0.6f);
                            hideAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
            showAnimator.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is never inflated, and together with onKeyDown swallowing the menu key, this
        // means no options menu appears.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SURVEYACT_REQ is the request code used by startSimpleSurveyActivity, and
        // SURVEYACT_RES_OK marks the survey as completed.
        mEndSurveyActFinished = ((requestCode == SurveyActivity.SURVEYACT_REQ)
                && (resultCode == SurveyActivity.SURVEYACT_RES_OK));

        // Statistics are written only after a completed survey, not for any other result.
        if (mEndSurveyActFinished) {
            StatisticsSingleton.getInstance(this).saveStatistics(this);
        }

        LogUtils.d(TAG, "mEndSurveyActFinished set to:" + mEndSurveyActFinished);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The score shows as "score/max", for example "3/10".
        mScoreView.setText(mLevel.getCurrentGame().getScore() + "/"
                + mLevel.getCurrentGame().getMaxScore());
        // Restarts the break interval from the current elapsed time, so returning to the screen
        // never triggers an immediate break.
        mElapsedTimeSinceAppeared = mLevel.getCurrentGame().getElapsedTime();
        if (!mEndSurveyActFinished) {
            switch (mLevel.getCurrentGame().getState()) {
                // A fresh game loads the wheels and starts through startCurrentGame.
                case CREATED:
                    // start game
                    startCurrentGame();
                    break;
                // A pause caused only by onPause resumes by itself; a pause from the menu or a
                // dialog stays in place under its fragment.
                case PAUSED:
                    if (!mPauseBtnPushed) {
                        mLevel.getCurrentGame().resumeGame();
                    }
                    break;
                // A game stopped in onStop comes back behind the pause menu instead of running
                // again, once: from then on it is a pause from the UI, as after the pause button.
                case STOPPED:
                    if (!mPauseBtnPushed) {
                        mPauseBtnPushed = true;
                        // show pause menu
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

        // When the activity is finishing, the game is neither paused nor stopped here.
        if (!isFinishing()) {
            if (!mPauseBtnPushed) {
                mLevel.getCurrentGame().pauseGame();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            // A stopped game later reaches the STOPPED case in onResume, and onSaveGame does not
            // save it while it is stopped.
            if (!mPauseBtnPushed) {
                mLevel.getCurrentGame().stopGame();
            }
        }
    }

    @Override
    public void onGameStateChange(WordLinkGame.GameState state) {
        // Only FINISHED is handled; other state changes are ignored here.
        if (state == WordLinkGame.GameState.FINISHED) {
            // levelFinishedFirstTime is true when the previous fastest time is 0 or less, for
            // example 0. hasImprovedScore is true when the new fastest time is lower, for example
            // 45000 against 60000.
            boolean levelFinishedFirstTime = (mPrevFastestTime <= 0);
            boolean hasImprovedScore = (mLevel.getFastestTime() < mPrevFastestTime);
            String scoreMsg = EncouragementProvider
                    .getInstance(getApplicationContext()).endOfWordLinkLevelEncouragement(
                            levelFinishedFirstTime, hasImprovedScore, mLevel.getLvlNumber());
            // The flag is set before pausing so that leaving for the survey does not pause or stop
            // the game again, and returning does not resume it.
            mPauseBtnPushed = true;
            mLevel.getCurrentGame().pauseGame();

            // The fragment that receives this listener runs it once its activity exists; from
            // level 3 on it opens the simple survey, whose result arrives in onActivityResult.
            ActivityCreatedListener l = new ActivityCreatedListener() {
                @Override
                public void onFragActivityCreated() {
                    // show survey from level 3 on
                    if (mLevel.getLvlNumber() >= 3) {
                        startSimpleSurveyActivity();
                    }
                }
            };
            // With 1 or 2 previous stars, the status fragment gets no listener, and the star
            // dialog added on top carries the survey listener. With 0 or 3 previous stars, no star
            // dialog is added and the status fragment carries it.
            if ((mPrevStars > 0) && (mPrevStars < 3)) {
                GameStatusFragment.addFragment(this, LevelSelectionActivity.GameType.WoordLink, scoreMsg,
                        levelFinishedFirstTime, mLevel.getCurrentGame().getScore(),
                        mLevel.getCurrentGame().getMaxScore(), mLevel.getCurrentGame()
                        .getElapsedTime(), mLevel.getStars(), null);
                String starMsg = EncouragementProvider.getInstance(getApplicationContext())
                                .starsEarnedForWordLinkEncouragement(
                                        mLevel.getStars(), mLevel.getMaxStars(),
                                        mLevel.getLvlNumber());
                StarDialogFragment.addFragment(this, LevelSelectionActivity.GameType.WoordLink, starMsg, l);
            } else {
                GameStatusFragment.addFragment(this, LevelSelectionActivity.GameType.WoordLink, scoreMsg,
                        levelFinishedFirstTime,
                        mLevel.getCurrentGame().getScore(),
                        mLevel.getCurrentGame().getMaxScore(),
                        mLevel.getCurrentGame().getElapsedTime(), mLevel.getStars(), l);
            }
        }
    }

    @Override
    public void onTriedWord(WordLinkGame game, WordLinkWord word, boolean wasCorrectTry) {
        // Snapshot for the statistics getters, taken before the popup text is chosen.
        mTime = mLevel.getCurrentGame().getElapsedTime();
        mScore = mLevel.getCurrentGame().getScore();
        String text = null;
        // Math.random() times 4 truncates to 0, 1, 2 or 3, so this is true about one time in four.
        boolean showEncouragementAgain = ((int) (Math.random() * 4) == 0);

        if (wasCorrectTry) {

            // check if encouragement for correct tries have been showed yet
            if (!mShowEncouragementCorrectOnce || showEncouragementAgain) {

                // set bool that encouragement for correct tries have been showed once
                mShowEncouragementCorrectOnce = true;

                text = EncouragementProvider.getInstance(getApplicationContext())
                        .randomCorrectTryEncouragement();
            } else {
                // After the first correct encouragement, about three of four correct tries show
                // only a check mark.
                text = "\u2713";
            }

        } else {
            // A wrong try that still returns a word means the pair was already found.
            if (word != null) {
                text = getResources().getString(R.string.word_already_found);
            } else {

                // check if encouragement for wrong tries have been showed yet
                if (!mShowEncouragementWrongOnce || showEncouragementAgain) {

                    // set bool that encouragement for wrong tries have been showed once
                    mShowEncouragementWrongOnce = true;

                    text = EncouragementProvider.getInstance(getApplicationContext())
                            .randomWrongTryEncouragement();
                } else {
                    text = "\u2717";
                }
            }

        }

        // A half is removed from its wheel only when the game no longer lists it, so a half shared
        // with another pair still to be found stays. A correct try relies on word being non-null.
        if (wasCorrectTry) {
            // remove words that are no longer left in the game
            Set<String> left = game.getLeftWords();
            if (!left.contains(word.getLeft())) {
                mLeftAdapter.removeItem(word.getLeft());
            }
            Set<String> right = game.getRightWords();
            if (!right.contains(word.getRight())) {
                mRightAdapter.removeItem(word.getRight());
            }
        }
        mScoreView.setText(mLevel.getCurrentGame().getScore() + "/"
                + mLevel.getCurrentGame().getMaxScore());
        // A star dialog appears mid-game only when the stars rise below the maximum. Example: with
        // a maximum of 3, going from 1 to 2 stars shows it and sets mPrevStars to 2; reaching 3
        // shows none here, so mPrevStars stays below 3 for the end-of-level path in
        // onGameStateChange.
        if ((mLevel.getStars() > mPrevStars) && (mLevel.getStars() != mLevel.getMaxStars())) {
            mPauseBtnPushed = true;
            mLevel.getCurrentGame().pauseGame();
            mPrevStars = mLevel.getStars();
            String msg = EncouragementProvider.getInstance(this).starsEarnedForWordLinkEncouragement(
                    mLevel.getStars(), mLevel.getMaxStars(), mLevel.getLvlNumber());
            StarDialogFragment.addFragment(this, LevelSelectionActivity.GameType.WoordLink, msg, null);
        }
        // The popup always runs last, after the wheels, score and any star dialog are updated.
        animatePopupIn(wasCorrectTry, text);

    }

    @Override
    public void onTimerTick(long time) {
        mTime = time;
        // The second argument passed to StringUtils.getTimerString is true.
        mTimeView.setText(StringUtils.getTimerString(time, true));

        // check if it is time for a break by checking if it has been more than 30 seconds
        // since the break screen last appeared
        if (mLevel.getLvlNumber() >= 3) {
            // Example: if the last break was at an elapsed time of 10000 and the game now reports
            // 40001, the difference of 30001 exceeds 30000, so a break is shown.
            if ((mLevel.getCurrentGame().getElapsedTime() - mElapsedTimeSinceAppeared) > TIME_BETWEEN_BREAKS) {

                // The flag is set before pausing so the lifecycle methods leave the game alone;
                // onTimDialogDimiss clears it and resumes.
                mPauseBtnPushed = true;
                mLevel.getCurrentGame().pauseKillGame();
                SurveyTimFragment.addFragment(this);
                // Restarts the break interval from this moment.
                mElapsedTimeSinceAppeared = mLevel.getCurrentGame().getElapsedTime();
            }
        }
    }

    @Override
    public void onSaveGame() {
        // a stopped game is not saved
        if ((mLevel.getCurrentGame().getState() != WordLinkGame.GameState.STOPPED)) {
            WordLinkSingleton.getInstance(this).save();
        }

    }

    /**
     * Resets the per-game statistics and takes a snapshot of the level's stars and fastest time.
     * The level's current game is reused only when it is PAUSED or STOPPED; otherwise the
     * singleton creates a new one. Callers that want a fresh game set the current game to null
     * first.
     */
    private void initNewGame(WordLinkLevel level) {
        mTime = 0;
        mScore = 0;
        mPrevStars = level.getStars();
        mPrevFastestTime = level.getFastestTime();
        mElapsedTimeSinceAppeared = 0L;
        // A new game has no end survey behind it yet.
        mEndSurveyActFinished = false;
        // create game
        mLevel = level;
        if ((level.getCurrentGame() == null)
                || ((level.getCurrentGame().getState() != WordLinkGame.GameState.PAUSED) && (level
                .getCurrentGame().getState() != WordLinkGame.GameState.STOPPED))) {
            WordLinkSingleton.getInstance(this).createGame(mLevel);
        }
        // set as listener
        mLevel.getCurrentGame().setOnUIGameListener(this);
        mLevel.setOnSaveGameListener(this);

        // Clearing the caches makes the next getter call copy the new game's words.
        mLeftWords = null;
        mRightWords = null;

        // update score
        mScoreView.setText(mLevel.getCurrentGame().getScore() + "/"
                + mLevel.getCurrentGame().getMaxScore());
    }

    /**
     * The list is rebuilt from the game's left word set only when it is null or empty, so its
     * order follows the set's iteration order. Without a level and game it returns whatever is
     * cached, which may be null.
     */
    public ArrayList<String> getmLeftWords() {
        if ((mLevel != null) && (mLevel.getCurrentGame() != null)) {
            if ((mLeftWords == null) || (mLeftWords.size() < 1)) {
                mLeftWords = new ArrayList<String>(mLevel.getCurrentGame().getLeftWords());
            }
        }
        return mLeftWords;
    }

    /**
     * Works the same way as getmLeftWords, but for the right halves.
     */
    public ArrayList<String> getmRightWords() {
        if ((mLevel != null) && (mLevel.getCurrentGame() != null)) {
            if ((mRightWords == null) || (mRightWords.size() < 1)) {
                mRightWords = new ArrayList<String>(mLevel.getCurrentGame().getRightWords());
            }
        }
        return mRightWords;
    }

    /**
     * Every caller shown sets mPauseBtnPushed before calling this, so the game stays paused under
     * the fragment.
     */
    public void showPauseMenu() {
        mLevel.getCurrentGame().pauseGame();
        PauseFragment.addFragment(this, LevelSelectionActivity.GameType.WoordLink);
    }

    @Override
    public void onPauseMenuResumeClicked() {
        // Clearing the flag lets onPause and onStop handle the game again.
        mPauseBtnPushed = false;
        // resume game
        mLevel.getCurrentGame().resumeGame();
    }

    @Override
    public void onPauseMenuStopClicked() {
        // The survey starts only from level 3, as at the end of a game.
        ActivityCreatedListener l = new ActivityCreatedListener() {
            @Override
            public void onFragActivityCreated() {
                // show survey from level 3 on
                if (mLevel.getLvlNumber() >= 3) {
                    startSimpleSurveyActivity();
                }
            }
        };

        final String msg = EncouragementProvider.getInstance(this)
                .pausedWordLinkLevelEncouragement(mLevel.getLvlNumber());

        // The game stays paused and the flag stays set, so the lifecycle leaves the game alone
        // while the status fragment is open.
        GameStatusFragment.addFragment(this, LevelSelectionActivity.GameType.WoordLink, msg,
                false, mLevel.getCurrentGame().getScore(),
                mLevel.getCurrentGame().getMaxScore(),
                mLevel.getCurrentGame().getElapsedTime(), mLevel.getStars(), l);

    }

    @Override
    public void onPauseMenuStartNewClicked() {
        // Setting the current game to null makes initNewGame create a new one on the same level,
        // and startCurrentGame reloads the wheels.
        mPauseBtnPushed = false;

        // clean up
        mLevel.setCurrentGame(null);
        // create new game
        initNewGame(mLevel);
        // start game
        startCurrentGame();
    }

    @Override
    public void onGameStatusFragGoToNextLevel() {
        mPauseBtnPushed = false;

        //load next level if available
        int currentLevel = mLevel.getLvlNumber();
        // newLvl is the level number, or one less when that number equals the size of the level
        // list. Example: level 2 of 5 gives 2, and level 5 of 5 gives 4.
        int newLvl = (mLevel.getLvlNumber() == WordLinkSingleton.getInstance(this)
                .getLevels().size()) ? mLevel.getLvlNumber() - 1 : mLevel.getLvlNumber();
        // From level 2 on, the complex survey takes over and this activity finishes. Only level 1
        // uses newLvl as a list index to load another level here.
        if (currentLevel >= 2) {
            startComplexSurveyActivity(newLvl);
            finish();
        } else {
            WordLinkLevel nextLevel = WordLinkSingleton.getInstance(this).getLevels()
                    .get(newLvl);
            // clean up
            mLevel.setCurrentGame(null);
            // create new game
            initNewGame(nextLevel);
            // start game
            startCurrentGame();
        }
    }

    /**
     * The adapters are checked for null because this can run before onCreate has built them; the
     * data lists come from the getters, which rebuild after initNewGame.
     */
    private void startCurrentGame() {
        if (mLeftAdapter != null) {
            mLeftAdapter.setDataList(getmLeftWords());
            mLeftAdapter.notifyDataSetChange();
        }
        if (mRightAdapter != null) {
            mRightAdapter.setDataList(getmRightWords());
            mRightAdapter.notifyDataSetChange();
        }
        mLevel.getCurrentGame().startGame();
    }

    @Override
    public void onGameStatusFragStartNew() {
        // Follows the same sequence as onPauseMenuStartNewClicked.
        mPauseBtnPushed = false;
        mLevel.setCurrentGame(null);
        initNewGame(mLevel);
        startCurrentGame();
    }

    @Override
    public void onGameStatusFragStop() {
        finish();
    }

    @Override
    public void onStarDialogDimiss() {

        // only resume game if we're not below the pause fragment (in which case the
        // decided not to continue)

        FragmentManager fm = getSupportFragmentManager();

        // A count of exactly 1 means the star dialog was the only entry on the back stack; with
        // more entries, the game stays paused and the flag stays set.
        if (fm.getBackStackEntryCount() == 1) {
            mPauseBtnPushed = false;
            mLevel.getCurrentGame().resumeGame();

        }
    }

    @Override
    public void onTimDialogDimiss() {

        // only resume game if we're not below the pause fragment (in which case the
        // decided not to continue)

        FragmentManager fm = getSupportFragmentManager();

        // Uses the same back stack check as onStarDialogDimiss, here for the break fragment added
        // in onTimerTick.
        if (fm.getBackStackEntryCount() == 1) {
            mPauseBtnPushed = false;
            mLevel.getCurrentGame().resumeGame();

        }
    }

    private void startSimpleSurveyActivity() {
        // start survey
        Intent i = new Intent(this, SurveyActivity.class);
        // The request code is matched in onActivityResult.
        startActivityForResult(i, SurveyActivity.SURVEYACT_REQ);
    }

    private void startComplexSurveyActivity(int newLvlNumber) {
        // start survey
        Intent i;
        // The first survey visit goes through the explanation screen; later visits open the survey
        // directly, with "key_for_start" set.
        if (SharedPrefsSingleton.getInstance(this).getSurveyFirstTimeComing()) {
            i = new Intent(this, SurveyExplanationActivity.class);
        } else {
            i = new Intent(this, SurveyActivity.class);
            i.putExtra("key_for_start", true);
        }
        i.putExtra("game_type", LevelSelectionActivity.GameType.WoordLink);
        // The number passed is newLvlNumber + 1; for example, a newLvl of 2 from
        // onGameStatusFragGoToNextLevel sends 3.
        i.putExtra("level_number", newLvlNumber + 1);
        startActivity(i);
    }

    @Override
    public String getGameStatName() {
        return "Woordlink";
    }

    @Override
    public long getGameStatTime() {
        return mTime;
    }

    @Override
    public int getGameStatScore() {
        return mScore;
    }

    @Override
    public float getGameStatLivelyScoreStart() {
        // The lively and badness values are read from shared preferences on every call, not from
        // this activity's state.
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
