// Stand-in: a pixel position of the 25x25 digit image that feeds one input neuron. The neuroph
// build the code was written for had this class; org.beykery:neuroph:2.92 (Maven Central) lacks it.
package org.neuroph.core;

import java.io.Serializable;

public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
