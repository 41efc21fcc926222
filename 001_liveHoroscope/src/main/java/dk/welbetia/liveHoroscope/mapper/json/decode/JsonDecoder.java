/*
 * Decodes UTF-8 JSON, given as a String or an InputStream, into an instance of a requested class.
 * The String overload encodes the text as UTF-8 bytes and delegates to the stream overload. That
 * overload wraps the stream in a UTF-8 reader, runs a JsonParser over it and forwards each parse
 * event to a JsonDecodeStack built for the target class. Once parsing ends, the stack's value is
 * cast to the target class, and a null value is returned as null.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode;

import dk.welbetia.liveHoroscope.mapper.json.decode.stack.JsonDecodeStack;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class JsonDecoder {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * methods.
     */
    private JsonDecoder() {}

    public static <T> T decode(String inputJson, Class<T> targetClass)
            throws Exception {
        ByteArrayInputStream is = new ByteArrayInputStream(inputJson.getBytes(Charset.forName("UTF-8")));
        return decode(is, targetClass);
    }

    public static <T> T decode(InputStream is, Class<T> targetClass)
            throws Exception {
        // try-with-resources closes the reader, and with it the caller's stream, even when parsing
        // throws.
        try (Reader in = new InputStreamReader(is, Charset.forName("UTF-8"))) {
            JsonParser parser = new JsonParser();
            JsonDecodeStack stack = new JsonDecodeStack(targetClass);
            JsonHandler handler = new JsonHandler() {
                public void startDocument() {}
                public void endDocument() {}
                public void startObject() { stack.openObject(); }
                public void endObject() { stack.closeObject(); }
                public void objectField(String name) { stack.setName(name); }
                public void startArray() { stack.openList(); }
                public void endArray() { stack.closeList(); }
                public void nullValue() { stack.setNull(); }
                public void booleanValue(boolean value) { stack.setBoolean(value); }
                public void numberValue(String text) { stack.setNumber(text); }
                public void textValue(String text) { stack.setString(text); }
            };
            parser.parse(in, handler);
            Object value = stack.getValue();
            // Class.cast throws ClassCastException if the stack produced an object of some other
            // type.
            return value != null ? targetClass.cast(value) : null;
        }
    }
}
