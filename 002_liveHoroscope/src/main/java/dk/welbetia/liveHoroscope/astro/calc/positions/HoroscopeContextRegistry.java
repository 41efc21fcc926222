/*
 * Holds one HoroscopeContext for each HoroscopeInput in a shared Registry. The context is created
 * on first request from the supplied position registry.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.config.HoroscopeInput;
import dk.welbetia.liveHoroscope.util.Registry;

public class HoroscopeContextRegistry {

    private Registry<HoroscopeInput, HoroscopeContext> registry = new Registry<HoroscopeInput, HoroscopeContext>();

    public HoroscopeContext getRadixPositions(HoroscopePositionsRegistry positionRegistry,
            HoroscopeInput horoscopeInput) {
        // The lambda creates the context only when the Registry calls it. positionRegistry is used
        // only for that creation.
        return registry.getOrCreate(horoscopeInput,
                () -> new HoroscopeContext(positionRegistry, horoscopeInput));
    }

    public void report() {
        // Writes the number of cached contexts to standard output.
        System.out.format("HoroscopeContextRegistry: %d entries%n", registry.size());
    }

}
