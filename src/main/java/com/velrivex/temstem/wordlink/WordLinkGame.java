package com.velrivex.temstem.wordlink;

import com.velrivex.temstem.Timer;
import com.velrivex.temstem.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One round of word pairs, with all words, those not yet matched, the score and the attempts.
 * Transient fields are left out when the game is serialized and must be set again after it is
 * restored.
 */
public class WordLinkGame {
	private static final String TAG = "WordLinkGame";

	public static enum GameState{
		UNKNOWN, CREATED, RUNNING, PAUSED, FINISHED, STOPPED
	}

	private transient static final long TIMER_INTERVAL = 100L;

	private transient Timer timer;

	private Set<WordLinkWord> words;
	private Set<WordLinkWord> remainingWords;

	private int score;
	private int attempts;

	private GameState state;
	private long elapsedTime;

	public transient OnGameListener onGameListener;
	public transient OnUIGameListener onUIGameListener;

	public interface OnUIGameListener {
		public void onTimerTick(long elapsedTime);
		public void onTriedWord(WordLinkGame wordLinkGame, WordLinkWord word, boolean correct);
		public void onGameStateChange(GameState state);
	}

	public interface OnGameListener {
		public void onTriedWord(WordLinkGame wordLinkGame, WordLinkWord word,
				boolean correct);
		public void onGameStateChange(GameState state);
	}

	/**
	 * Copied into two separate sets, so matching removes only from the remaining set. Equal words
	 * collapse, and the max score counts distinct words.
	 */
	public WordLinkGame(ArrayList<WordLinkWord> words){
		this.words = new HashSet<WordLinkWord>(words);
		this.remainingWords= new HashSet<WordLinkWord>(words);
		// State is still null here, so CREATED is always applied. No listeners are set yet, so
		// nobody is notified.
		setGameState(GameState.CREATED);
		this.timer = new Timer(0, TIMER_INTERVAL) {

			@Override
			public void onTick(long elapsedTime) {
				WordLinkGame.this.elapsedTime = elapsedTime;

				// notify the user interface
				if (onUIGameListener != null)
					onUIGameListener.onTimerTick(elapsedTime);
			}
		};
	}

	/**
	 * Restore path: the state is set directly without notifying, and the sets are kept as given,
	 * so they are shared with the caller.
	 */
	public WordLinkGame(Set<WordLinkWord> words, Set<WordLinkWord> remainingWords,
			GameState state, int attempts, int score, long elapsedTime) {
		this.words = words;
		this.remainingWords = remainingWords;
		this.state = state;
		this.score = score;
		this.attempts = attempts;
		this.elapsedTime = elapsedTime;

		// The clock continues from the saved elapsed time instead of zero.
		this.timer = new Timer(this.elapsedTime, TIMER_INTERVAL) {

			@Override
			public void onTick(long elapsedTime) {
				WordLinkGame.this.setElapsedTime(elapsedTime);

				// notify the user interface
				if (onUIGameListener != null)
					onUIGameListener.onTimerTick(elapsedTime);
			}
		};
	}

	public void startGame() {
		// The timer starts whatever the state; only CREATED moves to RUNNING.
		timer.start();
		if (state == GameState.CREATED)
			setGameState(GameState.RUNNING);
	}

	public void pauseGame() {
		timer.stop();
		if (state == GameState.RUNNING)
			setGameState(GameState.PAUSED);
	}
	
	/** Pauses the game by sending the timer its pause-kill message instead of
	 * stopping it directly, for when the game is paused and killed in quick succession.
	 */
	public void pauseKillGame() {
		timer.sendPauseKillTimerMessage();
		if (state == GameState.RUNNING)
			setGameState(GameState.PAUSED);
	}

	public void resumeGame() {
		timer.start();
		// A STOPPED game can resume too; FINISHED cannot.
		if (state == GameState.PAUSED || state == GameState.STOPPED)
			setGameState(GameState.RUNNING);
	}

	public void stopGame() {
		timer.stop();
		// FINISHED and STOPPED games keep their state.
		if (state == GameState.CREATED || state == GameState.RUNNING
				|| state == GameState.PAUSED) {
			LogUtils.w(TAG, "score at stopped save:" + score);
			setGameState(GameState.STOPPED);
		}
	}
	
	/** Changes the current state of the game and notifies the game listener
	 * and the UI listener.
	 */
	public void setGameState(GameState state) {
		LogUtils.d(TAG, "Trying to set state:" + state);
		// Setting the same state again is a no-op and fires no listener.
		if (this.state != state) {
			this.state = state;
			if (onGameListener != null) {
				onGameListener.onGameStateChange(this.state);
			}
			if (onUIGameListener != null) {
				onUIGameListener.onGameStateChange(this.state);
			}
		}
	}

