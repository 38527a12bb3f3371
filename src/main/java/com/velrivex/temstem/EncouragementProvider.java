/*
 * Builds the feedback texts for two games' level endings, pauses and star results, drawing fixed
 * and randomly chosen strings from Android resources. One shared instance holds a weak reference
 * to the application context, and each method reads it first. When the context has been cleared,
 * the methods return an empty string, return NEUTRAL, or skip the write. The chosen encouragement
 * type is stored as an enum ordinal through SharedPrefsSingleton and decides which resource array
 * the therapeutic texts come from. Several messages append one of those therapeutic texts from
 * level 3 onward, while lower levels use the normal or success arrays instead.
 */
package com.velrivex.temstem;

import android.content.Context;
import android.content.res.Resources;

import com.velrivex.temstem.utils.LogUtils;

import java.lang.ref.WeakReference;

public class EncouragementProvider {

    private static final String TAG = "EncouragementProvider";

    /**
     * Created lazily by getInstance; once set, later calls return it whatever context they pass.
     */
    private static EncouragementProvider instance;

    //enum defining encouragement types
    public enum EncouragementType {
        /**
         * Declaration order matters: ordinals are what is stored in preferences and they index the
         * rows in randomTherapeuticEncouragement, so a new constant must go at the end and get a
         * matching array row in the same position.
         */
        NEUTRAL,
        WEAK,
        POWERLESS,
        DANGER,
        WORTHLESS,
        BAD,
        GUILTY
    }

    /**
     * Weak so the provider does not keep the context alive; getInstance stores the application
     * context here.
     */
    private WeakReference<Context> weakContext;

    /**
     * Stores the caller's application context rather than the context itself, so an Activity
     * passed in is not retained.
     */
    public static EncouragementProvider getInstance(Context context) {
        if (instance == null) {
            instance = new EncouragementProvider(context.getApplicationContext());
        }
        return instance;
    }

    private EncouragementProvider() {
        //require context to get resources
    }

    private EncouragementProvider(Context context) {
        //require context to get resources
        weakContext = new WeakReference<>(context);
    }

    public EncouragementType getEncouragementType() {
        Context context = weakContext.get();
        // The stored int must be a valid ordinal from 0 to 6; the default 0, read before anything
        // is saved, maps to NEUTRAL.
        if (context != null) {
            //read type of encouragement from prefs
            EncouragementType type = EncouragementType.values()[SharedPrefsSingleton.getInstance(context).getEncouragementType()];
            return type;
        }
        //default to neutral
        return EncouragementType.NEUTRAL;
    }

    /**
     * Persists the ordinal, so a later getEncouragementType returns the same constant; with no
     * context the choice is dropped without notice.
     */
    public void setEncouragementType(EncouragementType encouragementType) {
        Context context = weakContext.get();
        if (context != null) {
            //store type of encouragement in prefs
            SharedPrefsSingleton.getInstance(context).setEncouragementType(encouragementType.ordinal());
        }
    }

