package dk.welbetia.liveHoroscope.astro.calc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import swisseph.SweConst;
import swisseph.SwissEph;

// -------------------- StationaryTimesGenerator --------------------

/**
 * Makes the classpath resource {@code stationary-times.zip} that {@link StationaryTimes} reads.
 * <p>
 * For every stationary planet it finds the stations, the Julian days (UT) between
 * {@link JulianDay#MIN_VALUE} and {@link JulianDay#MAX_VALUE} at which the geocentric
 * longitude speed changes sign, and writes them to the zip entry
 * {@code <planet lower-case>-stationary-times.txt}, one station a line as the raw long bits
 * ({@link Double#doubleToRawLongBits}) of the Julian day; lines starting with '#' are comments.
 * <p>
 * The speed is sampled in steps of days and each sign change is narrowed down to about a second.
 * After a station the planet stays retrograde (or direct) for some least number of days, most of
 * which are passed over. The Swiss Ephemeris keeps its state per thread, so the planets and periods
 * are scanned in parallel. Planets that cannot be calculated (no ephemeris file) get no entry,
 * and StationaryTimes then holds no stations for them.
 * <p>
 * Run at build time (pom.xml, process-classes):
 * {@code StationaryTimesGenerator <zip file> [<ephemeris folder>]}.
 */
public class StationaryTimesGenerator {

  public static final String DEFAULT_EPHEMERIS_PATH = "/usr/share/libswe/ephe";

  /**
   * The planets StationaryTimes.isStationaryPlanet accepts. StationaryTimes itself cannot be asked:
   * its class initialisation reads the zip that is made here.
   */
  private static final Set<Planet> nonStationaryPlanets =
      Collections.unmodifiableSet(
          EnumSet.of(Planet.SUN, Planet.MOON, Planet.NORTH_NODE, Planet.EARTH, Planet.LILITH));

  private static final int FLAGS = SweConst.SEFLG_SWIEPH | SweConst.SEFLG_SPEED;
  private static final double SECOND = JulianDay.SECONDS_DELTA;
  /** Length in days of the periods that are scanned as separate tasks */
  private static final double PERIOD_DAYS = 50 * 365.25;
  /** The part of the shortest retrograde or direct motion that is passed over after a station */
  private static final double SKIP_FACTOR = 0.95;

  /**
   * How a planet is scanned: the step in days, and its shortest retrograde and direct motion in days
   * (found in 600-2101 by a scan in steps of hours to a few days).
   * <p>
   * The step is well below the shortest motion, so no two stations fall within one step. After a
   * station SKIP_FACTOR of the shortest motion that begins is passed over: a station within those
   * days would still be found (the speed has changed sign), only a whole retrograde and direct motion
   * could be lost, and they are longer. The osculating (true) node also turns for a few hours: its
   * stations closer than its step are passed over (about a seventh of them; the node moves less than
   * an arcminute between them).
   */
  private static final class Scanning {
    final double stepDays;
    final double minRetrogradeDays;
    final double minDirectDays;

    Scanning(double stepDays, double minRetrogradeDays, double minDirectDays) {
      this.stepDays = stepDays;
      this.minRetrogradeDays = minRetrogradeDays;
      this.minDirectDays = minDirectDays;
    }
  }

