/*
 * Finds the Julian days on which two different planets share the same zodiac position (a
 * conjunction) within a range. Both search methods merge the monotone periods of the two planets
 * and sample each planet's position at the ends of every merged period. They then run a numeric
 * search for the conjunction angle only where the signed angle between the planets changes sign
 * near zero. meetingIterator yields every such day lazily, nextMeeting returns only the first, and
 * meetingIterable wraps the iterator so the search can be restarted.
 */
package dk.welbetia.liveHoroscope.astro.calc.transit;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.NumericAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.numeric.Result;
import dk.welbetia.liveHoroscope.astro.calc.stationary.JulianDayPeriod;
import dk.welbetia.liveHoroscope.astro.calc.stationary.MonotonePeriod;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

public class TransitMeeting {

	public static Iterable<JulianDay> meetingIterable(final Ayanamsa ayanamsa, final Centricity centricity, final Planet planet1, final Planet planet2, final JulianDay fromJd, final JulianDay toJd) {
		// Each call to iterator() starts a new search from fromJd, so the result can be looped
		// over more than once. The argument checks in meetingIterator therefore fail only when
		// iteration begins, not when this method is called.
		return new Iterable<JulianDay>() {
			@Override
			public Iterator<JulianDay> iterator() {
				return meetingIterator(ayanamsa, centricity, planet1, planet2, fromJd, toJd);
			}};
	}

