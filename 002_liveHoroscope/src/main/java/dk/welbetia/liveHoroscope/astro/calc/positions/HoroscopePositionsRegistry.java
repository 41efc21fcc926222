/*
 * Keeps one radix positions object per radix data, asking the registry for it and building a new
 * one only when the registry supplies none. The build uses the radix time converted to a UTC zoned
 * time and the place's location.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.util.Registry;

import java.time.ZonedDateTime;

public class HoroscopePositionsRegistry {

    private Registry<RadixData, HoroscopeRadixPositions> radixRegistry = new Registry<>();

    public HoroscopeRadixPositions getRadixPositions(RadixData radixData) {
        return radixRegistry.getOrCreate(radixData, () -> {
            ZonedDateTime radixTime = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
            GeoLocation geoLocation = radixData.getAstroPlaceTime().geoLocation;
            return new HoroscopeRadixPositions(radixTime, geoLocation);
        });
    }

    public void report() {
        radixRegistry.forEach((rd, hrp) -> {
            // This line runs inside the loop, so the entry count prints once per entry, before
            // that entry's name, UTC time and position report.
            System.out.format("HoroscopePositionsRegistry: %d entries%n", radixRegistry.size());
            System.out.format("[%s]: %s%n", rd.getName(), rd.getAstroPlaceTime().getAzdt().toUtcZonedDateTime());
            hrp.report();
        });
    }

}
