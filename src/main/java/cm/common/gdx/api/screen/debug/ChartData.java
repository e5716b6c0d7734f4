/*
 * Named, growable series of float points for one chart; points keep the order they were added, and
 * the public list can be changed directly.
 */
package cm.common.gdx.api.screen.debug;

import cm.common.util.array.ArrayUtils;
import cm.common.util.math.PointFloat;

import java.util.ArrayList;

public class ChartData {

	public final ArrayList<PointFloat> data = new ArrayList<PointFloat>();
	public final String name;
	
	public ChartData(String name) {
		this.name = name;
	}
	
	public ChartData(String name, PointFloat[] points) {
		this(name);
		// Copies the array's points into data after the name is set.
		ArrayUtils.addAll(data, points);
	}
	
	public void add(float x, float y) {
		data.add(new PointFloat(x, y));
	}
	
	public void add(PointFloat d) {
		data.add(d);
	}
	
}
