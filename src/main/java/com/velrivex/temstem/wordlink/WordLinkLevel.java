/*
 * Holds one level's lasting record (best score, fastest finish, stars earned) and ties it to the
 * WordLinkGame being played by registering as that game's OnGameListener. Each game state change
 * updates the record and then asks the OnSaveGameListener to persist, and star gains during play
 * do the same. That save listener must be set before any game event arrives, or an
 * IllegalArgumentException is thrown.
 */
package com.velrivex.temstem.wordlink;

import com.velrivex.temstem.GameLevelInfoInterface;

import java.util.ArrayList;

/** This level is designed to be initialized by default with a lvlNumber
 * and then either created by the gamesave or by a new wordLinkGame with the
 * createGameWithWords method.
 * 
 * A listener(onSaveGameListener) is used internally to save the level, whenever the 
 * need arises.
 */
public class WordLinkLevel implements WordLinkGame.OnGameListener, GameLevelInfoInterface {
	
	public interface OnSaveGameListener {
		public void onSaveGame();
	}
	
	/**
	 * Transient, so a restored level comes back without it and it must be set again.
	 */
	private transient OnSaveGameListener onSaveGameListener;
	
	private int lvlNumber;
	
	private int stars;
	private int maxStars;
	
	// in milis
	private long fastestTime;
	private int score;

	private WordLinkGame currentGame;

	/**
	 * Only levels 1 to 6 are accepted, and a fastestTime of -1 marks that no game has finished
	 * yet.
	 */
	public WordLinkLevel(int lvlNumber) {
		if (lvlNumber < 1 || lvlNumber > 6)
			throw new IllegalArgumentException("Level must be between 1 and 6.");
		
		this.lvlNumber = lvlNumber;
		this.fastestTime = -1;
		this.maxStars = 3;
	}

	/**
	 * Restores a saved level without range checks, and re-registers as the game's listener because
	 * the game's listener fields are transient.
	 */
	public WordLinkLevel(int lvlNumber, int score,
			long fastestTime, int stars, int maxStars, WordLinkGame currentGame) {
		super();
		this.lvlNumber = lvlNumber;
		this.score = score;
		this.fastestTime = fastestTime;
		
		this.stars = stars;
		this.maxStars = maxStars;
		
		this.currentGame = currentGame;

		if (this.currentGame != null) {
			this.currentGame.setOnGameListener(this);
		}
	}
	
	/**
	 * The game's constructor reports CREATED before this listener is attached, so creating a game
	 * triggers no save.
	 */
	public void createGameWithWords(ArrayList<WordLinkWord> words) {
		currentGame = new WordLinkGame(words);
		currentGame.setOnGameListener(this);
	}
	
	public void setCurrentGame(WordLinkGame currentGame) {
		// Re-registers only when a different game is given, and passing null clears the current
		// game.
		if (this.currentGame == null || !this.currentGame.equals(currentGame)) {
			this.currentGame = currentGame;
			if (this.currentGame != null) {
				this.currentGame.setOnGameListener(this);
			}
		}
	}

	@Override
	public void onGameStateChange(WordLinkGame.GameState state) {
		saveStatistics(state);
		// Statistics are updated before this check, so they change even when the exception is
		// thrown.
		if(onSaveGameListener == null)
			throw new IllegalArgumentException(
					"You must set the OnSaveGameListener, before trying to save the game.");
		else
			onSaveGameListener.onSaveGame();
	}

	@Override
	public void onTriedWord(WordLinkGame wordLinkGame, WordLinkWord word,
			boolean correct) {
		if (correct)
			calculateStars();
	}
	
	public void saveStatistics(WordLinkGame.GameState state) {
		WordLinkGame game;
		
		// Other states, such as RUNNING or STOPPED, leave the statistics unchanged but still lead
		// to a save.
		switch (state) {
			case PAUSED:
				calculateStars();
				break;
			case FINISHED:
				game = this.currentGame;
				// With -1 meaning no recorded finish, the first finish always sets the time, and
				// later finishes keep the smaller one.
				if (this.fastestTime == -1 || this.fastestTime > game.getElapsedTime())
					this.fastestTime = game.getElapsedTime();
				if (game.getScore() > this.score)
					this.score = game.getScore();
				calculateStars();
				break;
		}
	}
	
	public void calculateStars() {
		int previousStars;

		// Requires currentGame to be set, and once every star is earned the count is never
		// recomputed.
		if (this.stars == this.maxStars)
			return;

		previousStars = stars;
		// With maxStars 3 and a max score of 10, the thresholds are 10*3/3=10, 20/3=6 and 10/3=3
		// after integer division, so a score of 7 gives 2 stars, and a score below 3 leaves stars
		// unchanged.
		for(int i = this.maxStars; i > 0; i--){
			if ( currentGame.getScore() >= currentGame.getMaxScore()*i/this.maxStars){
				this.stars = i;
				break;
			}
		}
		// A save is requested only when the count rose.
		if (previousStars < stars) {
			if(onSaveGameListener == null)
				throw new IllegalArgumentException(
						"You must set the OnSaveGameListener, before trying to save the game.");
			else
				onSaveGameListener.onSaveGame();
		}
	}

	public int getLvlNumber() {
		return lvlNumber;
	}
	
	public int getStars() {
		return stars;
	}
	
	public int getMaxStars(){
		return maxStars;
	}

	public long getFastestTime() {
		return fastestTime;
	}

	public int getScore() {
		return score;
	}
	
	public WordLinkGame getCurrentGame() {
		return currentGame;
	}

	public void setOnSaveGameListener(OnSaveGameListener onSaveGameListener) {
		this.onSaveGameListener = onSaveGameListener;
	}

	@Override
	public String getIScore() {
		// Shows the live game's score when a game exists, otherwise the best recorded score.
		return getCurrentGame() != null ? getCurrentGame().getScore()+"" : getScore()+"";
	}

	@Override
	public long getIElapsedTime() {
		// Prefers the live game's time whenever a game exists and either time is positive, so a
		// fastest time of 5000 with a game at 0 ms returns 0, and with no game it returns
		// fastestTime, or -1 when neither is positive.
		return (getFastestTime() > 0 || (getCurrentGame() != null && getCurrentGame().getElapsedTime() > 0)) ? 
				(getCurrentGame() != null ? getCurrentGame().getElapsedTime() : getFastestTime())
				: -1;
	}

	@Override
	public int getIStars() {
		return getStars();
	}
}
