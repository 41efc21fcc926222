/*
 * Draws zodiac-sign constellations and single stars as dots on a ring of a centred chart, and
 * answers later questions about what was drawn where. A drawing call asks the calculator singleton
 * for each star's zodiac position at a Julian day. It turns zodiac angle into a polar angle and
 * declination into a distance from the ring's centre line, then paints connecting lines and star
 * discs. The positions and ring geometry from the most recent draw stay in instance fields. starAt
 * and starZodiac read those fields, so they only give results after a draw call. Star lists and
 * line paths per sign live in static maps built lazily on first use.
 */
package dk.welbetia.liveHoroscope.gui.draw.symbol;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.model.star.Star;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instance state records what was drawn and the last ring geometry; the static star and edge
 * tables are shared by every instance.
 */
public class DrawConstellation {
    /**
     * Fills the inner disc of stars whose name starts with "al"; alpha 222 of 255 keeps it nearly
     * opaque.
     */
    private static final Color ALPHA_STAR_COLOR = new Color(255, 255, 0, 222);
    /**
     * Fills every constellation star disc and the outer ring of alpha and single stars; the edge
     * colour below uses alpha 64, so lines stay fainter than stars.
     */
    private static final Color STAR_COLOR = new Color(128, 0, 255, 160);
    private static final Color EDGE_COLOR = new Color(128, 0, 255, 64);
    
    private static final float PEN_WIDTH = 1.0f;

    /**
     * Filled per sign by populateStarMaps and never cleared, so each sign's table is built once
     * and then reused by all instances.
     */
    private static Map<Sign, List<Star>> constellationStars = new TreeMap<>();
    // Each inner list is drawn as one connected polyline through its stars.
    private static Map<Sign, List<List<Star>>> constellationStarEdges = new TreeMap<>();
    
    public double getPenWidth() {
        return penWidth;
    }
    
    public void setPenWidth(double penWidth) {
        this.penWidth = penWidth;
    }

