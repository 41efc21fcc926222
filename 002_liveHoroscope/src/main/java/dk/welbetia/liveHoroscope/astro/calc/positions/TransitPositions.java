/*
 * Computes and caches planet positions at one forecast time, which is read in the radix time's
 * zone and turned into a Julian day once in the constructor. Positions are computed lazily on
 * first request and kept in a cache keyed by centricity and then by planet. Later requests for the
 * same pair return the cached value. The batch method checks that each requested perspective is a
 * transit and then delegates to the single-position lookup. Axis positions are not supported.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Represents transit positions as a collection of Planet in Zodiac mappings.
 */
public class TransitPositions implements Positions {
	
	/** The radix time is used as a reference time */
	private final ZonedDateTime radixTime;
	
	/** The forecast time for which positions are calculated */
	private final LocalDateTime forecastTime;
	
	/** The julian day corresponding to the forcast time */
	private final JulianDay jd;
	
	/** The ayanamsa in use */
	private final Ayanamsa ayanamsa;
	
	/**
	 * Lazily filled cache, keyed by centricity and then by planet; an entry is only added after
	 * its calculation succeeds.
	 */
	private final Map<Centricity, Map<Planet, Zodiac>> planetMap = new TreeMap<>();
	
	public TransitPositions(
			final ZonedDateTime radixTime,
			final LocalDateTime forecastTime,
			final Ayanamsa ayanamsa) {
		this.radixTime = radixTime;
		this.forecastTime = forecastTime;
		this.ayanamsa = ayanamsa;
		// The forecast time has no zone, so it takes the radix zone; with a radix offset of UTC+1,
		// a forecast of 12:00 becomes the instant 11:00 UTC before conversion.
		this.jd = JulianDay.of(forecastTime.atZone(radixTime.getZone()).toInstant());
	}

	public ZonedDateTime getRadixTime() {
		return radixTime;
	}

	public LocalDateTime getForecastTime() {
		return forecastTime;
	}
		
	@Override
	public Map<Axis, Zodiac> getAxisPositionMap() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Transit akse positioner ikke understøttet.");
	}

	@Override
	public Zodiac getPlanetPosition(final Centricity centricity, final Planet planet) {
		// The inner map is created on the first request for a centricity, even if that request
		// then fails validation.
		if (!planetMap.containsKey(centricity)) {
			planetMap.put(centricity, new TreeMap<Planet, Zodiac>());
		}
		Map<Planet, Zodiac> map = planetMap.get(centricity);
		// Failed lookups are never cached, so asking again for an invalid pair throws again.
		if (!map.containsKey(planet)) {
			validate(centricity, planet);
			Zodiac zodiac;
			// A non-negative sweIndex means the ephemeris computes the body directly; other bodies
			// must be derived below.
			if (planet.sweIndex >= 0) {
				zodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(planet, jd, centricity, ayanamsa, false);				
			} else if (centricity.equals(Centricity.GEOCENTRIC)) {
				// South nodes lie opposite the corresponding north nodes
				switch (planet) {
					case TRUE_SOUTH_NODE:
						zodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(Planet.TRUE_NORTH_NODE, jd, centricity, ayanamsa, false);
						// Worked example: a north node at 100° gives a south node at 280°, with
						// the same speed and the declination's sign flipped.
						zodiac = Zodiac.of(zodiac.zodiacAngle + 180, zodiac.angularVelocity, -zodiac.declinationAngle);
						break;
					case MEAN_SOUTH_NODE:
						zodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(Planet.MEAN_NORTH_NODE, jd, centricity, ayanamsa, false);
						zodiac = Zodiac.of(zodiac.zodiacAngle + 180, zodiac.angularVelocity, -zodiac.declinationAngle);
						break;
					default:
						throw new IllegalArgumentException(String.format("Transit kan ikke beregnes for %s %s", centricity, planet));
				}
			} else {
					throw new IllegalArgumentException(String.format("Transit kan ikke beregnes for %s %s", centricity, planet));
			}
			map.put(planet, zodiac);
		}
		return map.get(planet);
	}
	
	@Override
	public Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(Collection<PerspectivePlanet> planets) {
		Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
		for (PerspectivePlanet pp : planets) {
			// One non-transit entry aborts the whole call, and entries collected so far are
			// discarded.
			if (!pp.perspective.temporality.equals(Temporality.TRANSIT)) {
				throw new IllegalArgumentException(String.format("Transit kan ikke beregnes for %s %s %s", pp.perspective.temporality, pp.perspective.centricity, pp.planet));
			}
			map.put(pp, getPlanetPosition(pp.perspective.centricity, pp.planet));
		}
		// Wrapped so callers cannot change the result.
		return Collections.unmodifiableMap(map);
	}
	
	private void validate(final Centricity centricity, final Planet planet) {
		// A planet must be in the basic set. Heliocentric requests then exclude the
		// non-heliocentric objects, and every other centricity excludes the non-geocentric ones.
		boolean valid = BASIC_PLANETS.contains(planet);
		if (valid) {
			switch(centricity) {
				case HELIOCENTRIC:
					valid = !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
					break;
				default:
					valid = !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
					break;
			}
		}
		if (!valid) {
			String msg = String.format("Transit kan ikke beregnes for %s %s", centricity, planet);
			throw new IllegalArgumentException(msg);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TransitPositions) {
			TransitPositions c = (TransitPositions) o;
			// Equality depends only on the forecast time, so instances with different radix times
			// or ayanamsas compare equal; hashCode uses the same single field to stay consistent.
			return Objects.equals(this.forecastTime, c.forecastTime);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(forecastTime);
	}
	
	
}
