/*
 * Callback called with two values, each paired with a sign.
 */
package dk.welbetia.liveHoroscope.astro.model.ray;

import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

public interface RayTriangleAspectLineVisitor<T> {
	
	public void visit (T o1, Sign s1, T o2, Sign s2);

}
