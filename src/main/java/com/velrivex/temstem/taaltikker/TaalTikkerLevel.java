/*
 * Tracks one level's progress across games: its best score, the stars earned, and counts of plays
 * and score improvements since the last star. createGame builds a game with the level's time limit
 * and registers the level as that game's listener. Each later state change reaches onStateChanged.
 * It counts finished or stopped plays, keeps a better score, and has the ops listener update
 * syllables. It then recomputes stars for paused or finished games and asks the ops listener to
 * save. An ops listener must be set before the game changes state.
 */
package com.velrivex.temstem.taaltikker;

import com.velrivex.temstem.GameLevelInfoInterface;
import com.velrivex.temstem.taaltikker.TaalTikkerGame.GameState;
import com.velrivex.temstem.taaltikker.TaalTikkerGame.OnGameListener;
import com.velrivex.temstem.utils.LogUtils;

import java.util.ArrayList;

public class TaalTikkerLevel implements OnGameListener, GameLevelInfoInterface{

    private final static transient String TAG = "TaalTikerLevel";

    /**
     * Plays needed for the next star; STAR_IMPROVED_SCORE is the number of score improvements that
     * can also earn a star from the first star on.
     */
    private final static transient int STARS_TIMES_PLAYED = 5;
    private final static transient int STAR_IMPROVED_SCORE = 2;

    private int lvlNumber;
    private int stars;
    private int score;
    private int timesPlayed;
    private int maximumStars;
    private int timesImprovedScore;
    private TaalTikkerGame currentGame;

    private transient OnGameOpsListener onGameOpsListener;

    public interface OnGameOpsListener{
        public void onUpdateSyllables();
        public void onSaveGame();
    }

    /**
     * Level 0 is refused with a warning, leaving lvlNumber and maximumStars at 0.
     */
    public TaalTikkerLevel(int lvlNumber) {
        if(lvlNumber == 0){
            LogUtils.w(TAG, "Level zero is not available. Your princess is in another castle. Level will not be initialized.");
            return;
        }
        this.lvlNumber = lvlNumber;
        this.maximumStars = 3;
    }

    /**
     * Restores saved progress without registering this level as the game's listener, and
     * setCurrentGame does not register it either.
     */
    public TaalTikkerLevel(int lvlNumber, int score, int stars, int maximumStars,
                           int timesPlayed, int timesImprovedScore, TaalTikkerGame game) {
        this.lvlNumber = lvlNumber;
        this.score = score;
        this.stars = stars;
        this.maximumStars = maximumStars;
        this.timesPlayed = timesPlayed;
        this.timesImprovedScore = timesImprovedScore;
        this.currentGame = game;
    }

    public void createGame(ArrayList<TaalTikkerWordSet> wordSets) {
        long maxTime = maximumTime(lvlNumber);
        // The game's CREATED change happens inside its constructor, before this listener is
        // attached, so the level only hears later changes.
        currentGame = new TaalTikkerGame(wordSets, maxTime);
        currentGame.setOnGameListener(this);
    }

    @Override
    public void onStateChanged(TaalTikkerGame game, GameState state) {
        // Ignores events from any game other than the current one, compared by identity.
        if(game != currentGame){
            LogUtils.w(TAG, "Given Game is different from current game.");
            return;
        }

        // Only ends of play count. With a best of 10, a game ending at 14 sets score to 14 and
        // raises both counters by one; RUNNING and PAUSED change neither.
        if(state == GameState.FINISHED || state == GameState.STOPPED){
            timesPlayed++;
            if(currentGame.getScore() > score){
                score = currentGame.getScore();
                timesImprovedScore++;
            }
        }
        LogUtils.d(TAG, "onGameOpsListener:"+onGameOpsListener);
        // Every state change, pauses included, reaches the ops listener, so it must be set first
        // or this throws.
        if(onGameOpsListener == null){
            throw new IllegalArgumentException("You must set the OnGameOpsListener, before trying to save the game.");
        }

        onGameOpsListener.onUpdateSyllables();

        // Runs after the counters above, so a FINISHED game's own play already counts toward its
        // star.
        saveStatistics(state);

        if(onGameOpsListener == null){
            throw new IllegalArgumentException("You must set the OnGameOpsListener, before trying to save the game.");
        }

        onGameOpsListener.onSaveGame();
    }

    @Override
    public void onTriedSyllables(int syllables, boolean correct) {

    }

    private long maximumTime(int lvlNumber) {
        // Levels 4, 5 and 6 get 90000, 120000 and 150000; every other level, such as 2 or 7, keeps
        // 60000.
        long time = 60 * 1000; //Default
        switch (lvlNumber) {
            case 4:
                time = 90 * 1000;
                break;
            case 5:
                time = 120 * 1000;
                break;
            case 6:
                time = 150 * 1000;
                break;
        }
        return time;
    }

    private void saveStatistics(GameState state) {
        switch(state){
            // PAUSED also recomputes stars, while a STOPPED play is only counted in onStateChanged
            // and waits for a later pause or finish.
            case PAUSED:
                calculateStars();
                break;
            case FINISHED:
                if(currentGame.getScore() > score){
                    score = currentGame.getScore();
                }
                calculateStars();
                break;
            case STOPPED:
                break;
            case RUNNING:
                break;
            case CREATED:
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    private void calculateStars() {
        // Adds at most one star per call and changes nothing once maximumStars is reached.
        if(stars == maximumStars)
            return;
        int prevStars = stars;
        switch(stars){
            case 0:
                // The first star needs five plays; score improvements don't count yet.
                if(timesPlayed >= STARS_TIMES_PLAYED){
                    stars = 1;
                }
                break;
            case 1:
            case 2:
            default: {
                // From one star up, either five plays or two improvements are enough: 1 star with
                // 2 plays and 2 improvements becomes 2, and both counters reset to 0.
                if (timesPlayed >= STARS_TIMES_PLAYED || timesImprovedScore >= STAR_IMPROVED_SCORE) {
                    stars += 1;
                }
            }
        }
        // Progress counters restart after earning a star
        if(prevStars != stars){
            timesPlayed = 0;
            timesImprovedScore = 0;
        }
    }

    public int getNumber() {
        return lvlNumber;
    }

    public int getStars() {
        return stars;
    }

    public int getMaximumStars() {
        return maximumStars;
    }

    public int getTimesPlayed() {
        return timesPlayed;
    }

    public int getScore() {
        return score;
    }

    public int getTimesImprovedScore() {
        return timesImprovedScore;
    }

    public TaalTikkerGame getCurrentGame() {
        return currentGame;
    }

    public void setOnGameOpsListener(OnGameOpsListener onGameOpsListener) {
        this.onGameOpsListener = onGameOpsListener;
    }

    public void setCurrentGame(TaalTikkerGame currentGame) {
        this.currentGame = currentGame;
    }

    @Override
    public String getIScore() {
        // Best score as text.
        return ""+getScore();
    }

    @Override
    public long getIElapsedTime() {
        // A constant -1, since the level keeps no elapsed time.
        return -1;
    }

    @Override
    public int getIStars() {
        return getStars();
    }
}
