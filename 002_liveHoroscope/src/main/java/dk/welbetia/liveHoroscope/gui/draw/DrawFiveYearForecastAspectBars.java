/*
 * Computes and draws a five-year forecast chart of aspects between moving planets and a fixed
 * natal chart, one horizontal bar per planet pair and aspect. recalculate() captures the chart,
 * year and display settings, then a background thread samples transits of the outer planets and
 * secondary progressions every 5 days and fills three TreeMaps keyed by (forecast planet, radix
 * planet, aspect). The drawing methods read those maps only when the shared calculationInProgress
 * flag is false, and they record the pixel height they used so the caller can size the canvas.
 * dataModified() either clears the results or sets interruptRequested, which the sampling loops
 * poll between planets.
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
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.kind.ForecastClipBoardMode;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the computed aspect maps plus the height of the last drawing, so one instance serves both
 * the on-screen view and the per-mode clipboard images.
 */
public class DrawFiveYearForecastAspectBars {

    /**
     * Nominal canvas size; the horizontal layout below derives from WIDTH, and HEIGHT is only the
     * starting height before anything has been drawn.
     */
    public static final int WIDTH = 600;
    public static final int HEIGHT = 600;

    /**
     * Glyph painters scaled by 1.5 in the constructor; their colour is changed before every glyph,
     * so each row must set colours again.
     */
    private DrawPlanet drawPlanet;
    private DrawAspect drawAspect;
    private Font textFont = new Font("SansSerif", Font.PLAIN, 13);

    /**
     * Defaults to the current year, but drawing still shows the prompt until recalculate() has
     * stored a non-null radixData.
     */
    private int year = LocalDate.now().getYear();
    /**
     * Null means nothing is computed yet; dataModified() resets it so the view falls back to the
     * prompt text.
     */
    private RadixData radixData = null;

    /**
     * True from a successful compareAndSet in recalculate() until the worker thread's finally
     * block, and it also guards against starting a second worker.
     */
    private AtomicBoolean calculationInProgress = new AtomicBoolean(false);

    /**
     * Pixel height used by the last drawAspectList(Graphics2D) call, measured from the top to just
     * below the closing year labels.
     */
    private int height = HEIGHT;
    /**
     * Same height kept per clipboard mode, because each mode shows a different set of rows; every
     * mode starts at HEIGHT.
     */
    private Map<ForecastClipBoardMode, Integer> heightMap;
    /**
     * Left edge of the bar area, which leaves 55 px for the planet, aspect and planet glyphs of
     * each row.
     */
    private static int xMin = 55;
    private static int xMax = WIDTH - 5;
    /**
     * Width of one year column: (595 - 55) / 5 = 108 px under integer division, so year boundaries
     * sit at x = 55, 163, 271, 379, 487 and 595.
     */
    private static int dx = (xMax - xMin) / 5;

    /**
     * Identifies one bar row. The TreeMaps sort rows by forecast planet, then radix planet, then
     * aspect, and that order is the order in which the rows are drawn.
     */
    private static class Key implements Comparable<Key> {

        /**
         * The moving body, either a transiting or a progressed planet or axis; the constructor's
         * parameter name says transit, but both detectors store their planet here.
         */
        public final Planet forecastPlanet;
        public final Planet radixPlanet;
        public final AspectKind aspectKind;

        /**
         * Equal keys produced by later samples find the same map entry, so every sample of one
         * pair and aspect accumulates into a single Value.
         */
        public Key(Planet transitPlanet, Planet radixPlanet, AspectKind aspectKind) {
            this.forecastPlanet = transitPlanet;
            this.radixPlanet = radixPlanet;
            this.aspectKind = aspectKind;
        }

        @Override
        public int compareTo(Key key) {
            int transitCompare = forecastPlanet.compareTo(key.forecastPlanet);
            if (transitCompare != 0) return transitCompare;
            int radixCompare = radixPlanet.compareTo(key.radixPlanet);
            if (radixCompare != 0) return radixCompare;
            return aspectKind.compareTo(key.aspectKind);
        }

        @Override
        public String toString() {
            return String.format("P-%s:R-%s:%s", forecastPlanet, radixPlanet, aspectKind);
        }

    }

