/*
 * Draws a one-year prognosis as horizontal aspect bars, one row per combination of prediction
 * planet, radix planet and aspect kind. A background thread steps through every day of the chosen
 * year. On each day it compares transiting outer planets and secondary-progressed planets and axes
 * with the radix positions, and it keeps the days whose orbis is at most 1. The results go into
 * three sorted maps that the worker fills and drawTransitList reads. Drawing is skipped while the
 * worker runs, or when the document's calculator or the year has changed since the last
 * calculation; in that case a new calculation starts instead.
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
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class DrawOneYearPredictionAspectBars {
    /**
     * Supplies the current PredictionChartCalculator. Each draw compares its content with the
     * snapshot used for the last calculation to decide whether to recalculate.
     */
    private Document<PredictionChartCalculator> predictionChartCalculatorDocument;
    public static final int WIDTH  = 600;
    /**
     * Only the starting value of height and the base for the bar's right edge; the real drawn
     * height is measured on each full draw.
     */
    public static final int HEIGHT = 600;
    
    /**
     * Row identity in the result maps. The first planet is the prediction planet, which is either
     * transiting or progressed. Because the maps are TreeMaps, lookups and iteration order depend
     * only on compareTo, so rows are sorted by prediction planet, then radix planet, then aspect
     * kind.
     */
    private static class Key implements Comparable<Key> {
        public final Planet predictionPlanet;
        public final Planet  radixPlanet;
        public final AspectKind aspectKind;
        
        public Key(final Planet transitPlanet,
                   final Planet radixPlanet,
                   final AspectKind aspectKind) {
            this.predictionPlanet = transitPlanet;
            this.radixPlanet = radixPlanet;
            this.aspectKind = aspectKind;
        }

        @Override
        public int compareTo(final Key key) {
            final int transitCompare =  this.predictionPlanet.compareTo(key.predictionPlanet);
            if (transitCompare != 0) return transitCompare;
            final int radixCompare = this.radixPlanet.compareTo(key.radixPlanet);
            if (radixCompare != 0) return radixCompare;
            return this.aspectKind.compareTo(key.aspectKind);
        }

        @Override
        public String toString() {
            return String.format("P-%s:R-%s:%s", predictionPlanet, radixPlanet, aspectKind);
        }
    }
    
    /**
     * Month labels for columns 0 to 11, read by drawYearHeadLine.
     */
    private static final String[] monthName = {"Jan", "Feb", "Mar", "Apr", "Maj", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"};
    /**
     * Glyph drawers shared by every row; their colour is reset before each glyph because it
     * persists between calls.
     */
    private DrawPlanet drawPlanet = new DrawPlanet();
    private DrawAspect drawAspect = new DrawAspect();
    private Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    /**
     * Year shown and calculated; it starts at the current year and is changed only through
     * setYear.
     */
    private int year = LocalDate.now().getYear();
    /**
     * Snapshot of the document content taken when the last calculation started; the worker thread
     * reads this field.
     */
    private PredictionChartCalculator predictionChartCalculator = null;
    /**
     * True while a worker thread runs. compareAndSet in recalculate lets at most one worker start
     * at a time.
     */
    private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
    /**
     * Year of the last started calculation. 0 means none yet, so the first draw always triggers a
     * calculation.
     */
    private int calculatedYear = 0;
    /**
     * Total height in pixels of the last complete draw, starting at HEIGHT until one finishes.
     */
    private int height = HEIGHT;
    /**
     * Left edge of the bars; the 55 pixels to its left hold the three glyphs of each row.
     */
    private static int xMin = 55;
    private static int xMax = WIDTH - 5;
    /**
     * Month column width in whole pixels: (595 - 55) / 12 = 45, and 12 * 45 = 540 ends exactly at
     * xMax.
     */
    private static int dx = (xMax - xMin) / 12;
    /**
     * Progressed or transiting planets against the radix AC and MC.
     */
    private final Map<Key, Value> radixAxisOrbisMap = new TreeMap<>();
    /**
     * Progressed AC and MC against radix planets.
     */
    private final Map<Key, Value> progressAxisOrbisMap = new TreeMap<>();
    /**
     * Progressed inner planets and transiting outer planets against radix planets.
     */
    private final Map<Key, Value> planetOrbisMap = new TreeMap<>();


    /**
     * Holds one row's days: a TreeMap from day index (0 = 1 January) to the orbis found on that
     * day.
     */
    private static class Value {
        public final Map<Integer, Double> aspectMap;
        public Value(final Map<Integer, Double> aspectMap) {
            this.aspectMap = aspectMap;
        }
        public String toString() {
            return aspectMap.toString();
        }
    }
    public DrawOneYearPredictionAspectBars(final Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
        this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
        // Enlarges glyphs to 1.5 times so they fill the 20-pixel row height.
        this.drawPlanet.setScale(1.5, 1.5);
        this.drawAspect.setScale(1.5, 1.5);
    }
    
    public int getYear() {
        return year;
    }

    /**
     * Values equal to the current year, or outside 600 to 2100, are ignored, so no calculation
     * starts for them.
     */
    public void setYear(final int year) {
        if (year != this.year && year >= 600 && year <= 2100) {
            this.year  = year;
            recalculate();
        }
    }

    public boolean isCalculating() {
        return this.calculationInProgress.get();
    }

    /**
     * If a calculation is already running, this call does nothing. A later draw sees
     * calculatedYear differ from year, or the calculator differ from the snapshot, and calls again
     * once the worker is done.
     */
    private void recalculate() {
        if (calculationInProgress.compareAndSet(false, true)) {
            predictionChartCalculator = this.predictionChartCalculatorDocument.getContent();
            this.calculatedYear = this.year;
            // The maps are emptied on the calling thread before the worker fills them; drawing
            // reads them only after the flag is cleared.
            this.radixAxisOrbisMap.clear();
            this.progressAxisOrbisMap.clear();
            this.planetOrbisMap.clear();
            Thread t = new Thread(() -> {
                detectTransitAspects();
                detectProgressAspects();
                // Clearing the flag last lets the next drawTransitList see complete maps.
                calculationInProgress.set(false);
            }, "DrawOneYearPredictionAspectBar#recalculate");
            t.start();
        }
    }

    /**
     * Reflects the previous full draw, so a caller sizing its canvas gets the new height only
     * after drawing once.
     */
    public int getHeight() {
        return this.height;
    }
    
    /**
     * Draws nothing while calculating. Graphics state is saved here and restored at the end, so
     * the caller's colour, font and transform come back unchanged.
     */
    public void drawTransitList(Graphics2D g) {
        if (this.year == 0) return;
        if (this.calculationInProgress.get()) return;
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();
        
        final PredictionChartCalculator predictionChartCalculator = this.predictionChartCalculatorDocument.getContent();
        // A changed document content or year starts a calculation and skips this frame; a later
        // repaint draws the results.
        if (this.predictionChartCalculator == null || !predictionChartCalculator.equals(this.predictionChartCalculator) || this.calculatedYear != this.year) {
            recalculate();
            return;
        }

        g.setColor(Color.BLACK);
        g.setFont(textFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        int x0 = 5;
        int y0 = 20;

        drawTransitHeadLine(g, x0, y0);
        
        y0 += 20;
        drawNatiHeadLine(g, x0, y0, predictionChartCalculator);
        y0 += 40;
        
        drawYearHeadLine(g, x0, y0);

        y0 += 25;
        // The first section lists rows whose prediction planet is not an outer planet, which are
        // progressed rows. The second section, after transitOnly becomes true, lists only
        // outer-planet rows, which are transits.
        boolean transitOnly = false;
        if (!this.progressAxisOrbisMap.isEmpty()) {
            for (Key key : this.progressAxisOrbisMap.keySet()) {
                Value val = this.progressAxisOrbisMap.get(key);
                // Keeps a row only when being an outer planet matches the current section.
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                    continue;
                }
                // Outer-planet glyphs use the transit colour and all others the progressed colour.
                // The radix planet always uses the radix colour.
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                }
                else {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                }
                // Row layout: prediction glyph at x0+5, aspect glyph at +20, radix glyph at +35,
                // and a 10-pixel-high bar whose bottom is the row baseline y0.
                drawPlanet.drawPlanet(g, key.predictionPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                // Rows are 20 pixels apart. The same block repeats for radixAxisOrbisMap and
                // planetOrbisMap, so each section shows progressed axes first, then radix-axis
                // aspects, then planet aspects.
                y0 += 20;
            }
        }
        if (!this.radixAxisOrbisMap.isEmpty()) {
            for (Key key : this.radixAxisOrbisMap.keySet()) {
                Value val = this.radixAxisOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                    continue;
                }
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                }
                else {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                }
                drawPlanet.drawPlanet(g, key.predictionPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        if (!this.planetOrbisMap.isEmpty()) {
            for (Key key : this.planetOrbisMap.keySet()) {
                Value val = this.planetOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                    continue;
                }
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                }
                else {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                }
                drawPlanet.drawPlanet(g, key.predictionPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        // Repeats the month header below the first section; the following 40 pixels separate the
        // two sections.
        drawYearHeadLine(g, x0, y0);

        y0 += 40;
        transitOnly = true;
        if (!this.progressAxisOrbisMap.isEmpty()) {
            for (Key key : this.progressAxisOrbisMap.keySet()) {
                Value val = this.progressAxisOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                    continue;
                }
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                }
                else {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                }
                drawPlanet.drawPlanet(g, key.predictionPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        if (!this.radixAxisOrbisMap.isEmpty()) {
            for (Key key : this.radixAxisOrbisMap.keySet()) {
                Value val = this.radixAxisOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                    continue;
                }
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                }
                else {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                }
                drawPlanet.drawPlanet(g, key.predictionPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        if (!this.planetOrbisMap.isEmpty()) {
            for (Key key : this.planetOrbisMap.keySet()) {
                Value val = this.planetOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                    continue;
                }
                if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                }
                else {
                    drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                }
                drawPlanet.drawPlanet(g, key.predictionPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        drawYearHeadLine(g, x0, y0);
        y0 += 20;

        // Example with all maps empty: y0 goes 20, 40, 80, 105; the header is drawn at 105; then
        // 145 with the header at 145; then 165, which becomes the height.
        this.height = y0;

        
        g.setTransform(oldTransform);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    private void detectTransitAspects() {
        // Day 0 is 1 January 00:00 of the year in the zone taken from the radix time's
        // astroZoneId, so days follow that zone's calendar.
        ZoneId zoneId = predictionChartCalculator.getRadixChartCalculator().getRadixData().getAstroPlaceTime().astroZoneId.getUtcZoneId();
        ZonedDateTime zdt0 = ZonedDateTime.of(LocalDate.of(year, 1, 1), LocalTime.of(0, 0), zoneId);
        JulianDay jd0 = JulianDay.of(zdt0);

        // Outer planets are compared with the radix AC and MC first, then with the combined inner
        // and outer radix planets.
        for (Planet pTransit : Planet.OUTER_PLANETS) {
            detectTransit(predictionChartCalculator, zdt0, jd0, Planet.AXIS_PLANETS, pTransit, radixAxisOrbisMap);
        }

        // The radix set is built fresh so that INNER_PLANETS is not changed by addAll.
        Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
        radixPlanets.addAll(Planet.OUTER_PLANETS);
        for (Planet pTransit : Planet.OUTER_PLANETS) {
            detectTransit(predictionChartCalculator, zdt0, jd0, radixPlanets, pTransit, planetOrbisMap);
        }
    }

    private void detectProgressAspects() {
        ZoneId zoneId = predictionChartCalculator.getRadixChartCalculator().getRadixData().getAstroPlaceTime().astroZoneId.getUtcZoneId();
        ZonedDateTime zdt0 = ZonedDateTime.of(LocalDate.of(year, 1, 1), LocalTime.of(0, 0), zoneId);
        JulianDay jd0 = JulianDay.of(zdt0);

        // Progressed AC and MC, and then progressed inner planets, are compared with the radix
        // axes into one map. Progressed inner planets are compared with radix planets into
        // planetOrbisMap. Progressed axes are compared with radix planets into the separate
        // progressAxisOrbisMap.
        for (Planet pProgress : Planet.AXIS_PLANETS) {
            detectProgress(predictionChartCalculator, zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
        }
        for (Planet pProgress : Planet.INNER_PLANETS) {
            detectProgress(predictionChartCalculator, zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
        }

        Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
        radixPlanets.addAll(Planet.OUTER_PLANETS);
        for (Planet pProgress : Planet.INNER_PLANETS) {
            detectProgress(predictionChartCalculator, zdt0, jd0, radixPlanets, pProgress, planetOrbisMap);
        }

        for (Planet pProgress : Planet.AXIS_PLANETS) {
            detectProgress(predictionChartCalculator, zdt0, jd0, radixPlanets, pProgress, progressAxisOrbisMap);
        }
    }

    private void detectTransit(final PredictionChartCalculator predictionChartCalculator,
                                             final ZonedDateTime zdt0,
                                             final JulianDay jd0,
                                             final Set<Planet> radixPlanets,
                                             final Planet pTransit,
                                             final Map<Key, Value> axisOrbisMap) {
        // Only planets the radix script displays take part. A transit planet outside that set
        // produces no rows at all.
        Set<Planet> planets = predictionChartCalculator.getRadixChartCalculator().getRadixScript().getDisplayPlanets().stream().map(PerspectivePlanet::getPlanet).collect(Collectors.toSet());
        if (!planets.contains(pTransit)) {
            return;
        }
        // Steps 366 whole days from jd0. In a 365-day year, index 365 is 1 January of the next
        // year.
        for (int i = 0; i < 366; ++i) {
            for (Planet pRadix : radixPlanets) {
                // Radix axes are always checked; other radix planets only when displayed.
                if (!pRadix.isAxis()) {
                    if (!planets.contains(pRadix)) {
                        continue;
                    }
                }
                Zodiac zRadix = predictionChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, pRadix));
                JulianDay jd = jd0.plusFractionalDays(i);
                // Geocentric transit position on day i, computed with the radix script's ayanamsa
                // so that it matches the radix zodiac it is compared with.
                Zodiac zTransit = SwissEphemerisCalculator.getInstance()
                .calculatePlanet(pTransit, jd, Centricity.GEOCENTRIC, predictionChartCalculator.getRadixChartCalculator().getRadixScript().getAyanamsa(), false);
                Angle angle = zTransit.angleTo(zRadix);
                // A null AspectKind means the angle forms no aspect, so the day is skipped.
                if (AspectKind.of(angle) == null) continue;
                AspectKind aspectKind = AspectKind.of(angle);
                double orbis = aspectKind.getOrbis(angle);
                // Only orbis values of at most 1 are kept. Such a value later sets the bar height
                // as (1 - orbis) of the row height, so 0 gives a full bar and 1 gives none.
                if (orbis <= 1) {
                    Key key = new Key(pTransit, pRadix, aspectKind);
                    Value val = axisOrbisMap.get(key);
                    // The Value is created on the first matching day, so keys exist only for
                    // combinations with at least one hit.
                    if (val == null) {
                        val = new Value(new TreeMap<>());
                        axisOrbisMap.put(key, val);
                    }
                    val.aspectMap.put(i, orbis);
                }
            }
        }
    }
    
    private void detectProgress(final PredictionChartCalculator predictionChartCalculator,
                                final ZonedDateTime zdt0,
                                final JulianDay jd0,
                                final Set<Planet> radixPlanets,
                                final Planet pProgress,
                                final Map<Key, Value> axisOrbisMap) {
        Set<Planet> planets = predictionChartCalculator.getRadixChartCalculator().getRadixScript().getDisplayPlanets().stream().map(PerspectivePlanet::getPlanet).collect(Collectors.toSet());
        // Progressed AC and MC are checked even when not displayed; other progressed planets only
        // when displayed.
        if (!pProgress.isAxis() && !planets.contains(pProgress)) {
            return;
        }
        // Progression settings come from the prediction script (secondaryKind) and the radix
        // script (ayanamsa); the place comes from the radix data and is needed for the axes.
        ProgressionCalculator progressionCalculator = predictionChartCalculator.getProgressionCalculator();
        SecondaryKind secondaryKind = predictionChartCalculator.getPredictionScript().getSecondaryKind();
        Ayanamsa ayanamsa = predictionChartCalculator.getRadixChartCalculator().getRadixScript().getAyanamsa();
        Centricity centricity = Centricity.GEOCENTRIC;
        GeoLocation geoLocation = predictionChartCalculator.getRadixChartCalculator().getRadixData().getAstroPlaceTime().geoLocation;
        for (int i = 0; i < 366; ++i) {
            for (Planet pRadix : radixPlanets) {
                if (!pRadix.isAxis()) {
                    if (!planets.contains(pRadix)) {
                        continue;
                    }
                }
                Zodiac zRadix = predictionChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, pRadix));
                JulianDay jd = jd0.plusFractionalDays(i);
                Zodiac zProgress;
                // AC and MC come from the ACDC and MCIC entries of the progressed axes. Other
                // planets are progressed geocentrically, and the map value is cast to Zodiac.
                if (pProgress == Planet.AC) {
                    zProgress = (Zodiac) progressionCalculator.progressAxis(secondaryKind, ayanamsa, jd, geoLocation).get(Axis.ACDC);
                }
                else if (pProgress == Planet.MC) {
                    zProgress = (Zodiac) progressionCalculator.progressAxis(secondaryKind, ayanamsa, jd, geoLocation).get(Axis.MCIC);
                }
                else {
                    // The calendar date jd is passed to the progression calculator together with
                    // secondaryKind, which determines the progressed position.
                    zProgress = progressionCalculator.progressPlanet(secondaryKind, centricity, ayanamsa, false, pProgress, jd);
                }
                Angle angle = zProgress.angleTo(zRadix);
                if (AspectKind.of(angle) == null) continue;
                AspectKind aspectKind = AspectKind.of(angle);
                double orbis = aspectKind.getOrbis(angle);
                if (orbis <= 1) {
                    Key key = new Key(pProgress, pRadix, aspectKind);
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
     * Builds one closed polygon for each run of consecutive recorded days. Each polygon rises from
     * the baseline to heights set by orbis and comes back down at the run's last day.
     */
    private void drawAspectBar(final Graphics2D g, final int yMin, final int yMax, final AspectKind aspectKind, final Map<Integer, Double> orbisMap) {
        // Pixels per day: 540 / 366 ≈ 1.475. This local dx hides the month-width field.
        double dx = ((double) (xMax - xMin)) / 366;
        double dy = (double) (yMax - yMin);
        Color oldColor = g.getColor();
        GeneralPath path = new GeneralPath();
        boolean inBar = false;
        for (int i = 0; i < 366; ++i) {
            if (orbisMap.get(i) != null) {
                if (!inBar) {
                    // Example with days 10 to 12 at orbis 0.5, 0 and 0.5 and a row height of 10:
                    // the path starts at x ≈ 69.75 on the baseline. It rises to 5, 10 and 5 pixels
                    // above the baseline, then drops back at day 12 when day 13 is absent.
                    path.moveTo(xMin + i * dx, yMax);
                    inBar = true;
                }
                path.lineTo(xMin + i * dx, yMax - dy + orbisMap.get(i) * dy);
            }
            else {
                if (inBar) {
                    path.lineTo(xMin + (i - 1) * dx, yMax);
                    path.closePath();
                    inBar = false;
                }
            }
        }
        // A run that lasts through the last index is closed here at day 365's x.
        if (inBar) {
            path.lineTo(xMin + 365 * dx, yMax);
            path.closePath();
            inBar = false;
        }
        g.setColor(OrbisSettings.getAspectColor(aspectKind));
        // Fill and outline share the aspect colour; the previous colour is restored afterwards.
        g.fill(path);
        g.draw(path);
        g.setColor(oldColor);
    }
    
    /**
     * Draws 13 vertical month dividers from xMin to xMin + 12 * 45 = xMax, plus the baseline, in
     * the current colour.
     */
    private void drawYearBar(final Graphics2D g, final int yMin, final int yMax) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i <= 12; ++i) {
            path.moveTo(xMin + (i * dx), yMin);
            path.lineTo(xMin + (i * dx), yMax);
        }
        path.moveTo(xMin, yMax);
        path.lineTo(xMax, yMax);
        g.draw(path);
    }

    private void drawTransitHeadLine(Graphics2D g, int x0, int y0) {
        // Title line in Danish with the selected year.
        g.drawString("1 års prognose (" + this.year + ")", x0, y0);
    }
    
    /**
     * Subtitle with the radix name, the birth time converted to UTC and formatted as ISO zoned
     * date-time, and the place name.
     */
    private void drawNatiHeadLine(Graphics2D g, int x0, int y0, final PredictionChartCalculator predictionChartCalculator) {
        final RadixData radixData = predictionChartCalculator.getRadixChartCalculator().getRadixData();
        g.drawString("for " + radixData.getName() + ": " +
                     radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime().format(DateTimeFormatter.ISO_ZONED_DATE_TIME) + ", " +
                     radixData.getAstroPlaceTime().place.name,
                     x0, y0);
    }
    
    /**
     * Writes the year at x0 and each month label at the left edge of its 45-pixel column, all on
     * baseline y0.
     */
    private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
        g.drawString(Integer.toString(this.year), x0, y0);
        for (int i = 0; i < 12; ++i) {
            g.drawString(monthName[i], xMin + i * dx, y0);
        }
    }
}
