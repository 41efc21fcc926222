package dk.welbetia.liveHoroscope.astro.calc.stationary;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.NumericCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.JulianDayNotMonotoneException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The StationaryTimeFinder finds stationary times by iterating through Planet configurations at fixed time points
 * and finding the time point between two configurations where the planet changes from retrograde to direct motion
 * or vice versa.
 * <p>
 * Stationary points can be visited in the iteration but the root-finding functionality of the NumericCalculator
 * is used to find the exact julianDay for the stationary point.
 * <p>
 * Near a stationary time point the angularVelocity is close to zero, so time points with a very small
 * angularVelocity are nudged forward before they are compared.
 */
public class StationaryTimeFinder {
   private static final int SECONDS_PER_HOUR       = 60 * 60;
   private static final int SECONDS_PER_DAY        = 24 * SECONDS_PER_HOUR;
   private static final int MILLIS_PER_DAY         = 24 * SECONDS_PER_HOUR * 1000;

   /** Degrees in one arcsecond and in one milliarcsecond. */
   public static final double DEGREE_PER_ARCSECONDS       = 1.0 / 3600.0;
   public static final double DEGREE_PER_MILLIARCSECONDS  = 1.0 / (1000.0 * 3600.0);

   private static StationaryTimeFinder theStationaryTimeFinder;
   
   private Map<Planet, Attributes> attributeMap = new HashMap<>();
   
   private StationaryTimeFinder() {
      populateAttributes();
   }

   public static StationaryTimeFinder getStationaryTimeFinder() {
      // The instance is created lazily on the first call.
      if (theStationaryTimeFinder == null) { 
         theStationaryTimeFinder = new StationaryTimeFinder();
      } 
      return theStationaryTimeFinder;
   }
   
   public boolean isStationary(Planet planet) {
      // Only planets with attributes have stationary times. forEachStationaryTime rejects all
      // others.
      return attributeMap.containsKey(planet);
   }

   /** Angiver om planeten regnes som forecast for den givne centricitet. */
   public boolean isForecast(Centricity centricity, Planet planet) {
      // Any other centricity, and planets not listed, give false.
      switch (centricity) {
      case GEOCENTRIC:
         if (Planet.ESOTERIC_PLANETS.contains(planet)) return true; 
         if (Planet.PLANET_TYPE_ASTEROIDS.contains(planet)) return true;
         if (Planet.MEAN_NORTH_NODE.equals(planet)) return true;
         break;
         
      case HELIOCENTRIC:
         if (Planet.SUN.equals(planet)) return false; 
         if (Planet.MOON.equals(planet)) return false;
         if (Planet.ESOTERIC_PLANETS.contains(planet)) return true; 
         if (Planet.EARTH.equals(planet)) return true; 
         if (Planet.PLANET_TYPE_ASTEROIDS.contains(planet)) return true;
         break;
      }
      
      return false;
   }

   public boolean isErraticVelocity(double anglarVelocity) {
      // One milliarcsecond is 1/3600000 of a degree, about 2.78e-7 degrees.
      if (Math.abs(anglarVelocity) < DEGREE_PER_MILLIARCSECONDS ) {
         return true;
      }
      return false;
  }
   
   public double getErraticStepSeconds(Planet planet) {
      // For a planet without attributes, get returns null and this line throws
      // NullPointerException.
      return attributeMap.get(planet).erraticSeconds; 
   }

   /** Vinkelhastighed under hvilken planeten regnes som stationær. */
   public double getStationaryVelocity(Planet planet) {
      return attributeMap.get(planet).stationaryVelocity;
   }

