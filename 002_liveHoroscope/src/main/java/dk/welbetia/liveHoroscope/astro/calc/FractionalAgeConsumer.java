/*
 * Callback receiving an approximate age, a year and a fractional age.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public interface FractionalAgeConsumer {

    public void accept(int approximateAge, int year, double fractionalAge);

}
