/*
 * Computes and draws a vertical time line of the progressed MC reaching aspects to the natal
 * planets, alongside the chart's own dated events. calculateMcProgressTimeLine fills the shared
 * TimeLineData from the prediction document: start at the birth date, end ten years past now.
 * drawTimeLine then maps each date to a y coordinate. It draws aspect labels on the right and
 * event labels with their time spans on the left, and remembers where each event label went.
 * eventIndexOf uses those stored rows for hit testing, so it only reflects the most recent
 * drawTimeLine call. printRadixData and printCredit draw centred header and footer text with
 * lazily created fonts.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisAnalyzer;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAxis;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.SecondarySettings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.util.TimeLineAspect;
import dk.welbetia.liveHoroscope.gui.util.TimeLineData;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.gui.util.TimeLineRelocator;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawMcProgressTimeLine {
	
	/**
	 * Number of years past the current date that the prediction search and the time line's end
	 * date extend to.
	 */
	public static final long YEARS_AHEAD = 10L;
	
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;
	private final SettingsDocument settings;
	
	/**
	 * Drawing area size in pixels; every x and y position in drawTimeLine is derived from these,
	 * with WIDTH / 2 as the vertical axis.
	 */
	public static int WIDTH = 450;
	public static int HEIGHT = 600;
	
	/**
	 * Minimum spacing passed to the relocator for the aspect labels on the right side.
	 */
	private static int minRelocatorDistance = 15; 
	
	Font labelFont = new Font("SansSerif", Font.BOLD, 11);
	Font textFont = new Font("SansSerif", Font.PLAIN, 10);

	/* AstroDataLogo */
	private Color creditColor;
	private Font nameFont;
	private Font timeFont;
	private Font utcFont;
	private Font creditFont;
	
	/**
	 * Holds the start and end dates, the predicted aspects and the copied events; filled by
	 * calculateMcProgressTimeLine and read by drawTimeLine.
	 */
	private final TimeLineData timeLineData;
	
	/**
	 * One point per event label drawn in the last drawTimeLine call, in relocator order, with the
	 * label's y row; eventIndexOf searches it.
	 */
	private List<Point> timeLineEventPosition = new ArrayList<>();

	public DrawMcProgressTimeLine(final Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
		this.settings = LiveHoroscope.getInstance().getSettingsDocument();
		this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
		this.timeLineData = new TimeLineData();
		// The data is calculated once here, so drawing does not need to query the ephemeris each
		// time.
		calculateMcProgressTimeLine();
	}

	public void drawTimeLine(final Graphics2D g2d) {
		// A null start date means no calculation has filled the data yet, so it is computed before
		// drawing.
		if (this.timeLineData.startDate == null) {
			calculateMcProgressTimeLine();
		}
		// Positions are rebuilt on every draw so that hit testing matches what is currently on
		// screen.
		this.timeLineEventPosition.clear();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final double cx = WIDTH / 2;
		final double cy = HEIGHT / 2;
		final Font oldFont = g2d.getFont();
		final Color oldColor = g2d.getColor();
		final AffineTransform oldTransform = g2d.getTransform();
		final DrawAxis drawAxis = new DrawAxis();
		final DrawAspect drawAspect = new DrawAspect();
		final DrawPlanet drawPlanet = new DrawPlanet();

		{
			// With HEIGHT 600 this radius is 0.98 * 300 = 294, so the axis nearly spans the full
			// height after the quarter-turn rotation about the centre.
			final double r = 0.98 * (HEIGHT / 2);
			Color mcColor = null;
			// The axis colour follows the configured secondary direction kind.
			switch (this.settings.get().secondarySettings.secondaryKind) {
			case NAIBOD:
				mcColor = SecondarySettings.naibodDirectColor;
				break;
			case SOLAR_ARC:
				mcColor = SecondarySettings.solarArcDirectColor;
				break;
			case DIRECTED:
				mcColor = SecondarySettings.fixedArcDirectColor;
				break;
			}
			g2d.setColor(mcColor);
			g2d.translate(cx, cy);
			g2d.rotate(Math.PI / 2);
			drawAxis.drawMajorAxis(g2d, r, false);
			// The saved transform and colour are restored after each symbol so later drawing uses
			// plain panel coordinates.
			g2d.setTransform(oldTransform);
			g2d.setColor(oldColor);
		}

		LocalDate drawStartDate = this.timeLineData.startDate;
		LocalDate drawEndDate = this.timeLineData.endDate;
		LocalDate drawAgeDate = this.timeLineData.startDate;
		
		// Year interval to draw
		final int yearBetween = (int) ChronoUnit.YEARS.between(drawStartDate, drawEndDate);
		if (yearBetween < 10) {
			drawEndDate = drawStartDate.plusYears(10L); // MinTidsaksen er 10 år
		} else if (yearBetween > 100) {
			drawEndDate = drawStartDate.plusYears(100L); // MaxTidsaksen er 100 år
		}
		
		// Days interval to draw
		final int startDayCount = (int) ChronoUnit.DAYS.between(drawStartDate, drawStartDate);
		final int endDayCount = (int) ChronoUnit.DAYS.between(drawStartDate, drawEndDate);

		final double drawIndexMargin = 0.05 * HEIGHT;
		final double startDrawIndex = 0.1 * HEIGHT;
		final double endDrawIndex = 0.9 * HEIGHT;

		// Pixels per day over the band from 0.1 to 0.9 of the height: with HEIGHT 600 that is 480
		// pixels, so a 10-year span of about 3652 days gives roughly 0.131 pixels per day.
		final double drawIndexPerDayCount = ((endDrawIndex - startDrawIndex) / (endDayCount - startDayCount));
		final float xa = WIDTH / 2 + 100;
		final float xt = WIDTH / 2 + 2;

		// The relocator receives each aspect's true y and may move labels apart; the allowed band
		// is the drawing band widened by a 30 pixel margin at each end.
		final TimeLineRelocator<TimeLineAspect> relocator = new TimeLineRelocator<>(
				minRelocatorDistance, (float) (startDrawIndex - drawIndexMargin), (float) (endDrawIndex + drawIndexMargin));
		for (TimeLineAspect timeLineAspect : this.timeLineData.timeLineAspects) {
			final long dayCount = ChronoUnit.DAYS.between(drawStartDate, timeLineAspect.dateOfAspect);
			final float ya = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
			relocator.addObject(timeLineAspect, ya);
		}
		// position(i) is the aspect's point on the axis and relocation(i) is its label row; the
		// leader line joins the two, from x 227 to x 320 when WIDTH is 450.
		for (int i = 0; i < relocator.size(); i++) {
			final TimeLineAspect timeLineAspect = relocator.getEvent(i);
			final double yt = relocator.position(i);
			final double ya = relocator.relocation(i);
			// Draw AspectKind line
			g2d.setColor(OrbisSettings.getAspectColor(timeLineAspect.aspectKind));
			g2d.drawLine((int) xt, (int) yt, ((int) xa) - 5, (int) ya);
			// Draw AspectKind symbol
			g2d.translate(xa + 5, ya);
			g2d.scale(1.5, 1.5);
			drawAspect.drawAspect(g2d, timeLineAspect.aspectKind);
			g2d.setTransform(oldTransform);
			g2d.setColor(oldColor);
			// Draw Planet symbol
			g2d.translate(xa + 20, ya);
			g2d.scale(1.5, 1.5);
			drawPlanet.drawPlanet(g2d, timeLineAspect.radixPlanet);
			g2d.setTransform(oldTransform);
			g2d.setColor(Color.DARK_GRAY);
			// Draw date
			g2d.setFont(this.textFont);
			g2d.drawString(
					formatDateAge(drawStartDate, timeLineAspect.dateOfAspect, PeriodUnit.DAY), xa + 30,
					(float) (ya + 4.));
			g2d.setFont(oldFont);
		}

		g2d.setColor(oldColor);

		// Draw Theme's events

		final float xa2 = WIDTH / 2 - 25;
		final float xt2 = WIDTH / 2 - 2;
		// Event labels use a separate relocator with a spacing of 16 and no explicit bounds.
		final TimeLineRelocator<TimeLineEvent> relocator2 = new TimeLineRelocator<>(16.);
		for (TimeLineEvent timeLineEvent : this.timeLineData.timeLineEvents) {
			// Each event is placed at the middle of its period by adding half the period in days.
			// For example, a YEAR event dated the 1st of January is drawn about 182 days later.
			long dayDiff = ChronoUnit.DAYS.between(drawStartDate, timeLineEvent.date);
			switch (timeLineEvent.periodUnit) {
			case YEAR:
				dayDiff += 182;
				break;
			case HALF:
				dayDiff += 91;
				break;
			case QUARTER:
				dayDiff += 45;
				break;
			case MONTH:
				dayDiff += 15;
				break;
			}
			final float ya = (float) (startDrawIndex + dayDiff * drawIndexPerDayCount);
			relocator2.addObject(timeLineEvent, ya);
		}
		for (int i = 0; i < relocator2.size(); i++) {
			final TimeLineEvent timeLineEvent = relocator2.getEvent(i);
			// Left margin for the event name text.
			final int dx = 5;
			final double yt = relocator2.position(i);
			final double ya = relocator2.relocation(i);
			// Draw line from the event's time to its user defined name
			final GeneralPath path = new GeneralPath();
			path.moveTo(xa2, ya);
			path.lineTo(xt2 - 1, yt);
			g2d.setColor(Color.BLACK);
			g2d.draw(path);
			// Draw Time Range
			int dayCount;

			// The same half-period lengths as above give the half height of the shaded span; units
			// not listed here draw no span.
			switch (timeLineEvent.periodUnit) {
			case YEAR:
				dayCount = 182;
				break;
			case HALF:
				dayCount = 91;
				break;
			case QUARTER:
				dayCount = 45;
				break;
			case MONTH:
				dayCount = 15;
				break;
			default:
				dayCount = 0;
			}
			final double dDay = dayCount * drawIndexPerDayCount;
			final double xb = WIDTH / 2 - 20;
			if (dayCount > 0) {
				g2d.setColor(new Color(128, 32, 128, 128));
				final GeneralPath path2 = new GeneralPath();
				// Vertical offset of the leader line at x = xb, found by linear interpolation
				// along the line from (xt2-1, yt) to (xa2, ya). With WIDTH 450 the factor is
				// (205-222)/(200-222), about 0.77 of ya - yt, so the triangle's tip lies on the
				// leader.
				final double dydx = (xb - (xt2 - 1)) * (ya - yt) / (xa2 - (xt2 - 1));
				// The triangle spans yt ± dDay on the axis, which covers the whole period, and
				// narrows to its tip at xb.
				path2.moveTo(xt2 - 1, yt - dDay);
				path2.lineTo(xb, yt + dydx);
				path2.lineTo(xt2 - 1, yt + dDay);
				path2.closePath();
				g2d.draw(path2);
				g2d.fill(path2);
				g2d.setColor(oldColor);
			}
			g2d.setColor(Color.DARK_GRAY);
			g2d.setFont(this.labelFont);
			g2d.drawString(timeLineEvent.name, dx, (int) (ya + 4.));
			g2d.setFont(this.textFont);
			g2d.setColor(Color.DARK_GRAY);
			// x is stored as 0 because eventIndexOf tests only the y row; the x range is checked
			// separately there.
			this.timeLineEventPosition.add(new Point(0, (int) ya));
			g2d.drawString(formatDateAge(drawStartDate, timeLineEvent.date, timeLineEvent.periodUnit),
					xa2 - 90, (float) (ya + 4.));
			g2d.setFont(oldFont);
			g2d.setColor(oldColor);
		}
		g2d.setColor(oldColor);
		// Draw Horizontal base Year line, replace AgeLine

		g2d.setFont(this.labelFont);
		g2d.setColor(new Color(0, 0, 0, 192));
		final float x = WIDTH / 2 + 10;
		// Rounds the start year down to its decade, e.g. 1987 becomes 1980.
		int year10 = (int) (drawStartDate.getYear() / 10) * 10;
		LocalDate year10Date = LocalDate.of(year10, 1, 1);
		// A decade mark before the start date would fall above the band, so it is drawn only when
		// January 1st of that decade is on or after the start. For a 1987-05-03 start, 1980 is
		// skipped and labels begin at 1990.
		if (year10Date.compareTo(drawStartDate) >= 0) {
			final long dayCount = ChronoUnit.DAYS.between(drawStartDate, year10Date);;
			final float y = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
			g2d.drawString(Integer.toString(year10Date.getYear()), x, y + 4);
			g2d.drawLine(WIDTH / 2, (int) y, (WIDTH / 2) + 7, (int) y);
		}
		// Following decades up to drawEndDate
		year10Date = year10Date.plusYears(10L);
		while (year10Date.compareTo(drawEndDate) <= 0) {
			final long dayCount = ChronoUnit.DAYS.between(drawStartDate, year10Date);
			final float y = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
			g2d.drawString(Integer.toString(year10Date.getYear()), x, y + 4);
			g2d.drawLine(WIDTH / 2, (int) y, (WIDTH / 2) + 7, (int) y);
			year10Date = year10Date.plusYears(10L);
		}
		g2d.setColor(oldColor);
		g2d.setFont(oldFont);
		
		// Draw Horizontal base Age line (With AgeLine)

		g2d.setFont(this.labelFont);
		g2d.setColor(new Color(0, 0, 0, 192));
		final float x2 = WIDTH / 2 - 23;
		int age = 0;
		
		LocalDate ageDate = drawAgeDate;
		// Age ticks are drawn every 10 years from the birth date, on the left of the axis, up to
		// and including the clamped end date.
		while (ageDate.compareTo(drawEndDate) <= 0) {
			final long dayCount = ChronoUnit.DAYS.between(drawStartDate, ageDate);
			final float y = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
			g2d.drawString(Integer.toString(age), x2, y + 4);
			g2d.drawLine((WIDTH / 2) - 7, (int) y, WIDTH / 2, (int) y);
			ageDate = ageDate.plusYears(10L);
			age = age + 10;
		}
		
		g2d.setColor(oldColor);
		g2d.setFont(oldFont);

		g2d.setFont(oldFont);

	}

	/**
	 * Convert a date to a string 
	 * 
	 * @param startDate
	 * @param localDate
	 * @param periodUnit
	 * @return A string with the date formatted by the period unit followed by the age in years
	 */
	public String formatDateAge(final LocalDate startDate,
								final LocalDate localDate,
								final PeriodUnit periodUnit) {
		// Period.between counts only complete years, so someone one day short of their 30th
		// birthday shows as 29.
		final Period age = Period.between(startDate, localDate);

		// Only the date formatted by the period unit and the whole years are placed in the text.
		return String.format("%s %d år",
				periodUnit.format(localDate)
				, age.getYears()
				, Integer.valueOf(age.getMonths()));

		
	}

	
	/**
	 * PRINT RADIX DATA RELATED METHODS
	 */

	public void printRadixData(final Graphics2D g2, final double centerX) {
		// Fonts are created on first use, so this can be called before any drawTimeLine call.
		initFont();
		final Font oldFont = g2.getFont();
		
		double dy = 0.0;
		
		final PredictionChartCalculator predictionChartCalculator = this.predictionChartCalculatorDocument.getContent();
		final RadixData radixData = predictionChartCalculator.getRadixChartCalculator().getRadixData();

		final AstroZonedDateTime radixAzdt = radixData.getAstroPlaceTime().getAzdt();
		final Place place = radixData.getAstroPlaceTime().getPlace();
		final GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
		String text = radixData.getName();
		
		{
			g2.setFont(this.nameFont);
			Rectangle2D textBounds = this.nameFont.getStringBounds(text, g2.getFontRenderContext());
			// Subtracting the bounds' minimum y, which is negative above the baseline, puts the
			// top of the text at dy; subtracting the centre x centres the text on centerX.
			g2.drawString(text, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
			// Each line advances by 1.25 times its own text height, giving a quarter line of
			// spacing.
			dy += textBounds.getHeight() * 1.25;
		}

		// Date
		text = radixAzdt.toAstroLocalDate() + " kl. "+ radixAzdt.toAstroLocalTime()
				+ " i "+place.name+", "+place.getCountryName();
		g2.setFont(this.timeFont);
		Rectangle2D textBounds = this.timeFont.getStringBounds(text, g2.getFontRenderContext());
		g2.drawString(text, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		// Third line: the UTC offset of the birth time followed by the place's latitude and
		// longitude.
		text = radixAzdt.toUtcZonedDateTime().getOffset() 
				+ " ("+radixAzdt.toUtcZonedDateTime().getOffset()+") "
				+ geoLocation.latitude
				+", " + geoLocation.longitude;
		g2.setFont(this.utcFont);
		textBounds = this.utcFont.getStringBounds(text, g2.getFontRenderContext());
		g2.drawString(text, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;
		g2.setFont(oldFont);
	}

	/***********************************************************************
	 * 
	 * @param g2
	 *            Graphics object to paint the credit text
	 * @param centerX
	 *            Horizontal center of the credit text
	 ***********************************************************************/
	public void printCredit(final Graphics2D g2, final double centerX) {
		initFont();
		final Font oldFont = g2.getFont();
		
		double dy = 0.0;
		
		final Color oldColor = g2.getColor();
		g2.setColor(this.creditColor);

		String text = "Created by Live Horoscope v. 2.0 [#424]";
		g2.setFont(this.creditFont);
		Rectangle2D textBounds = this.creditFont.getStringBounds(text, g2.getFontRenderContext());
		g2.drawString(text, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		g2.setFont(oldFont);
		g2.setColor(oldColor);
	}

	/**
	 * Returns the index of the event label at a point, or -1 when there is none.
	 */
	public int eventIndexOf(final Point drawPoint) {
		int y;
		
		// Only points between x 0 and 175, the area where event names are drawn, can hit a label.
		if (drawPoint.x < 0 || drawPoint.x > 175) {
			return -1;
		}
		// A hit accepts label rows from 2 pixels above to 6 pixels below the point.
		y = drawPoint.y - 2;
		final int maxY = drawPoint.y + 6;

		for (int i = 0; i < this.timeLineEventPosition.size(); i++) {
			final Point p = this.timeLineEventPosition.get(i);
			if (p.y < y) {
				continue;
			}
			// The early return treats the stored rows as ordered by y: the first row at or below
			// the window's top decides the result.
			if (p.y > maxY) {
				return -1;
			}
			return i;
		}
		return -1;
	}

	/**
	 * Creates the header and credit fonts and colour lazily; the null checks make repeated calls
	 * cheap.
	 */
	private void initFont() {
		if (this.nameFont == null) {
			this.nameFont = new Font("SansSerif", Font.BOLD, 16);
			this.timeFont = new Font("SansSerif", Font.PLAIN, 12);
			this.utcFont = new Font("SansSerif", Font.ITALIC, 10);
			this.creditFont = new Font("SansSerif", Font.ITALIC, 8);
		}

		if (this.creditColor == null) {
			this.creditColor = Color.GRAY;
		}
			}
	
	/**
	 * Calculation
	 */

	public void calculateMcProgressTimeLine() {

		final PredictionChartCalculator predictionChartCalculator = this.predictionChartCalculatorDocument.getContent();
		final PredictionScript predictionScript = predictionChartCalculator.getPredictionScript();
		
		/* Radix Data and Script */
		final RadixChartCalculator radixChartCalculator = predictionChartCalculator.getRadixChartCalculator();
		final RadixData radixData = radixChartCalculator.getRadixData();
		final RadixScript radixScript = radixChartCalculator.getRadixScript();
		// Every predicted aspect is recorded with the progressed MC as the moving point.
		final PerspectivePlanet mcPlanet = PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC);

		if (radixChartCalculator != null) {
			final SecondaryKind secondaryKind = predictionScript.getSecondaryKind();
			final Ayanamsa ayanamsa = radixScript.getAyanamsa();
			final ZonedDateTime radixTime = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
			final Place place = radixData.getAstroPlaceTime().place;

			// The time line starts on the UTC birth date and ends YEARS_AHEAD years after now,
			// measured in the birth zone.
			this.timeLineData.setStartDate(radixTime.toLocalDate());
			final ZonedDateTime endDateTime = ZonedDateTime.now(radixTime.getZone()).plusYears(YEARS_AHEAD);
			this.timeLineData.setEndDate(endDateTime.toLocalDate());
			// Both lists are cleared first so that recalculating replaces the data rather than
			// adding duplicates.
			this.timeLineData.timeLineAspects.clear();
			this.timeLineData.timeLineEvents.clear();

			
			final Zodiac zodiacMC = radixChartCalculator.getAxisMap().get(Axis.MCIC);
			final Sign signMC = zodiacMC.sign;
			// Position of the MC within its sign, from 0 up to but not including 30 degrees.
			final double decanateMC = zodiacMC.zodiacAngle % 30.;
			
			final JulianDay endJd = JulianDay.of(endDateTime);
			// One minute expressed in days, passed to the ephemeris search as its step or
			// tolerance.
			final double dayDelta = 1./1440.; // 1 minute / 24 hours
			
			for (final Planet planet : Planet.values()) {
				final PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(Perspective.RADIX, planet);
				// Only planets shown in the radix script are considered; HOROSCOPE_EXTRAS are
				// excluded.
				if (!radixScript.getDisplayPlanets().contains(perspectivePlanet)) {
					continue;
				}
				if (Planet.HOROSCOPE_EXTRAS.contains(planet)) {
					continue;
				};
				final Zodiac zodiacPlanet = radixChartCalculator.getZodiac(perspectivePlanet);
				
				final Sign signPlanet = zodiacPlanet.sign;
				final double decanatePlanet = zodiacPlanet.zodiacAngle % 30.;
				
				// decanate/sign difference between MC and Planet
				final double decanateOffset = Angle.signedAngle(decanateMC, decanatePlanet);
				final int signOff = signPlanet.ordinal() - signMC.ordinal();
				double moveMC = decanateOffset;
				int diffSign = signOff;
				
				if (decanateOffset < 0.) {
					moveMC = moveMC + 30.;
					diffSign = diffSign-1;
				}

				AspectKind aspectKind = aspectKind(diffSign);
				// The progressed MC is tested at the planet's degree in seven consecutive signs.
				// Each step adds 30 degrees to the arc and subtracts one from the sign difference,
				// so one planet can yield, for example, a trine and then a square.
				final int signCount = 7;  // Check MC's progression through the following signs
				
				for (int i = 0; i < signCount; i++) {
					// Sign distances that are not a conjunction, sextile, square, trine or
					// opposition are skipped.
					if (aspectKind != null) {
						final Zodiac targetMcZodiac = new Zodiac(zodiacMC.zodiacAngle + moveMC);
						// A copy that does not change, so the lambda below can capture the current
						// aspect kind.
						final AspectKind lambdaAspectKind = aspectKind;
						
						// Each Julian day returned is a time when the progressed MC reaches the
						// target zodiac position. Only times before the end of the time line are
						// recorded.
						SwissEphemerisAnalyzer.predictDaysForProgressedAxis(
								radixTime,
								secondaryKind,
								ayanamsa, place.geoLocation,
								endJd,
								Axis.MCIC, targetMcZodiac, dayDelta).forEach(jd -> {
									final ZonedDateTime predictionDate = jd.toZonedDateTimeSeconds(radixTime.getZone());
									if (predictionDate.compareTo(endDateTime) < 0) {
										this.timeLineData.timeLineAspects.add(
												new TimeLineAspect(predictionDate.toLocalDate(),
														mcPlanet,
														null,
														planet,
														null,
														lambdaAspectKind));
									}
								});;
					}
					moveMC = moveMC+30;
					diffSign = diffSign-1;
					aspectKind = aspectKind(diffSign);
				}
				// Keeps the aspect list in its natural order, which the relocator then receives in
				// sequence.
				Collections.sort(this.timeLineData.timeLineAspects);
			}
			
			// The chart's own events are copied in and sorted so that labels are added to the
			// relocator in order.
			for (TimeLineEvent event : radixData.getTimeLineEvents()) {
				this.timeLineData.timeLineEvents.add(event);
			}
			
			Collections.sort(this.timeLineData.timeLineEvents);
			
			return;
		}
	}

	/**
	 * Maps a distance in whole signs to a major aspect: the sign of the value is dropped and 12 is
	 * subtracted once. For example, -3 gives SQUARE, -8 gives TRINE, and -13 becomes 1, which
	 * gives null.
	 */
	private AspectKind aspectKind(int diffSign) {
		if (diffSign < 0) {
			diffSign = -diffSign;
		}
		if (diffSign >= 12) {
			diffSign = diffSign - 12;
		}
		switch (diffSign) {
			case 0:
				return AspectKind.CONJUNCTION;
			case 2:
			case 10:
				return AspectKind.SEXTILE;
			case 4:
			case 8:
				return AspectKind.TRINE;
			case 3:
			case 9:
				return AspectKind.SQUARE;
			case 6:
				return AspectKind.OPPOSITION;
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	protected void out(final String format, final Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
	

}
