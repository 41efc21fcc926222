/*
 * Collects the elements of one JSON array and converts them into the declared collection type. The
 * constructor reads the single type argument of the declared generic type to get the element
 * class. For a generic element it also keeps the element type, which the stack uses to open inner
 * lists. It picks a backing collection: ArrayList, HashSet or TreeSet for the supported
 * interfaces, and an ArrayList otherwise. putValue checks each element against the element class.
 * buildValue returns the collection itself, an Object[], or a new instance built from a public
 * one-argument constructor.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode.stack;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class ListEntry extends Entry {

    private final Class<?> targetClass;
    /**
     * The raw element class, which is null for a wildcard or type-variable argument. In that case
     * putValue stores nothing.
     */
    private final Class<?> valueClass;
    /**
     * This is set only when the element is itself generic. For example, List<Set<Integer>> keeps
     * Set<Integer> here and Set in valueClass, while List<String> leaves it null.
     */
    private final Type valueType;
    /**
     * This is null only when no generic type was given.
     */
    private final Collection<Object> listValue;

    ListEntry(Class<?> targetClass, ParameterizedType targetType) {
        debug("> init(%s,%s)", targetClass, targetType);
        this.targetClass = targetClass;
        if (targetType == null) {
            this.valueClass = null;
            this.valueType = null;
            listValue = null;
        }
        else {
            // Exactly one type argument is required, so a declared type with two arguments is
            // rejected.
            if (targetType.getActualTypeArguments().length != 1)
                throw new IllegalArgumentException(String.format(
                        "Expect single type argument for JSON list type: %s", targetType));
            Type valueType = targetType.getActualTypeArguments()[0];
            if (valueType instanceof Class)
                this.valueClass = (Class<?>)valueType;
            else if (valueType instanceof ParameterizedType)
                this.valueClass = (Class<?>)((ParameterizedType)valueType).getRawType();
            else
                this.valueClass = null;
            if (valueType instanceof ParameterizedType)
                this.valueType = valueType;
            else
                this.valueType = null;
            // An unsupported interface throws here instead of failing later in buildValue.
            if (targetClass.isInterface()) {
                if (targetClass == Collection.class || targetClass == List.class)
                    listValue = new ArrayList<>();
                else if (targetClass == Set.class)
                    listValue = new HashSet<>();
                else if (targetClass == SortedSet.class)
                    listValue = new TreeSet<>();
                else
                    throw new IllegalArgumentException(String.format(
                            "Unable to instantiate JSON list interface: %s", targetClass));
            }
            else if (targetClass.isArray())
                listValue = new ArrayList<>();
            else
                listValue = new ArrayList<>();
        }
        debug("  - valueClass=%s", valueClass);
        debug("  - valueType=%s", this.valueType);
        debug("  - listValue=%s", listValue);
        debug("< init(%s,%s)", targetClass, targetType);
    }

    @Override
    void setName(String name) {
        throw new IllegalStateException("setName is not applicable for ListEntry.");
    }

    @Override
    Class<?> getValueClass() {
        return valueClass;
    }

    @Override
    Type getValueType() {
        return valueType;
    }

    @Override
    void putValue(Object value) {
        debug("> putValue(%s)", value);
        // For example, List<Integer> receiving a String throws, and null elements always throw
        // because isInstance(null) is false.
        if (listValue != null && valueClass != null) {
            if (valueClass.isInstance(value))
                listValue.add(value);
            else
                throw new RuntimeException(String.format(
                        "Illegal value %s for type %s", value, valueClass.getName()));
        }
        debug("< putValue(%s) - list.size=%d", value, listValue.size());
    }

    @Override
    Object buildValue() {
        // For an interface target, the backing collection chosen in the constructor is the result.
        if (targetClass.isInterface())
            return listValue;
        else if (targetClass.isArray()) {
            // The array is always an Object[] whatever the declared component type. Because it is
            // sized exactly, toArray fills and returns this same array.
            Object[] array = new Object[listValue.size()];
            return listValue.toArray(array);
        }
        else {
            // Concrete classes are built through a constructor taking a collection interface
            try {
                // The first public constructor, in reflection order, that takes a single interface
                // parameter the ArrayList implements is used, for example one taking Collection or
                // List. Reflection failures are wrapped.
                for (Constructor<?> c : targetClass.getConstructors()) {
                    if (c.getParameterCount() == 1 && c.getParameters()[0].getType().isInterface()
                            && c.getParameters()[0].getType().isInstance(listValue))
                        return c.newInstance(listValue);
                }
            } catch (Exception e) {
                throw new RuntimeException(String.format(
                        "Unable to instantiate class %s", targetClass), e);
            }
            // No public constructor accepted the collection.
            throw new RuntimeException(String.format(
                    "Unable to find constructor for class %s", targetClass));
        }
    }

    /**
     * The flag is a constant false, so nothing is printed.
     */
    private void debug(String format, Object... args) {
        final boolean debug = false;
        if (debug)
            System.out.format("[%s] %s: %s%n",
                    LocalTime.now().withNano(0),
                    this.getClass().getSimpleName(),
                    String.format(format, args));
    }

}
