/*
 * Checks the texts that EncouragementProvider composes, both inside the games and by calling it
 * directly. The first test plays level 3 of WoordLink and TaalTikker with the DANGER feeling
 * chosen and reads the speech balloon and the end messages. The second test calls the provider's
 * methods for each feeling, level and first-time or new-best case. Helper methods check that a
 * message is a fixed head, a separator and then exactly one entry of a string array.
 */
package com.velrivex.temstem;

import static com.velrivex.temstem.SurveyFlowTest.click;
import static com.velrivex.temstem.SurveyFlowTest.find;
import static com.velrivex.temstem.SurveyFlowTest.game;
import static com.velrivex.temstem.SurveyFlowTest.tapShownWord;
import static com.velrivex.temstem.SurveyFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.NumberPicker;

import com.velrivex.temstem.EncouragementProvider.EncouragementType;
import com.velrivex.temstem.activity.taaltikker.TaaltikkerGameActivity;
import com.velrivex.temstem.activity.woordlink.WordLinkGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/** The texts of EncouragementProvider, in the games and by their rules. */
@RunWith(RobolectricTestRunner.class)
public class EncouragementTest extends AppTestBase {

    /**
     * Blank line between the head of an end-of-level message and its feeling text; star messages
     * use no separator.
     */
    private static final String BLANK = "\n\n";
    private Context app;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fromLevel3GameMessagesCarryTheChosenFeeling() throws Exception {
        // Chosen before either game starts, so their level-3 messages take their tail from
        // encouragement_danger.
        EncouragementProvider.getInstance(app).setEncouragementType(EncouragementType.DANGER);

        // WoordLink: a wrong and a right pair, then stop from the pause menu.
        WordLinkGameActivity wordLink = game(WordLinkGameActivity.class, 3).get();
        // Lets the game finish starting before its wheels are used.
        idle(1000);
        String[] first;
        String[] second;
        // Reads the first two pairs of the level-3 word file. The greedy regex drops everything up
        // to the last tab, and the rest is split on the underscore: "a\tb_c" gives ["b", "c"].
        try (BufferedReader pairs = new BufferedReader(new InputStreamReader(EncouragementTest.class
                .getClassLoader().getResourceAsStream("res/raw/word_link_words_l3.tsv")))) {
            first = pairs.readLine().replaceAll(".*\t", "").split("_");
            second = pairs.readLine().replaceAll(".*\t", "").split("_");
        }
        // The first pair's left word with the second pair's right word gives a wrong combination.
        tryPair(wordLink, first[0], second[1]);
        assertBalloon(wordLink, R.array.encouragement_wrong_try);
        tryPair(wordLink, first[0], first[1]);
        assertBalloon(wordLink, R.array.encouragement_correct_try);
        // One pair has been found out of the level's eight.
        assertEquals("1/8", text(wordLink, R.id.tv_score));
        click(find(wordLink, R.id.btn_pause));
        // Stopping from the pause menu shows the all-combinations text, then the feeling text.
        click(find(wordLink, R.id.btn_stop));
        assertComposed(text(wordLink, R.id.tv_message), R.string.all_combinations, BLANK, R.array.encouragement_danger);

        // TaalTikker: a wrong and a right count, then the level ends.
        TaaltikkerGameActivity taalTikker = game(TaaltikkerGameActivity.class, 3).get();
        // In this test, index 1 gives a wrong count and index 0 the right one.
        tapShownWord(taalTikker, 1);
        assertBalloon(taalTikker, R.array.encouragement_wrong_try);
        tapShownWord(taalTikker, 0);
        assertBalloon(taalTikker, R.array.encouragement_correct_try);
        // After 30 s a dialog with a close button is showing; closing it lets play go on, and 31 s
        // more end the level.
        idle(30000);
        click(find(taalTikker, R.id.btn_close_dialog));
        idle(31000);
        assertComposed(text(taalTikker, R.id.tv_message), R.string.goed_gedaan_probeer_steeds_je_score_te_verbeteren, BLANK,
                R.array.encouragement_danger);
    }

