/*
 * Read access to one level's score text, elapsed time and stars.
 */
package com.velrivex.temstem;

public interface GameLevelInfoInterface {
    String getIScore();

    long getIElapsedTime();

    int getIStars();
}
