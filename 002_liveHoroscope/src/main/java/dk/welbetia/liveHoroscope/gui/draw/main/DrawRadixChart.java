/*
 * Draws a radix horoscope wheel onto a Graphics2D and prints header and credit text for a printed
 * page. On every call drawHoroscope reads the current content of its two documents and works on a
 * copy of the graphics translated to the wheel centre. It then paints in layers: circle, signs,
 * optional constellations and houses, conjunction cartouches, aspect or ray lines according to the
 * aspect system, and finally planet glyphs with their degree text, so later layers sit on top. One
 * PerspectivePlanetRelocator per call supplies the display positions that every layer uses, and
 * the reusable drawer fields carry colour state from one use to the next. The print methods build
 * their fonts lazily through initFont.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Motion;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.ray.RayTriangleAspect;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawText;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeCircle;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeConstellations;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeHouses;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeSigns;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawConjunctionCartouche;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintPainter;
import dk.welbetia.liveHoroscope.gui.settings.HeliocentricSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.util.PerspectivePlanetRelocator;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * Acts both as the on-screen chart renderer and as a print painter, whose page size comes from the
 * static WIDTH and HEIGHT fields.
 */
public class DrawRadixChart implements MessageLinePrinter, HoroscopePrintPainter {

  /**
   * Both fields are static and mutable, so changing them affects every instance. WIDTH sets the
   * page width and all of the wheel geometry (centre and radius), while HEIGHT is used only for
   * the page height.
   */
  public static int       WIDTH         = 450;
  public static int       HEIGHT        = 450;
  public static final double RADIAN_PER_ANGLE = Math.PI / 180.0;

  private DrawHoroscopeCircle         drawHoroscopeCircle            = new DrawHoroscopeCircle();
  private DrawHoroscopeSigns          drawHoroscopeSigns             = new DrawHoroscopeSigns();
  private DrawHoroscopeConstellations drawHoroscopeConstellations    = new DrawHoroscopeConstellations();
  private DrawHoroscopeHouses         drawHoroscopeHouses            = new DrawHoroscopeHouses();
  /**
   * Four separate line drawers exist because each one keeps its own stroke, set once in the
   * constructor. Aspect colours are set per line at draw time, so sharing a drawer would mix
   * strokes between relocation, aspect, ray and dashed-aspect lines.
   */
  private DrawHoroscopeAspectLine     drawHoroscopeRelocationLine    = new DrawHoroscopeAspectLine();
  private DrawHoroscopeAspectLine     drawHoroscopeAspectLine        = new DrawHoroscopeAspectLine();
  private DrawHoroscopeAspectLine     drawHoroscopeRayAspectLine     = new DrawHoroscopeAspectLine();
  private DrawHoroscopeAspectLine     drawHoroscopeExtraAspectLine   = new DrawHoroscopeAspectLine();
  private DrawSign                    drawSign                       = new DrawSign();
  private DrawPlanet                  drawPlanet                     = new DrawPlanet();
  private DrawConjunctionCartouche    drawConjunctionGroup           = new DrawConjunctionCartouche();
  private DrawText                    drawRadixText;
  
  /**
   * Each pattern holds line breaks that drawPlanets splits into separate text rows. The direct
   * pattern gives two rows, and the three motion variants add a third row with a quoted marker:
   * 'R' or an arrow symbol.
   */
  private AngleFormatter              radixZodiacDirectFormatter     = new AngleFormatter ("zz\r\nmm");
  private AngleFormatter              radixZodiacRetroFormatter      = new AngleFormatter ("zz\r\nmm\r\n'R'");
  private AngleFormatter              radixZodiacGoingDirectFormatter = new AngleFormatter("zz\r\nmm\r\n'\u21AA'");
  private AngleFormatter              radixZodiacGoingRetroFormatter  = new AngleFormatter("zz\r\nmm\r\n'\u21A9'");

  
  private Color                       creditColor;
  private Font                        nameFont;
  private Font                        timeFont;
  private Font                        utcFont;
  private Font                        creditFont;
  
  /**
   * Both documents are read again at each draw or print, so the output always shows their current
   * content rather than a snapshot taken at construction.
   */
  private final Document<PresentationScript> presentationScriptDocument;
  private final Document<RadixChartCalculator> radixChartCalculatorDocument;

