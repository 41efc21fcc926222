/*
 * Holds what depends only on the birth data: the ephemeris, a Naibod age calculator built from the
 * birth time, and day-birth flags per ayanamsa. It also hands out per-config and per-forecast
 * child contexts from two registries, passing itself so that those contexts read this context's
 * ephemeris.
 */
package dk.welbetia.liveHoroscope.astro.calc.context;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.RadixEphemeris;
import dk.welbetia.liveHoroscope.astro.calc.positions.NaibodAgeCalculator;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.util.MemoryMap;
import dk.welbetia.liveHoroscope.util.Registry;

public class RadixContext {

    private final RadixInput radixInput;
    private final NaibodAgeCalculator naibodAgeCalculator;
    private final RadixEphemeris radixEphemeris;
    private final MemoryMap<Ayanamsa,Boolean> dayBirthMemoryMap;
    private final Registry<HoroscopeConfig, RadixConfigContext> radixConfigRegistry;
    private final Registry<ForecastInput, ForecastContext> forecastRegistry;

    public RadixContext(RadixInput radixInput) {
        this.radixInput = radixInput;
        this.naibodAgeCalculator = NaibodAgeCalculator.of(radixInput.getRadixTime());
        this.radixEphemeris = RadixEphemeris.of(radixInput);
        // Day birth is judged by the signed angle from the geocentric Sun to the ACDC axis: zero
        // or positive counts as day, negative as night.
        this.dayBirthMemoryMap = new MemoryMap<Ayanamsa,Boolean>(ayanamsa -> {
            Zodiac sun = radixEphemeris.getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
            Zodiac ac = radixEphemeris.getAxisMap(ayanamsa).get(Axis.ACDC);
            if (sun.angleTo(ac).signedAngle >= 0) { return true; }
            else { return false; }});
        this.radixConfigRegistry = new Registry<>();
        this.forecastRegistry = new Registry<>();
    }

    public static RadixContext of(RadixInput radixInput) { return new RadixContext(radixInput); }

    public RadixInput getRadixInput() {
        return radixInput;
    }

    public NaibodAgeCalculator getNaibodAgeCalculator() {
        return naibodAgeCalculator;
    }

    public RadixEphemeris getRadixEphemeris() {
        return radixEphemeris;
    }

    public boolean getIsDayBirth(Ayanamsa ayanamsa) {
        return dayBirthMemoryMap.get(ayanamsa);
    }

    /**
     * Asks the registry for the context filed under this config, supplying a factory in case it
     * holds none.
     */
    public RadixConfigContext getRadixConfigContext(HoroscopeConfig config) {
        return radixConfigRegistry.getOrCreate(config, () -> RadixConfigContext.of(this, config));
    }

    public ForecastContext getForecastContext(ForecastInput forecastInput) {
        // Returns null when the Naibod calculator rejects the forecast time, before any forecast
        // context is created or registered, so callers must check for null.
        if (!getNaibodAgeCalculator().isValidForecastDate(forecastInput.getForecastTime())) {
            return null;
        }
        return forecastRegistry.getOrCreate(forecastInput, () -> ForecastContext.of(this, forecastInput));
    }
}
