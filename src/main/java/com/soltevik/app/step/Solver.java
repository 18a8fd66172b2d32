package com.soltevik.app.step;

/**
 * Identification for Solver steps.
 * 
 */
public interface Solver extends Finder {
}
