/*
 * Finds the moments within a date range at which each outer planet enters a sign or, for planets
 * ordered at or after Pluto, a decan, and prints them with hour and minute. The constructor builds
 * the boundary lists, then for each monotone period of each planet predicts when it crosses every
 * boundary it passes. Those times are merged into transitMap, keyed by planet and by the sign and
 * decan of the boundary.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.sign.Decan;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TransitIngressAnalysis {
	
	private SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
	private Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
	private Centricity centricity = Centricity.GEOCENTRIC;
	
	/**
	 * 6/86400 of a day, about 0.0000694 days, is a far finer step than the aspect analysis uses,
	 * so ingress times resolve to the minute.
	 */
	private static final double dayDelta = 6.0/(24*60*60); // 6 seconds
	private List<Zodiac> signIngressPositionList = new ArrayList<>();
	private List<Zodiac> decanateIngressPositionList = new ArrayList<>();
	private Map<Planet, Map<Sign, Map<Decan, SortedMap<JulianDay, Zodiac>>>> transitMap = new TreeMap<>();

	private final JulianDay beginDay;
	private final JulianDay endDay;
	
	private ZoneId zone = ZoneId.of("Europe/Copenhagen"); // TODO: Handle time zone
	
	public TransitIngressAnalysis(JulianDay beginDay, JulianDay endDay) {
		this.beginDay = beginDay;
		this.endDay = endDay;
		// The boundary lists must be filled before calculateTransitIngress runs; an exception is
		// printed and swallowed, leaving transitMap partially filled.
		try {
			System.out.println("Transits from " + beginDay.toZonedDateTime(zone).toLocalDate() + " to " + endDay.toZonedDateTime(zone).toLocalDate());
			collectIngresPositions();
			calculateTransitIngress();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getter for transitMap
	 * @return the transitMap
	 */
	public Map<Planet, Map<Sign, Map<Decan, SortedMap<JulianDay, Zodiac>>>> getTransitMap() {
		return transitMap;
	}

	public void displayTransits(StringBuilder out) {
		AngleFormatter af = new AngleFormatter("aomm");
		af.setRoundEnabled(true);
		transitMap.forEach((transitPlanet, signMap) ->
				signMap.forEach((sign, decanMap) ->
						decanMap.forEach((decan, dayMap) -> {
							out.append(String.format("%n"));
							// Decan 1 prints only the sign; later decans add their number, ordinal
							// 1 printing as 2. DEKANAT.
							String decanateText = decan.equals(Decan.DECAN_1) ? "" : ", " + (decan.ordinal()+1) + ". DEKANAT";
							out.append(String.format("%s%n", transitPlanet + "-T " + sign +  decanateText + ":"));
							dayMap.forEach((j,z) -> {
								ZonedDateTime zdt = j.toZonedDateTime(zone);
								out.append(String.format("%s %02d:%02d: %s%n", zdt.toLocalDate(), zdt.getHour(), zdt.getMinute(), z));
							});
						})));
	}
	
	private void calculateTransitIngress() {
		Planet.OUTER_PLANETS.forEach(p ->
			StationaryTimes.of(p).forEachMonotonePeriod(beginDay, endDay, (fromDay, toDay) -> {
				Zodiac fromZ = calculator.calculatePlanet(p, fromDay, centricity, ayanamsa, false);
				Zodiac toZ = calculator.calculatePlanet(p, toDay, centricity, ayanamsa, false);
				// Planets ordered at or after Pluto in Planet use the decan boundaries; earlier
				// ones use only the sign starts.
				boolean decanatePlanet = p.compareTo(Planet.PLUTO) >= 0;
				List<Zodiac> positionList = decanatePlanet ? decanateIngressPositionList : signIngressPositionList;
				positionList.forEach(rZ -> {
 
					SortedMap<JulianDay, Zodiac> dayMap = new TreeMap<>();
					// Predict exact ingress position
					if (rZ.isBetween(fromZ, toZ)) {
						SwissEphemerisAnalyzer.predictDaysForPlanet(p, centricity, ayanamsa, rZ, fromDay, toDay, dayDelta, (d,z) -> dayMap.put(d, z));
						populateTransitMap(p, rZ.sign, rZ.getDecan(), dayMap);
					}
				});
			}));
	}

	/**
	 * Creates any missing level of the nested map on demand and merges dayMap into the innermost
	 * one; a repeated time is replaced.
	 */
	private void populateTransitMap(Planet transitPlanet, Sign sign, Decan decan, SortedMap<JulianDay, Zodiac> dayMap) {
		 Map<Sign, Map<Decan, SortedMap<JulianDay, Zodiac>>> signMap = transitMap.get(transitPlanet);
		 if (signMap == null) {
			 signMap = new TreeMap<>();
			 transitMap.put(transitPlanet, signMap);
		 }
		 Map<Decan, SortedMap<JulianDay, Zodiac>> decanMap = signMap.get(sign);
		 if (decanMap == null) {
			 decanMap = new TreeMap<>();
			 signMap.put(sign, decanMap);
		 }
		 SortedMap<JulianDay, Zodiac> daysMap = decanMap.get(decan);
		 if (daysMap == null) {
			 daysMap = new TreeMap<>();
			 decanMap.put(decan, daysMap);
		 }
		 daysMap.putAll(dayMap);
	}

	private void collectIngresPositions() throws Exception {
		// Sign & Decanate Ingress positions
		for (Sign sign : Sign.values()) {
			// Each sign starts at 30° per ordinal, e.g. ordinal 3 gives 90°; each decan boundary
			// adds 10 times its decanAngle to that start.
			final Zodiac zodiac = Zodiac.of(sign.ordinal()*30);
			signIngressPositionList.add(zodiac);
			for (Decan decan : Decan.values())
				decanateIngressPositionList.add(zodiac.plusAngle(10.0*decan.decanAngle));
		}
	}

}