    /**
     * Samples of one row: each entry maps a step index from 0 to 365 (one step equals 5 days) to
     * the orbis found at that step, and steps with no entry count as out of orb.
     */
    private static class Value {

        /**
         * Filled with a TreeMap by the detectors; drawAspectBar only looks entries up by index, so
         * the order of the keys does not matter there.
         */
        public final Map<Integer, Double> aspectMap;

        public Value(Map<Integer, Double> aspectMap) {
            this.aspectMap = aspectMap;
        }

        @Override
        public String toString() {
            return aspectMap.toString();
        }

    }

    /**
     * Aspects whose radix side is an axis: outer-planet transits and progressed axes or inner
     * planets to the natal axes.
     */
    private final Map<Key, Value> radixAxisOrbisMap = new TreeMap<>();
    /**
     * Progressed axes in aspect to natal planets. Despite the name, the radix side here comes from
     * the planet set, not the axes.
     */
    private final Map<Key, Value> progressAxisOrbisMap = new TreeMap<>();
    /**
     * Outer-planet transits and progressed inner planets in aspect to natal inner and outer
     * planets.
     */
    private final Map<Key, Value> planetOrbisMap = new TreeMap<>();

    /**
     * Fixed zodiac and viewpoint for the progression and radix lookups; the transit call in
     * detectTransit passes the same two values as literals.
     */
    private final Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
    private final Centricity centricity = Centricity.GEOCENTRIC;
    /**
     * The next four fields are set in recalculate() before the worker starts and are read only by
     * that worker; starting a thread makes these writes visible to it.
     */
    private SecondaryKind secondaryMethod;
    private ProgressionCalculator progressionCalculator;
    private GeoLocation geoLocation;

    private HoroscopeContext horoscopeContext;
    /**
     * Natal and forecast planets switched on for the PERSON layer; the detectors skip any planet
     * missing from it, except axes on the radix side and axes being progressed.
     */
    private final List<PerspectivePlanet> displayPlanets = new ArrayList<>();
    /**
     * Set by dataModified() during a run; the detectors check it before each forecast planet and
     * return early, and drawAspectList shows the interrupted message until the next recalculate()
     * clears it.
     */
    private final AtomicBoolean interruptRequested = new AtomicBoolean();

    /**
     * Preloads every clipboard mode with HEIGHT so getHeight(mode) can unbox the value without a
     * null check, even before that mode has been drawn.
     */
    public DrawFiveYearForecastAspectBars() {
        drawPlanet = new DrawPlanet();
        drawPlanet.setScale(1.5d, 1.5d);
        drawAspect = new DrawAspect();
        drawAspect.setScale(1.5d, 1.5d);
        heightMap = new HashMap<>();
        for (ForecastClipBoardMode fcbm : ForecastClipBoardMode.values()) {
            heightMap.put(fcbm, HEIGHT);
        }
    }

    /**
     * During a run, the maps belong to the worker, so the method only raises the interrupt flag
     * and the partial results stay until the next recalculate(). When idle, it drops the chart and
     * all results, which sends drawing back to the prompt text.
     */
    public void dataModified() {
        if (isCalculating()) {
            interruptRequested.set(true);
        } else {
            radixData = null;
            radixAxisOrbisMap.clear();
            progressAxisOrbisMap.clear();
            planetOrbisMap.clear();
        }
    }

    public int getYear() {
        return year;
    }

    public RadixData getRadixData() {
        return radixData;
    }

    public boolean isCalculating() {
        return calculationInProgress.get();
    }

