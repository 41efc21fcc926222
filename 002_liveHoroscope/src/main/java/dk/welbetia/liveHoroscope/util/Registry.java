/*
 * Stores values by key together with each key's last-use time and a list of keys ordered by use.
 * Each containsKey, get and put refreshes the key, moving it to the end of the list, and then
 * cleanUp trims from the front: first entries idle longer than the expiration, then least recently
 * used entries until the size is within capacity. Expiry is checked only during these calls, not
 * on a timer. The three structures must change together, which remove does.
 */
package dk.welbetia.liveHoroscope.util;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/*
 * Cache with a maximum capacity where entries expire when unused for longer than the expiration.
 */
public class Registry<K,V>
{
    private final Duration expiration;
    private final int capacity;

    private final Map<K,V> valueMap = new HashMap<>();
    private final Map<K,Instant> instantMap = new HashMap<>();

    // Keys ordered from least to most recently used
    private final List<K> lastUsedList = new ArrayList<>();

    /**
     * Defaults are capacity 10 and 15 minutes of expiration.
     */
    public Registry()
    {
        this(10, Duration.ofMinutes(15));
    }

    public Registry(int capacity)
    {
        this.capacity = capacity;
        this.expiration = Duration.ofMinutes(15);
    }
    
    public Registry(int capacity, Duration expiration)
    {
        this.capacity = capacity;
        this.expiration = expiration;
    }
    
    /**
     * The refresh runs before cleanUp, so checking a key counts as a use. An entry that is past
     * its expiration but not yet swept is found here and kept alive.
     */
    public boolean containsKey(K k)
    {
        boolean result = false;
        if(valueMap.containsKey(k))
        {
            renewLifetime(k);
            result = true;
        }
        
        cleanUp();
        
        return result;
    }
    
    public V get(K k)
    {
        if(k == null)
            throw new IllegalArgumentException("Illegal key: " + k);

        // containsKey has already refreshed the key and run cleanUp, so a found key is the newest
        // one.
        if(! containsKey(k))
            throw new IllegalArgumentException("No value registered for: " + k);

        renewLifetime(k);
        cleanUp();
        
        return valueMap.get(k);
    }
    
    public void put(K k, V v)
    {
        if(k == null)
            throw new IllegalArgumentException("Illegal key: " + k);
        
        // An existing key is never replaced; remove it first to store a new value.
        if(containsKey(k))
            throw new IllegalArgumentException("Value already registered for key: " + k);
        
        // After a refresh the new key is the newest, so cleanUp evicts older keys when capacity is
        // exceeded. With capacity 10, the eleventh distinct key evicts the least recently used
        // one.
        valueMap.put(k, v);
        renewLifetime(k);
        cleanUp();
    }
    
    /**
     * valueCreator runs only on a miss, and its value then goes through put.
     */
    public V getOrCreate(K k, Supplier<V> valueCreator)
    {
        if(k == null)
            throw new IllegalArgumentException("Illegal key: " + k);
        
        if(containsKey(k))
        {
            return get(k);
        }
        else
        {
            V v = valueCreator.get();
            put(k, v);
            return v;
        }
    }

    public void remove(K k)
    {
        if(valueMap.containsKey(k))
        {
            valueMap.remove(k);
            instantMap.remove(k);
            lastUsedList.remove(k);
        }
    }
    
    public int size()
    {
        cleanUp();
        return valueMap.size();
    }

    /**
     * Visits keys from least to most recently used and does not refresh them.
     */
    public void forEach(BiConsumer<K, V> visitor)
    {
        cleanUp();
        for(K k : lastUsedList)
            visitor.accept(k, valueMap.get(k));
    }
    
    private synchronized void renewLifetime(K k)
    {
        instantMap.put(k, Instant.now());
        
        lastUsedList.remove(k);
        lastUsedList.add(k);
    }
    
    /**
     * Keys are refreshed in list order, so the list head always has the earliest timestamp. This
     * lets the sweep stop at the first entry that has not expired. With 15 minutes and uses at
     * minutes 0, 10 and 20, a call at minute 26 removes the first two entries and keeps the third.
     */
    private synchronized void cleanUp()
    {
        while(!instantMap.isEmpty())
        {
            K k = oldestKey();
            Duration timePassed = Duration.between(instantMap.get(k), Instant.now());
            // Only strictly longer idle times expire, so an entry idle exactly for the expiration
            // survives.
            if(timePassed.compareTo(expiration) > 0)
                remove(k);
            else
                break;
        }
        
        while(valueMap.size() > capacity)
        {
            K k = oldestKey();
            remove(k);
        }
    }

    private K oldestKey()
    {
        // Callers reach this only when entries remain: the first loop checks that instantMap is
        // not empty, and the second needs a size above capacity.
        return lastUsedList.get(0);
    }
}
