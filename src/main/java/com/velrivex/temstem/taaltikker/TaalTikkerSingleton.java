package com.velrivex.temstem.taaltikker;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.GameDataSingletonInterface;
import com.velrivex.temstem.SaveGameTask;
import com.velrivex.temstem.serializer.TaalTikkerGameSerializer;
import com.velrivex.temstem.serializer.TaalTikkerLevelSerializer;
import com.velrivex.temstem.serializer.TaalTikkerWordSerializer;
import com.velrivex.temstem.serializer.TaalTikkerWordSetSerializer;
import com.velrivex.temstem.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 *  Singleton class that represents our game data. Handles storage
 * 			and retrieval of this data. Also serves as the model in the
 * 			MVC framework.
 */
public class TaalTikkerSingleton implements GameDataSingletonInterface<TaalTikkerLevel> {

	/*
	 *  Constants
	 */
	private final transient static String TAG 				 		= "TaalTikkerSingleton";
	/**
	 * Read through the class loader as "res/raw/" plus this name, one word per line with
	 * underscores between syllables.
	 */
	private final transient static String FILE_NAME			 		= "talk_ticker_words.txt";
	private final transient static String ROOT_SAVE_FILE    		= "/taaltikker.svf";
	/**
	 * Minimum share of correct attempts before a level moves up a syllable count. For example, 13
	 * of 15 gives about 0.867 and passes, while 12 of 15 gives 0.8 and does not.
	 */
	private final static double          SUCCESS_RATE				= 0.850;
	/**
	 * Attempts needed on a level's highest word set, for three syllables or more, before that
	 * level can move up.
	 */
	private final static int TOTAL_ATTEMPTS_DEFAULT 				= 15;
	/**
	 * Attempts needed across the one- and two-syllable sets combined before a level moves to three
	 * syllables.
	 */
	private final static int TOTAL_ATTEMPTS_IN_LVL_2				= 30;
	private final transient static boolean DEBUG_ALL_LEVELS_UNLOCKED	= false;		

	/*
	 * Variables that represent our game data
	 */
	private ArrayList<TaalTikkerLevel> levels;
	/**
	 * One entry per level, at index level number minus one: the highest syllable count that level
	 * draws words from.
	 */
	private ArrayList<Integer> syllablesPerLevelArray;
	/**
	 * Twenty sets, where index i holds the words of i+1 syllables. Attempt counters live here, not
	 * in the levels.
	 */
	private ArrayList<TaalTikkerWordSet> wordSetArray;

	/*
	 * Transient fields should not be serialized
	 */
	private transient static volatile TaalTikkerSingleton instance = null;
	/**
	 * Only the application context is held, so a long-lived singleton does not keep an activity
	 * alive.
	 */
	private transient WeakReference<Context> weakContext;
	private transient TaalTikkerSaveGameTask saveTask;

	/*
	 * Gets the instance, loading saved data or populating defaults
	 */
	public static synchronized TaalTikkerSingleton getInstance(Context context) {
		// The instance is built once per process, and the synchronized method keeps two callers
		// from building two.
		if (instance == null) {
			//Init singleton and context
			instance = new TaalTikkerSingleton();
			// The context must be set before load(), which finds the save file through it.
			instance.setWeakContext(context.getApplicationContext());
			//Load taaltikkersingleton
			boolean loadSuccess = load();
			// A failed or partial load falls back to fresh defaults: six levels and zeroed
			// counters.
			if (!loadSuccess) {
				defaultPopulateInstance();
			}
		}

		return instance;
	}

