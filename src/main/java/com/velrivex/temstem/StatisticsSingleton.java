/*
 * Keeps one in-memory list of per-game statistics entries, restores it from a JSON file in the
 * app's files directory the first time it is requested, and writes it back on a background task
 * after changes. New entries are stamped with the current day, moved to midday and marked hidden
 * or visible from a shared preference; every chart-style query then looks only at the visible
 * ones. Those queries share lazily built caches (the visible list and the largest daily averages),
 * which resetCachedValues clears when entries are added or hidden. Days are numbered from the
 * earliest visible entry, so getNumberOfRecords and getDateForIndex together give one index per
 * calendar day, and the per-date methods average that day's entries. The survey flags and the
 * hidden setting live in SharedPrefsSingleton, reached through a weakly held application context.
 */
package com.velrivex.temstem;

import android.content.Context;
import android.os.AsyncTask;

import com.android.internal.util.Predicate;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velrivex.temstem.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class StatisticsSingleton
{
    /**
     * The only instance field not marked transient, so it is the only one Gson writes to and reads
     * from the save file; Gson also skips static fields.
     */
    private ArrayList<GameStatistics> mStatisticsArray;

    /**
     * Lazily built view of the visible entries; null means it must be rebuilt, and
     * getNonHiddenStatistics hands out this same list object until resetCachedValues drops it.
     */
    private transient ArrayList<GameStatistics> mNonHiddenArray;

    private transient Date mMinDate;
    private transient Date mMaxDate;
    /**
     * These three cache the largest daily average; zero means not yet computed, so a true maximum
     * of zero is recomputed on every call.
     */
    private transient int mLargestLiveliness;
    private transient int mLargestBadness;
    private transient int mLargestTime;

    private static final transient String DID_SHOW_SURVEY_FIRST_TIME_KEY = "did_show_survey_first_time_key";

    private static final transient String STAT_HIDDEN_KEY = "stat_hidden";

    private static final transient String ROOT_SAVE_FILE = "/statistics.svf";

    /**
     * Static and shared with the save task; once the context has been collected, preference reads
     * fall back to false and nothing is loaded or saved.
     */
    private static transient WeakReference<Context> weakContext;

    private static volatile transient StatisticsSingleton instance = null;

    private static final transient String TAG = "StatisticsSingleton";

    /**
     * The most recent save task, kept so that a newer save can cancel one still running.
     */
    private transient StatisticsSaveGameTask saveTask;


    private StatisticsSingleton()
    {
    }

    /**
     * Synchronized so only one caller creates and loads the instance. The order matters: instance
     * and the weak context must be set before load(), which reads both, and on any failure to load
     * the list starts empty rather than null.
     */
    public static synchronized StatisticsSingleton getInstance(Context context)
    {

        if(instance == null)
        {
            instance = new StatisticsSingleton();
            instance.setWeakContext(context.getApplicationContext());

            boolean loadSuccess = load();

            if(!loadSuccess)
            {
                instance.mStatisticsArray =  new ArrayList<GameStatistics>();
            }
        }

        return instance;
    }

    public void saveStatistics(GameStatistics.GameStatisticsInterface game)
    {
        if(game == null)
        {
            LogUtils.w(TAG, "Trying to save statistics for null game");
        }

        // The entry is stamped with the current moment; saveGameStatistics then moves it to
        // midday.
        GameStatistics statistics = new GameStatistics(game, new Date());

        saveGameStatistics(statistics);
        // The write is started after the entry is in the list, so the background task serializes
        // it.
        save();
    }

    public synchronized void saveGameStatistics(GameStatistics stats)
    {
        if(stats == null || !validateStatistics(stats))
        {
            LogUtils.w(TAG, "Statistics invalid or nil");
            return;
        }

        // The hidden flag comes from the preference at the moment of adding, whatever the caller
        // set.
        stats.setHidden(isStatisticsHidden());

        Calendar statDate = Calendar.getInstance();
        statDate.setTime( stats.getDate() );
        //move stats round midday
        statDate.set(Calendar.HOUR_OF_DAY, 12);
        statDate.set(Calendar.MINUTE, 0);
        statDate.set(Calendar.SECOND, 0);
        statDate.set(Calendar.MILLISECOND, 0);

        stats.setDate(statDate.getTime());

        mStatisticsArray.add(stats);
        // Any cached visible list or maximum may now be stale.
        resetCachedValues();
    }

    public void resetCachedValues()
    {
        mNonHiddenArray = null;
        mMinDate = null;
        mMaxDate = null;
        mLargestBadness = 0;
        mLargestLiveliness = 0;
        mLargestTime = 0;
    }

    public ArrayList<GameStatistics> getNonHiddenStatistics()
    {
        ArrayList<GameStatistics> toReturn;

        if(mNonHiddenArray != null)
            toReturn = mNonHiddenArray;
        else
        {
            mNonHiddenArray = new ArrayList<GameStatistics>();

            for(GameStatistics statistics : mStatisticsArray)
            {
                if(!statistics.isHidden())
                    mNonHiddenArray.add(statistics);
            }

            toReturn = mNonHiddenArray;
        }

        return toReturn;
    }

    /**
     * Acts only on a change. Hiding marks every stored entry hidden and saves; unhiding only
     * clears the preference, so earlier entries stay hidden and only entries added afterwards are
     * visible.
     */
    public void hideStatistics(boolean hide)
    {
        if(hide != isStatisticsHidden())
        {
            Context context = weakContext.get();

            if(context != null)
            {
                SharedPrefsSingleton.getInstance(context).setStatisticsHidden(hide);
            }

            if(hide)
            {
                hideAllStatistics();
                resetCachedValues();
            }
        }
    }

    public void hideAllStatistics()
    {
        for(GameStatistics statistics : mStatisticsArray)
        {
            statistics.setHidden(true);
        }

        save();
    }

    /**
     * An entry passes as long as it has a date; no score or time range is checked.
     */
    public boolean validateStatistics(GameStatistics statistics)
    {
        boolean valid = true;

        if(statistics.getDate()==null)
        {
            valid = false;
        }

        return valid;
    }

    /**
     * Per-game key made by plain concatenation, e.g. "chess" gives
     * did_show_survey_first_time_keychess.
     */
    public String getSurveyShownKeyForGameName(String gameName)
    {
        return DID_SHOW_SURVEY_FIRST_TIME_KEY + gameName;
    }

    /**
     * Returns false when the context is gone.
     */
    public boolean isStatisticsHidden()
    {
        boolean statisticsHidden = false;
        Context context = weakContext.get();

        if(context != null)
        {
            statisticsHidden = SharedPrefsSingleton.getInstance(context).getStatisticsHidden();
        }

        return statisticsHidden;
    }

    /**
     * Scans the visible entries with statDateComparator; the result is not stored in mMinDate, so
     * each call scans again.
     */
    public Date getmMinDate()
    {
        Date min;

        if(mMinDate != null)
        {
            min = mMinDate;
        }
        else
        {
            ArrayList<GameStatistics> nh = getNonHiddenStatistics();
            // Without a visible entry there is no date; the callers check for null.
            min = nh.isEmpty() ? null : Collections.min(nh, statDateComparator).getDate();
        }

        return min;
    }

    public Date getmMaxDate()
    {
        Date max;

        if(mMaxDate != null)
        {
            max = mMaxDate;
        }
        else
        {
            ArrayList<GameStatistics> nh = getNonHiddenStatistics();
            max = nh.isEmpty() ? null : Collections.max(nh, statDateComparator).getDate();
        }

        return max;
    }

    /**
     * Orders entries by the instant of their date, with equal instants giving 0; both dates must
     * be non-null, since Calendar.setTime reads them.
     */
    private final transient Comparator<GameStatistics> statDateComparator = new Comparator<GameStatistics>() {

        @Override
        public int compare(GameStatistics lhs, GameStatistics rhs)
        {
            Calendar lcal = Calendar.getInstance();
            lcal.setTime(lhs.getDate());

            Calendar rcal = Calendar.getInstance();
            rcal.setTime(rhs.getDate());

            int result =lcal.after(rcal) ? 1 : lcal.before(rcal) ? -1 : 0;
            return result;
        }
    };

    /**
     * Keeps visible entries whose local year and day of year match date's, so any time of day in
     * date selects the same entries.
     */
    public ArrayList<GameStatistics> getStatisticsForDate(final Date date)
    {
        ArrayList<GameStatistics> nh = getNonHiddenStatistics();

        Predicate<GameStatistics> validDate = new Predicate<GameStatistics>() {
            @Override
                public boolean apply(GameStatistics stat) {
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(stat.getDate());
                cal2.setTime(date);

                return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                        &&
                        (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
            }
        };

        return CollectionUtils.filter(nh, validDate);
    }

    public boolean didShowSurvey(String gameName)
    {
        boolean didShow = false;

        Context context = weakContext.get();

        if(context != null)
        {
            didShow = SharedPrefsSingleton.getInstance(context).getSurveyShownForGameName(getSurveyShownKeyForGameName(gameName));
        }

        return didShow;
    }

    /**
     * Writes the flag only when it differs from the stored value, and does nothing without a
     * context.
     */
    public void setDidShowSurvey(String gameName, boolean didShow)
    {
        if(didShow != didShowSurvey(gameName))
        {
            Context context = weakContext.get();
            if(context != null)
            {
                SharedPrefsSingleton.getInstance(context).setSurveyShownForGameName(getSurveyShownKeyForGameName(gameName), didShow);
            }
        }
    }

    /**
     * Counts calendar days from the earliest to the latest visible entry, both included: entries
     * at midday on the 1st and the 3rd are 172800000 ms apart, which is 2 days, giving 3 records.
     * With no visible entry the count is 0.
     */
    public int getNumberOfRecords()
    {
        int numberOfRecords;

        Date maxDate = getmMaxDate();
        Date minDate = getmMinDate();

        if(minDate != null && maxDate != null)
        {
            Calendar min = Calendar.getInstance();
            min.setTime(minDate);
            min.setFirstDayOfWeek(Calendar.MONDAY);

            Calendar max = Calendar.getInstance();
            max.setTime(maxDate);
            max.setFirstDayOfWeek(Calendar.MONDAY);

            long days = max.getTime().getTime() - min.getTime().getTime();
            // Rounded, not truncated: a day across a clock change lasts 23 or 25 hours.
            days = Math.round(days / (double) TimeUnit.DAYS.toMillis(1));
            numberOfRecords = (int) days + 1;
        }
        else
        {
            numberOfRecords = 0;
        }

        return numberOfRecords;
    }

    /**
     * Index 0 is the earliest visible day. Adding i calendar days keeps the midday time, so
     * indices 0 to getNumberOfRecords() - 1 cover the whole range. Returns null when there is no
     * visible entry.
     */
    public Date getDateForIndex(int i)
    {
        Date date;

        Date min = getmMinDate();

        if(min != null)
        {
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(min);
            minDate.add(Calendar.DAY_OF_MONTH, i);

            date = minDate.getTime();
        }
        else
        {
            date = null;
        }

        return date;
    }

    /**
     * Integer division truncates: scores 3 and 4 average to 7 / 2 = 3. A day with no visible
     * entries gives 0.
     */
    public int getLivelinessForDate(Date date) //gives average over day
    {
        int result = 0;
        ArrayList<GameStatistics> arrayDate = getStatisticsForDate(date);

        for(GameStatistics gameStatistics : arrayDate)
        {
            result += gameStatistics.getLivelyScoreEnd();
        }

        if(arrayDate.size()>0) result = result/arrayDate.size();
        else result = 0;

        return result;
    }

    public int getBadnessForDate(Date date) //gives average over day
    {
        int result = 0;
        ArrayList<GameStatistics> arrayDate = getStatisticsForDate(date);

        for(GameStatistics gameStatistics : arrayDate)
        {
            result += gameStatistics.getBadnessScoreEnd();
        }

        if(arrayDate.size()>0) result = result/arrayDate.size();
        else result = 0;

        return result;
    }

    /**
     * Same truncating average, taken over the time values of the day's entries.
     */
    public int getTimePlayedForDate(Date date) //gives average over day
    {
        int result = 0;
        ArrayList<GameStatistics> arrayDate = getStatisticsForDate(date);

        for(GameStatistics gameStatistics : arrayDate)
        {
            result += gameStatistics.getTime();
        }

        if(arrayDate.size()>0) result = result/arrayDate.size();
        else result = 0;

        return result;
    }

    /**
     * Averages each distinct stored date and keeps the highest. Needs at least one visible entry:
     * with none the list of averages is empty, and Collections.max throws NoSuchElementException.
     */
    public int getLargestLiveliness()
    {
        int toReturn;

        if(mLargestLiveliness > 0)
            toReturn = mLargestLiveliness;
        else
        {
            // Because entries added through saveGameStatistics share one midday Date per day, each
            // day is averaged only once.
            Set<Date> distinctDate = new LinkedHashSet<Date>();

            for(GameStatistics gameStatistics : getNonHiddenStatistics())
            {
                distinctDate.add(gameStatistics.getDate());
            }

            ArrayList<Integer> averages = new ArrayList<Integer>();

            for (Date date : distinctDate) {
                int average = getLivelinessForDate(date);
                averages.add(average);
            }

            mLargestLiveliness = Collections.max(averages);

            toReturn = mLargestLiveliness;
        }

        return toReturn;
    }

    /**
     * Same steps as getLargestLiveliness, applied to badness scores.
     */
    public int getLargestBadness()
    {
        int toReturn;

        if(mLargestBadness > 0)
            toReturn = mLargestBadness;
        else
        {
            Set<Date> distinctDate = new LinkedHashSet<Date>();

            for(GameStatistics gameStatistics : getNonHiddenStatistics())
            {
                distinctDate.add(gameStatistics.getDate());
            }

            ArrayList<Integer> averages = new ArrayList<Integer>();

            for (Date date : distinctDate) {
                int average = getBadnessForDate(date);
                averages.add(average);
            }

            mLargestBadness = Collections.max(averages);

            toReturn = mLargestBadness;
        }

        return toReturn;
    }

    /**
     * Same steps as getLargestLiveliness, applied to time played.
     */
    public int getLargestTime()
    {
        int toReturn;
        if(mLargestTime > 0)
            toReturn = mLargestTime;
        else
        {
            Set<Date> distinctDate = new LinkedHashSet<Date>();

            for(GameStatistics gameStatistics : getNonHiddenStatistics())
            {
                distinctDate.add(gameStatistics.getDate());
            }

            ArrayList<Integer> averages = new ArrayList<Integer>();

            for (Date date : distinctDate) {
                int average = getTimePlayedForDate(date);
                averages.add(average);
            }

            mLargestTime = Collections.max(averages);

            toReturn = mLargestTime;
        }

        return toReturn;
    }

    /**
     * Cancels a save that has not finished and starts a new one; each task serializes the whole
     * current list, so the latest task covers every change made so far. Without a context nothing
     * is written.
     */
    public void save()
    {
        Context context = weakContext.get();

        if (context != null)
        {
            if(saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                saveTask.cancel(true);
            }
            saveTask = new StatisticsSaveGameTask(context, this);
            saveTask.execute();
        }
    }

    /**
     * Static because getInstance calls it before returning the instance; it fills instance
     * directly. Returns false when the file is missing or unreadable, when parsing fails, or when
     * parsing yields null, as an empty file does.
     */
    private static boolean load()
    {
        boolean loaded = false;
        Context context = weakContext.get();

        if(context != null)
        {
            LogUtils.d(TAG, "loading stats singleton...");
            BufferedReader br = null;
            try
            {
                br = new BufferedReader(new FileReader(getSaveFile(context).getAbsolutePath()));

                Gson gson = new Gson();

                // Gson builds a throwaway StatisticsSingleton that carries only the list; its
                // transient fields stay unset.
                StatisticsSingleton temp = gson.fromJson(br, StatisticsSingleton.class);

                if(temp != null)
                {
                    // Copied into a new list owned by the real instance.
                    instance.mStatisticsArray = new ArrayList<GameStatistics>(temp.mStatisticsArray);
                    loaded = true;
                }
            }
            catch (IOException | JsonParseException e)
            {
                // A damaged file counts as no file: the list starts empty.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if(br != null) br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return loaded;
    }

    public void setWeakContext(Context context)
    {
        // Stores the application context even when given an activity, so the weak reference
        // follows the app's lifetime.
        weakContext = new WeakReference<Context>(context.getApplicationContext());
    }


    private static File getSaveFile(Context context)
    {
        return new File(context.getFilesDir().getAbsolutePath() + ROOT_SAVE_FILE);
    }

    /**
     * Background save job that holds the singleton only weakly, so the task's own field does not
     * keep it alive.
     */
    public class StatisticsSaveGameTask extends SaveGameTask
    {
        public WeakReference<StatisticsSingleton> weakSingleton;

        public StatisticsSaveGameTask(Context context, StatisticsSingleton singleton)
        {
            super(context);

            weakSingleton = new WeakReference<StatisticsSingleton>(singleton);
        }


        /**
         * Checks for cancellation twice, before serializing and before writing, so a superseded
         * save stops early. The old file is deleted and recreated empty before writing; a cancel
         * that lands in between leaves that empty file, which load treats like no file.
         */
        @Override
        public synchronized void save() throws IOException
        {
            Context context = weakContext.get();
            StatisticsSingleton statistics = weakSingleton.get();

            if(context != null && statistics != null)
            {
                LogUtils.d(TAG, "saving statistics singleton...");
                Gson gson = new Gson();

                if(!isCancelled())
                {
                    String json;
                    // Entries are added under the same lock, so the list does not change while
                    // it is written out.
                    synchronized (statistics)
                    {
                        json = gson.toJson(statistics);
                    }
                    LogUtils.d(TAG, json);

                    File sf = getSaveFile(context);
                    sf.delete(); //delete the old file
                    try
                    {
                        sf.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if(!isCancelled())
                    {
                        try
                        {
                            FileWriter writer = new FileWriter(sf.getAbsolutePath());
                            writer.write(json);
                            writer.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
