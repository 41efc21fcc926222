/*
 * Draws a one-year chart of one planet's tropical zodiac longitude, sampled once a day, as a
 * geocentric and a heliocentric curve across twelve month columns. Setting a year or a planet
 * starts a background thread that fills two day-indexed position maps from the Swiss Ephemeris
 * calculator and derives the vertical angle window and the pixels-per-degree scale. drawTransit
 * then paints the headline, the month labels, a decan grid with sign glyphs and both curves, and
 * records the height it used. Painting is skipped while a calculation runs or before any data
 * exists, and the maps and scale fields are shared between the worker thread and the painting
 * thread.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SignDecan;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ZodiacRange;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.sign.Decan;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawOneYearTransitOverview {

	public final static int WIDTH = 600;
	public final static int HEIGHT = 600;
    private static final String[] monthName = new String[] { "Jan","Feb","Mar","Apr","Maj","Jun","Jul","Aug","Sep","Okt","Nov","Dec" };
    
	private DrawSign drawSign = new DrawSign();
    private Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    private int year = 0;
    private Planet planet = null;
    /**
     * True while a worker thread owns the calculation; recalculationRequested marks that the
     * inputs changed since the worker last started a pass.
     */
    private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
    private AtomicBoolean recalculationRequested = new AtomicBoolean(false);
    /**
     * Starts at HEIGHT and is replaced by the bottom y of each completed drawTransit.
     */
    private int height = HEIGHT;
    private static int xMin = 55;
    private static int xMax = WIDTH - 5;
	/**
	 * Month column width: (595 - 55) / 12 = 45 pixels.
	 */
	private static int dx = (xMax - xMin) / 12;
	/**
	 * Pixels per zodiac degree. It is static, so all instances share it, and populatePositionMaps
	 * overwrites it.
	 */
	private static int dy = 1;
    /**
     * Keys are day offsets 0..365 from 1 January of the year, and values are zodiac angles in
     * degrees.
     */
    private Map<Integer, Double> geoPositionMap = new TreeMap<Integer, Double>();
    private Map<Integer, Double> helioPositionMap = new TreeMap<Integer, Double>();
    private ZodiacRange zodiacRange;
    private double startZodiacAngle = 0.0;
    private double rangeZodiacAngle = 360.0;

	public DrawOneYearTransitOverview() {
		drawSign.setScale(4.0, 2.0);
		drawSign.setPenWidth(2.0);
	}
	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		// Years outside 600..2100, or equal to the current year, are ignored without a
		// recalculation.
		if ((year != this.year) && (year >= 600) && (year <= 2100)) {
			this.year = year;
			recalculate();
		}
	}

	public Planet getPlanet() {
		return planet;
	}

	public void setPlanet(Planet planet) {
		if ((planet != null) && (!planet.equals(this.planet))) {
			this.planet = planet;
			recalculate();
		}
	}
	
	public boolean isCalculating() {
		return calculationInProgress.get();
	}
	
	private void recalculate() {
		// No calculation runs until both a year and a planet have been set.
		if (this.year == 0) return;
		if (this.planet == null) return;
		recalculationRequested.set(true);
		// Only the caller that flips the flag from false starts a thread. Later callers just leave
		// the request flag set for the running worker to pick up.
		if (calculationInProgress.compareAndSet(false, true)) {
			Thread t = new Thread(() -> {
				do {
					// Clearing the flag before each pass means a request arriving mid-pass
					// triggers one more pass.
					while (recalculationRequested.getAndSet(false)) {
						populatePositionMaps();
					}
					calculationInProgress.set(false);
				} while (recalculationRequested.get() && calculationInProgress.compareAndSet(false, true));
			}, "DrawOneYearPlanetTransitOverview#recalculate");
			t.start();
		}
	}

	public int getHeight() {
		return height;
	}

	public void drawTransit(Graphics2D g) {
		// The maps may be partly filled while the worker runs.
		if (calculationInProgress.get()) {
			return;
		}
		if (geoPositionMap.isEmpty()) {
			return;
		}
		
		Color  oldColor     = g.getColor();
		Font   oldFont      = g.getFont();
		AffineTransform oldTransform  = g.getTransform();

		g.setColor(Color.BLACK);
		g.setFont(textFont);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int x0 = 5;
		int y0 = 20;
		drawTransitHeadLine(g, x0, y0);
		
		y0 += 40;
		drawYearHeadLine(g, x0, y0);
		
		y0 += 25;
		drawSignAndGridLine(g, x0, y0);
		drawGeoTransitLine(g, x0, y0);
		drawHelioTransitLine(g, x0, y0);

		// For example, a full circle with dy = 1 advances 360 + 25 = 385 pixels.
		y0 += rangeZodiacAngle * dy + 25;
		drawYearHeadLine(g, x0, y0);

		y0 += 40;
		this.height = y0;
		
		g.setTransform(oldTransform);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}
	
	private void populatePositionMaps() {
		geoPositionMap.clear(); 
		helioPositionMap.clear(); 
		SwissEphemerisCalculator eph = SwissEphemerisCalculator.getInstance();
		// Samples run over days 0..365, so in a non-leap year the last sample is 1 January of the
		// following year.
		JulianDay jd = JulianDay.ofUtcDateTime(year, 1, 1);
		Set<Sign> populatedSigns = new TreeSet<Sign>();
		
		zodiacRange = new ZodiacRange(30.0);
		for(int d=0; d<366; ++d) {
			// calculate geocentric position
			Zodiac geoZ = eph.calculatePlanet(planet, jd.plusFractionalDays(d), Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);
			geoPositionMap.put(d, geoZ.zodiacAngle);
			populatedSigns.add(geoZ.sign);
			zodiacRange.add(geoZ);
			
			// calculate heliocentric position
			Zodiac helioZ = eph.calculatePlanet(planet, jd.plusFractionalDays(d), Centricity.HELIOCENTRIC, Ayanamsa.TROPICAL, false);
			helioPositionMap.put(d, helioZ.zodiacAngle);
			populatedSigns.add(helioZ.sign);
			zodiacRange.add(helioZ);
		}

		// A circular range gets the full 0..360 window at 1 pixel per degree.
		if (zodiacRange.isCirular()) {
			startZodiacAngle = 0.0;
			rangeZodiacAngle = 360.0;
			dy = 1;
		} else {
			// The window edges are rounded down to multiples of 10. Example: min 47.3 and max 83.9
			// give start 40 and end 80, so the range is (360 + 80 + 10 - 40) % 360 = 50 and dy =
			// (int)(360 / 50) = 7.
			startZodiacAngle = ((int) (zodiacRange.getMinZodiac().zodiacAngle/10.0)) * 10;
			double endZodiacAngle = ((int) (zodiacRange.getMaxZodiac().zodiacAngle/10.0)) * 10;
			// The +360 and %360 handle windows that wrap past 0°, e.g. start 350 and end 10 give
			// (360 + 10 + 10 - 350) % 360 = 30.
			rangeZodiacAngle = (360.0 + endZodiacAngle + 10.0 - startZodiacAngle) % 360.0;
			dy = (int) (360.0 / rangeZodiacAngle);
		}
	}
	
	private void drawSignAndGridLine(Graphics2D g, int x0, int y0) {
		Color color = g.getColor();
		
		SignDecan minDecan, maxDecan, endDecan;
		if (zodiacRange.isCirular()) {
			minDecan = SignDecan.of(Sign.ARIES, Decan.DECAN_1);
			maxDecan = SignDecan.of(Sign.PISCES, Decan.DECAN_3);
			// The loop below stops on endDecan, so maxDecan's row is still drawn.
			endDecan = maxDecan.next();
		} else {
			minDecan = SignDecan.of(zodiacRange.getMinZodiac());
			maxDecan = SignDecan.of(zodiacRange.getMaxZodiac());
			endDecan = maxDecan.next();
		}
		
		int yMin = y0;
		int yMax = (int) (y0 + rangeZodiacAngle * dy);
		
		g.setColor(Color.LIGHT_GRAY);
		// Thirteen vertical lines bound the twelve month columns.
		for(int i=0; i<=12; ++i) {
			GeneralPath path = new GeneralPath();
			path.moveTo(xMin+i*dx, yMin);
			path.lineTo(xMin+i*dx, yMax);
			g.draw(path);
		}
		
		SignDecan sd = minDecan;
		int y = y0;
		// Each decan spans 10 degrees, so each row is 10*dy pixels high, and a darker line marks
		// the first decan of a sign.
		do {
			GeneralPath path = new GeneralPath();
			path.moveTo(xMin, y);
			path.lineTo(xMax, y);
			
			g.setColor( (sd.getDecan().equals(Decan.DECAN_1)) ? Color.DARK_GRAY : Color.LIGHT_GRAY);
			g.draw(path);
			
			// Degree labels appear only when a 10° row is at least 30 pixels high.
			if (dy > 2) {
				g.drawString(String.format("%02d°", (int)sd.getDecan().decanAngle), xMin-30, y+5);
			}
			
			// The glyph sits 5 degrees into the sign's middle decan. If the window starts on a
			// third decan or ends on a first decan, that sign's middle decan is not shown, so the
			// glyph goes on the visible decan instead.
			if (sd.getDecan() == Decan.DECAN_2) {
				Sign sign = sd.getSign();
				g.setColor(StyleSettings.getColor(sign));
				drawSign.drawSign(g, sign, x0 + 20, y + 5*dy);
				
			} else if ((sd == minDecan) && (sd.getDecan() == Decan.DECAN_3)) {
				Sign sign = sd.getSign();
				g.setColor(StyleSettings.getColor(sign));
				drawSign.drawSign(g, sign, x0 + 20, y + 5*dy);
				
			} else if ((sd == maxDecan) && (sd.getDecan() == Decan.DECAN_1)) {
				Sign sign = sd.getSign();
				g.setColor(StyleSettings.getColor(sign));
				drawSign.drawSign(g, sign, x0 + 20, y + 5*dy);
			}

			
			y += 10*dy;
			sd = sd.next();
		} while (! sd.equals(endDecan) );
		
		// Closes the grid with the lower edge of the last decan row.
		GeneralPath path = new GeneralPath();
		path.moveTo(xMin, y);
		path.lineTo(xMax, y);
		
		g.setColor( (sd.getDecan().equals(Decan.DECAN_1)) ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		g.draw(path);
		
		if (dy > 2) {
			g.drawString(String.format("%02d°", (int)sd.getDecan().decanAngle), xMin-30, y+5);
		}
		
		g.setColor(color);
	}
	
	private void drawGeoTransitLine(Graphics2D g, int x0, int y0) {
		// Shadows the month width: 540 / 366 ≈ 1.475 pixels per day.
		double dx = (xMax - xMin) / 366.0;
		double yMin = y0;

		Color color = g.getColor();
		g.setColor(Settings.getDirectColor(Perspective.of(Centricity.GEOCENTRIC, Temporality.TRANSIT)));

		GeneralPath path = new GeneralPath();
		// The angle is taken relative to the window start and wrapped into 0..360.
		double yPrev = (360.0 + geoPositionMap.get(0) - startZodiacAngle) % 360.0;
		path.moveTo(xMin, yMin + yPrev * dy);
		for(int i=1; i<366; ++i) {
			double yNext = (360.0 + geoPositionMap.get(i) - startZodiacAngle) % 360.0;
			// A jump of more than 100 degrees between days means the curve wrapped across the
			// window edge, so the pen moves instead of drawing a stroke across the chart.
			if (Math.abs(yNext - yPrev) <= 100.0) {
				path.lineTo(xMin + i*dx, yMin + yNext * dy);
			} else {
				path.moveTo(xMin + i*dx, yMin + yNext * dy);
			}
			yPrev = yNext;
		}
		g.draw(path);
		
		g.setColor(color);
	}
	
	private void drawHelioTransitLine(Graphics2D g, int x0, int y0) {
		double dx = (xMax - xMin) / 366.0;
		double yMin = y0;
		
		Color color = g.getColor();
		g.setColor(Settings.getDirectColor(Perspective.of(Centricity.HELIOCENTRIC, Temporality.TRANSIT)));

		GeneralPath path = new GeneralPath();
		// Same plotting as the geocentric curve, using the heliocentric map.
		double yPrev = (360.0 + helioPositionMap.get(0) - startZodiacAngle) % 360.0;
		path.moveTo(xMin, yMin + yPrev * dy);
		for(int i=1; i<366; ++i) {
			double yNext = (360.0 + helioPositionMap.get(i) - startZodiacAngle) % 360.0;
			if (Math.abs(yNext - yPrev) <= 100.0) {
				path.lineTo(xMin + i*dx, yMin + yNext * dy);
			} else {
				path.moveTo(xMin + i*dx, yMin + yNext * dy);
			}
			yPrev = yNext;
		}
		g.draw(path);
		
		g.setColor(color);
	}
	
	private void drawTransitHeadLine(Graphics2D g, int x0, int y0) {
		g.drawString("1 års transit oversigt (" + year + ") for " + planet, x0, y0);
	}
	
	private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
		g.drawString(Integer.toString(year), x0, y0);
		for(int i=0; i<12; ++i) {
			// Each label starts at its column's left grid line.
			g.drawString(monthName[i], xMin+i*dx, y0);
		}
	}

	
}