    public void setScale(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public double getScaleX() {
        return dx;
    }
    
    public double getScaleY() {
        return dy;
    }

    public void setColor(Color color) {
        this.color = color;
    }
    
    public Color getColor() {
        return color;
    }

    /**
     * Per sign, the zodiac position of each star from the latest drawConstellation call for that
     * sign; entries for other signs stay until their sign is redrawn.
     */
    private final Map<Sign, Map<Star, Zodiac>> displayedConstellations = new TreeMap<>();
    /**
     * Only the stars whose name begins with "al"; starAt searches this map first, so such a star
     * wins when it overlaps another.
     */
    private final Map<Sign, Map<Star, Zodiac>> alphaConstellations = new TreeMap<>();
    /**
     * Single stars from drawStar, accumulated over all calls and never removed.
     */
    private final Map<Star, Zodiac> stars = new HashMap<>();

    /**
     * Centre radius and radius-per-degree of the last ring drawn; starAt uses them to turn a
     * stored declination back into a radius, so it assumes all stored stars were drawn on that
     * same ring.
     */
    private double rCenter;
    private double dr;

    private double penWidth = 1;
    private double dx = 1;
    private double dy = 1;
    private Color color = null;

    /**
     * Computes every star of the sign and records its position for hit testing. It draws the edge
     * paths and then the star discs on top of them, using a Graphics2D whose origin is the chart
     * centre.
     */
    public void drawConstellation(Graphics2D gCentered, double rOuter, double rInner, Zodiac startZodiac, Sign sign, JulianDay jd, Ayanamsa ayanamsa) {
        var calculator = SwissEphemerisCalculator.getInstance();
        // Example: rOuter 200 and rInner 160 give rCenter 180 and dr (200-180)/20 = 1, so
        // declination +20 lands on rOuter and -20 on rInner.
        var rCenter = (rOuter + rInner) / 2;
        this.rCenter = rCenter;
        var dr = (rOuter - rCenter) / 20;
        this.dr = dr;
        
        populateStarMaps(sign);
        
        final var starZodiac = new HashMap<Star, Zodiac>();
        final var starPosition = new HashMap<Star, Point2D>();
        // Fresh maps replace this sign's previous entries, so positions from an earlier date or
        // ayanamsa do not linger for a redrawn sign.
        alphaConstellations.put(sign, new HashMap<>());
        displayedConstellations.put(sign, new HashMap<>());
        
        constellationStars.get(sign).forEach(star -> {
            var z = calculator.calculateStar(star, jd, ayanamsa);
            starZodiac.put(star, z);
            var angle = z.zodiacAngle;
            // The start zodiac is placed at 180 degrees, the left side. Example: a star at 30 with
            // start 0 gives ah = 210, so it is drawn 30 degrees counterclockwise past the left
            // point.
            var ah = angle + 180.0 - startZodiac.zodiacAngle;
            var ahRad = ah * Math.PI / 180.0;
            // Declination is not clamped here, unlike drawStar, so a star beyond plus or minus 20
            // degrees is drawn outside the ring.
            var rh = rCenter + dr * z.declinationAngle;

            // A name prefix of "al" is the only test for the alpha styling, both here and when the
            // disc is drawn below.
            if (star.iauName.startsWith("al")) alphaConstellations.get(sign).put(star, z);
            displayedConstellations.get(sign).put(star, z);

            var x = rh * Math.cos(ahRad);
            // The sign is flipped because Java2D's y axis grows downward; without it, increasing
            // zodiac angles would run clockwise.
            var y = -rh * Math.sin(ahRad);
            var p = new Point2D.Double(x, y);
            starPosition.put(star, p);
        });
        
        // Edges are drawn before stars so the discs cover the line ends.
        constellationStarEdges.get(sign).forEach(el -> {
            drawConstellationSkeleton(gCentered, el, starPosition);
        });
        
        // HashMap order is unspecified, so which of two overlapping discs ends on top can vary.
        starPosition.forEach((star, p) -> {
            drawRoundStar(gCentered, p, 1.5, star.iauName.startsWith("al"));
        });
    }
    
    /**
     * Joins the listed stars in order into one open polyline. A list that repeats its first star
     * closes the shape. The caller's colour is restored afterwards.
     */
    private void drawConstellationSkeleton(Graphics2D gCentered, List<Star> el, Map<Star, Point2D> starPosition) {
        var oldColor = gCentered.getColor();
        var path = new GeneralPath();
        // Needs a non-empty list whose stars all have positions in the map, which holds when every
        // edge star is also in the sign's star list.
        var p = starPosition.get(el.get(0));
        path.moveTo(p.getX(), p.getY());

        for (int i = 1; i < el.size(); i++) {
            p = starPosition.get(el.get(i));
            path.lineTo(p.getX(), p.getY());
        }
        
        gCentered.setColor(EDGE_COLOR);
        gCentered.draw(path);
        gCentered.setColor(oldColor);
    }

    /**
     * With radius 1.5, an alpha star gets an outer disc of radius 3 and a yellow inner disc of
     * radius 2.1, leaving a 0.9-wide purple rim. Other stars get one purple disc of radius 2.25.
     * Each ellipse's bounding box starts at pos minus r and is 2r wide.
     */
    private void drawRoundStar(Graphics2D gCentered, Point2D pos, double radius, boolean isAlpha) {
        var oldColor = gCentered.getColor();
        
        if (isAlpha) {
            var rOuter = 2.0 * radius;
            gCentered.setColor(STAR_COLOR);
            var ellipse = new Ellipse2D.Double(pos.getX() - rOuter, pos.getY() - rOuter, 2.0 * rOuter, 2.0 * rOuter);
            gCentered.fill(ellipse);

            var rInner = 1.4 * radius;
            gCentered.setColor(ALPHA_STAR_COLOR);
            ellipse = new Ellipse2D.Double(pos.getX() - rInner, pos.getY() - rInner, 2.0 * rInner, 2.0 * rInner);
            gCentered.fill(ellipse);
        } else {
            var r = 1.5 * radius;
            gCentered.setColor(STAR_COLOR);
            var ellipse = new Ellipse2D.Double(pos.getX() - r, pos.getY() - r, 2.0 * r, 2.0 * r);
            gCentered.fill(ellipse);
        }
        
        gCentered.setColor(oldColor);
    }

    /**
     * Draws one star on the same ring layout as drawConstellation and remembers its position in
     * the stars map for starAt and starZodiac.
     */
    public void drawStar(Graphics2D gCentered, double rOuter, double rInner, Zodiac startZodiac, Star star, JulianDay jd, Ayanamsa ayanamsa) {
        var calculator = SwissEphemerisCalculator.getInstance();
        var rCenter = (rOuter + rInner) / 2;
        this.rCenter = rCenter;
        var dr = (rOuter - rCenter) / 20;
        this.dr = dr;
        
        var z = calculator.calculateStar(star, jd, ayanamsa);
        stars.put(star, z);
        var angle = z.zodiacAngle;
        var ah = angle + 180.0 - startZodiac.zodiacAngle;
        var ahRad = ah * Math.PI / 180.0;
        // Keep the star within the drawn band of +/-23 degrees declination.
        var declinationAngle = z.declinationAngle;
        if (declinationAngle < -23.0) declinationAngle = -23.0;
        else if (declinationAngle > 23.0) declinationAngle = 23.0;
        var rh = rCenter + dr * declinationAngle;
        var x = rh * Math.cos(ahRad);
        var y = -rh * Math.sin(ahRad);
        var p = new Point2D.Double(x, y);
        
        // Always uses the cyan-centred style; alpha naming does not matter for single stars.
        drawRadiantStar(gCentered, p, 1.5);
    }
    
    /**
     * Same geometry as the alpha case of drawRoundStar: outer radius 2 times radius in the star
     * colour, inner radius 1.4 times radius in cyan, restoring the caller's colour.
     */
    private void drawRadiantStar(Graphics2D gCentered, Point2D pos, double radius) {
        var oldColor = gCentered.getColor();

        var rOuter = 2.0 * radius;
        gCentered.setColor(STAR_COLOR);
        var ellipse = new Ellipse2D.Double(pos.getX() - rOuter, pos.getY() - rOuter, 2.0 * rOuter, 2.0 * rOuter);
        gCentered.fill(ellipse);

        var rInner = 1.4 * radius;
        gCentered.setColor(Color.CYAN);
        ellipse = new Ellipse2D.Double(pos.getX() - rInner, pos.getY() - rInner, 2.0 * rInner, 2.0 * rInner);
        gCentered.fill(ellipse);

        gCentered.setColor(oldColor);
    }

    /**
     * The containsKey guard makes this run at most once per sign. Each populate method fills both
     * static maps for its sign.
     */
    private void populateStarMaps(Sign sign) {
        if (constellationStars.containsKey(sign)) return;

        switch (sign) {
        case ARIES: populateAriesStarMap();
            break;
        case TAURUS: populateTaurusStarMap();
            break;
        case GEMINI: populateGeminiStarMap();
            break;
        case CANCER: populateCancerStarMap();
            break;
        case LEO: populateLeoStarMap();
            break;
        case VIRGO: populateVirgoStarMap();
            break;
        case LIBRA: populateLibraStarMap();
            break;
        case SCORPIO: populateScorpioStarMap();
            break;
        case SAGITTARIUS: populateSagittariusStarMap();
            break;
        case CAPRICORN: populateCapricornStarMap();
            break;
        case AQUARIUS: populateAquariusStarMap();
            break;
        case PISCES: populatePiscesStarMap();
            break;
        }
    }

    /**
     * One path runs through all four stars in list order.
     */
    private void populateAriesStarMap() {
        Sign sign = Sign.ARIES;

        var bharani = Star.get("41Ari");
        var hamal = Star.get("alAri");
        var sheretan = Star.get("beAri");
        var mesarthim = Star.get("gaAri");

        constellationStars.put(sign, buildList(bharani, hamal, sheretan, mesarthim));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        l.add(buildList(bharani, hamal, sheretan, mesarthim));
    }
    
    private void populateTaurusStarMap() {
        Sign sign = Sign.TAURUS;

        var tinaguan = Star.get("zeTau");
        var aldebaran = Star.get("alTau");
        var phaeo = Star.get("th-1Tau");
        var hyadum_I = Star.get("gaTau");
        var althaur = Star.get("laTau");
        var ushakaron = Star.get("xiTau");
        var atirsagne = Star.get("omiTau");
        var elNath = Star.get("beTau");
        var hyadum_II = Star.get("deTau");
        
        constellationStars.put(sign, buildList(tinaguan, aldebaran, phaeo, hyadum_I, althaur, ushakaron, atirsagne, elNath, hyadum_II));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        l.add(buildList(tinaguan, aldebaran, phaeo, hyadum_I, althaur, ushakaron, atirsagne));
        // A second path ends on hyadum_I, joining the first path at that star.
        l.add(buildList(elNath, hyadum_II, hyadum_I));
    }

    private void populateGeminiStarMap() {
        Sign sign = Sign.GEMINI;

        var castor = Star.get("alGem");
        var pollux = Star.get("beGem");
        var alhena = Star.get("gaGem");
        var nageba = Star.get("thGem");
        var tau = Star.get("taGem");
        var propus = Star.get("ioGem");
        var upsilon = Star.get("upGem");
        var kappa = Star.get("kaGem");
        var tejat = Star.get("muGem");
        var tejatPrior = Star.get("etGem");
        var nucatai = Star.get("nuGem");
        var wasat = Star.get("deGem");
        var mekbuda = Star.get("zeGem");
        var mebsuta = Star.get("epGem");
        var kebash = Star.get("laGem");
        var alzirr = Star.get("xiGem");
        
        constellationStars.put(sign, buildList(castor, pollux, alhena, nageba, tau, propus, upsilon, kappa, tejat, tejatPrior, nucatai, wasat, mekbuda, mebsuta, kebash, alzirr));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // Five paths share stars such as tau, upsilon, mebsuta and wasat, which lets separate
        // branches meet without redrawing segments.
        l.add(buildList(nageba, tau, propus, upsilon, kappa));
        l.add(buildList(castor, tau, mebsuta, tejat, tejatPrior));
        l.add(buildList(mebsuta, nucatai));
        l.add(buildList(pollux, upsilon, wasat, mekbuda, alhena));
        l.add(buildList(wasat, kebash, alzirr));
    }

    private void populateCancerStarMap() {
        Sign sign = Sign.CANCER;

        var chi = Star.get("chCnc");
        var zubanah = Star.get("ioCnc");
        var asellusBorealis = Star.get("gaCnc");
        var asellusAustralis = Star.get("deCnc");
        var alTarf = Star.get("beCnc");
        var acubens = Star.get("alCnc");
        
        constellationStars.put(sign, buildList(chi, zubanah, asellusBorealis, asellusAustralis, alTarf, acubens));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // The two short paths branch off asellusBorealis and asellusAustralis from the main line.
        l.add(buildList(chi, asellusBorealis, asellusAustralis, alTarf));
        l.add(buildList(zubanah, asellusBorealis));
        l.add(buildList(asellusAustralis, acubens));
    }
    
    private void populateLeoStarMap() {
        Sign sign = Sign.LEO;

        var regulus = Star.get("alLeo");
        var chertan = Star.get("thLeo");
        var denebola = Star.get("beLeo");
        var zosma = Star.get("deLeo");
        var alGeiba = Star.get("ga-1Leo");
        var alJabhah = Star.get("etLeo");
        var adhafera = Star.get("zeLeo");
        var rasalas = Star.get("muLeo");
        var algenubi = Star.get("epLeo");
        
        constellationStars.put(sign, buildList(regulus, chertan, denebola, zosma, alGeiba, alJabhah, adhafera, rasalas, algenubi));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // Ending on regulus again closes the loop back to the first star.
        l.add(buildList(regulus, chertan, denebola, zosma, alGeiba, alJabhah, regulus));
        l.add(buildList(zosma, chertan));
        l.add(buildList(alGeiba, adhafera, rasalas, algenubi));
    }

    private void populateVirgoStarMap() {
        Sign sign = Sign.VIRGO;

        var nu = Star.get("nuVir");
        var zaniah = Star.get("etVir");
        var porrima = Star.get("gaVir");
        var spica = Star.get("alVir");
        var kang = Star.get("kaVir");
        var syrma = Star.get("ioVir");
        var rijlalawwa = Star.get("muVir");
        var vindemiatrix = Star.get("epVir");
        var minelauva = Star.get("deVir");
        var heze = Star.get("zeVir");
        var tau = Star.get("taVir");
        var vir109 = Star.get("109Vir");
        
        constellationStars.put(sign, buildList(nu, zaniah, porrima, spica, kang, syrma, rijlalawwa, vindemiatrix, minelauva, heze, tau, vir109));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // The two main paths are linked by the minelauva-porrima and heze-spica segments.
        l.add(buildList(nu, zaniah, porrima, spica, kang, syrma, rijlalawwa));
        l.add(buildList(vindemiatrix, minelauva, heze, tau, vir109));
        l.add(buildList(minelauva, porrima));
        l.add(buildList(heze, spica));
    }

    private void populateLibraStarMap() {
        Sign sign = Sign.LIBRA;

        var zubeneschamali = Star.get("beLib");
        var zubenelgenubi = Star.get("al-2Lib");
        var brachium = Star.get("siLib");
        var zubenelhakrabi = Star.get("gaLib");
        
        constellationStars.put(sign, buildList(zubeneschamali, zubenelgenubi, zubenelhakrabi, brachium));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // Repeating zubenelgenubi at the end closes the four stars into a quadrilateral.
        l.add(buildList(zubenelgenubi, zubeneschamali, zubenelhakrabi, brachium, zubenelgenubi));
    }
    
    private void populateScorpioStarMap() {
        Sign sign = Sign.SCORPIO;

        var acrab = Star.get("be-1Sco");
        var dschuba = Star.get("deSco");
        var fang = Star.get("piSco");
        var antares = Star.get("alSco");
        var alniyat = Star.get("taSco");
        var larawag = Star.get("epSco");
        var pipirima = Star.get("mu-2Sco");
        var halen = Star.get("ze-2Sco");
        var minelauva = Star.get("etSco");
        var sargas = Star.get("thSco");
        var girtab = Star.get("io-1Sco");
        var mula = Star.get("kaSco");
        var shaula = Star.get("laSco");
        
        constellationStars.put(sign, buildList(acrab, dschuba, fang, antares, alniyat, larawag, pipirima, halen, minelauva, sargas, girtab, mula, shaula));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // One long path runs through the body, and two single segments join dschuba and acrab to
        // antares.
        l.add(buildList(fang, antares, alniyat, larawag, pipirima, halen, minelauva, sargas, girtab, mula, shaula));
        l.add(buildList(dschuba, antares));
        l.add(buildList(acrab, antares));
    }
    
    private void populateSagittariusStarMap() {
        Sign sign = Sign.SAGITTARIUS;

        var manibrium = Star.get("omiSgr");
        var xi = Star.get("xi-2Sgr");
        var nunki = Star.get("siSgr");
        var polis = Star.get("muSgr");
        var kausBorealis = Star.get("laSgr");
        var alnasi = Star.get("gaSgr");
        var kausMedia = Star.get("deSgr");
        var nanto = Star.get("phSgr");
        var sephdar = Star.get("etSgr");
        var kausAustralis = Star.get("epSgr");
        var ascella = Star.get("zeSgr");
        var hecatebolus = Star.get("taSgr");
        var sgr52 = Star.get("52Sgr");
        var sgr62 = Star.get("62Sgr");
        var theta = Star.get("th-1Sgr");
        var iota = Star.get("ioSgr");
        var arkabPosterior = Star.get("be-2Sgr");
        var rukbat = Star.get("alSgr");
        
        constellationStars.put(sign, buildList(manibrium, xi, nunki, polis, kausBorealis, alnasi, kausMedia, nanto, sephdar, kausAustralis, ascella, hecatebolus, sgr52, sgr62, theta, iota, arkabPosterior, rukbat));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // Six overlapping paths; kausAustralis, kausMedia, kausBorealis, nanto, nunki and
        // hecatebolus each appear in several, so the figure is connected through them.
        l.add(buildList(arkabPosterior, iota, theta, sgr62, sgr52, hecatebolus, ascella, kausAustralis, sephdar));
        l.add(buildList(rukbat, iota));
        l.add(buildList(kausAustralis, alnasi, kausMedia, kausBorealis, polis));
        l.add(buildList(kausAustralis, kausMedia, nanto, ascella));
        l.add(buildList(kausBorealis, nanto, nunki, hecatebolus));
        l.add(buildList(nunki, xi, manibrium));
    }
    
    private void populateCapricornStarMap() {
        Sign sign = Sign.CAPRICORN;

        var algedi = Star.get("al-2Cap");
        var dabih = Star.get("beCap");
        var pasan = Star.get("psCap");
        var dorsum = Star.get("thCap");
        var batenGiedi = Star.get("omeCap");
        var marakk = Star.get("zeCap");
        var iota = Star.get("ioCap");
        var nashira = Star.get("gaCap");
        var denebAlgedi = Star.get("deCap");
        
        constellationStars.put(sign, buildList(algedi, dabih, pasan, dorsum, batenGiedi, marakk, iota, nashira, denebAlgedi));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // iota and dorsum appear in two paths, which ties the second path into the first.
        l.add(buildList(denebAlgedi, nashira, iota, dorsum, dabih, algedi));
        l.add(buildList(iota, marakk, dorsum, batenGiedi));
        l.add(buildList(pasan, dabih));
    }
    
    private void populateAquariusStarMap() {
        Sign sign = Sign.AQUARIUS;

        var albali = Star.get("epAqr");
        var sadalsuud = Star.get("beAqr");
        var sadalmelik = Star.get("alAqr");
        var ancha = Star.get("thAqr");
        var iota = Star.get("ioAqr");
        var sigma = Star.get("siAqr");
        var tau2 = Star.get("ta-2Aqr");
        var skat = Star.get("deAqr");
        var aqr88 = Star.get("88Aqr");
        var sadachbia = Star.get("gaAqr");
        var sadaltager = Star.get("ze-1Aqr");
        var hydria = Star.get("etAqr");
        var hydor = Star.get("laAqr");
        var psi1 = Star.get("ps-1Aqr");
        var aqr98 = Star.get("98Aqr");
        
        constellationStars.put(sign, buildList(albali, sadalsuud, sadalmelik, ancha, iota, sigma, tau2, skat, aqr88,
                sadachbia, sadaltager, hydria, hydor, psi1, aqr98));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // The second path branches from sadalmelik, and the last segment branches from ancha.
        l.add(buildList(albali, sadalsuud, sadalmelik, sadachbia, sadaltager, hydria, hydor, psi1, aqr98));
        l.add(buildList(sadalmelik, ancha, tau2, skat, aqr88));
        l.add(buildList(ancha, iota));
    }
    
    private void populatePiscesStarMap() {
        Sign sign = Sign.PISCES;

        var alrescha = Star.get("alPsc");
        var xi = Star.get("xiPsc");
        var nu = Star.get("nuPsc");
        var kaht = Star.get("epPsc");
        var linteum = Star.get("dePsc");
        var vernalis = Star.get("omePsc");
        var iota = Star.get("ioPsc");
        var theta = Star.get("thPsc");
        var gamma = Star.get("gaPsc");
        var kappa = Star.get("kaPsc");
        var lambda = Star.get("laPsc");
        var torcular = Star.get("omiPsc");
        var alpherg = Star.get("etPsc");
        var phi = Star.get("phPsc");
        var upsilon = Star.get("upPsc");
        
        constellationStars.put(sign, buildList(alrescha, xi, nu, kaht, linteum, vernalis, iota, theta, gamma, kappa, lambda, torcular, alpherg, phi, upsilon));

        var l = new ArrayList<List<Star>>();
        constellationStarEdges.put(sign, l);

        // iota appears twice, so after lambda the path returns to iota and closes a loop from iota
        // through theta, gamma, kappa and lambda.
        l.add(buildList(alrescha, xi, nu, kaht, linteum, vernalis, iota, theta, gamma, kappa, lambda, iota));
        l.add(buildList(alrescha, torcular, alpherg, phi, upsilon));
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> buildList(T... ts) {
        var l = new ArrayList<T>(ts.length);
        
        for (T t: ts) l.add(t);
        
        return l;
    }
    
    /**
     * Hit test. It returns the first stored star within 2 degrees of zodiac angle and 2 units of
     * radius of the given point, or null. Stars are checked in this order: "al" stars, then all
     * constellation stars, then single stars. Radii are recomputed from the last rCenter and dr.
     */
    public Star starAt(double radius, Zodiac zodiac) {
        for (var stars : alphaConstellations.values()) {
            for (var star : stars.keySet()) {
                var z = stars.get(star);
                double rh = rCenter + dr * z.declinationAngle;
                
                // The angle test uses the signed angle between the two zodiac positions, so it
                // measures the shortest angular distance rather than a raw difference.
                if (Math.abs(z.angleTo(zodiac).signedAngle) < 2.0 && Math.abs(rh - radius) < 2.0) return star;
            }
        }

        // Repeats the alpha stars, already tested above, but adds all other constellation stars.
        for (var stars : displayedConstellations.values()) {
            for (var star : stars.keySet()) {
                var z = stars.get(star);
                double rh = rCenter + dr * z.declinationAngle;
                
                if (Math.abs(z.angleTo(zodiac).signedAngle) < 2.0 && Math.abs(rh - radius) < 2.0) return star;
            }
        }

        // Single stars are drawn clamped to +/-23 degrees declination, so also match them at the band edges.
        for (var star : stars.keySet()) {
            var z = stars.get(star);
            double rh = rCenter + dr * z.declinationAngle;

            if (Math.abs(z.angleTo(zodiac).signedAngle) < 2.0 && Math.abs(rh - radius) < 2.0) return star;

            // Example: rCenter 180 and dr 1 give rhMin 157; a single star at declination -30 is
            // drawn at 157, so a click near 157 matches it even though its true radius is 150.
            double rhMin = rCenter + dr * -23.0;

            if (Math.abs(z.angleTo(zodiac).signedAngle) < 2.0 && Math.abs(rhMin - radius) < 2.0) {
                // Only stars that were actually clamped may match at the band edge; others were
                // already tested at their own radius.
                if (z.declinationAngle < -23.0) return star;
            }

            double rhMax = rCenter + dr * 23.0;

            if (Math.abs(z.angleTo(zodiac).signedAngle) < 2.0 && Math.abs(rhMax - radius) < 2.0) {
                if (z.declinationAngle > 23.0) return star;
            }
        }

        // Also reached before any draw call, when every map is empty.
        return null;
    }

    /**
     * Looks up a drawn star's zodiac position: single stars first, then each sign's displayed
     * constellation. Returns null for a star that has not been drawn.
     */
    public Zodiac starZodiac(Star star) {
        if (stars.containsKey(star)) return stars.get(star);

        for (var starZodiac : displayedConstellations.values()) {
            if (starZodiac.containsKey(star)) return starZodiac.get(star);
        }

        return null;
    }
}
