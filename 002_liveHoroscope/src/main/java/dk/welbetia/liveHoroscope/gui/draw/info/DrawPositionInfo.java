/*
 * Draws a vertical table of planet positions for the current perspective onto a Graphics2D. Each
 * row holds a planet glyph coloured by direction of motion, its zodiac position (with an R when
 * retrograde), its daily motion and its declination. drawInfo reads the radix, forecast and chart
 * config documents from the LiveHoroscope singleton and builds radix and forecast contexts from
 * them. It then filters planets by temporality and centricity, orders the rows by the chosen
 * PlanetZodiacOrder and draws them. The perspective and order are set through setters and read
 * again on every draw.
 */
package dk.welbetia.liveHoroscope.gui.draw.info;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastInput;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.panel.PlanetZodiacOrder;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JComponent;

public class DrawPositionInfo implements MessageLinePrinter {
	
	/**
	 * Read once from settings at construction; it multiplies width and height, and drawInfo scales
	 * the graphics by it when it is above 1.
	 */
	private final int screenScaleFactor;

	

	public final int width;

	public final int height;
	
	private final Font textFont;

	private final DrawPlanet drawPlanet = new DrawPlanet();
	
	/**
	 * Fixed at construction: every Planet constant except the configurable Pars Fortuna, both
	 * nodes and the four house cusps. drawInfo narrows this further on each draw.
	 */
	private final EnumSet<Planet> displayPlanets;

	private PlanetZodiacOrder planetZodiacOrder = PlanetZodiacOrder.PLANET;

