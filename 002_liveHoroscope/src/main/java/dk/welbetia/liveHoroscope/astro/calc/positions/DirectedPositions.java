package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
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
 * Udregner direktionerede positioner for et horoskop på et forecast tidspunkt.
 * <p>
 * Radix-positionerne flyttes alle med samme bue, der udregnes ud fra den
 * naibodiske alder på forecast tidspunktet.
 * 
 *
 */
public class DirectedPositions implements Positions {

	private final ZonedDateTime radixTime;
	private final GeoLocation geoLocation;
	private final LocalDateTime forecastTime;
	private final Ayanamsa ayanamsa;

	private final NaibodAgeCalculator naibodAgeCalculator;

	/**
	 * Buen, som alle radix-positioner flyttes med.
	 */
	private Angle fixedArc;
	private Map<Axis, Zodiac> axisMap;

	/**
	 * Prognose (planet-)positionerne
	 */
	private final Map<Ayanamsa, Map<Centricity, Map<Planet, Zodiac>>> planetMap = new TreeMap<>();

	/**
	 * Initialiser en cache for direktionsudregningerne for hhv. radix-data og
	 * forecast-tidspunktet.
	 * 
	 * @param radixTime    Radix tidspunkt
	 * @param geoLocation  Radix sted
	 * @param forecastTime Forecast tidspunkt
	 * @param ayanamsa     Korrektion for skift i forårspunktets placering
	 */
	public DirectedPositions(ZonedDateTime radixTime, GeoLocation geoLocation, LocalDateTime forecastTime,
			Ayanamsa ayanamsa) {
		this.radixTime = radixTime;
		this.ayanamsa = ayanamsa;
		this.geoLocation = geoLocation;
		this.forecastTime = forecastTime;

		naibodAgeCalculator = NaibodAgeCalculator.of(radixTime);
	}

	/**
	 * Udregn position for aksepunkterne.
	 * <p>
	 * Radix-akserne flyttes med den faste bue.
	 * 
	 * @return Aksepositionerne
	 */
	@Override
	public Map<Axis, Zodiac> getAxisPositionMap() {
		if (axisMap == null) {
			var fixedArc = getFixedArc();
			var radixJd = JulianDay.of(radixTime.toInstant());

			var radixAxisMap = SwissEphemerisCalculator.getInstance().calculateAxisMap(ayanamsa, radixJd, geoLocation);
			var map = new TreeMap<Axis, Zodiac>();
			for (var axis : Axis.values()) {
				var radixPosition = radixAxisMap.get(axis);
				map.put(axis, radixPosition.plusAngle(fixedArc));
			}
			axisMap = Collections.unmodifiableMap(map);
		}
		return axisMap;
	}

