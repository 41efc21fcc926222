package dk.welbetia.liveHoroscope.util;

/**
 * An immutable point in the plane with double precision coordinates,
 * e.g. the center of a horoscope drawing.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Point) {
            var other = (Point) obj;
            // Double.compare treats NaN as equal to NaN, and 0.0 as different from -0.0. This
            // agrees with Double.hashCode below.
            return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "Point{" + "x=" + x + ", y=" + y + '}';
    }
}
