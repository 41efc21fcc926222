/*
 * Caches a function's results per key in a HashMap, calling the function only for keys not seen
 * before. Entries are never removed.
 */
package dk.welbetia.liveHoroscope.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class MemoryMap<K,V>
{
    private Function<K, V> calculator;
    private final Map<K,V> valueMap;
    
    public MemoryMap(Function<K, V> calculator)
    {
        this.calculator = calculator;
        this.valueMap = new HashMap<>();
    }

    public static <K,V> MemoryMap<K,V> of(Function<K, V> calculator)
    {
        return new MemoryMap<>(calculator);
    }
    
    public V get(K k)
    {
        // The check uses containsKey rather than a null test, so a null result is cached as well
        // and is not recomputed.
        if(! valueMap.containsKey(k))
            valueMap.put(k, calculator.apply(k));
        return valueMap.get(k);
    }
}
