package com.soltevik.app.step;

/**
 * Identification for Finder steps.
 * 
 */
public interface Finder extends Step {
}
