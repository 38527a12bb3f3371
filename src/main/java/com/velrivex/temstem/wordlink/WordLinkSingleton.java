/*
 * Holds the word-link game's six levels as one lazily created process-wide instance, saves them as
 * JSON in the app's files directory, and keeps per-level word lists read from bundled
 * tab-separated resources. On first access the saved levels are read back with Gson, using custom
 * adapters for levels, games and words; if that fails, six fresh levels are built instead. Both
 * paths reload the word lists, since only the levels field is serialized. Saving runs on a
 * background task, and a new save asks any unfinished one to stop, so the latest call is the one
 * meant to write.
 */
package com.velrivex.temstem.wordlink;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velrivex.temstem.GameDataSingletonInterface;
import com.velrivex.temstem.GameLevelInfoInterface;
import com.velrivex.temstem.SaveGameTask;
import com.velrivex.temstem.serializer.WordLinkGameSerializer;
import com.velrivex.temstem.serializer.WordLinkLevelSerializer;
import com.velrivex.temstem.serializer.WordLinkWordSerializer;
import com.velrivex.temstem.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WordLinkSingleton implements GameDataSingletonInterface {

    /**
     * Only non-transient instance field, so the only one Gson writes and reads back; index i holds
     * level number i+1.
     */
    private ArrayList<WordLinkLevel> levels;
    /**
     * Static so the static save task class can reach it; it always wraps the application context
     * that setWeakContext stores.
     */
    private static transient WeakReference<Context> weakContext;
    private transient WordLinkSaveGameTask saveTask;

    private transient static WordLinkSingleton instance = null;
    private transient static final String TAG = "WordLinkSingleton";
    private transient static final String ROOT_SAVE_FILE = "/wordlink.svf";
    private transient static final String FILE_NAME_PREFIX = "word_link_words_l";
    /**
     * Word lists by level, index 0 for level 1, filled by readWordsFromFiles and rebuilt when the
     * instance is created rather than saved.
     */
    private transient ArrayList<ArrayList<WordLinkWord>> completeWordsArray;

    /**
     * When true, isLevelUnlocked reports every level as open.
     */
    private transient static final boolean DEBUG_ALL_LEVELS_UNLOCKED = false;

    /*
        Return the instance of the Singleton.
        On first use it loads the saved game, or populates default levels if loading fails.
     */
    public synchronized static WordLinkSingleton getInstance(Context context) {
        // The context must be set before load, which reads it through weakContext.
        if(instance == null) {
            instance = new WordLinkSingleton();
            instance.setWeakContext(context.getApplicationContext());
            boolean loadSuccess = load();
            if(!loadSuccess) {
                // A missing or unreadable save, or word lists that failed to load, lands here.
                defaultPopulateInstance();
            }
        }
        return instance;
    }

    private static void defaultPopulateInstance() {
        instance.levels = new ArrayList<>();
        try {
            readWordsFromFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Level numbers run 1 to 6, matching the six word files.
        for(int i = 1; i <= 6; i++) {
            WordLinkLevel level = new WordLinkLevel(i);
            instance.levels.add(level);
        }
    }
    
    public void createGame(WordLinkLevel level) {
        // Level numbers are 1-based, so level 3 takes the list at index 2.
        ArrayList<WordLinkWord> words = this.completeWordsArray.get(level.getLvlNumber() - 1);
        
        if(words.size() < 1) {
            for(int i = level.getLvlNumber() - 1; i >= 0; i--) {
                if(this.completeWordsArray.size() > 0) {
                    words = this.completeWordsArray.get(i);
                }
            }
        }
        
        level.createGameWithWords(words);
    }

    public void save() {
        Context context = weakContext.get();
        if(context != null) {
            // A save still pending or running is asked to stop so it does not write older state
            // after this one.
            if(saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                saveTask.cancel(true);
            }
            saveTask = new WordLinkSaveGameTask(context, this);
            saveTask.execute();
        }
    }

    private static boolean load() {
        boolean result = false;
        Context context = weakContext.get();
        if(context != null) {
            LogUtils.d(TAG, "loading wordlink singleton...");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(getSaveFile(context).getAbsolutePath()));
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(WordLinkGame.class, new WordLinkGameSerializer());
                gsonBuilder.registerTypeAdapter(WordLinkWord.class, new WordLinkWordSerializer());
                gsonBuilder.registerTypeAdapter(WordLinkLevel.class, new WordLinkLevelSerializer());
                Gson gson = gsonBuilder.create();

                // Gson fills only levels here; transient fields stay null, so the word lists are
                // loaded separately below.
                WordLinkSingleton temp = gson.fromJson(br, WordLinkSingleton.class);
                try {
                    readWordsFromFiles();
                    if (temp == null) {
                        result = false;
                    } else {
                        instance.levels = new ArrayList<>(temp.levels);
                        // Success needs both the saved levels and the word lists; otherwise
                        // getInstance falls back to fresh levels, replacing the loaded ones.
                        result = instance.completeWordsArray != null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }

            } catch (IOException | JsonParseException e) {
                // A damaged file counts as no file: the caller fills in default levels.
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

        return result;
    }

    @Override
    public boolean isLevelUnlocked(int levelNumber) {
        // Level 1 is always open; level n opens only when level n-1 has all its stars, e.g. level
        // 3 stays locked while level 2 has 2 of 3 stars.
        boolean unlocked = true;
        if(!DEBUG_ALL_LEVELS_UNLOCKED && levelNumber != 1) {
            WordLinkLevel prevLevel = getLevel(levelNumber - 1);
            if(prevLevel.getStars() != prevLevel.getMaxStars()) {
                unlocked = false;
            }
        }
        return unlocked;
    }

    @Override
    public GameLevelInfoInterface[] getILevels() {
        return getLevels().toArray(new GameLevelInfoInterface[getLevels().size()]);
    }

    public int maxWordsPerLevel(int levelNumber) {
        // Count of words loaded for the 1-based level number, not a stored limit.
        return completeWordsArray.get(levelNumber - 1).size();
    }

    public ArrayList<WordLinkLevel> getLevels() {
        return levels;
    }

    public WordLinkLevel getLevel(int levelNumber) {
        // Out-of-range numbers, including 0, give null rather than an exception.
        return (levelNumber > 0 && levelNumber <= levels.size()) ? levels.get(levelNumber -1) : null;
    }

    public static void readWordsFromFiles() throws IOException {
        ArrayList<ArrayList<WordLinkWord>> wordLists = new ArrayList<>();

        for(int i = 1; i<=6; i++) {

            ArrayList<WordLinkWord> tempWordList = new ArrayList<>();
            // Resources are looked up on the class path as res/raw/word_link_words_l1.tsv through
            // l6.tsv.
            String file = "res/raw/"+FILE_NAME_PREFIX+i+".tsv";

            // Needs the instance already created, since it borrows its class loader and stores the
            // result on it.
            InputStream is = instance.getClass().getClassLoader().getResourceAsStream(file);

            BufferedReader br = null;
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    // the last tab-separated column holds the word as "left_right"
                    String[] columns = line.split("\t");
                    // A row ending in "sun_flower" gives left "sun" and right "flower"; rows whose
                    // last column splits into other than two parts are skipped.
                    String[] words = columns[columns.length - 1].split("_");

                    if(words.length == 2) {
                        WordLinkWord w = new WordLinkWord(words[0], words[1]);
                        tempWordList.add(w);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A list is added even when its file yielded no rows, so index i stays level i+1.
            wordLists.add(new ArrayList<>(tempWordList));
        }

        // Replaced whole, so a reload never mixes old and new lists.
        instance.completeWordsArray = new ArrayList<>(wordLists);

    }

    /**
     * Holds the singleton weakly so a queued save does not keep it alive.
     */
    private static class WordLinkSaveGameTask extends SaveGameTask {

        public WeakReference<WordLinkSingleton> weakSingleton;
        public WordLinkSaveGameTask(Context context, WordLinkSingleton singleton) {
            super(context);
            weakSingleton = new WeakReference<>(singleton);
        }

        @Override
        protected synchronized void save() throws IOException {
            Context context = weakContext.get();
            WordLinkSingleton singleton = weakSingleton.get();

            if(context != null && singleton != null) {
                LogUtils.d(TAG, "saving wordlink singleton...");
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(WordLinkGame.class, new WordLinkGameSerializer());
                gsonBuilder.registerTypeAdapter(WordLinkWord.class, new WordLinkWordSerializer());
                gsonBuilder.registerTypeAdapter(WordLinkLevel.class, new WordLinkLevelSerializer());
                Gson gson = gsonBuilder.create();

                if(!isCancelled()) {
                    String json = gson.toJson(singleton);
                    LogUtils.d(TAG, json);


                    // The old file is deleted and recreated before writing, so the save holds only
                    // this JSON.
                    File sf = getSaveFile(context);
                    sf.delete();
                    try {
                        sf.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Checked again before writing so a task cancelled by a newer save stops
                    // without writing its older state.
                    if(!isCancelled()) {
                        try {
                            FileWriter writer = new FileWriter(sf.getAbsolutePath());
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

    private static File getSaveFile(Context context) {
        // Resolves to wordlink.svf in the app's private files directory.
        return new File(context.getFilesDir().getAbsolutePath() + ROOT_SAVE_FILE);
    }

    public void setWeakContext(Context context) {
        // Always stores the application context, even when given an activity, so the static
        // reference does not hold an activity.
        WordLinkSingleton.weakContext = new WeakReference<>(context.getApplicationContext());
    }
}