  /**
   * Sets the fixed styling once: the sign scale, the radix text font and colour, and the
   * relocation line colour and stroke. The aspect, ray and dashed-aspect drawers get only a stroke
   * here, because drawPlanetAspects, drawDashedPlanetAspects and drawRayTriangles set their
   * colours line by line.
   */
  public DrawRadixChart(final Document<PresentationScript> presentationScriptDocument, Document<RadixChartCalculator> radixChartCalculatorDocument) {
    this.radixChartCalculatorDocument = radixChartCalculatorDocument;
    this.presentationScriptDocument = presentationScriptDocument;
    drawSign.setScale(2.0, 1.0);
    drawRadixText = new DrawText(RadixSettings.radixTextFont, RadixSettings.radixTextColor);
    drawHoroscopeRelocationLine.setColor(OrbisSettings.getRelocationColor());
    drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
    drawHoroscopeAspectLine.setStroke(OrbisSettings.getAspectStroke());
    drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
    drawHoroscopeExtraAspectLine.setStroke(OrbisSettings.getExtraStroke());
  }

  /**
   * Reads the script and calculator from the documents, derives the geometry and presentation
   * flags, and draws every layer in a fixed back-to-front order. The caller's g keeps its
   * transform, because all drawing goes through a translated copy.
   */
  public void drawHoroscope(Graphics2D g) {
    PresentationScript presentationScript = presentationScriptDocument.getContent();    
    RadixChartCalculator radixChartCalculator = radixChartCalculatorDocument.getContent();
    RadixScript radixScript = radixChartCalculator.getRadixScript();
    RadixData radixData = radixChartCalculator.getRadixData();

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    // The outer radius leaves a 1% margin inside half the width. For example, WIDTH 450 gives r =
    // 222.75 and rInner = 178.2. The centre uses integer division, giving (225, 225), and both
    // coordinates come from WIDTH, so the wheel assumes a square area.
    final double r = 0.99 * WIDTH / 2d;
    final Point c = new Point(WIDTH / 2, WIDTH / 2);
    final double rOuter = r;
    final double rInner = r * 0.8;

    final Ayanamsa ayanamsa = radixScript.getAyanamsa();
    final HouseSystem houseSystem = radixScript.getHouseSystem();
    final AspectSystem aspectSystem = radixScript.getAspectSystem();
    final boolean showHouses = presentationScript.getShowHouses();
    final boolean esoterisHouses = presentationScript.getEsotericHouses();
    final boolean showHouseWatermark = presentationScript.getShowHouseWatermark();
    // The ruler level stays null when the watermark is off, which tells the house drawer to skip
    // it.
    final RulerLevel houseWatermarkRulerLevel = showHouseWatermark ?
        presentationScript.getHouseWatermarkRulerLevel() : null;
    final boolean showAspects = presentationScript.getShowAspects();
    final boolean showDashedAspects = presentationScript.getShowDashedAspects();
    final boolean showConstellations = presentationScript.getShowConstellations();
    final Gravity gravity = presentationScript.getGravity();
    // Only entries whose planet reports isPlanet are counted on each side. The heliocentric
    // colours win only on a strict majority: 5 geocentric against 5 heliocentric gives
    // helioCentric = false.
    final long geoCount =
        radixScript.getDisplayPlanets().stream().filter(pp -> {
          return pp.planet.isPlanet() && (pp.perspective.centricity == Centricity.GEOCENTRIC);
        }).count();
    final long helioCount =
        radixScript.getDisplayPlanets().stream().filter(pp -> {
          return pp.planet.isPlanet() && (pp.perspective.centricity == Centricity.HELIOCENTRIC);
        }).count();
    final boolean helioCentric = helioCount > geoCount;

    final Zodiac startZodiac;
    // Every drawer receives startZodiac as the rotation reference of the wheel. With houses shown,
    // it is the House 1 entry of the house map, so the chart turns with that house. Otherwise it
    // is angle 0, which gives a fixed orientation.
    if (showHouses) {
      startZodiac = radixChartCalculator.getHouseMap().get(House.HOUSE_1);
    } else {
      startZodiac = Zodiac.of(0);
    }

    final Color zodiacColor = ayanamsa.equals(Ayanamsa.TROPICAL) ?
        RadixSettings.tropicalZodiacColor : RadixSettings.siderealZodiacColor;

    // Translating a copy to the centre lets every drawer work in coordinates relative to the
    // origin, using radii and zodiac angles only.
    Graphics2D gCentered = (Graphics2D) g.create();
    gCentered.translate(c.x, c.y);
    drawHoroscopeCircle.setColor(zodiacColor);
    drawHoroscopeCircle.setBgColor(Color.WHITE);
    drawHoroscopeCircle.drawHoroscopeCircle(gCentered, rInner, rOuter, startZodiac);
    drawHoroscopeSigns.drawHoroscopeSigns(gCentered, rOuter, rInner, startZodiac);
    if (showConstellations) {
      drawHoroscopeConstellations.drawHoroscopeConstellations(gCentered, rOuter, rInner, startZodiac, radixData.getAstroPlaceTime().getJulianDay(), ayanamsa);
    }
    if (showHouses) {
      drawHoroscopeHouses.drawHoroscopeHouses(gCentered, rOuter, rInner, startZodiac, radixChartCalculator.getHouseMap(), houseSystem, esoterisHouses, houseWatermarkRulerLevel, gravity);
    }
    double displayOrbis = 7.5;
    // The relocator is built once and handed to every later layer. As a result, cartouches, aspect
    // lines, ray lines and glyphs all use the same relocated positions, and the relocation lines
    // link each of these back to the calculated position.
    PerspectivePlanetRelocator relocator = PerspectivePlanetRelocator.of(
        radixScript.getDisplayPlanets(), radixChartCalculator.getPlanetMap(), 7.5);
    // The cartouche colours follow the centricity majority found above and must be set before
    // drawConjunctionGroups runs. This also restores them after drawNoAspectPlanets recoloured
    // them during the previous draw.
    if (helioCentric) {
      drawConjunctionGroup.setDrawColor(HeliocentricSettings.conjunctionBorderColor);
      drawConjunctionGroup.setFillColor(HeliocentricSettings.conjunctionInteriorColor);
    }
    else {
      drawConjunctionGroup.setDrawColor(RadixSettings.conjunctionBorderColor);
      drawConjunctionGroup.setFillColor(RadixSettings.conjunctionInteriorColor);
    }
    // Conjunctions are drawn as cartouches before any lines or glyphs, so everything drawn later
    // paints over them.
    drawConjunctionGroups(gCentered, rInner, startZodiac, relocator, radixChartCalculator.getStelliums());

    // ANGULAR draws no-aspect cartouches plus solid and dashed aspect lines, each behind its own
    // flag. RAY draws ray triangles. SIGN draws the group aspects without checking showAspects.
    // Any other system adds no lines.
    switch (aspectSystem) {
      case ANGULAR:
        // This call leaves drawConjunctionGroup set to the no-aspect colours, which is harmless
        // here because the conjunction groups were already drawn.
        drawNoAspectPlanets(gCentered, rInner, startZodiac, relocator, radixChartCalculator.getNoAspectPlanets());
        if (showAspects) {
          drawPlanetAspects(gCentered, rInner, startZodiac, relocator, radixChartCalculator.getGroupAngularAspects(), presentationScript);
        }
        if (showDashedAspects) {
          drawDashedPlanetAspects(gCentered, rInner, startZodiac, relocator, radixChartCalculator.getGroupDashedAngularAspects(), presentationScript);
        }
        break;
      case RAY:
        drawRayTriangles(gCentered, rInner, startZodiac, relocator, radixChartCalculator.getRayTriangleMap(), presentationScript);
        break;
      case SIGN:
        drawPlanetAspects(gCentered, rInner, startZodiac, relocator, radixChartCalculator.getGroupAngularAspects(), presentationScript);
        break;
      default:
        break;
    }

    // Planets come last so that their glyphs and degree text lie on top of every cartouche and
    // line.
    drawPlanets(gCentered, rInner, startZodiac, radixScript.getDisplayPlanets(), radixChartCalculator.getPlanetMap(), relocator, presentationScript);
  }

