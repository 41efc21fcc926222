/*
 * Builds and paints a printable page showing when the progressed Ascendant perfects aspects to
 * natal planets, next to the chart's own life events, along a vertical axis that runs from birth.
 * calculateAcProgressTimeLine fills the shared TimeLineData with sorted aspect hits and copied
 * events. drawTimeLine then maps each date to a y coordinate and spreads crowded labels with
 * TimeLineRelocator. It also records event label positions so eventIndexOf can map a click back to
 * an event. The print methods draw centred header and credit text and create their fonts lazily
 * through initFont.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisAnalyzer;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAxis;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintPainter;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.SecondarySettings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.util.TimeLineAspect;
import dk.welbetia.liveHoroscope.gui.util.TimeLineData;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.gui.util.TimeLineRelocator;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawAcProgressTimeLine implements HoroscopePrintPainter {
    
    /**
     * Number of years past the current date that the aspect search and the stored end date reach.
     */
    public static final long YEARS_AHEAD = 10;
    
    private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;
    private final SettingsDocument settingsDoc;

    /**
     * Page size in pixels, returned by getPageWidth and getPageHeight. These are mutable statics,
     * so every instance shares them and every layout coordinate in drawTimeLine follows them.
     */
    public static int WIDTH = 450;
    public static int HEIGHT = 600;
    
    /**
     * Minimum spacing handed to the aspect relocator, in the same pixel units as the y
     * coordinates.
     */
    private static int minRelocatorDistance = 15;
    
    Font labelFont = new Font(Font.SANS_SERIF, Font.BOLD, 11);
    Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

    private Color creditColor;

    private Font nameFont;

    private Font timeFont;

    private Font utcFont;

    private Font creditFont;
    
    /**
     * Holds the computed dates, aspects and events. It is final, so calculateAcProgressTimeLine
     * clears and refills this same object rather than replacing it.
     */
    private final TimeLineData timeLineData;
    
    /**
     * Y positions of the event labels from the most recent drawTimeLine call, in relocator order.
     * eventIndexOf reads them, so hit testing only matches what was last drawn.
     */
    private List<Point> timeLineEventPosition = new ArrayList<>();
    
    /**
     * The settings come from the application singleton. The data is computed at construction, so
     * the content of the prediction document must already be available here.
     */
    public DrawAcProgressTimeLine(Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
        this.settingsDoc = LiveHoroscope.getInstance().getSettingsDocument();
        this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
        this.timeLineData = new TimeLineData();
        calculateAcProgressTimeLine();
    }
    
    @Override
    public void drawHoroscope(Graphics2D g2d) {
        drawTimeLine(g2d);
    }
    
    public void drawTimeLine(Graphics2D g2d) {
        // A null start date means no data is stored yet, so it is computed lazily before any
        // coordinate depends on it.
        if (timeLineData.startDate == null) {
            calculateAcProgressTimeLine();
        }
        // Positions are rebuilt during this pass. Clearing them first stops a redraw from leaving
        // stale entries that eventIndexOf could match.
        timeLineEventPosition.clear();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Integer division gives the page centre: with 450 by 600 this is (225, 300). The radius
        // is then 0.98 × 300 = 294.
        double cx = WIDTH/2;
        double cy = HEIGHT/2;
        Font oldFont = g2d.getFont();
        Color oldColor = g2d.getColor();
        AffineTransform oldTransform = g2d.getTransform();

        DrawAxis drawAxis = new DrawAxis();
        DrawAspect drawAspect = new DrawAspect();
        DrawPlanet drawPlanet = new DrawPlanet();
        double r = 0.98 * (HEIGHT/2);
        Color acColor = null;
        // Picks the axis colour from the secondary kind in the settings. A kind not listed here
        // leaves acColor null.
        switch (settingsDoc.get().secondarySettings.secondaryKind) {
            case NAIBOD:
                acColor = SecondarySettings.naibodDirectColor;
                break;
            case SOLAR_ARC:
                acColor = SecondarySettings.solarArcDirectColor;
                break;
            case DIRECTED:
                acColor = SecondarySettings.fixedArcDirectColor;
                break;
        }
        g2d.setColor(acColor);
        // Moves the origin to the page centre and turns it a quarter turn before drawMajorAxis.
        // The saved transform is restored right after, so later drawing uses plain page
        // coordinates.
        g2d.translate(cx, cy);
        g2d.rotate(Math.PI/2);
        drawAxis.drawMajorAxis(g2d, r, true);
        g2d.setTransform(oldTransform);
        g2d.setColor(oldColor);

        LocalDate drawStartDate = timeLineData.startDate;
        LocalDate drawEndDate = timeLineData.endDate;
        LocalDate drawAgeDate = timeLineData.startDate;
        
        // Clamps the drawn span to between 10 and 100 years past the start. A chart whose stored
        // span is 4 years is still drawn over a full decade.
        int yearBetween = (int) ChronoUnit.YEARS.between(drawStartDate, drawEndDate);
        if (yearBetween < 10) {
            drawEndDate = drawStartDate.plusYears(10);
        } else if (yearBetween > 100) {
            drawEndDate = drawStartDate.plusYears(100);
        }
        int startDayCount = (int) ChronoUnit.DAYS.between(drawStartDate, drawStartDate);
        int endDayCount = (int) ChronoUnit.DAYS.between(drawStartDate, drawEndDate);
        // The usable vertical band runs from 10% to 90% of the height, 60 to 540 px. The
        // relocators may push labels another 5% beyond it, to 30 and 570 px.
        double drawIndexMargin = 0.05 * HEIGHT;
        double startDrawIndex = 0.1  * HEIGHT;
        double endDrawIndex = 0.9 * HEIGHT;
        // Pixels per day. For a 50-year span of about 18262 days this is 480 / 18262 ≈ 0.026 px
        // per day, so one year is about 9.6 px.
        double drawIndexPerDayCount = (endDrawIndex - startDrawIndex) / (endDayCount - startDayCount);

        float xa;
        float xt;

        // Aspect leader lines start just right of the centre line at x = 227. Their glyphs and
        // labels sit to the right of x = 325.
        xa = WIDTH/2 + 100;
        xt = WIDTH/2 + 2;
        // Each aspect is added at its true y. The relocator keeps that as position(i) and supplies
        // a separated relocation(i), so a leader line joins the true date to the moved label.
        TimeLineRelocator<TimeLineAspect> relocator = new TimeLineRelocator<>(minRelocatorDistance, (float) (startDrawIndex - drawIndexMargin), (float) (endDrawIndex + drawIndexMargin));
        for (TimeLineAspect timeLineAspect : timeLineData.timeLineAspects) {
            long dayCount = ChronoUnit.DAYS.between(drawStartDate, timeLineAspect.dateOfAspect);
            float ya = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
            relocator.addObject(timeLineAspect, ya);
        }
        for (int i = 0; i < relocator.size(); i++) {
            TimeLineAspect timeLineAspect = relocator.getEvent(i);
            double yt = relocator.position(i);
            double ya = relocator.relocation(i);
            g2d.setColor(OrbisSettings.getAspectColor(timeLineAspect.aspectKind));
            g2d.drawLine((int)xt, (int)yt, (int)xa-5, (int)ya);
            // The aspect glyph and the planet glyph are each drawn in a translated frame scaled by
            // 1.5. The transform is reset after each, so the offsets 5 and 20 stay in unscaled
            // pixels.
            g2d.translate(xa + 5, ya);
            g2d.scale(1.5, 1.5);
            drawAspect.drawAspect(g2d, timeLineAspect.aspectKind);
            g2d.setTransform(oldTransform);
            g2d.setColor(oldColor);
            
            g2d.translate(xa + 20, ya);
            g2d.scale(1.5, 1.5);
            drawPlanet.drawPlanet(g2d, timeLineAspect.radixPlanet);
            g2d.setTransform(oldTransform);

            g2d.setColor(Color.DARK_GRAY);
            g2d.setFont(textFont);
            g2d.drawString(formatDateAge(drawStartDate, timeLineAspect.dateOfAspect, PeriodUnit.DAY), xa + 30, (float) (ya + 4));
            g2d.setFont(oldFont);
        }
    
        g2d.setColor(oldColor);

        // Event labels go on the left of the centre line. Their leader lines run from x = 200 back
        // to x = 222, next to the axis.
        float xa1 = WIDTH/2 - 25;
        float xt1 = WIDTH/2 - 2;
        TimeLineRelocator<TimeLineEvent> relocator1 = new TimeLineRelocator<>(17 - 1);
        for (TimeLineEvent timeLineEvent : timeLineData.timeLineEvents) {
            long dayDiff = ChronoUnit.DAYS.between(drawStartDate, timeLineEvent.date);
            // Period events are placed at the middle of their period, not its start. YEAR adds
            // 365/2 = 182 days in integer arithmetic, HALF adds 91, QUARTER adds 45 and MONTH adds
            // 15. A DAY event has no offset.
            switch (timeLineEvent.periodUnit) {
            case YEAR:
                dayDiff += 365/2;
                break;
            case HALF:
                dayDiff += 365/4;
                break;
            case QUARTER:
                dayDiff += 365/8;
                break;
            case MONTH:
                dayDiff += 365/24;
                break;
            }
            float ya = (float) (startDrawIndex + dayDiff * drawIndexPerDayCount);
            relocator1.addObject(timeLineEvent, ya);
        }

        for (int i = 0; i < relocator1.size(); i++) {
            TimeLineEvent timeLineEvent = relocator1.getEvent(i);
            int dx = 5;
            double yt = relocator1.position(i);
            double ya = relocator1.relocation(i);
            GeneralPath path = new GeneralPath();
            path.moveTo(xa1, ya);
            
            path.lineTo(xt1 - 1, yt);
            g2d.setColor(Color.BLACK);
            g2d.draw(path);

            // Half the period length in days, the same values used above for centring. It sets the
            // half-height of the shaded wedge that shows how far the period stretches.
            int dayCount = 0;
            switch (timeLineEvent.periodUnit) {
            case YEAR:
                dayCount = 365/2;
                break;
            case HALF:
                dayCount = 365/4;
                break;
            case QUARTER:
                dayCount = 365/8;
                break;
            case MONTH:
                dayCount = 365/24;
                break;
            }
            // The wedge spans yt ± dDay at the axis. For a YEAR event at 0.026 px per day this is
            // 182 × 0.026 ≈ 4.8 px on each side.
            double dDay = dayCount * drawIndexPerDayCount;
            double xb = (WIDTH/2 - 20);
            if (dayCount > 0) {
                g2d.setColor(new Color(128, 32, 128, 128));
                GeneralPath path1= new GeneralPath();
                // Finds where the leader line crosses x = xb, by linear interpolation between (xt1
                // − 1, yt) and (xa1, ya). This keeps the wedge tip on the leader line even when
                // the relocator has moved the label.
                double dydx = (xb - (xt1 - 1)) * (ya - yt) / (xa1 - (xt1 - 1));
                path1.moveTo(xt1 - 1, yt - dDay);
                path1.lineTo(xb,  yt + dydx);
                path1.lineTo(xt1 - 1, yt + dDay);
                path1.closePath();
                g2d.draw(path1);
                g2d.fill(path1);
                g2d.setColor(oldColor);
            }
        
            g2d.setColor(Color.DARK_GRAY);
            g2d.setFont(labelFont);
            g2d.drawString(timeLineEvent.name, dx, (int)(ya + 4));
            g2d.setFont(textFont);

            g2d.setColor(Color.DARK_GRAY);
            // Only the label y is recorded, with x fixed at 0. eventIndexOf checks x against its
            // own fixed range instead.
            timeLineEventPosition.add(new Point(0, (int) ya));
            g2d.drawString(formatDateAge(drawStartDate, timeLineEvent.date, timeLineEvent.periodUnit), xa1 - 90, (float) (ya + 4));
            
            g2d.setFont(oldFont);
            g2d.setColor(oldColor);
        }
    
        g2d.setColor(oldColor);
        g2d.setFont(labelFont);
        g2d.setColor(new Color(0,0,0,192));
        float x = WIDTH/2 + 10;
        // Rounds the start year down to a decade. That decade is labelled only if its first of
        // January is on or after the start date. A start of 1987-05-03 gives 1980, which is
        // skipped, so the first label is 1990.
        int year10 = (drawStartDate.getYear()/10) * 10;
        LocalDate year10Date = LocalDate.of(year10, 1, 1);
        if (year10Date.compareTo(drawStartDate) >= 0) {
            long dayCount = ChronoUnit.DAYS.between(drawStartDate, year10Date);
            float y = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
            g2d.drawString(Integer.toString(year10Date.getYear()), x, y + 4);
            g2d.drawLine(WIDTH/2, (int) y, WIDTH/2 + 7, (int) y);
        }
        year10Date = year10Date.plusYears(10);
        // Draws the remaining decade labels and short ticks to the right of the axis, up to and
        // including the clamped end date.
        while (year10Date.compareTo(drawEndDate) <= 0) {
            long dayCount = ChronoUnit.DAYS.between(drawStartDate, year10Date);
            float y = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
            g2d.drawString(Integer.toString(year10Date.getYear()), x, y + 4);
            g2d.drawLine(WIDTH/2, (int) y, WIDTH/2 + 7, (int) y);
            
            year10Date = year10Date.plusYears(10);
        }
        g2d.setColor(oldColor);
        g2d.setFont(oldFont);

        g2d.setFont(labelFont);
        g2d.setColor(new Color(0,0,0,192));
        float x1 = WIDTH/2 - 23;
        LocalDate ageDate = drawAgeDate;
        int age = 0;
        // Age ticks on the left of the axis are measured from the start date itself, not from
        // calendar decades. So 0, 10, 20 and so on fall on the birth anniversaries.
        while (ageDate.compareTo(drawEndDate) <= 0) {
            long dayCount = ChronoUnit.DAYS.between(drawStartDate, ageDate);
            float y = (float) (startDrawIndex + dayCount * drawIndexPerDayCount);
            g2d.drawString(Integer.toString(age), x1, y + 4);
            g2d.drawLine(WIDTH/2 - 7, (int) y, WIDTH/2, (int) y);
            
            ageDate = ageDate.plusYears(10);
            age += 10;
        }
        g2d.setColor(oldColor);
        g2d.setFont(oldFont);
        
        g2d.setFont(oldFont);
    }

    /**
     * Formats a date with the period unit's own formatter and adds the whole years elapsed since
     * startDate. A date 34 years and 7 months after the start shows 34.
     */
    public String formatDateAge(LocalDate startDate, LocalDate date, PeriodUnit dateUnit) {
        Period age = Period.between(startDate, date);
        return String.format("%s %d år", dateUnit.format(date), age.getYears(), age.getMonths());
    }
    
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
        printRadixData(g2, centerX);
    }
    

    /**
     * Prints three lines centred on centerX: the name, then local date, time and place, then the
     * offset and coordinates. Each line starts at dy = 0 and moves down by 1.25 times the height
     * of the line above.
     */
    public void printRadixData(Graphics2D g2, double centerX) {
        initFont();
        Font oldFont = g2.getFont();
        double dy = 0;
        final RadixData radixData = predictionChartCalculatorDocument.getContent().getRadixChartCalculator().getRadixData();
        final AstroZonedDateTime radixAzdt = radixData.getAstroPlaceTime().getAzdt();
        final Place place = radixData.getAstroPlaceTime().getPlace();
        final GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
        String nameText = radixData.getName();
        String timeText;
        String utcText;
        
        Rectangle2D bounds;
        
        g2.setFont(nameFont);
        bounds = nameFont.getStringBounds(nameText, g2.getFontRenderContext());
        // Subtracting getMinY, which is negative for the ascent, puts the top of the text at dy.
        // Subtracting getCenterX centres the string on centerX.
        g2.drawString(nameText, (float) (centerX - bounds.getCenterX()), (float) (dy - bounds.getMinY()));
        dy += bounds.getHeight() * 1.25;

        timeText = radixAzdt.toAstroLocalDate() + " kl. " + radixAzdt.toAstroLocalTime() + " i " + place.name + ", " + place.getCountryName();
        g2.setFont(timeFont);
        bounds = timeFont.getStringBounds(timeText, g2.getFontRenderContext());
        g2.drawString(timeText, (float) (centerX - bounds.getCenterX()), (float) (dy - bounds.getMinY()));
        dy += bounds.getHeight() * 1.25;

        utcText = radixAzdt.toUtcZonedDateTime().getOffset() + " (" + radixAzdt.toUtcZonedDateTime().getOffset() + ") " + geoLocation.latitude + ", " + geoLocation.longitude;
        g2.setFont(utcFont);
        bounds = utcFont.getStringBounds(utcText, g2.getFontRenderContext());
        g2.drawString(utcText, (float) (centerX - bounds.getCenterX()), (float) (dy - bounds.getMinY()));
        dy += bounds.getHeight() * 1.25;
        
        g2.setFont(oldFont);
    }


    @Override
    public void printCredit(Graphics2D g2, double centerX) {
        // Fonts are created on first use, so this can run before any other print method.
        initFont();
        Font oldFont = g2.getFont();
        double dy = 0;
        Color oldColor = g2.getColor();
        g2.setColor(creditColor);
        String logoText = "Created by Live Horoscope v. 2.0 [#424]";
        Rectangle2D bounds;
        g2.setFont(creditFont);
        bounds = creditFont.getStringBounds(logoText, g2.getFontRenderContext());
        g2.drawString(logoText, (float) (centerX - bounds.getCenterX()), (float) (dy - bounds.getMinY()));
        dy += bounds.getHeight() * 1.25;
        g2.setFont(oldFont);
        g2.setColor(oldColor);
    }

    /**
     * Maps a point in page coordinates to the index of an event label drawn in the last
     * drawTimeLine call, or returns -1. Only x from 0 to 175 counts, the left label area. A label
     * matches when its y is from 2 px above to 6 px below the point. The loop stops at the first
     * label at or below minY, so it depends on the stored y values rising with the index.
     */
    public int eventIndexOf(Point drawPoint) {
        if (drawPoint.x < 0 || drawPoint.x > 175) {
            return -1;
        }
        int minY = drawPoint.y - 2;
        int maxY = drawPoint.y + 6;
        for (int i = 0; i < timeLineEventPosition.size(); i++) {
            Point p = timeLineEventPosition.get(i);
            if (p.y >= minY) {
                if (p.y <= maxY) {
                    return i;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Creates the print fonts once, on first use. All four fonts are set together, so checking
     * nameFont alone is enough.
     */
    private void initFont() {
        if (nameFont == null) {
            nameFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
            timeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
            utcFont = new Font(Font.SANS_SERIF, Font.ITALIC, 10);
            creditFont = new Font(Font.SANS_SERIF, Font.ITALIC, 8);
        }

        if (creditColor == null) {
            creditColor = Color.GRAY;
        }
        
    }
    
    /**
     * Recomputes the timeline from the prediction document. The start date is the UTC birth date
     * and the end is now plus YEARS_AHEAD in the same zone. For each displayed natal planet it
     * searches for the dates on which the progressed AC reaches an aspect point. Those hits are
     * collected with the copied chart events, and both lists are sorted by their natural order.
     */
    public void calculateAcProgressTimeLine() {
        final PredictionChartCalculator predictionChartCalculator = predictionChartCalculatorDocument.getContent();
        final PredictionScript predictionScript = predictionChartCalculator.getPredictionScript();
        final RadixChartCalculator radixChartCalculator = predictionChartCalculator.getRadixChartCalculator();
        final RadixScript radixScript = radixChartCalculator.getRadixScript();
        final RadixData radixData = radixChartCalculator.getRadixData();
        
        final PerspectivePlanet acProgressPlanet = PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC);
        final SecondaryKind secondaryKind = predictionScript.getSecondaryKind();
        final Ayanamsa ayanamsa = radixScript.getAyanamsa();

        ZonedDateTime radixTime = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
        final Place place = radixData.getAstroPlaceTime().place;
        
        timeLineData.setStartDate(radixTime.toLocalDate());
        ZonedDateTime endDateTime = ZonedDateTime.now(radixTime.getZone()).plusYears(YEARS_AHEAD);
        timeLineData.setEndDate(endDateTime.toLocalDate());
        
        timeLineData.timeLineAspects.clear();
        timeLineData.timeLineEvents.clear();
        
        final Zodiac zodiacAC = radixChartCalculator.getAxisMap().get(Axis.ACDC);
        final Sign signAC = zodiacAC.sign;
        
        // Degrees within the sign, from 0 up to 30, for the natal AC. The same is taken for each
        // planet, so only the sign difference and the in-sign offset decide where the aspect
        // points lie.
        final double decanateAC = zodiacAC.zodiacAngle % 30;
        final JulianDay endJd = JulianDay.of(endDateTime);
        // One minute expressed in days, 1/1440, passed to the progressed-axis search.
        double dayDelta = 1/1440d;
        for (Planet planet : Planet.values()) {
            PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(Perspective.RADIX, planet);
            // Only planets the radix script displays are used. Planets in HOROSCOPE_EXTRAS are
            // left out.
            if (radixScript.getDisplayPlanets().contains(perspectivePlanet) && !Planet.HOROSCOPE_EXTRAS.contains(planet)) {
                Zodiac zodiacPlanet = radixChartCalculator.getZodiac(perspectivePlanet);
                Sign signPlanet = zodiacPlanet.sign;

                double decanatePlanet = zodiacPlanet.zodiacAngle % 30;
                
                double decanateOffset = Angle.signedAngle(decanateAC, decanatePlanet);
                int signOff = signPlanet.ordinal() - signAC.ordinal();
                int diffSign = signOff;
                double moveAC = decanateOffset;
                // When the planet's in-sign degree is behind the AC's, the first point it can
                // reach is in a later sign. So 30° is added to the move and the sign difference is
                // reduced by one.
                if (decanateOffset < 0) {
                    moveAC += 30;
                    diffSign--;
                }
                // Walks seven points, 30° apart, ahead of the natal AC. If the offset is +15 and
                // the planet is three signs ahead, the first point is AC+15° (diffSign 3, square),
                // then AC+45° (2, sextile), then AC+75° (1, no aspect, skipped), then AC+105° (0,
                // conjunction).
                AspectKind aspectKind = aspectKind(diffSign);
                int signCount = 7;
                for (int i = 0; i < 7; i++) {
                    if (aspectKind != null) {
                        final Zodiac targetAcZodiac = new Zodiac(zodiacAC.zodiacAngle + moveAC);
                        final AspectKind targetAspectKind = aspectKind;
                        // Each Julian day returned is converted to the birth zone. Only dates
                        // before the end date are kept, and each is stored as an aspect between
                        // the progressed AC and the natal planet.
                        SwissEphemerisAnalyzer.predictDaysForProgressedAxis(radixTime, secondaryKind, ayanamsa, place.geoLocation, endJd, Axis.ACDC, targetAcZodiac, dayDelta).forEach(jd -> {
                            ZonedDateTime predictionDate = jd.toZonedDateTimeSeconds(radixTime.getZone());
                            if (predictionDate.compareTo(endDateTime) < 0) {
                                timeLineData.timeLineAspects.add(new TimeLineAspect(predictionDate.toLocalDate(), acProgressPlanet, null, planet, null, targetAspectKind));
                            }
                        });
                    }
                    moveAC += 30;
                    diffSign--;
                    aspectKind = aspectKind(diffSign);
                }
            }

            Collections.sort(timeLineData.timeLineAspects);
        }

        // The chart's own events are copied in, not shared, so sorting them here does not change
        // the order in the radix data.
        for (TimeLineEvent event : radixData.getTimeLineEvents()) {
            timeLineData.timeLineEvents.add(event);
        }
        Collections.sort(timeLineData.timeLineEvents);
    }


    /**
     * Maps a sign distance to a major aspect by its absolute value, folded once by 12. For
     * example, −3 gives 3 (square) and 14 gives 2 (sextile). Distances of 1, 5, 7 and 11 return
     * null, so those points are skipped.
     */
    private AspectKind aspectKind(int diffSign) {
        if (diffSign < 0) {
            diffSign = -diffSign;
        }
        if (diffSign >= 12) {
            diffSign -= 12;
        }
        switch (diffSign) {
        case 0:
            return AspectKind.CONJUNCTION;
        case 2:
        case 10:
            return AspectKind.SEXTILE;
        case 3:
        case 9:
            return AspectKind.SQUARE;
        case 4:
        case 8:
            return AspectKind.TRINE;
        case 6:
            return AspectKind.OPPOSITION;
        default:
            return null;
        }
    }

    /**
     * Prints a formatted debug line to standard output, prefixed with the runtime class name.
     */
    protected void out(String format, Object ... args) {
        System.out.println(getClass().getName() + ": " + String.format(format, args));
    }

}
