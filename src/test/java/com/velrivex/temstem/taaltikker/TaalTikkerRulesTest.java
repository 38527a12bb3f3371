/*
 * Checks the TaalTikker model without its game screens: word parsing and the loaded word sets,
 * play time per level, the star rules, the rise in syllables per level driven by attempt counts,
 * and saving and reloading progress. The star tests build levels directly and end games through
 * the game helper. That helper makes each game the level's current one and registers the level as
 * its listener, so setting the state to FINISHED or STOPPED is what moves the level's counters.
 * The syllable and save tests go through TaalTikkerSingleton: they set attempt counts on its word
 * sets, then call updateGame, save and dropInstance.
 */
package com.velrivex.temstem.taaltikker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrivex.temstem.AppTestBase;
import com.velrivex.temstem.taaltikker.TaalTikkerGame.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules TaalTikker rests on: syllables, stars, the syllable rise and the saved progress. */
@RunWith(RobolectricTestRunner.class)
public class TaalTikkerRulesTest extends AppTestBase {

    /**
     * These empty callbacks let a level's finish handling run without updating syllables or saving
     * the game.
     */
    private static final TaalTikkerLevel.OnGameOpsListener NO_OPS = new TaalTikkerLevel.OnGameOpsListener() {
        @Override public void onUpdateSyllables() { }
        @Override public void onSaveGame() { }
    };

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An empty word counts 0 syllables, where splitting it on underscores would give one piece.
     * The set removes by equality, so a second, separate empty word removes the first.
     */
    @Test
    public void wordsCountTheirSyllablesAndEveryCountUpToTwentyHasWords() throws Exception {
        assertEquals(3, new TaalTikkerWord("ca_na_da").getSyllables());
        assertEquals("canada", new TaalTikkerWord("ca_na_da").getRealWord());
        assertEquals(1, new TaalTikkerWord("huis").getSyllables());
        assertEquals(0, new TaalTikkerWord("").getSyllables());
        TaalTikkerWordSet empty = new TaalTikkerWordSet(1);
        empty.add(new TaalTikkerWord(""));
        empty.remove(new TaalTikkerWord(""));
        assertEquals(0, empty.size());

        // The word sets for 1 to 20 syllables must together hold as many words as the list has
        // non-empty lines, and each set may hold only words of its own count.
        int lines = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("res/raw/talk_ticker_words.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) if (!line.isEmpty()) lines++;
        }
        TaalTikkerSingleton data = TaalTikkerSingleton.getInstance(app);
        int loaded = 0;
        for (int n = 1; n <= 20; n++) {
            assertTrue("no words of " + n + " syllables", data.getWordSet(n).size() > 0);
            for (TaalTikkerWord word : data.getWordSet(n).getWords()) assertEquals(n, word.getSyllables());
            loaded += data.getWordSet(n).size();
        }
        assertEquals(lines, loaded);
    }

    @Test
    public void levelsFourToSixLastLonger() {
        // Expected seconds by level number: level 4 must get 90000 ms and level 6 150000 ms. A
        // one-word set is enough for createGame.
        long[] seconds = {60, 60, 60, 90, 120, 150};
        for (int n = 1; n <= 6; n++) {
            TaalTikkerLevel level = new TaalTikkerLevel(n);
            level.createGame(new ArrayList<>(Arrays.asList(new TaalTikkerWordSet(
                    new ArrayList<>(Arrays.asList(new TaalTikkerWord("ba_naan")))))));
            assertEquals(seconds[n - 1] * 1000, level.getCurrentGame().getMaximumTime());
        }
    }