   /** Besøger hvert stationært tidspunkt for planeten i intervallet [fromJd, toJd] sammen med
    *  planetens geocentriske, tropiske position på tidspunktet.
    */
   public void forEachStationaryTime(
       Ayanamsa ayanamsa,
       Planet planet, 
       JulianDay fromJd, 
       JulianDay toJd,
       BiConsumer<JulianDay, Zodiac> visitor) 
   {
      final Attributes attributes = attributeMap.get(planet);
      if (attributes == null) throw new IllegalArgumentException(String.format("Planet %s er aldrig stationær", planet));
      final Centricity centricity  = Centricity.GEOCENTRIC;
      // For example, Mercury steps 8 days, which is 691200 s. The largest step, 50 days, is
      // 4320000 s, which fits in an int.
      final int stepSeconds        = attributes.stepDays * SECONDS_PER_DAY;
      final double deltaMillis     = attributes.erraticSeconds * 1000.0;
      
      SwissEphemerisCalculator ephemeris = SwissEphemerisCalculator.getInstance();
      Function<JulianDay, Double> fn = jd -> 
            ephemeris.calculatePlanet(planet, jd, centricity, Ayanamsa.TROPICAL, false).angularVelocity;
     
      JulianDay jd0 = fromJd;
      Zodiac z0     = ephemeris.calculatePlanet(planet, jd0, centricity, ayanamsa, false);
      while (jd0.compareTo(toJd) < 0) {
         JulianDay jd1 = jd0.plusSeconds(stepSeconds); 
         Zodiac    z1  = ephemeris.calculatePlanet(planet, jd1, centricity, ayanamsa, false);
         // A velocity below 0.001 degrees per day is too close to zero to compare the retrograde
         // flag, so the point is moved one hour later.
         if (Math.abs(z1.angularVelocity) < 0.001) {
            // Skub en time frem når vinkelhastigheden er tæt på nul.
            jd1 = jd1.plusSeconds(1*SECONDS_PER_HOUR);
            z1  = ephemeris.calculatePlanet(planet, jd1, centricity, ayanamsa, false);
         }
         // Clamping to toJd keeps the last step inside the interval. If the velocity is near zero
         // there, the last segment is not examined.
         if (jd1.compareTo(toJd) > 0) {
            // Begræns til enden af intervallet hvis vi er nået ud over ydergrænsen.
            jd1 = toJd;
            z1  = ephemeris.calculatePlanet(planet, jd1, centricity, Ayanamsa.TROPICAL, false);
            if (Math.abs(z1.angularVelocity) < 0.001) return;
         }

         if (z0.isRetrograde() != z1.isRetrograde()) {
            JulianDay _jd;
            try {
               // The sign of the angular velocity changed within [jd0, jd1], so the root finder
               // looks for the time where it is 0.0. The tolerance is the erratic interval in
               // milliseconds; for Mercury, 1.0 s gives 1000 ms.
               _jd = NumericCalculator.findJulianDay(fn, 0.0, jd0, jd1, (long)deltaMillis);
            } catch (JulianDayNotMonotoneException e) {
               double v0 = e.getFx0();
               double v1 = e.getFx1();
               _jd       = (Math.abs(v0) < Math.abs(v1)) ? e.getJd0() : e.getJd1();
            }
            // The visited position is always geocentric and tropical, whatever ayanamsa is passed.
            Zodiac _zodiac = ephemeris.calculatePlanet(planet, _jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);
            visitor.accept(_jd, _zodiac);
         }
         
         // Each step moves at least stepSeconds forward or ends at toJd, so the loop terminates.
         jd0    = jd1;
         z0     = z1;
      }
   }

