/*
 * Finds where a monotone function of time reaches a target value by repeatedly narrowing a
 * bracket. Each probe sits at the linear-interpolation point, clamped to between 10% and 90% of
 * the bracket, so each step removes at least a tenth of it. The two zodiac searches turn circular
 * longitudes into a continuous line by subtracting an offset just before the start of the arc and
 * normalizing, then delegate to findValue over fractional days from jd0. findJulianDay runs the
 * same loop directly on millisecond Julian days. A probe value outside the current end values ends
 * the search with an exception.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.calc.JulianDayNotMonotoneException;

import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Function;

public final class NumericCalculator {  // Not to be instantiated
	private NumericCalculator() {
    }

	/**
	 * @param f Monotonic function of julian day.
	 * @param z Target zodiac position.
	 * @param jd0 Start point.
	 * @param jd1 End point.
	 * @param dDay Accuracy in Julian fractional days.
	 * @param consumer Julian day when f(julianDay)=z.
	 */
	public static void findZodiacValue(
			Function<JulianDay, Zodiac> f,
			Zodiac z,
			JulianDay jd0,
			JulianDay jd1,
			final double dDay,
			final Consumer<JulianDay> consumer) {
		Zodiac z0 = f.apply(jd0);
        Zodiac z1 = f.apply(jd1);

		// A target outside the arc from z0 to z1 is treated as no solution, and the consumer is
		// not called.
		if (!(z.isBetween(z0, z1, 160))) {
			return;  // There is no zodiacFromJD=z solution within the jd0-jd1 period.
		}

        // Starts 5 degrees before the low end of the arc in the direction of increasing longitude,
        // so the arc does not wrap through 0 after normalizing. z0 355 and z1 5 give offset 350,
        // mapping 355 to 5, 5 to 15 and a target of 0 to 10.
        double offsetAngle = ((z0.angleTo(z1).signedAngle >= 0) ? z0.zodiacAngle : z1.zodiacAngle) - 5;
        DoubleUnaryOperator fd = x -> normalizeAngle((f.apply(jd0.plusFractionalDays(x)).zodiacAngle - offsetAngle));
        double y = z.zodiacAngle;
        try {
            double x = findValue(fd, normalizeAngle(y - offsetAngle), 0, jd0.untilFractionalDays(jd1), dDay);
            consumer.accept(jd0.plusFractionalDays(x));
        } catch (IllegalArgumentException e) {
            String message = String.format("findZodiacValue(-,z=%s , f(%s)=%s, f(%s)=%s, dDay=%s,-); offsetAngle=%s",
                                           z, jd0, z0, jd1, z1, dDay, offsetAngle);
            throw new IllegalArgumentException(message, e);
        }
    }

	/**
	 * @param fz Monotonic function of julian day.
	 * @param z Target zodiac position.
	 * @param jd0 Start point.
	 * @param jd1 End point.
	 * @param dDay Accuracy in Julian fractional days.
	 * @return Julian day when fz(julianDay)=z.
	 */
	public static JulianDay findZodiacValue(
            Function<JulianDay, Zodiac> fz,
            Zodiac z,
            JulianDay jd0,
            JulianDay jd1,
            final double dDay) {
        Zodiac z0 = fz.apply(jd0);
        Zodiac z1 = fz.apply(jd1);

        // Unlike the consumer variant, a target outside the arc is an error here.
        if (!(z.isBetween(z0, z1, 160))) {
            throw new IllegalArgumentException(String.format("f(%s)=%s z=%s f(%s)=%s",
                                                             jd0, fz.apply(jd0),
                                                             z,
                                                             jd1, fz.apply(jd1)));
        }

        double offsetAngle = ((z0.angleTo(z1).signedAngle >= 0) ? z0.zodiacAngle : z1.zodiacAngle) - 5;
        DoubleUnaryOperator fd = x -> normalizeAngle((fz.apply(jd0.plusFractionalDays(x)).zodiacAngle - offsetAngle));
        double y = z.zodiacAngle;
        try {
            double x = findValue(fd, normalizeAngle(y - offsetAngle), 0, jd0.untilFractionalDays(jd1), dDay);
            return jd0.plusFractionalDays(x);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format("Non-monotonic: z=%s, jd0=%s, jd1=%s, dDay=%s, z0=%s, z1=%s, offsetAngle=%s", z, jd0, jd1, dDay, z0, z1, offsetAngle), e);
        }
	}

    /**
     * @param f Monotonic function of julian day.
     * @param y Target value.
     * @param jd0 Start day.
     * @param jd1 End day.
     * @param dx Accuracy of result in milliseconds.
     * @return Julian day when f(julianDay)=y.
     */
    public static JulianDay findJulianDay(Function<JulianDay, Double> f,
                                          double y,
                                          JulianDay jd0,
                                          JulianDay jd1,
                                          long dx) {
        // The midpoint is only a starting value; the loop always overwrites it.
        JulianDay jd = jd0.plusMillis(jd0.untilMillis(jd1)/2);
        if (jd0.compareTo(jd1) > 0) {
            throw new IllegalArgumentException(String.format("jd0(%s) > jd1(%s)",
                                                             jd0, jd1));
        }
        double fx0 = f.apply(jd0);
        double fx1 = f.apply(jd1);
        // Requires the end values on opposite sides of y, which also keeps fx1−fx0 nonzero. A y
        // equal to the larger end value is rejected, while a y equal to the smaller one is
        // accepted.
        if ((fx0 > y) == (fx1 > y)) {
            throw new IllegalArgumentException(String.format("f(%s)=%s y=%s f(%s)=%s",
                                                             jd0, fx0,
                                                             y,
                                                             jd1, fx1));
        }
        for (int i=0; i<100; i++) {
            // Interpolated fraction; fx0 0, fx1 10 and y 0.5 give 0.05, which is clamped up to
            // 0.1.
            double a = (y-fx0)/(fx1-fx0);
            if (a > 0.9) {
                a = 0.9;
            }
            if (a < 0.1) {
                a = 0.1;
            }
            jd = jd0.plusMillis((long)(a*jd0.untilMillis(jd1)));
            double fx = f.apply(jd);
            if (!isBetween(fx, fx0, fx1)) {
                throw new JulianDayNotMonotoneException(jd0, fx0, jd, fx, jd1, fx1);
            }
            // Width is checked after probing, so the returned probe lies inside a bracket no wider
            // than dx. After 100 steps the loop ends regardless, with the width at most 0.9^100,
            // about 2.7e-5, of the start.
            if (jd0.untilMillis(jd1) <= dx) {
                break;
            }
            // The probe replaces whichever end has its value on the same side of y, so y stays
            // between the two end values.
            if ((fx <= y) == (fx0 <= y)) {
                jd0 = jd;
                fx0 = fx;
            } else {
                jd1 = jd;
                fx1 = fx;
            }
        }
        return jd;
    }

    /*-----------------------------------------------------------------------
	 * f(x) is monotonic and has a zero point when f(x)=y where x0<=x<=x1.
	 */
	private static double findValue(DoubleUnaryOperator f,
                                    double y,
                                    double x0,
                                    double x1,
                                    double dx) {
        // Same bracketing loop as findJulianDay, run on plain doubles with the tolerance in x
        // units. It throws IllegalArgumentException on a non-monotone probe, which the zodiac
        // callers rewrap.
        double x = (x0+x1)/2;
        if (x0 > x1) {
            throw new IllegalArgumentException(String.format("x0(%s) > x1(%s)",
                                                             x0, x1));
        }
        double fx0 = f.applyAsDouble(x0);
        double fx1 = f.applyAsDouble(x1);
        if ((fx0 > y) == (fx1 > y)) {
            throw new IllegalArgumentException(String.format("f(%s)=%s y=%s f(%s)=%s",
                                                             x0, fx0,
                                                             y,
                                                             x1, fx1));
        }
        for (int i=0; i<100; i++) {
            double a = (y-fx0)/(fx1-fx0);
            if (a > 0.9) {
                a = 0.9;
            }
            if (a < 0.1) {
                a = 0.1;
            }
            x = x0+a*(x1-x0);
            double fx = f.applyAsDouble(x);
            if (!isBetween(fx, fx0, fx1)) {
                throw new IllegalArgumentException(String.format("Non-monotonic: f(%s)=%s, f(%s)=%s, f(%s)=%s",
                                                                 x0, fx0,
                                                                 x, fx,
                                                                 x1, fx1));
            }
            if (x1-x0 <= dx) {
                break;
            }
            if ((fx <= y) == (fx0 <= y)) {
                x0 = x;
                fx0 = fx;
            } else {
                x1 = x;
                fx1 = fx;
            }
        }
        return x;
	}
	
	/**
	 * Inclusive range test that accepts the two ends in either order.
	 */
	private static boolean isBetween(double x, double x0, double x1) {
		if (x0 < x1) {
			if ((x0<=x && x<=x1)) {
                return true;
            } else {
                return false;
            }
		} else {
			if ((x1<=x && x<=x0)) {
                return true;
            } else {
                return false;
            }
		}
	}
	
	/**
	 * Maps to 0 up to but excluding 360: −10 gives 350 and 725 gives 5.
	 */
	private static double normalizeAngle(double angle) {
		if (angle >= 0 && angle < 360) {
            return angle;
        }
		angle = (angle % 360);
		if (angle < 0) {
            angle = 360 + angle;
        }
		return angle;
	}
	
	/**
	 * Debug helper that prints the message prefixed with the class's simple name.
	 */
	@SuppressWarnings("unused")
	protected static void out(String format, Object... args) {
		String message = String.format(format, args);
		System.out.println(String.format("%s: %s", NumericCalculator.class.getSimpleName(), message));
	}
	
}
