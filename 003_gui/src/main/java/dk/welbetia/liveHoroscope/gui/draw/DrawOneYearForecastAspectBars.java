/*
 * Computes and draws a one-year forecast chart for natal data: for each day of a chosen year it
 * finds where transiting outer planets, and secondary-progressed inner planets and axes, form an
 * aspect to natal points with an orbis of at most 1.0. recalculate stores the inputs, takes an
 * atomic flag and fills three sorted result maps on a background thread, which transit detection
 * and then progression detection write in turn. drawAspectList reads those maps only while the
 * flag is clear. It draws one row per prediction planet, aspect and natal planet, with a bar that
 * grows taller as the orbis tightens. getHeight reports how tall the last complete drawing was.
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
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixInput;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * Instances keep state between calls: the last accepted year and natal data, the lookup objects
 * built from them, and the result maps, all replaced on each accepted recalculate.
 */
public class DrawOneYearForecastAspectBars {
    /**
     * WIDTH fixes the right edge of the bar area through xMax; HEIGHT is only the starting value
     * of height until a full drawing completes.
     */
    public static final int WIDTH = 600;
    public static final int HEIGHT = 600;

    /**
     * Sort key for one result row, ordered by prediction planet, then natal planet, then aspect
     * kind, so TreeMap iteration groups rows by the transiting or progressed planet; one pair with
     * two aspect kinds gives two rows.
     */
    private static class Key implements Comparable<Key> {
        /**
         * Holds the transiting or the progressed planet, whatever the constructor parameter is
         * called; the code tells them apart only by OUTER_PLANETS membership.
         */
        public final Planet predictionPlanet;
        public final Planet radixPlanet;
        public final AspectKind aspectKind;
        public Key(Planet transitPlanet, Planet radixPlanet, AspectKind aspectKind) {
            this.predictionPlanet = transitPlanet;
            this.radixPlanet = radixPlanet;
            this.aspectKind = aspectKind;
        }
        @Override
        public int compareTo(Key key) {
            // Planet is used with EnumSet, so it is an enum and this compares in declaration
            // order.
            int transitCompare = this.predictionPlanet.compareTo(key.predictionPlanet);
            if (transitCompare != 0) {
                return transitCompare;
            }
            int radixCompare = this.radixPlanet.compareTo(key.radixPlanet);
            if (radixCompare != 0) {
                return radixCompare;
            }
            return this.aspectKind.compareTo(key.aspectKind);
        }
        @Override
        public String toString() {
            return String.format("P-%s:R-%s:%s",  predictionPlanet, radixPlanet, aspectKind);
        }
    }
    /**
     * Maps a day index, where 0 is 1 January of the chosen year, to the orbis on that day; it
     * holds only days whose orbis passed the 1.0 limit.
     */
    private static class Value {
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
     * Labels for the twelve equal month columns drawn by drawYearHeadLine; index 0 is January.
     */
    private static final String[] monthName = new String[] {"Jan", "Feb", "Mar", "Apr", "Maj", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"};
    /**
     * The same painters draw every symbol, so a colour is set before each symbol is drawn and no
     * row inherits the previous row's colour.
     */
    private DrawPlanet drawPlanet = new DrawPlanet();
    private DrawAspect drawAspect = new DrawAspect();
    private Font textFont = new Font("SansSerif", Font.PLAIN, 13);

    /**
     * While year is 0 or radixData is null, drawAspectList shows only a prompt.
     */
    private int year = 0;
    private RadixData radixData = null;
    /**
     * Set from an accepted recalculate until both detection passes end; compareAndSet lets only
     * one calculation run, and calls made meanwhile are dropped, not queued.
     */
    private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
    private int height = HEIGHT;

    /**
     * Static layout shared by all instances: bars span x 55 to 595, 540 px, and dx = 540 / 12 = 45
     * px per month column.
     */
    private static int xMin = 55;
    private static int xMax = WIDTH - 5;
    private static int dx = (xMax - xMin) / 12;

    /**
     * radixAxisOrbisMap gets aspects to the natal points in AXIS_PLANETS from transits and
     * progressions; progressAxisOrbisMap gets progressed axis points against natal planets;
     * planetOrbisMap gets planet-to-natal-planet aspects from both kinds.
     */
    private final Map<Key, Value> radixAxisOrbisMap = new TreeMap<>();
    private final Map<Key, Value> progressAxisOrbisMap = new TreeMap<>();
    private final Map<Key, Value> planetOrbisMap = new TreeMap<>();

    /**
     * Natal lookups and progressions use this fixed tropical, geocentric frame; the transit
     * calculation passes the same two constants directly.
     */
    private final Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
    private final Centricity centricity = Centricity.GEOCENTRIC;
    /**
     * Written by recalculate before the worker starts and then read by the detection methods;
     * Thread.start makes those writes visible to the worker thread.
     */
    private SecondaryKind secondaryKind;
    private ProgressionCalculator progressionCalculator;
    private GeoLocation geoLocation;
    private RadixContext radixContext;
    private HoroscopeConfig horoscopeConfig;
    private List<PerspectivePlanet> displayPlanets;

    /**
     * Planet and aspect symbols are drawn at 1.5 times scale in both directions.
     */
    public DrawOneYearForecastAspectBars() {
        this.drawPlanet.setScale(1.5, 1.5);
        this.drawAspect.setScale(1.5, 1.5);
    }

    public int getYear() {
        return this.year;
    }

    public RadixData getRadixData() {
        return this.radixData;
    }

    public boolean isCalculating() {
        return this.calculationInProgress.get();
    }

    /**
     * Returns at once; results appear later on a worker thread. The maps are cleared before the
     * input is checked, so year 0 or null data leaves empty results, while year and radixData keep
     * their previous values. A call made while a calculation runs changes nothing.
     */
    public void recalculate(RadixData radixData, final int year) {
        if (this.calculationInProgress.compareAndSet(false, true)) {
            this.radixAxisOrbisMap.clear();
            this.progressAxisOrbisMap.clear();
            this.planetOrbisMap.clear();

            if (year != 0 && radixData != null) {
                this.year = year;
                this.radixData = radixData;
                RadixInput radixInput = RadixInput.of(radixData);
                Supplier<RadixContext> creator = () -> RadixContext.of(radixInput);
                // The registry is keyed by RadixInput and gets a supplier, so it can build a
                // RadixContext for this birth data when it needs one.
                this.radixContext = LiveHoroscope.getInstance().getRadixContextRegistry().getOrCreate(radixInput, creator);
                this.horoscopeConfig = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
                this.secondaryKind = horoscopeConfig.getSecondaryMethod();
                this.geoLocation = radixData.getAstroPlaceTime().geoLocation;
                // Progressions are measured from the birth moment converted to UTC.
                this.progressionCalculator = ProgressionCalculator.of(radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime());
                this.displayPlanets = horoscopeConfig.getPersonConfig().getDisplayPlanets();

                // Transits run before progressions on the same thread, so the shared TreeMaps
                // never get writes from two threads at once. The finally block clears the flag
                // even if a pass throws, so later recalculate calls are not locked out.
                Thread t = new Thread(() -> {
                    try {
                        detectTransitAspects();
                        detectProgressAspects();
                    }
                    finally {
                        calculationInProgress.set(false);
                    }
                }, "DrawOneYearPredictionAspectBar#recalculate");
                t.start();
            }
            else {
                // No valid input, so the flag taken by compareAndSet is released straight away.
                this.calculationInProgress.set(false);
            }
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * With data ready it draws two heading lines, then two sections each closed by a month header:
     * first the keys whose prediction planet is not in OUTER_PLANETS, then those that are. Each
     * section goes through progressAxisOrbisMap, radixAxisOrbisMap and planetOrbisMap in key
     * order, one 20 px row per key.
     */
    public void drawAspectList(Graphics2D g) {
        // Saved so the caller's colour, font and transform are put back after the chart is drawn.
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();

        g.setColor(Color.BLACK);
        g.setFont(textFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (this.year == 0 || this.radixData == null) {
            g.drawString("Klik på Beregn for at beregne data.", 20, 20);
        }
        else if (calculationInProgress.get()) {
            g.drawString("Vent på at beregning er afsluttet.", 20, 20);
        }
        else {
            // The three headings leave y0 at 20 + 20 + 40 + 25 = 105 before the first row.
            int x0 = 5, y0 = 20;
            drawTransitHeadLine(g, x0, y0);
            y0 += 20;
            drawNatiHeadLine(g, x0, y0, radixData);
            y0 += 40;
            drawYearHeadLine(g, x0, y0);
            y0 += 25;
            // first section: progressed (non-outer) planets, second section: outer-planet transits
            boolean transitOnly = false;

            if (!this.progressAxisOrbisMap.isEmpty()) {
                for (Key key : this.progressAxisOrbisMap.keySet()) {
                    Value val = this.progressAxisOrbisMap.get(key);
                    // Keeps a key only when its OUTER_PLANETS membership matches transitOnly, so
                    // each key appears in exactly one of the two sections.
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                        continue;
                    }
                    // detectTransit is only called for planets in OUTER_PLANETS, so membership
                    // selects the transit colour and all others get the progressed colour.
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                    }
                    else {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                    }
                    // Row layout: prediction symbol at x0+5, aspect symbol 15 px right of it,
                    // natal symbol 30 px right, all on baseline y0-5; the bar fills the band from
                    // y0-10 to y0 between xMin and xMax.
                    this.drawPlanet.drawPlanet(g, key.predictionPlanet, x0+5, (y0-5));
                    this.drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    this.drawAspect.drawAspect(g, key.aspectKind, x0+5+15, (y0-5));
                    this.drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                    this.drawPlanet.drawPlanet(g, key.radixPlanet, x0+5+30, (y0-5));
                    // The bar is filled before the grid so month ticks and the baseline stay
                    // visible on top of it.
                    drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0-10, y0);
                    y0 += 20;
                }
            }

            // In this first section these rows are progressed axis points and inner planets
            // aspecting the natal axis points.
            if (!this.radixAxisOrbisMap.isEmpty()) {
                for (Key key : radixAxisOrbisMap.keySet()) {
                    Value val = radixAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                        continue;
                    }
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                    }
                    else {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                    }
                    this.drawPlanet.drawPlanet(g, key.predictionPlanet, x0+5, (y0-5));
                    this.drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    this.drawAspect.drawAspect(g, key.aspectKind, x0+5+15, (y0-5));
                    this.drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                    this.drawPlanet.drawPlanet(g, key.radixPlanet, x0+5+30, (y0-5));
                    drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0-10, y0);
                    y0 += 20;
                }
            }
            // In this first section these rows are progressed inner planets aspecting natal inner
            // and outer planets.
            if (!this.planetOrbisMap.isEmpty()) {
                for (Key key : this.planetOrbisMap.keySet()) {
                    Value val = this.planetOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                        continue;
                    }
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                    }
                    else {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                    }
                    this.drawPlanet.drawPlanet(g, key.predictionPlanet, x0+5, (y0-5));
                    this.drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    this.drawAspect.drawAspect(g, key.aspectKind, x0+5+15, (y0-5));
                    this.drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                    this.drawPlanet.drawPlanet(g, key.radixPlanet, x0+5+30, (y0-5));
                    drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0-10, y0);
                    y0 += 20;
                }
            }

            drawYearHeadLine(g, x0, y0);
            y0 += 40;
            // The second section runs the same three loops again, keeping only keys with an outer
            // prediction planet, that is, transits.
            transitOnly = true;

            if (!this.progressAxisOrbisMap.isEmpty()) {
                for (Key key : this.progressAxisOrbisMap.keySet()) {
                    Value val = this.progressAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                        continue;
                    }
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                    }
                    else {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                    }
                    this.drawPlanet.drawPlanet(g, key.predictionPlanet, x0+5, (y0-5));
                    this.drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    this.drawAspect.drawAspect(g, key.aspectKind, x0+5+15, (y0-5));
                    this.drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                    this.drawPlanet.drawPlanet(g, key.radixPlanet, x0+5+30, (y0-5));
                    drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0-10, y0);
                    y0 += 20;
                }
            }

            // Transiting outer planets aspecting the natal axis points.
            if (!this.radixAxisOrbisMap.isEmpty()) {
                for (Key key : radixAxisOrbisMap.keySet()) {
                    Value val = radixAxisOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                        continue;
                    }
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                    }
                    else {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                    }
                    this.drawPlanet.drawPlanet(g, key.predictionPlanet, x0+5, (y0-5));
                    this.drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    this.drawAspect.drawAspect(g, key.aspectKind, x0+5+15, (y0-5));
                    this.drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                    this.drawPlanet.drawPlanet(g, key.radixPlanet, x0+5+30, (y0-5));
                    drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0-10, y0);
                    y0 += 20;
                }
            }
            // Transiting outer planets aspecting natal inner and outer planets.
            if (!this.planetOrbisMap.isEmpty()) {
                for (Key key : this.planetOrbisMap.keySet()) {
                    Value val = this.planetOrbisMap.get(key);
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet) != transitOnly) {
                        continue;
                    }
                    if (Planet.OUTER_PLANETS.contains(key.predictionPlanet)) {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.TRANSIT));
                    }
                    else {
                        this.drawPlanet.setColor(Settings.getDirectColor(Perspective.PROGRESSED));
                    }
                    this.drawPlanet.drawPlanet(g, key.predictionPlanet, x0+5, (y0-5));
                    this.drawAspect.setColor(OrbisSettings.getAspectColor(key.aspectKind));
                    this.drawAspect.drawAspect(g, key.aspectKind, x0+5+15, (y0-5));
                    this.drawPlanet.setColor(Settings.getDirectColor(Perspective.RADIX));
                    this.drawPlanet.drawPlanet(g, key.radixPlanet, x0+5+30, (y0-5));
                    drawAspectBar(g, y0-10, y0, key.aspectKind, val.aspectMap);
                    drawYearBar(g, y0-10, y0);
                    y0 += 20;
                }
            }

            drawYearHeadLine(g, x0, y0);
            y0 += 20;
            // With n rows in all, height = 105 + 20n + 40 + 20 = 165 + 20n; for example 8 rows
            // give 325.
            this.height = y0;

            g.setTransform(oldTransform);
            g.setFont(oldFont);
            g.setColor(oldColor);
        }
    }

    /**
     * Sampling starts at midnight on 1 January of the year, in the zone that getUtcZoneId derives
     * from the birth data. Each outer planet is checked against the natal axis points, then
     * against natal inner and outer planets, each into its own map.
     */
    private void detectTransitAspects() {
        ZoneId zoneId = radixData.getAstroPlaceTime().astroZoneId.getUtcZoneId();
        ZonedDateTime zdt0 = ZonedDateTime.of(LocalDate.of(year, 1, 1), LocalTime.of(0, 0), zoneId);
        JulianDay jd0 = JulianDay.of(zdt0);
        for (Planet pTransit : Planet.OUTER_PLANETS) {
            detectTransit(zdt0, jd0, Planet.AXIS_PLANETS, pTransit, radixAxisOrbisMap);
        }
        // EnumSet.copyOf builds a new set, so addAll leaves the shared INNER_PLANETS constant
        // unchanged.
        Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
        radixPlanets.addAll(Planet.OUTER_PLANETS);
        for (Planet pTransit : Planet.OUTER_PLANETS) {
            detectTransit(zdt0, jd0, radixPlanets, pTransit, planetOrbisMap);
        }
    }

    /**
     * Runs four passes from the same start day: progressed axis points and then inner planets
     * against natal axis points, then inner planets against natal inner and outer planets, then
     * axis points against the same planets into progressAxisOrbisMap.
     */
    private void detectProgressAspects() {
        ZoneId zoneId = radixData.getAstroPlaceTime().astroZoneId.getUtcZoneId();
        ZonedDateTime zdt0 = ZonedDateTime.of(LocalDate.of(year, 1, 1), LocalTime.of(0, 0), zoneId);
        JulianDay jd0 = JulianDay.of(zdt0);
        for (Planet pProgress : Planet.AXIS_PLANETS) {
            detectProgress(zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
        }
        for (Planet pProgress : Planet.INNER_PLANETS) {
            detectProgress(zdt0, jd0, Planet.AXIS_PLANETS, pProgress, radixAxisOrbisMap);
        }
        Set<Planet> radixPlanets = EnumSet.copyOf(Planet.INNER_PLANETS);
        radixPlanets.addAll(Planet.OUTER_PLANETS);
        for (Planet pProgress : Planet.INNER_PLANETS) {
            detectProgress(zdt0, jd0, radixPlanets, pProgress, planetOrbisMap);
        }
        for (Planet pProgress : Planet.AXIS_PLANETS) {
            detectProgress(zdt0, jd0, radixPlanets, pProgress, progressAxisOrbisMap);
        }
    }

    /**
     * For each day index 0 to 365 and each natal point, computes the transit position at jd0 plus
     * i days and records days with orbis at most 1.0 in the given map. Returns early when this
     * transit planet is not shown in the TRANSIT perspective. The 366 samples cover a leap year;
     * in other years index 365 falls on 1 January of the next year.
     */
    private void detectTransit(ZonedDateTime zdt0, JulianDay jd0, Set<Planet> radixPlanets, Planet pTransit, Map<Key, Value> axisOrbisMap) {
        if (!displayPlanets.contains(PerspectivePlanet.of(Perspective.TRANSIT, pTransit))) {
            return;
        }
        for (int i = 0; i < 366; i++) {
            for (Planet pRadix : radixPlanets) {
                // Natal axis points are always checked; other natal planets only when shown in the
                // RADIX perspective.
                if (!pRadix.isAxis()) {
                    if (!displayPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, pRadix))) {
                        continue;
                    }
                }
                Zodiac zRadix = radixContext.getRadixEphemeris().getPlanet(ayanamsa, centricity, pRadix);
                JulianDay jd = jd0.plusFractionalDays(i);
                Zodiac zTransit = SwissEphemerisCalculator.getInstance().calculatePlanet(pTransit, jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);
                Angle angle = zTransit.angleTo(zRadix);
                // A null from AspectKind.of means the angle matches no aspect, so this pair gets
                // nothing for this day.
                if (AspectKind.of(angle) == null) {
                    continue;
                }
                AspectKind aspectKind = AspectKind.of(angle);
                double orbis = aspectKind.getOrbis(angle);
                // The 1.0 limit keeps the bar top inside the row band, because drawAspectBar draws
                // orbis 0 at the full band height and 1.0 at zero height.
                if (orbis <= 1.0) {
                    Key key = new Key(pTransit, pRadix, aspectKind);
                    Value val = axisOrbisMap.get(key);
                    // The first qualifying day for a key creates its Value; each day index is
                    // written once per key, since the key contains the natal planet of this inner
                    // loop.
                    if (val == null) {
                        val = new Value(new TreeMap<Integer, Double>());
                        axisOrbisMap.put(key, val);
                    }
                    val.aspectMap.put(i, orbis);
                }
            }
        }
    }

    /**
     * Same day-by-day search as detectTransit, but the moving point is a secondary progression
     * using the configured method. Axis points are always computed; other planets only when shown
     * in the PROGRESSED perspective.
     */
    private void detectProgress(ZonedDateTime zdt0, JulianDay jd0, Set<Planet> radixPlanets, Planet pProgress, Map<Key, Value> axisOrbisMap) {
        if (!pProgress.isAxis()) {
            if (!displayPlanets.contains(PerspectivePlanet.of(Perspective.PROGRESSED, pProgress))) {
                return;
            }
        }
        for (int i = 0; i < 366; i++) {
            for (Planet pRadix : radixPlanets) {
                if (!pRadix.isAxis()) {
                    if (!displayPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, pRadix))) {
                        continue;
                    }
                }
                Zodiac zRadix = radixContext.getRadixEphemeris().getPlanet(ayanamsa, centricity, pRadix);
                JulianDay jd = jd0.plusFractionalDays(i);
                Zodiac zProgress;
                // AC and MC are taken from the progressed axes for that day, from the ACDC and
                // MCIC entries of the map that progressAxis returns; every other point goes
                // through progressPlanet.
                if (pProgress == Planet.AC) {
                    zProgress = progressionCalculator.progressAxis(this.secondaryKind, ayanamsa, jd, geoLocation).get(Axis.ACDC);
                }
                else if (pProgress == Planet.MC) {
                    zProgress = progressionCalculator.progressAxis(this.secondaryKind, ayanamsa, jd, geoLocation).get(Axis.MCIC);
                }
                else {
                    zProgress = progressionCalculator.progressPlanet(this.secondaryKind, centricity, ayanamsa, false, pProgress, jd);
                }
                Angle angle = zProgress.angleTo(zRadix);
                if (AspectKind.of(angle) == null) {
                    continue;
                }
                AspectKind aspectKind = AspectKind.of(angle);
                double orbis = aspectKind.getOrbis(angle);
                if (orbis <= 1.0) {
                    Key key = new Key(pProgress, pRadix, aspectKind);
                    Value val = axisOrbisMap.get(key);
                    if (val == null) {
                        val = new Value(new TreeMap<Integer, Double>());
                        axisOrbisMap.put(key, val);
                    }
                    val.aspectMap.put(i, orbis);
                }
            }
        }
    }

    /**
     * Builds one path of closed polygons from the day-to-orbis map and fills and outlines it in
     * the aspect colour. Days with no entry leave gaps, so a pair that comes in and out of orbis
     * shows as separate bars.
     */
    private void drawAspectBar(Graphics2D g, int yMin, int yMax, AspectKind aspectKind, Map<Integer, Double> orbisMap) {
        // Per-day step of 540 / 366, about 1.475 px; it shadows the 45 px month step of the static
        // dx.
        final double dx = (xMax - xMin) / 366.0;
        final double dy = yMax - yMin;

        Color oldColor = g.getColor();
        GeneralPath path = new GeneralPath();
        boolean inBar = false;
        for (int i = 0; i < 366; i++) {
            // Each run of consecutive recorded days becomes one polygon: it starts on the baseline
            // at the first day, follows the orbis tops and drops back at the last day. With dy =
            // 10, orbis 0.3 puts the top at yMax - 7, a bar 7 px tall.
            if (orbisMap.get(i) != null) {
                if (!inBar) {
                    path.moveTo(xMin + i*dx, yMax);
                    inBar = true;
                }
                // the tighter the orbis, the taller the bar
                path.lineTo(xMin + i*dx, yMax - dy + orbisMap.get(i) * dy);
            }
            else {
                // The first day with no entry closes the run at the previous day's x, so the
                // polygon never stretches into the gap.
                if (inBar) {
                    path.lineTo(xMin + (i-1)*dx, yMax);
                    path.closePath();
                    inBar = false;
                }
            }
        }
        // A run that reaches the last day never meets a gap, so it is closed here at day 365.
        if (inBar) {
            path.lineTo(xMin + 365*dx, yMax);
            path.closePath();
            inBar = false;
        }
        // The outline is drawn as well as the fill, which keeps a single-day run visible, since
        // its polygon has zero width.
        g.setColor(OrbisSettings.getAspectColor(aspectKind));
        g.fill(path);
        g.draw(path);
        g.setColor(oldColor);
    }

    /**
     * Draws 13 ticks at x 55, 100, up to 595, plus the baseline. The columns are equal in width
     * rather than scaled to month length, so day 31, 1 February, sits near x 100.7 while the tick
     * is at 100.
     */
    private void drawYearBar(Graphics2D g, int yMin, int yMax) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i <= 12; i++) {
            path.moveTo(xMin + i*dx, yMin);
            path.lineTo(xMin + i*dx, yMax);
        }
        path.moveTo(xMin, yMax);
        path.lineTo(xMax, yMax);
        g.draw(path);
    }

    /**
     * First heading: the forecast title with the chosen year.
     */
    private void drawTransitHeadLine(Graphics2D g, int x0, int y0) {
        g.drawString(new StringBuilder("1 års prognose (")
            .append(year)
            .append(")")
            .toString()
            , x0, y0);
    }

    /**
     * Second heading: the person's name, the birth moment in UTC as ISO zoned date-time, and the
     * place name.
     */
    private void drawNatiHeadLine(Graphics2D g, int x0, int y0, RadixData radixData) {
        g.drawString(new StringBuilder("for ")
            .append(radixData.getName())
            .append(": ")
            .append(radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime().format(DateTimeFormatter.ISO_ZONED_DATE_TIME))
            .append(", ")
            .append(radixData.getAstroPlaceTime().place.name)
            .toString()
            , x0, y0);
    }

    /**
     * Writes the year at x0 and each month label at the left edge of its 45 px column, lined up
     * with the ticks that drawYearBar draws.
     */
    private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
        g.drawString(Integer.toString(year), x0, y0);
        for (int i = 0; i < 12; i++) {
            g.drawString(monthName[i], xMin + i*dx, y0);
        }
    }
}
