/*
 * Draws a side panel that summarizes how the chart's planets are spread across elements, dynamics,
 * quadrants and hemispheres. On each drawInfoPort call it reads the current calculator from its
 * document and clears the reusable per-category planet sets. It then picks the majority centricity
 * among the radix analysis planets and sorts those planets by sign and, when houses are shown, by
 * house. Finally it paints text rows and small diagrams while moving a vertical y cursor down the
 * panel. Font, color and transform on the graphics are put back before it returns.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.TemporalityKind;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Hemisphere;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.house.Quadrant;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.images.PatternSymbolsTiledImage;
import dk.welbetia.liveHoroscope.gui.images.PlanetSymbolsTiledImage;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.time.LocalTime;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * Draw the info ports in the info panel.
 *
 * Info ports show the distribution of planet placements on the elements, dynamics, quadrants and hemispheres.
 */
public class DrawRadixChartInfoPorts {

  /** Port width. */
  public final int width;
  /** Port height. */
  public final int height;

  private final Font /*  */ textFont;
  private final PlanetSymbolsTiledImage /*  */ planetSymbolsTiledImage;
  private final DrawPattern /*  */ drawPattern;
  private final DrawPlanet /*   */ drawPlanet;
  private final DrawHemisphere /**/ drawHemisphere;
  private final DrawQuadrant /*  */ drawQuadrant;

  /**
   * Recomputed on every drawInfoPort call by majority vote over the analysis planets.
   */
  private       Centricity                    portCentricity;
  /**
   * Each of these maps gets an empty set for every enum constant in the constructor, so
   * get(...).add(...) during classification never meets a null.
   */
  private final Map<Element, EnumSet<Planet>> elementMap;
  private final Map<Dynamic, EnumSet<Planet>> dynamicMap;
  private final Map<Quadrant, EnumSet<Planet>> quadrantMap;
  private final Map<Hemisphere, EnumSet<Planet>> hemisphereMap;
  /**
   * Holds planets whose zodiac angular velocity is negative; the hemisphere diagram reads it to
   * tell direct planets from retrograde ones.
   */
  private final EnumSet<Planet>                  retrogradeSet;

  private final Document<PresentationScript> presentationScriptDocument;
  private final Document<RadixChartCalculator> radixChartCalculatorDocument;

  /**
   * Drawn in the count column of a row that has no planets.
   */
  private final static String ZERO_PLANETS = "‒"; /* U+2012, FIGURE DASH */

  public DrawRadixChartInfoPorts(
      Document<PresentationScript> presentationScriptDocument,
      Document<RadixChartCalculator> radixChartCalculatorDocument) {
    this.radixChartCalculatorDocument = radixChartCalculatorDocument;
    this.presentationScriptDocument = presentationScriptDocument;
    width = 150;
    height = 300;
    double scale = 1.5;
    textFont = new Font(Font.DIALOG, Font.BOLD, 12);
    planetSymbolsTiledImage = new PlanetSymbolsTiledImage(scale);
    new PatternSymbolsTiledImage(scale);
    drawHemisphere = new DrawHemisphere();
    drawHemisphere.setFillColor(new Color(250, 250, 250));
    drawQuadrant = new DrawQuadrant();
    drawQuadrant.setFillColor(new Color(250, 250, 250));
    drawPattern = new DrawPattern();
    drawPattern.setScale(2.0, 2.0);
    drawPattern.setPenWidth(1.5);
    drawPlanet = new DrawPlanet();
    drawPlanet.setScale(1.5, 1.5);
    drawPlanet.setPenWidth(1.25);
    // TreeMap over enum keys iterates in declaration order; the sets are created once here and
    // only cleared afterwards.
    elementMap = new TreeMap<>();
    for (Element element : Element.values()) {
      elementMap.put(element, EnumSet.noneOf(Planet.class));
    }
    dynamicMap = new TreeMap<>();
    for (Dynamic dynamic : Dynamic.values()) {
      dynamicMap.put(dynamic, EnumSet.noneOf(Planet.class));
    }
    quadrantMap = new TreeMap<>();
    for (Quadrant quadrant : Quadrant.values()) {
      quadrantMap.put(quadrant, EnumSet.noneOf(Planet.class));
    }
    hemisphereMap = new TreeMap<>();
    for (Hemisphere hemisphere : Hemisphere.values()) {
      hemisphereMap.put(hemisphere, EnumSet.noneOf(Planet.class));
    }
    retrogradeSet = EnumSet.noneOf(Planet.class);
  }

