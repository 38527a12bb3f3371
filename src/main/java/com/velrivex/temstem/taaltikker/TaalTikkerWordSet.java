package com.velrivex.temstem.taaltikker;

import com.velrivex.temstem.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TaalTikkerWordSet {
	/*
	 * Holds set of words with the same syllables
	 */
	private Set<TaalTikkerWord> words;
	/*
	 * See how many attempts/correct attempts
	 */
	private int attempts;
	private int correctAttempts;
	private int syllables;
	/*
	 * Success rate
	 */
	private double successRate;
	
	/*
	 * Class constants
	 */
	private static final String TAG = "TaalTikkerWordSet";
	
	/*
	 * Constructor
	 */
	public TaalTikkerWordSet(Set<TaalTikkerWord> words, 
			int syllables, int attempts, int correctAttempts) {
		this.words = words;
		this.syllables = syllables;
		this.attempts = attempts;
		this.correctAttempts = correctAttempts;
	}

	/**
	 * Starts with an empty set and zero counters.
	 */
	public TaalTikkerWordSet(int syllables) {
		words = new HashSet<TaalTikkerWord>();
        this.syllables = syllables;
	}
	
	/**
	 * With a null or empty set, words stays null and syllables stays 0.
	 */
	public TaalTikkerWordSet(Set<TaalTikkerWord> words) {
		//If word doesn't have anything, then we have to kick it out of this method
		if (words == null || words.size() == 0) {
			LogUtils.w(TAG,"Attempting to initialize with invalid word set. Word set not initialized.");
			return;
		}
		//Initialize words
		this.words = words;
		//Initialize # syllables
		this.syllables = words.iterator().next().getSyllables();
	}
	
	/*
	 * Other constructors
	 */
	public TaalTikkerWordSet(List<TaalTikkerWord> words) {
		// The LinkedHashSet keeps the list's order.
		this(new  LinkedHashSet<TaalTikkerWord>(words));
	}
	
	/*
	 * Public members
	 */
	public boolean containsWord(TaalTikkerWord word) {
		boolean res = false;
		for (TaalTikkerWord w: words) {
			if (w.equals(word)) {
				res = true; 
				break;
			}
		}
		return res;
	}

	/*
	 * successRate calculates the rate at which the user
	 * gets these words.
	 */
	public float successRate() {
		// Zero attempts gives 0 instead of dividing by zero. For example, 13 correct of 15 gives
		// about 0.867.
		return attempts > 0 ?
				(float) correctAttempts / attempts : 0;
	}
	
	public void remove(TaalTikkerWord word) {
		words.remove(word);
	}

	public int size() {
		return words.size();
	}

	public void addAll(Collection<? extends TaalTikkerWord> words) {
		this.words.addAll(words);
	}

	/*
	 * Accessors
	 */
	public Set<TaalTikkerWord> getWords() {
		return words;
	}
	
	/**
	 * Throws NoSuchElementException when the set is empty.
	 */
	public TaalTikkerWord getFirstObject() {
		return words.iterator().next();
	}

	/*
	 * Returns randomized word sets
	 */
	public Collection<TaalTikkerWord> getRandomizedWordSet() {
		//Create linked hash set to preserve order
		LinkedHashSet<TaalTikkerWord> result = new LinkedHashSet<TaalTikkerWord>();
		//Copy words to randomly manipulate
		ArrayList<TaalTikkerWord> wordArrayList = 
				new ArrayList<TaalTikkerWord>(words);
		// This is a Fisher–Yates shuffle: step i swaps position i with a random position from i to
		// the end. For example, with 4 words the first step picks from 4 places and the second
		// from 3. The result keeps that order because it is a LinkedHashSet.
		int count = words.size();
		//Loop through, setting the element at i with a random place
		for (int i=0; i < count; i++) {
			//noElems = number of possible places to select from
			final int noElems = count - i;
			//shift = current element needed to be swapped 
			int shift = (int) (Math.random() * noElems) + i;
			Collections.swap(wordArrayList, i, shift);
			//add our randomly selected element to result set
			result.add(wordArrayList.get(i));
		}

		return result;
	}
	
	/*
	 * Gets attempts
	 */
	public int getAttempts() {
		return attempts;
	}
	
	/*
	 * Sets attempts
	 */
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	
	/*
	 * Gets correct attempts
	 */
	public int getCorrectAttempts() {
		return correctAttempts;
	}
	
	/*
	 * Sets correct attempts
	 */
	public void setCorrectAttempts(int correctAttempts) {
		this.correctAttempts = correctAttempts;
	}

	/*
	 * Adds a word
	 */
	public void add(TaalTikkerWord word) {
		words.add(word);
	}

	/*
	 * Gets syllables
	 */
	public int getSyllables() {
		return syllables;
	}
}
