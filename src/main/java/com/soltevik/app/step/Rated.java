package com.soltevik.app.step;

import android.net.Uri;

/**
 * Rated steps are steps which are subject to difficulty calculations.
 * 
 */
public interface Rated {

	/**
	 * @return the name
	 */
	String getName();

	/**
	 * @return the uri
	 */
	Uri getIconUri();

	/**
	 * @return the scoring
	 */
	double getScore();
}
