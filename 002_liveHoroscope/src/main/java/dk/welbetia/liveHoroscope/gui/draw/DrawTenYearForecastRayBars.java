/*
 * Works out, on a background thread, which rays have three-entry triangles in the soul and spirit
 * layers over ten years from a chosen year, and draws each ray as a bar along a shared year axis.
 * A call to recalculate starts detectRays, which fills soulRayMap and spiritRayMap with a bar
 * height per ten-day unit. The drawRayList method then draws either a status message or the
 * headings, one bar row per ray and the year labels. A call to dataModified either stops a running
 * calculation or clears the cached results.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawTenYearForecastRayBars implements MessageLinePrinter {
    public static final int WIDTH = 600;
    public static final int HEIGHT = 600;
    
    private DrawPlanet drawPlanet = new DrawPlanet();
    private DrawAspect drawAspect = new DrawAspect();
    private Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    private int year = 0;
    private RadixData radixData;
    private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
    private int height = HEIGHT;
    
    private static final int yearCount = 10;
    /**
     * Holds 366 units all at 1.0, which drawRayBar turns into a zero-height bar, so a ray with no
     * data still shows a flat baseline.
     */
    private static final Map<Integer, Double> blankAspectMap = new HashMap<>();
    static {
        for(int i=0; i<366; i++) {blankAspectMap.put(i, 1.0);}
    }
    
    /**
     * The plot runs from x 55 to 595, and dx is 540 / 10 = 54 pixels per year; drawRayBar uses its
     * own local dx instead.
     */
    private static int xMin = 55, xMax = HEIGHT - 5, dx = (xMax - xMin) / 10;
    
    /**
     * Wraps one ray's map from unit index (0 to 365) to a bar fraction, where a smaller value
     * draws a taller bar.
     */
    private static class Value {
        public final Map<Integer, Double> aspectMap;
        public Value(Map<Integer, Double> aspectMap) {
            this.aspectMap = aspectMap;
        }
        @Override public String toString() {
            return aspectMap.toString();
        }
    }
    
    /**
     * A TreeMap keeps entries in Ray's natural order; a ray is present only if detectRays gave it
     * at least one unit.
     */
    private final Map<Ray, Value> soulRayMap = new TreeMap<>();
    private final Map<Ray, Value> spiritRayMap = new TreeMap<>();
    private final Document<HoroscopeConfig> horoscopeConfigDoc;
    private final Document<RadixData> radixDataDoc;

    /**
     * The main config and radix documents fetched here are reused for every forecast context built
     * in detectRays.
     */
    public DrawTenYearForecastRayBars() {
        horoscopeConfigDoc = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc();
        radixDataDoc = LiveHoroscope.getInstance().getMainRadixDataDocument();
        drawPlanet.setScale(1.5, 1.5);
        drawAspect.setScale(1.5, 1.5);
    }

    private final AtomicBoolean interruptRequested = new AtomicBoolean();
    /**
     * While a calculation runs, this only raises interruptRequested, which detectRays checks
     * before each ray and each unit. Otherwise it drops radixData and both maps, so drawRayList
     * falls back to its prompt. The flag stays set until the next recalculate, so the interrupted
     * message keeps showing.
     */
    public void dataModified() {
        if (isCalculating()) {
            interruptRequested.set(true);
        } else {
            radixData = null;
            soulRayMap.clear();
            spiritRayMap.clear();
        }
    }

    public int getYear() {return year;}
    public boolean isCalculating() {return calculationInProgress.get();}

    public void recalculate(RadixData radixData, int year) {
        // compareAndSet lets only one calculation run at a time; a call made while one is running
        // is ignored.
        if (calculationInProgress.compareAndSet(false, true)) {
            interruptRequested.set(false);
            soulRayMap.clear();
            spiritRayMap.clear();
            // A zero year or null radix data starts nothing, and the flag is reset at once so a
            // later call can run.
            if (year != 0 && radixData != null) {
                this.year = year;
                this.radixData = radixData;
                Thread t = new Thread(() -> {
                    try {
                        detectRays();
                    } finally {
                        message("doCalculate Done.");
                        calculationInProgress.set(false);
                    }
                }, "DrawTenYearForecastRayBars#doCalculate");
                t.start();
            } else {
                calculationInProgress.set(false);
            }
        }
    }
    
    /**
     * A ray whose radix triangle already has three entries gets 0.3 on every unit. A ray with
     * exactly two radix entries in either layer is checked against a forecast for each of 366
     * units. Each unit that forecasts three entries is set to 0.6, and this replaces an earlier
     * 0.3 in that layer.
     */
    private void detectRays() {
        HoroscopeContext mainHoroscopeContext = LiveHoroscope.getInstance().getMainHoroscopeContext();
        RayTriangleMap soulRadixRtm = mainHoroscopeContext.getRadixRayTriangles(Layer.SOUL);
        RayTriangleMap spiritRadixRtm = mainHoroscopeContext.getRadixRayTriangles(Layer.SPIRIT);
        // Forecast contexts are cached by unit index, so each date is built at most once per run
        // and then shared by all later rays.
        Map<Integer, HoroscopeContext> forecastHoroscopeContextMap = new HashMap<>();
        for (Ray ray : Ray.values()) {
            if (interruptRequested.get()) return;
            if (soulRadixRtm.get(ray).size() == 3) {
                Map<Integer, Double> map = new HashMap<>();
                for (int day = 0; day < 366; day++) {map.put(day, 0.3);}
                soulRayMap.put(ray, new Value(map));
            }
            if (spiritRadixRtm.get(ray).size() == 3) {
                Map<Integer, Double> map = new HashMap<>();
                for (int day = 0; day < 366; day++) {map.put(day, 0.3);}
                spiritRayMap.put(ray, new Value(map));
            }
            if (soulRadixRtm.get(ray).size() == 2 || spiritRadixRtm.get(ray).size() == 2) {
                LocalDateTime ldt0 = LocalDateTime.of(year, 1, 1, 0, 0, 0);
                // Each unit is ten days, so 366 units cover 3660 days from 1 January. For example,
                // unit 36 is 360 days after 1 January.
                int maxUnit = 366, daysPerUnit = 10;
                for(int day = 0; day<maxUnit; day++) {
                    if (interruptRequested.get()) return;
                    if (!forecastHoroscopeContextMap.containsKey(day)) {
                        LocalDateTime forecastTime = ldt0.plusDays(day * daysPerUnit);
                        ForecastData forecastData = ForecastData.of("", forecastTime);
                        Document<ForecastData> forecastDataDoc = Document.of(forecastData);
                        HoroscopeContext forecastHoroscopeContext =
                                HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
                        forecastHoroscopeContextMap.put(day, forecastHoroscopeContext);
                    }
                    HoroscopeContext forecastHoroscopeContext = forecastHoroscopeContextMap.get(day);
                    if (forecastHoroscopeContext.getForecastRayTriangles(Layer.SOUL).get(ray).size() == 3) {
                        if (!soulRayMap.containsKey(ray)) {
                            Map<Integer, Double> map = new HashMap<>();
                            soulRayMap.put(ray, new Value(map));
                        }
                        soulRayMap.get(ray).aspectMap.put(day, 0.6);
                    }
                    if (forecastHoroscopeContext.getForecastRayTriangles(Layer.SPIRIT).get(ray).size() == 3) {
                        if (!spiritRayMap.containsKey(ray)) {
                            Map<Integer, Double> map = new HashMap<>();
                            spiritRayMap.put(ray, new Value(map));
                        }
                        spiritRayMap.get(ray).aspectMap.put(day, 0.6);
                    }
                }
            }
        }
    }
    
    public int getHeight() {return height;}

    /**
     * Status messages take priority in this order: interrupted, no data yet, still calculating.
     * Only when none applies are the bars drawn.
     */
    public void drawRayList(Graphics2D g) {
        final Color esotericColor = new Color(102, 102, 153);
        final Color helioColor = new Color(179, 107, 0);
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();
        {
            g.setColor(Color.BLACK);
            g.setFont(textFont);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        if (interruptRequested.get())
        {
            g.drawString("Beregning afbrudt (ændrede data).", 20, 20);
        }
        else
        if (year == 0 || radixData == null)
        {
            g.drawString("Klik på Beregn for at beregne data.", 20, 20);
        }
        else
        if (calculationInProgress.get())
        {
            g.drawString("Vent på at beregning er afsluttet.", 20, 20);
        }
        else
        {
            int x0 = 5;
            int y0 = 20;
            drawRayHeadLine(g, x0, y0);
            y0 += 20;
            drawNatiHeadLine(g, x0, y0, radixData);
            y0 += 40;
            g.drawString("Sjælshoroskop stråle triangler", x0, y0);
            y0 += 25;
            // When a map is empty, its whole block of rows is skipped; otherwise every ray gets a
            // row, blank if it has no entry.
            if (!soulRayMap.isEmpty()) {
                for (Ray ray : Ray.values()) {
                    Value val = soulRayMap.get(ray);
                    g.setColor(esotericColor);
                    g.drawString(Integer.toString(ray.no), x0 + 5, y0);
                    g.setColor(Color.BLACK);
                    if (val != null) {drawRayBar(g, y0 - 10, y0, ray, val.aspectMap);}
                    else {drawRayBar(g, y0 - 10, y0, ray, blankAspectMap);}
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
            
            drawYearHeadLine(g, x0, y0);
            y0 += 50;
            g.drawString("Åndshoroskop stråle triangler", x0, y0);
            y0 += 25;
            if (!spiritRayMap.isEmpty()) {
                for (Ray ray : Ray.values()) {
                    Value val = spiritRayMap.get(ray);
                    g.setColor(helioColor);
                    g.drawString(Integer.toString(ray.no), x0 + 5, y0);
                    g.setColor(Color.BLACK);
                    if (val != null) {drawRayBar(g, y0 - 10, y0, ray, val.aspectMap);}
                    else {drawRayBar(g, y0 - 10, y0, ray, blankAspectMap);}
                    drawYearBar(g, y0 - 10, y0);
                    y0 += 20;
                }
            }
            drawYearHeadLine(g, x0, y0);
            y0 += 20;
            {
                // The final y position is stored as the drawing height, which getHeight returns
                // for sizing.
                height = y0;
            }
            g.setTransform(oldTransform);
            g.setFont(oldFont);
            g.setColor(oldColor);
        }       
    }

    /**
     * Each run of units that have a value becomes one closed shape, starting and ending on the
     * baseline, and a missing unit ends the run. The top of unit i is at yMin + value * dy. With
     * dy = 10, a value of 0.3 gives a 7-pixel bar, 0.6 gives 4 pixels and 1.0 gives none.
     */
    private void drawRayBar(Graphics2D g, int yMin, int yMax, Ray ray, Map<Integer, Double> orbisMap) {
        // 540 / 366 is about 1.475 pixels per ten-day unit.
        double dx = (xMax - xMin) / 366.0;
        double dy = (yMax - yMin);
        Color oldColor = g.getColor();
        GeneralPath path = new GeneralPath();
        boolean inBar = false;
        for(int i = 0; i < 366; i++) {
            if (orbisMap.get(i) != null) {
                if (!inBar) {
                    path.moveTo(xMin + i * dx, yMax);
                    inBar = true;
                }
                path.lineTo(xMin + i * dx, yMax - dy + orbisMap.get(i) * dy);
            } else if (inBar) {
                // This closes the shape at the last unit that had a value, not at the gap.
                path.lineTo(xMin + (i-1) * dx, yMax);
                path.closePath();
                inBar = false;
            }
        }
        // This closes a run that reaches unit 365 and so never met a gap inside the loop.
        if (inBar) {
            path.lineTo(xMin + 365 * dx, yMax);
            path.closePath();
            inBar = false;
        }
        g.setColor(OrbisSettings.getRayColor(ray));
        g.fill(path);
        g.draw(path);
        g.setColor(oldColor);
    }
    
    private void drawYearBar(Graphics2D g, int yMin, int yMax) {
        GeneralPath path = new GeneralPath();
        // The loop draws eleven year dividers from xMin to xMax (55 + 10 * 54 = 595) and then the
        // row's baseline.
        for(int i = 0; i <= yearCount; i++) {
            path.moveTo(xMin + i*dx, yMin);
            path.lineTo(xMin + i*dx, yMax);
        }
        path.moveTo(xMin, yMax);
        path.lineTo(xMax, yMax);
        g.draw(path);
    }
    
    private void drawRayHeadLine(Graphics2D g, int x0, int y0) {
        // The range shown runs to year + 10, while drawYearHeadLine labels only year to year + 9.
        g.drawString(new StringBuilder("10 års prognose (")
                        .append(year).append("-").append(year + 10).append(")").toString(),
                x0,y0);
    }
    private void drawNatiHeadLine(Graphics2D g, int x0, int y0, RadixData radixData) {
        g.drawString(new StringBuilder("for ")
                        .append(radixData.getName()).append(": ")
                        .append(radixData.getAstroPlaceTime().getAzdt().toTzDateTime().toString()).append(", ")
                        .append(radixData.getAstroPlaceTime().place.name).toString(),
                x0,y0);
    }
    private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
        // Each label sits at the left divider of its own year column.
        for(int i = 0; i < 10; i++) {
            g.drawString(Integer.toString(year+i), xMin + i*dx, y0);
        }
    }
    
    /**
     * Always reports message output as enabled for this class.
     */
    @Override public boolean messageEnabled() {
        return true;
    }
}
