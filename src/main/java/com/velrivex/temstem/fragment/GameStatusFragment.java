/*
 * Shows the end-of-round result screen for either game type and reports the player's choice to the
 * hosting activity. Values travel from addFragment through newInstance into the argument Bundle.
 * They are read back in onActivityCreated and drive one of two config methods, which set the
 * labels, colors, score text and stars. The start and stop buttons close the screen and then call
 * the listener. addFragment sets that listener only when the activity implements the interface.
 * Because listeners live in fields rather than in the Bundle, each call on them is null-checked.
 */
package com.velrivex.temstem.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrivex.temstem.ActivityCreatedListener;
import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;
import com.velrivex.temstem.utils.StringUtils;

public class GameStatusFragment extends Fragment {

    /**
     * Callbacks to the host: the start button leads to either the next-level call or the start-new
     * call, and the stop button leads to the stop call.
     */
    public interface GameStatusFragListener {

        public void onGameStatusFragGoToNextLevel();
        public void onGameStatusFragStop();

        public void onGameStatusFragStartNew();
    }

    /**
     * Bundle keys must match between newInstance and onActivityCreated; a missing key reads back
     * as null, false or zero.
     */
    private static final String ARG_GAMETYPE = "gameType";
    private static final String ARG_MSG = "msg";
    private static final String ARG_FIRST_TIME = "firstTimePlaying";
    private static final String ARG_SCORE = "score";
    private static final String ARG_MAX_SCORE = "maxScore";
    private static final String ARG_ELAPSED_TIME = "elapsedTime";
    private static final String ARG_STARS = "stars";

    private GameType mGameType;
    private String mMsg;
    private boolean mFirstTime;
    private int mScore;
    private int mMaxScore;
    private long mElapsedTime;
    private int mStars;

    private GameStatusFragListener gameStatusFragListener;

    /**
     * Optional hook, called at the end of onActivityCreated after both buttons have their click
     * handlers.
     */
    private ActivityCreatedListener activityCreatedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_score, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() is null and these reads throw.
        mGameType = (GameType) getArguments().getSerializable(ARG_GAMETYPE);
        mFirstTime = getArguments().getBoolean(ARG_FIRST_TIME);
        mMsg = getArguments().getString(ARG_MSG);
        mScore = getArguments().getInt(ARG_SCORE);
        mMaxScore = getArguments().getInt(ARG_MAX_SCORE);
        mElapsedTime = getArguments().getLong(ARG_ELAPSED_TIME);
        mStars = getArguments().getInt(ARG_STARS);

        // Any type other than Taaltikker, null included, takes the Wordlink branch.
        if(mGameType == GameType.Taaltikker) {
            configTaalTikker();
        } else {
            configWordlink();
        }

        // For Wordlink the start button is visible only when score reached maxScore, so a Wordlink
        // tap here comes with score >= maxScore. For example, Taaltikker with 2 stars goes to
        // start-new.
        getView().findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack entry that addFragment pushed, before the listener runs.
                popFragment();

                // wordlink's first time or taal tikker got three stars
                if ((mGameType == GameType.WoordLink && mFirstTime) ||
                        (mGameType == GameType.Taaltikker && mStars == 3)) {
                    if(gameStatusFragListener != null) gameStatusFragListener.onGameStatusFragGoToNextLevel();
                }
                // starting a new game
                else {
                    if(gameStatusFragListener != null) gameStatusFragListener.onGameStatusFragStartNew();
                }

