/*
 * Lets shared game data report level unlocking and per-level results.
 */
package com.velrivex.temstem;

public interface GameDataSingletonInterface<T> {

    boolean isLevelUnlocked(int unlockIndex);

    GameLevelInfoInterface[] getILevels();
}
