package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.calc.stationary.StationaryTimeFinder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the classpath resource {@code stationary-times.zip} that {@link StationaryTimes} reads: for every planet
 * that {@link StationaryTimeFinder} finds stations of, the zip entry {@code <planet lower-case>-stationary-times.txt}
 * with its stations from {@link JulianDay#MIN_VALUE} (or the first day the ephemeris can calculate the planet) to
 * {@link JulianDay#MAX_VALUE}, one a line as the raw long bits ({@link Double#doubleToRawLongBits}) of the Julian day
 * (UT); lines starting with '#' are comments.
 * <p>
 * Run at build time (pom.xml, process-classes): {@code StationaryTimesGenerator <zip file> <ephemeris folder>}.
 */
public class StationaryTimesGenerator {

  public static void main(String[] args) throws IOException {
    SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
    // The path must be set before the finder or any calculation touches the ephemeris.
    calculator.sw.swe_set_ephe_path(args[1]);
    StationaryTimeFinder finder = StationaryTimeFinder.getStationaryTimeFinder();
    Path zipFile = Paths.get(args[0]);
    Files.createDirectories(zipFile.getParent());
    try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(zipFile))) {
      // The writer is never closed, because closing it would close the zip stream. Each entry is
      // flushed instead.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(zipOut, StandardCharsets.US_ASCII));
      for (Planet planet : Planet.values()) {
        if (!finder.isStationary(planet)) {
          continue;
        }
        JulianDay fromJd = JulianDay.MIN_VALUE;
        // Steps one day at a time until the ephemeris accepts the date. An
        // IllegalArgumentException from the calculator means the date is out of range.
        while (fromJd.compareTo(JulianDay.MAX_VALUE) < 0 && !isCalculable(calculator, planet, fromJd)) {
          fromJd = fromJd.plusFractionalDays(1);
        }
        zipOut.putNextEntry(new ZipEntry(planet.toString().toLowerCase() + "-stationary-times.txt"));
        writer.printf("# Stationary times of %s from %s to %s: Double.doubleToRawLongBits(julian day)%n",
            planet, fromJd, JulianDay.MAX_VALUE);
        // Raw long bits let the reader restore the exact double, with no rounding through decimal
        // text.
        finder.forEachStationaryTime(Ayanamsa.TROPICAL, planet, fromJd, JulianDay.MAX_VALUE,
            (jd, zodiac) -> writer.println(Double.doubleToRawLongBits(jd.tjd)));
        // Must flush before closeEntry, or buffered lines would end up in the next entry.
        writer.flush();
        zipOut.closeEntry();
      }
    }
  }

  private static boolean isCalculable(SwissEphemerisCalculator calculator, Planet planet, JulianDay jd) {
    try {
      calculator.calculatePlanet(planet, jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
}
