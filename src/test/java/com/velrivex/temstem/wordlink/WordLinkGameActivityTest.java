/*
 * Plays WoordLink through its screens and checks the wheels, score, clock, balloon and dialogs
 * against the pairs read from the level files. Each pair is a left half and a right half. check
 * turns both wheels to a pair's halves by their displayed text and presses Check, while
 * assertWheelsHold compares the wheels' texts with the pairs still to find. The clock is observed
 * only through the tv_time text, so a paused game is asserted by equal text before and after an
 * idle. Lifecycle tests drive the activity through its ActivityController to leave and re-enter
 * the app, and a restart is made by dropping WordLinkSingleton.
 */
package com.velrivex.temstem.wordlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrivex.temstem.AppTestBase;
import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.GameSelectionActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.SurveyActivity;
import com.velrivex.temstem.activity.SurveyExplanationActivity;
import com.velrivex.temstem.activity.woordlink.WordLinkGameActivity;
import com.velrivex.temstem.fragment.GameStatusFragment;
import com.velrivex.temstem.fragment.PauseFragment;
import com.velrivex.temstem.fragment.StarDialogFragment;
import com.velrivex.temstem.fragment.SurveyTimFragment;
import com.velrivex.temstem.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.WheelView;

/** WoordLink played through its screens, with the pairs of the level files. */
@RunWith(RobolectricTestRunner.class)
public class WordLinkGameActivityTest extends AppTestBase {

    /**
     * Level 1 is reached as a user reaches it, through game selection and the grid, whose first
     * child is level 1.
     */
    @Test
    public void levelOnePlayedToTheEndThenContinuesToLevelTwo() throws Exception {
        GameSelectionActivity games = Robolectric.buildActivity(GameSelectionActivity.class).setup().get();
        games.findViewById(R.id.btn_woordlink).performClick();
        Activity grid = follow(games);
        GridView levels = (GridView) grid.findViewById(R.id.gridview);
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        WordLinkGameActivity game = follow(grid);

        List<String[]> pairs = pairs(1);
        assertEquals("0/" + pairs.size(), text(game, R.id.tv_score));
        assertWheelsHold(game, pairs);
        String time = text(game, R.id.tv_time);
        idle(2000);
        assertNotEquals("the clock runs", time, text(game, R.id.tv_time));

        String[] first = pairs.get(0);
        // wrongRight gives a right half that is never paired with the first left half, so the
        // check must fail and the score must stay at 0 of N.
        check(game, first[0], wrongRight(pairs, first[0]));
        assertEquals("0/" + pairs.size(), text(game, R.id.tv_score));
        assertTrue(strings(game, R.array.encouragement_wrong_try).contains(balloon(game)));

        // unfound follows file order, and each pass takes the next pair. After each find, the
        // wheels must hold the halves of the remaining pairs only.
        List<String[]> unfound = new ArrayList<>(pairs);
        for (int found = 1; found <= pairs.size(); found++) {
            String[] pair = unfound.remove(0);
            check(game, pair[0], pair[1]);
            assertEquals(found + "/" + pairs.size(), text(game, R.id.tv_score));
            // After the last pair the game ends, so the wheels are not checked then.
            if (found < pairs.size()) {
                assertWheelsHold(game, unfound);
            }
            if (found == 1) {
                assertTrue(strings(game, R.array.encouragement_correct_try).contains(balloon(game)));
                // a pair found before: its right half has left the wheel, so it is tried as the game gets it
                WordLinkSingleton.getInstance(game).getLevel(1).getCurrentGame().tryWord(pair[0], pair[1]);
                idle(500);
                assertEquals(game.getString(R.string.word_already_found), balloon(game));
                assertEquals("1/" + pairs.size(), text(game, R.id.tv_score));
            }
            // Stars come at N/3 and 2N/3 found pairs with integer division, so with 10 pairs they
            // come at 3 and 6. Each star dialog freezes the clock text until it is closed.
            if (found == pairs.size() / 3 || found == 2 * pairs.size() / 3) {
                assertTrue("a new star pauses the game", fragment(game) instanceof StarDialogFragment);
                time = text(game, R.id.tv_time);
                idle(3000);
                assertEquals(time, text(game, R.id.tv_time));
                close(game);
                assertNull(fragment(game));
                idle(2000);
                assertNotEquals(time, text(game, R.id.tv_time));
            } else if (found < pairs.size()) {
                assertNull(fragment(game));
            }
        }

        // the last star comes over the status screen
        assertTrue(fragment(game) instanceof StarDialogFragment);
        close(game);
        WordLinkLevel level = WordLinkSingleton.getInstance(game).getLevel(1);
        assertEquals(3, level.getStars());
        // The status score is the fastest time in timer format, shown with all 3 stars and
        // Continue.
        assertEquals(StringUtils.getTimerString(level.getFastestTime()), text(game, R.id.score));
        assertEquals(3f, ((RatingBar) game.findViewById(R.id.level_rating_bar)).getRating(), 0f);
        assertTrue(text(game, R.id.tv_message).startsWith(game.getString(R.string.well_done_please_improve)));
        assertEquals(game.getString(R.string.btn_continue), text(game, R.id.btn_start));

        // Continue loads level 2 in this activity, with score 0 of its own pair count and full
        // wheels.
        game.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertNull(fragment(game));
        assertEquals("0/" + pairs(2).size(), text(game, R.id.tv_score));
        assertWheelsHold(game, pairs(2));
    }

