/*
 * Immutable composite key for a set-up chart, built from the radix time, the radix location, the
 * forecast time and the horoscope config. equals and hashCode both use all four fields, so
 * instances can key hash-based maps and caches. Two keys that differ only in config stay distinct.
 * toString leaves the config out.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Unik nøgle for et opstillet horoskop.
 * <p>
 * Identificerer unik et horoskop bl.a. ved at matche på det fulde horoskop
 * config, så ændringer i konfigurationen identificeres korrekt.
 *
 */
public class ConfiguredChartDataKey {
    
    /**
     * None of the four fields is checked for null. Objects.equals and Objects.hash accept null, so
     * a key with a missing part still compares and hashes without failing.
     */
    private final ZonedDateTime radixTime;
    private final GeoLocation radixGeoLocation;
    private final LocalDateTime forecastTime;
    private final HoroscopeConfig horoscopeConfig;

    public ConfiguredChartDataKey(ZonedDateTime radixTime, GeoLocation radixGeoLocation, LocalDateTime forecastTime,
            HoroscopeConfig horoscopeConfig) {
        this.radixTime = radixTime;
        this.radixGeoLocation = radixGeoLocation;
        this.forecastTime = forecastTime;
        this.horoscopeConfig = horoscopeConfig;
    }

    public ZonedDateTime getRadixTime() {
        return radixTime;
    }

    public GeoLocation getRadixGeoLocation() {
        return radixGeoLocation;
    }

    public LocalDateTime getForecastTime() {
        return forecastTime;
    }

    public HoroscopeConfig getChartConfig() {
        return horoscopeConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ConfiguredChartDataKey) {
            var k = (ConfiguredChartDataKey) o;
            // Every field must match, the config included. A key for the same birth and forecast
            // but a changed config is therefore a different entry.
            if (Objects.equals(this.radixTime, k.radixTime) &&
                    Objects.equals(this.radixGeoLocation, k.radixGeoLocation) &&
                    Objects.equals(this.forecastTime, k.forecastTime) &&
                    Objects.equals(this.horoscopeConfig, k.horoscopeConfig)) {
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
        // This hash uses the same four fields as equals, which keeps equal keys hashing alike. If
        // a field is added to or removed from one method, the other must change the same way.
        return Objects.hash(this.radixTime, this.radixGeoLocation, this.forecastTime, this.horoscopeConfig);
    }

    @Override
    public String toString() {
        // There are three placeholders for three arguments. The config is printed as a fixed "-"
        // rather than its contents.
        return String.format("[radixTime=%s, radixGeoLocation=%s, forecastTime=%s, horoscopeConfig=-]",
                this.radixTime, this.radixGeoLocation, this.forecastTime);
    }

}