    /**
     * Does nothing when a calculation is already running, because compareAndSet fails; the call is
     * neither queued nor retried. Otherwise it clears the old results first, so a call with year 0
     * or a null chart leaves empty maps while keeping the previously stored year and chart.
     */
    public void recalculate(RadixData radixData, int year) {
        if (calculationInProgress.compareAndSet(false, true)) {
            interruptRequested.set(false);
            radixAxisOrbisMap.clear();
            progressAxisOrbisMap.clear();
            planetOrbisMap.clear();
            if (year == 0 || radixData == null) {
                calculationInProgress.set(false);
                return;
            }
            this.year = year;
            this.radixData = radixData;
            // The main horoscope context supplies the natal positions, the progression method and
            // the display lists; all of them are taken once, so later changes in the context do
            // not affect a run already in progress.
            this.horoscopeContext = LiveHoroscope.getInstance().getMainHoroscopeContext();
            this.secondaryMethod = this.horoscopeContext.getSecondaryMethod();
            geoLocation = radixData.getAstroPlaceTime().geoLocation;
            // The progression calculator is anchored at the birth moment, with its offset, from
            // the chart.
            progressionCalculator = ProgressionCalculator.of(radixData.getAstroPlaceTime().getAzdt().toOffsetDateTime());
            // Clearing before adding keeps one set of planets per run; the list then holds both
            // RADIX and forecast-perspective entries, which the detectors tell apart with
            // PerspectivePlanet.of.
            displayPlanets.clear();
            displayPlanets.addAll(this.horoscopeContext.getRadixDisplayPlanets(Layer.PERSON));
            displayPlanets.addAll(this.horoscopeContext.getForecastDisplayPlanets(Layer.PERSON));
            // Transits run before progressions, and both fill the shared maps on this worker. The
            // finally block clears the flag even after an early interrupt return or an exception,
            // so drawing is never left waiting forever.
            Thread t = new Thread(() -> {
                try {
                    detectTransitAspects();
                    detectProgressAspects();
                } finally {
                    calculationInProgress.set(false);
                }
            }, "DrawFiveYearForecastAspectBar#recalculate");
            t.start();
        }
    }

    /**
     * Height from the last general drawing, initially HEIGHT; it is only valid after
     * drawAspectList has run once with finished data.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Throws NullPointerException for a null mode, since unboxing the looked-up value fails.
     */
    public int getHeight(ForecastClipBoardMode forecastClipBoardMode) {
        return heightMap.get(forecastClipBoardMode).intValue();
    }

    /**
     * Draws the full chart: a title and chart line, the year labels, then every row in two passes,
     * then the year labels again. The first pass (transitOnly false) draws rows whose forecast
     * planet is not an outer planet, meaning progressions. The second pass draws outer-planet
     * rows, meaning transits. Within each pass the three maps are walked in the order radix axes,
     * progressed axes, planets.
     */
    public void drawAspectList(Graphics2D g) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        // Saved so the caller's Graphics2D comes back unchanged after a full drawing; the early
        // message returns leave the black colour and text font set.
        AffineTransform oldTransform = g.getTransform();

