/*
 * Draws a five-year chart with one row per ray for the soul layer and one per ray for the spirit
 * layer; a bar marks when that ray's triangle is complete. setYear starts a background computation
 * that fills soulRayMap and spiritRayMap from the radix and forecast contexts. drawRayList draws
 * nothing while that computation runs. Otherwise it lays out the headlines, rows and year grid,
 * and records the height it used. The horizontal axis spans 366 units of five days each between
 * xMin and xMax, split into five one-year columns.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.context.ForecastConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastInput;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixInput;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class DrawFiveYearForecastRayBars implements MessageLinePrinter {

	/**
	 * Row data for one ray: unit index (0..365) to a level, 0.3 or 0.6 here, that sets the bar
	 * height; a unit without an entry leaves a gap.
	 */
	private static class Value {
		public final Map<Integer,Double> aspectMap;

		public Value(Map<Integer,Double> aspectMap) {
			this.aspectMap = aspectMap;
		}

		@Override
		public String toString() {
			return aspectMap.toString();
		}

	}

	private final Document<RadixData> radixDataDocument;
	private final Document<HoroscopeConfig> horoscopeConfigDocument;


	public static final int WIDTH = 600;
	public static final int HEIGHT = 600;

	private DrawPlanet drawPlanet = new DrawPlanet();
	private DrawAspect drawAspect = new DrawAspect();
	private Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 13);

	/**
	 * Starts at the current year, but the maps stay empty until setYear triggers a calculation.
	 */
	private int year = LocalDate.now().getYear();

	/**
	 * inProgress keeps a second worker thread from starting. pending records that a new
	 * calculation was requested, so several setYear calls during a run collapse into one more
	 * pass.
	 */
	private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
	private AtomicBoolean calculationPending = new AtomicBoolean(false);

	/**
	 * Starts at HEIGHT and is replaced by the y reached in each drawRayList call that draws.
	 */
	private int height = HEIGHT;

	private static int xMin = 55;
	private static int xMax = 595;
	/**
	 * (595 - 55) / 5 = 108 pixels per year column.
	 */
	private static int dx = (xMax-xMin)/5;

	/**
	 * TreeMaps, so rows are drawn in the rays' natural ordering.
	 */
	private final Map<Ray,Value> soulRayMap = new TreeMap<>();
	private final Map<Ray,Value> spiritRayMap = new TreeMap<>();

	public DrawFiveYearForecastRayBars(Document<RadixData> radixDataDocument, Document<HoroscopeConfig> horoscopeConfigDocument) {
		this.horoscopeConfigDocument = horoscopeConfigDocument;
		this.radixDataDocument = radixDataDocument;

		drawPlanet.setScale(1.5, 1.5);
		drawAspect.setScale(1.5, 1.5);
	}

	public int getYear() {
		return this.year;
	}

	public void setYear(int year) {
		this.year = year;
		doCalculate();
	}

	public boolean isCalculating() {
		return calculationInProgress.get();
	}

	private void doCalculate() {
		message("doCalculate Called.");
		calculationPending.set(true);
		// Only the caller that flips inProgress from false to true starts a thread; other callers
		// rely on the running loop picking up the pending flag.
		if (calculationInProgress.compareAndSet(false, true)) {
			Thread t = new Thread(() -> {
				try {
					// getAndSet clears the request before the pass starts, so a setYear call that
					// arrives mid-pass makes the loop run once more with the new year.
					while (calculationPending.getAndSet(false)) {
						this.soulRayMap.clear();
						this.spiritRayMap.clear();
						detectRays();
					}
				} finally {
					message("doCalculate Done.");
					calculationInProgress.set(false);
					// Catches a request that set pending after the loop's last check but before
					// inProgress was cleared, which that call's compareAndSet would have rejected.
					if (calculationPending.get()) {
						doCalculate();
					}
				}
			}, "DrawOneYearForecastRayBars#doCalculate");
			t.start();

		}
	}



	private void detectRays() {
		message("detectRays Called.");
		// Read once so the whole pass uses one year even if setYear changes the field meanwhile.
		int year = this.year;
		RadixData radixData = radixDataDocument.getContent();

		HoroscopeConfig horoscopeConfig = horoscopeConfigDocument.getContent();

		RadixInput radixInput = RadixInput.of(radixData);
		Supplier<RadixContext> creator = () -> {
			message("Creating new RadixContext...");
			return RadixContext.of(radixInput);
		};
		// Reuses a registered RadixContext for equal input; the supplier runs only when none is
		// registered.
		RadixContext radixContext =
				LiveHoroscope.getInstance().getRadixContextRegistry().getOrCreate(radixInput, creator);

		RadixConfigContext radixConfigContext = radixContext.getRadixConfigContext(horoscopeConfig);
		RayTriangleMap soulRtm = radixConfigContext.getRayTriangles(Layer.SOUL);
		RayTriangleMap spiritRtm = radixConfigContext.getRayTriangles(Layer.SPIRIT);

		// Complete radix triangles fill the whole span; two-point triangles are checked against the forecasts
		for (Ray ray : Ray.values()) {
			// A triangle already complete in the radix holds for the whole span, so every unit
			// gets level 0.3.
			if (soulRtm.get(ray).size()==3) {
				Map<Integer,Double> map = new HashMap<>();
				for (int day=0; day<366; day++) {
					map.put(day, 0.3);
				}
				this.soulRayMap.put(ray, new Value(map));
			}
			if (spiritRtm.get(ray).size()==3) {
				Map<Integer,Double> map = new HashMap<>();
				for (int day=0; day<366; day++) {
					map.put(day, 0.3);
				}
				this.spiritRayMap.put(ray, new Value(map));
			}
			// Only a triangle with two of its points in the radix, in either layer, is tested
			// against the forecasts.
			if (soulRtm.get(ray).size()==2 || spiritRtm.get(ray).size()==2) {
				LocalDateTime startTime = LocalDateTime.of(year, 1, 1, 0, 0, 0);
				int maxUnit = 366;
				int daysPerUnit = 5;
				for (int day=0; day<maxUnit; day++) {
					// Each unit covers five days: unit 0 is 1 January of year, unit 73 is 365 days
					// later, and unit 365 is 1825 days later, so the 366 units span about five
					// years.
					LocalDateTime forecastTime = startTime.plusDays(day*daysPerUnit);
					ForecastInput forecastInput = ForecastInput.of(forecastTime);
					ForecastContext forecastContext = radixContext.getForecastContext(forecastInput);
					// This is thrown on the worker thread. The finally block still clears
					// inProgress, and the maps keep whatever this pass had filled.
					if (forecastContext == null) {
						throw new IllegalArgumentException(
								new StringBuilder("No forecast context for ")
									.append(forecastInput)
									.append(" (radix: ")
									.append(radixData.getAstroPlaceTime().getAzdt())
									.append(")")
									.toString());
					}
					ForecastConfigContext forecastConfigContext = forecastContext.getForecastConfigContext(horoscopeConfig);
					// Level 0.6 marks units where the forecast completes the triangle; it
					// overwrites a 0.3 already set by a complete radix triangle for the same ray.
					if (forecastConfigContext.getRayTriangles(Layer.SOUL).get(ray).size()==3) {
						if (!soulRayMap.containsKey(ray)) {
							Map<Integer,Double> map = new HashMap<>();
							soulRayMap.put(ray, new Value(map));
						}
						soulRayMap.get(ray).aspectMap.put(day, 0.6);
					}
					if (forecastConfigContext.getRayTriangles(Layer.SPIRIT).get(ray).size()==3) {
						if (!spiritRayMap.containsKey(ray)) {
							Map<Integer,Double> map = new HashMap<>();
							spiritRayMap.put(ray, new Value(map));
						}
						spiritRayMap.get(ray).aspectMap.put(day, 0.6);
					}
				}
			}
		}
	}

	public int getHeight() {
		return height;
	}

	public void drawRayList(Graphics2D g) {
		Color esotericColor = new Color(102,102,153);
		Color helioColor = Settings.getDirectColor(Perspective.HELIO, null);
	    // Returning while the worker runs keeps the maps from being read while they are cleared
	    // and refilled.
	    if (this.year==0) return;
	    if (this.calculationInProgress.get()) return;

	    Color oldColor = g.getColor();
	    Font oldFont = g.getFont();
	    AffineTransform oldTransform = g.getTransform();

		g.setColor(Color.BLACK);
		g.setFont(this.textFont);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    // Title at y 20, native line at 40, year labels at 80, first soul row at 105, rows 20
	    // apart, then a 25-pixel gap before the spirit rows and the year labels again. With two
	    // soul rays and one spirit ray, the rows sit at 105, 125 and 170, the labels at 190, and
	    // height becomes 210.
	    int x0 = 5;
	    int y0 = 20;
	    drawRayHeadLine(g, x0, y0);

	    y0 += 20;
	    drawNatiHeadLine(g, x0, y0, this.radixDataDocument.getContent());

	    y0 += 40;
	    drawYearHeadLine(g,x0,y0);

	    y0 += 25;
	    if (!this.soulRayMap.isEmpty()) {
	    	for (Ray ray:this.soulRayMap.keySet()) {
	    		// get forecast
	    		Value val = soulRayMap.get(ray);
				g.setColor(esotericColor);
		    	// Draw ray number
		    	g.drawString(Integer.toString(ray.no), x0 + 5, y0);
		    	// Draw ray bar
		    	g.setColor(Color.BLACK);
		    	// Each row fills the ten pixels above its baseline y0, the same band as the ray
		    	// number text.
		    	drawRayBar(g,y0-10, y0, ray, val.aspectMap);
	    		drawYearBar(g,y0-10,y0);

	    		y0 += 20;
			}
	    }

	    y0 += 25;
	    if (!this.spiritRayMap.isEmpty()) {
	    	for (Ray ray:this.spiritRayMap.keySet()) {
	    		// get forecast
	    		Value val = spiritRayMap.get(ray);
				g.setColor(helioColor);
		    	// Draw ray number
		    	g.drawString(Integer.toString(ray.no), x0 + 5, y0);
		    	// Draw ray bar
		    	g.setColor(Color.BLACK);
		    	drawRayBar(g,y0-10, y0, ray, val.aspectMap);
	    		drawYearBar(g,y0-10,y0);

	    		y0 += 20;
			}
	    }

	    drawYearHeadLine(g,x0,y0);

	    y0 += 20;
	    this.height = y0;

	    g.setTransform(oldTransform);
	    g.setFont(oldFont);
	    g.setColor(oldColor);


	}

	/**
	 * Builds one closed shape per run of consecutive units that have a level. Each run rises from
	 * the baseline, follows the top edge unit by unit and drops back at its last unit. The top y
	 * is yMax - dy + level*dy, so in a 10-pixel row level 0.3 gives a bar 7 pixels tall and 0.6 a
	 * bar 4 pixels tall.
	 */
	private void drawRayBar(Graphics2D g, int yMin, int yMax, Ray ray, Map<Integer,Double> orbisMap) {
		// 540 / 366, about 1.48 pixels per five-day unit; this local dx shadows the static
		// per-year dx.
		double dx = ((double)(xMax-xMin)/366.0); // unit width
		double dy = yMax-yMin; // row height
		Color oldColor = g.getColor();
		// draw bar
	    GeneralPath path = new GeneralPath();
	    boolean inBar = false;
	    for (int i=0; i<366; i++) {
	    	if (orbisMap.get(i) != null) {
		    	if (!inBar) {
		    		path.moveTo(xMin + (i*dx), yMax);
		    		inBar = true;
		        }
		    	path.lineTo(xMin + (i*dx), (yMax-dy) + (orbisMap.get(i)*dy));
	    	}
	    	else {
	    		if (inBar) {
		    		path.lineTo(xMin + ((i-1)*dx), yMax);
		    		path.closePath();
		    		inBar = false;
	    		}
	    	}
	    }
	    // Closes a run that reaches the last unit, 365.
	    if (inBar) {
    		path.lineTo(xMin + 365.0*dx, yMax);
    		path.closePath();
    		inBar = false;
	    }
    	g.setColor(OrbisSettings.getRayColor(ray));
	    g.fill(path);
	    // Stroking the outline keeps a single-unit run, which has no width, visible as a line.
	    g.draw(path);
		g.setColor(oldColor);

	}

	/**
	 * Six ticks at x 55, 163, 271, 379, 487 and 595 mark the year boundaries, since one year is
	 * 73.2 five-day units, or 108 pixels. A baseline also runs across the full width.
	 */
	private void drawYearBar(Graphics2D g, int yMin, int yMax) {
		GeneralPath path = new GeneralPath();
		for (int i=0; i<=5; i++) {
			path.moveTo(xMin+(i*dx), yMin);
			path.lineTo(xMin+(i*dx), yMax);
		}
		path.moveTo(xMin, yMax);
		path.lineTo(xMax, yMax);
		g.draw(path);
	}


	private void drawRayHeadLine(Graphics2D g, int x0, int y0) {
	    String text = new StringBuilder("5 \u00e5rs prognose (")
	    	.append(this.year)
	    	.append("-")
	    	.append(this.year+5)
	    	.append(")")
	    	.toString();
	    g.drawString(text, x0, y0);
	}

	private void drawNatiHeadLine(Graphics2D g, int x0, int y0, RadixData radixData) {
	    // The birth moment is converted to UTC and printed in ISO zoned form.
	    String text = new StringBuilder("for ")
	    	.append(radixData.getName())
	    	.append(": ")
	    	.append(radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime().format(DateTimeFormatter.ISO_ZONED_DATE_TIME))
	    	.append(", ")
	    	.append(radixData.getAstroPlaceTime().place.name)
	    	.toString();
	    g.drawString(text, x0, y0);
	}

	private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
	    for (int i=0; i<5; i++) {
	    	// Each label starts at the left edge of its year column.
	    	g.drawString(Integer.toString(this.year+i), xMin+(i*dx), y0);
	    }
    }


	@Override
	public boolean messageEnabled() {
		return true;
	}

}
