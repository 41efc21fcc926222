/*
 * Immutable pair of birth time and place from which the radix ephemeris is built; equals and
 * hashCode both use the two fields, so equal inputs share a hash key.
 */
package dk.welbetia.liveHoroscope.astro.calc.context;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;

import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Entries needed to calculate ephemeris on demand.
 */
public class RadixInput {

    private final ZonedDateTime radixTime;
    private final GeoLocation geoLocation;

    private RadixInput(ZonedDateTime radixTime, GeoLocation geoLocation) {
        this.radixTime = radixTime;
        this.geoLocation = geoLocation;
    }

    public static RadixInput of(ZonedDateTime radixTime, GeoLocation geoLocation) {
        return new RadixInput(radixTime, geoLocation);
    }

    /**
     * Converts the stored place-time to UTC, so inputs built from data for the same instant in
     * different zones compare equal; the other factory keeps the zone it is given, and
     * ZonedDateTime equality also compares the zone.
     */
    public static RadixInput of(RadixData radixData) {
        AstroPlaceTime apt = radixData.getAstroPlaceTime();
        return new RadixInput(apt.getAzdt().toUtcZonedDateTime(), apt.geoLocation);
    }

    public ZonedDateTime getRadixTime() {
        return radixTime;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    /**
     * Computed anew on each call from the stored time.
     */
    public JulianDay getJd() {
        return JulianDay.of(radixTime);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RadixInput) {
            RadixInput ri = (RadixInput) o;
            if (Objects.equals(radixTime, ri.radixTime)
                && Objects.equals(geoLocation, ri.geoLocation))
                { return true; }
            else
                { return false; }
        }
        else { return false; }
    }

    @Override
    public int hashCode() {
        return Objects.hash(radixTime, geoLocation);
    }

    @Override
    public String toString() {
        return String.format("[%s, %s]", radixTime, geoLocation);
    }
}
