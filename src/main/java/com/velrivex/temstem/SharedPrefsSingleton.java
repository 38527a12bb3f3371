/*
 * Wraps one private SharedPreferences file holding settings, mood values and survey state behind a
 * lazily created shared instance. On the first call, getInstance opens the file with the
 * application context, and later callers reuse it. Each setter writes one key and commits it
 * before returning, and each getter supplies a default when the key is absent.
 */
package com.velrivex.temstem;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsSingleton {

    /**
     * Once set, later getInstance calls ignore their context argument.
     */
    private static SharedPrefsSingleton instance;
    private SharedPreferences sp;
    private static final String PREF_FILE_NAME = "com.velrivex.temstem.PREFS_FILE";

    private static final String KEY_ENCOURAGEMENT_TYPE = "key_encouragement_type";
    private static final String KEY_FIRST_TIME = "key_first_time";
    private static final String KEY_LIVELY_START_VAL = "key_lively_start_val";
    private static final String KEY_BADNESS_START_VAL = "key_badness_start_val";
    private static final String KEY_LIVELY_END_VAL = "key_lively_end_val";
    private static final String KEY_BADNESS_END_VAL = "key_badness_end_val";
    private static final String KEY_SURVEY_FIRST_TIME = "key_survey_first_time";
    private static final String KEY_STAT_HIDDEN = "key_stat_hidden";

    protected SharedPrefsSingleton() {
    }

    private SharedPrefsSingleton(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefsSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsSingleton(context.getApplicationContext());
        }
        return instance;
    }


    public int getEncouragementType() {
        // Returns 0 when unset, which EncouragementProvider reads as NEUTRAL.
        return sp.getInt(KEY_ENCOURAGEMENT_TYPE, 0);
    }

    public void setEncouragementType(int encouragementType) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(KEY_ENCOURAGEMENT_TYPE, encouragementType);
        // commit() writes on the calling thread before returning, and its boolean success result
        // is discarded here, as in every setter below.
        spe.commit();
    }


    public boolean getFirstTimeComing() {
        // Defaults to true, so a fresh install counts as the first visit until false is stored.
        return sp.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTimeComing(boolean firstTimeComing) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(KEY_FIRST_TIME, firstTimeComing);
        spe.commit();
    }

    public boolean getSurveyFirstTimeComing() {
        // Also defaults to true; it is kept under its own key, separate from the general
        // first-visit flag.
        return sp.getBoolean(KEY_SURVEY_FIRST_TIME, true);
    }

    public void setSurveyFirstTime(boolean firstTimeComing) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(KEY_SURVEY_FIRST_TIME, firstTimeComing);
        spe.commit();
    }

    public int getLivelyStartVal() {
        // Lively and badness values are stored as ints, and each defaults to 0 when never saved.
        return sp.getInt(KEY_LIVELY_START_VAL, 0);
    }

    public void setLivelyStartVal(int livelyStartVal) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(KEY_LIVELY_START_VAL, livelyStartVal);
        spe.commit();
    }

    public int getBadnessStartVal() {
        return sp.getInt(KEY_BADNESS_START_VAL, 0);
    }

    public void setBadnessStartVal(int badnessStartVal) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(KEY_BADNESS_START_VAL, badnessStartVal);
        spe.commit();
    }

    public int getLivelyEndVal() {
        return sp.getInt(KEY_LIVELY_END_VAL, 0);
    }

    public void setLivelyEndVal(int livelyEndVal) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(KEY_LIVELY_END_VAL, livelyEndVal);
        spe.commit();
    }

    public int getBadnessEndVal() {
        return sp.getInt(KEY_BADNESS_END_VAL, 0);
    }

    public void setBadnessEndVal(int badnessEndVal) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(KEY_BADNESS_END_VAL, badnessEndVal);
        spe.commit();
    }

    /**
     * Is hidden?
     *
     * @return true if hidden
     */
    public boolean getStatisticsHidden() {
        // Defaults to false when never set.
        return sp.getBoolean(KEY_STAT_HIDDEN, false);
    }

    /**
     * Set whether statistics are hidden
     *
     * @param hidden true if hidden
     */
    public void setStatisticsHidden(boolean hidden) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(KEY_STAT_HIDDEN, hidden);
        spe.commit();
    }

    /**
     * Has survey been shown for this game?
     *
     * @param surveyShownKeyForGameName the key to check if this survey has been shown
     * @return true if that key has been set
     */
    public boolean getSurveyShownForGameName(String surveyShownKeyForGameName) {
        // The key comes from the caller and shares the file with the fixed keys above, so it must
        // not equal any of them; an unset key reads as false.
        return sp.getBoolean(surveyShownKeyForGameName, false);
    }

    /**
     * Store whether the survey has been shown as a boolean value in shared preferences.
     *
     * @param surveyShownForGameName the key to set
     * @param b the boolean value to set to the key
     */
    public void setSurveyShownForGameName(String surveyShownForGameName, boolean b) {
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(surveyShownForGameName, b);
        spe.commit();
    }
}
