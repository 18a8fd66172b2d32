/*
 * Pencil-mark modes; GameState uses MANUAL whenever assistance is disabled.
 */
package com.soltevik.engine.game;

public enum PencilMarkMode {
    MANUAL,
    AUTO_ERASE,
    AUTO_SET

    ;
}