    @Test
    public void starsComeOneAtATimeForFivePlaysOrTwoBetterScores() {
        TaalTikkerLevel level = new TaalTikkerLevel(1);
        level.setOnGameOpsListener(NO_OPS);
        // Four finishes with rising scores give no star, and the fifth play gives the first. After
        // that star, plays and improvements restart at 0 and the best score stays 5.
        for (int score = 1; score <= 4; score++) finish(level, score);
        assertEquals(0, level.getStars());
        finish(level, 5);
        assertEquals(1, level.getStars());
        assertEquals(0, level.getTimesPlayed());
        assertEquals(0, level.getTimesImprovedScore());
        assertEquals(5, level.getScore());

        // From one star, two better scores are enough; a worse one counts only as a play.
        finish(level, 6);
        // 2 is below the best of 6, so only plays grow. 7 is the second improvement and brings the
        // second star.
        finish(level, 2);
        assertEquals(1, level.getStars());
        finish(level, 7);
        assertEquals(2, level.getStars());
        assertEquals(0, level.getTimesPlayed());

        // Five plays without a better score; a stopped game counts as a play but gives no star.
        for (int play = 1; play <= 4; play++) finish(level, 0);
        // The stopped game makes the fifth play but leaves 2 stars. The next finish, even at score
        // 0, brings the third.
        TaalTikkerGame stopped = game(level, 0);
        stopped.setGameState(GameState.STOPPED);
        assertEquals(5, level.getTimesPlayed());
        assertEquals(2, level.getStars());
        finish(level, 0);
        assertEquals(3, level.getStars());
        // At the maximum of 3 stars, thirteen rising scores add nothing.
        for (int score = 8; score <= 20; score++) finish(level, score);
        assertEquals(3, level.getStars());

        // Both conditions at once still give one star.
        level = new TaalTikkerLevel(1, 5, 1, 3, 4, 1, null);
        level.setOnGameOpsListener(NO_OPS);
        // The level starts with best score 5, one star, 4 plays and 1 improvement. Finishing at 6
        // is both the fifth play and the second improvement, yet stars go from 1 to 2 only.
        finish(level, 6);
        assertEquals(2, level.getStars());
    }

