/*
 * Draws a two-person synastry wheel and prints its captions for a print page. drawHoroscope reads
 * the presentation script and two chart calculators from their documents, draws the zodiac ring,
 * signs, optional constellations and the first chart's houses, then places the first person's
 * planets inside the ring and the second person's outside it, and joins close cross-chart aspects
 * with coloured lines. The first chart sets the frame for both people: its house-1 cusp, its radix
 * script's planet lists, its ayanamsa and its house system. printRadixData and printCredit stack
 * centred text lines downward, using fonts created lazily on first use.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Motion;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawText;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeCircle;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeConstellations;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeHouses;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeSigns;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintPainter;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.SecondarySettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.PerspectivePlanetRelocator;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * The page size comes from WIDTH and HEIGHT, and the wheel is laid out in a square WIDTH pixels
 * wide.
 */
public class DrawSynastryChart implements HoroscopePrintPainter {

	/**
	 * Public and not final, so any code can change the page size for every instance; drawHoroscope
	 * derives the centre and radii from WIDTH alone, so with WIDTH 450 the centre is (225, 225).
	 */
	public static int WIDTH  = 450;
	public static int HEIGHT = 450;
	public static final double RADIAN_PER_ANGLE = Math.PI / 180.0;

	/**
	 * Largest orbis, in degrees, for which drawSynastryAspects draws a cross-chart line.
	 */
	private static final double MIN_ORBIS = 1.0;

	/**
	 * Gates house drawing on its own; the script's showHouses flag only chooses the start angle in
	 * drawHoroscope.
	 */
	private boolean drawHouses = true;
	private DrawHoroscopeCircle drawHoroscopeCircle = new DrawHoroscopeCircle();
	private DrawHoroscopeSigns drawHoroscopeSigns = new DrawHoroscopeSigns();
	private DrawHoroscopeConstellations drawHoroscopeConstellations = new DrawHoroscopeConstellations();
	private DrawHoroscopeHouses drawHoroscopeHouses = new DrawHoroscopeHouses();
	private DrawHoroscopeAspectLine drawHoroscopeAspectLine = new DrawHoroscopeAspectLine();
	/**
	 * The constructor gives this second line drawer the relocation colour and stroke; it draws the
	 * short ticks that join a symbol's shifted display position to its true position.
	 */
	private DrawHoroscopeAspectLine drawHoroscopeRelocationLine = new DrawHoroscopeAspectLine();
	private DrawSign drawSign = new DrawSign();
	private DrawPlanet drawPlanet = new DrawPlanet();
	private DrawText drawSynastryText;
	private DrawText drawRadixText;

	/**
	 * Single-line formats for the outer ring, with 'R' between the fields for retrograde planets.
	 */
	private AngleFormatter synastryZodiacDirectFormatter = new AngleFormatter("zz mm");
	private AngleFormatter synastryZodiacRetroFormatter = new AngleFormatter("zz'R'mm");

	/**
	 * Multi-line formats for the inner ring; drawPlanets splits their output at CR/LF runs and
	 * draws each line at its own radius, and each pattern yields two or three lines to match the
	 * three radii there.
	 */
	private AngleFormatter radixZodiacDirectFormatter = new AngleFormatter("zz\r\nmm");
	private AngleFormatter radixZodiacRetroFormatter = new AngleFormatter("zz\r\nmm\r\n'R'");
	private AngleFormatter radixZodiacGoingDirectFormatter = new AngleFormatter("zz\r\nmm\r\n'\u21aa'");
	private AngleFormatter radixZodiacGoingRetroFormatter = new AngleFormatter("zz\r\nmm\r\n'\u21a9'");

	/**
	 * All four are created together by initFont on the first print call and stay null until then.
	 */
	private Font nameFont;
	private Font timeFont;
	private Font utcFont;
	private Font creditFont;

	/**
	 * Read again on every draw and print call, so each call uses the documents' current content.
	 */
	private final Document<PresentationScript> presentationScriptDocument;
	private final Document<RadixChartCalculator> radix1ChartCalculatorDocument;
	private final Document<RadixChartCalculator> radix2ChartCalculatorDocument;

