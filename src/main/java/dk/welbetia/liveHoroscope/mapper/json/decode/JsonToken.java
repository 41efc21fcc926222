package dk.welbetia.liveHoroscope.mapper.json.decode;

/**
 * A lexical token of a JSON text with its kind, its text value and its position (line, pos) in the input.
 */
public class JsonToken {
    private final JsonTokenKind kind;
    private final String value;
    private final int line;
    private final int pos;

    private JsonToken(JsonTokenKind kind, String value, int line, int pos) {
        this.kind = kind;
        this.value = value;
        this.line = line;
        this.pos = pos;
    }

    /**
     * This is the only way to create a token. A token never changes after it is created.
     */
    public static JsonToken of(JsonTokenKind kind, String value, int line, int pos) {
        return new JsonToken(kind, value, line, pos);
    }

    public JsonTokenKind getKind() {
        return kind;
    }

    public String getValue() {
        return value;
    }

    public int getLine() {
        return line;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public String toString() {
        // Gives text such as KIND "abc" at (3,7). The value is inserted as it is, so quotes inside
        // it are not escaped.
        return kind + " \"" + value + "\" at (" + line + "," + pos + ")";
    }
}