    @Test
    public void aLevelRisesASyllableAfterEnoughRightAttempts() {
        TaalTikkerSingleton data = TaalTikkerSingleton.getInstance(app);
        TaalTikkerLevel one = data.getLevel(1);
        // One and two syllables are pooled: 30 attempts at 85% or more.
        attempts(data, 1, 20, 17);
        attempts(data, 2, 9, 9);
        data.updateGame(one);
        attempts(data, 2, 10, 8);
        data.updateGame(one);
        assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2), data.getSyllablesPerLevelArray());
        attempts(data, 2, 10, 9);
        data.updateGame(one);
        assertEquals(Arrays.asList(3, 3, 3, 3, 3, 3), data.getSyllablesPerLevelArray());

        // Higher sets are judged alone, over 15 attempts.
        attempts(data, 3, 14, 14);
        data.updateGame(one);
        attempts(data, 3, 15, 12);
        data.updateGame(one);
        assertEquals(3, data.getSyllablesPerLevelArray().get(0).intValue());
        attempts(data, 3, 15, 13);
        data.updateGame(one);
        assertEquals(Arrays.asList(4, 4, 4, 4, 4, 4), data.getSyllablesPerLevelArray());

        // A later level rises with the ones after it, never the ones before.
        attempts(data, 4, 15, 15);
        data.updateGame(data.getLevel(2));
        assertEquals(Arrays.asList(4, 5, 5, 5, 5, 5), data.getSyllablesPerLevelArray());
        data.createGameForLevel(data.getLevel(2));
        assertEquals(5, data.getLevel(2).getCurrentGame().getWordSets().size());

        // The last level rises in its own place.
        attempts(data, 5, 15, 15);
        data.updateGame(data.getLevel(6));
        assertEquals(Arrays.asList(4, 5, 5, 5, 5, 6), data.getSyllablesPerLevelArray());
    }

    @Test
    public void progressIsSavedAndComesBackAfterARestart() throws Exception {
        File file = new File(app.getFilesDir(), "taaltikker.svf");
        TaalTikkerSingleton data = TaalTikkerSingleton.getInstance(app);
        // Level 3 gets score 42, 2 of 3 stars, 4 plays and 1 improvement. Set 1 at 30 of 30 then
        // lifts every level to 3, and set 3 at 13 of 15 lifts levels 3 to 6 to 4, giving 3, 3, 4,
        // 4, 4, 4.
        data.getLevels().set(2, new TaalTikkerLevel(3, 42, 2, 3, 4, 1, null));
        attempts(data, 1, 30, 30);
        data.updateGame(data.getLevel(1));
        attempts(data, 3, 15, 13);
        data.updateGame(data.getLevel(3));
        data.createGameForLevel(data.getLevel(3));
        TaalTikkerWord word = data.getLevel(3).getCurrentGame().getCurrentWord();
        data.getLevel(3).getCurrentGame().setElapsedTime(20000);
        data.save();
        assertTrue(file.length() > 0);

        dropInstance(TaalTikkerSingleton.class);
        TaalTikkerSingleton loaded = TaalTikkerSingleton.getInstance(app);
        TaalTikkerLevel three = loaded.getLevel(3);
        assertEquals(Arrays.asList(3, 42, 2, 3, 4, 1), Arrays.asList(three.getNumber(), three.getScore(),
                three.getStars(), three.getMaximumStars(), three.getTimesPlayed(), three.getTimesImprovedScore()));
        assertEquals(Arrays.asList(3, 3, 4, 4, 4, 4), loaded.getSyllablesPerLevelArray());
        assertEquals(data.getAttemptsArray(), loaded.getAttemptsArray());
        assertEquals(data.getCorrectAttemptsArray(), loaded.getCorrectAttemptsArray());
        // The first three attempt counts belong to sets 1, 2 and 3: 30, 0 because set 2 was never
        // set, and 15.
        assertEquals(Arrays.asList(30, 0, 15), loaded.getAttemptsArray().subList(0, 3));
        TaalTikkerGame game = three.getCurrentGame();
        assertEquals(word.getOriginalWord(), game.getCurrentWord().getOriginalWord());
        // The restored game comes back as CREATED, with the same current word and 4 word sets,
        // which matches level 3's count of 4.
        assertEquals(GameState.CREATED, game.getState());
        assertEquals(4, game.getWordSets().size());

        // The restored game's clock goes on from its saved time and holds when paused on a tick.
        game.startGame();
        idle(400);
        assertTrue(game.getElapsedTime() > 20000);
        // Remaining sets are indexed by syllable count minus 1, so a 3-syllable word's set sits at
        // index 2. A right count must take the word out of that set.
        TaalTikkerWordSet wordSet = game.getRemainingWordSets().get(word.getSyllables() - 1);
        game.tryNumberOfSyllables(word.getSyllables());
        assertFalse("the answered word leaves its set", wordSet.containsWord(word));
        // The listener pauses the game on its first timer tick, so elapsed time must stop moving
        // after that.
        game.setOnUIGameListener(new TaalTikkerGame.OnUIGameListener() {
            @Override public void onTimerTick(TaalTikkerGame ticked) { ticked.pauseGame(); }
            @Override public void onStateChanged(GameState state) { }
            @Override public void onTriedSyllables(int syllables, boolean correct) { }
        });
        idle(400);
        long paused = game.getElapsedTime();
        idle(1000);
        assertEquals(paused, game.getElapsedTime());

        // An empty or cut-off save file starts over from the defaults.
        String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // An empty file and a file holding only the first half of the saved text must both load as
        // defaults: 6 levels, 0 stars on level 3 and 2 syllables everywhere.
        for (String damaged : new String[] {"", json.substring(0, json.length() / 2)}) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(damaged);
            }
            dropInstance(TaalTikkerSingleton.class);
            loaded = TaalTikkerSingleton.getInstance(app);
            assertEquals(0, loaded.getLevel(3).getStars());
            assertEquals(6, loaded.getLevels().size());
            assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2), loaded.getSyllablesPerLevelArray());
        }
    }

    /**
     * This sets, and does not add to, the counts on the singleton's word set for that syllable
     * count.
     */
    private static void attempts(TaalTikkerSingleton data, int syllables, int attempts, int right) {
        data.getWordSet(syllables).setAttempts(attempts);
        data.getWordSet(syllables).setCorrectAttempts(right);
    }

    /** A game of the given score, as the level's current game. */
    private static TaalTikkerGame game(TaalTikkerLevel level, int score) {
        // The game is made current before the level is registered as its listener. A later state
        // change then reaches the level while this game is its current one.
        TaalTikkerGame game = new TaalTikkerGame(null, null, null, GameState.RUNNING, score, 0, 60000, 60000);
        level.setCurrentGame(game);
        game.setOnGameListener(level);
        return game;
    }

    /**
     * Setting the state to FINISHED is what makes the level count the play and judge its stars.
     */
    private static void finish(TaalTikkerLevel level, int score) {
        game(level, score).setGameState(GameState.FINISHED);
    }
}