	public DrawSynastryChart(Document<PresentationScript> presentationScriptDocument,
			Document<RadixChartCalculator> radix1ChartCalculatorDocument,
			Document<RadixChartCalculator> radix2ChartCalculatorDocument) {
		this.presentationScriptDocument = presentationScriptDocument;
		this.radix1ChartCalculatorDocument = radix1ChartCalculatorDocument;
		this.radix2ChartCalculatorDocument = radix2ChartCalculatorDocument;

		this.drawSign.setScale(2, 1);

		this.drawSynastryText = new DrawText(SecondarySettings.positionTextFont, SecondarySettings.positionTextColor);
		this.drawRadixText = new DrawText(RadixSettings.radixTextFont, RadixSettings.radixTextColor);

		this.drawHoroscopeAspectLine.setStroke(OrbisSettings.getAspectStroke());
		this.drawHoroscopeRelocationLine.setColor(OrbisSettings.getRelocationColor());
		this.drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
	}

	/**
	 * Draws the whole wheel into a WIDTH-wide square whose top-left is the graphics origin.
	 */
	@Override
	public void drawHoroscope(Graphics2D g) {
		PresentationScript presentationScript = this.presentationScriptDocument.getContent();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		RadixChartCalculator calculator1 = this.radix1ChartCalculatorDocument.getContent();
		RadixData radixData1 = calculator1.getRadixData();
		RadixChartCalculator calculator2 = this.radix2ChartCalculatorDocument.getContent();

		RadixScript radixScript = calculator1.getRadixScript();

		// With WIDTH 450, r = 0.98 * 225 = 220.5.
		double r = 0.98 * (double) DrawSynastryChart.WIDTH / 2;
		Point c = new Point(DrawSynastryChart.WIDTH / 2, DrawSynastryChart.WIDTH / 2);

		AffineTransform oldTransform = g.getTransform();

		// With r = 220.5, rOuter is about 191.8 and rInner = 0.68 * r is about 149.9; the zodiac
		// band lies between them, the first person's planets inside it and the second person's
		// outside.
		double rOuter = 0.87 * r;
		double rInner = 0.85 * r * 0.80;

		Ayanamsa ayanamsa = radixScript.getAyanamsa();
		HouseSystem houseSystem = radixScript.getHouseSystem();
		boolean showHouses = presentationScript.getShowHouses();
		boolean esotericHouses = presentationScript.getEsotericHouses();
		boolean showHouseWatermark = presentationScript.getShowHouseWatermark();
		RulerLevel houseWatermarkRulerLevel = (showHouseWatermark ? presentationScript.getHouseWatermarkRulerLevel()
				: null);
		boolean showConstellations = presentationScript.getShowConstellations();
		Gravity gravity = presentationScript.getGravity();

		// When houses are shown, the first chart's house-1 cusp is the reference angle for every
		// drawn position; otherwise angle 0 is.
		Zodiac startZodiac;
		if (showHouses) {
			startZodiac = calculator1.getHouseMap().get(House.HOUSE_1);
		} else {
			startZodiac = Zodiac.of(0.0);
		}

		// The ring colour follows the first chart's ayanamsa: tropical or sidereal.
		Color zodiacColor = (radixScript.getAyanamsa().equals(Ayanamsa.TROPICAL) ? RadixSettings.tropicalZodiacColor
				: RadixSettings.siderealZodiacColor);
		// All drawing below goes through this copy translated to the wheel centre, so the helpers
		// place points by radius and angle around the origin.
		Graphics2D gCentered = (Graphics2D) g.create();
		gCentered.translate(c.x, c.y);

		this.drawHoroscopeCircle.setColor(zodiacColor);
		this.drawHoroscopeCircle.drawHoroscopeCircle(gCentered, rInner, rOuter, startZodiac);
		this.drawHoroscopeSigns.drawHoroscopeSigns(gCentered, rOuter, rInner, startZodiac);
		if (showConstellations) {
			this.drawHoroscopeConstellations.drawHoroscopeConstellations(gCentered, rOuter, rInner, startZodiac,
					radixData1.getAstroPlaceTime().getJulianDay(), ayanamsa);
		}
		if (this.drawHouses) {
			// Houses always come from the first chart's house map.
			this.drawHoroscopeHouses.drawHoroscopeHouses(gCentered, rOuter, rInner, startZodiac,
					calculator1.getHouseMap(), houseSystem, esotericHouses, houseWatermarkRulerLevel,
					gravity);
		}

		PerspectivePlanet radixAc = PerspectivePlanet.of(Perspective.RADIX, Planet.AC);
		PerspectivePlanet radixMc = PerspectivePlanet.of(Perspective.RADIX, Planet.MC);
		Zodiac calculator1Ac = calculator1.getZodiac(radixAc);
		Zodiac calculator1Mc = calculator1.getZodiac(radixMc);
		Zodiac calculator2Ac = calculator2.getZodiac(radixAc);
		Zodiac calculator2Mc = calculator2.getZodiac(radixMc);

		/*
		 * Draw planets in radix chart:
		 */
		double displayOrbis1 = 7.5;
		// The first person's symbols cover only the script's display planets, while aspects also
		// take in AC and MC; the copy keeps those additions out of the script's own list.
		List<PerspectivePlanet> displayPlanets1 = radixScript.getDisplayPlanets();
		List<PerspectivePlanet> aspectPlanets1 = new ArrayList<PerspectivePlanet>(radixScript.getAnalysisPlanets());
		aspectPlanets1.add(radixAc);
		aspectPlanets1.add(radixMc);
		// The relocator gets the display list, the true positions and a 7.5 degree display orbis,
		// and yields the positions the symbols are drawn at; drawPlanets and the aspect pass both
		// use them, so symbols, ticks and line ends agree.
		PerspectivePlanetRelocator relocator1 = PerspectivePlanetRelocator.of(displayPlanets1,
				calculator1.getPlanetMap(), displayOrbis1);

		drawPlanets(gCentered, rOuter, rInner, startZodiac, presentationScript, displayPlanets1,
				calculator1.getPlanetMap(), relocator1);

		/*
		 * Draw planets in synastry chart:
		 */
		double displayOrbis2 = 7.0;
		// Both of the second person's lists come from the first chart's radix script too; unlike
		// the first person, the display list also gets AC and MC, and the orbis is a smaller 7.0
		// degrees.
		List<PerspectivePlanet> displayPlanets2 = new ArrayList<PerspectivePlanet>(radixScript.getDisplayPlanets());
		displayPlanets2.add(radixAc);
		displayPlanets2.add(radixMc);
		List<PerspectivePlanet> aspectPlanets2 = new ArrayList<PerspectivePlanet>(radixScript.getAnalysisPlanets());
		aspectPlanets2.add(radixAc);
		aspectPlanets2.add(radixMc);
		PerspectivePlanetRelocator relocator2 = PerspectivePlanetRelocator.of(displayPlanets2,
				calculator2.getPlanetMap(), displayOrbis2);

		drawSynastryPlanets(gCentered, rOuter, rInner, startZodiac, presentationScript, displayPlanets2,
				calculator2.getPlanetMap(), relocator2);

		/*
		 * Draw aspect lines:
		 */
		drawSynastryAspects(gCentered, rOuter, rInner, startZodiac,
				aspectPlanets1, calculator1.getPlanetMap(), relocator1,
				aspectPlanets2, calculator2.getPlanetMap(), relocator2);

		g.setTransform(oldTransform);
	}

