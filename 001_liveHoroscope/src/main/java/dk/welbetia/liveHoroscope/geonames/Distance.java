/*
 * Wraps a distance in kilometres; under 1 km it prints whole metres, truncated (0.4567 gives "456
 * m"), otherwise one decimal (12.34 gives "12.3 km").
 */
package dk.welbetia.liveHoroscope.geonames;

public class Distance {
	public final double km;
	
	public Distance(double km) {
		this.km = km;
	}
	
	public String toString() {
		return format(this.km);
	}
	
	public static String format(double km) {
		if (km < 1) {
			return String.format("%d m", (int)(km*1000));
		} 
		return String.format("%.1f km", km);
	}
}
