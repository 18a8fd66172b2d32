/*
 * Check levels; GameState forces DISABLED whenever assistance is turned off.
 */
package com.soltevik.engine.game;

public enum CheckMode {
    DISABLED,

    ILLOGICAL,

    INCORRECT

    ;
}