  private static Scanning scanning(Planet planet) {
    return switch (planet) {
      case MERCURY -> new Scanning(6, 19.7, 87.8);
      case VENUS -> new Scanning(15, 40.8, 537.8);
      case MARS -> new Scanning(20, 59.8, 684.1);
      case CERES -> new Scanning(15, 91.1, 348.2);
      case JUPITER -> new Scanning(30, 117.4, 272.4);
      case SATURN -> new Scanning(30, 133.3, 234.9);
      case URANUS -> new Scanning(30, 148.9, 214.9);
      case NEPTUNE -> new Scanning(30, 156.2, 206.9);
      case PLUTO -> new Scanning(30, 156.1, 200.8);
      case ERIS -> new Scanning(30, 158.2, 191.0);
      case MAKEMAKE -> new Scanning(30, 159.7, 197.7);
      case HAUMEA -> new Scanning(30, 157.6, 200.2);
      case DEEDEE -> new Scanning(30, 156.9, 187.3);
      case HYGIEA -> new Scanning(15, 95.4, 319.1);
      case SEDNA -> new Scanning(30, 161.1, 184.7);
      case GONGGONG -> new Scanning(30, 157.2, 190.7);
      case QUAOAR -> new Scanning(30, 160.7, 202.0);
      case ORCUS -> new Scanning(30, 156.5, 201.2);
      case VARUNA -> new Scanning(30, 160.6, 201.0);
      case TRUE_NORTH_NODE -> new Scanning(2, 0, 0);
      case MEAN_NORTH_NODE -> new Scanning(60, 0, 0);
      case VULCAN -> new Scanning(0.75, 6.5, 12.8);
      case CHIRON -> new Scanning(30, 127.7, 211.6);
      case NESSUS -> new Scanning(30, 136.3, 199.4);
      case PALLAS -> new Scanning(12, 68.6, 303.3);
      case JUNO -> new Scanning(12, 72.6, 318.7);
      case VESTA -> new Scanning(15, 84.4, 382.3);
      case PRIAPUS -> new Scanning(8, 47.4, 149.5);
      case PSYCHE -> new Scanning(15, 90.2, 326.4);
      case EROS -> new Scanning(5, 9.3, 697.8);
      default -> new Scanning(2, 0, 0);
    };
  }

  private final String ephemerisPath;
  private final double fromTjd = JulianDay.MIN_VALUE.tjd;
  private final double toTjd = JulianDay.MAX_VALUE.tjd;

  /** Each thread has its own Swiss Ephemeris state, so each sets the ephemeris path */
  private final ThreadLocal<SwissEph> swissEph;

