package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.FractionalAgeConsumer;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Verdidele til brug i bestemmelse af udviklingen i positionen af planeter.
 */
public class NaibodAgeCalculator {
  
  private final ZonedDateTime radixTime;
  
  private NaibodAgeCalculator(ZonedDateTime radixTime) {
    this.radixTime = radixTime;
  }
  
  public static NaibodAgeCalculator of(ZonedDateTime radixTime) { 
    return new NaibodAgeCalculator(radixTime);
  }

  /**
   * Finder de to hele aldre omkring prognosens tidspunkt og brøkdelen af tiden imellem dem,
   * og giver dem videre til handler.
   */
  public void forecastDateTimeToFractionalAge(LocalDateTime forecastTime, FractionalAgeConsumer handler) { 
    // The forecast wall-clock time is read in the radix zone, so both times compare on one time
    // line.
    ZonedDateTime forecastZonedTime = forecastTime.atZone(radixTime.getZone());
    if (forecastZonedTime.compareTo(radixTime) >= 0) {
      // until in YEARS truncates to whole years. Starting prevAge one above and nextAge one below
      // lets the two loops settle on the last anniversary not after the forecast and the first not
      // before it, even where plusYears clamps a 29 February radix.
      int age = (int)radixTime.until(forecastZonedTime, ChronoUnit.YEARS);
      int prevAge = age + 1;
      int nextAge = age - 1;
      while (radixTime.plusYears(prevAge).compareTo(forecastZonedTime) > 0) { prevAge--; }
      while (radixTime.plusYears(nextAge).compareTo(forecastZonedTime) < 0) { nextAge++; }
      if (prevAge == nextAge) {
        /*
         * Hvis 'forecast' falder på en alders-dag, sammenfaldende med radix-tidspunktet,
         * returneres minAgeInDays == maxAgeInDays og fractionOfAgeDay = 0.
         */
        handler.accept(prevAge, nextAge, 0);
      } else {
        /*
         * Fundene fortolkes som:
         * prevAge = Seneste alder (1-basered; 0 augabliks efter fødsel) forud for prognosens date-time
         * nextAge = Nærmeste alder (1-basered) efter prognosens date-time
         * period = Tidsrum mellem radixTime + prevAge og radixTime + nextAge
         * passed = Tidsrum mellem radixTime + prevAge og prognosens date-time (forecast time)
         * fraction = passed/period
         */
        ZonedDateTime prevDateTime = radixTime.plusYears(prevAge);
        ZonedDateTime nextDateTime = radixTime.plusYears(nextAge);
        long periodSeconds = prevDateTime.until(nextDateTime, ChronoUnit.SECONDS);
        long passedSeconds = prevDateTime.until(forecastZonedTime, ChronoUnit.SECONDS);
        // Example: radix at midnight, forecast 183 days into a 366-day year of age. Period is
        // 31,622,400 s, passed is 15,811,200 s, and the fraction is 0.5.
        handler.accept(prevAge, nextAge, (double)passedSeconds/(double)periodSeconds);
      }
    } else {
       throw new IllegalArgumentException(String.format("Prognose tid %s ligger f\u00f8r radix tid %s", forecastZonedTime, radixTime));
    }
  }
  
  /**
   * This is the same test that starts forecastDateTimeToFractionalAge, so callers can check first
   * and avoid its exception.
   */
  public boolean isValidForecastDate(LocalDateTime forecastTime) { 
    ZonedDateTime forecastZonedTime = forecastTime.atZone(radixTime.getZone());
    if (forecastZonedTime.compareTo(radixTime) >= 0) {
      return true;
    } else {
      return false;
    }
  }

}
