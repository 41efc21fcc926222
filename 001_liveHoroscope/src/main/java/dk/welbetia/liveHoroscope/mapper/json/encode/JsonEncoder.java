/*
 * Serializes Java objects to JSON text by checking each value's type in a fixed order: null,
 * boolean, boxed number, character or string, enum, Optional, @JsonValue type, collection, then
 * @JsonType object. The public overloads wrap the target in a UTF-8 PrintWriter, and the private
 * encode recurses through collection elements, Optional contents and object field values, all
 * writing to that one writer. For @JsonType objects the keys and field readers come from a
 * JsonTypeEncoder built anew for each object encoded. Any other value raises JsonException.
 */
package dk.welbetia.liveHoroscope.mapper.json.encode;

import dk.welbetia.liveHoroscope.mapper.json.JsonException;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.mapper.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class JsonEncoder {

	private static List<Class<?>> NUMBER_CLASSES = 
			Arrays.asList(Byte.class, Short.class, Integer.class, Long.class, Double.class, Float.class);
	private static List<Class<?>> STRING_CLASSES= 
			Arrays.asList(Character.class, String.class);

	
	private JsonEncoder() {
	}
	
	
	/**
	 * Buffers everything in memory; the stream overload closes the writer, which flushes it,
	 * before toString reads the bytes.
	 */
	public static String encode(Object pojo) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encode(os, pojo);
		return os.toString();
	}

	
	public static void encode(OutputStream os, Object pojo) throws Exception {
		// Try-with-resources closes the writer, which also closes the given stream, so callers
		// cannot write more to it afterwards.
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(os, Charset.forName("UTF-8")))) {
			encode(out, pojo);
		}
	}

	
	private static void encode(PrintWriter out, Object pojo) throws Exception {		
		if (pojo == null) out.print("null");
		else if (isBoolean(pojo)) out.print(pojo);
		else if (isNumber(pojo)) out.print(pojo);
		else if (isString(pojo)) out.print(encodeString(pojo.toString()));
		else if (isEnum(pojo)) out.print(encodeString(((Enum<?>)pojo).name()));
		else if (isOptional(pojo)) {
			Optional<?> o = (Optional<?>)pojo;
			if (o.isPresent() ) encode(out, o.get());
			else out.print("null");
		}
		else if (isJsonValue(pojo)) out.print(encodeString(getJsonValue(pojo)));
		else if (isCollection(pojo)) {
			out.print("[");
			Collection<?> pojoSet = (Collection<?>)pojo;
			int i = 0;
			for (Object o : pojoSet) {
				// The post-increment puts a comma before every element but the first, giving e.g.
				// [1,2,3]; an empty collection gives [].
				if (i++ > 0) out.print(",");
				encode(out, o);
			}
			out.print("]");
		}
		else if (isJsonType(pojo)) {
			Class<?> pojoClass = pojo.getClass();
			out.print("{");
			JsonTypeEncoder jsonTypeEncoder = new JsonTypeEncoder(pojoClass);
			// null fields are left out, so only fields actually written get a separator
			int written = 0;
			for (int i = 0; i < jsonTypeEncoder.fieldCount() ; i++) {
				JsonTypeEncoder.FieldEncoder fe = jsonTypeEncoder.get(i);
				// getField runs twice for each written field, once for the null test and once for
				// the value written.
				if (fe.getField(pojo) != null) {
					if ( written++ > 0 ) out.print(",");
					out.print(encodeString(fe.jsonFieldName));
					out.print(":");
					encode(out, fe.getField(pojo));
				}
			}					
			out.print("}");
		}
		else {
			throw new JsonException(
					"Unable to encode value of type "+pojo.getClass().getCanonicalName()
					+" type must be declared @JsonType or @JsonValue");
		}
	}

	private static boolean isBoolean(Object pojo) {
		return Boolean.class.equals(pojo.getClass());
	}

	/**
	 * Matches exact classes only, so a value such as a BigDecimal passes this test and reaches the
	 * JsonException unless its class is annotated.
	 */
	private static boolean isNumber(Object pojo) {
		return NUMBER_CLASSES.contains(pojo.getClass());
	}
	
	private static boolean isString(Object pojo) {
		return STRING_CLASSES.contains(pojo.getClass());
	}

	private static boolean isEnum(Object pojo) {
		return pojo instanceof Enum;
	}

	private static boolean isOptional(Object pojo) {
		return pojo instanceof Optional;
	}

	private static boolean isCollection(Object pojo) {
		return pojo instanceof Collection;
	}

	private static boolean isJsonValue(Object pojo) {
		Class<?> pojoClass = pojo.getClass();
		JsonValue jsonValue = pojoClass.getAnnotation(JsonValue.class);
		if (jsonValue != null) return true;
		return false;
	}
	
	private static boolean isJsonType(Object pojo) {
		Class<?> pojoClass = pojo.getClass();
		JsonType jsonType = pojoClass.getAnnotation(JsonType.class);
		if (jsonType != null) return true;
		return false;
	}
	
	/**
	 * Calls the public no-argument method named by the annotation's valueToString; if that method
	 * is missing, reflection throws, and a non-String result fails the cast.
	 */
	private static String getJsonValue(Object pojo) throws Exception {
		Class<?> pojoClass = pojo.getClass();
		JsonValue jsonValue = pojoClass.getAnnotation(JsonValue.class);
		String toStringMethod = jsonValue.valueToString();
		Method m = pojoClass.getMethod(toStringMethod);
		return (String)m.invoke(pojo);
	}
	
    /**
     * Parallel strings: the character at index k of ESCAPE_CHARACTERS is written as a backslash
     * plus the character at index k of REPLACE_CHARACTERS, e.g. a newline at index 4 becomes \n.
     */
    private static String ESCAPE_CHARACTERS= "\"\\\b\f\n\r\t"; 
    private static String REPLACE_CHARACTERS = "\"\\bfnrt"; 

	private static String encodeString(String string) {
		StringBuilder sb = new StringBuilder();
        sb.append('"'); 
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i); 
            if (ESCAPE_CHARACTERS.indexOf(c) >= 0) {
                sb.append("\\"); 
                sb.append(REPLACE_CHARACTERS.charAt(ESCAPE_CHARACTERS.indexOf(c))); 
            } else if ((' ' <= c) && (c < '~')) { 
                sb.append(c); 
            } else {
                sb.append("\\u"); 
                sb.append(String.format("%04x", (int)c)); 
            }
        }
        sb.append('"');
        return sb.toString();
	}
	
}