   /** Iterer gennem perioderne mellem de stationære tidspunkter i [fromJd, toJd].
    *  Omkring hvert stationært tidspunkt udelades et erratisk interval på erraticStepSeconds
    *  før og efter tidspunktet.
    *  Hver periode angives som { fromJd, toJd } tuple.
    *  
    * Perioderne angives i stigende rækkefølge for det første element i tuplen.
    */ 
   public void forEachMonotonePeriod(
       Ayanamsa ayanamsa,
       Planet planet, 
       JulianDay fromJd, 
       JulianDay toJd,
       BiConsumer<JulianDay, JulianDay> visitor) 
   {
      // This converts seconds to milliseconds. For example, Sedna's 1200.0 s becomes 1200000 ms.
      final long erraticDurationMillis = (long)((double)Double.valueOf(getErraticStepSeconds(planet)) * 1000.0);
      AtomicReference<JulianDay> jd0 = new AtomicReference<>(fromJd);
      forEachStationaryTime(ayanamsa, planet, fromJd, toJd, (jd, z) -> {
         // Stationary times must arrive in increasing order. One that falls inside the previous
         // erratic interval throws.
         if (jd0.get().untilMillis(jd) < 0) throw new IllegalArgumentException("jd < jd0");
         try {
            visitor.accept(jd0.get(), jd.plusMillis(-erraticDurationMillis));
         } finally {
            // This is set in finally so jd0 moves past this erratic interval whether or not the
            // visitor throws.
            jd0.set(jd.plusMillis(erraticDurationMillis));
         }
      });
      
      // Behandl det sidste interval (som ingen erratisk del hænger på slutningen af)
      if (jd0.get().untilMillis(toJd) > erraticDurationMillis) {
         visitor.accept(jd0.get(), toJd);
      }
   }

   
   
   /** Find JulianDay jd hvor f(jd) = y
    *  i intervallet [jd0, jd1], hvor f er monoton.
    *  Implementeret som iterativ lineær interpolation med brøken begrænset til [0.1, 0.9],
    *  indtil |f(jd0) - f(jd1)| &lt;= dy.
    */
   public static FindJulianDayResult<Double> findJulianDay(final Function<JulianDay, Double> f, final double y, JulianDay jd0, JulianDay jd1, double dy) {
      JulianDay jd = jd0.plusMillis(jd0.untilMillis(jd1) / 2);
      final int maxIter = 100;
      if (jd0.compareTo(jd1) > 0) throw new IllegalArgumentException(String.format("jd0=%s > jd1=%s", jd0, jd1));
      double x0, x1, x;
      x0 = f.apply(jd0);
      x1 = f.apply(jd1);
      // Both ends must lie on opposite sides of y, or there is nothing to bracket.
      if ((x0 > y) == (x1 > y)) throw new IllegalArgumentException(String.format("f(%s)=%s y=%s f(%s)=%s", jd0, x0, y, jd1, x1));
      x = f.apply(jd);
      
      for (int i = 0; i < maxIter; ++i) {
         // Linear interpolation toward y, clamped to [0.1, 0.9] so each pass cuts at least 10% off
         // the bracket. For example, x0 = -2, x1 = 2 and y = 0 give 0.5, and a raw 0.02 becomes
         // 0.1.
         double ratio = (y - x0) / (x1 - x0);
         if (ratio > 0.9) {
            ratio = 0.9;
         }
         if (ratio < 0.1) {
            ratio = 0.1;
         }
         jd = jd0.plusMillis((long)(ratio * jd0.untilMillis(jd1)));
         x = f.apply(jd);
         
         // A value outside [x0, x1] means f is not monotone here. The exception carries both ends
         // and the probe so the caller can pick an end.
         if (!isBetween(x, x0, x1)) throw new JulianDayNotMonotoneException(jd0, x0, jd, x, jd1, x1);
         // The stopping rule compares the f values at the bracket ends, not the width of the time
         // interval.
         if (Math.abs(x0 - x1) <= dy) return FindJulianDayResult.of(jd, x, jd0, x0, jd1, x1);
         
         // The probe replaces whichever end lies on its side of y, so y stays bracketed.
         if ((x <= y) == (x0 <= y)) {
            jd0 = jd; x0 = x;
         } else {
            jd1 = jd; x1 = x;
         }
      }
      
      // After maxIter passes, the current estimate is returned even if the tolerance was not
      // reached.
      return FindJulianDayResult.of(jd, x, jd0, x0, jd1, x1);
   }


