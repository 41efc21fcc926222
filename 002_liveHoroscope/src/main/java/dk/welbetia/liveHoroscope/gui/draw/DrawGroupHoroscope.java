/*
 * Draws a group horoscope: a zodiac wheel with degree ticks and sign glyphs, and, for every member
 * of a group, the radix positions of a set of planets in that member's colour, with the selected
 * member in black. setGroupData computes and caches per-member positions for the inner set, the
 * outer set and an optional single planet, and setShowPlanet rebuilds the single-planet list.
 * drawHoroscope then draws one of those lists in concentric layers, moving colliding symbols
 * inward. When a single planet is shown, aspect lines between members' positions are added, with
 * orbs taken from the orbis level setting. printRadixData and printCredit write the title, member
 * names and credit text.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority;
import dk.welbetia.liveHoroscope.astro.model.aspect.ConjunctionGroup;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.gui.util.GroupDataModel;
import dk.welbetia.liveHoroscope.gui.util.GroupPlanetDataEntry;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.util.PlanetRelocator;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DrawGroupHoroscope implements MessageLinePrinter {
	/**
	 * Both orbs are overwritten from the orbis level setting at the start of each drawPlanetsLayer
	 * call, and an unmatched level keeps whatever values were last set.
	 */
	private double aspectSextileOrbis = 6d; 
	private double aspectOrbis = 8d; 
	
	/**
	 * Only WIDTH is read when drawing, for the centre's x and y and for the radius, so the wheel
	 * is laid out as a square of WIDTH.
	 */
	public static int WIDTH = 450;
	public static int HEIGHT = 450;
	public static final double RADIAN_PER_ANGLE = Math.PI / 180d;
	
	private static final Stroke OUTER_CIRCLE_STROKE = new BasicStroke(1.25f);
	private static final Stroke INNER_CIRCLE_STROKE = new BasicStroke(0.85f);
	private static final Stroke MARKER_CIRCLE_STROKE = new BasicStroke(0.65f);
	
	private DrawSign drawSign = new DrawSign();
	private DrawPlanet drawPlanet = new DrawPlanet();
	/**
	 * Used both for the short radial marker at each member's position and for the aspect chords
	 * between positions, with its colour changed before each use.
	 */
	private DrawHoroscopeAspectLine drawHoroscopeRelocationLine = new DrawHoroscopeAspectLine();
	
	private Color creditColor;	
	private Font nameFont;
	private Font timeFont;
	private Font creditFont;
	private Font natiFont;
	
	private final EnumSet<Planet> innerPlanets;
	private final EnumSet<Planet> outerPlanets;
	
	/**
	 * Each list holds one entry per member and planet, in member order, carrying the member's
	 * display colour.
	 */
	private final List<GroupPlanetDataEntry> innerPlanetDataList = new ArrayList<>();
	private final List<GroupPlanetDataEntry> outerPlanetDataList = new ArrayList<>();
	private final List<GroupPlanetDataEntry> planetDataList = new ArrayList<>();

	private boolean showInnerPlanets = true;
	/**
	 * When non-null, this single-planet view takes precedence over the inner/outer choice in
	 * drawGroupPlanets.
	 */
	private Planet showPlanet = null;
	private GroupDataModel groupDataModel;
	
	public DrawGroupHoroscope() {
		drawSign.setScale(2.0, 1.0);
		
		// Jupiter and Saturn are moved from the outer set to the inner set, and AC and MC are
		// added to the inner set.
		EnumSet<Planet> innerPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
		innerPlanets.add(Planet.AC);
		innerPlanets.add(Planet.MC);
		innerPlanets.add(Planet.JUPITER);
		innerPlanets.add(Planet.SATURN);
		this.innerPlanets = innerPlanets;
		EnumSet<Planet> outerPlanets = EnumSet.copyOf(Planet.OUTER_PLANETS);
		outerPlanets.remove(Planet.JUPITER);
		outerPlanets.remove(Planet.SATURN);
		this.outerPlanets = outerPlanets;
		
		this.drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
	}


	/**
	 * Clearing showPlanet is what leaves the single-planet view, since drawGroupPlanets checks it
	 * first.
	 */
	public void setShowInnerPlanets(boolean showInnerPlanets) {
		this.showPlanet = null;
		this.showInnerPlanets = showInnerPlanets;
	}

	/**
	 * Rebuilds only the single-planet list from the current model, so it can be called after
	 * setGroupData. With no model yet, the list stays empty until setGroupData fills it.
	 */
	public void setShowPlanet(Planet showPlanet) {
		this.showPlanet = showPlanet;

		planetDataList.clear();
		if (groupDataModel != null) {
			groupDataModel.forEach(gde -> {
				RadixData radixData = gde.radixData;
				RadixChartCalculator radixChartCalculator = RadixChartCalculator.of(radixData, RadixScript.personalRadix());

				Color color = gde.color;
				// The selected member is drawn in black whatever its own colour is, in both the
				// symbols and the radial marker.
				if (groupDataModel.isSelected(gde)) {
					color = Color.BLACK;
				}

				Zodiac zodiac;
				zodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, showPlanet));
				planetDataList.add(new GroupPlanetDataEntry(showPlanet, zodiac, color));
			});
		}
	}


	/**
	 * All three lists are cleared and rebuilt from scratch. The single-planet list is only filled
	 * if showPlanet is already set; otherwise setShowPlanet fills it later.
	 */
	public void setGroupData(GroupDataModel groupDataModel) {
		this.groupDataModel = groupDataModel;

		innerPlanetDataList.clear();
		outerPlanetDataList.clear();
		planetDataList.clear();
		
		groupDataModel.forEach(gde -> {
			RadixData radixData = gde.radixData;
			RadixChartCalculator radixChartCalculator = RadixChartCalculator.of(radixData, RadixScript.personalRadix());

			Color color = gde.color;
			if (groupDataModel.isSelected(gde)) {
				color = Color.BLACK;
			}
			
			Zodiac zodiac;
			for (Planet planet : this.innerPlanets) {
				zodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, planet));
				innerPlanetDataList.add(new GroupPlanetDataEntry(planet, zodiac, color));
			}
			for (Planet planet : this.outerPlanets) {
				zodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, planet));
				outerPlanetDataList.add(new GroupPlanetDataEntry(planet, zodiac, color));
			}

			if (showPlanet != null) {
				zodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, showPlanet));
				planetDataList.add(new GroupPlanetDataEntry(showPlanet, zodiac, color));
			}
		});
	}

	
	/**
	 * Radius 0.99 of half the width keeps the outer stroke inside the image (WIDTH 450 gives r
	 * 222.75 and inner radius 178.2). With acAngle fixed at 0, the rotation of 180 minus the angle
	 * puts zero degrees at the left, with angles increasing counter-clockwise.
	 */
	public void drawHoroscope(Graphics2D g) {
		Settings settings = LiveHoroscope.getInstance().getSettingsDocument().get();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		double r = 0.99*WIDTH/2d;
		Point c = new Point(WIDTH/2,WIDTH/2);				

		double rOuter = r;
		double rInner = r*0.8;
		
		Graphics2D gCentered = (Graphics2D) g.create();
		gCentered.translate(c.x, c.y);

		double acAngle = 0d;

		// The wheel colour tells tropical from sidereal zodiac, depending on the configured
		// ayanamsa.
		Color zodiacColor = settings.radixSettings.ayanamsa.equals(Ayanamsa.TROPICAL) ? RadixSettings.tropicalZodiacColor : RadixSettings.siderealZodiacColor;
		drawHoroscopeCircle(g, c, rOuter, rInner, acAngle, zodiacColor);
		drawHoroscopeSigns(g,c, rOuter, rInner, acAngle);
		drawGroupPlanets(g,c, rOuter, rInner, acAngle);
	}
	
	
	/**
	 * Builds a planet-to-angle map, ordered by the TreeMap's key order. It starts from each
	 * display planet's relocated angle. For each conjunction group of two or more planets, every
	 * member then gets the midpoint between the first and last planet's relocated positions. For
	 * example, a first planet at 350 with a signed angle of 20 to the last gives 350 + 10 = 360,
	 * passed to the Zodiac constructor. Groups where either end has no relocated zodiac keep the
	 * individual angles.
	 */
	protected Map<Planet, Double> calculateRadixCollapseConjunctionRelocatorMap(RadixChartCalculator radixChartCalculator, PlanetRelocator radixPlanetRelocator, List<ConjunctionGroup> conjunctionGroupList) {
		final Map<Planet, Double> planetZodiacAngle = new TreeMap<>();

		List<PerspectivePlanet> planets = radixChartCalculator.getRadixScript().getDisplayPlanets();
		for (PerspectivePlanet pPlanet : planets) {
			planetZodiacAngle.put(pPlanet.planet, radixPlanetRelocator.getRelocatedZodiac(pPlanet.planet).zodiacAngle);
		}

		for (ConjunctionGroup conjunctionGroup : conjunctionGroupList) {
			if (conjunctionGroup.planetList.size() > 1) {
				Zodiac zFirst = radixPlanetRelocator.getRelocatedZodiac(conjunctionGroup.pFirst);
				Zodiac zLast = radixPlanetRelocator.getRelocatedZodiac(conjunctionGroup.pLast);
				if (zFirst != null && zLast != null) {						
					Angle angle = zFirst.angleTo(zLast);
					double midAngle = zFirst.zodiacAngle + angle.signedAngle/2d;
					Zodiac zodiac = new Zodiac(midAngle);
					for (Planet planet : conjunctionGroup.planetList) {				
						planetZodiacAngle.put(planet, zodiac.zodiacAngle);
					}
				}
			}
		}
		

		return planetZodiacAngle;
	}

	
	/**
	 * Colour, transform and stroke are saved and restored, so callers see the graphics context
	 * unchanged.
	 */
	private void drawHoroscopeCircle(Graphics2D g, Point c, double rOuter, double rInner, double acAngle, Color zodiacColor) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		Stroke oldStroke = g.getStroke();

		g.setColor(zodiacColor);
		
		/* draw circles */
		drawCircle(g, c, rOuter, OUTER_CIRCLE_STROKE);
		// The circles are drawn with the absolute centre before the translate below, while the
		// ticks are drawn around the translated origin.
		drawCircle(g, c, rInner, INNER_CIRCLE_STROKE);

		/* draw markers */
		g.setStroke(MARKER_CIRCLE_STROKE);
		
		g.translate(c.x, c.y);
		g.rotate((180d - acAngle) * RADIAN_PER_ANGLE);
		
		// Each pass draws one tick along the rotated x-axis, then turns the context by one degree.
		// Ticks at multiples of 30 span the whole ring and mark sign boundaries. Multiples of 10
		// reach 10 percent inward from both edges, multiples of 5 reach 7 percent, and all others
		// 4 percent. With r 222.75, dr is 221.25 - 178.7 = 42.55, so a 10-degree tick is about 4.3
		// pixels long.
		for (int i = 0; i < 360; i++) {
			double rMax = rOuter-1.5;
			double rMin = rInner+0.5;
			double dr = rMax - rMin;
			if (i%30 == 0) {
				drawLine(g, rMin, 0, rMax, 0);
			} else if (i%10 == 0) {
				drawLine(g, rMin, 0, rMin+dr*0.100, 0);
				drawLine(g, rMax, 0, rMax-dr*0.100, 0);
			} else if (i%5 == 0) {
				drawLine(g, rMin, 0, rMin+dr*0.07, 0);
				drawLine(g, rMax, 0, rMax-dr*0.07, 0);
			} else {
				drawLine(g, rMin, 0, rMin+dr*0.04, 0);
				drawLine(g, rMax, 0, rMax-dr*0.04, 0);
			}
			g.rotate(RADIAN_PER_ANGLE);
		}

		g.setTransform(oldTransform);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}
	
	private void drawHoroscopeSigns(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		
		g.translate(c.x, c.y);

		for (Sign sign : Sign.values()) {
			// Each sign sits at 30 degrees times its ordinal, so the twelve signs cover the full
			// circle.
			double signAngle = acAngle + 30*sign.ordinal();
			
			double scale = 3d;
			double translate = (rOuter+rInner)/2d;

			AffineTransform signOldTransform = g.getTransform();
			// The glyph is then pushed out to the middle of the ring between the two circles,
			// turned a quarter turn and scaled by 3.
			g.rotate((180d-signAngle)*RADIAN_PER_ANGLE - 0.2617993877991494);
			g.translate(translate, 0);			
			g.rotate(Math.PI/2);
			g.scale(scale, scale);
			g.setColor(StyleSettings.getColor(sign));
			drawSign.drawSign(g, sign);
			g.setTransform(signOldTransform);
			g.setColor(oldColor);
		}
		
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}
	
	private void drawGroupPlanets(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		
		g.translate(c.x, c.y);
		
		// A fresh copy is used, since each layer pass replaces it with the entries it could not
		// place.
		List<GroupPlanetDataEntry> planetList = new ArrayList<>();
		if (showPlanet != null) {
			planetList.addAll(this.planetDataList);
		} else {
			if (showInnerPlanets) {
				planetList.addAll(this.innerPlanetDataList);
			} else {
				planetList.addAll(this.outerPlanetDataList);
			}
		}
		
		// The first layer sits at 0.9 of the inner radius and each following one 0.05 closer to
		// the centre, down to 0.40, after which all further layers share that radius. The 0.401
		// bound absorbs floating-point error in the repeated subtraction. The loop ends because
		// the first entry of any pass always finds an empty occupancy table and is drawn.
		double factor = 0.9;
		while (!planetList.isEmpty()) {
			planetList = drawPlanetsLayer(g, c, rOuter, rInner, acAngle, rInner*factor, planetList);
			if (factor > 0.401) {
				factor -= 0.05;
			}
		}
		
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}
	
	/**
	 * Draws the entries whose degree range is still free at radius rDepth and returns the rest for
	 * the next, deeper layer.
	 */
	private List<GroupPlanetDataEntry> drawPlanetsLayer(Graphics2D gCentered, Point c, double rOuter, double rInner, double acAngle, double rDepth, List<GroupPlanetDataEntry> planetList) {
		Color oldColor = gCentered.getColor();

		Settings settings = LiveHoroscope.getInstance().getSettingsDocument().get();
		switch (settings.orbisSettings.getOrbisLevel()) {
		case WIDE:
			this.aspectOrbis = 8.0;
			this.aspectSextileOrbis = 6.0;
			break;
		case MEDIUM:
			this.aspectOrbis = 6.0;
			this.aspectSextileOrbis = 4.0;
			break;
		case NARROW:
			this.aspectOrbis = 4.0;
			this.aspectSextileOrbis = 2.0;
			break;
		default:
			break;
		}

		// Each symbol reserves planetArc whole degrees starting at the floor of its angle,
		// wrapping at 360. A planet at 123.7 takes 123 to 126, so one at 125.2 or at 121.5
		// overlaps and is deferred. One at 358 takes 358, 359, 0 and 1.
		int planetArc = 4;
		int[] drawn = new int[360];
		List<GroupPlanetDataEntry> notDrawn = new ArrayList<>();
		
		for (GroupPlanetDataEntry entry: planetList) {
			Color color = entry.color;
			Planet planet = entry.planet;
			Zodiac zodiac = entry.zodiac;
			double drawPlanetAngle = acAngle + zodiac.zodiacAngle;
			
			double scale = 1.25d;
			if (planet == Planet.SUN || planet == Planet.MOON) {
				scale = 1.5d;
			}

			double translate = rDepth;

			/* If some part of angle is drawn draw in next row */
			int degree = (int)zodiac.zodiacAngle;
			int min = 0;
			for (int i = 0; i < planetArc; i++) {
				if (drawn[(degree+i)%360] > min) {
					min = drawn[(degree+i)%360];
				}
			}
			if (min > 0) {
				notDrawn.add(entry);
			} else {
				for (int i = 0; i < planetArc; i++) {
					drawn[(degree+i)%360] = min+1;
				} 

				/* draw planet symbol */
				AffineTransform planetOldTransform = gCentered.getTransform();

				gCentered.rotate((180d-drawPlanetAngle)*RADIAN_PER_ANGLE);
				gCentered.translate(translate, 0);
				// With center gravity the symbol is turned to face the centre. Otherwise adding pi
				// plus the angle cancels the earlier rotation of 180 minus the angle, since the
				// two sum to a full turn, so the symbol stays upright on screen.
				if (settings.styleSettings.centerGravity) {
					gCentered.rotate(Math.PI/2);
				} else {
					gCentered.rotate(Math.PI + drawPlanetAngle*RADIAN_PER_ANGLE);
				}
				gCentered.scale(scale, scale);
				gCentered.setColor(color);
				drawPlanet.drawPlanet(gCentered, planet);
				gCentered.setTransform(planetOldTransform);
				
				
				// Aspects are only drawn in the single-planet view, and only from entries placed
				// in this layer, each checked against every member's position.
				if (showPlanet != null) {

					Zodiac startZodiac = Zodiac.of(360.0 - acAngle);		
					this.drawHoroscopeRelocationLine.setColor(entry.color);
					// A short radial marker in the member's colour runs from the inner circle to
					// 0.97 of it at the member's position.
					this.drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, rInner, zodiac, rInner*0.97, zodiac);
					
					for(GroupPlanetDataEntry aspectEntry : this.planetDataList) {			
						Zodiac zAspect = aspectEntry.zodiac;		
						Angle aspectAngle= zodiac.angleTo(zAspect);
						
						// A signed angle of zero, as between equal positions, never produces a
						// line.
						if (aspectAngle.signedAngle > 0) {
							AspectKind aspectKind = AspectKind.getClosestAspect(aspectAngle.signedAngle, AspectPriority.MAJOR_ASPECT, aspectOrbis);
							// A sextile found with the general orb is looked up again with the
							// tighter sextile orb. Under WIDE, an angle 7 degrees from 60 passes
							// the orb of 8, but it is drawn only if the second lookup with orb 6
							// still returns an aspect.
							if (AspectKind.SEXTILE.equals(aspectKind)) {
								aspectKind = AspectKind.getClosestAspect(aspectAngle.signedAngle, AspectPriority.MAJOR_ASPECT, aspectSextileOrbis);
							}
							if (aspectKind != null) {
								this.drawHoroscopeRelocationLine.setColor(OrbisSettings.getAspectColor(aspectKind));
								this.drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, rInner*0.8, zodiac, rInner*0.8, zAspect);
							}
						}
					}
				}
			}
		}
		gCentered.setColor(oldColor);
		return notDrawn;
	}

	/**
	 * The radius is truncated to whole pixels, so r 222.75 gives a circle of radius 222. A null
	 * stroke leaves the current one in place.
	 */
	private void drawCircle(Graphics2D g, Point c, double r, Stroke stroke) {
		int dx = (int) r;
		int dy = (int) r;

		Stroke oldStroke = null;		
		if (stroke != null) {
			oldStroke = g.getStroke();
			g.setStroke(stroke);
		}
		
		Ellipse2D.Double circle = new Ellipse2D.Double(c.x - dx, c.y - dy, 2 * dx, 2 * dy);
		g.draw(circle);
		
		if (stroke != null) {
			g.setStroke(oldStroke);
		}
	}

	/**
	 * Coordinates are in the current transform, so the markers can pass y 0 and get lines along
	 * the rotated axis.
	 */
	private void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
		Path2D path = new GeneralPath();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		g.draw(path);
	}


	/**
	 * Reads groupDataModel without a null check, so setGroupData must have been called first. The
	 * title is centred on centerX, and its top sits at y 10 because the minimum y of the text
	 * bounds is subtracted from the baseline.
	 */
	public void printRadixData(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();
		
		double dy = 10d;

		/* Name */
		String nameText = "Gruppe Horoskop";
		g2.setFont(nameFont);
		Rectangle2D textBounds = nameFont.getStringBounds(nameText, g2.getFontRenderContext());
		g2.drawString(nameText, (float)(centerX-textBounds.getCenterX()), (float)(dy-textBounds.getMinY()));
		dy += textBounds.getHeight()*1.25;

		/* Names of the group members */
		g2.setFont(natiFont);
		Rectangle2D natiBounds = natiFont.getStringBounds("Gruppe Horoskop", g2.getFontRenderContext());

		// A mutable counter is needed because the lambda cannot update a local int. Since
		// incrementAndGet starts at 1, the first member is one line below dy0. Line height comes
		// from natiFont bounds, while the names are drawn in timeFont.
		AtomicInteger i= new AtomicInteger();
		double dy0 = dy;
		groupDataModel.forEach(gde -> {
			double y = dy0 + i.incrementAndGet()*natiBounds.getHeight()*1.0;
			
			/* One line per member, selected member in black */
			g2.setFont(timeFont);
			// Names are indented by the point size of the font the context had on entry.
			double x = oldFont.getSize() * 1.0;
			
			if (groupDataModel.isSelected(gde)) {
				g2.setColor(Color.BLACK);
			} else {
				g2.setColor(gde.color);
			}
			g2.drawString(gde.radixData.getName(), (float)x, (float)y);
		});
		
		g2.setFont(oldFont);
	}


	/**
	 * With dy 0, the credit text's top edge sits at the top of the given graphics area.
	 */
	public void printCredit(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();

		double dy = 0d;
		
		/* Logo */
		Color oldColor = g2.getColor();
		g2.setColor(this.creditColor);		
		String logoText = "Created by Live Horoscope v. 2.0 [#424]";
		g2.setFont(creditFont);
		Rectangle2D textBounds = creditFont.getStringBounds(logoText, g2.getFontRenderContext());
		g2.drawString(logoText, (float)(centerX-textBounds.getCenterX()), (float)(dy-textBounds.getMinY()));
		dy += textBounds.getHeight()*1.25;
		
		g2.setFont(oldFont);
		g2.setColor(oldColor);
	}

	/**
	 * Fonts are created once, on the first print call, and the credit colour is set once
	 * independently of them.
	 */
	private void initFont() {
		if (nameFont == null) {
			nameFont = new Font("SansSerif", Font.BOLD, 18);
			timeFont = new Font("SansSerif", Font.PLAIN, 14);
			creditFont = new Font("SansSerif", Font.ITALIC, 10);
			natiFont = new Font("SansSerif", Font.BOLD, 10);
		}
		if (creditColor == null) {
			creditColor = Color.GRAY;	
		}
	}


	/**
	 * Messages from this drawer are always reported as enabled.
	 */
	@Override
	public boolean messageEnabled() {
		return true;
	}


}
