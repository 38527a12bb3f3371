/*
 * Robolectric tests of the WordLink rules, checked through their visible effects: listener events
 * and counters from tryWord, stars and fastest time on a WordLinkLevel, a save file that
 * WordLinkSingleton writes and reads back, and unlocked cells in the level grid. The word pairs
 * for every level come from WordLinkGameActivityTest.pairs. The helpers play and words build games
 * and word lists from those pairs. dropInstance, from AppTestBase, discards the cached singleton
 * so that the next getInstance has to load from the save file again.
 */
package com.velrivex.temstem.wordlink;

import static com.velrivex.temstem.wordlink.WordLinkGameActivityTest.pairs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.velrivex.temstem.AppTestBase;
import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.woordlink.WordLinkGameActivity;
import com.velrivex.temstem.wordlink.WordLinkGame.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules WoordLink rests on: tries, stars, fastest time, the save file and unlocking. */
@RunWith(RobolectricTestRunner.class)
public class WordLinkRulesTest extends AppTestBase {

    @Test
    public void tryWordScoresRightPairsOnlyWhileRunning() {
        // "voet" appears in two pairs, so it stays among the left words until both voetbal and
        // voetpad are found.
        WordLinkGame game = new WordLinkGame(new ArrayList<>(Arrays.asList(new WordLinkWord("voet", "bal"),
                new WordLinkWord("voet", "pad"), new WordLinkWord("boom", "hut"))));
        List<String> heard = new ArrayList<>();
        // Each event is logged as text, so the order of calls and the game state at each event can
        // be compared in one list.
        game.setOnUIGameListener(new WordLinkGame.OnUIGameListener() {
            public void onTimerTick(long elapsedTime) {
            }

            public void onTriedWord(WordLinkGame g, WordLinkWord word, boolean correct) {
                heard.add((word == null ? "none" : word.getCompleteWord()) + " " + correct + " " + g.getState());
            }

            public void onGameStateChange(GameState state) {
                heard.add(state.name());
            }
        });

        // This try comes before startGame, and it fires no event: the expected list begins with
        // RUNNING.
        game.tryWord("voet", "bal");
        game.startGame();
        // The match ignores case, so "VOET"/"Bal" finds voetbal.
        game.tryWord("VOET", "Bal");
        // A pair that forms no word reaches the listener as a null word with false, which is
        // logged as "none false".
        game.tryWord("boom", "bal");
        // A word that was already found is passed back with false rather than scored a second
        // time.
        game.tryWord("voet", "bal");
        // After one find, "voet" is still on the left because voetpad is open, while "bal" has
        // left the right side.
        assertEquals(new HashSet<>(Arrays.asList("voet", "boom")), game.getLeftWords());
        assertEquals(new HashSet<>(Arrays.asList("pad", "hut")), game.getRightWords());
        game.pauseGame();
        // A try while the game is paused fires no event and is not counted.
        game.tryWord("voet", "pad");
        game.resumeGame();
        game.tryWord("voet", "pad");
        game.tryWord("boom", "hut");
        // The game is FINISHED after boomhut, so this try is ignored.
        game.tryWord("voet", "bal");

        assertEquals(Arrays.asList("RUNNING", "voetbal true RUNNING", "none false RUNNING", "voetbal false RUNNING",
                "PAUSED", "RUNNING", "voetpad true RUNNING", "boomhut true RUNNING", "FINISHED"), heard);
        assertEquals(3, game.getScore());
        // Five tries were counted: the three while first running and the two after resume; the
        // tries before start, while paused and after finishing add nothing.
        assertEquals(5, game.getAttempts());
        assertEquals(3, game.getMaxScore());
        assertTrue(game.getRemainingWords().isEmpty());
    }