	public static Iterator<JulianDay> meetingIterator(final Ayanamsa ayanamsa, final Centricity centricity, final Planet planet1, final Planet planet2, final JulianDay fromJd, final JulianDay toJd) {
		// The planets must differ and neither may be in Planet.INNER_PLANETS; otherwise
		// IllegalArgumentException is thrown before any calculation.
		if(planet1.equals(planet2)) throw new IllegalArgumentException("planet1="+planet1+", planet2="+planet2);
		if(Planet.INNER_PLANETS.contains(planet1)) throw new IllegalArgumentException("planet1="+planet1);
		if(Planet.INNER_PLANETS.contains(planet2)) throw new IllegalArgumentException("planet2="+planet2);
		final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
		final Iterator<JulianDayPeriod> it1 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet1, fromJd, toJd);
		final Iterator<JulianDayPeriod> it2 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet2, fromJd, toJd);
		return new Iterator<JulianDay>() {
			// Only these merged periods are searched, so a meeting outside every returned period
			// is never reported.
			final Iterator<JulianDayPeriod> it = JulianDayPeriod.merge(it1, it2);
			// next holds a found meeting not yet handed out; done records that the periods are
			// used up, so later hasNext calls return false without touching the iterator.
			boolean done = false;
			JulianDay next;

			@Override public boolean hasNext() {
				// Returning early while a result is pending lets hasNext be called repeatedly
				// without skipping meetings.
				if(next != null) return true;
				if(done) return false;
				while(it.hasNext()) {
					final JulianDayPeriod jdp = it.next();
					final Zodiac fz1 = calculator.calculatePlanet(planet1, jdp.getFromJd(), centricity, ayanamsa, false);
					final Zodiac tz1 = calculator.calculatePlanet(planet1, jdp.getToJd(), centricity, ayanamsa, false);
					final Zodiac fz2 = calculator.calculatePlanet(planet2, jdp.getFromJd(), centricity, ayanamsa, false);
					final Zodiac tz2 = calculator.calculatePlanet(planet2, jdp.getToJd(), centricity, ayanamsa, false);
					final Angle fa = fz1.angleTo(fz2);
					final Angle ta = tz1.angleTo(tz2);
					// A period counts only when the signed angle changes sign between its ends and
					// stays under 90 degrees at both. For example, -3 at the start and +2 at the
					// end passes. A flip from -170 to +175 also changes sign but fails, since that
					// is the angle wrapping round far from the conjunction.
					final boolean transit = Math.abs(fa.signedAngle) < 90.0 && Math.abs(ta.signedAngle) < 90.0 && (fa.signedAngle < 0) != (ta.signedAngle < 0);
					if(transit) {
						// Recomputes the angle at any Julian day, with the same centricity and
						// ayanamsa as the endpoint test.
						final Function<JulianDay,Angle> f = (jd) -> {
							final Zodiac z1 = calculator.calculatePlanet(planet1, jd, centricity, ayanamsa, false);
							final Zodiac z2 = calculator.calculatePlanet(planet2, jd, centricity, ayanamsa, false);
							Angle fa2 = z1.angleTo(z2);
							return fa2;
						};
						try {
							// The search is limited to the ends of the current period; the day
							// found is stored in next and handed out by next().
							final Result<JulianDay, Angle> result = NumericAnalysis.findJulianDayForAngle(f, Angle.CONJUNCTION_ANGLE, jdp.getFromJd(), jdp.getToJd(), 0, 6.944444444444444e-05);
							next = result.getT();
							return true;
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				done = true;
				return false;
			}

			@Override
			public JulianDay next() {
				// Calling hasNext first makes next() work even if hasNext was never called;
				// clearing next afterwards lets the following hasNext search further.
				if(!hasNext()) throw new NoSuchElementException("No more elements");
				final JulianDay jd = next;
				next = null;
				return jd;
			}
		};
	}

	/**
	 * Returns the first meeting found, or null if no merged period holds a crossing. Only the
	 * equal-planet check is made here, and an exception from the numeric search reaches the caller
	 * instead of being printed and skipped.
	 */
	public static JulianDay nextMeeting(final Ayanamsa ayanamsa, final Centricity centricity, final Planet planet1, final Planet planet2, final JulianDay fromJd, final JulianDay toJd) {
		if(planet1.equals(planet2)) throw new IllegalArgumentException("planet1="+planet1+", planet2="+planet2);
		final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
		final Iterator<JulianDayPeriod> it1 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet1, fromJd, toJd);
		final Iterator<JulianDayPeriod> it2 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet2, fromJd, toJd);
		final Iterator<JulianDayPeriod> it = JulianDayPeriod.merge(it1, it2);
		while(it.hasNext()) {
			final JulianDayPeriod jdp = it.next();
			final Zodiac fz1 = calculator.calculatePlanet(planet1, jdp.getFromJd(), centricity, ayanamsa, false);
			final Zodiac tz1 = calculator.calculatePlanet(planet1, jdp.getToJd(), centricity, ayanamsa, false);
			final Zodiac fz2 = calculator.calculatePlanet(planet2, jdp.getFromJd(), centricity, ayanamsa, false);
			final Zodiac tz2 = calculator.calculatePlanet(planet2, jdp.getToJd(), centricity, ayanamsa, false);
			final Angle fromAngle = fz1.angleTo(fz2);
			final Angle toAngle = tz1.angleTo(tz2);
			final boolean transit = Math.abs(fromAngle.signedAngle) < 90.0 && Math.abs(toAngle.signedAngle) < 90.0 && (fromAngle.signedAngle < 0) != (toAngle.signedAngle < 0);
			if(transit) {
				final Function<JulianDay,Angle> f = (jd) -> {
					final Zodiac z1 = calculator.calculatePlanet(planet1, jd, centricity, ayanamsa, false);
					final Zodiac z2 = calculator.calculatePlanet(planet2, jd, centricity, ayanamsa, false);
					Angle fa = z1.angleTo(z2);
					return fa;
				};
				final Result<JulianDay, Angle> result = NumericAnalysis.findJulianDayForAngle(f, Angle.CONJUNCTION_ANGLE, jdp.getFromJd(), jdp.getToJd(), 0, 6.944444444444444e-05);
				return result.getT();
			}
		}
		return null;
    }


	/**
	 * Prints one row per Jupiter–Uranus meeting in the range, with Copenhagen local time and both
	 * positions padded and cut to fixed column widths.
	 */
	public static void main(String[] args) {
		final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();

		final Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
		final Centricity centricity = Centricity.GEOCENTRIC;
		final Planet p1 = Planet.JUPITER;
		final Planet p2 = Planet.URANUS;
		final JulianDay fromJd = JulianDay.of(Instant.parse("0600-01-01T00:00:00Z"));
		final JulianDay toJd = JulianDay.of(Instant.parse("2100-01-01T00:00:00Z"));

		final Iterator<JulianDay> it = meetingIterator(ayanamsa, centricity, p1, p2, fromJd, toJd);
		System.out.format("%-25.25s %-16.16s %-16.16s%n", "Date Time", p1, p2);
		while(it.hasNext()) {
			final JulianDay jd = it.next();
			final ZonedDateTime zdt = jd.toZonedDateTime(ZoneId.of("Europe/Copenhagen"));
			final Zodiac z1 = calculator.calculatePlanet(p1, jd, centricity, ayanamsa, false);
			final Zodiac z2 = calculator.calculatePlanet(p2, jd, centricity, ayanamsa, false);
			System.out.format("%-25.25s %-16.16s %-16.16s%n", zdt.toLocalDateTime(), z1, z2);
		}
	}

	/**
	 * Runs nextMeeting once for one pair and range and prints the result; when no meeting is found
	 * it prints jd=null.
	 */
	public static void main_next(String[] args) {
		final Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
		final Centricity centricity = Centricity.GEOCENTRIC;
		final Planet p1 = Planet.JUPITER;
		final Planet p2 = Planet.ERIS;
		final JulianDay fromJd = JulianDay.of(Instant.parse("1955-01-01T00:00:00Z"));
		final JulianDay toJd = JulianDay.of(Instant.parse("1957-01-01T00:00:00Z"));

		final JulianDay jd = nextMeeting(ayanamsa, centricity, p1, p2, fromJd, toJd);
		System.out.format("jd=%s%n", jd);
	}
}
