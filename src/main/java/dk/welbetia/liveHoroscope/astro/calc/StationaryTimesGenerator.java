package dk.welbetia.liveHoroscope.astro.calc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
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
 * The speed is scanned in steps of a few days (well below the shortest time between two
 * stations of the planet) and each sign change is narrowed down to about a second.
 * The Swiss Ephemeris keeps its state per thread, so the planets and periods are scanned in parallel.
 * Planets whose ephemeris file is missing get no entry (StationaryTimes then holds no stations).
 * <p>
 * Run at build time (pom.xml, process-classes):
 * {@code StationaryTimesGenerator <zip file> [<ephemeris folder>]}.
 */
public class StationaryTimesGenerator {

  /**
   * The planets for which {@link StationaryTimes#isStationaryPlanet(Planet)} holds: the constant names and
   * Swiss Ephemeris indices of {@link Planet} (sweIndex &ge; 0, less SUN, MOON, EARTH and LILITH),
   * with the scan step in days.
   */
  enum StationaryPlanet {
    MERCURY           (SweConst.SE_MERCURY, 5),
    VENUS             (SweConst.SE_VENUS, 10),
    MARS              (SweConst.SE_MARS, 15),
    CERES             (SweConst.SE_CERES, 20),
    JUPITER           (SweConst.SE_JUPITER, 30),
    SATURN            (SweConst.SE_SATURN, 30),
    URANUS            (SweConst.SE_URANUS, 30),
    NEPTUNE           (SweConst.SE_NEPTUNE, 30),
    PLUTO             (SweConst.SE_PLUTO, 30),
    ERIS              (146199, 30),
    MAKEMAKE          (146472, 30),
    HAUMEA            (146108, 30),
    DEEDEE            (1009036, 30),
    HYGIEA            (10010, 15),
    SEDNA             (100377, 30),
    GONGGONG          (235088, 30),
    QUAOAR            (60000, 30),
    ORCUS             (100482, 30),
    VARUNA            (30000, 30),
    // the osculating node also turns for a few hours: stations closer than the step are passed over
    TRUE_NORTH_NODE   (SweConst.SE_TRUE_NODE, 1),
    MEAN_NORTH_NODE   (SweConst.SE_MEAN_NODE, 30),
    VULCAN            (55, 2),
    CHIRON            (SweConst.SE_CHIRON, 30),
    NESSUS            (17066, 30),
    PALLAS            (SweConst.SE_PALLAS, 15),
    JUNO              (SweConst.SE_JUNO, 15),
    VESTA             (SweConst.SE_VESTA, 20),
    PRIAPUS           (22, 12),
    PSYCHE            (10016, 15),
    EROS              (10433, 5);

    final int sweIndex;
    final double stepDays;

    StationaryPlanet(int sweIndex, double stepDays) {
      this.sweIndex = sweIndex;
      this.stepDays = stepDays;
    }

    String entryName() {
      return String.format("%s-stationary-times.txt", name().toLowerCase());
    }
  }

  public static final String DEFAULT_EPHEMERIS_PATH = "/usr/share/libswe/ephe";

