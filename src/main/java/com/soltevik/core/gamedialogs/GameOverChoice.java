/*
 * The three outcomes a player can choose when a game ends.
 */
package com.soltevik.core.gamedialogs;

public enum GameOverChoice {
  SAME_GAME, NEXT_GAME, CLOSE
}
