/*
 * Plain record of one game's name, paired start and end scores, time, score, date and hidden flag.
 */
package com.velrivex.temstem.statistics;

import java.util.Date;

public class GameStatistics {

    private String name;
    private float livelyScoreStart;
    private float livelyScoreEnd;
    private float badnessScoreStart;
    private float badnessScoreEnd;
    private int time;
    private int score;
    private Date date;
    private boolean hidden;
}