    /**
     * Finding exactly N/3 pairs brings up the first star dialog. A pause and resume, then a stop
     * and restart, must both leave the clock text unchanged and the dialog shown; only closing the
     * dialog lets the clock run again.
     */
    @Test
    public void starDialogKeepsTheGamePausedWhenTheScreenComesBack() throws Exception {
        ActivityController<WordLinkGameActivity> controller = open(1);
        WordLinkGameActivity game = controller.get();
        List<String[]> pairs = pairs(1);
        for (String[] pair : pairs.subList(0, pairs.size() / 3)) {
            check(game, pair[0], pair[1]);
        }
        assertTrue(fragment(game) instanceof StarDialogFragment);
        String time = text(game, R.id.tv_time);

        controller.pause();
        controller.resume();
        idle(3000);
        assertEquals(time, text(game, R.id.tv_time));
        controller.pause().stop();
        controller.restart().start().resume();
        idle(3000);
        assertEquals(time, text(game, R.id.tv_time));
        assertTrue(fragment(game) instanceof StarDialogFragment);

        close(game);
        idle(2000);
        assertNotEquals(time, text(game, R.id.tv_time));
    }

    @Test
    public void pauseMenuFromButtonBackAndReturnResumesStartsNewOrStops() throws Exception {
        ActivityController<WordLinkGameActivity> controller = open(1);
        WordLinkGameActivity game = controller.get();
        List<String[]> pairs = pairs(1);
        check(game, pairs.get(0)[0], pairs.get(0)[1]);

        game.findViewById(R.id.btn_pause).performClick();
        idle(1000);
        assertTrue(fragment(game) instanceof PauseFragment);
        String time = text(game, R.id.tv_time);
        idle(3000);
        assertEquals(time, text(game, R.id.tv_time));
        game.findViewById(R.id.btn_resume_game).performClick();
        idle(2000);
        assertNull(fragment(game));
        assertNotEquals(time, text(game, R.id.tv_time));

        // leaving the app and coming back shows the pause menu
        controller.pause().stop();
        idle(1000);
        controller.restart().start().resume();
        idle(1000);
        assertTrue(fragment(game) instanceof PauseFragment);
        game.findViewById(R.id.btn_resume_game).performClick();
        idle(1000);

        // Back opens the pause menu. New game puts the found pair back, so the wheels hold every
        // pair again.
        game.onBackPressed();
        idle(1000);
        game.findViewById(R.id.btn_new_game).performClick();
        idle(1000);
        assertNull(fragment(game));
        assertEquals("0/" + pairs.size(), text(game, R.id.tv_score));
        assertWheelsHold(game, pairs);

        // Stopping an unfinished game shows a status screen with Start hidden and the stop button
        // reading OK, and pressing OK closes the activity.
        game.onBackPressed();
        idle(1000);
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        assertEquals(View.GONE, game.findViewById(R.id.btn_start).getVisibility());
        assertEquals(game.getString(R.string.btn_ok), text(game, R.id.btn_stop));
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        assertTrue(game.isFinishing());
    }

