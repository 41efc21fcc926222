/*
 * Computes astrological positions as Zodiac values for a Julian Day through one shared SwissEph
 * instance: house cusps, the ascendant and midheaven axes, ARMC, planets in ecliptic or equatorial
 * coordinates, and fixed stars. Each calculation builds a Swiss Ephemeris flag mask from the
 * ayanamsa and, for planets, the centricity. For a sidereal ayanamsa it first sets the sidereal
 * mode on the shared SwissEph, so that mode is shared state which every call resets before it
 * computes. Building the singleton finds the ephemeris base directory, creates it if needed, exits
 * if it is still missing, and only then sets the ephemeris path. The two function factories cache
 * one delegate per parameter combination in nested maps; each delegate calls calculatePlanet,
 * which can call calculatePlanetMotion to classify motion as direct, retrograde or stationary.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.star.Star;

import java.io.File;
import java.time.ZoneId;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import javax.swing.JOptionPane;

import swisseph.SwissEph;

public class SwissEphemerisCalculator {

   public final static ZoneId UTC_ZONE = ZoneId.of("UTC");

   public final static double DAY_PER_AVERAGE_YEAR = 365.2425;
   public final static double DAY_PER_JULIAN_YEAR = 365.25;
   public final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L; // milliseconds per day, long

   public final static long SECONDS_PER_DAY = 24*60*60L; // seconds per day, long

   /**
    * All three platform choices resolve to the user's home directory, so detectBaseDir yields the
    * same path on every OS; ephemeris files are read from its "SwissEphemeris" subfolder.
    */
   private final static File WINDOWS_EPHE_BASE_DIR = new File(System.getProperty("user.home"));
   private final static File UNIX_EPHE_BASE_DIR =    new File(System.getProperty("user.home"));
   private final static File MAC_EPHE_BASE_DIR =     new File(System.getProperty("user.home"));

   /**
    * Created lazily by getInstance and cleared by dispose, so the next getInstance after dispose
    * builds a fresh calculator and repeats the directory setup.
    */
   private static SwissEphemerisCalculator theInstance;

   public static SwissEphemerisCalculator getInstance() {
      if (theInstance == null)
         theInstance = new SwissEphemerisCalculator();
      return theInstance;
   }

   /**
    * The sidereal mode set on this object persists between calls, which is why every calculation
    * sets it again before computing.
    */
   public final SwissEph sw;

   private final File ephBaseDir;

   /**
    * Caches are keyed by centricity, then withMotion, then ayanamsa, then planet, and filled on
    * demand; as TreeMaps they need comparable, non-null keys.
    */
   private final Map<Centricity, Map<Boolean, Map<Ayanamsa, Map<Planet, Function<JulianDay, Zodiac>>>>> julianDayToZodiacMap;
   private final Map<Centricity, Map<Boolean, Map<Ayanamsa, Map<Planet, ToDoubleFunction<JulianDay>>>>> julianDayToPositionMap;

   /**
    * The order matters: the directory must be detected and created before the isDirectory check,
    * and the ephemeris path is set only once that check passes.
    */
   private SwissEphemerisCalculator() {
      sw = new SwissEph();
      julianDayToZodiacMap = new TreeMap<>();
      julianDayToPositionMap = new TreeMap<>();

      ephBaseDir = detectBaseDir();
      initEphemerisDirectory();
      if (!ephBaseDir.isDirectory()) {
         // If the directory cannot be created, a modal error dialog is shown and the JVM exits
         // with status 0, so no half-initialized instance escapes.
         JOptionPane.showMessageDialog(null, "Unable to create Swiss Ephemeris Data Directory: " + ephBaseDir.getAbsolutePath(), "Swiss Ephemeris", JOptionPane.ERROR_MESSAGE);
         System.exit(0);
      }
      setupEphePath();
   }

   public File getBaseDir() {
      return ephBaseDir;
   }

   protected void setupEphePath() {
      // Every ':' in the absolute path is escaped as "\:" before it is handed over; for example, a
      // drive prefix "C:" becomes "C\:".
      this.sw.swe_set_ephe_path(new File(ephBaseDir, "SwissEphemeris").getAbsolutePath().replace(":", "\\:"));
   }

   /**
    * Drops only the static reference; the old SwissEph stays reachable through anyone still
    * holding the previous instance.
    */
   public static void dispose() {
      theInstance = null;
   }

   public Map<House, Zodiac> calculateHouseMap(Ayanamsa ayanamsa, HouseSystem houseSystem, JulianDay jd, GeoLocation geoLocation) {
      int flags = SwissEph.SEFLG_SWIEPH | SwissEph.SEFLG_SPEED;
      // Tropical leaves the flags unchanged; REGULUS uses a user-defined sidereal mode built from
      // its reference epoch and offset, while other sidereal ayanamsas use their own predefined
      // mode.
      if (ayanamsa.isSidereal()) {
         flags |= SwissEph.SEFLG_SIDEREAL;
         if (!ayanamsa.equals(Ayanamsa.REGULUS))
            sw.swe_set_sid_mode(ayanamsa.siderealMode);
         else
            sw.swe_set_sid_mode(SwissEph.SE_SIDM_USER, Ayanamsa.regulusAyanamsaTje, Ayanamsa.regulusAyanamsaOffset);
      }
      // Swiss Ephemeris fills cusps from index 1, so the array gets one extra slot; index 0 is
      // unused and House.number indexes it directly.
      double[] cusp = new double[houseSystem.swe_length + 1];
      // Sized by AcMc.swe_length (10), which is larger than the eight named AcMc entries.
      double[] acmc = new double[SwissEphemerisCalculator.AcMc.swe_length];
      Map<House, Zodiac> houseCuspMap = new TreeMap<>();
      sw.swe_houses(jd.tjd, flags, geoLocation.latitude.latitudeNorth, geoLocation.longitude.longitudeEast, houseSystem.swe_hsys, cusp, acmc, 0);
      // For whole-sign houses under a sidereal ayanamsa, each cusp is floored to the start of its
      // 30° sign, e.g. 47.8 → 30 * (int)1.59 = 30.
      if (houseSystem.equals(HouseSystem.WHOLE_SIGN) && !ayanamsa.equals(Ayanamsa.TROPICAL)) {
         for (int i = 1; i <= 12; ++i)
            cusp[i] = 30 * (int)(cusp[i] / 30);
      }
      // Every House must have a number that lies within the cusp array, or this lookup throws.
      for (House house : House.values()) {
         houseCuspMap.put(house, Zodiac.of(cusp[house.number]));
      }
      return Collections.unmodifiableMap(houseCuspMap);
   }

   /**
    * Always uses Placidus because only the acmc output is read here; the computed cusps are
    * discarded.
    */
   public Map<Axis, Zodiac> calculateAxisMap(Ayanamsa ayanamsa, JulianDay jd, GeoLocation geoLocation) {
      int flags = SwissEph.SEFLG_SWIEPH | SwissEph.SEFLG_SPEED;
      if (ayanamsa.isSidereal()) {
         flags |= SwissEph.SEFLG_SIDEREAL;
         if (!ayanamsa.equals(Ayanamsa.REGULUS))
            sw.swe_set_sid_mode(ayanamsa.siderealMode);
         else
            sw.swe_set_sid_mode(SwissEph.SE_SIDM_USER, Ayanamsa.regulusAyanamsaTje, Ayanamsa.regulusAyanamsaOffset);
      }
      HouseSystem houseSystem = HouseSystem.PLACIDUS;
      double[] cusp = new double[houseSystem.swe_length + 1];
      double[] acmc = new double[SwissEphemerisCalculator.AcMc.swe_length];
      Map<Axis, Zodiac> axisMap = new TreeMap<>();
      sw.swe_houses(jd.tjd, flags, geoLocation.latitude.latitudeNorth, geoLocation.longitude.longitudeEast, houseSystem.swe_hsys, cusp, acmc, 0);
      axisMap.put(Axis.ACDC, Zodiac.of(acmc[AcMc.AC.swe_acmc]));
      axisMap.put(Axis.MCIC, Zodiac.of(acmc[AcMc.MC.swe_acmc]));
      return Collections.unmodifiableMap(axisMap);
   }

   /**
    * Uses the same Placidus computation as calculateAxisMap and returns the acmc slot at index 2,
    * the one AcMc.ARMC names.
    */
   public Zodiac calculateArMc(Ayanamsa ayanamsa, JulianDay jd, GeoLocation geoLocation) {
      int flags = SwissEph.SEFLG_SWIEPH | SwissEph.SEFLG_SPEED;
      if (ayanamsa.isSidereal()) {
         flags |= SwissEph.SEFLG_SIDEREAL;
         if (!ayanamsa.equals(Ayanamsa.REGULUS))
            sw.swe_set_sid_mode(ayanamsa.siderealMode);
         else
            sw.swe_set_sid_mode(SwissEph.SE_SIDM_USER, Ayanamsa.regulusAyanamsaTje, Ayanamsa.regulusAyanamsaOffset);
      }
      HouseSystem houseSystem = HouseSystem.PLACIDUS;
      double[] cusp = new double[houseSystem.swe_length + 1];
      double[] acmc = new double[SwissEphemerisCalculator.AcMc.swe_length];
      sw.swe_houses(jd.tjd, flags, geoLocation.latitude.latitudeNorth, geoLocation.longitude.longitudeEast, houseSystem.swe_hsys, cusp, acmc, 0);
      return Zodiac.of(acmc[2]);
   }

   /**
    * Calculates the Zodiac position for a planet for a specific Julian Day
    *
    * @param planet
    * @param jd Julian Day as JD. Important!: Swiss Ephemeris needs day count as Universal Time (UTC WITHOUT!!! daylight saving time adjustment!!!)
    * @param ayanamsa
    * @return Zodiac position for the specified planet and Julian Day
    * @throws NullPointerException if planet, jd or ayanamsa is <code>null</code>
    * @throws IllegalArgumentException if the planet is unknown by Swiss Ephemeris or its position could not be calculated
    */
   public Zodiac calculatePlanet(Planet planet, JulianDay jd, Centricity centricity, Ayanamsa ayanamsa, boolean withMotion) {
      if (!planet.isSwissEphemeris())
         throw new IllegalArgumentException(String.format("Planet unknown by Swiss Ephemeris: %s.", planet));
      // SEFLG_SPEED makes output[3] hold the daily speed in longitude, whose sign later decides
      // direct or retrograde.
      int flags = SwissEph.SEFLG_SWIEPH | SwissEph.SEFLG_SPEED;
      if (centricity.equals(Centricity.HELIOCENTRIC))
         flags |= SwissEph.SEFLG_HELCTR;
      if (ayanamsa.isSidereal()) {
         flags |= SwissEph.SEFLG_SIDEREAL;
         if (!ayanamsa.equals(Ayanamsa.REGULUS))
            sw.swe_set_sid_mode(ayanamsa.siderealMode);
         else
            sw.swe_set_sid_mode(SwissEph.SE_SIDM_USER, Ayanamsa.regulusAyanamsaTje, Ayanamsa.regulusAyanamsaOffset);
      }
      double[] output = new double[6];
      StringBuilder msg = new StringBuilder();
      // Any text left in msg after the call counts as failure and becomes an
      // IllegalArgumentException.
      msg.setLength(0);
      sw.swe_calc_ut(jd.tjd, planet.sweIndex, flags, output, msg);
      if (msg.length() > 0)
         throw new IllegalArgumentException(String.format("Unable to calculate Zodiac for planet: %s on: %s. Reason: %s", planet, jd, msg));
      // Arguments are longitude (output[0]), longitude speed (output[3]) and latitude (output[1])
      // from the swe_calc_ut result layout.
      Zodiac zodiac = Zodiac.of(output[0], output[3], output[1]);
      // Motion is classified only for geocentric positions and never for EARTH; a null motion
      // leaves the plain position unchanged.
      if (withMotion && centricity.equals(Centricity.GEOCENTRIC) && !EnumSet.of(Planet.EARTH).contains(planet)) {
         Motion motion = calculatePlanetMotion(centricity, ayanamsa, jd, planet, zodiac);
         if (motion != null)
            zodiac = zodiac.withMotion(motion);
      }
      return zodiac;
   }

   /** The planet position without motion (direct/retrograde follow from the velocity). */
   public Zodiac calculatePlanet(Planet planet, JulianDay jd, Centricity centricity, Ayanamsa ayanamsa) {
      return calculatePlanet(planet, jd, centricity, ayanamsa, false);
   }

   /**
    * Same as calculatePlanet, but with SEFLG_EQUATORIAL, so output[0] and output[1] are right
    * ascension and declination rather than ecliptic coordinates.
    */
   public Zodiac calculateArPlanet(Planet planet, JulianDay jd, Centricity centricity, Ayanamsa ayanamsa, boolean withMotion) {
      if (!planet.isSwissEphemeris())
         throw new IllegalArgumentException(String.format("Planet unknown by Swiss Ephemeris: %s.", planet));
      int flags = SwissEph.SEFLG_SWIEPH | SwissEph.SEFLG_SPEED | SwissEph.SEFLG_EQUATORIAL;
      if (centricity.equals(Centricity.HELIOCENTRIC))
         flags |= SwissEph.SEFLG_HELCTR;
      if (ayanamsa.isSidereal()) {
         flags |= SwissEph.SEFLG_SIDEREAL;
         if (!ayanamsa.equals(Ayanamsa.REGULUS))
            sw.swe_set_sid_mode(ayanamsa.siderealMode);
         else
            sw.swe_set_sid_mode(SwissEph.SE_SIDM_USER, Ayanamsa.regulusAyanamsaTje, Ayanamsa.regulusAyanamsaOffset);
      }
      double[] output = new double[6];
      StringBuilder msg = new StringBuilder();
      msg.setLength(0);
      sw.swe_calc_ut(jd.tjd, planet.sweIndex, flags, output, msg);
      if (msg.length() > 0)
         throw new IllegalArgumentException(String.format("Unable to calculate Zodiac for planet: %s on: %s. Reason: %s", planet, jd, msg));
      Zodiac zodiac = Zodiac.of(output[0], output[3], output[1]);
      if (withMotion && centricity.equals(Centricity.GEOCENTRIC) && !EnumSet.of(Planet.EARTH).contains(planet)) {
         // Motion is classified from a fresh ecliptic position rather than from the equatorial
         // result, because the stationary-point comparison works on ecliptic angles.
         Motion motion = calculatePlanetMotion(centricity, ayanamsa, jd, planet, calculatePlanet(planet, jd, centricity, ayanamsa, false));
         if (motion != null)
            zodiac = zodiac.withMotion(motion);
      }
      return zodiac;
   }

   /**
    * Fixed stars are computed without SEFLG_SPEED and are never classified for motion.
    */
   public Zodiac calculateStar(Star star, JulianDay jd, Ayanamsa ayanamsa) {
      int flags = SwissEph.SEFLG_SWIEPH;
      if (ayanamsa.isSidereal()) {
         flags |= SwissEph.SEFLG_SIDEREAL;
         if (!ayanamsa.equals(Ayanamsa.REGULUS))
            sw.swe_set_sid_mode(ayanamsa.siderealMode);
         else
            sw.swe_set_sid_mode(SwissEph.SE_SIDM_USER, Ayanamsa.regulusAyanamsaTje, Ayanamsa.regulusAyanamsaOffset);
      }
      double[] output = new double[6];
      StringBuilder msg = new StringBuilder();
      msg.setLength(0);
      // The star name goes in a StringBuilder because swe_fixstar_ut receives it as a mutable
      // buffer.
      StringBuilder name = new StringBuilder("," + star.iauName);
      sw.swe_fixstar_ut(name, jd.tjd, flags, output, msg);
      if (msg.length() > 0)
         throw new IllegalArgumentException(String.format("Unable to calculate Zodiac for star: %s on: %s. Reason: %s", star.iauName, jd, msg));
      return Zodiac.of(output[0], output[3], output[1]);
   }

   /**
    * Returns the same function object for repeated identical arguments; the cache holds only the
    * delegate, and each apply recomputes through calculatePlanet.
    */
   public Function<JulianDay, Zodiac> julianDayToZodiacFunction(Planet planet, Centricity centricity, Ayanamsa ayanamsa, boolean withMotion) {
      Map<Boolean, Map<Ayanamsa, Map<Planet, Function<JulianDay, Zodiac>>>> centricityMap = julianDayToZodiacMap.get(centricity);
      if (centricityMap == null) {
         centricityMap = new TreeMap<>();
         julianDayToZodiacMap.put(centricity, centricityMap);
      }
      Map<Ayanamsa, Map<Planet, Function<JulianDay, Zodiac>>> motionMap = centricityMap.get(withMotion);
      if (motionMap == null) {
         motionMap = new TreeMap<>();
         centricityMap.put(withMotion, motionMap);
      }
      Map<Planet, Function<JulianDay, Zodiac>> ayanamsaMap = motionMap.get(ayanamsa);
      if (ayanamsaMap == null) {
         ayanamsaMap = new TreeMap<>();
         motionMap.put(ayanamsa, ayanamsaMap);
      }
      Function<JulianDay, Zodiac> function = ayanamsaMap.get(planet);
      if (function == null) {
         function = new Function<JulianDay, Zodiac>() {

            // The name is fixed at creation so logs and debuggers can tell cached delegates apart.
            private final String name = String.format("JulianDayToZodiac<%s, %s, %s, %s>", centricity, ayanamsa, withMotion, planet);

            @Override
            public Zodiac apply(JulianDay jd) {
               return calculatePlanet(planet, jd, centricity, ayanamsa, withMotion);
            }

            @Override
            public String toString() {
               return name;
            }
         };
         ayanamsaMap.put(planet, function);
      }
      return function;
   }

   /**
    * This overload always asks for the motion-free variant.
    */
   public Function<JulianDay, Zodiac> julianDayToZodiacFunction(Ayanamsa ayanamsa, CentricityPlanet centricityPlanet) {
      return julianDayToZodiacFunction(centricityPlanet.planet, centricityPlanet.centricity, ayanamsa, false);
   }

   /**
    * Mirrors julianDayToZodiacFunction, but yields only the ecliptic angle, which suits numeric
    * searches over time.
    */
   public ToDoubleFunction<JulianDay> julianDayToPositionFunction(Planet planet, Centricity centricity, Ayanamsa ayanamsa, boolean withMotion) {
      Map<Boolean, Map<Ayanamsa, Map<Planet, ToDoubleFunction<JulianDay>>>> centricityMap = julianDayToPositionMap.get(centricity);
      if (centricityMap == null) {
         centricityMap = new TreeMap<>();
         julianDayToPositionMap.put(centricity, centricityMap);
      }
      Map<Ayanamsa, Map<Planet, ToDoubleFunction<JulianDay>>> motionMap = centricityMap.get(withMotion);
      if (motionMap == null) {
         motionMap = new TreeMap<>();
         centricityMap.put(withMotion, motionMap);
      }
      Map<Planet, ToDoubleFunction<JulianDay>> ayanamsaMap = motionMap.get(ayanamsa);
      if (ayanamsaMap == null) {
         ayanamsaMap = new TreeMap<>();
         motionMap.put(ayanamsa, ayanamsaMap);
      }
      ToDoubleFunction<JulianDay> function = ayanamsaMap.get(planet);
      if (function == null) {
         function = new ToDoubleFunction<JulianDay>() {

            private final String name = String.format("JulianDayToPosition<%s, %s, %s, %s>", centricity, ayanamsa, withMotion, planet);

            @Override
            public double applyAsDouble(JulianDay jd) {
               // The delegate always calls calculatePlanet with motion enabled and then reads only
               // zodiacAngle from the result.
               return calculatePlanet(planet, jd, centricity, ayanamsa, true).zodiacAngle;
            }

            @Override
            public String toString() {
               return name;
            }
         };
         ayanamsaMap.put(planet, function);
      }
      return function;
   }

   /**
    * Classifies motion for a position already computed at jd; for geocentric bodies the result
    * comes from the sign of the speed or from nearby stationary days, and unsupported combinations
    * throw.
    */
   private Motion calculatePlanetMotion(Centricity centricity, Ayanamsa ayanamsa, JulianDay jd, Planet planet, Zodiac zodiac) {
      switch (centricity) {
         case GEOCENTRIC:
            if (planet.isSwissEphemeris()) {
               // The Sun, Moon, North Node and Lilith have no stationary check, so only the sign
               // of their speed decides.
               if (EnumSet.of(Planet.SUN, Planet.MOON, Planet.NORTH_NODE, Planet.LILITH).contains(planet))
                  return zodiac.isRetrograde() ? Motion.retrograde : Motion.direct;
               try {
                  // The search window reaches 1.5 times the planet's maximum stationary orbis on
                  // each side of jd; a maximum of 4 days gives ±6 days.
                  double orbisDay = 1.5 * StationaryOrbisDay.of(planet).maxStationaryOrbisDays;
                  AtomicBoolean stationary = new AtomicBoolean(false);
                  StationaryTimes.of(planet).forEachStationaryDay(jd.plusFractionalDays(-orbisDay), jd.plusFractionalDays(orbisDay), stationaryDay -> {
                     Zodiac stationaryZodiac = calculatePlanet(planet, stationaryDay, centricity, ayanamsa, false);
                     double orbis = Math.abs(stationaryZodiac.angleTo(zodiac).signedAngle);
                     // Stationary means within half an arc minute (0.5 / 60 ≈ 0.0083°) of a
                     // stationary day's position; each visited day overwrites the flag, so the
                     // last day in the window decides.
                     stationary.set(orbis <= 0.5 / 60.0);
                  });
                  if (stationary.get()) {
                     // The direction after the station is read one orbis span ahead: retrograde
                     // there means the planet is turning retrograde, otherwise it is turning
                     // direct.
                     Zodiac aheadZodiac = calculatePlanet(planet, jd.plusFractionalDays(orbisDay), centricity, ayanamsa, false);
                     return aheadZodiac.isRetrograde() ? Motion.stationaryGoingRetrograde : Motion.stationaryGoingDirect;
                  } else
                     return zodiac.isRetrograde() ? Motion.retrograde : Motion.direct;
               } catch (Exception e) {
                  // Any failure in the stationary search falls back to the plain speed-sign
                  // classification instead of propagating.
                  return zodiac.isRetrograde() ? Motion.retrograde : Motion.direct;
               }
            }
            break;
         case HELIOCENTRIC:
            if (planet.isSwissEphemeris()) {
               // Heliocentric planets other than the four listed above are always direct; the
               // listed four fall through to the exception below.
               if (!EnumSet.of(Planet.SUN, Planet.MOON, Planet.NORTH_NODE, Planet.LILITH).contains(planet))
                  return Motion.direct;
            }
            break;
         default:
            break;
      }
      throw new IllegalArgumentException(String.format("Unable to calcuate planet motion: planet=%s, centricity=%s, ayanamsa=%s, jd=%s", planet, centricity, ayanamsa, jd));
   }

   /**
    * Maps the named points to their slots in the swe_houses acmc output array.
    */
   public enum AcMc {
      AC(0),
      MC(1),
      ARMC(2),
      VERTEX(3),
      EQUATORIAL_AC(4),
      CO_AC_KOCH(5),
      CO_AC_MUNKASEY(6),
      POLAR_AC(7);

      public final int swe_acmc;

      public final static int swe_length = 10;

      private AcMc(int swe_acmc) {
         this.swe_acmc = swe_acmc;
      }
   }

   private File detectBaseDir() {
      File ephBaseDir;
      String osName = System.getProperty("os.name");
      // Matches by substring, so any os.name containing "indows" counts as Windows; a name that
      // matches none of these tests falls back to the Unix directory.
      if (osName.contains("indows")) {
         ephBaseDir = WINDOWS_EPHE_BASE_DIR;
      } else if (osName.contains("inux") || osName.contains("nix")) {
         ephBaseDir = UNIX_EPHE_BASE_DIR;
      } else if (osName.contains("Mac")) {
         ephBaseDir = MAC_EPHE_BASE_DIR;
      } else {
         ephBaseDir = UNIX_EPHE_BASE_DIR;
      }
      return ephBaseDir;
   }

   private void initEphemerisDirectory() {
      if (!ephBaseDir.isDirectory()) {
         System.out.println("Create baseDir " + ephBaseDir + " ...");
         // The mkdirs result is ignored here because the constructor checks isDirectory right
         // afterwards.
         ephBaseDir.mkdirs();
      }
   }

   protected void out(String format, Object... args) {
      // Each message is prefixed with the runtime class name, so subclasses print under their own
      // name.
      System.out.println(getClass().getName() + ": " + String.format(format, args));
   }

}