  public void drawInfoPort(Graphics2D g2d, JComponent component) {
    // Get Radix Chart Calculator
    RadixChartCalculator radixChartCalculator = radixChartCalculatorDocument.getContent();
    RadixData radixData = radixChartCalculator.getRadixData();
    RadixScript radixScript = radixChartCalculator.getRadixScript();
    SortedMap<PerspectivePlanet, Zodiac> planetMap = radixChartCalculator.getPlanetMap();
    // The calculator and its script and planet map are fetched before this check; when the radix
    // is not ready, nothing is drawn and the graphics state is left untouched.
    if (radixData == null) {
      out("%s: Radix not ready.", LocalTime.now());
      return;
    }

    // Should we show house placements.
    boolean showHouses = presentationScriptDocument.getContent().getShowHouses();

    // Clear port statistics
    for (Element element : Element.values()) {
      // The sets are reused between repaints, so without this clearing the counts from earlier
      // draws would pile up.
      elementMap.get(element).clear();
    }
    for (Dynamic dynamic : Dynamic.values()) {
      dynamicMap.get(dynamic).clear();
    }
    for (Quadrant quadrant : Quadrant.values()) {
      quadrantMap.get(quadrant).clear();
    }
    for (Hemisphere hemisphere : Hemisphere.values()) {
      hemisphereMap.get(hemisphere).clear();
    }
    retrogradeSet.clear();

    // Detect Port Centricity
    portCentricity = detectPortCentricity(radixScript.getAnalysisPlanets());
    // Detect Port Planets, iterate over Port Planets,...
    Set<PerspectivePlanet> portPlanets = detectPortPlanets(portCentricity, radixScript.getAnalysisPlanets());
    // Counts only planets found in planetMap; the quadrant diagram later uses it as its threshold.
    int classifiedPlanetCount = 0;
    for (PerspectivePlanet pp : portPlanets) {
      // Get the Sign for the planet ...
      if (planetMap.containsKey(pp)) {
        classifiedPlanetCount++;
        Zodiac zodiac = planetMap.get(pp);
        // Each classified planet lands in exactly one element set and one dynamic set.
        elementMap.get(zodiac.sign.element).add(pp.planet);
        dynamicMap.get(zodiac.sign.dynamic).add(pp.planet);
        if (zodiac.angularVelocity < 0) {
          retrogradeSet.add(pp.planet);
        }
        if (showHouses) {
          // With houses shown, a planet goes into one quadrant and into two hemispheres, one from
          // the AC/DC axis and one from the MC/IC axis.
          House house = radixChartCalculator.houseAt(zodiac);
          quadrantMap.get(house.quadrant).add(pp.planet);
          hemisphereMap.get(house.hemisphereAcDc).add(pp.planet);
          hemisphereMap.get(house.hemisphereMcIc).add(pp.planet);
        }
      } else {
        // A planet missing from the map is reported and skipped rather than thrown, so one bad
        // entry does not stop the panel from drawing.
        ExceptionReporter
            .report(new IllegalArgumentException("Planet " + pp + " not found in radixScriptCalculator.planetMap."));
      }
    }

    // Baselines step by dy; traced: element rows at 16, 38, 60 and 82, a blank step, dynamic rows
    // at 126, 148 and 170, leaving y at 192.
    float y = 16.0f;
    final float dy = 22.0f;
    Color oldColor = g2d.getColor();
    Font oldFont = g2d.getFont();
    g2d.setFont(textFont);

    g2d.setColor(StyleSettings.getElementColor(Element.AIR));
    drawRow(g2d, component, y, "Luft", elementMap.get(Element.AIR));
    y += dy;
    g2d.setColor(StyleSettings.getElementColor(Element.FIR));
    drawRow(g2d, component, y, "Ild", elementMap.get(Element.FIR));
    y += dy;
    g2d.setColor(StyleSettings.getElementColor(Element.WAT));
    drawRow(g2d, component, y, "Vand", elementMap.get(Element.WAT));
    y += dy;
    g2d.setColor(StyleSettings.getElementColor(Element.EAR));
    drawRow(g2d, component, y, "Jord", elementMap.get(Element.EAR));
    y += dy;

    // "Air, Fire, Water, Earth" Table
    y += dy;

    g2d.setColor(StyleSettings.getDynamicColor(Dynamic.CAR));
    drawRow(g2d, component, y, "Kard.", dynamicMap.get(Dynamic.CAR));
    y += dy;
    g2d.setColor(StyleSettings.getDynamicColor(Dynamic.FIX));
    drawRow(g2d, component, y, "Fast", dynamicMap.get(Dynamic.FIX));
    y += dy;
    g2d.setColor(StyleSettings.getDynamicColor(Dynamic.MUT));
    drawRow(g2d, component, y, "Bev.", dynamicMap.get(Dynamic.MUT));
    y += dy;
    // Restores the caller's color before the diagrams, which are drawn in that color.
    g2d.setColor(oldColor);

    // "Cardinal, Fixed, Mutable" Table
    float xText = 5.0f;
    // Saved so y can be rolled back when no quadrant ends up drawn.
    float quadY0 = y;
    int quadCount = 0;
    if (showHouses) {
      int count = 0;
      AffineTransform transform = g2d.getTransform();
      for (Quadrant quadrant : Quadrant.values()) {
        // Only on the first pass: y moves down by dy + xText (27) and the origin moves to (27, y),
        // so the diagrams are laid out in local coordinates.
        if (count++ == 0) {
          y += dy + xText;
          g2d.translate(xText + dy, y);
        }
        // Integer division sets the threshold: 10 classified planets draw quadrants holding 5 or
        // more, 7 planets need 3, and with 0 or 1 planet the threshold is 0, so every quadrant is
        // drawn.
        if (quadrantMap.get(quadrant).size() >= classifiedPlanetCount / 2) {
          drawQuadrant.drawQuadrant(g2d, dy, quadrant);
          int planetCount = quadrantMap.get(quadrant).size();
          float labelDx = 0.0f - 2.0f;
          float labelDy = 4.0f;
          // The count sits beside the quadrant: left for quadrants 1 and 4, with 6 more when the
          // count has two digits, right otherwise. Quadrants 1 and 2 push it down and 3 and 4 push
          // it up. Example: quadrant 1 with 12 planets gives labelDx -17 and labelDy 13.
          if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_4) {
            labelDx -= 9.0f + (planetCount > 9 ? 6.0f : 0.0f);
          } else {
            labelDx += 9.0f;
          }
          if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_2) {
            labelDy += 9.0f;
          } else {
            labelDy -= 9.0f;
          }
          g2d.drawString(Integer.toString(planetCount), labelDx, labelDy);
          // Each drawn quadrant shifts the origin right by 2 * dy + xText (49), so the drawn
          // diagrams sit side by side with no gaps.
          g2d.translate(2.0f * dy + xText, 0.0);
          quadCount++;
        }
      }
      g2d.setTransform(transform);
      if (count > 0) {
        y += dy;
      }
    }
    // When no quadrant passed the threshold, the space reserved for the row is given back.
    if (quadCount == 0) {
      y = quadY0;
    }

    // "QUAD 1, QUAD 2, QUAD 3, QUAD 4" Diagram
    float hemisphereY0 = y;
    int hemisphereCount = 0;
    if (showHouses) {
      int count = 0;
      AffineTransform transform = g2d.getTransform();
      for (Hemisphere hemisphere : Hemisphere.values()) {
        if (count++ == 0) {
          y += dy + xText;
          g2d.translate(xText + dy, y);
        }
        // Calculate text position
        float labelDx = 0.0f - 2.0f;
        float labelDy = 4.0f;
        // Starting from (-2, 4), the label moves 10 units toward its side: AC left, DC right, MC
        // up and IC down in screen coordinates.
        switch (hemisphere) {
        case HEMI_AC:
          labelDx -= 10;
        break;
        case HEMI_DC:
          labelDx += 10;
        break;
        case HEMI_MC:
          labelDy -= 10;
        break;
        case HEMI_IC:
          labelDy += 10;
        break;
        }

        // Draw hemisphere with planets in it!
        boolean insertTranslateForNextHemisphere = false;

        EnumSet<Planet> enumSet = hemisphereMap.get(hemisphere);
        // An empty hemisphere shows the ÷ mark, and a single planet shows its symbol image offset
        // so it is centered on the label point.
        if (enumSet.isEmpty()) {
          drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
          g2d.drawString("÷", labelDx, labelDy); // No planets
          insertTranslateForNextHemisphere = true;
        } else if (enumSet.size() == 1) { // NOSONAR (java:S126, this if-tree is a bit strange and complex)
          Planet planet = getFirst(enumSet);
          Image image = planetSymbolsTiledImage.getPlanetImage(planet);
          drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
          g2d.drawImage(image, (int) (labelDx - 6.0f), (int) (labelDy - 12.0f), component);
          insertTranslateForNextHemisphere = true;
        } else {
          // directPlanet ends up as the last direct planet in enum order; it is only used when
          // directCount is 1.
          Planet directPlanet = null;
          int directCount = 0;
          for (Planet planet : enumSet) {
            if (!retrogradeSet.contains(planet)) {
              directCount++;
              directPlanet = planet;
            }
          }
          if (directCount == 0) { // All retrograde
            drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
            g2d.drawString("R", labelDx, labelDy);
            insertTranslateForNextHemisphere = true;
          } else if (directCount == 1) { // One direct planet
            drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
            if (hemisphere == Hemisphere.HEMI_MC || hemisphere == Hemisphere.HEMI_IC) {
              Image image = planetSymbolsTiledImage.getPlanetImage(directPlanet);
              drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
              g2d.drawImage(image, (int) (labelDx - 6.0f - 7.0f), (int) (labelDy - 12.0f), component);
              g2d.drawString("R", labelDx + 7, labelDy);
              insertTranslateForNextHemisphere = true;
            } else {
              Image image = planetSymbolsTiledImage.getPlanetImage(directPlanet);
              drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
              g2d.drawImage(image, (int) (labelDx - 6.0f), (int) (labelDy - 12.0f - 8.0f), component);
              g2d.drawString("R", labelDx, labelDy + 9.0f);
              insertTranslateForNextHemisphere = true;
            }
          }
        }
        // Only hemispheres that were drawn move the origin and count; with two or more direct
        // planets no branch draws, so no slot is used.
        if (insertTranslateForNextHemisphere) {
          g2d.translate(2.0f * dy + xText, 0.0);
          hemisphereCount++;
        }
      }
      g2d.setTransform(transform);
      // This step is taken even when nothing was drawn; the check below then resets y.
      y += dy;
    }
    if (hemisphereCount == 0) {
      y = hemisphereY0;
    }

    // The transform was already restored after each diagram, so only font and color remain to be
    // put back.
    g2d.setFont(oldFont);
    g2d.setColor(oldColor);
  }

  /**
   * Only radix-kind entries that are real planets vote, and any non-geocentric centricity counts
   * as heliocentric. Ties go to geocentric, including 0 to 0.
   */
  private Centricity detectPortCentricity(List<PerspectivePlanet> analysisPlanets) {
    int geoCount = 0;
    int helioCount = 0;
    for (PerspectivePlanet pp : analysisPlanets) {
      if (pp.perspective.temporalityKind == TemporalityKind.RADIX && pp.planet.isPlanet()) {
        if (pp.perspective.centricity == Centricity.GEOCENTRIC) {
          geoCount++;
        } else {
          helioCount++;
        }
      }
    }
    return geoCount >= helioCount ? Centricity.GEOCENTRIC : Centricity.HELIOCENTRIC;
  }

  /**
   * Applies the same radix and planet filter plus the chosen centricity; the HashSet drops
   * duplicate entries.
   */
  private Set<PerspectivePlanet> detectPortPlanets(Centricity portCentricity, List<PerspectivePlanet> analysisPlanets) {
    Set<PerspectivePlanet> result = new HashSet<>();
    for (PerspectivePlanet pp : analysisPlanets) {
      if (pp.perspective.temporalityKind == TemporalityKind.RADIX && pp.planet.isPlanet()) {
        if (pp.perspective.centricity == portCentricity) {
          result.add(pp);
        }
      }
    }
    return result;
  }

  /**
   * The label goes at x = 5 and the count column at x = 50. An empty set shows a dash and a single
   * planet shows its symbol, moved 6 left and 14 up so it sits on the text baseline. Larger sets
   * show the number.
   */
  private void drawRow(Graphics2D g2d, JComponent component, float y, String string, EnumSet<Planet> enumSet) {
    float xText = 5.0f;
    float xCount = 50.0f;
    g2d.drawString(string, xText, y);
    if (enumSet.isEmpty()) {
      g2d.drawString(ZERO_PLANETS, xCount, y);
    } else if (enumSet.size() == 1) { // NOSONAR (java:S126, this if-tree is a bit strange)
      Planet planet = getFirst(enumSet);
      Image image = planetSymbolsTiledImage.getPlanetImage(planet);
      g2d.drawImage(image, (int) (xCount - 6.0f), (int) (y - 14.0f), component);
    } else {
      g2d.drawString(Integer.toString(enumSet.size()), xCount, y);
    }
  }

  /**
   * EnumSet iterates in declaration order, so this is the lowest planet; it returns null on an
   * empty set, and callers here only call it when the size is 1.
   */
  private Planet getFirst(EnumSet<Planet> enumSet) {
    for (Planet planet : enumSet) {
      return planet;
    }
    return null;
  }

  /**
   * Writes to standard output, prefixed with the runtime class name.
   */
  protected void out(String format, Object... args) {
    String message = String.format(format, args);
    System.out.println(getClass().getName() + ": " + message); // NOSONAR
  }

}
