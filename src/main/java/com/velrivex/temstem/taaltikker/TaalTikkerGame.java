/*
 * Runs a timed round in which the current word's syllable count is guessed until elapsedTime
 * reaches maximumTime. Each guess goes through tryNumberOfSyllables. It scores the guess, takes
 * the word out of its working set via removeWord, and draws the next word with randomWord. A Timer
 * built in either constructor stores elapsedTime on every tick and switches the game to FINISHED
 * once time is up. Every state change goes through setGameState, which notifies the game listener
 * first and then the UI listener.
 */
package com.velrivex.temstem.taaltikker;

import com.velrivex.temstem.Timer;
import com.velrivex.temstem.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class TaalTikkerGame {

    private final static String TAG = "TaalTikkerGame";

    /**
     * Tick interval handed to both Timers; each tick reports a new elapsed time to onTick.
     */
    private static final long PROGRESSBAR_TIMER_INTERVAL = 300;

    /**
     * Full word sets, addressed by syllable count minus one (removeWord reads index syllableNumber
     * - 1); they build and refill the working copies in remainingWordSets.
     */
    private ArrayList<TaalTikkerWordSet> wordSets;
    /**
     * Working copies in the same order as wordSets; randomWord peeks at their first words and
     * removeWord takes words out.
     */
    private ArrayList<TaalTikkerWordSet> remainingWordSets;
    private TaalTikkerWord currentWord;
    private GameState state;
    private int score;
    private int attempts;
    private long elapsedTime;
    private long maximumTime;

    /**
     * transient keeps the timer and listeners out of serialized state; the restoring constructor
     * builds a fresh timer, and listeners must be set again.
     */
    private transient Timer timer;
    public transient OnUIGameListener onUIGameListener;
    public transient OnGameListener onGameListener;

    /**
     * Requires a non-zero maximumTime and at least one word set; otherwise it logs and returns
     * with the timer, word sets, current word and state left unset.
     */
    public TaalTikkerGame(ArrayList<TaalTikkerWordSet> wordSets, long maximumTime) {
        if (maximumTime == 0) {
            LogUtils.w(TAG, "Maximum time is zero. Game not initialized.");
            return;
        }

        if (wordSets == null || wordSets.size() == 0) {
            LogUtils.w(TAG, "Word sets dictionary invalid. Game not initialized.");
            return;
        }

        this.wordSets = wordSets;
        this.maximumTime = maximumTime;
        // Each set is copied in random order, as removeWord refills it, so playing empties the
        // copies and wordSets can refill them.
        remainingWordSets = new ArrayList<TaalTikkerWordSet>();
        for (TaalTikkerWordSet set : wordSets) {
            remainingWordSets.add(new TaalTikkerWordSet(
                    new LinkedHashSet<TaalTikkerWord>(set.getRandomizedWordSet()), set.getSyllables(), 0, 0));
        }
        // Runs inside the constructor, before any listener can be attached, so no listener hears
        // this CREATED change.
        setGameState(GameState.CREATED);
        // Counts up from 0. The tick at or past maximumTime sends the timer's kill message and
        // switches to FINISHED, while earlier ticks only notify the UI listener.
        timer = new Timer(0, PROGRESSBAR_TIMER_INTERVAL) {
            @Override
            public void onTick(long resultTime) {
                setElapsedTime(resultTime);
                if (isGameFinished()) {
                    sendKillTimerMessage();
                    setGameState(GameState.FINISHED);
                } else {
                    if (onUIGameListener != null)
                        onUIGameListener.onTimerTick(TaalTikkerGame.this);
                }
            }
        };
        // Only peeks at a word; the word stays in its set until a guess is made on it.
        currentWord = randomWord();
    }

    /**
     * Restores a saved game as given, without checks; the state is assigned directly, so no
     * listener hears it.
     */
    public TaalTikkerGame(ArrayList<TaalTikkerWordSet> wordSets, ArrayList<TaalTikkerWordSet> remainingWordSets
            , TaalTikkerWord currentWord, GameState state, int score, int attempts
            , long maximumTime, long elapsedTime) {
        this.wordSets = wordSets;
        this.remainingWordSets = remainingWordSets;
        this.currentWord = currentWord;
        this.state = state;
        this.score = score;
        this.attempts = attempts;
        this.maximumTime = maximumTime;
        this.elapsedTime = elapsedTime;
        // Starts at the saved elapsedTime, so a game saved at 45000 with maximumTime 60000
        // finishes after 15000 more.
        timer = new Timer(elapsedTime, PROGRESSBAR_TIMER_INTERVAL) {
            @Override
            public void onTick(long resultTime) {
                setElapsedTime(resultTime);
                if (isGameFinished()) {
                    sendKillTimerMessage();
                    setGameState(GameState.FINISHED);
                } else {
                    if (onUIGameListener != null)
                        onUIGameListener.onTimerTick(TaalTikkerGame.this);
                }
            }
        };
    }

    /**
     * syllableNumber is 1-based: 3 selects remainingWordSets index 2, and with only two sets a 3
     * is logged and ignored.
     */
    public void removeWord(TaalTikkerWord word, int syllableNumber) {
        if (syllableNumber < 1 || syllableNumber > remainingWordSets.size()) {
            LogUtils.w(TAG, "Attempting to retrieve illegal syllable set" + syllableNumber
                    + " from remainingWordSets with count " + remainingWordSets.size());
            return;
        }

        TaalTikkerWordSet set = remainingWordSets.get(syllableNumber - 1);

        set.remove(word);

        // Refill an exhausted set from the full word set
        if (set.size() == 0) {
            TaalTikkerWordSet wordSet = wordSets.get(syllableNumber - 1);
            set.addAll(wordSet.getRandomizedWordSet());
        }
    }

    public boolean isGameFinished() {
        // Uses >= so a tick landing past maximumTime, not only exactly on it, ends the game.
        return elapsedTime >= maximumTime;
    }

    public TaalTikkerWord randomWord() {
        int setCount = remainingWordSets.size();
        // Math.random() is in [0, 1), so with 3 sets a draw of 0.7 gives 2.1, truncated to index
        // 2; the index never reaches setCount.
        int randomSetIndex = (int) (Math.random() * setCount);
        TaalTikkerWordSet wordSet = remainingWordSets.get(randomSetIndex);
        // Peeks only; tryNumberOfSyllables removes the word later through removeWord.
        TaalTikkerWord word = wordSet.getFirstObject();
        return word;
    }

    public void startGame() {
        // The timer starts in any state, but only CREATED moves to RUNNING; bringing back a paused
        // game is resumeGame's job.
        timer.start();
        if (state == GameState.CREATED) {
            setGameState(GameState.RUNNING);
        }
    }

    public void pauseGame() {
        timer.stop();
        if (state == GameState.RUNNING) {
            setGameState(GameState.PAUSED);
        }
    }

    /**
     * Differs from pauseGame only in sending the timer's pause-kill message instead of calling
     * stop; both move only RUNNING to PAUSED.
     */
    public void pauseKillGame() {
        timer.sendPauseKillTimerMessage();
        if (state == GameState.RUNNING) {
            setGameState(GameState.PAUSED);
        }
    }

    public void resumeGame() {
        timer.start();
        // CREATED is not moved here, so a game that was never started stays CREATED while its
        // timer runs.
        if (state == GameState.PAUSED || state == GameState.STOPPED) {
            setGameState(GameState.RUNNING);
        }
    }

    public void stopGame() {
        timer.stop();
        // FINISHED is left out, so stopping an expired game keeps it FINISHED.
        if (state == GameState.CREATED || state == GameState.RUNNING || state == GameState.PAUSED) {
            setGameState(GameState.STOPPED);
        }
    }

    public void setGameState(GameState state) {
        LogUtils.d(TAG, "Trying to change state to:" + state);
        // Repeated states are dropped, so listeners hear each real change once.
        if (this.state != state) {
            this.state = state;
            if (onGameListener != null) {
                onGameListener.onStateChanged(this, state);
            }
            if (onUIGameListener != null) {
                onUIGameListener.onStateChanged(state);
            }
        }
    }

    public void tryNumberOfSyllables(int syllableNumber) {
        // Only a running game takes guesses; the isNumberOfSyllablesCorrect overloads check a
        // guess without touching score or attempts.
        if (state != GameState.RUNNING) {
            LogUtils.w(TAG, "Attempting to try the syllables while the game is not running . Us" +
                    " isNumberOfSuyllablesCorrect or isNumberOfSyllablesCorrect: instead");
            return;
        }
        attempts++;
        boolean isCorrect = isNumberOfSyllablesCorrect(syllableNumber);
        // A correct guess scores its syllable count: guessing 3 for a 3-syllable word adds 3, and
        // a wrong guess adds 0.
        score += isCorrect ? syllableNumber : 0;
        // Both branches pass currentWord.getSyllables(), because a correct guess equals it;
        // guessing 2 for a 3-syllable word still removes the word from the set at index 2.
        removeWord(currentWord, isCorrect ? syllableNumber : currentWord.getSyllables());
        // Drawn before the listeners run, so they see the next word through getCurrentWord.
        currentWord = randomWord();
        if (onGameListener != null) {
            onGameListener.onTriedSyllables(syllableNumber, isCorrect);
        }
        if (onUIGameListener != null) {
            onUIGameListener.onTriedSyllables(syllableNumber, isCorrect);
        }
    }

    public boolean isNumberOfSyllablesCorrect(int syllables) {
        return isNumberOfSyllablesCorrect(syllables, currentWord);
    }

    public boolean isNumberOfSyllablesCorrect(int syllables, TaalTikkerWord word) {
        return word.getSyllables() == syllables;
    }

    public int getScore() {
        return score;
    }

    public int getAttempts() {
        return attempts;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getMaximumTime() {
        return maximumTime;
    }

    public GameState getState() {
        return state;
    }

    public TaalTikkerWord getCurrentWord() {
        return currentWord;
    }

    /**
     * Returns the field itself, so changes made through it affect play.
     */
    public ArrayList<TaalTikkerWordSet> getRemainingWordSets() {
        return remainingWordSets;
    }

    public ArrayList<TaalTikkerWordSet> getWordSets() {
        return wordSets;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setOnGameListener(OnGameListener onGameListener) {
        this.onGameListener = onGameListener;
    }

    public void setOnUIGameListener(OnUIGameListener onUIGameListener) {
        this.onUIGameListener = onUIGameListener;
    }

    public interface OnUIGameListener {
        void onTimerTick(TaalTikkerGame game);

        void onStateChanged(GameState state);
        void onTriedSyllables(int syllables, boolean correct);
    }

    public interface OnGameListener {
        void onStateChanged(TaalTikkerGame game, GameState state);
        void onTriedSyllables(int syllables, boolean correct);
    }

    public enum GameState {
        UNKNOWN
        , CREATED
        , RUNNING
        , PAUSED
        , FINISHED
        , STOPPED;
    }
}
