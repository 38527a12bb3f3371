/*
 * Drives TaalTikker end to end under Robolectric, as a user would. Tests open the level grid or
 * the game activity, answer shown words through the tap and check buttons, and assert the score,
 * progress bar, feedback, dialogs and the screens that follow. The points each answer should earn
 * come from a syllable map built once from the app's word list and keyed by the word as displayed,
 * so an answer can be judged before it is given. Game state is read through TaalTikkerSingleton,
 * and dropping that instance makes a later screen load saved progress as it would after a restart.
 */
package com.velrivex.temstem.taaltikker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrivex.temstem.AppTestBase;
import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;
import com.velrivex.temstem.activity.SurveyActivity;
import com.velrivex.temstem.activity.SurveyExplanationActivity;
import com.velrivex.temstem.activity.taaltikker.TaaltikkerGameActivity;
import com.velrivex.temstem.fragment.GameStatusFragment;
import com.velrivex.temstem.fragment.PauseFragment;
import com.velrivex.temstem.fragment.StarDialogFragment;
import com.velrivex.temstem.fragment.SurveyTimFragment;
import com.velrivex.temstem.taaltikker.TaalTikkerGame.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/** TaalTikker played through its screens, as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class TaalTikkerPlayTest extends AppTestBase {

    /** The syllables of each word the game can show, from the app's word list. */
    private static final Map<String, Integer> SYLLABLES = new HashMap<>();

    static {
        // Each non-empty line is a word with underscores between its syllables. The key drops the
        // underscores and the value counts the pieces, so ca_na_da maps canada to 3. A later line
        // that gives the same key overwrites the earlier one.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(TaalTikkerPlayTest.class
                .getClassLoader().getResourceAsStream("res/raw/talk_ticker_words.txt"), "UTF-8"))) {
            in.lines().filter(l -> !l.isEmpty()).forEach(l -> SYLLABLES.put(l.replace("_", ""), l.split("_").length));
        } catch (Exception e) {
            // A missing resource makes the InputStreamReader constructor throw on the null stream.
            // Wrapping the error fails class loading, so every test in the class errors rather
            // than running with an empty map.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Plays level 1 from the grid for its whole 60 s. It covers one-syllable words answered at
     * once, a longer word counted by taps alone, a wrong count, play up to the end, a second
     * scoreless play through Start new, and the best score read back on a fresh grid.
     */
    @Test
    public void levelOneFromTheGridIsPlayedToTheEndAndItsScoreIsKept() throws Exception {
        LevelSelectionActivity grid = levelGrid();
        clickLevel(grid, 1);
        long start = SystemClock.elapsedRealtime();
        TaaltikkerGameActivity game = follow(grid);
        ProgressBar bar = (ProgressBar) game.findViewById(R.id.progressbar);
        // The bar's maximum is the level's 60 s of play in milliseconds, and its progress is later
        // compared with the elapsed real time since start.
        assertEquals(60000, bar.getMax());

        // A right count adds the word's syllables: one-syllable words are answered at once, the
        // first longer one with its taps a second apart, submitted 1.6 s after the last tap.
        int score = 0;
        int words = 0;
        // Until a word of two or more syllables shows, each one-syllable word gets a single tap
        // and check, worth 1 point. words counts every word answered so the total can be compared
        // with the word pool at the end.
        for (; shownSyllables(game) < 2; words++, idle(750)) score += answer(game, 1);
        int syllables = shownSyllables(game);
        for (int i = 0; i < syllables; i++) {
            // Taps are spaced 1 s apart and the check button is never pressed, so only the tap
            // timeout can submit this count.
            if (i > 0) idle(1000);
            game.findViewById(R.id.btn_tap).performClick();
        }
        // At 1.5 s after the last tap the score must still be unchanged, and at 2.5 s it must
        // include the syllables. The two checks bracket the automatic submission.
        idle(1500);
        assertEquals(String.valueOf(score), text(game, R.id.tv_score));
        idle(1000);
        score += syllables;
        assertEquals(String.valueOf(score), text(game, R.id.tv_score));
        assertFeedback(game, R.drawable.feedback_true, R.drawable.popuptrueblue_left0_top14);

        // A wrong count through the check button adds nothing; the next word comes.
        String word = text(game, R.id.tv_given_word);
        // One tap more than the shown count makes answer return 0, so the expected score does not
        // change.
        answer(game, shownSyllables(game) + 1);
        idle(1000);
        assertEquals(String.valueOf(score), text(game, R.id.tv_score));
        assertFeedback(game, R.drawable.feedback_false, R.drawable.popupfalse_left0_top14);
        assertFalse(word.equals(text(game, R.id.tv_given_word)));

        // A quick player goes on to the end, past the count of words level 1 draws from.
        for (words += 2; SystemClock.elapsedRealtime() - start < 57000; words++) {
            score += answer(game, shownSyllables(game));
            idle(750);
            assertEquals(String.valueOf(score), text(game, R.id.tv_score));
            long played = SystemClock.elapsedRealtime() - start;
            // The bar may trail play time by less than 400 ms but must not lead it. For example,
            // at 12000 ms played the progress must lie between 11601 and 12000.
            assertTrue(bar.getProgress() <= played && bar.getProgress() > played - 400);
        }
        // The filter n <= 2 counts the list's words of one or two syllables. More answers than
        // that must have been possible in one game.
        assertTrue(words > SYLLABLES.values().stream().filter(n -> n <= 2).count());
        // This waits until 59.5 s of play, where no status screen may show yet; one second later
        // it must.
        idle(59500 - (SystemClock.elapsedRealtime() - start));
        assertNull(shown(game));
        idle(1000);
        assertTrue(shown(game) instanceof GameStatusFragment);
        assertEquals(String.valueOf(score), text(game, R.id.score));
        // The first play of a fresh level leaves it at zero stars, even with a score above 0.
        assertEquals(0, ((RatingBar) game.findViewById(R.id.level_rating_bar)).getRating(), 0);
        assertTrue(text(game, R.id.tv_message).startsWith(
                game.getString(R.string.goed_gedaan_probeer_steeds_je_score_te_verbeteren)));
        assertEquals(game.getString(R.string.start_new), text(game, R.id.btn_start));

        // Start new plays the level again from zero; Stop leaves it.
        game.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertNull(shown(game));
        assertEquals("0", text(game, R.id.tv_score));
        assertEquals(GameState.RUNNING, currentGame(1).getState());
        idle(60000);
        assertTrue(shown(game) instanceof GameStatusFragment);
        game.findViewById(R.id.btn_stop).performClick();
        assertTrue(game.isFinishing());

        // After a restart the grid shows the best score of level 1.
        dropInstance(TaalTikkerSingleton.class);
        grid = levelGrid();
        assertEquals(game.getString(R.string.score) + score,
                ((TextView) levelView(grid, 1).findViewById(R.id.level_score_text)).getText().toString());
        assertEquals(2, TaalTikkerSingleton.getInstance(grid).getLevel(1).getTimesPlayed());
    }

    /**
     * The activity is built without a level extra, and the assertions show that it plays level 1.
     * The pause button and the back key both open the pause menu.
     */
    @Test
    public void pauseButtonAndBackOpenThePauseMenu() {
        TaaltikkerGameActivity game = Robolectric.buildActivity(TaaltikkerGameActivity.class).setup().get();
        ProgressBar bar = (ProgressBar) game.findViewById(R.id.progressbar);
        idle(3000);
        int score = answer(game, shownSyllables(game));
        idle(1000);

        game.findViewById(R.id.btn_pause).performClick();
        idle(500);
        assertTrue(shown(game) instanceof PauseFragment);
        // Progress read while paused must be the same 5 s later, and it must have grown after
        // resume.
        int progress = bar.getProgress();
        idle(5000);
        assertEquals(progress, bar.getProgress());
        game.findViewById(R.id.btn_resume_game).performClick();
        idle(1000);
        assertNull(shown(game));
        assertTrue(bar.getProgress() > progress);

        game.onBackPressed();
        idle(500);
        assertTrue(shown(game) instanceof PauseFragment);
        assertEquals(GameState.PAUSED, currentGame(1).getState());
        // New game in the pause menu resets the score and the clock. One second after the click,
        // progress must be under 1500 ms.
        game.findViewById(R.id.btn_new_game).performClick();
        idle(1000);
        assertNull(shown(game));
        assertEquals("0", text(game, R.id.tv_score));
        assertTrue(bar.getProgress() < 1500);
        assertEquals(GameState.RUNNING, currentGame(1).getState());

        score = answer(game, shownSyllables(game));
        idle(1000);
        // Stop in the pause menu ends the game early. The status screen shows its score and the
        // paused-level message for level 1, and level 1 starts no further screen.
        game.onBackPressed();
        idle(500);
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        assertTrue(shown(game) instanceof GameStatusFragment);
        assertEquals(String.valueOf(score), text(game, R.id.score));
        assertEquals(game.getString(R.string.paused_taaltikker_level_encouragement_with_level_number, 1),
                text(game, R.id.tv_message));
        assertNull(shadowOf(game).getNextStartedActivity());
        game.findViewById(R.id.btn_stop).performClick();
        assertTrue(game.isFinishing());
    }

    /**
     * At level 3 the game pauses itself after 30 s of play: nothing shows at 29 s, and the
     * SurveyTimFragment shows by 30.5 s. Elapsed time holds while the fragment shows, so the wait
     * to the end is computed from that frozen value.
     */
    @Test
    public void fromLevelThreeTheVoicesReminderPausesAndTheEndSurveyOpens() {
        TaaltikkerGameActivity game = startLevel(3);
        idle(29000);
        assertNull(shown(game));
        idle(1500);
        assertTrue(shown(game) instanceof SurveyTimFragment);
        assertEquals(GameState.PAUSED, currentGame(3).getState());
        long played = currentGame(3).getElapsedTime();
        idle(10000);
        assertEquals(played, currentGame(3).getElapsedTime());
        game.findViewById(R.id.btn_close_dialog).performClick();
        idle(500);
        assertNull(shown(game));
        assertEquals(GameState.RUNNING, currentGame(3).getState());

        // No reminder at the end: the game finishes at 60 s of play and the end survey opens.
        idle(60000 - played);
        assertTrue(shown(game) instanceof GameStatusFragment);
        assertEndSurveyOpened(game);

        // Stopping through the pause menu opens it too.
        game = startLevel(3);
        idle(5000);
        game.findViewById(R.id.btn_pause).performClick();
        idle(500);
        game.findViewById(R.id.btn_stop).performClick();
        idle(1000);
        assertTrue(shown(game) instanceof GameStatusFragment);
        assertEndSurveyOpened(game);
    }

    @Test
    public void continueWithAllStarsGoesOnToTheNextTaalTikkerLevel() throws Exception {
        TaalTikkerSingleton data = TaalTikkerSingleton.getInstance(RuntimeEnvironment.getApplication());
        // Level 1 one improvement short of its third star, level 2 with all stars.
        data.getLevels().set(0, new TaalTikkerLevel(1, 0, 2, 3, 0, 1, null));
        // Level 2 already has all three stars, so Continue is offered even after its scoreless
        // play.
        data.getLevels().set(1, new TaalTikkerLevel(2, 5, 3, 3, 0, 0, null));

        TaaltikkerGameActivity game = startLevel(1);
        answer(game, shownSyllables(game));
        // The single right answer lifts the score above 0, and 61 s lets the 60 s game end.
        idle(61000);
        assertTrue(shown(game) instanceof StarDialogFragment);
        game.findViewById(R.id.btn_close_dialog).performClick();
        idle(1000);
        assertTrue(shown(game) instanceof GameStatusFragment);
        assertEquals(3, ((RatingBar) game.findViewById(R.id.level_rating_bar)).getRating(), 0);
        assertEquals(game.getString(R.string.btn_continue), text(game, R.id.btn_start));

        // On level 1, Continue plays level 2 in place.
        game.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertNull(shown(game));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(GameState.RUNNING, currentGame(2).getState());

        // On level 2 it goes through the survey into level 3 of TaalTikker.
        idle(61000);
        assertEquals(game.getString(R.string.btn_continue), text(game, R.id.btn_start));
        game.findViewById(R.id.btn_start).performClick();
        assertTrue(game.isFinishing());
        SurveyExplanationActivity explanation = follow(game);
        assertEquals(GameType.Taaltikker, explanation.getIntent().getSerializableExtra("game_type"));
        assertEquals(3, explanation.getIntent().getIntExtra("level_number", 0));
        explanation.findViewById(R.id.right_arrow).performClick();
        idle(1000);
        explanation.findViewById(R.id.right_arrow).performClick();
        idle(1000);
        explanation.findViewById(R.id.btn_ok).performClick();
        SurveyActivity survey = follow(explanation);
        // Four OK presses pass the survey's pages. The activity started after that must be the
        // TaalTikker game, already running level 3.
        for (int page = 0; page < 4; page++) {
            survey.getCurrentFragmentInPager().getView().findViewById(R.id.btn_ok).performClick();
            idle(1000);
        }
        Object next = follow(survey);
        assertTrue(next instanceof TaaltikkerGameActivity);
        assertEquals(GameState.RUNNING, currentGame(3).getState());
    }

    @Test
    public void aLevelWithAllItsStarsUnlocksTheNextInTheGrid() throws Exception {
        LevelSelectionActivity grid = levelGrid();
        assertTrue(levelView(grid, 1).isEnabled());
        assertFalse(levelView(grid, 2).isEnabled());

        TaalTikkerSingleton data = TaalTikkerSingleton.getInstance(grid);
        data.getLevels().set(0, new TaalTikkerLevel(1, 10, 3, 3, 0, 0, null));
        data.getLevels().set(1, new TaalTikkerLevel(2, 10, 2, 3, 0, 0, null));
        data.save();
        // The grid is rebuilt after save and dropInstance, so it must reflect the stored levels
        // and not the objects edited here.
        dropInstance(TaalTikkerSingleton.class);
        grid = levelGrid();
        assertTrue(levelView(grid, 2).isEnabled());
        assertFalse(levelView(grid, 3).isEnabled());
        clickLevel(grid, 2);
        // The click must start the game activity with level_number 2.
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(TaaltikkerGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("level_number", 0));
    }

    // Helpers

    private static LevelSelectionActivity levelGrid() {
        // The grid receives the game type as the enum's ordinal int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelSelectionActivity.class)
                .putExtra("game_type", GameType.Taaltikker.ordinal());
        LevelSelectionActivity grid = Robolectric.buildActivity(LevelSelectionActivity.class, intent).setup().get();
        idle(1000);
        return grid;
    }

    private static View levelView(LevelSelectionActivity grid, int level) {
        GridView view = (GridView) grid.findViewById(R.id.gridview);
        // getView is given no row to reuse and is asked for the 0-based position level - 1. This
        // lets tests read a row's enabled state and score text whether or not that row is laid
        // out.
        return view.getAdapter().getView(level - 1, null, view);
    }

    private static void clickLevel(LevelSelectionActivity grid, int level) {
        GridView view = (GridView) grid.findViewById(R.id.gridview);
        // Position and id are both level - 1, the 0-based grid index.
        view.performItemClick(levelView(grid, level), level - 1, level - 1);
    }

    private static TaaltikkerGameActivity startLevel(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaaltikkerGameActivity.class)
                .putExtra("level_number", level);
        return Robolectric.buildActivity(TaaltikkerGameActivity.class, intent).setup().get();
    }

    private static void assertEndSurveyOpened(TaaltikkerGameActivity game) {
        // The end survey must be started for a result with request code 10, and key_for_start must
        // be absent or false.
        IntentForResult survey = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SurveyActivity.class.getName(), survey.intent.getComponent().getClassName());
        assertEquals(10, survey.requestCode);
        assertFalse(survey.intent.getBooleanExtra("key_for_start", false));
    }

    /** The feedback image and the balloon were shown for the last count and are hidden again. */
    private static void assertFeedback(TaaltikkerGameActivity game, int image, int balloon) {
        ImageView feedback = (ImageView) game.findViewById(R.id.iv_feedback);
        TextView text = (TextView) game.findViewById(R.id.bubbleBox_text);
        // The feedback image keeps the drawable of the last count but is hidden. The balloon keeps
        // its background and non-blank text but has faded to alpha 0.
        assertEquals(image, shadowOf(feedback.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, feedback.getVisibility());
        assertEquals(balloon, shadowOf(text.getBackground()).getCreatedFromResId());
        assertTrue(text.getText().toString().trim().length() > 0);
        assertEquals(0, game.findViewById(R.id.bubbleBox).getAlpha(), 0);
    }

    private static TaalTikkerGame currentGame(int level) {
        // This reads the game the level holds now, which after Start new or New game is the
        // replacement game.
        return TaalTikkerSingleton.getInstance(RuntimeEnvironment.getApplication()).getLevel(level).getCurrentGame();
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shownSyllables(TaaltikkerGameActivity game) {
        // Unboxing throws a NullPointerException if the shown word is not a key of the map.
        return SYLLABLES.get(text(game, R.id.tv_given_word));
    }

    /** Taps the given count and submits it with the check button; returns the points it earns. */
    private static int answer(TaaltikkerGameActivity game, int taps) {
        // Points are judged before tapping, because the check moves on to the next word. For
        // example, a 3-syllable word returns 3 after 3 taps and 0 after 4.
        int points = taps == shownSyllables(game) ? taps : 0;
        for (int i = 0; i < taps; i++) game.findViewById(R.id.btn_tap).performClick();
        game.findViewById(R.id.btn_check).performClick();
        return points;
    }
}