    /**
     * Only the first return after leaving shows the pause menu. Once the game is stopped, leaving
     * and returning again keeps the GameStatusFragment.
     */
    @Test
    public void gameStoppedByLeavingTheAppShowsThePauseMenuOnce() throws Exception {
        ActivityController<WordLinkGameActivity> controller = open(1);
        WordLinkGameActivity game = controller.get();
        controller.pause().stop();
        controller.restart().start().resume();
        idle(1000);
        assertTrue(fragment(game) instanceof PauseFragment);
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        // leaving again from the status screen brings no pause menu over it
        controller.pause().stop();
        controller.restart().start().resume();
        idle(1000);
        assertTrue(fragment(game) instanceof GameStatusFragment);
    }

    @Test
    public void levelTwoLeadsThroughTheSurveyToLevelThreeWithBreaksAndEndSurvey() throws Exception {
        // Level 2 is played in full, and a dialog is closed whenever a check leaves exactly one
        // back-stack entry. The dialog left after the last pair is closed after the loop, then
        // Continue leads through the survey to level 3.
        WordLinkGameActivity two = open(2).get();
        for (String[] pair : pairs(2)) {
            check(two, pair[0], pair[1]);
            if (two.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                close(two);
            }
        }
        close(two);
        two.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertTrue(two.isFinishing());
        Activity explanation = follow(two);
        assertTrue(explanation instanceof SurveyExplanationActivity);
        explanation.findViewById(R.id.right_arrow).performClick();
        idle(1000);
        explanation.findViewById(R.id.right_arrow).performClick();
        idle(1000);
        // btn_ok is looked up in the pager's current page of the explanation.
        currentPage(explanation).findViewById(R.id.btn_ok).performClick();
        SurveyActivity survey = follow(explanation);
        for (int page = 0; page < 4; page++) {
            currentPage(survey).findViewById(R.id.btn_ok).performClick();
            idle(1000);
        }
        WordLinkGameActivity three = follow(survey);
        assertEquals(3, three.getIntent().getIntExtra("level_number", 0));
        assertWheelsHold(three, pairs(3));

        // Breaks come after each 30 s of play: none at 25 s, one by 31 s. While a break shows, the
        // clock text holds. After it closes, 24 s more stay inside the next 30 s, and 6 s after
        // that the second break must show.
        idle(25000);
        assertNull(fragment(three));
        for (int round = 0; round < 2; round++) {
            idle(6000);
            assertTrue("a break after each 30 s of play", fragment(three) instanceof SurveyTimFragment);
            String time = text(three, R.id.tv_time);
            idle(5000);
            assertEquals(time, text(three, R.id.tv_time));
            close(three);
            assertNull(fragment(three));
            idle(24000);
            assertNull(fragment(three));
        }

        three.onBackPressed();
        idle(1000);
        three.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        // Stop from the pause menu must start the end survey, with FOR_START false.
        Intent end = shadowOf(three).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), end.getComponent().getClassName());
        assertFalse(end.getBooleanExtra(SurveyActivity.FOR_START, false));
    }

    @Test
    public void unfinishedGameComesBackAfterRestart() throws Exception {
        // The clock text is recorded at the pause menu, then the game is stopped and left. After
        // the singleton is dropped, a fresh WoordLink grid must show that time and 1 of N found on
        // level 1's row, and reopening must resume with the first pair found.
        WordLinkGameActivity game = open(1).get();
        List<String[]> pairs = pairs(1);
        check(game, pairs.get(0)[0], pairs.get(0)[1]);
        game.onBackPressed();
        idle(1000);
        String time = text(game, R.id.tv_time);
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);

        dropInstance(WordLinkSingleton.class);
        Activity grid = Robolectric.buildActivity(LevelSelectionActivity.class, new Intent()
                .putExtra(LevelSelectionActivity.GAME_TYPE, LevelSelectionActivity.GameType.WoordLink.ordinal()))
                .setup().get();
        idle(1000);
        View levelOne = ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0);
        assertEquals(grid.getString(R.string.time) + time, text(levelOne, R.id.level_score_text));
        assertEquals("1/" + pairs.size(), text(levelOne, R.id.level_time_number));

        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(levelOne, 0, 0);
        WordLinkGameActivity again = follow(grid);
        assertEquals("1/" + pairs.size(), text(again, R.id.tv_score));
        assertWheelsHold(again, pairs.subList(1, pairs.size()));
        // Both times are parsed as numbers after a comma is turned into a point, and the resumed
        // clock must already be past the saved one.
        assertTrue(Double.parseDouble(text(again, R.id.tv_time).replace(',', '.'))
                > Double.parseDouble(time.replace(',', '.')));
    }

    /** The pairs of a level file, each as {left, right}, in file order. */
    static List<String[]> pairs(int level) throws Exception {
        // Only the last tab-separated column is used. It is split on underscores, so a column a_b
        // gives a as the left half and b as the right.
        List<String[]> pairs = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(WordLinkGameActivityTest.class
                .getClassLoader().getResourceAsStream("res/raw/word_link_words_l" + level + ".tsv"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] columns = line.split("\t");
                pairs.add(columns[columns.length - 1].split("_"));
            }
        }
        return pairs;
    }

    private static ActivityController<WordLinkGameActivity> open(int level) {
        // The controller is returned rather than the activity so that tests can drive pause, stop,
        // restart and resume.
        ActivityController<WordLinkGameActivity> controller = Robolectric.buildActivity(
                WordLinkGameActivity.class, new Intent().putExtra("level_number", level)).setup();
        idle(1000);
        return controller;
    }

    /** Turns both wheels to the given halves and presses Check. */
    private static void check(Activity game, String left, String right) {
        // The left wheel is turned first, then the right, then Check is pressed, followed by 500
        // ms for the result.
        turn((WheelView) game.findViewById(R.id.word_l), left);
        turn((WheelView) game.findViewById(R.id.word_r), right);
        game.findViewById(R.id.btn_check).performClick();
        idle(500);
    }

    private static void turn(WheelView wheel, String half) {
        // setValue takes an index into the displayed values. A half missing from the wheel fails
        // here rather than checking a different pair.
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(half);
        assertTrue(half + " is on the wheel", index >= 0);
        wheel.setValue(index);
    }

    /** A right half that makes no pair with the given left half. */
    private static String wrongRight(List<String[]> pairs, String left) {
        // Every right half paired with this left half is collected, then the first right half in
        // file order outside that set is returned. For example, with pairs a-b, a-c and d-e and
        // left half a, it returns e. An AssertionError is thrown if every right half pairs with
        // the left.
        Set<String> taken = new HashSet<>();
        for (String[] pair : pairs) {
            if (pair[0].equals(left)) taken.add(pair[1]);
        }
        for (String[] pair : pairs) {
            if (!taken.contains(pair[1])) return pair[1];
        }
        throw new AssertionError("no wrong pair");
    }

    private static void assertWheelsHold(Activity game, List<String[]> pairs) {
        // Halves are compared as sets, so a half shared by several pairs counts once and wheel
        // order does not matter.
        Set<String> left = new HashSet<>(), right = new HashSet<>();
        for (String[] pair : pairs) {
            left.add(pair[0]);
            right.add(pair[1]);
        }
        assertEquals(left, shown(game, R.id.word_l));
        assertEquals(right, shown(game, R.id.word_r));
    }

    private static Set<String> shown(Activity game, int wheel) {
        Set<String> texts = new HashSet<>(Arrays.asList(((WheelView) game.findViewById(wheel)).getDisplayedValues()));
        // Empty entries on a wheel are not halves, so they are dropped before comparing.
        texts.remove("");
        return texts;
    }

    private static void close(WordLinkGameActivity game) {
        // The same button closes both the star dialog and the break dialog.
        game.findViewById(R.id.btn_close_dialog).performClick();
        idle(1000);
    }

    private static Object fragment(WordLinkGameActivity game) {
        return game.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View currentPage(Activity pager) {
        android.support.v4.view.ViewPager view = (android.support.v4.view.ViewPager) pager.findViewById(R.id.pager);
        // The pager's adapter is asked for the fragment at its current item, and that fragment's
        // view is searched, so buttons on the visible page are found.
        return ((android.support.v4.app.Fragment) view.getAdapter().instantiateItem(view, view.getCurrentItem())).getView();
    }

    private static String balloon(Activity game) {
        // The text is trimmed because it is compared with whole entries of the encouragement
        // arrays.
        return text(game, R.id.bubbleBox_text).trim();
    }

    private static List<String> strings(Activity activity, int array) {
        return Arrays.asList(activity.getResources().getStringArray(array));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This overload serves grid rows, which are views and not activities.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
