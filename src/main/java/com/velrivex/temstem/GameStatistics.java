/*
 * Mutable record of one game session: name, date, duration, score, the lively and badness values
 * taken at start and end, and a hidden flag. The constructor copies each value from a
 * GameStatisticsInterface source and takes the date separately, and every field can be changed
 * afterwards through its setter. The nested interface is what a game implements to supply those
 * values.
 */
package com.velrivex.temstem;

import java.util.Date;

public class GameStatistics {

    private String name;
    private Date date;
    private long time;
    private int score;
    private float livelyScoreStart;
    private float badnessScoreStart;
    private float livelyScoreEnd;
    private float badnessScoreEnd;
    /**
     * The constructor does not set this, so each new record starts as false until setHidden is
     * called.
     */
    private boolean hidden;

    /**
     * Values are read once, so later changes in the source object are not reflected here. The Date
     * reference is stored as passed, so mutating that Date elsewhere changes this record too.
     */
    public GameStatistics(GameStatisticsInterface in, Date date) {
        this.name = in.getGameStatName();
        this.time = in.getGameStatTime();
        this.score = in.getGameStatScore();
        this.livelyScoreStart = in.getGameStatLivelyScoreStart();
        this.livelyScoreEnd = in.getGameStatLivelyScoreEnd();
        this.badnessScoreStart = in.getGameStatBadnessScoreStart();
        this.badnessScoreEnd = in.getGameStatBadnessScoreEnd();
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public float getLivelyScoreStart() {
        return livelyScoreStart;
    }

    public float getLivelyScoreEnd() {
        return livelyScoreEnd;
    }

    public float getBadnessScoreStart() {
        return badnessScoreStart;
    }

    public float getBadnessScoreEnd() {
        return badnessScoreEnd;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setLivelyScoreStart(float livelyScoreStart) {
        this.livelyScoreStart = livelyScoreStart;
    }

    public void setLivelyScoreEnd(float livelyScoreEnd) {
        this.livelyScoreEnd = livelyScoreEnd;
    }

    public void setBadnessScoreStart(float badnessScoreStart) {
        this.badnessScoreStart = badnessScoreStart;
    }

    public void setBadnessScoreEnd(float badnessScoreEnd) {
        this.badnessScoreEnd = badnessScoreEnd;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Implemented by a game to hand its session results to the constructor above.
     */
    public interface GameStatisticsInterface {
        String getGameStatName();

        long getGameStatTime();

        int getGameStatScore();

        float getGameStatLivelyScoreStart();

        float getGameStatLivelyScoreEnd();

        float getGameStatBadnessScoreStart();

        float getGameStatBadnessScoreEnd();
    }
}
