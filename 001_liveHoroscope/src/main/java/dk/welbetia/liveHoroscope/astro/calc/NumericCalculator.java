package dk.welbetia.liveHoroscope.astro.calc;

import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Function;

/**
 * Utility class for numeric calculations.
 */
public final class NumericCalculator {

    private NumericCalculator() {
	// This utility class has a private default constructor to prevent
	// instance construction.
    }

    /**
     * Find the Julian day where f(d) equals the given zodiac by narrowing in on
     * the Julian days that fulfill that criteria, then processing the consumer.
     * Nothing is consumed if the zodiac is not between f(jd0) and f(jd1).
     * <p>
     * 
     * @param f function to calculate zodiac value from Julian day.
     * @param z target zodiac to look for in function f.
     * @param jd0 required lower end of interval to search within. Value f(jd0) must
     *       be less than or equal to Zodiac z when offset is taken into account.
     * @param jd1 required upper end of interval to search within. Value f(jd1) must
     * 	     be equal or greater than Zodiac z when offset is considered.
     * @param dDay Minimum required accuracy in fraction of days.
     * @param c Consumer of the resulting Julian Day.
     * 
     * @throws IllegalArgumentException if a consistent function value in the
     *		selected zodiac range can not be established.
     *		A value doesn’t lie between previous and next value. 
     */
    public static void findZodiacValue(Function<JulianDay, Zodiac> f, Zodiac z, JulianDay jd0, JulianDay jd1, double dDay, Consumer<JulianDay> c) {

	// Calculate zodiac values at start and end of our search interval:
	Zodiac z0 = f.apply(jd0);
	Zodiac z1 = f.apply(jd1);
	// Abort if the zodiac value is definitely out of range for our interval.
	// We accept a range of at most 160 degrees:
	if (!z.isBetween(z0, z1, 160.0)) {
            // Unlike the overload below, an out-of-range target is silently ignored and the
            // consumer is not called.
            return;
	}

        // The offset is placed 5 degrees below the lower end in the direction of motion, so
        // shifted values stay continuous across 0/360. For z0=355 and z1=10 the offset is 350,
        // giving ends 5 and 20; a target of 2 maps to 12.
        double offsetAngle = z0.angleTo(z1).signedAngle >= 0
                ? z0.zodiacAngle - 5.0
                : z1.zodiacAngle - 5.0;

        DoubleUnaryOperator fd = (d) -> {
	    return normalizeAngle(f.apply(jd0.plusFractionalDays(d)).zodiacAngle - offsetAngle);
        };
        
	double y = z.zodiacAngle;
        // The search variable is fractional days after jd0, over [0, days from jd0 to jd1].
        double x = findValue(fd, normalizeAngle(y - offsetAngle), 0.0, jd0.untilFractionalDays(jd1), dDay);
        
        c.accept(jd0.plusFractionalDays(x));
    }

    /**
     * Find the Julian day where f(d) equals the given zodiac by narrowing in on
     * the Julian days that fulfill that criteria.
     * <p>
     * 
     * @param fz function to calculate zodiac value from Julian day.
     * @param z target zodiac to look for in function f.
     * @param jd0 required lower end of interval to search within. Value f(jd0) must
     * 	     be less than or equal to Zodiac z when offset is taken into account.
     * @param jd1 required upper end of interval to search within. Value f(jd1) must
     * 	     be equal or greater than Zodiac z when offset is considered.
     * @param dDay Minimum required accuracy in fraction of days.
     * @return the result Julian Day. The accuracy of the returned Julian Day is 
     * 	at least fraction of day precise.
     * @throws IllegalArgumentException if:
     *	(1) f(jd0) is not less or equal to z (offset taken into account)
     *	(2) f(jd1) is not equal or greater to z (offset taken into account)
     *	(3) A consistent function value in the selected zodiac range can not be established.
     *		A value doesn’t lie between previous and next value. 
     */
    public static JulianDay findZodiacValue(Function<JulianDay, Zodiac> fz, Zodiac z, JulianDay jd0, JulianDay jd1, double dDay) {

	// Calculate zodiac values at start and end of our search interval:
	Zodiac z0 = fz.apply(jd0);
	Zodiac z1 = fz.apply(jd1);
	// Abort if the zodiac value is definitely out of range for our interval.
	// We accept a range of at most 160 degrees:
	if (!z.isBetween(z0, z1, 160.0)) {
	    throw new IllegalArgumentException(String.format(
		    "f(%s)=%s z=%s f(%s)=%s", jd0, fz.apply(jd0), z, jd1, fz.apply(jd1)));
	}

        double offsetAngle = z0.angleTo(z1).signedAngle >= 0
                ? z0.zodiacAngle - 5.0
                : z1.zodiacAngle - 5.0;

        DoubleUnaryOperator fd = (d) -> {
	    return normalizeAngle(fz.apply(jd0.plusFractionalDays(d)).zodiacAngle - offsetAngle);
        };
        
	double y = z.zodiacAngle;
	// Failures from findValue are rethrown with the zodiac context added, keeping the original as
	// the cause.
	try {
	    double x = findValue(fd, normalizeAngle(y - offsetAngle), 0.0, jd0.untilFractionalDays(jd1), dDay);
	    return jd0.plusFractionalDays(x);
	} catch (IllegalArgumentException e) {
	    throw new IllegalArgumentException(String.format(
		    "Non-monotonic:"
		    + " z=%s, jd0=%s, jd1=%s, dDay=%s, z0=%s, z1=%s, offsetAngle=%s",
		    z, jd0, jd1, dDay, z0, z1, offsetAngle), e);
	}
    }