   private static boolean isBetween(double x, double x0, double x1) {
      if (x0 < x1) {
        if (x0 <= x && x <= x1) return true; 
      } else {
        if (x1 <= x && x <= x0) return true; 
      }
      return false;
   }

   
   private void populateAttributes() {
      // Skridtlængde i dage, erratisk interval i sekunder og stationær vinkelhastighed pr. planet
      attributeMap.put(   Planet.MERCURY, Attributes.of( 8,    1.0,    0.04));
      attributeMap.put(     Planet.VENUS, Attributes.of(25,    5.0,   0.027));
      attributeMap.put(      Planet.MARS, Attributes.of(40,   10.0,   0.013));
      attributeMap.put(     Planet.CERES, Attributes.of(40,   30.0,   0.01 ));
      attributeMap.put(   Planet.JUPITER, Attributes.of(50,   60.0,   0.0068));
      attributeMap.put(    Planet.SATURN, Attributes.of(50,   60.0,   0.0041));
      attributeMap.put(   Planet.URANUS, Attributes.of(50,  180.0,   0.0027));
      attributeMap.put(   Planet.NEPTUNE, Attributes.of(50,  300.0,   0.002 ));
      attributeMap.put(    Planet.PLUTO, Attributes.of(50,  300.0,   0.00164 ));     
      
      attributeMap.put(  Planet.HAUMEA, Attributes.of(50,  300.0,   0.00153));

      attributeMap.put(  Planet.MAKEMAKE, Attributes.of(50,  300.0,   0.00143));
      
      attributeMap.put(  Planet.ERIS, Attributes.of(50,  300.0,   0.0014));
      
      attributeMap.put( Planet.VULCAN, Attributes.of( 5,    0.5,   0.09 ));
      attributeMap.put(   Planet.EROS, Attributes.of( 5,   10.0,   0.015));

     
      attributeMap.put(   Planet.VESTA, Attributes.of(40,  20.0,   0.012 ));
      attributeMap.put(   Planet.JUNO,  Attributes.of(40,  20.0,   0.011 ));
      attributeMap.put(   Planet.PALLAS, Attributes.of(40, 10.0,   0.011 ));
      attributeMap.put(   Planet.PSYCHE, Attributes.of(40,  30.0,   0.01 ));
      attributeMap.put(   Planet.HYGIEA, Attributes.of(40,  30.0,   0.0092 ));
      
      attributeMap.put( Planet.CHIRON, Attributes.of(50,  120.0,   0.0044 ));
      
      attributeMap.put( Planet.NESSUS, Attributes.of(50,  180.0,   0.0037 ));
      
      attributeMap.put( Planet.ORCUS, Attributes.of(50,  300.0,   0.0014 ));
      attributeMap.put( Planet.VARUNA, Attributes.of(50,  300.0,   0.00151 ));
      attributeMap.put( Planet.QUAOAR, Attributes.of(50,  300.0,   0.0015 ));
      
      attributeMap.put(  Planet.GONGGONG, Attributes.of(50,  300.0,   0.0008 ));
      attributeMap.put(  Planet.DEEDEE,   Attributes.of(50,  300.0,   0.0008 ));      
      attributeMap.put( Planet.SEDNA,    Attributes.of(50,  1200.0, 0.0008 ));
   }

   private static class Attributes {
      public final int stepDays;
      /** Længden i sekunder af det erratiske interval før og efter et stationært tidspunkt. */
      public final double erraticSeconds;
      /** Vinkelhastighed under hvilken planeten regnes som stationær. */
      public final double stationaryVelocity;

      public Attributes(int stepDays, double erraticSeconds, double stationaryVelocity) {
         this.stepDays           = stepDays;
         this.erraticSeconds     = erraticSeconds;
         this.stationaryVelocity = stationaryVelocity;
      }
      
      public static Attributes of(int stepDays, double erraticSeconds, double stationaryVelocity) {
         return new Attributes(stepDays, erraticSeconds, stationaryVelocity);
      }
   }

}