	/** Given 2 text values perform a search to see if a corresponding word exists
	 * in the remaining words variable that matches these two values.
	 * Updates the score and notifies the listeners, given the results.
	 */
	public void tryWord(String s1, String s2) {
		LogUtils.d(TAG, "matching words:" + s1 + ";" + s2);
		// Tries outside RUNNING are ignored entirely: no attempt is counted and nobody is
		// notified.
		if (state == GameState.RUNNING) {
			WordLinkWord lastWord;

			attempts++;
			lastWord = matchedRemainingWord(s1, s2);
			if (lastWord != null) {
				score++;
				remainingWords.remove(lastWord);
			}
			boolean correct = lastWord != null;
			// On a miss, all words are searched so listeners get back a pair already found. The
			// word is null when the pair matches nothing.
			if (!correct) {
				lastWord = matchedWord(s1, s2);
			}
			LogUtils.d(TAG, "matching words:" + s1 + ";" + s2);
			if (onGameListener != null) {
				onGameListener.onTriedWord(this, lastWord, correct);
			}
			if (onUIGameListener != null) {
				onUIGameListener.onTriedWord(this, lastWord, correct);
			}
			// The state changes only after listeners have heard of the last try, so they see the
			// try before FINISHED.
			if (remainingWords.size() < 1)
				setGameState(GameState.FINISHED);
		}
	}

	/** Given 2 text values perform a search to see if a corresponding word exists
	 * in the total words variable that matches these two values.
	 */
	public boolean isWordCorrect(String s1, String s2) {
		boolean found = false;
		for (WordLinkWord word : words) {
			if (word.matches(s1, s2)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/** Given 2 text values perform a search to see if a corresponding word exists
	 * in the remaining words variable that matches these two values.
	 */
	public boolean isRemainingWordCorrect(String s1, String s2) {
		boolean found = false;
		for (WordLinkWord word : remainingWords) {
			if (word.matches(s1, s2)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/** Given 2 text values perform a search to see if a corresponding word exists
	 * in the total words variable that matches these two values.
	 * @return The WordLinkWord instance that is found. If not found, returns null
	 */
	public WordLinkWord matchedWord(String s1, String s2) {
		WordLinkWord found = null;
		for (WordLinkWord word : words) {
			if (word.matches(s1, s2)) {
				found = word;
				break;
			}
		}
		return found;
	}

	/** Given 2 text values perform a search to see if a corresponding word exists
	 * in the remaining words variable that matches these two values.
	 * @return The WordLinkWord instance that is found. If not found, returns null
	 */
	public WordLinkWord matchedRemainingWord(String s1, String s2) {
		WordLinkWord found = null;
		// If several words match, the one returned depends on HashSet iteration order.
		for (WordLinkWord word : remainingWords) {
			if (word.matches(s1, s2)) {
				found = word;
				break;
			}
		}
		return found;
	}

	/**Extracts all left words from the remaining words variable
	 * @return A set of strings
	 */
	public Set<String> getLeftWords() {
		// Pairs that share a left string give one entry.
		Set<String> words = new HashSet<String>();
		Iterator<WordLinkWord> iter = remainingWords.iterator();
		WordLinkWord word;
		while(iter.hasNext()) {
			word = iter.next();
			words.add(word.getLeft());
		}
		return words;
	}

	/**Extracts all right words from the remaining words variable
	 * @return A set of strings
	 */
	public Set<String> getRightWords() {
		Set<String> words = new HashSet<String>();
		Iterator<WordLinkWord> iter = remainingWords.iterator();
		WordLinkWord word;
		while(iter.hasNext()) {
			word = iter.next();
			words.add(word.getRight());
		}
		return words;
	}

	/**
	 * Counts all words given at creation, not the remaining ones.
	 */
	public int getMaxScore() {
		return this.words.size();
	}

	public int getAttempts() {
		return this.attempts;
	}

	public int getScore() {
		return this.score;
	}

	public long getElapsedTime() {
		return this.elapsedTime;
	}

	public GameState getState() {
		return this.state;
	}

	/**
	 * Returns the live set, so changes to it affect the game.
	 */
	public Set<WordLinkWord> getWords() {
		return this.words;
	}
	
	public Set<WordLinkWord> getRemainingWords() {
		return this.remainingWords;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	/** Listener for game events
	 */
	public void setOnGameListener(OnGameListener onGameListener) {
		this.onGameListener = onGameListener;
	}

	public void setOnUIGameListener(OnUIGameListener onUIGameListener) {
		this.onUIGameListener = onUIGameListener;
	}

}
