/*
 * Computes a value lazily on the first get() and returns the cached value afterwards, releasing
 * the supplier once it has succeeded.
 */
package dk.welbetia.liveHoroscope.util;

import java.util.Optional;
import java.util.function.Supplier;

public class Memory<V>
{
    private Supplier<V> supplier;
    private Optional<V> value;

    public Memory(Supplier<V> calculator)
    {
        this.supplier = calculator;
        this.value = Optional.empty();
    }

    public V get()
    {
        // If the supplier throws, nothing is cached and the supplier is kept, so the next get
        // retries. A null result makes Optional.of throw a NullPointerException.
        return value.orElseGet(() ->
        {
            this.value = Optional.of(supplier.get());
            this.supplier = null;
            return this.value.get();
        });
    }
}