  private static final int FLAGS = SweConst.SEFLG_SWIEPH | SweConst.SEFLG_SPEED;
  private static final double SECOND = JulianDay.SECONDS_DELTA;
  /** Length in days of the periods that are scanned as separate tasks */
  private static final double PERIOD_DAYS = 40 * 365.25;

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
    Map<StationaryPlanet, List<Double>> stations = generator.findStations();
    generator.write(zipFile, stations);
    int count = stations.values().stream().mapToInt(List::size).sum();
    out("%d stations of %d planets written to %s in %.1f s",
        count, stations.size(), zipFile, (System.nanoTime() - start) / 1e9);
  }

  /** The stations of every planet with an ephemeris, in time order */
  public Map<StationaryPlanet, List<Double>> findStations() throws InterruptedException, ExecutionException {
    int threads = Runtime.getRuntime().availableProcessors();
    ExecutorService executor =
        Executors.newFixedThreadPool(
            threads,
            runnable -> {
              Thread thread = new Thread(runnable, "stationary-times");
              thread.setDaemon(true);
              return thread;
            });
    try {
      Map<StationaryPlanet, List<Future<Scan>>> scans = new EnumMap<>(StationaryPlanet.class);
      for (StationaryPlanet planet : StationaryPlanet.values()) {
        String error = probe(planet);
        if (error != null) {
          err("no stationary times for %s: %s", planet.name().toLowerCase(), error);
          continue;
        }
        // the samples lie on one grid fromTjd + k*step, so neighbouring periods share their end sample
        long sampleCount = (long) Math.ceil((toTjd - fromTjd) / planet.stepDays);
        long samplesPerPeriod = Math.max(1, (long) (PERIOD_DAYS / planet.stepDays));
        List<Future<Scan>> futures = new ArrayList<>();
        for (long k = 0; k < sampleCount; k += samplesPerPeriod) {
          long k0 = k;
          long k1 = Math.min(k + samplesPerPeriod, sampleCount);
          futures.add(executor.submit(() -> scan(planet, k0, k1)));
        }
        scans.put(planet, futures);
      }

      Map<StationaryPlanet, List<Double>> result = new EnumMap<>(StationaryPlanet.class);
      for (Map.Entry<StationaryPlanet, List<Future<Scan>>> entry : scans.entrySet()) {
        StationaryPlanet planet = entry.getKey();
        List<Double> stations = new ArrayList<>();
        Scan failed = null;
        for (Future<Scan> future : entry.getValue()) {
          Scan scan = future.get();
          stations.addAll(scan.stations);
          failed = failed == null ? (scan.error != null ? scan : null) : failed.join(scan);
        }
        if (failed != null) {
          err("%s has no ephemeris for %d samples between JD %.1f and JD %.1f: %s",
              planet.name().toLowerCase(), failed.errorCount, failed.firstErrorTjd, failed.lastErrorTjd, failed.error);
        }
        result.put(planet, stations);
      }
      return result;
    } finally {
      executor.shutdownNow();
    }
  }

  /** An error message if the planet cannot be calculated in the middle of the period, else null */
  private String probe(StationaryPlanet planet) {
    double[] xx = new double[6];
    StringBuilder serr = new StringBuilder();
    int ret = swissEph.get().swe_calc_ut((fromTjd + toTjd) / 2, planet.sweIndex, FLAGS, xx, serr);
    return ret < 0 ? serr.toString() : null;
  }

  private double sampleTjd(StationaryPlanet planet, long k) {
    return Math.min(fromTjd + k * planet.stepDays, toTjd);
  }

  /** Finds the stations between sample k0 and sample k1 */
  private Scan scan(StationaryPlanet planet, long k0, long k1) {
    Speed speed = new Speed(planet.sweIndex);
    Scan scan = new Scan();
    double prevTjd = Double.NaN;
    double prevSpeed = Double.NaN;
    for (long k = k0; k <= k1; k++) {
      double tjd = sampleTjd(planet, k);
      double s = speed.at(tjd);
      if (Double.isNaN(s)) {
        scan.addError(tjd, speed.error);
      } else if (!Double.isNaN(prevSpeed) && (s < 0) != (prevSpeed < 0)) {
        scan.stations.add(refine(speed, prevTjd, prevSpeed, tjd, s));
      }
      prevTjd = tjd;
      prevSpeed = s;
    }
    return scan;
  }

  /**
   * Narrows the sign change of the speed between a and b down to about a second
   * (regula falsi, Illinois variant).
   */
  private static double refine(Speed speed, double a, double sa, double b, double sb) {
    int retained = 0;
    for (int i = 0; i < 100 && b - a > SECOND; i++) {
      double c = (a * sb - b * sa) / (sb - sa);
      if (!(c > a && c < b)) {
        c = (a + b) / 2;
      }
      double sc = speed.at(c);
      if (Double.isNaN(sc) || sc == 0) {
        return c;
      }
      if ((sc < 0) == (sb < 0)) {
        b = c;
        sb = sc;
        if (retained == -1) {
          sa /= 2;
        }
        retained = -1;
      } else {
        a = c;
        sa = sc;
        if (retained == 1) {
          sb /= 2;
        }
        retained = 1;
      }
    }
    return (a * sb - b * sa) / (sb - sa);
  }

  public void write(Path zipFile, Map<StationaryPlanet, List<Double>> stations) throws IOException {
    if (zipFile.getParent() != null) {
      Files.createDirectories(zipFile.getParent());
    }
    try (OutputStream outputStream = Files.newOutputStream(zipFile);
        ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(zipOut, StandardCharsets.US_ASCII));
      for (Map.Entry<StationaryPlanet, List<Double>> entry : stations.entrySet()) {
        StationaryPlanet planet = entry.getKey();
        zipOut.putNextEntry(new ZipEntry(planet.entryName()));
        writer.printf("# Stationary times of %s (Swiss Ephemeris %d), geocentric longitude speed changes sign%n",
            planet, planet.sweIndex);
        writer.printf("# %d stations from JD %.1f to JD %.1f (UT), %s%n",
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
