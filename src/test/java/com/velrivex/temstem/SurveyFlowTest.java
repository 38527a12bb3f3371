/*
 * Walks the survey screens around level 3 games with Robolectric. chooseLevel3 gives level 2 three
 * stars by reflection and taps the third level in the grid; the tests then follow each started
 * screen through explanation, start survey and game. The find, click, page and text helpers are
 * also used by StatisticsTest; click idles the main looper for a second so posted work settles.
 * Flags in SharedPrefsSingleton decide whether the explanation shows, and endSurvey reads the
 * saved entry back from StatisticsSingleton after dropping the instance. Each test sets the
 * preferences it depends on before starting.
 */
package com.velrivex.temstem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;
import com.velrivex.temstem.activity.SurveyActivity;
import com.velrivex.temstem.activity.SurveyExplanationActivity;
import com.velrivex.temstem.activity.taaltikker.TaaltikkerGameActivity;
import com.velrivex.temstem.activity.woordlink.WordLinkGameActivity;
import com.velrivex.temstem.fragment.PauseFragment;
import com.velrivex.temstem.taaltikker.TaalTikkerSingleton;
import com.velrivex.temstem.wordlink.WordLinkSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The surveys around the games from level 3 on: explanation, start survey, end survey. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest extends AppTestBase {

    /**
     * Covers the explanation's three pages, its OK path into the start survey, and its stop path.
     */
    @Test
    public void explanationShowsThreePagesOnceThenOpensStartSurvey() throws Exception {
        LevelSelectionActivity levels = chooseLevel3(GameType.Taaltikker);
        SurveyExplanationActivity explanation = follow(levels);
        ViewPager pager = find(explanation, R.id.pager);
        // Three pages, so two presses of the right arrow reach the last one, at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        View right = find(explanation, R.id.right_arrow);
        click(right);
        click(right);
        assertEquals(2, pager.getCurrentItem());
        // On the last page the left arrow is fully shown and the right arrow fully faded.
        assertEquals(1f, find(explanation, R.id.left_arrow).getAlpha(), 0f);
        assertEquals(0f, right.getAlpha(), 0f); // last page

        click(page(explanation).findViewById(R.id.btn_ok));
        Intent survey = started(explanation, SurveyActivity.class);
        // FOR_START marks a start survey; the game type arrives as the enum and the level as an
        // int.
        assertTrue(survey.getBooleanExtra(SurveyActivity.FOR_START, false));
        assertEquals(GameType.Taaltikker, survey.getSerializableExtra("game_type"));
        assertEquals(3, survey.getIntExtra("level_number", -1));
        assertTrue(explanation.isFinishing());
        // The cleared flag is what makes the next choice skip the explanation.
        assertFalse(prefs().getSurveyFirstTimeComing());

        assertTrue(started(chooseLevel3(GameType.Taaltikker), SurveyActivity.class)
                .getBooleanExtra(SurveyActivity.FOR_START, false)); // no explanation any more

        // Stop (WoordLink, first time again) clears the flag and goes back.
        prefs().setSurveyFirstTime(true);
        SurveyExplanationActivity stopped = follow(chooseLevel3(GameType.WoordLink));
        click(find(stopped, R.id.right_arrow));
        click(find(stopped, R.id.right_arrow));
        // Stop on the last page closes the screen, starts nothing and still clears the flag.
        click(page(stopped).findViewById(R.id.btn_stop));
        assertTrue(stopped.isFinishing());
        assertNull(shadowOf(stopped).getNextStartedActivity());
        assertFalse(prefs().getSurveyFirstTimeComing());
    }

    /**
     * Steps through the four pages of a start survey and checks what each page's OK stores.
     */
    @Test
    public void startSurveyStoresRatingsAndFeelingThenOpensChosenGame() throws Exception {
        // With the flag off, the level choice opens the survey directly.
        prefs().setSurveyFirstTime(false);
        SurveyActivity survey = follow(chooseLevel3(GameType.Taaltikker));
        Robolectric.buildActivity(SurveyActivity.class).setup(); // an end survey of two pages meanwhile
        ViewPager pager = find(survey, R.id.pager);
        // The start survey still has four pages after the end survey is built.
        assertEquals(4, pager.getAdapter().getCount());
        // A swipe does not turn the page; only OK moves on.
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        ok(survey);
        assertEquals(1, pager.getCurrentItem());
        // The ratings on page 1 are stored as start values when OK is pressed.
        rate(survey, 4, 2);
        ok(survey);
        assertEquals(4, prefs().getLivelyStartVal());
        assertEquals(2, prefs().getBadnessStartVal());
        // radioButton5 leads to the WORTHLESS encouragement type.
        click(page(survey).findViewById(R.id.radioButton5));
        ok(survey);
        assertEquals(EncouragementProvider.EncouragementType.WORTHLESS,
                EncouragementProvider.getInstance(survey).getEncouragementType());
        ok(survey);
        assertEquals(3, started(survey, TaaltikkerGameActivity.class).getIntExtra("level_number", -1));
        assertTrue(survey.isFinishing());

        // The WoordLink survey passes all four pages with OK and no answers, then opens
        // WordLinkGameActivity.
        survey = follow(chooseLevel3(GameType.WoordLink));
        for (int i = 0; i < 4; i++) {
            ok(survey);
        }
        assertEquals(3, started(survey, WordLinkGameActivity.class).getIntExtra("level_number", -1));
    }

    /**
     * Plays a level 3 TaalTikker game to its end, answers the end survey, and checks the single
     * saved entry.
     */
    @Test
    public void endSurveyAfterLevel3GameKeepsOneStatisticsEntry() throws Exception {
        // endSurvey expects these start values in the entry.
        prefs().setLivelyStartVal(4); // as the start survey left them
        prefs().setBadnessStartVal(3);
        ActivityController<TaaltikkerGameActivity> controller = game(TaaltikkerGameActivity.class, 3);
        TaaltikkerGameActivity game = controller.get();
        // Taps exactly the shown word's syllables with no extra, so the score equals the syllable
        // count.
        int syllables = tapShownWord(game, 0);
        // The reminder dialog shows after 30 s; the game ends after 61 s in all.
        idle(30000);
        click(find(game, R.id.btn_close_dialog)); // the voices reminder halfway
        idle(31000);
        assertEquals("" + syllables, text(game, R.id.score));

        // The game is paused and stopped while the survey covers it, then comes back after the
        // result.
        controller.pause().stop();
        GameStatistics entry = endSurvey(game, 2, 1, R.string.zowel_encouragement);
        controller.restart().resume();
        // A new game after the survey comes back behind the pause menu when the app is left.
        click(find(game, R.id.btn_start));
        // Leaving and returning mid-game shows the pause menu in the fragment container.
        controller.pause().stop();
        controller.restart().resume();
        idle(1000);
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PauseFragment);
        // Time is 60000 ms, the start values come from the preferences and the end values from the
        // survey.
        assertEquals("TaalTikker 60000 " + syllables + " 4.0 3.0 2.0 1.0", entry.getName() + " " + entry.getTime()
                + " " + entry.getScore() + " " + entry.getLivelyScoreStart() + " " + entry.getBadnessScoreStart()
                + " " + entry.getLivelyScoreEnd() + " " + entry.getBadnessScoreEnd());
    }

    /**
     * Moves each pager to page 2, recreates its screen, and checks that page 2's view is shown
     * again.
     */
    @Test
    public void surveyPagesComeBackAsTheyWereWhenRecreated() {
        // As on turning the device, on the explanation's last page and the survey's feelings.
        ActivityController<SurveyExplanationActivity> explanation = Robolectric.buildActivity(SurveyExplanationActivity.class).setup();
        // FOR_START gives the four-page survey, where index 2 holds the feelings radio group.
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class,
                new Intent().putExtra(SurveyActivity.FOR_START, true)).setup();
        for (ActivityController<? extends Activity> screen : Arrays.asList(explanation, survey)) {
            ((ViewPager) find(screen.get(), R.id.pager)).setCurrentItem(2);
            idle(1000);
            screen.recreate();
            idle(1000);
        }
        assertNotNull(page(explanation.get()).findViewById(R.id.btn_stop));
        assertNotNull(page(survey.get()).findViewById(R.id.radioGroup));
    }

    /**
     * Starting from 3 and 3, each change in the end ratings must pick its own encouragement.
     */
    @Test
    public void endSurveyComparesRatingsAndFollowsEveryLevel3Ending() throws Exception {
        prefs().setLivelyStartVal(3);
        prefs().setBadnessStartVal(3);
        // WoordLink stopped from the pause menu: liveliness lower only.
        WordLinkGameActivity wordLink = game(WordLinkGameActivity.class, 3).get();
        idle(5000);
        click(find(wordLink, R.id.btn_pause));
        click(find(wordLink, R.id.btn_stop));
        // Liveliness 2 against 3 and badness unchanged gives the liveliness text.
        GameStatistics entry = endSurvey(wordLink, 2, 3, R.string.de_levendigheid_encouragement);
        assertEquals("Woordlink", entry.getName());
        // At least 4 of the 5 idled seconds count as played time.
        assertTrue(entry.getTime() >= 4000);

        // Higher liveliness with lower badness gives the tension text; unchanged ratings give the
        // nice text. A survey built without FOR_START is an end survey.
        for (int[] answer : new int[][] {{4, 2, R.string.de_spanning_encouragement}, {3, 3, R.string.mooi_encouragement}}) {
            SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
            idle(1000);
            rate(survey, answer[0], answer[1]);
            ok(survey);
            assertEquals(survey.getString(answer[2]), text(page(survey), R.id.tv_encouragement));
        }

        // Below level 3 a finished game asks nothing.
        TaaltikkerGameActivity level2 = game(TaaltikkerGameActivity.class, 2).get();
        // After 61 s the level 2 game shows its end screen and starts no survey.
        idle(61000);
        assertEquals("0", text(level2, R.id.score)); // its end screen
        assertNull(shadowOf(level2).getNextStartedActivity());
    }

    static <T extends Activity> ActivityController<T> game(Class<T> game, int level) {
        // The level travels as the extra "level_number".
        return Robolectric.buildActivity(game, new Intent().putExtra("level_number", level)).setup();
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if nothing was started, since intent is then null.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SharedPrefsSingleton prefs() {
        return SharedPrefsSingleton.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Answers the end survey the game opened; returns the statistics entry read back from file. */
    private GameStatistics endSurvey(Activity game, int lively, int badness, int encouragement) throws Exception {
        // Peeking leaves the request queued for follow, and keeps its intent for the result
        // delivered to the game below.
        IntentForResult request = shadowOf(game).peekNextStartedActivityForResult();
        SurveyActivity survey = follow(game);
        // An end survey has two pages: ratings, then encouragement.
        assertEquals(2, ((ViewPager) find(survey, R.id.pager)).getAdapter().getCount());
        rate(survey, lively, badness);
        ok(survey);
        assertEquals(survey.getString(encouragement), text(page(survey), R.id.tv_encouragement));
        ok(survey);
        assertTrue(survey.isFinishing());
        // The survey's result code and intent go back to the game as its activity result.
        shadowOf(game).receiveResult(request.intent, shadowOf(survey).getResultCode(),
                shadowOf(survey).getResultIntent());
        dropInstance(StatisticsSingleton.class); // read back what was saved, as after a restart
        // Exactly one visible entry must have been saved.
        assertEquals(1, StatisticsSingleton.getInstance(game).getNonHiddenStatistics().size());
        return StatisticsSingleton.getInstance(game).getNonHiddenStatistics().get(0);
    }

    /** Opens the level selection with level 2 fully played and chooses level 3. */
    private static LevelSelectionActivity chooseLevel3(GameType type) throws Exception {
        Object level2 = type == GameType.Taaltikker
                ? TaalTikkerSingleton.getInstance(RuntimeEnvironment.getApplication()).getLevel(2)
                : WordLinkSingleton.getInstance(RuntimeEnvironment.getApplication()).getLevel(2);
        // stars is set through reflection, which makes level 3 selectable.
        Field stars = level2.getClass().getDeclaredField("stars");
        stars.setAccessible(true);
        stars.setInt(level2, 3);
        // Here the game type travels as its ordinal int, not as the enum.
        LevelSelectionActivity levels = Robolectric.buildActivity(LevelSelectionActivity.class,
                new Intent().putExtra("game_type", type.ordinal())).setup().get();
        idle(1000);
        GridView grid = find(levels, R.id.gridview);
        // Position 2 in the grid is level 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        return levels;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, int id) {
        // The cast is unchecked, so a wrong type fails only where the caller uses the view.
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // A missing id makes findViewById return null and fails with a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idle(1000);
    }

    /** The shown page of a pager screen. */
    static View page(Activity activity) {
        ViewPager pager = find(activity, R.id.pager);
        // Takes the fragment the adapter gives for the current index and returns its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void ok(Activity survey) {
        click(page(survey).findViewById(R.id.btn_ok));
    }

    private static void rate(Activity survey, int lively, int badness) {
        ((RatingBar) page(survey).findViewById(R.id.lively_level_rating_bar)).setRating(lively);
        ((RatingBar) page(survey).findViewById(R.id.badness_level_rating_bar)).setRating(badness);
    }

    /** Taps the shown word's syllables (from the word list) plus extra; returns the syllables. */
    static int tapShownWord(Activity game, int extra) throws Exception {
        // Word-list lines split syllables with underscores: "ab_cd" matches "abcd" and has 2
        // syllables.
        String shown = text(game, R.id.tv_given_word);
        int syllables = 0;
        try (BufferedReader words = new BufferedReader(new InputStreamReader(
                SurveyFlowTest.class.getClassLoader().getResourceAsStream("res/raw/talk_ticker_words.txt")))) {
            for (String line; (line = words.readLine()) != null; ) {
                // The last matching line wins; 0 remains when nothing matches.
                syllables = line.replace("_", "").equals(shown) ? line.split("_").length : syllables;
            }
        }
        // The shown word is the failure message.
        assertTrue(shown, syllables > 0);
        // Each tap beyond the syllables is an extra one.
        for (int i = 0; i < syllables + extra; i++) {
            find(game, R.id.btn_tap).performClick();
        }
        idle(3000); // checked 1.6 s after the last tap, then the next word shows
        return syllables;
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Five events, 20 ms apart, from 90% down to 10% of the width: down, three moves, then
            // up.
            float x = pager.getWidth() * (0.9f - 0.2f * i);
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x, pager.getHeight() / 2f, 0));
        }
        idle(1000);
    }
}
