/*
 * Finds the days within a date range on which each outer planet forms an aspect to a point of a
 * radix chart, and prints them. The constructor first fills positionMap and the sorted
 * radixPositionList from the radix planets and the AC and MC axes. It then walks each monotone
 * period of each outer planet and tests every radix aspect position against the longitude span the
 * planet covers in that period. The days it finds are merged into the nested transitMap, which
 * displayTransits and getTransitMap only read.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.util.Pair;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TransitAspectAnalysis {
	
	private SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
	private Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
	private Centricity centricity = Centricity.GEOCENTRIC;
	
	/**
	 * Half-width in degrees of the window around each radix aspect position; the crossings of rZ ±
	 * orbis and any period end inside the window are recorded.
	 */
	private double orbis = 1.0;
	/**
	 * Step in days passed to the day prediction, a quarter day here.
	 */
	private double dayDelta = 0.25;
	/**
	 * Orders by zodiacAngle; signum turns the double difference into -1, 0 or 1, so a gap such as
	 * 0.4° still sorts instead of truncating to 0.
	 */
	private Comparator<Zodiac> angleComparator =
			(Zodiac o1, Zodiac o2) -> (int) Math.signum(o1.zodiacAngle - o2.zodiacAngle);
	private Map<Zodiac, Pair<Planet, Angle>> positionMap = new HashMap<>();
	private List<Zodiac> radixPositionList = new ArrayList<>();
	private Map<Planet, Map<Planet, Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>>>> transitMap =
			new TreeMap<>();

	private final RadixChartCalculator radixChartCalculator;
	private final JulianDay beginDay;
	private final JulianDay endDay;
	
	private ZoneId zone = ZoneId.of("Europe/Copenhagen"); // TODO: Handle time zone
	
	public TransitAspectAnalysis(RadixChartCalculator radixChartCalculator, JulianDay beginDay, JulianDay endDay) {
		this.radixChartCalculator = radixChartCalculator;
		this.beginDay = beginDay;
		this.endDay = endDay;
		// Order matters: calculateTransitAspects reads positionMap and radixPositionList, which
		// collectRadixAspectPositions fills; an exception is printed and swallowed, leaving
		// transitMap with whatever was added before it.
		try {
			collectRadixAspectPositions();
			calculateTransitAspects();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getter for transitMap
	 * @return the transitMap
	 */
	public Map<Planet, Map<Planet, Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>>>> getTransitMap() {
		return transitMap;
	}

	public void displayTransits(StringBuilder out) {
		AngleFormatter af = new AngleFormatter("aomm′");
		af.setRoundEnabled(true);
		transitMap.forEach((transitPlanet, radixMap) ->
				radixMap.forEach((radixPlanet, aspectMap) ->
						aspectMap.forEach((aspectKind, dayMap) -> {
							out.append(String.format("%n"));
							out.append(String.format("%s%n", transitPlanet + "-T " + aspectKind + " " + radixPlanet + "-R:"));
							dayMap.forEach((d, p) -> {
								// Below 1/60 degree, that is within one arc minute of the exact
								// point, the day is printed as EXACT instead of the formatted
								// offset.
								if (Math.abs(p.u.signedAngle) < 1.0/60)
									out.append(String.format("%s: EXACT  %s%n", d.toZonedDateTime(zone).toLocalDate(), p.t));
								else
									out.append(String.format("%s: %6s  %s%n", d.toZonedDateTime(zone).toLocalDate(), af.format(p.u.signedAngle), p.t));
							});
						})));
	}
	
	private void calculateTransitAspects() {
		Planet.OUTER_PLANETS.forEach(p ->
			StationaryTimes.of(p).forEachMonotonePeriod(beginDay, endDay, (fromDay, toDay) -> {
				Zodiac fromZ = calculator.calculatePlanet(p, fromDay, centricity, ayanamsa, false);
				Zodiac toZ = calculator.calculatePlanet(p, toDay, centricity, ayanamsa, false);
				Angle periodA = fromZ.angleTo(toZ);
				// The sign of the net motion over the period gives its direction; a retrograde
				// period runs from a larger to a smaller longitude, so the ends swap to keep minZ
				// as the lower bound.
				boolean retrograde = periodA.signedAngle < 0;
				Zodiac minZ = retrograde ? toZ : fromZ;
				Zodiac maxZ = retrograde ? fromZ : toZ;
				radixPositionList.forEach(rZ -> {
					Pair<Planet, Angle> rPA = positionMap.get(rZ);
					// The aspect kind comes from the aspect angle stored with the position, not
					// from the position itself.
					AspectKind ak = AspectKind.of(rPA.u);
					Zodiac rZprev = rZ.plusAngle(-orbis);
					Zodiac rZnext = rZ.plusAngle(orbis);
					
					// Skip positions outside range
					if (rZnext.angleTo(minZ).signedAngle > 0) return; // Position before minimum
					if (rZprev.angleTo(maxZ).signedAngle < 0) return; // Position after maximum
 
					// A new map for each radix position and period; entries for the same day
					// overwrite each other, so a crossing and a period end on one day keep
					// whichever is put last.
					SortedMap<JulianDay, Pair<Zodiac, Angle>> dayMap = new TreeMap<>();
					// Predict exact aspect position
					if (rZ.isBetween(fromZ, toZ))
						SwissEphemerisAnalyzer.predictDaysForPlanet(p, centricity, ayanamsa, rZ, fromDay, toDay, dayDelta,
								(d, z) -> dayMap.put(d, Pair.of(z, rZ.angleTo(z))));
					// Predict aspect orbis leaving aspect position
					if (rZprev.isBetween(fromZ, toZ))
						SwissEphemerisAnalyzer.predictDaysForPlanet(p, centricity, ayanamsa, rZprev, fromDay, toDay, dayDelta,
								(d, z) -> dayMap.put(d, Pair.of(z, rZ.angleTo(z))));
					if (rZnext.isBetween(fromZ, toZ))
						SwissEphemerisAnalyzer.predictDaysForPlanet(p, centricity, ayanamsa, rZnext, fromDay, toDay, dayDelta,
								(d, z) -> dayMap.put(d, Pair.of(z, rZ.angleTo(z))));
					// Add begin day and end day if transit is within orbis for the aspect
					if (Math.abs(rZ.angleTo(fromZ).signedAngle) <= orbis) dayMap.put(fromDay, Pair.of(fromZ, rZ.angleTo(fromZ)));
					if (Math.abs(rZ.angleTo(toZ).signedAngle) <= orbis) dayMap.put(toDay, Pair.of(toZ, rZ.angleTo(toZ)));
					
					// Populate transitMap
					populateTransitMap(p, rPA.t, ak, dayMap);
				});
			}));
	}

	/**
	 * Creates any missing level of the nested map on demand and merges dayMap into the innermost
	 * one; days from different periods accumulate, and a repeated day is replaced.
	 */
	private void populateTransitMap(Planet transitPlanet, Planet radixPlanet, AspectKind aspectKind, SortedMap<JulianDay, Pair<Zodiac,Angle>> dayMap) {
		 Map<Planet, Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>>> radixMap = transitMap.get(transitPlanet);
		 if (radixMap == null) {
			 radixMap = new TreeMap<>();
			 transitMap.put(transitPlanet, radixMap);
		 }
		 Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>> aspectMap = radixMap.get(radixPlanet);
		 if (aspectMap == null) {
			 aspectMap = new TreeMap<>();
			 radixMap.put(radixPlanet, aspectMap);
		 }
		 SortedMap<JulianDay, Pair<Zodiac, Angle>> daysMap = aspectMap.get(aspectKind);
		 if (daysMap == null) {
			 daysMap = new TreeMap<>();
			 aspectMap.put(aspectKind, daysMap);
		 }
		 daysMap.putAll(dayMap);
	}

	/**
	 * Maps each aspect position of every radix planet and of the AC and MC axes to its owner and
	 * aspect angle; when two positions are equal keys, the later put wins. The keys are then
	 * sorted by zodiacAngle so they are checked in longitude order.
	 */
	private void collectRadixAspectPositions() throws Exception {
		// Radix planet positions
		Planet.LIVE_HOROSCOPE_PLANETS.forEach(p -> {
			Zodiac z = radixChartCalculator.getPlanetMap().get(PerspectivePlanet.of(Perspective.RADIX, p)).withoutVelocity();
			z.forEachAspectPosition((a,pos) -> positionMap.put(pos, Pair.of(p, a)));
		});
		// Radix AC & MC positions
		radixChartCalculator.getAxisMap().get(Axis.ACDC).forEachAspectPosition((a,pos) -> positionMap.put(pos, Pair.of(Planet.AC, a)));
		radixChartCalculator.getAxisMap().get(Axis.MCIC).forEachAspectPosition((a,pos) -> positionMap.put(pos, Pair.of(Planet.MC, a)));
		// sorted positionList
		radixPositionList.addAll(positionMap.keySet());
		Collections.sort(radixPositionList, angleComparator);
	}

}
