/*
 * Three game modes; GameController notifies only when the mode changes.
 */
package com.soltevik.engine.game;

public enum GameMode {
    READ,

    PLAY,

    EDIT

    ;
}
