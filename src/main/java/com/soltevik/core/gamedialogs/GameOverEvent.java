/*
 * Immutable event that carries the player's end-of-game choice and is posted on the default
 * EventBus.
 */
package com.soltevik.core.gamedialogs;

import org.greenrobot.eventbus.EventBus;

public final class GameOverEvent {
  private final GameOverChoice choice;

  /**
   * Package-private with a private constructor, so only code in this package can post the event.
   */
  static void post(GameOverChoice choice) {
    GameOverEvent event = new GameOverEvent(choice);
    EventBus.getDefault().post(event);
  }

  private GameOverEvent(GameOverChoice choice) {
    this.choice = choice;
  }

  public final GameOverChoice getChoice() {
    return this.choice;
  }
}
