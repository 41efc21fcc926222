/*
 * Scans one calendar year day by day for aspects that transiting outer planets and
 * secondary-progressed planets and axes make to natal positions, then draws each aspect as a bar
 * chart under month grids. recalculate snapshots the horoscope context and starts a background
 * thread. That thread fills three sorted maps, each keyed by forecast planet, radix planet and
 * aspect kind, with day index → orbis entries. drawAspectList shows a status message until that
 * thread has cleared calculationInProgress, then draws a progression section and a transit section
 * from the maps. dataModified either asks a running calculation to stop or discards the stored
 * results.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.ProgressionCalculator;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawOneYearForecastAspectBars {

	/**
	 * Nominal canvas size; WIDTH fixes the horizontal layout below, and HEIGHT is only the
	 * starting value returned by getHeight.
	 */
	public static final int WIDTH = 600;
	public static final int HEIGHT = 600;

	/**
	 * Identifies one chart row; the TreeMaps sort rows by forecast planet, then radix planet, then
	 * aspect kind.
	 */
	private static class Key implements Comparable<Key> {

		public final Planet forecastPlanet;
		public final Planet radixPlanet;
		public final AspectKind aspectKind;

		/**
		 * The parameter name says transit, but detectProgress also passes progressed planets and
		 * axes here.
		 */
		public Key(final Planet transitPlanet, final Planet radixPlanet, final AspectKind aspectKind) {
			this.forecastPlanet = transitPlanet;
			this.radixPlanet = radixPlanet;
			this.aspectKind = aspectKind;
		}

		/**
		 * Planet is an enum (EnumSet.copyOf is used on its sets), so the first two comparisons
		 * follow enum declaration order.
		 */
		@Override
		public int compareTo(final Key key) {
			final int transitCompare = this.forecastPlanet.compareTo(key.forecastPlanet);
			if (transitCompare != 0) return transitCompare;
			final int radixCompare = this.radixPlanet.compareTo(key.radixPlanet);
			if (radixCompare != 0) return radixCompare;
			return this.aspectKind.compareTo(key.aspectKind);
		}

		@Override
		public String toString() {
			return String.format("P-%s:R-%s:%s", forecastPlanet, radixPlanet, aspectKind);
		}

	}

	/**
	 * Month labels indexed 0 to 11, drawn at the start of each equal-width month column.
	 */
	private static final String[] monthName = { "Jan", "Feb", "Mar", "Apr", "Maj", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec" };

	/**
	 * Shared symbol painters whose colour is reset before every symbol they draw.
	 */
	private DrawPlanet drawPlanet = new DrawPlanet();
	private DrawAspect drawAspect = new DrawAspect();
	private Font textFont = new Font("SansSerif", Font.PLAIN, 13);

	/**
	 * Zero means nothing has been calculated; recalculate with year 0 clears the maps but leaves
	 * this field as it was.
	 */
	private int year = 0;
	private RadixData radixData = null;

	/**
	 * Set while the background thread runs; drawAspectList reads the maps only after this flag is
	 * false again.
	 */
	private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
	/**
	 * Updated at the end of each full drawAspectList pass to the y position below the last row, so
	 * callers can size the panel.
	 */
	private int height = HEIGHT;

	/**
	 * Chart area runs from x 55 to 595, 540 px wide; the left margin holds the three row symbols.
	 */
	private static int xMin = 55;
	private static int xMax = WIDTH-5;
	/**
	 * Month column width: 540 / 12 = 45 px, so month i starts at 55 + 45·i and the thirteenth grid
	 * line lands on xMax.
	 */
	private static int dx = (xMax-xMin)/12;
	/**
	 * Each map holds day index → orbis per Key; the detect methods decide which pairs go in which
	 * map, as noted there.
	 */
	private final Map<Key, Value> radixAxisOrbisMap = new TreeMap<>();
	private final Map<Key, Value> progressAxisOrbisMap = new TreeMap<>();
	private final Map<Key, Value> planetOrbisMap = new TreeMap<>();
	/**
	 * Natal and progressed positions use these fixed settings; detectTransit passes the same two
	 * constants directly.
	 */
	private final Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
	private final Centricity centricity = Centricity.GEOCENTRIC;

	/**
	 * Captured on the calling thread in recalculate so the background thread works from one
	 * snapshot of the context.
	 */
	private SecondaryKind secondaryMethod;
	private ProgressionCalculator progressionCalculator;
	private GeoLocation geoLocation;
	private HoroscopeContext horoscopeContext;
	/**
	 * Radix plus forecast display planets of the PERSON layer; a planet is calculated only if its
	 * perspective/planet pair is in this list, except for axes.
	 */
	private final List<PerspectivePlanet> displayPlanets = new ArrayList<>();

	/**
	 * Polled by the detect loops between planets and shown as a message by drawAspectList; cleared
	 * only when the next recalculate starts.
	 */
	private final AtomicBoolean interruptRequested = new AtomicBoolean();

	/**
	 * Enlarges planet and aspect glyphs so they fit the 20 px rows.
	 */
	public DrawOneYearForecastAspectBars() {
		drawPlanet.setScale(1.5, 1.5);
		drawAspect.setScale(1.5, 1.5);
	}

	/**
	 * While the thread runs, the maps are left alone and only a stop is requested; otherwise the
	 * results are dropped, which makes drawAspectList ask for a new calculation.
	 */
	public void dataModified() {
		if (isCalculating()) {
			interruptRequested.set(true);
		} else {
			radixData = null;
			radixAxisOrbisMap.clear();
			progressAxisOrbisMap.clear();
			planetOrbisMap.clear();
		}
	}

	public int getYear() {
		return year;
	}

	public RadixData getRadixData() {
		return radixData;
	}

	public boolean isCalculating() {
		return calculationInProgress.get();
	}

	/**
	 * The compareAndSet makes a call while a calculation is running do nothing; every exit path
	 * clears the flag again.
	 */
	public void recalculate(final RadixData radixData, final int year) {
		if (calculationInProgress.compareAndSet(false, true)) {
			interruptRequested.set(false);
			radixAxisOrbisMap.clear();
			progressAxisOrbisMap.clear();
			planetOrbisMap.clear();
			// Year 0 means "no year", so the maps stay empty and the thread is never started.
			if (year == 0) {
				calculationInProgress.set(false);
				return;
			}
			if (radixData != null) {
				this.year = year;
				this.radixData = radixData;
				// All context data is read here, before the thread starts, so the thread does not
				// touch the shared context object for settings.
				horoscopeContext = LiveHoroscope.getInstance().getMainHoroscopeContext();
				secondaryMethod = horoscopeContext.getSecondaryMethod();
				geoLocation = radixData.getAstroPlaceTime().geoLocation;
				progressionCalculator = ProgressionCalculator.of(radixData.getAstroPlaceTime().getAzdt().toOffsetDateTime());
				displayPlanets.clear();
				displayPlanets.addAll(horoscopeContext.getRadixDisplayPlanets(Layer.PERSON));
				displayPlanets.addAll(horoscopeContext.getForecastDisplayPlanets(Layer.PERSON));
				// Transits run first, then progressions, both writing into the maps cleared above.
				Thread t = new Thread(() -> {
					try {
						detectTransitAspects();
						detectProgressAspects();
					} finally {
						calculationInProgress.set(false);
					}
				}, "DrawOneYearForecastAspectBar#recalculate");
				t.start();
			} else {
				calculationInProgress.set(false);
			}
		}
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Draws one of three status messages or the full chart; in the full chart each row is 20 px
	 * high and shows forecast planet, aspect and radix planet symbols, the orbis bar and the month
	 * grid.
	 */
	public void drawAspectList(final Graphics2D g) {
		final Color oldColor = g.getColor();
		final Font oldFont = g.getFont();
		final AffineTransform oldTransform = g.getTransform();

		g.setColor(Color.BLACK);
		g.setFont(textFont);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The interrupt check comes first, so an interrupted run shows its message even though
		// partial results may exist.
		if (interruptRequested.get()) {
			g.drawString("Beregning afbrudt (ændrede data).", 20, 20);
			return;
		}

		if (year == 0 || radixData == null) {
			g.drawString("Klik på Beregn for at beregne data.", 20, 20);
			return;
		}

		if (calculationInProgress.get()) {
			g.drawString("Vent på at beregning er afsluttet.", 20, 20);
			return;
		}

		// Layout: title at y 20, natal line at 40, year/month header at 80, first row baseline at
		// 105.
		int x0 = 5;
		int y0 = 20;

		drawTransitHeadLine(g, x0, y0);
		y0 += 20;
		drawNatiHeadLine(g, x0, y0, radixData);

		y0 += 40;
		drawYearHeadLine(g, x0, y0);
		y0 += 25;

		boolean transitOnly;

		// First section: only rows whose forecast planet is not an outer planet, meaning
		// progressed planets and axes.
		transitOnly = false;
		if (!progressAxisOrbisMap.isEmpty()) for (final Key key : progressAxisOrbisMap.keySet()) {
			final Value val = progressAxisOrbisMap.get(key);
			// The same three loops are repeated below with the flag flipped; this test puts each
			// row in exactly one of the two sections.
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
			// Outer planets take the transit colour and all other forecast planets the progression
			// colour, while the radix planet always takes the radix colour.
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
			} else {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
			}
			drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
			drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
			drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
			drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
			drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
			drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
			drawYearBar(g, y0-10, y0);
			y0 += 20;
		}
		// Within a section, rows are listed map by map, each map in Key order.
		if (!radixAxisOrbisMap.isEmpty()) for (final Key key : radixAxisOrbisMap.keySet()) {
			final Value val = radixAxisOrbisMap.get(key);
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
			} else {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
			}
			drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
			drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
			drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
			drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
			drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
			drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
			drawYearBar(g, y0-10, y0);
			y0 += 20;
		}
		// Planet-to-planet aspects come last in each section.
		if (!planetOrbisMap.isEmpty()) for (final Key key : planetOrbisMap.keySet()) {
			final Value val = planetOrbisMap.get(key);
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
			} else {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
			}
			drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
			drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
			drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
			drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
			drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
			drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
			drawYearBar(g, y0-10, y0);
			y0 += 20;
		}

		drawYearHeadLine(g, x0, y0);
		y0 += 40;

		// Second section: transiting outer planets only, after a closing month header and a 40 px
		// gap.
		transitOnly = true;
		if (!progressAxisOrbisMap.isEmpty()) for (final Key key : progressAxisOrbisMap.keySet()) {
			final Value val = progressAxisOrbisMap.get(key);
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
			} else {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
			}
			drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
			drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
			drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
			drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
			drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
			drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
			drawYearBar(g, y0-10, y0);
			y0 += 20;
		}
		if (!radixAxisOrbisMap.isEmpty()) for (final Key key : radixAxisOrbisMap.keySet()) {
			final Value val = radixAxisOrbisMap.get(key);
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
			} else {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
			}
			drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
			drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
			drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
			drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
			drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
			drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
			drawYearBar(g, y0-10, y0);
			y0 += 20;
		}
		if (!planetOrbisMap.isEmpty()) for (final Key key : planetOrbisMap.keySet()) {
			final Value val = planetOrbisMap.get(key);
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
			if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
			} else {
				drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
			}
			drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
			drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
			drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
			drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
			drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
			drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
			drawYearBar(g, y0-10, y0);
			y0 += 20;
		}

		drawYearHeadLine(g, x0, y0);
		y0 += 20;
		// Recorded only here, so early status-message returns keep the previous height.
		height  = y0;
		g.setTransform(oldTransform);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}

	/**
	 * Transiting outer planets are checked against the axes into radixAxisOrbisMap, then against
	 * inner and outer natal planets into planetOrbisMap.
	 */
	private void detectTransitAspects() {
		final ZoneOffset zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset();
		// Day 0 is midnight on 1 January of the chosen year, at the UTC offset of the birth time.
		final OffsetDateTime zdt0 = LocalDateTime.of(year, 1, 1, 0, 0).atOffset(zoneOffset);
		final JulianDay jd0 = JulianDay.of(zdt0.toInstant());
		// Stop requests are checked only between planets, so one planet's full 366-day scan always
		// finishes first.
		for (final Planet pTransit : Planet.OUTER_PLANETS) {
			if (interruptRequested.get()) return;
			detectTransit(zdt0, jd0, Planet.AXIS_PLANETS, pTransit, radixAxisOrbisMap);
		}
		// Copied so that adding the outer planets leaves the shared INNER_PLANETS set unchanged.
		final Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
		radixPlanets.addAll(Planet.OUTER_PLANETS);
		for (final Planet pTransit : Planet.OUTER_PLANETS) {
			if (interruptRequested.get()) return;
			detectTransit(zdt0, jd0, radixPlanets, pTransit, planetOrbisMap);
		}
	}

	/**
	 * Progressed axes and inner planets against natal axes go to radixAxisOrbisMap; progressed
	 * inner planets against natal planets go to planetOrbisMap; progressed axes against natal
	 * planets go to progressAxisOrbisMap.
	 */
	private void detectProgressAspects() {
		final ZoneOffset zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset();
		final OffsetDateTime zdt0 = LocalDateTime.of(year, 1, 1, 0, 0).atOffset(zoneOffset);
		final JulianDay jd0 = JulianDay.of(zdt0.toInstant());
		for (final Planet pProgress : Planet.AXIS_PLANETS) {
			if (interruptRequested.get()) return;
			detectProgress(zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
		}
		for (final Planet pProgress : Planet.INNER_PLANETS) {
			if (interruptRequested.get()) return;
			detectProgress(zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
		}
		final Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
		radixPlanets.addAll(Planet.OUTER_PLANETS);
		for (final Planet pProgress : Planet.INNER_PLANETS) {
			if (interruptRequested.get()) return;
			detectProgress(zdt0, jd0, radixPlanets, pProgress, planetOrbisMap);
		}
		for (final Planet pProgress : Planet.AXIS_PLANETS) {
			if (interruptRequested.get()) return;
			detectProgress(zdt0, jd0, radixPlanets, pProgress, progressAxisOrbisMap);
		}
	}

	/**
	 * For each day and each eligible radix planet, looks up the aspect kind for the angle and
	 * records the orbis when it is at most 1.0. Day numbers are keys, so a day gets one entry per
	 * Key.
	 */
	private void detectTransit(final OffsetDateTime zdt0, final JulianDay jd0,
			final Set<Planet> radixPlanets, final Planet pTransit, final Map<Key, Value> axisOrbisMap) {
		// A transit planet that is not shown in the transit perspective is skipped entirely.
		if (!displayPlanets.contains(PerspectivePlanet.of(Perspective.TRANSIT, pTransit))) return;

		// 366 samples at whole-day steps from jd0; index 365 is 31 December in a leap year and the
		// next 1 January otherwise.
		for (int i=0; i<366; i++) {
			for (final Planet pRadix : radixPlanets) {
				// Axes are always checked; other natal planets only if the radix display includes
				// them.
				if (!pRadix.isAxis() && !displayPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, pRadix))) continue;
				final Zodiac zRadix = horoscopeContext.getPlanetCalculator().getRadixPlanet(centricity, pRadix);
				final JulianDay jd = jd0.plusFractionalDays(i);
				final Zodiac zTransit = SwissEphemerisCalculator.getInstance().calculatePlanet(pTransit, jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL);
				final Angle angle = zTransit.angleTo(zRadix);
				if (AspectKind.of(angle) == null) continue;
				final AspectKind aspectKind = AspectKind.of(angle);
				final double orbis = aspectKind.getOrbis(angle);
				// Only close aspects make a bar. For example, an angle whose orbis is 0.3 on days
				// 40 to 43 gives four entries under one Key.
				if (orbis <= 1.0) {
					final Key key = new Key(pTransit, pRadix, aspectKind);
					Value val = axisOrbisMap.get(key);
					if (val == null) {
						val = new Value(new TreeMap<>());
						axisOrbisMap.put(key, val);
					}
					val.aspectMap.put(i, orbis);
				}
			}
		}
	}

	/**
	 * Works like detectTransit, but the moving position comes from the progression calculator for
	 * the date jd rather than from the ephemeris.
	 */
	private void detectProgress(final OffsetDateTime zdt0, final JulianDay jd0,
			final Set<Planet> radixPlanets, final Planet pProgress, final Map<Key, Value> axisOrbisMap) {
		// Axes are always progressed; planets only if shown in the progress perspective.
		if (!pProgress.isAxis() && !displayPlanets.contains(PerspectivePlanet.of(Perspective.PROGRESS, pProgress))) return;

		for (int i=0; i<366; i++) {
			for (final Planet pRadix : radixPlanets) {
				if (!pRadix.isAxis() && !displayPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, pRadix))) continue;
				final Zodiac zRadix = horoscopeContext.getPlanetCalculator().getRadixPlanet(centricity, pRadix);
				final JulianDay jd = jd0.plusFractionalDays(i);
				final Zodiac zProgress;
				// AC and MC come from the progressed house axes, which also need the birth
				// location; all other points come from progressPlanet.
				if (pProgress == Planet.AC) {
					zProgress = progressionCalculator.progressAxis(secondaryMethod, ayanamsa, jd, geoLocation).get(Axis.AC);
				} else if (pProgress == Planet.MC) {
					zProgress = progressionCalculator.progressAxis(secondaryMethod, ayanamsa, jd, geoLocation).get(Axis.MC);
				} else {
					zProgress = progressionCalculator.progressPlanet(secondaryMethod, centricity, ayanamsa, pProgress, jd);
				}
				final Angle angle = zProgress.angleTo(zRadix);
				if (AspectKind.of(angle) == null) continue;
				final AspectKind aspectKind = AspectKind.of(angle);
				final double orbis = aspectKind.getOrbis(angle);
				if (orbis <= 1.0) {
					final Key key = new Key(pProgress, pRadix, aspectKind);
					Value val = axisOrbisMap.get(key);
					if (val == null) {
						val = new Value(new TreeMap<>());
						axisOrbisMap.put(key, val);
					}
					val.aspectMap.put(i, orbis);
				}
			}
		}

	}

	/**
	 * Builds one filled outline per run of consecutive days present in orbisMap. Each outline
	 * rises from the baseline at the run's first day, follows the orbis curve, and drops back to
	 * the baseline at the run's last day.
	 */
	private void drawAspectBar(final Graphics2D g, final int yMin, final int yMax, final AspectKind aspectKind, final Map<Integer, Double> orbisMap) {
		// This local dx is per day: 540 / 366 ≈ 1.475 px. It hides the 45 px month width of the
		// static field.
		final double dx = (xMax-xMin)/366.0;
		final double dy = yMax-yMin;

		final Color oldColor = g.getColor();

		final GeneralPath path = new GeneralPath();
		boolean inBar = false;
		// Example: days 10 to 12 present gives moveTo at day 10 on the baseline, curve points at
		// days 10, 11 and 12, and at day 13 a line back down at day 12 and closePath.
		for (int i = 0; i<366; i++) {
			if (orbisMap.get(i) != null) {
				if (!inBar) {
					path.moveTo(xMin + i*dx, yMax);
					inBar = true;
				}
				// Orbis 0 reaches the top of the 10 px bar and orbis 1 sits on the baseline; orbis
				// 0.25 gives a point 7.5 px above yMax.
				path.lineTo(xMin + i*dx, yMax-dy + orbisMap.get(i) * dy);
			} else if (inBar) {
				path.lineTo(xMin + (i-1)*dx, yMax);
				path.closePath();
				inBar = false;
			}
		}
		// Closes a run still open on the last day at index 365.
		if (inBar) {
			path.lineTo(xMin + (365)*dx, yMax);
			path.closePath();
			inBar = false;
		}
		g.setColor(OrbisSettings.getAspectColor(aspectKind));
		g.fill(path);
		g.draw(path);
		g.setColor(oldColor);
	}

	/**
	 * Draws 13 vertical month lines at 45 px steps plus the row baseline. The lines use equal
	 * month widths, while the bars are placed by day index.
	 */
	private void drawYearBar(final Graphics2D g, final int yMin, final int yMax) {
		final GeneralPath path = new GeneralPath();
		// i runs to 12 inclusive so both the left edge (55) and the right edge (595) get a line.
		for (int i = 0; i<=12; i++) {
			path.moveTo(xMin + i*dx, yMin);
			path.lineTo(xMin + i*dx, yMax);
		}
		path.moveTo(xMin, yMax);
		path.lineTo(xMax, yMax);
		g.draw(path);
	}

	private void drawTransitHeadLine(final Graphics2D g, final int x0, final int y0) {
		g.drawString(new StringBuilder("1 års prognose (")
				.append(year).append(")").toString(),
				x0, y0);
	}

	private void drawNatiHeadLine(final Graphics2D g, final int x0, final int y0, final RadixData radixData) {
		g.drawString(new StringBuilder("for ").append(radixData.getName()).append(": ")
				.append(radixData.getAstroPlaceTime().getAzdt().toTzDateTime().toString()).append(", ")
				.append(radixData.getAstroPlaceTime().place.name).toString(),
				x0, y0);
	}

	/**
	 * Year at the left margin and month labels left-aligned on the same 45 px columns as
	 * drawYearBar.
	 */
	private void drawYearHeadLine(final Graphics2D g, final int x0, final int y0) {
		g.drawString(Integer.toString(year), x0, y0);
		for (int i = 0; i<12; i++) {
			g.drawString(monthName[i], xMin + i*dx, y0);
		}
	}

	/**
	 * Wraps the day index → orbis map of one row; the detect methods always create it with a
	 * TreeMap.
	 */
	private static class Value {

		public final Map<Integer, Double> aspectMap;

		public Value(final Map<Integer, Double> aspectMap) {
			this.aspectMap = aspectMap;
		}

		@Override
		public String toString() {
			return aspectMap.toString();
		}

	}

}
