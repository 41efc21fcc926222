/*
 * Holds one forecast moment tied to a radix chart. It checks the forecast time against the birth
 * time, builds a ForecastEphemeris from the radix ephemeris and the input, and hands every Naibod,
 * solar arc, directed and transit lookup to it. It also hands out one ForecastConfigContext per
 * HoroscopeConfig, each built with this object so that its position lookups call back into the
 * methods here.
 */
package dk.welbetia.liveHoroscope.astro.calc.context;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.ForecastEphemeris;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.FractionalAge;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.util.Registry;

import java.time.ZonedDateTime;

public class ForecastContext {

  private final RadixContext radixContext;
  private final ForecastInput forecastInput;

  private final ZonedDateTime radixZdt;
  private final ZonedDateTime forecastZdt;

  private final ForecastEphemeris forecastEphemeris;

  private final Registry<HoroscopeConfig, ForecastConfigContext> forecastConfigRegistry;

  private ForecastContext(RadixContext radixContext, ForecastInput forecastInput) {
    this.radixContext = radixContext;
    this.forecastInput = forecastInput;
    this.radixZdt = radixContext.getRadixInput().getRadixTime();
    // The zone-less forecast time is read in the radix time's zone. For example, a forecast of
    // 12:00 with a radix zone at UTC+1 becomes 12:00+01:00.
    this.forecastZdt = forecastInput.getForecastTime().atZone(radixZdt.getZone());

    // The check runs before the ephemeris is built, so an invalid pair fails at once with
    // IllegalArgumentException and no context is created.
    if (!FractionalAge.isValidForecastTime(radixZdt, forecastZdt)) {
      throw new IllegalArgumentException(String.format(
          "Ugyldig prognosetid %s: det ligger før radixTid: %s", forecastZdt, radixZdt));
    }

    this.forecastEphemeris = ForecastEphemeris.of(radixContext.getRadixEphemeris(), forecastInput);

    // Starts empty; entries are added only through getForecastConfigContext.
    this.forecastConfigRegistry = new Registry<>();
  }

  public static ForecastContext of(RadixContext radixContext, ForecastInput forecastInput) {
    return new ForecastContext(radixContext, forecastInput);
  }
  
  public RadixContext getRadixContext() {
    return radixContext;
  }
  
  public ForecastInput getForecastInput() {
    return forecastInput;
  }

  public AxisMap getNaibodAxisMap(Ayanamsa ayanamsa) {
    return forecastEphemeris.getNaibodAxisMap(ayanamsa);
  }

  public Zodiac getNaibodPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
    return forecastEphemeris.getNaibodPlanet(ayanamsa, centricity, planet);
  }

  public AxisMap getSolarArcAxisMap(Ayanamsa ayanamsa) {
    return forecastEphemeris.getSolarArcAxisMap(ayanamsa);
  }

  public Zodiac getSolarArcPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
    return forecastEphemeris.getSolarArcPlanet(ayanamsa, centricity, planet);
  }

  public AxisMap getDirectedAxisMap(Ayanamsa ayanamsa) {
    return forecastEphemeris.getDirectedAxisMap(ayanamsa);
  }

  public Zodiac getDirectedPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
    return forecastEphemeris.getDirectedPlanet(ayanamsa, centricity, planet);
  }

  public Zodiac getTransitPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
    return forecastEphemeris.getTransitPlanet(ayanamsa, centricity, planet);
  }

  public ForecastConfigContext getForecastConfigContext(HoroscopeConfig config) {
    // getOrCreate is keyed by the config and receives a supplier that builds a context bound to
    // this ForecastContext.
    return forecastConfigRegistry.getOrCreate(config, () -> ForecastConfigContext.of(this, config));
  }

}