	private Perspective perspective = Perspective.RADIX;

	
	public DrawPositionInfo() {
		final Settings settings = LiveHoroscope.getInstance().getSettingsDocument().get();
		this.screenScaleFactor = settings.screenSettings.scaleFactor;
		// With a scale factor of 2, for example, the panel is 680 by 1800 pixels.
		this.width = 340 * screenScaleFactor;
		this.height = 900 * screenScaleFactor;
		this.textFont = new Font(Font.DIALOG, Font.BOLD, 14);
		this.displayPlanets = EnumSet.allOf(Planet.class);
		displayPlanets.remove(Planet.CONFIGURABLE_PARS_FORTUNA);
		displayPlanets.removeAll(EnumSet.of(Planet.NORTH_NODE, Planet.SOUTH_NODE));
		displayPlanets.removeAll(EnumSet.of(Planet.HOUSE_1, Planet.HOUSE_4, Planet.HOUSE_7, Planet.HOUSE_10));
		drawPlanet.setScale(1.0, 1.0);
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public void setPerspective(Perspective perspective) {
		this.perspective = perspective;
	}

	public PlanetZodiacOrder getPlanetZodiacOrder() {
		return planetZodiacOrder;
	}

	public void setPlanetZodiacOrder(PlanetZodiacOrder planetZodiacOrder) {
		this.planetZodiacOrder = planetZodiacOrder;
	}

	public void drawInfo(final Graphics2D g2d, final JComponent component) {
		// All later coordinates in this method are given in unscaled units because of this scale.
		if (screenScaleFactor > 1) {
			g2d.scale(screenScaleFactor, screenScaleFactor);
		}
		final HoroscopeConfig chartConfig = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
		final RadixData radixData = LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		final ForecastData forecastData = LiveHoroscope.getInstance().getMainForecastDataDoc().getContent();
		final RadixContext radixContext = LiveHoroscope.getInstance().getRadixContext(radixData);
		final HoroscopeConfig config = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
		final RadixConfigContext radixConfigContext = radixContext.getRadixConfigContext(config);
		final ForecastInput forecastInput = ForecastInput.of(forecastData);
		final ForecastContext forecastContext = radixContext.getForecastContext(forecastInput);
		final ForecastConfigContext forecastConfigContext;
		// A missing forecast context only matters when the perspective is not radix; in that case
		// a notice is drawn at the top left and nothing else is drawn.
		if (forecastContext == null) {
			if (perspective.temporality != Temporality.RADIX) {
				g2d.drawString("Prognose dato f\u00f8r f\u00f8dsel", 10, 20);
				return;
			}
			// For the radix temporality getPlanet reads only the radix context, so a null forecast
			// config context is never dereferenced.
			forecastConfigContext = null;
		} else {
			forecastConfigContext = forecastContext.getForecastConfigContext(config);
		}
		
		// Row layout: the first baseline is at 16 and each row sits 22 below the last. The glyph
		// is at x 10, and the text columns start at 25, 165 and 275.
		float y = 16;
		float dy = 22;
		float x = 10;
		float xText = 25;
		final Color oldColor = g2d.getColor();
		final Font oldFont = g2d.getFont();
		g2d.setFont(this.textFont);

		final List<Planet> planetList = new ArrayList<>();
		final List<Zodiac> zodiacList = new ArrayList<>();
		
		// Rebuilt on each draw. Transits drop axis, house and Arabic-point planets. Heliocentric
		// drops the Sun, Moon, lunar points, houses, Arabic points and axes, and any other
		// centricity drops Earth.
		final EnumSet<Planet> ignorePlanets = EnumSet.noneOf(Planet.class);
		switch (perspective.temporality) {
		case TRANSIT:
			ignorePlanets.addAll(Planet.AXIS_PLANETS);
			ignorePlanets.addAll(Planet.HOUSE_PLANETS);
			ignorePlanets.addAll(Planet.PLANET_TYPE_ARABIC_POINTS);
			break;
		case RADIX:
		case SECONDARY:
			break;
		}
		switch (perspective.centricity) {
		case HELIOCENTRIC:
			ignorePlanets.add(Planet.SUN);
			ignorePlanets.add(Planet.MOON);
			ignorePlanets.addAll(Planet.PLANET_TYPE_LUNAR_POINTS);
			ignorePlanets.addAll(Planet.HOUSE_PLANETS);
			ignorePlanets.addAll(Planet.PLANET_TYPE_ARABIC_POINTS);
			ignorePlanets.addAll(Planet.AXIS_PLANETS);
			ignorePlanets.addAll(Planet.HOUSE_PLANETS);
			ignorePlanets.addAll(Planet.PLANET_TYPE_ARABIC_POINTS);
			break;
		default:
			ignorePlanets.add(Planet.EARTH);
			break;
		}
		
		// Both colours depend on the perspective and the chart's secondary method, so they are
		// looked up per draw.
		final Color directColor = Settings.getDirectColor(perspective, chartConfig.getSecondaryMethod());
		final Color retrogradeColor = Settings.getRetrogradeColor(perspective, chartConfig.getSecondaryMethod());
		
		for (Planet planet : displayPlanets) {
			if (ignorePlanets.contains(planet)) {
				continue;
			}
			final PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(perspective, planet);
			final Zodiac zodiac = getPlanet(radixConfigContext, forecastConfigContext, perspectivePlanet);
			if (zodiac == null) {
				message("*** %s , %s has null zodiac", perspective, planet);
				continue;
			}
			// For DEGREE and ZODIAC, zodiacList is kept sorted by the matching comparator and a
			// binary search finds the slot. For PLANET the row is appended, which keeps the
			// EnumSet's enum declaration order.
			int index;
			switch (planetZodiacOrder) {
			case DEGREE:
				index = Collections.binarySearch(zodiacList, zodiac, Zodiac.decanateComparable);
				break;
			case ZODIAC:
				index = Collections.binarySearch(zodiacList, zodiac, Zodiac.positionComparable);
				break;
			case PLANET:
			default:
				index = planetList.size();
			}
			
			// a negative search result encodes the insertion point
			if (index < 0) {
				// For example, a result of -3 means not found with insertion point 2, since -(-3 +
				// 1) = 2. A match returns the equal element's index, so the new row goes before
				// it.
				index = -(index + 1);
			}
			
			// Both lists are inserted at the same index, so planetList.get(i) and
			// zodiacList.get(i) always describe the same row.
			planetList.add(index, planet);
			zodiacList.add(index, zodiac);
		}

		for (int i = 0; i < planetList.size(); i++) {
			final Planet planet = planetList.get(i);
			if (ignorePlanets.contains(planet)) {
				continue;
			}
			final Zodiac zodiac = zodiacList.get(i);
			if (zodiac == null) {
				message("*** %s , %s has null zodiac", perspective, planet);
				continue;
			}
			// The transform is saved so that the translate and the 1.5 enlargement affect only the
			// glyph and not the text that follows.
			final AffineTransform oldTransform = g2d.getTransform();
			g2d.translate(x, y);
			g2d.scale(1.5, 1.5);
			// Zero velocity counts as direct; only negative velocity uses the retrograde colour.
			if (zodiac.angularVelocity >= 0) {
				g2d.setColor(directColor);
			} else {
				g2d.setColor(retrogradeColor);
			}
			drawPlanet.drawPlanet(g2d, planet);
			g2d.setColor(oldColor);
			g2d.setTransform(oldTransform);

			String text = AngleFormatter.ZODIAC_DD_MM_SS_SGN.format(zodiac.zodiacAngle).toUpperCase() + (zodiac.angularVelocity < 0 ? " R" : "  ");
			g2d.drawString(text, xText, y + 5);
			
			// The daily motion is drawn in gray 140 units right of the position text.
			text = AngleFormatter.SIGNED_ANGLE_MM_SS.format(zodiac.angularVelocity) + "/d ";
			g2d.setColor(Color.GRAY);
			g2d.drawString(text, xText + 140, y + 5);
			
			text = AngleFormatter.LATITUDE_MM.format(zodiac.declinationAngle);
			g2d.setColor(Color.DARK_GRAY);
			g2d.drawString(text, xText + 250, y +5);
			
			y += dy;
		}
		g2d.setFont(oldFont);
		g2d.setColor(oldColor);
	}

	/**
	 * For the radix temporality this reads the ephemeris by the planet's centricity; otherwise it
	 * looks the perspective planet up in the forecast's planet function. A null result makes
	 * drawInfo print a message and skip that planet.
	 */
	private Zodiac getPlanet(RadixConfigContext radixConfigContext, ForecastConfigContext forecastConfigContext,
			PerspectivePlanet planet) {

		if (perspective.temporality == Temporality.RADIX) {
			return radixConfigContext.getEphemeris().getPlanet(planet.getCentricity(), planet.planet);
		} else {
			return forecastConfigContext.getPlanetFnc().get(planet);
		}
		
	}

	@Override
	public boolean messageEnabled() {
		return true;
	}

}
