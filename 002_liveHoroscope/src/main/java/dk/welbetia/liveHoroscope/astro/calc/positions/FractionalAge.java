package dk.welbetia.liveHoroscope.astro.calc.positions;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * En fraktal alder.
 * <p>
 * Beskriver en alder som de hele aldre før og efter et tidspunkt samt brøkdelen
 * af perioden imellem dem, der er passeret.
 * 
 *
 */
public class FractionalAge {

    /**
     * Mindste hele alder.
     */
    private final int minAge;

    /**
     * Største hele alder.
     */
    private final int maxAge;

    /**
     * Brøkdel for en position mellem hele-talsaldre.
     */
    private final double ageFraction;

    /*
     * Initialiser en fraktal alder med såvel hele-tals-aldere (min.- & max.-alder)
     * som brøkdelen (ageFraction < 1.0),
     * der beskriver positionen forbi min.-alderen.
     */
    private FractionalAge(int minAge, int maxAge, double ageFraction) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.ageFraction = ageFraction;
    }

    public static FractionalAge of(int minAge, int maxAge, double ageFraction) {
        return new FractionalAge(minAge, maxAge, ageFraction);
    }

    public static boolean isValidForecastTime(ZonedDateTime radixTime, ZonedDateTime forecastTime) {
        // A forecast time equal to the radix time counts as valid, giving age 0.
        if (forecastTime.compareTo(radixTime) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Udregn en fraktal alder ud fra en radixTime og forecastTime.
     * <p>
     * Brøkdelen er de passerede sekunder siden seneste hele alder delt med
     * sekunderne frem til næste hele alder.
     * 
     * @param radixTime    Radix tid
     * @param forecastTime Prognose tid, ikke før radix tid
     * @return Fraktal alder
     */
    public static FractionalAge of(ZonedDateTime radixTime, ZonedDateTime forecastTime) {
        if (forecastTime.compareTo(radixTime) >= 0) {
            // This is only a starting estimate. The loops below align both bounds with plusYears
            // itself, so the result does not depend on how until counts whole years.
            int age = (int)radixTime.until(forecastTime, ChronoUnit.YEARS);
            int prevAge = age+1; 
            int nextAge = age-1;
            // Moves down until radix plus prevAge years is not after the forecast time.
            while (radixTime.plusYears(prevAge).compareTo(forecastTime) > 0) {
                prevAge--;
            }
            // Moves up until radix plus nextAge years is not before the forecast time.
            while (radixTime.plusYears(nextAge).compareTo(forecastTime) < 0) {
                nextAge++;
            }
            // The forecast falls exactly on a whole age, so the fraction is 0 and the period
            // division is avoided.
            if (prevAge == nextAge) {
                return FractionalAge.of(prevAge, nextAge, 0.0);
            }
            var prevDateTime = radixTime.plusYears(prevAge);
            var nextDateTime = radixTime.plusYears(nextAge);
            // Example: radix 2000-03-01, forecast 2010-09-01 gives ages 10 and 11 and a fraction
            // of 184/365 ≈ 0.504.
            long periodSeconds = prevDateTime.until(nextDateTime, ChronoUnit.SECONDS);
            long passedSeconds = prevDateTime.until(forecastTime, ChronoUnit.SECONDS);
            var ageFraction = ((double)passedSeconds) / periodSeconds;
            return FractionalAge.of(prevAge, nextAge, ageFraction);
            
        } else {
            throw new IllegalArgumentException(
                    String.format("Prognose tid %s ligger før radix tid %s", forecastTime, radixTime));
        }
    }

    /**
     * Mindste hele alder.
     * @return Alder
     */
    public int getMinAge() {
        return minAge;
    }

    /**
     * Største hele alder. Lig med minAge, når tidspunktet rammer en hel alder.
     * @return Alder
     */
    public int getMaxAge() {
        return maxAge;
    }

    /**
     * Brøkdel mellem minAge og maxAge; 0 når de er ens.
     * @return Brøkdel
     */
    public double getAgeFraction() {
        return ageFraction;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FractionalAge) {
            var fa = (FractionalAge) o;
            // ageFraction is compared as a boxed Double, so NaN equals NaN and 0.0 differs from
            // -0.0.
            if (Objects.equals(this.minAge, fa.minAge) && 
                    Objects.equals(this.maxAge, fa.maxAge) &&
                    Objects.equals(this.ageFraction, fa.ageFraction)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.minAge, this.maxAge, this.ageFraction);
    }

    @Override
    public String toString() {
        return String.format("[%s %s %s]", minAge, maxAge, ageFraction);
    }

}