    @Test
    public void messagesFollowFirstTimeNewBestLevelAndFeeling() throws Exception {
        // Indexed by type.ordinal(), so this order must match the declaration order of
        // EncouragementType.
        int[] feelings = {R.array.encouragement_neutral, R.array.encouragement_weak,
                R.array.encouragement_powerless, R.array.encouragement_danger,
                R.array.encouragement_worthless, R.array.encouragement_bad, R.array.encouragement_guilty};
        EncouragementProvider provider = EncouragementProvider.getInstance(app);
        for (EncouragementType type : EncouragementType.values()) {
            provider.setEncouragementType(type);
            // Dropping the instance makes the provider read the choice back from the stored
            // preferences, so the assert checks that the choice is saved, not only held in memory.
            dropInstance(SharedPrefsSingleton.class); // the choice is kept in the preferences file
            assertEquals(type, provider.getEncouragementType());
            // Level 3, neither a first time nor a new best: "well done", a blank line, then the
            // chosen feeling.
            assertComposed(provider.endOfWordLinkLevelEncouragement(false, false, 3),
                    R.string.encouragement_well_done, BLANK, feelings[type.ordinal()]);
        }
        // The loop leaves the last type chosen, and that type's texts are encouragement_guilty,
        // the last entry of feelings.
        int guilty = R.array.encouragement_guilty;
        int success = R.array.encouragement_success;
        int normal = R.array.encouragement_normal;

        // End of a level: first time wins over a new best; below level 3 a success or normal text.
        assertComposed(provider.endOfTalkTickerLevelEncouragement(true, true, 1),
                R.string.goed_gedaan_probeer_steeds_je_score_te_verbeteren, BLANK, success);
        assertComposed(provider.endOfTalkTickerLevelEncouragement(false, false, 2),
                R.string.goed_gedaan, BLANK, normal);
        assertComposed(provider.endOfTalkTickerLevelEncouragement(false, true, 3),
                R.string.nieuwe_topscore, BLANK, guilty);
        assertComposed(provider.endOfWordLinkLevelEncouragement(false, true, 1),
                R.string.faster_time, BLANK, success);

        // TaalTikker stars: the last level congratulates; from level 3 a feeling text follows.
        assertComposed(provider.starsEarnedForTalkTickerEncouragement(3, 3, 6), R.string.congrats_taaltikker, "", guilty);
        assertComposed(provider.starsEarnedForTalkTickerEncouragement(3, 3, 3),
                R.string.encouragement_fantastic_next_level, "", guilty);
        // At level 2 no feeling text follows.
        is(R.string.encouragement_fantastic_next_level, provider.starsEarnedForTalkTickerEncouragement(3, 3, 2));
        // A new star below the last one tells how many are left.
        String star = provider.starsEarnedForTalkTickerEncouragement(1, 3, 3);
        String twoLeft = app.getString(R.string.got_star_message_taaltikker, app.getString(R.string.two));
        assertComposed(star, twoLeft, "", guilty);
        // The feeling text stands apart from the star text before it.
        assertTrue(star, Character.isWhitespace(star.charAt(twoLeft.trim().length())));
        assertEquals(app.getString(R.string.got_star_message_taaltikker, app.getString(R.string.one)),
                provider.starsEarnedForTalkTickerEncouragement(2, 3, 2));
        assertEquals(app.getString(R.string.got_star_message_wordlink, app.getString(R.string.two)),
                provider.starsEarnedForWordLinkEncouragement(1, 3, 2));
        // A stopped TaalTikker level is named by its number.
        assertTrue(provider.pausedTalkTickerLevelEncouragement(4).contains(" 4."));

        // WoordLink stars carry no feeling text, nor does its stop message below level 3.
        is(R.string.congrats_wordlink, provider.starsEarnedForWordLinkEncouragement(3, 3, 6));
        is(R.string.unlocked_a_new_level, provider.starsEarnedForWordLinkEncouragement(3, 3, 5));
        is(R.string.all_combinations, provider.pausedWordLinkLevelEncouragement(2));
    }

    /**
     * The message must equal the resource text exactly.
     */
    private void is(int text, String message) {
        assertEquals(app.getString(text), message);
    }

    /** The message is the head, the separator, then one text of the given array. */
    private void assertComposed(String message, int head, String separator, int tails) {
        assertComposed(message, app.getString(head), separator, tails);
    }

    /**
     * Besides the head check, the rest after the separator must be one whole entry of the array,
     * so the message carries nothing extra.
     */
    private void assertComposed(String message, String head, String separator, int tails) {
        String start = head + separator;
        assertTrue(message, message.startsWith(start));
        assertTrue(message, Arrays.asList(app.getResources().getStringArray(tails))
                .contains(message.substring(start.length())));
    }

    /**
     * The balloon pads its text with a line break at each end; the trimmed text must be one entry
     * of the array.
     */
    private void assertBalloon(Activity game, int array) {
        String shown = text(game, R.id.bubbleBox_text);
        assertTrue(shown, shown.startsWith("\n") && shown.endsWith("\n"));
        assertTrue(shown, Arrays.asList(app.getResources().getStringArray(array)).contains(shown.trim()));
    }

    /**
     * Turns each wheel to its word and presses check; the assert names the pair whose word is not
     * on its wheel.
     */
    private static void tryPair(Activity game, String left, String right) {
        for (NumberPicker wheel : new NumberPicker[] {find(game, R.id.word_l), find(game, R.id.word_r)}) {
            // The wheel's id decides whether it takes the left or the right word.
            int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(wheel.getId() == R.id.word_l ? left : right);
            assertTrue(left + right, index >= 0);
            wheel.setValue(index);
        }
        click(find(game, R.id.btn_check));
    }
}