  public StationaryTimesGenerator(String ephemerisPath) {
    this.ephemerisPath = ephemerisPath;
    this.swissEph =
        ThreadLocal.withInitial(
            () -> {
              SwissEph sw = new SwissEph();
              sw.swe_set_ephe_path(ephemerisPath);
              return sw;
            });
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1 || args.length > 2) {
      System.err.println("Usage: StationaryTimesGenerator <zip file> [<ephemeris folder>]");
      System.exit(2);
    }
    long start = System.nanoTime();
    Path zipFile = Paths.get(args[0]);
    StationaryTimesGenerator generator =
        new StationaryTimesGenerator(args.length > 1 ? args[1] : DEFAULT_EPHEMERIS_PATH);
    Map<Planet, List<Double>> stations = generator.findStations();
    generator.write(zipFile, stations);
    int count = stations.values().stream().mapToInt(List::size).sum();
    out("%d stations of %d planets written to %s in %.1f s",
        count, stations.size(), zipFile, (System.nanoTime() - start) / 1e9);
  }

  /** As StationaryTimes.isStationaryPlanet: the planets that get stationary times */
  public static boolean isStationaryPlanet(Planet planet) {
    return planet.isSwissEphemeris() && !nonStationaryPlanets.contains(planet);
  }

  /** The stations of every stationary planet that can be calculated, in time order */
  public Map<Planet, List<Double>> findStations() throws InterruptedException, ExecutionException {
    ExecutorService executor =
        Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors(),
            runnable -> {
              Thread thread = new Thread(runnable, "stationary-times");
              thread.setDaemon(true);
              return thread;
            });
    try {
      Map<Planet, List<Future<Scan>>> scans = new EnumMap<>(Planet.class);
      for (Planet planet : Planet.values()) {
        if (!isStationaryPlanet(planet)) {
          continue;
        }
        String error = probe(planet);
        if (error != null) {
          err("no stationary times for %s: %s", planet.toString().toLowerCase(), error);
          continue;
        }
        List<Future<Scan>> futures = new ArrayList<>();
        for (double tjd = fromTjd; tjd < toTjd; tjd += PERIOD_DAYS) {
          double periodFrom = tjd;
          double periodTo = Math.min(tjd + PERIOD_DAYS, toTjd);
          futures.add(executor.submit(() -> scan(planet, periodFrom, periodTo)));
        }
        scans.put(planet, futures);
      }

      Map<Planet, List<Double>> result = new EnumMap<>(Planet.class);
      for (Map.Entry<Planet, List<Future<Scan>>> entry : scans.entrySet()) {
        Planet planet = entry.getKey();
        List<Double> stations = new ArrayList<>();
        Scan failed = null;
        for (Future<Scan> future : entry.getValue()) {
          Scan scan = future.get();
          stations.addAll(scan.stations);
          failed = failed == null ? (scan.error != null ? scan : null) : failed.join(scan);
        }
        if (failed != null) {
          err("%s cannot be calculated for %d samples between JD %.1f and JD %.1f: %s",
              planet.toString().toLowerCase(), failed.errorCount, failed.firstErrorTjd,
              failed.lastErrorTjd, failed.error);
        }
        result.put(planet, stations);
      }
      return result;
    } finally {
      executor.shutdownNow();
    }
  }

  /** An error message if the planet cannot be calculated in the middle of the period, else null */
  private String probe(Planet planet) {
    double[] xx = new double[6];
    StringBuilder serr = new StringBuilder();
    int ret = swissEph.get().swe_calc_ut((fromTjd + toTjd) / 2, planet.sweIndex, FLAGS, xx, serr);
    return ret < 0 ? serr.toString() : null;
  }

  /**
   * Finds the stations whose sign change lies after the first sample at periodFrom and before or at
   * the last sample at periodTo.
   */
  private Scan scan(Planet planet, double periodFrom, double periodTo) {
    Scanning scanning = scanning(planet);
    Speed speed = new Speed(planet.sweIndex);
    Scan scan = new Scan();
    double prevTjd = Double.NaN;
    double prevSpeed = Double.NaN;
    double prevPrevTjd = Double.NaN;
    double prevPrevSpeed = Double.NaN;
    double tjd = periodFrom;
    while (true) {
      double s = speed.at(tjd);
      double next = tjd + scanning.stepDays;
      if (Double.isNaN(s)) {
        scan.addError(tjd, speed.error);
      } else if (!Double.isNaN(prevSpeed) && (s < 0) != (prevSpeed < 0)) {
        // the sample before helps where the speed falls (or rises) steadily through the three samples
        boolean steady =
            prevTjd - prevPrevTjd <= scanning.stepDays + SECOND
                && (prevPrevSpeed - prevSpeed) * (prevSpeed - s) > 0;
        double station =
            refine(speed, prevPrevTjd, steady ? prevPrevSpeed : Double.NaN, prevTjd, prevSpeed, tjd, s);
        scan.stations.add(station);
        double minDays = s < 0 ? scanning.minRetrogradeDays : scanning.minDirectDays;
        next = Math.max(next, station + SKIP_FACTOR * minDays);
      }
      if (tjd >= periodTo) {
        break;
      }
      prevPrevTjd = prevTjd;
      prevPrevSpeed = prevSpeed;
      prevTjd = tjd;
      prevSpeed = s;
      tjd = Math.min(next, periodTo);
    }
    return scan;
  }

  /**
   * Narrows the sign change of the speed between a and b down to about a second. Each new estimate
   * comes from the last three speeds (inverse quadratic interpolation, the sample p before a included),
   * or the last two (secant), and is kept inside the bracket [a, b] (else the bracket is halved).
   */
  private static double refine(Speed speed, double p, double sp, double a, double sa, double b, double sb) {
    double x0 = p;
    double s0 = sp;
    double x1 = a;
    double s1 = sa;
    double x2 = b;
    double s2 = sb;
    for (int i = 0; i < 100; i++) {
      double x;
      if (!Double.isNaN(s0) && s0 != s1 && s0 != s2) {
        x = x0 * s1 * s2 / ((s0 - s1) * (s0 - s2))
            + x1 * s0 * s2 / ((s1 - s0) * (s1 - s2))
            + x2 * s0 * s1 / ((s2 - s0) * (s2 - s1));
      } else {
        x = x2 - s2 * (x2 - x1) / (s2 - s1);
      }
      if (!(x > a && x < b)) {
        x = (a + b) / 2;
      }
      if ((i > 0 && Math.abs(x - x2) < SECOND / 2) || b - a < SECOND) {
        return x;
      }
      double s = speed.at(x);
      if (Double.isNaN(s) || s == 0) {
        return x;
      }
      if ((s < 0) == (sa < 0)) {
        a = x;
        sa = s;
      } else {
        b = x;
        sb = s;
      }
      x0 = x1;
      s0 = s1;
      x1 = x2;
      s1 = s2;
      x2 = x;
      s2 = s;
    }
    return (a + b) / 2;
  }

  public void write(Path zipFile, Map<Planet, List<Double>> stations) throws IOException {
    if (zipFile.getParent() != null) {
      Files.createDirectories(zipFile.getParent());
    }
    try (OutputStream outputStream = Files.newOutputStream(zipFile);
        ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(zipOut, StandardCharsets.US_ASCII));
      for (Map.Entry<Planet, List<Double>> entry : stations.entrySet()) {
        Planet planet = entry.getKey();
        String entryName = String.format("%s-stationary-times.txt", planet.toString().toLowerCase());
        zipOut.putNextEntry(new ZipEntry(entryName));
        writer.printf("# Stationary times of %s (Swiss Ephemeris %d): the geocentric longitude speed changes sign%n",
            planet, planet.sweIndex);
        writer.printf("# %d stations from JD %.1f to JD %.1f (UT), ephemeris %s%n",
            entry.getValue().size(), fromTjd, toTjd, ephemerisPath);
        writer.printf("# Each line: Double.doubleToRawLongBits(julian day)%n");
        for (double tjd : entry.getValue()) {
          writer.println(Double.doubleToRawLongBits(tjd));
        }
        writer.flush();
        zipOut.closeEntry();
      }
    }
  }

  /** The geocentric longitude speed of one planet, NaN where it cannot be calculated */
  private class Speed {
    private final int sweIndex;
    private final SwissEph sw = swissEph.get();
    private final double[] xx = new double[6];
    String error;

    Speed(int sweIndex) {
      this.sweIndex = sweIndex;
    }

    double at(double tjd) {
      StringBuilder serr = new StringBuilder();
      if (sw.swe_calc_ut(tjd, sweIndex, FLAGS, xx, serr) < 0) {
        error = serr.toString();
        return Double.NaN;
      }
      return xx[3];
    }
  }

  /** The stations found in one period, and the samples that failed */
  private static class Scan {
    final List<Double> stations = new ArrayList<>();
    String error;
    int errorCount;
    double firstErrorTjd;
    double lastErrorTjd;

    void addError(double tjd, String message) {
      if (error == null) {
        error = message;
        firstErrorTjd = tjd;
      }
      errorCount++;
      lastErrorTjd = tjd;
    }

    Scan join(Scan later) {
      if (later.error != null) {
        errorCount += later.errorCount;
        lastErrorTjd = later.lastErrorTjd;
      }
      return this;
    }
  }

  protected static void out(String format, Object... args) {
    System.out.println(StationaryTimesGenerator.class.getName() + ": " + String.format(format, args));
  }

  protected static void err(String format, Object... args) {
    System.err.println(StationaryTimesGenerator.class.getName() + ": " + String.format(format, args));
  }
}
