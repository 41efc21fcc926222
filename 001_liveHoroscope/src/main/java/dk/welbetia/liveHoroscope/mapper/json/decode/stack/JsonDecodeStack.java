/*
 * Turns a stream of JSON parse events into one value of the target class. The list of open
 * container entries works as a stack: the last entry gives the expected class for the next scalar
 * and receives each finished value. When the stack is empty, that value becomes the single result
 * instead. Closing a container builds its value, pops the entry and hands the value to the new top
 * entry. getValue is called last and fails if no top-level value was ever set. With a null target
 * class, top-level scalars decode to null and the stored result is always empty.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode.stack;

import dk.welbetia.liveHoroscope.mapper.json.JsonValue;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class JsonDecodeStack {

    /**
     * The requested result type, which is also the expected type whenever no container is open.
     */
    private final Class<?> targetClass;
    /**
     * The last element is the innermost open container, and every scalar, name and finished value
     * goes to it.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Null means no top-level value has arrived yet. An empty Optional means JSON null, or a value
     * ignored because targetClass is null. It can be set only once.
     */
    private Optional<Object> value;

    public JsonDecodeStack(Class<?> targetClass) {
        debug("> init(%s)", targetClass);
        this.targetClass = targetClass;
        debug("< init(%s)", targetClass);
    }

    /**
     * Null is passed on without checking the expected class. Inside a list with a known element
     * class the entry still rejects it, because isInstance(null) is false.
     */
    public void setNull() {
        if (stack.size() == 0)
            setValue(null);
        else
            stack.get(stack.size() - 1).putValue(null);
    }

    /**
     * The class is checked only at top level. Inside a container the boolean is handed over
     * unchecked and the entry decides.
     */
    public void setBoolean(Boolean value) {
        if (stack.size() == 0) {
            Class<?> valueClass = getValueClass();
            if (valueClass == null)
                setValue(null);
            else if (valueClass == boolean.class || valueClass == Boolean.class)
                setValue(value);
            else
                throw new RuntimeException(new StringBuilder()
                        .append("Exoected type ").append(valueClass.getName())
                        .append(" found boolean value").toString());
        } else
            stack.get(stack.size() - 1).putValue(value);
    }

    /**
     * The text is parsed with the parser of the expected class, so "42" becomes an Integer for an
     * int target and a Long for a long target. "1.5" for an int target, or a value out of range,
     * throws NumberFormatException. A null expected class gives a null value.
     */
    public void setNumber(String numberString) {
        Object value = null;
        Class<?> valueClass = getValueClass();
        if (valueClass == null)
            value = null;
        else if (valueClass == int.class || valueClass == Integer.class)
            value = Integer.parseInt(numberString);
        else if (valueClass == long.class || valueClass == Long.class)
            value = Long.parseLong(numberString);
        else if (valueClass == short.class || valueClass == Short.class)
            value = Short.parseShort(numberString);
        else if (valueClass == byte.class || valueClass == Byte.class)
            value = Byte.parseByte(numberString);
        else if (valueClass == double.class || valueClass == Double.class)
            value = Double.parseDouble(numberString);
        else if (valueClass == float.class || valueClass == Float.class)
            value = Float.parseFloat(numberString);
        else
            throw new RuntimeException(new StringBuilder()
                .append("Expected type ").append(valueClass.getName())
                .append(" found numeric value").toString());
        // The parsed value goes to the innermost container, or becomes the result if none is open.
        if (stack.size() == 0)
            setValue(value);
        else
            stack.get(stack.size() - 1).putValue(value);
    }

    public void setString(String string) {
        Object value = null;
        Class<?> valueClass = getValueClass();
        if (valueClass == null)
            value = null;
        else if (valueClass == String.class)
            value = string;
        else if (valueClass == char.class || valueClass == Character.class)
            value = string.charAt(0);
        else if (valueClass == Enum.class || valueClass.getSuperclass() == Enum.class) {
            // Only the enum's own static valueOf(String) has one parameter, because Enum.valueOf
            // takes two. An unknown constant name makes the invoke throw, and that failure is
            // wrapped here.
            for (Method m : valueClass.getMethods()) {
                if (m.getName().equals("valueOf") && m.getParameterCount() == 1)
                    try {
                        value = m.invoke(null, string);
                    } catch (Exception e) {
                        throw new RuntimeException(new StringBuilder()
                                .append("Unable to invoke method valueOf(").append(string)
                                .append(") in class ").append(valueClass.getName()).toString(), e);
                    }
            }
        }
        else {
            // Other types must name a static factory method via @JsonValue
            JsonValue jsonValue = valueClass.getAnnotation(JsonValue.class);
            // The class has no annotation, so no conversion from a string exists.
            if (jsonValue == null)
                throw new RuntimeException(new StringBuilder()
                        .append("Illegal type ").append(valueClass.getName())
                        .append(" for String value").toString());
            // Every public one-parameter method with the configured name is invoked, and the
            // result of the last match is the one kept.
            for (Method m : valueClass.getMethods()) {
                if (m.getName().equals(jsonValue.valueOfString()) && m.getParameterCount() == 1)
                    try {
                        value = m.invoke(null, string);
                    } catch (Exception e) {
                        throw new RuntimeException(new StringBuilder()
                                .append("Unable to invoke method ").append(jsonValue.valueOfString())
                                .append("(").append(string).append(") in class ")
                                .append(valueClass.getName()).toString(), e);
                    }
            }
        }
        // A known class that still gave null means no method matched or the method returned null,
        // so the string is rejected. A null class lets the null through.
        if (value == null && valueClass != null)
            throw new RuntimeException(new StringBuilder()
                    .append("Illegal type ").append(valueClass.getName())
                    .append(" for Character or String value").toString());
        if (stack.size() == 0)
            setValue(value);
        else
            stack.get(stack.size() - 1).putValue(value);
    }

    /**
     * The new entry is built for the class expected at this point and stays the target of names
     * and values until closeObject.
     */
    public void openObject() {
        debug("> openObject()");
        Class<?> valueClass = getValueClass();
        ObjectEntry oe = new ObjectEntry(valueClass);
        stack.add(oe);
        debug("< openObject() - stack.size=%d", stack.size());
    }

    /**
     * The top entry must be the object entry: a list on top makes the cast throw
     * ClassCastException, and an empty stack throws IndexOutOfBoundsException.
     */
    public void setName(String name) {
        ((ObjectEntry)stack.get(stack.size() - 1)).setName(name);
    }

    /**
     * The entry is removed before the value is delivered, so the value reaches the parent and not
     * the entry being closed.
     */
    public void closeObject() {
        debug("> closeObject()");
        Object value = stack.get(stack.size() - 1).buildValue();
        stack.remove(stack.size() - 1);
        if (stack.size() == 0)
            setValue(value);
        else
            stack.get(stack.size() - 1).putValue(value);
        debug("< closeObject() - stack.size=%d, value=%s", stack.size(), value);
    }

    /**
     * Element types come from the generic type, for example List<String>. At top level the type is
     * the plain target Class, which is never a ParameterizedType, so a top-level JSON array is
     * rejected here.
     */
    public void openList() {
        debug("> openList()");
        Class<?> valueClass = getValueClass();
        Type valueType = getValueType();
        if (valueType instanceof ParameterizedType) {
            ListEntry le = new ListEntry(valueClass, (ParameterizedType)valueType);
            stack.add(le);
            debug("< openList() - stack.size=%d", stack.size());
        }
        else
            throw new IllegalArgumentException(String.format(
                    "Expected parameterized value type: %s", valueType));
    }

    /**
     * This works like closeObject: build from the top entry, pop it, then deliver the value to the
     * parent or store it as the result.
     */
    public void closeList() {
        debug("> closeList()");
        Object value = stack.get(stack.size() - 1).buildValue();
        debug("  - value.class=%s", value.getClass());
        stack.remove(stack.size() - 1);
        if (stack.size() == 0)
            setValue(value);
        else
            stack.get(stack.size() - 1).putValue(value);
        debug("< closeList() - stack.size=%d, value=%s", stack.size(), value);
    }

    /**
     * Returns null for a decoded JSON null, or for any value when no target class was given.
     */
    public Object getValue() {
        debug("> getValue()=%s", value);
        if (value == null)
            throw new IllegalArgumentException("JSON input not decoded completely.");
        if (value.isPresent()) {
            debug("  - value=%s", value.get());
            debug("  - class=%s", value.get().getClass());
        }
        debug("< getValue()");
        return value.orElse(null);
    }

    /**
     * The expected class is the target class at top level, otherwise whatever the innermost entry
     * expects next.
     */
    private Class<?> getValueClass() {
        if (stack.isEmpty())
            return targetClass;
        else
            return stack.get(stack.size() - 1).getValueClass();
    }

    /**
     * This gives the generic counterpart of getValueClass, which openList needs to learn element
     * types.
     */
    private Type getValueType() {
        if (stack.isEmpty())
            return targetClass;
        else
            return stack.get(stack.size() - 1).getValueType();
    }

    /**
     * A second top-level value throws, so the input must hold exactly one JSON value.
     */
    private void setValue(Object value) {
        debug("> setValue(%s)", value);
        if (this.value != null)
            throw new IllegalArgumentException("JSON result already set.");
        else if (value == null || targetClass == null)
            this.value = Optional.empty();
        else
            this.value = Optional.of(value);
        debug("< setValue(%s) - ignore=%s", value, targetClass == null);
    }

    /**
     * The flag is a constant false, so nothing is printed, though callers still evaluate their
     * arguments.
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
