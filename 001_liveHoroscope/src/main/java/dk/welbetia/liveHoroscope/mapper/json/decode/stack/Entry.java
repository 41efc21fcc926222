/*
 * One open JSON container during decoding: it reports the type it expects next, collects values,
 * then builds its result.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode.stack;

import java.lang.reflect.Type;

abstract class Entry {
    abstract void setName(String name);
    abstract Class<?> getValueClass();
    abstract Type getValueType();
    abstract void putValue(final Object value);
    abstract Object buildValue();
}
