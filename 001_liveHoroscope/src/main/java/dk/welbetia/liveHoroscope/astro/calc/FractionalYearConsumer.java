/*
 * Single-method callback that receives two years and a fraction, so it can be written as a lambda.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public interface FractionalYearConsumer {
    void accept(int year0, int year1, double fraction);
}