	/**
	 * Hent (eller udregn hvis den ikke allerede er gjort) direktionsposition for
	 * en planet.
	 * <p>
	 * Akserne udregnes ved {@link #getAxisPositionMap()}.
	 * 
	 * @param centricity Centricitet
	 * @param planet     Planeten
	 * @return Dens position
	 */
	@Override
	public Zodiac getPlanetPosition(Centricity centricity, Planet planet) {
		validate(centricity, planet);

		if (!planetMap.containsKey(ayanamsa)) {
			planetMap.put(ayanamsa, new TreeMap<>());
		}
		var centricityMap = planetMap.get(ayanamsa);
		if (!centricityMap.containsKey(centricity)) {
			centricityMap.put(centricity, new TreeMap<>());
		}
		var planetZodiacs = centricityMap.get(centricity);

		if (!planetZodiacs.containsKey(planet)) {
			if (planet.sweIndex >= 0) { // Planeter, der udregnes direkte af Swiss Ephemeris
				var radixJd = JulianDay.of(radixTime.toInstant());
				var fixedArc = getFixedArc();
				var radixPlanetZodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(planet, radixJd,
						centricity, ayanamsa, false);
				var zodiac = radixPlanetZodiac.plusAngle(fixedArc);
				planetZodiacs.put(planet, zodiac);

			} else { // Afledte punkter, baseret på andre positioner
				Zodiac zodiac;
				switch (planet) {
				case TRUE_SOUTH_NODE: {
					zodiac = getPlanetPosition(centricity, Planet.TRUE_NORTH_NODE);
					var zodiacAngle = zodiac.zodiacAngle + 180.0;
					var angularVelocity = zodiac.angularVelocity;
					var declinationAngle = -zodiac.declinationAngle;
					zodiac = Zodiac.of(zodiacAngle, angularVelocity, declinationAngle);
					break;
				}
				case MEAN_SOUTH_NODE: {
					zodiac = getPlanetPosition(centricity, Planet.MEAN_NORTH_NODE);
					var zodiacAngle = zodiac.zodiacAngle + 180.0;
					var angularVelocity = zodiac.angularVelocity;
					var declinationAngle = -zodiac.declinationAngle;
					zodiac = Zodiac.of(zodiacAngle, angularVelocity, declinationAngle);
					break;
				}
				case PARS_FORTUNA: {
					var zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
					var zodiacSun = getPlanetPosition(centricity, Planet.SUN);
					var zodiacMoon = getPlanetPosition(centricity, Planet.MOON);
					zodiac = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
					break;
				}
				case PARS_FUTURA: {
					var zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
					var zodiacSun = getPlanetPosition(centricity, Planet.SUN);
					var zodiacMoon = getPlanetPosition(centricity, Planet.MOON);
					zodiac = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
					break;
				}
				case AC: {
					zodiac = getAxisPositionMap().get(Axis.ACDC);
					break;
				}
				case MC: {
					zodiac = getAxisPositionMap().get(Axis.MCIC);
					break;
				}
				default:
					throw new IllegalArgumentException(
							String.format("Progression kan ikke beregnes for %s %s", centricity, planet));
				}
				planetZodiacs.put(planet, zodiac);
			}
			if (planetZodiacs.get(planet) == null) {
				throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s %s", centricity, planet));
			}
		}
		return planetZodiacs.get(planet);
	}

	/**
	 * Udtræk direktionerede positioner for en gruppe af sekundære planeter.
	 * 
	 * @param secondaryPlanets Gruppe af sekundære planeter
	 * @return Map med tilhørende planet-positioner.
	 */
	@Override
	public Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(Collection<PerspectivePlanet> secondaryPlanets) {
		var map = new TreeMap<PerspectivePlanet, Zodiac>();
		for (var pp : secondaryPlanets) {
			if (!pp.perspective.temporality.equals(Temporality.SECONDARY)) {
				throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s-%s-%s",
						pp.perspective.centricity, pp.perspective.temporality, pp.planet));
			} else {
				map.put(pp, getPlanetPosition(pp.perspective.centricity, pp.planet));
			}
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Udregner den bue, der bliver tilføjet til radix-positionerne.
	 * <p>
	 * Buen interpoleres mellem min.-alderen og max.-alderen med den fraktale
	 * position for forecast tidspunktet.
	 * <p>
	 * Værdien gemmes i fixedArc.
	 * 
	 * @return Den faste bue
	 */
	private Angle getFixedArc() {
		if (fixedArc == null) {
			naibodAgeCalculator.forecastDateTimeToFractionalAge(forecastTime, (minAge, maxAge, fraction) -> {
				Angle angle;
				if (maxAge > minAge) {
					angle = Angle.of(minAge + (maxAge - minAge) * fraction);
				} else {
					angle = Angle.of(minAge);
				}
				fixedArc = angle;
			});
		}
		return fixedArc;
	}

    private void validate(Centricity centricity, Planet planet) {
        boolean valid = BASIC_PLANETS.contains(planet);
        if (valid) {
            valid = !Planet.HOUSE_PLANETS.contains(planet);
        }
        if (valid) {
            switch (centricity) {
                case HELIOCENTRIC:
                    valid = !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
                    break;
                default:
                    valid = !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
                    break;
            }
        }
        if (!valid) {
            var msg = String.format("Progression kan ikke beregnes for %s %s", centricity, planet);
            throw new IllegalArgumentException(msg);
        }
    }

	@Override
    public boolean equals(Object o) {
        if (o instanceof DirectedPositions) {
            var c = (DirectedPositions) o;
            if (Objects.equals(this.radixTime, c.radixTime) &&
                    Objects.equals(this.geoLocation, c.geoLocation) &&
                    Objects.equals(this.forecastTime, c.forecastTime)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.radixTime, this.geoLocation, this.forecastTime);
    }

}
