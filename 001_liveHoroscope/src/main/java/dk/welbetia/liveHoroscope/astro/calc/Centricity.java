/*
 * A two-valued choice between geocentric and heliocentric viewpoints; holds no data.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public enum Centricity {
    GEOCENTRIC,
    HELIOCENTRIC
    ;
}