  /**
   * For each display planet, draws the glyph and the degree text at its relocated position, then a
   * relocation line back to its calculated position. Every display planet must have an entry in
   * planetMap, because its zodiac is used without a null check.
   */
  private void drawPlanets(
      Graphics2D          gCentered,
      double              rInner,
      Zodiac              startZodiac,
      Collection<PerspectivePlanet> displayPlanets,
      Map<PerspectivePlanet, Zodiac> planetMap,
      PerspectivePlanetRelocator relocator,
      PresentationScript  settings) {

    final Color oldColor = gCentered.getColor();
    final Gravity gravity = settings.getGravity();

    for (PerspectivePlanet perspectivePlanet : displayPlanets) {
      final Zodiac zodiac = planetMap.get(perspectivePlanet);
      final Zodiac relocatedZodiac = relocator.getRelocatedZodiac(perspectivePlanet);

      // Draw planet
      final Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
      drawPlanet.setColor(planetColor);
      // The glyph ring sits at 0.875 of rInner, which is about 155.9 for WIDTH 450. This is
      // between the cartouche band (0.80 to 0.95) and the degree text rows (0.68 to 0.76).
      final double rPlanet = rInner * 0.875;
      final double scale = 1.75;
      drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet, startZodiac, relocatedZodiac, 1.75, gravity);
      // The glyph colour is cleared after each planet so that no later use of drawPlanet inherits
      // it.
      drawPlanet.setColor(null);

      // Zodiac degree
      final String zodiacText;
      // A null motion is formatted like direct motion. The final else handles every motion value
      // not tested here.
      if ((zodiac.motion == null) || (zodiac.motion == Motion.direct)) {
        zodiacText = radixZodiacDirectFormatter.format(zodiac.zodiacAngle);
      } else if (zodiac.motion == Motion.retrograde) {
        zodiacText = radixZodiacRetroFormatter.format(zodiac.zodiacAngle);
      } else if (zodiac.motion == Motion.stationaryGoingDirect) {
        zodiacText = radixZodiacGoingDirectFormatter.format(zodiac.zodiacAngle);
      } else {
        zodiacText = radixZodiacGoingRetroFormatter.format(zodiac.zodiacAngle);
      }
      // Splitting on runs of CR and LF turns each "\r\n" into a single break, so the patterns give
      // two or three rows. rText supplies one radius per row, moving inward by 0.04 of rInner.
      final String[] texts = zodiacText.split("[\r\n]+");
      final double[] rText = new double[] {rInner * 0.76, rInner * 0.72, rInner * 0.68};
      // The text position is rebuilt from the relocated angle alone, so the degree text follows
      // the glyph and not the calculated position.
      final Zodiac textZodiac = Zodiac.of(relocatedZodiac.zodiacAngle);
      for (int i = 0; i < texts.length; i++) {
        // This condition does not change inside the loop. When it is false, the rows are reversed:
        // with three rows, the outermost radius rText[0] gets texts[2] (the motion marker) and the
        // innermost gets texts[0].
        final boolean topToBottom = (gravity == Gravity.CENTER) || (startZodiac.angleTo(relocatedZodiac).signedAngle < 0);
        int j = topToBottom ?  i : texts.length - i - 1;
        drawRadixText.drawText(gCentered, texts[j], rText[i], startZodiac, textZodiac, gravity);
      }


      // Relocation Lines
      final double drawRadius = rInner * 0.95;
      // The line runs from the relocated point at 0.95 of rInner to the calculated point at 0.995.
      // A planet that was not moved therefore gets a short radial tick.
      final double actualRadius = rInner * 0.995;
      drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
    }