	/*
	 * Populate singleton instance
	 */
	private static void defaultPopulateInstance() {
		//Initialize objects
		instance.levels = new ArrayList<TaalTikkerLevel>();
		//Create words from file and words array
		try {
			// An IOException here is only printed, and the levels are still created.
			readWordsFromFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//Create levels
		for (int i=1; i <= 6; i++) {
			// Levels are numbered 1 to 6, matching the 1-based getLevel.
			TaalTikkerLevel level = new TaalTikkerLevel(i);
			instance.levels.add(level);
		}
	}

	/*
	 * Populates our object with deserialization info
	 */
	private static void deserializePopulateInstance(ArrayList<TaalTikkerLevel> levels,
			ArrayList<Integer> syllablesPerLevelArray,
			ArrayList<Integer> attemptsArray,
			ArrayList<Integer> correctAttemptsArray) {

		//get levels
		instance.levels = levels;
		//get syllables per level
		instance.syllablesPerLevelArray = syllablesPerLevelArray;
		//Read in words form the file
		try {
			// Word sets are always rebuilt from the bundled file; only their counters come from
			// the save.
			readWordsFromFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//Go through the word array set and give it actual data
		for (int i=0; i < instance.wordSetArray.size(); i++) {
			// Saved counters are matched to sets by position, so index i must still mean i+1
			// syllables. A shorter saved array leaves the rest at zero, and extra saved entries
			// are ignored.
			TaalTikkerWordSet wordSet = instance.wordSetArray.get(i);
			if (i < attemptsArray.size()) {
				int attemptsValue = attemptsArray.get(i);
				wordSet.setAttempts(attemptsValue);
			}
			if (i < correctAttemptsArray.size()) {
				int correctAttemptsValue = correctAttemptsArray.get(i);
				wordSet.setCorrectAttempts(correctAttemptsValue);
			}
		}
	}

	/*
	 * Initialize the word set array from the words file, one set
	 * per syllable count.
	 */
	private static void readWordsFromFiles() throws IOException {
		//Fill initially with word sets
		ArrayList<TaalTikkerWordSet> wordSets = new ArrayList<TaalTikkerWordSet>();
		// Sets for 1 to 20 syllables exist up front, so each index has a set even when no word has
		// that count.
		for (int i=0; i < 20; i++) {
			wordSets.add(new TaalTikkerWordSet(i+1));
		}
		//Initialize a buffered reader from file input stream
		String file = "res/raw/" + FILE_NAME;
		InputStream is = instance.getClass().getClassLoader()
				.getResourceAsStream(file);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) 
			{
				TaalTikkerWord word = new TaalTikkerWord(line);
				int syllableCount = word.getSyllables();
				// Words of more than 20 syllables are only logged and left out.
				if (syllableCount > 0 && syllableCount <= 20) {
					TaalTikkerWordSet wordSet = wordSets.get(syllableCount-1);
					if (wordSet != null) {
						wordSet.add(word);
					}
				} else {
					LogUtils.w(TAG, "Found Large number of syllables in a word:" +
								word.getSyllables());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		//Initialize our words array
		instance.wordSetArray = new ArrayList<TaalTikkerWordSet>(wordSets);
	}

	/*
	 * Getters/Setters
	 */
	public TaalTikkerWordSet getWordSet(int syllableNumber) {
		// syllableNumber is 1-based, and anything out of range gives null.
		if (syllableNumber >= 1 && syllableNumber <= wordSetArray.size()) {
			return wordSetArray.get(syllableNumber - 1);
		} else {
			return null;
		}
	}

	/*
	 * Create a game for the given level
	 */
	public void createGameForLevel(TaalTikkerLevel level) {
		//normal case, get from array
		int syllables = getSyllables(level);
		// A level with a count of zero takes the previous level's count before words are picked.
		if (syllables == 0) {
			TaalTikkerLevel prevLevel = this.getLevel(level.getNumber()-1);
			int prevSyllables = getSyllables(prevLevel);
			setSyllables(prevSyllables, level);
			syllables = getSyllables(level);
		}
		// The game draws from every set from 1 up to syllables. For example, 3 gives the 1-, 2-
		// and 3-syllable sets.
		ArrayList<TaalTikkerWordSet> wordSetArr = getWordSets(syllables);
		level.createGame(wordSetArr);
	}
	
	/*
	 * Check whether the level is unlocked.
	 */
	@Override
	public boolean isLevelUnlocked(int levelNumber) {
		if (DEBUG_ALL_LEVELS_UNLOCKED) {
			return true;
		}
		else if (levelNumber == 1) {
			return true;
		} else {
			// A level unlocks only when the level before it holds its maximum stars.
			TaalTikkerLevel prevLevel = getLevel(levelNumber-1);
			return (prevLevel.getStars() == prevLevel.getMaximumStars());
		}
	}
	
	/*
	 * Gets the levels as an array of ILevels
	 */
	@Override
	public TaalTikkerLevel[] getILevels() {
		return getLevels().toArray(new TaalTikkerLevel[getLevels().size()]);
	}

	/*
	 * Gets a specific level given a level number. Note: 1-based index.
	 */
	public TaalTikkerLevel getLevel(int levelNum) {
		// This is 1-based. Zero, or a number past the last level, gives null, which getSyllables
		// treats as zero syllables.
		if (levelNum > 0 && levelNum <= levels.size()) {
			return levels.get(levelNum - 1);
		} else {
			return null;
		}
	}

	/*
	 * Private methods
	 */
	private int getSyllables(TaalTikkerLevel level) {
		if (level == null) {
			return 0;
		}
		// Levels past the end of the array reuse its last entry.
		if (level.getNumber() > getSyllablesPerLevelArray().size()) {
			return getSyllablesPerLevelArray().get(getSyllablesPerLevelArray().size() - 1);
		} else {
			return getSyllablesPerLevelArray().get(level.getNumber() - 1);
		}
	}

	/*
	 * Updates our game components (attempts, wordSets)
	 * for next level, given result of current game.
	 */
	public void updateGame(TaalTikkerLevel level) {
		int syllables = getSyllables(level);
		ArrayList<TaalTikkerWordSet> wordSets = getWordSets(syllables);
		// Progress is judged on the level's highest set, which is the last of the sets it draws
		// from.
		TaalTikkerWordSet wordSet = wordSets.get(wordSets.size()-1);
		switch (wordSet.getSyllables()) {
		//Zero syllables shouldn't occur
		case 0:
			LogUtils.w(TAG, "Level syllables of 0 shouldn't be possible. ZOMG ZOMG!! PANIC!!!");
			break;
			//Cases 1,2 are combined and judged together
		case 1: case 2:
			// One- and two-syllable words are judged as one pool. For example, 20 plus 10 attempts
			// with 26 correct gives about 0.867 over 30 attempts, which moves the level to three
			// syllables.
			TaalTikkerWordSet singleSyllableWordSet = getWordSet(1);
			TaalTikkerWordSet doubleSyllableWordSet = getWordSet(2);
			//Lookup combined attempts and success rate for these boys
			int totalAttempts = singleSyllableWordSet.getAttempts() + 
					doubleSyllableWordSet.getAttempts();
			int totalCorrectAttempts = singleSyllableWordSet.getCorrectAttempts() +
					doubleSyllableWordSet.getCorrectAttempts();
			double successRate = 0;
			// Avoids dividing by zero when neither set has been played.
			if (totalAttempts > 0){
				successRate = (double) totalCorrectAttempts / totalAttempts;
			}
			LogUtils.d(TAG, "totalAttempts:" + totalAttempts + ";successRate:" + successRate);
			//Now check for stuff
			if (totalAttempts >= TOTAL_ATTEMPTS_IN_LVL_2 &&
					successRate >= SUCCESS_RATE) {
				setSyllables(3, level);
			}
			break;
			//All other cases are much higher up
		default:
			// For example, 15 attempts on the 3-syllable set with 13 correct moves the level to 4.
			if (wordSet.getAttempts() >= TOTAL_ATTEMPTS_DEFAULT 
			&& wordSet.successRate() >= SUCCESS_RATE) {
				setSyllables(wordSet.getSyllables()+1, level);
			}
		}
	}

	/*
	 * Set new syllables for this game 
	 */
	private void setSyllables(int syllables, TaalTikkerLevel level) {
		// Counts only rise, so a value at or below the current one is ignored.
		int oldSyllables = getSyllables(level);
		if (syllables <= oldSyllables) {
			LogUtils.w(TAG,"Setting syllables " + syllables + 
				" to something less than or equal to previous." +
					"Doing nothing and acting like a couch potato.");
			return;
		}
		//normal case, get from array
		TaalTikkerLevel prevLevel = this.getLevel(level.getNumber()-1);
		int prevSyllables = getSyllables(prevLevel);
		// A level never gets fewer syllables than the level before it.
		if (prevLevel != null && prevSyllables > syllables) {
			LogUtils.w(TAG, "Syllables smaller than previous level syllables. "+
				"I refuse to do something in this case.");
			return;
		}
		// For levels after the first, a previous level with a count of zero blocks the change.
		if (prevSyllables == 0 && level.getNumber() > 1) {
			LogUtils.w(TAG, "Previous level's syallables is zero. This "+
				"shouldn't be possible. Doing nothing.");
			return;
		}
		//If we already have a next level and it has more syllables
		if (levels.size() > level.getNumber()) {
			// If the following level already has more syllables than this one, nothing changes.
			TaalTikkerLevel nextLevel = getLevel(level.getNumber()+1);
			if (getSyllables(nextLevel) > getSyllables(level)) {
				LogUtils.i(TAG, "Next level already has more syllables. Doing nothing.");
				return;
			}
		}
		//Basically double check if our layer level is in the array
		if (level.getNumber() > getSyllablesPerLevelArray().size()) {
			getSyllablesPerLevelArray().add(syllables);
		} else {
			// Later levels are raised to at least the new count, so counts never fall from one
			// level to the next. For example, [3,3,4,4] with level 2 raised to 5 becomes
			// [3,5,5,5].
			getSyllablesPerLevelArray().set(level.getNumber() - 1, syllables);
			//Look forward and change all following entries of
			// the array to match the max among their current
			// and new adjusted value
			for (int i=level.getNumber(); i < getSyllablesPerLevelArray().size(); i++) {
				if (getSyllablesPerLevelArray().get(i) <= syllables) {
					getSyllablesPerLevelArray().set(i, syllables);
				}
			}
		}
		LogUtils.d(TAG, "Syllables per level array:" + getSyllablesPerLevelArray().toString());
	}

	public ArrayList<Integer> getSyllablesPerLevelArray() {
		// A missing or empty array is rebuilt as 2 per level, so every level starts with one- and
		// two-syllable words.
		if (syllablesPerLevelArray == null || syllablesPerLevelArray.size() <= 0) {
			syllablesPerLevelArray = new ArrayList<Integer>();
			for (TaalTikkerLevel level : levels) {
				syllablesPerLevelArray.add(2);
			} 
		}
		return syllablesPerLevelArray;
	}


	/*
	 * Creates word sets from the word sets array
	 */
	private ArrayList<TaalTikkerWordSet> getWordSets(int syllables) {
		ArrayList<TaalTikkerWordSet> wordSets;
		// A count of 20 or more returns all sets. The returned list is always a new list, but the
		// sets inside it are shared with wordSetArray.
		if (syllables >= wordSetArray.size()) {
			wordSets = new ArrayList<TaalTikkerWordSet>(wordSetArray);
		} else {
			List<TaalTikkerWordSet> partial = wordSetArray.subList(0, syllables);
			wordSets = new ArrayList<TaalTikkerWordSet>(partial);
		}
		return wordSets;
	}


	/*
	 * Saves game.
	 */
	public synchronized void save() {
		//Cancel a pending save before starting a new one
		Context context = weakContext.get();
		if (context != null) {
			// An unfinished earlier save is asked to cancel, and its write steps check isCancelled
			// before running.
			if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
				saveTask.cancel(true);
			}
			saveTask = new TaalTikkerSaveGameTask(context, this);
			saveTask.execute();
		}
	}

	/*
	 * Loads singleton
	 */
	private static boolean load() {
		//Initialize local variables
		boolean loaded = false;
		// This runs after the instance exists and reads the context stored on it.
		Context context = instance.weakContext.get();
		//Load
		if (context != null) {
			LogUtils.d(TAG, "loading taaltikker singleton...");
			BufferedReader br = null;
			try {
				br = new BufferedReader(
						new FileReader(getSaveFile(context).getAbsolutePath()));
				//Load from file
				GsonBuilder gsonBuilder = new GsonBuilder();
				// These are the same adapters the save task registers, so reading and writing
				// agree on the JSON format.
				gsonBuilder.registerTypeAdapter(TaalTikkerGame.class, new TaalTikkerGameSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerWord.class, new TaalTikkerWordSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerLevel.class, new TaalTikkerLevelSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerWordSet.class, new TaalTikkerWordSetSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerSingleton.class, new TaalTikkerSingletonSerializer());
				Gson gson = gsonBuilder.create();
				//The deserializer populates the instance directly
				gson.fromJson(br, TaalTikkerSingleton.class);
				// Loading counts as successful only when both the word sets and the syllable
				// counts were filled.
				if (instance.wordSetArray != null && instance.syllablesPerLevelArray != null
						&& instance.getAttemptsArray() != null 
						&& instance.getCorrectAttemptsArray() != null) {
					loaded = true;
				}
			} catch (IOException | JsonParseException e) {
				// A damaged file counts as no file: the defaults are used.
				e.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return loaded;
	}

	/**
	 * The save file is kept in the app's private files directory.
	 */
	private static File getSaveFile(Context context) {
		return new File(context.getFilesDir().getAbsolutePath() +
				ROOT_SAVE_FILE);
	}

	public ArrayList<TaalTikkerLevel> getLevels() {
		return levels;
	}


	/**
	 * Built fresh in word-set order, which is the order the load matches back by position.
	 */
	public ArrayList<Integer> getAttemptsArray() {
		ArrayList<Integer> attemptsArray = new ArrayList<Integer>();
		for (TaalTikkerWordSet wordSet : wordSetArray) {
			attemptsArray.add(wordSet.getAttempts());
		}
		return attemptsArray;
	}

	public ArrayList<Integer> getCorrectAttemptsArray() {
		ArrayList<Integer> attemptsArray = new ArrayList<Integer>();
		for (TaalTikkerWordSet wordSet : wordSetArray) {
			attemptsArray.add(wordSet.getCorrectAttempts());
		}
		return attemptsArray;
	}

	/*
	 * Set context
	 */
	public void setWeakContext(Context context) {
		// Even when a caller passes an activity, only its application context is kept.
		weakContext = new WeakReference<Context>(context.getApplicationContext());
	}

	/*
	 * Saves game.
	 */
	public class TaalTikkerSaveGameTask extends SaveGameTask {

		public WeakReference<TaalTikkerSingleton> weakSingleton;
		
		public TaalTikkerSaveGameTask(Context context, TaalTikkerSingleton singleton) {
			super(context);
			weakSingleton = new WeakReference<TaalTikkerSingleton>(singleton);
		}

		@Override
		public synchronized void save() throws IOException {
			Context context = weakContext.get();
			TaalTikkerSingleton singleton = weakSingleton.get();
			if (context != null && singleton != null) {
				//Save
				LogUtils.d(TAG, "saving taaltikker singleton...");
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(TaalTikkerGame.class, new TaalTikkerGameSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerWord.class, new TaalTikkerWordSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerLevel.class, new TaalTikkerLevelSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerWordSet.class, new TaalTikkerWordSetSerializer());
				gsonBuilder.registerTypeAdapter(TaalTikkerSingleton.class, new TaalTikkerSingletonSerializer());
				Gson gson = gsonBuilder.create();
				//Write to file
				if (!this.isCancelled()) {
					String json = gson.toJson(singleton);
					LogUtils.d(TAG,json);
					//Saving to file
					File saveFile = getSaveFile(context);
					// Any old file is removed before the new one is created and written.
					saveFile.delete();
					try {
						saveFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Checked again just before writing, since a cancel can arrive while the JSON
					// is being built.
					if (!this.isCancelled()) {
						try {
							FileWriter writer = new FileWriter(saveFile.getAbsolutePath());
							writer.write(json);
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}


	/*
	 * Serializer class for Taal Tikker Singleton
	 */
	private static class TaalTikkerSingletonSerializer implements JsonSerializer<TaalTikkerSingleton>,
			JsonDeserializer<TaalTikkerSingleton> {

		/**
		 * These keys are the stored format; renaming them stops existing saves from loading.
		 */
		private final String LEVELS              = "levels";
		private final String SYLLABLES_FOR_LEVELS = "syllablesForLevel";
		private final String ATTEMPTS_ARRAY 	 = "attemptsArray";
		private final String CORRECT_ATTEMPTS_ARRAY = "correctAttemptsArray";

		@Override
		public TaalTikkerSingleton deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			JsonObject jsonObject = json.getAsJsonObject();
			// The TaalTikkerLevels and IntegerArray subclasses carry the element types Gson needs
			// to build the lists.
			ArrayList<TaalTikkerLevel> levels = context.deserialize(jsonObject.get(LEVELS), 
					TaalTikkerLevels.class);
			ArrayList<Integer> syllablesPerLevelArray = context.deserialize(jsonObject.get(SYLLABLES_FOR_LEVELS), 
					IntegerArray.class);
			ArrayList<Integer> attemptsArray = context.deserialize(jsonObject.get(ATTEMPTS_ARRAY), 
					IntegerArray.class);
			ArrayList<Integer> correctAttemptsArray = context.deserialize(jsonObject.get(CORRECT_ATTEMPTS_ARRAY), 
					IntegerArray.class);
			// Fills the static instance directly. The returned value is not used by load().
			deserializePopulateInstance(levels, syllablesPerLevelArray, attemptsArray,
					correctAttemptsArray);
			//Done
			return null;
		}

		@Override
		public JsonElement serialize(TaalTikkerSingleton src, Type typeOfSrc,
				JsonSerializationContext context) {
			JsonObject jsonObject = new JsonObject();
			//Add levels
			jsonObject.add(LEVELS, context.serialize(src.getLevels()));
			jsonObject.add(SYLLABLES_FOR_LEVELS, context.serialize(src.getSyllablesPerLevelArray()));
			jsonObject.add(ATTEMPTS_ARRAY, context.serialize(src.getAttemptsArray()));
			jsonObject.add(CORRECT_ATTEMPTS_ARRAY, context.serialize(src.getCorrectAttemptsArray()));
			return jsonObject;
		}

		/*
		 * Level Types
		 */
		private class TaalTikkerLevels extends ArrayList<TaalTikkerLevel> {}

		/*
		 * Integer Array
		 */
		private class IntegerArray extends ArrayList<Integer> {}

	}
}
