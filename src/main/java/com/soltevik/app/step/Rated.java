package com.soltevik.app.step;

import android.net.Uri;

/**
 * Rated steps are steps which are subject to difficulty calculations.
 * 
 */
public interface Rated {

	/**
	 * @return the title
	 */
	String getTitle();

	/**
	 * @return the uri
	 */
	Uri getIconUri();

	/**
	 * @return the scoring
	 */
	double getScore();
}
