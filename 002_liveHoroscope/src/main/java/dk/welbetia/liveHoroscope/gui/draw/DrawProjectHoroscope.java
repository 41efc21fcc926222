/*
 * Renders a combined project chart. The wheel is turned so the base chart's ascendant sits on the
 * left. The base chart's planets go on an outer ring and each member's planets go on inner rings,
 * with aspect lines drawn between them. drawHoroscope recomputes every position through the
 * calculator on each call and stores the results in the position maps and radius fields. It then
 * draws the circle, signs, sign borders, houses, planets and aspects, in that order.
 * showPlanetAspects fills the aspect list from the positions of the previous draw, so new aspects
 * appear on the next repaint. printRadixData and printCredit add the title and credit text in
 * separate calls.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaMethod;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.project.Index;
import dk.welbetia.liveHoroscope.astro.model.project.IndexPlanet;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectAspect;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectConfig;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectMember;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectModel;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeCircle;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeOuterSigns;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DrawProjectHoroscope implements MessageLinePrinter {
	
	private SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();

	/**
	 * Pixel size of the chart; drawHoroscope derives both center coordinates and the radius from
	 * WIDTH alone, so the wheel is square.
	 */
	public static int WIDTH = 450;
	public static int HEIGHT = 450;

	/**
	 * Degree-to-radian factor, e.g. 90 degrees times this gives π/2.
	 */
	public static final double RADIAN_PER_ANGLE = Math.PI / 180.0;

	private DrawHoroscopeCircle drawHoroscopeCircle = new DrawHoroscopeCircle();
	private DrawHoroscopeOuterSigns drawHoroscopeOuterSigns = new DrawHoroscopeOuterSigns();

	private DrawSign drawSign = new DrawSign();
	private DrawPlanet baseDrawPlanet = new DrawPlanet();
	private DrawPlanet memberDrawPlanet = new DrawPlanet();
	
	/**
	 * Configured with the relocation stroke; drawAspectLine, configured with the project aspect
	 * stroke, is the one drawAspectList uses.
	 */
	private DrawHoroscopeAspectLine drawHoroscopeRelocationLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine drawAspectLine = new DrawHoroscopeAspectLine();
	
	private Color creditColor;
	private Font nameFont;
	private Font creditFont;
	private Font natiFont;


	/**
	 * Copies of the configured base and member planet choices, taken once at construction;
	 * drawHoroscope itself iterates the config directly on every call.
	 */
	private Set<Planet> basePlanets = EnumSet.noneOf(Planet.class);
	private Set<Planet> memberPlanets = EnumSet.noneOf(Planet.class);


	private final ProjectModel projectModel;
	private final ProjectConfig projectConfig;
	/**
	 * Reread from projectConfig at the start of every draw.
	 */
	private Ayanamsa ayanamsa;
	private final Centricity centricity = Centricity.GEOCENTRIC;
	private final HouseSystem houseSystem = HouseSystem.PLACIDUS;
	
	// H1 position
	private Zodiac startZodiac;
	
	/**
	 * Position caches rebuilt by every drawHoroscope call; TreeMap keys iterate in enum order,
	 * which fixes the order in which planets are drawn and assigned to rings.
	 */
	private final Map<House, Zodiac>					housePositionMap = new TreeMap<>();
	private final Map<Planet, Zodiac> 					basePositionMap = new TreeMap<>();
	/**
	 * One planet map per member, in projectModel.forEach order; the list index is the member index
	 * used by getMember, Index.memberIndex and getPlanetMap.
	 */
	private final List<Map<Planet, Zodiac>>				memberPositionMapList = new ArrayList<>();
	/**
	 * Ring radius of the base planets, set in drawBasePlanets and reused for aspect line
	 * endpoints.
	 */
	private double rBase;
	/**
	 * Radius per planet, shared by all members, so e.g. every member's Moon sits on the same ring
	 * and differs only by angle.
	 */
	private Map<Planet, Double>							rMemberMap = new HashMap<>();
	
	
	/**
	 * Aspects found by the last showPlanetAspects call; cleared by clearAspects or by the next
	 * search.
	 */
	private final List<ProjectAspect> 				aspectList = new ArrayList<>();
	
	
	public DrawProjectHoroscope(ProjectModel projectModel, ProjectConfig projectConfig) {
		this.projectModel = projectModel;
		this.projectConfig = projectConfig;
		
		projectConfig.forEachBasePlanet(p -> {
			basePlanets.add(p);
		});
		projectConfig.forEachMemberPlanet(p -> {
			memberPlanets.add(p);
		});
	
		drawSign.setScale(2.0, 1.0);
		baseDrawPlanet.setScale(1.5, 1.5);
		memberDrawPlanet.setScale(1.0, 1.0);
		
		drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
		drawAspectLine.setStroke(OrbisSettings.getProjectAspectStroke());
	}

	public void clearAspects() {
		aspectList.clear();
	}
	
	/**
	 * Compares planet1 of each member with every planet of every other member, and optionally with
	 * the base chart, using orbis as the allowed deviation. It works on positions from the
	 * previous drawHoroscope call, so before any draw the member list is empty and nothing is
	 * found. A member lacking planet1 throws a RuntimeException.
	 */
	public void showPlanetAspects(Planet planet1, double orbis, boolean toProject) {
		aspectList.clear();
		for (int index1 = 0; index1 < memberPositionMapList.size(); index1++) {
			IndexPlanet ip1 = IndexPlanet.of(Index.memberIndex(index1), planet1);
			Zodiac zodiac1 = memberPositionMapList.get(index1).get(planet1);
			if (zodiac1 == null) {
				throw new RuntimeException(String.format("memberPositionMapList[%d](%s) = null", index1, planet1));
			}
			
			for (int index2 = 0; index2 < memberPositionMapList.size(); index2++) {
				if (index2 == index1) {		// ignore same index
					continue;
				}
				for (Planet planet2 : memberPositionMapList.get(index2).keySet()) {
					// The same planet between two members is compared only from the higher index
					// side, so members 0 and 1 yield one Sun-Sun aspect instead of two. Pairs of
					// different planets do not repeat, because planet1 stays fixed on the first
					// side.
					if (planet2 == planet1 && index2 > index1) {
						continue;
					}
					IndexPlanet ip2 = IndexPlanet.of(Index.memberIndex(index2), planet2);
					Zodiac zodiac2 = memberPositionMapList.get(index2).get(planet2);
					if (zodiac2 == null) {
						throw new RuntimeException(String.format("memberPositionMapList[%d](%s) = null", index2, planet2));
					}
					
					// Signed angle from planet1 to planet2; ak stays null when no allowed aspect
					// kind matches within orbis.
					double angle = zodiac1.angleTo(zodiac2).signedAngle;
					// A fresh set is built for each pair, so removing the opposition here leaves
					// the configured rules untouched.
					Set<AspectKind> aspects = getGuiAspectKinds();
					aspects.remove(AspectKind.OPPOSITION);
					AspectKind ak = AspectKind.getClosestAspect(angle, aspects, orbis);
					if (ak != null) {
						// Stored with the compared planet first and planet1 second.
						aspectList.add(ProjectAspect.of(ip2, ip1, ak));
					}
				}
			}
			
			// Base planets carry the project index, which getRadius and getPlanetMap resolve to
			// rBase and basePositionMap.
			if (toProject) {
				for (Planet planet2 : basePositionMap.keySet()) {
					IndexPlanet ip2 = IndexPlanet.of(Index.projectIndex(), planet2);
					Zodiac zodiac2 = basePositionMap.get(planet2);
					if (zodiac2 == null) {
						throw new RuntimeException(String.format("basePositionMap(%s) = null", planet2));
					}
					
					double angle = zodiac1.angleTo(zodiac2).signedAngle;
					Set<AspectKind> aspects = getGuiAspectKinds();
					aspects.remove(AspectKind.OPPOSITION);
					AspectKind ak = AspectKind.getClosestAspect(angle, aspects, orbis);
					if (ak != null) {
						aspectList.add(ProjectAspect.of(ip2, ip1, ak));
					}
				}
			}
		}	
	}
	
	/**
	 * Union of the aspect kinds of all aspect rules in the main horoscope's person config,
	 * collected into a new EnumSet on each call, so callers may modify the result.
	 */
	private Set<AspectKind> getGuiAspectKinds() {
		Set<AspectKind> aspects = EnumSet.noneOf(AspectKind.class);
		List<AspectRule> aspectRules = ((HoroscopeConfig)LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent()).getPersonConfig().getAspectRules();
		aspectRules.forEach(ar -> {
			aspects.addAll(ar.getAspectKinds());
		});

		return aspects;
	}
	
	/**
	 * Order matters here. Positions are computed before any drawing, and drawMemberPlanets runs
	 * before drawAspectList because it fills rMemberMap, which the aspect endpoints read.
	 */
	public void drawHoroscope(java.awt.Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, 
				RenderingHints.VALUE_RENDER_QUALITY);
		
		// With WIDTH 450, r = 0.99 × 225 = 222.75 and rInner = 178.2; the sign band lies between
		// the two radii.
		final double r = 0.99 * (double) WIDTH / 2.0;
		final Point c = new Point(WIDTH / 2, WIDTH / 2);		// center is the midpoint of horoscope
		double rOuter = r;
		double rInner = 0.8 * r;

		// All drawing below uses coordinates relative to the wheel center.
		Graphics2D gCentered = (Graphics2D) g.create();
		gCentered.translate(c.x, c.y);

		ayanamsa = projectConfig.getAyanamsa();
		// Without a base chart, the wheel starts at zodiac 0 and acAngle stays 0.
		startZodiac = Zodiac.of(0.0);
		double acAngle = 0.0;
		
		housePositionMap.clear();
		basePositionMap.clear();
		if (projectModel.getBase().isPresent()) {
			RadixData radixData = projectModel.getBase().get().getRadixData();
			JulianDay jd = JulianDay.of(radixData.getAstroPlaceTime().getAzdt().getInstant());
			GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
			
			Map<Axis, Zodiac> axisMap = calculator.calculateAxisMap(ayanamsa, jd, geoLocation);
			startZodiac = axisMap.get(Axis.AC);
			acAngle = startZodiac.zodiacAngle;

			housePositionMap.putAll(calculator.calculateHouseMap(ayanamsa, houseSystem, jd, geoLocation));

			
			// Special points are derived rather than fetched: axes come from the axis map, lots
			// from AC, Sun and Moon, and south nodes are the north node plus 180 degrees.
			projectConfig.forEachBasePlanet(p -> {
				if (p == Planet.AC) {
					basePositionMap.put(p, axisMap.get(Axis.AC));
				} else if (p == Planet.MC) {
					basePositionMap.put(p, axisMap.get(Axis.MC));

				} else if (p == Planet.PARS_FORTUNA) {
					// Reads Sun and Moon from positions already put by earlier iterations, so they
					// have to precede this entry in the base planet order.
					Zodiac acZodiac = axisMap.get(Axis.AC);
					Zodiac sunZodiac = basePositionMap.get(Planet.SUN);
					Zodiac moonZodiac = basePositionMap.get(Planet.MOON);
					Zodiac z = ParsFortunaMethod.PTOLOMAIUS.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac);
					basePositionMap.put(p, z);
				} else if (p == Planet.PARS_FUTURA) {
					Zodiac acZodiac = axisMap.get(Axis.AC);
					Zodiac sunZodiac = basePositionMap.get(Planet.SUN);
					Zodiac moonZodiac = basePositionMap.get(Planet.MOON);
					Zodiac z = ParsFortunaMethod.MANILIUS.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac);
					basePositionMap.put(p, z);
				} else if (p == Planet.CONFIGURABLE_PARS_FORTUNA) {
					Zodiac acZodiac = axisMap.get(Axis.AC);
					Zodiac sunZodiac = basePositionMap.get(Planet.SUN);
					Zodiac moonZodiac = basePositionMap.get(Planet.MOON);
					Zodiac z = projectConfig.getParsFortunaMethod().calculateParsFortuna(acZodiac, sunZodiac, moonZodiac);
					basePositionMap.put(p, z);
				} else if (p == Planet.MEAN_SOUTH_NODE) {
					Planet pn = Planet.MEAN_NORTH_NODE;
					Zodiac zn = calculator.calculatePlanet(pn, jd, centricity, ayanamsa);
					basePositionMap.put(p, zn.plusAngle(180.0));
				} else if (p == Planet.TRUE_SOUTH_NODE) {
					Planet pn = Planet.TRUE_NORTH_NODE;
					Zodiac zn = calculator.calculatePlanet(pn, jd, centricity, ayanamsa);
					basePositionMap.put(p, zn.plusAngle(180.0));
				} else if (p == Planet.NORTH_NODE) {
					// The generic node is replaced by the node method's concrete north node, so
					// the map key is that planet, not NORTH_NODE.
					p = projectConfig.getNodeMethod().getNorthNode();
					basePositionMap.put(p, calculator.calculatePlanet(p, jd, centricity, ayanamsa));
				} else if (p == Planet.SOUTH_NODE) {
					Planet pn = projectConfig.getNodeMethod().getNorthNode();
					Zodiac zn = calculator.calculatePlanet(pn, jd, centricity, ayanamsa);
					// Position is the north node plus 180 degrees, stored under the node method's
					// concrete south node rather than SOUTH_NODE.
					p = projectConfig.getNodeMethod().getSouthNode();
					basePositionMap.put(p, zn.plusAngle(180.0));
				} else {
					basePositionMap.put(p, calculator.calculatePlanet(p, jd, centricity, ayanamsa));
				}
			});
			// AC and MC are always added, whether configured or not, so the map is never empty
			// when a base chart exists.
			basePositionMap.put(Planet.AC, axisMap.get(Axis.AC));
			basePositionMap.put(Planet.MC, axisMap.get(Axis.MC));
		}
				
		memberPositionMapList.clear();
		projectModel.forEach(member -> {
			// The axis map is filled lazily, at most once per member, and only when an axis or lot
			// needs it.
			Map<Axis, Zodiac> axisMap = new TreeMap<>();
			Map<Planet, Zodiac> map = new TreeMap<>();
			RadixData radixData = member.getRadixData();
			JulianDay jd = JulianDay.of(radixData.getAstroPlaceTime().getAzdt().getInstant());
			GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
			
			projectConfig.forEachMemberPlanet(p -> {
				if (p.isAxis()) {
					if (axisMap.isEmpty()) {
						axisMap.putAll(calculator.calculateAxisMap(ayanamsa, jd, geoLocation));
					}
					if (p == Planet.AC) {
						map.put(p, axisMap.get(Axis.AC));
					} else if (p == Planet.MC) {
						map.put(p, axisMap.get(Axis.MC));
					}

				} else if (p == Planet.PARS_FORTUNA) {
					if (axisMap.isEmpty()) {
						axisMap.putAll(calculator.calculateAxisMap(ayanamsa, jd, geoLocation));
					}
					Zodiac acZodiac = axisMap.get(Axis.AC);
					// Unlike the base chart, these two lots compute Sun and Moon directly and do
					// not depend on planet order; the configurable lot below does read them from
					// the map.
					Zodiac sunZodiac = calculator.calculatePlanet(Planet.SUN, jd, centricity, ayanamsa);
					Zodiac moonZodiac = calculator.calculatePlanet(Planet.MOON, jd, centricity, ayanamsa);
					Zodiac z = ParsFortunaMethod.PTOLOMAIUS.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac);
					map.put(p, z);
				} else if (p == Planet.PARS_FUTURA) {
					if (axisMap.isEmpty()) {
						axisMap.putAll(calculator.calculateAxisMap(ayanamsa, jd, geoLocation));
					}
					Zodiac acZodiac = axisMap.get(Axis.AC);
					Zodiac sunZodiac = calculator.calculatePlanet(Planet.SUN, jd, centricity, ayanamsa);
					Zodiac moonZodiac = calculator.calculatePlanet(Planet.MOON, jd, centricity, ayanamsa);
					Zodiac z = ParsFortunaMethod.MANILIUS.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac);
					map.put(p, z);
				} else if (p == Planet.CONFIGURABLE_PARS_FORTUNA) {
					if (axisMap.isEmpty()) {
						axisMap.putAll(calculator.calculateAxisMap(ayanamsa, jd, geoLocation));
					}
					Zodiac acZodiac = axisMap.get(Axis.AC);
					Zodiac sunZodiac = map.get(Planet.SUN);
					Zodiac moonZodiac = map.get(Planet.MOON);
					Zodiac z = projectConfig.getParsFortunaMethod().calculateParsFortuna(acZodiac, sunZodiac, moonZodiac);
					map.put(p, z);
				} else if (p == Planet.MEAN_SOUTH_NODE) {
					Planet pn = Planet.MEAN_NORTH_NODE;
					Zodiac zn = calculator.calculatePlanet(pn, jd, centricity, ayanamsa);
					map.put(p, zn.plusAngle(180.0));
				} else if (p == Planet.TRUE_SOUTH_NODE) {
					Planet pn = Planet.TRUE_NORTH_NODE;
					Zodiac zn = calculator.calculatePlanet(pn, jd, centricity, ayanamsa);
					map.put(p, zn.plusAngle(180.0));
				} else if (p == Planet.NORTH_NODE) {
					p = projectConfig.getNodeMethod().getNorthNode();
					map.put(p, calculator.calculatePlanet(p, jd, centricity, ayanamsa));
				} else if (p == Planet.SOUTH_NODE) {
					Planet pn = projectConfig.getNodeMethod().getNorthNode();
					Zodiac zn = calculator.calculatePlanet(pn, jd, centricity, ayanamsa);
					p = projectConfig.getNodeMethod().getSouthNode();
					map.put(p, zn.plusAngle(180.0));
				} else {
					map.put(p, calculator.calculatePlanet(p, jd, centricity, ayanamsa));
				}
			});			
			memberPositionMapList.add(map);
		});
		
		drawHoroscopeCircle.drawHoroscopeCircle(gCentered, rInner, rOuter, startZodiac);
		drawHoroscopeOuterSigns.drawHoroscopeSigns(gCentered, rOuter, rInner, startZodiac);
		drawHoroscopeSignBorders(gCentered, c, rOuter, rInner, acAngle);

		// Houses and base planets are drawn only when a base chart exists; housePositionMap is
		// empty otherwise.
		if (!basePositionMap.isEmpty()) {
		
			drawHoroscopeHouses(gCentered, c, rOuter, rInner, acAngle);

			drawBasePlanets(gCentered, c, rOuter, rInner, acAngle);
		}

		drawMemberPlanets(gCentered, c, rOuter, rInner, acAngle);

		drawAspectList(gCentered, c, rOuter, rInner, acAngle);
	}

	/**
	 * Each sign border is a dashed diameter, so signs with ordinal 0 to 5 draw all twelve borders,
	 * and the loop returns at the seventh sign.
	 */
	private void drawHoroscopeSignBorders(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		
		for (Sign sign : Sign.values()) {
			AffineTransform savedTransform = g.getTransform();
			
			if (sign.ordinal() > 5) {
				return;
			}

			final double signAngle = 30 * sign.ordinal();
			// Rotates the wheel so the AC falls at 180 degrees, on the left; y is negated because
			// screen y grows downward, which makes zodiac order run counterclockwise. Example: AC
			// 100, border 30 gives zAngle = 110 and x0 = rInner·cos110 ≈ -0.342·rInner.
			double zAngle = signAngle - acAngle + 180.0;
			double x0 = rInner * Math.cos(zAngle * RADIAN_PER_ANGLE);
			double y0 = -rInner * Math.sin(zAngle * RADIAN_PER_ANGLE);
			
			Stroke oldStroke = g.getStroke();
			GeneralPath path = new GeneralPath();
			
			float penWidth;
			int color;
			int alpha;
			penWidth = 0.5f;
			color = (127);
			alpha = 191;
			
			g.setColor(new Color(color, color,color, alpha));
			float[] phase = {2.0f, 4.0f};		// dash pattern: on 2, off 4
			g.setStroke(new BasicStroke(penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, phase, 0));
			path.moveTo(x0, y0);
			path.lineTo(-x0, -y0);
			g.draw(path);
			g.setStroke(oldStroke);
			g.setTransform(savedTransform);
		}
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}


	/**
	 * Draws cusps 1 to 6 as full diameters through the center; the far end of each marks the
	 * opposite cusp 180 degrees away, so houses 7 to 12 need no lines of their own. Needs
	 * housePositionMap, so it runs only with a base chart.
	 */
	private void drawHoroscopeHouses(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		
		for (House house : House.values()) {
			AffineTransform savedTransform = g.getTransform();
			
			if (house.number > 6) {
				return;
			}

			double zAngle = housePositionMap.get(house).zodiacAngle - acAngle + 180.0;
			double x0 = rInner * Math.cos(zAngle * RADIAN_PER_ANGLE);
			double y0 = -rInner * Math.sin(zAngle * RADIAN_PER_ANGLE);
			
			Stroke oldStroke = g.getStroke();
			GeneralPath path = new GeneralPath();
			
			float penWidth;
			int color;
			int alpha;
			// Cusps 1 and 4, the AC-DC and IC-MC axes, get a thicker, darker line.
			if (house.number == 1 || house.number == 4) {
				penWidth = 0.75f;
				color = (31);
				alpha = 191;
			} else {
				penWidth = 0.5f;
				color = (127);
				alpha = 191;
			}
			g.setColor(new Color(color, color,color, alpha));
			g.setStroke(new BasicStroke(penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			path.moveTo(x0, y0);
			path.lineTo(-x0, -y0);
			g.draw(path);
			g.setStroke(oldStroke);
			g.setTransform(savedTransform);
			
		}
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}

	private void drawBasePlanets(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		g.setColor(projectModel.getBase().get().getColor());

		// Base ring 10 pixels inside the sign band: with rInner 178.2, rBase = 168.2.
		rBase = rInner - 10.0;
		basePositionMap.forEach((p, z) -> {
			// Example: AC 100, planet 190 gives zAngle = 270, so x = 0 and y = rBase, directly
			// below the center.
			final double zAngle = z.zodiacAngle - acAngle + 180.0;
			final double x = rBase * Math.cos(zAngle * RADIAN_PER_ANGLE);
			final double y = -rBase * Math.sin(zAngle * RADIAN_PER_ANGLE);
			baseDrawPlanet.drawPlanet(g, p, x, y);
		});
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}

	private void drawMemberPlanets(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();

		int planetCount = projectConfig.memberPlanetCount();					
		// Member rings are spread between half and 90 percent of rInner.
		double rMin = 0.5 * rInner;
		double rMax = 0.9 * rInner;

		rMemberMap.clear();
		for (int index = 0; index < memberPositionMapList.size(); index++) {
			g.setColor(projectModel.getMember(index).getColor());
			Map<Planet, Zodiac> map = memberPositionMapList.get(index);

			// AtomicInteger serves as a mutable counter that the lambda can update.
			final AtomicInteger planetIndex = new AtomicInteger();
			map.forEach((p, z) -> {
				double zAngle = z.zodiacAngle - acAngle + 180.0;
				if (!rMemberMap.containsKey(p)) {
					// The first member holding a planet fixes that planet's radius from its
					// position in its own map. Example: rInner 178.2, 10 member planets, fourth
					// entry (index 3) gives 89.1 + 3 × 71.28 / 10 ≈ 110.5.
					rMemberMap.put(p, rMin + planetIndex.get() * (rMax - rMin) / planetCount);
				}
				final double rMember = rMemberMap.get(p);
				final double x = rMember * Math.cos(zAngle * RADIAN_PER_ANGLE);
				final double y = -rMember * Math.sin(zAngle * RADIAN_PER_ANGLE);
				memberDrawPlanet.drawPlanet(g, p, x, y);
				planetIndex.incrementAndGet();
			});
		}
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}

	/**
	 * Endpoints come from the positions and radii of the last draw; startZodiac is passed as the
	 * rotation reference so the lines match the wheel.
	 */
	private void drawAspectList(Graphics2D gCentered, Point c, double rOuter, double rInner, double acAngle) {
		for (ProjectAspect pa : aspectList) {
			IndexPlanet ip1 = pa.getPlanet1();
			final double r1 = getRadius(ip1);
			final Zodiac z1 = getPlanetMap(ip1).get(ip1.getPlanet());
			IndexPlanet ip2 = pa.getPlanet2();
			final double r2 = getRadius(ip2);
			final Zodiac z2 = getPlanetMap(ip2).get(ip2.getPlanet());
			
			drawAspectLine.setColor(OrbisSettings.getAspectColor(pa.getAspectKind()));
			drawAspectLine.drawHoroscopeAspectLine(gCentered, startZodiac, r1, z1, r2, z2);
		}
	}
	
	/**
	 * A project index maps to the base ring, and a member index maps to the ring shared by that
	 * planet across all members.
	 */
	private double getRadius(IndexPlanet ip) {
		return ip.getIndex().isProject()
				? rBase
				: rMemberMap.get(ip.getPlanet());
	}
	
	private Map<Planet, Zodiac> getPlanetMap(IndexPlanet ip) {
		return ip.getIndex().isProject()
				? basePositionMap
				: memberPositionMapList.get(ip.getIndex().getMemberIndex());
	}
	
	/**
	 * Draws the title centered on centerX with its top 10 pixels below the origin. Subtracting
	 * getMinY, which is negative for text above the baseline, turns that top offset into a
	 * baseline.
	 */
	public void printRadixData(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();

		double dy = 10;
		String nameText = "Projekt Horoskop";
		g2.setFont(nameFont);
		Rectangle2D textBounds = nameFont.getStringBounds(nameText, g2.getFontRenderContext());
		g2.drawString(nameText, 
				(float) (centerX - textBounds.getCenterX()),
				(float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		g2.setFont(natiFont);

		g2.setFont(oldFont);
	}

	/**
	 * Uses the same centering as the title, with the text top at y = 0, drawn in gray italic.
	 */
	public void printCredit(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();

		double dy = 0;

		Color oldColor = g2.getColor();
		g2.setColor(creditColor);
		String logoText = "Created by Live Horoscope v. 2.0 [#477]";
		g2.setFont(creditFont);
		Rectangle2D textBounds = creditFont.getStringBounds(logoText, g2.getFontRenderContext());

		g2.drawString(logoText, 
				(float) (centerX - textBounds.getCenterX()),
				(float) (dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;
		g2.setFont(oldFont);
		g2.setColor(oldColor);
	}

	/**
	 * Fonts and color are created on first use; one null check on nameFont covers all three fonts
	 * because they are always set together.
	 */
	private void initFont() {
		if (nameFont == null) {
			nameFont = new Font ("SansSerif", Font.BOLD, 18);
			creditFont = new Font ("SansSerif", Font.ITALIC, 10);
			natiFont = new Font ("SansSerif", Font.BOLD, 10);
		}
		if (creditColor == null) {
			creditColor = Color.GRAY;
		}
	}

	/**
	 * Messages from this printer are always enabled.
	 */
	@Override
	public boolean messageEnabled() {
		return true;
	}
	
	
}
