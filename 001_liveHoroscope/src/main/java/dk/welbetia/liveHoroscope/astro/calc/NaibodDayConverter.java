package dk.welbetia.liveHoroscope.astro.calc;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * NaibodDayConverter is a class for working with prediction time and Naibod
 * time related to a given birth time.
 * <p>
 * Each whole age in years after the birth time corresponds to the same number
 * of days after the birth time in Naibod time. Times between two such ages are
 * interpolated linearly.
 * <p>
 * This class provides the methods:
 * {@link #predictionToNaibodDay(JulianDay)} and
 * {@link #naibodToPredictionDay(JulianDay)} for converting prediction days to
 * Naibod days and vice versa. It also provides the method
 * {@link #predictionDayToFractionalAge(JulianDay, FractionalYearConsumer)} for
 * calculating the fractional differences between a prediction time and the
 * ages. Finally, the factory method is used to relate the prediction time to
 * the birth time of the Naibod reference.
 * <p>
 * For a birth time on Feb 29, only the ages whose anniversary also falls on
 * Feb 29 are used as Naibod ages.
 */
public class NaibodDayConverter {
    /**
     * This is only a first estimate of the age. A year averages slightly more than 365 days, so
     * minAge corrects it downward.
     */
    private static final double DAYS_PER_YEAR = 365.0;

    public final ZonedDateTime fixedZoneRadixTime;
    public final JulianDay radixJd;
    /**
     * Both maps are caches filled lazily per age. For a Feb 29 birth, naibodAgeMap stores null for
     * non-Naibod ages, so containsKey separates "computed" from "not yet computed".
     */
    private final Map<Integer, JulianDay> predictionAgeMap = new HashMap<Integer, JulianDay>();
    private final Map<Integer, JulianDay> naibodAgeMap = new HashMap<Integer, JulianDay>();

    private NaibodDayConverter(ZonedDateTime radixTime) {
        // A fixed offset keeps plusYears and plusDays on one offset instead of following zone rule
        // changes.
        this.fixedZoneRadixTime = radixTime.withFixedOffsetZone();
        this.radixJd = JulianDay.of(radixTime);
        // Age 0 is always a Naibod age mapping to the radix day. This stops decreaseUntilNaibodAge
        // at 0 at the latest.
        this.predictionAgeMap.put(0, radixJd);
        this.naibodAgeMap.put(0, radixJd);
    }

    /**
     * Construct a {@link NaibodDayConverter} to a given prediction time (with
     * offset zone if not UTC).
     * <p>
     * @param radixTime - Prediction time with offset zone
     */
    public static NaibodDayConverter of(ZonedDateTime radixTime) {
        return new NaibodDayConverter(radixTime);
    }

    /**
     * Calculate the fractional age difference between the given prediction day
     * and the next lowest and next highest integer age.
     * <p>
     * @param predictionJd - Julian day to calculate the fractional age for
     * @param fractionalAge - {@link FractionalYearConsumer#accept(int, int, double)}
     * is used to consume the resulting fractional age.
     */
    public void predictionDayToFractionalAge(JulianDay predictionJd, FractionalYearConsumer fractionalAge) {
        int minAge = minAge(predictionJd);
        int maxAge = maxAge(predictionJd);

        JulianDay minAgeJd = predictionTimeOfAge(minAge);
        JulianDay maxAgeJd = predictionTimeOfAge(maxAge);

        double minPredNanos = minAgeJd.untilFractionalDays(predictionJd);
        double minMaxNanos = minAgeJd.untilFractionalDays(maxAgeJd);

        // ageFraction runs from 0 to maxAge - minAge. For a Feb 29 birth with ages 4 and 8, a
        // prediction halfway between gives 2.0.
        double ageFraction = (maxAge - minAge) * minPredNanos / minMaxNanos;

        fractionalAge.accept(minAge, maxAge, ageFraction);
    }

    /**
     * Transform the given prediction day to Naibod days.
     * <p>
     * Find the age just before the given prediction day and the age just after
     * the given prediction day. Calculate how far the prediction day is between
     * these two ages. Use this fraction to find the distance into the Naibod
     * time of those two ages.
     * <p>
     * @param predictionJd - Julian day to calculate the naibod day for
     *
     * @return Naibod day related to the given prediction day
     */
    public JulianDay predictionToNaibodDay(JulianDay predictionJd) {
        if (predictionJd.compareTo(radixJd) < 0) {
            throw new IllegalArgumentException(String.format("Prediction Time %s is prior to radix time %s.", predictionJd, fixedZoneRadixTime));
        }

        int minAge = minAge(predictionJd);
        // For a Feb 29 birth the next Naibod age is usually four years on. Across a non-leap
        // century year it is eight, e.g. 2096 to 2104.
        int maxAge = increaseUntilNaibodAge(minAge + 1);

        JulianDay minRadixJd = predictionTimeOfAge(minAge);
        JulianDay maxRadixJd = predictionTimeOfAge(maxAge);

        double radixDays = minRadixJd.untilFractionalDays(maxRadixJd);
        double radixTimeDays = minRadixJd.untilFractionalDays(predictionJd);
        double factor = radixTimeDays / radixDays;

        JulianDay minNaibodJd = naibodTimeOfAge(minAge);
        JulianDay maxNaibodJd = naibodTimeOfAge(maxAge);
        double naibodDays = minNaibodJd.untilFractionalDays(maxNaibodJd);
        // Naibod age n lies n days after the radix, so naibodDays is normally 1. Halfway through
        // year 30 gives radix + 30.5 days.
        double naibodTimeDays = naibodDays * factor;

        return minNaibodJd.plusFractionalDays(naibodTimeDays);
    }

    /**
     * Transform the given naibod day to prediction days.
     * <p>
     * Find the age just before the given naibod day and the age just after the
     * given naibod day. Calculate how far the naibod day is between these two
     * ages. Use this fraction to find the distance into the prediction day time
     * of those two ages.
     * <p>
     * @param naibodJd - Julian day to calculate the prediction day for
     *
     * @return Prediction day related to the given Naibod day
     */
    public JulianDay naibodToPredictionDay(JulianDay naibodJd) {
        if (naibodJd.compareTo(radixJd) < 0) {
            throw new IllegalArgumentException(String.format("Naibod Time %s is prior to radix time %s.", naibodJd, fixedZoneRadixTime));
        }

        // Naibod age n is exactly n days after the radix, so the whole days elapsed give the
        // candidate age. It is then lowered to a valid Naibod age.
        int minAge = decreaseUntilNaibodAge((int) (radixJd.untilFractionalDays(naibodJd)));
        int maxAge = increaseUntilNaibodAge(minAge + 1);

        JulianDay minNaibodJd = naibodTimeOfAge(minAge);
        JulianDay maxNaibodJd = naibodTimeOfAge(maxAge);
        double naibodDays = minNaibodJd.untilFractionalDays(maxNaibodJd);
        double naibodTimeDays = minNaibodJd.untilFractionalDays(naibodJd);

        double factor = naibodTimeDays / naibodDays;

        JulianDay minRadixJd = predictionTimeOfAge(minAge);
        JulianDay maxRadixJd = predictionTimeOfAge(maxAge);
        double radixDays = minRadixJd.untilFractionalDays(maxRadixJd);
        double radixTimeDays = radixDays * factor;

        return minRadixJd.plusFractionalDays(radixTimeDays);
    }

    /**
     * Predicate for finding out if a given prediction age is truly a naibod
     * age. Feb 29 occurrences or non-occurrences are handled as special cases.
     * <p>
     * @param age - The prediction age to analyse
     *
     * @return True if predicted age is a naibod age, false otherwise
     */
    private boolean isNaibodAge(int age) {
        calculatePredictionNaibodAgeTime(age);

        if (naibodAgeMap.get(age) != null) {
            return true;
        }

        return false;
    }

    private int minAge(JulianDay predictionJd) {
        int age = (int) (radixJd.untilFractionalDays(predictionJd) / DAYS_PER_YEAR);
        // The 365-day estimate can overshoot. At 1460 days after birth it gives age 4, but the 4th
        // anniversary falls on day 1461, so the loop steps back to 3.
        while (age > 0 && predictionTimeOfAge(age).compareTo(predictionJd) > 0) {
            age--;
        }
        return decreaseUntilNaibodAge(age);
    }

    private int maxAge(JulianDay predictionJd) {
        return increaseUntilNaibodAge(minAge(predictionJd) + 1);
    }

    private int decreaseUntilNaibodAge(int age) {
        // This terminates at age 0 at the latest, because age 0 is always mapped to a non-null
        // day.
        while (!isNaibodAge(age)) {
            age--;
        }

        return age;
    }

    private int increaseUntilNaibodAge(int age) {
        // For a normal birth every age qualifies. For a Feb 29 birth this advances to the next
        // anniversary that falls on Feb 29.
        while (!isNaibodAge(age)) {
            age++;
        }

        return age;
    }

    private JulianDay naibodTimeOfAge(int age) {
        calculatePredictionNaibodAgeTime(age);

        return naibodAgeMap.get(age);
    }

    private JulianDay predictionTimeOfAge(int age) {
        calculatePredictionNaibodAgeTime(age);

        return predictionAgeMap.get(age);
    }

    private void calculatePredictionNaibodAgeTime(int age) {
        ZonedDateTime predictionAgeTime;

        if (!naibodAgeMap.containsKey(age)) {
            // plusYears from Feb 29 lands on Feb 28 in non-leap years. The check below uses that
            // to mark such ages.
            predictionAgeTime = fixedZoneRadixTime.plusYears(age);
            JulianDay predictionJd = JulianDay.of(predictionAgeTime);
            if (!isFebruary29(predictionAgeTime) && isFebruary29(fixedZoneRadixTime)) {
                predictionAgeMap.put(age, predictionJd);
                naibodAgeMap.put(age, null);
            } else {
                predictionAgeMap.put(age, predictionJd);
                // One day after the radix stands for each year of age.
                ZonedDateTime naibodAge = fixedZoneRadixTime.plusDays(age);
                naibodAgeMap.put(age, JulianDay.of(naibodAge));
            }
        }
    }

    private boolean isFebruary29(ZonedDateTime time) {
        if ((time.getDayOfMonth() == 29) && (time.getMonthValue() == 2)) {
            return true;
        }

        return false;
    }
}