	/**
	 * Tries every pair of an outer-loop and an inner-loop planet, taking the outer one's position
	 * from the first map and the inner one's from the second; as drawHoroscope builds both lists
	 * alike, each pair of planets is tried in both roles.
	 */
	private void drawSynastryAspects(Graphics2D gCentered, double rOuter, double rInner, Zodiac startZodiac,
			List<PerspectivePlanet> aspectPlanets1, SortedMap<PerspectivePlanet, Zodiac> planetMap1,
			PerspectivePlanetRelocator relocator1,
			List<PerspectivePlanet> aspectPlanets2, SortedMap<PerspectivePlanet, Zodiac> planetMap2,
			PerspectivePlanetRelocator relocator2) {
		// The second person's end sits at 1.08 * rOuter, the radius of their symbols; the first
		// person's end sits at 0.87 * rInner, just inside their symbols at 0.875 * rInner.
		double rSynastryAspect = 1.08 * rOuter;
		double rRadixAspect = 0.87 * rInner;
		aspectPlanets2.forEach(aspectPlanet2 -> {
			aspectPlanets1.forEach(aspectPlanet1 -> {
				Zodiac z1 = planetMap1.get(aspectPlanet2);
				Zodiac z2 = planetMap2.get(aspectPlanet1);
				Angle angle = z1.angleTo(z2).shortestAngle();
				// A null kind means the shortest separation matches no aspect, and the pair is
				// skipped.
				AspectKind aspectKind = AspectKind.of(angle);

				// Only near-exact aspects are drawn: with MIN_ORBIS at 1.0, an orbis of 0.6 passes
				// and 1.5 is skipped.
				if (aspectKind != null && aspectKind.getOrbis(angle) <= MIN_ORBIS) {
					// Line ends use the display positions so they meet the drawn symbols; a planet
					// the relocator has no position for falls back to its true position.
					Zodiac relocatedZodiac1 = relocator1.getRelocatedZodiacOrElse(aspectPlanet2, z1);
					Zodiac relocatedZodiac2 = relocator2.getRelocatedZodiacOrElse(aspectPlanet1, z2);
					// The drawer is shared, so each pair sets its own aspect colour before
					// drawing.
					this.drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
					this.drawHoroscopeAspectLine.drawHoroscopeAspectLine(gCentered,
							startZodiac, rRadixAspect, relocatedZodiac1,
							rSynastryAspect, relocatedZodiac2);
				}
			});
		});
	}