    @Test
    public void starsComeAtThirdsAndTheFastestFinishIsKept() throws Exception {
        List<WordLinkWord> words = words(2);
        assertEquals(7, words.size());
        // The level is built directly here, not through the singleton, with a save listener that
        // only counts calls.
        WordLinkLevel level = new WordLinkLevel(2);
        int[] saves = {0};
        level.setOnSaveGameListener(() -> saves[0]++);
        List<Integer> stars = new ArrayList<>();
        level.createGameWithWords(new ArrayList<>(words));
        level.getCurrentGame().startGame();
        // The time is set before the last pair is found, so 9000 becomes the finish time the level
        // records.
        level.getCurrentGame().setElapsedTime(9000);
        for (WordLinkWord word : words) {
            level.getCurrentGame().tryWord(word.getLeft(), word.getRight());
            // Stars are read after each find, so the list follows the level's stars as the score
            // climbs from 1 to 7.
            stars.add(level.getStars());
        }
        // 7 words: 7/3 = 2, 14/3 = 4 and 7
        assertEquals(Arrays.asList(0, 1, 1, 2, 2, 2, 3), stars);
        assertEquals(9000, level.getFastestTime());
        assertEquals(7, level.getScore());
        assertTrue("each new star and state change is saved", saves[0] >= 5);

        // The 12000 run is slower and leaves the fastest time at 9000; the 5000 run then replaces
        // it. Stars stay at 3 throughout.
        for (long time : new long[] {12000, 5000}) {
            level.createGameWithWords(new ArrayList<>(words));
            level.getCurrentGame().startGame();
            level.getCurrentGame().setElapsedTime(time);
            for (WordLinkWord word : words) {
                level.getCurrentGame().tryWord(word.getLeft(), word.getRight());
            }
            assertEquals(Math.min(time, 9000), level.getFastestTime());
            assertEquals(3, level.getStars());
        }

        // These are the same words, but the level has no save listener, and starting its game
        // throws.
        WordLinkLevel unsaved = new WordLinkLevel(1);
        unsaved.createGameWithWords(new ArrayList<>(words));
        assertThrows(IllegalArgumentException.class, () -> unsaved.getCurrentGame().startGame());
    }

    @Test
    public void saveKeepsAnUnfinishedGameAndLeavesAFinishedOneOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WordLinkSingleton saved = WordLinkSingleton.getInstance(app);
        // Level 1 is played up to one pair short, so the elapsed time can be fixed before the
        // final find ends the game at 3000.
        WordLinkGame one = play(saved, 1, pairs(1).size() - 1);
        one.setElapsedTime(3000);
        String[] last = pairs(1).get(pairs(1).size() - 1);
        one.tryWord(last[0], last[1]);
        WordLinkGame two = play(saved, 2, 1);
        // This pair forms no word, so it counts as a try but scores nothing: score 1, attempts 2.
        two.tryWord("regen", "pasta");
        two.setElapsedTime(4200);
        two.pauseGame();

        // Every find and the pause saved through play's listener, so the fresh instance reads this
        // state from disk.
        dropInstance(WordLinkSingleton.class);
        WordLinkSingleton loaded = WordLinkSingleton.getInstance(app);
        assertNotSame(saved, loaded);
        WordLinkLevel levelOne = loaded.getLevel(1);
        // A finished game is not restored. The level still keeps the fastest time, the score and
        // the stars of that finish.
        assertNull(levelOne.getCurrentGame());
        assertEquals(3000, levelOne.getFastestTime());
        assertEquals(pairs(1).size(), levelOne.getScore());
        assertEquals(3, levelOne.getStars());

        WordLinkGame restored = loaded.getLevel(2).getCurrentGame();
        assertEquals(GameState.PAUSED, restored.getState());
        assertEquals(1, restored.getScore());
        assertEquals(2, restored.getAttempts());
        assertEquals(4200, restored.getElapsedTime());
        assertEquals(pairs(2).size(), restored.getMaxScore());
        // The left word of the pair found before saving stays gone in the restored game.
        assertFalse(restored.getLeftWords().contains(pairs(2).get(0)[0]));
        // the restored game plays on and reaches its level
        loaded.getLevel(2).setOnSaveGameListener(loaded::save);
        restored.resumeGame();
        String[] next = pairs(2).get(1);
        restored.tryWord(next[0], next[1]);
        assertEquals(2, restored.getScore());
        // 2 of level 2's 7 pairs reaches the first threshold of 7/3 = 2, giving 1 star.
        assertEquals(1, loaded.getLevel(2).getStars());

