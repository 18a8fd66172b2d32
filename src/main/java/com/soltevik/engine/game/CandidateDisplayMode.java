/*
 * Lists four ways of showing candidates, one of which turns them off.
 */
package com.soltevik.engine.game;

public enum CandidateDisplayMode {
    SEPARATE,

    TOGETHER,

    ADDITIONAL,

    DISABLED

    ;
}
