// Addition to org.beykery:neuroph:2.92, which has no place for the network's input points: the
// pixel positions of the 25x25 digit image that feed the input neurons, one per neuron, stored
// with the network like any neuroph plugin.
package org.neuroph.util.plugins;

import java.util.List;

import org.neuroph.core.Point;

public class InputPointsPlugin extends PluginBase {

	private static final long serialVersionUID = 1L;

	private final List<Point> points;

	public InputPointsPlugin(List<Point> points) {
		super("InputPointsPlugin");
		this.points = points;
	}

	public List<Point> getPoints() {
		return points;
	}
}
