package com.velrivex.temstem.taaltikker;

import com.velrivex.temstem.utils.LogUtils;

public class TaalTikkerWord {

	/*
	 * The original word with syllables separated by underscores. Ex. ca_na_da
	 */
	private String originalWord;
	/*
	 * The real word is the original word without separators. Ex. canada
	 */
	private String realWord;
	
	/*
	 * Number of syllables for this word
	 */
	private int syllables = 0;

	private final static String TAG = "TaalTikkerWord";

	/*
	 * Constructor
	 */
	public TaalTikkerWord(String word) {
		// An empty line leaves originalWord null, and getSyllables then reports 0.
		if (word.length() == 0) {
			LogUtils.w(TAG, "A TaalTikkerWord cannot be initialized with an empty word.");
			return;
		} else {
			originalWord = word;
			LogUtils.w(TAG, "OriginalWord:" + originalWord);
		}
	}
	
	/*
	 * Hashcode / Equals
	 */
	 @Override
	public int hashCode() {
		return this.originalWord == null ? 0 : this.originalWord.hashCode();
	}
	 
	 @Override
	 public boolean equals(Object word) {
		return word instanceof TaalTikkerWord && (this.originalWord == null
				? ((TaalTikkerWord) word).getOriginalWord() == null
				: this.originalWord.equals(((TaalTikkerWord) word).getOriginalWord()));
	 }

	/*
	 * Getters
	 */
	public String getOriginalWord() {
		return originalWord;
	}
	
	public String getRealWord() {
		if (realWord == null || realWord.length() == 0) {
			realWord = originalWord.replace("_", "");
		}
		return realWord;
	}

	public int getSyllables() {
		// Counted once and cached while nonzero. For example, "ca_na_da" splits into 3 parts.
		if (originalWord != null && syllables == 0) {
			String[] array = originalWord.split("_");
			syllables = array.length;
		}
		return syllables;
	}
	
	
}