    /**
     * A full star count picks the final congratulation when nextLevel is 6 and the new-level text
     * otherwise. A partial count formats the star message with the two-string when exactly one
     * star was earned and with the one-string for any other count. Example: earnedStars 3,
     * maxStars 3, nextLevel 4 gives the unlocked-new-level text.
     */
    public String starsEarnedForWordLinkEncouragement(int earnedStars, int maxStars, int nextLevel) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            Resources res = context.getResources();
            if (earnedStars == maxStars) {
                if (nextLevel == 6) {
                    message = res.getString(R.string.congrats_wordlink);
                } else {
                    message = res.getString(R.string.unlocked_a_new_level);
                }
            } else {
                String one_two;
                if (earnedStars == 1) {
                    one_two = context.getResources().getString(R.string.two);
                } else {
                    one_two = context.getResources().getString(R.string.one);
                }
                message = context.getResources().getString(R.string.got_star_message_wordlink, one_two);
            }
        }
        return message;
    }

    /**
     * Branches like the word-link version, but a full count below the last level uses the
     * fantastic-next-level text, and a therapeutic text is appended when nextLevel is 3 or more.
     * Example: earnedStars 2, maxStars 3, nextLevel 3 gives the star message with the one-string
     * followed by one therapeutic text.
     */
    public String starsEarnedForTalkTickerEncouragement(int earnedStars, int maxStars, int nextLevel) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            if (earnedStars == maxStars) {//all stars of the level earned
                if (nextLevel == 6) {//last level
                    message = context.getResources().getString(R.string.congrats_taaltikker);
                    // The first string ends in the space that separates the two texts.
                    message += randomTherapeuticEncouragement();
                } else if (nextLevel > 2) {//from level 3 on, add therapeutic encouragement
                    message = maximumStarsEncouragement();
                    message += randomTherapeuticEncouragement();
                } else {
                    message = maximumStarsEncouragement();
                }
            } else {
                String one_two;
                if (earnedStars == 1) {
                    one_two = context.getResources().getString(R.string.two);
                } else {
                    one_two = context.getResources().getString(R.string.one);
                }
                message = context.getResources().getString(R.string.got_star_message_taaltikker, one_two);
                if (nextLevel >= 3) {//from level 3 on
                    message += randomTherapeuticEncouragement();
                }
            }
        }
        return message;
    }

    /**
     * Shared by both full-star branches above; empty when the context is gone.
     */
    private String maximumStarsEncouragement() {
        Context context = weakContext.get();
        if (context != null) {
            return context.getResources().getString(R.string.encouragement_fantastic_next_level);
        } else {
            return "";
        }
    }

    /**
     * Level 3 and above add a blank line and one therapeutic text after the combinations message.
     */
    public String pausedWordLinkLevelEncouragement(int level) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            StringBuilder pausedMessage = new StringBuilder(context.getResources().getString(R.string.all_combinations));
            if (level >= 3) {//from level 3 on
                pausedMessage.append("\n\n");
                pausedMessage.append(randomTherapeuticEncouragement());
            }
            message = pausedMessage.toString();
        }
        return message;
    }

    /**
     * The headline prefers firstTime over newHighscore. After a blank line, level 3 and above get
     * a therapeutic text, while levels 1 and 2 get a success text on a new highscore and a normal
     * one otherwise. Example: firstTime true, newHighscore true, level 2 yields the please-improve
     * headline, a blank line and a success text.
     */
    public String endOfWordLinkLevelEncouragement(boolean firstTime, boolean newHighscore, int level) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            Resources res = context.getResources();

            StringBuilder levelFinishedMessageBuilder = new StringBuilder("");

            if (firstTime) {
                levelFinishedMessageBuilder.append(res.getString(R.string.well_done_please_improve));
            } else if (newHighscore) {
                levelFinishedMessageBuilder.append(res.getString(R.string.faster_time));
            } else {
                levelFinishedMessageBuilder.append(res.getString(R.string.encouragement_well_done));
            }
            levelFinishedMessageBuilder.append("\n\n");

            if (level >= 3) {//from level 3 on
                levelFinishedMessageBuilder.append(randomTherapeuticEncouragement());
            } else {//level 1 or 2
                if (newHighscore) {
                    levelFinishedMessageBuilder.append(randomSuccessEncouragement());
                } else {
                    levelFinishedMessageBuilder.append(randomNormalEncouragement());
                }
            }
            message = levelFinishedMessageBuilder.toString();
        }
        return message;
    }


    /**
     * The level number fills the resource string's format placeholder.
     */
    public String pausedTalkTickerLevelEncouragement(int level) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            message = context.getResources().getString(R.string.paused_taaltikker_level_encouragement_with_level_number, level);
        }
        return message;
    }

    /**
     * Same headline priority and level split as endOfWordLinkLevelEncouragement, using the
     * talk-ticker headline strings.
     */
    public String endOfTalkTickerLevelEncouragement(boolean firstTime, boolean newHighscore, int level) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            StringBuilder message_builder = new StringBuilder("");
            if (firstTime) {
                message_builder.append(context.getResources().getString(R.string.goed_gedaan_probeer_steeds_je_score_te_verbeteren));
            } else if (newHighscore) {
                message_builder.append(context.getResources().getString(R.string.nieuwe_topscore));
            } else {
                message_builder.append(context.getResources().getString(R.string.goed_gedaan));
            }
            message_builder.append("\n\n");
            if (level >= 3) {//from level 3 on
                message_builder.append(randomTherapeuticEncouragement());
            } else {//level 1 or 2
                if (newHighscore) {
                    message_builder.append(randomSuccessEncouragement());
                } else {
                    message_builder.append(randomNormalEncouragement());
                }
            }
            message = message_builder.toString();
        }
        return message;
    }

    private String randomTherapeuticEncouragement() {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            Resources res = context.getResources();

            //These are the different enc types
            String[][] encouragementArray = new String[][]{
                    res.getStringArray(R.array.encouragement_neutral),
                    res.getStringArray(R.array.encouragement_weak),
                    res.getStringArray(R.array.encouragement_powerless),
                    res.getStringArray(R.array.encouragement_danger),
                    res.getStringArray(R.array.encouragement_worthless),
                    res.getStringArray(R.array.encouragement_bad),
                    res.getStringArray(R.array.encouragement_guilty)
            };
            //pick the array of the current type
            int type = getEncouragementType().ordinal();
            // Rows follow the enum's declaration order, so the stored ordinal selects the matching
            // array.
            String[] currentEncouragement = encouragementArray[type];
            //pick one random string;
            int whichOne = (int) (Math.random() * (currentEncouragement.length));
            // Math.random() lies in [0, 1), so the index runs from 0 to length minus 1; with 5
            // entries, 0.99 gives index 4. The chosen array must not be empty.
            message = currentEncouragement[whichOne];
        }
        return message;
    }

    public String randomNormalEncouragement() {
        return getRandomEncouragement(R.array.encouragement_normal);
    }

    public String randomSuccessEncouragement() {
        return getRandomEncouragement(R.array.encouragement_success);
    }

    public String randomCorrectTryEncouragement() {
        return getRandomEncouragement(R.array.encouragement_correct_try);
    }

    public String randomWrongTryEncouragement() {
        return getRandomEncouragement(R.array.encouragement_wrong_try);
    }


    /**
     * whichIntArrayId must name a string array of at least four entries because only indexes 0 to
     * 3 are drawn, e.g. 0.6 times 4 gives 2. Entries past the fourth are never shown.
     */
    private String getRandomEncouragement(int whichIntArrayId) {
        Context context = weakContext.get();
        String message = "";
        if (context != null) {
            Resources res = context.getResources();

            //These are the different encouragements
            String[] encouragementArray = res.getStringArray(whichIntArrayId);
            //pick one of the first four
            int whichOne = (int) (Math.random() * 4.0);
            message = encouragementArray[whichOne];
            LogUtils.d(TAG, message);
        } else {
            LogUtils.d(TAG, "PANIC NO CONTEXT!!!");
        }
        return message;
    }
}