	/**
	 * For each display planet, draws the symbol at its display position, its degree text on up to
	 * three lines further in, and a tick to its true position.
	 */
	private void drawPlanets(Graphics2D gCentered, double rOuter, double rInner,
			Zodiac startZodiac,
			PresentationScript presentationScript,
			List<PerspectivePlanet> displayPlanets1,
			SortedMap<PerspectivePlanet, Zodiac> planetMap,
			PerspectivePlanetRelocator relocator1) {
		Color oldColor = gCentered.getColor();
		for (PerspectivePlanet perspectivePlanet: displayPlanets1) {
			Zodiac zodiac = planetMap.get(perspectivePlanet);
			Zodiac relocatedZodiac = relocator1.getRelocatedZodiac(perspectivePlanet);
			Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
			this.drawPlanet.setColor(planetColor);
			// The symbol circle lies inside the zodiac band, at 0.875 * rInner.
			double rPlanet = rInner * 0.875;
			double scale = 1.75;
			Gravity gravity = presentationScript.getGravity();
			this.drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet,
					startZodiac, relocatedZodiac, scale, gravity);
			// Clearing the colour keeps this planet's colour off the shared drawer.
			this.drawPlanet.setColor(null);

			// Saved so the transform can be put back after the text lines are drawn.
			AffineTransform oldTransform = gCentered.getTransform();

			String zodiacText;
			// A missing motion counts as direct; both stationary states use a brighter retrograde
			// colour and a three-line format.
			if (zodiac.motion == null || zodiac.motion == Motion.direct) {
				this.drawRadixText.setColor(RadixSettings.directColor);
				zodiacText = this.radixZodiacDirectFormatter.format(zodiac.zodiacAngle);
			} else if (zodiac.motion == Motion.retrograde) {
				this.drawRadixText.setColor(RadixSettings.retrogradeColor);
				zodiacText = this.radixZodiacRetroFormatter.format(zodiac.zodiacAngle);
			} else if (zodiac.motion == Motion.stationaryGoingDirect) {
				this.drawRadixText.setColor(RadixSettings.retrogradeColor.brighter());
				zodiacText = this.radixZodiacGoingDirectFormatter.format(zodiac.zodiacAngle);
			} else {
				this.drawRadixText.setColor(RadixSettings.retrogradeColor.brighter());
				zodiacText = this.radixZodiacGoingRetroFormatter.format(zodiac.zodiacAngle);
			}
			// The direct format gives two lines, the other three give three.
			String[] texts = zodiacText.split("[\r\n]+");
			// Line radii run from outer to inner, one per text line.
			double[] rText = new double[] {rInner * 0.76, rInner * 0.72, rInner * 0.68};

			// Vertical gravity only for planets drawn in the upper half of the chart
			double acAngle = 360.0 - startZodiac.zodiacAngle;
			// Example: start 100 and planet 150 give acAngle 260 and 410, which is 50 mod 360,
			// below 180, so a VERTICAL setting stays vertical here.
			double drawPlanetAngle = acAngle + relocatedZodiac.zodiacAngle;
			Gravity textGravity = ((presentationScript.getGravity().equals(Gravity.VERTICAL)
					&& (drawPlanetAngle % 360.0) < 180.0)
							? Gravity.VERTICAL
							: Gravity.CENTER);
			// Built from the relocated angle alone.
			Zodiac textZodiac = Zodiac.of(relocatedZodiac.zodiacAngle);

			for (int i = 0; i < texts.length; i++) {
				// CENTER puts the first line at the outermost radius 0.76 * rInner; VERTICAL
				// reverses the order, so a two-line text puts its last line there.
				int j = (textGravity == Gravity.CENTER) ? i : (texts.length - i - 1);
				this.drawRadixText.drawText(gCentered, texts[j], rText[i], startZodiac, textZodiac, textGravity);
			}
			gCentered.setTransform(oldTransform);

			// The tick runs from 0.95 * rInner at the display position to 0.995 * rInner at the
			// true position, just inside the band.
			double drawRadius = rInner * 0.95;
			double actualRadius = rInner * 0.995;
			this.drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered,
					startZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
		}
		// Restores the colour the caller had before the loop.
		gCentered.setColor(oldColor);
	}

	/**
	 * Draws the second person's planets outside the band: symbol at 1.08 * rOuter, a one-line
	 * degree text at 1.14 * rOuter, and a relocation tick; unlike drawPlanets, the text gravity is
	 * the script's setting with no half-wheel test.
	 */
	private void drawSynastryPlanets(Graphics2D gCentered, double rOuter, double rInner,
			Zodiac startZodiac,
			PresentationScript presentationScript,
			List<PerspectivePlanet> displayPlanets,
			SortedMap<PerspectivePlanet, Zodiac> planetMap,
			PerspectivePlanetRelocator relocator) {
		Color oldColor = gCentered.getColor();
		displayPlanets.forEach(perspectivePlanet -> {
			Zodiac zodiac = planetMap.get(perspectivePlanet);
			Zodiac relocatedZodiac = relocator.getRelocatedZodiac(perspectivePlanet);
			Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
			this.drawPlanet.setColor(planetColor);
			double rPlanet = rOuter * 1.08;
			double scale = 1.75;
			Gravity gravity = presentationScript.getGravity();
			this.drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet,
					startZodiac, relocatedZodiac, scale, gravity);
			this.drawPlanet.setColor(null);

			double translate = rOuter * 1.14;
			// The text is drawn with the planet's colour, then the previous colour is restored.
			gCentered.setColor(planetColor);
			String zodiacText;
			// Only isRetrograde picks the 'R' format; any other motion gets the plain format.
			if (zodiac.isRetrograde()) {
				zodiacText = this.synastryZodiacRetroFormatter.format(zodiac.zodiacAngle);
			} else {
				zodiacText = this.synastryZodiacDirectFormatter.format(zodiac.zodiacAngle);
			}
			Gravity textGravity = presentationScript.getGravity();
			this.drawSynastryText.drawText(gCentered, zodiacText, translate,
					startZodiac, relocatedZodiac, textGravity);
			gCentered.setColor(oldColor);

			// The tick runs from 1.035 * rOuter at the display position to 1.005 * rOuter at the
			// true position, just outside the band.
			double drawRadius = rOuter * 1.035;
			double actualRadius = rOuter * 1.005;
			this.drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered,
					startZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
		});
		gCentered.setColor(oldColor);
	}

	/**
	 * Prints two blocks of three centred lines, first person then second: name, local date and
	 * time with place, then UTC offset and coordinates. Each line advances dy by 1.25 of its
	 * bounds height, and each block's last line by 2, so a 20-pixel-high line moves the next one
	 * 25 pixels down.
	 */
	public void printRadixData(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();
		double dy = 0.0;

		RadixChartCalculator calculator1 = this.radix1ChartCalculatorDocument.getContent();
		RadixData radixData1 = calculator1.getRadixData();
		AstroZonedDateTime radixAzdt1 = radixData1.getAstroPlaceTime().getAzdt();
		Place place1 = radixData1.getAstroPlaceTime().getPlace();
		GeoLocation geoLocation1 = radixData1.getAstroPlaceTime().getGeoLocation();
		String nameText = radixData1.getName();

		g2.setFont(this.nameFont);
		Rectangle2D textBounds = this.nameFont.getStringBounds(nameText, g2.getFontRenderContext());
		// x = centerX minus the bounds' centre, so bounds centred at 60 with centerX 200 start at
		// 140; the y of dy - minY puts the top of the text at dy.
		g2.drawString(nameText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		String timeText = (
				radixAzdt1.toAstroLocalDate() + " kl. " + radixAzdt1.toAstroLocalTime()
				+ " i " + place1.name + ", " + place1.getCountryName());

		g2.setFont(this.timeFont);
		textBounds = this.timeFont.getStringBounds(timeText, g2.getFontRenderContext());
		g2.drawString(timeText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		String utcText = (
				radixAzdt1.toUtcZonedDateTime().getOffset() + " ("
				+ radixAzdt1.toUtcZonedDateTime().getOffset() + ") "
				+ geoLocation1.latitude + ", " + geoLocation1.longitude
				);

		g2.setFont(this.utcFont);
		textBounds = this.utcFont.getStringBounds(utcText, g2.getFontRenderContext());
		g2.drawString(utcText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 2;

		RadixChartCalculator calculator2 = this.radix2ChartCalculatorDocument.getContent();
		RadixData radixData2 = calculator2.getRadixData();
		AstroZonedDateTime radixAzdt2 = radixData2.getAstroPlaceTime().getAzdt();
		Place place2 = radixData2.getAstroPlaceTime().getPlace();
		GeoLocation geoLocation2 = radixData2.getAstroPlaceTime().getGeoLocation();
		String nameText2 = radixData2.getName();

		g2.setFont(this.nameFont);
		Rectangle2D textBounds2 = this.nameFont.getStringBounds(nameText2, g2.getFontRenderContext());
		g2.drawString(nameText2, (float) (centerX - textBounds2.getCenterX()), (float) (dy - textBounds2.getMinY()));
		dy += textBounds2.getHeight() * 1.25;

		String timeText2 = (
				radixAzdt2.toAstroLocalDate() + " kl. " + radixAzdt2.toAstroLocalTime()
				+ " i " + place2.name + ", " + place2.getCountryName());

		g2.setFont(this.timeFont);
		textBounds2 = this.timeFont.getStringBounds(timeText2, g2.getFontRenderContext());
		g2.drawString(timeText2, (float) (centerX - textBounds2.getCenterX()), (float) (dy - textBounds2.getMinY()));
		dy += textBounds2.getHeight() * 1.25;

		String utcText2 = (
				radixAzdt2.toUtcZonedDateTime().getOffset() + " ("
				+ radixAzdt2.toUtcZonedDateTime().getOffset() + ") "
				+ geoLocation2.latitude + ", " + geoLocation2.longitude
				);

		g2.setFont(this.utcFont);
		textBounds2 = this.utcFont.getStringBounds(utcText2, g2.getFontRenderContext());
		g2.drawString(utcText2, (float) (centerX - textBounds2.getCenterX()), (float) (dy - textBounds2.getMinY()));
		dy += textBounds2.getHeight() * 2;

		// Restores the caller's font after both blocks.
		g2.setFont(oldFont);
	}

	@Override
	public void printCredit(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();
		double dy = 0;
		String creditText = "Created by Live Horoscope v. 2.0 [#424]";

		g2.setFont(this.creditFont);
		Rectangle2D textBounds = this.creditFont.getStringBounds(creditText, g2.getFontRenderContext());
		g2.drawString(creditText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		g2.setFont(oldFont);
	}

	/**
	 * Checking nameFont alone is enough, since all four fonts are assigned together.
	 */
	private void initFont() {
		if (this.nameFont == null) {
			this.nameFont = new Font("SansSerif", Font.BOLD, 18);
			this.timeFont = new Font("SansSerif", Font.PLAIN, 14);
			this.utcFont = new Font("SansSerif", Font.ITALIC, 12);
			this.creditFont = new Font("SansSerif", Font.ITALIC, 10);
		}
	}

	/**
	 * Debug helper: formats with String.format, so the arguments must match the format, and prints
	 * to standard output prefixed with the class name.
	 */
	protected void out(String format, Object... args) {
		String message = String.format(format, args);
		System.out.println(getClass().getName() + ": " + message);
	}

	@Override
	public int getPageWidth() {
		return WIDTH;
	}

	@Override
	public int getPageHeight() {
		return HEIGHT;
	}

	/**
	 * Nati data is the same two-block caption as printRadixData, centred on pageCenter.
	 */
	@Override
	public void printNatiData(Graphics2D g2, double pageCenter) {
		printRadixData(g2, pageCenter);
	}
}