                // Detaching the handler after the first tap keeps a second tap from calling the
                // host again while the view is still on screen.
                getView().findViewById(R.id.btn_start).setOnClickListener(null);
            }
        });

        getView().findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the start button, this removes the fragment in its own transaction with a
                // scale animation instead of popping the back stack entry.
                removeFragment();

                if(gameStatusFragListener != null) gameStatusFragListener.onGameStatusFragStop();

                getView().findViewById(R.id.btn_stop).setOnClickListener(null);
            }
        });

        if(activityCreatedListener != null) {
            activityCreatedListener.onFragActivityCreated();
        }
    }

    /**
     * Taaltikker uses blue styling and shows the score as a plain number, so 42 becomes "42". The
     * start button reads continue only with exactly 3 stars, and start new otherwise.
     */
    private void configTaalTikker() {
        TextView btnStart = (TextView) getView().findViewById(R.id.btn_start);
        TextView btnStop = (TextView) getView().findViewById(R.id.btn_stop);
        btnStart.setBackgroundResource(R.drawable.states_btn_rounded_blue);
        btnStop.setBackgroundResource(R.drawable.states_btn_rounded_blue);
        if (mStars == 3) {
            btnStart.setText(getResources().getString(R.string.btn_continue));
            btnStop.setText(getResources().getString(R.string.stop));
        } else {
            btnStart.setText(getResources().getString(R.string.start_new));
            btnStop.setText(getResources().getString(R.string.stop));
        }
        ((TextView)getView().findViewById(R.id.score)).setText(""+mScore);
        ((ImageView)getView().findViewById(R.id.line_image)).setImageResource(R.drawable.bg_repeat_zz_blue_underline);
        ((RatingBar)getView().findViewById(R.id.level_rating_bar)).setRating(mStars);
        ((TextView)getView().findViewById(R.id.tv_message)).setText(mMsg);
    }

    private void configWordlink() {
        TextView btnStart = (TextView) getView().findViewById(R.id.btn_start);
        TextView btnStop = (TextView) getView().findViewById(R.id.btn_stop);
        // Below the target, for example score 7 of maxScore 10, the start button is hidden and
        // stop reads OK, leaving stop as the only way out. At or above the target, first-time play
        // offers continue.
        if (mScore < mMaxScore) {
            btnStart.setVisibility(View.GONE);
            btnStop.setText(getResources().getString(R.string.btn_ok));
        } else {
            if (mFirstTime) {
                btnStart.setText(getResources().getString(R.string.btn_continue));
                btnStop.setText(getResources().getString(R.string.stop));
            } else {
                btnStart.setText(getResources().getString(R.string.start_new));
                btnStop.setText(getResources().getString(R.string.stop));
            }
        }
        // Yellow styling for both buttons. The score slot then shows the elapsed time, formatted
        // by StringUtils.getTimerString, rather than the score.
        btnStart.setBackgroundResource(R.drawable.states_btn_rounded_yellow);
        btnStop.setBackgroundResource(R.drawable.states_btn_rounded_yellow);

        ((TextView)getView().findViewById(R.id.score)).setText(StringUtils.getTimerString(mElapsedTime));
        ((RatingBar)getView().findViewById(R.id.level_rating_bar)).setRating(mStars);
        ((ImageView)getView().findViewById(R.id.line_image)).setImageResource(R.drawable.bg_repeat_zz_yellow_underline);

        ((TextView)getView().findViewById(R.id.tv_message)).setText(mMsg);
    }

    /**
     * Packs every value into the argument Bundle so it is kept when the system recreates the
     * fragment; the listeners are not included.
     */
    public static GameStatusFragment newInstance(GameType gameType, String msg, boolean firstTimePlaying,
                                            int score, int maxScore, long elapsedTime, int stars) {

        GameStatusFragment fragment = new GameStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAMETYPE, gameType);
        args.putString(ARG_MSG, msg);
        args.putBoolean(ARG_FIRST_TIME, firstTimePlaying);
        args.putInt(ARG_SCORE, score);
        args.putInt(ARG_MAX_SCORE, maxScore);
        args.putLong(ARG_ELAPSED_TIME, elapsedTime);
        args.putInt(ARG_STARS, stars);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addFragment(ActionBarActivity activity, GameType gameType, String msg, boolean firstTimePlaying,
                                   int score, int maxScore, long elapsedTime, int stars, ActivityCreatedListener listener) {

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);

        // Does nothing if the container already holds a GameStatusFragment, so a second call while
        // it is shown drops the new values.
        if (f == null || !(f instanceof GameStatusFragment)) {

            f = newInstance(gameType, msg, firstTimePlaying, score, maxScore, elapsedTime, stars);

            // The created-listener is attached only inside this check, so it is ignored when the
            // activity does not implement GameStatusFragListener.
            if (activity instanceof GameStatusFragListener) {
                ((GameStatusFragment) f).setGameStatusFragListener((GameStatusFragListener) activity);
                if(listener != null) {
                    ((GameStatusFragment) f).setActivityCreatedListener(listener);
                }
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            ft.replace(R.id.fragment_container, f);
            // The back stack entry lets popFragment or the back key undo the replace and restore
            // the previous fragment.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void popFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    private void removeFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.scale_in, R.anim.hold);
        ft.remove(this);
        ft.commit();
    }

    public void setGameStatusFragListener (GameStatusFragListener gameStatusFragListener) {
        this.gameStatusFragListener = gameStatusFragListener;
    }

    public void setActivityCreatedListener( ActivityCreatedListener activityCreatedListener) {
        this.activityCreatedListener = activityCreatedListener;
    }

}