    gCentered.setColor(oldColor);
  }

  /**
   * Draws a cartouche with no width at each no-aspect planet's relocated position, in the same
   * 0.80 to 0.95 band as the conjunctions. It always uses the no-aspect colours from
   * RadixSettings, whatever the centricity, and leaves them set on drawConjunctionGroup.
   */
  private void drawNoAspectPlanets(
      Graphics2D          gCentered,
      double              rInner,
      Zodiac              startZodiac,
      PerspectivePlanetRelocator relocator,
      List<PerspectivePlanet> noAspectPlanets) {

    final Color oldColor = gCentered.getColor();
    drawConjunctionGroup.setDrawColor(RadixSettings.helioNoAspectBorderColor);
    drawConjunctionGroup.setFillColor(RadixSettings.helioNoAspectInteriorColor);

    noAspectPlanets.forEach(planet -> {

      final double marginAngle = 0.0;
      final Zodiac zodiacPlanet = relocator.getRelocatedZodiac(planet);

      final double rTop = rInner * 0.95;
      final double rBot = rInner * 0.80;

      drawConjunctionGroup.drawConjunctionCartouche(
          gCentered, startZodiac, rTop, rBot,
          zodiacPlanet.plusAngle(-marginAngle),
          zodiacPlanet.plusAngle(marginAngle));
    });
    
    // The graphics colour is restored because the cartouche drawer may change it.
    gCentered.setColor(oldColor);
  }

  /**
   * Draws one cartouche per planet group, spanning from the group's lowest to its highest
   * relocated angle as ordered by compareByAngleTo.
   */
  private void drawConjunctionGroups(
      Graphics2D          gCentered,
      double              rInner,
      Zodiac              startZodiac,
      PerspectivePlanetRelocator relocator,
      List<PlanetGroup>   planetGroups) {

    final Color oldColor = gCentered.getColor();

    planetGroups.forEach(planetGroup -> {

      // With a margin of 0, the cartouche edges sit exactly at the outermost relocated planets of
      // the group.
      final double marginAngle = 0.0;
      Zodiac zodiacFirst = null;
      Zodiac zodiacLast = null;
      for (PerspectivePlanet perspectivePlanet : planetGroup.getPlanets()) {
        final Zodiac zodiac1 = relocator.getRelocatedZodiac(perspectivePlanet);
        // The first non-null position seeds both ends. A null position met first leaves both ends
        // null, so the next planet seeds them instead, and later nulls are skipped. Because first
        // is never above last, a new value needs checking against only one end.
        if (zodiacFirst == null) {
          zodiacFirst = zodiac1;
          zodiacLast = zodiac1;
        }
        else if (zodiac1 != null) {
          if (zodiac1.compareByAngleTo(zodiacFirst) < 0) {
            zodiacFirst = zodiac1;
          }
          else if (zodiac1.compareByAngleTo(zodiacLast) > 0) {
            zodiacLast= zodiac1;
          }
        }
      }

      // A group that is empty, or whose positions are all null, is skipped and draws no cartouche.
      if (zodiacFirst == null || zodiacLast == null) {
        return;
      }

      final double rTop = rInner * 0.95;
      final double rBot = rInner * 0.80;

      drawConjunctionGroup.drawConjunctionCartouche(
          gCentered, startZodiac, rTop, rBot,
          zodiacFirst.plusAngle(-marginAngle),
          zodiacLast.plusAngle(marginAngle));
    });
    
    gCentered.setColor(oldColor);
  }

  /**
   * Collects the angular aspects between planet groups into one EnumSet of kinds per ordered pair,
   * then draws one coloured line per kind. Conjunctions are left out because drawConjunctionGroups
   * already shows them as cartouches.
   */
  private void drawPlanetAspects(
      Graphics2D          gCentered,
      double              rInner,
      Zodiac              startZodiac,
      PerspectivePlanetRelocator relocator,
      List<AngularAspect<PlanetGroup, PlanetGroup>> groupAngularAspects,
      PresentationScript  settingsScript) {

    // Lines end at 0.80 of rInner, which is the inner edge of the cartouche band.
    final double rAspect = rInner * 0.80;

    Map<PlanetGroup, Map<PlanetGroup, Set<AspectKind>>> multiAspects =
        new HashMap<PlanetGroup, Map<PlanetGroup, Set<AspectKind>>>();
    groupAngularAspects.forEach(aspect -> {

      if (aspect.aspectKind.equals(AspectKind.CONJUNCTION)) {
        return;
      }

      final PlanetGroup pg1 = aspect.t1;
      final PlanetGroup pg2 = aspect.t2;
      // The nested maps are keyed by the ordered pair (t1, t2). An aspect listed as (A, B) and
      // again as (B, A) goes into two separate sets and is drawn twice, while repeated kinds for
      // the same ordered pair collapse into one.
      Map<PlanetGroup, Set<AspectKind>> m = multiAspects.get(pg1);
      if (m == null) {
        m = new HashMap<PlanetGroup, Set<AspectKind>>();
        multiAspects.put(pg1, m);
      }
      Set<AspectKind> a = m.get(pg2);
      if (a == null) {
        a = EnumSet.noneOf(AspectKind.class);
        m.put(pg2, a);
      }
      a.add(aspect.aspectKind);

    });

    multiAspects.forEach((p1, m) -> {
      m.forEach((p2, a) -> {
        Zodiac zodiac1 = relocator.getRelocatedZodiac(p1);
        Zodiac zodiac2 = relocator.getRelocatedZodiac(p2);
        // EnumSet iterates in enum declaration order, so each kind always gets the same fan index
        // for a given set of kinds.
        final EnumSet<AspectKind> aspectKinds = EnumSet.copyOf(a);

        double z1 = zodiac1.zodiacAngle;
        double z2 = zodiac2.zodiacAngle;
        final double dz = 2.0;
        z1 = (z1 + (aspectKinds.size()-1) * dz) % 360.0;
        z2 = (360.0 + z2 - (aspectKinds.size() - 1) * dz) % 360.0;

        int i = 0;
        // Several kinds between the same pair are fanned out so they stay visible. Line i moves
        // its first end by +2i degrees and its second end by −2i degrees. For two kinds, the first
        // line joins the exact positions and the second joins zodiac1+2 to zodiac2−2.
        for (AspectKind aspectKind : aspectKinds) {
          drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
          Zodiac iZodiac1 = zodiac1.plusAngle(i * dz);
          Zodiac iZodiac2 = zodiac2.plusAngle(-i * dz);
          drawHoroscopeAspectLine.drawHoroscopeAspectLine(gCentered, startZodiac, rAspect, iZodiac1, rAspect,
              iZodiac2);
          i++;
        }

      });
    });
  }

  /**
   * Follows the same grouping and fanning as drawPlanetAspects, but draws through
   * drawHoroscopeExtraAspectLine, whose extra stroke sets these lines apart from the solid
   * aspects. The order in which pairs overlap follows HashMap iteration and is not fixed.
   */
  private void drawDashedPlanetAspects(
      Graphics2D          gCentered,
      double              rInner,
      Zodiac              startZodiac,
      PerspectivePlanetRelocator relocator,
      Collection<AngularAspect<PlanetGroup, PlanetGroup>> groupDashedAngularAspects,
      PresentationScript  settingsScript) {

    final double rAspect = rInner * 0.80;

    Map<PlanetGroup, Map<PlanetGroup, Set<AspectKind>>> multiAspects =
        new HashMap<PlanetGroup, Map<PlanetGroup, Set<AspectKind>>>();
    groupDashedAngularAspects.forEach(aspect -> {

      AspectKind kind = aspect.aspectKind;
      if (kind.equals(AspectKind.CONJUNCTION)) {
        return;
      }

      final PlanetGroup p1 = aspect.t1;
      final PlanetGroup p2 = aspect.t2;
      Map<PlanetGroup, Set<AspectKind>> m = multiAspects.get(p1);
      if (m == null) {
        m = new HashMap<PlanetGroup, Set<AspectKind>>();
        multiAspects.put(p1, m);
      }
      Set<AspectKind> a = m.get(p2);
      if (a == null) {
        a = EnumSet.noneOf(AspectKind.class);
        m.put(p2, a);
      }
      a.add(kind);
    });

    multiAspects.forEach((p1, m) -> {
      m.forEach((p2, a) -> {
        Zodiac zodiac1 = relocator.getRelocatedZodiac(p1);
        Zodiac zodiac2 = relocator.getRelocatedZodiac(p2);
        final EnumSet<AspectKind> aspectKinds = EnumSet.copyOf(a);

        double z1 = zodiac1.zodiacAngle;
        double z2 = zodiac2.zodiacAngle;
        final double dz = 2.0;
        z1 = (z1 + (aspectKinds.size()-1) * dz) % 360.0;
        z2 = (360.0 + z2 - (aspectKinds.size() - 1) * dz) % 360.0;

        int i = 0;
        for (AspectKind aspectKind : aspectKinds) {
          drawHoroscopeExtraAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
          Zodiac iZodiac1 = zodiac1.plusAngle(i * dz);
          Zodiac iZodiac2 = zodiac2.plusAngle(-i * dz);
          drawHoroscopeExtraAspectLine.drawHoroscopeAspectLine(gCentered, startZodiac, rAspect, iZodiac1, rAspect,
              iZodiac2);
          i++;
        }

      });
    });
  }

  /**
   * Draws ray triangles in the sorted order of the ray keys, one colour per ray. Triangles of
   * order 3 draw their complete lines. Triangles of order 2 are drawn only when
   * getShowTwoSignRayTriangles is set, and they add fading lines toward the missing sign. Lower
   * orders draw nothing.
   */
  private void drawRayTriangles(
      Graphics2D          gCentered,
      double              rInner,
      Zodiac              startZodiac,
      PerspectivePlanetRelocator relocator,
      SortedMap<Ray, RayTriangleAspect<PlanetGroup>> rayTriangleMap,
      PresentationScript  settingsScript) {

    final Color oldColor = gCentered.getColor();
    final Stroke oldStroke = gCentered.getStroke();
    final boolean showIncomplete = settingsScript.getShowTwoSignRayTriangles();
    final double rAspect = rInner * 0.80;

    rayTriangleMap.forEach((ray, triangle) -> {
      final Color rayColor = OrbisSettings.getRayColor(ray);
      drawHoroscopeRayAspectLine.setColor(rayColor);

      if (RayTriangleAspect.order(triangle) == 3) {
        RayTriangleAspect.visitCompleteAspectLines(
            triangle, (t1, s1, t2, s2) -> {
              Zodiac z1 = relocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
              Zodiac z2 = relocator.getRelocatedZodiac(t2).plusAngle(rayOffset(ray, s2));
              drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
                  gCentered, startZodiac, rAspect, z1, rAspect, z2);
            });
      } else if ((RayTriangleAspect.order(triangle) == 2) && showIncomplete) {
        RayTriangleAspect.visitCompleteAspectLines(
            triangle, (t1, s1, t2, s2) -> {
              Zodiac z1 = relocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
              Zodiac z2 = relocator.getRelocatedZodiac(t2).plusAngle(rayOffset(ray, s2));
              drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
                  gCentered, startZodiac, rAspect, z1, rAspect, z2);
            });

        // Each incomplete line is drawn from the fixed point Zodiac.of(s2, 15.0) to the planet.
        // The gradient therefore runs from the faded colour at that point to the full ray colour
        // at the planet.
        drawHoroscopeRayAspectLine.setGradientColor(gradientColor(rayColor), rayColor);
        RayTriangleAspect.visitIncompleteAspectLines(
            triangle, (t1, s1, t2, s2) -> {
              Zodiac z1 = relocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
              Zodiac z2 = Zodiac.of(s2, 15.0).plusAngle(rayOffset(ray, s2));
              drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
                  gCentered, startZodiac, rAspect, z2, rAspect, z1);
            });
      }

      // The gradient is reset after every ray, even one that drew nothing, so the next ray's
      // complete lines are not drawn with a leftover gradient.
      drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK, null);
    });
    gCentered.setStroke(oldStroke);
    gCentered.setColor(oldColor);
  }

  /**
   * Returns a shift of ±0.5 degrees for the signs that two rays share: RAY2 and RAY6 both use
   * VIRGO and PISCES, and RAY3 and RAY7 both use CANCER and CAPRICORN, always with opposite signs.
   * For example, RAY2 at VIRGO gets −0.5 and RAY6 at VIRGO gets +0.5, so their lines end 1 degree
   * apart. All other ray and sign combinations return 0.
   */
  private double rayOffset(Ray ray, Sign sign) {
    final double o = 0.5;
    final boolean always0 = false;
    if (always0) {
      return 0;
    }

    switch (ray) {
      case RAY2:
        if (sign == Sign.VIRGO) {
          return -o;
        }
        else if (sign == Sign.PISCES) {
          return o;
        }
        break;
      case RAY3:
        if (sign == Sign.CANCER) {
          return o;
        }
        else if (sign == Sign.CAPRICORN) {
          return -o;
        }
        break;
      case RAY6:
        if (sign == Sign.VIRGO) {
          return o;
        }
        else if (sign == Sign.PISCES) {
          return -o;
        }
        break;
      case RAY7:
        if (sign == Sign.CANCER) {
          return -o;
        }
        else if (sign == Sign.CAPRICORN) {
          return o;
        }
        break;
      default:
        break;
    }
    return 0;
  }

  /**
   * Keeps the red, green and blue components and sets alpha to 0.1 on the 0 to 1 float scale, so
   * opaque red becomes red at 10% opacity.
   */
  private Color gradientColor(Color rayColor) {
    float[] rgba = rayColor.getComponents(null);
    rgba[3] = 0.1f;
    return new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
  }

  /**
   * Both page sizes return the static fields, so a change to WIDTH or HEIGHT immediately changes
   * the printed page of every instance.
   */
  @Override
  public int getPageWidth() {
    return WIDTH;
  }

  @Override
  public int getPageHeight() {
    return HEIGHT;
  }

  @Override
  public void printNatiData(Graphics2D g2, double centerX) {
    initFont();
    final Font oldFont = g2.getFont();
    double dy = 10.0;
    final RadixData radixData = radixChartCalculatorDocument.getContent().getRadixData();
    String nameText = radixData.getName();
    g2.setFont(nameFont);
    Rectangle2D textBounds = nameFont.getStringBounds(nameText, g2.getFontRenderContext());
    g2.drawString(nameText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
    dy += 1.25 * textBounds.getHeight();
    
    
    final String dateText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate().printFormat();
    String timeText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalTime().toString();
    // An early time gets the suffix " A" and a late time gets " B". Any other value adds nothing.
    switch(radixData.getAstroPlaceTime().getAzdt().getEarlyLate()) {
    case early: timeText += " A"; break;
    case late: timeText += " B"; break;
    default: break;
    }
    final String placeText = radixData.getAstroPlaceTime().place.name;
    final String countryText = radixData.getAstroPlaceTime().place.getCountryName();
    final String dateTimePlaceText = dateText + " kl. " + timeText + " i " + placeText + ", " + countryText;
    
    g2.setFont(timeFont);
    textBounds = timeFont.getStringBounds(dateTimePlaceText, g2.getFontRenderContext());
    g2.drawString(dateTimePlaceText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
    dy += 1.25 * textBounds.getHeight();

    final String zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset().getId();
    final String utcText = radixData.getAstroPlaceTime().getAzdt().timeZoneShortName();
    final String zoneText = radixData.getAstroPlaceTime().getAstroZoneId().toString();
    final String utcZoneLocText = zoneOffset+ " " + utcText + " (" + zoneText + ") " + radixData.getAstroPlaceTime().getPlace().getLatitude() + " " + radixData.getAstroPlaceTime().getPlace().getLongitude();

    g2.setFont(utcFont);
    textBounds = utcFont.getStringBounds(utcZoneLocText, g2.getFontRenderContext());
    g2.drawString(utcZoneLocText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
    dy += 1.25 * textBounds.getHeight();

    g2.setFont(oldFont);
  }
  
  /**
   * Prints a single gray credit line whose top sits at y = 0, centred on centerX, and restores the
   * caller's font and colour afterwards.
   */
  @Override
  public void printCredit(Graphics2D g2, double centerX) {
    initFont();
    Font oldFont = g2.getFont();
    double dy = 0.0;
    
    final Color oldColor = g2.getColor();
    g2.setColor(creditColor);

    final String logoText = "Created by Live Horoscope v. 2.0 [#424]";
    g2.setFont(creditFont);
    Rectangle2D textBounds = creditFont.getStringBounds(logoText, g2.getFontRenderContext());
    g2.drawString(logoText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
    dy += 1.25 * textBounds.getHeight();

    g2.setFont(oldFont);
    g2.setColor(oldColor);
  }


  /**
   * Creates the fonts on first use. Because all four are assigned together, checking nameFont
   * alone shows whether any of them is missing. The credit colour has its own null check.
   */
  private void initFont() {
    if (nameFont == null) {
      nameFont = new Font("SansSerif", Font.BOLD, 18);
      timeFont = new Font("SansSerif", Font.PLAIN, 14);
      utcFont = new Font("SansSerif", Font.ITALIC, 12);
      creditFont = new Font("SansSerif", Font.ITALIC, 10);
    }
    if (creditColor == null) {
      creditColor = Color.GRAY;
    }
  }

  /**
   * Always reports false, so this painter declares its message output disabled.
   */
  public boolean messageEnabled() {
    return false;
  }

}