        g.setColor(Color.BLACK);
        g.setFont(textFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Checked before the data test, because an interrupted run can leave partial maps that
        // should not be drawn as a result.
        if (interruptRequested.get()) {
            g.drawString("Beregning afbrudt (ændrede data).", 20, 20);
            return;
        }
        if (year == 0 || radixData == null) {
            g.drawString("Klik på Beregn for at beregne data.", 20, 20);
            return;
        }

        // The maps are filled by the worker thread, so rows are only drawn once the flag shows the
        // run has finished.
        if (calculationInProgress.get()) {
            g.drawString("Vent på at beregning er afsluttet.", 20, 20);
            return;
        }

        // Layout cursor: y0 is the text baseline of the current line. The header uses 20 + 20 + 40
        // + 25 px, so the first row's baseline is at y = 105.
        int x0 = 5;
        int y0 = 20;

        drawTransitHeadLine(g, x0, y0);
        y0 += 20;
        drawNatiHeadLine(g, x0, y0, radixData);
        y0 += 40;
        drawYearHeadLine(g, x0, y0);
        y0 += 25;

        boolean transitOnly = false;

        if (!radixAxisOrbisMap.isEmpty()) {
            for (Key key : radixAxisOrbisMap.keySet()) {
                Value val = radixAxisOrbisMap.get(key);
                // Keeps only the rows that belong to the current pass; a Transit row found here is
                // drawn later in the transitOnly pass.
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                // Inside this pass the branch always takes the PROGRESS colour; the TRANSIT branch
                // is what colours the same code in the outer-planet pass.
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                } else {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                }
                // Row glyphs sit at x = 10 (forecast planet), 25 (aspect) and 40 (radix planet), 5
                // px above the row baseline; the bar and grid span y0 - 10 to y0, from x = 55 to
                // 595.
                drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                // Each row takes 20 px, so n rows add 20 * n px to the final height.
                y0 += 20;
            }
        }
        if (!progressAxisOrbisMap.isEmpty()) {
            for (Key key : progressAxisOrbisMap.keySet()) {
                Value val = progressAxisOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                } else {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                }
                drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        if (!planetOrbisMap.isEmpty()) {
            for (Key key : planetOrbisMap.keySet()) {
                Value val = planetOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                } else {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                }
                drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }

        // The second pass repeats the same three maps for outer-planet rows only, so transits
        // always appear below all progressions.
        transitOnly = true;
        if (!radixAxisOrbisMap.isEmpty()) {
            for (Key key : radixAxisOrbisMap.keySet()) {
                Value val = radixAxisOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                } else {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                }
                drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        if (!progressAxisOrbisMap.isEmpty()) {
            for (Key key : progressAxisOrbisMap.keySet()) {
                Value val = progressAxisOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                } else {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                }
                drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }
        if (!planetOrbisMap.isEmpty()) {
            for (Key key : planetOrbisMap.keySet()) {
                Value val = planetOrbisMap.get(key);
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                } else {
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                }
                drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                drawYearBar(g, y0 - 10, y0);
                y0 += 20;
            }
        }

        // Year labels repeated under the last row so the columns can be read at both ends of a
        // tall list.
        drawYearHeadLine(g, x0, y0);
        y0 += 20;

        // The final height includes the 20 px below the closing labels; the caller can use it to
        // size the scrolling canvas.
        height = y0;

        g.setTransform(oldTransform);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /**
     * Clipboard variant: draws one subset per mode and stores its height under that mode.
     * PROGRESSIVE draws only the non-outer-planet rows. TRANSIT_JUPITER draws only Jupiter's
     * transit rows, and any other mode draws the outer-planet rows except Jupiter's. Unlike the
     * general variant it has no interrupted-message branch.
     */
    public void drawAspectList(Graphics2D g, ForecastClipBoardMode forecastClipBoardMode) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();

        g.setColor(Color.BLACK);
        g.setFont(textFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (year == 0 || radixData == null) {
            g.drawString("Klik på Beregn for at beregne data.", 20, 20);
            return;
        }

        if (calculationInProgress.get()) {
            g.drawString("Vent på at beregning er afsluttet.", 20, 20);
            return;
        }

        int x0 = 5;
        int y0 = 20;

        drawTransitHeadLine(g, x0, y0);
        y0 += 20;
        drawNatiHeadLine(g, x0, y0, radixData);
        y0 += 40;
        drawYearHeadLine(g, x0, y0);
        y0 += 25;

        // Assigned inside each mode branch; the mode decides which of the two passes runs at all.
        boolean transitOnly;

        if (forecastClipBoardMode == ForecastClipBoardMode.PROGRESSIVE) {
            transitOnly = false;
            if (!radixAxisOrbisMap.isEmpty()) {
                for (Key key : radixAxisOrbisMap.keySet()) {
                    Value val = radixAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                    } else {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                    }
                    drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                    drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                    drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                    drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
            if (!progressAxisOrbisMap.isEmpty()) {
                for (Key key : progressAxisOrbisMap.keySet()) {
                    Value val = progressAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                    } else {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                    }
                    drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                    drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                    drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                    drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
            if (!planetOrbisMap.isEmpty()) {
                for (Key key : planetOrbisMap.keySet()) {
                    Value val = planetOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                    } else {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                    }
                    drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                    drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                    drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                    drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
        }

        transitOnly = true;
        if (forecastClipBoardMode != ForecastClipBoardMode.PROGRESSIVE) {
            if (!radixAxisOrbisMap.isEmpty()) {
                for (Key key : radixAxisOrbisMap.keySet()) {
                    // With mode TRANSIT_JUPITER it skips every planet except Jupiter; with any
                    // other non-progressive mode it skips Jupiter itself, so the two modes split
                    // the transit rows between them.
                    if ((forecastClipBoardMode == ForecastClipBoardMode.TRANSIT_JUPITER) == (key.forecastPlanet != Planet.JUPITER)) continue;
                    Value val = radixAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                    } else {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                    }
                    drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                    drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                    drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                    drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
            if (!progressAxisOrbisMap.isEmpty()) {
                for (Key key : progressAxisOrbisMap.keySet()) {
                    if ((forecastClipBoardMode == ForecastClipBoardMode.TRANSIT_JUPITER) == (key.forecastPlanet != Planet.JUPITER)) continue;
                    Value val = progressAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                    } else {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                    }
                    drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                    drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                    drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                    drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
            if (!planetOrbisMap.isEmpty()) {
                for (Key key : planetOrbisMap.keySet()) {
                    if ((forecastClipBoardMode == ForecastClipBoardMode.TRANSIT_JUPITER) == (key.forecastPlanet != Planet.JUPITER)) continue;
                    Value val = planetOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet) != transitOnly) continue;
                    if (Planet.OUTER_PLANETS.contains(key.forecastPlanet)) {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.TRANSIT));
                    } else {
                        drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.PROGRESS));
                    }
                    drawPlanet.drawPlanet(g, key.forecastPlanet, x0 + 5, y0 - 5);
                    drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    drawAspect.drawAspect(g, key.aspectKind, x0 + 5 + 15, y0 - 5);
                    drawPlanet.setColor(ColorSettings.getDirectColor(Perspective.RADIX));
                    drawPlanet.drawPlanet(g, key.radixPlanet, x0 + 5 + 30, y0 - 5);
                    drawAspectBar(g, y0 - 10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
        }

        drawYearHeadLine(g, x0, y0);
        y0 += 20;

        // Stored per mode because the number of rows, and so the height, differs for each subset.
        heightMap.put(forecastClipBoardMode, y0);
        g.setTransform(oldTransform);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /**
     * Samples outer-planet transits from 1 January of the chosen year at midnight, using the birth
     * chart's fixed UTC offset rather than a time-zone rule. Axis aspects go into
     * radixAxisOrbisMap and planet aspects into planetOrbisMap; an interrupt is noticed only
     * between transit planets, not inside one planet's 366 samples.
     */
    private void detectTransitAspects() {
        ZoneOffset zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset();
        OffsetDateTime zdt0 = LocalDateTime.of(year, 1, 1, 0, 0).atOffset(zoneOffset);
        JulianDay jd0 = JulianDay.of(zdt0.toInstant());

        // Planet-transit til akserne
        for (Planet pTransit : Planet.OUTER_PLANETS) {
            if (interruptRequested.get()) return;
            detectTransit(zdt0, jd0, Planet.AXIS_PLANETS, pTransit, radixAxisOrbisMap);
        }

        // Planet-transit til alle radix planeter
        Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
        radixPlanets.addAll(Planet.OUTER_PLANETS);
        for (Planet pTransit : Planet.OUTER_PLANETS) {
            if (interruptRequested.get()) return;
            detectTransit(zdt0, jd0, radixPlanets, pTransit, planetOrbisMap);
        }
    }

    /**
     * Runs after detectTransitAspects on the same worker thread with the same start instant.
     * Progressed axes and inner planets to the natal axes go into radixAxisOrbisMap, progressed
     * inner planets to natal planets go into planetOrbisMap, and progressed axes to natal planets
     * go into progressAxisOrbisMap.
     */
    private void detectProgressAspects() {
        ZoneOffset zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset();
        OffsetDateTime zdt0 = LocalDateTime.of(year, 1, 1, 0, 0).atOffset(zoneOffset);
        JulianDay jd0 = JulianDay.of(zdt0.toInstant());

        // Progress til akserne
        for (Planet pProgress : Planet.AXIS_PLANETS) {
            if (interruptRequested.get()) return;
            detectProgress(zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
        }
        for (Planet pProgress : Planet.INNER_PLANETS) {
            if (interruptRequested.get()) return;
            detectProgress(zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
        }

        // Progress til alle radix planeter
        Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
        radixPlanets.addAll(Planet.OUTER_PLANETS);
        for (Planet pProgress : Planet.INNER_PLANETS) {
            if (interruptRequested.get()) return;
            detectProgress(zdt0, jd0, radixPlanets, pProgress, planetOrbisMap);
        }
        for (Planet pProgress : Planet.AXIS_PLANETS) {
            if (interruptRequested.get()) return;
            detectProgress(zdt0, jd0, radixPlanets, pProgress, progressAxisOrbisMap);
        }
    }

    /**
     * Beregn transit-aspekter af <code>pTransit</code> til alle
     * <code>radix</code>-planeter i 5 år, med 5 dages mellemrum.
     */
    private void detectTransit(OffsetDateTime zdt0, JulianDay jd0, Set<Planet> radixPlanets, Planet pTransit, Map<Key, Value> axisOrbisMap) {
        // The whole transit planet is skipped unless its TRANSIT form is on the display list, so
        // hidden planets leave no rows.
        if (!displayPlanets.contains(PerspectivePlanet.of(Perspective.TRANSIT, pTransit))) return;
        // 366 steps of 5 days cover days 0 to 1825, 1830 days in all, slightly more than five
        // 365-day years.
        int maxUnit = 366;
        // Beregn Transit planeten for hver 5. dag (366 trin)
        int daysPerUnit = 5;
        for (int i = 0; i < maxUnit; i++) {
            for (Planet pRadix : radixPlanets) {
                // Axes on the natal side are always checked; natal planets only when their RADIX
                // form is displayed.
                if (!pRadix.isAxis() && !displayPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, pRadix))) continue;

                Zodiac zRadix = horoscopeContext.getPlanetCalculator().getRadixPlanet(centricity, pRadix);
                // Step i lies i * 5 days after the start, for example step 73 lies 365 days later,
                // near the next 1 January.
                JulianDay jd = jd0.plusFractionalDays(i * daysPerUnit);
                Zodiac zTransit = SwissEphemerisCalculator.getInstance().calculatePlanet(pTransit, jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL);
                Angle angle = zTransit.angleTo(zRadix);
                // AspectKind.of returns null when the angle matches no aspect, and that sample is
                // then skipped; it is called a second time below to get the aspect itself.
                if (AspectKind.of(angle) == null) continue;
                AspectKind aspectKind = AspectKind.of(angle);
                double orbis = aspectKind.getOrbis(angle);
                // Only orbis values up to 1.0 are stored, and drawAspectBar maps this range onto
                // the full bar height.
                if (orbis <= 1.0) {
                    Key key = new Key(pTransit, pRadix, aspectKind);
                    Value val = axisOrbisMap.get(key);
                    // The first in-orb sample for a key creates its Value; later samples add their
                    // step index to the same map.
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
     * Beregn progress-aspekter af <code>pProgress</code> til alle
     * <code>radix</code>-planeter i 5 år, med 5 dages mellemrum.
     */
    private void detectProgress(OffsetDateTime zdt0, JulianDay jd0, Set<Planet> radixPlanets, Planet pProgress, Map<Key, Value> axisOrbisMap) {
        // Axes are progressed even when not listed for display; any other planet needs its
        // PROGRESS form on the display list.
        if (!pProgress.isAxis() && !displayPlanets.contains(PerspectivePlanet.of(Perspective.PROGRESS, pProgress))) return;
        int maxUnit = 366;
        // Beregn pProgress for hver 5. dag (366 trin)
        int daysPerUnit = 5;
        for (int i = 0; i < maxUnit; i++) {
            for (Planet pRadix : radixPlanets) {
                if (!pRadix.isAxis() && !displayPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, pRadix))) continue;

                Zodiac zRadix = horoscopeContext.getPlanetCalculator().getRadixPlanet(centricity, pRadix);
                JulianDay jd = jd0.plusFractionalDays(i * daysPerUnit);
                Zodiac zProgress;
                // AC and MC come from the progressed house axes, computed with the natal location.
                // Each call computes both axes and keeps one of them, and this is repeated for
                // every natal planet in the step.
                if (pProgress == Planet.AC) {
                    zProgress = progressionCalculator.progressAxis(secondaryMethod, ayanamsa, jd, geoLocation).get(Axis.AC);
                } else if (pProgress == Planet.MC) {
                    zProgress = progressionCalculator.progressAxis(secondaryMethod, ayanamsa, jd, geoLocation).get(Axis.MC);
                } else {
                    // Every other body uses the configured secondary method at the given Julian
                    // day; the calculator converts that day into its progressed position.
                    zProgress = progressionCalculator.progressPlanet(secondaryMethod, centricity, ayanamsa, pProgress, jd);
                }

                Angle angle = zProgress.angleTo(zRadix);
                if (AspectKind.of(angle) == null) continue;
                AspectKind aspectKind = AspectKind.of(angle);
                double orbis = aspectKind.getOrbis(angle);
                if (orbis <= 1.0) {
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
     * Draws one row's orbis samples as filled shapes, each horizontal step 540 / 366 ≈ 1.475 px
     * wide. Each run of consecutive sampled steps becomes one closed subpath: it starts on the
     * baseline, rises to yMax - dy + orbis * dy at each step and drops back to the baseline at the
     * run's last step. So an orbis of 0 reaches the full 10 px height and 1.0 lies on the
     * baseline. For example, samples at steps 10 to 12 give a shape from x ≈ 69.8 to 72.7, closed
     * when step 13 is missing.
     */
    private void drawAspectBar(Graphics2D g, int yMin, int yMax, AspectKind aspectKind, Map<Integer, Double> orbisMap) {
        int maxUnit = 366;
        // This local dx shadows the static year-column width of 108 px and is the width of one
        // 5-day step.
        double dx = (double) (xMax-xMin) / maxUnit;
        double dy = (yMax - yMin);

        Color oldColor = g.getColor();

        GeneralPath path = new GeneralPath();
        boolean inBar = false;
        for (int i = 0; i < maxUnit; i++) {
            if (orbisMap.get(i) != null) {
                if (!inBar) {
                     path.moveTo(xMin + i * dx, yMax);
                     inBar = true;
                }
                path.lineTo(xMin + i * dx, yMax - dy + orbisMap.get(i) * dy);
            } else if (inBar) {
                path.lineTo(xMin + (i - 1) * dx, yMax);
                path.closePath();
                inBar = false;
            }
        }
        // A run that reaches the last step is closed here, since the loop has no later gap to
        // close it.
        if (inBar) {
            path.lineTo(xMin + (maxUnit - 1) * dx, yMax);
            path.closePath();
            inBar = false;
        }
        // Fills and then outlines with the aspect colour, so very narrow runs stay visible as a
        // stroke. The previous colour is restored afterwards so the grid drawn next uses the
        // caller's colour.
        g.setColor(OrbisSettings.getAspectColor(aspectKind));
        g.fill(path);
        g.draw(path);

       g.setColor(oldColor);
    }

    /**
     * Draws six vertical year dividers over the row height and a baseline from x = 55 to 595, in
     * whatever colour the Graphics2D holds, which is black during drawAspectList.
     */
    private void drawYearBar(Graphics2D g, int yMin, int yMax) {
        GeneralPath path = new GeneralPath();

        for (int i = 0; i <= 5; i++) {
            path.moveTo(xMin + i * dx, yMin);
            path.lineTo(xMin + i * dx, yMax);
        }
        path.moveTo(xMin, yMax);
        path.lineTo(xMax, yMax);

        g.draw(path);
    }

    private void drawTransitHeadLine(Graphics2D g, int x0, int y0) {
        // The range is printed as year to year + 5, which matches the 1830-day sampling span
        // ending near 1 January of year + 5.
        g.drawString("5 års prognose (" + year + "-" + (year + 5) + ")", x0, y0);
    }

    /**
     * Prints the chart's name, its birth date-time as text and its place name; it needs a non-null
     * chart, which the callers check first.
     */
    private void drawNatiHeadLine(Graphics2D g, int x0, int y0, RadixData radixData) {
        g.drawString("for " + radixData.getName() + ": "
                + radixData.getAstroPlaceTime().getAzdt().toTzDateTime().toString()
                + ", " + radixData.getAstroPlaceTime().place.name,
                x0, y0);
    }

    private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
        // Labels the five columns year to year + 4 at each column's left edge, x = 55 + i * 108,
        // on the given baseline.
        for (int i = 0; i < 5; i++) {
            g.drawString(Integer.toString(year + i), xMin + i * dx, y0);
        }
    }

}
