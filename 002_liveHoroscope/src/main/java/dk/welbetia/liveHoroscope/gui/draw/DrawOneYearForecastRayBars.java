/*
 * Finds, for one year, the days on which each ray forms a full three-planet triangle in the soul
 * and spirit layers, and draws those days as bars under a twelve-month timeline. setYear starts
 * doCalculate, which clears both maps and fills them on a worker thread through detectRays.
 * drawRayList returns without drawing while that thread runs. Once it finishes, drawRayList prints
 * the headings and one bar row per ray found, then records the final y in height. In each day map,
 * 0.3 marks a triangle that is already complete in the radix, and 0.6 marks a day on which the
 * forecast completes one.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.context.ForecastConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastInput;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixInput;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class DrawOneYearForecastRayBars implements MessageLinePrinter {

    private final Document<RadixData> radixDataDocument;
    private final Document<HoroscopeConfig> horoscopeConfigDocument;

    public static final int WIDTH = 600;
    public static final int HEIGHT = 600;

    /**
     * Month labels are drawn at the left edge of each month column.
     */
    private static final String[] monthName = new String[] {"Jan",
            "Feb",
            "Mar",
            "Apr",
            "Maj",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Okt",
            "Nov",
            "Dec",
    };

    private DrawPlanet drawPlanet = new DrawPlanet();
    private DrawAspect drawAspect = new DrawAspect();

    private Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 13);

    /**
     * Defaults to the current year, but the maps stay empty until setYear runs a calculation,
     * because the constructor never calls doCalculate.
     */
    private int year = LocalDate.now().getYear();
    private AtomicBoolean calculationInProgress = new AtomicBoolean(false);
    private final AtomicBoolean recalculationRequested = new AtomicBoolean(false);
    private int height = HEIGHT;

    /**
     * The timeline spans x 55 to 595, so each month column is (595-55)/12 = 45 px wide (integer
     * division).
     */
    private static int xMin = 55;
    private static int xMax = 595;
    private static int dx = (xMax-xMin)/12;

    /**
     * TreeMap orders the rays by enum ordinal, so rows appear in ray order. A ray gets an entry
     * only if it has at least one marked day.
     */
    private final Map<Ray, Value> soulRayMap = new TreeMap<>();
    private final Map<Ray, Value> spiritRayMap = new TreeMap<>();

    /**
     * Maps a day index (0 to 365) to a bar value. Days with no entry draw no bar.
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


    public DrawOneYearForecastRayBars(Document<RadixData> radixDataDocument,
            Document<HoroscopeConfig> horoscopeConfigDocument) {
        this.horoscopeConfigDocument = horoscopeConfigDocument;
        this.radixDataDocument = radixDataDocument;

        drawPlanet.setScale(1.5, 1.5);
        drawAspect.setScale(1.5, 1.5);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        doCalculate();
    }

    public boolean isCalculating() {
        return calculationInProgress.get();
    }

    private void doCalculate() {
        message("doCalculate Called.");
        // Only the caller that wins this compare-and-set starts a worker. The maps are cleared on
        // the calling thread before that worker starts.
        if (calculationInProgress.compareAndSet(false, true)) {
            soulRayMap.clear();
            spiritRayMap.clear();
            Thread t = new Thread(() -> {
                try {
                    this.detectRays();
                } finally {
                    message("doCalculate Done.");
                    // The flag is cleared before the request check so that the re-run of
                    // doCalculate can win the compare-and-set. This gives a later setYear one
                    // fresh pass with the current year.
                    calculationInProgress.set(false);
                    if (recalculationRequested.compareAndSet(true, false)) {
                        doCalculate();
                    }
                }
            }, "DrawOneYearForecastRayBars#doCalculate");
            t.start();
        } else {
            recalculationRequested.set(true);
            // Re-checks for the case where the worker finished between the failed compare-and-set
            // and setting the request, which would otherwise leave the request unserved.
            if (!calculationInProgress.get() && recalculationRequested.compareAndSet(true, false)) {
                doCalculate();
            }
        }
    }

    private void detectRays() {
        message("detectRays Called.");
        // Both documents are read when the worker runs, so the calculation uses their content at
        // that moment, not at the time of the setYear call.
        final RadixData radixData = radixDataDocument.getContent();
        final HoroscopeConfig horoscopeConfig = horoscopeConfigDocument.getContent();
        final RadixInput radixInput = RadixInput.of(radixData);

        Supplier<RadixContext> creator = () -> {
            message("Creating new RadixContext...");
            return RadixContext.of(radixInput);
        };
        // The radix context is shared through the registry, keyed by radixInput. The creator runs
        // only when no context exists for that key.
        RadixContext radixContext = LiveHoroscope
                .getInstance()
                .getRadixContextRegistry()
                .getOrCreate(radixInput, creator);

        RadixConfigContext radixConfigContext = radixContext.getRadixConfigContext(horoscopeConfig);
        RayTriangleMap soulRtm = radixConfigContext.getRayTriangles(Layer.SOUL);
        RayTriangleMap spiritRtm = radixConfigContext.getRayTriangles(Layer.SPIRIT);

        // Three radix planets in a ray mark the whole year at 0.3. Two radix planets in either
        // layer trigger a day-by-day forecast check.
        for (Ray ray : Ray.values()) {
            // 3 radix planet in the ray
            if (soulRtm.get(ray).size() == 3) {
                Map<Integer, Double> map = new HashMap<>();
                // 366 indices cover a leap year. In a common year, index 365 is January 1 of the
                // following year.
                for (int dayIndex = 0; dayIndex < 366; dayIndex++) {
                    map.put(dayIndex, 0.3);
                }
                soulRayMap.put(ray, new Value(map));
            }
            // 3 radix planet in the ray
            if (spiritRtm.get(ray).size() == 3) {
                Map<Integer, Double> map = new HashMap<>();
                for (int dayIndex = 0; dayIndex < 366; dayIndex++) {
                    map.put(dayIndex, 0.3);
                }
                spiritRayMap.put(ray, new Value(map));
            }
            // 2 radix planet in the ray
            if (soulRtm.get(ray).size() == 2
                    || spiritRtm.get(ray).size() == 2) {
                // Find forecast contexts for each day where 3 planets (including transits) in the ray
                LocalDateTime ldt0 = LocalDateTime.of(year, 1, 1, 0, 0, 0);
                // Both layers are tested in this loop. A layer already filled with 0.3 therefore
                // has those days raised to 0.6 wherever the forecast also shows three planets.
                for (int dayIndex = 0; dayIndex < 366; dayIndex++) {
                    LocalDateTime forecastTime = ldt0.plusDays(dayIndex);
                    ForecastInput forecastInput = ForecastInput.of(forecastTime);
                    ForecastContext forecastContext = radixContext.getForecastContext(forecastInput);
                    // The exception ends the worker. The finally block still clears the flag, and
                    // any rows filled so far are kept.
                    if (forecastContext == null) {
                        throw new IllegalArgumentException("No forecast context for "
                                +forecastInput
                                +" (radix: "
                                +radixData.getAstroPlaceTime().getAzdt()
                                +")");
                    }


                    ForecastConfigContext forecastConfigContext = forecastContext.getForecastConfigContext(horoscopeConfig);
                    if (forecastConfigContext.getRayTriangles(Layer.SOUL).get(ray).size() == 3) {
                        // The map is created on the first matching day, so a ray with no such day
                        // gets no row.
                        if (!soulRayMap.containsKey(ray)) {
                            Map<Integer, Double> map = new HashMap<>();
                            soulRayMap.put(ray, new Value(map));
                        }
                        soulRayMap.get(ray).aspectMap.put(dayIndex, 0.6);
                    }
                    if (forecastConfigContext.getRayTriangles(Layer.SPIRIT).get(ray).size() == 3) {
                        if (!spiritRayMap.containsKey(ray)) {
                            Map<Integer, Double> map = new HashMap<>();
                            spiritRayMap.put(ray, new Value(map));
                        }
                        spiritRayMap.get(ray).aspectMap.put(dayIndex, 0.6);
                    }
                }
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public void drawRayList(Graphics2D g) {
        final Color esotericColor = new Color(0x66, 0x66, 0x99);
        final Color helioColor = Settings.getDirectColor(Perspective.HELIO, null);

        if (year == 0) {
            return;
        }
        // Skips drawing while the worker fills the maps, and leaves height unchanged.
        if (calculationInProgress.get()) {
            return;
        }

        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();

        g.setColor(Color.BLACK);
        g.setFont(textFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        {
            int x0 = 5;
            int y0 = 20;
            this.drawRayHeadLine(g, x0, y0);

            y0 += 20;
            this.drawNatiHeadLine(g, x0, y0, radixDataDocument.getContent());

            y0 += 40;
            this.drawYearHeadLine(g, x0, y0);

            y0 += 25;
            if (!soulRayMap.isEmpty()) {
                for (Ray ray : soulRayMap.keySet()) {
                    Value val = soulRayMap.get(ray);
                    g.setColor(esotericColor);
                    g.drawString(Integer.toString(ray.no), x0+5, y0);
                    g.setColor(Color.BLACK);

                    // Each bar fills the 10 px band above the baseline of its ray number.
                    this.drawRayBar(g, y0-10, y0, ray, val.aspectMap);
                    this.drawYearBar(g, y0-10, y0);

                    y0 += 20;
                }
            }

            y0 += 25;
            if (!spiritRayMap.isEmpty()) {
                for (Ray ray : spiritRayMap.keySet()) {
                    Value val = spiritRayMap.get(ray);
                    g.setColor(helioColor);
                    g.drawString(Integer.toString(ray.no), x0+5, y0);
                    g.setColor(Color.BLACK);

                    this.drawRayBar(g, y0-10, y0, ray, val.aspectMap);

                    this.drawYearBar(g, y0-10, y0);

                    y0 += 20;
                }
            }

            // The month header is repeated below the spirit rows.
            this.drawYearHeadLine(g, x0, y0);

            y0 += 20;
            // Stores the y reached, plus 20 px. getHeight returns this value.
            this.height = y0;
        }

        g.setTransform(oldTransform);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    private void drawRayBar(Graphics2D g,
            int yMin,
            int yMax,
            Ray ray,
            Map<Integer, Double> orbisMap)
    {
        // This local dx shadows the month width: (595-55)/366 ≈ 1.475 px per day.
        double dx = (xMax-xMin)/366.0;
        double dy = (yMax-yMin);

        Color oldColor = g.getColor();

        GeneralPath path = new GeneralPath();
        boolean inBar = false;
        // Each run of consecutive days with values becomes one closed polygon. It starts on the
        // baseline, traces each day's top, and returns to the baseline at the run's last day. For
        // example, days 10 to 12 form one shape.
        for (int i = 0; i < 366; i++) {
            if (orbisMap.get(i) != null) {
                if (!inBar) {
                    path.moveTo(xMin+i*dx, yMax);
                    inBar = true;
                }
                // The top is yMax-(1-v)*dy, so with a 10 px band, 0.3 rises 7 px and 0.6 rises 4
                // px.
                path.lineTo(xMin+i*dx, yMax-dy+orbisMap.get(i)*dy);
            } else {
                if (inBar) {
                    path.lineTo(xMin+(i-1)*dx, yMax);
                    path.closePath();
                    inBar = false;
                }
            }
        }

        // Closes a bar that still runs on the last day index.
        if (inBar) {
            path.lineTo(xMin+365*dx, yMax);
            path.closePath();
            inBar = false;
        }

        g.setColor(OrbisSettings.getRayColor(ray));
        g.fill(path);
        g.draw(path);

        g.setColor(oldColor);

    }

    /**
     * Draws 13 vertical lines at the month boundaries from x 55 to 595 in 45 px steps, plus the
     * baseline across the full width.
     */
    private void drawYearBar(Graphics2D g,
            int yMin,
            int yMax)
    {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i <= 12; i++) {
            path.moveTo(xMin+i*dx,yMin);
            path.lineTo(xMin+i*dx,yMax);
        }
        path.moveTo(xMin,yMax);
        path.lineTo(xMax,yMax);
        g.draw(path);
    }

    private void drawRayHeadLine(Graphics2D g, int x0, int y0) {
        // The title reads, in Danish, a one-year ray forecast for the chosen year.
        g.drawString("1 års stråle prognose ("+year+")", x0, y0);
    }

    private void drawNatiHeadLine(Graphics2D g,
            int x0,
            int y0,
            RadixData radixData)
    {
        // The native line shows the radix name, the birth time converted to UTC in ISO zoned
        // format, and the place name.
        g.drawString("for "
                +radixData.getName()
                +": "
                +radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime().format(DateTimeFormatter.ISO_ZONED_DATE_TIME)
                +", "
                +radixData.getAstroPlaceTime().place.name,
                x0,
                y0);
    }

    private void drawYearHeadLine(Graphics2D g, int x0, int y0) {
        g.drawString(Integer.toString(year), x0, y0);
        for (int i = 0; i < 12; i++) {
            g.drawString(monthName[i], xMin+i*dx, y0);
        }
    }


    @Override
    public boolean messageEnabled() { return true; }
}