        // an empty or cut-off save file gives the default levels
        File file = new File(app.getFilesDir(), "wordlink.svf");
        // This is the JSON the saves above wrote. Half of it serves as the cut-off case.
        String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        for (String damaged : new String[] {"", json.substring(0, json.length() / 2)}) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(damaged);
            }
            dropInstance(WordLinkSingleton.class);
            WordLinkSingleton fresh = WordLinkSingleton.getInstance(app);
            assertEquals(6, fresh.getLevels().size());
            assertEquals(0, fresh.getLevel(1).getStars());
            // With the save file damaged, level 1 is back to 0 stars and a fastest time of -1.
            assertEquals(-1, fresh.getLevel(1).getFastestTime());
        }
    }

    @Test
    public void aLevelWithAllItsStarsUnlocksTheNext() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WordLinkSingleton game = WordLinkSingleton.getInstance(app);
        Set<String> compounds = new HashSet<>();
        for (int level = 1; level <= 6; level++) {
            // At the start only level 1 is unlocked, and each level's word count equals its number
            // of pairs.
            assertEquals(level == 1, game.isLevelUnlocked(level));
            assertEquals(pairs(level).size(), game.maxWordsPerLevel(level));
            for (String[] pair : pairs(level)) {
                // The compound is the left word joined to the right one, so the set rejects any
                // word repeated within or across the six levels.
                assertTrue("each level its own words", compounds.add(pair[0] + pair[1]));
            }
        }

        play(game, 1, pairs(1).size());
        // 2*7/3 = 4 finds out of 7 pass the 14/3 = 4 threshold, giving 2 stars. The game is then
        // paused, not finished.
        play(game, 2, 2 * pairs(2).size() / 3).pauseGame();
        assertEquals(2, game.getLevel(2).getStars());
        assertTrue(game.isLevelUnlocked(2));
        // Level 2 is open because level 1 has all its stars; 2 stars on level 2 leave level 3
        // locked.
        assertFalse(game.isLevelUnlocked(3));

        // The grid is opened for WoordLink by passing the GameType ordinal as the GAME_TYPE extra.
        Activity grid = Robolectric.buildActivity(LevelSelectionActivity.class, new Intent()
                .putExtra(LevelSelectionActivity.GAME_TYPE, LevelSelectionActivity.GameType.WoordLink.ordinal()))
                .setup().get();
        idle(1000);
        GridView levels = (GridView) grid.findViewById(R.id.gridview);
        for (int position = 0; position < 6; position++) {
            // Only the cells at positions 0 and 1, for levels 1 and 2, are enabled.
            assertEquals(position < 2, levels.getChildAt(position).isEnabled());
        }
        // A click on position 1 should start the game activity with LEVEL_NUMBER 2.
        levels.performItemClick(levels.getChildAt(1), 1, 1);
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(WordLinkGameActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra(LevelSelectionActivity.LEVEL_NUMBER, 0));
    }

    /** Starts a new game on the level and finds its first pairs, saving as the activity does. */
    private static WordLinkGame play(WordLinkSingleton singleton, int number, int found) throws Exception {
        WordLinkLevel level = singleton.getLevel(number);
        // The save listener is attached after createGame and before startGame, the order the
        // unsaved case above needs.
        singleton.createGame(level);
        level.setOnSaveGameListener(singleton::save);
        WordLinkGame game = level.getCurrentGame();
        game.startGame();
        // found must be at most the level's pair count, since subList throws past the end.
        for (String[] pair : pairs(number).subList(0, found)) {
            game.tryWord(pair[0], pair[1]);
        }
        return game;
    }

    /**
     * This turns a level's string pairs into WordLinkWord objects for building games directly.
     */
    private static List<WordLinkWord> words(int level) throws Exception {
        List<WordLinkWord> words = new ArrayList<>();
        for (String[] pair : pairs(level)) {
            words.add(new WordLinkWord(pair[0], pair[1]));
        }
        return words;
    }
}