    /**
     * Find acceptably precise x value for y = f(x) in the interval x0 to x1,
     * by repeatedly interpolating between the values f(x0) and f(x1) and
     * narrowing the interval.
     * <p>
     * The search stops when the interval has become at most <i>dx</i> wide,
     * or after 100 iterations.
     * <p>
     *
     * @param f an unary function f: X -> Y
     * @param y the target search value
     * @param x0 the lower end of the search interval 
     * @param x1 the upper end of the search interval
     * @param dx accepted precision - any value between correct to dx is acceptable
     *
     * @return x - the last interpolated value
     */
    private static double findValue(DoubleUnaryOperator f, double y, double x0, double x1, double dx) {
	double y0, y1;
        double x = (x0 + x1) / 2.0;
        
	// A reversed interval is rejected before f is evaluated.
	if (x0 > x1) {
	    throw new IllegalArgumentException(String.format(
		    "x0(%s) > x1(%s)", x0, x1));
	}
	
        // Calculate y values at start and end of our search interval:
        y0 = f.applyAsDouble(x0);
        y1 = f.applyAsDouble(x1);

        // Abort if the value is definitely out of range for our interval.
        if ((y0 > y) == (y1 > y)) {
            throw new IllegalArgumentException(String.format(
        	    "f(%s)=%s y=%s f(%s)=%s", x0, y0, y, x1, y1));
        }

        // Limit the number of search iterations to 100.
        for (int i = 0; i < 100; i++) {
	    // Interpolate, keeping the new point away from the interval ends:
	    double b = (y - y0) / (y1 - y0);
	    // Clamping b to [0.1, 0.9] guarantees each step removes at least 10% of the interval, even
	    // when interpolation keeps landing near one end. With a 10-day interval, the new x is at
	    // least 1 day from each end.
	    if (b > 0.9) b = 0.9;
	    if (b < 0.1) b = 0.1;
	    x = x0 + b * (x1 - x0);
	    
            // Calculate y value at new x:
            double y2 = f.applyAsDouble(x);

	    // Check if function is non-monotonic in the involved interval:
            if (!isBetween(y2, y0, y1)) {
        	throw new IllegalArgumentException(String.format(
        		"Non-monotonic:"
        		+ " f(%s)=%s, f(%s)=%s, f(%s)=%s",
        		x0, y0, x, y2, x1, y1));
            }

	    // Stop when the interval [x0;x1] has become smaller than dx.
            if (x1 - x0 <= dx) {
        	break;
            }

            // Replacing the end that lies on the same side of y as y2 keeps y bracketed.
            if ((y2 <= y) == (y0 <= y)) {
        	// Restrict search to interval [x;x1].
        	x0 = x;
        	y0 = y2;
            } else {
        	// Restrict search to interval [x0;x].
        	x1 = x;
        	y1 = y2;
            }
        }
        return x;
    }

    private static boolean isBetween(double y, double y0, double y1) {
        // Equal end values fall to the else branch, which then accepts only y equal to them.
        if (y0 < y1) { // ascending values at interval end points
            if (y0 <= y && y <= y1) {
        	return true;
            }
        } else { // descending values at interval end points
            if (y1 <= y && y <= y0) {
        	return true;
            }
        }
        return false;
    }
    
    private static double normalizeAngle(double x) {
        if (0.0 <= x && x < 360.0) {
        	return x;
        }
        // Java's % keeps the sign of the dividend, so negative results need 360 added: -10 becomes
        // 350.
        x = x % 360.0;
        if (x < 0.0) {
    	x += 360.0;
        }
        return x;
    }
    
    /**
     * Prints a debug line to standard output, prefixed with the class name.
     */
    protected static void out(String format, Object ...args) {
	String message = String.format(format, args);
	System.out.println(String.format(
		"%s: %s", NumericCalculator.class.getSimpleName(), message));
    }
}
